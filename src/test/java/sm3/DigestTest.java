/*
 * Checks that the SM3 digest of "abc" equals the standard's example value and that null input is
 * rejected as invalid input.
 */
package sm3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import exception.CodeException;
import exception.InvalidInputException;

public class DigestTest {

	@Test
	public void hash() throws CodeException {
		assertArrayEquals(Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"),
				new Digest().hash("abc".getBytes()));
		assertThrows(InvalidInputException.class, () -> new Digest().hash(null));
	}
}
