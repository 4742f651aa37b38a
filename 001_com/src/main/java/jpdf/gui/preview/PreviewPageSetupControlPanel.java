package jpdf.gui.preview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JLabel;

import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Panel to display a page setup preview together with the selected media size.
 *
 * @see PageSetupPreviewPanel
 */
public class PreviewPageSetupControlPanel extends AbstractViewControlPanel {
	/**
	 * Inner class to handle resizing events.
	 */
	private class PanelResizeListener
		extends ComponentAdapter {
		
		/**
		 * Handle the component resized event by resizing the preview panel to fit its parent panel.
		 */
		public void componentResized(ComponentEvent theEvent) {
			// Every resize refits the zoom and recenters the page in the new size.
			zoomDisplayToFit();
		}
	}
	
	/** The minimum zoom factor for this preview panel. */
	private static final float MINIMUM_ZOOM_FACTOR =
			0.005f;
	
	/** The maximum zoom factor for this preview panel. */
	private static final float MAXIMUM_ZOOM_FACTOR =
			1;
	
	/** The preview display panel. */
	private PageSetupPreviewPanel previewDisplayPanel =
			null;
	
	/**
	 * Construct an instance of <code>PreviewPageSetupControlPanel</code>.  By default, the panel border is a
	 * <code>TitledBorder</code> with the title <code>Preview</code>.
	 * @param thePreferredSize The preferred size of this panel.
	 */
	public PreviewPageSetupControlPanel(Dimension thePreferredSize) {
		this("Preview", thePreferredSize);
	}
	
	/**
	 * Construct an instance of <code>PreviewPageSetupControlPanel</code>.  By default, the panel border is a
	 * <code>TitledBorder</code> with the title from the <code>ResourceAdministrator</code> for the name "preview".
	 * @param theLocale The language locale.
	 * @param thePreferredSize The preferred size of this panel.
	 */
	public PreviewPageSetupControlPanel(Locale theLocale,
			Dimension thePreferredSize) {
		// theLocale is not passed on, so the media label and other content use the null-locale
		// path.
		this(ResourceAdministrator.getLocalizedString("preview"), thePreferredSize);
	}
	
	/**
	 * Construct an instance of <code>PreviewPageSetupControlPanel</code>.  By default, the panel border is a
	 * <code>TitledBorder</code> with the provided value for its title.
	 * @param theName The name of the preview panel.
	 * @param thePreferredSize The preferred size of the panel.
	 */
	public PreviewPageSetupControlPanel(String theName,
			Dimension thePreferredSize) {
		super(theName);
		
		// A null locale is always passed here, whichever constructor was used.
		initializeContents(null, thePreferredSize);
	}
	
	/**
	 * Initialize the print options using the provided <code>PrintInfoHolder</code>.
	 * @param theInfoHolder The print information holder.
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		setPrintInfoHolder(theInfoHolder);
		// Needs the display panel to exist, which holds because the constructor sets it up.
		updateDisplay();
	}
	
	/**
	 * Set the visibility of the label that displays the selected media size.
	 * @param isVisible <code>true</code> to set the label visible; <code>false</code> to set it hidden.
	 */
	public void setMediaLabelVisible(boolean isVisible) {
		getMediaLabel().setVisible(isVisible);
	}
	
	/**
	 * Update the preview and the media label from the current print attributes.
	 */
	public void updateDisplay() {
		PageSetupPreviewPanel theDisplayPanel = null;
		PrintRequestAttributeSet theAttributeSet = null;
		PrintInfoHolder theInfoHolder = getPrintInfoHolder();
		
		// Without a holder nothing updates, so the preview stays empty until
		// initializePrintOptions is called.
		if (theInfoHolder != null) {
			theDisplayPanel = getDisplayPanel();
			theAttributeSet = theInfoHolder.getAttributeSet();
			// The page format must be updated before zooming, because the fit is computed from it.
			theDisplayPanel.updatePageFormat(theAttributeSet);
			getMediaLabel().setText(computeMediaSizeString(theAttributeSet));
			
			//zoom out to fit the preview to the control panel viewport
			zoomDisplayToFit();
		}
	}
	
	/**
	 * Create the page image display panel.
	 * @return The page image display panel.
	 */
	protected PageSetupPreviewPanel createDisplayPanel() {
		return new PageSetupPreviewPanel();
	}
	
	/**
	 * Return the panel that displays an image of the page as it will appear after printing is complete.
	 * @return The panel that displays an image of the page as it will appear after printing is complete.
	 */
	protected AbstractPageImageDisplayPanel getPageImageDisplayPanel() {
		return previewDisplayPanel;
	}
	
	/**
	 * Return the <code>Printable</code> target of the preview panels.  This panel does not use a target printable,
	 * so it always returns <code>null</code>.
	 * @return <code>null</code>.
	 */
	protected Printable getTargetPrintable() {
		return null;
	}
	
	/**
	 * Return the preview display panel.
	 * @return The preview display panel.
	 */
	private PageSetupPreviewPanel getDisplayPanel() {
		return previewDisplayPanel;
	}
	
	/**
	 * Initialize the contents of this panel.
	 * @param theLocale The language locale.
	 * @param thePreferredSize The preferred size of the panel.
	 */
	private void initializeContents(Locale theLocale, Dimension thePreferredSize) {
		PageSetupPreviewPanel theDisplayPanel = createDisplayPanel();
		
		//setup the contents
		setLayout(new BorderLayout());
		setPreferredSize(thePreferredSize);
		add(theDisplayPanel, BorderLayout.CENTER);
		// The media label is created by the superclass; getMediaLabel relies on it being created
		// here.
		add(createMediaLabel(JLabel.CENTER), BorderLayout.SOUTH);
		
		//add a listener to handle resizing
		addComponentListener(new PanelResizeListener());
		
		// Set last; any resize event before this point would find a null display panel.
		setDisplayPanel(theDisplayPanel);
	}
	
	/**
	 * Set the display panel for this control panel.
	 * @param theDisplayPanel The display panel.
	 */
	private void setDisplayPanel(PageSetupPreviewPanel theDisplayPanel) {
		previewDisplayPanel = theDisplayPanel;
	}
	
	/**
	 * Zoom out to make the entire image visible.
	 */
	private void zoomDisplayToFit() {
		PageSetupPreviewPanel theDisplayPanel = getDisplayPanel();
		
		//zoom out to make the entire image visible
		theDisplayPanel.setZoomFactorToFit(MINIMUM_ZOOM_FACTOR, MAXIMUM_ZOOM_FACTOR);
		// Centering uses the new zoom factor, so it must follow the zoom change.
		theDisplayPanel.centerInPanel();
		theDisplayPanel.repaint();
	}
}
