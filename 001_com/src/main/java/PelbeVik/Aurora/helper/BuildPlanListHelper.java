/*
 * Requests the build plan list for a control station and line over the JMS link set up by
 * AbstractHelper, and returns the reply's response text. getBuildPlanList logs the input, gets the
 * messaging helper (which opens the link on first use), sends a getBuildPlanListMsg, waits for the
 * matching reply, then logs the output. "SERVER_CONTACT_ERROR" is returned when no helper exists,
 * no reply arrives in time, or the response is not a String.
 */
package PelbeVik.Aurora.helper;

import PelbeVik.Aurora.Aurora_BuildPlanListRequest;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingHelper;
import com.drarator.aurora.networking.jms.JmsLink;

import java.util.Date;

public class BuildPlanListHelper extends AbstractHelper {

	private static BuildPlanListHelper singleton = null;
	
	protected BuildPlanListHelper(){
		
	}
	
	/**
	 * @return The singleton instance of this class
	 */
	public static BuildPlanListHelper getInstance(){
		if (singleton == null){
			// The first call also opens the log file through the AbstractHelper constructor.
			singleton = new BuildPlanListHelper();
		}
		return singleton;
	}

	@Override
	protected MessagingHelper<AuroraMessage> createMessagingHelper(
			JmsLink vaaLink) {
		// Replies must be of type replyGetBuildPlanListMsg and arrive within 30 seconds, or
		// sendMessage returns null.
		return new AcknowledgeMessagingHelper(vaaLink, "replyGetBuildPlanListMsg", DEFAULT_ACK_TIMEOUT);
	}

	public String getBuildPlanList(Aurora_BuildPlanListRequest buildPlanListRequest, Integer maxBatchSize) {
		// Kept as the result unless a String response arrives.
		String ret = "SERVER_CONTACT_ERROR";
	    
	
		String controlStation = buildPlanListRequest.getControlStation();
		String lineNumber = buildPlanListRequest.getLineNumber();
		String targetIp = buildPlanListRequest.getTargetIp();
		
		if( writer != null ) {
			writer.println();
			writer.println("-----------------------------------------");
			writer.println("Input (" + new Date(System.currentTimeMillis()) + "):");
			writer.println("control station = " + controlStation);
			writer.println("line number = " + lineNumber);
			writer.println("target IP (if any) = " + targetIp);
			writer.flush();
		}

	  	// Null when the link could not be set up, in which case nothing is sent.
	  	MessagingHelper<AuroraMessage> messageHelper = getMessagingHelper();

	  	if (messageHelper != null){
		  	AuroraMessage msg = new AuroraMessage("getBuildPlanListMsg");
		  	msg.setField("controlStation", controlStation);
		  	msg.setField("lineNumber", lineNumber);
		  	msg.setField("targetIp", targetIp);
		  	msg.setField("batchSize", maxBatchSize);
		  	
		  	// Blocks until a reply carrying this message's conversationID arrives or the timeout
		  	// passes.
		  	AuroraMessage replyMsg = messageHelper.sendMessage(msg);
		  	if (replyMsg != null){
		  		Object retVal = replyMsg.getField("response");
		  		// A non-String response, null included, is only printed, leaving the error result.
		  		if (retVal instanceof String){
		  			ret = (String)retVal;
		  		} else {
			  		System.out.println("response = " + retVal);
		  		}
		  	} 
	  	}
 
		

	  	if( writer != null ) {
			writer.println("--");
			writer.println("Output (" + new Date(System.currentTimeMillis()) + "):");
			if( ret == null ) writer.println("null");
			else {
				writer.println("response = " + ret);
			}
			writer.flush();
	  	}
	  	"SERVER_CONTACT_ERROR".equals(ret);
	  	return ret;

	}
	
	
	/**
	 * A test method to exercise the getBuildPlanList function.
	 * @param args
	 */
	public static void main(String[] args) {
		BuildPlanListHelper impl = new BuildPlanListHelper();
		try {
			
			impl.getBuildPlanList(new Aurora_BuildPlanListRequest("CS9", "LN7", null), 10);
			
			// Exits the link so its JMS resources are released before the program ends.
			impl.closeMessagingHelper(); // Returns the resources used by this object
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getLogFilename() {
		return "requestBuildPlanLog.txt";
	}


	@Override
	protected String getHelperType() {
	
		return "BuildPlanListHelper";
	}


	@Override
	protected String getJMSName() {
		
		// Used as the JmsLink name when communications start.
		return "BuildPlanListWS";
	}
}
