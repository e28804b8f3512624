package com.facebook.b.a;

import android.net.Uri;

import java.util.List;

public class f implements d {

    List<d> a;

    @Override
    public String a() {
        // Uses only the first key's value, so the list must be non-empty.
        return a.get(0).a();
    }

    @Override
    public boolean a(Uri uri) {
        // Matches if any key in the list matches the uri.
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).a(uri)) {
                return true;
            }
        }
        return false;
    }

    public List<d> b(){
        return a;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof f) {
            f other = (f) o;
            // Equality and hash follow list contents, so the order of keys matters.
            return a.equals(other.a);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return "MultiCacheKey:" + a.toString();
    }
}
