package com.fenvotix.util;

/**
 * Holds one cached API result for a url with its expiration time. The shorter constructors leave
 * dateLastModify at 0 and etag null.
 */
class ApiResultCache<T> {

	private String url;
	private T objectModel;
	private long dateExpirationResult;
	private long dateLastModify;
	private String etag;

	/**
	 * Constructor of ApiResultCache
	 * 
	 * @param url
	 * @param objectModel
	 * @param dateExpiration
	 */
	public ApiResultCache(String url, T objectModel,
			long dateExpiration) {
		this.url = url;
		this.objectModel = objectModel;
		dateExpirationResult = dateExpiration;
	}

	/**
	 * Constructor of ApiResultCache
	 * 
	 * @param url
	 * @param objectModel
	 * @param dateExpiration
	 * @param etag
	 */
	public ApiResultCache(String url, T objectModel,
			long dateExpiration, String etag) {
		this.url = url;
		this.objectModel = objectModel;
		this.dateExpirationResult = dateExpiration;
		this.etag = etag;
	}
	
	/**
	 * Constructor of ApiResultCache
	 * 
	 * @param url
	 * @param objectModel
	 * @param dateExpiration
	 * @param dateLastModify
	 * @param etag
	 */
	ApiResultCache(String url, T objectModel,
			long dateExpiration, long dateLastModify, String etag) {
		this.url = url;
		this.objectModel = objectModel;
		this.dateExpirationResult = dateExpiration;
		this.dateLastModify = dateLastModify;
		this.etag = etag;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the objectModel
	 */
	public T getObjectModel() {
		return objectModel;
	}

	/**
	 * @return the dateExpirationResult
	 */
	public long getDateExpirationResult() {
		return dateExpirationResult;
	}

	/**
	 * @return the etag
	 */
	public String getEtag() {
		return etag;
	}
	
	/**
	 * @return the date last modify
	 */
	public long getDateLastModify() {
		return dateLastModify;
	}
	
	/**
	 * dateLastModify is the only field that can change after construction.
	 */
	public void setDateLastModify(long dateLastModify) {
		this.dateLastModify = dateLastModify;
	}

}
