/*
 * Runs an easy database save: a menu action checks approval authority, asks for a model name in a
 * FilenameQuery dialog, builds a ModelInfo marked approved execution, and hands it to the save
 * coordinator. triggerSave links the steps through overridable hooks (createFilenameQuery,
 * processQueryResults, sendToVelocity, getJssExportDefs, doSave), so a subclass can add an export
 * step; here the Velocity flag is always true and no export definition is passed. The dialog's OK
 * action checks the name with the permission validator and asks before overwriting a known model.
 * Known models come from the coordinator's file helper and feed both the dialog tooltip and the
 * lookup of a model by name.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.database.DatabaseDialog;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportDefinition;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportManager;
import com.drarator.boeing.ui.logic.BoeingFileSaveCoordinator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EasyVelocitySaveHelper implements ActionListener
{
	/**
	 * Appended to the description at most once; createModelInfoForFile looks for it first, so
	 * repeated saves do not stack copies.
	 */
	public static final String EASY_SAVE_DESCRIPTION =
		"Saved as Approved Execution via the easy Velocity save";
	protected BoeingMenuBar						_menuBar;
    protected BoeingFileSaveCoordinator			_saveCoordinator;
    
    public EasyVelocitySaveHelper(final BoeingMenuBar menuBar,
            final BoeingFileSaveCoordinator saveCoordinator)
    {
        _saveCoordinator = saveCoordinator;
        _menuBar = menuBar;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        initEasyVelocitySave();
    }

	/**
	 * Shows an error dialog and returns false when the user's approval authority is NONE.
	 */
	protected boolean checkVelocityPermission()
	{
		if (!checkPermissions()) {
            JOptionPane.showMessageDialog(GuiFacade.getMainTabs(),
                    "You must have approval authority to save a model for Velocity.\n" +
                    "Please either ask an IE with approval authority to save your model,\n" +
                    "or contact DL Aurora Application Support to get approval authority.",
                    "Authority Failure",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
	}
	
    public void initEasyVelocitySave()
    {
        if (!checkVelocityPermission()) { return; }
        
        triggerSave();
    }

	/**
	 * getModelInfo returns null after Cancel, after a false processQueryResults, and for an empty
	 * name; in each case nothing is saved. Otherwise the role manager's program category is
	 * written into the record before doSave.
	 */
	protected void triggerSave()
	{
		final ModelInfo modelToSave = getModelInfo();
        if (modelToSave == null) {
            System.out.println("Terminating easy Velocity save");
            return;
        }
        
        final String programCategory = RoleManager.getInstance().getProgramCategory();
        modelToSave.setProgramCategory(programCategory);
        
        doSave(modelToSave, sendToVelocity(), getJssExportDefs());
	}
	
	protected boolean sendToVelocity()
	{
		return true;
	}
	
	protected CmadJssExportDefinition getJssExportDefs()
	{
		return null;
	}
	
	/**
	 * Order matters: the data model's file info, the coordinator's easy-save flag and its export
	 * configuration are all set before doSaveAs runs. The save destination preference is switched
	 * to the database first and is not restored afterwards.
	 */
	protected void doSave(final ModelInfo modelToSave, final boolean easyVelSave,
			CmadJssExportDefinition jssExportDefs)
	{
		System.out.println("Initiating DB save with easy Vel save set to " + easyVelSave);
        GuiFacade.getGuiDataModel().setFileInfo(modelToSave);
        _saveCoordinator.setEasyVelSaveMode(easyVelSave);
        _saveCoordinator.setJssExportConfiguration(jssExportDefs);
        
        final SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
        prefs.setSaveDestination(SelectedPreferences.IoStrategy.DATABASE);
        
        _saveCoordinator.doSaveAs(modelToSave.getName(), false);
	}
    
	/**
	 * True for any approval authority other than NONE.
	 */
	protected boolean checkPermissions()
	{
		return !RoleManager.getInstance().getUserAuthority().getApprovalAuthority().equals(
				UserAuthority.ApprovalAuthority.NONE);
	}
    
    /**
     * The earlier auto-overwrite setting is read first and restored after setVisible returns.
     * processQueryResults and the empty-name test then decide whether a record is built, and
     * either can yield null.
     */
    protected ModelInfo getModelInfo()
    {
        final boolean autoOverwriteDefault = 
        	_saveCoordinator.getPermissionValidator().autoOverwriteTidyModels();
        // Forced on while the dialog is shown, so the acceptability check run by the OK action
        // sees it as true.
        _saveCoordinator.getPermissionValidator().setAutoOverwriteTidyModels(true);
        final FilenameQuery query = createFilenameQuery();
        query.pack();
        GuiUtil.setCenteredLocation(query);
        query.setVisible(true);
        _saveCoordinator.getPermissionValidator().setAutoOverwriteTidyModels(
        		autoOverwriteDefault);
        
        final boolean success = processQueryResults(query);
        if (!success) { return null; }
        
        final String filename = query.getFilename();
        if ("".equals(filename)) { return null; }
        
        return createModelInfoForFile(filename);
    }

	/**
	 * The base version passes on the dialog's flag, which only Cancel clears.
	 */
	protected boolean processQueryResults(final FilenameQuery query)
	{
		return query._success;
	}

	protected FilenameQuery createFilenameQuery()
	{
		return new FilenameQuery(this);
	}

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
	
	/**
	 * Returns the names of known models whose status is "approved" and type is "execution", joined
	 * by newlines in list order. For example, models A (approved execution), B (any other status)
	 * and C (approved execution) give "A\nC". A null list gives "".
	 */
	protected String getKnownAppExModelText()
	{
		final List<ModelInfo> models = _saveCoordinator.getFileHelper().getKnownModels();
		if (models == null) { return ""; }
		
		boolean first = true;
		final StringBuilder str = new StringBuilder();
		for (final ModelInfo model : models) {
			final boolean ofInterest = "approved".equals(model.getFileStatus()) &&
					"execution".equals(model.getFileType());
			if (!ofInterest) { continue; }
				
			if (first) { first = false; }
			else { str.append("\n"); }
			str.append(model.getName());
		}
		
		return str.toString();
	}
	
	/**
	 * Returns the first known model whose name equals the given one exactly, or null when none
	 * does or the list is null.
	 */
	protected ModelInfo getModelOfName(final String filename)
	{
		final List<ModelInfo> models = _saveCoordinator.getFileHelper().getKnownModels();
		if (models == null) { return null; }
		
		for (final ModelInfo model : models) {
			if (filename.equals(model.getName())) { return model; }
		}
		
		return null;
	}

	/**
	 * Dialog asking for the model name. _success starts true and only CancelAction sets it false.
	 * initGraphics runs inside the constructor, so overrides of its hooks run before a subclass's
	 * own fields are initialized.
	 */
	public static class FilenameQuery extends HighlightedDialog
	{
		private static final long serialVersionUID = 1L;
		protected EasyVelocitySaveHelper	_easySaveHelper;
	    protected JTextField					_name;
	    protected boolean					_success;
	    protected String					_tooltip;
	    
	    public FilenameQuery(final EasyVelocitySaveHelper easySaveHelper)
	    {
	    	super(GuiFacade.getMainWindow(), "Velocity Filename", true);
	    	_easySaveHelper = easySaveHelper;
	    	_success = true;
	    	// Computed before initGraphics because getContentPanel reads it through getTooltipText
	    	// for the name field.
	    	_tooltip = _easySaveHelper.getKnownAppExModelText();
	        initGraphics();
	    }
        
	    protected void initGraphics()
	    {
	        final JPanel contentPane = (JPanel)getContentPane();
	        contentPane.setLayout(new BorderLayout());
	        final JPanel content = getContentPanel();
	        final JPanel contentHusk = new JPanel();
	        contentHusk.add(content);
	        contentPane.add(contentHusk, BorderLayout.CENTER);
	        
	        final JPanel buttonPanel = new JPanel();
	        // Built through createVerifyAction so a subclass can supply its own OK check.
	        final JButton verifyButton = new JButton(createVerifyAction());
	        buttonPanel.add(verifyButton);
	        final JButton cancelButton = new JButton(new CancelAction());
	        buttonPanel.add(cancelButton);
	        contentPane.add(buttonPanel, BorderLayout.SOUTH);
	    }
	    
	    protected VerifyAction createVerifyAction()
	    {
	    	return new VerifyAction(this);
	    }
	    
	    protected JPanel getContentPanel()
	    {
	        final JPanel content = new JPanel(new BorderLayout());
	        final JLabel label = new JLabel(
	                "Please specify the name of the Velocity model:");
	        label.setToolTipText(GuiUtil.wrapToolTipText(
	        	"When you save a model for Velocity, it is actually saved to the " +
	        	"Aurora database. The model name is not important for Velocity interactions, " +
	        	"but it is recommended that you use a reasonably descriptive name, since " +
	        	"this is the name that will appear in the database list and the name " +
	        	"that will be reported to the user in case of approved execution " +
	        	"model overlaps."));
	        content.add(label, BorderLayout.NORTH);
	        _name = new JTextField(25);
	        _name.setToolTipText(GuiUtil.wrapToolTipText(getTooltipText()));
	        _name.setText(getDefaultName());
	        final JPanel nameFieldHusk = new JPanel();
	        nameFieldHusk.add(_name);
	        content.add(nameFieldHusk, BorderLayout.CENTER);
	        
	        return content;
	    }

	    /**
	     * Removes every ".cmp" from the current file name, e.g. "wing.cmp" gives "wing".
	     */
	    protected String getDefaultName()
	    {
	        String currFile = SchedulingFileManager.getCurrentFilename();
	        currFile = currFile.replace(".cmp", "");
	        return currFile;
	    }
	    
	    protected String getFilename()
	    {
	        return _name.getText();
	    }
	    
	    protected String getTooltipText()
	    {
	    	return _tooltip;
	    }
	    
	    protected class CancelAction extends SetInvisibleAction
	    {
	    	private static final long serialVersionUID = 1L;

			public CancelAction()
	        {
	            super("Cancel");
	        }

			/**
			 * The flag is cleared before the dialog is hidden, so processQueryResults sees false
			 * once the dialog closes.
			 */
			public void actionPerformed(final ActionEvent e)
			{
				_success = false;
				super.actionPerformed(e);
			}
	    }
	    
	    public class VerifyAction extends SetInvisibleAction
		{
	    	private static final long serialVersionUID = 1L;
			HighlightedDialog		_context;
			
			public VerifyAction(final HighlightedDialog context)
			{
				super("OK");
				_context = context;
			}

			/**
			 * The dialog stays open while verifyData fails; only a passing check reaches the
			 * parent action that hides it.
			 */
			public void actionPerformed(ActionEvent e)
			{
				if (!verifyData()) { return; }
				super.actionPerformed(e);
			}

	        protected boolean verifyData()
	        {
	            if (!isFilenameAcceptable()) { return false; }

	            return true;
	        }
	        
	        /**
	         * Returns true at once when the testing flag is set. Otherwise it builds the record
	         * the save would write and asks the permission validator whether a database save is
	         * acceptable. If a known model already has this name, it then asks the user to confirm
	         * the overwrite. The wait cursor is reset on both paths before any dialog appears.
	         */
	        protected boolean isFilenameAcceptable()
	        {
	            if (CmadJssExportManager.BASIC_TESTING) { return true; }
	            
	            _context.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            
	            final ModelInfo model =
	            		_easySaveHelper.createModelInfoForFile(getFilename());
	            boolean checkResults =
	            		_easySaveHelper._saveCoordinator.getPermissionValidator().checkDbSaveAcceptability(model);
	            if (!checkResults) {
	            	_context.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	                return false;
	            }
	            
	            final ModelInfo modelToReplace =
	            		_easySaveHelper.getModelOfName(getFilename());
	            _context.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	            if (modelToReplace != null) {
	                checkResults = DatabaseDialog.confirmOverwrite(getContentPane(),
	                        modelToReplace,
	                        "Saving to this location will overwrite data in the database",
	                        "Overwrite");
	                    
	                if (!checkResults) { return false; }
	            }

	            return true;
	        }
		}
	}
}
