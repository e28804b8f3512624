// Stands for the image library's cache helper type c_2: com.facebook.b.b.c_2 only holds it.
package com.facebook.b.a;

public interface c_2 {
}
