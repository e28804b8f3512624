/*
 * A shape of up to 20 preallocated points; nPointNum chooses whether it is a point, a rectangle or
 * a polygon.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_POLY_POINTS implements Serializable{
    public int nPointNum;            // 大于3表示多边形,2表示矩形,1表示点
    public SDK_POINT[] stuPoints= new SDK_POINT[20];    // 世界坐标

    public SDK_POLY_POINTS(){
        for(int i=0;i<20;i++){
            stuPoints[i]=new SDK_POINT();
        }
    }
}
