package jpdf.printer.swing;

/**
 * {@link PrintLabel} which uses {@link PrintNoClipLabelUI} so that
 * {@link #getText() Text} which is too large for its width is not clipped.
 */
public class NoClipPrintLabel extends PrintLabel {
	/**
	 * Creates a NoClipPrintLabel
	 */
	public NoClipPrintLabel() {
	}// NoClipPrintLabel

	/**
	 * Creates a NoClipPrintLabel using the given <code>theText</code>
	 */
	public NoClipPrintLabel(String theText) {
		super(theText);
	}// NoClipPrintLabel

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateUI() {
		// Every UI update installs the shared no clip UI, so a look and feel change cannot replace
		// it.
		setUI(PrintNoClipLabelUI.SINGLETON);
	}// updateUI

}// NoClipPrintLabel
