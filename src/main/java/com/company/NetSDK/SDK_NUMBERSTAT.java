/*
 * People-counting statistics for one rule on one channel over a start-to-end time window, with
 * entry and exit subtotals broken down by helmet wearing, plus the peak and average number inside
 * the area.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_NUMBERSTAT implements Serializable {
    public NET_TIME stuStartTime=new NET_TIME();                        // 统计开始时间
    public NET_TIME stuEndTime=new NET_TIME();                          // 统计结束时间
    public int nEnteredSubTotal;                                        // 进入小计
    public int nExitedSubtotal;                                         // 离开小计
    public int nChannelID;                                              // 通道号，从零开始
    public byte[] szRuleName = new byte[32];            // 规则名称
    /**
     * These four helmet counters split entries and exits by helmet wearing, but nothing here makes
     * the with-helmet and without-helmet counts add up to the subtotals.
     */
    public int nEnteredWithHelmet;                                      // 已进入戴安全帽的人数
    public int nExitedWithHelmet;                                       // 已离开戴安全帽的人数
    public int nEnteredWithoutHelmet;                                   // 已进入未戴安全帽的人数
    public int nExitedWithoutHelmet;                                    // 已离开未戴安全帽的人数
    public int nMaxInside;                                              // 区域内最多人数
    public int nAvgInside;                                              // 区域内平均停留个数
}
