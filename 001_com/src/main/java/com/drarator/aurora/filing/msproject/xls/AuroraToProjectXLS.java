/*
 * Converts tab-separated job and resource text files into an Excel workbook by inserting rows into
 * its Task_Table, Resource_Table and Assignment_Table worksheets over a JDBC connection. The
 * workbook is first copied from a template. The jobs file is read three times. The first pass only
 * assigns integer IDs so that predecessor lists can be translated, the second writes tasks, and
 * the third writes assignments. The ids map and lastId are shared across all passes and
 * predecessor lookups.
 */
package com.drarator.aurora.filing.msproject.xls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

public class AuroraToProjectXLS {
	
	private static final String template = "template_msproject.xls";
	
	private final String inputJobsLocation;
	private final String inputResourcesLocation;
	private final String outputLocation;
	
	// auxiliary
	private HashMap<String, Integer> ids;
	/**
	 * Starts at 0, so the first string ID maps to 1.
	 */
	private int lastId;
	
	public AuroraToProjectXLS(String inputJobs, String inputResources, String output){
		this.inputJobsLocation = inputJobs;
		this.inputResourcesLocation = inputResources;
		this.outputLocation = output;
	}
	
	public void convert() throws SQLException, FileNotFoundException, IOException{
		prepareOutput();
		final Connection outConnection = JDBCUtil.getExcelConnection(outputLocation);
		
		System.out.println("Preprocessing IDs...");
		CSVUtil jobs = new CSVUtil(inputJobsLocation,'\t');
		// Running this before createTaskTable makes task IDs follow the file's row order, so a
		// predecessor naming a later row gets that row's number rather than the next free one.
		prepareIDs(jobs);
		jobs.close();
		
		System.out.println("Generating task table...");
		// Each pass opens a new CSVUtil because the reader only moves forward.
		jobs = new CSVUtil(inputJobsLocation,'\t');
		createTaskTable(jobs, outConnection);
		jobs.close();
		
		System.out.println("Generating resource table...");
		CSVUtil resources = new CSVUtil(inputResourcesLocation,'\t');
		createResourceTable(resources, outConnection);
		resources.close();
		
		System.out.println("Generating assignment table...");
		jobs = new CSVUtil(inputJobsLocation,'\t');
		createAssignmentTable(jobs, outConnection);
		jobs.close();
		
		System.out.println("Done.");
		outConnection.close();
	}
	
	/*
	 * Copy a blank template to the output location.
	 */
	private void prepareOutput() throws IOException{
		// The template path is relative to the working directory.
		FileUtils.copyFile(new File(template), new File(outputLocation));
	}
	
	/*
	 * Generate IDs in advance.
	 * This is needed to do conversion of predecessors entries before writing
	 * the Task_Table.
	 */
	private void prepareIDs(CSVUtil input) throws IOException{
		while(input.next()){
			getId(input.getString("ID"));
		}
	}
	
	/*
	 * Create and fill the Task_Table.
	 */
	private void createTaskTable(CSVUtil input, Connection output) throws IOException, SQLException{
		String sql = "INSERT INTO [Task_Table$] (ID,Name,Duration,Start,Finish,Predecessors,\"Outline Level\") VALUES (?,?,?,?,?,?,?)";
		int [] sqlTypes = {Types.INTEGER,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.INTEGER};
		Object[] parameters = new Object[7];
		while(input.next()){
			parameters[0] = getId(input.getString("ID"));
			parameters[1] = input.getString("Task Description");
			parameters[2] = convertDuration(input.getString("Duration"));
			parameters[3] = input.getString("Start Time");
			parameters[4] = input.getString("End Time");
			// Asterisks, optionally followed by x or X, are stripped before mapping. For example,
			// "A*x, B" becomes "A, B" and then "1,2" when A and B map to 1 and 2.
			parameters[5] = replaceIDs(input.getString("Predecessors").replaceAll("\\*(x|X)?",""));
			parameters[6] = 1; // TODO: need to determine this value
			
			JDBCUtil.executeUpdate(output, sql, parameters, sqlTypes);
		}
	}
	
	/*
	 * Create and fill the Resource_Table.
	 */
	private void createResourceTable(CSVUtil input, Connection output) throws IOException, SQLException{
		String sql = "INSERT INTO [Resource_Table$] (ID,Name,Initials,Type,\"Max Units\",\"Standard Rate\",\"Cost Per Use\") VALUES (?,?,?,?,?,?,?)";
		int [] sqlTypes = {Types.INTEGER,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR};
		Object[] parameters = new Object[7];
		// Resource IDs are counted from 1 on their own and are unrelated to the task IDs.
		int id = 1;
		while(input.next()){
			parameters[0] = id++;
			parameters[1] = input.getString("Resource Name");
			parameters[2] = parameters[1];
			parameters[3] = "Work";
			// An empty Qty 1st reads as 0 and gives "0%".
			parameters[4] = convertPercentage(input.getFloat("Qty 1st"));
			parameters[5] = "$0/hr";
			parameters[6] = "$0";
			
			JDBCUtil.executeUpdate(output, sql, parameters, sqlTypes);
		}
	}
	
	/*
	 * Create and fill the Assignment_Table.
	 */
	private void createAssignmentTable(CSVUtil input, Connection output) throws IOException, SQLException{
		String sql = "INSERT INTO [Assignment_Table$] (\"Task Name\",\"Resource Name\",\"% Work Complete\",Work,Units) VALUES (?,?,?,?,?)";
		int [] sqlTypes = {Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR};
		Object[] parameters = new Object[5];
		while(input.next()){
			parameters[0] = input.getString("Task Description");
			// The parameter array is reused. Slots 0, 2 and 3 are set once per row, and slots 1
			// and 4 are set once per assignment.
			parameters[2] = "0%";
			// Work receives the raw duration text, unlike Duration in Task_Table, which is
			// converted to days.
			parameters[3] = input.getString("Duration");
			List<String> assignments = getAssignments(input.getString("Labor"));
			for(String assignment : assignments){
				// The token is split at its first hyphen, so "1.0-Res-A" gives the name "Res-A"
				// and units of "100%". Each token must contain a hyphen with a number before it.
				int hypenIndex = assignment.indexOf('-');
				parameters[1] = assignment.substring(hypenIndex+1);
				parameters[4] = convertPercentage(Float.parseFloat(assignment.substring(0,hypenIndex)));
				
				JDBCUtil.executeUpdate(output, sql, parameters, sqlTypes);
			}
		}
	}
	
	/*
	 * Given a string as the unique identifier, generate a unique non-negative 
	 * integer as the ID.
	 */
	private int getId(String id){
		if(ids==null){
			ids = new HashMap<String, Integer>();
		}
		// The same string always returns the same number, and an unseen string takes ++lastId.
		// Predecessors that match no row's ID therefore get numbers after all the rows.
		Integer iid = ids.get(id);
		if(iid == null){
			iid = ++lastId;
			ids.put(id, iid);
		}
		return iid;
	}
	
	private String convertDuration(String duration){
		// The text must have a space after the number. For example, "36 hrs" gives 36 hours, which
		// is 1.5 days and yields "1.5d".
		float hours = Float.parseFloat(duration.substring(0,duration.indexOf(' ')));
		
		if(hours == 0){
			return ".d";
		}
		
		// assume 24hr per day
		float days = hours / 24;
		return (days+"d");
	}
	
	private String replaceIDs(String predecessors){		
		StringBuilder sb = new StringBuilder();
		// An empty list yields an empty string. Each token is trimmed before its ID is looked up.
		StringTokenizer tokenizer = new StringTokenizer(predecessors, ",");
		while(tokenizer.hasMoreTokens()){
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append(getId(tokenizer.nextToken().trim()));
		}
		
		return sb.toString();
	}
	
	/*
	 * Converts a real number between [0,1] into a percentage string.
	 */
	private String convertPercentage(float f){
		// For example, 0.333 becomes 33.3 and rounds to "33%". Inputs above 1 give more than 100%.
		return (Math.round(f*100)+ "%");
	}
	
	/*
	 * Parse the labor column.
	 * "8.0 (1.0-Resource1 2.0-Resource2)" => [1.0-Resource1,2.0-Resource2]
	 */
	private List<String> getAssignments(String labor){
		List<String> assignments = new ArrayList<String>();
		
		int lpIndex = labor.indexOf('(');
		int rpIndex = labor.indexOf(')');
		// If there is no "(", or the first ")" does not come after it, the task gets no assignment
		// rows.
		if(lpIndex<0 || rpIndex <=lpIndex){
			return assignments;
		}
		
		labor = labor.substring(lpIndex+1, rpIndex);
		
		StringTokenizer tokenizer = new StringTokenizer(labor, " ");
		while(tokenizer.hasMoreTokens()){
			assignments.add(tokenizer.nextToken().trim());
		}
		
		return assignments;
	}

	public static void main(String[] args) throws Exception{
		// With fewer than three arguments only the usage text is printed. The program exits with
		// status 0 either way.
		if(args.length<3){
			System.out.println("Please provide three command-line arguments in order:" +
					"\n\tinput jobs text file\n\tinput resources text file\n\toutput Excel file.");
		}else {
			new AuroraToProjectXLS(args[0],args[1],args[2]).convert();
		}
		System.exit(0);
	}
}
