package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns (in a uder-readable format) the resources assigned
 * to the plot element.
 */
public class ResourceAssignmentPropertyFn extends ElementPropertyFn {

    protected String _rsrcType; //custom sorting/extraction of resources
    protected String _assignmentDelimeter = ", "; //what separates the various assignments in the title
    protected boolean _includeQuantity = false;

    public void initializeParameters(List<AttributeValue> parameters) throws FunctionException {
        for (AttributeValue param : parameters) {
            if (param.getAttribute().equals("function_name"))
                _functionName = (String) param.getValue();
            else if (param.getAttribute().equals("type"))
                _rsrcType = (String) param.getValue();

        }
        // Set after the loop, so the property name is always fixed and cannot be overridden by a
        // parameter.
        _propName = "resource assignments";
    }

    @Override
    protected Object getProperty(PlotElement plotElement, String property) {
        Object propVal = super.getProperty(plotElement, property);
        // Any non-list value, as well as null, yields null rather than an empty string, so the
        // label shows nothing.
        if (propVal == null || !(propVal instanceof List))
            return null;

        //propVal should be a list of resource assignments
        List<ResourceAssignment> rsrcReqs = (List<ResourceAssignment>) propVal;
        List<ResourceAssignment> filteredAssignments = filterAssignments(rsrcReqs); //the assignments we care about
        return convertFilteredReqsToString(filteredAssignments);
    }

    /**
     * Keeps only the assignments whose resource matches the requested resource type.
     */
    protected List<ResourceAssignment> filterAssignments(List<ResourceAssignment> assignments) {
        List<ResourceAssignment> filteredAssign = new ArrayList<ResourceAssignment>();

        for (ResourceAssignment assignment : assignments) {
            //filter by resource type
            if (_rsrcType == null || "all".equalsIgnoreCase(_rsrcType)) { //no resource type restrictions requested
                filteredAssign.add(assignment);
                continue;
            }

            //we are filtering resources by type

            Identifier rsrc = assignment.getResourceId(); //get the assigned resource
            String rsrcType = getResourceStringProperty(rsrc, "resource type"); //get the assigned resource type

            // Matches when the resource type starts with the requested type (case-sensitive) or
            // equals it ignoring case; "Machine" requested matches "Machine-A" and "machine", but
            // not "machine-a". A missing resource gives "" here, which matches only an empty
            // requested type.
            if (rsrcType != null && (rsrcType.startsWith(_rsrcType) || _rsrcType.equalsIgnoreCase(rsrcType)))
                filteredAssign.add(assignment); //associated resource is of the type we want to display

        }

        return filteredAssign;
    }

    protected String getResourceName(Identifier rsrcId) {
        return getResourceStringProperty(rsrcId, "name");
    }

    /**
     * Retrieves the string value of the specified property on the given resource. If for whatever reason
     * the resource property can't be found, an empty string is returned.
     */
    protected String getResourceStringProperty(Identifier rsrcId, String prop) {
        String value = getResourceProperty(rsrcId, prop);
        // Empty string instead of null lets callers call startsWith and append without null
        // checks.
        if (value == null)
            return "";
        return value;
    }

    /**
     * Retrieves the value of the specified property on the given resource. If for whatever reason
     * the resource property can't be found, null is returned.
     */
    protected <T> T getResourceProperty(Identifier rsrcId, String prop) {
        // Looks the resource up in the global GUI data model on every call, so results reflect the
        // current model, not the plot's snapshot.
        ResourceWrapper rsrc = GuiFacade.getGuiDataModel().getResource(rsrcId);
        if (rsrc == null) //resource is missing, or has been deleted
            return null;
        return rsrc.<T>getPropertyValue(prop);
    }

    /**
     * Converts the resource assignments list to a corresponding string representation. The
     * passed-in list should contain only the assignments to include in the string.
     */
    protected String convertFilteredReqsToString(List<ResourceAssignment> filteredReqs) {
        Map<Identifier, List<ResourceAssignment>> mappedAssignments = getMappedAssignments(filteredReqs);

        //generate assignment descriptors (name) for each resource
        List<String> assignments = new ArrayList<String>();
        // One descriptor per distinct resource, so two assignments to the same resource produce
        // its name once.
        for (Identifier rsrcId : mappedAssignments.keySet()) {
            String descriptor = getAssignmentDescriptor(mappedAssignments.get(rsrcId));
            assignments.add(descriptor);
        }

        //transform resoruces list to a single string
        Collections.sort(assignments);
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (String assignment : assignments) {
            // Empty descriptors (missing or unnamed resources) are dropped without leaving a
            // doubled delimiter.
            if (assignment.length() > 0) {
                //have usable assignment string to add
                if (first)
                    first = false;
                else //not the first
                    buffer.append(_assignmentDelimeter);
                buffer.append(assignment);
            }
        }

        return buffer.toString();
    }

    /**
     * Maps the list of resource assignments to the corresponding rsource id.
     * Resources are grouped together (two or more assignments to the same resource will map to a single key).
     * The specified list that's sent in is not modified in any way.
     *
     * Precondition: List is non-null, and contains non-null resource assignments (with non-null resourceIds).
     */
    protected Map<Identifier, List<ResourceAssignment>> getMappedAssignments(List<ResourceAssignment> filteredAssgns){        
        Map<Identifier, List<ResourceAssignment>> mappedAssgn = new HashMap<Identifier, List<ResourceAssignment>>();
        for (ResourceAssignment assignment : filteredAssgns) {
            List<ResourceAssignment> assgnList = mappedAssgn.get(assignment.getResourceId());
            if(assgnList == null){
                assgnList = new ArrayList<ResourceAssignment>();
                mappedAssgn.put(assignment.getResourceId(), assgnList);
            }
            assgnList.add(assignment);
        }

        return mappedAssgn;
    }

    /**
     * Generates a descriptor for the specified assignment(s). The specified list of assignments
     * must not be null of of zero-length, otherwise an empty string is returned.
     * <p/>
     * Precondition: List is non-null, and contains non-null resource assignments (with non-null resourceIds).
     */
    protected String getAssignmentDescriptor(List<ResourceAssignment> assignments) {
        // An empty list is answered before get(0), which would otherwise throw.
        if (assignments.size() == 0)
            return "";

        // All assignments in the list share this resource id, so the first one stands for the
        // group.
        Identifier rsrc = assignments.get(0).getResourceId();
        return getResourceName(rsrc);
    }


}
