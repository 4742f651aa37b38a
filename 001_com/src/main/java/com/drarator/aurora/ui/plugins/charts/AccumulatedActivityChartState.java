/*
 * Holds an accumulated-activity chart's settings (count type, job property and bucket granularity)
 * on top of the base plugin state. createInstance gives an empty instance to copy into, and the
 * fields can also be written to and read back from an object stream.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.ui.plugins.charts.ActivitiesAccumulator.BucketGranularity;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AccumulatedActivityChartState extends UIPluginState {
    
    public String _countType = null;
    public String _jobProperty = null;
    public BucketGranularity _granularity = null;
    
    @Override
    public UIPluginState createInstance() {return new AccumulatedActivityChartState();}

    @Override
    public void copyInto(UIPluginState state) {
        super.copyInto(state);
        // The cast means the target must be an instance of this class; the three values are
        // assigned, not cloned.
        AccumulatedActivityChartState chartState = (AccumulatedActivityChartState)state;
        chartState._countType = _countType;
        chartState._jobProperty = _jobProperty;
        chartState._granularity = _granularity;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Fields are read after the base state and in the same order writeExternal writes them;
        // changing one order without the other misaligns the stream.
        _countType = (String)in.readObject();
        _jobProperty = (String)in.readObject();
        _granularity = (BucketGranularity)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_countType);
        out.writeObject(_jobProperty);
        out.writeObject(_granularity);
    }
}
