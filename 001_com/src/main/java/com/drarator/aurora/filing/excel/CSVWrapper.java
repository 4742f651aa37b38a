/*
 * Loads a CSV file into an in-memory table of string rows and answers typed cell lookups from that
 * table. The constructor reads the whole file up front and drops every row whose first cell is
 * blank, so later row numbers count only the rows it kept. A caller sets hasHeader to mark the
 * first kept row as a header. Header lookups then read that row, and every row-based getter shifts
 * its 1-based row by one to skip it. The getters return null instead of throwing when the row,
 * column or cell is missing, blank or cannot be parsed.
 */
package com.drarator.aurora.filing.excel;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVWrapper {

	protected CSVReader reader;
	private String filename;
	private static Logger logger = LoggerFactory.getLogger(CSVWrapper.class);
	private ArrayList<ArrayList<String>> spreadsheetTable;
	protected String descriptiveLabel = "";

	protected SchedulingRuleActionHandler srah = null;

	protected boolean hasHeader = false;

	public CSVWrapper(SchedulingRuleActionHandler srah, String filename) {
		this.srah = srah;

		this.spreadsheetTable = new ArrayList<ArrayList<String>>();

		CSVReader reader = null;
		try {
			this.filename = filename;
			// Only names that contain ".csv", in any case, are read; any other name leaves the
			// table empty, so getNumberOfEntries returns 0.
			if (filename.toLowerCase().contains(".csv")) {
				reader = new CSVReader(new FileReader(filename));
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					ArrayList<String> tableData = Lists.newArrayList(nextLine);

					// Skip lines whose first cell is blank
					if (tableData.size() > 0 && tableData.get(0).trim().equals("")) {
						continue;
					}

					spreadsheetTable.add(tableData);
				}
			}
		} catch (FileNotFoundException e) {
			// A failed read is logged and swallowed, and any rows read before the failure stay in
			// the table.
			logger.error(("Unable to open file: " + filename), e);
			e.printStackTrace();

		} catch (IOException e) {
			logger.error(("Unable to open file: " + filename), e);
			e.printStackTrace();

		} catch (Throwable t) {
			logger.error(("Unable to open file: " + filename), t);
			t.printStackTrace();

		} finally {
			// The reader is closed whether or not reading succeeded; it is null only when the name
			// did not match or the file could not be opened.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	public String getFileName() {
		return this.filename;
	}

	/**
	 * The count includes the header row when there is one.
	 */
	public int getNumberOfEntries() {
		return spreadsheetTable.size();
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	/**
	 * Unlike the cell getters, col here is 0-based, so col 0 is the first header cell.
	 */
	public String getHeaderEntry(int col) {
		if (hasHeader && spreadsheetTable.size() >= 1) {
			return spreadsheetTable.get(0).get(col);
		} else {
			return "";
		}
	}

	/**
	 * Maps each header text to its 0-based column; when a header text repeats, the later column
	 * wins. Without a header the map is empty.
	 */
	public Map<String, Integer> getHeaderMap() {
		Map<String, Integer> headerMap = new HashMap<String, Integer>();
		if (hasHeader && spreadsheetTable.size() >= 1) {
			for (int i = 0; i < spreadsheetTable.get(0).size(); i++) {
				headerMap.put(spreadsheetTable.get(0).get(i), i);
			}
			return headerMap;
		} else {
			return headerMap;
		}
	}

	// Rows are 1-based; when there is a header, it is skipped
	public List<String> getRow(int row) {
		// Returns the stored row list itself, so changing it changes the table. With a header, row
		// 1 maps to table index 1, the first data row.
		if (hasHeader) {
			row += 1;
		}
		if (row < 1 || row > spreadsheetTable.size()) {
			return null;
		} else {
			return spreadsheetTable.get(row - 1);
		}
	}

	/**
	 * Reads a 1-based cell as an Excel serial day number and converts it with HSSFDateUtil, so
	 * 45000.5 gives noon on serial day 45000. Text such as "Monday" fails to parse and yields
	 * null.
	 */
	protected Date getDateAt(int row, int col) {
		if (hasHeader) {
			row += 1;
		}
		if (row < 1 || row > spreadsheetTable.size()) {
			return null;
		}
		ArrayList<String> rowData = spreadsheetTable.get(row - 1);
		if (col < 1 || col > rowData.size()) {
			return null;
		}
		String cellData = rowData.get(col - 1);
		if (cellData == null) {
			return null;
		}
		if (cellData.trim().length() == 0) {
			return null;
		}
		Double num;
		try {
			num = Double.parseDouble(cellData);
		} catch (NumberFormatException e) {
			return null;
		}
		return HSSFDateUtil.getJavaDate(num);

	}

	/**
	 * Returns the raw cell text untrimmed, but a cell holding only whitespace counts as empty and
	 * gives null.
	 */
	public String getValueAt(int row, int col) {
		if (hasHeader) {
			row += 1;
		}
		if (row < 1 || row > spreadsheetTable.size()) {
			return null;
		}
		ArrayList<String> rowData = spreadsheetTable.get(row - 1);
		if (col < 1 || col > rowData.size()) {
			return null;
		}
		String cellData = rowData.get(col - 1);
		if (cellData == null) {
			return null;
		}
		if (cellData.trim().length() == 0) {
			return null;
		}
		return cellData;
	}

	/**
	 * Integer.parseInt is strict, so "3.0", " 3" or a value beyond int range gives null instead of
	 * being truncated.
	 */
	public Integer getIntValueAt(int row, int col) {
		if (hasHeader) {
			row += 1;
		}
		if (row < 1 || row > spreadsheetTable.size()) {
			return null;
		}
		ArrayList<String> rowData = spreadsheetTable.get(row - 1);
		if (col < 1 || col > rowData.size()) {
			return null;
		}
		String cellData = rowData.get(col - 1);
		if (cellData == null) {
			return null;
		}
		if (cellData.trim().length() == 0) {
			return null;
		}
		Integer num;
		try {
			num = Integer.parseInt(cellData);
		} catch (NumberFormatException e) {
			return null;
		}
		return num;
	}

	/**
	 * Double.parseDouble tolerates surrounding whitespace, so " 2.5 " gives 2.5.
	 */
	protected Double getDoubleValueAt(int row, int col) {
		if (hasHeader) {
			row += 1;
		}
		if (row < 1 || row > spreadsheetTable.size()) {
			return null;
		}
		ArrayList<String> rowData = spreadsheetTable.get(row - 1);
		if (col < 1 || col > rowData.size()) {
			return null;
		}
		String cellData = rowData.get(col - 1);
		if (cellData == null) {
			return null;
		}
		if (cellData.trim().length() == 0) {
			return null;
		}
		Double num;
		try {
			num = Double.parseDouble(cellData);
		} catch (NumberFormatException e) {
			return null;
		}
		return num;
	}

	/**
	 * Applies the same checks and returns the same result as getValueAt.
	 */
	protected String getStringValueAt(int row, int col) {
		if (hasHeader) {
			row += 1;
		}

		if (row < 1 || row > spreadsheetTable.size()) {
			return null;
		}
		ArrayList<String> rowData = spreadsheetTable.get(row - 1);

		if (col < 1 || col > rowData.size()) {
			return null;
		}

		String cellData = rowData.get(col - 1);

		if (cellData == null) {
			return null;
		}

		if (cellData.trim().length() == 0) {
			return null;
		}

		return cellData;

	}

}
