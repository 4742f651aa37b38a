/*
 * Duration editor that takes minutes and, once the value reaches an hour, adds an " = H:MM hours"
 * reading beside the field. The editor row holds the input, a "minutes" label and a label panel
 * that setLabel refills after every setValue and tryValueChanged. Below that row, the
 * auto-calculation widget is added only when unknown (null) durations are permitted.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.DurationWidget;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingDurationWidget extends DurationWidget {

    private static final Logger LOGGER = LoggerFactory.getLogger(BoeingDurationWidget.class);

    protected boolean _permitUnknownDuration = true; //duration may be "Unknown", ie null
    JPanel _labelPanel;


    public BoeingDurationWidget() {
        // Uses 1440, the same factor that BoeingDayDurationWidget computes as 24 * 60.
        this(1440.0, true);
    }

    public BoeingDurationWidget(double conv_target_factor, boolean permit_unknown) {
        super(6, conv_target_factor);

        _permitUnknownDuration = permit_unknown;

        // Builds the base graphics explicitly here, after _permitUnknownDuration has been
        // assigned; the no-op override below keeps that setup from running through any other call
        // of initGraphicsDurationWidget.
        initGraphicsBoeingDurationWidget(6);
    }

    @Override
    protected void initGraphicsDurationWidget(int columns) {
        /*do nothing*/
    }

    protected void initGraphicsBoeingDurationWidget(int cols) {
        super.initGraphicsDurationWidget(cols);
    }

    @Override
    public void tryValueChanged() {
        try {
            // Computes the new value before the base handler runs; any exception is printed and
            // swallowed, leaving the interpretive label as it was.
            super._newValue = computeValue();

            super.tryValueChanged();
            setLabel();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JComponent createDurationPanel(int cols) {
        JPanel panel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.CENTER,
                VerticalFlowLayout.HAlignment.CENTER, 0, 0));
        JPanel lpanel = new JPanel(new FlowLayout());

        _labelPanel = new JPanel();

        // The auto-calc widget is always created but is placed only when unknown durations are
        // permitted.
        JComponent autocalc = createAutoCalcWidget();
        JComponent dwidg = createDurationWidget(cols);
        //put label next to duration editor
        JPanel rpanel = new JPanel(new BorderLayout());
        rpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        rpanel.add(dwidg, BorderLayout.CENTER);

        // The resulting row reads duration editor, "minutes" label, then the interpretive label
        // panel.
        dwidg = addLabel(rpanel, getBasicLabel());
        lpanel.add(packagePair(dwidg, _labelPanel));

        panel.add(lpanel);
        if (_permitUnknownDuration)
            panel.add(autocalc);

        return panel;
    }

    protected String getBasicLabel() {
        return "minutes";
    }

    protected JPanel addLabel(JComponent dialog_widget, String label_text) {
        return packagePair(dialog_widget, new JLabel(label_text));
    }

    protected JPanel packagePair(JComponent lhs, JComponent rhs) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        //put label next to duration editor
        panel.add(lhs);
        panel.add(rhs);

        return panel;
    }

    @Override
    public void setValue(Object new_value) {
        if (new_value == null) {
            super.setValue(null);
        }
        else {
            // Any Number is widened to double; a value that is not a Number throws
            // ClassCastException.
            super.setValue(((Number) new_value).doubleValue());
        }
        setLabel();
    }

    protected void setLabel() {
        //remove prev label
        _labelPanel.removeAll();
        if (showInterpretiveString()) {
            _labelPanel.add(new JLabel(" = " + getDisplayString() + getHoursLabel()));
        }

        // The parent is laid out again because the label's width changes with its text.
        if (_labelPanel.getParent() != null) {
            _labelPanel.getParent().invalidate();
            _labelPanel.getParent().validate();
            _labelPanel.getParent().repaint();
        }
    }

    protected String getHoursLabel() {
        return " hours";
    }

    protected boolean showInterpretiveString() {
        Double val = (Double) super.getValue();
        if (val == null)
            return false;

        // Compares the display-converted value with the minimum, 60 by default, so 45 shows no
        // label and 90 does.
        val = convertToDisplayValue(val);
        if (val == null)
            return false;

        //only show if at least the minimum value
        if (val >= getMinInterpretValue())
            return true;

        return false;
    }

    protected double getMinInterpretValue() {
        return 60;
    }
    
    @Override
    public String getDisplayString() {
        try {
            Double val = (Double) super.getValue();
            val = convertToDisplayValue(val);
            if (val == null)
                return null;

            // Rounds to whole minutes and splits them into hours and minutes: 135.4 gives 135,
            // then hours 2 and minutes 15, shown as "2:15"; 65 gives "1:05" through the zero
            // padding.
            double num = Math.round(val.doubleValue());
            int hours = (int) Math.floor(num / 60);
            int minutes = (int) Math.round((num - hours * 60));

            String minute_string = String.valueOf(minutes);
            if (minute_string.length() == 1)
                minute_string = "0" + minute_string;

            String day_string = String.valueOf(hours);
            return day_string + ":" + minute_string;
        }
        catch (Exception e) {
            // Any failure, such as a value that is not a Double, is logged and yields null.
            LOGGER.error("Unexpected exception", e);
            return null;
        }
    }
}
