// Stands for the image library's default h (com.facebook.b.b.b_2), which the disk-cache config builder starts with.
package com.facebook.b.b;

public class b_2 implements h {
}
