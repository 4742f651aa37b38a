/*
 * Holds what a job should be scheduled against: a note, an ordered list of preferred resources, a
 * timing window and manual edits, written and read in that fixed order. configureSchedProperties
 * turns the timing window and resource list into "preferred start", "preferred end" and "preferred
 * resources" properties on a ManipulationResult, writing null values for whichever part is absent.
 * The timing window is a TimingSelectionInfo subclass. Date-based fences map directly to
 * calendars. Flow-based fences are day offsets that must be resolved through
 * configureSchedProperties before their start and end are available, because the results live only
 * in transient fields.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.engine.rules.AuroraEnginePropertyManipulator;
import com.drarator.aurora.functions.analysis.calendars.SchedulingCalendarWorkAnalysisHelper;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobSchedBasis implements Externalizable, Cloneable {
    private static final long serialVersionUID = -5438102224870154871L;
    
    /**
     * Serialized and copied by clone, but not consulted by hasInfo, toString or
     * configureSchedProperties, so a basis holding only a note reports no info.
     */
    protected String _basisNote;
    /**
     * Starts as an empty list so addResourceSelectionInfo works on a new object; readExternal can
     * replace it with null when null was written, which is why the readers check for null.
     */
    protected List<ResourceSelectionInfo> _selectedResources = 
        new ArrayList<ResourceSelectionInfo>();
    /**
     * Null means no preferred window; configureSchedProperties then writes both preferred dates as
     * null.
     */
    protected TimingSelectionInfo<?> _timingInfo;
    protected ManualSchedEdits _manualEdits;
    
    
    /**
     * True as soon as any one of resources, timing or manual edits is present; an empty resource
     * list counts as absent, as it does in configureSchedProperties.
     */
    public boolean hasInfo() {
        if (_selectedResources != null && !_selectedResources.isEmpty()) 
            return true;
        if (_timingInfo != null) return true;
        if (_manualEdits != null) return true;
        return false;
    }
        
    
    @Override
    public JobSchedBasis clone() {
        // The resource list and the manual edits are copied, so adding a resource to the copy or
        // changing its edits leaves this object as it is; the timing info is shared.
        JobSchedBasis copy = new JobSchedBasis();
        copy._basisNote = this._basisNote;
        copy._selectedResources = _selectedResources == null ? null
                : new ArrayList<ResourceSelectionInfo>(this._selectedResources);
        copy._timingInfo = this._timingInfo;
        copy._manualEdits = _manualEdits == null ? null : this._manualEdits.clone();
        return copy;
    }
    public ManualSchedEdits getManualEdits() {
        return _manualEdits;
    }
    public void setManualEdits(ManualSchedEdits manualEdits) {
        _manualEdits = manualEdits;
    }
    
    
    /**
     * Timing is handled first and resources second, and each branch writes its properties even
     * when there is nothing to prefer, so the result always carries a value for each of these
     * keys.
     */
    public void configureSchedProperties(RuleActionHandler rah, Identifier task, 
            AuroraEnginePropertyManipulator.ManipulationResult prop) {
        if (_timingInfo != null) _timingInfo.configureSchedProperties(rah, task, prop);
        else TimingSelectionInfo.clearProperties(prop);
        
        if (_selectedResources != null && !_selectedResources.isEmpty()) {
            // Only the names reach the property, in selection order; two selections named A and B
            // give ["A", "B"], and their identifiers are not passed on.
            List<String> preferredResources = new ArrayList<String>(_selectedResources.size());
            for (ResourceSelectionInfo rsrcInfo : _selectedResources) 
                preferredResources.add(rsrcInfo._rsrcName);
            prop.addProperty(new AttributeValue("preferred resources", preferredResources));
        }
        else {
            // A null or empty list still writes the key, with a null value, in the same way
            // clearProperties handles missing timing.
            prop.addProperty(new AttributeValue("preferred resources", null));
        }
    }
    public void setTimingSelectionInfo(TimingSelectionInfo<?> timingInfo) {
        _timingInfo = timingInfo;
    }  
    /**
     * Appends without checking for an existing entry, so the same resource can appear twice in the
     * preferred names.
     */
    public void addResourceSelectionInfo(ResourceSelectionInfo rsrcSelInfo) {
        _selectedResources.add(rsrcSelInfo);
    }    
    
    
    
  //---------- 1) Serialization ----------//
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // The field order here must match readExternal exactly, since the fields are read back by
        // position.
        out.writeObject(_basisNote);
        out.writeObject(_selectedResources);
        out.writeObject(_timingInfo);
        out.writeObject(_manualEdits);
    }
    
    
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in the write order; a stream holding another type at any position fails with a
        // ClassCastException.
        _basisNote = (String) in.readObject();
        _selectedResources = (List<ResourceSelectionInfo>) in.readObject();
        _timingInfo = (TimingSelectionInfo<?>) in.readObject();
        _manualEdits = (ManualSchedEdits) in.readObject();
    }
    
    
    @Override
    public String toString() {
        // Only non-null parts are appended, with no separator between them, and the note is left
        // out.
        StringBuilder result = new StringBuilder();
        if (_manualEdits != null) {
            result.append(("manual edits=" + _manualEdits.toString()));
        }
        if (_timingInfo != null) {
            result.append(("timinginfo=" + _timingInfo.toString()));
        }
        if (_selectedResources != null) {
            result.append(("resources=" + _selectedResources.toString()));
        }
        return result.toString();
    }
    
  //===================================================
  // 2) Inner Classes
  //===================================================
    
    public abstract static class TimingSelectionInfo<T> implements Externalizable {
        private static final long serialVersionUID = -5493737856334793068L;
        
        /**
         * Date for date-based selections and a day offset as Double for flow-based ones; either
         * fence may be null.
         */
        protected T _startFence;
        protected T _endFence;
        
        
        public TimingSelectionInfo() {}
        public TimingSelectionInfo(T startFence, T endFence) {
            _startFence = startFence;
            _endFence = endFence;
        }
        
        
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_startFence);
            out.writeObject(_endFence);
        }
        
        
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _startFence = (T) in.readObject();
            _endFence = (T) in.readObject();
        }
        
        /**
         * Publishes whatever the subclass getters return at this moment; a subclass that computes
         * its dates must do so before calling this.
         */
        public void configureSchedProperties(RuleActionHandler rah, Identifier task, 
                AuroraEnginePropertyManipulator.ManipulationResult prop) {
            prop.addProperty(new AttributeValue("preferred start", getStartDate()));
            prop.addProperty(new AttributeValue("preferred end", getEndDate()));
        }      
        
        /**
         * Writes the same two keys as configureSchedProperties with null values, so callers
         * without timing info still overwrite both.
         */
        public static void clearProperties(AuroraEnginePropertyManipulator.ManipulationResult prop) {
            prop.addProperty(new AttributeValue("preferred start", null));
            prop.addProperty(new AttributeValue("preferred end", null));
        }
        
        protected abstract ShaiCalendar getStartDate();
        protected abstract ShaiCalendar getEndDate();
        
        @Override
        public String toString() {
            // Shows the raw fences, not the resolved dates, so a flow-based selection prints day
            // offsets.
            return _startFence + " - " + _endFence;
        }
    }
    
    
    /**
     * Fences are absolute Dates; each getter wraps the fence in a new ShaiCalendar on every call,
     * and a null fence yields a null property.
     */
    public static class DateBasedTimingSelectionInfo extends TimingSelectionInfo<Date> {
        
        public DateBasedTimingSelectionInfo() {} 
        public DateBasedTimingSelectionInfo(Date startFence, Date endFence) {
            super(startFence, endFence);
        }

        @Override
        protected ShaiCalendar getStartDate() {
            if (_startFence == null) return null;
            else return new ShaiCalendar(_startFence);
        }
        @Override
        protected ShaiCalendar getEndDate() {
            if (_endFence == null) return null;
            else return new ShaiCalendar(_endFence);
        }
    }
    
    
    public static class FlowBasedTimingSelectionInfo extends TimingSelectionInfo<Double> {
        /**
         * Transient, so they are null after deserialization and stay null until
         * configureSchedProperties runs; getters return what the last run computed.
         */
        private transient ShaiCalendar _calculatedStart;
        private transient ShaiCalendar _calculatedEnd;
        
        public FlowBasedTimingSelectionInfo() {}
        public FlowBasedTimingSelectionInfo(Double startFence, Double endFence) {
            super(startFence, endFence);
        }
        
        @Override
        public void configureSchedProperties(RuleActionHandler rah, Identifier task, 
                AuroraEnginePropertyManipulator.ManipulationResult prop) {
            try {
                // Resolution chains through properties: the task's flow, then that flow's early
                // start date and display calendar.
                Identifier flowId = (Identifier) rah.getPropertyValueSingle(task, "flow");
                ShaiCalendar dayBasis = (ShaiCalendar) rah.getPropertyValueSingle(
                        flowId, "early start date");
                
                Identifier displayCalendarId = (Identifier) rah.getPropertyValueSingle(
                        flowId, "display calendar");
                ModelElement displayCalendarEl = rah.getElement(displayCalendarId);
                if (displayCalendarEl != null && displayCalendarEl instanceof SchedulingCalendar) {

                    Long baselineModifierSeconds = (Long) rah.getGlobal("calendarBaseline");
                    // The global is in seconds and the helper takes hours; 5400 seconds gives 1.5,
                    // and a missing global gives 0.
                    double baselineModifierHours = (baselineModifierSeconds == null ? 0.0 
                            : (baselineModifierSeconds / 60.0 / 60.0));

                    SchedulingCalendarWorkAnalysisHelper helper = new SchedulingCalendarWorkAnalysisHelper(
                            (SchedulingCalendar)displayCalendarEl);
                    // fences are in days; convert to seconds
                    long startOffsetSeconds = Math.round(_startFence * 86400.0);
                    long endOffsetSeconds = Math.round(_endFence * 86400.0);
                    // A start fence of 1.5 days becomes 129600 seconds; both dates are found from
                    // the same dayBasis, so each fence is an offset from the flow's early start
                    // rather than from the other fence.
                    _calculatedStart = helper.findEnd(dayBasis, startOffsetSeconds, 
                            baselineModifierHours, false);
                    _calculatedEnd = helper.findEnd(dayBasis, endOffsetSeconds, 
                            baselineModifierHours, false);
                }
                else {
                    // Without a scheduling calendar the fences are used as day counts directly,
                    // with no baseline adjustment.
                    _calculatedStart = dayBasis.getRelativeDay(_startFence, true);
                    _calculatedEnd = dayBasis.getRelativeDay(_endFence, true);
                }
            } catch (DomainException e) {
                // TODO - figure out what else to do here
                e.printStackTrace();
                // Both dates are cleared so a failed lookup publishes null dates instead of values
                // left from an earlier call.
                _calculatedStart = null;
                _calculatedEnd = null;
            }
            
            // Must follow the calculation, because the base method reads getStartDate and
            // getEndDate.
            super.configureSchedProperties(rah, task, prop);
        }

        @Override
        protected ShaiCalendar getStartDate() {
            return _calculatedStart;
        }
        @Override
        protected ShaiCalendar getEndDate() {
            return _calculatedEnd;
        }
    }
    
    
    /**
     * Pairs a resource identifier with its name; the fields are package-private and JobSchedBasis
     * reads the name directly when building preferred resources.
     */
    public static class ResourceSelectionInfo implements Externalizable {
        private static final long serialVersionUID = -2132745909427850897L;
        
        Identifier _rsrcId;
        String _rsrcName;
        
        
        public ResourceSelectionInfo() {}
        public ResourceSelectionInfo(Identifier rsrcId, String name) {
            _rsrcId = rsrcId;
            _rsrcName = name;
        }
 
        
        public Identifier getRsrcId() {
            return _rsrcId;
        }
        public void setRsrcId(Identifier rsrcId) {
            _rsrcId = rsrcId;
        }
        public String getRsrcName() {
            return _rsrcName;
        }
        public void setRsrcName(String rsrcName) {
            _rsrcName = rsrcName;
        }
        
        
        //---------- 1) Serialization ----------//
        
        public void writeExternal(ObjectOutput out) throws IOException {
            // Identifier first, then name, matching readExternal.
            out.writeObject(_rsrcId);
            out.writeObject(_rsrcName);
        }
        
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _rsrcId = (Identifier) in.readObject();
            _rsrcName = (String) in.readObject();
        }
    }
}
