/*
 * Overrides doExport to capture the file name and delimiter that exportToFile chooses, without
 * writing any file. With the chooser's accept-all filter the name is used as typed and the
 * delimiter is a tab. With a csv filter, the upper-case name REPORT.CSV must be seen as already
 * ending in the extension, so nothing is appended, and the delimiter is a comma.
 */
package com.drarator.aurora.ui.view.reports.actions;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.util.ExtensionFileFilter;

/**
 * The file name and delimiter that an export is written with, for the filter picked in the chooser.
 */
public class GenericExportActionTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Set by the doExport override. JUnit makes a new test instance per method, so these never
	 * carry over between tests.
	 */
	private String _filename;
	private char _delimiter;

	private final GenericExportAction _action = new GenericExportAction(null) {
		@Override
		protected void doExport(String filename, char delimiter, boolean appendToFile) {
			_filename = filename;
			_delimiter = delimiter;
		}
	};

	@Test
	public void theAcceptAllFilterExportsToTheNameAsTyped() {
		// A name with no extension, which must come back unchanged.
		File file = new File(_folder.getRoot(), "report");

		_action.exportToFile(file, new JFileChooser().getAcceptAllFileFilter(), null);

		assertEquals(file.getPath(), _filename);
		assertEquals('\t', _delimiter);
	}

	@Test
	public void anUpperCaseCsvNameIsWrittenWithCommas() {
		File file = new File(_folder.getRoot(), "REPORT.CSV");

		_action.exportToFile(file, new ExtensionFileFilter("csv", "Comma separated values (*.csv)"), null);

		assertEquals(file.getPath(), _filename);
		assertEquals(',', _delimiter);
	}
}
