/*
 * Writes a one-sheet .xls workbook with Apache POI into a temporary folder and reads its first row
 * back with DataReader. The reader must return each cell as a string. The second test stores the
 * number 12 and the formula A1>10. The reader must give "12" with no decimal part, and the
 * formula's cached boolean as "true" rather than the formula text.
 */
package com.drarator.aurora.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The job importer reads the "single-sheet Excel files or tab-delimited text files" the File menu
 * lets the user pick through a DataReader: an Excel file must give the rows of its sheet.
 */
public class DataReaderTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void readsTheRowsOfASingleSheetExcelFile() throws Exception {
		File file = new File(dir.getRoot(), "jobs.xls");
		// try-with-resources closes the stream and workbook before DataReader opens the file, so
		// the whole workbook is on disk by then.
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Row row = workbook.createSheet("jobs").createRow(0);
			row.createCell(0).setCellValue("ID");
			row.createCell(1).setCellValue("Task Description");
			workbook.write(out);
		}
		DataReader reader = new DataReader(file.getPath(), false, false);
		reader.setDelimiters("\t");
		assertEquals(Arrays.asList("ID", "Task Description"), reader.processNextLine());
		reader.close();
	}

	@Test
	public void readsTheYesNoResultOfAFormulaInAnExcelFile() throws Exception {
		File file = new File(dir.getRoot(), "jobs.xls");
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Row row = workbook.createSheet("jobs").createRow(0);
			// A whole number stored as a double, whose expected text is "12", not "12.0".
			row.createCell(0).setCellValue(12);
			Cell late = row.createCell(1);
			late.setCellFormula("A1>10");
			// evaluateFormulaCell saves the computed result in the cell next to the formula, so
			// the file carries a cached value the reader can use without evaluating.
			workbook.getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(late); // as Excel keeps it
			workbook.write(out);
		}
		DataReader reader = new DataReader(file.getPath(), false, false);
		reader.setDelimiters("\t");
		assertEquals(Arrays.asList("12", "true"), reader.processNextLine());
		reader.close();
	}
}
