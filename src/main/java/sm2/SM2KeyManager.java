/*
 * Manages SM2 key pairs through a native security module, reached through the JniApi and
 * KeyManager JNI wrappers. Some methods create or delete a pair stored at a module index. Others
 * return an SM2Key holding public coordinates x and y and a 32-byte private value d, either in
 * plaintext or SM4-ECB encrypted under a module key. Each method checks its arguments, then makes
 * native calls in a fixed order. After each call it stores the return code in the shared ret
 * field, and any unexpected code is logged and turned into a CodeException.
 */
package sm2;

import com.dx.api.jni.JniApi;
import com.dx.api.keymanage.KeyManager;

import exception.CodeException;
import exception.InvalidInputException;

import java.util.logging.Logger;

import util.AlgorithmID;

public final class SM2KeyManager {
	private static Logger logger = Logger.getLogger("SM2KeyManager");
	/**
	 * Holds the latest native return code. Every method overwrites it, and the checks treat 0 as
	 * success.
	 */
	int ret = -1;

	/**
	 * 
	 * 在安全模块内指定索引上生成非对称国密SM2密钥对
	 * 
	 * @param keyIndex
	 *            密钥索引值
	 * @param keyLength
	 *            密钥长度
	 * @param overwrite
	 *            已有密钥对时是否覆盖
	 * 
	 * @return void
	 * 
	 * @throws CodeException
	 * @throws InvalidInputException
	 * 
	 */
	public void generateSM2KeyPair(int keyIndex, int keyLength, boolean overwrite)
			throws CodeException {
		// Deleting first is needed because generation only fills the given index. keyIndex must be
		// positive and keyLength exactly 256, otherwise InvalidInputException is thrown before any
		// native call.
		KeyManager km = new KeyManager();
		// 参数检查：
		// SJY_SM2_Index_GenKeyPair产生的密钥对只有256比特，其他长度不能使用
		if (keyIndex <= 0) {
			logger.severe("Invalid value. It must bigger than 0");
			throw new InvalidInputException(
					"Invalid value. It must bigger than 0");
		}
		if (256 != keyLength) {
			logger.severe("Invalid value. It must equals 256");
			throw new InvalidInputException(
					"Invalid value. It must equals 256");
		}
		// SJY_SM2_Index_GenKeyPair函数只能在相应的keyIndex上生成
		// 如果已有密钥对存在且要覆盖，需把原有的密钥对删除
		if (overwrite) {
			ret = km.SJY_JNI_AsyKey_Del(keyIndex);
			// A delete result of 0xc2 is let through like 0, so an overwrite can proceed after
			// that code. Any other nonzero code stops the method before generation.
			if (ret != 0 && 0xc2 != ret) {
				logger.severe("Delete SM2key faild, error code is " + ret);
				throw new CodeException("Delete SM2key faild, error code is "
						+ ret);
			}
		}
		ret = km.SJY_SM2_Index_GenKeyPair(keyIndex);
		if (ret != 0) {
			logger.severe("Generate SM2key faild, error code is " + ret);
			throw new CodeException("Generate SM2key faild, error code is "
					+ ret);
		}
		return;
	}

	/**
	 * Generates a pair outside the indexed key store and returns it. With encrypted set, d is the
	 * SM4-ECB ciphertext of the private key under AlgorithmID.MAIN_KEY_INDEX; otherwise d is the
	 * plaintext private key. Only keyLength 256 is accepted.
	 */
	public SM2Key generateSM2KeyPairExported(int keyLength, boolean encrypted)
			throws CodeException {
		// 初始化
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		byte[] d = new byte[32];
		// Both native buffers hold a SIZE_OF_INT header followed by the key bytes: 32 for the
		// private key, and x then y (32 each) for the public key.
		byte[] pPrivKey = new byte[AlgorithmID.SIZE_OF_INT + 32];
		byte[] OutPrivKey = new byte[32];
		byte[] pEnPrivKey = new byte[OutPrivKey.length];
		int[] pEnPrivKey_len = { pEnPrivKey.length };
		byte[] pPubKey = new byte[AlgorithmID.SIZE_OF_INT + 64];

		// 声明公私钥
		SM2Key key = new SM2Key();
		JniApi ja = new JniApi();

		// 参数检查：
		// 目前只支持256
		if (256 != keyLength) {
			logger.severe("Invalid value. It must equals 256");
			throw new InvalidInputException(
					"Invalid value. It must equals 256");
		}
		// 调用生成外部密钥的接口
		ret = ja.SJY_SCE_External_GenKeyPair(pPubKey, pPrivKey);
		if (ret != 0) {
			logger.severe("Generate External keyPair faild, error code is "
					+ ret);
			throw new CodeException(
					"Generate External keyPair faild, error code is " + ret);
		}
		// 提取公钥
		System.arraycopy(pPubKey, AlgorithmID.SIZE_OF_INT, x, 0, 32);
		key.x = x;
		System.arraycopy(pPubKey, AlgorithmID.SIZE_OF_INT + 32, y, 0, 32);
		key.y = y;
		/**
		 * 私钥加密导出
		 */
		if (true == encrypted) {
			// The header is stripped so that only the 32-byte private value is encrypted. That is
			// exactly two 16-byte SM4 blocks.
			System.arraycopy(pPrivKey, AlgorithmID.SIZE_OF_INT, OutPrivKey,
					0, 32);
			// 调用MAIN_KEY加密SM2的私钥
			ret = ja.SJY_Index_Encrypt(AlgorithmID.MAIN_KEY_INDEX,
					AlgorithmID.SGD_SM4_ECB, null, OutPrivKey,
					OutPrivKey.length, pEnPrivKey, pEnPrivKey_len);
			if (ret != 0) {
				logger.severe("MAIN_KEY Encrypt faild, error code is " + ret);
				throw new CodeException(
						"MAIN_KEY Encrypt faild faild, error code is " + ret);
			}
			// 提取密钥
			System.arraycopy(pEnPrivKey, 0, d, 0, 32);
			key.d = d;
		}
		/**
		 * 私钥明文导出
		 */
		else if (false == encrypted) {
			System.arraycopy(pPrivKey, AlgorithmID.SIZE_OF_INT, d, 0, 32);
			key.d = d;
		}
		return key;
	}

	/**
	 * Works like the exported variant, except that d is always encrypted, and under the caller's
	 * keyIndex rather than MAIN_KEY_INDEX. mechanism is checked only in the switch after
	 * generation, so any value other than 21 still makes one generation call before
	 * InvalidInputException is thrown.
	 */
	public SM2Key generateSM2KeyPairEncrypted(int mechanism, int keyIndex)
			throws CodeException {
		// 参数检查
		if (keyIndex <= 0) {
			logger.severe("Invalid value. It must bigger than 0");
			throw new InvalidInputException(
					"Invalid value. It must bigger than 0");
		}
		// 声明公私钥
		SM2Key key = new SM2Key();
		// 初始化
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		byte[] d = new byte[32];
		byte[] pPrivKey = new byte[AlgorithmID.SIZE_OF_INT + 32];
		byte[] OutPrivKey = new byte[32];
		byte[] pEnPrivKey = new byte[OutPrivKey.length];
		int[] pEnPrivKey_len = { pEnPrivKey.length };
		byte[] pPubKey = new byte[AlgorithmID.SIZE_OF_INT + 64];
		JniApi ja = new JniApi();
		// 调用生成外部密钥的接口
		ret = ja.SJY_SCE_External_GenKeyPair(pPubKey, pPrivKey);
		if (ret != 0) {
			logger.severe("Generate External keyPair faild, error code is "
					+ ret);
			throw new CodeException(
					"Generate External keyPair faild, error code is " + ret);
		}
		// 提取公钥
		System.arraycopy(pPubKey, AlgorithmID.SIZE_OF_INT, x, 0, 32);
		key.x = x;
		System.arraycopy(pPubKey, AlgorithmID.SIZE_OF_INT + 32, y, 0, 32);
		key.y = y;
		// 调用keyIndex加密SM2的私钥
		switch (mechanism) {
		case 21:
			System.arraycopy(pPrivKey, AlgorithmID.SIZE_OF_INT, OutPrivKey,
					0, 32);
			ret = ja.SJY_Index_Encrypt(keyIndex, AlgorithmID.SGD_SM4_ECB,
					null, OutPrivKey, OutPrivKey.length, pEnPrivKey,
					pEnPrivKey_len);
			if (ret != 0) {
				logger.severe("keyIndex Encrypt faild, error code is " + ret);
				throw new CodeException(
						"keyIndex Encrypt faild, error code is " + ret);
			}
			break;
		default:
			logger.severe("Invalid value. mechanism must be 21");
			throw new InvalidInputException(
					"Invalid value. mechanism must be 21");
		}
		// 提取密钥
		System.arraycopy(pEnPrivKey, 0, d, 0, 32);
		key.d = d;
		return key;
	}

	/**
	 * Reverses generateSM2KeyPairEncrypted. d is decrypted with SM4-ECB under keyIndex, while x
	 * and y are carried over as the same array references as the input. A null sm2Key fails with
	 * NullPointerException at the first field check.
	 */
	public SM2Key DecryptSM2KeyPair(int mechanism, SM2Key sm2Key, int keyIndex)
			throws CodeException {
		// 参数检查
		if (keyIndex <= 0) {
			logger.severe("Invalid value. It must bigger than 0");
			throw new InvalidInputException(
					"Invalid value. It must bigger than 0");
		}
		if (null == sm2Key.x) {
			logger.severe("Invalid value. x must not be null");
			throw new InvalidInputException(
					"Invalid value. x must not be null");
		}
		if (null == sm2Key.y) {
			logger.severe("Invalid value. y must not be null");
			throw new InvalidInputException(
					"Invalid value. y must not be null");
		}
		if (null == sm2Key.d) {
			logger.severe("Invalid value. d must not be null");
			throw new InvalidInputException(
					"Invalid value. d must not be null");
		}

		// 声明公私钥
		SM2Key key = new SM2Key();
		// 初始化
		byte[] d = new byte[32];
		// d_len passes the output capacity, 32 bytes, to the native decrypt call.
		int[] d_len = { 32 };
		JniApi ja = new JniApi();
		// 调用keyIndex解密SM2的私钥
		key.x = sm2Key.x;
		key.y = sm2Key.y;
		switch (mechanism) {
		case 21:
			ret = ja.SJY_Index_Decrypt(keyIndex, AlgorithmID.SGD_SM4_ECB,
					null, sm2Key.d, 32, d, d_len);
			if (ret != 0) {
				logger.severe("keyIndex Decrypt faild, error code is " + ret);
				throw new CodeException(
						"keyIndex Decrypt faild, error code is " + ret);
			}
			break;
		default:
			logger.severe("Invalid value. mechanism must be 21");
			throw new InvalidInputException(
					"Invalid value. mechanism must be 21");
		}
		key.d = d;
		return key;
	}

	/**
	 * Recovers the pair stored at keyIndex. The index key is wrapped and then unwrapped under kek
	 * to obtain the plaintext private value. That value is encrypted under MAIN_KEY_INDEX to form
	 * d and is also used to derive x and y.
	 */
	public SM2Key getSM2KeyPair(int keyIndex) throws CodeException {
		// 声明SM2公私钥
		SM2Key key = new SM2Key();
		JniApi ja = new JniApi();
		KeyManager km = new KeyManager();
		// wrapkeylen starts as the 48-byte capacity. It is then passed as wrapkeylen[0] to the
		// unwrap call as the wrapped data length.
		byte[] wrapkey = new byte[48];
		int[] wrapkeylen = { wrapkey.length };
		byte[] unwrapkey = new byte[32];
		int[] unwrapkeylen = { unwrapkey.length };
		// index and unwrapkeylen are out-parameters of the unwrap call. unwrapkeylen[0] becomes
		// the plaintext length used by both later steps.
		int[] index = { 1 };
		// 初始化
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		byte[] d = new byte[32];
		// 包装密钥（占位值）
		byte[] kek = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		byte[] pEnPrivKey = new byte[32];
		int[] pEnPrivKey_len = { pEnPrivKey.length };
		// 检查参数
		if (keyIndex <= 0) {
			logger.severe("Invalid value. It must bigger than 0");
			throw new InvalidInputException(
					"Invalid value. It must bigger than 0");
		}
		// 调用接口包装keyIndex
		ret = km.SJY_JNI_Wrap_Key(0, 0x0f, 0, kek.length, kek, 1,
				11, keyIndex, 0, "".getBytes(), wrapkeylen,
				wrapkey);
		if (ret != 0) {
			logger.severe("wrap sm2IndexKey faild, error code is " + ret);
			throw new CodeException(
					"wrap sm2IndexKey faild, error code is " + ret);
		}
		// 调用接口解包wrapkey
		ret = km.SJY_JNI_UnWrap_Key(0, 0x0f, 0, kek.length, kek, 0,
				11, wrapkeylen[0], wrapkey, index,
				unwrapkeylen, unwrapkey);
		if (ret != 0) {
			logger.severe("unwrap sm2OutsideKey faild, error code is " + ret);
			throw new CodeException("unwrap sm2OutsideKey faild, error code is "
					+ ret);
		}
		// 调用MAIN_KEY加密SM2的私钥
		ret = ja.SJY_Index_Encrypt(AlgorithmID.MAIN_KEY_INDEX,
				AlgorithmID.SGD_SM4_ECB, null, unwrapkey, unwrapkeylen[0],
				pEnPrivKey, pEnPrivKey_len);
		if (ret != 0) {
			logger.severe("MAIN_KEY Encrypt faild, error code is " + ret);
			throw new CodeException(
					"MAIN_KEY Encrypt faild faild, error code is " + ret);
		}
		// 提取密钥
		System.arraycopy(pEnPrivKey, 0, d, 0, 32);
		key.d = d;
		// 调用接口由私钥获取公钥
		byte[] pPrivKey = new byte[AlgorithmID.SIZE_OF_INT + 32];
		byte[] pPubKey = new byte[AlgorithmID.SIZE_OF_INT + 64];
		// Both buffers get the same four leading header bytes before the derivation call, matching
		// the header layout read elsewhere in this class.
		pPrivKey[0] = 0x00;
		pPrivKey[1] = 0x01;
		pPrivKey[2] = 0x00;
		pPrivKey[3] = 0x00;
		pPubKey[0] = 0x00;
		pPubKey[1] = 0x01;
		pPubKey[2] = 0x00;
		pPubKey[3] = 0x00;
		// The plaintext key goes after the header. If unwrapkeylen[0] is larger than 32, arraycopy
		// throws IndexOutOfBoundsException, because pPrivKey holds only SIZE_OF_INT + 32 bytes.
		System.arraycopy(unwrapkey, 0, pPrivKey, AlgorithmID.SIZE_OF_INT,
				unwrapkeylen[0]);
		ret = ja.SJY_SCE_External_GenPKeyBySkey(pPrivKey, pPubKey);
		if (ret != 0) {
			logger.severe("GenPKeyBySkey faild, error code is " + ret);
			throw new CodeException("GenPKeyBySkey faild, error code is " + ret);
		}
		// The derived public key uses the same layout as the other methods: x right after the
		// header, then y.
		System.arraycopy(pPubKey, AlgorithmID.SIZE_OF_INT, x, 0, 32);

		key.x = x;
		System.arraycopy(pPubKey, AlgorithmID.SIZE_OF_INT + 32, y, 0, 32);
		key.y = y;
		return key;
	}

	/**
	 * 删除安全模块内保存的SM2密钥对
	 * 
	 * @param keyIndex
	 *            密钥索引值
	 * 
	 * @return void
	 * 
	 * @throws CodeException
	 * @throws InvalidInputException
	 * 
	 */
	public void destroySM2KeyPair(int keyIndex) throws CodeException {
		// Unlike the overwrite path in generateSM2KeyPair, any nonzero delete code fails here,
		// including 0xc2.
		KeyManager km = new KeyManager();
		// 参数检查
		if (keyIndex <= 0) {
			logger.severe("Invalid value. It must bigger than 0");
			throw new InvalidInputException(
					"Invalid value. It must bigger than 0");
		}
		// 调用接口删除密钥对
		ret = km.SJY_JNI_AsyKey_Del(keyIndex);
		if (ret != 0) {
			logger.severe("AsyKey_Del faild, error code is " + ret);
			throw new CodeException("AsyKey_Del faild, error code is " + ret);
		}
	}
}
