/*
 * Lets a BaseCallback convert the body itself through convertData. A null result defers to the
 * next handler. A Class result becomes the context's targetType and also defers, so later handlers
 * parse into that type. Any other object becomes the final data, with count set when it is a List.
 */
package com.soldador.iwifi.network.handler;

import com.soldador.iwifi.network.callback.BaseCallback;

import java.util.List;

public class UserResultHandler extends ResponseHandler {

	@Override
	public boolean process(ResponseContext context, HandlerResult result) {
		if (context.callback != null && context.callback instanceof BaseCallback) {
			BaseCallback ncb = (BaseCallback) context.callback;
			Object ret = ncb.convertData(context.body);
			if (ret != null) {
				if (ret instanceof Class<?>) {
					context.targetType = (Class<?>) ret;
					return false;
				}
				result.success = true;
				if (ret instanceof List<?>) {
					result.count = ((List<?>) ret).size();
				}
				result.code = 200;
				result.data = ret;
				result.message = "用户自处理成功";
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean accepts(ResponseContext context) {
		return true;
	}

	@Override
	public boolean onUnhandled(ResponseContext context, HandlerResult result) {
		return true;
	}

}
