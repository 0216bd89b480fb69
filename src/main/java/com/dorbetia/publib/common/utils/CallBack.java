/*
 * Generic single-method callback that hands one result of type T back to the caller.
 */
package com.dorbetia.publib.common.utils;

public interface CallBack<T> {
	void onResponse(T t);
}
