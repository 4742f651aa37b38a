/*
 * Stands for the JDBC-ODBC bridge of old JDKs with the Windows ODBC Excel driver (gone since Java 8),
 * through which the MS Project XLS converters (com.drarator.aurora.filing.msproject.xls) read and write
 * the worksheets of an .xls workbook as tables. It takes the URL
 * "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls)};READONLY=true|false;DBQ=FILE" and does, on the
 * workbook through POI, the statements those classes send:
 *   SELECT * | COLUMN, ... FROM [Sheet$] [WHERE COLUMN = VALUE [AND ...]] [ORDER BY COLUMN [ASC|DESC], ...]
 *   INSERT INTO [Sheet$] (COLUMN, ...) VALUES (VALUE, ...)
 *   UPDATE [Sheet$] SET COLUMN = VALUE, ... [WHERE ...]
 * where a COLUMN is a name or a "quoted name" of the sheet's first row, and a VALUE is ?, 'text' or a
 * number. A blank cell reads as NULL; a number with no fraction reads as an Integer. The workbook is
 * written back to its file when the connection closes, unless it is read-only.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * The driver, registered with DriverManager when the class loads (Class.forName).
 */
public class JdbcOdbcDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only URLs that name the Microsoft Excel Driver are taken in this stub, whereas the real
		// bridge accepts any jdbc:odbc: URL and passes it on to the ODBC driver manager.
		return url != null && url.startsWith("jdbc:odbc:") && url.contains("Microsoft Excel Driver");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Map<String, String> attributes = new HashMap<String, String>();
		for (String attribute : url.substring("jdbc:odbc:".length()).split(";")) {
			int equals = attribute.indexOf('=');
			if (equals > 0) {
				attributes.put(attribute.substring(0, equals).trim().toUpperCase(), attribute.substring(equals + 1).trim());
			}
		}
		String file = attributes.get("DBQ");
		if (file == null) {
			throw new SQLException("No DBQ (workbook file) in " + url);
		}
		return proxy(Connection.class, new Workbook(new File(file), "true".equalsIgnoreCase(attributes.get("READONLY"))));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * A JDBC interface answered by the handler's methods of the same name and parameters (and its
	 * equals, hashCode, toString); any other is not supported.
	 */
	static <T> T proxy(Class<T> type, Object handler) {
		return type.cast(Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(handler, args);
				}
				Method own;
				try {
					own = handler.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
				} catch (NoSuchMethodException e) {
					// Any JDBC method that the handler class does not declare fails here with
					// SQLFeatureNotSupportedException. The real bridge's objects implement the
					// full interfaces, so calls such as Connection.createStatement,
					// PreparedStatement.setString or ResultSet.getDouble work there but throw in
					// this stub.
					throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + method.getName() + " is not supported here");
				}
				try {
					own.setAccessible(true);
					return own.invoke(handler, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}));
	}

	/** The connection: the workbook in memory. */
	static class Workbook {
		private final File file;
		private final boolean readonly;
		private final HSSFWorkbook workbook;
		private boolean closed;

		Workbook(File file, boolean readonly) throws SQLException {
			this.file = file;
			this.readonly = readonly;
			try (InputStream in = new FileInputStream(file)) {
				workbook = new HSSFWorkbook(in);
			} catch (IOException e) {
				throw new SQLException("Cannot open the workbook " + file + ": " + e.getMessage(), e);
			}
		}

		PreparedStatement prepareStatement(String sql) throws SQLException {
			if (closed) {
				throw new SQLException("The connection is closed");
			}
			return proxy(PreparedStatement.class, new Statement(this, sql));
		}

		void close() throws SQLException {
			if (closed) {
				return;
			}
			closed = true;
			if (!readonly) {
				try (OutputStream out = new FileOutputStream(file)) {
					workbook.write(out);
				} catch (IOException e) {
					throw new SQLException("Cannot write the workbook " + file + ": " + e.getMessage(), e);
				}
			}
		}

		boolean isClosed() {
			return closed;
		}

		/** The sheet of a table name such as "Task_Table$". */
		Sheet sheet(String table) throws SQLException {
			String name = table.endsWith("$") ? table.substring(0, table.length() - 1) : table;
			Sheet sheet = workbook.getSheet(name);
			if (sheet == null) {
				throw new SQLException("No worksheet " + name + " in " + file);
			}
			return sheet;
		}
	}

	/** A statement with its ? parameters. */
	static class Statement {
		private static final Pattern TOKEN = Pattern.compile(
				"\\s*(?:\\[([^\\]]*)\\]|\"([^\"]*)\"|'((?:[^']|'')*)'|([-+]?\\d+(?:\\.\\d+)?)|([A-Za-z_][\\w%#$]*)|(\\?|[(),=*]))");

		private final Workbook workbook;
		private final String sql;
		private final Map<Integer, Object> parameters = new HashMap<Integer, Object>();
		private List<Object> tokens;
		private int position;
		private int parameterIndex;

		Statement(Workbook workbook, String sql) {
			this.workbook = workbook;
			this.sql = sql;
		}

		/**
		 * setObject is the only parameter setter in this stub; it ignores the SQL type argument.
		 * The typed setters of a real PreparedStatement (setString, setInt, setNull and the rest)
		 * end in SQLFeatureNotSupportedException here.
		 */
		void setObject(int index, Object value, int sqlType) {
			parameters.put(index, value);
		}

		void setObject(int index, Object value) {
			parameters.put(index, value);
		}

		/**
		 * Closing does nothing in this stub, so the statement can still be executed afterwards; a
		 * closed JDBC statement throws SQLException on execution instead.
		 */
		void close() {
		}

		@Override
		public String toString() {
			return sql;
		}

		ResultSet executeQuery() throws SQLException {
			parse();
			expect("SELECT");
			List<String> columns = new ArrayList<String>();
			if (!accept("*")) {
				do {
					columns.add(name());
				} while (accept(","));
			}
			expect("FROM");
			Sheet sheet = workbook.sheet(table());
			List<String> headers = headers(sheet);
			if (columns.isEmpty()) {
				columns.addAll(headers);
			}
			int[] indexes = new int[columns.size()];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = column(headers, columns.get(i));
			}
			List<Row> rows = rows(sheet, headers, where(headers));
			if (accept("ORDER")) {
				expect("BY");
				final List<int[]> keys = new ArrayList<int[]>();
				do {
					int index = column(headers, name());
					keys.add(new int[] {index, accept("DESC") ? -1 : 1});
					accept("ASC");
				} while (accept(","));
				rows.sort((a, b) -> {
					for (int[] key : keys) {
						int order = compare(value(a.getCell(key[0])), value(b.getCell(key[0])));
						if (order != 0) {
							return order * key[1];
						}
					}
					return 0;
				});
			}
			end();
			List<Object[]> values = new ArrayList<Object[]>();
			for (Row row : rows) {
				Object[] line = new Object[indexes.length];
				for (int i = 0; i < indexes.length; i++) {
					line[i] = value(row.getCell(indexes[i]));
				}
				values.add(line);
			}
			// getStatement on this result gives a new java.sql.Statement proxy over the same
			// handler, not the PreparedStatement that the caller executed, so it neither equals
			// that object nor offers its methods. In JDBC, getStatement returns the very statement
			// that produced the result set.
			return proxy(ResultSet.class, new Result(proxy(java.sql.Statement.class, this), columns, values));
		}

		int executeUpdate() throws SQLException {
			parse();
			if (accept("INSERT")) {
				expect("INTO");
				Sheet sheet = workbook.sheet(table());
				List<String> headers = headers(sheet);
				List<Integer> indexes = new ArrayList<Integer>();
				expect("(");
				do {
					indexes.add(column(headers, name()));
				} while (accept(","));
				expect(")");
				expect("VALUES");
				expect("(");
				Row row = sheet.createRow(sheet.getLastRowNum() + 1);
				for (int i = 0; i < indexes.size(); i++) {
					if (i > 0) {
						expect(",");
					}
					write(row, indexes.get(i), operand());
				}
				expect(")");
				end();
				return 1;
			}
			expect("UPDATE");
			Sheet sheet = workbook.sheet(table());
			List<String> headers = headers(sheet);
			expect("SET");
			Map<Integer, Object> values = new HashMap<Integer, Object>();
			do {
				int index = column(headers, name());
				expect("=");
				values.put(index, operand());
			} while (accept(","));
			List<Row> rows = rows(sheet, headers, where(headers));
			end();
			for (Row row : rows) {
				for (Map.Entry<Integer, Object> value : values.entrySet()) {
					write(row, value.getKey(), value.getValue());
				}
			}
			return rows.size();
		}

		/** The conditions of a WHERE clause, if there is one: column index to value. */
		private Map<Integer, Object> where(List<String> headers) throws SQLException {
			Map<Integer, Object> conditions = new HashMap<Integer, Object>();
			if (accept("WHERE")) {
				do {
					int index = column(headers, name());
					expect("=");
					conditions.put(index, operand());
				} while (accept("AND"));
			}
			return conditions;
		}

		/** The data rows of the sheet (below the header row, not blank) that meet the conditions. */
		private static List<Row> rows(Sheet sheet, List<String> headers, Map<Integer, Object> conditions) {
			List<Row> rows = new ArrayList<Row>();
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null || blank(row, headers.size())) {
					continue;
				}
				boolean meets = true;
				for (Map.Entry<Integer, Object> condition : conditions.entrySet()) {
					Object value = value(row.getCell(condition.getKey()));
					meets &= value != null && condition.getValue() != null && compare(value, condition.getValue()) == 0;
				}
				if (meets) {
					rows.add(row);
				}
			}
			return rows;
		}

		private static boolean blank(Row row, int columns) {
			for (int c = 0; c < columns; c++) {
				if (value(row.getCell(c)) != null) {
					return false;
				}
			}
			return true;
		}

		private static List<String> headers(Sheet sheet) throws SQLException {
			Row first = sheet.getRow(sheet.getFirstRowNum());
			if (first == null) {
				throw new SQLException("The worksheet " + sheet.getSheetName() + " has no header row");
			}
			List<String> headers = new ArrayList<String>();
			for (int c = 0; c < first.getLastCellNum(); c++) {
				Object header = value(first.getCell(c));
				headers.add(header == null ? "F" + (c + 1) : header.toString());
			}
			return headers;
		}

		private int column(List<String> headers, String name) throws SQLException {
			for (int c = 0; c < headers.size(); c++) {
				if (headers.get(c).equalsIgnoreCase(name)) {
					return c;
				}
			}
			throw new SQLException("No column " + name + " in " + sql);
		}

		/** A cell's value: null for a blank cell, an Integer for a whole number. */
		static Object value(Cell cell) {
			if (cell == null) {
				return null;
			}
			CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
			switch (type) {
			case NUMERIC:
				double number = cell.getNumericCellValue();
				return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE ? (Object) (int) number : (Object) number;
			case STRING:
				String text = cell.getStringCellValue();
				return text.isEmpty() ? null : text;
			case BOOLEAN:
				return cell.getBooleanCellValue();
			default:
				return null;
			}
		}

		private static void write(Row row, int column, Object value) {
			Cell cell = row.getCell(column);
			if (value == null || "".equals(value)) {
				if (cell != null) {
					row.removeCell(cell);
				}
				return;
			}
			if (cell == null) {
				cell = row.createCell(column);
			}
			if (value instanceof Number) {
				cell.setCellValue(((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				cell.setCellValue((Boolean) value);
			} else {
				cell.setCellValue(value.toString());
			}
		}

		/** Numbers by value (a text that reads as a number counts as one), else texts without case. */
		static int compare(Object a, Object b) {
			if (a == null || b == null) {
				return a == null ? (b == null ? 0 : -1) : 1;
			}
			Double x = number(a), y = number(b);
			if (x != null && y != null) {
				return Double.compare(x, y);
			}
			return a.toString().compareToIgnoreCase(b.toString());
		}

		private static Double number(Object value) {
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			try {
				return Double.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}

		// the parsing: tokens are Strings (words, symbols), Name (quoted or bracketed names) and Value (literals)

		private static final class Name {
			final String text;

			Name(String text) {
				this.text = text;
			}
		}

		private static final class Value {
			final Object value;

			Value(Object value) {
				this.value = value;
			}
		}

		private void parse() throws SQLException {
			tokens = new ArrayList<Object>();
			position = 0;
			parameterIndex = 0;
			Matcher matcher = TOKEN.matcher(sql);
			int at = 0;
			while (at < sql.length() && !sql.substring(at).trim().isEmpty()) {
				if (!matcher.find(at) || matcher.start() != at) {
					throw new SQLException("Cannot read the statement at '" + sql.substring(at) + "': " + sql);
				}
				if (matcher.group(1) != null) {
					tokens.add(new Name(matcher.group(1)));
				} else if (matcher.group(2) != null) {
					tokens.add(new Name(matcher.group(2)));
				} else if (matcher.group(3) != null) {
					tokens.add(new Value(matcher.group(3).replace("''", "'")));
				} else if (matcher.group(4) != null) {
					tokens.add(new Value(Double.valueOf(matcher.group(4))));
				} else {
					tokens.add(matcher.group(5) != null ? matcher.group(5) : matcher.group(6));
				}
				at = matcher.end();
			}
		}

		private boolean accept(String word) {
			if (position < tokens.size() && tokens.get(position) instanceof String
					&& ((String) tokens.get(position)).equalsIgnoreCase(word)) {
				position++;
				return true;
			}
			return false;
		}

		private void expect(String word) throws SQLException {
			if (!accept(word)) {
				throw new SQLException("Expected " + word + " at token " + (position + 1) + " of: " + sql);
			}
		}

		private void end() throws SQLException {
			if (position < tokens.size()) {
				throw new SQLException("Not supported here: the statement goes on after token " + position + ": " + sql);
			}
		}

		private String name() throws SQLException {
			Object token = position < tokens.size() ? tokens.get(position) : null;
			if (token instanceof Name) {
				position++;
				return ((Name) token).text;
			}
			if (token instanceof String && Character.isLetter(((String) token).charAt(0))) {
				position++;
				return (String) token;
			}
			throw new SQLException("Expected a column name at token " + (position + 1) + " of: " + sql);
		}

		private String table() throws SQLException {
			return name();
		}

		private Object operand() throws SQLException {
			Object token = position < tokens.size() ? tokens.get(position) : null;
			if (token instanceof Value) {
				position++;
				return ((Value) token).value;
			}
			if ("?".equals(token)) {
				position++;
				int index = ++parameterIndex;
				if (!parameters.containsKey(index)) {
					throw new SQLException("Parameter " + index + " is not set: " + sql);
				}
				return parameters.get(index);
			}
			throw new SQLException("Expected a value at token " + (position + 1) + " of: " + sql);
		}
	}

	/** The rows a SELECT found, read from the first with next(). */
	static class Result {
		private final java.sql.Statement statement;
		private final List<String> columns;
		private final List<Object[]> rows;
		private int row = -1;
		private boolean wasNull;

		Result(java.sql.Statement statement, List<String> columns, List<Object[]> rows) {
			this.statement = statement;
			this.columns = columns;
			this.rows = rows;
		}

		boolean next() {
			return ++row < rows.size();
		}

		java.sql.Statement getStatement() {
			return statement;
		}

		/**
		 * Closing does nothing in this stub, so next and the getters keep working on the rows
		 * afterwards; a closed JDBC result set throws SQLException on those calls.
		 */
		void close() {
		}

		boolean wasNull() {
			return wasNull;
		}

		Object getObject(int column) throws SQLException {
			if (row < 0 || row >= rows.size()) {
				throw new SQLException("No current row");
			}
			if (column < 1 || column > columns.size()) {
				throw new SQLException("No column " + column + " (there are " + columns.size() + ")");
			}
			Object value = rows.get(row)[column - 1];
			wasNull = value == null;
			return value;
		}

		Object getObject(String column) throws SQLException {
			return getObject(findColumn(column));
		}

		int findColumn(String column) throws SQLException {
			for (int c = 0; c < columns.size(); c++) {
				if (columns.get(c).equalsIgnoreCase(column)) {
					return c + 1;
				}
			}
			throw new SQLException("No column " + column);
		}

		String getString(int column) throws SQLException {
			Object value = getObject(column);
			return value == null ? null : value.toString();
		}

		String getString(String column) throws SQLException {
			return getString(findColumn(column));
		}

		int getInt(int column) throws SQLException {
			Object value = getObject(column);
			if (value == null) {
				return 0;
			}
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			try {
				return (int) Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				throw new SQLException("Not a number in column " + columns.get(column - 1) + ": " + value);
			}
		}

		int getInt(String column) throws SQLException {
			return getInt(findColumn(column));
		}
	}
}
