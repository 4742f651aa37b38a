package jpdf.printer.swing;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import jpdf.wrap.ViewWrapper;

/**
 * Custom {@link View} which functions as a simple Root View, which wraps
 * a {@link javax.swing.JComponent JComponent}.
 * <p>
 * Classes in this package perform HTML printing using
 * {@link jpdf.printer.text.html.PrintHtmlEditorKit PrintHtmlEditorKit}, which
 * requires a root view.
 */
class ComponentRootView extends ViewWrapper {
	/**
	 * Creates a ComponentRootView
	 * 
	 * @param theComponent
	 *            {@link javax.swing.JComponent JComponent}
	 * @param theViewFactory
	 *            the {@link ViewFactory} used to create the given
	 *            <code>theView</code>.
	 * @param theView
	 *            {@link View}
	 */
	public ComponentRootView(JComponent theComponent, ViewFactory theViewFactory, View theView) {
		// The wrapped view is both the delegate and the single child of this root.
		super(theView);
		hostComponent = theComponent;
		viewFactory = theViewFactory;

		// The child is attached here because setParent on this class always throws, so this root
		// can never be attached below another view.
		theView.setParent(this);
		// The initial size is the child's preferred size; the X value is kept as the width that
		// getPreferredSpan later reports for X_AXIS.
		setSize(theView.getPreferredSpan(X_AXIS), theView.getPreferredSpan(Y_AXIS));
	}// ComponentRootView

	/**
	 * Fields are assigned in the constructor after super(...); their initializers run before the
	 * constructor body, so the assignments are not overwritten.
	 */
	private JComponent hostComponent = null;

	/**
	 * Stored as int, so a fractional width from setSize is truncated, for example 120.7 becomes
	 * 120.
	 */
	private int viewWidth = 0;

	private ViewFactory viewFactory = null;

	/**
	 * Always returns null.
	 * 
	 * @return <code>null</code>.
	 */
	@Override
	public AttributeSet getAttributes() {
		return (null);
	}// getAttributes

	/**
	 * Returns the host component of this View
	 * 
	 * @return The {@link Container} containing this View
	 */
	@Override
	public Container getContainer() {
		return (hostComponent);
	}// getContainer

	/**
	 * Gets the maximum span this view can be rendered in along the given axis.
	 * 
	 * @param theAxis
	 *            one of X_AXIS or Y_AXIS
	 * @return Integer.MAX_VALUE for either axis.
	 */
	@Override
	public float getMaximumSpan(int theAxis) {
		// Integer.MAX_VALUE as a float, so the root never limits the child's growth on either
		// axis.
		return (Integer.MAX_VALUE);
	}// getMaximumSpan

	/**
	 * Gets the preferred size this view can be rendered in along the given axis.
	 * 
	 * @param theAxis
	 *            one of X_AXIS or Y_AXIS
	 * @return The preferred span. For {@link View#X_AXIS X_AXIS} this is the
	 *         requested size from
	 *         {@link #setSize(float, float) setSize(float, float)}, otherwise
	 *         its {@link View#getPreferredSpan(int) View.getPreferredSpan(int)}
	 *         derived from the {@link #TARGET_VIEW TARGET_VIEW}.
	 */
	@Override
	public float getPreferredSpan(int theAxis) {
		float theResult = viewWidth;
		// Width comes from the last setSize, while height always follows the child, so wrapping
		// text can grow taller at a fixed width.
		if (theAxis != X_AXIS) {
			theResult = TARGET_VIEW.getPreferredSpan(theAxis);
		}// if
		return (theResult);
	}// getPreferredSpan

	/**
	 * {@inheritDoc} The ComponentRootView has only one child view.
	 */
	@Override
	public View getView(int theIndex) {
		return (TARGET_VIEW);
	}// getView

	/**
	 * {@inheritDoc} The ComponentRootView has only one child view.
	 */
	@Override
	public int getViewCount() {
		return (1);
	}// getViewCount

	/**
	 * Gets the {@link ViewFactory} used to create this
	 * {@link ComponentRootView}'s wrapped views.
	 * 
	 * @return ViewFactory
	 */
	@Override
	public ViewFactory getViewFactory() {
		return (viewFactory);
	}// getViewFactory

	/**
	 * Calls the {@link #hostComponent}'s revalidate() method without needing to
	 * pass this information up through this view's parent.
	 * 
	 * @param theChildView
	 *            the child View causing this.
	 * @param isWidthChanged
	 *            if width preference has changed
	 * @param isHeightChanged
	 *            if height preference has changed
	 */
	@Override
	public void preferenceChanged(View theChildView, boolean isWidthChanged, boolean isHeightChanged) {
		// Layout changes go straight to the host component, since this root has no parent view to
		// pass them to. A null host would throw here.
		hostComponent.revalidate();
	}// preferenceChanged

	/**
	 * This class cannot have a parent.
	 * 
	 * @throws Error
	 *             always
	 */
	@Override
	public void setParent(View theParent) {
		throw (new Error("The Root View cannot have a parent."));
	}// setParent

	/**
	 * Stores the requested width and passes the size on to the wrapped view.
	 * 
	 * @param theWidth
	 *            float
	 * @param theHeight
	 *            float
	 */
	@Override
	public void setSize(float theWidth, float theHeight) {
		// The width is kept before it is passed on, so getPreferredSpan(X_AXIS) reports the size
		// requested, not the child's own preference.
		viewWidth = (int) theWidth;
		TARGET_VIEW.setSize(theWidth, theHeight);
	}// setSize

}// ComponentRootView
