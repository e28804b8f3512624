// Stands for the image library's Supplier (com.facebook.common.internal.Supplier): get() supplies the value.
package com.facebook.common.internal;

public interface Supplier<T> {
    T get();
}
