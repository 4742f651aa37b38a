/*
 * Edits a GaussianDistribution's standard deviation in the inherited number field. Read-only
 * fields show the basis mean, the current line's mean and the standard deviation scaled to the
 * current line. setValue must run before getValue, because getValue clones the distribution that
 * setValue stored and replaces only its standard deviation. Both directions go through the
 * inherited unit conversion, so a subclass's convFactor affects display and storage alike.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.GaussianDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;

import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class GaussianDistributionWidget extends HelperDistributionWidget {

	GaussianDistribution _oldDistVal;

	JTextField _meanField;
	JTextField _lineBasedMeanField;
	JTextField _lineBasedStdDevField;

	public GaussianDistributionWidget() {
		super(5, false);
	}
	
	@Override
	protected void initGraphics() {
		setLayout(new MigLayout());
		
		add(new JLabel("Basis:"));
		
		add(new JLabel("Mean ="), "right");
		_meanField = createNonEditableTextField(5);
		add(_meanField);
		
		add(new JLabel("Std Deviation ="), "right");
		add(_numberField, "wrap");
		
		add(new JLabel("Curr Line:"));
		
		add(new JLabel("Mean ="));
		_lineBasedMeanField = createNonEditableTextField(5);
		add(_lineBasedMeanField);
		
		add(new JLabel("Std Deviation ="));
		_lineBasedStdDevField = createNonEditableTextField(5);
		add(_lineBasedStdDevField);
	
		setToolTipText("Units are in hours");
	}
	
	/**
	 * The field is disabled as well as made non-editable, so it is greyed out and cannot take
	 * focus.
	 */
	protected JTextField createNonEditableTextField(int numColumns) {
		JTextField field = new JTextField(numColumns);
		field.setEditable(false);
		field.setEnabled(false);
		return field;
	}
	
	@Override
	public Object getValue() throws Exception{
		// An empty field counts as a standard deviation of 0.
		Double standardDeviation = (Double) super.getValue();
		if(standardDeviation == null) standardDeviation = 0D;
		//convert units based on the current gui model view
		standardDeviation = convertUnitsToInternal(standardDeviation);
		// _oldDistVal must already have been set by setValue, or this line throws a
		// NullPointerException.
		GaussianDistribution newDistVal = _oldDistVal.clone();
		newDistVal.setStandardDeviation(standardDeviation);
		return newDistVal;
	}
	
	@Override
	public void setValue(Object num){
		_oldDistVal = (GaussianDistribution) num;
		Double stdDeviation = _oldDistVal.getStandardDeviation();
		stdDeviation = convertUnitsToView(stdDeviation);
		super.setValue(stdDeviation);

		// Without an element context, the info fields are cleared and the line-scaled computation
		// is skipped.
		if (_clientAct == null) {
			_meanField.setText("");
			_lineBasedMeanField.setText("");
			_lineBasedStdDevField.setText("");
			return;
		}
		Double activeDuration = (Double)_clientAct.getPropertyValue("days duration", null);
		// A negative "days duration" is treated as missing. Otherwise it is multiplied by 24, so
		// 1.5 becomes 36, matching the hours in the tooltip.
		if (activeDuration != null && activeDuration < 0) {
			activeDuration = null;	//treat a negative duration as uninitialized
		}
		if(activeDuration != null){
			activeDuration = 24 * activeDuration;
		}
		// The basis property name comes from a global setting, defaulting to "normal duration".
		// Its value is divided by 60, so 120 becomes 2. When it is absent, the already converted
		// active duration is used instead.
		String basisDurationProp = (String) GuiFacade.getGuiDataModel().getGlobal("learned duration basis property");
		if(basisDurationProp == null){
			basisDurationProp = "normal duration";
		}
		Double basisDuration = (Double) _clientAct.getPropertyValue(basisDurationProp, null);
		if (basisDuration == null) {
			basisDuration = activeDuration; //fall back
		}else{
			basisDuration = basisDuration / 60;
		}
		basisDuration = convertUnitsToView(basisDuration);
		_meanField.setText(doubleToString(basisDuration));
		
		//the line based mean is the active duration
		Double lineBasedMean = activeDuration;
		lineBasedMean = convertUnitsToView(lineBasedMean);
		_lineBasedMeanField.setText(doubleToString(lineBasedMean));
		
		//Find how the activity std deviation changes given the learning percentage
		FlowWrapper flow = GuiFacade.getGuiDataModel().getFlow((Identifier) _clientAct.getPropertyValue("flow"));
		if(flow != null) {
			Integer currLine = (Integer) flow.getPropertyValue("line number");
			Integer basisLine = (Integer) flow.getPropertyValue("steady state ship set");
			Double learningRate = (Double) _clientAct.getPropertyValue("learning percent");
			
			// stdDeviation is already in view units here, so the scaled result is shown without a
			// further conversion.
			Double currLineStdDev = ProbabilityDistribution.getLineScaledValue(stdDeviation, basisLine, currLine, learningRate);
			_lineBasedStdDevField.setText(doubleToString(currLineStdDev));
		} else {
			_lineBasedStdDevField.setText("");
		}
		
		// Moving the caret to 0 keeps the start of each value visible in these narrow fields.
		_meanField.setCaretPosition(0);
		_numberField.setCaretPosition(0);
		_lineBasedMeanField.setCaretPosition(0);
		_lineBasedStdDevField.setCaretPosition(0);
	}
	
	/**
	 * Formats with two decimals, so 2.5 becomes "2.50"; null becomes "".
	 */
	protected String doubleToString(Double doubleVal){
		if(doubleVal == null) return "";
		DecimalFormat formatter = new DecimalFormat("#0.00");
		return formatter.format(doubleVal);
	}
	
}
