/*
 * One saved entry that pairs an element, stored as an element representative, with its group id.
 * writeExternal writes the representative object and then the id as an int, and readExternal must
 * read them in that order. The public no-argument constructor lets deserialization create the
 * instance before readExternal fills it.
 */
package com.drarator.boeing.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PersistentEntityGrouping implements Externalizable
{
	private static final long serialVersionUID = 1L;

	public ElementRepresentative _elementRep;
	public int _groupId;

	/**
	 * Needed for Externalizable
	 */
	public PersistentEntityGrouping()
	{
	}
	 
	public PersistentEntityGrouping(GuiModelElementWrapper element, int groupId)
	{
		_elementRep = new ElementRepresentative(element);
		_groupId = groupId;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(_elementRep);
		out.writeInt(_groupId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		_elementRep = (ElementRepresentative)in.readObject();
		_groupId = in.readInt();
	}	
}
