/*
 * Reads and writes whole files as byte arrays through java.nio Files, logging every I/O failure at
 * severe level; reads signal failure by returning null, writes by throwing CodeException.
 */
package util;

import exception.CodeException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class FileUtil {
	private static Logger logger = Logger.getLogger("FileUtil");

	/**readFileContentbyByte
	 * @param path 文件路径
	 * @return 文件全部内容，读取失败时返回null
	 */
	public static byte[] readFileContentbyByte(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			logger.severe("read file faild: " + path);
			// Callers must check for null, since a missing or unreadable file yields no exception.
			return null;
		}
	}

	/**writeFileContentbyByte
	 * @param path 文件路径，已有文件将被重写
	 * @param content 文件内容
	 * @throws CodeException（异常）
	 */
	public static void writeFileContentbyByte(String path, byte[] content) throws CodeException {
		try {
			// With no open options, Files.write creates the file or truncates an existing one
			// first.
			Files.write(Paths.get(path), content);
		} catch (IOException e) {
			logger.severe("write file faild: " + path);
			throw new CodeException("write file faild: " + path);
		}
	}
}
