/*
 * Runs the easy save with export settings: it checks approval authority, shows an
 * export-definition dialog and, for an official JSS save, waits on a filename check before saving.
 * The constructor subscribes to the JSS filename check result and to the CMES environment list,
 * then asks for that list. processQueryResults records the dialog's choices in _sendToVelocity and
 * _jssExportDefs, which the inherited triggerSave hands to doSave. When an official save needs the
 * check, it keeps the dialog in _pendingQuery and returns false, and the save resumes in
 * processJssFilenameQueryResults when the reply arrives.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportDefinition;
import com.drarator.boeing.ui.integrations.cmad.export.CmadExportDefinition;
import com.drarator.boeing.ui.logic.BoeingFileSaveCoordinator;
import com.drarator.boeing.ui.view.BoeingGui;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class EasySaveAndExport extends EasyVelocitySaveHelper
{
	protected boolean					_sendToVelocity;
	protected CmadJssExportDefinition	_jssExportDefs;
	/**
	 * Holds the export dialog while a JSS filename check is outstanding, so createFilenameQuery
	 * can show the same dialog with its earlier entries if the user declines an overwrite.
	 */
	protected CmadExportDefinition		_pendingQuery;
	protected String[]					_cmesEnvironments;
	
	public EasySaveAndExport(final BoeingMenuBar menuBar,
			final BoeingFileSaveCoordinator saveCoordinator)
	{
        super(menuBar, saveCoordinator);
        
        // The listener subscribes itself in its own constructor, so no reference to it needs to be
        // kept here.
        new JssFilenameResultListener();
        
        GuiFacade.getDispatcher().subscribeToMessage("NotifyCmesEnvironmentsMsg", new Subscriber() {
			public boolean receiveMsg(AuroraMessage msg)
			{
				// Filled from a dispatcher reply, so getCmesEnvironments returns null until that
				// reply has arrived.
				_cmesEnvironments = (String[])msg.getField("CMES environments");
				System.out.println("Received CMES environmnets " + _cmesEnvironments);
				return true;
			}
        });
        // The request goes out after the subscription above, so the reply has a subscriber to
        // reach.
        GuiFacade.getDispatcher().sendMessage(new AuroraMessage("RequestCmesEnvironmentsMsg"));
	}
	
	public void actionPerformed(ActionEvent e)
	{
        // Clearing both fields makes createFilenameQuery build a fresh dialog instead of reusing
        // one from an earlier round.
        _pendingQuery = null;
		_jssExportDefs = null;
		
		initSaveAndExport();
	}
	
	public void initSaveAndExport()
	{
		// Reset here so a cancelled dialog does not carry over the previous choice;
		// processQueryResults sets it again on success.
		_sendToVelocity = false;
		if (!checkPermissions()) {
			JOptionPane.showMessageDialog(GuiFacade.getMainTabs(),
	            "You must have approval authority and database access to save a model for export to JSS/CMES/WIP/Velocity.\n" +
	            "Please either ask an IE with database access to save your model,\n" +
	            "or contact DL Aurora Application Support to get database access.",
	            "Authority Failure",
	            JOptionPane.ERROR_MESSAGE);
	        return;
	    }

        triggerSave();
	}
	
	protected boolean sendToVelocity()
	{
		return _sendToVelocity;
	}
	
	protected CmadJssExportDefinition getJssExportDefs()
	{
		return _jssExportDefs;
	}
	
	protected void doSave(final ModelInfo modelToSave, final boolean easyVelSave,
			CmadJssExportDefinition jssExportDefs)
	{
		super.doSave(modelToSave, easyVelSave, jssExportDefs);
	}
	
	protected class JssFilenameResultListener implements Subscriber
	{
		public JssFilenameResultListener()
		{
			GuiFacade.getDispatcher().subscribeToMessage("JssFilenameCheckResultsMsg", this);
		}
		
		public boolean receiveMsg(AuroraMessage msg) 
		{
			Integer existingFileId = (Integer) msg.getField("existing ID");
			
			processJssFilenameQueryResults(existingFileId);
			return true;
		}
	}
	
	/**
	 * Reuses the dialog kept in _pendingQuery, so a declined overwrite re-prompts with the same
	 * definitions; otherwise builds a new export dialog bound to this helper.
	 */
	protected FilenameQuery createFilenameQuery()
	{
		if (_pendingQuery != null) {
			return _pendingQuery;
		}
		
		return new CmadExportDefinition(this);
	}
	
	public String[] getCmesEnvironments()
	{
		return _cmesEnvironments;
	}
	
	/**
	 * Returns true only when the base check passes, the name is non-empty and no official JSS save
	 * is asked for; triggerSave then saves at once. For an official save it sends the filename
	 * check and returns false, so getModelInfo yields null and triggerSave stops until the reply
	 * restarts the save.
	 */
	protected boolean processQueryResults(final FilenameQuery query)
	{
		if (!super.processQueryResults(query)) {
			return false;
		}
		final String filename = query.getFilename();
		if ("".equals(filename)) { return false; }
		
        final CmadExportDefinition exportPrefs =
            (CmadExportDefinition) query;
        _sendToVelocity = exportPrefs.isSendToVelocity();
        
        _jssExportDefs = exportPrefs.buildExportDefinition();
        // The user's id from the GUI is sent under field "bems" before the save is started by
        // either path below.
        final AuroraMessage bemsMsg = new AuroraMessage("SetBemsForExportMsg");
        bemsMsg.setField("bems", ((BoeingGui)GuiFacade.getGui()).getBemsId());
        GuiFacade.getDispatcher().sendMessage(bemsMsg);
        
        if (exportPrefs.isOfficialSaveToJss()) {
			_pendingQuery = exportPrefs;
			final AuroraMessage jssFilenameCheckMsg = 
				new AuroraMessage("RequestJssFilenameCheckMsg");
			jssFilenameCheckMsg.setField("filename", exportPrefs.getJssFilename());
			GuiFacade.getDispatcher().sendMessage(jssFilenameCheckMsg);
			
			System.out.println("Checking validity of JSS filename; finalization " +
					"and save will wait on results.");
			return false;
		}
		else {
			System.out.println("Skipping JSS filename check, since we don't have to have " +
					"it in the DB officially. Carrying on.");
			return true;
		}
	}

	/**
	 * A null id means no JSS file of that name exists, so the save goes ahead without asking. A
	 * non-null id asks whether to overwrite. On yes, the id goes into the export definition and a
	 * model built for the dialog's name is saved with the flags set earlier. On no, triggerSave
	 * reopens the stored dialog for another name.
	 */
	protected void processJssFilenameQueryResults(final Integer fileId)
	{
		boolean proceed = fileId == null;	// filename not a duplicate
		if (fileId != null) {
			final int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
					_pendingQuery.getJssFilename() + " already exists in JSS.\n" +
					"Do you want to overwrite it?",
					"Confirm Overwrite",
					JOptionPane.YES_NO_OPTION);
			proceed = (result == JOptionPane.YES_OPTION);
		}
		
		if (proceed) {
			_jssExportDefs.setJssSchedId(fileId);
			System.out.println("Proceeding with save");
			final String filename = _pendingQuery.getFilename();
			final ModelInfo modelToSave = createModelInfoForFile(filename);
			if (modelToSave == null) {
				System.out.println("Terminating easy save (I don't think this should happen at this point)");
				return;
			}
			
			final String programCategory = RoleManager.getInstance().getProgramCategory();
			modelToSave.setProgramCategory(programCategory);
			// A null or blank program in the export definition leaves the program copied from the
			// current file info by createModelInfoForFile.
			final String program = _jssExportDefs.getProgram();
			if (program != null && !"".equals(program.trim())) {
				modelToSave.setProgram(program);
			}
			
			doSave(modelToSave, sendToVelocity(), getJssExportDefs());
		}
		else {
			triggerSave();		// will prompt for another filename
		}
	}

	/**
	 * Builds the record from a clone of the known model of that name when one exists and marks it
	 * approved execution. Here it is called from the filename-check reply, after the dialog has
	 * closed.
	 */
	protected ModelInfo createModelInfoForFile(final String fileName)
	{
		final ModelInfo basis = getModelOfName(fileName);
		final SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		final FileInfo fileInfo = dataModel.getFileInfo();
		
		final ModelInfo info = (basis == null) ? new ModelInfo() : (ModelInfo) basis.clone();
		info.setName(fileName);
		String description = fileInfo.getDescription();
		if (description == null) { description = ""; }
		if (!description.contains(EASY_SAVE_DESCRIPTION)) {
			if (description.length() > 0) { description += "\n"; }
			description += EASY_SAVE_DESCRIPTION;
			info.setDescription(description);
		}
		info.setTimeZone(fileInfo.getTimeZone());
		info.setProgram(fileInfo.getProgram());
		
		info.setFileStatus("approved");
		info.setFileType("execution");
		info.updateScheduleData(dataModel);
		
		return info;
	}
}
