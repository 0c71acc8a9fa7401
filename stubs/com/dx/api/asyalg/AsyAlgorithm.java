/*
 * SCE设备Java接口的替身（stand-in for the SCE device API），不是设备厂商的代码。
 */
package com.dx.api.asyalg;

import java.util.Arrays;

import com.dx.api.jni.JniApi;
import com.dx.api.jni.SceDevice;

public class AsyAlgorithm {

	// 用索引上的SM2密钥对签名，签名为64字节r‖s
	public int SJY_JNI_Index_Sign(int index, byte[] digest, int len, byte[] sig, int[] sigLen) {
		byte[] priv = SceDevice.SM2_KEYS.get(index);
		if (priv == null) {
			return SceDevice.NO_KEY;
		}
		sigLen[0] = 64;
		return new JniApi().SJY_SCE_External_Sign(priv, Arrays.copyOf(digest, len), sig);
	}
}
