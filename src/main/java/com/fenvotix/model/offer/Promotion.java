/*
 * Holds one promotion (code, text, thresold, value) as a row of the Promotion table through
 * ActiveAndroid and as Gson fields through @Expose.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Promotion
 *
 */
@Table(name = "Promotion")
public class Promotion extends Model implements Serializable {

	private static final long serialVersionUID = 3093259968340583499L;

	@Column(name = "code")
	@Expose
	private String code;
	
	/**
	 * The column is named text_ while the field is text, so a rename must keep the column name or
	 * stored rows no longer map.
	 */
	@Column(name = "text_")
	@Expose
	private String text;
	
	/**
	 * Floats, so an unset thresold or value reads as 0.0.
	 */
	@Column(name = "thresold")
	@Expose
	private float thresold;
	
	@Column(name = "value")
	@Expose
	private float value;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getThresold() {
		return thresold;
	}

	public void setThresold(float thresold) {
		this.thresold = thresold;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

}
