// Stands for the image library's cache helper type a_2: com.facebook.b.b.c_2 only holds it.
package com.facebook.b.a;

public interface a_2 {
}
