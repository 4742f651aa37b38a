package priritec.gui.component.input;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import priritec.gui.component.combo.PercentageInputComboBox;
import priritec.gui.component.popup.ColorSelectionPopupPanel;

/**
 * This panel combines a color selection and a transparency percentage
 * for setting a color and the associated transparency.
 * 
 * This adds the color popup panel and the transparency combo box to a
 * panel with a given layout. It also specifies the border around it.
 * 
 */
public class ColorTransparencyInputPanel
    extends JPanel
{
    /******************************************************************************
     * INTERFACES
     ******************************************************************************/
    /**
     * This interface defines the method that any observers to this panel must
     * implement so that they can handle any color changes.
     * 
     */
    public interface ColorChangeObserver
    {
        /**
         * Notifies the implementer of this interface whenever the color is changed.
         * @param theColor The updated color.
         */
        public void colorChanged(Color theColor);
        
        
        /**
         * Notifies the implementer of this interface whenever the transparency is changed.
         * @param theTransparency The updated transparency (0.0 to 1.0).
         */
        public void transparencyChanged(float theTransparency);
        
    }


    /*********************************************************************************
     * CLASS
     *********************************************************************************/
    /**
     * Listens for any color selections from the color popup panel.
     */
    private class ColorSelectionActionListener
        implements ActionListener
    {
        /**
         * Notifies this <code>Listener</code> that the selected color has changed.
         * 
         * @param theEvent The object on which the Event initially occurred.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            // The cast assumes the listener is registered only on the color popup panel.
            Color                   theNewColor;
            ColorSelectionPopupPanel theSelectionPanel;
            /*
             * Localize the color panel for reference and get the selected color.
             */
            theSelectionPanel = (ColorSelectionPopupPanel) theEvent.getSource();
            // The color is passed along as the panel reports it, without further checks.
            theNewColor = theSelectionPanel.getSelectedColor();
            /*
              * Update the observers that the color has changed.
              */
            informChangeObserver(theNewColor);
        }
    }
    
    
    /**
     * Listens for any selections from the transparency combo box.
     */
    private class TransparencySelectionActionListener
        implements ActionListener
    {
        /**
         * Notifies this <code>Listener</code> that the transparency has changed.
         * 
         * @param theEvent The object on which the Event initially occurred.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            // The cast assumes the listener is registered only on the transparency combo box.
            float                    theNewTransparency;
            PercentageInputComboBox  theComboBox;
            /*
             * Localize the combo box for reference and get the transparency setting.
             */
            theComboBox = (PercentageInputComboBox ) theEvent.getSource();
            // The combo box was built with bounds of 0.0 to 1.0, so the value reported here is a
            // fraction, not a percentage number.
            theNewTransparency = theComboBox.getValue();
            /*
              * Update the observers that the transparency has changed.
              */
            informChangeObserver(theNewTransparency);
        }
    }


    /*********************************************************************************
     * INSTANCE VARIABLES
     *********************************************************************************/
    /**
     * Used to set the color to see.
     */
    private ColorSelectionPopupPanel  colorPopupPanel   = null;
    /**
     * Combo used to set the transparency.
     */
    private PercentageInputComboBox   transparencyComboBox = null;
    
    /**
     * Observerver used to notify anyone of changes to the color/transparency.
     */
    private final ColorChangeObserver            CHANGE_OBSERVER;

    
    /*********************************************************************************
     * METHODS
     *********************************************************************************/
    /**
     * Constructs this panel with the layout, the title and the default labels.
     * 
     * @param theObserver Observer to be notified of changes in the color and transparency.
     * @param thePanelTitle Title for the combined list of input controls.
     * @param theLayout Layout to be used.
     * @param theColorList List of colors from which to select.
     * @param theInitialColorIndex Initial index of the color to show within the
     *               <code>theColorList</code>.
     * @param theInitialTransparency Initial transparency (0.0 to 1.0).
     */
    public ColorTransparencyInputPanel(ColorChangeObserver   theObserver,
                                        String              thePanelTitle,
                                        LayoutManager       theLayout,
                                        Color[]             theColorList,
                                        int                 theInitialColorIndex,
                                        float               theInitialTransparency)
    {
        /*
         * Just forward this to the main constructor with a couple of
         * default values. If the title is null then it will not be
         * displayed.
         */
        this(theObserver,
                thePanelTitle,
                theLayout,
                theColorList,
                theInitialColorIndex,
                theInitialTransparency,
                "Color",
                "Transparency" );
    }
    
    
    /**
     * Constructs this panel with the layout and title.
     * 
     * @param theObserver Observer to be notified of changes in the color and transparency.
     * @param thePanelTitle Title for the combined list of input controls.
     * @param theLayout Layout to be used.
     * @param theColorList List of colors from which to select.
     * @param theInitialColorIndex Initial index of the color to show within the
     *               <code>theColorList</code>.
     * @param theInitialTransparency Initial transparency (0.0 to 1.0).
     * @param theColorTitle Label for the Color combo box.
     * @param theTransparencyTitle Label for the transparency combo box.
     */
    public ColorTransparencyInputPanel(ColorChangeObserver   theObserver,
                            String              thePanelTitle,
                            LayoutManager       theLayout,
                            Color[]             theColorList,
                            int                 theInitialColorIndex,
                            float               theInitialTransparency,
                            String              theColorTitle,
                            String              theTransparencyTitle)
    {
        // Call the parent constructor with the layout.
        super( theLayout );       
        /*
         * First make sure the transparency is in a valid range.
         */
        if (    theInitialTransparency < 0.0 ||
                theInitialTransparency > 1.0 )
        {
            // Build the message and throw an exception.
            String          theMsg = "The transparency must be between 0.0 and 1.0 inclusive." +
                                    " Invalid value: "+theInitialTransparency;
            // The range check runs before any component is built, so an invalid value leaves no
            // partly built panel. NaN passes both comparisons and is not rejected.
            throw new IllegalArgumentException(theMsg);
        }
        /*
         * Store the rest of the information.
         */
        CHANGE_OBSERVER = theObserver;
        /*
         * Build the title, labels and input controls.
         */
        initializeContents(thePanelTitle,
                            theColorList,
                            theInitialColorIndex,
                            theInitialTransparency,
                            theColorTitle,
                            theTransparencyTitle);
    }


    /**
     * Returns the currently selected color.
     * 
     * @return The selected color.
     */
    public Color getColor()
    {
        // The popup panel is the source of truth for the color.
        return( getColorPopupPanel().getSelectedColor() );
    }


     /**
     * Returns the currently selected transparency percentage. The valid range
     * is 0.0 to 1.0.
     * 
     * @return The selected transparency.
     */
    public float getTransparency()
    {
        // Read the combo value, which should be (0.0 to 1.0).
        return( getTransparencyComboBox().getValue() );
    }


   /**
    *  Sets the color panel to this color if it is available.
    *
    * @param theColor Color the user would like to add or select.
    * @param isToBeAddedIfNotPresent Flag that shows what to do
    *      if the parameter is not within the available color list,
    *      So if it does not available and this flag is set, then the
    *      color will be added. If this flag is not set, and the
    *      color is unable to be directly selected, then it is not
    *      set.
    *
    * @return If the color was settable or not.
    */
    public boolean setColor (Color  theColor,
                        boolean isToBeAddedIfNotPresent)
    {
        // Pass the call on to the button panel.
        return( getColorPopupPanel().selectColor(theColor,
                                         isToBeAddedIfNotPresent) );
    }


    /**
     * Sets the transparency combo to the value passed in with an additional range check.
     */
    public void setTransparency(float   theTransparency)
    {
        // Do the range check of the supplied transparency.
        if (    theTransparency < 0.0 ||
                theTransparency > 1.0 )
        {
            // Build the message and throw an exception.
            String          theMsg = "The transparency must be between 0.0 and 1.0 inclusive." +
                                    " Invalid value: "+theTransparency;
            // Both ends are inclusive; NaN is not rejected by these comparisons.
            throw new IllegalArgumentException(theMsg);
        }
        
        // Set the transparency combo box passing it along.
        getTransparencyComboBox().setValue(theTransparency);       
    }

    
    /**
     * Creates the panel at construction of this class.
     */
    private ColorSelectionPopupPanel createColorPopupPanel(Color[] theColorList, int theSelectedColorIndex)
    {
        /*
         * Create the panel, set the selected index, and register an observer to 
         * this.
         */
        colorPopupPanel = new ColorSelectionPopupPanel( theColorList, 1, 0 );
        /*
         * Select the color we are looking for as the current selected value. This
         * also will add it to the list if not within the main list.
         */
        colorPopupPanel.selectColor(theColorList[theSelectedColorIndex], true);
        /*
         * Attach a listener to get notified whenever the user changes the selected 
         * color. 
         */
        colorPopupPanel.addActionListener( new ColorSelectionActionListener() );
        
        // The initial selection happens before the listener is attached, so construction sends no
        // color notification. An out-of-range color index throws ArrayIndexOutOfBoundsException.
        return( colorPopupPanel );
    }
    
 
    /**
     * Creates the combo box at construction of this class.
     * 
     * @param theInitialTransparency The transparency (0.0 to 1.0) to set
     *         for the initial value of the combo.
     */
    private PercentageInputComboBox createTransparencyComboBox(float   theInitialTransparency)
    {
        // Declare local variables.
        float                         valueList[];
        /*
         * Create the combo box, set the selection transparency, and register an observer to 
         * this.
         */
        valueList = new float[5];
        // These are the preset choices offered in steps of 25 percent, from 0.00 to 1.00.
        valueList[0] = 0.00f;
        valueList[1] = 0.25f;
        valueList[2] = 0.50f;
        valueList[3] = 0.75f;
        valueList[4] = 1.00f;
        // The bounds of 0.0 and 1.0 match the range checks in the constructor and in
        // setTransparency.
        transparencyComboBox = new PercentageInputComboBox(valueList, 0.0f, 1.0f, "Transparency");
        // The value is set before the listener is added, so the initial transparency is not
        // reported to the observer.
        transparencyComboBox.setValue(theInitialTransparency);
        /*
         * Attach a listener to get notified whenever the user changes the selected 
         * transparency. 
         */
        transparencyComboBox.addActionListener( new TransparencySelectionActionListener() );
        // The field is stored so that getTransparency and setTransparency can reach the combo box
        // later.
        return( transparencyComboBox );
    }


    /**
     * This returns the color button panel.
     */
    private ColorSelectionPopupPanel getColorPopupPanel()
    {
        // The field is null until createColorPopupPanel has run.
        return( colorPopupPanel );
    }


    /**
     * This returns the transparency combo box.
     */
    private PercentageInputComboBox getTransparencyComboBox()
    {
        // The field is null until createTransparencyComboBox has run.
        return( transparencyComboBox );
    }
    
    
    /**
     * Informs the observer of the change in the transparency.
     *  
     * @param theNewTransparency The new transparency (0.0 to 1.0).
     */
    private void informChangeObserver(float theNewTransparency)
    { 
        // This overload is chosen by the float argument; a null observer means nothing is
        // reported.
        if (CHANGE_OBSERVER != null)
            CHANGE_OBSERVER.transparencyChanged(theNewTransparency);
    }
    
    
    /**
     * Informs the observer of the change in the color.
     *  
     * @param theNewColor The new color.
     */
    private void informChangeObserver(Color   theNewColor)
    {
        // This overload is chosen by the Color argument; a null observer means nothing is
        // reported.
        if (CHANGE_OBSERVER != null)
            CHANGE_OBSERVER.colorChanged( theNewColor );
    }


   /**
    * This does the layout of the panel with all of the graphic
    * components on it. Color followed by transparency.
     * 
     * @param thePanelTitle Title for the border, or null for none.
     * @param theColorList List of colors from which to select.
     * @param theInitialColorIndex Initial index of the color to show within the
     *               <code>theColorList</code>.
     * @param theInitialTransparency Initial transparency (0.0 to 1.0).
     * @param theColorTitle Label for the Color combo box.
     * @param theTransparencyTitle Label for the transparency combo box.
    */
    private void initializeContents(String  thePanelTitle,
                            Color[]             theColorList,
                            int                 theInitialColorIndex,
                            float               theInitialTransparency,
                            String              theColorTitle,
                            String              theTransparencyTitle)
    {
        // Set the title if it was supplied.
        if (thePanelTitle != null)
            setBorder(BorderFactory.createTitledBorder(thePanelTitle));
        /*
         * Add the color label and the color button panel.
         */
        add( new JLabel(theColorTitle + ":") );
        // The components are added in the order they appear: color label, color panel,
        // transparency label, transparency control.
        add( createColorPopupPanel(theColorList, theInitialColorIndex) );
        /*
         * Next word is transparency followed by the combo box
         * which can be used to alter the opacity.
         */
        add( new JLabel(" " + theTransparencyTitle + ":") );
        // What is added is the panel that contains the combo box, built with a step of 0.1, not
        // the combo box itself; the field still refers to the combo box for reading and setting
        // the value.
        add( createTransparencyComboBox(theInitialTransparency).
                createContainingSpinnerPanel(0.1f) );
    }
}
