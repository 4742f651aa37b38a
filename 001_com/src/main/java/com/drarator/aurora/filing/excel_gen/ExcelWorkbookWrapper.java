/*
 * Loads an .xlsx workbook from FileManager's stream into a POI XSSFWorkbook when constructed, then
 * serves it for editing, sheet pruning, saving and closing. Load, write and close failures are
 * only printed, so callers check wasLoadSuccessful first; after a failed load the workbook stays
 * null.
 */
package com.drarator.aurora.filing.excel_gen;

import com.drarator.aurora.filing.filer.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWorkbookWrapper {
	protected String _filename;
	protected InputStream _inputStream;
	protected XSSFWorkbook _workbook;
	protected boolean _loadSuccessful = false;
	
	public ExcelWorkbookWrapper(String filename) {
		_filename = filename;
		loadWorkbook(filename);
	}
	
	
	// true ==> keep; false ==> discard
	public void removeUnwantedSheets(List<Boolean> keep) {
		// Sheets past the end of keep are left alone. Example: keep [true, false, false, true] on
		// four sheets keeps sheet 0, removes index 1 twice (original sheets 1 and 2), then keeps
		// original sheet 3.
		int maxSheetToConsider = Math.min(_workbook.getNumberOfSheets(), keep.size());
		int numToKeep = 0;
		
		for (int ii = 0; ii < maxSheetToConsider; ii++) {
			Boolean keepCurr = keep.get(ii);
			// A null entry throws NullPointerException when unboxed.
			if (keepCurr == true) {
				++numToKeep;
			} else {
				int indexToRemove = numToKeep; // earlier removals shift the remaining sheets down
				_workbook.removeSheetAt(indexToRemove);
			}
		}
	}
	
	
	public String getFilename() {
		return _filename;
	}
	
	
	public void setFilename(String filename) {
		_filename = filename;
	}
	
	
	public boolean wasLoadSuccessful() {
		return _loadSuccessful;
	}
	
	
	public XSSFWorkbook getWorkbook() {
		return _workbook;
	}
	
	
	public void loadWorkbook(String filename) {
		try {
	        // InputStream with raw byte array with contents of a spreadsheet
			_inputStream = FileManager.generalizedGetStream(filename);

	        // Excel workbook file contents as a POI object
	        _workbook = new XSSFWorkbook(_inputStream);
	        // Set only once parsing succeeds; the input stream stays open until close().
	        _loadSuccessful = true;	        
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	
	public void close() {
		try {
			_workbook.close();
			_inputStream.close();
		} catch (Exception e) {
			handleException(e);
		}
	}


	public void writeToFile(File file) {
		try {
			FileOutputStream outs = new FileOutputStream(file);
			_workbook.write(outs);
			outs.close();
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	
	protected void handleException(Exception e) {
		e.printStackTrace();
	}
}
