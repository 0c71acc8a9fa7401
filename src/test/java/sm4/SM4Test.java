/*
 * Tests SM4 key management at indexes 201 to 207, plus encryption, decryption, key wrapping and
 * MAC. Mechanism 21 is used for encryption and decryption and 22 only for the MAC. The last test
 * expects each call given the other mechanism to fail as bad input.
 */
package sm4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import exception.CodeException;
import exception.InvalidInputException;

public class SM4Test {
	/**
	 * One 16-byte block, which externalKey also uses as the key.
	 */
	private static final byte[] DATA = Hex.decode("0123456789abcdeffedcba9876543210");
	private final SymKeyManager keys = new SymKeyManager();
	private final symAlg alg = new symAlg();

	@Test
	public void keyAtIndex() throws CodeException {
		keys.generateSymKey(201, true);
		byte[] key = keys.getSymKeyByIndex(201);
		assertEquals(16, key.length);
		assertFalse(Arrays.equals(new byte[16], key));
		assertThrows(CodeException.class, () -> keys.generateSymKey(201, false));
		keys.generateSymKey(201, true);
		// Regenerating with the overwrite flag true must replace the key, so the new bytes differ
		// from the old ones.
		assertFalse(Arrays.equals(key, keys.getSymKeyByIndex(201)));
		keys.DelSymKeyByIndex(201);
		assertThrows(CodeException.class, () -> keys.DelSymKeyByIndex(201));
		// Index 0 is rejected as bad input.
		assertThrows(InvalidInputException.class, () -> keys.generateSymKey(0, true));
	}

	@Test
	public void externalKey() throws CodeException {
		byte[] cipher = alg.symmetricEncrypt(21, DATA, DATA);
		// Key and plaintext are the same block, and the expected ciphertext is the SM4 reference
		// result for that pair, so mechanism 21 applied to one block is plain SM4 encryption.
		assertArrayEquals(Hex.decode("681edf34d206965e86b3e94f536e4246"), cipher);
		assertArrayEquals(DATA, alg.symmetricDecrypt(21, DATA, cipher));
	}

	@Test
	public void indexKey() throws CodeException {
		keys.generateSymKey(202, true);
		byte[] cipher = alg.symmetricEncrypt(21, 202, DATA);
		// Encrypting under index 202 must match encrypting under that key's exported bytes, so
		// both paths use the same key.
		assertArrayEquals(alg.symmetricEncrypt(21, keys.getSymKeyByIndex(202), DATA), cipher);
		assertArrayEquals(DATA, alg.symmetricDecrypt(21, 202, cipher));
		// 15 bytes is not a whole number of 16-byte blocks, so decryption must reject it.
		assertThrows(InvalidInputException.class, () -> alg.symmetricDecrypt(21, 202, new byte[15]));
	}

	@Test
	public void keyWrap() throws CodeException {
		keys.generateSymKey(203, true);
		keys.generateSymKey(204, true);
		// Wraps key 204 under key 203. Decrypting the result with 203 must give 204's raw bytes,
		// so the wrap here is plain encryption of the key.
		byte[] wrapped = alg.symmetricEncryptKey(21, 203, 204, 0);
		assertArrayEquals(keys.getSymKeyByIndex(204), alg.symmetricDecrypt(21, 203, wrapped));
	}

	@Test
	public void mac() throws CodeException {
		keys.generateSymKey(205, true);
		// With a zero IV, the CBC-MAC of a single block is SM4 of that block, so it must equal the
		// ciphertext from mechanism 21.
		assertArrayEquals(alg.symmetricEncrypt(21, 205, DATA), new symAlg().symmetricMac(22, 205, DATA, new byte[16]));
		// A 32-byte input still gives one 16-byte MAC, which is the last CBC block.
		assertEquals(16, alg.symmetricMac(22, 205, new byte[32], new byte[16]).length);
	}

	@Test
	public void unsupportedMechanism() throws CodeException {
		assertThrows(InvalidInputException.class, () -> alg.symmetricEncrypt(22, DATA, DATA));
		assertThrows(InvalidInputException.class, () -> alg.symmetricEncrypt(22, 206, DATA));
		assertThrows(InvalidInputException.class, () -> alg.symmetricEncryptKey(22, 206, 207, 0));
		assertThrows(InvalidInputException.class, () -> alg.symmetricDecrypt(22, 206, DATA));
		assertThrows(InvalidInputException.class, () -> alg.symmetricDecrypt(22, DATA, DATA));
		assertThrows(InvalidInputException.class, () -> alg.symmetricMac(21, 206, DATA, new byte[16]));
	}
}
