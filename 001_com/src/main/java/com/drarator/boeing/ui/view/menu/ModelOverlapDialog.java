/*
 * Shows a modal "Overlap Report" dialog, owned by the main window, with one row per
 * ModelOverlapInfo. Each row has the other model's name, a tooltip describing the overlap, and a
 * combo box for choosing an OverlapResponse. A combo change is written straight back into its
 * ModelOverlapInfo, so the caller reads the chosen responses from the same list it passed in.
 * OverlapResponseConverter maps each response to its display text and back. Continue only hides
 * the dialog; Cancel also clears _continueReplace, which the caller checks with continueReplace().
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.boeing.database.merge.ModelOverlapInfo;
import com.drarator.boeing.database.merge.OverlapInfo;
import com.drarator.boeing.ui.logic.BoeingFilePermissionValidator.OverlapResponse;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ModelOverlapDialog extends HighlightedDialog 
{
    List<ModelOverlapInfo> _overlapInfo;
    /**
     * Built by a field initializer, so it is ready before the constructor calls initGraphics,
     * which needs it for the combo boxes.
     */
    OverlapResponseConverter _converter = new OverlapResponseConverter();
    /**
     * Stays true unless Cancel is pressed, so Continue or any other way of hiding the dialog
     * counts as continuing.
     */
    boolean _continueReplace = true;

    public ModelOverlapDialog(List<ModelOverlapInfo> overlapinfo)
    {
        super(GuiFacade.getMainWindow(), "Overlap Report", true);
        _overlapInfo = overlapinfo;
        // Must come after _overlapInfo is assigned, because building the view iterates that list.
        initGraphics();
    }

    public boolean continueReplace()
    {
        return _continueReplace;
    }

    protected void initGraphics() 
    {
        Container container = getContentPane();

        container.setLayout(new BorderLayout());

        JPanel content = new JPanel();

        // The rows sit in a plain panel inside a scroll pane so that a long overlap list can
        // scroll.
        content.add(createOverlapInfoView());

        container.add(new JScrollPane(content), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        // Continue hides the dialog through the base action; since the dialog is modal, this
        // returns control to the caller.
        buttonPanel.add(new JButton(new HighlightedDialog.SetInvisibleAction("Continue")));
        buttonPanel.add(new JButton(new CancelAction()));

        container.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    protected JPanel createOverlapInfoView()
    {
        JPanel overlapView = new JPanel(new MigLayout());

        for(ModelOverlapInfo overlapInfo : _overlapInfo)
        {
            JLabel modelLabel = new JLabel(overlapInfo.getOtherModel().getName());
            modelLabel.setToolTipText(getPrettyOverlapType(overlapInfo.getOverlapType()));

            overlapView.add(modelLabel);

            // The wrap constraint ends the MigLayout row after the combo box, giving one
            // label-and-choice pair per line.
            overlapView.add(createOverlapChoiceBox(overlapInfo), "wrap");
        }

        return overlapView;
    }

    /**
     * Turns the overlap kind into tooltip text, appending the overlap's own text for the three
     * real overlap kinds; constants not listed here get "unknown overlap".
     */
    protected String getPrettyOverlapType(OverlapInfo overlap)
    {
        switch(overlap.getOverlapType())
        {
            case PERFECT_OVERLAP: return (new StringBuilder("perfect cs/ln/position overlap: ")).append(overlap.getOverlapText()).toString();

            case NEW_COVERS_ALL_OF_OLD: return (new StringBuilder("new model includes all cs/ln/positions in old model: ")).append(overlap.getOverlapText()).toString();

            case NEW_COVERS_SOME_OF_OLD: return (new StringBuilder("new model includes some of the cs/ln/positions in old model: ")).append(overlap.getOverlapText()).toString();

            case NONE: return "no model overlap";
        }

        return "unknown overlap";
    }

    protected JComboBox createOverlapChoiceBox(ModelOverlapInfo overlapInfo)
    {
        String[] possResponses = possibleOverlapResponses();
        JComboBox responseSelector = new JComboBox(possResponses);

        // The stored response is preselected before the listener is attached, so this initial
        // selection does not write anything back.
        responseSelector.setSelectedItem(switchOverlapResponse(overlapInfo.getResponse()));

        responseSelector.addItemListener(new ResponseSelectionListener(responseSelector, overlapInfo));

        return responseSelector;
    }

    /**
     * Builds one display string per OverlapResponse constant, in enum declaration order, using the
     * converter's text.
     */
    protected String[] possibleOverlapResponses()
    {
        OverlapResponse[] possResponses = OverlapResponse.values();
        String[] displayPossResponses = new String[possResponses.length];

        for(int ii = 0; ii < possResponses.length; ii++) displayPossResponses[ii] = switchOverlapResponse(possResponses[ii]);

        return displayPossResponses;
    }

    protected String switchOverlapResponse(OverlapResponse response)
    {
        return _converter.toText(response);
    }

    protected OverlapResponse switchOverlapResponse(String response)
    {
        return _converter.fromText(response);
    }

    protected class CancelAction extends HighlightedDialog.SetInvisibleAction
    {
        public CancelAction()
        {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            _continueReplace = false;
            super.actionPerformed(e);
        }
    }

    /**
     * Keeps two maps filled in step by addMapping so that text and enum can be looked up either
     * way; an unmapped value or text yields null.
     */
    protected class OverlapResponseConverter
    {
        Map<String, OverlapResponse> _fromText = new HashMap<String, OverlapResponse>();
        Map<OverlapResponse, String> _toText = new HashMap<OverlapResponse, String>();

        protected OverlapResponseConverter()
        {
            initConversions();
        }

        protected void initConversions()
        {
            addMapping(OverlapResponse.NO_OP, "no change");
            addMapping(OverlapResponse.MAKE_NEW_AUTH_PER_IP, "disable overlapping jobs in old model");
            addMapping(OverlapResponse.LEAVE_OLD_AUTH_PER_IP, "disable overlapping jobs in new model");
            addMapping(OverlapResponse.REPLACE_OLD, "replace old model");
            // Display text must be unique per response, because a repeated text would overwrite
            // the earlier entry in the reverse map.
            addMapping(OverlapResponse.REPLACE_OLD_BY_CS_POS, "disable overlapping CS/positions in old model");
        }

        protected void addMapping(OverlapResponse obj, String text)
        {
            _fromText.put(text, obj);
            _toText.put(obj, text);
        }

        protected String toText(OverlapResponse obj)
        {
            return _toText.get(obj);
        }

        protected OverlapResponse fromText(String text)
        {
            return _fromText.get(text);
        }
    }

    /**
     * Ties one combo box to its ModelOverlapInfo, so each row updates only its own overlap entry.
     */
    protected class ResponseSelectionListener implements ItemListener
    {
        JComboBox _selector;
        ModelOverlapInfo _client;

        protected ResponseSelectionListener(JComboBox selector, ModelOverlapInfo client)
        {
            _selector = selector;
            _client = client;
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // A selection change fires both a deselect and a select event; both read the current
            // selection, so each writes the same response.
            setResponse((String) _selector.getSelectedItem());
        }

        protected void setResponse(String response)
        {
            // Converts the displayed text back to the enum through the outer dialog's converter
            // before storing it on the overlap entry.
            OverlapResponse convertedResponse = ModelOverlapDialog.this.switchOverlapResponse(response);
            
            _client.setResponse(convertedResponse);
        }
    }
}
