package priritec.system.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies are made by a serialize and deserialize round trip kept entirely in memory.
 */
public class SerializationUtility {

	/**
	 * Clones a serializable object using the Java internal
	 * serialization mechanism.
	 *
	 * @param theSerializable  The object that is to be cloned.
	 *
	 * @return  The new clone of the object.
	 */
	public static Object cloneSerializable(Serializable theSerializable) throws Exception {
		// The 256 byte buffer is only a starting size; larger objects grow it automatically.
		ByteArrayOutputStream	theByteOutputStream		= new ByteArrayOutputStream(256);  // default is only 32.  This should get most jobs.
		ByteArrayInputStream	theByteInputStream		= null;
		ObjectOutputStream		theObjectOutputStream	= new ObjectOutputStream(theByteOutputStream);
		ObjectInputStream		theObjectInputStream	= null;
		Object					theClone				= null;

		// Every object reachable from the argument must also be Serializable, or
		// NotSerializableException is thrown and no clone is made.
		theObjectOutputStream.writeObject(theSerializable);

		// The bytes are taken after writeObject returns; the clone therefore reflects the object
		// state at that moment.
		theByteInputStream  = new ByteArrayInputStream(theByteOutputStream.toByteArray());
		theObjectInputStream = new ObjectInputStream(theByteInputStream);
		theClone = theObjectInputStream.readObject();

		// The streams are closed only on success; an exception above leaves them unclosed, which
		// is harmless for byte array streams.
		theByteOutputStream.close();
		theByteInputStream.close();
		theObjectOutputStream.close();
		theObjectInputStream.close();

		return theClone;
	} /* cloneSerializable()
	   */

} /* SerializationUtility
   */
