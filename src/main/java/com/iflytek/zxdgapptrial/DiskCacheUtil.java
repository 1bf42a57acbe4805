package com.iflytek.zxdgapptrial;

/** 即 com.iflytek.cache.DiskCacheUtil。 */
class DiskCacheUtil extends com.iflytek.cache.DiskCacheUtil {
}
