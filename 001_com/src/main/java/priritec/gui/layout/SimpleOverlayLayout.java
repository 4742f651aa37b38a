package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * This layout simply places every visible component at the top left of the
 * container with a size returned by the component itself.
 *
 *         <p>
 * <b>Configurability</b><br>
 * This layout makes no provision for gaps.
 * </p>
 *
 *
 * <!-- Method-Survey-Item-Markup -->
 * <table width="100%" border="0" cellspacing="0" cellpadding="0">
 * <!-- [EA] -->
 * <tr>
 * <td valign="top" width="1%"><a href="#addLayoutComponent(String, Component)">addLayoutComponent(String, Component)</a></td>
 * <td>Ignore the added component.</td>
 * </tr>
 * <!-- \[EA\] -->
 * <!-- [LO] -->
 * <tr>
 * <td valign="top" width="1%"><a href="#layoutContainer(Container)">layoutContainer(Container)</a></td>
 * <td>Layout all visible components at the top left of the container with their preferred size.</td>
 * </tr>
 * <!-- \[LO\] -->
 * <!-- [MI] -->
 * <tr>
 * <td valign="top" width="1%"><a href="#minimumLayoutSize(Container)">minimumLayoutSize(Container)</a></td>
 * <td>Return zero for both desired values.</td>
 * </tr>
 * <!-- \[MI\] -->
 * <!-- [PR] -->
 * <tr>
 * <td valign="top" width="1%"><a href="#preferredLayoutSize(Container)">preferredLayoutSize(Container)</a></td>
 * <td>Return the maximum preferred value of all visible components.</td>
 * </tr>
 * <!-- \[PR\] -->
 * <!-- [RE] -->
 * <tr>
 * <td valign="top" width="1%"><a href="#removeLayoutComponent(Component)">removeLayoutComponent(Component)</a></td>
 * <td>Ignore the removal.</td>
 * </tr>
 * <!-- \[RE\] -->
 * <!-- End-Method-Survey-Item-Markup -->
 * </table>
 */
public class SimpleOverlayLayout implements LayoutManager, Serializable {

	private static final long serialVersionUID = 160L;

	/** Create a new SimpleOverlayLayout instance. */
	public SimpleOverlayLayout() {
		super();
	} // *** SimpleOverlayLayout() *** //

	/**
	 * Ignore the added component.
	 *
	 * @see LayoutManager
	 */
	@Override
	public void addLayoutComponent(final String theName, final Component theComponent) {}

	/**
	 * Layout all visible components at the top left of the container
	 * with their preferred size. If one of component is wider than the
	 * container's inside width then the width is shrunk to that value.
	 *
	 * @see LayoutManager
	 * @see Component#setBounds(int, int, int, int)
	 * @see Component#getPreferredSize()
	 */
	@Override
	public void layoutContainer(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			final Component[] theComponentList = theContainer.getComponents();
			Dimension thePreferredSize = null;
			final Insets theInsets = theContainer.getInsets();
			final int theMaxWidth = theContainer.getWidth() - (theInsets.left + theInsets.right);

			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				thePreferredSize = theComponentList[ii].getPreferredSize();

				// Only the width is clamped to the inner width. The height stays at its preferred
				// value even when it is taller than the container. A negative inner width gives
				// negative widths.
				if (thePreferredSize.width > theMaxWidth) {
					thePreferredSize.width = theMaxWidth;
				} // *** if *** //

				// Every component gets the same origin, so later components in the list are placed
				// over earlier ones.
				theComponentList[ii].setBounds(
						theInsets.left, theInsets.top, thePreferredSize.width,
						thePreferredSize.height);
			} // *** for *** //
		} // *** synchronized *** //

		return;
	} // *** layoutContainer( theContainer ) *** //

	/**
	 * Return zero for both desired values.
	 *
	 * @see LayoutManager
	 * @see Dimension
	 */
	@Override
	public Dimension minimumLayoutSize(final Container theContainer) {
		// The minimum ignores both the components and the insets, so the container may be shrunk
		// to nothing.
		return new Dimension(0, 0);
	} // *** minimumLayoutSize( theContainer ) *** //

	/**
	 * Return the maximum preferred value of all visible components.
	 *
	 * @see LayoutManager
	 * @see Dimension
	 * @see Component#getPreferredSize()
	 */
	@Override
	public Dimension preferredLayoutSize(final Container theContainer) {
		synchronized (theContainer.getTreeLock()) {
			final Component[] theComponentList = theContainer.getComponents();
			Dimension thePreferredSize = null;
			final Insets theInsets = theContainer.getInsets();
			int theMaxWidth = 0;
			int theMaxHeight = 0;

			for (int ii = 0; ii < theComponentList.length; ii++) {
				if (!theComponentList[ii].isVisible()) {
					continue;
				} // *** if *** //

				thePreferredSize = theComponentList[ii].getPreferredSize();

				if (thePreferredSize.width > theMaxWidth) {
					theMaxWidth = thePreferredSize.width;
				} // *** if *** //

				if (thePreferredSize.height > theMaxHeight) {
					theMaxHeight = thePreferredSize.height;
				} // *** if *** //
			} // *** for *** //

			// The insets are added once to the largest width and the largest height, which may
			// come from different components. For example, 100x20 and 40x60 with insets of 2 on
			// every side give 104x64.
			thePreferredSize = new Dimension(
					theMaxWidth + theInsets.left + theInsets.right,
					theMaxHeight + theInsets.top + theInsets.bottom);

			return thePreferredSize;
		} // *** synchronized *** //
	} // *** preferredLayoutSize( theContainer ) *** //

	/**
	 * Ignore the removal.
	 *
	 * @see LayoutManager
	 */
	@Override
	public void removeLayoutComponent(final Component theComponent) {}
} // *** class SimpleOverlayLayout *** //
