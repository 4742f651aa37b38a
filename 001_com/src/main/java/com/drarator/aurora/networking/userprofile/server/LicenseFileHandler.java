package com.drarator.aurora.networking.userprofile.server;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Controls access to the Aurora license file. The file is in a serialized binary
 * format that contains licensing data. The current contents of an Aurora license
 * file are:
 * 1.	A text description of the license file;
 * 2.	The date on which the license file was created;
 * 3.	An integer representing the number of user seats supported by the license.
 * For licenses that permit use of an unlimited amount of seats, the integer is
 * equal to LicenseFileHandler.UNLIMITED_LICENSE_SENTINEL.
 */
public class LicenseFileHandler {
	
	/**
	 * A relative path, resolved against the working directory.
	 */
	protected static String LICENSE_FILE = "aurora_license";
	
	public static final int UNLIMITED_LICENSE_SENTINEL = -100;
	
	/**
	 * Read the Aurora license file and return the number of user seats it licenses.
	 * @return the number of user seats licensed by the Aurora license file.
	 * 
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static int getLicenseCount() throws FileNotFoundException, IOException,
						   					   ClassNotFoundException {
		// The read order must match the write order in main: a description String, a Date, then a
		// primitive int read with readInt.
		ObjectInputStream is = new ObjectInputStream(new FileInputStream(LICENSE_FILE));
		String desc = (String)is.readObject();
		Date date = (Date)is.readObject();
		int count = is.readInt();
		is.close();
		System.out.println(desc + " (created " + date.toString() + ") contains " +
						   count + " licenses");
		// May be UNLIMITED_LICENSE_SENTINEL (-100), so callers must test for it before treating
		// the value as a seat count.
		return count;
		
	}
	

  /**
   * Writes an unlimited-seat license file to the working directory, overwriting any existing one.
   */
  public static void main(String[] args) throws IOException {
	  int LICENSE_COUNT = UNLIMITED_LICENSE_SENTINEL;
	  ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(LICENSE_FILE));
	  os.writeObject("Aurora license file");
	  GregorianCalendar now = new GregorianCalendar();
	  os.writeObject(now.getTime());
	  // writeInt rather than writeObject, so that readInt in getLicenseCount matches.
	  os.writeInt(LICENSE_COUNT);
	  
      os.close();
  }
}
