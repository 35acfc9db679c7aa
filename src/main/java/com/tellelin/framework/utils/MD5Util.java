/*
 * Hashes a string's default-charset bytes with MD5 and returns the 16-byte digest as 32 lowercase
 * hex characters.
 */
package com.tellelin.framework.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static String MD5(String str) {

		MessageDigest md5 = null;
		StringBuffer sb = null;
		try {
			md5 = MessageDigest.getInstance("MD5");

			md5.update(str.getBytes());// 更新摘要 （就是用纯文本更新摘要 产生一个消息摘要）
			byte[] b = md5.digest(); // digst获取摘要 生成16位的Hash消息摘要
			int i = 0;
			sb = new StringBuffer("");

			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Bytes are signed; adding 256 maps -1 to 255, which prints as "ff".
				if (i < 0) {
					i += 256;
				}
				// Pads single-digit values: 10 becomes "0a", keeping two characters per byte.
				if (i < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(i));
			}
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}

		return sb.toString();

	}

}
