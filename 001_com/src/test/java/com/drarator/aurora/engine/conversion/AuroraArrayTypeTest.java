/*
 * Checks that validating a message against its definition turns an array field of strings into
 * integers in a new array, leaving the array the caller set unchanged.
 */
package com.drarator.aurora.engine.conversion;

import static org.junit.Assert.assertArrayEquals;

import com.drarator.aurora.engine.AuroraMessageConverter;
import com.drarator.aurora.messaging.AuroraMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Messages to the engine are checked against their definitions, and each field is converted to the
 * type its definition gives.
 */
public class AuroraArrayTypeTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void anArrayFieldIsConvertedWithoutTouchingTheSendersArray() throws Exception {
		File messages = dir.newFile("messages.txt");
		// The definition declares counts as Array::Integer, so validation must turn each element,
		// "4" and "12", into 4 and 12.
		Files.write(messages.toPath(), "message SetCounts\n field counts Array::Integer\nend\n".getBytes(StandardCharsets.UTF_8));
		// The classes file stays empty; the converter only needs its path.
		File classes = dir.newFile("classes.txt");
		AuroraMessageConverter converter = new AuroraMessageConverter(messages.getPath(), classes.getPath());
		String[] counts = { "4", "12" };
		AuroraMessage msg = new AuroraMessage("SetCounts");
		msg.setField("counts", counts);
		converter.ensureValidMessage(msg);
		assertArrayEquals(new Object[] { 4, 12 }, (Object[]) msg.getField("counts"));
		// The caller's array still holds strings, so the conversion must have built a new array
		// rather than writing into counts.
		assertArrayEquals(new String[] { "4", "12" }, counts);
	}
}
