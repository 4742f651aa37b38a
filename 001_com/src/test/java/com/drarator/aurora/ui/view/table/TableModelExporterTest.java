/*
 * Exports a one-row DefaultTableModel with a null cell to a comma separated file. The output must
 * be a header line of the column names followed by the row, with the null written as nothing after
 * the comma, not as the text null.
 */
package com.drarator.aurora.ui.view.table;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A table exported to a comma separated file.
 */
public class TableModelExporterTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void anEmptyCellIsExportedAsAnEmptyField() throws Exception {
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "Drill", null } },
				new Object[] { "name", "duration" });
		File file = new File(_folder.getRoot(), "table.csv");

		new TableModelExporter().export(file, model, ',', false);

		// readAllLines drops the line terminators, so this checks content only, not which line
		// ending the exporter writes.
		assertEquals(Arrays.asList("name,duration", "Drill,"), Files.readAllLines(file.toPath()));
	}
}
