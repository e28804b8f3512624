package com.company.NetSDK;

import java.io.Serializable;

/**
 * fSetConfigCallBack 的回调信息
 */
public class DEV_SET_RESULT implements Serializable{
    public int             dwType;			// 设定的类型
    /**
     * The codes listed are 1 for success, 2 for failure, and 3 for success with a reboot needed.
     */
    public int			  wResultCode; 	// 错误代码, 比如:
												//1:成功;
												//2:失败; 
												//3:成功但是需要重启机器
    public int           wRebootSign;  	// 重启标志
}
