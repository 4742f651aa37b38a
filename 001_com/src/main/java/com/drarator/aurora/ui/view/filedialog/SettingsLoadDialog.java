/*
 * Lets the user pick saved settings from a tree and load them, either by reading a file through
 * SettingsExportFileHandler or by sending a request message and waiting for an Accept or Refuse
 * reply. Both paths store the result in _loadedObject and make its references concrete when it is
 * ModelAgnosticSettings. They then pass it to the message definitions' completeLoad with the
 * context, mark success and dispose the dialog. The Load button, a left double click and the
 * import chooser all lead to loadFromFile or loadFromDatabase. The predefined settings directory
 * appears as an extra tree branch, built before the other local files.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filters.ExtFileFilter;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for loading various aspects of settings. Allows loading from files and from database. Files can be read from the menu for setting the Predefined
 * Settings Directory.
 */
public class SettingsLoadDialog<TargetT, ContextT> extends SettingsSaveLoadDialog<TargetT, ContextT> {
	private static final Logger LOGGER = LoggerFactory.getLogger(SettingsLoadDialog.class);
	/**
	 * Label of the tree branch holding predefined files; the renderer compares user objects
	 * against it to pick the branch icon.
	 */
	private static final String PREDEFINED_FILES = "<predefined>";

	/**
	 * Kept so unsubscribe removes the same instance that subscribe registered under both reply
	 * names.
	 */
	private Subscriber _loadSubscriber;

	/**
	 * Stays null until a load succeeds and is reset to null when reading a file fails; callers
	 * read it through getLoadedObject.
	 */
	protected TargetT _loadedObject;
	private final ContextT _context;

	public SettingsLoadDialog(Window owner, String title, SettingsSaveLoadMessageDefinitions<TargetT, ContextT> messageDefs, ContextT context) {
		super(owner, title, messageDefs);
		_context = context;
	}

	public TargetT getLoadedObject() {
		return _loadedObject;
	}

	@Override
	protected void subscribe() {
		super.subscribe();
		// With no messenger nothing is registered, and unsubscribe skips removal the same way.
		if (_messenger != null) {
			_loadSubscriber = new LoadSubscriber();
			// Reply names are the load message name with a prefix, e.g. load message X gives
			// AcceptX and RefuseX, both handled by the one subscriber.
			_messenger.subscribe("Accept" + _messageDefs.getLoadMessage(), _loadSubscriber);
			_messenger.subscribe("Refuse" + _messageDefs.getLoadMessage(), _loadSubscriber);
		}
	}

	@Override
	protected void unsubscribe() {
		super.unsubscribe();
		if (_messenger != null) {
			_messenger.unsubscribe("Accept" + _messageDefs.getLoadMessage(), _loadSubscriber);
			_messenger.unsubscribe("Refuse" + _messageDefs.getLoadMessage(), _loadSubscriber);
		}
	}

	/* abstract method implementations */
	
	@Override
	protected boolean showThisUserOnly() {
		// Loading lists entries of all users, whereas the save dialog returns true here.
		return false;
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double click fires the Load action, which acts on the current
				// tree selection.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					getDefaultAction().actionPerformed(null);
				}
			}
		});
	}

	@Override
	protected void addLocalFiles() {
		File predefinedPath = getPredefinedDirectory();
		if (predefinedPath != null) {
			// The branch is built first and dropped if the directory gave no children, so no empty
			// predefined branch is shown.
			DefaultMutableTreeNode predefinedNode = addLocalFiles(PREDEFINED_FILES, predefinedPath);
			if (predefinedNode.getChildCount() == 0) {
				_treeModel.removeNodeFromParent(predefinedNode);
			}
		}
		
		// The predefined branch is built before the inherited local files are added.
		super.addLocalFiles();
	}

	private File getPredefinedDirectory() {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		String predefinedPath = dataModel.getPredefinedSettingsPath();
		if (predefinedPath == null) {
			return null;
		}
		// Joins the predefined root with this settings kind's subdirectory, e.g. root /p and
		// subdirectory s gives /p/s.
		return new File(predefinedPath, _messageDefs.getSubDirectory());
	}

	protected void loadFromFile(File file) {
		// The cursor reset, closing and dispose below run for every input, including a null file,
		// so the dialog closes whether or not loading worked.
		setWaitCursor();
		if (file != null) {
			try {
				SettingsExportFileHandler filer = SettingsExportFileHandler.getInstance();
				Object loadedObject = filer.readSettingsObject(file);
				try {
					_loadedObject = (TargetT)loadedObject;
					tryMakeReferencesConcrete(_loadedObject);
					_messageDefs.completeLoad(_loadedObject, _context);
				}
				catch (ClassCastException e) {
					// A ClassCastException while treating the object as TargetT hands the raw
					// object to handleLoadOfUnexpectedType, whose result becomes the loaded
					// object.
					_loadedObject = _messageDefs.handleLoadOfUnexpectedType(loadedObject, _context);
				}
				// Reached on both the normal path and the unexpected-type path.
				setSuccessful(true);
				
			} catch (FileConversionException e) {
				showLoadWarningMessage(e);
				_loadedObject = null;
				
			} catch (Exception e) {
				LOGGER.error("Unexpected exception", e);
				_loadedObject = null;
			}
		}

		setDefaultCursor();
		closing();
		dispose();
	}

	/**
	 * Show the user a warning message that their file was created using a newer version of Aurora
	 */
	private void showLoadWarningMessage(FileConversionException e) {
		// Builds the text from the file name and both versions carried by the exception, then
		// sends it as a DisplayWarning message with title and directions fields.
		String warningInfo = String.format("Could not convert file %s from version %s to version %s. It was most likely created using a newer version of Aurora.", e.getFilename(), e.getCurrentVersion(), e.getTargetVersion());
		AuroraMessage message = new AuroraMessage("DisplayWarning");
		message.setField("windowTitle", "File Conversion Error");
		message.setField("directions", warningInfo);
		_messenger.send(message);
	}

	protected void loadFromDatabase(Long modelId, String userName, String nodeName) {
		setWaitCursor();
		// A null id sends nothing; otherwise LoadSubscriber receives the reply later and does the
		// closing.
		if (modelId != null) {
			AuroraMessage msg = new AuroraMessage("Request" + _messageDefs.getLoadMessage());
			msg.setField("id", modelId);
			msg.setField("username", userName);
			msg.setField("name", nodeName);
			_messenger.send(msg);
		}
	}

	@Override
	protected Action getDefaultAction() {
		return new AbstractAction("Load") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object value = getSelectedValue();
				// Acts only when the selection carries SettingsTreeNodeData: a node with a file is
				// read from disk, any other is requested by id, user and name.
				if (value != null && value instanceof SettingsTreeNodeData) {
					SettingsTreeNodeData nodeData = (SettingsTreeNodeData)value;
					if (nodeData.getFile() != null) {
						loadFromFile(nodeData.getFile());
					} else {
						loadFromDatabase(nodeData.getModelId(), nodeData.getUserName(), nodeData.getNodeName());
					}
					// Disables Load and Cancel once a load has started, so no second request can
					// be issued while a database reply is awaited.
					setEnabled(false);
					getCancelAction().setEnabled(false);
				}
			}
		};
	}

	@Override
	protected Action getAuxiliaryAction() {
		return new AbstractAction("Import from File") {
			@Override
			public void actionPerformed(ActionEvent e) {
				String extension = "." + _messageDefs.getExtension();
				final JFileChooser chooser = new JFileChooser();
				// The chooser filters on the dot-prefixed extension; the chosen file goes straight
				// to loadFromFile, which closes the dialog.
				chooser.setFileFilter(new ExtFileFilter(extension));
				int result = chooser.showDialog(SettingsLoadDialog.this, "Load");
				if (result == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					if (file != null) {
						loadFromFile(file);
						setEnabled(false);
						getCancelAction().setEnabled(false);
					}
				}
			}
		};
	}

	private class LoadSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Handles both reply names; the name prefix picks the branch.
			setDefaultCursor();
			String name = msg.getMsgName();
			if (name.startsWith("Refuse")) {
				// On refusal the dialog stays open and shows an error built from the exception
				// carried in the message.
				Exception e = (Exception)msg.getField("exception");
				JOptionPane.showMessageDialog(SettingsLoadDialog.this, createErrorMessage("Error loading from database", e), "Database error", JOptionPane.ERROR_MESSAGE);
			} else {
				// On acceptance the object is taken from the field named by the message
				// definitions and finished the same way as a file load.
				_loadedObject = (TargetT)msg.getField(_messageDefs.getFieldForMessage());
				tryMakeReferencesConcrete(_loadedObject);
				_messageDefs.completeLoad(_loadedObject, _context);
				setSuccessful(true);
				closing();
				dispose();
			}
			return true;
		}
	}

	/**
	 * Give the loaded object concrete references if it is model agnostic
	 */
	private void tryMakeReferencesConcrete(TargetT loadedObject) {
		// Objects that are not ModelAgnosticSettings, null included, are left unchanged.
		if (loadedObject instanceof ModelAgnosticSettings) {
			((ModelAgnosticSettings)loadedObject).makeReferencesConcrete();
		}
	}
	
	@Override
	protected TreeCellRenderer getTreeCellRenderer() {
		return new SettingsLoadTreeCellRenderer();
	}

	/* custom tree cell renderer */
	
	private class SettingsLoadTreeCellRenderer extends SettingsSaveLoadDialog<TargetT, ContextT>.SettingsTreeCellRenderer {
		
		private SettingsLoadTreeCellRenderer() {
			super();
		}
		
		@Override
		protected Icon selectIcon(Object userObject) {
			// Only the predefined branch label gets the cubes icon; other nodes use the inherited
			// choice.
			if (PREDEFINED_FILES.equals(userObject)) {
				return PlotGuiUtil.CUBES_ICON;
			} else {
				return super.selectIcon(userObject);
			}
		}
	}
}
