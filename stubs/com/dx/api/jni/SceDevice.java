/*
 * SCE设备Java接口的替身（stand-in for the SCE device API），不是设备厂商的代码。
 * 设备状态：五个接口类的所有实例共用，只在本进程内存中保存。
 */
package com.dx.api.jni;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;

public final class SceDevice {
	// 错误码
	public static final int NO_KEY = 0xC2;			// 索引上没有密钥
	public static final int KEY_EXISTS = 0xC3;		// 索引上已有密钥
	public static final int BAD_LENGTH = 0xC4;		// SM4数据不是16的整数倍，或密钥不是16字节
	public static final int VERIFY_FAILED = 0xC5;	// 验签失败
	public static final int SM2_FAILED = 0xC6;		// SM2加密、解密或签名失败
	public static final int UNKNOWN_CN = 0xC7;		// 设备不认识该CN

	// SM4密钥（16字节），按索引
	public static final Map<Integer, byte[]> SYM_KEYS = new HashMap<Integer, byte[]>();
	// SM2密钥对，按索引，存私钥结构（00 01 00 00 + d）
	public static final Map<Integer, byte[]> SM2_KEYS = new HashMap<Integer, byte[]>();

	// 设备的签名者，固定值：一次运行签名的文件，下次运行仍能验签
	public static final String SIGNER_CN = "SCE Signer";
	public static final String SIGNER_DN = "C=CN,O=Security,CN=" + SIGNER_CN + ",OU=SCE";
	public static final byte[] SIGNER_KEY = Hex.decode("00010000"
			+ "313bf9cd6db0485fb5b62ba0836233a5927d8940e36c8338fdefe0e21fa8b076");

	static {
		// 主密钥，索引100001（AlgorithmID.MAIN_KEY_INDEX），固定值
		SYM_KEYS.put(100001, Hex.decode("6759c0fa0f4f21dad4f55d69ac2bfa2e"));
	}

	private SceDevice() {
	}
}
