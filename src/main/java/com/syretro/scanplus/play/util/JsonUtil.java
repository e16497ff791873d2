/*
 * Parses JSON text into the given class, reusing one Gson instance for every call.
 */
package com.syretro.scanplus.play.util;

import com.google.gson.Gson;

public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
