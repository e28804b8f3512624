/*
 * A point given by integer x and y coordinates.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_POINT implements Serializable{
    public int nx;            // x坐标
    public int ny;            // y坐标
}
