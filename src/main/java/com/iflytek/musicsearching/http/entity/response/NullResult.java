/*
 * Empty data type for endpoints whose reply carries nothing beyond the base and qrybase blocks.
 */
package com.iflytek.musicsearching.http.entity.response;

import com.google.gson.reflect.TypeToken;

public class NullResult
{
    public static final TypeToken<ResponseEntity<NullResult>> getTypeToken()
    {
        return new TypeToken<ResponseEntity<NullResult>>()
        {
        };
    }
}
