/*
 * Imports a firing-order definition from a CSV file chosen by the user and replaces the patterns
 * and steps held in the shared FiringOrderState. actionPerformed picks the file and remembers its
 * folder, then doImport reads the rows in two passes over one reader. The first pass handles an
 * optional pattern section, and the second handles firing-order steps. Each row goes to a builder
 * that returns null and logs a message for bad input. After the whole file is read, the collected
 * messages are shown in a summary dialog.
 */
package com.drarator.boeing.ui.view.multirun;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ExtensionFileFilter;
import com.drarator.boeing.model.elements.properties.FiringOrderPattern;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ImportFromCsvAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Parent component for the results dialog shown after an import.
	 */
	JDialog _client;
	/**
	 * Receives the imported patterns and steps, overwriting whatever it held before.
	 */
	FiringOrderState _firingOrderState;
	
	public ImportFromCsvAction(JDialog client, FiringOrderState firingOrderState) {
		super("", GuiUtil.DOCUMENT_IN_ICON);
		_client = client;
		_firingOrderState = firingOrderState;
		putValue(SHORT_DESCRIPTION, "Import firing order from CSV");
	}
	
	public void actionPerformed(ActionEvent e) {
		// Starts in the folder last used for export or import, and falls back to the projects
		// folder when none has been remembered yet.
		String dir = SchedulingFileManager.getExportDirectory();
		if (dir == null) {
			dir = SchedulingFileManager.getProjectsDirectory();
		}
		JFileChooser chooser = new JFileChooser(dir);
		// Only the .csv filter is offered, because the accept-all filter is removed.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new ExtensionFileFilter("csv", "Comma separated values (*.csv)"));
		chooser.setApproveButtonText("Import");
		// A null event happens when the action is invoked directly, so the main window is used as
		// the dialog parent.
		Window w = SwingUtilities.windowForComponent(e == null ? GuiFacade.getMainWindow() : (Component)e.getSource());
		int result = chooser.showOpenDialog(w);
		if(result == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			// Remembers the chosen folder so the next import or export dialog opens there.
			SchedulingFileManager.setExportDirectory(file.getParent());
			try {
				doImport(file);
			} catch (IOException exc) {
				CentralExceptionHandler.forClient().handleException("Import failed", exc);
			}
		}
	}

	/**
	 * The state is only updated after the reader has been closed without an IOException. If
	 * reading fails, the old patterns and steps stay and no dialog appears.
	 */
	private void doImport(File file) throws FileNotFoundException, IOException 
	{
		StringBuilder output = new StringBuilder();
		List<FiringOrderPattern> patterns = Lists.newArrayList();
		List<FiringOrderStep> steps = Lists.newArrayList();
		try (FileReader fileReader = new FileReader(file);
			CSVReader reader = new CSVReader(fileReader);)
		{
			// The first row is always consumed as a header and never becomes data. A header with
			// at least five columns signals that a pattern section follows.
			String[] row = reader.readNext();
			boolean hasPatternInfo = row != null && row.length >= 5;
			if (hasPatternInfo) {
				output.append("Reading pattern rows.\n");
				int numPatternRows = 0;
				while ((row = reader.readNext()) != null) {
					// A row whose first cell is "line number", in any case, ends the pattern
					// section and is itself consumed as the firing-order header.
					if (row.length > 0 && row[0] != null && "line number".equalsIgnoreCase(row[0])) {
						break;
					}
					if (getRealLength(row) == 0) {
						continue;
					}
					// Counts every non-blank pattern row, including rejected ones, so the summary
					// can show rows read against patterns kept.
					numPatternRows++;
					FiringOrderPattern pattern = buildFiringOrderPattern(output, row);
					if (pattern != null) {
						patterns.add(pattern);
					}
				}
				if (numPatternRows > 0) {
					output.append("    Read " + numPatternRows + " rows, resulting in " + patterns.size() + " patterns.\n");
				}
			}
			
			output.append("Reading firing order.\n");
			int numFiringOrderRows = 0;
			while ((row = reader.readNext()) != null) {
				if (getRealLength(row) == 0) {
					continue;
				}
				FiringOrderStep step = buildFiringOrderStep(output, row);
				if (step != null) {
					steps.add(step);
				}
				// Counted after the build, so rejected rows are included in the row count but not
				// in the step count.
				numFiringOrderRows++;
			}
			output.append("    Read " + numFiringOrderRows + " rows, resulting in " + steps.size() + " firing order steps.");
		}
		// Both lists are set even when empty, so a file without patterns clears any existing
		// patterns.
		_firingOrderState.setPatterns(patterns);
		_firingOrderState.setSteps(steps);
		JOptionPane.showMessageDialog(_client, output.toString(), "Import Results", JOptionPane.INFORMATION_MESSAGE);
	}

	private FiringOrderPattern buildFiringOrderPattern(StringBuilder output, String[] row) {
		if (row.length < 5) {
			output.append("    Received bad row: " + Joiner.on(",").join(row) + "\n");
			return null;
		}
		FiringOrderPattern pattern = new FiringOrderPattern();
		pattern.setModel(row[0]);
		for (int ii = 1; ii < Math.min(row.length, 5); ii++) {
			String val = row[ii];
			if ("".equals(val) || AuroraUtil.isInteger(val)) {
				continue;
			}
			
			output.append("    Received bad row: " + Joiner.on(",").join(row) + "\n");
			return null;
		}
		
		// An empty cell leaves the corresponding pattern property at its default instead of
		// setting it.
		if (!"".equals(row[1])) 
			pattern.setFirstLine(Integer.parseInt(row[1]));
		if (!"".equals(row[2])) 
			pattern.setLastLine(Integer.parseInt(row[2]));
		if (!"".equals(row[3])) 
			pattern.setFrequency(Integer.parseInt(row[3]));
		if (!"".equals(row[4])) 
			pattern.setSeriesLength(Integer.parseInt(row[4]));
		
		return pattern;
	}

	private FiringOrderStep buildFiringOrderStep(StringBuilder output, String[] row) {
		if (row.length < 2 || !AuroraUtil.isInteger(row[0])) {
			output.append("    Received bad row: " + Joiner.on(",").join(row) + "\n");
			return null;
		}
		
		int length = getRealLength(row);
		// Trailing empty cells do not trigger this warning, because the real length ignores them;
		// "5,B,," has a real length of 2.
		if (length > 2) {
			output.append("    Row has extra columns. Only the first two will be processed. " + Joiner.on(",").join(row) + "\n");
		}
		
		FiringOrderStep step = new FiringOrderStep();
		step.setLineNumber(Integer.parseInt(row[0]));
		step.setModel(row[1]);
		return step;
	}
	
	/**
	 * Returns the index of the last non-null, non-empty cell plus one. For example, ["", "x", ""]
	 * gives 2, and a row with only empty cells gives 0, which the callers treat as a blank line to
	 * skip.
	 */
	private int getRealLength(String[] row) {
		int maxValidVal = -1;
		for (int ii = 0; ii < row.length; ii++) {
			if (row[ii] != null && !"".equals(row[ii])) {
				maxValidVal = ii;
			}
		}
		return maxValidVal+1;
	}
}
