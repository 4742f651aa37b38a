/*
 * Saves a SchedulingResultsPanel's child tabs as two parallel lists, sub-plugin states and their
 * classifications, matched by index. writeExternal writes a String marker and then both lists.
 * readExternal checks the first object after the base state: if it is not a String, it is taken as
 * the state list itself and the classifications are filled with nulls, so both lists always have
 * the same length for restoreState.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.classification.Classification;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SchedulingResultsState extends UIPluginState 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Written right after the base state; readExternal only checks that this object is a String,
     * not its value.
     */
    private static final String VERSION = "1";
    
    public List<UIPluginState> _states = new ArrayList<UIPluginState>();
    public List<Classification> _classifications = new ArrayList<Classification>();
    
    public UIPluginState createInstance() {
        return new SchedulingResultsState();
    }
    
    /**
     * Each sub-state is copied through copy(), while the classifications are added as the same
     * object references.
     */
    public void copyInto(UIPluginState stateCopy) {
        super.copyInto(stateCopy);
        SchedulingResultsState myCopy = (SchedulingResultsState) stateCopy;
        for (UIPluginState subState : _states) {
            UIPluginState subStateCopy = subState.copy();
            myCopy._states.add(subStateCopy);
        }
        myCopy._classifications.addAll(_classifications);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(VERSION);
        out.writeObject(_states);
        out.writeObject(_classifications);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The first object read tells which layout follows: a String marker before two lists, or
        // the state list on its own.
        Object discriminant = in.readObject();
        if (!(discriminant instanceof String)) {
            // Original version
            _states.addAll((Collection<? extends UIPluginState>) discriminant);
            for (int i = 0; i < _states.size(); i++) {
                // One null per state keeps the index pairing that restoreState relies on.
                _classifications.add(null);
            }
            return;
        } else {
            _states.addAll((Collection<? extends UIPluginState>) in.readObject());
            _classifications.addAll((Collection<? extends Classification>) in.readObject());
        }
    }
}
