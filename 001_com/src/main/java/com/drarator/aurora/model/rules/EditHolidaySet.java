package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;

public class EditHolidaySet extends EditSchedulable {

	public static final String GUI_EDIT_HOLIDAY_SET = "GuiEditHolidaySet"; 
	
	protected EditHolidaySet_Legacy _legacyHelper;

	
	public EditHolidaySet() {
		super( GUI_EDIT_HOLIDAY_SET );
	}

	
	@Override
    public void initialize( SchedulingRuleActionHandler srah, ConfigObject config ) throws DomainException {
		super.initialize(srah, config);
		
		// The helper is built and initialized with the same handler and config, so that legacy
		// messages behave as if sent to their own rule.
		_legacyHelper = new EditHolidaySet_Legacy();
		_legacyHelper.initialize(srah, config);
	}
	
    /**
     * @return the name of the rule used for inherited edits
     */
    @Override
    protected String getInheritRuleName() {
        return "EditHolidaySet";
    }
	
	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
		
		// Messages that name the edited property explicitly are passed off to the legacy rule
		if (_legacyHelper.isLegacyEdit(msg)) {
			_legacyHelper.fire(srah, msg);
			return;
		}
		
		// Every non-legacy edit is forced to be non-inherited before the shared edit handling
		// runs.
		Boolean inherit = false;
		msg.setField("inherit", inherit);
		
		super.fire(srah, msg);
		return;
	}
	
}
