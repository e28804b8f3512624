/*
 * Wraps a single alarm input configuration for an external alarm channel.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 外部报警通道信息
 */
public class CFG_EXALARMINPUT_INFO implements Serializable {
	public CFG_ALARMIN_INFO stuAlarmIn = new CFG_ALARMIN_INFO();


    @Override
    public String toString() {
        // String concatenation fills in the nested object's text through its toString, or writes
        // "null" if the field was cleared.
        return "CFG_EXALARMINPUT_INFO{" +
                "stuAlarmIn=" + stuAlarmIn +
                '}';
    }
}
