package util;

import java.nio.ByteBuffer;

public class ParseUtil {
	/**longToBytes
	 * @return 8字节，大端序
	 */
	public static byte[] longToBytes(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}

	/**bytesToLong
	 * @param bytes 8字节，大端序
	 */
	public static long bytesToLong(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getLong();
	}
}
