/*
 * Extends the schedulable property map for tasks with a plot name, an int flag kept beside it and
 * a JobSchedBasis of manual schedule edits. Copying sets these three fields before the parent's
 * fields. Serialization appends them after all the schedulable data, so a reader must consume the
 * parent's whole layout first.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.MasterCloner;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Describes properties of Tasks.
 */

public class TaskPropertyMap extends SchedulablePropertyMap {
    private static final long serialVersionUID = 2576677797136319029L;

    public TaskPropertyMap() {
        BooleanPropertyManager.addKnownClass(TaskPropertyMap.class);
        // Each new task map starts with the plot name flag set to 10.
        _plotNameFlag = 10;
    }

	public static final String[] BOOL_PROP_NAMES = new String[]{ // Active.
    };
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
    /**
     * No booleans of its own, with two slots reserved.
     */
    public static final int NUM_BOOLEANS_RESERVED = 2;

    public int _plotNameFlag;
    public String _plotName;
    public JobSchedBasis _manualSchedEdits;

    @Override
    protected PropertyMap createPropertyMap() {
        return new TaskPropertyMap();
    }

    @Override
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
        if (copy instanceof TaskPropertyMap) {
            TaskPropertyMap meCopy = (TaskPropertyMap) copy;
            meCopy._plotNameFlag = _plotNameFlag;
            meCopy._plotName = _plotName;
            // Manual edits are cloned through MasterCloner whatever deepCopy says, while the plot
            // name and its flag are copied as values.
            meCopy._manualSchedEdits = MasterCloner.clone(_manualSchedEdits);
        }
        super.transferIngrainedProperties(copy, deepCopy);
    }

    @Override
    public void writeExternal(ObjectOutput stream)
        throws IOException {
        super.writeExternal(stream);
        // Task fields follow the parent's data in the order flag int, plot name, manual edits.
        stream.writeInt(_plotNameFlag);
        stream.writeObject(_plotName);
        // When saving for a revision at or before 51, the stream ends after the plot name, without
        // the manual edits.
        if (FileManager.SAVE_FOR_PREV_REV &&
            TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "51")) {
            return;
        }
        stream.writeObject(_manualSchedEdits);        
    }

    @Override
    public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException {
        super.readExternal(stream);
        _plotNameFlag = stream.readInt();
        _plotName = (String) stream.readObject();
        // Manual edits are read in every case, so any stream read here must hold them after the
        // plot name.
        _manualSchedEdits = (JobSchedBasis) stream.readObject(); 
    }

    @IngrainedProperty(name = "plot name", type = "String")
    public String getPlotName() {
        return _plotName;
    }

    public void setPlotName(String name) {
        _plotName = name;
    }

    @IngrainedProperty(name = "manual sched edits", type = "String")
    public JobSchedBasis getManualSchedEdits() {
		return _manualSchedEdits;
	}

	public void setManualSchedEdits(JobSchedBasis manualSchedEdits) {
		this._manualSchedEdits = manualSchedEdits;
	}
}
