/*
 * Base for one part of a UI session: subclasses gather their state in prepareSave, reapply it in
 * completeLoad, and support copying through createInstance and copyInto.
 */
package com.drarator.aurora.ui.logic.persistence;

import com.drarator.aurora.database.HibernateRoot;

import java.io.Externalizable;

public abstract class UIStatePacket extends HibernateRoot implements Externalizable
{
	private static final long serialVersionUID = 323025410617794104L;
	
	public abstract void prepareSave();
	
	public abstract void completeLoad();
	
	public abstract UIStatePacket createInstance();
	
	/**
	 * Does nothing by default, so a subclass must override it for copies to carry its data.
	 */
	public void copyInto(UIStatePacket copy)
	{
	}
}
