package com.drarator.aurora.filing.excel;

import com.drarator.aurora.filing.excel_gen.ExcelWorkbookWrapper;
import com.drarator.aurora.util.AuroraUtil;

import java.io.File;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class TextToExcelConverter {		
	// prerequisite: a file containing a template for an Excel workbook (to be filled with the text from the imported text file)
	// column widths, column types, and cell formatting are taken from the template 
	public static String DEFAULT_WORKBOOK_TEMPLATE = "com/drarator/aurora/filing/excel/blank_workbook.xlsx";


	/**
	 * True writes every cell as a string with the "@" text format, replacing the template style.
	 */
	protected boolean _exportAsText = true; // if true, all text will be written using text-style format
		// if false, cells will be populated with values in their appropriate state (i.e. formatted as double = write Double; formatted as string = write String; etc)

	protected transient ExcelWorkbookWrapper _workbook;
	protected transient int _targetSheet = 0;
	protected transient int _headerRows = 0; 
	protected transient boolean _hasKey = true;
	
	
	// confirm that the template (needed for formatting) is good to go
 	public boolean prepForTransferToExcel() {
		return prepForTransferToExcel(DEFAULT_WORKBOOK_TEMPLATE);
	}


 	public boolean prepForTransferToExcel(String filename) {
		_workbook = new ExcelWorkbookWrapper(filename);
		
		if (!_workbook.wasLoadSuccessful()) {
			return false;
		}
		
		return true;
	}
	
 	
 	public ExcelWorkbookWrapper getWorkbook() {
 		return _workbook;
 	}
	
 	
 	// index, not the next sheet created
 	public void setTargetSheet(int targetSheet) {
 		_targetSheet = targetSheet;
 	}
 	
 	
 	public int getTargetSheet() {
		return _targetSheet;
	}
 	
 	
 	public void setSheetName(int sheet, String name) {
 		_workbook.getWorkbook().setSheetName(sheet, name);
 	}


	public void setExportAsText(boolean exportAsText) {
		_exportAsText = exportAsText;
	}
	
	
	public boolean writeWorkbook(String outfilename) {
		File outfile = new File(outfilename);
		// A file that exists but can't be written is refused; writeToFile reports its own failures
		// only as a printed stack trace, so true does not guarantee the file was written.
		if (outfile.exists() && !outfile.canWrite()) {
			return false;
		}
		
		_workbook.writeToFile(outfile);
		return true;
	}
	
	
	public void setHeaderInfo(int headerRows, boolean hasKey) {
		_headerRows = headerRows;
		_hasKey = hasKey;
	}
	
	
	/**
	 * Format row index is headerRows, plus one when a key row sits below the headers; e.g. 2
	 * headers with a key gives row 3.
	 */
	protected int getFormatRow() {
		int formatRow = _headerRows;
		if (_hasKey) {
			++formatRow;
		}
		return formatRow;
	}
	
	
	protected void prepSheet(Sheet sheet, List<List<String>> rows) {
		// grab the last filled row serving as a formatting base
		// if length beyond formatting row, continue adding rows w/ same formatting
		int lastRow = sheet.getLastRowNum();
		// A sheet with only row 0 and a key row has nothing to copy formatting from.
		if (lastRow == 0 && _hasKey) {
			return; // first row with key just filled, row 0 - no need to copy a row
		}
		
		// Already long enough, so this is a no-op on repeated calls for the same row count.
		if (lastRow >= rows.size()) {
			return; // rows have been added already
		}
		
		int formatBasis = getFormatRow();
		// A template with fewer rows than headers plus key falls back to its last row as the
		// format source.
		if (lastRow < formatBasis) { // safety - in case the sheet has fewer rows than the expected formatting row
			formatBasis = lastRow;
		}
		Row formatBasisRow = sheet.getRow(formatBasis);
		
		// Rows to insert so the sheet ends at index rows.size()-1, e.g. lastRow 2 and 6 rows gives
		// 6-2-1 = 3.
		int numToAdd = rows.size() - lastRow - 1;
		// When the format basis is itself the last row, the block moves starting at that row and
		// the new rows take its old place; otherwise only the rows below the basis move and the
		// new rows go right under it.
		boolean shiftingFormatBasis = formatBasis == lastRow;
		int rowBasis = shiftingFormatBasis ? formatBasis : formatBasis + 1;
		if (numToAdd > 0) {
			// Moves existing rows (e.g. a trailing total row) down so they stay below the inserted
			// data rows.
			sheet.shiftRows(rowBasis, lastRow, numToAdd, true, true);
		}
		
		for (int ii = 0; ii < numToAdd; ii++) {
			int newRowIndex = rowBasis + ii;
			
			Row newRow = sheet.createRow(newRowIndex);
			
			// copy cell formatting from base row
			for (int col = 0; col < formatBasisRow.getLastCellNum(); col++) {
				Cell prevRowCell = formatBasisRow.getCell(col);
				if (prevRowCell != null) {
					Cell newRowCell = newRow.getCell(col);
					if (newRowCell == null) {
						newRowCell = newRow.createCell(col);
					}

					// copy the cell type (except FORMULA) and the CellStyle
					if (!CellType.FORMULA.equals(prevRowCell.getCellTypeEnum())) {
						newRowCell.setCellType(prevRowCell.getCellTypeEnum());
					}
					newRowCell.setCellStyle(prevRowCell.getCellStyle());
					
					// cells marked as numeric in the template get a zero value
					if (CellType.NUMERIC.equals(prevRowCell.getCellTypeEnum())) {
						newRowCell.setCellValue(0);
					}
				}
			}
		}
	}
	
	
	public void writeToExcel(List<List<String>> rows) {
		// create the sheet if it doesn't exist
		int numSheets = _workbook.getWorkbook().getNumberOfSheets();
		// Appends sheets until index _targetSheet exists; no-op when it already does.
		for (int ii = numSheets; ii <= _targetSheet; ii++) {
			_workbook.getWorkbook().createSheet();
		}
		
		Sheet sheet = _workbook.getWorkbook().getSheetAt(_targetSheet);
		
		prepSheet(sheet, rows);
		
		DataFormat fmt = _workbook.getWorkbook().createDataFormat();
		CellStyle cellStyle = _workbook.getWorkbook().createCellStyle();
		cellStyle.setDataFormat(fmt.getFormat("@")); // text format
		
		int rowIndex = 0;
		
		for (List<String> row : rows) {
			// Null rows are skipped without advancing rowIndex, so later rows move up to fill the
			// gap.
			if (row == null) { // ignore fillers
				continue;
			}
			
			Row excelRow = sheet.getRow(rowIndex);
			if (excelRow == null) {
				System.out.println("WARNING: no pre-specified formatting available (requires extra formatting row in template)");
				excelRow = sheet.createRow(rowIndex); // shouldn't be necessary - if information is available, the row probably should be there already
			}
			
			int columnIndex = 0;
			for (String cellStr : row) {
				Cell cell = excelRow.getCell(columnIndex);
				if (cell == null) {
					cell = excelRow.createCell(columnIndex);
				}
				
				if (_exportAsText) {
					cell.setCellType(CellType.STRING);
					cell.setCellStyle(cellStyle); 
					cell.setCellValue(cellStr);
				} else {
					// Non-text mode writes by the cell type already set from the template, not by
					// the content of the string.
					CellType cellType = cell.getCellTypeEnum();
					if (CellType.NUMERIC.equals(cellType)) {
						if (AuroraUtil.isDouble(cellStr)) {
							cell.setCellValue(Double.parseDouble(cellStr));
						} else if ((cellStr.endsWith("%")) && (AuroraUtil.isDouble(cellStr.substring(0, cellStr.length() - 1)))) { // handles "percent" values
							double percentage = Double.parseDouble(cellStr.substring(0, cellStr.length() - 1));
							double excelPercentage = percentage / 100f;
							cell.setCellValue(excelPercentage);
						} else {
							cell.setCellValue(cellStr);
						}
					} else {
						// non-numeric cells take the text as is
						cell.setCellValue(cellStr);
					}
				}
					
				++columnIndex;
			}
			++rowIndex;
		}
	}
	
}
