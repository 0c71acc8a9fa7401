/*
 * Shared int identifiers for the SM1 and SM4 cipher modes and for SM3 hashing, plus a key index
 * and the byte size of an int.
 */
package util;

public class AlgorithmID {
	public static int SGD_SM1_ECB 		= 0x00000101;    //SM1算法ECB加密模式
	public static int SGD_SM1_CBC 		= 0x00000102;    //SM1算法CBC加密模式
	public static int SGD_SM4_ECB		= 0x00000401;    //SM4算法ECB加密模式
	public static int SGD_SM4_CBC 		= 0x00000402;    //SM4算法CBC加密模式
	public static int SGD_SM3			= 0x00000001;    //SM3杂凑算法
	public static int MAIN_KEY_INDEX    = 100001;
	public static int SIZE_OF_INT		= 4;			//size of int
}
