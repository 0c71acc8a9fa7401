/*
 * SCE设备Java接口的替身（stand-in for the SCE device API），不是设备厂商的代码。
 * SM2（C1C3C2，签名r‖s）、SM3、SM4由BouncyCastle计算，密钥在SceDevice中。
 * SM2公钥结构：00 01 00 00 + x‖y（68字节）；私钥结构：00 01 00 00 + d（36字节）。
 */
package com.dx.api.jni;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

import com.dx.api.symalg.SymAlgorithm;

public class JniApi {
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static final byte[] HEADER = { 0x00, 0x01, 0x00, 0x00 };	// 256比特

	public int SJY_SCE_SM3(byte[] data, int len, byte[] out) {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(data, 0, len);
		sm3.doFinal(out, 0);
		return 0;
	}

	public int SJY_Gen_Key_Index(int index) {
		if (SceDevice.SYM_KEYS.containsKey(index)) {
			return SceDevice.KEY_EXISTS;
		}
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		SceDevice.SYM_KEYS.put(index, key);
		return 0;
	}

	public int SJY_SymKey_Del(int index) {
		return SceDevice.SYM_KEYS.remove(index) == null ? SceDevice.NO_KEY : 0;
	}

	public int SJY_Index_Encrypt(int index, int alg, byte[] iv, byte[] in, int inLen, byte[] out, int[] outLen) {
		byte[] key = SceDevice.SYM_KEYS.get(index);
		if (key == null) {
			return SceDevice.NO_KEY;
		}
		return new SymAlgorithm().SJY_JNI_External_Encrypt(key, key.length, alg, iv, in, inLen, out, outLen);
	}

	public int SJY_Index_Decrypt(int index, int alg, byte[] iv, byte[] in, int inLen, byte[] out, int[] outLen) {
		byte[] key = SceDevice.SYM_KEYS.get(index);
		if (key == null) {
			return SceDevice.NO_KEY;
		}
		return new SymAlgorithm().SJY_JNI_External_Decrypt(key, key.length, alg, iv, in, inLen, out, outLen);
	}

	// SM4 CBC-MAC：data在iv下做SM4-CBC的最后一块，16字节
	public int SJY_SYM_MAC(int alg, int index, byte[] iv, byte[] data, int len, int[] macLen, byte[] mac) {
		byte[] key = SceDevice.SYM_KEYS.get(index);
		if (key == null) {
			return SceDevice.NO_KEY;
		}
		if (len % 16 != 0) {
			return SceDevice.BAD_LENGTH;
		}
		CBCBlockCipherMac cbcMac = new CBCBlockCipherMac(new SM4Engine(), 128);
		cbcMac.init(new ParametersWithIV(new KeyParameter(key), iv));
		cbcMac.update(data, 0, len);
		macLen[0] = cbcMac.doFinal(mac, 0);
		return 0;
	}

	public int SJY_SCE_External_GenKeyPair(byte[] pub, byte[] priv) {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(SM2, new SecureRandom()));
		BigInteger d = ((ECPrivateKeyParameters) generator.generateKeyPair().getPrivate()).getD();
		System.arraycopy(HEADER, 0, priv, 0, 4);
		System.arraycopy(BigIntegers.asUnsignedByteArray(32, d), 0, priv, 4, 32);
		return SJY_SCE_External_GenPKeyBySkey(priv, pub);
	}

	public int SJY_SCE_External_GenPKeyBySkey(byte[] priv, byte[] pub) {
		byte[] q = SM2.getG().multiply(privateKey(priv).getD()).normalize().getEncoded(false);	// 04‖x‖y
		System.arraycopy(HEADER, 0, pub, 0, 4);
		System.arraycopy(q, 1, pub, 4, 64);
		return 0;
	}

	public int SJY_SCE_Index_Encrypt(int index, byte[] plain, int len, byte[] out, int[] outLen) {
		byte[] priv = SceDevice.SM2_KEYS.get(index);
		if (priv == null) {
			return SceDevice.NO_KEY;
		}
		return SJY_SCE_External_Encrypt(publicKeyOf(priv), plain, len, out, outLen);
	}

	public int SJY_SCE_Index_Decrypt(int index, byte[] cipher, int len, byte[] plain, int[] plainLen) {
		byte[] priv = SceDevice.SM2_KEYS.get(index);
		if (priv == null) {
			return SceDevice.NO_KEY;
		}
		return SJY_SCE_External_Decrypt(priv, cipher, len, plain, plainLen);
	}

	// 密文：C1（x‖y，无04前缀）‖C3‖C2，比明文长96字节
	public int SJY_SCE_External_Encrypt(byte[] pub, byte[] plain, int len, byte[] out, int[] outLen) {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(publicKey(pub), new SecureRandom()));
		try {
			byte[] cipher = engine.processBlock(plain, 0, len);
			outLen[0] = cipher.length - 1;
			System.arraycopy(cipher, 1, out, 0, outLen[0]);
			return 0;
		} catch (Exception e) {
			return SceDevice.SM2_FAILED;
		}
	}

	public int SJY_SCE_External_Decrypt(byte[] priv, byte[] cipher, int len, byte[] plain, int[] plainLen) {
		byte[] c = new byte[len + 1];
		c[0] = 0x04;
		System.arraycopy(cipher, 0, c, 1, len);
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, privateKey(priv));
		try {
			byte[] p = engine.processBlock(c, 0, c.length);
			plainLen[0] = p.length;
			System.arraycopy(p, 0, plain, 0, p.length);
			return 0;
		} catch (Exception e) {
			return SceDevice.SM2_FAILED;
		}
	}

	// 签名：64字节r‖s
	public int SJY_SCE_External_Sign(byte[] priv, byte[] digest, byte[] sig) {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
		signer.init(true, privateKey(priv));
		signer.update(digest, 0, digest.length);
		try {
			System.arraycopy(signer.generateSignature(), 0, sig, 0, 64);
			return 0;
		} catch (Exception e) {
			return SceDevice.SM2_FAILED;
		}
	}

	public int SJY_SCE_Index_Verify(int index, byte[] digest, byte[] sig) {
		byte[] priv = SceDevice.SM2_KEYS.get(index);
		if (priv == null) {
			return SceDevice.NO_KEY;
		}
		return SJY_SCE_External_Verify(publicKeyOf(priv), digest, sig);
	}

	public int SJY_SCE_External_Verify(byte[] pub, byte[] digest, byte[] sig) {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
		signer.init(false, publicKey(pub));
		signer.update(digest, 0, digest.length);
		return signer.verifySignature(sig) ? 0 : SceDevice.VERIFY_FAILED;
	}

	public int SJY_GetSignerInfo(byte[] dn, int[] dnLen) {
		byte[] signer = SceDevice.SIGNER_DN.getBytes();
		System.arraycopy(signer, 0, dn, 0, signer.length);
		dnLen[0] = signer.length;
		return 0;
	}

	// 用设备的签名者密钥签名；本替身已认证，不返回180
	public int SJY_Device_Index_Sign(byte[] hash, byte[] sig) {
		return SJY_SCE_External_Sign(SceDevice.SIGNER_KEY, hash, sig);
	}

	// cn：补零的CN字段；只认识设备自己的CN
	public int SJY_GetPubKeyByCN(byte[] cn, int len, byte[] pub) {
		if (!Arrays.equals(Arrays.copyOf(cn, len), Arrays.copyOf(SceDevice.SIGNER_CN.getBytes(), len))) {
			return SceDevice.UNKNOWN_CN;
		}
		return SJY_SCE_External_GenPKeyBySkey(SceDevice.SIGNER_KEY, pub);
	}

	private byte[] publicKeyOf(byte[] priv) {
		byte[] pub = new byte[68];
		SJY_SCE_External_GenPKeyBySkey(priv, pub);
		return pub;
	}

	private static ECPrivateKeyParameters privateKey(byte[] priv) {
		return new ECPrivateKeyParameters(new BigInteger(1, Arrays.copyOfRange(priv, 4, 36)), SM2);
	}

	private static ECPublicKeyParameters publicKey(byte[] pub) {
		return new ECPublicKeyParameters(SM2.getCurve().createPoint(new BigInteger(1, Arrays.copyOfRange(pub, 4, 36)),
				new BigInteger(1, Arrays.copyOfRange(pub, 36, 68))), SM2);
	}
}
