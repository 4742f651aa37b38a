package com.drarator.aurora.model.elements;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Elements and the values they hold are saved in the model file (and sent to the other side) by
 * Java serialization: what is set on them must come back from what their writers write, and what
 * earlier versions of a class wrote must still read, leaving the rest of the stream in place.
 */
public class ElementStreamRoundTripTest {

	@Test
	public void aMilestoneKeepsItsOwner() throws Exception {
		Milestone milestone = new Milestone(new Identifier(5));
		milestone.setOwner(new Identifier(7));
		Milestone back = (Milestone) readBack(write(milestone));
		assertEquals(new Identifier(7), back.getOwner());
	}

	@Test
	public void aResourceSnapshotKeepsItsQuantity() throws Exception {
		ResourceSnapshot back = (ResourceSnapshot) readBack(write(new ResourceSnapshot(4.0, new ArrayList<>(), null)));
		assertEquals(4.0, back.getQuantity(), 0);

		ResourceSnapshot earlier = (ResourceSnapshot) readBack(writeAs(ResourceSnapshot.class, new EarlierResourceSnapshot()));
		assertEquals(0.0, earlier.getQuantity(), 0);
	}

	/** Writes what ResourceSnapshot wrote before it kept the quantity: routines, then calendar. */
	public static class EarlierResourceSnapshot implements Externalizable {
		private static final long serialVersionUID = -8858048831487293102L;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(new ArrayList<CapacityRoutine>());
			out.writeObject(null);
		}

		public void readExternal(ObjectInput in) {
		}
	}

	@Test
	public void thePlaceholderSnapshotNameReadsInBothLayouts() throws Exception {
		assertEquals(SnapshotName.NONE, readBack(write(SnapshotName.NONE)));
		assertEquals(SnapshotName.NONE, readBack(writeAs(SnapshotName.class, new EarlierSnapshotName())));
	}

	/** Writes the placeholder as SnapshotName wrote it before it had an id: name, then date. */
	public static class EarlierSnapshotName implements Externalizable {
		private static final long serialVersionUID = 6325470987435L;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject("None");
			out.writeObject(null);
		}

		public void readExternal(ObjectInput in) {
		}
	}

	private static byte[] write(Object object) throws Exception {
		return writeAs(object.getClass(), object);
	}

	/** Writes object under the name of savedClass, followed by "next". */
	private static byte[] writeAs(Class<?> savedClass, Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes) {
			@Override
			protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException {
				super.writeClassDescriptor(desc.forClass() == object.getClass() ? ObjectStreamClass.lookup(savedClass) : desc);
			}
		}) {
			out.writeObject(object);
			out.writeObject("next");
		}
		return bytes.toByteArray();
	}

	/** Reads the first object back, and checks that the "next" after it still reads. */
	private static Object readBack(byte[] bytes) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			Object object = in.readObject();
			assertEquals("next", in.readObject());
			return object;
		}
	}
}
