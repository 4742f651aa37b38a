/*
 * Builds the client side: the communication bridge, the GUI data model with editor widget
 * mappings, the main window and a GUI-side file manager. initGuiDataModel first runs the core
 * loader's boolean registration. It then installs an EditorWidgetFactory fed with
 * string_slot_mappings.txt files found next to each class from TemporalLoaderUI down to the
 * runtime subclass, so specific mappings are added after general ones. initGui uses the inherited
 * _guiDataModel to configure terminology, then creates the window, shows an optional startup
 * message and checks the trial period. Protected factories let subclasses supply their own GUI,
 * data model, terminology manager and core loader.
 */
package com.drarator.aurora.domain.temporal;

import com.drarator.aurora.SchedulingLoaderUI;
import com.drarator.aurora.domain.temporal.gui.TemporalGui;
import com.drarator.aurora.domain.temporal.gui.datamodel.TemporalGuiDataModel;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.CommunicationBridge;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.bundling.BundlingManager;
import com.drarator.aurora.trialperiod.TrialPeriodOptions;
import com.drarator.aurora.trialperiod.TrialPeriodUtility;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidgetFactory;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemporalLoaderUI extends SchedulingLoaderUI {

	private static final Logger LOGGER = LoggerFactory.getLogger(TemporalLoaderUI.class);

	/**
	 * Resource name looked up relative to each class in the loader hierarchy.
	 */
	public static final String SLOT_MAPPINGS = "string_slot_mappings.txt";

	/**
	 * Config parameter whose value, if set, is displayed to the user on startup
	 */
	public static final String STARTUP_MSG = "startup message";

	/**
	 * The bridge built by the superclass, kept after being returned.
	 */
	protected CommunicationBridge _renderer;

	/**
	 * Window from createGui; it is also the parent of the startup message dialog.
	 */
	protected SchedulingGui _gui;

	@Override
	public CommunicationBridge initCommunicationBridge(
			ConfigObject config, boolean copyMsgs, BundlingManager bundlingMgr) {
		LOGGER.info("Initializing Communication Bridge");
		_renderer = super.initCommunicationBridge(config, copyMsgs, bundlingMgr);
		return _renderer;
	}

	@Override
	public SchedulingGuiDataModel initGuiDataModel(ConfigObject config) {
		// A throwaway core loader fills the singleton boolean registry before the GUI data model
		// is built.
		getCoreLoaderForBooleanInitialization().initBooleanProperties();

		// Initializing extensions to the EditorWidgetFactory
		EditorWidgetFactory editorWidgetFactory = createEditorWidgetFactory();
		// A null factory from an override leaves Slot's existing factory unchanged.
		if( editorWidgetFactory != null ) {
			Slot.setEditorWidgetFactory(editorWidgetFactory);
		}

		SchedulingGuiDataModel dataModel = super.initGuiDataModel(config);
		return dataModel;
	}

	/**
	 * Applies the default string slot mappings file for the base class (e.g.
	 * for Aurora) to which this class belongs, and then applies the domain-specific
	 * mappings file.
	 */
	protected EditorWidgetFactory createEditorWidgetFactory() {
		EditorWidgetFactory editorWidgetFactory = new EditorWidgetFactory();
		List<Class<? extends TemporalLoaderUI>> classHier =
			getClassHierFromGeneralToSpecific();
		// An IOException stops the loop, so later, more specific files are skipped; the factory is
		// still returned with the mappings added so far.
		try {
			for( Class<? extends TemporalLoaderUI> clazz : classHier ) {
				URL slotMappingsUrl = clazz.getResource(SLOT_MAPPINGS);
				// Classes without their own mapping file are skipped.
				if (slotMappingsUrl == null) {
					continue;
				}
				editorWidgetFactory.addMappings(slotMappingsUrl);
			}
		} catch( IOException ioe ) {
			LOGGER.error("Unexpected exception", ioe);
		}
		return editorWidgetFactory;
	}

	protected List<Class<? extends TemporalLoaderUI>> getClassHierFromGeneralToSpecific() {
		// construct the class list
		LinkedList<Class<? extends TemporalLoaderUI>> classList =
				new LinkedList<Class<? extends TemporalLoaderUI>>();
		// Walks up from the runtime class, prepending each one, and stops at the first class whose
		// name ends with "TemporalLoaderUI"; e.g. FooLoaderUI extends TemporalLoaderUI yields
		// [TemporalLoaderUI, FooLoaderUI].
		Class<? extends TemporalLoaderUI> clazz = getClass();
		while( true ) {
			classList.addFirst(clazz);
			if( clazz.getName().endsWith("TemporalLoaderUI") ) {
				break;
			}
			Class<?> parentClass = clazz.getSuperclass();
			clazz = (Class<? extends TemporalLoaderUI>)parentClass;
		}
		return classList;
	}

	/**
	 * Subclasses return their own core loader so that its boolean hook runs.
	 */
	protected TemporalLoaderCore getCoreLoaderForBooleanInitialization() {
		return new TemporalLoaderCore();
	}

	@Override
	public SchedulingGui initGui(ConfigObject config) {
		
		TerminologyManager termMgr = createTerminologyManager();
		// The mappings list comes from the "configurable terminology mappings" global; when that
		// global is absent the manager keeps its defaults.
		if( _guiDataModel.getGlobalValue("configurable terminology mappings") != null ) {
			termMgr.setConfigurableMappings( (List) _guiDataModel.getGlobalValue("configurable terminology mappings") );
		}
		// Installed before createGui runs.
		GuiFacade.setTerminologyManager(termMgr);

		_gui = createGui();

		_gui.create(config);
		_gui.initializePrinting();
		// installToolbarHack repeats this check itself.
		if( canInstallToolbarHack() ) {
			installToolbarHack();
		}
		
		String startupNotification = config.getStringParam(STARTUP_MSG);
		// A null or empty parameter shows nothing.
		if( startupNotification != null && !"".equals(startupNotification) ) {
			JOptionPane.showMessageDialog( _gui, startupNotification );
		}
		
		// Runs after the window is created and any startup message is dismissed.
		checkTrialPeriod();
		return _gui;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Trial Period
	////////////////////////////////////////////////////////////////////////////////////////

	private void checkTrialPeriod() {
		// When the static flag is false, no check is made.
		if (TrialPeriodOptions.TRIAL_VERSION ) {
			final String failMessage = TrialPeriodUtility.checkTrialPeriod();
			if( failMessage != null ) {
				// The dialog and exit are deferred to the Swing event thread; the modal dialog
				// blocks until dismissed, then the JVM exits with status 0.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
								failMessage, "Aurora Trial Period Expired",
								JOptionPane.WARNING_MESSAGE);
						System.exit(0);
					}
				});
			}
		}
	}

	public static void installToolbarHack() {
		if (canInstallToolbarHack()) {
			try {
				// Loaded by name through the context class loader and invoked as a static
				// no-argument method; any failure is printed to stderr, not thrown.
				Class<?> clazz = Thread.currentThread().getContextClassLoader()
						.loadClass("com.drarator.aurora.util.RolloverToolbarHack");
				Method m = clazz.getMethod("installHack");
				m.invoke(null);
			} catch (Exception e) {
				System.err.println("Failed to install rollover toolbar hack: "
						+ e.getMessage());
			}
		}
	}

	private static boolean canInstallToolbarHack() {
		try {
			// True only when sun.swing.BorderProvider can be loaded; ClassNotFoundException yields
			// false.
			Class<?> loadClass = Thread.currentThread().getContextClassLoader()
					.loadClass("sun.swing.BorderProvider");
			if (loadClass != null) {
				return true;
			}
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	protected TemporalGui createGui() {
		return new TemporalGui( _guiDataModel );
	}

	protected TerminologyManager createTerminologyManager() {
		return new TemporalTerminologyManager();
	}

	@Override
	protected SchedulingGuiDataModel createGuiDataModel() {
		return new TemporalGuiDataModel(true);
	}

	@Override
	protected void constructFileManager( ConfigObject config ) {
		/* file support */
		DirectDispatchFileManager fileManager = new DirectDispatchFileManager(
				MessagingFacade.uiDispatcher(), config, new FileManager.MessageConverter(
						"Client", ""), FileManager.GUI_FILE_MANAGER);
		// Built on the UI dispatcher with a "Client" message converter and the GUI_FILE_MANAGER
		// identifier.
		fileManager.setSaveAndTransfer(true);
	}
}
