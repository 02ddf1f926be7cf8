/*
 * Builds an application/x-www-form-urlencoded body from a map, encoding keys and values as UTF-8.
 */
package com.brivelor.ibb.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数工具：把参数拼成 POST 表单 (a=1&b=2)
 */
public class ParamsUtils {

	/**
	 * Pairs follow the map's iteration order. Example: {a: "1 2", b: null} gives "a=1+2&b=". An
	 * empty map gives "".
	 */
	public static String toPostStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		// A null key or value becomes an empty string instead of the text "null".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
