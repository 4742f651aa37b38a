package com.drarator.boeing.interfaces.velocity;

/**
 * Contains constants for the Velocity Accessor package
 */
public interface VelocityConstants
{
	/**
	 * The date format used for date strings passed to Velocity
	 */
	public static final String 	BOEING_STYLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	/**
	 * The name of the messages file
	 */
	public static final String MESSAGES_FILENAME = "messages.txt";
	
	/**The name of the message to send out when requesting a build plan list*/
	public static final String GET_BUILD_PLAN_MSG = "getBuildPlanListMsg";
	
	/**The name of the message to send out when sending a build plan list*/
	public static final String SEND_BUILD_PLAN_MSG = "sendBuildPlanListMsg";
	
	/**The name of the message to reply to Velocity when a build plan list is received*/
	public static final String REPLY_BUILD_PLAN_MSG = "replyGetBuildPlanListMsg";
	
	/**The name of the message that responds to a build plan message with
	 * the build plan list*/
	public static final String REPLY_WITH_BUILD_PLAN_MSG = "replyGetBuildPlanListMsgWithResult";
	
	/**The name of the message used to indicate termination*/
	public static final String TERMINATE_MSG = "vaaTerminate";	
	
	/**The name of the message used to indicate a request has been acknowledged.*/
	public static final String REQUEST_ACKNOWLEDGED_MSG = "requestAcknowledgedMsg";
	
	/**The message indicating that a web socket client
	 * wishes to disconnect from the web socket server*/
	public static final String WS_CLOSE_CONNECTION_MSG = "wsCloseConnectionMsg";
	
	/** The name of the control station parameter */
	public static final String CONTROL_STATION_PARAM = "control station";

	/** The name of the line number parameter */
	public static final String LINE_NUMBER_PARAM = "line number";
	
	/**The control station parameter*/
	public static final String CS_PARAM = "controlStation";
	
	/**The line number parameter*/
	public static final String LN_PARAM = "lineNumber";
	
	/**A parameter indicating the target IP*/
	public static final String IP_PARAM = "targetIp";
	
	/**The name parameter*/
	public static final String NAME_PARAM = "name";
		
	/**The name of the message sent out when a (re)start or initialization of a velocity Interface finishes*/
	public static final String VAI_INITIALIZED_MSG = "vaiInitializedMsg";
	
	/**The name of the message sent to load an object model*/
	public static final String LOAD_MODEL_MSG = "loadModelMsg";
	
	/**The name of the message letting the VAA know that the model has been loaded*/
	public static final String DONE_LOADING_MODEL_MSG = "doneLoadingModelMsg";
	
	/**The name of the message sent to kill a VAI*/
	public static final String KILL_VAI_MSG = "killVaiMsg";
	
	/**The name of message sent to confirm the termination of a VAI**/
	public static final String REPLY_KILL_VAI_MSG = "replyKillVaiMsg";
	
	/**The name of the message sent to restart a VAI*/
	public static final String RESTART_VAI_MSG = "restartVaiMsg";
	
	/**The name of the message sent in response to a vai status request*/
	public static final String REPLY_VAI_STATUS_MSG = "replyVaiStatusMsg";
	
	/**The name of the message sent to check the health of a VAI*/
	public static final String CHECK_VAI_HEALTH_MSG = "checkVaiHealthMsg";
	
	/**The name of the message received by the server from a
	 * VAI indicating that it is healthy*/
	public static final String REPLY_VAI_HEALTH_MSG = "replyVaiHealthMsg";
	
	/**The name of the message used to query the active VAIs*/
	public static final String QUERY_ACTIVE_VAIS_MSG = "queryActiveVaisMsg";
	
	/**The name of the message used to send the list of active VAIs*/
	public static final String REPLY_ACTIVE_VAIS_MSG = "replyActiveVaisMsg";
	
	/**The name of the message used to block autorelevel*/
	public static final String BLOCK_AUTO_RELEVEL_MSG = "blockAutoRelevelMsg";
	
	/**The name of the message sent in response to the block autorelevel request*/
	public static final String REPLY_BLOCK_AUTO_RELEVEL_MSG = "replyBlockAutoRelevelMsg";
	
	/**The name of the message used to unblock autorelevel*/
	public static final String UNBLOCK_AUTO_RELEVEL_MSG = "unblockAutoRelevelMsg";
	
	/**The name of the message sent in response to the unblock autorelevel request*/
	public static final String REPLY_UNBLOCK_AUTO_RELEVEL_MSG = "replyUnblockAutoRelevelMsg";

	/** The string ID used to mark messages that send velocity 
	* authority status changes
	*/  public static final String SET_AUTHORITY_STATUS = "setAuthorityStatus";
	
	/**The conversation ID field*/
	public static final String CONVERSATION_ID_FIELD = "conversationID";
	
	/**The reply to field*/
	public static final String REPLY_TO_FIELD = "replyTo";
	
	/**The name of the topic representing messages *to* the Aurora Accessor*/
	public static final String TO_AURORA_ACCESSOR_TOPIC = "jms/topic.toVAA";
	
	/**The name of the topic representing messages from the servers to the Aurora Accessor*/
	public static final String SERVERS_TO_AURORA_ACCESSOR_TOPIC = "jms/topic.serversToVAA";
	
	/**The name of the topic representing messages from Aurora Accessor to all connected servers*/
	public static final String AURORA_ACCESSOR_TO_SERVERS_TOPIC = "jms/topic.vaaToServers";
		
	/** The name of the topic representing messages from the Aurora Accessor*/
	public static final String FROM_AURORA_ACCESSOR_TOPIC = "jms/topic.fromVAA";

	/** The name of the topic for messages from the Aurora Accessor to Velocity Interfaces */
	public static final String VELOCITY_ACCESSOR_TO_VELOCITY_INTERFACES_TOPIC = "jms/topic.vaaToVAIs";

	/** The name of the topic for messages from the Velocity Interfaces to Aurora Accessor*/
	public static final String VELOCITY_INTERFACES_TO_VELOCITY_ACCESSOR_TOPIC = "jms/topic.vaisToVAA";

}
