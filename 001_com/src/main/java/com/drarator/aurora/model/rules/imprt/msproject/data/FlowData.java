package com.drarator.aurora.model.rules.imprt.msproject.data;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class FlowData {
	/**
	 * Keyed by task ID, which findFlow looks up using the parent's getID.
	 */
	public DefaultData<Integer, Identifier> types;
	public DefaultData<Integer, Identifier> instances;

	// default flow
	protected Map<ProjectFile,Identifier> defaultFlows;

	public FlowData(){
		types = new DefaultData<Integer, Identifier>();
		instances = new DefaultData<Integer, Identifier>();
		// Creates defaultFlows; this reset also clears types and instances, which were just
		// created empty.
		reset();
	}

	public void reset() {
		types.reset();
		instances.reset();
		defaultFlows = new HashMap<ProjectFile,Identifier>();
	}

	/**
	 * Retrieves a flow from this object, based on the task's parent or else the project.  
	 * @param project the project from which to retrieve a flow
	 * @param task the task whose parent's flow instance is looked up, may be null
	 * @return the retrieved flow, or null if none was found
	 */
	public Identifier findFlow(ProjectFile project, Task task) {
		Identifier ret = null;

		Integer parentId = null;
		if(task != null){
			Task parentTask = task.getParentTask();
			if(parentTask != null){
				parentId = parentTask.getID();
			}
		}

		// A null parentId is passed to the HashMap lookup; that finds a flow only if one was
		// stored under a null key.
		ret = instances.get(parentId);

		if(ret == null){
			// Falls back to the project's default flow; the result is still null if none was set.
			ret = defaultFlows.get(project);
		}

		return ret;
	}

	public Identifier findFlow(ProjectFile project){
		return findFlow(project,null);
	}

	/**
	 * Sets the default Aurora flow that the specified Project file is to be imported into.
	 * @param project The Project file associated with new activities that are 
	 * to be imported into the specified Aurora flow.
	 * @param flow The Aurora flow into which a project file should be 
	 * imported into by default.
	 */
	public void setDefaultFlow(ProjectFile project, Identifier flow){
		defaultFlows.put(project, flow);
	}
}
