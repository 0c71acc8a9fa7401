/*
 * Maps mechanism codes to native symmetric operations: code 21 selects AlgorithmID.SGD_SM4_ECB
 * encryption, decryption or key wrapping, and code 22 selects an AlgorithmID.SGD_SM4_CBC MAC. Each
 * method validates its arguments, allocates output buffers paired with in/out length arrays, and
 * calls SymAlgorithm, JniApi or KeyManager. A nonzero return becomes a logged CodeException. Any
 * other mechanism falls out of the switch into an InvalidInputException. Keys come either as raw
 * bytes or as positive indexes resolved by the native side.
 */
package sm4;

import com.dx.api.jni.JniApi;
import com.dx.api.keymanage.KeyManager;
import com.dx.api.symalg.SymAlgorithm;

import exception.CodeException;
import exception.InvalidInputException;

import java.util.Arrays;
import java.util.logging.Logger;

import util.AlgorithmID;

public class symAlg {
	private static Logger logger = Logger.getLogger("SM2EnDe");
    // 运算返回值
    int ret  = -1;   
    /**symmetricEncrypt
     * @param mechanism 算法类型
  	 * @param keyData 外部密钥明文
     * @param sourceData 源数据
     * @throws CodeException（异常）
	 * @return 返回加密数据
     */
    public byte[] symmetricEncrypt (int mechanism,byte keyData[],byte[] sourceData)throws CodeException{
    	if (keyData == null) {
			logger.severe("Invalid value. keyData must not be null");
			throw new InvalidInputException("Invalid value. keyData must not be null");
		} 
 		if (sourceData == null) {
			logger.severe("Invalid value. sourceData must not be null");
			throw new InvalidInputException("Invalid value. sourceData must not be null");
		} 
		// The ciphertext buffer gets the input length as capacity, and the whole array is returned
		// without trimming to enDataLen[0], unlike the key-wrap and MAC methods.
		byte enData[] = new byte[sourceData.length];
		int enDataLen[] = { enData.length };
		// Only case 21 returns; every other mechanism value drops past the switch to the exception
		// below.
		switch (mechanism) {
		case 21:
		    SymAlgorithm sa = new SymAlgorithm();
			ret = sa.SJY_JNI_External_Encrypt(keyData,
					keyData.length, AlgorithmID.SGD_SM4_ECB, null, sourceData,
					sourceData.length, enData, enDataLen);
			if(ret!=0) {
				logger.severe("Sym External_Encrypt faild, error code is "+ret);	
				throw new CodeException("Sym External_Encrypt faild, error code is "+ret);
			}
			return enData;
		}
		logger.severe("Invalid value. mechanism must be 21");
		throw new InvalidInputException("Invalid value. mechanism must be 21");
    }
    
    /**symmetricEncrypt
     * @param mechanism 算法类型
  	 * @param keyIndex 密钥索引，必须大于0
     * @param sourceData 源数据
     * @throws CodeException（异常）
	 * @return 返回加密数据
     */
    public byte[] symmetricEncrypt(int mechanism,int keyIndex,byte[] sourceData)throws CodeException{
    	// The index check runs before the data check, so a bad index is reported even when
    	// sourceData is also null.
    	if (keyIndex <= 0) {
			logger.severe("Invalid value. keyIndex must bigger than 0");
			throw new InvalidInputException("Invalid value. keyIndex must bigger than 0");
		} 
 		if (sourceData == null) {
			logger.severe("Invalid value. sourceData must not be null");
			throw new InvalidInputException("Invalid value. sourceData must not be null");
		} 
		// Sized as in the raw-key overload: capacity equals the input length, and the full buffer
		// is returned.
		byte enData[] = new byte[sourceData.length];
		int enDataLen[] = { enData.length };
		switch (mechanism) {
		case 21:
		    JniApi ja = new JniApi();
			// The key is named only by its index here; no key bytes are passed from Java.
			ret = ja.SJY_Index_Encrypt(keyIndex, AlgorithmID.SGD_SM4_ECB, null,
					sourceData, sourceData.length, enData, enDataLen);
			if(ret!=0) {
				logger.severe("Sym Index_Encrypt faild, error code is "+ret);	
				throw new CodeException("Sym Index_Encrypt faild, error code is "+ret);
			}
			return enData;
		}		    	
		logger.severe("Invalid value. mechanism must be 21");
		throw new InvalidInputException("Invalid value. mechanism must be 21");
    }
    
    /**symmetricEncryptKey
     * @param mechanism 算法类型
	 * @param keyIndex 外部密钥索引，必须大于0
 	 * @param keyIndexEncrypted 用于加密的外部密钥索引，必须大于0
     * @param paddingFlag 填充标志
     * @throws CodeException（异常）
	 * @return 返回加密密钥
     */
    public byte[] symmetricEncryptKey(int mechanism,int keyIndex,int keyIndexEncrypted, int paddingFlag) throws CodeException {
    	if (keyIndex <= 0) {
			logger.severe("Invalid value. keyIndex must bigger than 0");
			throw new InvalidInputException("Invalid value. keyIndex must bigger than 0");
		} 
		if (keyIndexEncrypted <= 0) {
			logger.severe("Invalid value. keyIndexEncrypted must bigger than 0");
			throw new InvalidInputException("Invalid value. keyIndexEncrypted must bigger than 0");
		} 
		// This 32-byte buffer receives the wrapped key; its real length comes back in enDataLen[0]
		// and trims the result.
		byte enData[] = new byte[32];
		int enDataLen[] = { enData.length };
		switch (mechanism) {
		case 21:
		    KeyManager km = new KeyManager();
			// Wraps the key at keyIndex under the key at keyIndexEncrypted, both given by index
			// with empty byte arrays in the raw-key slots. SymKeyManager.getSymKeyByIndex makes
			// the same call shape, but with 0 and a raw key in place of the first index.
			ret = km.SJY_JNI_Wrap_Key(1, 15, keyIndex,
					0,"".getBytes() , 1, 15, keyIndexEncrypted,
					0, "".getBytes(), enDataLen, enData);
			if(ret!=0) {
				logger.severe("Sym Index_Wrap_Key faild, error code is "+ret);	
				throw new CodeException("Sym Index_Wrap_Key faild, error code is "+ret);
			}
			return Arrays.copyOf(enData, enDataLen[0]);
		}	    	    	
		logger.severe("Invalid value. mechanism must be 21");
		throw new InvalidInputException("Invalid value. mechanism must be 21");
    }
    
    /**symmetricDecrypt
     * @param mechanism 算法类型
	 * @param keyIndex 密钥索引，必须大于0
     * @param cipherData 密文数据，长度必须为16的整数倍
     * @throws CodeException（异常）
	 * @return 返回解密数据
     */
   public byte[] symmetricDecrypt(int mechanism,int keyIndex,byte[] cipherData) throws CodeException {
		if (keyIndex <= 0) {
			logger.severe("Invalid value. keyIndex must bigger than 0");
			throw new InvalidInputException("Invalid value. keyIndex must bigger than 0");
		} 
		if (cipherData == null) {
			logger.severe("Invalid value. cipherData must not be null");
			throw new InvalidInputException("Invalid value. cipherData must not be null");
		} 
		// Rejected before any native call: a 32-byte input passes, while a 30-byte one fails
		// because 30 % 16 = 14.
		if (cipherData.length % 16 != 0) {
			logger.severe("Invalid value. cipherData's length must be mutiple of 16");
			throw new InvalidInputException("Invalid value. cipherData's length must be mutiple of 16");
		} 
		// The plaintext buffer uses the ciphertext length as capacity and is returned untrimmed,
		// so a shorter length written to deDataLen[0] is not applied.
		byte deData[] = new byte[cipherData.length];
		int deDataLen[] = { deData.length };
		switch (mechanism) {
		case 21:
		    JniApi ja = new JniApi();
			ret = ja.SJY_Index_Decrypt(keyIndex, AlgorithmID.SGD_SM4_ECB, null,
					cipherData, cipherData.length, deData, deDataLen);
			if(ret!=0) {
				logger.severe("Sym Index_Decrypt faild, error code is "+ret);	
				throw new CodeException("Sym Index_Decrypt faild, error code is "+ret);
			}
			return deData;
		}
		logger.severe("Invalid value. mechanism must be 21");
		throw new InvalidInputException("Invalid value. mechanism must be 21");
	}
  
   /**symmetricDecrypt
    * @param mechanism 算法类型
	* @param keyData 外部密钥明文
    * @param cipherData 密文数据
    * @throws CodeException（异常）
	 * @return 返回解密数据
    */
   public byte[] symmetricDecrypt(int mechanism,byte keyData[],byte[] cipherData) throws CodeException {
		if (keyData == null) {
			logger.severe("Invalid value. keyData must not be null");
			throw new InvalidInputException("Invalid value. keyData must not be null");
		} 
		if (cipherData == null) {
			logger.severe("Invalid value. cipherData must not be null");
			throw new InvalidInputException("Invalid value. cipherData must not be null");
		} 
		// Unlike the index-based decrypt, this overload makes no multiple-of-16 check, so a length
		// problem shows up only as a native return code.
		byte plainData[] = new byte[cipherData.length];
		int plainDataLen[] = { plainData.length };
		switch (mechanism) {
		case 21:
		    // 对称算法服务
			SymAlgorithm sa = new SymAlgorithm();
			ret = sa.SJY_JNI_External_Decrypt(keyData, keyData.length, AlgorithmID.SGD_SM4_ECB, null, cipherData, cipherData.length, plainData, plainDataLen);
			if(ret!=0) {
				logger.severe("Sym External_Decrypt faild, error code is "+ret);	
				throw new CodeException("Sym External_Decrypt faild, error code is "+ret);
			}
			return plainData;
		}
		logger.severe("Invalid value. mechanism must be 21");
		throw new InvalidInputException("Invalid value. mechanism must be 21");
	}

   /**symmetricMac
    * @param mechanism 算法类型
	* @param keyIndex 密钥索引，必须大于0
    * @param sourceData 源数据
    * @param iv 初始向量
    * @throws CodeException（异常）
    * @return 返回MAC数据
    */
	public byte[] symmetricMac(int mechanism,int keyIndex,byte[] sourceData,byte[] iv)throws CodeException{
		if (keyIndex <= 0) {
			logger.severe("Invalid value. keyIndex must bigger than 0");
			throw new InvalidInputException("Invalid value. keyIndex must bigger than 0");
		} 
 		if (sourceData == null) {
			logger.severe("Invalid value. sourceData must not be null");
			throw new InvalidInputException("Invalid value. sourceData must not be null");
		} 
		// The MAC buffer holds 16 bytes, and the result is trimmed to the length written back in
		// CMAC_len[0].
		byte CMAC[] = new byte[16];
		int CMAC_len[] = { CMAC.length };		
		// This method accepts mechanism 22, not the 21 used by the encrypt, decrypt and wrap
		// methods.
		switch (mechanism) {
		case 22:
			JniApi ja = new JniApi();
			// Unlike keyIndex and sourceData, iv is not validated and is passed straight through,
			// as null if the caller gives null.
			ret = ja.SJY_SYM_MAC(AlgorithmID.SGD_SM4_CBC, keyIndex, iv, sourceData, sourceData.length, CMAC_len, CMAC);
			if(ret!=0) {
				logger.severe("SM4_CBC_MAC faild, error code is "+ret);	
				throw new CodeException("SM4_CBC_MAC faild, error code is "+ret);
			}
			return Arrays.copyOf(CMAC, CMAC_len[0]);
		}
		logger.severe("Invalid value. mechanism must be 22");
		throw new InvalidInputException("Invalid value. mechanism must be 22");
	}
}
