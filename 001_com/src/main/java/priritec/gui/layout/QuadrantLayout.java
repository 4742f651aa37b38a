package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.Serializable;

/**
 * This layout is like the
 * {@link java.awt.BorderLayout BorderLayout} but has no centre region.
 */
public class QuadrantLayout implements ConstraintLayoutManager, Serializable {
	/**
	 * The constraint value signifying a component is to be added to the North
	 * East quadrant.
	 */
	public static final String NORTH_EAST = "NE";
	/**
	 * The constraint value signifying a component is to be added to the North
	 * West quadrant.
	 */
	public static final String NORTH_WEST = "NW";
	/**
	 * The constraint value signifying a component is to be added to the South
	 * East quadrant.
	 */
	public static final String SOUTH_EAST = "SE";
	/**
	 * The constraint value signifying a component is to be added to the South
	 * West quadrant.
	 */
	public static final String SOUTH_WEST = "SW";

	private static final long serialVersionUID = 120L;

	/** The North East component whose visibility is being tracked. */
	private Component northEastComponent = null;

	/** The North West component whose visibility is being tracked. */
	private Component northWestComponent = null;

	/** The South East component whose visibility is being tracked. */
	private Component southEastComponent = null;

	/** The South West component whose visibility is being tracked. */
	private Component southWestComponent = null;

	/**
	 * The horizontal gap defining the space to separate components in
	 * horizontal adjacency.
	 *
	 * @serial
	 */
	private int horizontalGap = 0;

	/**
	 * The vertical gap defining the space to separate components in vertical
	 * adjacency.
	 *
	 * @serial
	 */
	private int verticalGap = 0;

	/** Create a new QuadrantLayout instance with a default set of properties. */
	public QuadrantLayout() {
		this(0, 0);
	} // *** QuadrantLayout() *** //

	/**
	 * Create a new QuadrantLayout instance specifying the gaps using a gap
	 * value in pixels.
	 *
	 * @param theHorizontalGap The padding in pixels to insert between components
	 *            in
	 *            horizontal adjacency.
	 * @param theVerticalGap The padding in pixels to insert between components
	 *            in
	 *            vertical adjacency.
	 */
	public QuadrantLayout(final int theHorizontalGap, final int theVerticalGap) {
		// The gaps are stored without checks, so negative values are accepted and will overlap
		// components.
		setHorizontalGap(theHorizontalGap);
		setVerticalGap(theVerticalGap);
	} // *** QuadrantLayout( theHorizontalGap, theVerticalGap ) *** //

	/**
	 * Add the specified component to the named quadrant.
	 *
	 * @param theConstraint The name of the quadrant to add the component to.
	 * @param theComponent The component to be added.
	 * @throws IllegalArgumentException If the supplied constraint is not
	 *             one of
	 *             the recognised quadrant names.
	 */
	@Override
	public void addLayoutComponent(final String theConstraint, final Component theComponent) {
		String theMsg = null;

		// Adding to an occupied quadrant replaces the earlier component without removing it from
		// the container. A null constraint or null component throws NullPointerException here,
		// before any quadrant is changed.
		synchronized (theComponent.getTreeLock()) {
			// The constraint is compared by value, so any string equal to "NE", "NW", "SE" or "SW"
			// is accepted. Other strings, including an empty one, are rejected.
			if (theConstraint.equals(NORTH_EAST)) {
				northEastComponent = theComponent;
			} else if (theConstraint.equals(NORTH_WEST)) {
				northWestComponent = theComponent;
			} else if (theConstraint.equals(SOUTH_EAST)) {
				southEastComponent = theComponent;
			} else if (theConstraint.equals(SOUTH_WEST)) {
				southWestComponent = theComponent;
			} else {
				theMsg = "Cannot add to layout - Unknown Constraint: " + theConstraint;
				throw new IllegalArgumentException(theMsg);
			} // *** if-else if ... *** //
		} // *** synchronized *** //

		return;
	} // *** addLayoutComponent( theConstraint, theComponent ) *** //

	/**
	 * Determine the constraint used to add the given component.
	 *
	 * @param theComponent The component to query.
	 * @return The name of the constraint used to add the component.
	 */
	@Override
	public Object getConstraints(final Component theComponent) {
		// Components are matched by identity. A component that was never added, or was replaced,
		// gives null. A null argument matches the first empty quadrant, so it returns that
		// quadrant's name.
		if (theComponent == northEastComponent) {
			return NORTH_EAST;
		} else if (theComponent == northWestComponent) {
			return NORTH_WEST;
		} else if (theComponent == southEastComponent) {
			return SOUTH_EAST;
		} else if (theComponent == southWestComponent) {
			return SOUTH_WEST;
		} // *** if-else if ... *** //

		return null;
	} // *** getConstraints( theComponent ) *** //

	/**
	 * Retrieve the current horizontal gap value. The horizontal gap value
	 * is used to add padding to the layout between components that are in
	 * horizontal adjacency.
	 *
	 * @return The gap value in pixels.
	 */
	public int getHorizontalGap() {
		return horizontalGap;
	} // *** getHorizontalGap() *** //

	/**
	 * Retrieve the current vertical gap value. The vertical gap value is used to
	 * add padding to the layout between components that are in vertical
	 * adjacency.
	 *
	 * @return The gap value in pixels.
	 */
	public int getVerticalGap() {
		return verticalGap;
	} // *** getVerticalGap() *** //

	/**
	 * Lay out the visible components in the given container in their respective
	 * quadrants.
	 *
	 * @param theContainer The container whose components are to be laid out.
	 * @see java.awt.LayoutManager
	 */
	@Override
	public void layoutContainer(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			final Dimension theContainerSize = theContainer.getSize();
			Dimension thePreferredSize = null;
			Component theComponent = null;
			final Insets theInsets = theContainer.getInsets();
			final int theTop = theInsets.top;
			final int theBottom = theContainerSize.height - theInsets.bottom;
			final int theLeft = theInsets.left;
			final int theRight = theContainerSize.width - theInsets.right;
			int theRow1Height = 0;
			int theCol1Width = 0;
			int theCol2XPos = 0;
			int theRow2YPos = 0;

			/*
			 * Column 1 gets the preferred width of the widest westerly component and
			 * row 1 the preferred height of the tallest northerly component. Column 2
			 * and row 2 get whatever space remains.
			 */

			if ((theComponent = getChildComponent(NORTH_WEST)) != null) {
				thePreferredSize = theComponent.getPreferredSize();
				theRow1Height = thePreferredSize.height;
				theCol1Width = (thePreferredSize.width);
			} // *** if *** //

			if ((theComponent = getChildComponent(NORTH_EAST)) != null) {
				thePreferredSize = theComponent.getPreferredSize();

				if (thePreferredSize.height > theRow1Height) {
					theRow1Height = thePreferredSize.height;
				} // *** if *** //
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_WEST)) != null) {
				thePreferredSize = theComponent.getPreferredSize();

				if (thePreferredSize.width > theCol1Width) {
					theCol1Width = thePreferredSize.width;
				} // *** if *** //
			} // *** if *** //

			/* Determine the X position of the second column. */

			theCol2XPos = theLeft + theCol1Width;

			// The gap is added only when column 1 has width. If both westerly components are
			// absent or zero wide, column 2 starts right at the left inset with no leading gap.
			if (theCol1Width > 0) {
				theCol2XPos += getHorizontalGap();
			} // *** if *** //

			/* Determine the Y position of the second row. */

			theRow2YPos = theTop + theRow1Height;

			// The gap is added only when row 1 has height, for the same reason. Empty north
			// quadrants let row 2 start at the top inset.
			if (theRow1Height > 0) {
				theRow2YPos += getVerticalGap();
			} // *** if *** //

			if ((theComponent = getChildComponent(NORTH_WEST)) != null) {
				theComponent.setBounds(theLeft, theTop, theCol1Width, theRow1Height);
			} // *** if *** //

			if ((theComponent = getChildComponent(NORTH_EAST)) != null) {
				// The width is the remainder up to the right inset. For example, a container 300
				// wide with insets 5, a column 1 width of 120 and a gap of 4 gives x = 129 and
				// width 166. The width can go negative when the container is narrower than column
				// 1.
				theComponent.setBounds(
						theCol2XPos, theTop, (theRight - theCol2XPos),
						theRow1Height);
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_WEST)) != null) {
				// The height is the remainder down to the bottom inset, so row 2 stretches to fill
				// any extra vertical space.
				theComponent.setBounds(
						theLeft, theRow2YPos, theCol1Width,
						(theBottom - theRow2YPos));
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_EAST)) != null) {
				theComponent.setBounds(
						theCol2XPos, theRow2YPos, (theRight - theCol2XPos),
						(theBottom - theRow2YPos));
			} // *** if *** //
		} // *** synchronized *** //

		return;
	} // *** layoutContainer( theContainer ) *** //

	/**
	 * Gather the minimum component dimensions for the components in each of the
	 * quadrants and determine the minimum dimension we need to host all
	 * components.
	 *
	 * @param theContainer The container to host the components.
	 * @return The minimum size required to layout all components.
	 */
	@Override
	public Dimension minimumLayoutSize(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			Dimension theComponentSize = null;
			Component theComponent = null;
			final Insets theInsets = theContainer.getInsets();
			int theRow1Height = 0;
			int theRow2Height = 0;
			int theCol1Width = 0;
			int theCol2Width = 0;
			int theLayoutWidth = 0;
			int theLayoutHeight = 0;

			if ((theComponent = getChildComponent(NORTH_WEST)) != null) {
				theComponentSize = theComponent.getMinimumSize();
				theRow1Height = theComponentSize.height;
				theCol1Width = theComponentSize.width;
			} // *** if *** //

			if ((theComponent = getChildComponent(NORTH_EAST)) != null) {
				theComponentSize = theComponent.getMinimumSize();

				if (theComponentSize.height > theRow1Height) {
					theRow1Height = theComponentSize.height;
				} // *** if *** //

				// NE is the first easterly component read, so its width is assigned directly. SE
				// then only widens column 2.
				theCol2Width = theComponentSize.width;
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_WEST)) != null) {
				theComponentSize = theComponent.getMinimumSize();
				// SW is the first southerly component read, so its height is assigned directly. SE
				// then only heightens row 2.
				theRow2Height = theComponentSize.height;

				if (theComponentSize.width > theCol1Width) {
					theCol1Width = theComponentSize.width;
				} // *** if *** //
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_EAST)) != null) {
				theComponentSize = theComponent.getMinimumSize();

				if (theComponentSize.height > theRow2Height) {
					theRow2Height = theComponentSize.height;
				} // *** if *** //

				if (theComponentSize.width > theCol2Width) {
					theCol2Width = theComponentSize.width;
				} // *** if *** //
			} // *** if *** //

			theLayoutWidth = theCol1Width + theCol2Width;
			theLayoutHeight = theRow1Height + theRow2Height;

			// Unlike layoutContainer, a gap is counted only when both rows, or both columns, are
			// non-empty. For example, minimum heights of 20 and 30 with vgap 5 and insets 2 and 2
			// give 59.
			if ((theRow1Height > 0) && (theRow2Height > 0)) {
				theLayoutHeight += getVerticalGap();
			} // *** if *** //

			// With only one column occupied, no horizontal gap is counted.
			if ((theCol1Width > 0) && (theCol2Width > 0)) {
				theLayoutWidth += getHorizontalGap();
			} // *** if *** //

			theLayoutWidth += theInsets.left + theInsets.right;
			theLayoutHeight += theInsets.top + theInsets.bottom;

			final Dimension theLayoutSize = new Dimension(theLayoutWidth, theLayoutHeight);

			return theLayoutSize;
		} // *** synchronized *** //
	} // *** minimumLayoutSize( theContainer ) *** //

	/**
	 * Gather the preferred component dimensions for the components in each of the
	 * quadrants and determine the preferred dimension we need to host all
	 * components.
	 *
	 * @param theContainer The container to host the components.
	 * @return The preferred size required to layout all components.
	 */
	@Override
	public Dimension preferredLayoutSize(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			Dimension theComponentSize = null;
			Component theComponent = null;
			final Insets theInsets = theContainer.getInsets();
			int theRow1Height = 0;
			int theRow2Height = 0;
			int theCol1Width = 0;
			int theCol2Width = 0;
			int theLayoutWidth = 0;
			int theLayoutHeight = 0;

			if ((theComponent = getChildComponent(NORTH_WEST)) != null) {
				theComponentSize = theComponent.getPreferredSize();
				theRow1Height = theComponentSize.height;
				theCol1Width = theComponentSize.width;
			} // *** if *** //

			if ((theComponent = getChildComponent(NORTH_EAST)) != null) {
				theComponentSize = theComponent.getPreferredSize();

				if (theComponentSize.height > theRow1Height) {
					theRow1Height = theComponentSize.height;
				} // *** if *** //

				theCol2Width = theComponentSize.width;
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_WEST)) != null) {
				theComponentSize = theComponent.getPreferredSize();
				theRow2Height = theComponentSize.height;

				if (theComponentSize.width > theCol1Width) {
					theCol1Width = theComponentSize.width;
				} // *** if *** //
			} // *** if *** //

			if ((theComponent = getChildComponent(SOUTH_EAST)) != null) {
				theComponentSize = theComponent.getPreferredSize();

				if (theComponentSize.height > theRow2Height) {
					theRow2Height = theComponentSize.height;
				} // *** if *** //

				if (theComponentSize.width > theCol2Width) {
					theCol2Width = theComponentSize.width;
				} // *** if *** //
			} // *** if *** //

			theLayoutWidth = theCol1Width + theCol2Width;
			theLayoutHeight = theRow1Height + theRow2Height;

			// A gap is counted only when both rows, or both columns, have a non-zero size.
			if ((theRow1Height > 0) && (theRow2Height > 0)) {
				theLayoutHeight += getVerticalGap();
			} // *** if *** //

			if ((theCol1Width > 0) && (theCol2Width > 0)) {
				theLayoutWidth += getHorizontalGap();
			} // *** if *** //

			theLayoutWidth += theInsets.left + theInsets.right;
			theLayoutHeight += theInsets.top + theInsets.bottom;

			final Dimension theLayoutSize = new Dimension(theLayoutWidth, theLayoutHeight);

			return theLayoutSize;
		} // *** synchronized *** //
	} // *** preferredLayoutSize( theContainer ) *** //

	/**
	 * Remove the specified component if it is one of the component being tracked
	 * as having been added to the layout.
	 *
	 * @param theComponent The component to remove.
	 */
	@Override
	public void removeLayoutComponent(final Component theComponent) {
		// Only the first quadrant holding this exact component is cleared. Components that are not
		// tracked are ignored. A null argument throws NullPointerException.
		synchronized (theComponent.getTreeLock()) {
			if (theComponent == northEastComponent) {
				northEastComponent = null;
			} else if (theComponent == northWestComponent) {
				northWestComponent = null;
			} else if (theComponent == southEastComponent) {
				southEastComponent = null;
			} else if (theComponent == southWestComponent) {
				southWestComponent = null;
			} // *** if-else if *** //
		} // *** synchronized *** //

		return;
	} // *** removeLayoutComponent( theComponent ) *** //

	/**
	 * Change the horizontal gap definition. This is the space defined between
	 * components that are in horizontal adjacency.
	 *
	 * @param theHorizontalGap The gap to define in pixels.
	 */
	public void setHorizontalGap(final int theHorizontalGap) {
		horizontalGap = theHorizontalGap;

		return;
	} // *** setHorizontalGap( theHorizontalGap ) *** //

	/**
	 * Change the vertical gap definition. This is the space defined between
	 * components that are in vertical adjacency.
	 *
	 * @param theVerticalGap The gap to define in pixels.
	 */
	public void setVerticalGap(final int theVerticalGap) {
		verticalGap = theVerticalGap;

		return;
	} // *** setVerticalGap( theVerticalGap ) *** //

	/**
	 * Return the class name followed by the horizontal and vertical gap values.
	 *
	 * @return The class name and gap information.
	 * @see Object
	 */
	@Override
	public String toString() {
		return (getClass().getName() + "[hgap=" + horizontalGap + ", vgap=" + verticalGap + "]");
	} // *** toString() *** //

	// //////////////////////////////////////////////////
	// /// Private Methods
	// //////////////////////////////////////////////////

	/**
	 * Return the requested child component if it is currently added to the layout
	 * and is marked as visible.
	 *
	 * @param theConstraint The constraint key for the component required.
	 * @return The associated component that is marked as visible or
	 *         <code>null</code> if
	 *         the component cannot be found or is marked as invisible.
	 */
	private Component getChildComponent(final String theConstraint) {
		Component theChildComponent = null;

		// Identity comparison is enough because every caller in this class passes one of the four
		// constants. An equal string built elsewhere would match no quadrant and give null.
		if (theConstraint == NORTH_EAST) {
			theChildComponent = northEastComponent;
		} else if (theConstraint == NORTH_WEST) {
			theChildComponent = northWestComponent;
		} else if (theConstraint == SOUTH_EAST) {
			theChildComponent = southEastComponent;
		} else if (theConstraint == SOUTH_WEST) {
			theChildComponent = southWestComponent;
		} // *** if-else if ... *** //

		// Invisible components are treated as absent, so every sizing and layout step collapses
		// their row or column as if the quadrant were empty.
		if ((theChildComponent != null) && !theChildComponent.isVisible()) {
			theChildComponent = null;
		} // *** if *** //

		return theChildComponent;
	} // *** getChildComponent( theConstraint ) *** //
} // *** class QuadrantLayout *** //
