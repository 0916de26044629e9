/*
 * Converts objects to JSON text and JSON text to a Map with fastjson. A null input gives null in
 * one direction and an empty HashMap in the other.
 */
package com.lorsaria.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.HashMap;
import java.util.Map;

/**
 * 将对象转换为JSON
 */
public class JsonUtils {

	/**
	 *
	 * 转换为String
	 */
	public static String toJsonString(Object object) {
		if (object != null) {
			return JSON.toJSONString(object);
		}
		return null;
	}

	/**
	 *
	 * 转换为Map
	 */
	public static Map parseJsonMap(String jsonStr) {
		Map map = new HashMap();
		if (jsonStr != null) {
			// Parsing uses Feature.DisableSpecialKeyDetect. If the text is not a JSON object, the
			// cast to Map throws ClassCastException.
			map = (Map) JSON.parse(jsonStr, Feature.DisableSpecialKeyDetect);
		}
		return map;
	}

}
