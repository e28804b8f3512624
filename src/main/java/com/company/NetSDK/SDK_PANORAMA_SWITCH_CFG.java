/*
 * Panorama switch configuration: a 7-by-6 grid of time sections, an enable flag and alarm handling
 * options, with every object allocated by the constructor.
 */
package com.company.NetSDK;

import java.io.Serializable;

//配置全景切换
public class SDK_PANORAMA_SWITCH_CFG implements Serializable{
    public SDK_TSECT[][] stSect = new SDK_TSECT[7][6];
    public boolean bEnable;       //配置是否有效
    public SDK_MSG_HANDLE struHandle; //报警处理选项
    public SDK_PANORAMA_SWITCH_CFG(){
        struHandle=new SDK_MSG_HANDLE();
        for(int i=0;i<7;i++){
            for(int j=0;j<6;j++){
                stSect[i][j]=new SDK_TSECT();
            }
        }
    }
}
