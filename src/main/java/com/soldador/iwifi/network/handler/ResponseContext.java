/*
 * Per-response input read by the chain; UserResultHandler may overwrite targetType for the
 * handlers after it.
 */
package com.soldador.iwifi.network.handler;

import com.soldador.iwifi.network.callback.ResultCallback;

public class ResponseContext {
	public String body;
	/**
	 * 回调函数
	 */
	public ResultCallback callback;
	/**
	 * 要转换的目标数据类型
	 */
	public Class<?> targetType;

	public int size;
}
