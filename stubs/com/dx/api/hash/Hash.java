/*
 * SCE设备Java接口的替身（stand-in for the SCE device API），不是设备厂商的代码。
 */
package com.dx.api.hash;

import com.dx.api.jni.JniApi;

public class Hash {

	public int SJY_JNI_SM3_Hash(byte[] data, int len, byte[] out, int[] outLen) {
		outLen[0] = 32;
		return new JniApi().SJY_SCE_SM3(data, len, out);
	}
}
