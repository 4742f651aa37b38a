package priritec.system.constant;

/**
 * The SystemConstant class holds system type constants.
 */
public class SystemConstant {
	
	// Constants.
	
	/** Running Java VM 1.4?. */
	public static final boolean RUNNING_VM_1_4;
	
	/** Running Java VM 1.6?. */
	public static final boolean RUNNING_VM_1_6;
	
	/** Running on Linux operating system?. */
	public static final boolean RUNNING_ON_LINUX;
	
	/** Running on Windows operating system?. */
	public static final boolean RUNNING_ON_WINDOWS;
	
	/** Running on Windows XP operating system?. */
	public static final boolean RUNNING_ON_WINDOWS_XP;
	
	/** Line separator system property. */
	public static final String NL = System.getProperty ("line.separator");
	
	
	static {
		
		// Initialize Class Constants.
		
		String theOsName = System.getProperty ("os.name").toLowerCase ();
		// Both properties are assumed to be present. A missing property makes class initialization
		// fail with a NullPointerException.
		String theVmVersion = System.getProperty ("java.vm.version");
		
		// This is a prefix test, so "1.6.0_45" counts as 1.6. Version strings in other forms, such
		// as "17.0.2", match neither constant.
		RUNNING_VM_1_4 = theVmVersion.startsWith ("1.4");
		RUNNING_VM_1_6 = theVmVersion.startsWith ("1.6");
		
		RUNNING_ON_LINUX = (theOsName.indexOf ("linux") >= 0);
		RUNNING_ON_WINDOWS = (theOsName.indexOf ("windows") >= 0);
		
		// The os.name value is lowercased first, so "Windows XP" matches " xp". The leading space
		// keeps a name that merely contains "xp" from matching.
		RUNNING_ON_WINDOWS_XP =
				(RUNNING_ON_WINDOWS && (theOsName.indexOf (" xp") >= 0));}}
