/*
 * Last link of the chain: process ignores accepts and always returns true, so the chain stops
 * here. A body that is empty, or starts with neither { nor [, yields code -1 and an error message.
 * Otherwise the raw body passes through unchanged with code 200.
 */
package com.soldador.iwifi.network.handler;

import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;

public class DefaultResponseHandler extends ResponseHandler {

	@Override
	public boolean process(ResponseContext context, HandlerResult result) {
		Logger.debug("newInterface", "执行默认处理逻辑的handler");
		if (TextUtils.isEmpty(context.body) || (!context.body.startsWith("{") && !context.body.startsWith("["))) {
			result.success = false;
			result.message = "非法的JSON数据结构，请检查返回的数据:" + context.body;
			result.data = null;
			result.count = -1;
			result.code = -1;
		} else {
			result.success = false;
			result.message = "没有做任何的处理，直接将服务端返回的数据返回";
			result.data = context.body;
			result.count = -1;
			result.code = 200;
		}
		Logger.debug("newInterface", "执行默认处理逻辑的handler，结果为:" + true);
		return true;
	}

	@Override
	public boolean accepts(ResponseContext context) {
		return false;
	}

	@Override
	public boolean onUnhandled(ResponseContext context, HandlerResult result) {
		return false;
	}

}
