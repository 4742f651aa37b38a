package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Duration widget with a checkbox; its value is a Pair of (checked, duration). When unchecked, the
 * duration field is cleared and locked.
 */
public class BoeingInterruptibleWidget extends BoeingDurationWidget
{
	private static final Logger LOGGER = LoggerFactory.getLogger(BoeingInterruptibleWidget.class);

	JCheckBox _interCheck;

	private JComponent _durationWidgetPanel;

	private EnabledListener _checkboxListener;

	@Override
	protected JComponent createDurationPanel(int columns)
	{
		JPanel fullPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.CENTER,
				VerticalFlowLayout.HAlignment.CENTER, 0, 0));

		this._interCheck = new JCheckBox();
		_checkboxListener = new EnabledListener();
		_interCheck.addItemListener(_checkboxListener);
		fullPanel.add(_interCheck);

		_labelPanel = new JPanel();

		_durationWidgetPanel = new JPanel(new FlowLayout());
		JComponent durWidget = createDurationWidget(columns);
		JComponent widgetPanel = new JPanel(new BorderLayout());
		widgetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		widgetPanel.add(durWidget, BorderLayout.CENTER);

		// The day field starts disabled for role checks; the checkbox listener controls whether it
		// can be edited.
		RoleManager.getInstance().setConditionallyEnabled(this._dayField, false);

		JPanel p1 = addLabel(widgetPanel, "minutes");

		_durationWidgetPanel.add(packagePair(p1, _labelPanel));

		fullPanel.add(_durationWidgetPanel);

		return fullPanel;
	}

	@Override
	public void setValue(Object o)
	{
		// A null pair or a null flag is treated as unchecked with no duration.
		Pair<Boolean, Double> inter = (Pair<Boolean, Double>) o;

		if (inter == null || inter.getFirst() == null)
		{
			_changing = true;
			this._interCheck.setSelected(false);
			super.setValue(null);
		}
		else
		{
			Boolean isChecked = inter.getFirst();

			if (isChecked)
			{
				super.setValue(inter.getSecond());

				// we have a value. update our saved value from the listener
				try
				{
					// The value just shown is remembered so that unchecking and rechecking brings
					// it back.
					this._checkboxListener._savedDayFieldValue = this._dayField.getValue();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				super.setValue(null);
			}

			// Selecting the box fires EnabledListener, which clears or restores the day field;
			// this runs after super.setValue, so it can overwrite the value set just above. While
			// _changing is raised the listener reports no edit; the value shown becomes the old value.
			_changing = true;
			this._interCheck.setSelected(isChecked);
			_changing = false;
		}
		_oldValue = getValue();
	}

	@Override
	public Object getValue()
	{
		Boolean enabled = this._interCheck.isSelected();

		// The duration from super is null whenever the box is unchecked, since the field was
		// cleared.
		return new Pair<Boolean, Double>(enabled, (Double) super.getValue());
	}

	/**
	 *
	 * Listener for checkbox events
	 * 
	 */
	class EnabledListener implements ItemListener
	{
		/**
		 * saves the last value in the editable field
		 */
		private Object _savedDayFieldValue;

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				_dayField.setEditable(true);
				restoreDayField();
			}
			else
			{
				// The value is saved before clearing so that rechecking can restore it.
				saveDayField();
				_dayField.setValue(null);
				_dayField.setEditable(false);
			}

			if (!_changing)
			{
				tryValueChanged();
			}
		}

		/**
		 * saves value in the editable field
		 */
		private void saveDayField()
		{
			try
			{
				_savedDayFieldValue = _dayField.getValue();
			}
			catch (Exception e)
			{
				LOGGER.error("Unexpected exception", e);
			}
		}

		/**
		 * restores value in the editable field
		 */
		private void restoreDayField()
		{
			_dayField.setValue(this._savedDayFieldValue);
		}
	}
}
