/*
 * Shows a modal Swing dialog that collects import settings and exposes them through getters after
 * it closes. The constructor builds every control and groups the two mode radio buttons so that
 * only one can be selected. Listeners keep each mode's start-and-end checkbox usable only while
 * that mode is picked, and keep the percent field usable only while its checkbox is ticked.
 * Callers call showOptions, which blocks until OK or Cancel disposes the dialog, and then read the
 * getters. In this class's layout, users that RoleManager reports as viewers see no mode panel and
 * no aggressive-duration or critical-path rows.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.helpers.NumberField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ImportOptionsDialog extends JDialog
{
    private static final long serialVersionUID = -678629340842935643L;
    private final JRadioButton defaultImportMode;
    private final JCheckBox addStartEnd;
    /**
     * Round-trip counterpart of addStartEnd, with the same label. isAddCommonStartEnd ORs the two
     * boxes, so the inactive mode's box must stay cleared for the result to reflect only the
     * chosen mode.
     */
    private final JCheckBox addStartEndRoundtrip;
    private final JRadioButton roundTripCheck;
    private final JCheckBox setAggressive;
    private final NumberField aggressivePercentField;
    private final JCheckBox importCriticalPath;
    private final JCheckBox importExistingScheduleDates;
    private final JCheckBox createDefaultViews;

    /**
     * Only the OK handler sets this to true. Cancel or closing the window leaves it false, and
     * showOptions returns that value.
     */
    private boolean accepted = false;

    public ImportOptionsDialog(Frame owner)
    {
        // The true argument makes the dialog modal, so setVisible in showOptions blocks until
        // dispose is called.
        super(owner, "Import Options", true);
        defaultImportMode = new JRadioButton("Default");
        addStartEnd = new JCheckBox("Add common start & end task");
        addStartEndRoundtrip = new JCheckBox("Add common start & end task");
        // Default mode is preselected, so its box starts checked. The round-trip box starts
        // unchecked and is disabled further down.
        addStartEnd.setSelected(true);
        roundTripCheck = new JRadioButton("Round-trip planned");
        importExistingScheduleDates = new JCheckBox("Import existing schedule dates");
        importExistingScheduleDates.setSelected(true);
		createDefaultViews = new JCheckBox("Create default view on import");
		createDefaultViews.setSelected(true);


        ButtonGroup bg = new ButtonGroup();
        bg.add(defaultImportMode);
        bg.add(roundTripCheck);
        defaultImportMode.setSelected(true);
        // Calling setSelected in code fires no ActionEvent, so the responder never runs for the
        // initial selection and the starting enabled states are set here by hand.
        addStartEndRoundtrip.setEnabled(false);

        setAggressive = new JCheckBox("Aggressive durations set to ");
        aggressivePercentField = new NumberField(6, false, false);
        importCriticalPath = new JCheckBox("Import critical path and use as basis for criticial chain");

        // setAggressive starts unticked, so the field starts disabled.
        // getAggressiveDurationPercent still reads the field even while it is disabled.
        aggressivePercentField.setEnabled(setAggressive.isSelected());
        setAggressive.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                aggressivePercentField.setEnabled(e.getStateChange()==ItemEvent.SELECTED);
            }
        });

        // One responder serves both radio buttons and tells them apart by the event source.
        RadioButtonClickResponder responder = new RadioButtonClickResponder();
        defaultImportMode.addActionListener(responder);
        roundTripCheck.addActionListener(responder);
        
        Box importModeInput = null;
		// Viewers get no mode panel, but the radio buttons keep their defaults. isRoundTripPlanned
		// therefore returns false and isAddCommonStartEnd returns true.
		if (!RoleManager.getInstance().isAuroraViewer() )  {
	        importModeInput = Box.createVerticalBox();
	        importModeInput.setBorder(BorderFactory.createTitledBorder("Import Mode"));

	        Box row0 = Box.createHorizontalBox();
	        row0.add(defaultImportMode);
	        row0.add(Box.createHorizontalGlue());
	        importModeInput.add(row0);

	        Box row1 = Box.createHorizontalBox();
	        row1.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
	        row1.add(addStartEnd);
	        row1.add(Box.createHorizontalGlue());
	        importModeInput.add(row1);
	
	        Box row2 = Box.createHorizontalBox();
	        row2.add(roundTripCheck);
	        row2.add(Box.createHorizontalGlue());
	        importModeInput.add(row2);
	
	        Box row3 = Box.createHorizontalBox();
	        row3.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
	        row3.add(addStartEndRoundtrip);
	        row3.add(Box.createHorizontalGlue());
	        importModeInput.add(row3);
        
        }

        Box options = Box.createVerticalBox();

        if ( importModeInput != null )  {
            options.add(importModeInput);
        }

        // Runs inside the constructor, before any subclass constructor body or field initializer.
        // An override cannot rely on its own fields here, only on the fields this class has
        // already assigned.
        addAdditionalImportOptions(options);


        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                accepted = true;
                dispose();
            }
        });

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        
        // husk splits major pieces up
        JPanel husk = new JPanel();
        husk.add(options);
        add(husk);
        
        //start row w/buttons - add ok, cancel buttons
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        
        JPanel content = new JPanel(new BorderLayout());
        // A component has only one parent, so adding husk here takes it out of the dialog's
        // content pane where it was first added. content then takes its place there.
        content.add(husk, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        add(content);
        
        //set default button
        getRootPane().setDefaultButton(ok);
        
    }

    /**
     * Add any additional import options to the specified container.
     */
	protected void addAdditionalImportOptions(Box options) {
        if ( !RoleManager.getInstance().isAuroraViewer() ) {
            Box row4 = Box.createHorizontalBox();
            row4.add(setAggressive);
            row4.add(aggressivePercentField);
            row4.add(new JLabel("% of current duration"));
            row4.add(Box.createHorizontalGlue());

            Box row5 = Box.createHorizontalBox();
            row5.add(importCriticalPath);
            row5.add(Box.createHorizontalGlue());

            options.add(row4);
            options.add(row5);
        }


        Box row6 = Box.createHorizontalBox();
        row6.add(importExistingScheduleDates);
        row6.add(Box.createHorizontalGlue());
		Box row7 = Box.createHorizontalBox();
		row7.add(createDefaultViews);
		row7.add(Box.createHorizontalGlue());

        options.add(row6);
		options.add(row7);
	}

    public boolean showOptions()
    {
        // pack sizes the dialog to the preferred size of its rows. Because the dialog is modal,
        // accepted is read only after a button has disposed it.
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);

        return accepted;
    }

    public boolean isAddCommonStartEnd()
    {
        // True if either mode's box is checked. The responder clears the box of whichever mode is
        // not selected.
        return addStartEnd.isSelected() || addStartEndRoundtrip.isSelected();
    }

    public boolean isRoundTripPlanned()
    {
        return roundTripCheck.isSelected();
    }

    public boolean isImportCriticalPath()
    {
        return importCriticalPath.isSelected();
    }

    public boolean isImportExistingScheduleDates()
    {
        return importExistingScheduleDates.isSelected();
    }

    public boolean isCreateDefaultViews()
    {
        return createDefaultViews.isSelected();
    }

    public boolean isSetAggressiveDurations()
    {
        return setAggressive.isSelected();
    }

    public double getAggressiveDurationPercent()
    {
        Number number = aggressivePercentField.getNumber();
        // A null number gives 100.0, which is 100% of the current duration. For example, "50"
        // gives 50.0 and a null result gives 100.0.
        return number==null ? 100.0 : number.doubleValue();
    }

    private class RadioButtonClickResponder implements ActionListener {

        /**
         * Picking default enables its box and disables and clears the round-trip box. Picking
         * round-trip does the reverse. Switching round-trip then back to default leaves
         * addStartEnd enabled but unchecked, because it was cleared on the way.
         */
        public void actionPerformed(ActionEvent e) {
            if ( e.getSource() == defaultImportMode ) {
                addStartEnd.setEnabled(true);
                addStartEndRoundtrip.setEnabled(false);
                addStartEndRoundtrip.setSelected(false);

            } else if ( e.getSource() == roundTripCheck ) {
                addStartEndRoundtrip.setEnabled(true);
                addStartEnd.setSelected(false);
                addStartEnd.setEnabled(false);

            } else {
                addStartEnd.setSelected(false);
                addStartEnd.setEnabled(false);
                addStartEndRoundtrip.setEnabled(false);
                addStartEndRoundtrip.setSelected(false);
            }
        }
    }
}
