package jpdf.printer.swing;

import java.awt.Rectangle;

/**
 * {@link PrintLabel} which ignores property change events (except for
 * "text"), repaints and validation.
 */
public class PrintCellRenderer extends PrintLabel {

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>boolean</code>
	 * @param theNewValue
	 *            <code>boolean</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, boolean theOldValue, boolean theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>char</code>
	 * @param theNewValue
	 *            <code>char</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, char theOldValue, char theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>short</code>
	 * @param theNewValue
	 *            <code>short</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, short theOldValue, short theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>int</code>
	 * @param theNewValue
	 *            <code>int</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, int theOldValue, int theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>long</code>
	 * @param theNewValue
	 *            <code>long</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, long theOldValue, long theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>float</code>
	 * @param theNewValue
	 *            <code>float</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, float theOldValue, float theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Ignores event.
	 * <p>
	 * 
	 * @param theOldValue
	 *            <code>double</code>
	 * @param theNewValue
	 *            <code>double</code>
	 */
	@Override
	public void firePropertyChange(String propertyName, double theOldValue, double theNewValue) {
		// Ignore
	}// firePropertyChange

	/**
	 * Overridden, yet empty.
	 * <p>
	 */
	@Override
	public void invalidate() {
	}// invalidate

	/**
	 * Overridden, yet empty.
	 * <p>
	 * 
	 * @param theUpdateTime
	 *            <code>long</code>
	 * @param theX
	 *            <code>int</code>
	 * @param theY
	 *            <code>int</code>
	 * @param theWidth
	 *            <code>int</code>
	 * @param theHeight
	 *            <code>int</code>
	 */
	@Override
	public void repaint(long theUpdateTime, int theX, int theY, int theWidth, int theHeight) {
	}// repaint

	/**
	 * Overridden, yet empty.
	 * <p>
	 * 
	 * @param theRectangle
	 *            {@link Rectangle}
	 */
	@Override
	public void repaint(Rectangle theRectangle) {
	}// repaint

	/**
	 * Overridden, yet empty.
	 * <p>
	 */
	@Override
	public void repaint() {
	}// repaint

	/**
	 * Overridden, yet empty.
	 * <p>
	 */
	@Override
	public void revalidate() {
	}// revalidate

	/**
	 * Overridden, yet empty.
	 * <p>
	 */
	@Override
	public void validate() {
	}// validate

	/**
	 * Only forwards events for the "text" property; all others are ignored.
	 * <p>
	 * 
	 * @param theOldValue
	 *            {@link Object}
	 * @param theNewValue
	 *            {@link Object}
	 */
	@Override
	protected void firePropertyChange(String thePropertyName, Object theOldValue, Object theNewValue) {
		// Comparison uses reference identity, so only an interned "text" name, as a string literal
		// is, passes. All other Object property events are dropped, together with all primitive
		// ones.
		if (thePropertyName == "text") {
			super.firePropertyChange(thePropertyName, theOldValue, theNewValue);
		}// if
	}// firePropertyChange

}// PrintCellRenderer
