/*
 * Edits the parameters of a configured probability distribution as two rows of number fields,
 * labelled Basis and Curr Line, with one field per parameter in the definition's order. setValue
 * loads a distribution into both rows, showing each parameter's default in hours when the
 * distribution has no stored value, and converting learning-curve-scaled parameters for display.
 * getValue clones the last loaded distribution and writes back only those basis fields that are
 * editable and differ from what was loaded. Current-line fields are made read-only whenever
 * editability is applied, so they only display values.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.google.common.base.Objects;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.boeing.analysis.montecarlo.distributions.ConfiguredProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistributionDefinition;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistributionDefinition.ParameterInfo;

import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ConfiguredDistributionWidget extends HelperDistributionWidget
{
	 
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the parameter names, order, descriptions, defaults and editability; when null, the
	 * widget builds no fields.
	 */
	ProbabilityDistributionDefinition _probabilityDefinition = null;
	/**
	 * Distribution last passed to setValue; getValue calls clone() on it, so setValue must run
	 * before getValue.
	 */
	ConfiguredProbabilityDistribution _oldDistVal; 
		
	/**
	 * Basis and current-line packets are built from the same parameter list in the same order, so
	 * index i in both lists is the same parameter.
	 */
	List<ParameterPacket> _basisFields = new ArrayList<ParameterPacket>();
	List<ParameterPacket> _currLineFields = new ArrayList<ParameterPacket>();
	/**
	 * Widget-level flag that each packet combines with its own rules whenever it is reloaded.
	 */
	private boolean _widgetEditable = true;
	
	public ConfiguredDistributionWidget(ProbabilityDistributionDefinition probabilityDefinition)  
	{
		super(5, false);
		_probabilityDefinition = probabilityDefinition;		
		
		initGraphics();
	}
	
 
	@Override
	protected double convFactor() {
		return 1.0;
	}
	 
	@Override
	public void focusGained(FocusEvent e)
	{
		try
		{
			// Every field registers this widget as its focus listener, so any field gaining focus
			// snapshots the current value; a failure, such as getValue before any setValue, goes
			// to the central handler instead of propagating.
			setOldValue(getValue());
		}
		catch(Exception ex)
		{
			CentralExceptionHandler.forClient().handleException(ex);
		}
	 
	}
			
	@Override
	protected void initGraphics()
	{
		if(_probabilityDefinition == null)
			return;
		
		//Create fields
		List<String> paramNames = _probabilityDefinition.getOrderedParams();
		
		
		for(String param : paramNames)
		{
			ParameterInfo parameterDetails = _probabilityDefinition.getParameter(param);
			ParameterPacket basisPacket = createParameterPacket(parameterDetails, true);
			_basisFields.add(basisPacket);
			
			ParameterPacket currLinePacket = createParameterPacket(parameterDetails, false);
			_currLineFields.add(currLinePacket);
		}
		
		
		// The Basis label and its label/field pairs come first, then an empty panel carrying
		// "wrap" ends that row, so the Curr Line label starts a second row.
		setLayout(new MigLayout());
		add(new JLabel("Basis:"));
		_basisFields.forEach(field -> addParameterPacketToUi(field));
		add(new JPanel(), "wrap");
		add(new JLabel("Curr Line:"));
		_currLineFields.forEach(field -> addParameterPacketToUi(field));
	}
	
	protected ParameterPacket createParameterPacket(ParameterInfo parameterDetails, boolean isBasis)
	{
		 
		NumberField numberField = new NumberField(7, false, false);
		numberField.addFocusListener(this);
		
		ParameterPacket paramPacket = new ParameterPacket(parameterDetails, isBasis, numberField);
		return paramPacket;
	}
	
	

	protected void addParameterPacketToUi(ParameterPacket packet)
	{
		JLabel label = new JLabel(packet._parameterInfo.getParamName());
		
		add(label, "right");
		add(packet._textField);
		
		// Label and field share one tooltip, so hovering over either shows the description.
		String tooltip = packet.getTooltip();
		label.setToolTipText(tooltip);
		packet._textField.setToolTipText(tooltip);
	}
					
	@Override
	public Object getValue() throws Exception
	{
		 
		// Edits go into a clone, so the loaded distribution stays the baseline for comparison;
		// only basis packets are applied because current-line fields never write back.
		ConfiguredProbabilityDistribution newDistVal = _oldDistVal.clone();
		
		_basisFields.forEach(field -> field.setValueOnConfiguration(newDistVal));
		
		return newDistVal;
	}
	
	 
	
	@Override
	public void setValue(Object num)
	{
		_oldDistVal = (ConfiguredProbabilityDistribution)num;
		
		// Both rows display the same distribution; _clientAct is passed so that parameters without
		// a stored value can resolve their default in hours.
		_basisFields.forEach(field -> field.setValue(_clientAct, _oldDistVal));
		_currLineFields.forEach(field -> field.setValue(_clientAct, _oldDistVal));
	}
	
	protected String doubleToString(Double doubleVal)
	{
		if(doubleVal == null)
			return "";
		
		// Four fixed decimals: 0.5 becomes "0.5000" and 12.34567 becomes "12.3457";
		// setValueOnConfiguration compares against this exact text to detect an untouched field.
		DecimalFormat formatter = new DecimalFormat("#0.0000");
		return formatter.format(doubleVal);
	}
	
	@Override
	public void setConstraint(boolean integersOnly,	Double min, Double max) 
	{
		 super.setConstraint(integersOnly, min, max);
	}

	@Override
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		_widgetEditable = editable;
		
		_basisFields.forEach(field -> field.setEditable(editable));
		_currLineFields.forEach(field -> field.setEditable(editable));
	}
	 
	
	
	protected class ParameterPacket
	{
		boolean _basis;
		JTextField _textField;
		ParameterInfo _parameterInfo;
		/**
		 * Value shown at load time in view units, either the converted stored value or the default
		 * in hours; it is the baseline for change detection.
		 */
		Object _oldValue;
		
		public ParameterPacket(ParameterInfo parameterInfo, boolean isBasis, JTextField textField)
		{
			_parameterInfo = parameterInfo;
			_basis = isBasis;
			_textField = textField;
		}
		
		protected String getTooltip()
		{
			// Scaled parameters are entered in hours, so their tooltip says this before the
			// description.
			String tooltip = (scaleForView() ? "Value in hours; " : "") + _parameterInfo.getDescription();
			tooltip = GuiUtil.wrapToolTipText(tooltip);
			return tooltip;
		}
		
		protected boolean scaleForView()
		{
			return _parameterInfo.isScaleBasedOnLearningCurve();	
		}
		
		public void setValue(GuiModelElementWrapper clientAct, ConfiguredProbabilityDistribution distribution)
		{
			Double oldBasisValue = distribution.getParam(_parameterInfo.getParamName());
			
			// Only stored values are converted for view; the default below is already in hours and
			// is used as is.
			if(oldBasisValue != null)
				if(scaleForView())
					oldBasisValue = convertUnitsToView(oldBasisValue);
			
			boolean isDefaultVal = oldBasisValue == null ? true : false;
			if(isDefaultVal) 
				oldBasisValue = _parameterInfo.getDefaultValue().getDefaultValueInHours(clientAct);
			
			this._oldValue = oldBasisValue;
				 
			String valStr = ConfiguredDistributionWidget.this.doubleToString(oldBasisValue);
			_textField.setText(valStr);
		 		
			// Passing the widget's state still leaves current-line fields and parameters marked non-editable
			// read-only, because setEditable below combines all three conditions.
			setEditable(_widgetEditable);
			// Moves the caret to the start so the beginning of the text is what shows.
			_textField.setCaretPosition(0);
		}
		
		public void setValueOnConfiguration(ConfiguredProbabilityDistribution distribution)
		{
			if(!(_textField instanceof NumberField))
				return;
			
			// Read-only fields, including each current-line field, never write back.
			if(!_textField.isEditable())
				return;
			
			NumberField numberField = (NumberField)_textField;
			 
			
			Number outNumber = numberField.getNumber();
			// Normalizes to Double so that Objects.equal can match the Double baseline; an Integer
			// 3 would not equal a Double 3.0.
			if(outNumber != null && !(outNumber instanceof Double))
				outNumber = outNumber.doubleValue();
			
			// Untouched fields are skipped by number or by formatted text: a stored 2.50004 shows
			// as "2.5000" and parses to 2.5, which differs numerically but matches by text, so it
			// is not overwritten; an untouched default is not stored either.
			if(Objects.equal(outNumber,  _oldValue)
					|| Objects.equal(_textField.getText(), ConfiguredDistributionWidget.this.doubleToString((Double)_oldValue)))
				return;
			
			// Scaled parameters are converted back from view units before storing; a null number
			// is stored as null.
			if(scaleForView())
			{
				if(outNumber != null)
					outNumber = convertUnitsToInternal(outNumber.doubleValue());
			}
				
			distribution.setParam(_parameterInfo.getParamName(), outNumber == null ? null : outNumber.doubleValue());
		}
		
		protected void setEditable(boolean editable)
		{
			boolean isEditable = _parameterInfo.isEditable();
			if(!_basis)
				isEditable = false;
			if(!editable)
				isEditable = false;	
			
			_textField.setEditable(isEditable);
			_textField.setEnabled(isEditable);
			_textField.setBackground(isEditable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
	 
		}
	}
	
	
}
