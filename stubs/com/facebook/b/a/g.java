// Stands for the image library's default a_2 (com.facebook.b.a.g): one shared instance.
package com.facebook.b.a;

public class g implements a_2 {
    private static g instance;

    public static synchronized g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }
}
