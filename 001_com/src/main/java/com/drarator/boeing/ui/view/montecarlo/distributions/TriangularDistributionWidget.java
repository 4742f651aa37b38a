/*
 * Edits a triangular distribution's min and max in two number fields, and shows a read-only mode
 * plus a second row of values scaled to the activity's current line. setValue keeps the given
 * distribution, converts its stored values to view units, takes the mode from the client
 * activity's duration properties, and fills the line row through
 * ProbabilityDistribution.getLineScaledValue. getValue clones that kept distribution and writes
 * back the min and max in internal units, so setValue must run before getValue. The _isSetting
 * flag makes getValue return the kept distribution while the superclass's setValue is running.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.TriangularDistribution;

import java.awt.event.FocusEvent;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TriangularDistributionWidget extends HelperDistributionWidget {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Distribution last passed to setValue; getValue builds its result from a clone of it, so only
	 * min and max change on the returned value.
	 */
	TriangularDistribution _oldDistVal;
	JTextField _lineBasedMinField;
	JTextField _modeField;
	JTextField _lineBasedModeField;
	NumberField _maxField;
	JTextField _lineBasedMaxField;

	public TriangularDistributionWidget() {
		super(5,false);
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		try {
			// Records the value at focus time; any exception from getValue, such as when no
			// distribution has been set yet, goes to the central handler instead of propagating
			// out of the listener.
			setOldValue(getValue());
		} 
		catch (Exception ex) {
			CentralExceptionHandler.forClient().handleException(ex);
		} 
	}

	@Override
	protected void initGraphics() {
		setLayout(new MigLayout());
		
		add(new JLabel("Basis:"));
		
		add(new JLabel("Min ="),"right");
		add(_numberField);
		
		add(new JLabel("Mode ="),"right");
		_modeField = createNonEditableTextField(5);
		add(_modeField);
		
		add(new JLabel("Max ="),"right");
		// Max is the only editable field besides the inherited min field, and it reports focus to
		// this widget in the same way; mode and both line values are display only.
		_maxField = new NumberField(5,false,false);
		_maxField.addFocusListener(this);
		add(_maxField,"wrap");
		
		add(new JLabel("Curr Line:"));
		
		add(new JLabel("Min ="));
		_lineBasedMinField = createNonEditableTextField(5);
		add(_lineBasedMinField);
		
		add(new JLabel("Mode ="));
		_lineBasedModeField = createNonEditableTextField(5);
		add(_lineBasedModeField);
		
		add(new JLabel("Max ="));
		_lineBasedMaxField = createNonEditableTextField(5);
		add(_lineBasedMaxField);
		
		setToolTipText("Units are in hours");
	}
	
	protected JTextField createNonEditableTextField(int numColumns) {
		JTextField field = new JTextField(numColumns);
		field.setEditable(false);
		// Disabled as well as non-editable, so these fields cannot take focus or a caret from the
		// user.
		field.setEnabled(false);
		return field;
	}
	
	@Override
	public Object getValue() throws Exception {
		// While setValue pushes the min into the superclass, the kept distribution is returned as
		// is rather than one built from fields that are only partly updated.
		if (_isSetting) return _oldDistVal;
		
		Double min = (Double)super.getValue();
		min = convertUnitsToInternal(min);
		
		Number number = _maxField.getNumber();
		// An empty max field gives null, which flows through the unit conversion into setMax.
		Double max = (number != null) ? number.doubleValue() : null;
		max = convertUnitsToInternal(max);
		
		TriangularDistribution newDistVal = _oldDistVal.clone();
		newDistVal.setMin(min);
		newDistVal.setMax(max);
		
		return newDistVal;
	}

	@Override
	public void setValue(Object num) {
		_oldDistVal = (TriangularDistribution) num;
		
		Double min = _oldDistVal.getMin();
		// a stored -1 means "no value", so treat it as null
		if (min != null && min == -1) min = null;
		
		min = convertUnitsToView(min);
		
		_isSetting = true;
		super.setValue(min);
		_isSetting = false;
		
		// With no activity there is no mode or line data to show, so those fields are blanked.
		if (_clientAct == null) {
			_modeField.setText("");
			Double storedMax = _oldDistVal.getMax();
			if (storedMax != null && storedMax == -1) storedMax = null;
			_maxField.setNumber(convertUnitsToView(storedMax));
			_lineBasedMinField.setText("");
			_lineBasedModeField.setText("");
			_lineBasedMaxField.setText("");
			return;
		}
		
		String basisDuration = (String)GuiFacade.getGuiDataModel().getGlobal("learned duration basis property");
		if (basisDuration == null) basisDuration = "normal duration";
		
		// the basis duration is in minutes
		Double mode = (Double)_clientAct.getPropertyValue(basisDuration,null);
		if (mode != null) {
			// Minutes to hours, e.g. 480 becomes 8.
			mode = mode / 60;
		}	
		// if not found, fall back to the duration in days
		else {
			mode = (Double)_clientAct.getPropertyValue("days duration",null);
			
			// only thing remaining to check is sign
			if (mode != null && mode > 0) {
				// Days to hours, e.g. 2 becomes 48; zero or negative values are kept unchanged.
				mode *= 24;
			}
		}
		mode = convertUnitsToView(mode);
		
		Double max = _oldDistVal.getMax();
		// same as above
		if (max != null && max == -1) max = null;
		
		// without a max, mirror the min around the mode
		if ((max == null || max < 0) && min != null && min >= 0 && mode != null && mode > min) {
			double minModeDiff = mode - min;
			// Example: min 6 and mode 8 give a gap of 2, so max becomes 10.
			max = mode + minModeDiff;
		}
		max = convertUnitsToView(max);
		_maxField.setNumber(max);
		
		_modeField.setText(doubleToString(mode));
		
		
		Double activeDuration = (Double) _clientAct.getPropertyValue("days duration", null);
		// A negative day duration counts as missing, so the line mode field is left blank.
		if (activeDuration != null && activeDuration < 0) activeDuration = null;
		if (activeDuration != null) activeDuration *= 24;
		
		Double lineBasedMode = activeDuration;
		lineBasedMode = convertUnitsToView(lineBasedMode);
		
		_lineBasedModeField.setText(doubleToString(lineBasedMode));
		
		FlowWrapper flow = GuiFacade.getGuiDataModel().getFlow((Identifier)_clientAct.getPropertyValue("flow"));
		if (flow != null) {
			Integer currLine = (Integer) flow.getPropertyValue("line number");
			Integer basisLine = (Integer) flow.getPropertyValue("steady state ship set");
			Double learningRate = (Double) _clientAct.getPropertyValue("learning percent");
			
			// Scales min and max from the steady state ship set (basis line) to the flow's current
			// line, using the activity's learning percent.
			Double lineBasedMin = ProbabilityDistribution.getLineScaledValue(min, basisLine, currLine, learningRate);
			Double lineBasedMax = ProbabilityDistribution.getLineScaledValue(max, basisLine, currLine, learningRate);
			
			_lineBasedMinField.setText(doubleToString(lineBasedMin));
			// _lineBasedModeField is set above, before we know the flow
			_lineBasedMaxField.setText(doubleToString(lineBasedMax));
		}
		else {
			_lineBasedMinField.setText("");
			// _lineBasedModeField is set above, before we know the flow
			_lineBasedMaxField.setText("");
		}
		
		
		// Moves each caret to the start so the leading digits stay visible in the narrow
		// five-column fields.
		_numberField.setCaretPosition(0);
		_modeField.setCaretPosition(0);
		_maxField.setCaretPosition(0);
		_lineBasedMinField.setCaretPosition(0);
		_lineBasedModeField.setCaretPosition(0);
		_lineBasedMaxField.setCaretPosition(0);
	}

	protected boolean _isSetting = false;

	protected String doubleToString(Double doubleVal) {
		if (doubleVal == null) {
			return "";
		}
		else if (doubleVal == -1) {
			return "";
		}
		
		// Always two decimals, e.g. 7.5 becomes "7.50" and 12 becomes "12.00".
		DecimalFormat formatter = new DecimalFormat("#0.00");
		return formatter.format(doubleVal);
	}
	

	@Override
	public void setConstraint(boolean integersOnly, Double min, Double max) {
		super.setConstraint(integersOnly, min, max);
		// The max field gets the same bounds as min, so both ends of the range follow one
		// constraint.
		_maxField.setConstraint(integersOnly, min, max);
	}
	
	/**
	 * Sets whether the widget is editable, and colors the max field's
	 * background to match.
	 */
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		_maxField.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
		_maxField.setEditable(editable);
	}	
}
