/*
 * Carries the footer's markup state as one entry in a saved plot's domain-specific states. copy
 * duplicates the MarkupState through its copy constructor, and externalization writes the
 * superclass fields before the markup state.
 */
package com.drarator.boeing.ui.plugins.plot.decorators;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.plugins.plot.logic.DomainSpecificPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MarkupFooterPlotState extends HibernateRoot implements DomainSpecificPlotState, Externalizable {

	private static final long serialVersionUID = 1L;
	public MarkupState _markupState;

	@Override
	public DomainSpecificPlotState copy() {
		MarkupFooterPlotState copy = new MarkupFooterPlotState();
		copy._markupState = new MarkupState(_markupState);
		return copy;
	}

	@Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
        // Reads in the same order writeExternal writes: superclass fields first, then the markup
        // state.
        _markupState = (MarkupState) in.readObject();
   }
   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
	   super.writeExternal(out);
       out.writeObject(_markupState);
   }
}
