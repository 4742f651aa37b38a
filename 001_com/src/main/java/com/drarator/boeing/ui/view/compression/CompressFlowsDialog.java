/*
 * Modal dialog that asks the user for a target end date and a maximum number of scheduling
 * iterations before flows are compressed. The caller constructs it, then calls display() with the
 * original, current and earliest-possible end dates. display() fills the two read-only date
 * widgets, seeds the target with the current end date, centres the dialog and shows it. The
 * Compress button validates the target and, only when it passes, records the choice in fields that
 * the getters expose once display() returns. Cancel disposes without setting any result, so
 * doCompression stays false.
 */
package com.drarator.boeing.ui.view.compression;

import com.drarator.aurora.domain.temporal.gui.dynamicslots.TemporalDatePanelWidget;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;

public class CompressFlowsDialog extends HighlightedDialog
{
    private static final long serialVersionUID = 3560617876287669318L;

    protected TemporalDatePanelWidget targetWidget;
    protected TemporalDatePanelWidget currWidget;
    protected TemporalDatePanelWidget origWidget;
    protected JSlider iterSlider;
    
    /**
     * These results are set together, and only by handleCompressBtn on a valid submit; until then
     * doCompression is false, maxIterations is 0 and targetEndDate is null.
     */
    protected boolean doCompression = false;
    protected int maxIterations;
    protected ShaiCalendar targetEndDate;
    /**
     * Lower bound for the target date, supplied by display(); null turns that check off.
     */
    protected ShaiCalendar earliestPossible;
    
    public CompressFlowsDialog(Dialog parent)
    {
        super(parent, "Compress selected flows", true);
        initGUI();
    }
    
    /**
     * Call this after display() returns.
     */
    public boolean doCompression()
    {
        return doCompression;
    }
    
    /**
     * Call this after display() returns.
     */
    public int getMaxIterations()
    {
        return maxIterations;
    }
    
    /**
     * Call this after display() returns.
     */
    public ShaiCalendar getTargetEndDate()
    {
        return targetEndDate;
    }
    
    private void initGUI()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        // Create the panel that holds the controls
        JPanel widgetPanel = new JPanel(new SpringLayout());
        // Only the target widget stays editable; the original and current end dates are shown for
        // reference.
        targetWidget = new TemporalDatePanelWidget(false);
        origWidget = new TemporalDatePanelWidget(false); origWidget.setEditable(false);
        currWidget = new TemporalDatePanelWidget(false); currWidget.setEditable(false);
        
        // Range 1 to 5 with snapping to whole ticks, so getValue() yields an integer iteration
        // count in that range; it starts at 1.
        iterSlider = new JSlider(JSlider.HORIZONTAL, 1, 5);
        iterSlider.setMajorTickSpacing(1);
        iterSlider.setPaintTicks(true);
        iterSlider.setPaintLabels(true);
        iterSlider.setSnapToTicks(true);
        iterSlider.setValue(1);
        
        widgetPanel.add(new JLabel("Target End Date:"));
        widgetPanel.add(targetWidget);
        widgetPanel.add(new JLabel("Current End Date:"));
        widgetPanel.add(currWidget);
        widgetPanel.add(new JLabel("Original End Date:"));
        widgetPanel.add(origWidget);
        widgetPanel.add(new JLabel("Max # of scheduling iterations:"));
        widgetPanel.add(iterSlider);
        
        // Lays the eight components out as 4 rows by 2 columns (label, control) with no initial
        // offset, 5 pixels of horizontal padding and none vertical.
        SpringUtilities.makeCompactGrid(widgetPanel, 
            4, 2, 0, 0, 5, 0);
        
        // Create the buttons panel
        JPanel btnPanel = new JPanel();
        JButton compressBtn = new JButton("Compress");
        JButton cancelBtn = new JButton("Cancel");
        compressBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               handleCompressBtn();
            }});
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               CompressFlowsDialog.this.dispose();
            }});
        btnPanel.add(compressBtn);
        btnPanel.add(cancelBtn);
        
        
        // Describe what the controls mean
        JLabel instructions = new JLabel(
            "<html>These dates refer to the end date of the latest selected control station.<br>" +
            "Scheduling iterations refers to the number of times Aurora will compress<br>" +
            "the selected control stations attempting to meet the target end date.<br>" +
            "Please enter a new target end date and max # of iterations.</html>");
        instructions.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(instructions, BorderLayout.NORTH);
        topPanel.add(widgetPanel, BorderLayout.CENTER);
        topPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Compose main panel
        mainPanel.add(topPanel, BorderLayout.CENTER);
        mainPanel.add(btnPanel, BorderLayout.SOUTH);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(mainPanel);
        
        highlightContents();
        setResizable(false);
    }
    
    protected void handleCompressBtn()
    {
        try
        {
            ShaiCalendar targetDate = (ShaiCalendar) targetWidget.getValue();
        
            // The checks run in order: missing date, earlier than earliestPossible, then unchanged
            // from the current end. Each failure shows a warning and leaves the dialog open for
            // correction. before() is strict, so a target equal to earliestPossible is accepted.
            if (targetDate == null)
            {
                JOptionPane.showMessageDialog(this, 
                    "You must enter a target end date.", 
                    "Enter target end date", 
                    JOptionPane.WARNING_MESSAGE);
            }
            else if ((this.earliestPossible != null) && targetDate.before(earliestPossible))
            {
                // Uses the default locale's date-time style for the message.
                String dateString = DateFormat.getDateTimeInstance().format(earliestPossible.getTime());
                JOptionPane.showMessageDialog(this,
                    "You must enter a target end date that is later than " + dateString,
                    "Invalid target end date",
                    JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                ShaiCalendar currDate = (ShaiCalendar) currWidget.getValue();
                // display() seeded the target with this same current end date, so submitting
                // without editing is rejected here.
                if (targetDate.equals(currDate))
                {
                    JOptionPane.showMessageDialog(this, 
                        "You must enter a new target end date.", 
                        "Enter new target end date", 
                        JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                    // All three results are stored before dispose() so they are in place for the
                    // getters afterwards.
                    doCompression = true;
                    targetEndDate = targetDate;
                    maxIterations = iterSlider.getValue();
                    dispose();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from reading or comparing the values is only printed; the dialog stays
            // open with no result recorded.
            e.printStackTrace();
        }
    }
    
    /**
     * Invoke this to show the dialog in a modal fashion.
     */
    public void display(ShaiCalendar origEnd, ShaiCalendar currEnd, ShaiCalendar earliestPossible)
    {
        // Stored before the dialog is shown, since handleCompressBtn reads it.
        this.earliestPossible = earliestPossible;
        origWidget.setValue(origEnd);
        currWidget.setValue(currEnd);
        targetWidget.setValue(currEnd);
        // pack() runs first so getWidth() and getHeight() below reflect the preferred size.
        pack();

        int w = getWidth();
        int h = getHeight();
        Rectangle parentBounds = 
            GuiFacade.getMainWindow() == null ?
                new Rectangle(0,0,Toolkit.getDefaultToolkit().getScreenSize().width,Toolkit.getDefaultToolkit().getScreenSize().height) :
                    GuiFacade.getMainWindow().getBounds();
        // Centres on the main window, or on the full screen when there is none. For example, a
        // 400x300 dialog on a 1920x1080 screen lands at (760, 390).
        setBounds(parentBounds.x + (parentBounds.width-w)/2, 
            parentBounds.y + (parentBounds.height-h)/2, 
            w, h);
        setVisible(true);
    }
}
