package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.util.Pair;

/**
 * A text together with the integer id it has in the system it came from (e.g. the id of a shop
 * order note); first is the id, which may be null, and second the text.
 */
public class IdString extends Pair<Integer, String>
{
	private static final long serialVersionUID = -3952495054991726332L;

	public IdString() {}

	public IdString(Integer id, String text)
	{
		super(id, text);
	}

	@Override
	public IdString clone()
	{
		// Integer and String are immutable, so the copy can share the same id and text objects
		// with this pair.
		return new IdString(first, second);
	}

	/**
	 * The text alone; an empty string when there is none.
	 */
	@Override
	public String toString()
	{
		return second == null ? "" : second;
	}
}
