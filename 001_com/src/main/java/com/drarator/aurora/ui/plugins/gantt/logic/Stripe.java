/*
 * A tree node for Gantt rows: each stripe holds header strings, a separator divider, a position
 * and a child list, where the headers and children lists are created on first add. The add and
 * remove methods keep each child's parent link in step with the list. The visitor methods walk the
 * same children by index, so the visitable count and lookup mirror getChildCount and getChild.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.util.Visitable;
import com.drarator.aurora.util.Visitor;

import java.util.ArrayList;
import java.util.List;

public class Stripe implements Visitable
{
	private List<String> _headers;
	private List<Stripe> _children;
	private Stripe _parent;
	private AxisDisplayLogic.AxisDivider _separator;
	private StripePosition _position;
	/**
	 * Defaults to true and is only stored and returned here.
	 */
	private boolean _childrenHaveHeight = true;

	public void setChildrenHaveHeight(boolean childrenHaveHeight)
	{
		_childrenHaveHeight = childrenHaveHeight;
	}

	public StripePosition getPosition()
	{
		return _position;
	}

	public void setPosition(StripePosition position)
	{
		_position = position;
	}

	public int getChildCount()
	{
		return _children == null ? 0 : _children.size();
	}
	
	/**
	 * Returns the largest last element among the children's position paths and skips children
	 * whose path is null; each child must have a non-null position object. Example: paths [0,2],
	 * [1,5] and null give 5. If every path is null it returns the child count, and with no child
	 * list it returns 0. The search starts at 0, so paths ending only in 0 also give 0.
	 */
	public int getMaxChildPosition()
	{
		boolean hasPositionSet = false;
		int position = 0;
		if(_children == null)
		{
			return position;
		}
		for(Stripe child : _children)
		{
			StripePosition stripePosition = child.getPosition();
			int[] posInSection = stripePosition.getPositionInSection();
			if(posInSection == null)
			{
				continue;
			}
			hasPositionSet = true;
			if(posInSection[posInSection.length - 1] > position)
			{
				position = posInSection[posInSection.length - 1];
			}
		}
		if(!hasPositionSet)
		{
			return getChildCount(); 
		}
		return position;
	}

	public List<Stripe> getChildren()
	{
		return _children;
	}

	public Stripe getChild(int index)
	{
		// With no child list, or an index at or past the end, this returns null instead of
		// throwing.
		if(_children != null && index < _children.size())
		{
			return _children.get(index);
		}
		return null;
	}
	
	public Stripe getParent()
	{
		return _parent;
	}
	
	public List<String> getHeaders()
	{
		return _headers;
	}

	public void setSeparator(AxisDisplayLogic.AxisDivider separator)
	{
		_separator = separator;
	}

	public AxisDisplayLogic.AxisDivider getSeparator()
	{
		return _separator;
	}

	public void addChild(Stripe stripe)
	{
		if(_children == null)
		{
			_children = new ArrayList<Stripe>();
		}
		_children.add(stripe);
		// The parent link is set right after the add, so the list and the link agree.
		stripe.setParent(this);
	}

	public void addChild(int index, Stripe stripe)
	{
		if(_children == null)
		{
			_children = new ArrayList<Stripe>();
		}
		_children.add(index, stripe);
		stripe.setParent(this);
	}

	public void removeChild(Stripe stripe)
	{
		if(_children != null)
		{
			_children.remove(stripe);
		}
		// The parent is cleared even when the stripe was not in the list.
		stripe.setParent(null);
	}

	public Stripe removeChild(int index)
	{
		if(_children != null)
		{
			Stripe stripe = _children.remove(index);
			stripe.setParent(null);
			return stripe;
		}
		return null;
	}
	
	public void removeAllChildren()
	{
		if(_children != null)
		{
			// Parent links are cleared before the list is emptied, because clearing first would
			// leave nothing to iterate.
			for(Stripe child : _children)
			{
				child.setParent(null);
			}
			_children.clear();
		}
	}

	public int indexOfChild(Stripe stripe)
	{
		return _children == null ? -1 : _children.indexOf(stripe); 
	}

	public void setParent(Stripe parent)
	{
		_parent = parent;
	}

	public void addHeader(String header)
	{
		if(_headers == null)
		{
			_headers = new ArrayList<String>();
		}
		_headers.add(header);
	}

	public void setHeaders(List<String> headers)
	{
		// The given list is stored as is, so later addHeader calls append to it.
		_headers = headers;
	}

	public boolean getChildrenHaveHeight()
	{
		return _childrenHaveHeight;
	}


	/**
	 * Visitor methods
	 */
	@Override
	public void acceptVisitor(Visitor visitor) 
	{
		visitor.visit(this);
	}
	@Override
	public int getVisitableCount()
	{
		return getChildCount();
	}
	@Override
	public Visitable getVisitable(int index)
	{
		return getChild(index);
	}
}
