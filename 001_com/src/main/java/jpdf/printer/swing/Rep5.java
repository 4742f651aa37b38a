package jpdf.printer.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultTreeCellRenderer;

import jpdf.manage.PrintManager;
import jpdf.printer.text.html.PrintHtmlEditorKit;

import priritec.gui.component.html.SynchronousLoadEditorPane;

/**
 * Contains a collection of "print ready" components.
 */
class Rep5
{
	/**
	 * Replacement class for <code>javax.swing.JButton</code> during
	 * printing.
	 */
	public static class PrintButton5 extends JButton
	{
		/**
		 * Metrics from the print Graphics, returned for every font, so layout measures the way the
		 * text prints.
		 */
		private final FontMetrics FONT_METRICS;

		public PrintButton5(JButton theOriginalButton, Graphics theGraphics)
		{
			FONT_METRICS = theGraphics.getFontMetrics(theOriginalButton.getFont());

			SwingPropertyCopier.copyButtonVisibleProperties(theOriginalButton,
			                                                this);
		}

		public FontMetrics getFontMetrics(Font theFont)
		{
			return FONT_METRICS;
		}
	}

	/**
	 * Label UI which paints enabled text in the label's foreground colour,
	 * and disabled text as an embossed effect using the label's
	 * background colour.
	 */
	private static class PrintLabel5UI extends BasicLabelUI
	{
		/**
		 * One shared instance; it has no per-label state, so many renderers can use it.
		 */
		private static final PrintLabel5UI SINGLETON = new PrintLabel5UI();

		protected void paintEnabledText(JLabel theLabel,
		                                Graphics theGraphics,
		                                String theString,
		                                int theTextX,
		                                int theTextY)
		{
			theGraphics.setColor(theLabel.getForeground());
			theGraphics.drawString(theString, theTextX, theTextY);
		}

		protected void paintDisabledText(JLabel theLabel,
		                                 Graphics theGraphics,
		                                 String theString,
		                                 int theTextX,
		                                 int theTextY)
		{
			Color theBackgroundColor = theLabel.getBackground();

			// The brighter copy is offset one pixel down and right, under the darker one, which
			// gives the embossed look.
			theGraphics.setColor(theBackgroundColor.brighter());
			theGraphics.drawString(theString, theTextX + 1, theTextY + 1);

			theGraphics.setColor(theBackgroundColor.darker());
			theGraphics.drawString(theString, theTextX, theTextY);
		}
	}

	/**
	 * Replacement class for <code>javax.swing.JLabel</code> during
	 * printing.
	 */
	public static class PrintLabel5 extends PrintLabel
	{
		public PrintLabel5(JLabel theOriginalLabel, Graphics theGraphics)
		{
			SwingPropertyCopier.copyLabelVisibleProperties(theOriginalLabel,
			                                               this);
		}
	}

	/**
	 * Replacement class for <code>javax.swing.DefaultListCellRenderer</code> during
	 * printing.
	 */
	public static class PrintListCellRenderer5 extends PrintCellRenderer implements ListCellRenderer
	{
		/**
		 * Empty one-pixel border used when the cell has no focus, so focused and unfocused cells
		 * keep the same size.
		 */
		private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

		public PrintListCellRenderer5(JLabel theOriginalRenderer, Graphics theGraphics)
		{
			// Opaque, so that the selection or list background is filled behind each cell.
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
		        JList theList,
		        Object theValue,
		        int theIndex,
		        boolean isSelected,
		        boolean isFocussed)
		{
			Border theBorder = null;

			setComponentOrientation(theList.getComponentOrientation());

			if (isSelected)
			{
				setBackground(theList.getSelectionBackground());
				setForeground(theList.getSelectionForeground());
			}
			else
			{
				setBackground(theList.getBackground());
				setForeground(theList.getForeground());
			}

			if (theValue instanceof Icon)
			{
				setIcon((Icon)theValue);
				// Icon values show no text; a null value shows empty text.
				setText("");
			}
			else
			{
				setIcon(null);
				setText((theValue == null) ? "" : theValue.toString());
			}

			setEnabled(theList.isEnabled());
			setFont(theList.getFont());

			if (isFocussed)
			{
				if (isSelected)
				{
					theBorder = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
				}

				// If there is no selected-focus border, or the cell is focused but not selected,
				// the plain focus-cell border is used.
				if (theBorder == null)
				{
					theBorder = UIManager.getBorder("List.focusCellHighlightBorder");
				}
			}
			else
			{
				theBorder = NO_FOCUS_BORDER;
			}

			setBorder(theBorder);

			return this;
		}
	}

	/**
	 * Replacement class for <code>javax.swing.table.DefaultTableCellRenderer</code> during
	 * printing.
	 */
	public static class PrintTableCellRenderer5 extends DefaultTableCellRenderer
	{
		/**
		 * Only the vertical alignment is taken from a JLabel renderer; renderers of any other kind
		 * give nothing.
		 */
		public PrintTableCellRenderer5(TableCellRenderer theOriginalCellRenderer)
		{
			if (theOriginalCellRenderer instanceof JLabel)
			{
				int theVAlign = ((JLabel)theOriginalCellRenderer).getVerticalAlignment();
				setVerticalAlignment(theVAlign);
			}
		}

		/**
		 * Also called from the JLabel constructor; clearing the colours lets each cell take its
		 * colours from the table.
		 */
		public void updateUI()
		{
			setUI(PrintLabel5UI.SINGLETON);

			// Clear any explicitly set colours...
			setForeground(null);
			setBackground(null);
		}
	}

	/**
	 * Replacement class for <code>javax.swing.JToggleButton</code> during
	 * printing.
	 */
	public static class PrintToggleButton5 extends JToggleButton
	{
		private final FontMetrics FONT_METRICS;

		public PrintToggleButton5(JToggleButton theOriginalButton, Graphics theGraphics)
		{
			FONT_METRICS = theGraphics.getFontMetrics(theOriginalButton.getFont());

			SwingPropertyCopier.copyButtonVisibleProperties(theOriginalButton,
			                                                this);
		}

		public FontMetrics getFontMetrics(Font theFont)
		{
			return FONT_METRICS;
		}
	}

	/**
	 * Renderer for printing JTree components.
	 */
	public static class PrintTreeCellRenderer5 extends PrintCellRenderer implements TreeCellPrintRenderer
	{
		/**
		 * The default tree cell renderer we are wrapping.
		 */
		private final DefaultTreeCellRenderer TARGET;

		/**
		 * Holds the target; only its per-cell output is copied into this component.
		 */
		public PrintTreeCellRenderer5(DefaultTreeCellRenderer theTarget)
		{
			TARGET = theTarget;
		}

		/**
		 * The 4 extra pixels match the margin the version 4 renderer adds when measuring.
		 */
		public Dimension getPreferredSize()
		{
			// This method adds 4 pixels to the preferred width.

			Dimension theSize = super.getPreferredSize();

			// Only add extra width if no preferred size has been set
			// explicitly, as we must honour the request...
			if (isPreferredSizeSet() == false)
			{
				theSize.width += 4;
			}

			return theSize;
		}

		public Component getTreeCellRendererComponent(JTree theTree,
		                                              Object theNodeValue,
		                                              boolean isSelected,
		                                              boolean isExpanded,
		                                              boolean isLeafNode,
		                                              int theRowIndex,
		                                              boolean isFocused)
		{
			// This simply passes the task on down to the target renderer, and then
			// copies across the required properties for printing...

			DefaultTreeCellRenderer theTargetRenderer = null;
			Component theRendererComponent = null;
			View theView = null;
			String theText = null;
			int theWidth = 0;
			int theHeight = 0;

			// This simply fetches the renderer we wrap...
			theRendererComponent = TARGET.getTreeCellRendererComponent(theTree,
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

			// From here on the wrapper copies the target's look into itself rather than returning
			// the target.
			theTargetRenderer = (DefaultTreeCellRenderer)theRendererComponent;

			// Make a note of the important properties...
			setForeground(theTargetRenderer.getForeground());
			setBorder(theTargetRenderer.getBorder());
			setEnabled(theTargetRenderer.isEnabled());

			setDisabledIcon(theTargetRenderer.getDisabledIcon());

			setIcon(theTargetRenderer.getIcon());

			setComponentOrientation(theTargetRenderer.getComponentOrientation());
			setIconTextGap(theTargetRenderer.getIconTextGap());
			setFont(theTargetRenderer.getFont());

			theText = theTargetRenderer.getText();
			// Setting the text here is what gives this component its own HTML view when the text
			// is HTML, which is read below.
			setText(theText);

			if (isSelected)
			{
				setBackground(theTargetRenderer.getBackgroundSelectionColor());
			}
			else
			{
				setBackground(theTargetRenderer.getBackgroundNonSelectionColor());
			}

			if (theTargetRenderer.isPreferredSizeSet())
			{
				setPreferredSize(theTargetRenderer.getPreferredSize());
			}
			else
			{
				// Clears a size left over from the last cell, so each cell's own preferred size is
				// used.
				setPreferredSize(null);
			}

			// Ensure that the size of this component is identical to the
			// target component's size...
			theWidth = theTargetRenderer.getWidth();
			theHeight = theTargetRenderer.getHeight();
			// Size is copied from the target, so painting uses the bounds that the tree gave the
			// target.
			setSize(theWidth, theHeight);

			// HTML support...
			theView = (View)getClientProperty("html");

			if (theView != null)
			{
				// This needs to match the target component's size...
				theView.setSize(theWidth, theHeight);
			}

			return this;
		}

		/**
		 * Does nothing here; this renderer does not clip to the page.
		 */
		public void setPrintParameters(int theAvailableWidthOnPage,
		                               float thePrintScaleFactor)
		{
		}

		protected void paintComponent(Graphics theGraphics)
		{
			Icon theIcon = getIcon();
			Color theBackgroundColor = getBackground();
			int theStartBackgroundPaintX = 0;
			int theWidth = getWidth();

			// Fill the background behind the text, starting after the icon,
			// using the correct colour, and then hand the request off to
			// the superclass for painting...

			if (theIcon != null) theStartBackgroundPaintX = theIcon.getIconWidth() + getIconTextGap() - 1;

			theGraphics.setColor(theBackgroundColor);
			// Painted before the superclass paints, so the text and icon are drawn on top of this
			// fill.
			theGraphics.fillRect(theStartBackgroundPaintX, 0, theWidth - theStartBackgroundPaintX, getHeight());

			super.paintComponent(theGraphics);
		}
	}

	// CONVENIENCE METHODS ///////////////////////////////////////////////////

	/**
	 * Utility method to build a CSS rule for a <code>body</code> tag.
	 */
	private static String buildBodyCssRule(Font theFont, Color theColor)
	{
		// A null font or colour just leaves that part out; both null gives "BODY {}".
		StringBuffer theRule = new StringBuffer("BODY {");

		if (theFont != null)
		{
			theRule.append(SynchronousLoadEditorPane.buildCssForFont(theFont));
		}

		if (theColor != null)
		{
			theRule.append(SynchronousLoadEditorPane.buildCssForColor(theColor));
		}

		theRule.append("}");

		return theRule.toString();
	}

	/**
	 * Build a suitable view for printing an HTML-enabled JLabel.
	 */
	private static View buildPrintHtmlView(JLabel theLabel)
	{
		// Each call makes its own kit and document, so labels never share style sheets.
		PrintHtmlEditorKit theEditorKit = new PrintHtmlEditorKit(true, false, false);
		ViewFactory theViewFactory = theEditorKit.getViewFactory();
		HTMLDocument theDoc = (HTMLDocument)theEditorKit.createDefaultDocument();
		StringReader theReader = null;
		View theTopLevelView = null;
		String theCssRule = null;

		// Unknown tags are not preserved...

		theDoc.setPreservesUnknownTags(false);

		// Add a CSS rule based on the font and colour of the label, which
		// applies if the HTML doesn't specify its own...

		theCssRule = buildBodyCssRule(theLabel.getFont(), theLabel.getForeground());

		// Added before the content is read, so the HTML's own styles can override these defaults.
		theDoc.getStyleSheet().addRule(theCssRule);

		// Load the content from the label...

		theReader = new StringReader(theLabel.getText());

		try
		{
			// Load the HTML into the document...
			theEditorKit.read(theReader, theDoc, 0);

			// Build the views for that document...
			theTopLevelView = theViewFactory.create(theDoc.getDefaultRootElement());
		}
		catch (Exception theEx)
		{
			// If reading fails, the top view may still be null when it is passed to
			// ComponentRootView below.
			PrintManager.handleException(theEx);
		}

		// The top level view is wrapped using a ComponentRootView for the label...

		return new ComponentRootView(theLabel, theViewFactory, theTopLevelView);
	}
}
