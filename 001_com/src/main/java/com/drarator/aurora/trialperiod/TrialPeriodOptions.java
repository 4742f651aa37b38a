package com.drarator.aurora.trialperiod;

import com.drarator.aurora.util.Calendars;

import java.util.Calendar;
import java.util.List;

public class TrialPeriodOptions {
    /**
     * If true, then if the current date exceeds the trial date limit, Aurora
     * will not run.
     */
    public static boolean TRIAL_VERSION = false;

    /**
     * Mutable static flag read elsewhere in the program.
     */
    public static boolean IS_CCPM_TRIAL = false;

    /**
     * The number of activities that can be created during the trial.
     */
    public static final int TRIAL_ACTIVITY_LIMIT = 10000;

    /**
     * The date after which Aurora will not run.
     */
    public static final Calendar TRIAL_END_DATE = Calendars.calendar(2022, 2, 1);

    /**
     * The list of usernames for which Aurora will be able to run. A <code>null</code>
     * or empty list means that there are no restrictions on usernames. This
     * option is separate from {@link #TRIAL_VERSION}.
     */
    public static final List<String> TRIAL_ALLOWED_USERS = null;
}
