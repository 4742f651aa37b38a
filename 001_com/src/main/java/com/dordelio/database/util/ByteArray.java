package com.dordelio.database.util;

/**
 * An array of bytes as a value, for example a VARBINARY argument of a
 * statement.
 */
public final class ByteArray {
	private final byte[] bytes;

	/**
	 * Create a byte array value holding the bytes.
	 */
	public ByteArray(byte[] bytes) {
		// The array is kept, not copied, so later changes by the caller show in the bound value.
		this.bytes = bytes;
	}

	/**
	 * Get the bytes.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Convert a statement argument to the form it is bound in: a
	 * {@link ByteArray} becomes its bytes, any other object is returned as it
	 * is.
	 * 
	 * @param obj The argument, may be <code>null</code>.
	 * @return The argument to bind.
	 */
	public static Object filterBytes(Object obj) {
		if (obj instanceof ByteArray) {
			// A null argument passes through unchanged.
			return ((ByteArray) obj).getBytes();
		}
		return obj;
	}
}
