package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.google.common.base.Function;
import com.drarator.aurora.util.Pair;

/**
 * A {@code Compactible} is a position that can be shifted left or right along its layer
 * of a layered layout to simplify or compact the layout.
 */
public interface Compactible
{
	/**
	 * Sets the current position in the layout
	 * @param position - the new position in the layout
	 */
	public void setPosition(int position);
	/** Returns this entity's current position in the layout */
	public int getPosition();

    /**
     * A Function that can get a {@code Compactible}'s position
     */
    public static class GetPosition implements Function<Compactible,Integer>
    {
        /**
         * Unboxes nothing; the int position is boxed to Integer for the Function interface.
         */
        @Override
        public Integer apply(Compactible o)
        {
            return o.getPosition();
        }
    }

	/**
	 * A Function that can set a {@code Compactible}'s position
	 */
	public static class SetPosition implements Function<Pair<Compactible,Integer>,Void>
	{
		/**
		 * Returns null because Void has no instances; the call exists only for its side effect on
		 * the pair's first element.
		 */
		@Override
		public Void apply(Pair<Compactible,Integer> nodePosition)
		{
			nodePosition.first.setPosition(nodePosition.second);
			return null;
		}
	}
}
