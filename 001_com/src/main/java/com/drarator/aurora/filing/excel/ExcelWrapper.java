/*
 * Base for readers that open an Excel workbook with Apache POI and turn it into resources and
 * tasks, which subclasses supply through getResources and getTasks. The constructor picks the
 * workbook format from the file name and leaves wb null if it cannot open the file. The static
 * helpers read single cells by 0-based row and column, unlike the 1-based lookups of CSVWrapper.
 */
package com.drarator.aurora.filing.excel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExcelWrapper {

	protected Workbook wb;
	private String filename;
	private static Logger logger = LoggerFactory.getLogger(ExcelWrapper.class);

	public ExcelWrapper() {

	}

	public ExcelWrapper(String filename) {
		try {
			this.filename = filename;
			// ".xlsx" is tested first because every such name also contains ".xls"; a name with
			// neither leaves wb null.
			if (filename.toLowerCase().contains(".xlsx")) {
				this.wb = new XSSFWorkbook(new FileInputStream(filename));
			} else if (filename.toLowerCase().contains(".xls")) {
				this.wb = new HSSFWorkbook(new FileInputStream(filename));
			}
		} catch (FileNotFoundException e) {
			// Open failures are logged and swallowed, so callers get a wrapper whose wb is null.
			logger.error(("Unable to open file: " + filename), e);
			e.printStackTrace();

		} catch (IOException e) {
			logger.error(("Unable to open file: " + filename), e);
			e.printStackTrace();

		} catch (Throwable t) {
			logger.error(("Unable to open file: " + filename), t);
			t.printStackTrace();

		}

	}

	public String getFileName() {
		return this.filename;
	}

	public abstract List<ExcelResource> getResources();

	public abstract List<ExcelTask> getTasks();

	protected static Date getDateAt(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		Cell cell = r.getCell(col);
		if (cell == null) {
			return null;
		} else {
			return cell.getDateCellValue();
		}
	}

	public static String getValueAt(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		if (r == null) {
			return null;
		}
		Cell cell = r.getCell(col);
		if (cell == null) {
			return null;
		} else {
			// Cell.toString renders according to the cell type, so a numeric cell holding 3 gives
			// "3.0".
			return cell.toString();
		}
	}

	public static Integer getIntValueAt(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		if (r == null) {
			return null;
		}
		Cell cell = r.getCell(col);
		if (cell == null) {
			return null;
		} else {
			// An empty toString marks a blank cell, which returns null here; a non-empty text cell
			// makes getNumericCellValue throw.
			if (cell.toString() == null || cell.toString().isEmpty()) {
				return null;
			}

			double value = cell.getNumericCellValue();
			// The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
			return (int) value;
		}
	}

	protected static Double getDoubleValueAt(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		Cell cell = r.getCell(col);
		if (cell == null) {
			return null;
		} else {

			if (cell.toString() == null || cell.toString().isEmpty()) {
				return null;
			}

			return cell.getNumericCellValue();
		}
	}

	protected static String getStringValueAt(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);

		Cell cell = r.getCell(col);

		if (cell == null) {
			return null;
		} else {
			if (cell.toString() == null || cell.toString().isEmpty()) {
				return null;
			}
			// getStringCellValue throws on a numeric cell, so this helper suits text cells only.
			return cell.getStringCellValue();
		}
	}

}
