/*
 * Extends the base resource requirement with a primary flag and a group of variable-labor
 * settings. The primary flag sits in the generic property store and defaults to false. The
 * variable-labor values are delegated to a BoeingResourceRequirementPropertyMap, which
 * createPropertyMap supplies in place of the base map and getProperties returns through a cast. A
 * requirement whose _properties holds a map of another type fails in every variable-labor accessor
 * with a ClassCastException.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap;

public class BoeingResourceRequirement extends ResourceRequirement {

    private static final long serialVersionUID = -5458769561509883404L;

    public BoeingResourceRequirement() {
    }

    public BoeingResourceRequirement( boolean createProperties ) {

        super( createProperties );
    }

    public BoeingResourceRequirement( Identifier id ) {

        super( id );
    }

    public BoeingResourceRequirement( Identifier id , ObjectModel om ) {

        super( id , om );
    }

    public BoeingResourceRequirement( Identifier id , PropertyMap propMap ) {

        super( id , propMap );
    }

    @Override
    protected void addProperties() {

        super.addProperties();
        // The flag starts as false once the base properties are in place.
        this.setProperty( "is primary" , Boolean.FALSE );
    }

    @Override
    protected PropertyMap createPropertyMap() {

        // Overrides the map factory so that _properties holds the subclass map that getProperties
        // casts to.
        return new BoeingResourceRequirementPropertyMap();
    }

    @Override
    public BoeingResourceRequirementPropertyMap getProperties() {

        // Throws ClassCastException if _properties holds any other PropertyMap type.
        return (BoeingResourceRequirementPropertyMap) this._properties;
    }

    public Boolean getIsPrimary() {

        return (Boolean) this.getPropertyValue( "is primary" );
    }

    public void setIsPrimary( Boolean is ) {

        this.setProperty( "is primary" , is );
    }

    public Boolean getIsVariableLabor() {

        // This and each variable-labor accessor below forward to the same-named method on the
        // property map, which holds the values.
        return this.getProperties().getIsVariableLabor();
    }

    public void setIsVariableLabor( Boolean isVariableLabor ) {

        this.getProperties().setIsVariableLabor( isVariableLabor );
    }

    public Boolean getIsLockedAtPreferred() {

        return this.getProperties().getIsLockedAtPreferred();
    }

    public void setIsLockedAtPreferred( Boolean isLockedAtPreferred ) {

        this.getProperties().setIsLockedAtPreferred( isLockedAtPreferred );
    }

    public Double getVariableMin() {

        return this.getProperties().getVariableMin();
    }

    public void setVariableMin( Double variableMin ) {

        this.getProperties().setVariableMin( variableMin );
    }

    public Double getVariablePref() {

        return this.getProperties().getVariablePref();
    }

    public void setVariablePref( Double variablePref ) {

        this.getProperties().setVariablePref( variablePref );
    }

    public Double getVariableMax() {

        return this.getProperties().getVariableMax();
    }

    public void setVariableMax( Double variableMax ) {

        this.getProperties().setVariableMax( variableMax );
    }

    public Double getVariableStepSize() {

        return this.getProperties().getVariableStepSize();
    }

    public void setVariableStepSize( Double stepSize ) {

        this.getProperties().setVariableStepSize( stepSize );
    }
}
