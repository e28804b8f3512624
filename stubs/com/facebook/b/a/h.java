// Stands for the image library's default c_2 (com.facebook.b.a.h): one shared instance.
package com.facebook.b.a;

public class h implements c_2 {
    private static h instance;

    public static synchronized h b() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }
}
