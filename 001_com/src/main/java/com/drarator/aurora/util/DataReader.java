package com.drarator.aurora.util;

import com.drarator.aurora.filing.excel.ExcelResource;
import com.drarator.aurora.filing.excel.ExcelTask;
import com.drarator.aurora.filing.excel.ExcelToTextConverter;
import com.drarator.aurora.filing.excel.ExcelWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads a text file (or the first sheet of an Excel file) line by line, either as whole lines or
 * split into tokens. If the file cannot be opened, the reason is printed and the reader behaves as
 * if the file were empty.
 */
public class DataReader {

	/** the delimiters processNextLine() splits on, by default white space */
	protected String _delimiters = " \t\n\r\f";
	/** whether tokens are turned to upper case */
	protected boolean _upper;
	/** whether processNextLine() also returns the delimiters, as tokens of their own */
	protected boolean _returnDelims;

	protected BufferedReader _reader;
	protected String _filename;

	public DataReader(String filename, boolean upper, boolean returnDelims) {
		_filename = filename;
		_upper = upper;
		_returnDelims = returnDelims;
		try {
			// A workbook is turned into tab-separated text in memory first, so both kinds of file
			// are read through the same BufferedReader. The bytes are decoded with the platform
			// default charset.
			_reader = new BufferedReader(isExcelFile(filename)
					? new InputStreamReader(new ByteArrayInputStream(excelSheetAsText(filename)))
					: new FileReader(filename));
		} catch (IOException e) {
			System.err.println("Unable to open " + filename + " for reading: " + e.getMessage());
			// A null reader marks a file that could not be opened. Every reading method checks for
			// it and acts as at the end of the file.
			_reader = null;
		}
	}

	/** Whether the file is an Excel workbook (.xls or .xlsx), read as the text of its first sheet. */
	protected static boolean isExcelFile(String filename) {
		String lower = filename.toLowerCase();
		return lower.endsWith(".xls") || lower.endsWith(".xlsx");
	}

	/** The first sheet of the workbook as tab-separated lines, converted as the file importers do. */
	protected static byte[] excelSheetAsText(String filename) {
		ExcelToTextConverter converter = new ExcelToTextConverter("\t");
		// This wrapper gives no tasks or resources; the converter is asked only for the text of
		// the sheet.
		converter.setWorkbook(new ExcelWrapper(filename) {
			@Override
			public List<ExcelTask> getTasks() {
				return null;
			}

			@Override
			public List<ExcelResource> getResources() {
				return null;
			}
		});
		return converter.covertToByteArray();
	}

	/**
	 * Sets the characters processNextLine() splits lines on.
	 */
	public void setDelimiters(String delimiters) {
		_delimiters = delimiters;
	}

	/**
	 * @return the next line as it is in the file, or null at the end of the file (or on a read
	 * error, which is printed)
	 */
	public String getNextLine() {
		if (_reader == null) {
			return null;
		}
		try {
			return _reader.readLine();
		} catch (IOException e) {
			System.err.println("Error reading " + _filename + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the tokens of the next line, split on the delimiters (a blank line gives no
	 * tokens), or null at the end of the file
	 */
	public List<String> processNextLine() {
		String line = getNextLine();
		if (line == null) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		// StringTokenizer skips empty tokens between adjacent delimiters, so columns can shift;
		// processNextLine(String) keeps empty cells. With _returnDelims set, each delimiter
		// character comes back as a token of its own.
		StringTokenizer st = new StringTokenizer(line, _delimiters, _returnDelims);
		// The loop stops as soon as getNext returns false, so an override of getNext can end a
		// line early.
		while (st.hasMoreTokens() && getNext(st, tokens)) {
			// getNext appends the tokens
		}
		return tokens;
	}

	/**
	 * @return the cells of the next line between each occurrence of the delimiter, keeping empty
	 * cells (as "") so that columns stay aligned; null at the end of the file
	 */
	public List<String> processNextLine(String delimiter) {
		String line = getNextLine();
		if (line == null) {
			return null;
		}
		List<String> cells = new ArrayList<String>();
		// An empty line gives no cells, while a line holding only the delimiter gives two empty
		// cells.
		if (line.isEmpty()) {
			return cells;
		}
		int start = 0;
		int index;
		// The delimiter is matched as a whole string, not as a set of characters, e.g. "a;;b" with
		// ";" gives "a", "", "b". It must not be empty, because its length is what moves start
		// forward.
		while ((index = line.indexOf(delimiter, start)) != -1) {
			cells.add(convert(line.substring(start, index)));
			start = index + delimiter.length();
		}
		cells.add(convert(line.substring(start)));
		return cells;
	}

	/**
	 * Appends the next token of the tokenizer to the list.
	 *
	 * @return whether the rest of the line should be read
	 */
	protected boolean getNext(StringTokenizer st, List<String> resList) {
		resList.add(convert(st.nextToken()));
		return st.hasMoreTokens();
	}

	protected String convert(String token) {
		return _upper ? token.toUpperCase() : token;
	}

	public void close() {
		if (_reader == null) {
			return;
		}
		try {
			_reader.close();
		} catch (IOException e) {
			System.err.println("Error closing " + _filename + ": " + e.getMessage());
		}
		// Clearing the reader makes a second close, and any later read, a no-op.
		_reader = null;
	}
}
