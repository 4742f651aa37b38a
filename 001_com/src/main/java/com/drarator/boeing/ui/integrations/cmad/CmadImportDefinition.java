package com.drarator.boeing.ui.integrations.cmad;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Basic structure of CMAD editing/importing definition
 */
public class CmadImportDefinition implements Serializable
{
    private static final long serialVersionUID = 474341939043606121L;

    /**
     * Returns the query parameters to pass to CMAD to generate the corresponding 
     * element messages.
     */
    protected HashMap<String, Object> generateImportMessageParams() 
    {
        // Returns a new, empty map on every call; subclasses fill in the parameters their element
        // needs.
        HashMap<String, Object> params = new HashMap<String, Object>();
        return params;
    }

    protected void updateDefinitionByName(String name, Object value) {
    }

    /**
     * Always returns the fixed program constant here, so it is never null in this class.
     */
    public String getProgram() {
        return CmadUiUtilities.PROGRAM_NAME_787;
    }
    
    
}
