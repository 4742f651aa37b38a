package com.drarator.aurora.model.elements;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Elements and the values they hold are saved in the model file (and sent to the other side) by
 * Java serialization: what is set on them must come back from what their writers write.
 */
public class ElementStreamRoundTripTest {

	@Test
	public void aMilestoneKeepsItsOwner() throws Exception {
		Milestone milestone = new Milestone(new Identifier(5));
		milestone.setOwner(new Identifier(7));
		Milestone back = (Milestone) readBack(write(milestone));
		assertEquals(new Identifier(7), back.getOwner());
	}

	private static byte[] write(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return bytes.toByteArray();
	}

	private static Object readBack(byte[] bytes) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}
}
