package jpdf.printer.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.tree.DefaultTreeCellRenderer;

import jpdf.wrap.DefaultTreeCellRendererWrapper;

import priritec.gui.plaf.PlafPainter;

/**
 * Contains a collection of "print ready" components.
 */
class Rep4
{
	/**
	 * Replacement class for <code>javax.swing.JButton</code> during
	 * printing.
	 */
	public static class PrintButton4 extends JButton
	{
		/**
		 * Builds a printable copy of a button by taking its visible properties; the Graphics
		 * argument is not used here.
		 */
		public PrintButton4(JButton theOriginalButton, Graphics theGraphics)
		{
			SwingPropertyCopier.copyButtonVisibleProperties(theOriginalButton,
			                                                this);

			// Runs after the property copy, so a preferred size is only taken from the original
			// when this copy has none set by then.
			PrintSwingUtility.setPreferredSizeIfNotSet(theOriginalButton,
			                                           this,
			                                           0);
		}

		/**
		 * Trims 2 pixels from each horizontal inset wider than 4, so left 6 becomes 4; insets of 4
		 * or less are left as they are.
		 */
		public Insets getInsets()
		{
			Insets theInsets = super.getInsets();

			// Remove 2 pixels from an inset wider than 4 pixels...
			if (theInsets.left > 4) theInsets.left -= 2;

			// Remove 2 pixels from an inset wider than 4 pixels...
			if (theInsets.right > 4) theInsets.right -= 2;

			return theInsets;
		}
	}

	/**
	 * Replacement class for <code>javax.swing.JCheckBox</code> during
	 * printing.
	 */
	public static class PrintCheckBox4 extends JCheckBox
	{
		/**
		 * Copies the check box properties, lets the look-and-feel painter prepare it for printing,
		 * then takes the original's preferred size if none is set.
		 */
		public PrintCheckBox4(JCheckBox theOriginalCheckBox, Graphics theGraphics)
		{
			SwingPropertyCopier.copyCheckBoxVisibleProperties(theOriginalCheckBox,
			                                                  this);

			PlafPainter.getPlafPainter().prepareToPrint(this);

			PrintSwingUtility.setPreferredSizeIfNotSet(theOriginalCheckBox,
			                                           this,
			                                           0);
		}

		/**
		 * Unlike the button, the test here is 4 or more, so an inset of exactly 4 becomes 2.
		 */
		public Insets getInsets()
		{
			Insets theInsets = super.getInsets();

			// Remove 2 pixels from an inset of at least 4 pixels...
			if (theInsets.left >= 4) theInsets.left -= 2;

			// Remove 2 pixels from an inset of at least 4 pixels...
			if (theInsets.right >= 4) theInsets.right -= 2;

			return theInsets;
		}
	}

	/**
	 * Replacement UI for class PrintLabel4, which lays out the label
	 * using the label's own font metrics.
	 */
	private static class PrintLabel4UI extends BasicLabelUI
	{
		/**
		 * The metrics passed in are replaced by the label's own, so a PrintLabel4 lays out with
		 * the metrics taken from the print Graphics.
		 */
		protected String layoutCL(JLabel theLabel,
		                          FontMetrics theFontMetrics,
		                          String theText,
		                          Icon theIcon,
		                          Rectangle theViewRect,
		                          Rectangle theIconRect,
		                          Rectangle theTextRect)
		{
			// The supplied FontMetrics is ignored; the label's own
			// FontMetrics is retrieved here instead...

			theFontMetrics = theLabel.getFontMetrics(theLabel.getFont());

			// Alignment, text position and icon gap are all read from the label, so the rectangles
			// passed in are filled from its current settings.
			return SwingUtilities.layoutCompoundLabel(theLabel,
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
			                                          theLabel.getIconTextGap());
		}
	}

	/**
	 * Replacement class for <code>javax.swing.JLabel</code> during
	 * printing.
	 */
	public static class PrintLabel4 extends JLabel
	{
		/**
		 * Metrics from the print Graphics for the original label's font; once set, every font
		 * passed to getFontMetrics gets these.
		 */
		private final FontMetrics FONT_METRICS;

		/**
		 * The metrics are fixed at construction, so later font changes to this label do not change
		 * its text measurement.
		 */
		public PrintLabel4(JLabel theOriginalLabel, Graphics theGraphics)
		{
			FONT_METRICS = theGraphics.getFontMetrics(theOriginalLabel.getFont());

			SwingPropertyCopier.copyLabelVisibleProperties(theOriginalLabel,
			                                               this);
		}

		/**
		 * While the JLabel constructor runs, this final field is still null, so the superclass
		 * metrics are used until it is assigned.
		 */
		public FontMetrics getFontMetrics(Font theFont)
		{
			// The font metrics are not yet assigned while the superclass
			// constructor runs...
			return (FONT_METRICS == null ? super.getFontMetrics(theFont) :
			                               FONT_METRICS);
		}

		/**
		 * Called by the JLabel constructor as well, so the print UI is in place before any
		 * property is copied.
		 */
		public void updateUI()
		{
			setUI(new PrintLabel4UI());
		}
	}

	/**
	 * Replacement class for <code>javax.swing.DefaultListCellRenderer</code> during
	 * printing.
	 */
	public static class PrintListCellRenderer4 extends DefaultListCellRenderer
	{
		/**
		 * No null guard on this field, unlike PrintLabel4; a call during the superclass
		 * constructor returns null.
		 */
		private final FontMetrics FONT_METRICS;

		/**
		 * Only the original's font is used, to get the print metrics; no other property is copied.
		 */
		public PrintListCellRenderer4(JLabel theOriginalRenderer, Graphics theGraphics)
		{
			FONT_METRICS = theGraphics.getFontMetrics(theOriginalRenderer.getFont());
		}

		public FontMetrics getFontMetrics(Font theFont)
		{
			return FONT_METRICS;
		}

		public void updateUI()
		{
			setUI(new PrintLabel4UI());
		}
	}

	/**
	 * Replacement class for <code>javax.swing.JRadioButton</code> during
	 * printing.
	 */
	public static class PrintRadioButton4 extends JRadioButton
	{
		public PrintRadioButton4(JRadioButton theOriginalRadioButton, Graphics theGraphics)
		{
			SwingPropertyCopier.copyButtonVisibleProperties(theOriginalRadioButton,
			                                                this);

			PrintSwingUtility.setPreferredSizeIfNotSet(theOriginalRadioButton,
			                                           this,
			                                           0);
		}

		public Insets getInsets()
		{
			Insets theInsets = super.getInsets();

			// Remove 2 pixels from an inset of at least 4 pixels...
			if (theInsets.left >= 4) theInsets.left -= 2;

			// Remove 2 pixels from an inset of at least 4 pixels...
			if (theInsets.right >= 4) theInsets.right -= 2;

			return theInsets;
		}
	}

	/**
	 * Replacement class for <code>javax.swing.JToggleButton</code> during
	 * printing.
	 */
	public static class PrintToggleButton4 extends JToggleButton
	{

		public PrintToggleButton4(JToggleButton theOriginalButton, Graphics theGraphics)
		{
			SwingPropertyCopier.copyButtonVisibleProperties(theOriginalButton,
			                                                this);

			PrintSwingUtility.setPreferredSizeIfNotSet(theOriginalButton,
			                                           this,
			                                           0);
		}

		public Insets getInsets()
		{
			Insets theInsets = super.getInsets();

			// Remove 2 pixels from an inset wider than 4 pixels...
			if (theInsets.left > 4) theInsets.left -= 2;

			// Remove 2 pixels from an inset wider than 4 pixels...
			if (theInsets.right > 4) theInsets.right -= 2;

			return theInsets;
		}
	}

	/**
	 * Renderer for printing JTree components.
	 */
	public static class PrintTreeCellRenderer4 extends DefaultTreeCellRendererWrapper
	        implements TreeCellPrintRenderer
	{
		private final Insets VIEW_INSETS = new Insets(0, 0, 0, 0);

		/**
		 * The width available on the print page.
		 */
		private int availableWidthOnPage = 0;

		/**
		 * The print scale factor.
		 */
		private float printScaleFactor = 1.0f;

		/**
		 * All painting and renderer lookups are sent to the wrapped renderer.
		 */
		public PrintTreeCellRenderer4(DefaultTreeCellRenderer theTarget)
		{
			super(theTarget);
		}

		public Component getTreeCellRendererComponent(JTree theTree,
		                                              Object theNodeValue,
		                                              boolean isSelected,
		                                              boolean isExpanded,
		                                              boolean isLeafNode,
		                                              int theRowIndex,
		                                              boolean isFocused)
		{
			// This simply passes the task on down to the renderer we are
			// wrapping (custom renderer), and then returns that as the cell
			// renderer, unless it is an HTML-enabled renderer...

			DefaultTreeCellRenderer theTargetRenderer = null;
			// The wrapper only returns itself when the wrapped renderer is a
			// DefaultTreeCellRenderer with no HTML view.
			Component theRendererComponent = null;

			// This simply fetches the renderer we wrap...
			theRendererComponent =
			        TARGET_TREE_CELL_RENDERER.getTreeCellRendererComponent(theTree,
			                                                               theNodeValue,
			                                                               isSelected,
			                                                               isExpanded,
			                                                               isLeafNode,
			                                                               theRowIndex,
			                                                               isFocused);

			// If the renderer we are wrapping is not a DefaultTreeCellRenderer,
			// we look no further - put up our hands and surrender - returning
			// the wrapped renderer as the cell renderer...

			if (theRendererComponent instanceof DefaultTreeCellRenderer == false)
			{
				return theRendererComponent;
			}

			theTargetRenderer = (DefaultTreeCellRenderer)theRendererComponent;

			// If the target renderer sets the HTML client property, we surrender
			// again and return the wrapped renderer as the cell renderer...

			if (theTargetRenderer.getClientProperty("html") != null)
			{
				// An HTML renderer is returned unchanged, so paint and adjustWidth below never run
				// for it.
				return theRendererComponent;
			}
			else
			{
				// Return ourself as the tree cell renderer...
				return this;
			}
		}

		/**
		 * Before painting, measures the text with the print Graphics and resizes and clips the
		 * wrapped renderer to that width.
		 */
		public void paint(Graphics theGraphics)
		{
			String theText = TARGET_TREE_CELL_RENDERER.getText();
			Insets theInsets = null;
			Icon theIcon = null;
			int theWidth = 0;

			if (theText != null)
			{
				// Work out the required width of the cell, as indicated by the text,
				// icon and insets...

				theInsets = TARGET_TREE_CELL_RENDERER.getInsets(VIEW_INSETS);
				// Empty insets object is passed in and reused, so no new Insets is allocated on
				// each paint.
				theWidth = theInsets.left + theInsets.right;

				// Get the icon (enabled or disabled)...
				theIcon = (TARGET_TREE_CELL_RENDERER.isEnabled() ? TARGET_TREE_CELL_RENDERER.getIcon() :
				                                                   TARGET_TREE_CELL_RENDERER.getDisabledIcon());

				// If the icon exists, include it and the icon gap in the required size
				if (theIcon != null)
				{
					// Only an icon that is present adds its width and the gap; a cell with no text
					// skips the whole sizing step.
					theWidth += TARGET_TREE_CELL_RENDERER.getIconTextGap() + theIcon.getIconWidth();
				}

				// Add the length of the text...
				theWidth += theGraphics.getFontMetrics(TARGET_TREE_CELL_RENDERER.getFont()).stringWidth(theText);

				// Add a margin of 4 pixels...
				theWidth = theWidth + 4;

				// If there is something to do, make the adjustment...
				if (theWidth != getWidth())
				{
					// Skipped when the measured width already equals this component's width.
					adjustWidth(theGraphics,
					            TARGET_TREE_CELL_RENDERER,
					            theWidth,
					            getAvailableWidthOnPage(),
					            getPrintScaleFactor());
				}
			}

			TARGET_TREE_CELL_RENDERER.paint(theGraphics);
		}

		public void setPrintParameters(int theAvailableWidthOnPage,
		                               float thePrintScaleFactor)
		{
			availableWidthOnPage = theAvailableWidthOnPage;
			printScaleFactor = thePrintScaleFactor;
		}

		private int getAvailableWidthOnPage()
		{
			return availableWidthOnPage;
		}

		private float getPrintScaleFactor()
		{
			return printScaleFactor;
		}

		/**
		 * Sets the renderer's width and shrinks the clip so that text past the page edge is not
		 * drawn.
		 */
		private static void adjustWidth(Graphics theGraphics,
		                                DefaultTreeCellRenderer theRenderer,
		                                int theWidth,
		                                int theAvailableWidthOnPage,
		                                float theScaleFactor)
		{
			Rectangle theClipRegion = theGraphics.getClipBounds();
			int theScaledWidth = theWidth;
			int theRequiredWidth = 0;
			int theStartX = theRenderer.getX();

			// Scale the x coordinate and width by the print scale factor,
			// while taking into account rounding errors introduced by
			// casting the float resulting from arithmetic to int...

			if (theScaleFactor != 1.0)
			{
				// Adding 0.9 before truncation rounds up all but the smallest fraction; width 100
				// at scale 0.75 gives 75, and 101 gives 76.
				theScaledWidth = (int)((theWidth * theScaleFactor) + 0.9);
				theStartX = (int)((theStartX * theScaleFactor) + 0.9);
			}

			// Work out the required width of the cell...
			theRequiredWidth = theStartX + theScaledWidth;

			// Only a clip that starts at the left edge, x at most 1, is cut back to the page;
			// otherwise the clip covers the full unscaled width.
			if (theRequiredWidth > theAvailableWidthOnPage && theClipRegion.getX() <= 1.0)
			{
				// Work out the clip width, adjusting for the scaling factor, and
				// taking into account rounding errors introduced by casting the
				// float resulting from arithmetic to int...

				theClipRegion.width = theAvailableWidthOnPage - theStartX;

				if (theScaleFactor != 1.0)
				{
					// Turns the page-space width back into unscaled space; 60 pixels left at scale
					// 0.75 gives a clip width of 80.
					theClipRegion.width = (int)((theClipRegion.width / theScaleFactor) + 0.9);
				}
			}
			else
			{
				// Otherwise clip to the full unscaled cell width...
				theClipRegion.width = theWidth;
			}

			// The renderer is sized to the measured width before the narrowed clip is applied, so
			// it lays out in full and is cut at the page edge.
			theRenderer.setSize(theWidth, theRenderer.getHeight());
			theGraphics.setClip(theClipRegion);
		}
	}
}
