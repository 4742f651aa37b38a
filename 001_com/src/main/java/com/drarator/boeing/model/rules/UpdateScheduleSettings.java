/*
 * Extends the inherited schedule-settings rule so that createScheduleSettings returns a
 * BoeingScheduleSettings filled from the given configuration.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings;

public class UpdateScheduleSettings extends com.drarator.aurora.model.rules.UpdateScheduleSettings
{

    @Override
    public ScheduleSettings createScheduleSettings(ConfigObject config)
    {
        BoeingScheduleSettings settings = new BoeingScheduleSettings();
        // Loads the configuration into the new settings before returning them, so the caller
        // receives an object that is already initialized.
        settings.init(config);
        return settings;
    }

}
