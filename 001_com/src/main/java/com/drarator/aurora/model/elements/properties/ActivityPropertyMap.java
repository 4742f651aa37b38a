/*
 * Stores the activity-specific state on top of TaskPropertyMap, publishes it as ingrained
 * properties through annotated getters, copies it into new maps and externalizes it. Plain values
 * such as flow, risk and restricting resource live in fields. The critical path, critical chain
 * and loop booleans are instead read and written through the inherited flagset calls, keyed by the
 * strings in BOOL_PROP_NAMES. Those strings become known because each constructor registers this
 * class with BooleanPropertyManager. writeExternal and readExternal must keep the same order after
 * their superclass calls: two ints, the snapshots map, flow, then five more values only in the
 * "58" file format.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityPropertyMap
        extends TaskPropertyMap
{
    /**
     * Registration happens on every construction, including the instances that createPropertyMap
     * makes for copies. Both int flags start at 10 until a transfer or a read overwrites them.
     */
    public ActivityPropertyMap()
    {
        super();
        BooleanPropertyManager.addKnownClass(ActivityPropertyMap.class);
        _criticalPathElementFlag = 10;
        _criticalChainElementFlag = 10;
    }

    ////
    //// V A R I A B L E   A T T R I B U T E S
    ////
    public static final String[] BOOL_PROP_NAMES = {"critical path element", "critical chain element",
                                                    "loop el", "active loop el",
                                                    "is intermediate layer representative"};
    /**
     * This is five with the current array; adding a boolean property means adding its name to
     * BOOL_PROP_NAMES.
     */
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_RESERVED = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityPropertyMap.class);

    /**
     * These two ints are copied and serialized as plain fields. They are not what the Boolean
     * getCriticalPathElement and getCriticalChainElement return, since those go through the
     * flagset.
     */
    public int _criticalPathElementFlag;
    public int _criticalChainElementFlag;

    /**
     * Copies share this map by reference (see transferIngrainedProperties), so a change made
     * through one map is seen by the other.
     */
    public Map<String, Snapshot> _snapshots;

    public Identifier _flow;
    public String _ipNumber;
    public Double _risk;
    public String _scheduleMethod;
    public int _schedOrder;
    public Identifier _restrictingResource;

    private static final long serialVersionUID = 1397329913982999657L;

    public String getElementType()
    {
        return "activity";
    }

    /**
     * Returns an empty instance for the copy. Its constructor values are then replaced by
     * transferIngrainedProperties.
     */
    protected PropertyMap createPropertyMap()
    {
        return new ActivityPropertyMap();
    }

    /**
     * Fields are only copied when the target is also an ActivityPropertyMap; for any other target,
     * only the superclass part is transferred. deepCopy is not consulted here, just passed on to
     * the superclass.
     */
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
    {
        if (copy instanceof ActivityPropertyMap)
        {
            ActivityPropertyMap meCopy = (ActivityPropertyMap) copy;

            meCopy._criticalPathElementFlag = this._criticalPathElementFlag;
            meCopy._criticalChainElementFlag = this._criticalChainElementFlag;

            // The same map object is assigned even when deepCopy is true.
            meCopy._snapshots = this._snapshots;
            meCopy._flow = this._flow;
            meCopy._ipNumber = this._ipNumber;
            meCopy._risk = this._risk;
            meCopy._scheduleMethod = this._scheduleMethod;
            meCopy._schedOrder = this._schedOrder;
            meCopy._restrictingResource = this._restrictingResource;
        }
        super.transferIngrainedProperties(copy, deepCopy);
    }

    /**
     * Used for making this property map persistent in an External data structure
     *
     * @param stream the stream over which the PropertyMap is to be written
     * @throws IOException Standard IO exception handling
     */
    public void writeExternal(ObjectOutput stream) throws IOException
    {
        // The superclass data comes first, so readExternal must also call super first to stay
        // aligned with the stream.
        super.writeExternal(stream);

        stream.writeInt(_criticalPathElementFlag);
        stream.writeInt(_criticalChainElementFlag);
        stream.writeObject(_snapshots);
        stream.writeObject(_flow);

        // The extended layout is used only when the current file version string is exactly "58".
        boolean newFormat = "58".equals(TemporalFileManager.CURR_VERSION);
        // Example: with SAVE_FOR_PREV_REV true and PREV_VERSION "57", isVersionEqualOrBefore
        // returns true, so the five extra values are left out. With SAVE_FOR_PREV_REV false, they
        // are written whenever newFormat holds.
        if (newFormat && (!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "57")))
        {
            // The IP number goes through getPropToSave rather than straight from _ipNumber;
            // readExternal stores the value it reads into _ipNumber.
            stream.writeObject(getPropToSave(ActivityProperties.IP_NUMBER));
            stream.writeObject(_risk);
            stream.writeObject(_scheduleMethod);
            stream.writeInt(_schedOrder);
            stream.writeObject(_restrictingResource);
        }
    }

    /**
     * Used for retaining the information contained in this property map from an External data structure
     *
     * @param stream the stream from which the PropertyMap is to be read
     * @throws IOException            any IO Exception which may need to be handled externally
     * @throws ClassNotFoundException any ClassNotFound Exception which may need to be handled externally
     */
    public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
    {
        // The fields below are read in exactly the order writeExternal wrote them.
        super.readExternal(stream);

        this._criticalPathElementFlag = stream.readInt();
        this._criticalChainElementFlag = stream.readInt();
        // This is an unchecked cast of whatever object was serialized in this slot; null comes
        // back as null.
        this._snapshots = (Map<String, Snapshot>) stream.readObject();
        this._flow = (Identifier) stream.readObject();

        boolean newFormat = "58".equals(TemporalFileManager.CURR_VERSION);
        // The reader gates only on CURR_VERSION, not on SAVE_FOR_PREV_REV or PREV_VERSION.
        if (newFormat)
        {
            _ipNumber = (String) stream.readObject();
            _risk = (Double) stream.readObject();
            String scheduleMethod = (String) stream.readObject();
            // The value goes through the setter so it passes through getInternalString, just as
            // values set at run time do.
            setScheduleMethod(scheduleMethod);
            _schedOrder = stream.readInt();
            _restrictingResource = (Identifier) stream.readObject();
        }
    }

    /**
     * Marked aggregate=false with type "TemporalHistoryState", while the getter returns the shared
     * snapshots map itself.
     */
    @IngrainedProperty(name="snapshots", type="TemporalHistoryState", aggregate=false)
    public Map<String, Snapshot> getSnapshots()
    {
        return _snapshots;
    }

    /**
     * Set the snapshots of the Activity
     * @param snapshots the snapshots map to set for the Activity
     */
    public void setSnapshots(Map<String, Snapshot> snapshots)
    {
        _snapshots = snapshots;
    }

    /**
     * There is no field behind this value; it is read from the flagset under the "critical path
     * element" key.
     */
    @IngrainedProperty(name=ActivityProperties.CRITICAL_PATH_ELEMENT, type="Boolean")
    public Boolean getCriticalPathElement()
    {
        return tryGetFlagsetProperty(ActivityProperties.CRITICAL_PATH_ELEMENT);
    }

    public void setCriticalPathElement(Boolean critical)
    {
        trySetFlagsetProperty(ActivityProperties.CRITICAL_PATH_ELEMENT, critical);
    }

    @IngrainedProperty(name=ActivityProperties.CRITICAL_CHAIN_ELEMENT, type="Boolean")
    public Boolean getCriticalChainElement()
    {
        return tryGetFlagsetProperty(ActivityProperties.CRITICAL_CHAIN_ELEMENT);
    }

    public void setCriticalChainElement(Boolean critical)
    {
        trySetFlagsetProperty(ActivityProperties.CRITICAL_CHAIN_ELEMENT, critical);
    }

    /**
     * Always returns false and prints a warning to standard output, whatever was passed to
     * setFlag.
     */
    public Boolean getFlag()
    {
        System.out.println("WARNING: flag is no longer supported");
        return false;
    }

    /**
     * The argument is ignored; only a warning is logged.
     */
    public void setFlag(Boolean flag)
    {
        LOGGER.warn("Flag is no longer supported");
    }

    @IngrainedProperty(name=ActivityProperties.LOOPY, type="Boolean")
    public Boolean getIsLoopElement()
    {
        return tryGetFlagsetProperty(ActivityProperties.LOOPY);
    }

    public void setIsLoopElement(Boolean flag)
    {
        trySetFlagsetProperty(ActivityProperties.LOOPY, flag);
    }

    @IngrainedProperty(name=ActivityProperties.SINGLE_LOOP_SUBJECT, type="Boolean")
    public Boolean getIsActiveLoopElement()
    {
        return tryGetFlagsetProperty(ActivityProperties.SINGLE_LOOP_SUBJECT);
    }

    public void setIsActiveLoopElement(Boolean flag)
    {
        trySetFlagsetProperty(ActivityProperties.SINGLE_LOOP_SUBJECT, flag);
    }

    @IngrainedProperty(name=ActivityProperties.FLOW, type="Flow")
    public Identifier getFlow()
    {
        return _flow;
    }

    public void setFlow(Identifier id)
    {
        _flow = id;
    }

    @IngrainedProperty(name=ActivityProperties.IP_NUMBER, type="String")
    public String getIpNumber()
    {
        return _ipNumber;
    }

    public void setIpNumber(String ipNumber)
    {
        this._ipNumber = ipNumber;
    }



    @IngrainedProperty(name=ActivityProperties.RISK, type="Double")
    public Double getRisk()
    {
        return _risk;
    }

    public void setRisk(Double risk)
    {
        this._risk = risk;
    }

    /**
     * The annotation lists two allowed strings, but setScheduleMethod does not check the value
     * against them.
     */
    @IngrainedProperty(name="schedule method", type="Enumeration[forward schedule;backward schedule]")
    public String getScheduleMethod()
    {
        return _scheduleMethod;
    }

    public void setScheduleMethod(String method)
    {
        // The stored string is whatever getInternalString returns for the input, not necessarily
        // the same reference.
        this._scheduleMethod = getInternalString(method);
    }

    /**
     * A primitive int, so an activity that never had this set reports 0.
     */
    @IngrainedProperty(name=ActivityProperties.SCHEDULED_ORDER, type="Integer")
    public int getScheduledOrder()
    {
        return _schedOrder;
    }

    public void setScheduledOrder(int o)
    {
        _schedOrder = o;
    }

    @IngrainedProperty(name= ActivityProperties.RESTRICTING_RESOURCE, type="Resource")
    public Identifier getRestrictingResource()
    {
        return _restrictingResource;
    }

    public void setRestrictingResource(Identifier rsrc)
    {
        this._restrictingResource = rsrc;
    }
}
