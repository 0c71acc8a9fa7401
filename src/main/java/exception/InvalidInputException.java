/*
 * Extends CodeException, so any handler catching CodeException also catches invalid-input
 * failures.
 */
package exception;

/**
 * 入参不合法时抛出的异常
 */
public class InvalidInputException extends CodeException {
	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message) {
		super(message);
	}
}
