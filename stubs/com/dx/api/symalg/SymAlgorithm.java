/*
 * SCE设备Java接口的替身（stand-in for the SCE device API），不是设备厂商的代码。
 * SM4-ECB，不填充，由BouncyCastle计算。
 */
package com.dx.api.symalg;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import com.dx.api.jni.SceDevice;

public class SymAlgorithm {

	public int SJY_JNI_External_Encrypt(byte[] key, int keyLen, int alg, byte[] iv, byte[] in, int inLen,
			byte[] out, int[] outLen) {
		return sm4(true, key, keyLen, in, inLen, out, outLen);
	}

	public int SJY_JNI_External_Decrypt(byte[] key, int keyLen, int alg, byte[] iv, byte[] in, int inLen,
			byte[] out, int[] outLen) {
		return sm4(false, key, keyLen, in, inLen, out, outLen);
	}

	private static int sm4(boolean encrypt, byte[] key, int keyLen, byte[] in, int inLen, byte[] out,
			int[] outLen) {
		if (keyLen != 16 || inLen % 16 != 0) {
			return SceDevice.BAD_LENGTH;
		}
		SM4Engine engine = new SM4Engine();
		engine.init(encrypt, new KeyParameter(key, 0, keyLen));
		for (int i = 0; i < inLen; i += 16) {
			engine.processBlock(in, i, out, i);
		}
		outLen[0] = inLen;
		return 0;
	}
}
