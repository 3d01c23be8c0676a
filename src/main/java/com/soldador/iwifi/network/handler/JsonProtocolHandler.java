/*
 * Handles bodies that start with { by reading errCode, errMsg and data from the JSON object.
 * Success requires errCode 0, and a missing errCode gives code -1. The data value, narrowed by the
 * callback's parser levels if it has any, goes through parseData to the target type. Malformed
 * JSON gives code 800 with the raw body as data.
 */
package com.soldador.iwifi.network.handler;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.network.callback.BaseCallback;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonProtocolHandler extends ResponseHandler {

	private static final String TAG = JsonProtocolHandler.class.getSimpleName();

	@Override
	public boolean process(ResponseContext context, HandlerResult result) {
		boolean ret = false;
		Logger.debug(TAG, "执行新的协议的处理逻辑的handler");
		if (accepts(context)) {
			result.success = false;
			try {
				JSONObject json = new JSONObject(context.body);
				// Example: {"errCode":0,"errMsg":"ok"} gives code 0, success true and message ok.
				if (json.has("errCode")) {
					result.code = json.getInt("errCode");
					if (result.code == 0) {
						result.success = true;
					}
				} else {
					result.code = -1;
				}
				if (json.has("errMsg")) {
					result.message = json.getString("errMsg");
				}
				Object obj = null;
				if (json.has("data")) {
					List<String> levels = null;
					if (context.callback != null && context.callback instanceof BaseCallback) {
						levels = ((BaseCallback) context.callback).getParserLevel();
					}
					if (levels != null && levels.size() > 0) {
						obj = extractByLevels(levels, (Object) json.get("data"));
					} else {
						obj = (Object) json.get("data");
					}
				} else {
					// With no data key the raw body string is passed on. parseData returns it only
					// when targetType is null, JSONObject or JSONArray, and returns null
					// otherwise.
					obj = context.body;
				}
				obj = super.parseData(obj, context.targetType);
				result.data = obj;
				ret = true;
			} catch (JSONException ex) {
				result.data = context.body;
				result.code = 800;
				result.message = "错误的数据格式";
				ret = true;
			}
		}
		Logger.debug("newInterface", "执行新的协议的处理逻辑的handler，处理结果是:" + ret);
		return ret;
	}

	@Override
	public boolean accepts(ResponseContext context) {
		// Only JSON objects qualify; a body starting with [ falls through to the next handler.
		return context.body.startsWith("{");// JSONObject格式
	}

	@Override
	public boolean onUnhandled(ResponseContext context, HandlerResult result) {
		return false;
	}

	/**
	 * Walks nested keys down from data. For example, levels [page, items] on {page:{items:[..]}}
	 * return the array. A missing key, or a step that is not a JSONObject, returns the original
	 * data unchanged.
	 */
	private Object extractByLevels(List<String> levels, Object obj) {
		boolean bad = false;
		Iterator<String> it = levels.iterator();
		Object tmp = obj;
		while (it.hasNext()) {
			String leve = it.next();
			Logger.debug(TAG, "leve=" + leve);

			if (tmp != null && tmp instanceof JSONObject) {
				if (((JSONObject) tmp).has(leve)) {
					try {
						tmp = ((JSONObject) tmp).get(leve);
					} catch (JSONException e) {
						Logger.debug(TAG, "从json中获取数据失败");
						bad = true;
						break;
					}
					continue;
				} else {
					Logger.debug(TAG, "指定的level=" + leve + "不存在");
					bad = true;
					break;
				}
			}
			Logger.debug(TAG, "对象类型不正确,非jsonobject对象");
			bad = true;
			break;
		}
		return bad ? obj : tmp;
	}

}
