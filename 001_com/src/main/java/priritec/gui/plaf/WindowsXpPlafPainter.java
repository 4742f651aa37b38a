/*
 * Prepares Swing components for printing under the Windows XP look by swapping XP-specific
 * renderers and icons for hand-drawn ones. It also builds a border that imitates an XP dialog
 * title bar. The prepareToPrint overloads inspect the class names of the installed header
 * renderers and tree icons, and replace only those that match the Windows XP delegates; Boolean
 * table cells always get their own renderer. The tree overload needs the superclass to install a
 * new tree UI first, then moves icons onto it. The nested icons and renderers share the static
 * colour constants declared below them.
 */
package priritec.gui.plaf;

import com.sun.java.swing.plaf.windows.WindowsIconFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jpdf.printer.swing.PrintCellRenderer;
import jpdf.printer.swing.SwingPropertyCopier;

import priritec.gui.component.table.TableCellRendererWrapper;

public class WindowsXpPlafPainter extends WindowsPlafPainter {

	//-------------------------
	// Nested Static classes
	//-------------------------
	private static class CheckBoxIcon implements Icon {
		/**
		 * HALF_SIZE of 6 gives a 12 by 12 box; the selected subclass draws its check mark from
		 * offsets inside this box.
		 */
		protected final int HALF_SIZE = 6;
		protected final int SIZE = HALF_SIZE * 2;

		/**
		 * Unchecked look: a light button-coloured square with a blue outline.
		 */
		public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
			theGraphics.setColor(BUTTON_BACKGROUND_COLOR);
			theGraphics.fillRect(theX, theY, SIZE, SIZE);

			theGraphics.setColor(SMOKEY_BLUE_COLOR);
			theGraphics.drawRect(theX, theY, SIZE, SIZE);
		}

		public int getIconWidth() {
			 return SIZE;
		}

		public int getIconHeight() {
			 return SIZE;
		}
	}

	//-----------------------------------
	private static class SelectedCheckBoxIcon extends CheckBoxIcon {
		public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
			int theX2 = 0;
			int theY2 = 0;

			// The empty box is painted first, so the green mark always sits on a fresh background.
			super.paintIcon(theComponent, theGraphics, theX, theY);
			theGraphics.setColor(SELECTION_GREEN_COLOR);
			// Draw the check mark: a short stroke down, then a longer one up
			theX += 3;
			// Starting from icon origin (x,y), this first stroke runs from (x+3,y+5) to (x+5,y+7).
			// It is redrawn one pixel lower twice, ending at (x+3,y+7)-(x+5,y+9), to make it three
			// pixels thick.
			theX2 = theX + 2;
			theY += 5;
			theY2 = theY + 2;
			theGraphics.drawLine(theX, theY, theX2, theY2);
			theY++;
			theY2++;
			theGraphics.drawLine(theX, theY, theX2, theY2);
			theY++;
			theY2++;
			theGraphics.drawLine(theX, theY, theX2, theY2);

			// The long stroke starts 4 pixels right of and 4 above the short stroke's end: from
			// (x+9,y+5) to (x+5,y+9). Each redraw shifts it up one pixel, so its last copy ends at
			// (x+5,y+7) and meets the short stroke.
			theX = theX2 + 4;
			theY = theY2 - 4;
			theGraphics.drawLine(theX, theY, theX2, theY2);
			theY--;
			theY2--;
			theGraphics.drawLine(theX, theY, theX2, theY2);
			theY--;
			theY2--;
			theGraphics.drawLine(theX, theY, theX2, theY2);
		}
	}

	//-----------------------------------
	private static class TreeNodeExpandedIcon implements Icon {
		/**
		 * SIZE is 9, which is odd, so a centre pixel exists at offset 4. The minus sign at y+4
		 * from x+2 to x+6 and the collapsed icon's vertical bar at x+4 both cross there.
		 */
		protected final int HALF_SIZE = 4;
		protected final int SIZE = HALF_SIZE * 2 + 1;

		public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
			// Width and height of 8 are passed because drawRoundRect covers width+1 pixels, so the
			// outline fills the 9-pixel icon.
			int theSizeLessOne = SIZE - 1;

			theGraphics.setColor(Color.WHITE);
			theGraphics.fillRoundRect(theX, theY, theSizeLessOne, theSizeLessOne, 2, 2);

			theGraphics.setColor(SMOKEY_BLUE_COLOR);
			theGraphics.drawRoundRect(theX, theY, theSizeLessOne, theSizeLessOne, 2, 2);

			theGraphics.setColor(Color.BLACK);
			theGraphics.drawLine(theX + 2, theY + 4, theX + 6, theY + 4);
		}

		public int getIconWidth() {
			 return SIZE;
		}

		public int getIconHeight() {
			 return SIZE;
		}
	}

	//-----------------------------------
	private static class TreeNodeCollapsedIcon extends TreeNodeExpandedIcon {
		public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
			super.paintIcon(theComponent, theGraphics, theX, theY);
			// A vertical bar from y+2 to y+6 crosses the inherited minus sign and turns it into a
			// plus.
			theGraphics.drawLine(theX + 4, theY + 2, theX + 4, theY + 6);
		}
	}

	//===========================================================
	private static class PrintTableHeaderRenderer extends PrintCellRenderer
																												implements TableCellRenderer {
		//------------------------------------
		protected PrintTableHeaderRenderer(JTable theTable
																		, JTableHeader theOriginalHeader) {
			// The header's default renderer must be a DefaultTableCellRenderer, or this cast
			// throws ClassCastException.
			this(theTable, (DefaultTableCellRenderer)theOriginalHeader.getDefaultRenderer());
		}

		//------------------------------------
		protected PrintTableHeaderRenderer(JTable theTable
																		, TableCellRenderer theOriginalRenderer) {
			// Initialize the label as to get default values
			theOriginalRenderer.getTableCellRendererComponent(theTable, "   " , false, false, 0, 0);

			// The renderer was first primed with blank text so it has set its default look. Its
			// visible label properties are then copied here, which makes the print header match
			// it. The original renderer must be a JLabel or the cast fails.
			SwingPropertyCopier.copyLabelVisibleProperties((JLabel)theOriginalRenderer, this);
			// Transparent, so no background is filled and only the lines from drawLines and the
			// text appear.
			setOpaque(false);
		}

		//------------------------------------
		public Component getTableCellRendererComponent(JTable theTable, Object theValue
																									, boolean isSelected, boolean hasFocus
																									, int theRow, int theCol) {
			// Selection and focus are ignored, so every header cell looks the same; a null value
			// gives empty text.
			setText((theValue == null) ? "" : theValue.toString());

			return this;
		}

		//------------------------------------
		public void paintComponent(Graphics theGraphics) {
			// The lines are drawn before the label paints, so the text lands on top of them.
			drawLines(theGraphics);
			super.paintComponent(theGraphics);
		}
		
		//------------------------------------
		private void drawLines(Graphics theGraphics) {
			Dimension theSize = getSize();
			int theX = 0;
			int theY = 0;

			theGraphics.setColor(CONTROL_SHADOW_COLOR);
			// For a 100 by 20 cell, two shadow lines run along rows 19 and 18 from x 0 to 98. A
			// shadow separator runs at x 98 from y 3 to 15, and a white highlight sits beside it
			// at x 99.
			theX = theSize.width - 2;
			theY = theSize.height - 1;
			theGraphics.drawLine(0, theY, theX, theY);
			theY--;
			theGraphics.drawLine(0, theY, theX, theY);

			theX = theSize.width - 2;
			theY = theSize.height - 5;
			theGraphics.drawLine(theX, 3, theX, theY);
			theX++;
			
			theGraphics.setColor(Color.WHITE);
			theGraphics.drawLine(theX, 3, theX, theY);
		}
	}	// End of class PrintTableHeaderRenderer

  //===========================================================
	private static class PrintTableCheckBoxCellRenderer extends JCheckBox
																										implements TableCellRenderer {
		//------------------------------------
		public PrintTableCheckBoxCellRenderer() {
			// Installing its own icons keeps the printed checkbox look independent of the current
			// look-and-feel icons.
			setOpaque(false);
			setHorizontalAlignment(CENTER);
			setIcon(new CheckBoxIcon());
			setSelectedIcon(new SelectedCheckBoxIcon());
			setBorder(null);
		}

		//------------------------------------
		public Component getTableCellRendererComponent(JTable theTable, Object theCellValue
																										, boolean isTableCellSelected
																										, boolean isCellWithFocus
																										, int theRow, int theCol) {

			// Selected cells become opaque with the table's selection colour; other cells stay
			// transparent so the table background shows.
			if (isTableCellSelected) {
				setOpaque(true);
				setBackground(theTable.getSelectionBackground());
			} else {
				setOpaque(false);
			}

			// A null value shows unchecked; any value that is not a Boolean throws
			// ClassCastException.
			setSelected(theCellValue != null && ((Boolean)theCellValue).booleanValue());

			return this;
		}
	}	// End of PrintTableCheckBoxCellRenderer

	//===========================================================
	private static class WindowBorder extends AbstractBorder {
		private final String WINDOW_TITLE;
		/**
		 * Used only as the component argument when painting the close icon.
		 */
		private final JButton ICON_BUTTON = new JButton();
		private final Image MENU_IMAGE;
		/**
		 * Used both as the top inset and as the span inside which small menu images are centred.
		 */
		private final int TITLE_BAR_HEIGHT = 28;

		//------------------------------------
		private WindowBorder(String theWindowTitle) {
			WINDOW_TITLE = theWindowTitle;
			// Built from a title alone, the border has no menu image, so the title starts at the
			// 6-pixel margin.
			MENU_IMAGE = null;
		}
		
		//------------------------------------
		private WindowBorder(JDialog theDialog) {
			WINDOW_TITLE = theDialog.getTitle();
			// The image comes from the dialog's owner chain and may be null.
			MENU_IMAGE = getDialogMenuImage(theDialog);
		}

		//------------------------------------
		public Insets getBorderInsets(Component theComponent) {
			return getBorderInsets(theComponent, new Insets(0, 0, 0, 0));
		}

		//------------------------------------
		public Insets getBorderInsets(Component theComponent, Insets theInsets) {
			Insets theMargin = null;

			// The top inset reserves the whole title bar, so content is laid out below it.
			theInsets.top = TITLE_BAR_HEIGHT;

			theInsets.left = 4;

			// 4 pixels frame on each of left, bottom and right sides
			theInsets.bottom = 4;	
			theInsets.right = 4;
			
			return theInsets;
		}

		//------------------------------------
		public void paintBorder(Component theComponent, Graphics theGraphics
															, int theXStart, int theYStart, int theWidth, int theHeight) {
			final int ARC = 10;	// Used in drawing the rounded rectangle
			Icon theCloseIcon = WindowsIconFactory.createFrameCloseIcon();
			int theIconWidth = theCloseIcon.getIconWidth();
			int theImageWidth = 0;
			int theImageHeight = 0;
			int theXPos = 0;
			int theYPos = 0;

			// Draw title bar
			theGraphics.setColor(WINDOW_TITLE_BACKGROUND);
			// The rounded fill colours the whole border area. The rectangle fill from 24 pixels
			// down squares off the lower corners, so only the top corners look rounded.
			theGraphics.fillRoundRect(theXStart, theYStart, theWidth, theHeight - 1, ARC, ARC);
			theGraphics.fillRect(theXStart, theYStart + TITLE_BAR_HEIGHT - 4, theWidth, theHeight - 22);

			// Draw the menu image
			if (MENU_IMAGE != null) {
				theImageWidth = MENU_IMAGE.getWidth(null);
				theImageHeight = MENU_IMAGE.getHeight(null);

				// Image.getWidth and getHeight return -1 while the size is not yet known. Such an
				// image is skipped and its width reset to 0 so the title does not shift.
				if (theImageWidth > 0 && theImageHeight > 0) {
					// An image under 20 high is centred in the 28-pixel bar; for example, 16 high
					// gives (28-16)/2 = 6. Taller images sit 4 pixels below the top.
					if (theImageHeight < 20) {
						// Center vertically
						theYPos = (TITLE_BAR_HEIGHT - theImageHeight)/2;
					} else {
						// Top aligned with a 4 pixel margin
						theYPos = theYStart + 4;
					}

					theGraphics.drawImage(MENU_IMAGE, theXStart + 6, theYPos, null);
				} else {
					// Image is not valid.
					theImageWidth = 0;
				}
			}

			// Draw title
			theXPos = theXStart + 6;	// After 6 pixels margin
			// With a 16-pixel image the title starts at 6 + 16 + 6 = 28 pixels from the left edge;
			// its baseline is 20 pixels down.
			if (theImageWidth > 0) {
				theXPos += theImageWidth + 6;	// Skip the image and a 6 pixel margin after it
			}
				
			theGraphics.setColor(WINDOW_TITLE_FOREGROUND);
			theGraphics.setFont(WINDOW_TITLE_FONT);
			theGraphics.drawString(WINDOW_TITLE, theXPos, theYStart + 20);

			// Draw the close button
			if (theIconWidth >= 0) {
				theXPos = theWidth - (theIconWidth + 6);
				theGraphics.translate(theXPos, 4);
				theCloseIcon.paintIcon(ICON_BUTTON, theGraphics, 0, 0);
				theGraphics.translate(-theXPos, -4);
			}
		}
	}

	//-----------------------------------------------------------
	// Data
	//-----------------------------------------------------------
	// Some Windows XP-specific colours
	public static final Color SMOKEY_BLUE_COLOR = new Color(80, 100, 180);
	public static final Color SELECTION_GREEN_COLOR = new Color(33, 160, 33);
	public static final Color BUTTON_BACKGROUND_COLOR = new Color(247, 243, 239);
	private static final Color WINDOW_TITLE_BACKGROUND = new Color(0, 84, 227);
	private static final Color WINDOW_TITLE_FOREGROUND = Color.WHITE;
	/**
	 * Read from UIManager once, when the class loads.
	 */
	private static final Font WINDOW_TITLE_FONT =
																	UIManager.getFont("InternalFrame.titleFont");
	//-----------------------------------------------------------
	// Code
	//-----------------------------------------------------------
	protected WindowsXpPlafPainter() {
		super();
	}

	//-----------------------------------------------------------
	// This method will return a Windows XP dialog style border
	//-----------------------------------------------------------
	public static Border buildPrintWindowBorder(String theWindowTitle) {
		// Gives a title-only border with no menu image.
		return new WindowBorder(theWindowTitle);
	}

	//-----------------------------------------------------------
	// This method will return a Windows XP dialog style border
	//-----------------------------------------------------------
	public static Border buildPrintWindowBorder(JDialog theDialog) {
		// The border takes the dialog's title and looks up a menu image from its owners.
		return new WindowBorder(theDialog);
	}

	//-----------------------------------
	public String getName() {
		return "WindowsXP";
	}

	//-----------------------------------
	public boolean isButtonRolloverAnimated() {
		return true;
	}

	//-----------------------------------
	public void prepareToPrint(JCheckBox theCheckBox) {
		// Only missing icons are filled in; icons already set on the checkbox are kept.
		if (theCheckBox.getIcon() == null) {
			theCheckBox.setIcon(new CheckBoxIcon());
		}

		if (theCheckBox.getSelectedIcon() == null) {
			theCheckBox.setSelectedIcon(new SelectedCheckBoxIcon());
		}
	}

	//-----------------------------------
	// JTable + TableHeader + cell
	//-----------------------------------
	public void prepareToPrint(JTable theTable) {
		TableCellRenderer theRenderer = null;
		TableColumnModel theColModel = theTable.getColumnModel();
		JTableHeader theTableHeader = theTable.getTableHeader();
		TableColumn theCol = null;
		Class theHeaderRendererClass = null;
		int theColCount = theColModel.getColumnCount();

		// Handle table header
		if (theTableHeader != null) {
			// Get the header default renderer
			theHeaderRendererClass =
							theTableHeader.getDefaultRenderer().getClass();
			// The XP header renderer is recognised by a substring of its class name. Only then is
			// the default header renderer replaced, so other renderers print unchanged.
			if (theHeaderRendererClass.getName().
						indexOf("WindowsTableHeaderUI$XPDefaultRenderer") > 0) {

				theTableHeader.setDefaultRenderer(
							new PrintTableHeaderRenderer(theTable, theTableHeader));
			}

			////// Handle columns header renderer ///////////
			for (int ii = 0; ii < theColCount; ii++) {
				theCol = theColModel.getColumn(ii);
				theRenderer = theCol.getHeaderRenderer();

				if (theRenderer instanceof TableCellRendererWrapper) {
					theHeaderRendererClass = ((TableCellRendererWrapper)theRenderer).
																getTargetRenderer().getClass();
					if (theHeaderRendererClass.getName().
								indexOf("WindowsTableHeaderUI$XPDefaultRenderer") > 0) {

						theCol.setHeaderRenderer(new PrintTableHeaderRenderer(theTable
																													, theRenderer));
					}
				}
			}
		}
		
		// Use special renderer for Booleans (cover checkbox)
		theTable.setDefaultRenderer(Boolean.class, new PrintTableCheckBoxCellRenderer());
	
	}	// End of prepareToPrint(JTable)
	
	//-----------------------------------
	// JTree + cell
	//-----------------------------------
	public void prepareToPrint(JTree theTree) {
		// The original UI must be captured before super replaces it, because the icons are read
		// from it and set on the new one.
		BasicTreeUI theOriginalTreeUi = (BasicTreeUI)theTree.getUI();
		BasicTreeUI theNewTreeUi = null;
		Icon theIcon = null;
		
		// Assign UI first
		super.prepareToPrint(theTree);
		
		// Only after super has run is this the newly installed UI that receives the icons.
		theNewTreeUi = (BasicTreeUI)theTree.getUI();

		// Handle expanded icon
		theIcon = theOriginalTreeUi.getExpandedIcon();
		// Only the Windows tree icons, matched by class-name suffix, are replaced; custom icons
		// are left to the new UI as it stands.
		if (theIcon != null
				&& theIcon.getClass().getName().endsWith("WindowsTreeUI$ExpandedIcon")) {

			theNewTreeUi.setExpandedIcon(new TreeNodeExpandedIcon());
		}
		
		// Handle collapsed icon
		theIcon = theOriginalTreeUi.getCollapsedIcon();
		if (theIcon != null
				&& theIcon.getClass().getName().endsWith("WindowsTreeUI$CollapsedIcon")) {

			theNewTreeUi.setCollapsedIcon(new TreeNodeCollapsedIcon());
		}
	}	// End of prepareToPrint(JTree)

	//---------------------------------------
	// This method return an Image that will be used on print dialog.
	// If this dialog is not resizable or its owner is neither a frame nor
	// a dialog then null will be returned, otherwise the image will be
	// searched for up the owner hierarchy
	//---------------------------------------
	private static Image getDialogMenuImage(JDialog theDialog) {
		Image theMemuImage = null;
		Window theOwner = null;
		boolean isToScale = false;
		int theImageHeight = 0;
		int theImageWidth = 0;


		// Each dimension is capped at 20 on its own, so a 32 by 16 icon is scaled to 20 by 16
		// without keeping its aspect ratio. An image whose size is still unknown (-1) is returned
		// unscaled. A dialog owner is searched recursively, and any other owner yields null.
		if (theDialog.isResizable()) {
			theOwner = theDialog.getOwner();

			if (theOwner instanceof JFrame) {
				theMemuImage = ((JFrame)theOwner).getIconImage();

				if (theMemuImage != null) {
					theImageWidth = theMemuImage.getWidth(null);
					theImageHeight = theMemuImage.getHeight(null);

					// The menu image must not be larger than 20x20
					// so if image is larger than that then we need to
					// shrink it.
					if (theImageWidth > 20) {
						theImageWidth = 20;
						isToScale = true;
					}

					if (theImageHeight > 20) {
						theImageHeight = 20;
						isToScale = true;
					}

					if (isToScale) {
						theMemuImage = theMemuImage.getScaledInstance(theImageWidth
																, theImageHeight, Image.SCALE_FAST);
					}
				}
			} else if (theOwner instanceof JDialog) {
				// Look further up the owner hierarchy
				theMemuImage = getDialogMenuImage((JDialog)theOwner);
			}
		}

		return theMemuImage;
	}	// End of getDialogMenuImage()

}
