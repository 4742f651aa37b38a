/*
 * Builds the schedule settings: the default fixed-order and flex prioritizer names, plus extra
 * scheduler parameters such as multi-project mode. Three groups of names get special handling.
 * getAllPriorityMethods replaces the TIGHT_SCHED_PR_STAND_IN entry with the
 * BUNDLED_TIGHT_SCHED_PRIORITIZERS names. isPinning and updateFixedOrderMethods read and edit the
 * PIN_IN_WORK_PR names in the fixed-order list. updateScheduleSettingsFrom relies on both so that
 * copying settings from another source keeps the pinning state this object had before.
 */
package com.drarator.boeing.ui.view.preferences;

import com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings;
import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.TypedValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class BoeingScheduleSettings extends PrioritizerControlScheduleSettings implements Externalizable {

    static final long serialVersionUID = -8295859137287091945L;

    /**
     * These names are inserted by getAllPriorityMethods, in this order, where
     * TIGHT_SCHED_PR_STAND_IN sits in the inherited list.
     */
    public static String BUNDLED_TIGHT_SCHED_PRIORITIZERS[] = new String[] {
            "tight end based prioritizer",
            "tight window prioritizer",
            "propagated tight window prioritizer",
            "complex propagated tight window prioritizer"
    };
    public static String TIGHT_SCHED_PR_STAND_IN = "complex tight window prioritizer";

    /**
     * If any one of these names is in the fixed-order list, isPinning reports true;
     * updateFixedOrderMethods always adds or removes all three together.
     */
    public static String PIN_IN_WORK_PR[] = new String[] {
            "actual start set prioritizer",
            "actual end set prioritizer",
            "leading edge prioritizer"
    };

    /**
     * "milestone prioritizer" here is the anchor: updateFixedOrderMethods inserts the
     * PIN_IN_WORK_PR names just before it.
     */
    public static String[] DEFAULT_FIXED = new String[] {"work assignment prioritizer", "fixed date prioritizer", "constrained validity prioritizer", "milestone prioritizer"};


    /**
     * The third entry is TIGHT_SCHED_PR_STAND_IN, which getAllPriorityMethods expands into four
     * entries.
     */
    public static String[] DEFAULT_FLEX = new String[]
    {               "defined flow order prioritizer",
                    "critical window prioritizer",
                    TIGHT_SCHED_PR_STAND_IN,
                    "line early start prioritizer",
                    "line late end prioritizer",
                    "propagated risk prioritizer",
                    "defined risk prioritizer",
                    "on hold delay prioritizer",
                    "latest EPD prioritizer",
                    "latest part prioritizer",
                    "latest general delay prioritizer",
                    "subsequent duration prioritizer",
                    "critical path prioritizer",
                    "area based prioritizer",
                    "resource availability prioritizer",
                    "start based prioritizer",
                    "end based prioritizer"
    };

    public BoeingScheduleSettings() {

    }

    public BoeingScheduleSettings(BoeingScheduleSettings origin) {
        super(origin);
    }

    @Override
    protected void initCustomParameters(ConfigObject config) {
        addParameter(new TypedValue.TypedMapEntry("distribute work", false, "Boolean"));

        addParameter(new TypedValue.TypedMapEntry("refined calendars", false, "Boolean"));

        // Boolean.TRUE.equals yields false when getBooleanParam returns null, so multi-project
        // mode starts on only when a config exists and MultiFlowCCPM is true.
        boolean multiProjMode = (config == null) ? false : Boolean.TRUE.equals(config.getBooleanParam("MultiFlowCCPM"));
        addParameter(new TypedValue.TypedMapEntry("multi-project mode", multiProjMode, "Boolean"));

        addParameter(new TypedValue.TypedMapEntry("optimize schedule", false, "Boolean"));

        addParameter(new TypedValue.TypedMapEntry("legacy mixed-mode", false, "Boolean"));

        addParameter(new TypedValue.TypedMapEntry("leveling iterations", 0, "Integer"));

        addParameter(new TypedValue.TypedMapEntry("time now", null, "Date"));

    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    protected String[] getDefaultFixedMethods() {
        return DEFAULT_FIXED;
    }

    protected String[] getDefaultFlexMethods() {
        return DEFAULT_FLEX;
    }

    // keeps the pinning state that held before the update
    public void updateScheduleSettingsFrom(ScheduleSettings genSource) {
        // If the inherited update flips pinning, updateFixedOrderMethods(wasPinning) re-adds the
        // three pin names (when pinning was on) or strips them (when it was off).
        boolean wasPinning = isPinning();
        super.updateScheduleSettingsFrom(genSource);
        boolean isPinning = isPinning();
        if (wasPinning != isPinning)
            updateFixedOrderMethods(wasPinning);
    }

    protected boolean isPinning() {
        List<String> fixedMethods = getFixedOrderPriorityMethods();
        for (String pinMethod : PIN_IN_WORK_PR) {
            if (fixedMethods.contains(pinMethod))
                return true;
        }

        return false;
    }

    // expands the stand-in into the bundled tight-schedule prioritizers
    public List<String> getAllPriorityMethods() {
        List<String> allMethods = super.getAllPriorityMethods();
        // Only the first occurrence is expanded. Example: with the name at index 2 of a 19-entry
        // list, it is removed, the four bundled names take indexes 2 to 5, and the list ends with
        // 22 entries.
        int swapIndex = allMethods.indexOf(TIGHT_SCHED_PR_STAND_IN);

        if (swapIndex != -1) {
            allMethods.remove(swapIndex);
            for (String bundleBit : BUNDLED_TIGHT_SCHED_PRIORITIZERS) {
                allMethods.add(swapIndex, bundleBit);
                ++swapIndex;
            }
            return allMethods;
        } else
            return allMethods;
    }

    /**
     * Edits the list returned by getFixedOrderPriorityMethods in place. With true, the names are
     * inserted in order before "milestone prioritizer". With DEFAULT_FIXED that index is 3, so the
     * names take 3 to 5 and the milestone moves to 6.
     */
    public void updateFixedOrderMethods(boolean pinInWorkAtStart) {
        List<String> fixedOrder = getFixedOrderPriorityMethods();

        if (pinInWorkAtStart) {
            int addIndex = fixedOrder.indexOf("milestone prioritizer");

            // ...milestone prioritizer may be gone, in which case concats to end
            if (addIndex == -1)
                addIndex = fixedOrder.size();

            for (String pr : PIN_IN_WORK_PR) {
                fixedOrder.add(addIndex++, pr);
            }

            return;
        }

        // else....  delete 'em
        for (String pr : PIN_IN_WORK_PR)
            fixedOrder.remove(pr);
    }


    /**
     * Writes no fields of its own, so the stream holds exactly what the parent writes, and
     * readExternal reads back that same layout.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
    }

}
