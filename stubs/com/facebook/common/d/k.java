// Stands for the image library's Supplier (com.facebook.common.d.k): b() supplies the value.
package com.facebook.common.d;

public interface k<T> {
    T b();
}
