/*
 * Output of CLIENT_GetMonitorWallCollections: a polling-group count and a description list whose
 * capacity the caller sets in the constructor.
 */
package com.company.NetSDK;

import java.io.Serializable;

//CLIENT_GetMonitorWallCollections 接口输出参数
public class SDK_OUT_WM_GET_COLLECTIONS implements Serializable {
    public int nCollectionsCount;                             //轮询组个数
    public int nMaxCollectionsCount;
    public SDK_MONITORWALL_COLLECTION[] pCollections;   //轮询组描述列表
    /**
     * Sizes pCollections to nMaxCollectionsCount and fills every slot; for example, 3 gives three
     * ready objects at indexes 0 to 2.
     */
    public SDK_OUT_WM_GET_COLLECTIONS(int nMaxCollectionsCount) {
        super();
        this.nMaxCollectionsCount=nMaxCollectionsCount;
        pCollections=new SDK_MONITORWALL_COLLECTION[nMaxCollectionsCount];
        for(int i=0;i<this.nMaxCollectionsCount;i++){
            this.pCollections[i]=new SDK_MONITORWALL_COLLECTION();
        }
    }
}
