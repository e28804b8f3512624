/*
 * Returns the outcome of adding a course composite mode: the assigned mode number and a status
 * code, both zero until set.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 课程组合模式添加结果
 */
public final class NET_COURSECOMPOSITE_CHANNEL_MODE_ADD_RESULT implements Serializable{
    public NET_COURSECOMPOSITE_CHANNEL_MODE_ADD_RESULT() {
        this.nMode         = 0;
        this.nReturnCode    = 0;
    }
    public int   nMode;                       // 返回的分割模式[0~255]
    public int   nReturnCode;                 // 返回码（0：添加成功, -1:添加失败, -2:模式已达到上限）
}
