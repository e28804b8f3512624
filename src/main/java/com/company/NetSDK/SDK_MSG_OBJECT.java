package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MSG_OBJECT implements Serializable {
	public int					nObjectID;				// 物体ID
	public byte[]				szObjectType = new byte[128];	// 物体类型,参见SDK_OBJECT_TYPE, 为智能元数据识别的物体类型.(目前支持人脸、人体、车、非机动车)
	/**
	 * Stored as an int; values outside 0 to 255 are not rejected here.
	 */
	public int					nConfidence;			// 置信度(0~255), 值越大可信度越高
	public int					nAction;
															// 动作一  EVENT_IVSS_SDK_OBJECT_ACTION_STAND           站立
															// 动作二  EVENT_IVSS_SDK_OBJECT_ACTION_WALK    行走
															// 动作三  EVENT_IVSS_SDK_OBJECT_ACTION_RUN     奔跑
															// 动作四  EVENT_IVSS_SDK_OBJECT_ACTION_JUMP    跳跃
															// 动作五  EVENT_IVSS_SDK_OBJECT_ACTION_SQUAT   蹲
															// 动作六  EVENT_IVSS_SDK_OBJECT_ACTION_FALL    跌倒
															// 动作七  EVENT_IVSS_SDK_OBJECT_ACTION_LIE     躺
															// 动作八  EVENT_IVSS_SDK_OBJECT_ACTION_REACH   够
															// 动作九  EVENT_IVSS_SDK_OBJECT_ACTION_SNEAK   攀爬
	public SDK_RECT				BoundingBox = new SDK_RECT();				// 目标的width、 height, pts_x/pts_y无效.
	public SDK_POINT			Center = new SDK_POINT();						// 目标的中心坐标.
	/**
	 * Red sits in the low byte: red = v & 0xFF, and alpha = v >>> 24.
	 */
	public int					rgbaMainColor;					// 主颜色(由低位到高位依次为红、绿、蓝、透明)
	/**
	 * Contour always holds 16 points, so this count should not exceed 16.
	 */
	public int					nPolygonNum;					// 轮廓线数组的点个数
	public SDK_POINT[]				Contour = new SDK_POINT[16];				// 多边形轮廓坐标
	public boolean				bPicEnble;						// 表示 picFile是否有效
	public byte[]				szText = new byte[128];				// 保留
	public byte					byTimeType;						// 表示该SDK_MSG_OBJECT结构对应的是 UTC时间 还是 精简时间
	public boolean				bShotFrame;					// 是否为抓拍模式下的目标
	public int					dwCurrentSequence;				// 用于r image, 表示在第几张r image中
	public int					dwBeginSequence;				// 用于v image, SDK_MSG_OBJECT有效时间对应的序列号
	public int					dwEndSequence;					// 用于v image, MSG_OBJECT有效时间对应的结束序列号
	/**
	 * A Java long is 64-bit, so offsets beyond 2 GB still fit.
	 */
	public long					nBeginFileOffset;				// v流对应的图的文件起始偏移
	public long					nEndFileOffset;				// v流对应的图的文件结束偏移
	public boolean				bColor;							// 是否为彩色图, 黑白图或彩图标志
	public byte[]				byColorSimilar = new byte[8];		// 主颜色的每个分量相似度
	public byte[]				byUpperBodyColorSimilar = new byte[8];// 上半身颜色相似度, 按照RGBA排列
	public byte[]				byLowerBodyColorSimilar = new byte[8];// 下半身颜色相似度, 按照RGBA排列
	public byte[]				szObjectSubType = new byte[64];	// 物体属性类型
	/**
	 * Allocated even when bPicEnble is false, so check the flag before reading it.
	 */
	public SDK_PIC_INFO			stPicInfo = new SDK_PIC_INFO();				// 图片信息, 当bPicEnble为TRUE时有效
	public NET_TIME_EX			stuCurrentTime = new NET_TIME_EX();				// 事件发生的具体时间(相对精简时间)	
	public NET_TIME_EX			stuStartTime = new NET_TIME_EX();			// 轨迹开始时间(相对精简时间)
	public NET_TIME_EX			stuEndTime = new NET_TIME_EX();			// 轨迹结束时间(相对精简时间)
	
	public SDK_RECT				stuOriginalBoundingBox = new SDK_RECT();	// 原始帧中的目标边界框
	public SDK_RECT				stuSignBoundingBox = new SDK_RECT();		// 追踪框信息
	
	/**
	 * Pre-fills all 16 contour points so that none are null after construction.
	 */
	public SDK_MSG_OBJECT() {
		for(int i = 0; i < 16; i++) {
			Contour[i] = new SDK_POINT();
		}
	}
	                                                        
}
