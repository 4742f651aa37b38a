package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The constraint display configuration of the PERT plot, which adds the visibility of links
 * between groups. 
 */
public class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {

	private static final long serialVersionUID = 1L;
	
	/**
	 * True if we should draw links between groups in the PERT plot, or false for the links to be
	 * invisible. 
	 */
	private boolean _intergroupLinksVisible = true;
	
	@Override
	protected PertConstraintDisplayConfiguration createInstance() {
		// Overridden so copies of this configuration keep the PERT subclass, which copyInto relies
		// on when it casts the target.
		return new PertConstraintDisplayConfiguration();
	}
	
	@Override
	public void copyInto(ConstraintDisplayConfiguration target) {
		super.copyInto(target);
		// The target must be a PertConstraintDisplayConfiguration, otherwise this cast throws.
		PertConstraintDisplayConfiguration pertTarget = 
			(PertConstraintDisplayConfiguration) target;
		
		pertTarget._intergroupLinksVisible = _intergroupLinksVisible;
	}

	public boolean isIntergroupLinksVisible() {
		return _intergroupLinksVisible;
	}

	public void setIntergroupLinksVisible(boolean linksVisible) {
		_intergroupLinksVisible = linksVisible;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Must be read in the same order writeExternal writes it, after the superclass fields;
		// configurations saved before this field existed will not read correctly.
		_intergroupLinksVisible = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeBoolean(_intergroupLinksVisible);
	}
}
