package com.iflytek.utils.storage;

import com.iflytek.cache.DiskCacheUtil;

/**
 * 外部存储路径：getDiskCacheDir(context, name) 即 DiskCacheUtil 的同名方法。
 */
public class ExternalUtils extends DiskCacheUtil {
}
