package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.backload.CmadBackloadManager;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Utility class to support reading/writing various bits of data from/to CMAD. <br/>
 * TODO: make this class into an abstract 'database accessor' class.
 */
public abstract class CmadAccessor<T> {

	/**
	 * Defines whether to run in verbose mode or not.
	 */
	public static final boolean VERBOSE = false;
	
	
	protected boolean _populateIterator;
	protected CallIterator _iterator;
	
	/**
	 * Return the name of the temp table this accessor reads from and writes to.
	 * @return
	 */
	public abstract String getTempTableName();
	
	/**
	 * Generate and return a generic select statement corresponding to all the information in the temp table.
	 * @return
	 */
	public DatabaseStatement getSelectStatement() { 
		// Selects every column of the temp table, so result formats read columns by position, in
		// table order.
		return new DatabaseStatement("SELECT * FROM " + getTempTableName()); 
	}
	
	
	/**
	 * Attempt to convert the input string into a boolean.<br/>
	 * CMAD uses 'Y' and 'N' as indicators for a given property; this is the conversion.
	 * @param boolProp
	 * @return
	 */
	protected boolean interpretBooleanAsStringProperty(String boolProp) { 
		if (boolProp == null) {
			return false;
		}
		return "Y".equalsIgnoreCase(boolProp);
	}
	
	
	public CallIterator getCallIterator(Object basis, Set<String> propertySet) throws SQLException {
		// While _populateIterator is set, makeCall queues each call on _iterator instead of
		// running it. That is why runUpdate can be given a null connection here. Both fields are
		// cleared afterwards so later runUpdate calls write directly again.
		_iterator = new CallIterator();
		_populateIterator = true;
		runUpdate(null, basis, propertySet);	
		CallIterator ret = _iterator;
		_iterator = null;
		_populateIterator = false;
		return ret;
	}

	/**
	 * Fully record (in the body of the Backload -- generally only called there) any information relevant to a given (probably removed) property (i.e. not an entire object).
	 * @param level
	 * @param error
	 */
	public void recordReportingInfo(BackloadResultDetail.DetailType level, String error) { 
		recordReportingInfo(level, error, error); 
	}
	/**
	 * Fully record (in the body of the Backload -- generally only called there) any information relevant to a given (probably removed) property (i.e. not an entire object). 
	 * Also records the given raw text.
	 * @param level
	 * @param error
	 * @param rawText
	 */
	public void recordReportingInfo(BackloadResultDetail.DetailType level, String error, String rawText) { 
		// The detail goes to the shared backload manager and is also echoed to stdout.
		CmadBackloadManager._mgr.addResultDetail(level, getPropInfo(), error, rawText);
		System.out.println(error);
	}
	
	/**
	 * Query and return for local elements (e.g. label when recording entity-level reporting info) information specific to this accessor.
	 * @return
	 */
	public abstract String getPropInfo();
	
	/**
	 * Generate and return a generic update statement. This should generally be the first half of any real update statement (do not include the actual 'values' to be inserted)
	 * @return
	 */
	public String getUpdateStatement() { return "insert into " + getTempTableName(); }
	
	/**
	 * Get the proper result format (usually just a single column) to properly read/write data of the given type from/to CMAD
	 * @return
	 */
	public abstract DatabaseResultFormat getResultFormat();

	/**
	 * Execute an update statement using (at least) this DB connection and the objects in question (one by one, or in groups as appropriate to the specifc implementation)
	 * @param c
	 * @param basis
	 * @param propertySet
	 * @throws SQLException
	 */
	public abstract String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet) throws SQLException;
	
	/**
	 * Very similar to {@link #runUpdate(DatabaseConnection, Object, Set)} except this method runs a select query
	 * @param c
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<T> runQuery(DatabaseConnection c) throws SQLException {
		return (List<T>) c.sqlQuery(getSelectStatement()).getObject(getResultFormat());
	}

	
	/**
	 * Helper method to ultimately generate a list of names of values (and formatted values) to be added to a CMAD insert statement using this job and all its information.
	 * @param columns
	 * @param vals
	 * @param columnName
	 * @param value
	 * @param first
	 * @return int - 1 if a column and value were added (so they can be counted) and 0 if the value was null and therefore not added
	 */
	public int addProperty(StringBuilder columns, StringBuilder vals, String columnName, Object value, boolean first) {
		// A null value adds nothing and returns 0, so a caller passing columnCount == 0 as first
		// still treats the next added column as the first.
		if (value == null) {
			return 0;
		}
		// The separator goes before every column except the first, so neither list gets a leading
		// or trailing comma.
		if (!first) {
			columns.append(", ");
			vals.append(", ");
		}
		columns.append(columnName);
		vals.append(value);
		return 1;
	}
	
	/**
	 * Helper method to ultimately generate a list of names of string values (and formatted values) to be added to a CMAD insert statement using this job and all its information.
	 * @param columns
	 * @param vals
	 * @param columnName
	 * @param value
	 * @param first
	 * @param columnLimit - the CMAD limit on how many characters can be accepted in this particular column (TODO: change this and associated code from max strings to max bytes!)
	 * @return
	 */
	public int addStringProperty(StringBuilder columns, StringBuilder vals, String columnName, String value, boolean first, int columnLimit) {
		if (value == null) {
			return 0;
		}
		// replace ' (single quote character) with " (double quote character)
		value = value.replaceAll("'", "\"");
		// Quotes are replaced before trimming and the length check, so the limit applies to the
		// final text in characters. For example, "  it's  " with limit 3 becomes "it\"s" and is
		// then cut to "it\"".
		value = value.trim();
		if (value.length() > columnLimit) {
			String shortValue = value.substring(0, columnLimit);
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, "Received a text value longer than current limit for " + columnName + "; " + value + " has " + value.length() + " characters, current limit is " + columnLimit + ". Truncating to " + shortValue + ".");
			value = shortValue;
		}
		// wrap value in additional ' characters so it can be written/parsed as valid SQL
		return addProperty(columns, vals, columnName, "'" + value + "'", first);
	}
	
	/**
	 * Helper method to ultimately generate a list of names of boolean values (and formatted values) to be added to a CMAD insert statement using this job and all its information.
	 * @param columns
	 * @param vals
	 * @param columnName
	 * @param value
	 * @param first
	 * @return
	 */
	public int addBooleanAsStringProperty(StringBuilder columns, StringBuilder vals, String columnName, Boolean value, boolean first) {
		if (value == null) return 0;
		// A limit of 1 fits "Y"/"N" exactly, so this never truncates.
		return addStringProperty(columns, vals, columnName, value ? "Y" : "N", first, 1);
	}
	
	/**
	 * Generate and return the text to communicate with users that job X cannot be written without a legitimate CMAD ID --
	 * basically generate a proper record, or update an existing one, as well as a line explaining the consequences of not doing so.
	 * @param job
	 * @param property
	 * @return
	 */
	protected String getMissingJobText(BoeingJob job, String property) {
		// The "selected for backload" property must be set on the job; a null value fails when it
		// is unboxed.
		boolean selectedForBackload = (Boolean) job.getPropertyValue("selected for backload");
		StringBuilder str = new StringBuilder();
		str.append("Could not write " + property + " for job " + job.getIpNumber() + "; no CMAD ID defined");
		if (selectedForBackload) {
			// job was selected for backload, so either it failed to be created or no reference was included
			str.append(" (should have been created and set earlier)");
		} else {
			// job was not selected for backload, so its properties could not be set
			str.append(" (please select " + job.getIpNumber() + " for backload in order to resolve its CMAD ID)");
		}
		return str.toString();
	}


	/**
	 * From within its {@link CmadAccessor}, a {@link CallIterator}'s job is to provide an iterator scheme over which queries can be broken into calls which can be run one-by-one if need be. 
	 *
	 */
	public class CallIterator {
		
	
		List<Pair<String, String>> _calls;
		
		int _index;

		public CallIterator() {
			_calls = new LinkedList<>();
			_index = 0;
		}
		
		// used to add queries from the accessor out to the arbiter for some external code segment to run.
		protected void addCall(String columns, String values) {
			// A call with both parts null is queued as a null entry. performNextCall skips it and
			// returns null; popNextCall returns the null as is.
			if (columns == null && values == null) {
				_calls.add(null);
			} else {
				_calls.add(new Pair<>(columns, values));
			}
			
		}
		
		public boolean hasNext() {
			if (_index < _calls.size()) {
				return true;
			}
			return false;
		}
		
		public String performNextCall(DatabaseConnection c) throws SQLException {
			// performNextCall and popNextCall advance the same index. Check hasNext first, since
			// reading past the end throws.
			Pair<String, String> call = _calls.get(_index++);
			if (call == null || (call.getFirst() == null && call.getSecond() == null)) {
				return null;
			}
			CmadAccessor.this.makeCall(c, call.getFirst(), call.getSecond());
			// Returns the values string of the executed call.
			return call.getSecond();
		}
		
		public Pair<String, String> popNextCall() {
			Pair<String, String> call = _calls.get(_index++);
			return call;
		}
		
	}
	
	public void makeCall(DatabaseConnection c, String columns, String values) throws SQLException {
		// In populate mode the call is only queued, and c is not used.
		if (_populateIterator) {
			_iterator.addCall(columns, values);
			return;
		}
		// Builds e.g. "insert into AuroraJobCompatibleTemp (JobID, CompatibleJobId, IsForced)
		// VALUES (12, 34, 'Y')". The values go in verbatim, so they must already be SQL-formatted
		// by the add*Property helpers.
		String statement = getUpdateStatement();
		StringBuilder call = new StringBuilder();
		call.append(statement);
		call.append(" (");
		call.append(columns);
		call.append(") ");
		call.append("VALUES");
		call.append(" (");
		call.append(values);
		call.append(")");
		DatabaseCall methodCall = new DatabaseCall(call.toString());
		c.sqlUpdate(methodCall);
	}
	
}
