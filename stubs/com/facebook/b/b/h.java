// Stands for the image library's disk-cache setting type h: com.facebook.b.b.c_2 only holds it.
package com.facebook.b.b;

public interface h {
}
