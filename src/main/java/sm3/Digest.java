/*
 * Computes a digest of a byte array by passing it and a 32-byte output buffer to
 * JniApi.SJY_SCE_SM3, rejecting null input and turning any nonzero return code into a logged
 * CodeException.
 */
package sm3;

import com.dx.api.jni.JniApi;

import exception.CodeException;
import exception.InvalidInputException;

import java.util.logging.Logger;

public class Digest {
	private static Logger logger = Logger.getLogger("Hash");
    // 运算返回值
    int ret  = -1;   
    /**hash
     * @param Data : 明文摘要数据
     * @throws CodeException（异常）
	 * @return 32字节摘要
     */
    public byte[] hash (byte Data[])throws CodeException{
    	// The native call fills this fixed 32-byte buffer, and the whole buffer is returned.
    	byte []returnData = new byte[32];
				if (Data == null) {
					logger.severe("Invalid value. It must not be null");
					throw new InvalidInputException("Invalid value. It must not be null");
				} 
    	JniApi ja = new JniApi();
        int ret = ja.SJY_SCE_SM3(Data, Data.length, returnData);
        if (ret != 0) {
			logger.severe("hash faild, error code is "+ret);	
			throw new CodeException("hash faild, error code is "+ret);
		} 
        else return returnData;
    }
}
