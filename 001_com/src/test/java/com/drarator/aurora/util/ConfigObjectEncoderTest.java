/*
 * Writes a plain ini file, encodes it with the tool's private static writer, then loads the result
 * through AbstractConfigObject. The encoded text must not contain the hidden password, yet every
 * value must read back as written.
 */
package com.drarator.aurora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The config encoder tool hides the lines between "&lt;start_encryption&gt;" and "&lt;end&gt;"; Aurora
 * must read the encoded file back with the plain values ("decrypt the configurations at run-time").
 */
public class ConfigObjectEncoderTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void encodedConfigurationLoadsWithItsPlainValues() throws Exception {
		File in = dir.newFile("server.ini");
		File out = new File(dir.getRoot(), "server.enc.ini");
		// The marked block also holds a comment line, and the lines outside it, mode and hosts,
		// must come back unchanged.
		Files.write(in.toPath(), Arrays.asList("mode=1", "<start_encryption>", "databaseUsername=bob",
				"# expires 1/1/26", "databasePassword=secret", "<end>", "hosts=a,b"));
		Method encode = ConfigObjectEncoder.class.getDeclaredMethod("writeEncodedFile", File.class, File.class);
		encode.setAccessible(true);
		// The receiver is null because writeEncodedFile is static.
		encode.invoke(null, in, out);

		String encoded = new String(Files.readAllBytes(out.toPath()));
		// The message is the whole encoded text, so a failure shows what was written.
		assertFalse(encoded, encoded.contains("secret"));
		AbstractConfigObject config;
		try (FileInputStream stream = new FileInputStream(out)) {
			config = new AbstractConfigObject(stream);
		}
		assertEquals("1", config.getStringParam("mode"));
		assertEquals("bob", config.getStringParam("databaseUsername"));
		assertEquals("secret", config.getStringParam("databasePassword"));
		// The comma-separated hosts value is read back as a two-element list.
		assertEquals(Arrays.asList("a", "b"), config.getListParam("hosts"));
	}
}
