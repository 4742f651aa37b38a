/*
 * Exports each user settings object stored in the database to a file under the runtime config
 * directory. main loads the message type definitions, starts the messaging core and Hibernate,
 * builds the database interfaces, and starts the dispatch manager on a separate thread. For each
 * definition in MetaServerUserSettingsHub.MESSAGE_DEFNS it then asks for the stored entities with
 * listEntities, fetches each one with loadEntity, and writes it with saveEntity. Both queries are
 * request/reply messages over the core dispatcher, and the messaging thread is started before the
 * loop that sends them. Entities that fail to load are logged and skipped, and the dispatch
 * manager is stopped at the end.
 */
package com.drarator.boeing.database.util;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.BasicDispatchManager;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.DispatchManager;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceImpl;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.settingsexport.CriteriaCoordinatorDBInterface;
import com.drarator.aurora.database.settingsexport.CriteriaModelDBInterface;
import com.drarator.aurora.database.settingsexport.GanttConfigurationDBInterface;
import com.drarator.aurora.database.settingsexport.LabelManagerDBInterface;
import com.drarator.aurora.database.settingsexport.SettingsDBEntityInfo;
import com.drarator.aurora.database.settingsexport.TabularConfigurationDBInterface;
import com.drarator.aurora.database.settingsexport.UISessionDBInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserSettingsHub;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;
import com.drarator.boeing.database.settingsexport.CmadConfigurationDBInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UISettingsDBToFileConverter
{
	
	public static void main(String[] args) throws FileNotFoundException, IOException
	{
		// All five message type resources are loaded before messaging is initialised or any
		// message is created.
		AuroraMessageType.loadMessageTypes(ClassLoader.getSystemResource("com/drarator/aurora/messaging/messages.txt"));
		AuroraMessageType.loadMessageTypes(ClassLoader.getSystemResource("com/drarator/aurora/messages.txt"));
		AuroraMessageType.loadMessageTypes(ClassLoader.getSystemResource("com/drarator/aurora/database/messages.txt"));
		AuroraMessageType.loadMessageTypes(ClassLoader.getSystemResource("com/drarator/aurora/database/settingsexport/messages.txt"));
		AuroraMessageType.loadMessageTypes(ClassLoader.getSystemResource("com/drarator/boeing/messages.txt"));

		ConfigObject config = AuroraEntry.parseCommandLine(args);
	
		CentralExceptionHandler ceh = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER);
		MessagingFacade.initializeSubsystem(config, MessagingFacade.DispatcherType.CORE);
		// Database credentials and URL come from the DatabaseUser, DatabasePassword and
		// DatabaseUrl config parameters.
		CoreFacade.setDatabaseUsername(config.getStringParam("DatabaseUser"));
		CoreFacade.setDatabasePassword(config.getStringParam("DatabasePassword"));
		CoreFacade.setDatabaseUrl(config.getStringParam("DatabaseUrl"));
		
		CommunicationLink link = new SingleVMLink(false, ceh);
		final Dispatcher dispatcher = MessagingFacade.coreDispatcher();

		final DispatchManager dispatchManager = new BasicDispatchManager(dispatcher);
		dispatchManager.initialize(config);
		
		try
		{
			HibernateUtil.init(new BoeingHibernateConfigFactory());
		}
		catch (AuroraException e1)
		{
			e1.printStackTrace();
			return;
		}
		
		final DatabaseHandler dbh = new DatabaseHandler();
		DatabaseInterface dbi = new DatabaseInterfaceImpl(link, dbh, ceh, config);
		CoreFacade.setDatabaseInterface(dbi);
		// No reference to these objects is kept; each is built only from dbi, so any effect they
		// have must come from their constructors.
		new UISessionDBInterface(dbi);
		new TabularConfigurationDBInterface(dbi);
		new LabelManagerDBInterface(dbi);
		new GanttConfigurationDBInterface(dbi);
		new CriteriaModelDBInterface(dbi);
		new CriteriaCoordinatorDBInterface(dbi);
		new CmadConfigurationDBInterface(dbi);
		// manage() runs on its own thread, so the main thread can sit in
		// MessageQueryHelper.sendMessage waiting for replies while messages are dispatched.
		new Thread("Messaging Thread")
		{
			@Override
			public void run()
			{
				dispatchManager.manage();
			}
		}.start();
		
		// Each definition supplies its list, load and field names, its file extension and its
		// subdirectory; entities are exported one at a time, in the order the list reply gives
		// them.
		for (SettingsSaveLoadMessageDefinitions<?, ?> defn : MetaServerUserSettingsHub.MESSAGE_DEFNS) {
			List<SettingsDBEntityInfo> dbEntityList = listEntities(dispatcher, defn);
			for (SettingsDBEntityInfo dbEntity : dbEntityList) {
				Object loadedObj = loadEntity(dispatcher, defn, dbEntity);
				if (loadedObj==null) {
					continue;
				}
				
				saveEntity(config, dbEntity, defn, loadedObj);
			}
		}
		
		dispatchManager.stop();
	}

	/**
	 * Writes one loaded object to
	 * runtimeDir/usersettings_store/<subdirectory>/<user>/<name>.<extension> and picks a new name
	 * rather than overwriting. A null user or entity name becomes "unnamed user" or "unnamed
	 * <extension>".
	 */
	private static void saveEntity(ConfigObject config, SettingsDBEntityInfo dbEntity, SettingsSaveLoadMessageDefinitions<?, ?> defn, Object loadedObj) throws FileNotFoundException, IOException
	{
		String username = MoreObjects.firstNonNull(dbEntity.getUserName(), "unnamed user");
		String entityname = MoreObjects.firstNonNull(dbEntity.getName(), "unnamed "+defn.getExtension());
		{ // scrubbing input
			// Only the entity name is scrubbed. Each change is printed as old-->new so renamed
			// entries can be traced.
			String safeEntityName = scrubEntryName(entityname);
			if (!entityname.equals(safeEntityName)) {
				System.out.println(entityname+"-->"+safeEntityName);
				entityname = safeEntityName;
			}
		}
		
		String runtimeDir = config.getFullPath("RuntimeConfigDir");
		String path = Joiner.on(File.separator).join(runtimeDir, "usersettings_store", defn.getSubDirectory(), username, entityname);
		File uniqueFile = new File(path+"."+defn.getExtension());
		// If the plain name is taken, numbered names are tried from 2 upward with at least three
		// digits: report.ext, then report-002.ext, then report-003.ext, until one does not exist.
		// UISettingsStoreDeleteDuplicates later compares names in this pattern.
		int i = 2;
		while (uniqueFile.exists()) {
			NumberFormat nf = NumberFormat.getIntegerInstance();
			nf.setMinimumIntegerDigits(3);
			uniqueFile = new File(path+"-"+nf.format(i)+"."+defn.getExtension());
			i++;
		}
		// Creates the subdirectory and user folders the first time they are needed.
		uniqueFile.getParentFile().mkdirs();
		
		SettingsExportFileHandler.getInstance().writeSettingsObject(loadedObj, uniqueFile);
	}

	/**
	 * Replaces each of the characters | \ / * " < > ? with '-', so "a/b?c" becomes "a-b-c".
	 */
	private static String scrubEntryName(String entryname) {
		entryname = entryname.replace('|', '-');
		entryname = entryname.replace('\\', '-');
		entryname = entryname.replace('/', '-');
		entryname = entryname.replace('*', '-');
		entryname = entryname.replace('"', '-');
		entryname = entryname.replace('<', '-');
		entryname = entryname.replace('>', '-');
		entryname = entryname.replace('?', '-');
		return entryname;
	}

	/**
	 * Sends Request<load message> carrying the entity id and waits for the Accept or Refuse reply.
	 * It returns the object held in the definition's field, or null for a missing or refused
	 * reply, which main treats as a skip.
	 */
	private static Object loadEntity(Dispatcher dispatcher, SettingsSaveLoadMessageDefinitions<?, ?> defn, SettingsDBEntityInfo dbEntity) {
		AuroraMessage reqLoadMsg = new AuroraMessage("Request"+defn.getLoadMessage());
		reqLoadMsg.setField("id", dbEntity.getId());
		
		MessageQueryHelper messenger = new MessageQueryHelper(dispatcher, Arrays.asList("Accept"+defn.getLoadMessage(),"Refuse"+defn.getLoadMessage()));
		AuroraMessage accLoadMsg = messenger.sendMessage(reqLoadMsg);
		if (accLoadMsg==null)
		{
			System.out.println("Load message result was null");
			System.err.println("Error loading: "+defn.getSubDirectory()+", id = "+dbEntity.getId()+", name = "+dbEntity.getName()+", username = "+dbEntity.getUserName());
			return null;
		}
		// Reply names are told apart by their prefix, which matches the two names the helper was
		// told to wait for.
		if (accLoadMsg.getMsgName().startsWith("Refuse"))
		{
			System.err.println("Error loading: "+defn.getSubDirectory()+", id = "+dbEntity.getId()+", name = "+dbEntity.getName()+", username = "+dbEntity.getUserName());
			return null;
		}
		
		Object loadedObj = accLoadMsg.getField(defn.getFieldForMessage());
		return loadedObj;
	}

	/**
	 * Returns the "list" field of an Accept reply. For any other reply it returns an empty list,
	 * so the loop in main moves on to the next definition.
	 */
	private static List<SettingsDBEntityInfo> listEntities(Dispatcher dispatcher, SettingsSaveLoadMessageDefinitions<?, ?> defn) {
		AuroraMessage reqListMsg = new AuroraMessage("Request"+defn.getListMessage());
		
		MessageQueryHelper messenger = new MessageQueryHelper(dispatcher, Arrays.asList("Accept"+defn.getListMessage(),"Refuse"+defn.getListMessage()));
		AuroraMessage accListMsg = messenger.sendMessage(reqListMsg);
		// A null reply is treated like a Refuse: it is logged and the definition is skipped.
		if (accListMsg==null || accListMsg.getMsgName().startsWith("Refuse"))
		{
			System.err.println("Error listing: "+defn.getSubDirectory());
			return Collections.emptyList();
		}
		
		List<SettingsDBEntityInfo> dbEntityList = (List<SettingsDBEntityInfo>)accListMsg.getField("list");
		return dbEntityList;
	}
}
