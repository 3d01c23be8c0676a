/*
 * Null-tolerant field readers over org.json objects, plus builders that turn request Maps into
 * JSON text or arrays and wrap them in Maps under fixed keys such as jsonContent, Data and Sign,
 * or content. The getters return the shared DEFAULT_* values for a missing key, a type mismatch or
 * unparsable input. The encrypt helpers serialize the data, then have the app's security utility
 * both encrypt and sign that same text. mapToJsonString is the hand-written serializer behind
 * encryptMap and parseMap.
 */
package com.soldador.iwifi.util;

import com.lorletec.android.lib.security.LuluyouSecurityUtils;
import com.lorletec.android.lib.security.RSAOperationException;
import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.base.LorletecApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static final String TAG = "JSONUtil";

	/** 返回值为整形字段的默认值,若jsonobjetc中不含指定的字段,则返回此默认值 */
	public static int DEFAULT_INT = Integer.MIN_VALUE;

	/** 返回为非整形的字段值的默认值,若jsonobjetc中不含指定的字段,则返回此默认值 */
	public static String DEFAULT_VALUE = null;

	/** 返回为非整形的字段值的默认值,若jsonobjetc中不含指定的字段,则返回此默认值 */
	public static String DEFAULT_STRING = null;

	/**
	 * A missing key gives DEFAULT_VALUE (null), but a key that holds JSON null gives the
	 * JSONObject.NULL sentinel, because has() is true for it. The catch also swallows the
	 * NullPointerException from a null json.
	 */
	public static final Object getValue(JSONObject json, String key) {
		try {
			if (json.has(key)) {
				return json.get(key);
			}
		} catch (Exception e) {
		}
		return DEFAULT_VALUE;
	}

	/**
	 * Accepts a JSONObject or JSON text; any other type, null, or text that fails to parse makes
	 * toJsonObject return null, which fails the instanceof test and yields DEFAULT_VALUE.
	 */
	public static final Object getValueFrom(Object object, String key) {
		JSONObject json = toJsonObject(object);
		if (json instanceof JSONObject) {
			return getValue((JSONObject) json, key);
		}

		return DEFAULT_VALUE;
	}

	/**
	 * getInt coerces numbers and numeric strings and truncates fractions, so 12.9 or "12" both
	 * give 12. A non-numeric value is caught and returns Integer.MIN_VALUE.
	 */
	public static final int getInt(JSONObject json, String key) {
		try {
			if (json.has(key)) {
				return json.getInt(key);
			}
		} catch (Exception e) {
		}
		return DEFAULT_INT;
	}

	/**
	 * A missing key gives Integer.MIN_VALUE widened to long, not Long.MIN_VALUE. Only
	 * JSONException is caught here, so json must not be null.
	 */
	public static final long getLong(JSONObject json, String key) {
		try {
			if (json.has(key)) {
				return json.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DEFAULT_INT;
	}

	public static final int getIntFrom(Object object, String key) {
		JSONObject json = toJsonObject(object);
		if (json instanceof JSONObject) {
			return getInt((JSONObject) json, key);
		}

		return DEFAULT_INT;
	}

	/**
	 * Non-string values come back as their text: 5 gives "5", and a JSON null gives "null". Only a
	 * missing key or a failure gives DEFAULT_STRING.
	 */
	public static final String getString(JSONObject json, String key) {
		try {
			if (json.has(key)) {
				return json.getString(key);
			}
		} catch (Exception e) {
		}
		return DEFAULT_STRING;
	}

	public static final String getStringFrom(Object object, String key) {
		JSONObject json = toJsonObject(object);
		if (json instanceof JSONObject) {
			return getString((JSONObject) json, key);
		}

		return DEFAULT_STRING;
	}

	/**
	 * Malformed text is logged and gives null, so callers must check the result.
	 */
	public static JSONObject parseJson(String jsonContent) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A String passes through unchanged to the parser; any other type, including null, gives null.
	 */
	public static JSONObject toJsonObject(Object object) {
		if (object instanceof JSONObject) {
			return (JSONObject) object;
		} else if (object instanceof String) {
			return parseJson(String.valueOf(object));
		}

		return null;
	}

	/**
	 * 将Map打打包成Json内容的Map结构,接口需要是Json内容格式时,<br>
	 * 需要使用此方法来打包,打包失败时返回原Map
	 * 
	 * @param map
	 * @return
	 */
	public static final Map<String, Object> wrapJsonContent(
			Map<String, Object> map) {
		// The input Map becomes the only element of a one-item JSONArray, which is stored under
		// jsonContent. For example, {a=1} becomes {jsonContent=[{"a":1}]}, with the array kept as
		// a JSONArray object rather than text.
		List<Map<String, Object>> jsonArray = new ArrayList<Map<String, Object>>();
		Map<String, Object> packetMap = new HashMap<String, Object>();

		jsonArray.add(map);
		try {
			packetMap.put("jsonContent", toJsonArray(jsonArray));
			map = packetMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 把JSON字符串放进jsonContent字段后序列化成字符串
	 * 
	 * @param str
	 * @return
	 */
	public static final String encodeJsonContent(String str) {
		Map<String, Object> packetMap = new HashMap<String, Object>();
		packetMap.put("jsonContent", str);
		// fastjson writes str as an ordinary string value, so JSON text passed in ends up quoted
		// and escaped: {"a":1} becomes {"jsonContent":"{\"a\":1}"}.
		String encodedStr = com.alibaba.fastjson.JSONObject.toJSONString(packetMap);
		return encodedStr;
	}

	public static final JSONObject mapToJsonObject(Map<String, Object> map) {
		JSONObject jsonObj = new JSONObject();

		// On success the keys are Data and Sign; if encryption failed, the original entries are
		// copied instead.
		Map<String, Object> encryptedMap = encryptMap(map);

		if (encryptedMap != null && encryptedMap.size() > 0) {
			Set<String> sets = encryptedMap.keySet();
			Iterator<String> caseGroupIterator = sets.iterator();

			while (caseGroupIterator.hasNext()) {
				String key = caseGroupIterator.next();
				try {
					// JSONObject.put rejects, for example, NaN or infinite doubles; such an entry
					// is skipped and the remaining keys are still copied.
					jsonObj.put(key, encryptedMap.get(key));
				} catch (JSONException ex) {
				}
			}
		}

		return jsonObj;
	}

	/**
	 * Map加密,加密失败时返回原Map
	 * 
	 * @param map
	 * @return
	 */
	public static final Map<String, Object> encryptMap(Map<String, Object> map) {
		Map<String, Object> encryptedMap = new HashMap<String, Object>();

		try {
			// The same JSON text is both encrypted and signed, so the receiver can verify the
			// signature against the decrypted plaintext.
			String jsonString = mapToJsonString(map);
			String realData = LuluyouSecurityUtils
					.getInstance(LorletecApplication.getInstance())
					.securityOperation(jsonString, 0, 8);
			String sign = LuluyouSecurityUtils
					.getInstance(LorletecApplication.getInstance())
					.getSign(jsonString, 0);

			encryptedMap.put("Data", realData);
			encryptedMap.put("Sign", sign);
			// Assigned only after both calls succeed, so a checked failure at either step returns
			// the caller's own map. Runtime exceptions are not caught and propagate.
			map = encryptedMap;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RSAOperationException e1) {
			e1.printStackTrace();
		}
		return map;
	}

	/**
	 * 数组加密
	 * 
	 * @param map
	 * @return
	 */
	public static final Map<String, Object> encryptArray(JSONArray map) {
		// Unlike encryptMap, the Data/Sign pair is nested in a JSONObject under content, and any
		// failure is swallowed and leaves the returned map empty rather than falling back to the
		// input.
		Map<String, Object> encryptedMap = new HashMap<String, Object>();

		JSONObject jsonObj = new JSONObject();

		try {
			String realData = LuluyouSecurityUtils
					.getInstance(LorletecApplication.getInstance())
					.securityOperation(map.toString(), 0, 8);
			String sign = LuluyouSecurityUtils
					.getInstance(LorletecApplication.getInstance())
					.getSign(map.toString(), 0);

			jsonObj.put("Data", realData);
			jsonObj.put("Sign", sign);

			encryptedMap.put("content", jsonObj);
		} catch (Exception ex) {
		}

		return encryptedMap;
	}

	/**
	 * Map变成List中Map加密,加密失败时返回原Map
	 * 
	 * @param map
	 * @return
	 */
	public static final Map<String, Object> encryptMapAsList(
			Map<String, Object> map) {
		Map<String, Object> encryptedMap = new HashMap<String, Object>();

		try {

			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			// The map is wrapped in a one-element list first, so the encrypted plaintext is an
			// array such as [{"a":1}] rather than {"a":1}.
			listMap.add(map);

			JSONArray jsonArray = toJsonArray(listMap);
			String jsonString = jsonArray.toString();
			// Called with different trailing arguments than in encryptMap and encryptArray, so the
			// two ciphertexts are not interchangeable.
			String realData = LuluyouSecurityUtils
					.getInstance(LorletecApplication.getInstance())
					.securityOperation(jsonString, 0, 0);
			String sign = LuluyouSecurityUtils
					.getInstance(LorletecApplication.getInstance()).getSign(
							jsonString, 0);

			encryptedMap.put("Data", realData);
			encryptedMap.put("Sign", sign);
			map = encryptedMap;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RSAOperationException e1) {
			e1.printStackTrace();
		}
		return map;
	}

	/**
	 * A null or empty list gives an empty JSONArray. Otherwise each Map becomes one JSONObject, in
	 * list order. Values are stored through JSONObject.put as they are, so nested Maps or Lists
	 * are not turned into JSON objects or arrays here.
	 */
	public static final JSONArray toJsonArray(List<Map<String, Object>> array)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();

		if (array != null && array.size() > 0) {
			int size = array.size();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = new JSONObject();
				Map<String, Object> map = array.get(i);

				Set<String> keySets = map.keySet();
				Iterator<String> iterator = keySets.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsonObj.put(key, map.get(key));
				}
				jsonArray.put(jsonObj);
			}
		}

		return jsonArray;
	}

	public static final JSONObject parseMap(Map<String, Object> map)
			throws JSONException {
		// Goes through mapToJsonString, so every value that is not a number, boolean or null comes
		// back as a string.
		JSONObject object = new JSONObject(mapToJsonString(map));
		return object;
	}

	/**
	 * 把Map对象构造成Json格式的字符串,数字和布尔值原样写入,null写为null,其余的值按字符串写入
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public static final String mapToJsonString(Map<String, Object> data)
			throws JSONException {
		// Keys are written between quotes as they are, so they must not contain characters that
		// need JSON escaping. For example, {n=3, ok=true, s=a"b, x=null} gives
		// {"n":3,"ok":true,"s":"a\"b","x":null}, with the order following the map's iteration.
		StringBuilder objectBuilder = new StringBuilder("{");

		if (data != null) {
			Set<String> keys = data.keySet();
			Iterator<String> caseGroupIterator = keys.iterator();

			while (caseGroupIterator.hasNext()) {
				String key = (String) caseGroupIterator.next();

				Object value = data.get(key);

				if (value instanceof Number) {
					objectBuilder.append("\"" + key + "\":" + data.get(key)
							+ ",");
				} else if (value instanceof Boolean) {
					objectBuilder.append("\"" + key + "\":"
							+ String.valueOf(data.get(key)) + ",");
				} else if (data.get(key) != null) {
					objectBuilder.append("\"" + key + "\":"
							+ JSONObject.quote(String.valueOf(data.get(key))) + ",");
				} else {
					objectBuilder.append("\"" + key + "\":null,");
				}
			}

			// Removes the comma left after the last entry. An empty map leaves no comma, and a
			// null map skips the block, so both give {}.
			if (objectBuilder.toString().endsWith(",")) {
				objectBuilder.deleteCharAt(objectBuilder.length() - 1);
			}
		}

		objectBuilder.append("}");
		Logger.debug(TAG, "JSONObject content = " + objectBuilder.toString());
		return objectBuilder.toString();
	}
}
