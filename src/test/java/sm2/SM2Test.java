/*
 * Checks the SM2 key manager and SM2 encryption, decryption, signing and verification with keys in
 * three forms. Keys are held at a device index, exported in an SM2Key, or have their private part
 * wrapped under a symmetric index key. Each test uses its own index, from 301 to 304, so no test
 * meets a key that another one left behind.
 */
package sm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import exception.CodeException;
import exception.InvalidInputException;
import sm4.SymKeyManager;
import sm4.symAlg;
import util.AlgorithmID;

public class SM2Test {
	private static final byte[] PLAIN = "plain data".getBytes();
	/**
	 * A 32-byte value used as the digest to sign, the same length as an SM3 digest.
	 */
	private static final byte[] DIGEST = "0123456789abcdef0123456789abcdef".getBytes();
	private final SM2KeyManager keys = new SM2KeyManager();
	private final asyAlg alg = new asyAlg();

	@Test
	public void keyPairAtIndex() throws CodeException {
		// With the overwrite flag true, a pair can be regenerated at an occupied index; with false
		// it must fail there. Destroying the same index twice fails the second time, and a 128-bit
		// size is rejected as bad input.
		keys.generateSM2KeyPair(301, 256, true);
		assertThrows(CodeException.class, () -> keys.generateSM2KeyPair(301, 256, false));
		keys.generateSM2KeyPair(301, 256, true);
		keys.destroySM2KeyPair(301);
		assertThrows(CodeException.class, () -> keys.destroySM2KeyPair(301));
		assertThrows(InvalidInputException.class, () -> keys.generateSM2KeyPair(301, 128, true));
	}

	@Test
	public void indexPair() throws CodeException {
		keys.generateSM2KeyPair(302, 256, true);
		byte[] cipher = alg.encryptWithSM2(302, PLAIN);
		// The ciphertext is expected to be 96 bytes longer than the plaintext: 64 bytes for the
		// point C1 without its 04 prefix and 32 bytes for the SM3 value C3.
		assertEquals(PLAIN.length + 96, cipher.length);
		assertArrayEquals(PLAIN, alg.decryptWithSM2PrivateKey(302, cipher));
		byte[] signature = alg.doWithSM2PrivateKey4Sign(302, DIGEST);
		assertTrue(alg.doWithSM2PublicKey4Verify(302, DIGEST, signature));
		// Verifying the signature over different data must throw CodeException rather than return
		// false.
		assertThrows(CodeException.class, () -> alg.doWithSM2PublicKey4Verify(302, PLAIN, signature));
	}

	@Test
	public void exportedPair() throws CodeException {
		SM2Key key = keys.generateSM2KeyPairExported(256, true);
		// This key carries only x and y, with d left null, so encryption and verification below
		// run without any private part.
		SM2Key publicKey = new SM2Key();
		publicKey.x = key.x;
		publicKey.y = key.y;
		assertArrayEquals(PLAIN, alg.decryptWithSM2PrivateKey(key, alg.encryptWithSM2(publicKey, PLAIN)));
		assertTrue(alg.doWithSM2PublicKey4Verify(publicKey, DIGEST, alg.doWithSM2PrivateKey4Sign(key, DIGEST)));
	}

	@Test
	public void pairEncryptedUnderIndexKey() throws CodeException {
		new SymKeyManager().generateSymKey(303, true);
		// Generates a pair whose private key is wrapped under symmetric key 303 with mechanism 21,
		// then unwraps it; mechanism 22 is rejected for both steps.
		SM2Key key = keys.DecryptSM2KeyPair(21, keys.generateSM2KeyPairEncrypted(21, 303), 303);
		// d is encrypted under the main key index, and signing with the SM2Key below is expected
		// to succeed with d in that form.
		key.d = new symAlg().symmetricEncrypt(21, AlgorithmID.MAIN_KEY_INDEX, key.d);
		assertTrue(alg.doWithSM2PublicKey4Verify(key, DIGEST, alg.doWithSM2PrivateKey4Sign(key, DIGEST)));
		assertThrows(InvalidInputException.class, () -> keys.generateSM2KeyPairEncrypted(22, 303));
		assertThrows(InvalidInputException.class, () -> keys.DecryptSM2KeyPair(22, key, 303));
	}

	@Test
	public void indexPairExported() throws CodeException {
		keys.generateSM2KeyPair(304, 256, true);
		// Exports the pair at index 304 so that its public part can check a signature made at the
		// index.
		SM2Key key = keys.getSM2KeyPair(304);
		assertTrue(alg.doWithSM2PublicKey4Verify(key, DIGEST, alg.doWithSM2PrivateKey4Sign(304, DIGEST)));
	}
}
