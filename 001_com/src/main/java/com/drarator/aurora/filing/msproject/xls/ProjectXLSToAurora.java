package com.drarator.aurora.filing.msproject.xls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/*
 * Reads the Task_Table, Resource_Table and Assignment_Table worksheets of the
 * input Excel file.
 */
public class ProjectXLSToAurora {
	
	private static final String template = "template_aurora.xls";
	
	private final String inputLocation;
	private final String outputLocation;
	
	public ProjectXLSToAurora(String input){
		// The default output name appends ".out" to the input path, e.g. "plan.xls" gives
		// "plan.xls.out".
		this(input, input+".out");
	}
	
	public ProjectXLSToAurora(String input, String output){
		this.inputLocation = input;
		this.outputLocation = output;
	}
	
	/**
	 * Convert the project Excel data into AURORA Excel format.
	 * 
	 * @param numJobsCopy - The number of times that the job descriptions should 
	 * 		be replicated in the output Excel file.
	 */
	public void convert(int numJobsCopy) throws IOException, SQLException, Exception{
		prepareOutput();
		Connection inConnection = JDBCUtil.getExcelConnection(inputLocation, true);
		Connection outConnection = JDBCUtil.getExcelConnection(outputLocation);
		
		createResources(inConnection, outConnection);
		
		// Copies are numbered from 1. A numJobsCopy of 0 writes no tasks, so the jobs worksheet
		// stays empty.
		for(int i = 1;i<=numJobsCopy;i++){
			createTasks(inConnection, outConnection, i);
		}
		
		// Successors can only be filled after every copy has recorded its predecessor rows in
		// temp_suc.
		fillSuccessorsColumn(outConnection);
		exportToCSV(outConnection);
		
		inConnection.close();
		outConnection.close();
	}
	
	/*
	 * Copy a blank template to the output location.
	 */
	private void prepareOutput() throws IOException{
		FileUtils.copyFile(new File(template), new File(outputLocation));
	}
	
	/*
	 * Create corresponding tasks according to the Excel table.
	 */
	private void createTasks(Connection inConnection, Connection outConnection, int index) throws SQLException{
		String sql = "INSERT INTO [jobs$] "+
			"(ID,\"IP Number\",\"Task Description\",Duration,\"Safe Duration\",\"Aggressive Duration\",Labor,Predecessors,\"Start Time\",\"End Time\") "+
			"VALUES (?,?,?,?,?,?,?,?,?,?)";
		int [] sqlTypes = {Types.INTEGER,Types.INTEGER,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR};
		Object[] parameters = new Object[10];
		String name;
		String duration;
		String predecessors;
		
		int outlineLevel = -1;
		int preOutlineLevel = -1;
		ResultSet resultSet = JDBCUtil.executeQuery(inConnection, "SELECT * FROM [Task_Table$]");
		while(resultSet.next()){
			outlineLevel = resultSet.getInt("Outline Level");
			
			/* 
			 * Write out the previously read row when the outline level
			 * does not increase.
			 */
			if(preOutlineLevel>=outlineLevel){
				JDBCUtil.executeUpdate(outConnection, sql, parameters, sqlTypes);
				
				// expand predecessors
				expandPredecessorsOf(outConnection, (Integer)parameters[0], (String)parameters[7]);
			}
			preOutlineLevel = outlineLevel;

			parameters[0] = augmentID(resultSet.getInt("ID"), index);
			// The IP Number column repeats the ID.
			parameters[1] = parameters[0];
			
			// append the name with the replication number so that each task has unique description
			name = resultSet.getString("Name");
			parameters[2] = name+"-"+index;
			
			// convert duration to a format acceptable by AURORA
			duration = convertDuration(resultSet.getString("Duration"));
			parameters[3] = duration;
			parameters[4] = duration;
			parameters[5] = duration;
			
			// construct labor
			parameters[6] = constructLaborOf(inConnection, name);
			
			System.out.println("Labor <-- "+parameters[6]);
			
			// get IDs of predecessors
			predecessors = resultSet.getString("Predecessors");
			parameters[7] = appendIndex(predecessors, index);
			
			parameters[8] = resultSet.getString("Start");
			parameters[9] = resultSet.getString("Finish");
		}
		
		/*
		 * Handle the last task in the Excel file.
		 */
		if(preOutlineLevel>=0){
			JDBCUtil.executeUpdate(outConnection, sql, parameters, sqlTypes);
			
			// expand predecessors
			expandPredecessorsOf(outConnection, (Integer)parameters[0], (String)parameters[7]);
		}
		
		resultSet.getStatement().close();
	}
	
	/*
	 * Add the replication index to the list.
	 */
	private String appendIndex(String predecessors, int index){
		if(predecessors==null){
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		// Predecessors must be bare integers separated by commas. Any lag or link-type suffix
		// makes parseInt fail.
		String[] split = predecessors.split(",");
		for(int i = 0; i < split.length; i++){
			int id = Integer.parseInt(split[i]);
			sb.append(augmentID(id, index));
			if(i<split.length-1){
				// The ", " separator is accepted later because expandPredecessorsOf also splits on
				// spaces.
				sb.append(", ");
			}
		}
		
		return sb.toString();
	}
	
	private int augmentID(int id, int index){
		// Each copy gets its own ID space: task 7 in copy 3 becomes 70003. An index of 10000 or
		// more collides with the next task's IDs, and very large task IDs overflow int.
		return (10000 * id + index);
	}
	
	private String convertDuration(String duration){
		float days = Float.parseFloat(duration.replaceAll("\\D+$", ""));
		// A trailing unit suffix such as the "d" of "2d" is dropped before parsing. "1.5" days gives "36.0
		// hrs", which is the inverse of AuroraToProjectXLS's 24-hour day.
		float hours = 24*days;
		return hours+" hrs";	
	}
	
	/*
	 * To extract the corresponding labor of the given description from the 
	 * Assignment_Table.
	 */
	private String constructLaborOf(Connection inConnection, String taskName) throws SQLException{
		StringBuffer sb = new StringBuffer("<AND>(");
		ResultSet resultSet;

		// The task name is embedded in the SQL text with quotes doubled, because executeQuery
		// takes no parameters.
		resultSet = JDBCUtil.executeQuery(inConnection, "SELECT \"Resource Name\",Units FROM [Assignment_Table$] WHERE \"Task Name\"='"+escapeSingleQuote(taskName)+"'");
		while(resultSet.next()){
			String res = resultSet.getString("Resource Name").replace(' ', '_');
			String units = resultSet.getString("Units");
			// Units carry a trailing "%", which is dropped: "150%" gives 1.5, formatted as "1.5".
			// A format of "#.0" renders 0.5 as ".5".
			float fUnits = Float.parseFloat(units.substring(0,units.length()-1));
			// A space goes before every assignment except the first, giving "<AND>(1.0-A 0.5-B)".
			// With no assignments the result is "<AND>()".
			if(sb.length()>"<AND>(".length()){
				sb.append(' ');
			}
			sb.append(new DecimalFormat("#.0").format(fUnits/100));
			sb.append('-');
			sb.append(res);
		}
		resultSet.getStatement().close();
		
		sb.append(")");
		return sb.toString();
	}
	
	private String escapeSingleQuote(String str){
		return str.replaceAll("'", "''");
	}
	
	/*
	 * Break the Predecessors column into single IDs, and store them in an auxiliary 
	 * worksheet.
	 * 
	 * The Aurora format uses a separate column for succeeding tasks.
	 */
	private void expandPredecessorsOf(Connection outConnection, int taskId, String predecessors) throws SQLException{
		if(predecessors==null || predecessors.length()<=0){
			return;
		}
		
		String sql = "INSERT INTO [temp_suc$] (ID,Predecessor) VALUES (?,?)";
		int [] sqlTypes = {Types.INTEGER,Types.INTEGER};
		Object[] parameters = new Object[2];
		
		parameters[0] = taskId;
		// Whitespace is also a delimiter so that the ", " lists built by appendIndex split
		// cleanly.
		StringTokenizer tokenizer = new StringTokenizer(predecessors, " ,\t\n\r\f");
		while(tokenizer.hasMoreTokens()){
			parameters[1] = Integer.parseInt(tokenizer.nextToken());
			JDBCUtil.executeUpdate(outConnection, sql, parameters, sqlTypes);
		} 
	}
	
	/*
	 * Lookup the succeeding tasks from the auxiliary worksheet and store them
	 * in the corresponding Successors columns.
	 */
	private void fillSuccessorsColumn(Connection outConnection) throws SQLException{
		String sql = "UPDATE [jobs$] SET Successors=? WHERE ID=?";
		Object[] parameters = new Object[2];
		int[] sqlTypes = {Types.CHAR, Types.INTEGER};
		StringBuffer sb = null;
		int predecessor = -1, prePredecessor = -1;
		
		// Sorting by Predecessor groups all successors of one task together, so the list for a
		// task is written once, when its group ends.
		ResultSet resultSet = JDBCUtil.executeQuery(outConnection, "SELECT ID,Predecessor FROM [temp_suc$] ORDER BY Predecessor,ID");
		while(resultSet.next()){
			predecessor = resultSet.getInt("Predecessor");
			if(predecessor != prePredecessor){
				// write back the successors into the jobs worksheet
				if(sb!=null&&sb.length()>0){
					parameters[0] = sb.toString();
					parameters[1] = prePredecessor;
					JDBCUtil.executeUpdate(outConnection, sql, parameters, sqlTypes);
				}
				
				sb = new StringBuffer();
				prePredecessor = predecessor;
			}
			
			if(sb.length()>0){
				sb.append(',');
			}
			sb.append(resultSet.getInt("ID"));
		}
		resultSet.getStatement().close();
		
		if(sb!=null&&sb.length()>0){ // the last block
			parameters[0] = sb.toString();
			// After the loop, predecessor holds the last group's key.
			parameters[1] = predecessor;
			JDBCUtil.executeUpdate(outConnection, sql, parameters, sqlTypes);
		}
	}
	
	/*
	 * Generate the Resources Excel worksheet based on the project resources.
	 */
	private void createResources(Connection inConnection, Connection outConnection) throws Exception{
		String sql = "INSERT INTO [resources$] (\"Resource or Collection\",\"Resource Name\",\"Resource Type\",\"Qty 1st\",\"Qty 2nd\",\"Qty 3rd\") "+
				"VALUES (?,?,?,?,?,?)";
		int [] sqlTypes = {Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR};
		Object[] parameters = new Object[6];
		
		ResultSet resultSet = JDBCUtil.executeQuery(inConnection, "SELECT * FROM [Resource_Table$]");
		while(resultSet.next()){
			parameters[0] = "RESOURCE";
			parameters[1] = resultSet.getString("Name").replace(' ', '_');
			parameters[2] = "Labor";
			
			// quantity
			String qty = resultSet.getString("Max Units");
			// Max Units such as "100%" loses its "%" and is parsed with the default-locale
			// DecimalFormat, then scaled: "150%" gives "1.5" and "100%" gives "1".
			float fQty = new DecimalFormat().parse(qty.substring(0,qty.length()-1)).floatValue();
			
			qty = new DecimalFormat("#.#").format(fQty/100);
			parameters[3] = qty;
			parameters[4] = qty;
			parameters[5] = qty;
			
			JDBCUtil.executeUpdate(outConnection, sql, parameters, sqlTypes);
		}
		
		resultSet.getStatement().close();
	}
	
	/*
	 * Write the content of the Jobs and Resources worksheets to the
	 * corresponding CSV files.
	 */
	private void exportToCSV(Connection outConnection) throws SQLException{
		PrintWriter writer = prepareJobsCSV();
		ResultSet resultSet = JDBCUtil.executeQuery(outConnection, "SELECT * FROM [jobs$]");
		// The column counts must match the header lines written by prepareJobsCSV (22) and
		// prepareResourcesCSV (8). Reading beyond the sheet's real columns fails.
		resultSetToWriter(resultSet,writer,22);
		resultSet.getStatement().close();
		writer.flush();
		writer.close();
		
		writer = prepareResourcesCSV();
		resultSet = JDBCUtil.executeQuery(outConnection, "SELECT * from [resources$]");
		resultSetToWriter(resultSet,writer,8);
		resultSet.getStatement().close();
		writer.flush();
		writer.close();
	}
	
	/*
	 * Writes the result set into the output writer.
	 */
	private void resultSetToWriter(ResultSet resultSet, PrintWriter writer, int columnCount) throws SQLException{
		while(resultSet.next()){
			for(int i = 1; i<=columnCount;i++){
				if(i>1){
					writer.print("\t");
				}
				Object val = resultSet.getObject(i);
				if(val!=null){
					// Null cells are printed as empty fields so the tab positions stay aligned.
					writer.print(val);
				}
			}
			writer.println();
		}
	}
	
	public String getJobsCSVFilename(){
		// Assumes the input path ends in a four-character ".xls", e.g. "plan.xls" gives
		// "plan_jobs.txt". The file is written next to the input, not the output.
		return inputLocation.substring(0, inputLocation.length()-".xls".length())+"_jobs.txt";
	}
	
	private PrintWriter prepareJobsCSV(){
		try {
			PrintWriter writer = new PrintWriter(getJobsCSVFilename());
			writer.println(
					"ID\tIP Number\tTask Description\tWork Package Identifier\t" +
					"Status\tDuration\tSafe Duration\tAggressive Duration\t" +
					"Labor\tZones\tSuccessors\tPredecessors\tStart Offset\t" +
					"End Offset\tActual Start Date\tActual End Date\tResource Predecessor\t" +
					"Slack Time\tStart Time\tEnd Time\t" +
					"Critical Chain Element\tBuffer Element");
			return writer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Callers receive null on failure and then fail when they try to print.
		return null;
	}

	public String getResourcesCSVFilename(){
		return inputLocation.substring(0, inputLocation.length()-".xls".length())+"_resources.txt";
	}
	
	private PrintWriter prepareResourcesCSV(){
		try {
			PrintWriter writer = new PrintWriter(getResourcesCSVFilename());
			writer.println(
					"Resource or Collection\tResource Name\t" +
					"Resource Type\tQty 1st\tQty 2nd\tQty 3rd\tCollection Name\tCollection Contents");
			return writer;
		} catch (FileNotFoundException e) {
			assert(false);
		}
		return null;
	}
	
	public static void main(String[] args) throws Exception{
		new ProjectXLSToAurora(args[0], args[1]).convert(1);
		System.exit(0);
	}
}
