/*
 * Specifies exclusivity by a resource, described by type, name and description; the description is
 * stored but takes no part in building the Exclusivity.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

public class CmadExclusivityByResource extends CmadExclusivitySpecification
{
    private static final long serialVersionUID = 2798496951944485857L;

    public void setResourceType(String resourceType) { _resourceType = resourceType; }
    public String getResourceType() { return _resourceType; }

    public void setResourceName(String resourceName) { _resourceName = resourceName; }
    public String getResourceName() { return _resourceName; }
    
    public void setResourceDescription(String resourceDescription) { _resourceDescription = resourceDescription; }
    public String getResourceDescription() { return _resourceDescription; }

    @Override
    public Exclusivity interpretSpecification()
    {
        // The name narrows the rule to RESOURCE_NAME only when it is present and differs from the
        // type; a null name, or one equal to the type such as name "Crane" with type "Crane",
        // falls back to RESOURCE_TYPE with the type value.
        if(_resourceName != null && !_resourceName.equals(_resourceType))
        {
            return new Exclusivity(ExclusivityRelationType.RESOURCE_NAME, _resourceName);
        }
        else
        {
            return new Exclusivity(ExclusivityRelationType.RESOURCE_TYPE, _resourceType);
        }
    }

    protected String _resourceType;
    protected String _resourceName;
    protected String _resourceDescription;
}
