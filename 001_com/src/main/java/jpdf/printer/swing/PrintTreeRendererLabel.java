package jpdf.printer.swing;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.tree.TreeCellRenderer;

import priritec.system.constant.SystemConstant;

/**
 * The <CODE>PrintTreeRendererLabel</CODE> is used as tree rendered for tree components.
 */
public class PrintTreeRendererLabel extends JLabel implements TreeCellRenderer {
	// Internal Class Implementation
	private class PrintLabelUI extends BasicLabelUI {
		/* (non-Javadoc)
		 * @see javax.swing.plaf.basic.BasicLabelUI#layoutCL(javax.swing.JLabel, java.awt.FontMetrics, java.lang.String, javax.swing.Icon, java.awt.Rectangle, java.awt.Rectangle, java.awt.Rectangle)
		 */
		protected String layoutCL(
            JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
            Rectangle theViewRect, Rectangle theIconRect, Rectangle theTextRect
        ) {
			// While paint is running, metrics come from the print graphics instead of the screen
			// metrics passed in, so the layout matches the device the text is drawn on.
			if (PrintTreeRendererLabel.this.paintGraphics != null)
				theFontMetrics = PrintTreeRendererLabel.this.paintGraphics.getFontMetrics(theLabel.getFont());
			return SwingUtilities.layoutCompoundLabel(
				theLabel,
				theFontMetrics,
				theText,
				theIcon,
				theLabel.getVerticalAlignment(),
				theLabel.getHorizontalAlignment(),
				theLabel.getVerticalTextPosition(),
				theLabel.getHorizontalTextPosition(),
				theViewRect,
				theIconRect,
				theTextRect,
				theLabel.getIconTextGap()
			);
		}
	}
	/******************************************************************************
	 * Instance Variables
	 ******************************************************************************/
	private static final boolean PAINT_TARGET = SystemConstant.RUNNING_VM_1_4;
	
	/**
	 * Must be a JLabel that also implements TreeCellRenderer; the constructor enforces this and
	 * rejects any other label.
	 */
	protected final JLabel TARGET;
	protected final Insets VIEW_INSETS = new Insets(0,0,0,0);
	
	/**
	 * Non-null only during super.paint in the non-PAINT_TARGET branch; the inner UI reads it to
	 * pick its font metrics.
	 */
	private Graphics paintGraphics = null;
	
	/******************************************************************************
	 * Constructors
	 ******************************************************************************/
	/**
	 * Constructs a new PrintTreeRendererLabel target Label.
	 * 
	 * @param theTarget the target tree label; must also implement the
	 * <code>TreeCellRenderer</code> interface
	 */
	public PrintTreeRendererLabel(JLabel theTarget) {
		// Checked here so the later cast to TreeCellRenderer in getTreeCellRendererComponent
		// cannot fail.
		if (theTarget instanceof TreeCellRenderer) {
			TARGET = theTarget;
		}
		else {
			// The given Label is no TreeCellRenderer.
			String theMsg = "The given Label is not a Tree Cell Renderer.";
			throw new IllegalArgumentException(theMsg);
		}
	}

	/******************************************************************************
	 * from class TreeCellRenderer
	 ******************************************************************************/
	/**
	 * The painting is done on the same way as for the printer components.
	 * Therefore NO! call here super.getTreeCellRendererComponent
	 * Copy all important properties from the target to the temporary label and render
	 * this label not important.
	 */
	public Component getTreeCellRendererComponent(
		JTree theTree,
		Object theNodeValue,
		boolean isSelected,
		boolean isExpanded,
		boolean isLeafNode,
		int theRowIndex,
		boolean isFocused
	) {
		JLabel theTargetRenderer = null;

		// The target renderer must return a JLabel; any other component type ends in a
		// ClassCastException.
		theTargetRenderer = (JLabel) ((TreeCellRenderer) TARGET).getTreeCellRendererComponent(
			theTree,
			theNodeValue,
			isSelected,
			isExpanded,
			isLeafNode,
			theRowIndex,
			isFocused
		);
		// Only visible properties are copied onto this label, and this label is returned instead
		// of the target, so painting always goes through paint below.
		SwingPropertyCopier.copyLabelVisibleProperties(theTargetRenderer, this);
			
		return this;
	}

	/******************************************************************************
	 * from class JLabel
	 ******************************************************************************/
	/**
	 * Overwritten to paint the TreeCellRenderer not on the usual swing way but on printer components way.
	 * Only needed as part of printer components.
	 * 
	 * @param theGraphics The current print graphics.
	 */
	public void paint(Graphics theGraphics) {
		// If the rendered label is longer than the width of
		// this label, then adjust the
		// graphics to avoid clipping to the original size
		// of the label.
		prepareToPaint(theGraphics);

		// When PAINT_TARGET is set, the target is resized to this label and paints itself;
		// otherwise this label paints through its own PrintLabelUI.
		if (PAINT_TARGET) {
			// PaintTreeRenderLabel paint of TARGET label.
			TARGET.setSize(getWidth(), getHeight());
			TARGET.paint(theGraphics);
		}
		else {
			// PaintTreeRenderLabel call the super.paint
			paintGraphics = theGraphics;

			super.paint(theGraphics);
			
			// Reset after painting so later layouts outside paint fall back to the metrics Swing
			// passes in.
			paintGraphics = null;
		}
	}
	
	public void updateUI() {
		// The private PrintLabelUI, which reads paintGraphics, is installed only when PAINT_TARGET
		// is false, matching the branch in paint that sets that field.
		if (PAINT_TARGET) {
			// PaintTreeRenderLabel Extending label UI
			super.updateUI();
			
		} else {
			// PaintTreeRenderLabel New Label UI
			setUI(new PrintLabelUI());
		}
	}

	/******************************************************************************
	 * Helper Methods
	 ******************************************************************************/
	/**
	 * If the rendered label is longer than the width of
	 * this label, then adjust the graphics to avoid clipping
	 * to the original size of the label.
	 * 
	 * @param theGraphics The current print graphics
	 */
	protected void prepareToPaint(Graphics theGraphics) {
		Rectangle theClipRegion = null;
		String theText = getText();
		Insets theInsets = null;
		Icon theIcon = null;
		int theWidth = 0;

		// A null text leaves the size and the clip unchanged.
		if (theText != null) {
			// We measure the preferred width in this way,
			// rather than getPreferredSize, because we
			// are interested in the width if this component
			// is unconstrained. This may be bigger than
			// the preferred size.

			theInsets = TARGET.getInsets(VIEW_INSETS);

			// Example: insets 2+2, a 16-pixel icon with a gap of 4, and text 50 pixels wide give
			// 4+20+50+4 = 78.
			theWidth = theInsets.left + theInsets.right;

			theIcon = TARGET.getIcon();

			if (theIcon != null)
				theWidth += TARGET.getIconTextGap() + theIcon.getIconWidth();

			theWidth += theGraphics.getFontMetrics(getFont()).stringWidth(theText);

			// Four extra pixels of slack are added on top of the measured width.
			theWidth += 4;

			// The label is resized whenever the measured width differs from its current width,
			// whether it is larger or smaller.
			if (theWidth != getWidth()) {
				// getClipBounds returns null when no clip is set, so this step needs a clipped
				// graphics.
				theClipRegion = theGraphics.getClipBounds();
				theClipRegion.width = theWidth;
				theGraphics.setClip(theClipRegion);
				setSize(theWidth, getHeight());
			}
		}
	}
}
