package com.drarator.aurora.model.json;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Getter
@Setter
public class AuroraJSONCapacityRoutine {

    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.CAPACITY_ROUTINE;
    protected Date start;
    protected Date end;
    /**
     * Per shift, in the order of the shifts: the durations in seconds and the quantities.
     */
    @Setter(AccessLevel.NONE)
    protected List<Long> shiftDurations;
    protected List<Double> shiftQuantities;

    /**
     * Takes the durations as whole seconds, whatever kind of number they are given as.
     */
    public void setShiftDurations(List<? extends Number> durations) {
        if (durations == null) {
            this.shiftDurations = null;
            return;
        }
        List<Long> seconds = new ArrayList<>(durations.size());
        for (Number duration : durations) {
            // longValue drops any fraction, e.g. 90.7 becomes 90. Null entries stay null so
            // positions still match the quantities.
            seconds.add(duration == null ? null : duration.longValue());
        }
        this.shiftDurations = seconds;
    }

}
