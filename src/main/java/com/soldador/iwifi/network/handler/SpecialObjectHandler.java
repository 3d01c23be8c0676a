/*
 * Claims responses whose target type is exactly Object or String, compared by identity so
 * subclasses do not match. It returns the raw body with code 200 and success true, and skips JSON
 * parsing.
 */
package com.soldador.iwifi.network.handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialObjectHandler extends ResponseHandler {

	private static final List<Class<?>> SPECIAL_TYPES = new ArrayList<Class<?>>();
	static {
		SPECIAL_TYPES.add(Object.class);
		SPECIAL_TYPES.add(String.class);
	}

	@Override
	public boolean process(ResponseContext context, HandlerResult result) {
		boolean ret = false;
		if (accepts(context)) {
			result.success = true;
			result.code = 200;
			result.data = context.body;
			// For a body that looks like a JSON array, count becomes the array's length; if
			// parsing fails, count keeps its earlier value.
			if (context.body.startsWith("[")) {
				try {
					JSONArray jarray = new JSONArray(context.body);
					if (jarray != null) {
						result.count = jarray.length();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result.message = "用户设置了特殊对象，处理成功";
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean accepts(ResponseContext context) {
		boolean ret = false;
		for (Class<?> cls : SPECIAL_TYPES) {
			if (context.targetType == cls) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean onUnhandled(ResponseContext context, HandlerResult result) {
		return true;
	}

}
