/*
 * Routes save and load messages straight to the subscriber registered for each message's
 * "filename" extension and counts the dispatched messages per file. Each completion callback
 * lowers that count, and at zero a COMPLETE_LOAD or COMPLETE_SAVE message is sent with the file's
 * stored type index. After the archive is written, a user file saved with the FILE strategy is
 * reopened and checked for "sca" and "gui" entries, and the result goes out as a verification
 * message. Each constructor stores itself in a static field that getInstance returns, and every
 * save completion records a timestamp.
 */
package com.drarator.aurora.filing.filer;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.guiinfo.conversions.GuiInfoVersionRelations;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectDispatchFileManager extends FileManager
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DirectDispatchFileManager.class);

	/**
	 * Assigned by both constructors, so getInstance returns the most recently constructed manager,
	 * or null before any.
	 */
	static DirectDispatchFileManager _instance;

	/**
	 * Both version strings feed getCurrVersion and getPrevVersion through
	 * VersionHandler.createDefaultVersionMap; being non-final, they can be reassigned at run time.
	 */
	public static String CURRENT_VERSION = "41";
	public static String PREV_VERSION = "41";
	public static final String CONVERSION_PACKAGE = "com.drarator.aurora.filing.filer.guiinfo.conversions";

	/**
	 * Message type built by sendFileSaveVerificationMsg; the three PARAM constants below are its
	 * field names.
	 */
	public static final String FILE_SAVE_VERIFICATION_MSG = "ClientFileSaveVerification";
	public static final String VERIFICATION_SUCCESS_PARAM = "success";
	public static final String VERIFICATION_TIMESTAMP_PARAM = "timestamp";
	public static final String VERIFICATION_DESCRIPTION_PARAM = "description";

	public static final String CONTEXT = "Client";

	/**
	 * Maps an extension to the subscriber registered for it; tryDirectDispatch looks it up by the
	 * message's "filename" field.
	 */
	protected Map<String, Subscriber> _clientMap;
	/**
	 * Single counter for the latest dispatch, reset to 0 at the start of each dispatch and
	 * decremented by every completion, unlike the per-file counts in _activeMap.
	 */
	protected int _numActive;

	protected String _fileName;

	/**
	 * Filename to the number of dispatched messages whose completion has not yet arrived.
	 */
	protected HashMap<String, Integer> _activeMap;
	/**
	 * Filename to the type index given at dispatch; closeLoad and closeSave read it to fill
	 * "destroybox" and "savetype".
	 */
	protected HashMap<String, Integer> _typeMap;

	/**
	 * Wall-clock millis of the last decrementSaving call; 0 until the first one.
	 */
	protected long _lastSavingCompletion;

	public DirectDispatchFileManager(Dispatcher dispatcher, ConfigObject config, String managerId)
	{
		super(dispatcher, config, managerId);
		_clientMap = new HashMap<String, Subscriber>();
		_activeMap = new HashMap<String, Integer>();
		_typeMap = new HashMap<String, Integer>();
		_lastSavingCompletion = 0;
		_instance = this;
	}

	public DirectDispatchFileManager(Dispatcher dispatcher, ConfigObject config, MessageConverter messageConverter,
			String managerId)
	{
		super(dispatcher, config, messageConverter, managerId);
		_clientMap = new HashMap<String, Subscriber>();
		_activeMap = new HashMap<String, Integer>();
		_typeMap = new HashMap<String, Integer>();
		_lastSavingCompletion = 0;
		_instance = this;
	}

	public static DirectDispatchFileManager getInstance()
	{
		return _instance;
	}

	@Override
	public void decrementSaving()
	{
		// Stamped before delegating, so the time is recorded even if the base call ends the saving
		// state.
		_lastSavingCompletion = System.currentTimeMillis();
		super.decrementSaving();
	}

	/**
	 * Returns 0 while a save is running, otherwise the millis since the last completion; before
	 * any completion the stamp is 0, so the result is the current epoch time.
	 */
	public long getTimeSinceSaveCompletion()
	{
		if (isSaving())
			return 0;
		long currTime = System.currentTimeMillis();
		long timeSinceSave = currTime - _lastSavingCompletion;
		return timeSinceSave;
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg)
	{
		return super.receiveMsg(msg);
	}

	@Override
	protected boolean hasCriticalComponents()
	{
		return true;
	}

	/**
	 * The instance reference is set in the constructors, so this hook does nothing.
	 */
	@Override
	protected void setInstance()
	{
	}

	@Override
	protected void init(ConfigObject config)
	{
		// Both flags are cleared before super.init(config), so they are already false while the
		// base initialisation runs.
		_checkFileInUse = false;
		_informUserOfFileProblem = false;
		super.init(config);
	}

	@Override
	protected CentralExceptionHandler.AppSystem getAppSystem()
	{
		return CentralExceptionHandler.AppSystem.CLIENT;
	}

	@Override
	protected void trySetBackupStatus(Integer backupStatus)
	{
	}

	@Override
	protected void dispatchSaveMessages(List<AuroraMessage> saveMessages, String filename, String username, int typeIndex, SelectedPreferences.IoStrategy primaryStrategy, long time)
	{
		_numActive = 0;
		_fileName = filename;

		_typeMap.put(filename, typeIndex);
		for (AuroraMessage message : saveMessages)
		{
			// Null entries are skipped and not counted, so they never hold a save open.
			if (message == null)
				continue;

			// Conversion happens before dispatch; tryDirectDispatch raises _numActive only when a
			// subscriber is found for the message.
			convertMessageType(message);
			tryDirectDispatch(message);
		}

		// Stored per filename; completeStandardSave counts this down and closes the save when it
		// reaches 0. If no message was dispatched the save is closed right away.
		_activeMap.put(filename, _numActive);

		if (_numActive == 0)
			closeSave(filename, username, primaryStrategy, time);
	}

	@Override
	protected void dispatchLoadMessages(AuroraMessage[] loadMessages, String filename, int numMsgs,
			String waitMsg, int typeIndex, Boolean loadSuccessful)
	{
		_numActive = 0;

		_typeMap.put(filename, typeIndex);

		// Clear the model before the loaded messages are dispatched.
		if (typeIndex == USER_FILE_INDEX)
		{
			clearModel();
		}

		for (AuroraMessage message : loadMessages)
		{
			if (message == null)
				continue;

			convertMessageType(message);
			tryDirectDispatch(message);
		}

		// Example: three messages, one with an unregistered extension, store 2 here; two
		// completeStandardLoad calls bring it to 0 and trigger closeLoad.
		_activeMap.put(filename, _numActive);

		if (_numActive == 0)
			closeLoad(filename);
	}

	@Override
	protected void completeStandardLoad(AuroraMessage msg)
	{
		super.completeStandardLoad(msg);

		_numActive--;

		// The "parent file" field must equal the filename used as the key at dispatch; an unknown
		// name is ignored, though _numActive has already been decremented.
		String filename = (String) msg.getField("parent file");

		Integer active = _activeMap.get(filename);

		if (active == null)
			return;

		active--;
		_activeMap.put(filename, active);

		// Only the exact step to 0 closes the load; extra completions for the same file go
		// negative without closing again.
		if (active == 0)
		{
			closeLoad(filename);
		}
	}

	protected void closeLoad(String filename)
	{
		// Unboxed to int, so the filename must already have been recorded by a dispatch call.
		int typeIndex = _typeMap.get(filename);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filename", filename);
		params.put("ioStrategy", SelectedPreferences.IoStrategy.FILE);
		// "destroybox" is true only for the last file type, index NUM_FILE_TYPES - 1.
		params.put("destroybox", typeIndex == NUM_FILE_TYPES - 1);
		params.put("translated", Boolean.TRUE);
		AuroraMessage completeMsg = new AuroraMessage(COMPLETE_LOAD, params);
		sendMessage(completeMsg);
	}

	@Override
	protected void completeStandardSave(AuroraMessage msg)
	{
		super.completeStandardSave(msg);

		_numActive--;

		String filename = (String) msg.getField("parent file");

		Integer active = _activeMap.get(filename);

		if (active == null)
			return;

		active--;
		_activeMap.put(filename, active);

		if (active == 0)
		{
			// These values come from the final completion message for the file, not from anything
			// stored at dispatch.
			SelectedPreferences.IoStrategy primaryStrategy = (SelectedPreferences.IoStrategy) msg.getField(PRIMARY_IO_STRATEGY);
			String username = (String) msg.getField(USERNAME_PARAM);
			Long saveTime = (Long) msg.getField(TIME_PARAM);
			closeSave(filename, username, primaryStrategy, saveTime);
		}
	}

	protected void closeSave(String filename, String username, SelectedPreferences.IoStrategy primaryStrategy, Long saveTime)
	{
		// Reports "ioStrategy" as FILE whatever the caller used; the caller's strategy travels
		// separately under PRIMARY_IO_STRATEGY.
		AuroraMessage completeMsg = new AuroraMessage(COMPLETE_SAVE);
		int typeIndex = _typeMap.get(filename);
		String temp = filename;
		completeMsg.setField("filename", temp);

		completeMsg.setField("destroybox", typeIndex == NUM_FILE_TYPES - 1);
		completeMsg.setField("savetype", typeIndex);
		completeMsg.setField("ioStrategy", SelectedPreferences.IoStrategy.FILE);
		completeMsg.setField(PRIMARY_IO_STRATEGY, primaryStrategy);
		completeMsg.setField(USERNAME_PARAM, username);
		completeMsg.setField(TIME_PARAM, saveTime);

		completeMsg.setField("translated", Boolean.TRUE);
		sendMessage(completeMsg);
	}

	@Override
	protected void finalizeSave(String filename, String username, boolean destroyBox, int typeIndex,
								SelectedPreferences.IoStrategy primaryStrategy, Long saveTime)
	{
		super.finalizeSave(filename, username, destroyBox, typeIndex, primaryStrategy, saveTime);
	}

	@Override
	protected void jarFiles(String fileName, int typeIndex, String folder, SelectedPreferences.IoStrategy primaryStrategy)
	{
		super.jarFiles(fileName, typeIndex, folder, primaryStrategy);

		// Verification runs only after super.jarFiles returns, so it reads the archive as written.
		verifySave(fileName, typeIndex, primaryStrategy);
	}

	private void verifySave(String filename, int typeIndex, SelectedPreferences.IoStrategy primaryStrategy)
	{
		// Other type indexes or strategies send no verification message and leave the progress bar
		// to other code.
		if (primaryStrategy == SelectedPreferences.IoStrategy.FILE && typeIndex == USER_FILE_INDEX)
		{
			System.out.println("Verifying save of " + filename + " starting "
					+ new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_SECS));
			// Each check opens and scans the archive on its own.
			boolean scaExists = checkZipFileForEntry(filename, "sca");
			boolean guiExists = checkZipFileForEntry(filename, "gui");
			if (scaExists && guiExists)
			{
				System.out.println("Verification succeeded " + new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_SECS));
				sendFileSaveVerificationMsg(true, "Saved successfullly.");
			}
			else
			{
				System.out.println("Verification failed " + new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_SECS));

				// Example: with only "gui" missing, the text reads "GUI configuration was not
				// saved..."; with both missing, "Data model and GUI configuration were not
				// saved...".
				List<String> failedFiles = Lists.newArrayList();
				if (!scaExists)
					failedFiles.add("Data model");
				if (!guiExists)
					failedFiles.add("GUI configuration");

				String desc = "<html>" + Joiner.on(" and ").join(failedFiles)
						+ (failedFiles.size() == 1 ? " was" : " were")
						+ " not saved properly for unknown reasons.<br>"
						+ "Please try to save this file again.</html>";
				System.out.println("Verification failed: " + desc);
				sendFileSaveVerificationMsg(false, desc);
			}
		}
	}

	/**
	 * Returns true only if an entry named exactly entryName exists and its data reads to the end
	 * without an IOException; a missing file or unreadable archive is logged and returns false.
	 */
	private boolean checkZipFileForEntry(String fileName, String entryName)
	{
		ZipInputStream zipIn = null;
		try
		{
			zipIn = new ZipInputStream(new FileInputStream(fileName));

			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null)
			{
				if (!entryName.equals(entry.getName()))
					continue;

				// Reading the entry through to its end makes ZipInputStream check its data, so a
				// corrupt entry raises an IOException and yields false instead of true.
				byte[] buffer = new byte[1024];
				int readbytes = 0;
				BufferedInputStream bufIn = new BufferedInputStream(zipIn);
				while ((readbytes = bufIn.read(buffer)) != -1)
				{
				}
				return true;
			}
			return false;
		}
		catch (IOException e)
		{
			LOGGER.error("While verifying zip file contents", e);
			return false;
		}
		finally
		{
			// Closing the ZipInputStream also closes the FileInputStream it wraps; a failure here
			// is only logged and does not change the returned result.
			try
			{
				if (zipIn != null)
					zipIn.close();
			}
			catch (IOException e)
			{
				LOGGER.error("While closing zip file", e);
			}
		}
	}

	private void sendFileSaveVerificationMsg(boolean success, String desc)
	{
		AuroraMessage msg = new AuroraMessage(FILE_SAVE_VERIFICATION_MSG);
		msg.setField(VERIFICATION_SUCCESS_PARAM, success);
		msg.setField(VERIFICATION_DESCRIPTION_PARAM, desc);
		msg.setField(VERIFICATION_TIMESTAMP_PARAM, new Date());
		// Sent directly through _dispatcher.acceptMsg, and the progress bar is destroyed after
		// both success and failure.
		_dispatcher.acceptMsg(msg);

		destroyProgressBar();
	}

	@Override
	protected String getProgressMessageFileSuffix()
	{
		return " GUI data";
	}

	/**
	 * Uses two lookups: extension to base subscriber in _clientMap, then base subscriber to
	 * wrapper in _clientHash. If either is missing, the message is dropped without being counted.
	 * The count is raised before delivery, so a subscriber that throws still counts, and its
	 * exception goes to the CLIENT handler, leaving the remaining messages to be dispatched.
	 */
	protected void tryDirectDispatch(AuroraMessage message)
	{
		Subscriber baseClient;
		String ext = (String) message.getField("filename");
		baseClient = _clientMap.get(ext);
		if (baseClient == null)
		{
			return;
		}
		Subscriber huskedClient = _clientHash.get(baseClient);
		if (huskedClient == null)
		{
			return;
		}
		_numActive++;
		try
		{
			huskedClient.receiveMsg(message);
		}
		catch (Throwable thr)
		{
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(thr);
		}
	}

	@Override
	protected void registerClient(Subscriber client, String extension)
	{
		super.registerClient(client, extension);
		// A later registration under the same extension replaces the earlier subscriber here.
		_clientMap.put(extension, client);
	}

	@Override
	public void unregisterClientInternal(Subscriber client)
	{
		super.unregisterClientInternal(client);

		// Only the first extension mapped to the client is removed; returning right after remove
		// stops iteration over the key set that was just modified.
		for (String ext : _clientMap.keySet())
		{
			if (_clientMap.get(ext).equals(client))
			{
				_clientMap.remove(ext);
				return;
			}
		}
	}

	@Override
	protected Map<String, String> getCurrVersion()
	{
		return VersionHandler.createDefaultVersionMap(CURRENT_VERSION);
	}

	@Override
	protected Map<String, String> getPrevVersion()
	{
		return VersionHandler.createDefaultVersionMap(PREV_VERSION);
	}

	@Override
	protected VersionHandler createVersionHandler()
	{
		return new VersionHandler(new GuiInfoVersionRelations(), true, CONVERSION_PACKAGE);
	}

	@Override
	protected CentralExceptionHandler getExceptionHandler()
	{
		return CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT);
	}

	@Override
	protected void clearModel()
	{
	}

	@Override
	protected boolean replaceOld(int typeIndex, SelectedPreferences.IoStrategy primaryStrategy)
	{
		// True for the program file type or a database primary strategy; e.g. a user file saved
		// with FILE gives false.
		return typeIndex == PROG_FILE_INDEX
				|| primaryStrategy == SelectedPreferences.IoStrategy.DATABASE;
	}
}
