/*
 * Declares a single string test that filter implementations provide.
 */
package com.iflytek.musicsearching.contact;

public interface IFilterable {
	/**
	 * 过滤字符串，如果字符串满足过滤条件返回true，否则返回false
	 */
	boolean isFilterSuccess(String str);
}
