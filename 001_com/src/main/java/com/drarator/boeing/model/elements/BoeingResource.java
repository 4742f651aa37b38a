/*
 * Extends the base resource with extra named, typed properties kept in the inherited property
 * store, most of them read and written through a getter/setter pair that casts the stored value.
 * addProperties declares these properties and seeds defaults for three of them: three
 * labor-by-shift pairs, resource type "Other" and an empty delta capacity plan list.
 * getLaborByShift does not hand back the stored list but a new one in which blank names and IDs
 * are filled with placeholder text. getEfficiency ignores the stored value, while setEfficiency
 * writes it only when the property has been declared.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.util.EnumerationConfigurations;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.busplan.DailyBusinessPlanData;

import java.util.ArrayList;
import java.util.List;

public class BoeingResource extends Resource {

    private static final long serialVersionUID = 6025206631224603038L;

    public BoeingResource() {
    }

    public BoeingResource( boolean createProperties ) {

        super( createProperties );
    }

    @Override
    protected void addProperties() {

        // The base properties are declared first. The third argument is true for exactly the four
        // properties whose getters below return a List, and false for the rest.
        super.addProperties();
        this.addProperty( "plane specific" , "Boolean" , false , 10 );
        this.addProperty( "position specific" , "Boolean" , false , 10 );
        this.addProperty( "repeatable assignments" , "Boolean" , false , 10 );
        this.addProperty( "skill code" , "String" , false , 10 );
        this.addProperty( "labor by shift" , "Pair[String--BEMS ID,String--Name]" , true , 10 );
        // Three empty pairs, one per shift slot. getLaborByShift labels index 0 as the 3rd shift,
        // 1 as the 1st and 2 as the 2nd. So if these pairs hold null or empty halves, a fresh
        // resource reads back as "No 3rd shift", "No 1st shift" and "No 2nd shift", each with "-"
        // as its second half.
        List<Pair<String, String>> laborByShift = new ArrayList<Pair<String, String>>( 3 );
        for ( int i = 0 ; i < 3 ; i++ ) {
            laborByShift.add( new Pair<String, String>() );
        }
        // Each default here is set only after the addProperty call that declares the same key.
        this.setLaborByShift( laborByShift );
        // The type comes from the dynamic "ResourceType" enumeration, and the next line gives
        // "Other" as the starting value.
        this.addProperty( "resource type" , EnumerationConfigurations.getDynamicType( "ResourceType" ) , false , 10 );
        this.setProperty( "resource type" , "Other" );
        this.addProperty( "optimizable" , "Boolean" , false , 10 );
        this.addProperty( "business planning data" , "BPData" , true , 10 );
        this.addProperty( "previous plane business planning data" , "BPData" , true , 10 );
        this.addProperty( "delta capacity plan" , "Identifier" , true , 10 );
        // Seeding an empty list means getDeltaCapacityPlan returns an empty list rather than
        // nothing on a resource whose properties were built here.
        this.setDeltaCapacityPlan( new ArrayList<Identifier>() );
        this.addProperty( "line number" , "String" , false , 10 );
        this.addProperty( "efficiency" , "Double" , false , 10 );
        this.addProperty( "capacity plan is flow-based" , "Boolean" , false , 10 );
        this.addProperty( "capacity plan flow-based start override date" , "SHAICalendar" , false , 10 );
        this.addProperty( "can skip low availability shifts" , "Boolean" , false , 10 );

        // Like "can skip low availability shifts", this property has no typed accessor in this
        // class.
        this.addProperty( "subordinate resource" , "Resource" , false , 10 );
    }

    public BoeingResource( Identifier id ) {

        super( id );
    }

    public BoeingResource( Identifier id , ObjectModel om ) {

        super( id , om );
    }

    public BoeingResource( Identifier id , PropertyMap propMap ) {

        super( id , propMap );
    }

    public Boolean getIsPlaneSpecific() {

        return (Boolean) this.getPropertyValue( "plane specific" );
    }

    public void setIsPlaneSpecific( Boolean specific ) {

        this.setProperty( "plane specific" , specific );
    }

    public Boolean getIsPositionSpecific() {

        return (Boolean) this.getPropertyValue( "position specific" );
    }

    public void setIsPositionSpecific( Boolean specific ) {

        this.setProperty( "position specific" , specific );
    }

    public Boolean getIsEnforceRepeatable() {

        return (Boolean) this.getPropertyValue( "repeatable assignments" );
    }

    public void setIsEnforceRepeatable( Boolean specific ) {

        this.setProperty( "repeatable assignments" , specific );
    }

    public Boolean getCapPlanFlowBased() {

        return (Boolean) this.getPropertyValue( "capacity plan is flow-based" );
    }

    public void setCapPlanFlowBased( Boolean capPlanFlowBased ) {

        this.setProperty( "capacity plan is flow-based" , capPlanFlowBased );
    }

    public ShaiCalendar getCapPlanFlowStartOverride() {

        return (ShaiCalendar) this.getPropertyValue( "capacity plan flow-based start override date" );
    }

    public void setCapPlanFlowStartOverride( ShaiCalendar flowStartOverride ) {

        this.setProperty( "capacity plan flow-based start override date" , flowStartOverride );
    }

    public String getSkillCode() {

        return (String) this.getPropertyValue( "skill code" );
    }

    public void setSkillCode( String skillCode ) {

        this.setProperty( "skill code" , skillCode );
    }

    public Double getEfficiency() {

        // Efficiency is fixed at 1.0; the stored property value is not used here.
        return 1.0;
    }

    public void setEfficiency( Double efficiency ) {
        // When the property map lacks "efficiency", the guard makes the call do nothing instead of
        // writing an undeclared key.
        if ( this.hasProperty( "efficiency" ) ) {
            this.setProperty( "efficiency" , efficiency );
        }
    }

    /**
     * The cast is unchecked, so a stored list with elements of another type is only detected when
     * an element is used.
     */
    @SuppressWarnings("unchecked")
    public List<DailyBusinessPlanData> getBusinessPlanData() {

        return (List<DailyBusinessPlanData>) this.getPropertyValue( "business planning data" );
    }

    public void setBusinessPlanData( List<DailyBusinessPlanData> businessPlanData ) {

        this.setProperty( "business planning data" , businessPlanData );
    }

    @SuppressWarnings("unchecked")
    public List<DailyBusinessPlanData> getPrevPlaneBusinessPlanData() {

        return (List<DailyBusinessPlanData>) this.getPropertyValue( "previous plane business planning data" );
    }

    public void setPrevPlaneBusinessPlanData( List<DailyBusinessPlanData> businessPlanData ) {

        this.setProperty( "previous plane business planning data" , businessPlanData );
    }

    public Boolean getIsOptimizable() {

        return (Boolean) this.getPropertyValue( "optimizable" );
    }

    public void setIsOptimizable( Boolean optimizable ) {

        this.setProperty( "optimizable" , optimizable );
    }

    public String getResourceType() {

        return (String) this.getPropertyValue( "resource type" );
    }

    public void setResourceType( String type ) {

        this.setProperty( "resource type" , type );
    }

    @SuppressWarnings("unchecked")
    public List<Identifier> getDeltaCapacityPlan() {

        return (List<Identifier>) this.getPropertyValue( "delta capacity plan" );
    }

    public void setDeltaCapacityPlan( List<Identifier> routineIds ) {

        this.setProperty( "delta capacity plan" , routineIds );
    }

    public String getLineNumber() {

        return (String) this.getPropertyValue( "line number" );
    }

    public void setLineNumber( String lineNumber ) {

        this.setProperty( "line number" , lineNumber );
    }

    /**
     * A null property gives a new empty list. Otherwise each entry is copied into a new list: a
     * null entry becomes a new pair, and null halves become empty strings before the placeholder
     * rules run. Pairs taken from the stored list are changed in place, so the stored values are
     * filled in too. Only the pair that replaces a null entry is absent from the stored list.
     */
    @SuppressWarnings("unchecked")
    public List<Pair<String, String>> getLaborByShift() {

        List<Pair<String, String>> laborByShift = (List<Pair<String, String>>) this.getPropertyValue( "labor by shift" );
        if ( laborByShift == null ) {
            return new ArrayList<Pair<String, String>>();
        }
        List<Pair<String, String>> laborByShiftForDb = new ArrayList<Pair<String, String>>();
        for ( int ii = 0 ; ii < laborByShift.size() ; ii++ ) {
            Pair<String, String> shiftInfo = laborByShift.get( ii );
            if ( shiftInfo == null ) {
                shiftInfo = new Pair<String, String>();
            }
            if ( shiftInfo.getFirst() == null ) {
                shiftInfo.setFirst( "" );
            }
            if ( shiftInfo.getSecond() == null ) {
                shiftInfo.setSecond( "" );
            }
            // When both halves are blank, the index becomes a shift label. Indices 0, 1 and 2 give
            // 3rd, 1st and 2nd, and higher ones give the ordinal plus "th". For example, index 3
            // yields "No 4th shift" paired with "-".
            if ( "".equals( shiftInfo.getFirst() ) && "".equals( shiftInfo.getSecond() ) ) {
                String shift = ( ii + 1 ) + "th";
                if ( ii == 0 ) {
                    shift = "3rd";
                }
                if ( ii == 1 ) {
                    shift = "1st";
                }
                if ( ii == 2 ) {
                    shift = "2nd";
                }
                shiftInfo.setFirst( "No " + shift + " shift" );
                shiftInfo.setSecond( "-" );
            } else if ( "".equals( shiftInfo.getFirst() ) ) {
                shiftInfo.setFirst( "-" );
            } else if ( "".equals( shiftInfo.getSecond() ) ) {
                shiftInfo.setSecond( "-" );
            }
            laborByShiftForDb.add( shiftInfo );
        }
        return laborByShiftForDb;
    }

    public void setLaborByShift( List<Pair<String, String>> laborByShift ) {

        this.setProperty( "labor by shift" , laborByShift );
    }

}
