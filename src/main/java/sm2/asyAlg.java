/*
 * Wraps native SM2 operations from JniApi, AsyAlgorithm and Hash. It offers encryption,
 * decryption, signing and verification, each with a device key index or with an SM2Key from the
 * caller, and a signed-file format built on top of these. Most operations check their inputs, fill
 * fixed-size buffers, call one or two native functions and turn a nonzero return code into a
 * logged CodeException. External keys are packed as a four-byte header followed by 32-byte values.
 * External private scalars are first passed through SJY_Index_Decrypt under
 * AlgorithmID.MAIN_KEY_INDEX. fileSign writes a 424-byte header of signer CN, version, timestamp,
 * SM3 hash and signature ahead of the source bytes, and fileVerify and both parse methods read
 * that header back at the same offsets.
 */
package sm2;

import com.dx.api.asyalg.AsyAlgorithm;
import com.dx.api.hash.Hash;
import com.dx.api.jni.JniApi;

import exception.CodeException;
import exception.InvalidInputException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AlgorithmID;
import util.FileUtil;
import util.ParseUtil;

public final class asyAlg {
	/**
	 * One logger is shared by all instances; each rejected input and native failure is logged at
	 * SEVERE before the exception is thrown.
	 */
	private static Logger logger = Logger.getLogger("SM2EnDe");
	/**
	 * Holds the return code of the latest native call on this instance, and most methods overwrite
	 * it. The two verify methods declare a local ret that shadows it, so they leave this field
	 * unchanged.
	 */
	int ret = -1;
	
    /**
     * 使用索引进行SM2算法加密
     * @param KeyIndex SCE设备公钥密钥对索引
     * @param plainData 待加密的原数据
     * @return 成功返回加密后的数据， 错误抛出CodeException
     * @throws CodeException
     */
    public byte[] encryptWithSM2(int KeyIndex, byte[] plainData) throws CodeException{
    	//判断入参合法性
        if(KeyIndex<=0) {
        	// Index 0 and negatives are rejected before any native call; no upper bound is checked
        	// here.
        	logger.severe("Invalid value. It must bigger than 0");
        	throw new InvalidInputException("Invalid value. It must bigger than 0");
        }
        
        if(plainData==null) {
        	logger.severe("Invalid value. It must not be null");
        	throw new InvalidInputException("Invalid value. It must not be null");
        }
    	
        // Output capacity is fixed at 8288 bytes whatever the plainData length. encryptData_len
        // starts at that capacity, and after a zero return its element is read back as the
        // ciphertext length. An empty plainData is still passed on, since only null is rejected.
        byte[] encryptData = new byte[8288];
        int[] encryptData_len = {encryptData.length};
        JniApi jniApi = new JniApi();
        
        ret = jniApi.SJY_SCE_Index_Encrypt(KeyIndex, plainData, plainData.length, encryptData, encryptData_len);
        if(ret != 0){
        	logger.severe("SM2 Index Encrypt faild, error code is "+ret);
            throw new CodeException("SM2 Index Encrypt faild, error code is "+ret);
        }
        // Trims to the reported length: a reported 115 gives a 115-byte array copied from the
        // front of the 8288-byte buffer.
        byte[] returnData = new byte[encryptData_len[0]];
        System.arraycopy(encryptData, 0, returnData, 0, encryptData_len[0]);
        return returnData;
    }

    
    /**
     * SM2算法加密使用外部公钥
     * @param sm2Key 外部公钥
     * @param plainData 待加密的原数据
     * @return 加密后的数据， 失败时抛出CodeException
     * @throws CodeException
     */
    public byte[] encryptWithSM2(SM2Key sm2Key, byte[] plainData) throws CodeException{
    	//判断入参合法性
    	if(sm2Key.x==null) {
    		// sm2Key itself is dereferenced without a check, so a null key raises
    		// NullPointerException rather than InvalidInputException.
    		logger.severe("Invalid value. x must not be null");
    		throw new InvalidInputException("Invalid value. x must not be null");
        }
        if(sm2Key.y==null) {
        	logger.severe("Invalid value. y must not be null");
        	throw new InvalidInputException("Invalid value. y must not be null");
        }
        
        if(plainData==null) {
        	logger.severe("Invalid value. plainData must not be null");
        	throw new InvalidInputException("Invalid value. plainData must not be null");
        }
    	
        // This path uses a fixed 1120-byte output buffer, smaller than the index path's.
        // cipherData_len carries that capacity in and is read back as the produced length.
        byte[] cipherData = new byte[1120];
        int[] cipherData_len = {cipherData.length};
        JniApi jniApi = new JniApi();
        
        // Layout is a header of AlgorithmID.SIZE_OF_INT bytes, whose first four bytes get the
        // fixed values below. After it come x at offset SIZE_OF_INT and y 32 bytes later.
        byte[] ExternalPubKey_stru = new byte[AlgorithmID.SIZE_OF_INT+64];
        
        ExternalPubKey_stru[0] = 0x00;
        ExternalPubKey_stru[1] = 0x01;
        ExternalPubKey_stru[2] = 0x00;
        ExternalPubKey_stru[3] = 0x00;
        
        // Only the first 32 bytes of x and y are used and any extra bytes are ignored. A shorter
        // array makes System.arraycopy throw ArrayIndexOutOfBoundsException.
        System.arraycopy(sm2Key.x, 0, ExternalPubKey_stru, AlgorithmID.SIZE_OF_INT, 32);
        System.arraycopy(sm2Key.y, 0, ExternalPubKey_stru, AlgorithmID.SIZE_OF_INT+32, 32);

        ret = jniApi.SJY_SCE_External_Encrypt(ExternalPubKey_stru, plainData, plainData.length, cipherData, cipherData_len);
        if(ret != 0){
            logger.severe("SM2 External Encrypt faild, error code is "+ret);
            throw new CodeException("SM2 External Encrypt faild, error code is "+ret);
        }
        byte[] data = new byte[cipherData_len[0]];
        System.arraycopy(cipherData, 0, data, 0, cipherData_len[0]);
        return data;
    }

    
    /**
     * 使用索引进行SM2算法私钥解密
     * @param keyIndex SCE设备私钥索引
     * @param cipherData 待解密的原数据
     * @return 解密后的数据， 错误时抛出CodeException
     * @throws CodeException
     */
    public byte[] decryptWithSM2PrivateKey(int keyIndex, byte[] cipherData) throws CodeException{
    	//判断入参合法性
    	if(keyIndex<=0) {
    		logger.severe("Invalid value. It must bigger than 0");
    		throw new InvalidInputException("Invalid value. It must bigger than 0");
        }
        
        if(cipherData==null) {
        	logger.severe("Invalid value. It must not be null");
        	throw new InvalidInputException("Invalid value. It must not be null");
        }
        
        // The output buffer is sized equal to the ciphertext length, and plainData_len starts at
        // that size.
        byte[] plainData = new byte[cipherData.length];
        int[] plainData_len = {plainData.length};
        JniApi jniApi = new JniApi();

        ret = jniApi.SJY_SCE_Index_Decrypt(keyIndex, cipherData, cipherData.length, plainData, plainData_len);
        if(ret !=0 ){
            logger.severe("SM2 Index Decrypt faild, error code is "+ret);
            throw new CodeException("SM2 Index Decrypt faild, error code is "+ret );
        }
        
        // The returned length comes from cipherData.length minus 96, not from plainData_len. For
        // example, a 128-byte ciphertext yields the first 32 bytes of plainData. A ciphertext
        // under 96 bytes makes this size negative and throws NegativeArraySizeException.
        byte[] data =new byte[cipherData.length-96];
        System.arraycopy(plainData, 0, data, 0, cipherData.length-96);
        return data;
	}

    /**
     *  SM2算法私钥解密使用外部密钥
     * @param sm2Key 外部密钥
     * @param cipherData 待解密的密文数据
     * @return 解密后的数据， 失败时抛出CodeException
     * @throws CodeException
     */
    public byte[] decryptWithSM2PrivateKey(SM2Key sm2Key, byte[] cipherData) throws CodeException{
    	//判断入参合法性
    	if(sm2Key.x==null) {
    		// x and y must be non-null to pass validation, though only d is sent to the device
    		// below.
    		logger.severe("Invalid value. x must not be null");
    		throw new InvalidInputException("Invalid value. x must not be null");
        }
        if(sm2Key.y==null) {
        	logger.severe("Invalid value. y must not be null");
        	throw new InvalidInputException("Invalid value. y must not be null");
        }
        
        if(sm2Key.d==null) {
        	logger.severe("Invalid value. d must not be null");
        	throw new InvalidInputException("Invalid value. d must not be null");
        }
        
        if(cipherData==null) {
        	logger.severe("Invalid value. cipherData must not be null");
        	throw new InvalidInputException("Invalid value. cipherData must not be null");
        }
        byte[] plainData = new byte[cipherData.length];

        int[] plainData_len = {plainData.length};
        
        JniApi jniApi = new JniApi();
        
        // Takes the first 32 bytes of d as ciphertext; the usable scalar appears in
        // DeExternalPriKey only after the SM4-ECB decryption under MAIN_KEY_INDEX. Callers
        // therefore pass d in that encrypted form.
        byte[] EnExternalPriKey = new byte[32];
        System.arraycopy(sm2Key.d, 0, EnExternalPriKey, 0, 32);
        
        byte[] DeExternalPriKey = new byte[32];//需要索引解密后的数据
        int[] DeExternalPriKey_len = {DeExternalPriKey.length};
        
        // The private key block is a header of SIZE_OF_INT bytes, with the first four set to fixed
        // values, followed by the 32-byte decrypted scalar.
        byte[] ExternalPriKey_stru = new byte[AlgorithmID.SIZE_OF_INT+32];
        ExternalPriKey_stru[0] = 0x00;
        ExternalPriKey_stru[1] = 0x01;
        ExternalPriKey_stru[2] = 0x00;
        ExternalPriKey_stru[3] = 0x00;
        
        // This must run before the external decrypt, because the scalar is copied into
        // ExternalPriKey_stru only after this call fills DeExternalPriKey. A failure here stops
        // before cipherData is touched.
        ret = jniApi.SJY_Index_Decrypt(AlgorithmID.MAIN_KEY_INDEX, AlgorithmID.SGD_SM4_ECB, null, EnExternalPriKey, EnExternalPriKey.length, DeExternalPriKey, DeExternalPriKey_len);
        if(ret!=0){
            logger.severe("MAIN_KEY_DECRYPT faild, error code is "+ret);
            throw new CodeException("MAIN_KEY_DECRYPT faild, error code is "+ret);
        }

        // Only now is the key block complete; using it earlier would send an all-zero scalar.
        System.arraycopy(DeExternalPriKey, 0, ExternalPriKey_stru, AlgorithmID.SIZE_OF_INT, 32);
        ret = jniApi.SJY_SCE_External_Decrypt(ExternalPriKey_stru, cipherData, cipherData.length, plainData, plainData_len);
        if(ret != 0){
            logger.severe("SM2 External Decrypt faild, error code is "+ret);
            throw new CodeException("SM2 External Decrypt faild, error code is "+ret);
        }
                
        // Same length rule as the index path: the result is cipherData.length minus 96 bytes from
        // the start of plainData.
        byte[] data =new byte[cipherData.length-96];
        System.arraycopy(plainData, 0, data, 0, cipherData.length-96);
        return data;
	}

    /**
     *  SM2算法使用索引私钥签名
     * @param keyIndex SCE设备私钥索引
     * @param digest 待签名的文件摘要值
     * @return 成功时返回签名， 失败时抛出CodeException
     * @throws CodeException
     */
    public byte[] doWithSM2PrivateKey4Sign(int keyIndex, byte[] digest) throws CodeException{
    	//判断入参合法性
    	if(keyIndex<=0) {
    		logger.severe("Invalid value. It must bigger than 0");
    		throw new InvalidInputException("Invalid value. It must bigger than 0");
        }
        
        if(digest==null) {
        	logger.severe("Invalid value. digest must not be null");
        	throw new InvalidInputException("Invalid value. digest must not be null");
        }
        // The signature buffer is fixed at 64 bytes, and this path uses AsyAlgorithm instead of
        // JniApi. The whole buffer is returned without reading signData_len afterwards. The digest
        // length is not checked, so a digest of any length reaches the native call.
        byte[] signData = new byte[64];
        int[] signData_len = {64};
        AsyAlgorithm algorithm =new AsyAlgorithm();
        ret = algorithm.SJY_JNI_Index_Sign(keyIndex,digest,digest.length, signData, signData_len);
        if(ret !=0 ){
        	logger.severe("SM2 Index_Sign faild, error code is "+ret);
            throw new CodeException("SM2 Index_Sign faild, error code is "+ret );
        }
        return signData;
    }
    
    
    
    
    /**
     *  SM2算法使用外部密钥进行签名
     * @param sm2Key 外部密钥
     * @param digest 待签名的文件摘要值
     * @return 成功时返回签名， 错误时抛出CodeException
     * @throws CodeException
     */
    public byte[] doWithSM2PrivateKey4Sign(SM2Key sm2Key, byte[] digest) throws CodeException{
    	//判断入参合法性
    	if(sm2Key.x==null) {
    		logger.severe("Invalid value. x must not be null");
    		throw new InvalidInputException("Invalid value. x must not be null");
        }
        if(sm2Key.y==null) {
        	logger.severe("Invalid value. y must not be null");
        	throw new InvalidInputException("Invalid value. y must not be null");
        }
        
        if(sm2Key.d==null) {
        	logger.severe("Invalid value. d must not be null");
        	throw new InvalidInputException("Invalid value. d must not be null");
        }
        
        if(digest==null) {
        	logger.severe("Invalid value. digest must not be null");
        	throw new InvalidInputException("Invalid value. digest must not be null");
        }
        
        // Follows the same steps as the external decrypt. The 32-byte d is decrypted under
        // MAIN_KEY_INDEX and copied after the SIZE_OF_INT header of pPrivKey, and only then used
        // to sign.
        byte[] signData = new byte[64];
        byte[] EnExternalPriKey = new byte[32];
        System.arraycopy(sm2Key.d, 0, EnExternalPriKey, 0, 32);
        byte[] DeExternalPriKey = new byte[32];//需要索引解密后的数据
        int[] DeExternalPriKey_len = {DeExternalPriKey.length};
        JniApi jniApi = new JniApi();
        
        byte[] pPrivKey = new byte[AlgorithmID.SIZE_OF_INT+32];
        
        pPrivKey[0] = 0x00;
        pPrivKey[1] = 0x01;
        pPrivKey[2] = 0x00;
        pPrivKey[3] = 0x00;
        
        ret = jniApi.SJY_Index_Decrypt(AlgorithmID.MAIN_KEY_INDEX, AlgorithmID.SGD_SM4_ECB, null, EnExternalPriKey, EnExternalPriKey.length, DeExternalPriKey, DeExternalPriKey_len);
        if(ret!=0){
            logger.severe("MAIN_KEY_DECRYPT faild, error code is "+ret);
            throw new CodeException("MAIN_KEY_DECRYPT faild, error code is "+ret);
        }
        
        System.arraycopy(DeExternalPriKey, 0, pPrivKey, AlgorithmID.SIZE_OF_INT, 32);
        // No length arguments are passed here, and the returned signature is always the full
        // 64-byte buffer.
        ret =jniApi.SJY_SCE_External_Sign(pPrivKey, digest,  signData);
        if(ret != 0){
            logger.severe("SM2 External_Sign faild, error code is "+ret);
            throw new CodeException("SM2 External_Sign faild, error code is "+ret);
        }
        return  signData;
    }
    
    /**
     * SM2算法使用索引公钥进行验签
     * @param keyIndex 密钥对应索引
     * @param digest 待验签的文件摘要值
     * @param signature 签名
     * @return 成功返回true， 验签失败抛出CodeException
     * @throws CodeException
     */
    public boolean doWithSM2PublicKey4Verify(int keyIndex, byte[] digest, byte[] signature) throws CodeException{
        JniApi jniApi = new JniApi();
        // result can only become true, because a nonzero code throws; callers never receive false
        // from this method.
        boolean result = false;
        //判断入参合法性
        if(keyIndex<=0) {
        	logger.severe("Invalid value. It must bigger than 0");
        	throw new InvalidInputException("Invalid value. It must bigger than 0");
        }
        
        if(digest==null) {
        	logger.severe("Invalid value. It must not be null");
        	throw new InvalidInputException("Invalid value. It must not be null");
        }
        
        if(signature==null) {
        	logger.severe("Invalid value. It must not be null");
        	throw new InvalidInputException("Invalid value. It must not be null");
        }
        int ret = jniApi.SJY_SCE_Index_Verify(keyIndex, digest,signature );
        if(ret == 0){
            result = true;
        }else{
            logger.severe("SM2 Index_verify faild, error code is "+ret);
            throw new CodeException("SM2 Index_verify faild, error code is "+ret);
        }
        return result;
    }
    
 
    
    /**
     *  SM2算法使用外部公钥进行验签
     * @param sm2Key 外部公钥
     * @param digest 验签文件摘要
     * @param signature 签名
     * @return 成功时返回true, 失败时抛出CodeException
     * @throws CodeException
     */
    public boolean doWithSM2PublicKey4Verify(SM2Key sm2Key, byte[] digest, byte[] signature) throws CodeException{

    	JniApi jniApi = new JniApi();
    	boolean result = false;
    	if(sm2Key.x==null) {
    		logger.severe("Invalid value. x must not be null");
    		throw new InvalidInputException("Invalid value. x must not be null");
        }
        if(sm2Key.y==null) {
        	logger.severe("Invalid value. y must not be null");
        	throw new InvalidInputException("Invalid value. y must not be null");
        }
        
        if(digest==null) {
        	logger.severe("Invalid value. It must not be null");
        	throw new InvalidInputException("Invalid value. It must not be null");
        }
        
        if(signature==null) {
        	logger.severe("Invalid value. It must not be null");
        	throw new InvalidInputException("Invalid value. It must not be null");
        }
        
    	// Packs x and y exactly as encryptWithSM2(SM2Key, ...) does: the fixed four-byte header,
    	// then x at SIZE_OF_INT and y 32 bytes after it.
    	byte[] puk = new byte[AlgorithmID.SIZE_OF_INT+64];
    	puk[0] = 0x00;
    	puk[1] = 0x01;
    	puk[2] = 0x00;
    	puk[3] = 0x00;
    	System.arraycopy(sm2Key.x, 0, puk, AlgorithmID.SIZE_OF_INT, 32);
    	System.arraycopy(sm2Key.y, 0, puk, AlgorithmID.SIZE_OF_INT+32, 32);

    	int ret = jniApi.SJY_SCE_External_Verify(puk, digest, signature);

        // Like the index variant, a failed check throws rather than returning false.
        if(ret == 0){
            result = true;
        }else{
            logger.severe("SM2 External_verify faild, error code is "+ret);
            throw new CodeException("SM2 External_verify faild, error code is "+ret);
        }
        return result;		
	}
    
    
    /**
     * SM2签名算法，生成签名文件
     * @param sourceFilePath 待签名的文件路径
     * @param fileVersion 文件头等信息
     * @param signFilePath 签名文件保存的路径,完整路径文件名和扩展名
     * @return 成功时返回true，签名设备未认证时返回false，其他失败时抛CodeException
     * @throws CodeException
     */
    public boolean fileSign(String sourceFilePath, byte[] fileVersion ,String signFilePath) throws CodeException{
    	JniApi jniApi = new JniApi();
    	// Returns false only when the signing call returns 180; other native failures and bad
    	// inputs throw.
    	boolean result = false;
    	
    	
        // 判断入参合法性
    	if(sourceFilePath==null) {
    		logger.severe("Invalid value. sourceFilePath must not be null");
    		throw new InvalidInputException("Invalid value. sourceFilePath must not be null");
        }
        if(fileVersion==null) {
        	logger.severe("Invalid value. fileVersion must not be null");
           throw new InvalidInputException("Invalid value. fileVersion must not be null");
        }
        
        if(signFilePath==null) {
        	logger.severe("Invalid value. signFilePath must not be null");
        	throw new InvalidInputException("Invalid value. signFilePath must not be null");
        }
        
        // Compares path strings only, so two different spellings of the same file pass this check.
        if( sourceFilePath.equals(signFilePath)) {
        	logger.severe("sourceFilePath must not equals signFilePath, otherwise it's will be rewrite");
        	 throw new InvalidInputException("sourceFilePath must not equals signFilePath, otherwise it's will be rewrite");
        }
        
        
        // The whole source file is read into memory and embedded in both the hash input and the
        // output file.
        byte[] sourceContentByte = FileUtil.readFileContentbyByte(sourceFilePath);// 读取源文件内容

        // DN receives the signer information as raw bytes. It is decoded below with the platform
        // default charset, trailing zero bytes included.
        byte[] DN = new byte[256];
        int[] DnLen = {1};
        ret = jniApi.SJY_GetSignerInfo(DN,DnLen);
        byte[] CN = null;
        String signerInfoS = new String(DN);
        // The lazy group captures from the first "CN=" up to the next comma, so
        // "C=CN,CN=signer01,O=Org" gives "signer01". If CN is the last attribute with no trailing
        // comma, nothing matches and signing is refused.
        String pattern = "CN=(.*?),";//所有字符间除换行符
        // 创建 Pattern 对象
        Pattern compiledPattern = Pattern.compile(pattern);
        // 现在创建 matcher 对象
        Matcher matcher = compiledPattern.matcher(signerInfoS);
        if (matcher.find()) {
            String tmp = matcher.group(1);
             CN = tmp.getBytes();
        } else {
        	logger.severe("Invalid value. signerInfo_CN must not be null");
        	throw new InvalidInputException("Invalid value. signerInfo_CN must not be null");
        }

        // The timestamp is whole seconds since the epoch; the integer division drops the
        // milliseconds.
        long long_date_milliseconds = System.currentTimeMillis(); // 获取毫秒数
        long long_date = long_date_milliseconds / 1000; // 转换成秒
        byte[] dateB_r = ParseUtil.longToBytes(long_date);// 大端序
        byte[] dateB = new byte[8];		// 小端序
        // Reverses the eight bytes, so dateB[0] gets dateB_r[7] and dateB[7] gets dateB_r[0].
        // parseSignFileToOtherInfo reverses them back.
        for (int i = 0; i < 8; i++) { // 反转字节顺序
			dateB[i] = dateB_r[7 - i];
		}

		// Hash input layout: CN at 0..255, fileVersion at 256..319, date at 320..327 and source
		// from 328, with unused bytes left zero. A 1000-byte source gives 1328 bytes. fileVersion
		// bytes beyond 64 are overwritten by the date copy that follows.
		byte[] beforeHashData = new byte[sourceContentByte.length + 256
				+ 64 + 8];
		Hash hasher = new Hash();
		byte hash[] = new byte[32];
		int[] hash_len = {32};
		// 预计算-将 签名者CN+文件版本信息+签名日期值+源文件数据 拼包一起
		System.arraycopy(CN, 0, beforeHashData, 0, CN.length);
		System.arraycopy(fileVersion, 0, beforeHashData, 256, fileVersion.length);
		System.arraycopy(dateB, 0, beforeHashData,
				320, dateB.length);
		System.arraycopy(sourceContentByte, 0, beforeHashData,
				328,
				sourceContentByte.length);

		ret = hasher.SJY_JNI_SM3_Hash(beforeHashData, beforeHashData.length,hash , hash_len);	// 计算拼包数据的国密哈希值
		if(ret!=0) {
			logger.severe("SJY_JNI_SM3_Hash filed, error number = "+ret);
            throw new CodeException("SJY_JNI_SM3_Hash filed, error number = "+ret);
		}
		byte[] signature = new byte[64];
		// Signs the 32-byte SM3 hash, not the raw data, and the caller passes no key index.
		ret = jniApi.SJY_Device_Index_Sign(hash, signature);
		// 返回值为180时，表示设备未认证
		if(180 == ret) {
			return false;
		}else if(ret != 0 && 180 != ret){
			logger.severe("SJY_Device_Index_Sign filed, error number = "+ret);
            throw new CodeException("SJY_Device_Index_Sign filed, error number = "+ret);
		}
		
		// The output is the hash input plus 96 more header bytes. The layout is CN 0..255, version
		// 256..319, date 320..327, hash 328..359, signature 360..423 and source from 424, so a
		// 1000-byte source gives a 1424-byte file. Bytes 0..327 match the hash input, which lets
		// fileVerify rehash them directly.
		byte[] signFileContent = new byte[sourceContentByte.length + 424];
		System.arraycopy(CN, 0, signFileContent, 0, CN.length);
		System.arraycopy(fileVersion, 0, signFileContent, 256, fileVersion.length);
		System.arraycopy(dateB , 0, signFileContent, 320,
				8);
		System.arraycopy(hash, 0, signFileContent,
				328, 32);
		System.arraycopy(signature, 0, signFileContent, 360, 64);
		System.arraycopy(sourceContentByte, 0, signFileContent, 424,
				sourceContentByte.length);

		// This method writes only after hashing and signing succeed, so an earlier failure leaves
		// signFilePath unwritten by it.
		FileUtil.writeFileContentbyByte(signFilePath, signFileContent);
		result = true;
		
    	return result;		
	}
    
    
    /**
     * SM2验签函数，返回值为源文件版本信息，抛出错误为验签错误
     * @param signFilePath 待验签的全路径文件，完整路径文件名和扩展名，
     * @param sourceFilePath 验签后的文件全路径，完整路径文件名和扩展名
     * @return 返回源文件版本信息，失败时抛出CodeException
     * @throws CodeException
     */
    public byte[] fileVerify(String signFilePath, String sourceFilePath) throws CodeException {
    	
    	JniApi jniApi = new JniApi();
    	
    	
    	// 判断入参合法性
    	if(sourceFilePath==null) {
    		logger.severe("Invalid value. sourceFilePath must not be null");
    		throw new InvalidInputException("Invalid value. sourceFilePath must not be null");
        }
        if(signFilePath==null) {
        	logger.severe("Invalid value. fileVersion must not be null");
           throw new InvalidInputException("Invalid value. fileVersion must not be null");
        }
        
        
        if( sourceFilePath.equals(signFilePath)) {
        	logger.severe("sourceFilePath must not equals signFilePath, otherwise it's will be rewrite");
        	 throw new InvalidInputException("sourceFilePath must not equals signFilePath, otherwise it's will be rewrite");
        }
		// Expects the layout fileSign writes; a file shorter than 424 bytes fails with a runtime
		// exception while it is sliced below.
		byte[] signFileContentByte = FileUtil.readFileContentbyByte(signFilePath);

		// CN is the full 256-byte field with its zero padding, and that whole field is what
		// SJY_GetPubKeyByCN receives.
		byte[] CN = new byte[128 * 2];
		System.arraycopy(signFileContentByte, 0, CN, 0, 128 * 2);
		byte[] fileVersion = new byte[64];
		System.arraycopy(signFileContentByte, 128 * 2, fileVersion, 0, 64);
		byte[] signDate = new byte[8];
		System.arraycopy(signFileContentByte, 128 * 2 + 64, signDate, 0, 8);
		// The stored hash at 328..359 is never read; this buffer is filled by the recomputation
		// below. The signature is read from offset 360.
		byte[] hash = new byte[32];
		byte[] sign = new byte[64];
		System.arraycopy(signFileContentByte, 128 * 2 + 64 + 8 + 32, sign, 0,
				64);
		byte[] sourceData = new byte[signFileContentByte.length - 424];
		System.arraycopy(signFileContentByte, 424, sourceData, 0,
				signFileContentByte.length - 424);

		byte puk[] = new byte[AlgorithmID.SIZE_OF_INT + 64];
        // The public key is looked up by the signer CN in the file, not supplied by the caller. A
        // lookup failure is raised as InvalidInputException.
        ret = jniApi.SJY_GetPubKeyByCN(CN, CN.length, puk);
		if (ret != 0) {
			logger.severe("SJY_GetPubKeyByCN filed, error number = " + ret);
			throw new InvalidInputException("SJY_GetPubKeyByCN filed, error number = " + ret);
		}
		// 由签名者CN、文件版本信息、签名日期值与源文件数据重新计算哈希值
		byte[] beforeHashData = new byte[sourceData.length + 328];
		// Bytes 0..327 are the CN, version and date fields that fileSign hashed, so joining them
		// with the source rebuilds the same hash input.
		System.arraycopy(signFileContentByte, 0, beforeHashData, 0, 328);
		System.arraycopy(sourceData, 0, beforeHashData, 328, sourceData.length);
		ret = new Hash().SJY_JNI_SM3_Hash(beforeHashData, beforeHashData.length, hash, new int[] { 32 });
		if (ret != 0) {
			logger.severe("SJY_JNI_SM3_Hash filed, error number = " + ret);
			throw new CodeException("SJY_JNI_SM3_Hash filed, error number = " + ret);
		}
		// Checks the signature against the recomputed hash, so any change to the header fields or
		// source bytes makes this call fail.
		ret = jniApi.SJY_SCE_External_Verify(puk, hash, sign);
		if (ret != 0) {
			logger.severe("SM2 External_verify faild, error code is " + ret);
			throw new CodeException("SM2 External_verify faild, error code is " + ret);
		}
		// The source file is written only after verification passes. The returned fileVersion is
		// the raw 64-byte field, zero padding included.
		FileUtil.writeFileContentbyByte(sourceFilePath, sourceData);
    	return fileVersion;   	
	}
    
    
    /**
     * SM2函数，获取签名函数后的源文件
     * @param signFilePath 待获取到的签名文件路径，完整路劲文件名和扩展名
     * @return 签名文件中的源文件内容，失败时抛出CodeException
     * @throws CodeException 
     */
    public String parseSignFileToSourceFile(String signFilePath) throws CodeException {
    	
    	
		// No signature check happens here; this method only slices the stored layout.
		byte[] retSignFile = FileUtil.readFileContentbyByte(signFilePath);
		
		if (retSignFile == null) {
			logger.severe("SM2 parseSignFileToSourceFile faild, signFile is empty ");
			throw new CodeException("SM2 parseSignFileToSourceFile faild, signFile is empty ");
		}
		// Subtracts the five header fields, 256+64+8+32+64 = 424, which matches the copy offset. A
		// 1424-byte file yields 1000 source bytes, and a file under 424 bytes throws
		// NegativeArraySizeException.
		int sourceFile_len = retSignFile.length - 256
				- 64 - 8
				- 32 - 64;
		
		byte[] sourceFile_Byte = new byte[sourceFile_len];
		System.arraycopy(retSignFile, 424, sourceFile_Byte, 0, sourceFile_len);
		// Decodes with the platform default charset, so binary source content may not come back
		// byte for byte.
		return new String(sourceFile_Byte);
	}
    

    /**
     * SM2函数，获取签名函数后的其他信息
     * @param signFilePath 待获取到的签名文件路径，完整路劲文件名和扩展名
     * @return 签名者CN、文件版本信息与签名日期拼接的字符串，失败时抛出CodeException
     * @throws CodeException 
     */
	public String parseSignFileToOtherInfo(String signFilePath) throws CodeException {

		byte[] retSignFile = FileUtil.readFileContentbyByte(signFilePath);
		
		if (retSignFile == null) {
			logger.severe("SM2 parseSignFileToOtherInfo faild, signFile is empty ");
			throw new CodeException("SM2 parseSignFileToOtherInfo faild, signFile is empty ");
		}
		

		// The date field at 320..327 is reversed back, undoing the reversal in fileSign, before it
		// is converted to a long.
		byte[] signDate_r = new byte[8];
		byte[] signDate = new byte[8];
		String ret_Info = null;
		System.arraycopy(retSignFile, 320,
				signDate_r, 0, 8);
		for (int i = 0; i < 8; i++) {
			signDate[i] = signDate_r[7 - i];
		}
		long signDate_long_seconds = ParseUtil.bytesToLong(signDate);
		// The stored value is seconds, so it is scaled to milliseconds for Date; a stored 1
		// becomes 1000.
		long signDate_long = signDate_long_seconds * 1000;

		Date date = new Date(signDate_long);
		// Formats in the JVM default time zone, so the same file can show different times on
		// different machines.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String dateString = sdf.format(date);
		
		// The 320 bytes span the CN and fileVersion fields. Their zero padding is decoded into the
		// string as NUL characters ahead of the appended date.
		int otherInfo_len = 320;
		byte[] otherInfo = new byte[otherInfo_len];
		StringBuilder sb = new StringBuilder();
		System.arraycopy(retSignFile, 0, otherInfo, 0, otherInfo_len);
		sb.append(new String(otherInfo));
		sb.append(dateString);
		ret_Info = sb.toString();
		return ret_Info;
	}
}
