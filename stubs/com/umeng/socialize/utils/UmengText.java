// Stands for Umeng's share message texts (com.umeng.socialize.utils.UmengText).
package com.umeng.socialize.utils;

public class UmengText {
    public static final String CLEAN_CACHE_ERROR = "clean cache error: ";
}
