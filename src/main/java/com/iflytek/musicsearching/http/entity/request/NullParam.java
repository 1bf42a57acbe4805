/*
 * Empty payload placed in RequestEntity.Param when an endpoint takes no arguments.
 */
package com.iflytek.musicsearching.http.entity.request;

public class NullParam {
}
