package com.drarator.aurora.domain.temporal.gui;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.ExtFileFilter;
import com.drarator.aurora.filing.msproject.xls.ProjectXLSToAurora;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.stringparser.DateFormatRegistry;
import com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat;
import com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.actions.GlobalDateFormatListener;
import com.drarator.aurora.ui.view.actions.MessageDispatchAction;
import com.drarator.aurora.ui.view.actions.PrimaryJobKeyListener;
import com.drarator.aurora.ui.view.database.IDialogFactory;
import com.drarator.aurora.ui.view.database.StandardDialogFactory;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.menu.ExportImageAction;
import com.drarator.aurora.ui.view.menu.ImportOptionsDialog;
import com.drarator.aurora.ui.view.menu.ReportCreator;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileexport.BoeingJobExporter;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.view.menu.CompletionOverride;
import com.drarator.boeing.ui.view.menu.DcmaReport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * A menu bar that applies to a gui layer that uses a scheduling date matrix (excluding the schedule editor
 * view, which requires a couple more tools, but might extend this class anyway).
 */
public class TemporalMenuBar extends SchedulingMenuBar
{
	public class MSProjectMPXExportListener extends MSProjectExportListener
	{
		public MSProjectMPXExportListener()
		{
			super(ProjectImport.FileType.MS_PROJECT_MPX, "MS Project MPX (*.mpx)");
		}
	}
	
	public class MSProjectXMLExportListener extends MSProjectExportListener
	{
		public MSProjectXMLExportListener()
		{
			super(ProjectImport.FileType.MS_PROJECT_MSPDI, "MS Project MSPDI (*.xml)");
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(TemporalMenuBar.class);
	
	protected static boolean SHOW_PROJECT_EXPORT_OPTION = true;
	
	protected JCheckBoxMenuItem _showTaskBalloonsMenuItem;
	protected JCheckBoxMenuItem _showRsrcBalloonsMenuItem;
	protected JCheckBoxMenuItem _showConflictsMenuItem;
	
	/**
	 * Constructor; sets menu bar up
	 * 
	 * @param	dataModel	the underlying datamodel
	 * @param	gui			the gui this is part of
	 * @param	config		the config object
	 */
	public TemporalMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui, ConfigObject config)
	{
		this(dataModel, gui, config, new StandardDialogFactory());
	}
	
	/**
	 * Constructor; sets menu bar up
	 * 
	 * @param	dataModel	the underlying datamodel
	 * @param	gui			the gui this is part of
	 * @param	config		the config object
	 * @param	factory		the dialog factory
	 */
	public TemporalMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui, ConfigObject config, IDialogFactory factory)
	{
		super(dataModel, gui, config, factory);
	}
	
	/**
	 * Creates a generic, standard export listener.
	 * 
	 * @return
	 */
	protected ExportListener createExportListener()
	{
		return new ExportListener("GuiExportFile");
	}
	
	/**
	 * Creates a generic, standard import listener
	 * 
	 * @return
	 */
	protected ImportListener createStandardImportListener()
	{
		return new ImportListener("GuiImportFile", "Import file");
	}
	
	/**
	 * Adds import/export options to the file menu
	 * 
	 * @param fileMenu
	 */
	protected void addImportExportMenuItems(JMenu fileMenu)
	{
		// Import is added to both the menu and the toolbar; export is added to the menu only.
		ActionListener action = createStandardImportListener();
			JMenuItem menuItem = GuiUtil.createMenuItem(getDefaultImportName(), action);
			menuItem.setIcon(GuiUtil.IMPORT_ICON);
			addToolBarButton(GuiUtil.IMPORT_ICON, action, getDefaultImportName());
			fileMenu.add(menuItem);
		action = createExportListener();
			menuItem = GuiUtil.createMenuItem(getDefaultExportName(), action);
			menuItem.setIcon(GuiUtil.EXPORT_ICON);
			fileMenu.add(menuItem);
			
		// Static and mutable, so the setting applies to every menu bar created after it changes.
		if (SHOW_PROJECT_EXPORT_OPTION)
		{
			action = new ExportListener("GuiExportMProjectFile");
			menuItem = GuiUtil.createMenuItem("Export MS Project Resources", action);
			menuItem.setIcon(GuiUtil.EXPORT_ICON);
			fileMenu.add(menuItem);
		}
	}
	
	/**
	 * Adds menu items for importing/exporting MS Project files (XML).
	 * 
	 * @param menu
	 */
	protected void addMSProjectImportMenuItems(JMenu menu)
	{
		JMenuItem menuItem = GuiUtil.createMenuItem("Import from MS Project XML", new ProjectXMLImportListener(), '0');
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		menu.add(menuItem);
		
		menuItem = GuiUtil.createMenuItem("Export to MS Project XML", new MSProjectXMLExportListener(), '0');
		menuItem.setIcon(GuiUtil.EXPORT_ICON);
		menu.add(menuItem);
	}
	
	/**
	 * Returns the name used for operations importing GUI files.
	 * 
	 * @return
	 */
	protected String getDefaultImportName()
	{
		return "Import";
	}
	
	/**
	 * Returns the name used for operations exporting GUI files.
	 * 
	 * @return
	 */
	protected String getDefaultExportName()
	{
		return "Export";
	}
	
	/**
	 * Adds items to the main file menu; has separate call for import submenu option,
	 * if there's any behavior to add a submenu
	 * 
	 */
	@Override
	public boolean addFileMenuItems(JMenu fileMenu)
	{
		addFileMenuItemsBeforeImport(fileMenu);
		addImportExportMenuItems(fileMenu);
		addFileMenuItemsAfterExport(fileMenu);
		fileMenu.addSeparator();
		
		addFileMenuItemsBeforeCreateReport(fileMenu);
		
		AbstractAction exportImageAction = new ExportImageAction();
		JMenuItem menuItem = GuiUtil.createMenuItem(exportImageAction, 'E');
		menuItem.setIcon((Icon)exportImageAction.getValue(Action.SMALL_ICON));
		exportImageAction.setEnabled(true);
		
		//previews and print
		_toolBar.add(new JToolBar.Separator());	
		Action previewAction = new MessageDispatchAction("GuiPrintPreview");
		previewAction.setEnabled(_gui.isPrintingEnabled());
		JMenuItem previewItem = GuiUtil.createMenuItem("Print Preview", previewAction, '0');
		previewItem.setIcon(GuiUtil.DOCUMENT_VIEW_ICON);
		fileMenu.add(previewItem);
		
		Action pageSetupAction = new MessageDispatchAction("GuiPageSetup");
		pageSetupAction.setEnabled(_gui.isPrintingEnabled());
		JMenuItem pageSetupItem = GuiUtil.createMenuItem("Page Setup", pageSetupAction, 'U');
		fileMenu.add(pageSetupItem);

		Action printAction = new MessageDispatchAction("GuiPrint")
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				int modifiers = event.getModifiers();
					// A ctrl+click goes right to the printer dialog if possible
					if ((modifiers & ActionEvent.CTRL_MASK) != 0) // Right to printer
					{
						MessageDispatchAction manualSetHelper = new MessageDispatchAction("Update Target Printer");
						manualSetHelper.actionPerformed(event);
					}
					else super.actionPerformed(event);
			}
		};
			
		printAction.setEnabled(_gui.isPrintingEnabled());
		JMenuItem printMenu = GuiUtil.createMenuItem("Print...", printAction, 'P');
		printMenu.setIcon(GuiUtil.PRINT_ICON);
		addToolBarButton("Print", GuiUtil.PRINT_ICON, printAction, "Print...");
		fileMenu.add(printMenu);
		
		// The export-image item is created above but added here, so it sits after Print in the
		// menu.
		fileMenu.add(menuItem);
		// The preview toolbar button is left out when the domain is "Spirit"; the menu item stays.
		if (!ConfigObject.DOMAIN.equals("Spirit"))
		{
			addToolBarButton("Preview", GuiUtil.DOCUMENT_VIEW_ICON, previewAction, "Print Preview");
		}

		
		//end print & previews
		_toolBar.add(new JToolBar.Separator());
		
		addFileMenuItemsAfterPrint(fileMenu);
		return true;
	}
	
	protected void addFileMenuItemsBeforeImport(JMenu fileMenu)
	{		
	}
	
	protected void addFileMenuItemsAfterExport(JMenu fileMenu)
	{		
	}
	
	protected void addFileMenuItemsBeforeCreateReport(JMenu fileMenu)
	{		
	}
	
	protected void addFileMenuItemsAfterPrint(JMenu fileMenu)
	{		
	}
	
	/**
	 * Adds schedule menu items
	 * 
	 */
	@Override
	public void addScheduleMenuItems(JMenu scheduleMenu)
	{
		JMenuItem unsched = GuiUtil.createMenuItem("Unschedule All", new UnschedListener());
			scheduleMenu.add(unsched);
	}
	
	/**
	 * Adds view menu items
	 * 
	 */
	@Override
	protected void addViewMenuItems(JMenu viewMenu)
	{
		JMenu jobKeyOptions = createJobDisplayBasisMenu();
		// Submenus with no entries are left out of the view menu.
		if (jobKeyOptions.getItemCount() > 0)
			viewMenu.add(jobKeyOptions);
		
		JMenu dateFormatOptions = createDateFormatMenu();
		if (dateFormatOptions.getItemCount() > 0)
			viewMenu.add(dateFormatOptions);
	}


	
	protected void addUtilityItems(JMenu utilMenu)
	{
		if (addCompletionOverride())
		{
			utilMenu.add(GuiUtil.createMenuItem("Completion Override", (e) ->
			{
				CompletionOverride dialog = new CompletionOverride(_dataModel);
				dialog.showDialog();
			}));
		}
		if (addDcmaReport())
		{
			DcmaReport dcmaReport = new DcmaReport(_dataModel);
			utilMenu.add(GuiUtil.createMenuItem("DCMA Report", (e) -> dcmaReport.showDialog()));
		}

		// If there were any, add a separator
		if (addCompletionOverride() || addDcmaReport())
			utilMenu.addSeparator();

	}

	protected boolean addCompletionOverride()
	{
		return true;
	}

	protected boolean addDcmaReport()
	{
		return true;
	}

	protected JMenu createJobDisplayBasisMenu()
	{
		final JMenu jobKeyOptions = GuiUtil.createMenu("Job Display Basis");

		ButtonGroup keyGroup = new ButtonGroup();
		List<String> knownFunctions = GuiFacade.getTerminologyManager().getKnownFunctionsForType("activity");
		PlotLabelFunction selectedFunction = GuiFacade.getTerminologyManager().getFunctionForType("activity");
		for (String functionName : knownFunctions)
		{
			// With no active function, no entry starts checked.
			boolean selected = selectedFunction == null ? false : selectedFunction.getFunctionName().equals(functionName);
			PrimaryJobKeyListener listener = new PrimaryJobKeyListener(functionName, getActivtyDisplayBasisTypes());
			JCheckBoxMenuItem item = GuiUtil.createCheckboxMenuItem(functionName, selected, listener, keyGroup);
			jobKeyOptions.add(item);
		}
		
		return jobKeyOptions;
	}
	
	protected JMenu createDateFormatMenu()
	{
		final JMenu dateFormatOptions = GuiUtil.createMenu("Date Format");
		
		final DateFormatMenuManager dateFormatMenuManager = new DateFormatMenuManager();
		dateFormatMenuManager.addMenuItems(dateFormatOptions);
		
		//Listen for change to non-US format preference (makes refresh properly), only.
		_dataModel.addGlobalChangeListener(new AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket>()
		{
			@Override
			public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change)
			{
				// Responds only to the non-US date format property. A null value counts as false,
				// and the registry is updated before the menu labels are regenerated.
				if ("non-US date format".equals(change.getPropName()))
				{
					Boolean useEuropeanFormat = (Boolean) change.getNewVal();
					if (useEuropeanFormat == null)
						useEuropeanFormat = false;
					DateFormatRegistry.getInstance().setUseEuropeanFormat(useEuropeanFormat);
					dateFormatMenuManager.refreshMenuItems(useEuropeanFormat);
					
					GuiFacade.getGui().repaint();
					// Editor panels are reloaded because repainting alone does not re-render dates
					// that have already been formatted.
					GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiForceReloadEditorPanels"));
				}
			}
		});
		
		return dateFormatOptions;
	}
	
	/**
	 * Intentionally private since should only be used internally.
	 * It allows for dynamic updates when user selects the "use European format" option.
	 */
	private class DateFormatMenuManager
	{
		private Date _sampleDate = StringParserPreferences.SAMPLE_DATE;
		private JCheckBoxMenuItem _useEuropeanFormatMenuItem;
		private List<Pair<JCheckBoxMenuItem, DateFormat>> _cache = Lists.newArrayList();
		
		void addMenuItems(JMenu dateFormatMenu)
		{
			ButtonGroup formatGroup = new ButtonGroup();
			GlobalDateFormat globalFormat = GlobalDateFormat.getGlobalFormatInstance();
			List<SafeSimpleDateFormat> possibleDateFormats = DateFormatRegistry.getInstance().getDateFormats();
			for (DateFormat format : possibleDateFormats)
			{
				// Compares by identity, so only the exact registry instance backing the global
				// format is checked.
				boolean selected = (format == globalFormat.getBackingFormat());
				GlobalDateFormatListener listener = new GlobalDateFormatListener(format);
				String formatDate = format.format(_sampleDate);
				JCheckBoxMenuItem item = GuiUtil.createCheckboxMenuItem(formatDate, selected, listener, formatGroup);
				dateFormatMenu.add(item);
				//Pair allows for easier refresh when boolean for European context changes
				_cache.add(new Pair<JCheckBoxMenuItem, DateFormat>(item, format));
			}
			
			dateFormatMenu.addSeparator();
			_useEuropeanFormatMenuItem = createUseEuropeanFormatMenuItem();
			dateFormatMenu.add(_useEuropeanFormatMenuItem);
		}

		void refreshMenuItems(boolean useEuropeanFormat)
		{
			for (Pair<JCheckBoxMenuItem, DateFormat> pair : _cache)
			{
				JCheckBoxMenuItem item = pair.first;
				DateFormat format = pair.second;
				item.setText(format.format(_sampleDate));
			}
			// Updates the checkbox only; it fires no action, so no new SetGlobalValue message is
			// sent.
			_useEuropeanFormatMenuItem.setSelected(useEuropeanFormat);
		}
		
		private JCheckBoxMenuItem createUseEuropeanFormatMenuItem()
		{
			Boolean useEuropeanFormat = (Boolean) _dataModel.getGlobalValue("non-US date format");
			if (useEuropeanFormat == null)
				useEuropeanFormat = false;

			ActionListener listener = (e) ->
			{
				Map<String, Object> params = new HashMap<>();
				params.put("prop", "non-US date format");
				// Sends the new checkbox state as a request. The label refresh happens when the
				// global-change listener sees the updated property.
				params.put("value", ((JCheckBoxMenuItem) e.getSource()).isSelected());
				MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage("SetGlobalValue", params));
			};

			// Given a null group, so it toggles on its own, independent of the radio-style format
			// items.
			return GuiUtil.createCheckboxMenuItem("Use European format", useEuropeanFormat, listener, null);
		}
	}
	
	protected List<String> getActivtyDisplayBasisTypes()
	{
		return Arrays.asList("activity");
	}
	
	/**
	 * Returns if task balloons should be visible
	 * 
	 * @return
	 */
	public boolean areTaskBalloonsVisible()
	{
		// The visibility getters throw NullPointerException unless a subclass has created the
		// matching menu item.
		return _showTaskBalloonsMenuItem.getState();
	}
	
	/**
	 * Returns if resource balloons should be visible
	 * 
	 * @return
	 */
	public boolean areRsrcBalloonsVisible()
	{
		return _showRsrcBalloonsMenuItem.getState();
	}
	
	/**
	 * Returns if conflicts should be visible
	 * 
	 * @return
	 */
	public boolean areConflictsVisible()
	{
		return _showConflictsMenuItem.getState();
	}
	
	/**
	 * Listener that handles when the option is clicked to unschedule
	 * all jobs.
	 * 
	 */
	public static class UnschedListener implements ActionListener
	{
		/**
		 * @param arg0 the action event
		 */
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			AuroraMessage message = new AuroraMessage("GuiUnscheduleInstance", new HashMap<>());
			GuiFacade.getDispatcher().sendMessage(message);
		}
	}
	
	/**
	 * Listener that handles visibility of balloons/conflict lines.
	 * 
	 */
	protected static class VisibilityListener implements ActionListener
	{
		JCheckBoxMenuItem _menuItem;
		
		/**
		 * Constructor sets menu item
		 * 
		 * @param menuItem
		 */
		public VisibilityListener(JCheckBoxMenuItem menuItem)
		{
			_menuItem = menuItem;
		}
		
		/**
		 * Sends a message that schedule info has been sent
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				Map<String, Object> attribs = new HashMap<>();
					// Does not read _menuItem; every toggle sends the same
					// "DoneSendingScheduleInfo" message.
					AuroraMessage msg = new AuroraMessage("DoneSendingScheduleInfo", attribs);
				GuiFacade.getDispatcher().sendMessage(msg);
			}
			catch (Exception ex)
			{
				LOGGER.error("Unexpected exception", ex);
			}
		}
		
	}
	
	protected class CreateReportListener implements ActionListener
	{
		/**
		 * Responds when the create report option is selected
		 * 
		 * @param e the event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			ReportCreator rc = new ReportCreator(_dataModel);
				// Passes a null event straight to the report creator.
				rc.actionPerformed(null);
		}	
	}
	
	public class ExportListener extends SchedulingMenuBar.FileListener
	{
		String _msgName;
		
		/**
		 * Constructor sets target message name to send
		 * 
		 * @param msgName
		 */
		public ExportListener(String msgName)
		{
			super();
			_msgName = msgName;
		}
		
		/**
		 * Responds by requesting a filename and sending a message to export to it
		 * 
		 * @param e the event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String defaultExport = getDefaultName();
			
			String filename = getFileActionHelper().getFileName("Export file", getFileFilter(), true, getImportExportCurrDir(), defaultExport, false);
	
			if (filename != null)
			{
				// Holds the full path while the message is created, then is cut to the bare name.
				// Later imports use this as their default.
				_exportedFile = filename;
				createExportMsg(filename);
				File file = new File(filename);
				setImportExportCurrDir(filename);
				_exportedFile = file.getName();
			}
		}
		
		protected ExtFileFilter getFileFilter()
		{
			return new ExtFileFilter(".txt", "Text files (*.txt)");
		}
		
		protected String getDefaultName()
		{
			GregorianCalendar cal = new GregorianCalendar();
				// Calendar months are zero-based, so add one. Month, day and minute are padded to
				// two digits; the hour is not.
				int month = cal.get(Calendar.MONTH) + 1;	//cal.MONTH starts with 0 rather than 1
					String mnStr = (month < 10 ? "0" : "") + month;
				int day = cal.get(Calendar.DAY_OF_MONTH);
					String dStr = (day < 10 ? "0" : "") + day;
				int minute = cal.get(Calendar.MINUTE);
					String miStr = (minute < 10 ? "0" : "") + minute;
				// For example, 5 March 2024 at 9:07 gives "m03d05y2024_h9m07".
				String dateName = "m" + mnStr + "d" + dStr + "y" + cal.get(Calendar.YEAR) + "_" + "h" + cal.get(Calendar.HOUR_OF_DAY) + "m" + miStr;
			return dateName + ".txt";
		}
		
		
		protected void createExportMsg(String filename)
		{
			createAndSendMessage(_msgName, constructParams(filename), null);
		}
		
		protected HashMap<String, Object> constructParams(String filename)
		{
			HashMap<String, Object> params = new HashMap<>();
			params.put(BoeingJobExporter.FILENAME_FIELD, filename);
			return params;
		}
	}
	
	/**
	 * A generic import listener, to be used when only the filename needs to be specified and
	 * sent with the import message.
	 * 
	 */
	public class ImportListener extends SchedulingMenuBar.FileListener
	{
		Collection<String> _filterExtensions;
		String _filterDescription;
		protected String _importMsg;
		protected String _title;
		
		/**
		 * Constructor sets the type of the import message and the dialog title.
		 * 
		 * @param importMsg
		 * @param title
		 */
		public ImportListener(String importMsg, String title)
		{
			this(importMsg, title, false);
		}
		
		/**
		 * @param importMsg
		 * @param title
		 * @param permitExcel	whether the user may select an Excel file instead of a text file
		 */
		public ImportListener(String importMsg, String title, boolean permitExcel)
		{
			// Extensions are matched with their leading dot.
			this(importMsg, title, 
					permitExcel ? Arrays.asList(".txt", ".xls", ".xlsx") : Arrays.asList(".txt"),
					permitExcel ? "Single-sheet Excel files or tab-delimited text files" : "Text files (*.txt)");
		}
		
		public ImportListener(String importMsg, String title, Collection<String> filterExtensions, String filterDescription)
		{
			super();
			_importMsg = importMsg;
			_title = title;
			_filterExtensions = filterExtensions;
			_filterDescription = filterDescription;
		}
		
		/**
		 * Responds by requesting a filename and sending a message to the import to it
		 * 
		 * @param e the event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Prefers the name from the last export. Otherwise it uses the current file name with
			// its standard extension swapped for this filter's extension, and if there is none it
			// passes no default.
			String defaultImport = _exportedFile;
			if (defaultImport == null)
			{
				defaultImport = SchedulingFileManager.getCurrentFilename();
				if (defaultImport != null)
					defaultImport = FileManager.removeStandardExtension(defaultImport) + getFileFilter().getExtension();
			}

			String[] filenames = getFileActionHelper().getFileNames(_title, getFileFilter(), false, getImportExportCurrDir(), defaultImport, false);
			if (filenames != null)
			{
				// Each chosen file gets its own import message. Because the directory is updated
				// per file, it ends on the last one.
				for (String filename: filenames)
				{
					createImportMsg(filename);
					setImportExportCurrDir(filename);
				}
			}
		}
		
		protected ExtFileFilter getFileFilter()
		{
			return new ExtFileFilter(_filterExtensions, _filterDescription);
		}
		
		protected void createImportMsg(String filename)
		{
			Map<String, Object> params = new HashMap<>();
			createImportMsg(filename, params);
		}
		
		protected void createImportMsg(String filename, Map<String, Object> params)
		{
			// Mutates the caller's map; "filename" overwrites any entry already present under that
			// key.
			params.put("filename", filename);
			createAndSendMessage(_importMsg, params, null);
		}
	}
	
	/**
	 * An import listener that handles a more complicated import; uses a compound
	 * import message.  Any subclass must override the actionPerformed() function,
	 * but the sub-functions may be used.
	 * 
	 */
	public abstract class CompoundImportListener extends SchedulingMenuBar.FileListener
	{
		public CompoundImportListener()
		{
			super();
		}
		
		@Override public abstract void actionPerformed(ActionEvent e);
		
		/**
		 * Subroutine called by the actionPerformed() that initiates chain of calls to
		 * send multiple compound import messages, so that they complete in order.
		 * 
		 * @param amsFiles
		 * @param matrixFiles
		 */
		protected void sendImportMsgs(String[] amsFiles, String[] matrixFiles)
		{
			// Reads matrixFiles by the same index as amsFiles, so matrixFiles must be at least as
			// long. Only the first message goes out without a condition; each later one waits for
			// the previous pair to complete.
			for (int i=0; i<amsFiles.length; i++)
			{
				if (i == 0)
					createImportMsg(amsFiles[i], matrixFiles[i], null);
				else
				{
					createImportMsg(amsFiles[i], matrixFiles[i],
						new DelayForImportCompletion(MessagingFacade.uiDispatcher(),
								amsFiles[i-1], matrixFiles[i-1]));
				}
			}
		}
		
		/**
		 * Message condition callback to handle delayed full completion of one import before
		 * moving onto the next one.
		 * 
		 *
		 */
		protected class DelayForImportCompletion extends DelayForMsgCondMessage
		{
			String _amsFile;
			String _matrixFile;
			
			/**
			 * Constructor sets to wait for the "completion" of the previous
			 * message of the specified type and with the specified file before
			 * triggering the next one.
			 * 
			 * @param dispatcher
			 * @param amsFile
			 * @param matrixFile
			 */
			public DelayForImportCompletion(Dispatcher dispatcher, String amsFile, String matrixFile)
			{
				super(dispatcher, "CompleteImport");
				
				_amsFile = amsFile;
				_matrixFile = matrixFile;
			}
			
			/**
			 * Accepts the completed import message if it is for the specified files
			 */
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// Once the matching completion has been seen, stays satisfied whatever arrives
				// later.
				if (_receivedMsg)
					return true;
					
				super.receiveMsg(msg);
				
				// A completion for a different file pair resets the flag, so only the exact
				// previous schedule and matrix pair releases the next import.
				if (_receivedMsg)
				{
					if (!msg.getField("schedfile").equals(_amsFile) || !msg.getField("matrixfile").equals(_matrixFile))
						_receivedMsg = false;
				}
				// Always returns true, whether or not the message matched.
				return true;
			}
		}
		
		/**
		 * Sends an actual AMS and matrix import message with the specified completion condition message,
		 * if any.
		 * 
		 * @param amsFile
		 * @param matrixFile
		 * @param condition
		 */
		protected void createImportMsg(String amsFile, String matrixFile, CondMessage condition)
		{
			Map<String, Object> params = new HashMap<>();
			params.put("schedfile", amsFile);
			params.put("matrixfile", matrixFile);
			
			createAndSendMessage("GuiCompoundImportFile", params, condition);
		}
		
		/**
		 * Matches the name of each file to the equivalent name in the directory for
		 * the opposite file extension (i.e., if passed the ams name, returns the 
		 * matching matrix name). 
		 * 
		 * @param files the exemplar file names
		 * @param endingRestriction
		 * @return
		 */
		protected String[] matchFiles(String[] files, String endingRestriction)
		{
			String[] matches = new String[files.length];
			for (int i=0; i<files.length; i++)
			{
				matches[i] = matchFile(files[i], endingRestriction);
			}
			return matches;
		}
		
		/**
		 * Matches the name of the specified file to the equivalent in the directory
		 * for the opposite file extension, based on the passed ending parameter
		 * 
		 * @return
		 */
		protected String matchFile(String fileName, String endingRestriction)
		{
			File file = new File(fileName);
			File dir = file.getParentFile();
			// listFiles returns null when the parent is not a readable directory. A bare file name
			// with no parent directory also makes dir null.
			File[] siblingFiles = dir.listFiles();
			
			// Each slot lines up with siblingFiles. Slots become null for the file itself and for
			// names without the required ending; the rest have their extension trimmed.
			String[] candidates = new String[siblingFiles.length];
			for (int i=0; i<siblingFiles.length; i++)
			{
				candidates[i] = siblingFiles[i].getName();
				if (!candidates[i].endsWith(endingRestriction) || candidates[i].equals(file.getName()))
					candidates[i] = null;
				else
					candidates[i] = trimEnding(candidates[i]);
			}
			
			String fileMatch = getMostSimilar(trimEnding(file.getName()), candidates);
			// The result always ends in ".txt" whatever the matched file's extension was, and
			// becomes "null.txt" when no candidate scored above zero.
			return dir.getAbsolutePath() + File.separator + fileMatch + ".txt";
		}
		
		protected String trimEnding(String file)
		{
			// A name with no dot gives -1 here, and substring then throws.
			int endIndex = file.lastIndexOf(".");
			return file.substring(0, endIndex);
		}
		
		/**
		 * Uses the similarity rating to find the entry in the
		 * candidates array that is most similar to the match name.
		 * 
		 * @param matchName the name to match
		 * @param candidates the strings to match against
		 * @return
		 */
		protected String getMostSimilar(String matchName, String[] candidates)
		{
			System.out.println("Matching " + matchName);
			
			// Starts at zero, so a candidate must score above zero to be chosen.
			double bestValue = 0.0;
			String bestCandidate = null;

			double similarity;
			for (int i=0; i<candidates.length; i++)
			{
				if (candidates[i] != null)
				{
					similarity = getSimilarityRating(matchName, candidates[i]);

					// Only a strictly higher score takes over, so if every score is 0 or below the
					// result stays null. On a tie the shorter candidate wins, but only once a best
					// candidate exists.
					if (similarity > bestValue || (similarity == bestValue && 
							bestCandidate != null && candidates[i].length() < bestCandidate.length()))
					{
						bestValue = similarity;
						bestCandidate = candidates[i];
						
						System.out.println("    curr best = " + bestCandidate + ", " + bestValue);
					}
				}
			}
			System.out.println("   best match = " + bestCandidate);
			
			return bestCandidate;
		}

		
		/**
		 * Averages both directions so the score no longer depends on argument order; for "ab" vs
		 * "ab" it is 4/3.
		 */
		protected double getSymmetricalSimilarity(String str1, String str2)
		{
			return (getSimilarityRating(str1, str2) + getSimilarityRating(str2, str1)) / 2.0;
		}
		
		/**
		 * Not symmetric: only chunks drawn from str1 are scored, so extra text in str2 is
		 * penalised only when it repeats str1 chunks. Sums every chunk size from 1 up to str1's
		 * length.
		 */
		protected double getSimilarityRating(String str1, String str2)
		{
			double similarity = 0.0;
			
			for (int i=1; i<=str1.length(); i++)
			{
				similarity += getLayerSimilarity(i, str1, str2);
			}
			return similarity;
		}
		
		/**
		 * Calculates a similarity measure between the passed strings, considering
		 * only the chunks of the size passed; returns the weighted sum.
		 * 
		 * @param chunkSize
		 * @param str1
		 * @param str2
		 * @return
		 */
		protected double getLayerSimilarity(int chunkSize, String str1, String str2)
		{
			double difference = 0.0;
			
			String searchChunk;
			int count1, count2;
			double currDiff;
			// Slides a window of chunkSize over str1, so there are length-chunkSize+1 chunks, and
			// repeated chunks are counted once per position.
			for (int j=0; j<=str1.length()-chunkSize; j++)
			{
				searchChunk = str1.substring(j, j+chunkSize);
				
				count1 = getNumOccurances(searchChunk, str1);
				count2 = getNumOccurances(searchChunk, str2);
				// A chunk found equally often in both strings adds nothing; each missing or extra
				// occurrence is scaled by how often the chunk occurs in str1.
				currDiff = Math.abs(count1 - count2);
				if (count1 > 0)
					currDiff = currDiff / (double)count1;
				difference += currDiff;
			}
			
			double diff = difference;
			// Weights layer by chunk size over 1+2+...+n, so a perfect match scores 1 per
			// character. For "ab" vs "ab": layer 1 gives 2*(1/3), layer 2 gives 1*(2/3), summing
			// to 4/3.
			return (str1.length() - chunkSize + 1 - diff) * ((double)chunkSize / sum(1, str1.length()));
		}
		
		protected int sum(int start, int end)
		{
			int total = 0;
			for (int i=start; i<=end; i++)
				total += i;
			return total;
		}
		
		/**
		 * Case-insensitive, and overlapping matches count because the search restarts one
		 * character after each hit: "aa" occurs twice in "aaa".
		 */
		protected int getNumOccurances(String searchSubject, String str)
		{
			searchSubject = searchSubject.toLowerCase();
			str = str.toLowerCase();
			
			int count = 0, index = 0;
			while (true)
			{
				index = str.indexOf(searchSubject, index);
				if (index == -1)
					return count;
				// Advancing by one rather than by the chunk length is what lets matches overlap.
				index++;
				count++;
			}
		}
	}
	
	private static final Rectangle SAVED_TARGET_FLOW_DIALOG_BOUNDS = new Rectangle();
	
	/**
	 * Allows the user to select which flow instance to export if there is more than
	 * one.
	 * 
	 *
	 */
	public class FlowBasedExportListener extends ExportListener
	{
		protected Identifier _targetFlow;
		
		/**
		 * @param msgName
		 */
		public FlowBasedExportListener(String msgName)
		{
			super(msgName);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			boolean accepted = getTargetFlow();
			if (!accepted) return;
			
			// A null target means there was nothing to export, or OK was pressed with no
			// selection.
			if (_targetFlow != null)
			{
				super.actionPerformed(e);
			}
			else
				System.out.println("No flow instances to export!");
		}
		
		@Override
		protected void createExportMsg(String filename)
		{
			Map<String, Object> params = new HashMap<>();
				params.put(BoeingJobExporter.FILENAME_FIELD, filename);
				params.put("flow", _targetFlow);
			// Always sends "GuiExportFile" rather than _msgName, with the chosen flow added to the
			// file name.
			createAndSendMessage("GuiExportFile", params, null);
		}
		
		protected boolean getTargetFlow()
		{
			_targetFlow = null;
			
			List<FlowWrapper> flowInstances = getFlowInstances();
			// No flows counts as accepted with a null target. The single-flow case is chosen
			// without asking the user.
			if (flowInstances.isEmpty())
				return true;
			else if (flowInstances.size() == 1)
				_targetFlow = flowInstances.get(0).getUniqueName();
			else
			{
				//Need to pick from list
				ListTreePanelData<FlowWrapper> treeData = new ListTreePanelData<>(flowInstances);
				SelectionTreePanel<FlowWrapper> treePanel = SelectionTreePanel.builder(treeData, FlowWrapper.class)
																				.setSingleSelection(true)
																				.setSortAlpha(true)
																				.setFilter(true).build();
				
				// A one-element array lets the button actions, which can only capture final
				// locals, pass the OK choice back out.
				final boolean[] resultHolder = new boolean[1];
				resultHolder[0] = false;
				
				final JDialog dialog = new PositionMemoryDialog(GuiFacade.getMainWindow(), "Select Flow to Export",
																	true, 300, 400, SAVED_TARGET_FLOW_DIALOG_BOUNDS);
				
				JPanel contentPane = new JPanel(new BorderLayout());
				
				JButton okButton = new JButton(new AbstractAction("OK"){
					@Override
					public void actionPerformed(ActionEvent e)
					{
						resultHolder[0] = true;
						dialog.dispose();
					}
				});
				
				JButton cancelButton = new JButton(new AbstractAction("Cancel"){
					@Override
					public void actionPerformed(ActionEvent e)
					{
						dialog.dispose();
					}
				});
				
				JPanel buttonPanel = new JPanel();
				buttonPanel.add(okButton);
				buttonPanel.add(cancelButton);
				
				contentPane.add(treePanel, BorderLayout.CENTER);
				contentPane.add(buttonPanel, BorderLayout.SOUTH);
				
				dialog.add(contentPane);
				
				dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
				// The dialog is modal, so this call blocks until OK or Cancel disposes it; closing
				// the window counts as cancel.
				dialog.setVisible(true);
				
				if (resultHolder[0])
				{
					List<FlowWrapper> selected = treePanel.getSelectedInstances();
					if (selected != null && !selected.isEmpty())
						_targetFlow = selected.get(0).getUniqueName();
				}
				
				// OK with nothing selected still returns true and leaves _targetFlow null, so the
				// caller then takes the "no flow" branch.
				return resultHolder[0];
			}
			
			return true;
		}
		
		protected List<FlowWrapper> getFlowInstances()
		{
			List<Identifier> flowIds = _dataModel.getFlowInstanceList();
			List<FlowWrapper> flows = new ArrayList<>();
			for (Identifier flowId: flowIds)
				flows.add(_dataModel.getFlow(flowId));
			return flows;
		}
	}
	
	public class ProjectXLSImportListener extends ImportListener
	{
		public ProjectXLSImportListener()
		{
			super("", "Import MS Project 2003 Excel template");
		}
		
		/**
		 * Responds by requesting a filename and sending a message to the import to it
		 * 
		 * @param e the event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String filename = _fileHelper.getFileName(_title, new ExtFileFilter(".xls"), false, getImportExportCurrDir(), "*.xls");
			
			if (filename != null)
			{
				// A null answer (cancel) or non-numeric text falls back to one copy, and so does
				// zero. Negative values are passed through.
				String copiesString = JOptionPane.showInputDialog(TemporalMenuBar.this, "How many copies to import?", 1);
				int copies;
				try
				{
					copies = Integer.parseInt(copiesString);
				}
				catch (NumberFormatException exception)
				{
					copies = 1;
				}
				if (copies == 0) copies = 1;
				
				ProjectXLSToAurora converter = new ProjectXLSToAurora(filename);
				try
				{
					converter.convert(copies);
					// Resources are sent before jobs. _importMsg is overwritten to reuse the
					// single-file import path, and is left set to "GuiImportFile" afterward.
					_importMsg = "ImportResources";
					createImportMsg(converter.getResourcesCSVFilename());
					
					_importMsg = "GuiImportFile";
					createImportMsg(converter.getJobsCSVFilename());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					String message = ex.getMessage();
					// Some exceptions carry no message, so their toString is shown instead.
					if (message == null || message.length() <= 0)
					{
						message = ex.toString();
					}
					JOptionPane.showMessageDialog(TemporalMenuBar.this,
							message, "Import Error", JOptionPane.ERROR_MESSAGE);
				}
				
				
				// Runs even when conversion failed, so the next dialog opens in this file's
				// folder.
				setImportExportCurrDir(filename);
			}
		}
	}
	
	public class ProjectXMLImportListener extends MSProjectImportListener
	{
		public ProjectXMLImportListener()
		{
			super(ProjectImport.FileType.MS_PROJECT_MSPDI, "Import MS Project XML file");
		}
	}
	
	public class MSProjectImportListener extends TemporalMenuBar.ImportListener
	{
		private ProjectImport.FileType _fileType;
		
		/**
		 * @param fileType
		 * @param title
		 */
		public MSProjectImportListener(ProjectImport.FileType fileType, String title)
		{
			super("ImportFromMSProjectFile", title);
			
			_fileType = fileType;
		}
		
		protected ImportOptionsDialog createImportDialog()
		{
			return new ImportOptionsDialog(GuiFacade.getMainWindow());
		}
		
		protected void transferImportProperties(ImportOptionsDialog dialog, Map<String, Object> outParams)
		{
			outParams.put("fileType", _fileType);
			outParams.put("addCommonStartEnd", dialog.isAddCommonStartEnd());
			outParams.put("roundtripPlanned", dialog.isRoundTripPlanned());
			outParams.put("setAggressiveDurations", dialog.isSetAggressiveDurations());
			outParams.put("aggressiveDurationPercent", dialog.getAggressiveDurationPercent());
			outParams.put("importCriticalPath", dialog.isImportCriticalPath());
			outParams.put("importExistingSchedDates", dialog.isImportExistingScheduleDates());
			outParams.put("createDefaultViews", dialog.isCreateDefaultViews());
		}
		
		/**
		 * Responds by requesting a filename and sending a message to the import to it
		 * 
		 * @param e the event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String filename = _fileHelper.getFileName(_title, new ExtFileFilter("." + _fileType.extension), 
													false, getImportExportCurrDir(), "*." + _fileType.extension);
			
			if (filename != null)
			{
				doImport(filename);
			}
		}
		
		protected void doImport(String filename)
		{
			ImportOptionsDialog dialog = createImportDialog();
			if (dialog.showOptions())
			{
				doImport(dialog, filename);
			}
		}
		
		protected void doImport(ImportOptionsDialog dialog, String filename)
		{
			Map<String, Object> params = Maps.newHashMap();
			
			transferImportProperties(dialog, params);
			createImportMsg(filename, params);
			setImportExportCurrDir(filename);
		}
	}
	
	public class MSProjectExportListener extends FlowBasedExportListener
	{
		private ProjectImport.FileType _fileType;
		private String _typeDesc;
		
		public MSProjectExportListener(ProjectImport.FileType fileType, String typeDesc)
		{
			super("");
			_fileType = fileType;
			_typeDesc = typeDesc;
		}
		
		/**
		 * Responds by requesting a filename and sending a message to export to it
		 * 
		 * @param e the event
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<Identifier> flowIds = _dataModel.getFlowInstanceList();
			if (!flowIds.isEmpty())
			{
				for (Identifier flowId : flowIds)
				{
					FlowWrapper flow = _dataModel.getFlow(flowId);
					for (ActivityWrapper act : flow.getActivityElements())
					{
						// Every activity instance in every flow must have both dates before
						// anything is exported; the first unscheduled one stops the export.
						if (act.isInstance() && (act.getStartDate() == null || act.getEndDate() == null))
						{
							JOptionPane.showMessageDialog(TemporalMenuBar.this, "All activity instances must be scheduled.", "Cannot export", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				String filename = _fileHelper.getFileName("Export file", new ExtFileFilter("." + _fileType.extension, _typeDesc), true, getImportExportCurrDir(), null, false);
				if (filename != null)
				{
					final String xmlFileName;

					// Appends the type's extension only when the chosen name lacks it.
					if (!filename.endsWith("." + _fileType.extension))
						xmlFileName = filename + "." + _fileType.extension;
					else
						xmlFileName = filename;
					
					//Select which resources to export
					Optional<Boolean> exportOption = getExportOption();
					// An empty Optional means the option dialog was not confirmed, so no message
					// is sent.
					exportOption.ifPresent(useScheduledResources ->
					{
						// Project name is the current title file name with every ".cmp" occurrence
						// removed.
						String projectName = TitularFileFeedbackTracker.getSingleton().getTitleInfo().getFileName().replace(".cmp", "");
						
						Map<String, Object> params = new HashMap<>();
							params.put("filename", xmlFileName);
							params.put("fileType", _fileType);
							params.put("projectName", projectName);
							params.put("flows", flowIds);
							params.put("schedule resources bool", useScheduledResources);
						GuiFacade.getDispatcher().sendMessage(new AuroraMessage("ExportToMSProject", params));
					});

				}
			}
			else
				JOptionPane.showMessageDialog(TemporalMenuBar.this, "No flow instances to export.", "Cannot export", JOptionPane.INFORMATION_MESSAGE);
		}
		
		private Optional<Boolean> getExportOption()
		{
			JPanel panel = new JPanel();
			panel.add(new JLabel("Export resources assignments based on"));
			
			JRadioButton button1 = new JRadioButton("Resource Requirements");
				button1.setToolTipText("Resource set requirements will be represented by one resource with total quantity");
			JRadioButton button2 = new JRadioButton("Last scheduled resource assignments");
				// The scheduled-assignment option is only available after a schedule has been
				// recorded.
				button2.setEnabled(_dataModel.getGlobal("last scheduled") != null);

				Object staleFlag = _dataModel.getGlobal("is_schedule_stale");
				// A non-null stale flag is cast to Boolean and throws if it holds another type.
				if (staleFlag != null && (Boolean) staleFlag)
				{
					button2.setFont(button2.getFont().deriveFont(Font.ITALIC));
					button2.setText("*" + button2.getText());
					button2.setToolTipText("Details have been changed since last scheduled, information may be stale.");
				}
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(button1);
			buttonGroup.add(button2);
			
			button1.setSelected(true);
			
			panel.add(button1);
			panel.add(button2);
			panel.setLayout(new GridLayout(3, 0));
			
			int result = JOptionPane.showConfirmDialog(TemporalMenuBar.this, panel);
			
			// True means use the last scheduled assignments; false means use requirements, which
			// is the default selection.
			if (result == JOptionPane.OK_OPTION)
				return Optional.of(button2.isSelected());
			else
				return Optional.empty();
		}
	}
}
