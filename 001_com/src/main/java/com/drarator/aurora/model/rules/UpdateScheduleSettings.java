/*
 * Keeps the "scheduleSettings" global current. At initialize a subclass builds the settings from
 * configuration, and each GuiUpdateScheduleSettings message replaces the global with the settings
 * object it carries. Subclasses supply only createScheduleSettings.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.util.ConfigObject;

public abstract class UpdateScheduleSettings extends SchedulingMessageRule {

    public UpdateScheduleSettings() {
        super("GuiUpdateScheduleSettings");
    }

    @Override
    public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
        ScheduleSettings ss = createScheduleSettings(config);
        srah.setGlobal("scheduleSettings", ss);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        ScheduleSettings settings = (ScheduleSettings) msg.getField("settings");
        // The whole settings object is replaced, with no merging into the previous settings.
        srah.setGlobal("scheduleSettings", settings);
    }

    public abstract ScheduleSettings createScheduleSettings(ConfigObject config);
}
