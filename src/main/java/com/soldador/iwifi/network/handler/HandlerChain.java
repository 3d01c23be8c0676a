/*
 * Builds one shared chain once, at class load, in the order UserResultHandler,
 * SpecialObjectHandler, JsonProtocolHandler, DefaultResponseHandler. UserResultHandler runs first
 * so that any target type it sets is seen by the handlers after it. The last handler always claims
 * the response.
 */
package com.soldador.iwifi.network.handler;

public final class HandlerChain {

	private static ResponseHandler chain = null;

	/**
	 * 获取处理链
	 */
	public static ResponseHandler getChain() {
		return chain;
	}

	static {
		if (chain == null) {
			// 创建用户自定义的处理链
			ResponseHandler userHandler = new UserResultHandler();

			// 特殊的对象，不需要进行JSON处理的逻辑，如String,Object
			ResponseHandler spHandler = new SpecialObjectHandler();
			userHandler.setNext(spHandler);

			// 自定义的默认处理逻辑
			ResponseHandler defaultNewInterfaceHandler = new JsonProtocolHandler();
			spHandler.setNext(defaultNewInterfaceHandler);
			defaultNewInterfaceHandler.setNext(new DefaultResponseHandler());
			chain = userHandler;
		}
	}
}
