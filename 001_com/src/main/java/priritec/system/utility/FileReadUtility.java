package priritec.system.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

/**
 * The FileReadUtility contains a set of methods that
 * read various types of file definitions and return
 * a new instance encapsulating the file's data.
 */
public class FileReadUtility {

	/**
	 * Reads the contents of a file into a string.  If the file
	 * does not exist or cannot be read, then an exception will
	 * be generated.
	 *
	 * @param theFileName  The name of the file that contains the content to be read.
	 *
	 * @return  The file's contents or an empty string if nothing is read.
	 */
	public static String readContentString(String theFileName) throws Exception {
		BufferedInputStream	theInputFile	= null;
		StringBuffer		theBuffer		= null;
		String				theMsg			= null;
		File				theFile			= new File(theFileName);
		int					theByte			= 0;

		if (!theFile.exists()) {
			theMsg = "The specified input file does not exist: " +
					 theFileName;
			throw new Exception(theMsg);
		} /* if() file does not exist
		   */

		if (theFile.isDirectory()) {
			theMsg = "The input file cannot be a directory: " +
					 theFileName;
			throw new Exception(theMsg);
		} /* if() file is a directory
		   */

		theBuffer    = new StringBuffer((int) theFile.length());
		// Each byte becomes one char, so only single byte encodings such as ASCII or Latin-1 come
		// out correctly; multi-byte characters are split apart.
		theInputFile = new BufferedInputStream(new FileInputStream(theFile));
		while ((theByte = theInputFile.read()) >= 0) {
			// A read error skips close() below, leaving the file handle open.
			theBuffer.append((char) theByte);
		} /* while() not at end of file
		   */

		theInputFile.close();

		return theBuffer.toString();
	} /* readContentString()
	   */


	/**
	 * Reads the contents of a file into a string.  If the file
	 * does not exist or cannot be read, then an exception will
	 * be generated.  The content that is returned will be located between
	 * the start and end delimiter.
	 *
	 * @param theFileName         The name of the file that contains the content to be read.
	 * @param theStartDelimiter   The tag that indicates the beginning of the block to be extracted.
	 * @param theEndDelimiter     The tag that indicates the end of the block to be extracted
	 * @param theEstimatedLength  The estimated length of the buffer.
	 *                            Use the file length if this is set to a negative number.
	 *
	 * @return  The block's contents or an empty string if nothing is found.
	 */
	public static String readContentString(String theFileName, String theStartDelimiter, String theEndDelimiter, int theEstimatedLength) throws Exception {
		BufferedInputStream	theInputFile			= null;
		StringBuffer		theBuffer				= null;
		String				theMsg					= null;
		File				theFile					= new File(theFileName);
		char				theDelimiterChar		= '?';
		int					theByte					= 0;
		int					theDelimiterLength		= 0;
		int					theDelimiterPos			= 0;

		if (!theFile.exists()) {
			theMsg = "The specified input file does not exist: " +
					 theFileName;
			throw new Exception(theMsg);
		} /* if() file does not exist
		   */

		if (theFile.isDirectory()) {
			theMsg = "The input file cannot be a directory: " +
					 theFileName;
			throw new Exception(theMsg);
		} /* if() file is a directory
		   */

		if (theEstimatedLength < 0) {
			// A negative estimate sizes the buffer to the whole file, which caps the initial
			// capacity at the file length.
			theEstimatedLength = (int) theFile.length();
		} /* if() use input file size
		   */
		else if (theEstimatedLength < 100) {
			// Estimates from 0 to 99 are raised to 100, so the buffer never starts below 100
			// characters.
			theEstimatedLength = 100;  // assume a very short block
		} /* else()
		   */

		theBuffer    = new StringBuffer(theEstimatedLength);
		theInputFile = new BufferedInputStream(new FileInputStream(theFile));

		// Skip down to the start of the block.
		theStartDelimiter  = theStartDelimiter.toUpperCase();
		theEndDelimiter    = theEndDelimiter.toUpperCase();
		// Matching is case insensitive because both the delimiters and each byte are upper cased;
		// an empty start delimiter makes charAt throw here.
		theDelimiterLength = theStartDelimiter.length();
		theDelimiterPos    = 0;
		theDelimiterChar   = theStartDelimiter.charAt(theDelimiterPos);
		while ((theByte = theInputFile.read()) >= 0) {
			if (Character.toUpperCase((char) theByte) != theDelimiterChar) {
				if (theDelimiterPos > 0) {
					theDelimiterPos  = 0;
					// On a mismatch the matcher restarts and checks the current byte against
					// the first delimiter character.
					theDelimiterChar = theStartDelimiter.charAt(theDelimiterPos);
				} /* if() need to reset the searcher
				   */
				if (Character.toUpperCase((char) theByte) != theDelimiterChar) continue;
			} /* if() not the delimiter
			   */
			if (++theDelimiterPos >= theDelimiterLength) break;
			else theDelimiterChar = theStartDelimiter.charAt(theDelimiterPos);
		} /* while() not at the start delimiter
		   */
		
		// If there was no block, return an empty string.
		if (theDelimiterPos < theDelimiterLength) {
			theInputFile.close();
			// When the start delimiter never appears, the result is an empty string rather than an
			// exception.
			return "";
		} /* if() no block
		   */

		// Copy the block to the buffer.
		theDelimiterLength = theEndDelimiter.length();
		theDelimiterPos    = 0;
		theDelimiterChar   = theEndDelimiter.charAt(theDelimiterPos);
		while ((theByte = theInputFile.read()) >= 0) {
			// The end delimiter bytes are copied into the buffer as they are read, and are trimmed
			// off again below once the full match is found.
			theBuffer.append((char) theByte);
			if (Character.toUpperCase((char) theByte) != theDelimiterChar) {
				if (theDelimiterPos > 0) {
					theDelimiterPos  = 0;
					theDelimiterChar = theEndDelimiter.charAt(theDelimiterPos);
				} /* if() need to reset the searcher
				   */
				if (Character.toUpperCase((char) theByte) != theDelimiterChar) continue;
			} /* if() not the delimiter
			   */
			if (++theDelimiterPos >= theDelimiterLength) break;
			else theDelimiterChar = theEndDelimiter.charAt(theDelimiterPos);
		} /* while() not at the end delimiter
		   */
		
		// If it hit the end delimiter, then chop that off.
		if (theDelimiterPos >= theDelimiterLength) {
			// If the end delimiter is never found, everything from the start delimiter to end of
			// file is returned.
			theBuffer.setLength(theBuffer.length() - theDelimiterLength);
		} /* if() end delimiter found
		   */

		theInputFile.close();

		return theBuffer.toString();
	} /* readContentString()
	   */


	/**
	 * Reads a file and returns it as an array of strings.
	 * Each line of the definition file will be represented
	 * by one of the entries in the array.
	 *
	 * @param theFileName  The name of the file from which the definitions are to be read.
	 */
	public static String[] readLineArray(String theFileName) throws IOException {
		return readLineArray(new FileReader(theFileName));
	} /* readLineArray()
	   */


	/**
	 * Reads a definition file and returns it as an array of strings.
	 * Each line of the definition file will be represented
	 * by one of the entries in the array.
	 *
	 * @param theFileUrl  The URL from which the file is to be read.
	 */
	public static String[] readLineArray(URL theFileUrl) throws IOException {
		// The platform default charset decodes the URL stream.
		return readLineArray(new InputStreamReader(theFileUrl.openStream()));
	} /* readLineArray()
	   */


	/**
	 * Uses a specified stream to parse the definition items into a list.
	 * The reader will always be closed.
	 *
	 * @param theReader  The reader from which the definitions are to be parsed.
	 */
	public static String[] readLineArray(Reader theReader) throws IOException {
		LineNumberReader	theLineReader	= null;
		// Vector grows as needed, so 30 is only the starting capacity and not a limit on the line
		// count.
		Vector<String>		theLineList		= new Vector<String>(30);  // best guess
		String[]			theLineArray	= null;
		String				theLine			= null;

		try {
			theLineReader = new LineNumberReader(theReader);

			while ((theLine = theLineReader.readLine()) != null) {
				theLineList.add(theLine);
			} /* while() there are lines to process
			   */

			theLineArray = theLineList.toArray(new String[0]);
			return theLineArray;
		}
		finally {
			// A close failure is ignored so that it cannot hide the result or an earlier read
			// exception.
			if (theLineReader != null) try {theLineReader.close();} catch (IOException theEx) {;}
		}
	} /* readLineArray()
	   */

} /* FileReadUtility
   */
