/*
 * Builds the messages exchanged with the metaserver about UI defaults: the type names are
 * constants, and factory methods attach the payload fields. Save and update messages carry the
 * same two fields, "user_defaults" and "user_defaults_checksum", which UIDefaultsManager reads
 * from incoming messages. The list reply uses the reply type that UIDefaultsManager waits for.
 */
package com.drarator.aurora.ui.logic.defaults;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry;

import java.util.Map;

public class UIDefaultsMessages {
	public static final String SAVE_UI_DEFAULTS_MESSAGE = "SaveUIDefaults";
	public static final String CLEAR_UI_DEFAULTS_MESSAGE = "ClearUIDefaults";
	public static final String UPDATE_UI_DEFAULTS_MESSAGE = "UpdateUIDefaults";
	
	public static final String LIST_UI_DEFAULTS_FILES_MESSAGE = "ListUIDefaultsFiles";
	
	public static final String LOAD_DIFFERENT_UI_DEFAULTS_MESSAGE = "LoadDifferentUIDefaults";
	
	public static AuroraMessage newSaveMessage(byte[] byteFile, long checksum) {
		AuroraMessage msg = new AuroraMessage(SAVE_UI_DEFAULTS_MESSAGE);
		msg.setField("user_defaults", byteFile);
		msg.setField("user_defaults_checksum", checksum);
		return msg;
	}
	
	public static AuroraMessage newClearMessage() {
		return new AuroraMessage(CLEAR_UI_DEFAULTS_MESSAGE);
	}
	
	/**
	 * Field names must stay equal to those read by UIDefaultsManager's update subscriber and its
	 * initializeUserDefaults.
	 */
	public static AuroraMessage newUpdateMessage(byte[] byteFile, long checksum) {
		AuroraMessage msg = new AuroraMessage(UPDATE_UI_DEFAULTS_MESSAGE);
		msg.setField("user_defaults", byteFile);
		msg.setField("user_defaults_checksum", checksum);
		return msg;
	}
	
	public static AuroraMessage newListDefaultsFilesMessage() {
		return new AuroraMessage(LIST_UI_DEFAULTS_FILES_MESSAGE);
	}
	
	public static AuroraMessage newReplyListDefaultsFilesMessage(MetaServerUserDefaultsRegistry.UserDefaultsNode root, MetaServerUserDefaultsRegistry.UserDefaultsNode userNode) {
		// The reply type is a literal rather than a constant and must equal the string passed to
		// MessageQueryHelper in UIDefaultsManager.listFilesOnMetaServer.
		AuroraMessage msg = new AuroraMessage("ReplyListUIDefaultsFiles");
		msg.setField("root", root);
		msg.setField("user", userNode);
		return msg;
	}

	public static AuroraMessage newLoadDifferentUIDefaults(Map<String, String> properties) {
		AuroraMessage msg = new AuroraMessage(LOAD_DIFFERENT_UI_DEFAULTS_MESSAGE);
		// The map is stored under "properties" exactly as passed.
		msg.setField("properties", properties);
		return msg;
	}
}
