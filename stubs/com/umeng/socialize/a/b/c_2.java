// Stands for Umeng's share cache settings (com.umeng.socialize.a.b.c_2): cachePath is the cache folder a_2 sets.
package com.umeng.socialize.a.b;

public class c_2 {
    public static String cachePath;
}
