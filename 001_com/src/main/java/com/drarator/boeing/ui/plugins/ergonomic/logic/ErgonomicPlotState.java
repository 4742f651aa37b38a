/*
 * Persisted histogram plot state that also carries the chosen ergonomic translation function.
 * copyInto passes the same function object to the target rather than a copy, and externalization
 * writes the function after the superclass data and reads it back in the same order.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ErgonomicPlotState extends HistogramPlotState {
    private static final long serialVersionUID = 7623394643040032518L;
    /**
     * Public and set directly by callers; null is written and read back unchanged.
     */
    public ErgonomicTranslationFunction _translationFunction;

    @Override
    public ErgonomicPlotState createInstance() {
        return new ErgonomicPlotState();
    }

    @Override
    public void copyInto(UIPluginState state) {
        super.copyInto(state);

        // The target must be an ErgonomicPlotState, or the cast throws ClassCastException.
        ErgonomicPlotState ergoState = (ErgonomicPlotState) state;

        // The reference is shared, so both states point to one function instance.
        ergoState._translationFunction = _translationFunction;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        super.readExternal(in);
        _translationFunction = (ErgonomicTranslationFunction) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_translationFunction);
    }
}
