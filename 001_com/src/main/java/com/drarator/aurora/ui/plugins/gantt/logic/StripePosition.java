/*
 * Identifies a stripe by its section descriptor plus a path of indices through nested assignment
 * groups, whose last index is the leaf. getChildPosition extends the path by one index. equals and
 * hashCode both use the descriptor and the array contents, so equal positions can serve as map
 * keys. Externalization writes the two fields and reads them back in the same order.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

public class StripePosition implements Externalizable
{
	private static final long serialVersionUID = 1L;

	private PlotSectionDescriptor _sectionDesc;
	// path in nested assignment group structure (can contain several assignment-groups!)
	// The leaf_assignment_group is represented in _positionInSection[_positionInSection.length - 1]
	private int[] _positionInSection;

	/**
	 * Externalizable needs a public no-argument constructor; readExternal fills the fields
	 * afterwards.
	 */
	public StripePosition()
	{
		
	}
	public StripePosition(PlotSectionDescriptor sectionDesc, int[] positionInSection)
	{
		_sectionDesc = sectionDesc;
		_positionInSection = positionInSection;
	}

	public PlotSectionDescriptor getSectionDescriptor()
	{
		return _sectionDesc;
	}

	public int[] getPositionInSection()
	{
		return _positionInSection;
	}
	
	/**
	 * Copies the path into a new array one longer, so this position's array stays unchanged.
	 * Example: [1,4] with child 2 gives [1,4,2], and a null path gives [2].
	 */
	public StripePosition getChildPosition(int child)
	{
		int[] childPosInSection;
		if(_positionInSection != null)
		{
			childPosInSection = new int[_positionInSection.length + 1];
			System.arraycopy(_positionInSection, 0, childPosInSection, 0, _positionInSection.length);
			childPosInSection[_positionInSection.length] = child;
		}
		else
		{
			childPosInSection = new int[] { child };
		}
		return new StripePosition(_sectionDesc, childPosInSection);
	}
	
	@Override
	public int hashCode()
	{
		int hc = 0;
		if(_sectionDesc != null)
		{
			hc += _sectionDesc.hashCode();
		}
		if(_positionInSection != null)
		{
			for(int row : _positionInSection)
			{
				// Adding 1 keeps zero entries from vanishing: path [2,0] with no descriptor gives
				// 3, then 3*113+1 = 340, while [2] alone gives 3.
				hc = hc * 113 + (1 + row);
			}
		}
		return hc;
	}
	
	@Override
	public boolean equals(Object o)
	{ 
		if(!(o instanceof StripePosition))
		{
			return false;
		}
		StripePosition otherStripePos = (StripePosition)o; 
		// Arrays.equals compares contents, which matches hashCode.
		return (Objects.equal(_sectionDesc, otherStripePos._sectionDesc) && 
				Arrays.equals(_positionInSection, otherStripePos._positionInSection));
	}

	@Override
	public String toString()
	{
		return _sectionDesc + ": " + Arrays.toString(_positionInSection);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Reads in the same order that writeExternal writes.
		_sectionDesc = (PlotSectionDescriptor)in.readObject();
		_positionInSection = (int[])in.readObject();
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(_sectionDesc);
		out.writeObject(_positionInSection);
	}

}
