/*
 * Checked exception carrying only a message; FileUtil also throws it when a file write fails.
 */
package exception;

/**
 * 调用SCE设备接口失败时抛出的异常
 */
public class CodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public CodeException(String message) {
		super(message);
	}
}
