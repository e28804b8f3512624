/*
 * Defines four operation codes, 0 to 3, for adding, deleting, modifying and getting course
 * composite modes; the class holds only constants.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 课程组合模式配置管理操作类型
 */
public class NET_COURSECOMPOSITE_MODE_OPERATE_TYPE implements Serializable
{
    public static final int NET_COURSECOMPOSITE_MODE_ADD              = 0;  ///< 增加
    public static final int NET_COURSECOMPOSITE_MODE_DELETE           = 1;  ///< 删除
    public static final int NET_COURSECOMPOSITE_MODE_MODIFY           = 2;  ///< 修改
    public static final int NET_COURSECOMPOSITE_MODE_GET              = 3;  ///< 获取
}
