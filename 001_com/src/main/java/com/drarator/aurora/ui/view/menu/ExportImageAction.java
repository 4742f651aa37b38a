/*
 * Lets the user choose an image file name and format in a save dialog and, once confirmed,
 * dispatches a "GuiExportImage" message carrying the absolute path; no image data is written here.
 * exportImage runs the steps in order: configure the chooser's filters, attach ImageTypeSyncer so
 * that typing an extension switches the selected filter, show the dialog, append the filter's
 * extension if it is missing, and confirm overwriting an existing file.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.filing.filters.ExtFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.dordelio.swingutils.container.DescendantComponentsRetriever;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.window.WindowUtils;
import com.dordelio.utils.ListUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportImageAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ExportImageAction.class);

	public ExportImageAction() {
		super("Export Image", GuiUtil.EXPORT_TO_GIF_ICON);
	}

	/**
	 * Any exception from the export steps is logged here instead of propagating into the Swing
	 * event handler.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			exportImage(evt);
		} catch (Exception exc) {
			LOGGER.error("Unexpected exception", exc);
		}
	}

	protected void exportImage(ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
		initializeFileChooser(fileChooser);
		// Started before showSaveDialog, which blocks, so the syncer is already listening while
		// the dialog is open.
		new ImageTypeSyncer(fileChooser).start();
		// The event source must be a Component; it is used only to find the dialog's parent
		// window.
		Window parent = WindowUtils.getParentWindow((Component) evt.getSource());
		int choice = fileChooser.showSaveDialog(parent);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File selFile = getSelectedFile(fileChooser);
			boolean shouldExport = checkFileOverwrite(selFile, parent);
			if (shouldExport) {
				sendExportImageMessage(selFile);
			}
		}
	}

	protected void initializeFileChooser(JFileChooser fileChooser) {
		fileChooser.setDialogTitle("Save Image");
		fileChooser.addChoosableFileFilter(new ExtFileFilter(".bmp", "BMP"));
		fileChooser.addChoosableFileFilter(new ExtFileFilter(".gif", "GIF"));
		fileChooser.addChoosableFileFilter(new ExtFileFilter(Arrays.asList(".jpg", ".jpeg"), "JPG"));
		ExtFileFilter pngFileFilter = new ExtFileFilter(".png", "PNG");
		fileChooser.addChoosableFileFilter(pngFileFilter);
		// With the accept-all filter turned off, the current filter is always one of the
		// ExtFileFilters, and the casts in getSelectedFile and ImageTypeSyncer.start depend on
		// that.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(pngFileFilter);
		// The default name has no extension, so accepting it as is makes getSelectedFile append
		// the PNG filter's extension.
		fileChooser.setSelectedFile(new File("image"));
	}

	/**
	 * Keeps the name if it already ends with one of the current filter's extensions, checked
	 * against the lowercased name. For example, "Chart.JPEG" under JPG is kept, while "chart"
	 * under GIF gets the GIF filter's extension appended.
	 */
	protected File getSelectedFile(JFileChooser fileChooser) {
		File file = fileChooser.getSelectedFile();
		String fileNameLower = file.getName().toLowerCase();
		ExtFileFilter fileFilter = (ExtFileFilter) fileChooser.getFileFilter();
		for (String extension : fileFilter.getExtensionOptions()) {
			if (fileNameLower.endsWith(extension)) {
				return file;
			}
		}
		return new File(file.getPath() + fileFilter.getExtension());
	}

	protected boolean checkFileOverwrite(File selFile, Window parent) {
		if (!selFile.exists()) {
			return true;
		}
		// Cancel and closing the dialog both return false, so nothing is exported.
		int response = JOptionPane.showConfirmDialog(
				parent, "Overwrite existing file?", "Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION);
		if (response == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	protected void sendExportImageMessage(File selFile) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("filename", selFile.getAbsolutePath());
		AuroraMessage msg = new AuroraMessage("GuiExportImage", params);
		GuiFacade.getDispatcher().sendMessage(msg);
	}

	/**
	 * Ties the chooser's file-name text field to its filter list and relabels the type label. Both
	 * components are found by searching the chooser's descendants.
	 */
	protected static class ImageTypeSyncer {
		protected JFileChooser _fileChooser;
		protected JTextField _fileNameField;
		protected JLabel _filesOfTypeLabel;
		protected Map<String, ExtFileFilter> _fileFilterMap;

		protected ImageTypeSyncer(JFileChooser fileChooser) {
			_fileFilterMap = new HashMap<>();
			_fileChooser = fileChooser;
			DescendantComponentsRetriever componentRetriever =  new DescendantComponentsRetriever(fileChooser);
			_fileNameField = componentRetriever.findFirstOfType(JTextField.class);
			// Finds the label by the text the look and feel gives it, whatever its wording.
			String filesOfTypeText = UIManager.getString("FileChooser.filesOfTypeLabelText", fileChooser.getLocale());
			_filesOfTypeLabel = (JLabel)componentRetriever.findFirst(c -> c instanceof JLabel && ((JLabel)c).getText().equals(filesOfTypeText));
		}

		protected void start() {
			// Maps each lowercased extension to its filter, e.g. ".jpg" and ".jpeg" both to the
			// JPG filter. A later filter with the same extension replaces an earlier one.
			ListUtils.mapArray(_fileChooser.getChoosableFileFilters(), ff -> (ExtFileFilter)ff).forEach(
					fileFilter -> fileFilter.getExtensionOptions().forEach(
							extension -> _fileFilterMap.put(extension.toLowerCase(), fileFilter)));
			EventListenerUtils.addTextChangedListener(_fileNameField, this::maybeUpdateFileFilterSelection);
			_filesOfTypeLabel.setText("Save as type:");
		}

		protected void maybeUpdateFileFilterSelection() {
			String fileNameInput = _fileNameField.getText();
			int indexOfLastDot = fileNameInput.lastIndexOf('.');
			// Needs a dot after the first character, so a name with no dot, or one such as ".gif",
			// leaves the filter alone. "map.GIF" yields ".GIF", which is looked up as ".gif".
			if (indexOfLastDot > 0) {
				String extension = fileNameInput.substring(indexOfLastDot);
				ExtFileFilter fileFilter = _fileFilterMap.get(extension.toLowerCase());
				// Unknown extensions change nothing, and the filter is set only when it differs
				// from the current one.
				if (fileFilter != null && fileFilter != _fileChooser.getFileFilter()) {
					_fileChooser.setFileFilter(fileFilter);
				}
			}
		}
	}
}
