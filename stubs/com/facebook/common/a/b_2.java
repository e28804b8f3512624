// Stands for the image library's helper type b_2: com.facebook.b.b.c_2 only holds it.
package com.facebook.common.a;

public interface b_2 {
}
