/*
 * A category and setting pair attached to a job, printed as category.setting and ordered by
 * category, then setting.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

public class CmadJobAttribute extends CmadJobTableObject implements Comparable<CmadJobAttribute>
{
    static final long serialVersionUID = 5347289475930931046L;

    public CmadJobAttribute() { } 
    public CmadJobAttribute(String cat, String setting)
    {
    	setAttributeCategory(cat);
    	setAttributeSetting(setting);
    }
    public void setAttributeCategory(String attributeCategory) { _attributeCategory = attributeCategory; }
    public String getAttributeCategory() { return _attributeCategory; }

    public void setAttributeSetting(String attributeSetting) { _attributeSetting = attributeSetting; }
    public String getAttributeSetting() { return _attributeSetting; }
    
    @Override
    public String toString() { return(_attributeCategory + "." + _attributeSetting); }
    
    /**
     * Nulls sort after non-null values at both levels, e.g. (A,x) < (A,null) < (B,x) < (null,x).
     * When both categories are null the result is 0 without comparing settings.
     */
    @Override
    public int compareTo(CmadJobAttribute other)
    {
        if(_attributeCategory == null) { return(other._attributeCategory == null ? 0 : 1); }
        if(other._attributeCategory == null) { return(-1); }
        int catComparisonResult = _attributeCategory.compareTo(other._attributeCategory);
        if(catComparisonResult != 0) { return(catComparisonResult); }
        if(_attributeSetting == null) { return(other._attributeSetting == null ? 0 : 1); }
        return(other._attributeSetting == null ? -1 : _attributeSetting.compareTo(other._attributeSetting));
    }

    protected String _attributeCategory;
    protected String _attributeSetting;
}
