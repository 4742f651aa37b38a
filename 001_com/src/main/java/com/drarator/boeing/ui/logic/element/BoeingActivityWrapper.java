/*
 * Adapts a scheduling activity for the GUI layer, exposing the fields of its BoeingActivity model
 * element through getters that forward to it. The property-map constructor chooses between a
 * buffer and a job model element. That choice later decides the lookup type, whether actual start
 * and end times exist, and the content of the aux descriptor. The aux descriptor identifies the
 * activity by type and IP number and can be written to and read from an object stream.
 */
package com.drarator.boeing.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingBuffer;
import com.drarator.boeing.model.elements.BoeingJob;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class BoeingActivityWrapper extends ActivityWrapper
{

	public BoeingActivityWrapper(Activity act, DisplayedButtonManager buttonMgr) 
	{
		super(act, buttonMgr);
	}

	public BoeingActivityWrapper(Identifier uniqueName,
			PropertyMap properties, DisplayedButtonManager buttonMgr) 
	{
		// Picks the model element from the "is buffer element" property: only a present value of
		// true yields a BoeingBuffer, while a missing (null) value or false yields a BoeingJob.
		// The null test comes first so a missing property is never unboxed.
		this(
			(properties.getPropertyValue("is buffer element") != null &&
			 (Boolean) properties.getPropertyValue("is buffer element") ?
			 new BoeingBuffer(uniqueName, properties) :
			 new BoeingJob(uniqueName, properties)),
			buttonMgr);
	}

	public BoeingActivity getModelElement()
	{
		// The cast holds for elements built by the property-map constructor; an Activity passed to
		// the other constructor must also be a BoeingActivity or this throws ClassCastException.
		return (BoeingActivity) super.getModelElement();
	}
	
	public String getIpNumber()
	{
		return getModelElement().getIpNumber();
	}
	
	public List<Pair<String,String>> getUserAttributes()
	{
		return getModelElement().getUserAttributes();
	}
	
	public boolean isBuffer()
	{
		Boolean isBuffer = getModelElement().getIsBufferElement();
		// A null flag on the model element counts as not a buffer.
		return isBuffer == null ? false : isBuffer;
	}
	
	@Override
	public GuiModelElementWrapper.AuxDescriptor getAuxDescriptor()
	{
		return new BoeingActivityAuxDescriptor(getElementType(), getIpNumber(),
											   getDescriptiveName());
	}
	
	@Override
	public String getLookupType()
	{
		// Buffers report "buffer instance" instead of the inherited lookup type.
		if (isBuffer())
			return "buffer instance";
		else
			return super.getLookupType();
	}
	
	public List<Identifier> getChainSuccessor()
	{
		return getModelElement().getChainSuccessor();
	}
	
	public List<Identifier> getChainPredecessor()
	{
		return getModelElement().getChainPredecessor();
	}
	
	public List<Identifier> getStartDrivers()
	{
		return getModelElement().getStartDrivers();
	}
	
	public List<Identifier> getEndDrivers()
	{
		return getModelElement().getEndDrivers();
	}
	
	public double getLaborHeadcount(SchedulingGuiDataModel model)
	{
		return getModelElement().getLaborHeadcount(model);
	}
	
	public ShaiCalendar getActualStart()
	{
		// Only BoeingJob elements carry actual start and end times; for any other BoeingActivity,
		// such as a BoeingBuffer, this and getActualEnd return null.
		return (getModelElement() instanceof BoeingJob ?
				((BoeingJob) getModelElement()).getActualStart() : null);
	}
	
	public ShaiCalendar getActualEnd()
	{
		return (getModelElement() instanceof BoeingJob ?
				((BoeingJob) getModelElement()).getActualEnd() : null);
	}
	
	/**
	 * Adds the activity's IP number to the inherited type and name, and serializes it after the
	 * superclass fields.
	 */
	public static class BoeingActivityAuxDescriptor extends GuiModelElementWrapper.AuxDescriptor
	{
		private static final long serialVersionUID = 146821371344701849L;

		protected String ip;

		/**
		 * Java's Externalizable mechanism needs a public no-argument constructor to rebuild an
		 * object before calling readExternal.
		 */
		public BoeingActivityAuxDescriptor()
		{
		}

		public BoeingActivityAuxDescriptor(String type, String ip, String name)
		{
			super(type, name);
			this.ip = ip;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == null || (!(o instanceof BoeingActivityAuxDescriptor)))
				return false;
			BoeingActivityAuxDescriptor b = (BoeingActivityAuxDescriptor) o;
			// When either side lacks an IP number, equality falls back to the superclass rules;
			// otherwise descriptors are equal when their types and IP numbers match, whatever
			// their names, so type "activity" with IP "A1" equals type "activity" with IP "A1"
			// under a different descriptive name.
			if (this.ip == null || b.ip == null)
				return super.equals(o);
			return equalsOrBothNull(this.type, b.type)
					&& this.ip.equals(b.ip);
		}

		@Override
		public int hashCode()
		{
			// Hash covers only the type, since equals may ignore name or IP, so equal descriptors
			// always hash alike.
			return type == null ? 0 : type.hashCode();
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			// Must read ip after the superclass fields, in the same order writeExternal writes
			// them; changing the order on only one side would misalign the stream.
			ip = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(ip);
		}
	}
}
