package com.facebook.b.a;

import android.net.Uri;

/**
 * A cache key: a() gives the key's text, a(Uri) tells whether the key stands for the uri.
 */
public interface d {
    String a();

    boolean a(Uri uri);
}
