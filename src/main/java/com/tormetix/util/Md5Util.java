/*
 * Hashes a string's bytes in the platform default charset with MD5 and returns 32 hex digits. The
 * digits are upper case unless asked otherwise, and the result is null if MD5 is unavailable.
 */
package com.tormetix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5Util {

	public static String md5(String source){
		return md5(source,true);
	}

    public static String md5(String source,boolean isUpper){
        String encodeStr = null;
        try{
        // 得到一个信息摘要器
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] result = digest.digest(source.getBytes());
        StringBuilder buffer = new StringBuilder();
        // 把每一个byte 做一个与运算 0xff;
        for (byte b : result) {
            // 与运算
            int number = b & 0xff;
            String str = Integer.toHexString(number);
            // Pads single-digit values so each byte gives two digits: byte 10 becomes "a", then
            // "0a"; byte -1 masks to 255, giving "ff".
            if (str.length() == 1) {
                buffer.append("0");
            }
            buffer.append(str);
        }
        // 标准的md5加密后的结果
        encodeStr = buffer.toString();
        return isUpper?encodeStr.toUpperCase(Locale.US):encodeStr;

        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return encodeStr;
    }
}
