package com.dordelio.database;

import com.dordelio.database.util.ByteArray;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class for holding a call to a stored procedure.
 * <p>
 * <b>Note</b>: This class only supports a subset of SQL types from {@link java.sql.Types}. The following
 * types are supported: 
 * BIT, 
 * TINYINT (BYTE), 
 * SMALLINT (SHORT), 
 * INTEGER, 
 * BIGINT (LONG), 
 * FLOAT, 
 * DOUBLE, 
 * VARCHAR (STRING),
 * VARBINARY (BYTE ARRAY), 
 * TIMESTAMP (DATE)
 * <p>
 * Here are the recognized mappings between Java and SQL types:<br>
 * BOOLEAN -&gt; BIT<br> 
 * BYTE -&gt; TINYINT<br>
 * SHORT -&gt; SMALLINT<br> 
 * INTEGER -&gt; INTEGER<br> 
 * LONG -&gt; BIGINT<br>
 * FLOAT -&gt; FLOAT<br>
 * DOUBLE -&gt; DOUBLE<br>
 * String -&gt; VARCHAR<br>
 * BYTE[] -&gt; VARBINARY<br> 
 * DATE -&gt; TIMESTAMP<br>
 * <p>
 * Parameter types must be registered in the correct order. Currently, there are
 * separate arguments for each type and inout mode. For example, the types
 * INOUT_BOOLEAN and OUT_BOOLEAN are both Java Booleans but they represent
 * different argument configurations since inout is an input parameter but out
 * is not.
 */
public class DatabaseCall extends DatabaseStatement {
	/**
	 * Represents the type and in/out mode of a parameter.
	 */
	public static class ParamTypeEnum {
		/**
		 * One of the java.sql.Types codes; it is used as given when registering OUT parameters.
		 */
		private final int typeCode;
		private final boolean isInParameter;
		private final boolean isOutParameter;

		private ParamTypeEnum(int typeCode, boolean isInParameter,
				boolean isOutParameter) {
			this.typeCode = typeCode;
			this.isInParameter = isInParameter;
			this.isOutParameter = isOutParameter;
		}

		/**
		 * Get the type code from {@link java.sql.Types} for this type. 
		 * @return SQL type.
		 */
		public int getTypeCode() {
			return typeCode;
		}

		/**
		 * True if this parameter is an input parameter.
		 * @return True if an input parameter.
		 */
		public boolean isInParameter() {
			return isInParameter;
		}

		/**
		 * True if this parameter is an output parameter. 
		 * @return True if an output parameter.
		 */
		public boolean isOutParameter() {
			return isOutParameter;
		}

		@Override
		public String toString() {
			// Types with no entry in TYPE_CONV print as "unknown", for example IN (Types.NULL) and
			// the FLOAT types.
			String s = TYPE_CONV.get(typeCode);
			if (s == null) {
				s = "unknown";
			}
			return s + (isOutParameter ? " (out)" : "");
		}
	}

	/**
	 * IN carries no SQL type because pure input values are bound from their Java class, and it is
	 * never registered as an output.
	 */
	public final static ParamTypeEnum IN = new ParamTypeEnum(Types.NULL, true,
			false);
	public final static ParamTypeEnum INOUT_DATE = new ParamTypeEnum(
			Types.TIMESTAMP, true, true);
	public final static ParamTypeEnum INOUT_BOOLEAN = new ParamTypeEnum(
			Types.BIT, true, true);
	public final static ParamTypeEnum INOUT_BYTE = new ParamTypeEnum(
			Types.TINYINT, true, true);
	public final static ParamTypeEnum INOUT_SHORT = new ParamTypeEnum(
			Types.SMALLINT, true, true);
	public final static ParamTypeEnum INOUT_INTEGER = new ParamTypeEnum(
			Types.INTEGER, true, true);
	public final static ParamTypeEnum INOUT_LONG = new ParamTypeEnum(
			Types.BIGINT, true, true);
	public final static ParamTypeEnum INOUT_FLOAT = new ParamTypeEnum(
			Types.FLOAT, true, true);
	public final static ParamTypeEnum INOUT_DOUBLE = new ParamTypeEnum(
			Types.DOUBLE, true, true);
	public final static ParamTypeEnum INOUT_STRING = new ParamTypeEnum(
			Types.VARCHAR, true, true);
	public final static ParamTypeEnum INOUT_BYTEARRAY = new ParamTypeEnum(
			Types.VARBINARY, true, true);

	public final static ParamTypeEnum OUT_DATE = new ParamTypeEnum(
			Types.TIMESTAMP, false, true);
	public final static ParamTypeEnum OUT_BOOLEAN = new ParamTypeEnum(
			Types.BIT, false, true);
	public final static ParamTypeEnum OUT_BYTE = new ParamTypeEnum(
			Types.TINYINT, false, true);
	public final static ParamTypeEnum OUT_SHORT = new ParamTypeEnum(
			Types.SMALLINT, false, true);
	public final static ParamTypeEnum OUT_INTEGER = new ParamTypeEnum(
			Types.INTEGER, false, true);
	public final static ParamTypeEnum OUT_LONG = new ParamTypeEnum(
			Types.BIGINT, false, true);
	public final static ParamTypeEnum OUT_FLOAT = new ParamTypeEnum(
			Types.FLOAT, false, true);
	public final static ParamTypeEnum OUT_DOUBLE = new ParamTypeEnum(
			Types.DOUBLE, false, true);
	public final static ParamTypeEnum OUT_STRING = new ParamTypeEnum(
			Types.VARCHAR, false, true);
	public final static ParamTypeEnum OUT_BYTEARRAY = new ParamTypeEnum(
			Types.VARBINARY, false, true);

	/**
	 * Basic conversion from SQL type to string description.
	 */
	public final static Map<Integer, String> TYPE_CONV = new HashMap<Integer, String>();
	static {
		TYPE_CONV.put(Types.TIMESTAMP, "date");
		TYPE_CONV.put(Types.BIT, "bit");
		TYPE_CONV.put(Types.CHAR, "char");
		TYPE_CONV.put(Types.TINYINT, "byte");
		TYPE_CONV.put(Types.SMALLINT, "short");
		TYPE_CONV.put(Types.INTEGER, "integer");
		TYPE_CONV.put(Types.BIGINT, "long");
		TYPE_CONV.put(Types.DOUBLE, "double");
		TYPE_CONV.put(Types.VARCHAR, "String");
		TYPE_CONV.put(Types.VARBINARY, "byte-array");
	}

	/**
	 * One entry per parameter placeholder, in order; OUT-only types are here but have no matching
	 * entry in args.
	 */
	private final List<ParamTypeEnum> argTypes = new ArrayList<ParamTypeEnum>();

	private final List<Object> outParams = new ArrayList<Object>();

	/**
	 * Create an empty statement.
	 */
	public DatabaseCall() {
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql) {
		this();
		setSql(sql);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Object arg1) {
		this();
		setSql(sql, arg1);
	}
	
	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Object arg1, Object arg2) {
		this();
		setSql(sql, arg1, arg2);
	}
	
	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Object arg1, Object arg2, Object arg3) {
		this();
		setSql(sql, arg1, arg2, arg3);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Object arg1, Object arg2, Object arg3, Object arg4) {
		this();
		setSql(sql, arg1, arg2, arg3, arg4);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		this();
		setSql(sql, arg1, arg2, arg3, arg4, arg5);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
		this();
		setSql(sql, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, List args) {
		this();
		setSql(sql, args);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseCall(String sql, Iterator it) {
		this();
		setSql(sql, it);
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	@Override
	public void setSql(String sql, Object arg1) {
		List list = new ArrayList(1);
		list.add(arg1);
		setSql(sql, list);
	}
	
	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	@Override
	public void setSql(String sql, Object arg1, Object arg2) {
		List list = new ArrayList(2);
		list.add(arg1);
		list.add(arg2);
		setSql(sql, list);
	}
	
	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	@Override
	public void setSql(String sql, Object arg1, Object arg2, Object arg3) {
		List list = new ArrayList(3);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		setSql(sql, list);
	}
	
	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	@Override
	public void setSql(String sql, 
			Object arg1, Object arg2, Object arg3, Object arg4) {
		List list = new ArrayList(4);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		list.add(arg4);
		setSql(sql, list);
	}
	
	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	@Override
	public void setSql(String sql, 
			Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		List list = new ArrayList(5);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		list.add(arg4);
		list.add(arg5);
		setSql(sql, list);
	}
	
	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	@Override
	public void setSql(String sql, 
			Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
		List list = new ArrayList(6);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		list.add(arg4);
		list.add(arg5);
		list.add(arg6);
		setSql(sql, list);
	}
	
	/**
	 * Set the SQL statement and the arguments for the statement. Arguments must
	 * be passed in as groups of (1) the parameter type, and (2) the argument
	 * value, if it exists. For example, if the statement takes 3 arguments, the
	 * first of type STRING with value "w", the second of type INTEGER with
	 * value 5, and the third of type BOOLEAN with no value, then the following
	 * call would work.
	 * 
	 * <pre>
	 * setSql(sql, DatabaseCall.INOUT_STRING, &quot;w&quot;, DatabaseCall.INOUT_INTEGER, Integer(5),
	 * 		DatabaseCall.OUT_BOOLEAN);
	 * </pre>
	 * 
	 * The arguments must either be the correct Java class for the argument (see
	 * the table in the class description) OR must be SQL vendor specific structures that
	 * correspond to the Java class. The number of arguments must exactly match
	 * the number expected by the stored procedure. All type arguments must be
	 * of the classes listed in {@link DatabaseCall}. Also, if an argument is
	 * <code>null</code>, it is inserted into the SQL statement.
	 */
	@Override
	public void setSql(String sql, Iterator it) {
		// Reusing a call replaces the previous SQL, arguments and types.
		this.sql = sql;
		clearArgs();

		// Filter out the arguments before setting the real values
		List filteredArgs = new ArrayList();
		// First argument must be a TYPE value (e.g., BOOLEAN)
		boolean typeArg = true;
		int argCount = 0;
		while (it.hasNext()) {
			Object obj = it.next();
			// If an extra ParamType is passed, check for consistency
			if (typeArg) {
				// argCount counts parameters rather than list items, so error messages name the
				// parameter position.
				argCount++;
				if (!(obj instanceof ParamTypeEnum)) {
					throw new IllegalArgumentException("Arg " + argCount +
							" does not have ParamTypeEnum");
				}
				
				ParamTypeEnum type = (ParamTypeEnum)obj;
				// If an input parameter, then the next parameter is a value 
				if (type.isInParameter()) {
					// An OUT type leaves typeArg true, so the next item must again be a type.
					typeArg = false;
				}
				argTypes.add(type);
			} else {
				// Next parameter after a type parameter must be an input
				// parameter (check this by ensuring it isn't a ParamTypeEnum) 
				if (obj instanceof ParamTypeEnum) {
					throw new IllegalArgumentException("Arg " + argCount +
						" does not have IN/INOUT argument");
				}
				filteredArgs.add(obj);
				typeArg = true;
			}
		}
		
		// A list that ends on an IN or INOUT type with no value after it is rejected, so args and
		// the input types stay paired.
		if (!typeArg) {
			// This should apply to the case where the final parameter is an 
			// IN/INOUT parameter
			throw new IllegalArgumentException("Arg " + argCount +
				" does not have IN/INOUT argument");
		}
		
		// Now set the real arguments from the filtered list
		for (Iterator fit = filteredArgs.iterator(); fit.hasNext();) {
			Object obj = fit.next();
			// Values are converted by ByteArray.filterBytes before they are stored, so byte-array
			// values are stored in their filtered form.
			this.args.add(ByteArray.filterBytes(obj));
		}
	}

	@Override
	protected void clearArgs() {
		super.clearArgs();
		argTypes.clear();
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection conn)
			throws SQLException {
		// Remove any NULL input arguments and put the NULL value in the SQL
		// instead of binding it as a parameter.
		int paramNum = 1;
		for (Iterator it = args.iterator(), tIt = argTypes.iterator(); it
				.hasNext();) {
			ParamTypeEnum type = (ParamTypeEnum) tIt.next();
			// A null IN-only input is written into the SQL text instead of being bound. paramNum is then
			// not advanced because the removed placeholder shifts the later ones down. For
			// example, with args (null, 5) the first "?" is replaced and 5 is still bound as
			// parameter 1.
			if (type.isInParameter() && it.next() == null && !type.isOutParameter()) {
				tIt.remove();
				it.remove();
				replaceNullInSql(paramNum);
			} else {
				paramNum++;
			}
		}
			
		// If the statement is "{ call foo (?, ?) }" then
		// we need to call prepareCall instead of prepareStatement
		
		CallableStatement st = conn.prepareCall(sql,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		
		// Bind the remaining input arguments and register OUT parameters
		int numArgs = argTypes.size();
		Iterator it = args.iterator();
		// Parameter indexes follow argTypes positions, but values come from args in order. This
		// works because only input types consume a value.
		for (int i = 0; i < numArgs; i++) {
			ParamTypeEnum type = argTypes.get(i);
			if (type.isInParameter()) {
				Object value = it.next();
				if (value == null) {
					st.setNull(i + 1, type.getTypeCode());
				} else {
					bindVariable(st, i + 1, value);
				}
			}
			// An INOUT type is both bound and registered, so one parameter index serves both
			// directions.
			if (type.isOutParameter()) {
				st.registerOutParameter(i + 1, type.getTypeCode());
			}
		}
		return st;
	}

	@Override
	protected void completeStatement(PreparedStatement st) throws SQLException {
		if (!(st instanceof CallableStatement)) {
			assert false;
			return;
		}

		// Output values are rebuilt on every execution, so the list holds only the latest call's
		// results.
		outParams.clear();
		CallableStatement cst = (CallableStatement) st;
		// Read output parameter values from output variables
		for (int i = 0; i < argTypes.size(); i++) {
			ParamTypeEnum pe = argTypes.get(i);
			if (pe.isOutParameter()) {
				Object obj = cst.getObject(i + 1);
				// wasNull turns a driver default, such as 0 for a NULL integer, back into a Java
				// null.
				if (cst.wasNull()) {
					obj = null;
				}
				outParams.add(obj);
			}
		}
	}

	/**
	 * Get the values associated with each output parameter in the call
	 * statement. Values can be NULL and are represented in Java as a Java null
	 * object.
	 * 
	 * @return List of values associated with output parameters.
	 */
	public List<Object> getOutParams() {
		// This is the same list that the next execution clears and refills, not a snapshot.
		return outParams;
	}
}
