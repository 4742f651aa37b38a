/*
 * A duration widget that shows its value, a number of hours, as "H:MM".
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.DurationWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HourDurationWidget extends DurationWidget {
    private static final long serialVersionUID = 4468868792091824975L;
    private static final Logger LOGGER = LoggerFactory.getLogger(HourDurationWidget.class);

    public HourDurationWidget() {
        // Multiplies the inherited _unknownValue and _nullValue by 24.
        _unknownValue *= 24;
        _nullValue *= 24;
    }

    @Override
    public String getDisplayString() {
        try {
            Double duration = (Double) getValue();
            // A null value, or any failure, gives a null display string.
            if (duration == null) return null;
            // Rounding to whole minutes before splitting keeps minutes below 60. Example: 2.999 h
            // is 179.94 min, which rounds to 180 and is shown as "3:00", not "2:60".
            long totalMinutes = Math.round(duration * 60);
            int hours = (int) (totalMinutes / 60);
            // Minutes are rounded and zero-padded, e.g. 1.75 shows as "1:45" and 1.05 as
            // "1:03".
            int minutes = (int) (totalMinutes % 60);
            return String.valueOf(hours) + ":" + String.format("%02d", minutes);
        } catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
            return null;
        }
    }
}
