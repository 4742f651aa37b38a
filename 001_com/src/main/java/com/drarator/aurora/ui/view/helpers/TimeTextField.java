/*
 * Text field for hour-based values typed as H:MM or, with hms, H:MM:SS. Its document checks every
 * edit against a pattern built from the constructor flags. TimeConverter turns the text into a
 * Double and back, and releasing Enter moves focus to the main tabs. The static interpretHours
 * parses clock times such as '2:30 pm' into fractional hours.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public class TimeTextField extends OgmaTextField {

    protected int _firstFieldLimit;
    protected boolean _hms;
    protected boolean _fim;
    protected boolean _an;

    public TimeTextField(int firstFieldLimit) {
        this(firstFieldLimit, false, false, true);
    }

    public TimeTextField(int firstFieldLimit, boolean hms) {
        this(firstFieldLimit, hms, false, true);
    }

    public TimeTextField(int firstFieldLimit, boolean hms, boolean firstIsMax, boolean allowNegatives) {
        // Nine columns leave room for the seconds part, six for hours and minutes only.
        super(hms ? 9 : 6, firstFieldLimit < 100);
        _firstFieldLimit = firstFieldLimit;
        _hms = hms;
        _fim = firstIsMax;
        _an = allowNegatives;
        // The final true binds the action to the key release, not the press.
        registerKeyboardAction(new TransferFocusAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    public Double getValue() {
        return TimeConverter.convertStringToDouble(getText());
    }

    public void formatAndSetText(Double value) {
        setText(getTimeText(value, _hms));
    }

    /**
     * A null value is formatted as 0.0 rather than left blank.
     */
    public static String getTimeText(Double value, boolean hms) {
        if (value == null) {
            value = 0.0;
        }
        return TimeConverter.convertDoubleToString(value, hms);
    }

    /**
     * Returns null for null input and throws AuroraException when the hour or minute part fails
     * AuroraUtil.isInteger; anything after a second colon is ignored. Trace: '2:30 PM' lowercases
     * to '2:30 pm', and its first space-separated token gives hours 2 and minutes 30, so 2.5; the
     * pm suffix then adds 12 for 14.5. '12pm' stays 12 because only hours below 12 are shifted,
     * and 'am' never changes the value.
     */
    public static Double interpretHours(String value) throws AuroraException {
        if (value == null) {
            return null;
        }
        String cmpVal = value.toLowerCase();

        boolean isPm = cmpVal.endsWith("pm") || cmpVal.endsWith("p.m.");
        String[] timePlus = cmpVal.split(" ");

        String time = timePlus[0];
        if (time.endsWith("pm")) {
            time = time.substring(0, time.indexOf("pm"));

        }
        if (time.endsWith("am")) {
            time = time.substring(0, time.indexOf("am"));

        }
        String[] hhmm = time.split(":");

        Integer hh = interpretTimeBit(hhmm[0], value); // add hour
        if (hh == null) {
            return null; // could not be parsed
        }

        Integer mm = null;
        if (hhmm.length > 1) {
            if (hhmm[1] != null) {
                mm = interpretTimeBit(hhmm[1], value);
            }
        }

        Double finHour = hh.doubleValue();
        if (mm != null) {
            finHour += ((double) mm / 60);
        }
        if (isPm) {
            if (finHour < 12) {
                finHour += 12;
            }
        }

        return finHour;
    }

    protected static Integer interpretTimeBit(String bit, String fullTime) throws AuroraException {
        if (AuroraUtil.isInteger(bit)) {
            return Integer.parseInt(bit);
        }
        throw new AuroraException("Could not parse time " + fullTime);
    }

    @Override
    protected Document createDefaultModel() {
        return new HourMinuteDocument();
    }

    protected class HourMinuteDocument extends TextFieldDocument {

        /**
         * Blank text is accepted so partial input can be typed. Group 1 is the hour digits without
         * the sign, group 3 the minute digits and group 5 the second digits; groups 3 and 5 are
         * null when their colon is absent and empty when a colon has no digits yet.
         */
        protected boolean validateString(String result) {
            if (result == null) {
                return true;
            }
            result = result.trim();
            if (result.length() == 0) {
                return true;
            }
            Pattern pattern = Pattern.compile((_an ? "-?" : "") + // '-'
                    (_firstFieldLimit < 100 ? "(\\d?\\d?)" : "(\\d*)") + // hours
                    "(:(\\d?\\d?))?" + // ':MM'
                    (_hms ? "(:(\\d?\\d?))?" : "")); // ':SS'
            Matcher matcher = pattern.matcher(result);
            if (!matcher.matches()) {
                return false;
            } else {
                String hours = matcher.group(1);
                String minutes = matcher.group(3);

                // With no hour digits only a bare sign passes, e.g. '-' is accepted when negatives
                // are allowed and ':30' is rejected.
                if (hours.isEmpty()) {
                    return minutes == null;
                }
                if (!isIntegerInRange(hours.toString(), 0, _firstFieldLimit)) {
                    return false;
                } else {
                    // restrict minutes to be at most 59 (i.e. HH:59) unless HH
                    // is the maximum number of hours e.g. 48:00 but not 48:10
                    boolean him = (_fim && Integer.parseInt(hours) == _firstFieldLimit);
                    // Empty minutes after a colon pass, so '12:' can be typed on the way to
                    // '12:30'; with a limit of 48 and firstIsMax, '47:59' passes and '47:60'
                    // fails.
                    if (minutes != null && (hours.isEmpty() || !minutes.isEmpty() && !isIntegerInRange(minutes.toString(), 0, (him ? 0 : 59)))) {
                        return false;
                    } else {
                        if (_hms) {
                            String seconds = matcher.group(5);
                            // Seconds follow the minutes rule and also need minute digits, e.g.
                            // '1::30' is rejected.
                            if (seconds != null && (minutes.isEmpty() || !seconds.isEmpty() && !isIntegerInRange(seconds.toString(), 0, (him ? 0 : 59)))) {
                                return false;
                            }
                        }
                    }
                }

                return true;
            }
        }

        /**
         * Both bounds are inclusive.
         */
        protected boolean isIntegerInRange(String str, int min, int max) {
            if (!AuroraUtil.isInteger(str)) {
                return false;
            }
            Integer val = Integer.parseInt(str);
            if ((val <= max) && (val >= min)) {
                return true;
            }
            return false;
        }

        protected boolean validChar(char c) {
            if (Character.isDigit(c)) {
                return true;
            } else if ('-' != c && ':' != c) {
                return false;
            }
            return true;
        }
    }

    protected class TransferFocusAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            GuiFacade.getMainTabs().grabFocus();
        }
    }

}
