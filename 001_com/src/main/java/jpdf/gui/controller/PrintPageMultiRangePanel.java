package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.field.TextEntryField;
import priritec.gui.layout.ColLayout;
import priritec.gui.layout.TripletLayout;

/**
 * A graphical control screen component that permits the user to choose the
 * page or pages to be printed.
 *
 * Optional constructors permit the customization of the user interface for
 * user-facing display with internationalized strings for the currently set
 * locale.
 *
 * Below the controls, a note explains how to enter multiple page ranges.
 */
public class PrintPageMultiRangePanel extends AbstractRadioButtonPanel
	implements PrintServiceSelectionObserver
{
	/**
	 * Radio button index for selection of all pages option.
	 */
	private static final int ALL_INDEX = 0;
	
	/**
	 * Radio button index for selection of range specifier option.
	 */
	private static final int RANGE_INDEX = 1;

	//################  Inner Class  ################
	
	/**
	 * Sets range text field to enabled state with focus when range button is
	 * selected, otherwise disables
	 */
	private class AllRangeSelectionActionListener implements ActionListener
	{
		/**
		 * If range button is selected, then enables range text field and sets
		 * focus upon it. Otherwise disables range text field. The range option
		 * is determined by the index of the source radio button that caused
		 * the event.
		 */
		@Override
		public void actionPerformed(ActionEvent theEvent)
		{
			JRadioButton theRadioButton;
			JTextField theRangeTextField;
			int theIndex;
			boolean isRangeButton;
			
			// Get the radio button whose selection fired the event
			theRadioButton = (JRadioButton)theEvent.getSource();
			theRangeTextField = getRangeTextField();
			// Determine setting based on button selection
			theIndex = getButtonIndex(theRadioButton);
			// Both radio buttons share this listener, so the button's index, not the event source
			// identity, decides whether the field is enabled.
			isRangeButton = (theIndex == PrintPageMultiRangePanel.RANGE_INDEX);
			theRangeTextField.setEnabled(isRangeButton);
			// If we just defined the button as enabled, might as well move
			//  focus there, but otherwise, don't disturb whatever was
			//  displayed for focus
			if (isRangeButton)
				theRangeTextField.requestFocus();
		}
	}
	
	//################  Inner Class  ################
	
	/**
	 * Selects the range option when the range text field is pressed.
	 */
	private class RangeTextFieldMouseListener extends MouseAdapter
	{
		/**
		 * Defines the range radio button as selected when the user presses
		 * the mouse to enter text into the range text field. 
		 */
		@Override
		public void mousePressed(MouseEvent theEvent)
		{
			JTextField theRangeTextField;
			
			theRangeTextField = getRangeTextField();
			// Enable the field in case it was disabled
			theRangeTextField.setEnabled(true);
			// Select range button to indicate that the user wants to specify
			//  a particular range of pages to print
			getButtonList()[RANGE_INDEX].setSelected(true);
			// Focus is requested after selecting the button; setSelected does not fire the action
			// listener, so the field is enabled explicitly above.
			theRangeTextField.requestFocus();
		}
	}

	//################  Data Members  ################
	
	/**
	 * The user-configurable text field for specifying page ranges.
	 * This text field is enabled when the user selects the range option
	 * radio button. A mouse press on the field selects the range option.
	 */
	private JTextField rangeTextField = null;

	//################  Constructors  ################
	
	/**
	 * Main constructor for english and for User Interface testing.
	 */
	public PrintPageMultiRangePanel()
	{
		this(null, "Page Range");
	}
	
    /**
     * Optional constructor to internationalize user-visible label.
     * @param theLocale user's locale for display purposes
     */
    public PrintPageMultiRangePanel(Locale theLocale)
    {
        this(theLocale,
        	ResourceAdministrator.getLocalizedString("printrange.title"));
    }
    
    /**
     * Alternative constructor for english but for user customized names.
     * @param theName custom name to give user-visible labels
     */
    public PrintPageMultiRangePanel(String theName)
    {
    	this(null, theName);
    }
    
	/**
	 * Internationalized constructor for user customized names.
	 * @param theLocale user's locale for display purposes
	 * @param theName print range title
	 */
	public PrintPageMultiRangePanel(Locale theLocale, String theName)
	{
		super(theName);
		// createContentPanel installs the button list through setButtonList, so it must run before
		// any code indexes getButtonList().
		initializeBorderLayoutContents(createContentPanel(theLocale), theName);
	}
	
	//################  Public Methods  ################
	
	/**
	 * Adds a custom component below all other controls.
	 * This method provides a convenience to the calling program that might
	 * wish to add another component to the screen but keep it directly below
	 * this component.
	 */
	public void addComponentBelow(JComponent theComponent)
	{
		Container theContentPanel;
		
		// Index 0 is the content panel added by initializeBorderLayoutContents; addComponentBelow
		// must not be called before construction finishes.
		theContentPanel = (Container)getComponent(0);
		// The example note already occupies CENTER, so the added component goes in SOUTH; a second
		// call replaces the first component there.
		theContentPanel.add(theComponent, BorderLayout.SOUTH);
	}
	
	//################  Data Transfer Methods  ################

    /**
     * Initializes print settings in the user interface component and caches
     * certain settings for use in updating the user interface as necessary
     * as the print job progresses.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder)
    {
    	// Try to initialize the state of user interface with print settings
    	PrintRequestAttributeSet thePrintRequestAttributeSet;
    	JTextField theTextField = null;
    	PageRanges thePageRangesAttribute = null;
    	
    	thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
    	// Determine whether a range was set
    	thePageRangesAttribute = (PageRanges)
    			thePrintRequestAttributeSet.get(PageRanges.class);
    	if (thePageRangesAttribute != null)
    	{
    		theTextField = getRangeTextField();
    		// PageRanges.toString yields the canonical form, for example "1-3,5", which the
    		// PageRanges constructor in updatePrintOptions accepts back unchanged.
    		theTextField.setText(thePageRangesAttribute.toString());
    		// Show the start of the range text
    		theTextField.setCaretPosition(0);
    		// Set range to selected
    		getButtonList()[RANGE_INDEX].setSelected(true);
    	}
    	else
    	{
    		//  Otherwise, we will default to the all range option
    		getButtonList()[ALL_INDEX].setSelected(true);
    	}
    	
		// Add self as observer for print service changes, to keep screen
		//  up to date
		theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
    }    

    /**
     * Stores selected print options.
     * We try to generate a PageRanges object from the user's text entry.
     * Ill-formed input causes an InputDataException.
     */
	@Override
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
		throws InputDataException
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet;
		PageRanges thePageRangesAttribute = null;
		JTextField theRangeTextField = null;
		boolean isAllSelected;
		
		// Is the all pages button selected?
		isAllSelected = getButtonList()[ALL_INDEX].isSelected();
		thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		if (isAllSelected)
			// Turn off page range printing by removing it from the
			//  attribute set
			thePrintRequestAttributeSet.remove(PageRanges.class);
		else
		{
			theRangeTextField = getRangeTextField();
			try
			{
				// The PageRanges constructor throws IllegalArgumentException for text it cannot
				// parse, including an empty field or a range such as "5-2" whose upper bound is
				// below its lower bound.
				thePageRangesAttribute = new PageRanges(theRangeTextField.
					getText());
				thePrintRequestAttributeSet.add(thePageRangesAttribute);
			}
			// Catch malformed range input
			catch (IllegalArgumentException theEx)
			{
				// The text field is passed along so the caller can point the user back to the
				// entry that failed.
				throw new InputDataException(
					ResourceAdministrator.getLocalizedString("error.pagerange"),
					theRangeTextField);
			}
		}
		return(true);
	}

	//################  Specialized Subcomponent Builders  ################
	
	/**
	 * Creates panel that contains radio button and all range option items
	 */
	private JPanel createContentPanel(Locale theLocale)
	{
		JRadioButton[] theRadioButtonList;
        JPanel theContentPanel;
        JPanel theInnerPanel;
		JPanel theRangePanel;
		JTextArea theExampleTextArea;
		
		theRadioButtonList = createPrintRangeRadioButtonList(theLocale);
        
		theContentPanel = new JPanel(new BorderLayout());
		theInnerPanel = new JPanel(new ColLayout(1));
		// Index 1 is RANGE_INDEX; the range button shares a row with the text field while the
		// all-pages button sits alone above it.
		theRangePanel = createRangePanel(theLocale, theRadioButtonList[1]);
		theContentPanel.setBorder(BorderFactory.createEmptyBorder(
			0, 3, 0, 7));
		// A preferred width of 0 keeps the text field's row from widening the column layout beyond
		// the other controls.
		setPreferredWidth(theRangePanel, 0);
		theInnerPanel.add(theRadioButtonList[0]);
		theInnerPanel.add(theRangePanel);
        theContentPanel.add(theInnerPanel, BorderLayout.NORTH);
        // Create text explaining how to enter a valid range
        theExampleTextArea = createExampleTextArea();
        theContentPanel.add(theExampleTextArea, BorderLayout.CENTER);
        
		setButtonList(theRadioButtonList);
		return(theContentPanel);
	}
	
	/**
	 * Creates non-editable text area describing how to use the range text
	 * field for entering multiple ranges.
	 * A text area is used for the note (not a label) so that localized
	 * text can wrap to multiple lines.
	 */
	private JTextArea createExampleTextArea()
	{
		JTextArea theExampleTextArea = null;
		String theMsg = null;
		
		theMsg = ResourceAdministrator.getLocalizedString(
			"msg.multiRangeExample");
		
		// Configure text area to display the message as a wrapped,
		//  read-only note
		theExampleTextArea = new JTextArea(theMsg, 3, 22);
		theExampleTextArea.setLineWrap(true);
		theExampleTextArea.setWrapStyleWord(true);
		theExampleTextArea.setEditable(false);
		// Disabled rather than merely read-only so the note takes no focus and ignores the mouse;
		// the disabled text color below keeps it readable.
		theExampleTextArea.setEnabled(false);
		theExampleTextArea.setOpaque(false);
		// Since this text area is disabled, give it black text
		theExampleTextArea.setDisabledTextColor(Color.BLACK);
		theExampleTextArea.setFont(UIManager.getFont("Label.font"));
		// Set height of text area to its line count
		theExampleTextArea.setRows(theExampleTextArea.getLineCount());
		// Indent the left of the text area slightly
		theExampleTextArea.setMargin(new Insets(0, 20, 0, 0));
		return(theExampleTextArea);
	}

	/**
	 * Creates radio button list, action listeners, and initializes group.
	 * The buttons are initially disabled.
	 * The action listeners simply ensure that the text field is enabled
	 * whenever a page range is selected as the option.
	 */
	private JRadioButton[] createPrintRangeRadioButtonList(Locale theLocale)
	{
		ActionListener theActionListener;
		JRadioButton[] theRadioButtonList;
		ButtonGroup theButtonGroup;
		String theLocalString = null;
		
		theActionListener = new PrintPageMultiRangePanel.
			AllRangeSelectionActionListener();
		
		theRadioButtonList = new JRadioButton[2];
        
		// Initialize radio buttons and create grouping to prevent them
		//  from interfering with one another
        // Create buttons for the screen based on language desired
		theButtonGroup = getButtonGroup();
		if (theLocale == null)
		{
			theRadioButtonList[ALL_INDEX] = new JRadioButton("All");
			theRadioButtonList[RANGE_INDEX] = new JRadioButton("Pages");
		}
		else
		{
			theLocalString = ResourceAdministrator.getLocalizedString(
				"printrange.rangeall");
			theRadioButtonList[ALL_INDEX] = new JRadioButton(theLocalString);
			theLocalString = ResourceAdministrator.getLocalizedString(
				"printrange.rangepages");
			theRadioButtonList[RANGE_INDEX] = new JRadioButton(theLocalString);
		}
		for(int ii = 0; ii < theRadioButtonList.length; ii++)
		{
			theRadioButtonList[ii].addActionListener(theActionListener);
			// Initially disable all pages range printing
			theRadioButtonList[ii].setEnabled(false);
			theButtonGroup.add(theRadioButtonList[ii]);
		}
		
		return(theRadioButtonList);
	}
	
	private JPanel createRangePanel(Locale theLocale,
		JRadioButton theRangeRadioButton)
	{
		JPanel theRangePanel;
		
		theRangePanel = new JPanel(new TripletLayout());
		theRangePanel.add(theRangeRadioButton, "Left");
		theRangePanel.add(getRangeTextField(), "Center");
		return(theRangePanel);
	}
	
	//################  Sub-Components as Instance Variables  ################
	
	/**
	 * Lazily creates the range text field, initially disabled and holding
	 * the first page.
	 */
	private JTextField getRangeTextField()
	{
		if (rangeTextField == null)
		{
			rangeTextField = new TextEntryField();
			rangeTextField.setEnabled(false);
			// "1" gives a valid single-page range, so choosing the range option without typing
			// prints page 1.
			rangeTextField.setText("1");
			rangeTextField.addMouseListener(new RangeTextFieldMouseListener());
		}
		return(rangeTextField);
	}
	
	//################  Servicing Methods  ################
	
	/**
	 * Disables the page range radio buttons if the print service indicates
	 * that it does not support page range printing. 
	 */
	@Override
	public void selectedPrintService(PrintInfoHolder theInfoHolder)
	{
		JRadioButton[] theButtonList = getButtonList();
		PrintService theSelectedPrintService;
		boolean isRangeSelected, isRangeSupported = false;
		
		theSelectedPrintService = theInfoHolder.getSelectedPrintService();
		isRangeSelected = theButtonList[RANGE_INDEX].isSelected();
        isRangeSupported = theSelectedPrintService.
        		isAttributeCategorySupported(PageRanges.class);
        theButtonList[ALL_INDEX].setEnabled(isRangeSupported);
        theButtonList[RANGE_INDEX].setEnabled(isRangeSupported);
        // The field is enabled only when ranges are supported and the range option is already
        // chosen; a mouse press on the field can still enable it.
        getRangeTextField().setEnabled(isRangeSupported && isRangeSelected);
	}
}
