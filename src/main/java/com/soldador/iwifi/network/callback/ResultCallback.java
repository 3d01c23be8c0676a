/*
 * Result contract: a single result with its request type, a paged list with total and current
 * counts, or a failure message.
 */
package com.soldador.iwifi.network.callback;

import java.util.List;

public interface ResultCallback {

	void onSuccess(Object obj, int requestType);

	void onSuccess(List<Object> obj,int totalCount,int currentCount);

	void onFailed(String errorMsg, int requestType);

}
