/*
 * Output filled in by whichever handler claims the response; count stays -1 unless a handler
 * counts items.
 */
package com.soldador.iwifi.network.handler;

import com.soldador.iwifi.util.JsonUtil;

public class HandlerResult {

	public Object data;
	public boolean success;
	public int count = -1;
	public int defaultPageSize = JsonUtil.DEFAULT_INT;
	public String message;
	public int code;
}
