package com.drarator.aurora.filing.fileimport;

import com.drarator.aurora.filing.excel.ExcelResource;
import com.drarator.aurora.filing.excel.ExcelTask;
import com.drarator.aurora.filing.excel.ExcelToTextConverter;
import com.drarator.aurora.filing.excel.ExcelWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Base class for file parsers. Includes a messenger that hooks into our
 * messaging framework to request imports, as well as basic helper functions
 * to parse and import information from a file.
 */
public abstract class AbstractFileImporter {
    /**
     * Message field read by the messenger for the file to import; senders must use this key.
     */
    public static final String FILENAME_PARAM		= "filename";
    
	/** messenger to listen for requests to parse a file */
	protected FileImporterMessenger _messenger;
	
	/**
	 * access to domain model in case object parsing should go through it. might
	 * be appropriate if we wish to set up relationships at import time.
	 */
	protected SchedulingDomainModel _domainModel;
	
	/** defaults to false but any subclasses can set this to true if needed */
	protected boolean _processBlankLines = false;
	
	/** delimeter between fields. defaults to tab */
	protected String _delim;
	
	/**
	 * constructor using a tab as the field delimeter
	 */
	public AbstractFileImporter(Dispatcher dispatcher, SchedulingDomainModel domainModel) {
		this(dispatcher, domainModel, "\t");
	}
	
	/**
	 * createMessenger runs before _delim is set, so a subclass must not rely on _delim while
	 * building its messenger.
	 */
	public AbstractFileImporter(Dispatcher dispatcher, SchedulingDomainModel domainModel, String delim) {
		_domainModel = domainModel;
		createMessenger(dispatcher);
		_delim = delim;
	}
	
	/**
	 * public access to trigger an import
	 */
	public void importFileInfoPublic(String filename) {
	    // Lets callers outside the package start an import even where importFileInfo stays
	    // protected.
	    importFileInfo(filename);
	}

	// ------------------------------------------------------------------------
	// text extraction
	// ------------------------------------------------------------------------
	
	/**
	 * takes a filename and parses all relevant lines, reading it either as an
	 * excel file or as a delimited text file
	 */
	protected void importFileInfo(String filename) {
	    // Only the file extension decides the format; contents are never inspected.
	    if (isExcelFile(filename)) {
	        importFromExcelFile(filename);
	    } else {
	        importFromTextFile(filename);
	    }
	}
	
	protected boolean isExcelFile(String filename) {
	    // Lower-casing first makes "REPORT.XLS" match as well. Any name ending in "xls" counts,
	    // even without a dot.
	    filename = filename.toLowerCase();
	    if (!filename.endsWith("xls") && !filename.endsWith("xlsx"))
	        return false;
	    return true;
	}
	
	/**
	 * parses an excel file by converting each sheet to tab delimited text and
	 * parses that abstractly
	 */
	protected void importFromExcelFile(String filename) {
	    // Only the workbook access is used here, so the task and resource lists are left
	    // unimplemented.
	    ExcelWrapper excelWrapper = new ExcelWrapper(filename) {
            
            @Override
            public List<ExcelTask> getTasks() {
                return null;
            }
            
            @Override
            public List<ExcelResource> getResources() {
                return null;
            }
        };
	    // Sheets are always converted with a tab delimiter, whatever _delim holds, so a subclass
	    // using another delimiter reads Excel rows differently from text rows.
	    ExcelToTextConverter converter = new ExcelToTextConverter("\t");
	    converter.setWorkbook(excelWrapper);
	    
        for (int sheet = 0; sheet < converter.getNumSheets(); sheet++) {
            importExcelSheet(converter, sheet);
        }
	}
	
	/**
	 * parses the given index (zero indexed) sheet in the file
	 */
	protected void importExcelSheet(ExcelToTextConverter converter, int sheetIndex) {
	    
        // The converter is stateful: the sheet has to be selected before it is converted.
        converter.setSheet(sheetIndex);
    
        byte[] byteForm = converter.covertToByteArray();
        InputStream is = null;
        BufferedReader bfReader = null;
        is = new ByteArrayInputStream(byteForm);
        bfReader = new BufferedReader(new InputStreamReader(is));
        
        // Each sheet is fed through the same line handler, so importLineInfo sees the lines of all
        // sheets as one stream.
        importFileInfo(bfReader);
        
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * opens a reader on a plain text file, imports its lines and closes the
	 * reader again
	 */
	protected void importFromTextFile(String filename) {
	    // Failure to open is only logged; the import then quietly does nothing.
	    FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(filename);
            bufferedReader = new BufferedReader(fileReader);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Could not open " + filename + " for reading");
        }

        if (bufferedReader != null) {
            importFileInfo(bufferedReader);
        }

        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }

            if (fileReader != null) {
                fileReader.close();
            }

            fileReader = null;
            bufferedReader = null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Could not close reader for " + filename + " properly");
        }
	}
	
	/**
	 * does the work once a reader is available. split out so excel & non excel
	 * can use same implementation once a reader is loaded
	 */
	protected void importFileInfo(BufferedReader bufferedReader) {
	    try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    // Only exactly empty lines are skipped; a line of spaces or tabs still reaches
                    // importLineInfo.
                    if (!_processBlankLines && "".equals(line)) {
                        continue;
                    }
                    // A failing line is logged and skipped so that one bad row does not stop the
                    // rest of the file.
                    importLineInfo(line);
                } catch (Exception e) {
                    System.out.println("Error processing line");
                    System.out.println(line);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A read error ends the import but is only printed, so the caller cannot tell a
            // partial import from a full one.
            e.printStackTrace();
        }
	}
	
	/**
	 * called within context where tab delim'd building blocks are broken down so
	 * importer can create the appropriate Domain objects
	 */
	protected abstract void importLineInfo(String line);
	
	    
	// ------------------------------------------------------------------------
	// help with parsing lines
	// ------------------------------------------------------------------------

	/**
     * delimeters (tabs etc) can be included as tokens by the tokenizer if they
     * split multiple tabs. this tells whether a given token should be
     * considered a true token (field data) or a delim symbol.
     */
    protected boolean isDelim(String token) {
        // Only a token equal to the whole delimiter string counts, which matches a tokenizer that
        // returns delimiters as tokens.
        return _delim.equals(token);
    }
	
	/**
	 * clients should request new tokens. this helper just applies a nullsafe
	 * mechanism for grabbing next value if it exists
	 */
	protected String getNextIfMoreTokens(StringTokenizer tokens) {
	    // Returns null at the end of the line, which callers treat as "no more fields".
	    if (tokens.hasMoreElements())
	        return tokens.nextToken();
	    return null;
	}
	
	/**
	 * returns the next property value in the string tokenizer. handles trimming.
	 * empty tabs return as empty strings, "" 
	 */
	protected String getNextPropValue(StringTokenizer tokens) {
	    String nextVal = getNextIfMoreTokens(tokens);
	    if (nextVal == null) {
	        return null;
	    }
	    
	    // A delimiter where a value was expected means an empty field, e.g. "a\t\tb" gives "a",
	    // "", "b".
	    if (isDelim(nextVal)) {
	        return "";
	    }
	    
	    nextVal = nextVal.trim();
	    
	    // check for a delim
	    String delim = getNextIfMoreTokens(tokens);
	    // Consumes the delimiter that follows the value so the next call starts on the next field.
	    if (delim != null && !isDelim(delim)) {
	    	System.out.println("Expected delim; got \'" + delim + "\'");
	    }
	    
	    return nextVal;
	}
	
	/**
	 * same as getNextPropValue but gets rid of any double quotes
	 */
	protected String getNextPropSansQuotes(StringTokenizer tokens) {
	    String token = getNextPropValue(tokens);
	    if (token == null)
	        return null;
	    
	    // Removes every double quote, not only those at either end.
	    token = token.replaceAll("\"", "");
	    return token;
	}
	
	/**
	 * get next value as a boolean. First handles common boolean representations
	 * like Y, y, n, no etc. If none of these, tries a regular toBoolean
	 * operation. Returns null if is blank or matches word null (case
	 * insensitive)
	 */
	protected Boolean getBoolean(StringTokenizer tokenizer) {
	    String boolStr = getNextPropValue(tokenizer);
	    
	    if (boolStr == null || "".equals(boolStr.trim()))
            return null;
        
        if (boolStr.equalsIgnoreCase("NULL"))
            return null;
        
        // now check for common representations
        if ("y".equalsIgnoreCase(boolStr) || "yes".equalsIgnoreCase(boolStr) || "1".equalsIgnoreCase(boolStr))
            return Boolean.TRUE;
        if ("n".equalsIgnoreCase(boolStr) || "no".equalsIgnoreCase(boolStr) || "0".equalsIgnoreCase(boolStr))
            return Boolean.FALSE;
	    // Any other text is false unless it reads "true", ignoring case.
	    return Boolean.valueOf(boolStr);
	}
	
	/**
	 * same as getBoolean, but returns the given default value where getBoolean
	 * would return null
	 */
	protected Boolean getBooleanNullSafe(StringTokenizer tokenizer, Boolean defaultValue) {
		// The default is used only for blank or "null"; unparsable text still gives false.
		Boolean value = getBoolean(tokenizer);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * returns the next property value in the string tokenizer
	 */
	protected Integer getInteger(StringTokenizer tokenizer) {
	    String intStr = getNextPropValue(tokenizer);
	    return getInteger(intStr);
	}
	
	/**
	 * just like getInteger(tokenizer) but if a string is passed in, 
	 * looks directly at the string rather than trying to extract props from a 
	 * tokenizer
	 */
	protected Integer getInteger(String intStr) {
	    if (intStr == null || "".equals(intStr.trim()))
            return null;
        
        if (intStr.equalsIgnoreCase("NULL"))
            return null;
        // Throws NumberFormatException on text that is not an integer; no trimming is done beyond
        // getNextPropValue.
        return Integer.valueOf(intStr);
	}
	
	/**
	 * returns the next property value in the string tokenizer
	 */
	protected Double getDouble(StringTokenizer tokenizer) {
	    String doubleStr = getNextPropValue(tokenizer);
	    // Unlike getInteger, the word "null" is not accepted here and will throw.
	    if (doubleStr == null || "".equals(doubleStr.trim()))
            return null;
	    return Double.valueOf(doubleStr);
	}
	
	// ------------------------------------------------------------------------
	// messenger
	// ------------------------------------------------------------------------

	protected abstract void createMessenger(Dispatcher dispatcher) ;
	
	/**
	 * Null until createMessenger has set it.
	 */
	protected FileImporterMessenger getMessenger() { return _messenger; }
	
	/**
	 * requests available via a message from some other part of code
	 */
	public class FileImporterMessenger implements Subscriber {
		protected Dispatcher _dispatcher;
		protected String _importMsg;
		
	    /**
	     * need to know the name of the message that triggers an import. if another
	     * object requests this, let it pass in the key
	     */
		public FileImporterMessenger(Dispatcher dispatcher, String importMsg) {
	        _dispatcher = dispatcher;
	        _importMsg = importMsg;
	        // Subscribes from within the constructor; subclasses can override subscribe to stay
	        // silent.
	        subscribe();
	    }

	    protected void subscribe() {
	        _dispatcher.subscribe(this, _importMsg);
	    }

	    /**
	     * receives message and hands the named file off to initiateImport. note
	     * the unchecked cast
	     */
	    @Override
	    public boolean receiveMsg(AuroraMessage msg) {
	        String msgName = msg.getMsgName();
	        // Any message that arrives is acknowledged with true, even when its name does not
	        // match.
	        if (_importMsg.equals(msgName)) {
	        	// Assumes the filename field holds a String; any other type throws
	        	// ClassCastException.
	        	initiateImport((String)msg.getField(FILENAME_PARAM));
	        }
	        return true;
	    }
	    
	    public void sendMessage(String msgType, Map<String, Object> params) {
	        _dispatcher.acceptMsg(new AuroraMessage(msgType, params));
	    }
	    
	    protected void initiateImport(String file) {
	        importFileInfo(file);
	    }
	}
}
