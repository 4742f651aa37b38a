/*
 * Default importance editor: a single number field limited to the range 0.0 to 1.0, whose enabled
 * state follows the panel's user-level rules through registerComponent. Importance is read and
 * written as a Double, with null when the field holds no number, and edit listeners run when the
 * field loses focus.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

public class DefaultConstraintImportanceWidget extends RoleManagedPanel implements ConstraintImportanceWidget
{
	private static final long serialVersionUID = 1L;
	
	private final NumberField _importanceField;
	
	public DefaultConstraintImportanceWidget(UserAuthority.UserLevel minUserLevel)
    {
	    super(minUserLevel);
		
		setLayout(new BorderLayout());
	    
		_importanceField = new NumberField(4, true, false);
		_importanceField.setConstraint(false, 0.0, 1.0);
		registerComponent(_importanceField);
		add(_importanceField);
    }

	@Override
	public void setImportance(Double importance)
	{
		_importanceField.setNumber(importance);
	}

	@Override
	public Double getImportance()
	{
		Number imp = _importanceField.getNumber();
		// Converts whatever Number the field returns into a Double; for example an integer 1
		// becomes 1.0.
		return (imp == null ? null : Double.valueOf(imp.doubleValue()));
	}

	@Override
    public JComponent asComponent()
    {
	    return this;
    }

	@Override
    public void registerEditListener(Runnable listener)
    {
	    // Every call adds another focus listener, so registering the same listener twice runs it
	    // twice on each focus loss.
	    _importanceField.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				listener.run();
			}
		});
    }
}
