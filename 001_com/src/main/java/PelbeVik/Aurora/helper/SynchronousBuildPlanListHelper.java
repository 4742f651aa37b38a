package PelbeVik.Aurora.helper;

import PelbeVik.Aurora.AuroraBuildPlan;
import PelbeVik.Aurora.Aurora_BuildPlanListRequest;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingHelper;
import com.drarator.aurora.networking.jms.JmsLink;

import java.util.Date;

/**
 * The SynchronousBuildPlanListHelper is used to make synchronous calls for the current build plan.
 */
public class SynchronousBuildPlanListHelper extends AbstractHelper
{
	/**
	 * Created lazily by getInstance; main builds its own instance instead of using this one.
	 */
	private static SynchronousBuildPlanListHelper singleton = null;
	
	protected SynchronousBuildPlanListHelper()
	{
		// protected to prevent others from instantiating this object.
	}
		
    /**
     * Get the singleton instance of this object.
	 * @return the SynchronousBuildPlanListHelper
	 */
	public static SynchronousBuildPlanListHelper getInstance()
	{
		// The null check and assignment are not synchronized, so two threads calling at the same
		// time can each create an instance.
		if(singleton == null)
		{
			singleton = new SynchronousBuildPlanListHelper();
		}
		
		return singleton;		
	}

	
	@Override
	protected MessagingHelper<AuroraMessage> createMessagingHelper(JmsLink vaaLink)
	{
		// Replies of type "replyGetBuildPlanListMsgWithResult" count as the acknowledgement; the
		// wait for them is 90000, passed as the helper's timeout.
		return new AcknowledgeMessagingHelper(vaaLink, "replyGetBuildPlanListMsgWithResult", 90000);
	}
	
	/**
	 * Get the build plan.
	 * @param buildPlanListRequest - the request object
	 * @param sendBpl - value sent in the "send bpl" message field
	 * @param maxBatchSize -- value sent in the "batchSize" message field
	 * @return the AuroraBuildPlan for the current Aurora build plan list, or null if none was received.
	 */
	public AuroraBuildPlan getBuildPlanListSync(Aurora_BuildPlanListRequest buildPlanListRequest, boolean sendBpl, Integer maxBatchSize)
	{
		AuroraBuildPlan ret = null;
		// The request must not be null; its fields go into both the log and the message unchanged,
		// so a null target IP is sent as null.
		String controlStation = buildPlanListRequest.getControlStation();
		String lineNumber = buildPlanListRequest.getLineNumber();
		String targetIp = buildPlanListRequest.getTargetIp();
		
		// Output to the log file
		if(writer != null)
		{
			writer.println();
			writer.println("-----------------------------------------");
	        writer.println("Input ("+(new Date(System.currentTimeMillis()))+"):");
	        writer.println("control station = "+controlStation);
	        writer.println("line number = "+lineNumber);
	        writer.println("target IP (optional) = "+targetIp);
	        writer.flush();
		}
		
		// send the request message
    	MessagingHelper<AuroraMessage> messageHelper = getMessagingHelper();
    	// With no messaging helper nothing is sent, ret stays null, and the output section still
    	// logs "null".
    	if(messageHelper != null)
    	{
	        AuroraMessage msg = new AuroraMessage("getBuildPlanListMsg");
	        msg.setField("controlStation", controlStation);
	        msg.setField("lineNumber", lineNumber);
	        msg.setField("targetIp", targetIp);
	        msg.setField("send bpl", sendBpl);
	        msg.setField("batchSize", maxBatchSize);
	        // Always marks the request as synchronous, whatever the caller passes.
	        msg.setField("synchronous", Boolean.TRUE);
	        
	        AuroraMessage replyMsg = messageHelper.sendMessage(msg);
	        if(replyMsg != null)
	        {
	            System.out.println("Received reply message");
	            // The build plan is taken from the reply's "response" field; any other type or a
	            // missing field leaves ret null.
	            Object retVal = replyMsg.getField("response");
	            if(retVal instanceof AuroraBuildPlan)
	            {
	            	ret = (AuroraBuildPlan)retVal;
	            }
	            else
	            {
	            	System.out.println("response = "+retVal);
	            	// A "SERVER_CONTACT_ERROR" response only adds a timeout line to the console;
	            	// the method still returns null.
	            	if("SERVER_CONTACT_ERROR".equals(retVal))
	            	{
	            		System.out.println("Timed out waiting for response from getBuildPlanList");
	            	}
	            }
	        }
	        else
	        {
	        	System.out.println("Did not receive reply message");
	        }
    	}
    	
		// Output to the log file
		if(writer != null)
		{
			writer.println("--");
	        writer.println("Output ("+(new Date(System.currentTimeMillis()))+"):");
	        // Null covers every failure case: no helper, no reply, or a reply whose response is
	        // not a build plan.
	        if(ret == null)
	        {
	        	writer.println("null");
	        }
	        else
	        {
	        	writer.println("response = "+ret.toLogString());
	        }
	        writer.flush();
		}
		else
		{
        	// Without a log writer the result goes to the console instead, so it is always
        	// reported in one place.
        	System.out.println(ret == null ? "null return" : ret.toLogString());
		}
		return ret;
	}
	
	/**
	 * Used for testing.
	 * @param args -- not used.
	 * 
	 */
	public static void main(String[] args)
	{
		SynchronousBuildPlanListHelper impl = new SynchronousBuildPlanListHelper();
		try
		{
			// Sends control station "16", line "12", no target IP, no build plan list flag and a
			// batch size of 10.
			impl.getBuildPlanListSync(new Aurora_BuildPlanListRequest("16", "12", null), false, 10);
			// Closed before exit so the messaging helper's resources are released; System.exit
			// below then ends any remaining threads.
			impl.closeMessagingHelper();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		System.exit(0);
	}

	@Override
	protected String getLogFilename()
	{
		return "requestBuildPlanLog.txt";
	}

	@Override
	protected String getHelperType()
	{
		return "BuildPlanListHelper";
	}

	@Override
	protected String getJMSName()
	{
		return "BuildPlanListWS";
	}
}
