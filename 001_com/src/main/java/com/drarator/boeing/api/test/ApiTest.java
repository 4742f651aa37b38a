/*
 * Console driver that opens an API session from config/apiClient.ini, seeds a sample model, and
 * then reads text commands from standard input. The constructor runs every step in order: config
 * check, session creation and initialization check, performModelSetup,
 * performTextDrivenInteraction, then _api.shutdown(false); main only constructs the object. Each
 * command line is split on single spaces and routed by its prefix to one handler, and all handlers
 * share the _api field. Create, delete and get commands name elements by external ID strings,
 * while the print and check helpers work on internal Long IDs and map back with getExtId.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.domain.api.helpers.ResourceAssignment;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.boeing.api.BoeingAuroraApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class ApiTest {

	/**
	 * Session shared by every handler; it stays null when the config file is missing, but then the
	 * constructor returns before any handler can run.
	 */
	BoeingAuroraApi _api;

	public ApiTest() {
		try {
			System.out.println("Starting API");
			// The stream only serves as an existence check; the API constructor below is given the
			// same path, not this stream.
			InputStream ioStream = getConfigIo("config/apiClient.ini");
			if (ioStream == null) {
				System.out.println("Could not create API without config file");
				return;
			}
			_api = new BoeingAuroraApi("config/apiClient.ini", "1234", "My Joinable Session", false, "Commercial", "whitelistName", "whitelistPass");
			if (!_api.isInitialized()) {
				System.out.println("API initialiation failed: " + _api.getInitializationExplanation());
				// Ends the whole JVM with status -1 rather than continuing with a session that
				// failed to initialize.
				System.exit(-1);
			}
			System.out.println("API ready");
			// How do we know if we're connected to a previously loaded model?
			Set<String> extIds = _api.getKnownElements();
			// set up model to allow for interactions
			performModelSetup();
			// allow user interactions
			performTextDrivenInteraction();
			// clean up
			_api.shutdown(false);
		} catch (Throwable e) {
			// Any Throwable from setup or from the interaction loop lands here, and in that case
			// the shutdown call above is skipped.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null in two ways: silently when FileManager reports no such resource, and with an
	 * error message when the resource exists but no stream comes back.
	 */
	protected InputStream getConfigIo(String configFile) {
		if (!FileManager.generalizedResourceExists(configFile)) return null;
		InputStream ioStream = FileManager.generalizedGetStream(configFile);
		if (ioStream == null) {
			System.out.println("ERROR: Could not find config file " + configFile);
		}
		return ioStream;
	}

	/**
	 * Seeds Resource-1 to Resource-9 (each 'Labor', 1.0), Project-1, and Task-1 to Task-9 inside
	 * it; the loop bounds 1..9 give nine of each. Resources come first because every task then
	 * gets a requirement on Resource-1.
	 */
	public void performModelSetup() throws Throwable {
		/**
		 * Resources
		 */
		for (int ii = 1; ii < 10; ii++) {
			BoeingAuroraApi.throwAnyException(_api.createResource("Resource-" + ii, "Labor", 1.0));
		}
		/**
		 * Project
		 */
		_api.createProject("Project-1");
		/**
		 * Tasks
		 */
		for (int ii = 1; ii < 10; ii++) {
			String taskIdStr = "Task-" + ii;
			BoeingAuroraApi.throwAnyException(_api.createTaskInProject(taskIdStr, "Project-1"));
			// Active duration is ii * 60, so Task-1 gets 60.0 and Task-9 gets 540.0.
			BoeingAuroraApi.throwAnyException(_api.editTask(taskIdStr, "active duration", (double)(ii * 60)));

			String rsrcIdStr = "Resource-1";
			// Each task first requires Resource-1 with quantity 1.0, and the edit below raises it
			// to 2.0.
			BoeingAuroraApi.throwAnyException(_api.createResourceRequirement(taskIdStr, rsrcIdStr, 1.0));
			// Exceptions from the edit or the lookup are printed and the loop moves on to the next
			// task; exceptions from the calls outside this try leave the method and reach the
			// constructor's catch.
			try {
				BoeingAuroraApi.throwAnyException(_api.editResourceRequirement(taskIdStr, rsrcIdStr, "quantity", 2.0));

				// The payload of findRsrcRequirement is cast to Long and printed as the
				// requirement's ID.
				Long reqId = (Long)BoeingAuroraApi.throwAnyException(_api.findRsrcRequirement(taskIdStr, rsrcIdStr));
				System.out.println("Found req " + reqId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loops until "exit" or end of input; any Throwable from a command is printed and the prompt repeats.
	 */
	public void performTextDrivenInteraction() {
		Scanner scanner = new Scanner(System.in);
		String prompt = "What would you like me to do? (enter command/help/exit)";
		while (true) {
			try {
				System.out.println(prompt);
				// Once standard input closes there is nothing more to read, so the loop ends.
				if (!scanner.hasNextLine()) {
					break;
				}
				String input = scanner.nextLine();
				// exit and help are matched ignoring case, while every other branch uses
				// case-sensitive startsWith on the raw line, so leading spaces or capitals fall
				// through to the 'don't understand' message.
				if ("exit".equalsIgnoreCase(input)) {
					break;
				} else if ("help".equalsIgnoreCase(input)) {
					System.out.println("Command options:");
					System.out.println("\texit - shuts down test API and corresponding server session.");
					System.out.println();
					System.out.println("\tcreate resource <id> <name>");
					System.out.println("\tcreate project <id> <name>");
					System.out.println("\tcreate task <id> <projectId> <name>");
					System.out.println("\tcreate constraint <pred_id> <succ_id>");
					System.out.println("\tcreate requirement <taskId> <rsrcId>");
					System.out.println();
					System.out.println("\tdelete resource <id>");
					System.out.println("\tdelete project <id>");
					System.out.println("\tdelete task <id>");
					System.out.println();
					System.out.println("\tset property <id> <property_name> <property_value>");
					System.out.println();
					System.out.println("\tget property <id> <property_name>");
					System.out.println();
					System.out.println("\tlist external IDs");
					System.out.println();
					System.out.println("\tschedule");
					System.out.println();
					System.out.println("\tsend message <msg>");
					System.out.println();
					System.out.println("\tprint schedule results");
					System.out.println("\tprint task model");
					System.out.println();
					System.out.println("\tcheck for loops");
					System.out.println("\tremove redundant constraints");
					continue;
				} else if (input.startsWith("create")) {
					this.tryHandleCreateCommand(input);
				} else if (input.startsWith("delete")) {
					this.tryHandleDeleteCommand(input);
				} else if (input.startsWith("get property")) {
					this.tryHandleGetCommand(input);
				} else if (input.startsWith("set")) {
					this.tryHandleSetCommand(input);
				} else if (input.startsWith("print properties")) {
					this.printProperties(input);
				} else if (input.startsWith("list external IDs")) {
					// The known IDs are copied into a list and sorted so the listing is in lexical
					// order whatever the set's iteration order.
					Set<String> extIdSet = _api.getKnownElements();
					List<String> sortedIds = new ArrayList<>(extIdSet);
					Collections.sort(sortedIds);
					System.out.println("Known IDs:");
					for (String id : sortedIds) {
						System.out.println("\t" + id);
					}
				} else if (input.startsWith("schedule")) {
					_api.schedule(true);
				} else if (input.startsWith("print schedule results")) {
					this.printScheduleResults();
				} else if (input.startsWith("print task model")) {
					this.printTaskModel();
				} else if (input.startsWith("check for loops")) {
					this.checkForLoops();
				} else if (input.startsWith("remove redundant constraints")) {
					this.removeRedundantConstraints();
				} else {
					System.out.println("I'm sorry, I don't understand '" + input + "'");
				}
			} catch (Throwable e) {
				// Only toString is printed, with no stack trace, and the loop goes back to the
				// prompt.
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * For each task instance, reads 'start date' and 'end date' by internal ID and prints them
	 * under the external ID, then prints each resource assignment's internal resource ID followed
	 * by that resource's external ID. The first exception ends the whole listing and is reported
	 * by the interaction loop.
	 */
	private void printScheduleResults() throws Throwable {
		List<Long>  allTasks = _api.getTaskInstances();
		for (Long taskId : allTasks) {
			Date start = (Date)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(taskId, "start date"));
			Date end = (Date)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(taskId, "end date"));
			String extId = _api.getExtId(taskId);
			System.out.println(extId + ": " + "start=" + start + "; " + "end=" + end);
			List<ResourceAssignment> assignments = (List<ResourceAssignment>)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(taskId, "resource assignments"));
			for (ResourceAssignment assignment : assignments) {
				Long rsrcId = assignment.getResourceIdLong();
				System.out.println(rsrcId);
				String teamcenterRsrcId = _api.getExtId(rsrcId);
				System.out.println(teamcenterRsrcId);
			}
		}
	}

	/**
	 * Unlike printScheduleResults, each task has its own try, so a task whose lookup fails prints
	 * a stack trace and the remaining tasks are still listed.
	 */
	private void printTaskModel() throws AuroraException {
		List<Long>  allTasks = _api.getTaskInstances();
		for (Long taskId : allTasks) {
			try {
			Double activeDurMinutes = (Double)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(taskId, "active duration"));
			// The predecessors are printed in List.toString form, such as [a, b].
			List<String>  predecessors = (List<String>)BoeingAuroraApi.throwAnyException( _api.getPredecessors(taskId));
			String extId = _api.getExtId(taskId);
			System.out.println(extId + ": " + "span=" + activeDurMinutes + "; " + "predecessors=" + predecessors);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * getNetworkLoops gives each loop as a list of internal activity IDs; null and an empty list
	 * both print 'No loops'. Otherwise loops are numbered from 1 and each member is shown by its
	 * 'IP Number' property.
	 */
	private void checkForLoops() throws Throwable {
		List<List<Long>>  loops = _api.getNetworkLoops();
		if (loops == null || loops.isEmpty()) {
			System.out.println("No loops");
		} else {
			int counter = 1;
			for (List<Long> loop : loops) {
				// Post-increment prints the current number first, so the first loop is 'Loop 1'.
				System.out.println("Loop " + counter++);
				for (Long actId : loop) {
					String ipNumber = (String)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(actId, "IP Number"));
					System.out.println("\t" + ipNumber);
				}
			}
		}
	}

	/**
	 * For each redundant constraint, the 'first' and 'second' properties are read as element IDs,
	 * turned into IP Numbers for the message, and the constraint is then deleted by its own
	 * internal ID.
	 */
	private void removeRedundantConstraints() throws Throwable {
		List<Long>  redundantConstraints = _api.getRedundantConstraints();
		for (Long redundantConstraint : redundantConstraints) {
			Long firstId = (Long)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(redundantConstraint, "first"));
			Long secondId = (Long)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(redundantConstraint, "second"));
			// A null end is printed as null instead of being looked up.
			String firstIp = firstId == null ? null : (String)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(firstId, "IP Number"));
			String secondIp = secondId == null ? null : (String)BoeingAuroraApi.throwAnyException( _api.getPropertyValueFromAuroraId(secondId, "IP Number"));
			System.out.println("Removing " + firstIp + "->" + secondIp);
			_api.deleteConstraint(redundantConstraint);
		}
	}

	/**
	 * Needs at least four tokens, 'get property <id> <name...>'. The property name is the rest of
	 * the line after 'get property <id>', so names with spaces work: 'get property T1 start date'
	 * asks for 'start date' on T1.
	 */
	private void tryHandleGetCommand(String input) throws AuroraException {
		String[] bits = input.split(" ");
		if (bits.length < 4) {
			System.out.println("Not enough parameters for get");
			return;
		}
		String uid = bits[2];
		String propName = input.replace("get property " + uid, "");
		propName = propName.trim();
		System.out.println("Trying to get " + propName);
		Object propVal = _api.getPropertyValue(uid, propName);
		System.out.println("\t" + propVal);
	}

	/**
	 * For 'print properties <ipNumber>', the third token is resolved to an internal ID and every
	 * raw property is printed as name=value in the map's key order.
	 */
	private void printProperties(String input) throws AuroraException {
		String[] bits = input.split(" ");
		if (bits.length < 3) {
			System.out.println("Not enough parameters for print properties");
			return;
		}
		String ipNumber = bits[2];
		Long auroraId = _api.getAuroraIdFromIpNumber(ipNumber);
		Map<String, Object> properties = _api.getRawProperties(auroraId);
		System.out.println("Properties for " + ipNumber + "/" + auroraId + ":");
		for (String propName : properties.keySet()) {
			System.out.println("\t" + propName + "=" + properties.get(propName));
		}
	}

	/**
	 * Each subcommand checks its token count first; project, task, constraint and requirement also
	 * check IDs with isElementKnown, and a failed check prints a message and returns before any
	 * API call. Names are the remaining tokens rejoined by compileNameFromBits.
	 */
	private void tryHandleCreateCommand(String input) throws Throwable {
		String[] createBits = input.split(" ");
		if (input.startsWith("create resource")) {
			if (createBits.length < 4) {
				System.out.println("Please try again, in format");
				System.out.println("create resource <id> <name>");
				return;
			}
			String id = createBits[2];
			String name = compileNameFromBits(createBits, 3);
			// Resources made from the console are always created with 'Labor' and 1.0, as in
			// performModelSetup.
			BoeingAuroraApi.throwAnyException(_api.createResource(id, "Labor", 1.0));
		} else if (input.startsWith("create project")) {
			if (createBits.length < 4) {
				System.out.println("Please try again, in format");
				System.out.println("create project <id> <name>");
				return;
			}
			String id = createBits[2];
			String name = compileNameFromBits(createBits, 3);
			if (_api.isElementKnown(id)) {
				System.out.println("An element with id " + id + " already exists. IDs must be unique.");
			} else {
				// The project is created under its ID first, and its name is then set by a second
				// call keyed by the same external ID.
				Long projectId = (Long)BoeingAuroraApi.throwAnyException( _api.createProject(id));
				BoeingAuroraApi.throwAnyException( _api.editProject(id, "name", name));
			}
		} else if (input.startsWith("create task")) {
			// Five tokens: create, task, id, projectId and at least one name word.
			if (createBits.length < 5) {
				System.out.println("Please try again, in format");
				System.out.println("create task <id> <projectId> <name>");
				return;
			}
			String id = createBits[2];
			if (_api.isElementKnown(id)) {
				System.out.println("An element with id " + id + " already exists. IDs must be unique.");
				return;
			}
			String projId = createBits[3];
			// The project must already be known because the task is created inside it.
			if (!_api.isElementKnown(projId)) {
				System.out.println("Project " + projId + " is unknown");
				return;
			}
			String name = compileNameFromBits(createBits, 4);
			Long newIp = (Long)BoeingAuroraApi.throwAnyException( _api.createTaskInProject(id, projId));
			BoeingAuroraApi.throwAnyException( _api.editTask(id, "name", name));
		} else if (input.startsWith("create constraint")) {
			if (createBits.length < 4) {
				System.out.println("Please try again, in format");
				System.out.println("create constraint <pred_id> <succ_id>");
				return;
			}
			String id1 = createBits[2];
			String id2 = createBits[3];
			if (!_api.isElementKnown(id1)) {
				System.out.println("Predecessor " + id1 + " is unknown");
				return;
			}
			if (!_api.isElementKnown(id2)) {
				System.out.println("Successor " + id2 + " is unknown");
				return;
			}
			BoeingAuroraApi.throwAnyException(_api.createConstraint(id1, id2));
		} else if (input.startsWith("create requirement")) {
			if (createBits.length < 4) {
				System.out.println("Please try again, in format");
				System.out.println("create requirement <taskId> <rsrcId>");
				return;
			}
			String taskId = createBits[2];
			String rsrcId = createBits[3];
			if (!_api.isElementKnown(taskId)) {
				System.out.println("Task " + taskId + " is unknown");
				return;
			}
			if (!_api.isElementKnown(rsrcId)) {
				System.out.println("Resource " + rsrcId + " is unknown");
				return;
			}
			// Requirements made from the console always use quantity 2.0.
			BoeingAuroraApi.throwAnyException(_api.createResourceRequirement(taskId, rsrcId, 2.0));
		}
	}

	/**
	 * Routes on the second token; constraint and requirement take a second ID from the fourth
	 * token, the others use only the third.
	 */
	private void tryHandleDeleteCommand(String input) throws Throwable {
		String[] deleteBits = input.split(" ");
		if (deleteBits.length < 3) {
			System.out.println("Deletion should take the form");
			System.out.println("delete <type> <id>");
			System.out.println("where type may be resource/project/task/constraint/requirement");
			return;
		}
		if ("resource".equals(deleteBits[1])) {
			BoeingAuroraApi.throwAnyException(_api.deleteResource(deleteBits[2]));
		} else if ("project".equals(deleteBits[1])) {
			BoeingAuroraApi.throwAnyException(_api.deleteProject(deleteBits[2]));
		} else if ("task".equals(deleteBits[1])) {
			BoeingAuroraApi.throwAnyException(_api.deleteTask(deleteBits[2]));
		} else if ("constraint".equals(deleteBits[1])) {
			BoeingAuroraApi.throwAnyException(_api.deleteConstraint(deleteBits[2], deleteBits[3]));
		} else if ("requirement".equals(deleteBits[1])) {
			BoeingAuroraApi.throwAnyException(_api.deleteResourceRequirement(deleteBits[2], deleteBits[3]));
		} else {
			System.out.println("Could not delete unknown type " + deleteBits[1]);
		}
	}

	/**
	 * Needs five tokens, 'set property <id> <name> <value>'; only 'duration' is applied, through
	 * editTask with the value parsed as a double, so 'set property Task-2 duration 90' sends 90.0.
	 * A non-numeric value throws NumberFormatException, which the interaction loop prints.
	 */
	private void tryHandleSetCommand(String input) throws Throwable {
		String[] setBits = input.split(" ");
		if (setBits.length < 5) {
			System.out.println("Set should take the form");
			System.out.println("set property <id> <property_name> <property_value>");
			System.out.println("current supported properties include:");
			System.out.println("\tspan\tminutes");
			return;
		}
		String property = setBits[3];
		if ("duration".equals(property)) {
			BoeingAuroraApi.throwAnyException(_api.editTask(setBits[2], property, Double.parseDouble(setBits[4])));
		} else {
			System.out.println("Could not process property " + property + " no setter available.");
			System.out.println("current supported properties include:");
			System.out.println("\tspan\tminutes");
		}
	}

	/**
	 * Joins bits from startIndex on with single spaces: for {create, project, P1, Big, Job} and
	 * startIndex 3 it returns 'Big Job'. Empty tokens from repeated spaces are joined back as
	 * well, and a startIndex at or past the end gives an empty string.
	 */
	private String compileNameFromBits(String[] bits, int startIndex) {
		StringBuilder name = new StringBuilder();
		for (int ii = startIndex; ii < bits.length; ii++) {
			if (ii > startIndex) name.append(" ");
			name.append(bits[ii]);
		}
		return name.toString();
	}

	/**
	 * All work happens in the constructor; the instance is not used afterwards.
	 */
	public static void main(String[] args) {
		ApiTest test = new ApiTest();
	}

}
