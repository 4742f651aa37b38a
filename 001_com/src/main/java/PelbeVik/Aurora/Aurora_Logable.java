package PelbeVik.Aurora;

/**
 * A message object that can describe itself for the message log.
 */
public interface Aurora_Logable {

	/**
	 * Returns a description of this object, one property per line, each line starting with the
	 * given prefix.
	 * 
	 * @param prepend the prefix of each line, for example an indentation
	 * @return the description
	 */
	public String toLogString(String prepend);
}
