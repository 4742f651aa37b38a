/*
 * Serializes a SafeSimpleDateFormat built with a month-first pattern into memory, reads it back,
 * and switches the copy to European format. The copy must then format day first, which works only
 * if it still knows its pattern.
 */
package com.drarator.aurora.ui.logic.stringparser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A formatter read back from its stored form formats like the one that was stored.
 */
public class SafeSimpleDateFormatTest {

	@Test
	public void deserializedFormatterUsesTheDayFirstPattern() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources flushes it, so the byte array holds the whole
		// object.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new SafeSimpleDateFormat("MM/dd/yyyy"));
		}
		SafeSimpleDateFormat read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (SafeSimpleDateFormat) in.readObject();
		}
		// The switch is made only on the read copy, so the result depends on what deserialization
		// restored.
		read.setUseEuropeanFormat(true);
		// Month index 1 is the second month, so day-first output puts day 03 before month 02,
		// where month-first output would have given 02/03.
		assertEquals("03/02/2020", read.format(new GregorianCalendar(2020, 1, 3).getTime()));
	}
}
