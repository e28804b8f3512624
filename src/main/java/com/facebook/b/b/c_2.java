package com.facebook.b.b;

import android.content.Context;

import com.facebook.common.d.k;

import java.io.File;

public class c_2 {
    private final int a;
    private final String b;
    private final k<File> c;

    private final long d;
    private final long e;
    private final long f;
    private final h g_3;
    private final com.facebook.b.a.a_2 h_3;
    private final com.facebook.b.a.c_2 i_2;
    private final com.facebook.common.a.b_2 j;

    private final Context k;
    private final boolean l;

    /**
     * h, i_2 and j fall back to defaults when they are null. Note the swap: field k takes
     * builder.l (the context), and field l takes builder.k (the flag).
     */
    private c_2(a_2 builder) {
        this.a = builder.a;
        this.b = com.facebook.common.d.i.a(builder.b);
        this.c = com.facebook.common.d.i.a(builder.c);
        this.d = builder.d;
        this.e = builder.e;
        this.f = builder.f;
        this.g_3 = com.facebook.common.d.i.a(builder.g);
        this.h_3 = builder.h == null ? com.facebook.b.a.g.a() : builder.h;
        this.i_2 = builder.i_2 == null ? com.facebook.b.a.h.b() : builder.i_2;
        this.j = builder.j == null ? com.facebook.common.a.c_2.a() : builder.j;
        this.k = builder.l;
        this.l = builder.k;
    }

    public static a_2 a(Context context){
        return new a_2(context);
    }



    public int a() {
        return a;
    }

    public String b() {
        return b;
    }

    public k<File> c() {
        return this.c;
    }

    public long d(){return d;}

    public long e(){
        return e;
    }

    public long f(){
        return f;
    }

    public h g() {
        return this.g_3;
    }

    public com.facebook.b.a.a_2 h() {return h_3;}

    public com.facebook.b.a.c_2 i() {
        return this.i_2;
    }

    public com.facebook.common.a.b_2 j() {
        return this.j;
    }

    public Context k() {
        return k;
    }

    public boolean l() {
        return l;
    }

    public static class a_2{
        private int a = 1;
        /**
         * Used when the builder leaves these unset: a = 1 and directory name "image_cache".
         */
        private String b = "image_cache";
        private k<File> c;

        /**
         * The defaults are 40 MiB, 10 MiB and 2 MiB, that is 41943040, 10485760 and 2097152 bytes.
         */
        private long d = 40l*1024l*1024l;
        private long e = 10l*1024l*1024l;
        private long f = 2l*1024l*1024l;
        private h g = new b_2();
        private com.facebook.b.a.a_2 h;
        private com.facebook.b.a.c_2 i_2;

        private com.facebook.common.a.b_2 j;
        private final Context l;
        private boolean k;

        private a_2(Context context){
            this.l = context;
        }

        public c_2 a(){
            // A base directory supplier or a context is required; with neither, building fails
            // here.
            com.facebook.common.d.i.b(this.c != null || this.l != null, "Either a non-null context or a base directory path or supplier must be provided.");
            if (this.c == null && this.l != null) {
                // The fallback supplier asks the application context for its cache directory on
                // every call. b() gives the same result.
                this.c = new k<File>() {
                    public File a() {
                        return a_2.this.l.getApplicationContext().getCacheDir();
                    }

                    @Override
                    public File b() {
                        return this.a();
                    }
                };
            }

            return new c_2(this);
        }
    }

}
