package com.drarator.boeing.ui.view.constraints;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.constraints.ConstraintImportanceWidget;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Presents the importance of a corresponding constraint to the user, in the form of a pull-down
 * menu.
 */
public class BoeingConstraintImportanceWidget
	extends RoleManagedPanel
	implements ConstraintImportanceWidget {

	private static final long serialVersionUID = 6132050500113164846L;

	private static final String PRECEDENCE = "precedence";

	private static final String PREFERENCE = "preference";

	private final JComboBox<String> _importanceBox;

	public BoeingConstraintImportanceWidget(UserAuthority.UserLevel minUserLevel) {

		super(minUserLevel);

		setLayout(new BorderLayout());

		DefaultComboBoxModel<String> model =
			new DefaultComboBoxModel<String>();

		model.addElement(PRECEDENCE);
		model.addElement(PREFERENCE);
		
		_importanceBox = new JComboBox<String>(model);

		// Lets the role-managed panel control the combo box by user level as well as the panel
		// itself.
		this.registerComponent(_importanceBox);

		add(_importanceBox);
	}

	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);

		_importanceBox.setEnabled(enabled);
		_importanceBox.setEditable(enabled);
	}

	/**
	 * Set the displayed importance level.
	 * 
	 * @param importance	The importance of the corresponding constraint. Values above 0.9 are shown
	 * 						as precedence, anything else (including null) as preference.
	 */
	public void setImportance(Double importance) {

		// A missing importance is treated as 0.0, which selects preference.
		if(importance == null) {
			
			importance = 0.0;
		}

		// The threshold is strict: exactly 0.9 shows as preference, 0.91 as precedence.
		_importanceBox.setSelectedItem(importance > 0.9 ? PRECEDENCE : PREFERENCE);
	}

	/**
	 * @return	The importance of the corresponding constraint. 1 = precedence (high importance).
	 * 			0.5 = anything else (low importance).
	 */
	public Double getImportance() {

		// Maps back to fixed values, so a round trip loses the original number:
		// setImportance(0.95) reads back as 1.0, setImportance(0.7) or null as 0.5. Throws if
		// nothing is selected.
		return _importanceBox.getSelectedItem().equals(PRECEDENCE) ? 1.0 : 0.5;
	}

	@Override
	public JComponent asComponent() {

		return this;
	}

	@Override
	public void registerEditListener(Runnable listener) {

		// Fires on every selection change, including those made by setImportance, so listeners
		// also run on programmatic updates.
		this._importanceBox.addActionListener(evt -> 
		{
			listener.run();
		});
	}
}
