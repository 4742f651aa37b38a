/*
 * Serves list, load, save and delete requests from clients for one kind of settings object,
 * described by a SettingsSaveLoadMessageDefinitions. For a message name X from the definitions, it
 * subscribes to "RequestX" and answers the requesting client with "AcceptX" or "RefuseX". Files
 * live under the runtime config directory, in the hub's store folder, then the definitions'
 * subdirectory, then one folder per user name, then the entry name plus the definitions'
 * extension. Listing and loading scan that tree. Saving and deleting build the path directly and
 * reject paths that normalize to outside the subdirectory.
 */
package com.drarator.aurora.networking.metaserver.usersettings;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.settingsexport.SettingsDBEntityInfo;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

class MetaServerUserSettingsLoader<TargetT> {
	private final SettingsSaveLoadMessageDefinitions<TargetT,?> _messageDefns;
	private final CommunicationLink _clientsLink;
	private final MetaServer _metaServer;
	
	public MetaServerUserSettingsLoader(MetaServer metaServer,
										CommunicationLink clientsLink, 
									    SettingsSaveLoadMessageDefinitions<TargetT, ?> messageDefns) {
		_metaServer = metaServer;
		_clientsLink = clientsLink;
		_messageDefns = messageDefns;
		init();
	}

	private void init() {
		// Subscriptions are made in the constructor, so the loader starts handling requests as
		// soon as it exists.
		_clientsLink.subscribe(new RequestListSubscriber(), "Request" + _messageDefns.getListMessage());
		_clientsLink.subscribe(new RequestLoadSubscriber(), "Request" + _messageDefns.getLoadMessage());
		_clientsLink.subscribe(new RequestSaveSubscriber(), "Request" + _messageDefns.getSaveMessage());
		_clientsLink.subscribe(new RequestDeleteSubscriber(), "Request" + _messageDefns.getRemoveMessage());
		
	}
	
	private class RequestListSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// replyTo identifies the client. If the MetaServer does not know it, no reply is sent
			// at all, and the message still counts as received.
			String replyTo = (String)msg.getField("replyTo");
			ClientInfo ci = _metaServer.getClientInfo(replyTo);
			if (ci != null){
				replyList(ci);
			}
			
			return true; //has been received
		}
	}
	
	private class RequestLoadSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String replyTo = (String)msg.getField("replyTo");
			String userName = (String)msg.getField("username");
			String name = (String)msg.getField("name");
			
			ClientInfo ci = _metaServer.getClientInfo(replyTo);
			if (ci != null){
				replyLoad(ci,userName,name);
			}
			
			return true; //has been received
		}
	}
	
	private class RequestSaveSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String replyTo = (String)msg.getField("replyTo");
			String userName = (String)msg.getField("username");
			String name = (String)msg.getField("name");
			// The payload field name comes from the definitions. The cast is unchecked, so a
			// wrongly typed payload only fails later, inside replySave's try block, and gets a
			// Refuse.
			TargetT toSave = (TargetT)msg.getField(_messageDefns.getFieldForMessage());
			
			ClientInfo ci = _metaServer.getClientInfo(replyTo);
			if (ci != null){
				replySave(ci,userName,name,toSave);
			}
			
			return true; //has been received
		}
	}
	
	private class RequestDeleteSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String replyTo = (String)msg.getField("replyTo");
			String userName = (String)msg.getField("username");
			String name = (String)msg.getField("name");
			
			ClientInfo ci = _metaServer.getClientInfo(replyTo);
			if (ci != null){
				replyDelete(ci,userName,name);
			}
			
			return true; //has been received
		}
	}

	/**
	 * Re-reads the config path on every call, so each request resolves the directory afresh.
	 */
	private File getRootDir() {
		final String runtimeDir = _metaServer.getConfig().getFullPath("RuntimeConfigDir");
		return new File(runtimeDir, MetaServerUserSettingsHub.USER_SETTINGS_DIR);
	}

	/**
	 * Walks subdirectory/userName/file and keeps regular files whose lower-cased name ends in "."
	 * plus the extension. Non-directories at the user level are skipped, and a missing
	 * subdirectory gives an empty list.
	 */
	private List<SettingsDBEntityInfo> buildList() {
		final List<SettingsDBEntityInfo> list = Lists.<SettingsDBEntityInfo>newArrayList();
		final String ext = _messageDefns.getExtension();
		final File settingsDir = new File(getRootDir(),_messageDefns.getSubDirectory());
		if(!settingsDir.exists() || !settingsDir.isDirectory()) return list;
		
		final File[] userDirs = settingsDir.listFiles();
		for (final File userDir : userDirs) {
			if (!userDir.isDirectory()) continue;
			
			final String userName = userDir.getName();
			final File[] settingsFiles = userDir.listFiles();
			for (final File settingsFile : settingsFiles) {
				if (settingsFile.isFile() && settingsFile.getName().toLowerCase().endsWith('.'+ext)) {
					String entityName = settingsFile.getName();
					// Strips the extension and its dot. For example, with extension "ext",
					// "Plot.ext" has length 8, and removing 3 + 1 characters leaves "Plot".
					entityName = entityName.substring(0,entityName.length() - ext.length() - 1);
					list.add(new SettingsDBEntityInfo(entityName, userName, settingsFile));
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds the file path without touching the disk. The normalized target must lie strictly
	 * inside the normalized subdirectory.
	 */
	private File buildSaveFile(String userName,String fileName) {
		final File settingsDir = new File(getRootDir(),_messageDefns.getSubDirectory());
		final File userDir = new File(settingsDir,userName);
		final File settingsFile = new File(userDir,fileName + "." + _messageDefns.getExtension());
		final Path basePath = settingsDir.toPath().toAbsolutePath().normalize();
		final Path targetPath = settingsFile.toPath().toAbsolutePath().normalize();
		// Example: user "alice" with name "p" gives .../sub/alice/p.ext and passes. User ".." with
		// name "p" normalizes to .../p.ext, which is outside sub, so the method throws and the
		// caller answers Refuse.
		if (!targetPath.startsWith(basePath) || targetPath.equals(basePath)) {
			throw new IllegalArgumentException("Settings file outside of settings directory: " + userName + "/" + fileName);
		}
		return settingsFile;
	}

	/**
	 * Any failure while scanning sends Refuse first, and then hands the error to the central
	 * handler.
	 */
	private void replyList(ClientInfo ci) {
		try{
			final List<SettingsDBEntityInfo> list = buildList();
			final AuroraMessage reply = new AuroraMessage("Accept" + _messageDefns.getListMessage());
			reply.setField("list", list);
			
			_metaServer.sendMsgToClient(reply, ci);
		}catch(Throwable thr){
			final AuroraMessage reply = new AuroraMessage("Refuse" + _messageDefns.getListMessage());
			_metaServer.sendMsgToClient(reply, ci);
			CentralExceptionHandler.
				getInstance(CentralExceptionHandler.AppSystem.META_SERVER).
				handleException(thr);
		}
	}

	private void replyLoad(ClientInfo ci,String userName,String name) {
		//find settings file:
		File file = null;
		// Looks the entry up by exact name and user through buildList, so only files that listing
		// would show can be loaded. Objects.equal lets a null name or user match only null.
		for (final SettingsDBEntityInfo candidate : buildList()) {
			if (Objects.equal(name,candidate.getName()) && Objects.equal(userName, candidate.getUserName())) {
				file = candidate.getFile();
				break;
			}
		}
		
		Object loaded = null;
		if (file != null) {
			try {
				loaded = SettingsExportFileHandler.getInstance().readSettingsObject(file); 
			} catch (Throwable e) {
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER).handleException(e);
			}
		}
		
		AuroraMessage replyMsg;
		// A missing entry, a read exception and a read that returns null all produce Refuse with
		// no payload.
		if (loaded != null) {
			replyMsg = new AuroraMessage("Accept" + _messageDefns.getLoadMessage());
			replyMsg.setField(_messageDefns.getFieldForMessage(), loaded);
		} else{
			replyMsg = new AuroraMessage("Refuse" + _messageDefns.getLoadMessage());
		}
		
		_metaServer.sendMsgToClient(replyMsg, ci);
	}

	private void replySave(ClientInfo ci,String userName, String name, TargetT toSave) {
		try{
			// The user name is stamped into the object before it is written, so the stored file
			// carries the requesting user's name.
			_messageDefns.setUserName(userName, toSave);
			
			final File saveFile = buildSaveFile(userName, name);
			// Creates the user folder on first save for that user. Writing then overwrites any
			// existing file with the same name.
			saveFile.getParentFile().mkdirs();
			SettingsExportFileHandler.getInstance().writeSettingsObject(toSave, saveFile);
			final AuroraMessage replyMsg = new AuroraMessage("Accept" + _messageDefns.getSaveMessage());
			_metaServer.sendMsgToClient(replyMsg, ci);
		}catch(Throwable e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER).handleException(e);
			final AuroraMessage replyMsg = new AuroraMessage("Refuse" + _messageDefns.getSaveMessage());
			_metaServer.sendMsgToClient(replyMsg, ci);
		}
	}

	private void replyDelete(ClientInfo ci,String userName, String name) {
		try{
			final File saveFile = buildSaveFile(userName, name);
			// The return value of delete is not checked, so a name with no file still gets Accept.
			// Only an exception, such as the path check failing, gives Refuse.
			saveFile.delete();
			final AuroraMessage replyMsg = new AuroraMessage("Accept" + _messageDefns.getRemoveMessage());
			_metaServer.sendMsgToClient(replyMsg, ci);
		}catch(Throwable e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER).handleException(e);
			final AuroraMessage replyMsg = new AuroraMessage("Refuse" + _messageDefns.getRemoveMessage());
			_metaServer.sendMsgToClient(replyMsg, ci);
		}
	}


	
}
