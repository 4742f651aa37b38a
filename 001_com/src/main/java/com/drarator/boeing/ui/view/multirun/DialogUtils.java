/*
 * Static helpers for the multi-run dialogs: showing dialogs sized and centred on their parent,
 * building help hints that Swing renders as HTML, collecting the models used in a firing order,
 * and asking for a schedule file. The two rate-definition dialogs are cached in static fields, one
 * for each composite flag, so later calls show the same instance again. The firing-order and
 * multi-line run dialogs are created anew on every call.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Sets;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;
import com.dordelio.swingutils.HintButtonBuilder;
import com.dordelio.swingutils.HintPanelBuilder;

import java.awt.Window;
import java.io.File;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogUtils
{
	/**
	 * Created lazily on the first request and reused afterwards, so the parent and menu bar from
	 * that first call stay with it.
	 */
	static EditRateDefinitionDialog _rateDefDialog;
	static EditRateDefinitionDialog _rateDefDialogComposite;

	public static void showEditFiringOrderDialog(Window parent)
	{
		showDialog(new EditFiringOrderDialog(parent), parent);
	}

	public static void showEditMultiLineSchedulingRunDialog(Window parent, SchedulingMenuBar menuBar)
	{
		showDialog(new EditMultiLineSchedulingRunDialog(parent, menuBar), parent);
	}

	public static void showEditRateDefinitionDialog(Window parent, SchedulingMenuBar menuBar, boolean createComposite)
	{
		if (createComposite) {
			if (_rateDefDialogComposite == null) {
				_rateDefDialogComposite = new EditRateDefinitionDialog(parent, menuBar, true);
			}
			showDialog(_rateDefDialogComposite, parent);
		}
		else {
			if (_rateDefDialog == null) {
				_rateDefDialog = new EditRateDefinitionDialog(parent, menuBar, false);
			}
			showDialog(_rateDefDialog, parent);
		}
	}

	public static void showDialog(JDialog dialog, Window parent)
	{
		// pack runs first so that maybeShortenWindow and the centring below work with the laid-out
		// size.
		dialog.pack();
		GuiUtil.maybeShortenWindow(dialog);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	public static JPanel initHintPanel(String shortHint, String longHint, String dialogTitle)
	{
		// A plain short hint is wrapped in html and its newlines become <br>, so "a\nb" becomes
		// "<html>a<br>b</html>". A hint that already starts with <html> is left untouched,
		// including its newlines.
		if (shortHint != null && !shortHint.startsWith("<html>")) {
			shortHint = String.format("<html>%s</html>", shortHint);
			shortHint = shortHint.replaceAll("\n", "<br>");
		}
		longHint = standardizeLongHint(longHint);

		return new HintPanelBuilder()
				.setShortHint(shortHint)
				.setLongHint(longHint)
				.setShortHintLabelCustomizer((JLabel label) -> TextUtils.adjustFont(label, true, false))
				.setLongHintButtonIcon(GuiUtil.HELP_ICON)
				.setLongHintDialogTitle(dialogTitle)
				.build();
	}

	static JLabel initHintButton(String hint, String dialogTitle) {
		hint = standardizeLongHint(hint);

		return new HintButtonBuilder(hint)
			.setIcon(GuiUtil.HELP_ICON)
			.setDialogTitle(dialogTitle)
			.build();
	}

	// Wraps a hint that contains <br> line breaks in <html> tags, unless it already starts with <html>.
	private static String standardizeLongHint(String hint) {
		// A hint without <br> stays plain text, and null passes through unchanged.
		if (hint != null && hint.contains("<br>") && !hint.startsWith("<html>")) {
			hint = new StringBuilder("<html>").append(hint).append("</html>").toString();
		}
		return hint;
	}

	public static String enforceMaxWidthOnWrappableText(String text, int width)
	{
		// Newlines become <br> before wrapping, so "a\nb" with width 300 gives a one-cell table
		// 300 wide holding "a<br>b". The text must not be null.
		text = text.replaceAll("\n", "<br>");
		return String.format("<html><table width=%s><tr><td>%s</td></tr></html>", width, text);
	}

	static Set<String> getModels(FiringOrderDefinition firingOrderDefinition)
	{
		// The LinkedHashSet drops duplicate models and keeps the order of first use across the
		// steps, so refreshed rows appear in step order.
		Set<String> modelSet = Sets.newLinkedHashSet();
		for (Object step : firingOrderDefinition.getSteps()) {
			String model = ((FiringOrderStep) step).getModel();
			// Steps without a model add no row.
			if (model != null)  // step may not have a model
			{
				modelSet.add(model);
			}
		}
		return modelSet;
	}

	public static String askSelectScheduleFile(Pair<IoStrategy, String> currentFileInfo, FileActionHelper fileActionHelper)
	{
		AuroraFileFilter filter = new AuroraFileFilter();
		String dir, file;
		// An existing file mapping opens the chooser at that file's folder with its name
		// preselected; a database mapping or no mapping starts at the projects directory and the
		// current file path.
		if (currentFileInfo != null && currentFileInfo.first == IoStrategy.FILE)
		{
			File aFile = new File(currentFileInfo.second);
			dir = aFile.getParentFile().getAbsolutePath();
			file = aFile.getName();
		}
		else {
			dir = SchedulingFileManager.getProjectsDirectory();
			file = SchedulingFileManager.getCurrentFileFullPath();
		}
		// Returns whatever getFileName returns, and the caller treats null as cancellation and
		// keeps the old mapping.
		return fileActionHelper.getFileName("Select file", filter, false, dir, file, true);
	}
}
