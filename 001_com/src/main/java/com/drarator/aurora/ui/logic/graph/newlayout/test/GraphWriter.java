/*
 * Generates a Java source file that declares a CannedGraph subclass rebuilding the current
 * scheduling data model as a graph. Each instance activity becomes an addNode call keyed by its
 * "IP Number" property. Temporal constraints become graph.addEdge calls, split into addEdgesN
 * methods of up to 100 constraints each, which a final addEdges method calls in order.
 * writeGraphFile resets the id caches and then writes the header, the body and the closing brace,
 * in that order. Any exception is printed, not rethrown.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphWriter {

	
	/**
	 * Maps each activity's unique name to the id already issued for it, while _ids records every
	 * issued id so that clashes can be detected. Both are cleared at the start of each file.
	 */
	Map<Identifier, String> _idMap = new HashMap<Identifier, String>();
	Set<String> _ids = new HashSet<String>();
	
	public void writeGraphFile(String filename) {
		_idMap.clear();
		_ids.clear();
		try {
			filename = sanitizeName(filename);
			FileWriter fileWriter = new FileWriter(new File(filename));
			BufferedWriter writer = new BufferedWriter(fileWriter);
			
			// The generated class takes its name from the file name, which Java requires of a
			// public class.
			String classname = new File(filename).getName(); 
			writePrecursorInfo(writer, classname);
			writeGraph(writer);
			writePostcursorInfo(writer);
			
			writer.close();
			fileWriter.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Replaces spaces and hyphens in the last path component with underscores so it can serve as a
	 * class name; for example "my graph-1.java" becomes "my_graph_1.java".
	 */
	protected String sanitizeName(String filename) {
		File file = new File(filename);
		String path = file.getAbsolutePath();
		String name = file.getName();

		path = path.replace(name, "");
		name = name.replaceAll(" ", "_");
		name = name.replaceAll("-", "_");

		
		return path + name;
	}
	
	protected void writePrecursorInfo(BufferedWriter writer, String classname) throws IOException {
		classname = classname.replace(".java", "");
		writeLine(writer, "package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;");
		writeLine(writer, "");
		writeLine(writer, "import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;");
		writeLine(writer, "import com.drarator.aurora.ui.logic.graph.newlayout.NewDirectedGraph;");
		writeLine(writer, "");
		writeLine(writer, "public class " + classname + " extends CannedGraph {");
		writeLine(writer, "");
	}
	
	protected void writeGraph(BufferedWriter writer) throws IOException {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<Identifier> activities = dataModel.getAllActivityIds();
		// A LinkedHashSet drops constraints shared by two activities while keeping the order in
		// which they were first seen, so each edge is written once and in a stable order.
		Set<Identifier> constraints = new LinkedHashSet<Identifier>(); 

		// Add nodes
		writeLine(writer, "\tprotected void addNodes(NewDirectedGraph<ArrangeableNode> graph) {");
		for (Identifier actId : activities) {
			ActivityWrapper act = dataModel.getActivity(actId);
			if (!act.isInstance()) {
				continue;
			}
			
			String ipNumber = getId(act);
			writeLine(writer, "\t\taddNode(graph, \"" + ipNumber + "\");");
			constraints.addAll(act.getConstraints());
		}
		writeLine(writer, "\t}");
		writeLine(writer, "");
		
		
		// Add edges
		int counter = 0;
		List<String> subMethods = new LinkedList<String>();
		for (Identifier constraintId : constraints) {
			// The test uses counter's value before the increment, so a new method opens at
			// constraints 0, 100, 200 and so on. By then counter is 1, 101, 201, and integer
			// division gives itr 0, 1, 2. Only for itr 0 is there no previous method to close.
			if (counter++ % 100 == 0) {
				int itr = Math.round(counter/100);
				if (itr != 0) {
					writeLine(writer, "\t}");
					writeLine(writer, "");
				}
				writeLine(writer, "\tprotected void addEdges" + itr + "(NewDirectedGraph<ArrangeableNode> graph) {");
				subMethods.add("\t\taddEdges" + itr + "(graph);");
			}
			
			// Non-temporal constraints are skipped only after they have been counted, so a method
			// may hold fewer than 100 edges.
			ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
			if (!constraint.getConstraintType().equals("temporalConstraintType")) {
				continue;
			}
			
			Identifier first = constraint.getFirstElement();
			Identifier second = constraint.getSecondElement();
			
			ActivityWrapper act1 = dataModel.getActivity(first);
			ActivityWrapper act2 = dataModel.getActivity(second);
			
			String ip1 = getId(act1);
			String ip2 = getId(act2);
			// An edge is written only when both endpoints have a non-null id.
			if (ip1 != null && ip2 != null) {
				writeLine(writer, "\t\tgraph.addEdge(getNode(\"" + ip1 + "\"), getNode(\"" + ip2 + "\"));");
			}
		}
		
		writeLine(writer, "\t}");
		writeLine(writer, "");
		
		// This aggregate method calls every addEdgesN in the order the methods were opened.
		writeLine(writer, "\tprotected void addEdges(NewDirectedGraph<ArrangeableNode> graph) {");
		for (String subMethod : subMethods) {
			writeLine(writer, subMethod);
		}
		writeLine(writer, "\t}");
		writeLine(writer, "");

	}

	/**
	 * Memoised per unique name, so an activity gets the same id on every call. If its IP Number
	 * was already issued to another activity, the unique name is appended to keep ids distinct;
	 * two activities numbered "12" yield "12" and then "12" followed by the second activity's
	 * unique name.
	 */
	protected String getId(ActivityWrapper act) {
		Identifier internalId = act.getUniqueName();
		if (_idMap.containsKey(internalId)) {
			return _idMap.get(internalId);
		}
		String id = (String) act.getPropertyValue("IP Number");
		if (_ids.contains(id)) {
			System.out.println("Already have on id " + id);
			id = id + internalId;
			System.out.println("\tUsing " + id  + " instead");
		}
		_ids.add(id);
		_idMap.put(internalId, id);
		return id;
	}
	
	protected void writePostcursorInfo(BufferedWriter writer) throws IOException {
		writeLine( writer, "}");
	}
	
	
	/**
	 * BufferedWriter.newLine writes the platform's line separator.
	 */
	protected void writeLine(BufferedWriter writer, String line) throws IOException {
		writer.write(line);
		writer.newLine();
	}
}
