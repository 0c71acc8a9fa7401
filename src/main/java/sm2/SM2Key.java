package sm2;

/**
 * SM2密钥对
 */
public class SM2Key {
	public byte[] x;	// 公钥x坐标，32字节
	public byte[] y;	// 公钥y坐标，32字节
	public byte[] d;	// 私钥，32字节（明文或密文）
}
