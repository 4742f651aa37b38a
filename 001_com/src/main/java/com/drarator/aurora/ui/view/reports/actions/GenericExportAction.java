package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ExtensionFileFilter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract action that enables subclasses to implement export data to a file capability. 
 */
public abstract class GenericExportAction extends AbstractAction
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GenericExportAction.class);


	public GenericExportAction(Icon icon)
	{
		super("", icon);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// ask the file chooser for a file/location
		String dir = SchedulingFileManager.getExportDirectory();
		if (dir == null)
			dir = SchedulingFileManager.getProjectsDirectory();
		JFileChooser chooser = new JFileChooser(dir);
		addFileFilters(chooser);

		// With no event, the main window is used as the parent; otherwise it is the window
		// containing the component that fired the event.
		Component source = event == null ? GuiFacade.getMainWindow() : (Component) event.getSource();
		Window window = source instanceof Window ? (Window) source : SwingUtilities.windowForComponent(source);
		if (chooser.showDialog(window, "Export") != JFileChooser.APPROVE_OPTION)
			return;

		File file = chooser.getSelectedFile();
		// Closing or canceling returned above; an approved chooser with no file selected exports nothing.
		if (file == null)
			return;

		// The selected filter decides which extension is added to the chosen file name.
		FileFilter filter = chooser.getFileFilter();

		// write data to file
		exportToFile(file, filter, window);
	}


	/*
	 * Given a known filename and a window, export the data to the specified file. Intended for use outside of the
	 * actionPerformed(...) method flow.
	 */
	public void exportToFile(File file, Window window)
	{
		// A null filter means the path is used as given, with no extension added.
		exportToFile(file, null, window);
	}


	/*
	 * Helper method which determines whether an existing file should be overwritten or appended.
	 *
	 * Returns null if cancelled, otherwise true for append and false for overwritten. If no window provided (ie in "headless" mode) then we
	 * always assume overwrite.
	 */
	protected Boolean isAppending(Window window, File file)
	{
		// A null window means there is no UI to ask, so an existing file is always overwritten.
		if (window == null) {
			return false;			// default to overwrite when in headless mode
		}

		boolean appendToFile = false;
		if (file.exists()) {
			String[] msg = new String[2];
			msg[0] = "The selected file already exists. You can choose to overwrite it, ";
			msg[1] = "append new data to it, or cancel the save.";
			String[] options = new String[] { "Overwrite", "Append", "Cancel" };
			int response = JOptionPane.showOptionDialog(window, msg, "Confirm Overwrite/Append", JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// Index 2 is "Cancel"; closing the dialog returns -1, which is also treated as cancel.
			if (response == 2 || response == JOptionPane.CLOSED_OPTION)
				return null;
			appendToFile = (response == 1);
		}
		return appendToFile;
	}

	
	/*
	 * This is the common export to file code. Given a known file and filter, it exports the data to the file. If the filter is not an
	 * ExtensionFileFilter (null included), do not add an extension.
	 */
	protected void exportToFile(File file, FileFilter filter, Window window)
	{
		Boolean appendToFile = isAppending(window, file);
		if (appendToFile == null)
			return;

		// The chosen directory is remembered so the next chooser opens there.
		SchedulingFileManager.setExportDirectory(file.getParent());

		String filename = null;
		if (!(filter instanceof ExtensionFileFilter)) {
			filename = file.getPath();
		} else {
			// Construct filename, automatically adding extension if not specified, which we detected from the file filter (provided).
			ExtensionFileFilter extFilter = (ExtensionFileFilter) filter;
			filename = constructFilename(file, extFilter.getExtension());
		}

		char delimiter;
		// Comma is used only for names ending in "csv", in any case; every other name, Excel
		// included, gets a tab delimiter.
		if (filename.toLowerCase().endsWith("csv"))
			delimiter = ',';
		else
			delimiter = '\t';

		GuiUtil.setWaitCursor();
		try {
			doExport(filename, delimiter, appendToFile);
		} catch (IOException ex) {
			// The IOException is logged and, when a window is available, reported to the user.
			LOGGER.error("Unexpected exception", ex);
			if (window != null)
				JOptionPane.showMessageDialog(window, "Unable to export data to " + filename + ".", "Export Failed",
						JOptionPane.ERROR_MESSAGE);
		}
		// Not in a finally block, so a runtime exception from doExport would leave the wait cursor
		// showing.
		GuiUtil.setDefaultCursor();
	}

	protected abstract void doExport(String filename, char delimiter, boolean appendToFile) throws IOException;


	/*
	 * Add the available file filters to the chooser and select the one for the default extension.
	 */
	protected void addFileFilters(JFileChooser chooser)
	{
		List<ExtensionFileFilter> filterOptions = getFileFilterOptions();
		String defaultExt = getDefaultExtension();

		for (ExtensionFileFilter filter : filterOptions) {
			chooser.addChoosableFileFilter(filter);

			// The last filter whose extension matches the default is the one selected.
			if (defaultExt.equals(filter.getExtension()))
				chooser.setFileFilter(filter);
		}
	}

	protected String getDefaultExtension()
	{
		return "txt";
	}


	protected List<ExtensionFileFilter> getFileFilterOptions()
	{
		List<ExtensionFileFilter> filterList = new ArrayList<ExtensionFileFilter>();
		filterList.add(new ExtensionFileFilter("txt", "Tab-delimited file (*.txt)"));
		filterList.add(new ExtensionFileFilter("csv", "Comma separated values (*.csv)"));

		if (allowExcelExport()) {
			filterList.add(new ExtensionFileFilter("xlsx", "Excel file (*.xlsx)"));
			filterList.add(new ExtensionFileFilter("xls", "Excel file (*.xls)"));
		}

		return filterList;
	}


	protected boolean allowExcelExport()
	{
		return false;
	}

	/*
	 * This method is called once a file has been selected. 'file' contains the pathname of the file and the filename without a known
	 * extension. 'ext' is the known extension (ie the one that the name is suppose to have). This method checks whether 'file' has a known
	 * extension (ignoring case):
	 * 
	 * 	a) If it does, then 'file' is returned without modification.
	 * 	b) Otherwise the extension is concatenated to 'file' and returned.
	 */
	private String constructFilename(File file, String ext)
	{
		String filename = file.getPath();

		// The check is case-insensitive, so "Report.CSV" with ext "csv" is kept as is, while
		// "Report" becomes "Report.csv".
		if (filename.toLowerCase().endsWith(Character.valueOf('.') + ext)) {
			return filename;
		} else {
			return filename + Character.valueOf('.') + ext;
		}
	}
}
