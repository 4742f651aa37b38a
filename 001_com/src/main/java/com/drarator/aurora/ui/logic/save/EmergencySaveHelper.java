/*
 * Rebuilds an IdDispenser and an ObjectModel from the globals and elements held in the GUI data
 * model, then serializes them into a per-minute emergency folder under the application data
 * directory. doEmergencySave builds the pair with createSpoofedBackEnd and hands it to
 * doEmergencyWrite. doEmergencyWrite creates the inner FileManager subclass, writes the stream
 * with writeEmergencyData and then calls jarEmergencySave. That order matters, because
 * jarEmergencySave finalizes the file at _defaultOutfile that the write step produced.
 */
package com.drarator.aurora.ui.logic.save;

import com.google.common.io.Closeables;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.IdDispenser;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.Map;

public class EmergencySaveHelper
{

	/**
	 * Returns the finished file's path, or null when the GUI model holds no element with a
	 * non-negative id or when the file is not on disk after finalizing.
	 */
	public Path doEmergencySave()
	{
		Pair<IdDispenser, ObjectModel> spoofedBackEnd = createSpoofedBackEnd();
		if (spoofedBackEnd == null)
		{
			System.out.println("Attempt to do emergency save failed; could not spoof back end");
			return null;
		}
		return doEmergencyWrite(spoofedBackEnd.first, spoofedBackEnd.second);
	}

	/**
	 * Creates an IdDispenser and ObjectModel from the current GUI data model.
	 * Returns null if the GUI data model holds no elements.
	 */
	protected Pair<IdDispenser, ObjectModel> createSpoofedBackEnd()
	{
		// Starts at -1 and stays -1 unless some element has an id above -1; the check after the
		// loop treats that case as an empty model.
		long maxId = -1;
		ObjectModel spoofedObjectModel = new ObjectModel();
		SchedulingGuiDataModel uiDataModel = GuiFacade.getGuiDataModel();
		// the globals are collected into a single element with id -1
		ModelElement globalElement = new ModelElement(new Identifier(-1));
		Map<String, Object> globals = uiDataModel.getGlobals();
		for (String globalName : globals.keySet())
		{
			Object globalVal = globals.get(globalName);
			// Each global becomes one property on the -1 element, named after the global and
			// holding its value.
			ElementProperty prop = globalElement.addProperty(globalName, "", false);
			prop.setValue(globalVal);
		}
		spoofedObjectModel.insertElement(globalElement, globalElement.getId());
		for (GuiModelElementWrapper el : uiDataModel.getAllElements())
		{
			Identifier id = el.getId();
			// Tracks the largest id so that the dispenser can start past every id already in use.
			if (id.getLongValue() > maxId)
			{
				maxId = id.getLongValue();
			}
			ModelElement dataEl = el.getModelElement();
			spoofedObjectModel.insertElement(dataEl, id);
		}
		if (maxId == -1)
		{
			return null;
		}
		// For example, ids 3, 7 and 12 leave maxId at 12, so the dispenser is created with 13.
		maxId++;

		IdDispenser dispenser = new IdDispenser((int) maxId);
		return new Pair<>(dispenser, spoofedObjectModel);

	}

	/**
	 * Writes the given IdDispenser and ObjectModel to an emergency save file on
	 * disk, in a folder named after the current date and time.
	 * 
	 * @return the path of the save file, or null if it was not written
	 */
	protected Path doEmergencyWrite(IdDispenser idDispenser, ObjectModel objectModel)
	{
		EmergencySaveFileManager helper = new EmergencySaveFileManager();
		// The boolean result is not checked here; success is reported by jarEmergencySave through
		// whether the output file exists.
		helper.writeEmergencyData(idDispenser, objectModel);
		Path savePath = helper.jarEmergencySave();
		return savePath;
		
	}

	/**
	 * Reuses FileManager's standard save and finalize steps, pointed at a timestamped emergency
	 * folder and an emergency file name.
	 */
	protected class EmergencySaveFileManager extends FileManager
	{
		protected String _defaultOutfile;

		public EmergencySaveFileManager()
		{
			super(null, null, null, null);
			// _tempFolder is inherited and is replaced here by the timestamped folder;
			// writeEmergencyData also builds paths from it.
			_tempFolder = getEmergencySaveFolder();
			String currFile = TitularFileFeedbackTracker.getSingleton().getTitleInfo().getFileName();
			// For example, current file "plan" gives "emergency_save_plan.cmp", "plan.cmp" gives
			// the same name, and no current file gives "emergency_save.cmp".
			String outFile = "emergency_save" + (currFile != null ? "_" + currFile : "");
			if (!outFile.endsWith(".cmp"))
			{
				outFile += ".cmp";
			}
			_defaultOutfile = _tempFolder.toString() + "\\" + outFile;
		}

		protected String getEmergencySaveFolder()
		{
			String dataDir = getAuroraApplicationDataDirectory();
			dataDir += File.separator + ConfigObject.DOMAIN;
			dataDir += File.separator + "emergency";
			// The folder name has minute resolution, so two saves in the same minute share a
			// folder and, for the same current file, a file name. mkdirs creates any missing
			// parents and its result is not checked.
			File emergencyFolder = new File(dataDir + "\\"
					+ new ShaiCalendar(true, true).format("MM_dd_yyyy__HH_mm"));
			emergencyFolder.mkdirs();
			return emergencyFolder.toString();
		}

		@Override
		protected Map<String, String> getCurrVersion()
		{
			return null;
		}

		@Override
		protected Map<String, String> getPrevVersion()
		{
			return null;
		}

		public boolean writeEmergencyData(IdDispenser idDispenser, ObjectModel objectModel)
		{
			// initStandardSave returns a message whose "stream" field holds the ObjectOutputStream
			// written below.
			AuroraMessage saveMessage = initStandardSave(_defaultOutfile, _tempFolder + "\\" + "emergency", "emergency", GuiFacade.getUsername(), 0, SelectedPreferences.IoStrategy.FILE, System.currentTimeMillis());
			ObjectOutputStream out = (ObjectOutputStream) saveMessage.getField("stream");
			try
			{
				// The write order is confirmation number, dispenser, then model; anything reading
				// the file must follow the same order.
				Long confirmationNumber = produceConfirmationNum();
				out.writeLong(confirmationNumber);
				out.writeObject(idDispenser);
				out.writeObject(objectModel);

				// Passing false makes Closeables.close rethrow an IOException, so a failed close
				// lands in the catch and returns false.
				Closeables.close(out, false);

				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		public Path jarEmergencySave()
		{
			// Runs after writeEmergencyData has closed the stream, finalizing the file named by
			// _defaultOutfile.
			finalizeSave(_defaultOutfile, GuiFacade.getUsername(), true, 0, SelectedPreferences.IoStrategy.FILE, System.currentTimeMillis());
			File outFile = new File(_defaultOutfile);
			if (outFile.exists())
			{
				return outFile.toPath();
			}
			return null;
		}

	}

}
