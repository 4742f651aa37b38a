/*
 * Specifies exclusivity by a user attribute, given as a category and a setting.
 * interpretSpecification turns them into an Exclusivity of relation type USER_ATTRIBUTES, passing
 * category first and setting second as a Pair; either part is null if its setter was never called.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.aurora.util.Pair;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

public class CmadExclusivityByAttribute extends CmadExclusivitySpecification
{
    private static final long serialVersionUID = 8671586222074668456L;

    public void setAttributeCategory(String attributeCategory) { _attributeCategory = attributeCategory; }
    public String getAttributeCategory() { return _attributeCategory; }

    public void setAttributeSetting(String attributeSetting) { _attributeSetting = attributeSetting; }
    public String getAttributeSetting() { return _attributeSetting; }

    public Exclusivity interpretSpecification()
    {
        return(new Exclusivity(ExclusivityRelationType.USER_ATTRIBUTES, new Pair<String, String>(_attributeCategory, _attributeSetting)));
    }

    protected String _attributeCategory;
    protected String _attributeSetting;
}
