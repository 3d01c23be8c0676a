/*
 * Base of a chain of responsibility: handle lets this handler process the response and, if it
 * declines, passes the response to the next link. When no later link claims it, onUnhandled runs
 * on each handler as the calls unwind, last one first, and handle returns false. The return value
 * of onUnhandled is not used.
 */
package com.soldador.iwifi.network.handler;

import com.lorletec.android.lib.utils.Logger;
import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResponseHandler {

	/**
	 * 当前链的下一个节点
	 */
	private ResponseHandler next = null;

	/**
	 * 设置下一个链的连接
	 */
	public void setNext(ResponseHandler next) {
		this.next = next;
	}

	public boolean handle(ResponseContext context, HandlerResult result) {
		boolean accept = process(context, result);
		if (accept) {
			return true;
		} else if (this.next != null) {
			boolean handle = this.next.handle(context, result);
			if (handle) {
				return true;
			}
		}
		onUnhandled(context, result);
		return false;
	}

	/**
	 * 判断当前协议是否被接受
	 */
	public abstract boolean accepts(ResponseContext context);

	/**
	 * 处理业务逻辑
	 * 
	 * @param result
	 *            处理结果
	 * @return true--处理成功，否则--处理失败
	 */
	public abstract boolean process(ResponseContext context, HandlerResult result);

	/**
	 * 没有到处理的逻辑
	 */
	public abstract boolean onUnhandled(ResponseContext context, HandlerResult result);

	/**
	 * Leaves data unchanged when targetType is null, JSONObject or JSONArray. Otherwise fastjson
	 * maps a JSONObject to one instance and a JSONArray to a List, and any other data or a parse
	 * error yields null.
	 */
	protected final Object parseData(Object data, Class<?> targetType) {
		Object ret = null;
		if (targetType == null || targetType == JSONObject.class || targetType == JSONArray.class) {
			ret = data;
		} else {
			try {
				if (data instanceof JSONObject) {
					ret = JSON.parseObject(data.toString(), targetType);
				} else if (data instanceof JSONArray) {
					ret = JSON.parseArray(data.toString(), targetType);
				}
			} catch (Exception ex) {
				String str = data.toString();
				// Only the text after character 2530 is logged; for example, a 3000-character
				// payload logs its last 470 characters.
				if (str.length() > 2540) {
					Logger.debug("AbstractHttpResponseHandler", str.substring(2530));
				}
				Logger.error("AbstractHttpResponseHandler", "", ex);
				ret = null;
			}
		}
		return ret;
	}
}
