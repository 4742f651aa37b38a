/*
 * Fetches a program's areas from CMAD and groups them into control codes with their positions.
 * requestControlCodes either builds sample rows, when CmadIntegrationManager's fake flag is on, or
 * calls a stored procedure and queries a table through a CMAD connection, mapping each row to an
 * AreaInfo via areaAccessFormatList. processAreaResults then turns those rows into ControlCode
 * objects, each holding Position objects that point back to it. The cs_type setting read by the
 * constructor affects only the sample rows.
 */
package com.drarator.boeing.interfaces.cmad.areas;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaAccessor
{	
	protected boolean _supportsCsLetters = false;
	
	public AreaAccessor(ConfigObject config)
	{
		// Only the value String, in any case, sets the flag; a missing value defaults to Integer,
		// and any other value leaves the flag false.
		String csType = config.getStringParam("cmad.cs_type");
		if (null == csType)
			csType = "Integer";
		
		if ("String".equalsIgnoreCase(csType))
			_supportsCsLetters = true;
	}
	
	public List<ControlCode> requestControlCodes(String programName)
	{
		List<AreaInfo> internalResults = null;

		// The sample path first waits two seconds, and an interrupt just ends the wait early.
		if (CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING)
		{
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// don't do anything.
			}
			internalResults = generateFakeAreas(programName);
		}
		else
		{
			DatabaseConnection connection = null;
			try {		
				// The call and the query share one transaction on a connection with auto-commit
				// off, committed only after the rows are read. On any exception it rolls back, and
				// internalResults keeps what was set: null if the query did not finish, making the
				// method return null.
				connection = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
				
				connection.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));
				internalResults = (List<AreaInfo>) connection.sqlQuery(QUERY_STATEMENT).getObject(areaAccessFormatList);
				connection.commit();
			} catch (Exception e) {
				if (null != connection)
				{
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
		}
		List<ControlCode> ret = processAreaResults(internalResults);

		return ret;
	}

	protected List<ControlCode> processAreaResults(List<AreaInfo> internalResults) {		
		if (null == internalResults)
			return null;
		
		// Groups rows by control code in first-seen order: rows 12-asdf, 12-sdfg and 13-qwer give
		// code 12 with two positions and code 13 with one. Each ControlCode takes its first row's
		// program name, and empty input gives an empty list.
		List<ControlCode> processedResults = new ArrayList<ControlCode>();
		HashMap<String, ControlCode> ccMap = new HashMap<String, ControlCode>();
		
		for (AreaInfo area : internalResults)
		{
			String cc = area._controlCode;
			// Rows without a control code are logged and dropped.
			if (cc == null)
			{
				System.out.println("ERROR: control code is null for " + area);
				continue;
			}
			
			ControlCode controlCode = ccMap.get(cc);
			if (controlCode == null)
			{
				controlCode = new ControlCode(area._programName, cc);
				ccMap.put(cc, controlCode);
				processedResults.add(controlCode);
			}
			Position pos = new Position(area._position, area._posCode, area._description, area._category);
			pos.setControlCode(controlCode);
			controlCode.addPosition(pos);
		}
		
		return processedResults;
	}
	
	protected List<AreaInfo> generateFakeAreas(String programName)
	{
		List<AreaInfo> areas = new ArrayList<AreaInfo>();
		// Letter-prefixed codes appear only when cs_type is String, and they come before the
		// program-specific rows.
		if (_supportsCsLetters)
		{
			areas.add(new AreaInfo(programName, "N60", "asdf", "N60-asdf", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "N69", "sdfg", "N69-sdfg", "second area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "N88", "qwer", "N88-qwer", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "N99", "wert", "N99-wert", "second area", "Schedule CS-Pos"));
		}
		
		// Programs whose names start with 787 get one sample set, and every other program gets the
		// other.
		if (programName.startsWith("787"))
		{
			areas.add(new AreaInfo(programName, "190", "asdf", "190-asdf", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "190", "sdfg", "190-sdfg", "second area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "190", "1234", "190-asdf", "first area", "ME Planned CS-Pos"));
			areas.add(new AreaInfo(programName, "190", "2345", "190-sdfg", "second area",  "ME Planned CS-Pos"));
			areas.add(new AreaInfo(programName, "193", "sdfg", "192-sdfg", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "193", "qwer", "192-qwer", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "193", "wert", "192-wert", "second area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "193", "erty", "192-erty", "third area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "111", "CABC5", "111-CABC5", "first area", "Schedule CS-Pos"));
		}
		else
		{
			areas.add(new AreaInfo(programName, "12", "asdf", "12-asdf", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "12", "sdfg", "12-sdfg", "second area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "13", "qwer", "13-qwer", "first area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "13", "wert", "13-wert", "second area", "Schedule CS-Pos"));
			areas.add(new AreaInfo(programName, "13", "erty", "13-erty", "third area", "Schedule CS-Pos"));
		}
		return areas;
	}
	
	
	private static final DatabaseResultFormat areaAccessFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {

		@Override
		public <T> T getResultRow(ResultSet resultSet) throws SQLException {
			String programName = CmadDatabaseUtil.getString(resultSet, 1);
			String controlCodeStr = null;
			
			// The second column's type comes from CmadIntegrationManager's static flag, not from
			// this instance's cs_type setting. An integer NULL stays null.
			if (CmadIntegrationManager._ccIsString)
			{
				controlCodeStr = CmadDatabaseUtil.getString(resultSet, 2);
			}
			else
			{
				Integer controlCode = CmadDatabaseUtil.getInteger(resultSet, 2);
				controlCodeStr = controlCode ==  null ? null : controlCode.toString();
			}
			
			String position =  CmadDatabaseUtil.getString(resultSet, 3);
			String posCode = CmadDatabaseUtil.getString(resultSet, 4);
			String description = CmadDatabaseUtil.getString(resultSet, 5);
			String category = CmadDatabaseUtil.getString(resultSet, 6);
			AreaInfo ret = new AreaInfo(programName, controlCodeStr, position, posCode, description, category);
			return AuroraUtil.cast(ret);
		}
		
	});	
	
	/**
	 * Holds one raw row in column order; processAreaResults reads its fields directly.
	 */
	protected static class AreaInfo {
		public AreaInfo(String programName, String controlCode, String position, String posCode, String description, String category)
		{
			_programName = programName;
			_controlCode = controlCode;
			_position = position;
			_posCode = posCode;
			_description = description;
			_category = category;
		}
		String _programName;
		String _controlCode;
		String _position;
		String _posCode;
		String _description;
		String _category;
	}

	public final static boolean DEBUG_AREA_QUERY = false;
	
	/**
	 * The single placeholder is bound to the program name in requestControlCodes.
	 */
	private static final String FUNCTION_CALL = "CALL AuroraPackage.GetAreas(?)";
	private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraAreaTemp");
}
