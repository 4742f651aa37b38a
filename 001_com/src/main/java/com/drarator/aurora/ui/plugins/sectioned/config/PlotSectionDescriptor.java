/*
 * Describes one display section by an ordered list of header strings, while subclasses decide
 * which elements belong, whether duplicates are allowed and which properties affect membership.
 * This class's equals and hashCode look only at the headers, so descriptors with the same headers
 * match as map keys even across subclasses. copy() asks the subclass for a blank instance and then
 * fills it through copyInto. Externalization writes the parent state and then the header list, and
 * reading follows the same order.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

import com.google.common.base.Joiner;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Class is used for displaying sections. Descriptor may be shared between two 
 * different entities on the display.
 * @see {@link PlotSectionDescriptor#equals(Object)}
 */
public abstract class PlotSectionDescriptor extends HibernateRoot implements Externalizable {

	private static final long serialVersionUID = 7104556626730231369L;
	
	/**
	 * Final and never replaced; getHeaders returns a copy, so callers cannot change this list
	 * through it.
	 */
	private final List<String> _headers = new ArrayList<String>();
	public abstract boolean includeElement( GuiModelElementWrapper wrapper );
	public abstract boolean doesAllowDuplicates();
	public abstract boolean doesPropertyAffectMembership(String property);
	
	// for cloning
	public final PlotSectionDescriptor copy() {
		// Subclasses that add state override copyInto and call super so the headers are still
		// copied.
		PlotSectionDescriptor copy = createInstance();
		copyInto(copy);
		return copy;
	}
	protected abstract PlotSectionDescriptor createInstance();
	protected void copyInto(PlotSectionDescriptor copy) {
		copy.setHeaders(_headers);
	}
	
	public void clearHeaders() {
		_headers.clear();
	}
	public void addHeader( String header ) {
		_headers.add(header);
	}
	private void setHeaders( List<String> headers ) {
		// Clearing first leaves the target with exactly these headers; a null list just empties
		// it.
		_headers.clear();
		if ( headers != null ) {
			_headers.addAll(headers);
		}
	}
	public List<String> getHeaders() {
		return new ArrayList<String>(_headers);
	}
	
	@Override
	public boolean equals( Object o ) {
		if ( o instanceof PlotSectionDescriptor ) {
			PlotSectionDescriptor other = (PlotSectionDescriptor) o;
			// Order matters: ["A","B"] does not equal ["B","A"].
			return _headers.equals(other._headers);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int hc = 0;
		if ( _headers != null ) {
			for ( String header : _headers ) {
				// The sum ignores order, so ["A","B"] and ["B","A"] share a hash, which still
				// agrees with equals; a null header throws NullPointerException here.
				hc += header.hashCode();
			}
		}
		return hc;
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		// Appends rather than replaces, so it expects a freshly constructed instance with no
		// headers yet.
		_headers.addAll( (List) in.readObject() );
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_headers);
	}
	
	/**
	 * Default does nothing; subclasses may override it.
	 */
	public void finalizeLoad(FiltrationContext context) {}
	
	@Override
	public String toString() {
		// Joins headers with ", ", so ["North","Day 1"] prints as "North, Day 1".
		return _headers == null ? "null" : Joiner.on(", ").join(_headers);
	}

}
