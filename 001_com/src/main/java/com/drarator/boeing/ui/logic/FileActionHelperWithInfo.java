package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.database.IDialogFactory;
import com.drarator.aurora.ui.view.filedialog.FileFilterAction;
import com.drarator.aurora.ui.view.filedialog.FileInfoPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * File action helper that adds a file info panel and a filter button to choosers used for schedule
 * files.
 */
public class FileActionHelperWithInfo extends FileActionHelper
{
	public FileActionHelperWithInfo(SchedulingGuiDataModel dataModel, 
			DatabaseInterfaceDelegator dbInterface, FilePermissionValidator permissionValidator,
			IDialogFactory factory)
	{
		super(dbInterface, permissionValidator, factory);
		_dataModel = dataModel;
	}

	public SchedulingGuiDataModel getDataModel()
	{
		return _dataModel;
	}

	@Override
	public JFileChooser createFileChooser(String title, FileFilter filter, boolean allowMultiple,
		boolean isSaving, String dir, String file, boolean auroraFileCase)
	{
		final JFileChooser chooser = super.createFileChooser(title, filter, allowMultiple, isSaving,
				dir, file, auroraFileCase);
		// Other choosers are returned as the base class builds them, with no extra filters or
		// accessory.
		if (!auroraFileCase)
			return chooser;
		
		//add one or more custom 'filter' options
		addFilterOptions(chooser, filter);
		
		//add file info to the chooser
		if (_infoPanel == null)
		{
			_infoPanel = createFileInfoPanel(isSaving, chooser);
			FileInfo info = _dataModel.getFileInfo();
			// The file info is brought up to date with the current schedule before it becomes both
			// the default and the shown info.
			info.updateScheduleData(_dataModel);
			_infoPanel.setDefaultInfo(info);
			_infoPanel.setInfo(info);
		}
		else
		{
			_infoPanel.setViable(true);
			_infoPanel.setFileChooser(chooser);
		}

		//put a filter button in a separate panel, then add that panel to the
		//main panel -- the overall layout with the FileInfoPanel and the filter
		//button relies on the arrangement chosen here:
		JButton filterButton = new JButton("Filter Files");
		//filter with a dedicated action
		ActionListener filterAction = new FileFilterAction(chooser, filter).init();
		filterButton.addActionListener(filterAction);
		
		final JPanel filterButtonPanel = new JPanel();
		filterButtonPanel.add(filterButton);
		final JPanel infoWrapper = new JPanel(new BorderLayout());
		infoWrapper.add(_infoPanel, BorderLayout.CENTER);
		infoWrapper.add(filterButtonPanel, BorderLayout.SOUTH);
		chooser.setAccessory(infoWrapper);
		// The panel listens for chooser property changes so it can follow what the user selects.
		chooser.addPropertyChangeListener(_infoPanel);
		
		return chooser;
	}

	/**
	 * opportunity to supply a customized file info panel
	 */
	protected FileInfoPanel createFileInfoPanel(boolean isSaving, final JFileChooser chooser)
	{
		return new FileInfoPanel(isSaving, chooser, this);
	}
	
	public FileInfoPanel getInfoPanel() {return _infoPanel;}
	public void setInfoPanel(FileInfoPanel infoPanel) {_infoPanel = infoPanel;}
	
	//clear the info panel upon closing a file dialog that was not used for saving
	@Override
	protected void closeFileChooser(JFileChooser chooser, boolean isSaving)
	{
		// After a save dialog the panel and its info are kept, so the next chooser reuses them.
		if (!isSaving)	//only clear the data info panel instance but not the dialog instance 
			_infoPanel = null;
	}

	/**
	 * opportunity to add one or more filter options to the file chooser. 
	 * This implementation turns off the accept-all filter and adds only the base filter:
	 * <pre>
	 * chooser.setAcceptAllFileFilterUsed(false);
	 * chooser.addChoosableFileFilter(baseFilter);
	 * </pre>
	 */
	protected void addFilterOptions(JFileChooser chooser, FileFilter baseFilter)
	{
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(baseFilter);
	}

	private final SchedulingGuiDataModel _dataModel;
	protected FileInfoPanel _infoPanel;
}
