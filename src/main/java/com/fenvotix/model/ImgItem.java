package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The paths of one image in its four sizes, relative to the img_url of the answer.
 */
public class ImgItem implements Serializable {

	private static final long serialVersionUID = -8095417434236209315L;

	@Expose
	private String l;

	@Expose
	private String m;

	@Expose
	private String s;

	@Expose
	private String xl;

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public void setXl(String xl) {
		this.xl = xl;
	}
}
