/*
 * Serves the user-profile model to clients over messaging. receiveMsg finds the sender's reply
 * link from its replyTo name. For an init-info request it answers with the license count, the
 * profile model and the program lists; for anything else it saves the submitted model and logs who
 * changed it. Each reply goes back on that link, and when loading or saving fails the reply
 * carries an "exception" field, so the client learns of the failure from the reply. The two
 * administrator checks reload the profiles on every call, and all methods that touch the profile
 * file are synchronized on this server.
 */
package com.drarator.aurora.networking.userprofile.server;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.userprofile.ProgramInfo;
import com.drarator.aurora.networking.userprofile.UserListModel;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.networking.userprofile.UserProfileFileHandler;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Contains user management utility methods */
public class UserListServer implements Subscriber {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserListServer.class);

	public static final String MESSAGES_FILENAME = "userListMessages.txt";;
	public static final String REQUEST_INIT_INFO_MSG = "requestULInitInfo";
	public static final String REPLY_INIT_INFO_MSG = "replyULInitInfo";
	public static final String SAVE_MODEL_MSG = "saveModel";
	public static final String REPLY_SAVE_MODEL_MSG = "replySaveModel";
	public static final String MODEL_PARAM = "model";
	public static final String USERNAME_PARAM = "username";
	public static final String CHANGE_INFO_PARAM = "change info";

	/**
	 * Save events and save failures are appended to this log file.
	 */
	RoleManagerLogHelper _logger = new RoleManagerLogHelper("logs//Role Manager Updates.txt");
	protected ClientMapper clientMapper;
	protected ProgramInfoLoader programLoader;

	public UserListServer(String brokerUrl, String runtimeDir, ClientMapper mapper) {
		clientMapper = mapper;
		programLoader = new ProgramInfoLoader(runtimeDir);
		try {
			// Message types are loaded from a resource next to this class. A failure is only
			// logged, and construction goes on.
			AuroraMessageType.loadMessageTypes(UserListServer.class.getResource(MESSAGES_FILENAME));
		} catch (Exception e) {
			LOGGER.error("Could not load user list management messages in UserListServer", e);
		}
	}

	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();
		String replyToName = (String) msg.getField("replyTo");
		CommunicationLink replyToLink = clientMapper.getLink(replyToName);
		// A message from a sender with no known link is dropped without a reply.
		if (replyToLink != null) {
			if (REQUEST_INIT_INFO_MSG.equals(msgName)) {
				sendInitInfo(replyToLink);
			} else {
				// Every message other than init info is handled as a save request.
				UserListModel model = (UserListModel) msg.getField(MODEL_PARAM);
				String username = (String) msg.getField(USERNAME_PARAM);
				List<String> changes = (List<String>) msg.getField(CHANGE_INFO_PARAM);
				saveModel(model, username, changes, replyToLink);
			}
		}
		return false;
	}

	protected synchronized void sendInitInfo(CommunicationLink sendToLink) {
		Map<String, Object> data = new HashMap<>();

		AuroraMessage replyMsg = new AuroraMessage(REPLY_INIT_INFO_MSG, data);

		try {
			int licenseCount = LicenseFileHandler.getLicenseCount();
			UserListModel model = UserProfileFileHandler.getInstance().loadUserProfiles();
			// A null model, meaning no stored profiles, is replaced by an empty one rather than
			// treated as an error.
			if (model == null) {
				model = new UserListModel();
			}
			Map<String, List<ProgramInfo>> programs = programLoader.loadPrograms();
			// All three loads run before any put, so if one throws, the reply holds only the
			// exception.
			data.put("licenseCount", licenseCount);

			data.put("model", model);
			data.put("programs", programs);
		} catch (Exception e) {
			e.printStackTrace();
			data.put("exception", e);
		}

		// The reply is sent both on success and on failure.
		sendToLink.sendOutgoingMessage(replyMsg);
	}

	/** Sets the user profile model */
	protected synchronized void saveModel(UserListModel model, String username, List<String> changes,
			CommunicationLink sendToLink) {
		Exception exception = null;

		try {

			// output model to model file
			UserProfileFileHandler.getInstance().saveUserProfiles(model);

			/* record the changes to the repository log file with the date and user making the changes. */
			_logger.logText("user_configuratons updated "
					+ new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS) + " by " + username);
			// The header line with timestamp and username comes first, followed by the change
			// descriptions.
			_logger.logText(changes);
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;

			// The failure text also goes into the log.
			_logger.logText(e.toString());
		}

		Map<String, Object> data = new HashMap<>();
		// On success the data is empty, so the client tells success from failure by whether the
		// "exception" key is present.
		if (exception != null) {
			data.put("exception", exception);
		}

		AuroraMessage msg = new AuroraMessage(REPLY_SAVE_MODEL_MSG, data);
		sendToLink.sendOutgoingMessage(msg);
	}

	/** Determines if a given user can alter the system's user profiles */
	public synchronized boolean isUserAdministrator(String username, String password) {
		// Returns false when there is no model, no record for the username, or loading throws;
		// otherwise it returns the record's user-manager flag.
		try {
			UserListModel model = UserProfileFileHandler.getInstance().loadUserProfiles();
			if (model == null) {
				return false;
			}
			UserListRecord record = model.getRecordByID(username);
			if (record == null) {
				return false;
			}
			return record.isUserManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Determines if a given user is an Aurora Administrator */
	public synchronized boolean isAuroraAdministrator(String username, String password) {
		// Works like isUserAdministrator, but returns the record's Aurora-manager flag.
		try {
			UserListModel model = UserProfileFileHandler.getInstance().loadUserProfiles();
			if (model == null) {
				return false;
			}
			UserListRecord record = model.getRecordByID(username);
			if (record == null) {
				return false;
			}
			return record.isAuroraManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
