package jpdf.gui.preview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.RepaintManager;

import jpdf.attribute.CloneableValueAttribute;
import jpdf.attribute.IndexedPageHeaderFooterAttribute;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.attribute.PageHeaderFooterAttribute;
import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.PrintParameterHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.utility.UIUtility;

/**
 * Panel to display a preview of how the header or footer notes will appear for a page that uses a particular <code>PageHeaderAttribute</code> or
 * <code>PageFooterAttribute</code>.
 *
 * <p>
 * The header/footer being previewed will have been passed to the <code>initializePrintOptions</code> method in the associated
 * <code>PrintInfoHolder</code>.
 * </p>
 */
public class PageHeaderFooterPreviewPanel extends AbstractPrintOptionsPanel
	implements InitializableDisplay {
	
	/**
	 * Inner class to display a preview of a header or footer using an image of the page.
	 */
	private class DisplayPanel extends JPanel {
		
		/** The shared PrintParameterHolder. */
		private final PrintParameterHolder PARAM_HOLDER =
				new PrintParameterHolder();
		
		/** The point at the top left. */
		private final Point ORIGIN_POINT = new Point(0, 0);
		
		/** The minimum preferred height required to preview any page. */
		private int requiredHeight = 0;
		
		/**
		 * Construct an instance of <code>DisplayPanel</code>.
		 */
		private DisplayPanel() {
			// The title is set once here and reused for every preview print call through
			// PARAM_HOLDER.
			PARAM_HOLDER.title = "[[No Replace]]";
		}
		
		/**
		 * Paints the component. This implementation calls the <code>paint</code> method on its superclass and then displays a
		 * preview of the header or footer note using the associated <code>PageHeaderFooterAttribute</code>.
		 * @param theGraphics A <code>Graphics</code> object used for painting.
		 */
		public void paint(Graphics theGraphics) {
			// Read on every paint, so a later initializePrintOptions call takes effect on the next
			// repaint without further wiring.
			PageHeaderFooterAttribute theHeaderFooterAttribute =
					getHeaderFooterAttribute();
			RepaintManager theRepaintManager = null;
			Graphics2D the2DGraphics = (Graphics2D)theGraphics;
			boolean isOriginallyDoubleBuffering = false;
			int theYShift = 0;
			int theRequiredHeight = getRequiredHeight();
			
			//always call the superclass method
			super.paint(the2DGraphics);
			
			//display the header or footer preview if the page header or footer attribute was defined
			//  and the required height is greater than zero
			if ((theHeaderFooterAttribute != null) && (theRequiredHeight > 0)) {
				
				//disable the double buffering temporarily while the preview is drawn
				theRepaintManager = RepaintManager.currentManager(null);
				// The prior setting is captured so the manager is returned to exactly the state it
				// had, rather than forced on.
				isOriginallyDoubleBuffering = theRepaintManager.isDoubleBufferingEnabled();
				if (isOriginallyDoubleBuffering) {
					theRepaintManager.setDoubleBufferingEnabled(false);
				}
				
				//if it's a footer display it at the bottom edge of the page image
				//  if it's a header it's always at the top edge
				if (theHeaderFooterAttribute instanceof PageFooterAttribute) {
					// A footer is drawn with a y offset equal to the required height; a header
					// keeps the offset at zero.
					theYShift += theRequiredHeight;
				}
				
				//display a preview
				theHeaderFooterAttribute.print(the2DGraphics, getWidth(), 0, theYShift, PARAM_HOLDER);
				
				//re-set the double-buffering value to the original state
				if (isOriginallyDoubleBuffering) {
					// Restored only when it was on before, so a manager that started with double
					// buffering off is left off.
					theRepaintManager.setDoubleBufferingEnabled(true);
				}
			}
		}
		
		/**
		 * Return the minimum preferred height required to preview any page.
		 * @return The minimum preferred height required to preview any page.
		 */
		private int getRequiredHeight() {
			// Zero until setRequiredHeight runs, and paint draws nothing while it is zero.
			return requiredHeight;
		}
		
		/**
		 * Initialize the display for the provided <code>PageHeaderFooterAttribute</code>.
		 * The display needs to be initialized before a header or footer can be previewed.
		 * @param theHeaderFooterAttribute The <code>PageHeaderFooterAttribute</code> for which a preview is required.
		 */
		private void initializeDisplay(PageHeaderFooterAttribute theHeaderFooterAttribute) {
			// A null attribute leaves both the required height and the preferred size unchanged.
			if (theHeaderFooterAttribute != null) {
				setRequiredHeight(theHeaderFooterAttribute);
				// The preferred height follows the required height so the scroll pane can show the
				// whole header or footer.
				setPreferredHeight(getRequiredHeight());
			}
		}
		
		/**
		 * Scroll the display to the top of the page.
		 */
		private void scrollToTop() {
			// Assumes this panel is the view of a JScrollPane; the cast fails with any other
			// parent.
			JViewport theViewport = (JViewport)getParent();
			
			theViewport.setViewPosition(ORIGIN_POINT);
		}
		
		/**
		 * Set the preferred height of this panel to the provided value.
		 * @param theAvailableHeight The preferred height of this panel.
		 */
		private void setPreferredHeight(int theAvailableHeight) {
			// The height is changed on the size returned here, keeping the current preferred
			// width.
			Dimension thePreferredSize = getPreferredSize();
			
			//set the preferred height
			thePreferredSize.height = theAvailableHeight;
			this.setPreferredSize(thePreferredSize);
			// The new preferred size only shows after the display is refreshed.
			UIUtility.refreshComponentDisplay(this);
		}
		
		/**
		 * Set the page previewed to the first page of the category at the newly selected index.
		 * @param theCategoryIndex The index of the selected category; an index <code>0</code> will correspond to the first page
		 * of the first category of pages and so on.
		 */
		private void setPageCategoryIndex(int theCategoryIndex) {
			IndexedPageHeaderFooterAttribute theHeaderFooterAttribute = null;
			
			// This cast assumes the attribute is an IndexedPageHeaderFooterAttribute, which holds
			// because the selector that calls this method is only added for that type.
			theHeaderFooterAttribute = (IndexedPageHeaderFooterAttribute)getHeaderFooterAttribute();
			
			if (theHeaderFooterAttribute != null) {
				// The page number picks which category the attribute prints; the category index
				// matches the combo box index.
				PARAM_HOLDER.pageNo = theHeaderFooterAttribute.getFirstPageNoForCategory(theCategoryIndex);
				// Recomputed after the page number changes, since the needed height can depend on
				// the page; the preferred size is not updated here.
				setRequiredHeight(theHeaderFooterAttribute);
				// Returns the view to the top so the new page's header or footer starts in view.
				scrollToTop();
				repaint();
			}
		}
		
		/**
		 * Set the minimum required height for the preferred size of this panel to the largest possible
		 * required space for the provided <code>PageHeaderFooterAttribute</code> type.
		 * The method is used to set the minimum required space for the associated header.
		 * @param theHeaderFooterAttribute The <code>PageHeaderFooterAttribute</code> for which a preview is required.
		 */
		private void setRequiredHeight(PageHeaderFooterAttribute theHeaderFooterAttribute) {
			// Depends on the current width, so a value computed before layout may be based on a
			// zero width.
			requiredHeight = theHeaderFooterAttribute.getRequiredHeight(getWidth(), PARAM_HOLDER);
		}
	}
	
	/**
	 * Class to listen for page selection events.  Page selection events indicate a change in the
	 * selected combo box entry.
	 */
	private class PageSelectionListener
		implements ActionListener {
		
		public void actionPerformed(ActionEvent theEvent) {
			// This listener is only registered on a combo box, so the cast holds.
			JComboBox theComboBox = (JComboBox)theEvent.getSource();
			// Gives -1 when nothing is selected; that value goes unchanged to the category lookup.
			int theSelectedIndex = theComboBox.getSelectedIndex();
			
			getDisplayPanel().setPageCategoryIndex(theSelectedIndex);
		}
	}
	
	/** The page header or footer attribute. */
	private PageHeaderFooterAttribute headerFooterAttribute =
			null;
	
	/** The panel that displays the header or footer preview. */
	private DisplayPanel displayPanel = null;
	
	/** The <code>Class</code> of object being previewed by this panel. */
	private final Class ATTRIBUTE_CLASS;
	
	/** The language locale. */
	private final Locale LOCALE;
	
	/**
	 * Construct an instance of <code>PageHeaderFooterPreviewPanel</code>.  By default, the panel border is a
	 * <code>TitledBorder</code> with the provided value for its title.
	 * @param theName The name of the panel.
	 * @param isHeaderAttribute <code>true</code> if this preview panel is being used with a <code>PageHeaderAttribute</code>;
	 * <code>false</code> if this preview panel is being used with a <code>PageFooterAttribute</code>.
	 */
	public PageHeaderFooterPreviewPanel(String theName,
			boolean isHeaderAttribute) {
		super(theName);
		// Picks the key used to look up the attribute in the print request attribute set.
		ATTRIBUTE_CLASS = isHeaderAttribute ? PageHeaderAttribute.class : PageFooterAttribute.class;
		// A null locale makes the child panels use their fixed English titles.
		LOCALE = null;
		initializeContents(null, theName);
	}
	
	/**
	 * Construct an instance of <code>PageHeaderFooterPreviewPanel</code>.  By default, the panel border is a
	 * <code>TitledBorder</code> with the title from the <code>ResourceAdministrator</code> for the name "headnote"
	 * or "footnote".
	 * @param theLocale The language locale.
	 * @param isHeaderAttribute <code>true</code> if this preview panel is being used with a <code>PageHeaderAttribute</code>;
	 * <code>false</code> if this preview panel is being used with a <code>PageFooterAttribute</code>.
	 */
	public PageHeaderFooterPreviewPanel(Locale theLocale,
			boolean isHeaderAttribute) {
		// The title is fixed at construction time and is not updated if the locale later changes.
		super(ResourceAdministrator.getLocalizedString(isHeaderAttribute ? "headnote" : "footnote"));
		ATTRIBUTE_CLASS = isHeaderAttribute ? PageHeaderAttribute.class : PageFooterAttribute.class;
		LOCALE = theLocale;
		// getName() is passed along as the border title.
		initializeContents(theLocale, getName());
	}
	
	/**
	 * Initialize the display for the associated <code>PageHeaderFooterAttribute</code>.
	 * The display needs to be initialized before a header or footer can be previewed.
	 */
	public void initializeDisplay() {
		// Must run after initializePrintOptions; otherwise the attribute is null and nothing is
		// initialized.
		getDisplayPanel().initializeDisplay(getHeaderFooterAttribute());
	}
	
	/**
	 * Initialize the print options using the provided <code>PrintInfoHolder</code>.
	 * @param theInfoHolder The print information holder.
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
		PageHeaderFooterAttribute theAttribute = null;
		
		// The set is keyed by category class, so the result is either null or an instance of
		// ATTRIBUTE_CLASS.
		theAttribute = (PageHeaderFooterAttribute)theAttributeSet.get(ATTRIBUTE_CLASS);
		
		// Stored before the selector is built so a selection event can already find the attribute.
		setHeaderFooterAttribute(theAttribute);
		
		if ((theAttribute != null) && (theAttribute instanceof IndexedPageHeaderFooterAttribute)) {
			// Each call adds another selector panel and does not remove the previous one.
			add(createPageSelectionPanel(LOCALE, (IndexedPageHeaderFooterAttribute)theAttribute),
					BorderLayout.NORTH);
		}
	}
	
	/**
	 * There is no configuration data that needs to be updated so this method always returns <code>true</code>.
	 * @param theInfoHolder The print information holder.
	 * @return <code>true</code> - indicating that configuration data has been updated.
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
		// The preview only reads options and never writes any back.
		return true;
	}
	
	/**
	 * Create and return the panel that displays the page header.
	 * @return The panel that displays the page header.
	 */
	private DisplayPanel createDisplayPanel() {
		// The field is set here; getDisplayPanel returns null until the preview panel has been
		// created.
		displayPanel = new DisplayPanel();
		return displayPanel;
	}
	
	/**
	 * Create and return a panel that provides options for selecting the page to
	 * be displayed (if there are more than one to select from).
	 * @param theLocale The language locale.
	 * @param theIndexedHeaderFooterAttribute A <code>PageHeaderFooterAttribute</code> that specifies which pages can be selected.
	 * @return The page selection panel.
	 */
	private JPanel createPageSelectionPanel(Locale theLocale,
			IndexedPageHeaderFooterAttribute theIndexedHeaderFooterAttribute) {
		JComboBox theComboBox = null;
		JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		String[] thePageCategoryTitles =
				theIndexedHeaderFooterAttribute.getPageCategoryTitles(theLocale);
		String theTitle = null;
		
		//create and setup the combo box
		theComboBox = new JComboBox(thePageCategoryTitles);
		// The listener is attached before the selection is set, so setSelectedIndex(0) triggers it
		// and selects the first category straight away. If the title array is empty,
		// setSelectedIndex(0) throws.
		theComboBox.addActionListener(new PageSelectionListener());
		theComboBox.setSelectedIndex(0);
		
		//create the label
		if (theLocale == null) {
			//use a hard-coded string
			theTitle = "Preview Page:";
		} else {
			// The colon is added outside the localized string.
			theTitle = ResourceAdministrator.getLocalizedString("previewPage") + ":";
		}
		
		//set the contents of the panel
		thePanel.add(new JLabel(theTitle));
		thePanel.add(theComboBox);
		
		return thePanel;
	}
	
	
	/**
	 * Create and return the preview panel.
	 * @param theLocale The language locale.
	 * @return The preview panel.
	 */
	private JPanel createPreviewPanel(Locale theLocale) {
		//unit increment for the vertical scroll bar
		final int UNIT_INCREMENT = 4;
		
		JScrollPane theScrollPane = null;
		JPanel thePreviewPanel = new JPanel(new BorderLayout());
		String theTitle = null;
		
		//create the title for the preview panel, based on whether a locale was provided
		if (theLocale == null) {
			//use a default title
			theTitle = "Preview";
		} else {
			//use a localized title
			theTitle = ResourceAdministrator.getLocalizedString("preview");
		}
		
		thePreviewPanel.setBorder(BorderFactory.createTitledBorder(theTitle));
		
		//create the scroll pane
		theScrollPane = new JScrollPane(this.createDisplayPanel(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// This sets the initial viewport size of 400x100; the display panel's preferred height
		// governs how far it scrolls.
		theScrollPane.getViewport().setPreferredSize(new Dimension(400, 100));
		// Each arrow click scrolls 4 pixels.
		theScrollPane.getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
		
		thePreviewPanel.add(theScrollPane, BorderLayout.CENTER);
		
		return thePreviewPanel;
	}
	
	/**
	 * Return the panel that displays the page header.
	 * @return The panel that displays the page header.
	 */
	private DisplayPanel getDisplayPanel() {
		return displayPanel;
	}
	
	/**
	 * Return the page header/footer attribute.
	 * @return The page header/footer attribute under consideration.
	 */
	private PageHeaderFooterAttribute getHeaderFooterAttribute() {
		// May be a clone of the attribute in the attribute set, so changes to this object do not
		// reach the set.
		return headerFooterAttribute;
	}
	
	/**
	 * Initialize the contents of this panel.
	 * @param theLocale The language locale.
	 * @param theName The name of the panel.
	 */
	private void initializeContents(Locale theLocale, String theName) {
		// Border layout is needed so the page selector can later be placed NORTH above the preview
		// in CENTER.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(theName));
		
		//add the scrolled display panel
		add(createPreviewPanel(theLocale), BorderLayout.CENTER);
	}
	
	/**
	 * Set the page header/footer attribute.
	 * @param theAttribute The page header/footer attribute.
	 */
	private void setHeaderFooterAttribute(PageHeaderFooterAttribute theAttribute) {
		// A cloneable attribute is copied so the preview's page number changes do not affect the
		// set's instance.
		if (theAttribute instanceof CloneableValueAttribute) {
			headerFooterAttribute = (PageHeaderFooterAttribute)((CloneableValueAttribute)theAttribute).cloneAttribute();
		} else {
			headerFooterAttribute = theAttribute;
		}
	}
}
