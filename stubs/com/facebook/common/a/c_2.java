// Stands for the image library's default b_2 (com.facebook.common.a.c_2): one shared instance.
package com.facebook.common.a;

public class c_2 implements b_2 {
    private static c_2 instance;

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }
}
