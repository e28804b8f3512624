/*
 * Lists device type codes as int constants that run without gaps from 0 to 57, one for each device
 * family or series. The two device info structures point here for the meaning of their byDVRType
 * byte field and nDVRType int field. The class holds only static constants, so an instance adds
 * nothing beyond what the static fields already give.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEVICE_TYPE implements Serializable {

    // 设备类型 device type
   public  static final int NET_PRODUCT_NONE							= 0; // 未知设备
   /**
    * Nonzero codes name known device families, while 0 above is the unknown case, so a zero type
    * matches no family.
    */
   public  static final int NET_DVR_NONREALTIME_MACE					= 1; // MACE录像机
   public  static final int NET_DVR_NONREALTIME						= 2; // 非实时MACE, 不支持对该系列设备校时，若将校时条件放开，请仔细测试
   public  static final int NET_NVS_MPEG1								= 3; // 网络视频服务器
   public  static final int NET_DVR_MPEG1_2							= 4; // 二路录像机
   public  static final int NET_DVR_MPEG1_8							= 5; // 八路录像机
   public  static final int NET_DVR_MPEG4_8							= 6; // 八路录像机
   public  static final int NET_DVR_MPEG4_16							= 7; // 十六路录像机
   public  static final int NET_DVR_MPEG4_SX2							= 8; // 二路录像机
   public  static final int NET_DVR_MEPG4_ST2							= 9; // 二路录像机
   public  static final int NET_DVR_MEPG4_SH2							= 10; // 二路录像机
   public  static final int NET_DVR_MPEG4_GBE							= 11; // 二路录像机
   public  static final int NET_DVR_MPEG4_NVSII						= 12; // 二路录像机
   public  static final int NET_DVR_STD_NEW							= 13; // 新标准配置类型
   public  static final int NET_DVR_DDNS								= 14; // DDNS服务器
   public  static final int NET_DVR_ATM								= 15; // ATM. 不支持对该系列设备校时，若将校时条件放开，请仔细测试
   public  static final int NET_NB_SERIAL								= 16; // 165、167系列录像机
   public  static final int NET_LN_SERIAL								= 17; // LN系列录像机
   public  static final int NET_BAV_SERIAL								= 18; // BAV系列录像机
   public  static final int NET_SDIP_SERIAL							= 19; // SDIP系列录像机
   public  static final int NET_IPC_SERIAL								= 20; // IPC系列
   /**
    * Several codes share one family: 3, 21 to 24 and 57 all belong to network video servers, so a
    * test for the whole family must check every one of them.
    */
   public  static final int NET_NVS_B									= 21; // NVS B系列
   public  static final int NET_NVS_C									= 22; // NVS C系列
   public  static final int NET_NVS_S									= 23; // NVS S系列
   public  static final int NET_NVS_E									= 24; // NVS E系列
   public  static final int NET_DVR_NEW_PROTOCOL						= 25; // 支持新版本协议do not support dss decode  目前有HF系列
   public  static final int NET_NVD_SERIAL								= 26; // NVD系列
   public  static final int NET_DVR_N5									= 27; // N5系列
   public  static final int NET_DVR_MIX_DVR							= 28; // 混合DVR，此类型设备登陆后需要再判断设备子类型
   public  static final int NET_SVR_SERIAL								= 29; // SVR系列,此类型，需要再判断子类型
	/**
	 * A check for the SVR family must test both 29 and 30, since they are separate codes.
	 */
	public static final int NET_SVR_BS									= 30; // SVR系列(支持背景叠加,与NET_SVR_SERIAL有区别)
   public  static final int NET_NVR_SERIAL								= 31; //DVRNVR系列
   public  static final int NET_DVR_N51								= 32; //N51系列
   public  static final int NET_ITSE_SERIAL							= 33; //ITSE系列(智能球)
   public  static final int NET_ITC_SERIAL								= 34; //智能交通系列
   public  static final int NET_HWS_SERIAL								= 35; //无线设备系列
   public  static final int NET_PVR_SERIAL								= 36; //便携式产品系列
   public  static final int NET_IVS_SERIAL								= 37; //智能系列
   public  static final int NET_IVS_B									= 38; //IVS-B系列
   public  static final int NET_IVS_F									= 39; //IVS-F系列
   public  static final int NET_IVS_V									= 40; //IVS-V系列
   public  static final int NET_MATRIX_SERIAL							= 41; //矩阵产品
   public  static final int NET_DVR_N52								= 42; //N52系列
   public  static final int NET_DVR_N56								= 43; //N56系列
   public  static final int NET_ESS_SERIAL								= 44; //ESS
   public  static final int NET_IVS_PC									= 45; //IVS-PC
   public  static final int NET_PC_NVR									= 46; //PC-NVR
   public  static final int NET_DSCON									= 47; //电视墙
   public  static final int NET_EVS									= 48; //编码器 
   public  static final int NET_EIVS								    = 49; //节能型智能视频监控主机
   public  static final int NET_DVR_N6									= 50; //N6系列
   public  static final int NET_UDS									= 51; //用户数据服务器
   public  static final int NET_AF6016									= 52; //门禁
   public  static final int NET_AS5008									= 53; //门禁
   public  static final int NET_AH2008									= 54; //门禁
   
   /**
    * Codes 52 to 54 name individual access control models, while 55 covers the access control
    * series as a whole, so a check for access devices in general must test all four values.
    */
   public  static final int NET_A_SERIAL								= 55; //门禁系列
   public  static final int NET_BSC_SERIAL							= 56; //拼接控制器
   /**
    * The largest code, 57, still fits in a signed byte, so storing any of these codes in a byte
    * field such as byDVRType keeps its value unchanged.
    */
   public  static final int NET_NVS_SERIAL							= 57; //网络视频服务器, 与NET_NVS_B的区别是,在登入后再判断设备子类型

    /**
     * The constructor does nothing, and all values are read through the static fields.
     */
    public NET_DEVICE_TYPE() {

    }
}
