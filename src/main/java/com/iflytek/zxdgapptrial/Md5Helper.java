/*
 * Returns characters 8 to 23 of hashKeyForDisk(s), sixteen in all.
 */
package com.iflytek.zxdgapptrial;

/**
 * 16 位 MD5：32 位小写十六进制 MD5（UTF-8）的第 9 到 24 位。
 */
class Md5Helper {

    static String Md516(String s) {
        return DiskCacheUtil.hashKeyForDisk(s).substring(8, 24);
    }
}
