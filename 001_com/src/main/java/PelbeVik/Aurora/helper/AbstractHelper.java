package PelbeVik.Aurora.helper;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.MessagingHelper;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;
import com.drarator.boeing.interfaces.velocity.VelocityConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * This class provides basic infrastructure for JMS
 * communications and logging.
 */
public abstract class AbstractHelper implements VelocityConstants {
	
	/** The default timeout to wait for acknowledgment. (30s) */
	protected static final int DEFAULT_ACK_TIMEOUT = 30*1000; // 30 s
	/** The default timeout to wait for full reply. (30m) */
	protected static final int DEFAULT_REPLY_TIMEOUT= 30*60*1000; // 30 m
	
	private MessagingHelper<AuroraMessage> messageHelper = null;
	protected PrintWriter writer = null;
	private JmsLink vaaLink;
	
	public AbstractHelper() {
		super();
		// Runs during the superclass constructor, so getLogFilename() and getHelperType() must not
		// depend on subclass fields, which are not yet set.
		initLog();
	}

	/**
	 * Initialize the Logging system
	 */
	protected void initLog() {
	
		try {
			// The log directory is a fixed Windows path. mkdir only makes the last level, and a
			// failure is ignored; it then shows up as an IOException in FileWriter.
			String auroraLogPath = "C:\\AuroraServer\\Web_Service_Logs";
			File auroraLogDir = new File(auroraLogPath);
			/* create the log directory if it doesn't exist*/
			auroraLogDir.mkdir();

			System.out.println("Attempting to open log: " + auroraLogPath);
			// The log is opened in append mode, so successive runs add to the same file. On
			// failure writer stays null, and every later write checks for that.
			writer = new PrintWriter(new FileWriter(auroraLogPath + File.separator + getLogFilename(), true));
		} catch (IOException ioe) {
			String error = "Unable to open log file " + getLogFilename();
			System.err.println("ERROR: " + error);
		}
		if( writer != null ) {
			writer.println();
			writer.println("-----------------------------------------");
			writer.println("(" + new Date(System.currentTimeMillis()) + ") " + this.getHelperType() + " created");
			writer.flush();
		}
	
	}

	/**
	 * @return The messaging helper for sending and receiving messages
	 * to the VA Accessor. This may return null if there is an error
	 * initializing the connection!
	 */
	public synchronized MessagingHelper<AuroraMessage> getMessagingHelper() {
		// The link is created lazily on first use. If setup fails, the helper stays null and setup
		// is tried again on the next call.
		if (messageHelper == null)
			initCommunications();

		return messageHelper;
	}

	/**
	 * Cleans up any resources used in initCommunications. Should
	 * be called before terminating. 
	 */
	public synchronized void closeMessagingHelper() {
		if (messageHelper != null) {
			// The field is cleared before exit(), so a second call, such as one from the close
			// subscriber, does nothing.
			messageHelper = null;

			vaaLink.exit();
		}
	}
	
	/**
     * Creates and returns an appropriate messaging helper, using the specified connection to communicate
     * with the accessor.
     * @param vaaLink The link for communication to the accessor
     * @return A messaging helper suitable for handling this type of request
     */
    protected abstract MessagingHelper<AuroraMessage> createMessagingHelper(JmsLink vaaLink);

	/**
	 * Initialize communications through a JMS link. Also, a
	 * subscriber is added to close this connection if it is
	 * no longer used. Remember to call closeMessagingHelper
	 * to return the resources used!
	 */
	private void initCommunications() {
		try {
			// Setup messaging client that will send to the VelocityGarroVik
			vaaLink = new JmsLink(false, getJMSName(),
					"jms/topic.toVAA", "jms/topic.fromVAA", "tcp://localhost:61616", JmsHandler.JmsConfiguration.QUEUE,
					CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.MISCELLANEOUS));

			// Ensure that all the message types are loaded
			loadMessages();

			// loadMessages must run before this, because the helper subscribes by message type.
			messageHelper = createMessagingHelper(vaaLink);

			// Setup a subscriber so that we know when the accessor is done
			vaaLink.subscribe(new Subscriber() {
				@Override
				public boolean receiveMsg(AuroraMessage msg) {
					// When the accessor sends wsCloseConnectionMsg, the link is released; the next
					// getMessagingHelper call builds a new one.
					closeMessagingHelper();
					return true;
				}
			}, "wsCloseConnectionMsg");
		} catch (Exception e) {
			String error = "Error initializing connection to the VelocityGarroVik";
			System.err.println(error + ":");
			e.printStackTrace();
			messageHelper = null;
		}
	}

	/**
	 * Ensures that all the message types are properly loaded
	 */
	private void loadMessages() {
		try {
			// A load failure is only logged, so setup continues, and later sends may fail to
			// resolve types.
			AuroraMessageType.loadMessageTypes(AuroraMessageType.class.getResource("messages.txt"));
			AuroraMessageType.loadMessageTypes(VelocityGarroVik.class.getResource("messages.txt"));
		} catch (Exception e) {
			System.out.println("ERROR: Could not load messages");
			e.printStackTrace();
			if (writer != null) {
				writer.println("ERROR: Could not load messages");
				writer.flush();
			}
		}
	}


	/**
	 * @return The filename for the log
	 */
	protected abstract String getLogFilename();
	
	/**
	 * @return The type of this helper
	 */
	protected abstract String getHelperType();
	
	/**
	 * @return The name for the JMS link
	 */
	protected abstract String getJMSName();
	
}
