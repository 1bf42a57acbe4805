package com.iflytek.zxdgapptrial;

/** 即 com.iflytek.utils.string.StringUtil。 */
class StringUtil extends com.iflytek.utils.string.StringUtil {
}
