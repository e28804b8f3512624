/*
 * Holds a course's name, teacher name and introduction in fixed buffers of 64, 64 and 128 bytes.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_COURSE_INFO implements Serializable {

	public byte[]		szCourseName = new byte[64];					// 课程名称
	public byte[]		szTeacherName = new byte[64];					// 老师名字
	public byte[]		szIntroduction = new byte[128];					// 课程简介
	
	public NET_COURSE_INFO()
	{
	}
}
