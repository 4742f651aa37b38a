package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.SwingConstants;

/**
 * This class arranges components in a single horizontal row left to right.
 */
public class RowLayout extends AbstractLayoutManager {
	/** The horizontal alignment to be applied to the component contents. */
	private int horizontalAligment = SwingConstants.CENTER;
	/** The vertical alignment to be applied to the component contents. */
	private int verticalAligment = SwingConstants.CENTER;

	/**
	 * The horizontal gap defining the space to separate components in horizontal
	 * adjacency.
	 */
	private int horizontalGap = 0;

	// ///////////////////////////////////////////////////////////
	// ///// Constructors
	// ///////////////////////////////////////////////////////////

	/**
	 * Create a new RowLayout instance with a default center alignment and no gaps.
	 */
	public RowLayout() {
		this(SwingConstants.CENTER, SwingConstants.CENTER, 0);
	} // *** RowLayout() *** //

	/**
	 * Create a new RowLayout instance with the given horizontal alignment and
	 * no gaps.
	 *
	 * @param theHorizontalAlignment The horizontal alignment value.
	 */
	public RowLayout(final int theHorizontalAlignment) {
		this(theHorizontalAlignment, SwingConstants.CENTER, 0);
	} // *** RowLayout( theHorizontalAlignment )*** //

	/**
	 * Create a new RowLayout instance with the given horizontal alignment and
	 * gap values. The vertical alignment will default to center.
	 *
	 * @param theHorizontalAlignment The horizontal alignment value.
	 * @param theHorizontalGap The horizontal gap to place between
	 *            components.
	 */
	public RowLayout(final int theHorizontalAlignment, final int theHorizontalGap) {
		this(theHorizontalAlignment, SwingConstants.CENTER, theHorizontalGap);
	} // *** RowLayout( theHorizontalAlignment, theHorizontalGap ) *** //

	/**
	 * Create a new RowLayout instance with the given alignment and horizontal gap
	 * values.
	 *
	 * @param theHorizontalAlignment The horizontal alignment value.
	 * @param theVerticalAlignment The vertical alignment value.
	 * @param theHorizontalGap The horizontal gap to place between
	 *            components.
	 */
	public RowLayout(final int theHorizontalAlignment, final int theVerticalAlignment, final int theHorizontalGap) {
		setHorizontalGap(theHorizontalGap);
		setHorizontalAlignment(theHorizontalAlignment);
		setVerticalAlignment(theVerticalAlignment);
	} // *** RowLayout( theHorizontalAlignment, theVerticalAlignment, theHorizontalGap ) *** //

	// ///////////////////////////////////////////////////////////
	// ///// Property Definitions
	// ///////////////////////////////////////////////////////////

	/**
	 * Retrieve the current horizontal alignement setting.
	 *
	 * @return One of the constants
	 *         {@link javax.swing.SwingConstants#LEFT LEFT},
	 *         {@link javax.swing.SwingConstants#CENTER CENTER} or
	 *         {@link javax.swing.SwingConstants#RIGHT RIGHT}
	 *         to indicate what will happen to spare horizontal space.
	 */
	public int getHorizontalAlignment() {
		return horizontalAligment;
	} // *** getHorizontalAlignment() *** //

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
	 * Retrieve the current vertical alignement setting.
	 *
	 * @return One of the constants
	 *         {@link javax.swing.SwingConstants#TOP TOP},
	 *         {@link javax.swing.SwingConstants#CENTER CENTER} or
	 *         {@link javax.swing.SwingConstants#BOTTOM BOTTOM}
	 *         to indicate what will happen to spare vertical space.
	 */
	public int getVerticalAlignment() {
		return verticalAligment;
	} // *** getVerticalAlignment() *** //

	/**
	 * Perform the necessary steps to place the components of the given container
	 * into position based on the rules for this layout.
	 *
	 * @param theContainer The container to be layed out.
	 */
	@Override
	public void layoutContainer(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			final Component[] theComponentList = theContainer.getComponents();
			Dimension thePreferredSize = null;
			final Insets theInsets = theContainer.getInsets();
			// These values can be negative when the insets exceed the container size.
			final int theMaxHeight = theContainer.getHeight() - (theInsets.top + theInsets.bottom);
			final int theMaxWidth = theContainer.getWidth() - (theInsets.left + theInsets.right);
			int theUsedWidth = 0;
			int theRowHeight = 0;

			/*
			 * Size each visible component to its preferred size. A component with a
			 * preferred height of zero gets the full available height instead.
			 */

			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				thePreferredSize = theComponentList[ii].getPreferredSize();

				// A preferred height of zero stretches the component to the full inner height. The
				// row height used for alignment takes that stretched height from it.
				if (thePreferredSize.height == 0) {
					theComponentList[ii].setSize(thePreferredSize.width, theMaxHeight);
				} else {
					theComponentList[ii].setSize(thePreferredSize.width, thePreferredSize.height);
				} // *** if-else *** //

				/* The gap only goes between components, not before the first one. */

				if (theUsedWidth > 0) {
					theUsedWidth += horizontalGap;
				} // *** if *** //

				theUsedWidth += thePreferredSize.width;
				theRowHeight = Math.max(theRowHeight, theComponentList[ii].getHeight());
			} // *** for *** //

			/*
			 * Having allocated the components to use their preferred size if possible
			 * we can now work out the excess width and allocate this as per the
			 * horizontal alignment rules.
			 */

			moveComponents(theComponentList, theInsets, theMaxWidth, theMaxWidth - theUsedWidth, theRowHeight);
		} // *** synchronized *** //

		return;
	} // *** layoutContainer( theContainer ) *** //

	/**
	 * Determine the minimum size of the give container based on its contents.
	 *
	 * @param theContainer The container hosting the components for which the
	 *            minimum
	 *            size is to be calculated.
	 * @return The minimum size of the container allowing for its
	 *         contents and padding.
	 */
	@Override
	public Dimension minimumLayoutSize(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			final Component[] theComponentList = theContainer.getComponents();
			final Dimension theRequiredSize = new Dimension(0, 0);
			Dimension theMinimumSize = null;
			final Insets theInsets = theContainer.getInsets();

			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				theMinimumSize = theComponentList[ii].getMinimumSize();
				theRequiredSize.height = Math.max(theRequiredSize.height, theMinimumSize.height);

				// The gap rule is the same as in layoutContainer: it is added only after some
				// width has been used.
				if (theRequiredSize.width > 0) {
					theRequiredSize.width += horizontalGap;
				} // *** if *** //

				theRequiredSize.width += theMinimumSize.width;
			} // *** for *** //

			theRequiredSize.width += theInsets.left + theInsets.right;
			theRequiredSize.height += theInsets.top + theInsets.bottom;

			return theRequiredSize;
		} // *** synchronized *** //
	} // *** minimumLayoutSize( theContainer ) *** //

	/**
	 * Determine the preferred size of the give container based on its contents.
	 *
	 * @param theContainer The container hosting the components for which the
	 *            preferred
	 *            size is to be calculated.
	 * @return The preferred size of the container allowing for its
	 *         contents and padding.
	 */
	@Override
	public Dimension preferredLayoutSize(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			final Component[] theComponentList = theContainer.getComponents();
			final Dimension theRequiredSize = new Dimension(0, 0);
			Dimension thePreferredSize = null;
			final Insets theInsets = theContainer.getInsets();

			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				thePreferredSize = theComponentList[ii].getPreferredSize();
				theRequiredSize.height = Math.max(theRequiredSize.height, thePreferredSize.height);

				if (theRequiredSize.width > 0) {
					theRequiredSize.width += horizontalGap;
				} // *** if *** //

				theRequiredSize.width += thePreferredSize.width;
			} // *** for *** //

			theRequiredSize.width += theInsets.left + theInsets.right;
			theRequiredSize.height += theInsets.top + theInsets.bottom;

			return theRequiredSize;
		} // *** synchronized *** //
	} // *** preferredLayoutSize( theContainer ) *** //

	// ///////////////////////////////////////////////////////////
	// ///// Property Definitions
	// ///////////////////////////////////////////////////////////

	/**
	 * Set the horizontal alignment to be applied to the components
	 * to be added to the container.
	 *
	 * @param theAlignment One of the field values
	 *            {@link SwingConstants#LEFT LEFT},
	 *            {@link SwingConstants#RIGHT RIGHT} or
	 *            {@link SwingConstants#CENTER CENTER}
	 *            to indicate the alignment from the left side of the container.
	 */
	public void setHorizontalAlignment(final int theAlignment) {
		horizontalAligment = theAlignment;

		return;
	} // *** setHorizontalAlignment( theAlignment ) *** //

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
	 * Set the vertical alignment to be applied to the components
	 * to be added to the container.
	 *
	 * @param theAlignment One of the field values
	 *            {@link SwingConstants#TOP TOP},
	 *            {@link SwingConstants#BOTTOM BOTTOM} or
	 *            {@link SwingConstants#CENTER CENTER} to
	 *            indicate the alignment from the top of the container.
	 */
	public void setVerticalAlignment(final int theAlignment) {
		verticalAligment = theAlignment;

		return;
	} // *** setVerticalAlignment( theAlignment ) *** //

	/**
	 * Return the class name followed by the horizontal gap and alignment
	 * values.
	 *
	 * @return The class name and constraint information.
	 */
	@Override
	public String toString() {
		String theAlignmentString = null;

		// Alignments other than LEFT, RIGHT or CENTER leave the string null, so the text reads
		// "null" after the gap value.
		switch (getHorizontalAlignment()) {
		case SwingConstants.LEFT:
			theAlignmentString = ",halign=left";
			break;

		case SwingConstants.RIGHT:
			theAlignmentString = ",halign=right";
			break;

		case SwingConstants.CENTER:
			theAlignmentString = ",halign=center";
			break;
		} // *** switch *** //

		return getClass().getName() + "[hgap=" + getHorizontalGap() + theAlignmentString + "]";
	} // *** toString() *** //

	// ///////////////////////////////////////////////////////////
	// ///// Protected Definitions
	// ///////////////////////////////////////////////////////////

	/**
	 * Reposition the visible components in the list to finalise their location
	 * according to the horizontal and vertical alignment.
	 *
	 * @param theComponentList The table of components to be repositioned.
	 * @param theContainerInsets The space around the edges of the container.
	 * @param theTotalWidth The total width available to the row.
	 * @param theExcessWidth The excess (or deficit) required for all
	 *            components to be
	 *            placed at their preferred size.
	 * @param theRowHeight The height of the tallest component in the row.
	 */
	protected void moveComponents(
			final Component[] theComponentList,
			final Insets theContainerInsets,
			final int theTotalWidth,
			final int theExcessWidth,
			final int theRowHeight) {
		Component theComponent = null;
		final Dimension theComponentSize = new Dimension();
		final int theVerticalAlignment = getVerticalAlignment();
		final int theStartXPos = theContainerInsets.left;
		final int theStartYPos = theContainerInsets.top;
		int theXPos = 0;
		int theYPos = 0;

		// For any horizontal alignment other than the three handled, the x position stays 0 and
		// ignores the left inset.
		switch (getHorizontalAlignment()) {
		case SwingConstants.CENTER:
			theXPos = theStartXPos + (theExcessWidth / 2);
			break;

		case SwingConstants.LEFT:
			theXPos = theStartXPos;
			break;

		case SwingConstants.RIGHT:
			theXPos = theStartXPos + theExcessWidth;
			break;
		} // *** switch *** //

		/*
		 * If this is a vertical top alignment then we have no reason to do anything
		 * beyond simply place the component on the y position to start at.
		 */

		if (theVerticalAlignment == SwingConstants.TOP) {
			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				theComponentList[ii].getSize(theComponentSize);
				theComponentList[ii].setLocation(theXPos, theStartYPos);
				// The gap is added after every placed component. The trailing gap is never used
				// because nothing follows the last one.
				theXPos += theComponentSize.width + horizontalGap;
			} // *** for *** //

			return;
		} // *** if *** //

		if (theVerticalAlignment == SwingConstants.BOTTOM) {
			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				theComponentList[ii].getSize(theComponentSize);
				// The component's bottom edge lines up with the tallest component's bottom edge.
				// The components set to full height earlier, when their preferred height was zero,
				// are included in the row height and start at the top inset.
				theYPos = theStartYPos + (theRowHeight - theComponentSize.height);
				theComponentList[ii].setLocation(theXPos, theYPos);
				theXPos += theComponentSize.width + horizontalGap;
			} // *** for *** //

			return;
		} // *** if *** //

		// Any vertical alignment other than TOP or BOTTOM, including CENTER, centres each
		// component within the row height. Odd leftovers round toward zero, so an extra pixel ends
		// up below.
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (!theComponentList[ii].isVisible()) {
				continue;
			} // *** if *** //

			theComponentList[ii].getSize(theComponentSize);
			theYPos = theStartYPos + ((theRowHeight - theComponentSize.height) / 2);
			theComponentList[ii].setLocation(theXPos, theYPos);
			theXPos += theComponentSize.width + horizontalGap;
		} // *** for *** //

		return;
	} // *** moveComponents( theComponentList, theContainerInsets, theTotalWidth, theExcessWidth, theRowHeight ) *** //
} // *** class RowLayout *** //
