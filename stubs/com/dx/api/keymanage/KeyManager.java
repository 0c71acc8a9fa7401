/*
 * SCE设备Java接口的替身（stand-in for the SCE device API），不是设备厂商的代码。
 * 密钥封装为用封装密钥做SM4-ECB加密。
 */
package com.dx.api.keymanage;

import java.util.Arrays;

import com.dx.api.jni.JniApi;
import com.dx.api.jni.SceDevice;
import com.dx.api.symalg.SymAlgorithm;

public class KeyManager {

	public int SJY_SM2_Index_GenKeyPair(int index) {
		if (SceDevice.SM2_KEYS.containsKey(index)) {
			return SceDevice.KEY_EXISTS;
		}
		byte[] priv = new byte[36];
		int ret = new JniApi().SJY_SCE_External_GenKeyPair(new byte[68], priv);
		if (ret == 0) {
			SceDevice.SM2_KEYS.put(index, priv);
		}
		return ret;
	}

	public int SJY_JNI_AsyKey_Del(int index) {
		return SceDevice.SM2_KEYS.remove(index) == null ? SceDevice.NO_KEY : 0;
	}

	public int SJY_JNI_Wrap_Key(int wrapType, int wrapAlg, int wrapIndex, int wrapKeyLen, byte[] wrapKey,
			int keyType, int keyAlg, int keyIndex, int keyLen, byte[] keyData, int[] outLen, byte[] out) {
		byte[] kek = key(wrapType, wrapAlg, wrapIndex, wrapKey, wrapKeyLen);
		byte[] key = key(keyType, keyAlg, keyIndex, keyData, keyLen);
		if (kek == null || key == null) {
			return SceDevice.NO_KEY;
		}
		return new SymAlgorithm().SJY_JNI_External_Encrypt(kek, kek.length, wrapAlg, null, key, key.length, out,
				outLen);
	}

	// 只支持keyType 0：解封后的密钥明文写入out
	public int SJY_JNI_UnWrap_Key(int wrapType, int wrapAlg, int wrapIndex, int wrapKeyLen, byte[] wrapKey,
			int keyType, int keyAlg, int inLen, byte[] in, int[] index, int[] outLen, byte[] out) {
		byte[] kek = key(wrapType, wrapAlg, wrapIndex, wrapKey, wrapKeyLen);
		if (kek == null) {
			return SceDevice.NO_KEY;
		}
		return new SymAlgorithm().SJY_JNI_External_Decrypt(kek, kek.length, wrapAlg, null, in, inLen, out, outLen);
	}

	// type 0：调用中给出的密钥；type 1：索引上的密钥，alg 11为SM2私钥d，其他为SM4密钥
	private static byte[] key(int type, int alg, int index, byte[] data, int len) {
		if (type == 0) {
			return Arrays.copyOf(data, len);
		}
		if (alg != 11) {
			return SceDevice.SYM_KEYS.get(index);
		}
		byte[] priv = SceDevice.SM2_KEYS.get(index);
		return priv == null ? null : Arrays.copyOfRange(priv, 4, 36);
	}
}
