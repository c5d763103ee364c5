/*
 * Checks that both Encrypt.encrImg overloads XOR each byte with 0x34, so a second pass restores
 * the input. The stream overload takes the output file first.
 */
package com.tellaza.guessxhy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

public class EncryptTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bothOverloadsXorWith0x34AndASecondPassRestores() throws Exception {
		byte[] plain = { 0, 0x34, 'a', (byte) 0xff };
		File original = folder.newFile();
		Files.write(original.toPath(), plain);
		File coded = folder.newFile(), restored = folder.newFile();

		Encrypt.encrImg(original, coded);
		byte[] xored = Files.readAllBytes(coded.toPath());
		// 0 ^ 0x34 is 0x34 and 0x34 ^ 0x34 is 0; 0xff becomes 0xcb.
		assertEquals(0x34, xored[0]);
		assertEquals(0, xored[1]);
		assertEquals('a' ^ 0x34, xored[2]);

		Encrypt.encrImg(restored, new FileInputStream(coded));
		assertArrayEquals(plain, Files.readAllBytes(restored.toPath()));
	}
}
