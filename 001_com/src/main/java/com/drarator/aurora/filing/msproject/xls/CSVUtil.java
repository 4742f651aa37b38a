package com.drarator.aurora.filing.msproject.xls;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Utility class for providing easy way to parse comma- or tab- separated 
 * textual data.
 */
public class CSVUtil {
	private BufferedReader reader;
	private char delimiter;
	private List<String> columnHeaders;
	private List<String> rowData;
	
	public CSVUtil(String filename, char delimiter) throws FileNotFoundException, IOException{
		this.reader = new BufferedReader(new FileReader(filename));
		this.delimiter = delimiter;
		initColumnHeaders();
	}
	
	/*
	 * Assume there are always column data and the first row contains the
	 * column headers.
	 */
	private void initColumnHeaders() throws IOException{
		if(next()){
			// Headers are copied because rowData is reused and cleared on every following row.
			columnHeaders = new ArrayList<String>(rowData);
		}
	}
	
	/*
	 * Returns true if parsing the next row succeeds; otherwise, returns false.
	 * 
	 * Skips empty lines.
	 */
	public boolean next() throws IOException{
		String row = reader.readLine();
		if(row==null){
			return false;
		}else if(row.trim().length()<=0){
			// Blank lines are skipped by recursion, so each run of consecutive blank lines adds
			// one stack frame per line.
			return next();
		}
		
		// allocate memory for parsing
		if(rowData==null){
			rowData = new ArrayList<String>();
		}else {
			rowData.clear();
		}
		splitRowIntoColumns(row);
		return true;
	}
	
	/*
	 * Takes a row and parse it into columns based on the given delimiter.
	 */
	private void splitRowIntoColumns(String row){
		int beginIndex = -1;
		// beginIndex starts at -1 so that beginIndex+1 points at the first character. A search
		// from -1 behaves like a search from 0.
		int endIndex = row.indexOf(delimiter, beginIndex);
		while(endIndex>=0){
			rowData.add(row.substring(beginIndex+1, endIndex));
			beginIndex = endIndex;
			endIndex = row.indexOf(delimiter,beginIndex+1);
		}
		// A trailing empty field is kept: "a\tb\t" gives three columns, the last one empty.
		if(beginIndex+1<=row.length()){
			rowData.add(row.substring(beginIndex+1));
		}
	}
	
	/*
	 * Close the reader.
	 */
	public void close() throws IOException{
		reader.close();
	}
	
	public int getInt(String columnName){
		String data = getString(columnName);
		if(data.length()<=0){
			return 0;
		}
		return Integer.parseInt(data);
	}
	
	public float getFloat(String columnName){
		String data = getString(columnName);
		if(data.length()<=0){
			return 0;
		}
		return Float.parseFloat(data);
	}
	
	public String getString(String columnName){
		// An unknown column name gives index -1, and get(-1) throws.
		int index = columnHeaders.indexOf(columnName);
		// Empty fields come back as "". getInt and getFloat turn them into 0.
		String data = rowData.get(index);
		return data;
	}
}
