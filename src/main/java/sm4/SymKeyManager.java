/*
 * Manages keys held at positive integer indexes through JniApi and KeyManager: creating a key at
 * an index (optionally deleting first), deleting one, and returning one as plain bytes. Each
 * method checks the index, then makes its native calls, and logs and throws CodeException on a
 * nonzero code. Returning a key takes two calls: the key at the index is wrapped under the 16-byte
 * kek array, and the result is unwrapped under that same array to give plain bytes.
 */
package sm4;

import com.dx.api.jni.JniApi;
import com.dx.api.keymanage.KeyManager;

import exception.CodeException;
import exception.InvalidInputException;

import java.util.Arrays;
import java.util.logging.Logger;

public class SymKeyManager {
	private static Logger logger = Logger.getLogger("SymKeyManager");
    // 运算返回值
    int ret  = -1;   

    /**generateSymKey
	 * @param keyIndex 密钥存放索引地址，必须大于0
	 * @param overwrite 是否先删除该索引上已有的密钥
     * @throws CodeException（异常）
     */
    public void generateSymKey(int keyIndex, boolean overwrite) throws CodeException{
    	JniApi ja = new JniApi();
			if (keyIndex <= 0) {
				logger.severe("Invalid value. It must bigger than 0");
				throw new InvalidInputException("Invalid value. It must bigger than 0");
			} 
			if(overwrite==true) {
				ret = ja.SJY_SymKey_Del(keyIndex);
				// Codes 0, 194 and -1 let generation go ahead; any other nonzero code aborts
				// before a key is generated.
				if ((ret != 0) && (194 != ret)&&(-1 != ret)) {
					logger.severe("Delete SM4key faild, error code is "+ret);	
					throw new CodeException("Delete SM4key faild, error code is "+ret);
				}
			}
			// Runs whether or not a delete happened; with overwrite false, whatever the index
			// holds is left to the native call.
			ret = ja.SJY_Gen_Key_Index(keyIndex);
			if (ret != 0) {
				logger.severe("Generate Symkey faild, error code is "+ret);	
				throw new CodeException("Generate Symkey faild, error code is "+ret);
			}
    }
    
    /**DelSymKeyByIndex
	 * @param keyIndex 密钥存放索引地址，必须大于0
     * @throws CodeException（异常）
     */        
	public void DelSymKeyByIndex(int keyIndex) throws CodeException {    	
    	JniApi ja = new JniApi();
			if (keyIndex <= 0) {
				logger.severe("Invalid value. It must bigger than 0");
				throw new InvalidInputException("Invalid value. It must bigger than 0");
			} 
			ret = ja.SJY_SymKey_Del(keyIndex);
			if (ret != 0) {
				logger.severe("Delete Symkey faild, error code is "+ret);	
				throw new CodeException("Delete Symkey faild, error code is "+ret);
			}
    }

	/**getSymKeyByIndex
	 * @param keyIndex 密钥索引，必须大于0
     * @throws CodeException（异常）
	 * @return 返回密钥数据
     */        
	public byte[] getSymKeyByIndex(int keyIndex) throws CodeException{
    	KeyManager km = new KeyManager();
				if (keyIndex <= 0) {
					logger.severe("Invalid value. It must bigger than 0");
					throw new InvalidInputException("Invalid value. It must bigger than 0");
				}
				// Both key buffers start at 32 bytes, and the one-element length arrays are
				// in/out: the native calls read the capacity and write back the actual length.
				byte Wrapkey[] = new byte[32]; // 密文密钥
				int Wrapkeylen[] = { 32 }; // 密文密钥长度
				byte Unwrapkey[] = new byte[32]; // 明文密钥
				int Unwrapkeylen[] = { 32 }; // 明文密钥长度
				byte kek[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 }; // 密钥加密密钥（占位值）
				// 用kek封装索引密钥，再用kek解封得到密钥明文
				ret = km.SJY_JNI_Wrap_Key(0, 15, 0, kek.length, kek, 1, 15, keyIndex,
						0, "".getBytes(), Wrapkeylen, Wrapkey); // 用kek封装索引密钥
				if (ret != 0) {
					logger.severe("wrap sm4IndexKey faild, error code is "+ret);	
					throw new CodeException("wrap sm4IndexKey faild, error code is "+ret);
				}

				// Receives an index value from the unwrap call; nothing reads it afterwards.
				int index[] = new int[1];
				ret = km.SJY_JNI_UnWrap_Key(0, 15, 0, kek.length, kek, 0, 15,
						Wrapkeylen[0], Wrapkey, index, Unwrapkeylen, Unwrapkey); // 用kek解封密文密钥
				if (ret != 0) {
					logger.severe("unwrap sm4OutsideKey faild, error code is "+ret);	
					throw new CodeException("unwrap sm4OutsideKey faild, error code is "+ret);
				}
				// 这里输出Unwrapkey，就是解封后的密钥明文
				return Arrays.copyOf(Unwrapkey, Unwrapkeylen[0]);
    }
}
