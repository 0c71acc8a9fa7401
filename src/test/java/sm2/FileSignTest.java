/*
 * Exercises file signing end to end. A helper writes a source file into a per-test temporary
 * folder and signs it. The tests then verify the signed file back into its content and read its
 * source text and trailing info. They also expect a sign path equal to the source path to be
 * rejected, and verification to fail once the first or the last byte of the signed file is
 * flipped.
 */
package sm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import exception.CodeException;
import exception.InvalidInputException;

public class FileSignTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final asyAlg alg = new asyAlg();

	/**
	 * Creates source.txt in the temporary folder, so each test can call this helper only once,
	 * because a second newFile with the same name throws. The signed output goes to signed in that
	 * folder, and that path is returned.
	 */
	private String sign(String content) throws Exception {
		File source = folder.newFile("source.txt");
		Files.write(source.toPath(), content.getBytes());
		assertTrue(alg.fileSign(source.getPath(), "01".getBytes(), folder.getRoot() + "/signed"));
		return folder.getRoot() + "/signed";
	}

	@Test
	public void signVerifyAndParse() throws Exception {
		String signed = sign("file content");
		String verified = folder.getRoot() + "/verified.txt";
		byte[] version = alg.fileVerify(signed, verified);
		// fileVerify is expected to return a 64-byte version field whose first two bytes are the
		// "01" given when signing.
		assertEquals(64, version.length);
		assertEquals("01", new String(version, 0, 2));
		assertArrayEquals("file content".getBytes(), Files.readAllBytes(new File(verified).toPath()));
		assertEquals("file content", alg.parseSignFileToSourceFile(signed));
		// The other info must end in a yyyy-MM-dd-HH:mm:ss timestamp; (?s) lets .* also match any
		// line breaks before it.
		assertTrue(alg.parseSignFileToOtherInfo(signed).matches("(?s).*\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void sameSourceAndSignPath() {
		// Identical source and output paths are expected to be rejected as bad input.
		assertThrows(InvalidInputException.class, () -> alg.fileSign("a.txt", "01".getBytes(), "a.txt"));
	}

	@Test
	public void changedSignerOrContentFailsVerify() throws Exception {
		File signed = new File(sign("file content"));
		byte[] content = Files.readAllBytes(signed.toPath());
		// Each pass starts from a copy of the original bytes, so only one bit of one byte differs
		// from the signed file.
		for (int i : new int[] { 0, content.length - 1 }) {
			byte[] changed = content.clone();
			changed[i] ^= 1;
			Files.write(signed.toPath(), changed);
			assertThrows(CodeException.class, () -> alg.fileVerify(signed.getPath(), folder.getRoot() + "/verified.txt"));
		}
	}
}
