/*
 * The fields are public and carry the JSON names, so Gson fills them without setters.
 */
package com.syretro.scanplus.play.model.http;

/**
 * The app server's answer: retCode 0 for success, data a JSON object's text.
 */
public class BaseRsp {

	public int retCode;
	public String data;
}
