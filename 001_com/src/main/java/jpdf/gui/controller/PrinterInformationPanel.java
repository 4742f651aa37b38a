/*
 * Shows the status, make-and-model and info text of the selected print service in three captioned
 * rows. initializePrintOptions registers the panel as a selection observer, and each later
 * selectedPrintService call reads three service attributes into the value labels.
 * getLabelPreferredWidth and setLabelPreferredWidth walk the rows of the content panel and treat
 * the first child of each row as its caption label, so callers can read and align caption widths.
 * updatePrintOptions adds nothing to the print request and always returns true.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterMakeAndModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

public class PrinterInformationPanel extends AbstractPrintOptionsControllerPanel
  implements PrintServiceSelectionObserver
{
  /**
   * Fixed name handed to the superclass constructor, used for every instance whatever the locale.
   */
  private static final String NAME              = "PrinterInfo";
  
  /**
   * The three value labels are created on first use by their getters, so building the rows and
   * later updates share the same instances whichever runs first.
   */
  private JLabel statusLabel                    = null;
  private JLabel typeLabel                      = null;
  private JLabel infoLabel                      = null;
  
  public PrinterInformationPanel( int theLabelWidth, int theVerticalGap )
  {
    // A null locale makes createContentPanel use the built-in English captions instead of resource
    // lookups.
    this( null, theLabelWidth, theVerticalGap );
  } // constructor
  
  public PrinterInformationPanel( Locale theLocale, int theLabelWidth, int theVerticalGap )
  {
    super( NAME );
    initializeContents( theLocale, theLabelWidth, theVerticalGap );
  } // constructor
  
	public int getLabelPreferredWidth()
	{
		// Child 0 is the grid added by initializeContents; each of its components is a row panel
		// whose first child is cast to a caption label.
		final Component[] theComponentList = ( (JPanel)this.getComponent( 0 ) ).getComponents();
		JLabel theLabel = null;
		int thePreferredWidth = 0;
		// Starting below zero means any label width, even 0, replaces it; with widths 40, 35 and
		// 52 the loop ends at 52 and the method returns 54.
		int theMaxPreferredWidth = -1;
		
		for( int ii = 0; ii < theComponentList.length; ii++ )
		{
			theLabel = (JLabel)( (JPanel)theComponentList[ ii ] ).getComponent( 0 );
			thePreferredWidth = theLabel.getPreferredSize().width;
			if( thePreferredWidth > theMaxPreferredWidth )
			{
				theMaxPreferredWidth = thePreferredWidth;
			}
		} // for( int ii = 0; ii < theComponentList.length; ii++ )
		
		// Widest label plus 2 pixels.
		return theMaxPreferredWidth + 2;
	} // getLabelPreferredWidth()
  
  ////////////////////////////////////////////////////////////////////////////////////////
  // ObservablePrintOptionsHandler Methods
  ////////////////////////////////////////////////////////////////////////////////////////
  
  public void initializePrintOptions( PrintInfoHolder theInfoHolder )
  {
    // Register to receive notification of PrintService changes.
    theInfoHolder.getPrintServiceSetter().addSelectionObserver( this );
  } // initializePrintOptions( PrintInfoHolder )
  
	/**
	 * Responds to a change made to the selected print service. 
	 * @param theInfoHolder The parent that informed this observer.
	 */
  public void selectedPrintService( PrintInfoHolder theInfoHolder )
  {
		PrintServiceAttribute theAttribute = null;
    final PrintService thePrintService = theInfoHolder.getSelectedPrintService();
    
		// Each attribute may be absent on a service, and an absent one clears its label to an
		// empty string rather than keeping the previous printer's text.
		theAttribute = thePrintService.getAttribute( PrinterMakeAndModel.class );
		getTypeLabel().setText( ( theAttribute == null ) ? "" : theAttribute.toString() );
    
		theAttribute = thePrintService.getAttribute( PrinterIsAcceptingJobs.class );
		// The string form of the accepting-jobs attribute is used as a resource key, so the label
		// shows localized text rather than the raw attribute value.
		getStatusLabel().setText( ( theAttribute == null ) ? "" : ResourceAdministrator.getLocalizedString( theAttribute.toString() ) );
    
		theAttribute = thePrintService.getAttribute( PrinterInfo.class );
		getInfoLabel().setText( ( theAttribute == null ) ? "" : theAttribute.toString() );
	} // selectedPrintService( PrintInfoHolder )
  
	/**
	 * Sets the width of this panel's labels.
	 * @param theLabelWidth The label preferred width of this panel is set to this value.
	 */
	public void setLabelPreferredWidth( int theLabelWidth )
	{
		final Component[] theComponentList = ( (JPanel)this.getComponent( 0 ) ).getComponents();
		Dimension thePreferredSize = null;
		JLabel theLabel = null;
		
		for( int ii = 0; ii < theComponentList.length; ii++ )
		{
			theLabel = (JLabel)( (JPanel)theComponentList[ ii ] ).getComponent( 0 );
			// Only the width is replaced; the height is taken from the current preferred size, and
			// setting it pins both dimensions from then on.
			thePreferredSize = theLabel.getPreferredSize();
			thePreferredSize.width = theLabelWidth;
			theLabel.setPreferredSize( thePreferredSize );
		} // for( int ii = 0; ii < theComponentList.length; ii++ )
	} // setLabelPreferredWidth( int )
  
  public boolean updatePrintOptions( PrintInfoHolder theInfoHolder )
  {
    // Information is display-only, so nothing is written to the holder and this step never blocks
    // the update.
    return true;
  } // updatePrintOptions( PrintInfoHolder )
  
  ////////////////////////////////////////////////////////////////////////////////////////
  // INTERNAL METHODS
  ////////////////////////////////////////////////////////////////////////////////////////
  
  private JPanel createContentPanel( Locale theLocale, int theLabelWidth, int theVerticalGap )
  {
    // Three rows, one per add call below, separated by the caller's vertical gap; the row order
    // here is the order the width methods visit.
    final JPanel thePanel = new JPanel( new GridLayout( 3, 1, 0, theVerticalGap ) );
    
    if( theLocale == null )
    {
      thePanel.add( this.createLabeledComponentPanel( "Status:", theLabelWidth, getStatusLabel() ) );
      thePanel.add( this.createLabeledComponentPanel( "Type:", theLabelWidth, getTypeLabel() ) );
      thePanel.add( this.createLabeledComponentPanel( "Info:", theLabelWidth, getInfoLabel() ) );
    }
    else
    {
      thePanel.add( this.createLabeledComponentPanel( ResourceAdministrator.getLocalizedString( "label.status" ), theLabelWidth, getStatusLabel() ) );
      thePanel.add( this.createLabeledComponentPanel( ResourceAdministrator.getLocalizedString( "label.pstype" ), theLabelWidth, getTypeLabel() ) );
      thePanel.add( this.createLabeledComponentPanel( ResourceAdministrator.getLocalizedString( "label.info" ), theLabelWidth, getInfoLabel() ) );
    }
    
    return thePanel;
  } // createContentPanel( Locale, int, int )
  
  private JLabel getInfoLabel()
  {
    if( infoLabel == null )
    {
      infoLabel = new JLabel();
    } // if( infoLabel == null )
    
    return infoLabel;
  } // getInfoLabel()
  
  private JLabel getStatusLabel()
  {
    if( statusLabel == null )
    {
      statusLabel = new JLabel();
    } // if( statusLabel == null )
    
    return statusLabel;
  } // getStatusLabel()
  
  private JLabel getTypeLabel()
  {
    if( typeLabel == null )
    {
      typeLabel = new JLabel();
    } // if( typeLabel == null )
    
    return typeLabel;
  } // getTypeLabel()
  
  private void initializeContents( Locale theLocale, int theLabelWidth, int theVerticalGap )
  {
    // Adding without a constraint puts the content grid in the center, where it fills the panel
    // and becomes child 0 for the width methods.
    this.setLayout( new BorderLayout() );
    
    this.add( createContentPanel( theLocale, theLabelWidth, theVerticalGap ) );
  } // initializeContents( Locale, int, int )
  
} // class PrinterInformationPanel
// :folding=explicit:collapseFolds=1:
