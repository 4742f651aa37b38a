package priritec.gui.component.input;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import priritec.gui.component.spinner.NumericSpinner;

/**
 * This panel shows a slider and a spinner attached to it for
 * value of an angle.
 * 
 */
public class AngleInputPanel
    extends JPanel
{
    /*********************************************************************************
     * INTERFACE
     *********************************************************************************/
    /**
     * This interface defines the method that any observers to this panel must
     * implement so that they can handle any angle changes.
     * 
     */
    public interface AngleChangeObserver
    {
        /**
         * Notifies the implementer of this interface whenever the angle is changed.
         * @param theAngle The updated angle setting.
         */
        public void angleChanged(int theAngle);
    }


    /*********************************************************************************
     * CLASS
     *********************************************************************************/
    /**
     * Listens for any state changes from the the slider.
     */
    private class SliderChangeListener
        implements ChangeListener
    {
        /**
         * Notifies this <code>Listener</code> that the angle has changed. 
         * 
         * @param theEvent The object on which the Event initially occurred.
         */
        public void stateChanged(ChangeEvent theEvent)
        {
            // The slider and spinner update each other; the loop ends because setting a control to
            // the value it already holds fires no further change. As a result, the observer may be
            // told the same angle more than once.
            int               theNewAngle;
            /*
             * Localize the slider object for reference and get the angle setting.
             */
            JSlider          theAngleSlider = (JSlider) theEvent.getSource();
            // The slider is created with a range of 0 to 360, so this value stays within that
            // range.
            theNewAngle = theAngleSlider.getValue();
            /*
             * Update the observers that the angle has changed.
             */
            informChangeObserver(theNewAngle);
            /*
             * Update the angle spinner to show the selected angle. 
             */
            getAngleSpinner().setValue(new Integer(theNewAngle));
        }
    }


    /**
     * Listens for any state changes from the the spinner.
     */
    private class SpinnerChangeListener
        implements ChangeListener
    {
        /**
         * Notifies this <code>Listener</code> that the spinner value has changed.
         * 
         * @param theEvent The object on which the Event initially occurred.
         */
        public void stateChanged(ChangeEvent theEvent)
        {
            // Spinner changes go the other way, to the slider, and that change then comes back
            // through SliderChangeListener.
            int              theNewAngle;
            NumericSpinner  theAngleSpinner;
            /*
             * Localize the spinner for reference and get the angle setting.
             */
            theAngleSpinner = (NumericSpinner) theEvent.getSource();
            // Any fractional part is dropped rather than rounded, so 45.9 becomes 45.
            theNewAngle = (int) theAngleSpinner.getFloatValue();
             /*
              * Update the observers that the angle has changed.
              */
            informChangeObserver(theNewAngle);
            /*
             * Update the angle slider to show the selected angle.
             */
            getAngleSlider().setValue(theNewAngle);
        }
    }


    /*********************************************************************************
     * INSTANCE VARIABLES
     *********************************************************************************/
    /**
     * Used to set the angle to an exact value.
     */
    private NumericSpinner   angleSpinner   = null;
    /**
     * Used to drag the angle to a relative value.
     */
    private JSlider         angleSlider    = null;
    /**
     * Observerver used to notify anyone of changes to the angle.
     */
    private final AngleChangeObserver  CHANGE_OBSERVER;
    
    
    /*********************************************************************************
     * METHODS
     *********************************************************************************/
    /**
     * Constructs this panel with the angle labeled with the title supplied.
     * 
     * @param theObserver Observer to be notified of changes in the angle.
     * @param thePanelTitle Title to display in the border.
     * @param theLayout Layout to be used.
     * @param theInitialAngle Initial angle setting.
     */
    public AngleInputPanel(AngleChangeObserver   theObserver,
                            String              thePanelTitle,
                            LayoutManager       theLayout,
                            int                 theInitialAngle)
    {
        // Call the parent constructor to set the layout.
        super( theLayout );
        // Save the observer.
        CHANGE_OBSERVER = theObserver;
        /*
         * Build the title, slider and spinner.
         */
        initializeContents(thePanelTitle, theInitialAngle);
    }

    
    /**
     * Returns the currently selected angle.
     * 
     * @return The front facing angle.
     */
    public int getAngle()
    {
        // The slider is the source of truth for the angle.
        return (getAngleSlider().getValue());
    }
    
    
    /**
     * Sets the angle to the value passed.
     * @param theAngle The new angle value.
     */
    public void setAngle(int theAngle)
    {
        // Setting the slider also fires its listener, which updates the spinner and notifies the
        // observer.
        getAngleSlider().setValue(theAngle);
    }


    /**
     * Creates and initializes the angle slider with labeled ticks
     * and the initial value.
     *
     * @param theInitialAngle Initial angle setting.
     * 
     */
    private JSlider createAngleSlider(int theInitialAngle)
    {
        /*
         * Create the label table used to place labels for each major tick mark.
         */
        Hashtable theSliderLabelTable = new Hashtable();
        /*
         * Create the slider and modify it to show labeled angles to the user.
         */
        angleSlider    = new JSlider(0, 360, 0);
        // The labels are placed only at the major ticks, which are 90 degrees apart, and are keyed
        // by slider value.
        theSliderLabelTable.put(new Integer(0), new JLabel("0\u00b0"));
        theSliderLabelTable.put(new Integer(90), new JLabel("90\u00b0"));
        theSliderLabelTable.put(new Integer(180), new JLabel("180\u00b0"));
        theSliderLabelTable.put(new Integer(270), new JLabel("270\u00b0"));
        theSliderLabelTable.put(new Integer(360), new JLabel("360\u00b0"));
        angleSlider.setMajorTickSpacing(90);
        angleSlider.setMinorTickSpacing(10);
        angleSlider.setPaintTicks(true);
        angleSlider.setPaintLabels(true);
        angleSlider.setLabelTable(theSliderLabelTable);
        // The value is set before the listener is added, so the initial angle notifies no observer
        // and does not touch the spinner, which does not exist yet. Values outside 0 to 360 are
        // clamped by the slider model.
        angleSlider.setValue(theInitialAngle);
        /*
         * Register a listener so the angle can be changed when it is
         * updated by the user.
         */
        angleSlider.addChangeListener(new SliderChangeListener());

        // Storing the slider in the field lets the spinner listener reach it after construction.
        return angleSlider;
    }


    /**
    *   Create the spinner so the user can change the angle.
    *
    */
    private NumericSpinner createAngleSpinner(int theInitialAngle)
    {
        /*
         * Create the spinner and register this listener.
         */
        angleSpinner   = new NumericSpinner(theInitialAngle, 0, 360, 1);
        // The fixed preferred size keeps the spinner narrow beside the slider.
        angleSpinner.setPreferredSize(new Dimension(50, 25));
        angleSpinner.addChangeListener(new SpinnerChangeListener());

        // The spinner's listener is added only after the initial value is set, so constructing the
        // panel sends no notification.
        return angleSpinner;
    }
    
    
    /**
     * Informs the observer of the change in the angle.
     *  
     * @param theNewAngle The new angle.
     */
    private void informChangeObserver(int theNewAngle)
    { 
        // The observer may be null, in which case changes are simply not reported.
        if (CHANGE_OBSERVER != null)
            CHANGE_OBSERVER.angleChanged(theNewAngle);
    }


    /**
     * Returns the slider used to set the angle.
     * @return Slider used to set the angle.
     */
    private JSlider getAngleSlider()
    {
        // The field is null until initializeContents builds the slider.
        return( angleSlider );
    }


    /**
    *   Returns the spinner used to set the angle.
    *   @return Spinner used to set the angle.
    */
    private NumericSpinner getAngleSpinner()
    {
        // The field is null until the spinner is built, which happens after the slider.
        return( angleSpinner );
    }


    /**
     * Initializes all of the components being displayed in this panel, as well as 
     * registering the needed listeners. 
     *
     * @param thePanelTitle Title to display in the border, or null for none.
     * @param theInitialAngle Initial angle setting.
     */
    private void initializeContents(String  thePanelTitle,
                                        int theInitialAngle)
    {
        // Set the title if it was supplied.
        if (thePanelTitle != null)
            setBorder(BorderFactory.createTitledBorder(thePanelTitle));
        /*
         * Add the angle selection slider to the panel.
         */
        this.add(createAngleSlider(theInitialAngle));
         /*
          * Next, add the spinner which can be used to alter the angle.
          */
        this.add(createAngleSpinner(theInitialAngle));
    }
}
