package com.drarator.aurora.util.tracking.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class ChangeConfigReader {

	
	/**
	 * Property names skipped when no readable config file exists or reading it fails; names are
	 * matched exactly, including the embedded spaces.
	 */
	protected static final String[] DEFAULT_SKIP_PROPS = new String[] {
	    "resourceSetSuffix",
	    "jobs created",
	    "jobs destroyed",
	    "parent",
	    "children",
	    "childCounter",
	    "isInstance"
	};
	
	
	
	public static ChangeTrackingConfigurations readConfigurations(String filename) {
		ChangeConfigReader reader = new ChangeConfigReader();
		return reader.readConfigurationsFromFile(filename);
	}
	
	
	
	public ChangeTrackingConfigurations readConfigurationsFromFile(String filename) {
		ChangeTrackingConfigurations trackingConfigurations = new ChangeTrackingConfigurations();
		this.readConfigurations(trackingConfigurations, filename);
		return trackingConfigurations;
	}

	protected void readConfigurations(ChangeTrackingConfigurations trackingConfig, String filename) {
		// A null or missing file name is not an error: it falls back to the default skip list.
		if (filename == null || !(new File(filename)).exists()) {
			this.setDefaultConfigurations(trackingConfig);
		} else {
			this.tryReadConfigurations(trackingConfig, filename);			
		}		
	}



	protected void setDefaultConfigurations(ChangeTrackingConfigurations trackingConfig) {
		for ( String prop : DEFAULT_SKIP_PROPS ) {
			trackingConfig.addSkipProperty(prop);
		}
	}



	/**
	 * On any exception the file is closed quietly and the defaults are added on top of whatever
	 * lines were already read.
	 */
	protected void tryReadConfigurations(ChangeTrackingConfigurations trackingConfig,
			String filename) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null; 
		try {		
			fileReader = new FileReader(filename);
			bufferedReader = new BufferedReader(fileReader);
			this.readConfigurations(trackingConfig, bufferedReader);
			this.closeFileForReading(fileReader, bufferedReader);
		} catch (Exception e) {
			e.printStackTrace();
			this.closeFileForReading(fileReader, bufferedReader, false);
			this.setDefaultConfigurations(trackingConfig);
		}
	}



	protected void readConfigurations(ChangeTrackingConfigurations trackingConfig,
			BufferedReader bufferedReader) throws IOException {
		String line = "";
		while ((line = bufferedReader.readLine()) != null) { 
		    this.readConfiguration(trackingConfig, line);
		} 
	}



	/**
	 * Lines starting with "#" and empty lines are ignored; only the first tab-separated token is
	 * used, so "parent\tcomment" skips "parent". A line of only tabs makes nextToken throw, which
	 * sends the whole read to the defaults.
	 */
	protected void readConfiguration(ChangeTrackingConfigurations trackingConfig,
			String line) {
		if (line.startsWith("#") || "".equals(line))
				return;
		StringTokenizer parser = new StringTokenizer(line, "\t");
		String prop = parser.nextToken();
		parser.hasMoreTokens();
		trackingConfig.addSkipProperty(prop);
	}

	protected void closeFileForReading(FileReader fileReader, BufferedReader buffReader) {
		this.closeFileForReading(fileReader, buffReader, true);
	}
	/**
	 * The buffered reader is closed before the underlying file reader. An exception in the first
	 * close skips the second.
	 */
	protected void closeFileForReading(
			FileReader fileReader,
			BufferedReader bufferedReader, boolean reportExceptions) {
			try { 
			if (bufferedReader != null) 
				bufferedReader.close();
			if (fileReader != null) 
				fileReader.close();
			fileReader = null;
		    bufferedReader = null;		    
			} catch (Exception e) {
				if (reportExceptions)
					e.printStackTrace();
			}
		}
		


}
