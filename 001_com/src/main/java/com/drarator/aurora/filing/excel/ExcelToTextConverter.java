/*
 * Turns one sheet of an Apache POI workbook into rows of strings and, optionally, into delimited
 * text bytes. setWorkbook must be called first: it takes the workbook held by an ExcelWrapper and
 * selects sheet 0, and setSheet can then pick another sheet. convertToText walks every present
 * row, renders each cell as text, escapes newlines and the delimiter, and pads all rows to the
 * width of the longest one. covertToByteArray joins those rows with the delimiter and writes one
 * row per line.
 */
package com.drarator.aurora.filing.excel;

import com.google.common.base.Joiner;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelToTextConverter {

	protected String _delimiter;
	protected Workbook _workbook;
	protected Sheet _sheet;

	public ExcelToTextConverter(String delimiter) {
		_delimiter = delimiter;
	}

	public void setWorkbook(ExcelWrapper excelWrapper) {
		// Reads the wrapper's protected wb field, which is null when the wrapper could not open
		// its file; getSheetAt would then throw.
		_workbook = excelWrapper.wb;
		_sheet = _workbook.getSheetAt(0);
	}

	public void setSheet(int sheet) {
		_sheet = _workbook.getSheetAt(sheet);
	}

	public int getNumSheets() {
		return _workbook.getNumberOfSheets();
	}

	public List<String> getSheetNames() {
		int numSheets = getNumSheets();
		List<String> sheetNames = new ArrayList<String>(numSheets);
		for (int ii = 0; ii < numSheets; ii++) {
			sheetNames.add(_workbook.getSheetName(ii));
		}
		return sheetNames;
	}

	/**
	 * BufferedWriter.newLine writes the platform line separator and OutputStreamWriter uses the
	 * platform default charset, so the bytes can differ between systems. The flush before
	 * toByteArray moves buffered text into the byte stream.
	 */
	public byte[] covertToByteArray() {
		List<List<String>> strContents = convertToText();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		OutputStreamWriter streamWriter = new OutputStreamWriter(byteArrayOutputStream);
		BufferedWriter writer = new BufferedWriter(streamWriter);
		for (List<String> row : strContents) {
			String rowStr = Joiner.on(_delimiter).join(row);
			try {
				writer.write(rowStr);
				writer.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		try {
			writer.flush();
			writer.close();
			streamWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = byteArrayOutputStream.toByteArray();

		try {
			byteArrayOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public List<List<String>> convertToText() {

		List<List<String>> textRows = new LinkedList<List<String>>();

		int totalRows = getNumRows();
		int maxRowLength = 0;
		for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
			// Rows that POI never created come back null and are skipped, not written as empty
			// lines, so output row positions can drift from sheet row numbers.
			Row row = _sheet.getRow(rowIndex);
			if (null != row) {
				List<String> textRow = new LinkedList<String>();

				// getLastCellNum is one past the last cell index. A row with cells only at 0 and 4
				// has 2 physical cells but 5 columns, and each gap becomes an "" entry.
				int numCols = row.getPhysicalNumberOfCells();
				int lastCell = row.getLastCellNum();
				if (lastCell > numCols) {
					numCols = lastCell;
				}

				for (int colIndex = 0; colIndex < numCols; colIndex++) {
					if (colIndex == 0) {
						System.out.println("Check me");
					}
					String strVal = "";
					Cell cell = row.getCell(colIndex);
					if (cell != null) {
						CellType cellType = cell.getCellTypeEnum();
						if (CellType.NUMERIC.equals(cellType)) {
							if (HSSFDateUtil.isCellDateFormatted(cell)) {
								Date dateVal = cell.getDateCellValue();
								strVal = new ShaiCalendar(dateVal).standardFormat();
							} else {
								cell.getNumericCellValue();
								strVal = cell.getNumericCellValue() + "";
								// Whole numbers lose the ".0" that Double.toString appends, so
								// 42.0 becomes "42" while 42.5 stays as it is.
								if (strVal.endsWith(".0")) {
									strVal = strVal.substring(0, strVal.length() - 2);
								}
							}
						} else if (CellType.BOOLEAN.equals(cellType)) {
							boolean boolVal = cell.getBooleanCellValue();
							strVal = boolVal + "";
						} else if (CellType.FORMULA.equals(cellType)) {
							// A formula cell is tried as a number, then as a string, then as a
							// cached boolean; if none of these fits, strVal becomes null and is
							// later written as "conv issue".
							try {
								double numericVal = cell.getNumericCellValue();
								strVal = numericVal + "";
								if (strVal.endsWith(".0")) {
									strVal = strVal.substring(0, strVal.length() - 2);
								}
							} catch (Exception e) {
								try {
									strVal = cell.getStringCellValue();
								} catch (Exception e2) {
									if (CellType.BOOLEAN.equals(cell.getCachedFormulaResultTypeEnum())) {
										strVal = cell.getBooleanCellValue() + "";
									} else {
										strVal = null;
									}
								}
							}
						} else {
							try {
								// Covers string, blank and other remaining cell types; a blank
								// cell returns "" here, and a failure is passed to the central
								// exception handler and ends as "conv issue".
								strVal = cell.getStringCellValue();
							} catch (Exception e) {
								CentralExceptionHandler.forServer().handleException(e);
								strVal = cell.toString();
								strVal = null;
							}

						}

						if (strVal != null && strVal.startsWith("Sam K. - Can we make green icons hyper links to next area?")) {
							System.out.println("?");
						}

						if (strVal == null) {
							strVal = "conv issue";
						} else if (strVal.contains("\n")) {
							// Newlines are replaced with a marker so that one cell cannot split
							// its row across lines in the text output.
							strVal = strVal.replaceAll("\n", "<transient newline>");
						}

						// Only tab and comma delimiters are escaped: tabs become three spaces and
						// commas become semicolons. Any other delimiter inside a value is left as
						// is.
						if (strVal.contains(_delimiter)) {
							if ("\t".equals(_delimiter)) {
								strVal = strVal.replaceAll("\t", "   ");
							} else if (",".equals(_delimiter)) {
								strVal = strVal.replaceAll(",", ";");
							}
						}

					}
					textRow.add(strVal);
				}

				int rowLength = textRow.size();
				if (rowLength > maxRowLength) {
					maxRowLength = rowLength;
				}
				textRows.add(textRow);
			}
		}

		makeRowsConsistent(textRows, maxRowLength);

		return textRows;
	}

	/**
	 * Appends "" in place to every row shorter than maxRowLength, so all rows end up with the same
	 * column count.
	 */
	protected void makeRowsConsistent(List<List<String>> rows, int maxRowLength) {
		for (List<String> row : rows) {
			while (row.size() < maxRowLength) {
				row.add("");
			}
		}
	}

	protected int getNumRows() {
		// getLastRowNum is a 0-based index and is also 0 for an empty sheet, so one is added only
		// when some row exists. A last row index of 9 gives 10 rows, and an empty sheet gives 0.
		int rowTotal = _sheet.getLastRowNum();
		if ((rowTotal > 0) || (_sheet.getPhysicalNumberOfRows() > 0)) {
			rowTotal++;
		}
		return rowTotal;
	}

}
