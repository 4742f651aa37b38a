/*
 * Builds the editing form for a capacity change constraint and turns the user's choices back into
 * attribute values. getEditPanel fills a relation combo box, a quantity field and three mutually
 * exclusive radio buttons from the first constraint. getAVList reads those same components, so it
 * must only run after getEditPanel has built them. The stored quantity is signed for delta
 * changes: the field always shows its magnitude, and the chosen radio button supplies the sign.
 */
package com.drarator.aurora.ui.view.constraints;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityChangeConstraintWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.util.AttributeValue;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CapacityChangeConstraintViewer extends ConstraintViewer
		implements ConstraintProperties.CapacityChangeConstraintProperties {
	/**
	 * Maps each relation key to its display text. Guava's Functions.forMap throws for any key that
	 * is absent here, so every entry of RELATION_STRINGS needs a mapping.
	 */
	private static final Map<String, String> READABLE_RELATIONS = ImmutableMap.of(
		"scheduled start", "scheduled start", 
		"scheduled end", "scheduled end",
		"during task", "during task"
	);
	
	JComboBox _relationBox;
	NumberField _quantityField;
	
	private JRadioButton _decreaseRadio;
	private JRadioButton _increaseRadio;
	private JRadioButton _setToRadio;
	
	
	public CapacityChangeConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates) {
		super(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
	}

	@Override
	public Component getEditPanel() {
		CapacityChangeConstraintWrapper constraint = (CapacityChangeConstraintWrapper)_firstConstraint;
		
		JPanel p = new JPanel(new VerticalFlowLayout());
	   	JPanel row = new JPanel();
	   	
	   	// Display texts keep the order of RELATION_STRINGS, so a combo box index maps straight
	   	// back to a relation key in getAVList.
	   	List<String> relations = Lists.transform(RELATION_STRINGS, Functions.forMap(READABLE_RELATIONS)); 
		_relationBox  = new JComboBox<>(relations.toArray());
		
		registerComponent(_relationBox);
		// If the stored relation is not listed, indexOf returns -1 and the combo box starts with
		// no selection.
		int relation = RELATION_STRINGS.indexOf(constraint.getRelation());
		_relationBox.setSelectedIndex(relation);
		registerFocusListener(_relationBox);
	   	row.add(new JLabel("Change occurs at: "));
	   	row.add(_relationBox);
	   	p.add(row);
	   	
	   	row = new JPanel();
		_quantityField = new NumberField(5, false, false);
		registerComponent(_quantityField);
		_quantityField.setNumber(Math.abs(constraint.getQuantity()));
		registerFocusListener(_quantityField);
		
		Box directionBox = Box.createVerticalBox();
		_increaseRadio = new JRadioButton("Increase Quantity:");
		_decreaseRadio = new JRadioButton("Decrease Quantity:");
		_setToRadio = new JRadioButton("Set To Quantity:");
		_setToRadio.setToolTipText("Sets the resource capacity to the supplied quantity. This results in an absolute value, rather than a delta.");
		registerComponent(_increaseRadio);
		registerComponent(_decreaseRadio);
		registerComponent(_setToRadio);
		registerFocusListener(_increaseRadio);
		registerFocusListener(_decreaseRadio);
		registerFocusListener(_setToRadio);
		ButtonGroup bg = new ButtonGroup();
		bg.add(_increaseRadio);
		bg.add(_decreaseRadio);
		bg.add(_setToRadio);
		// A delta of -4 selects Decrease and shows 4; a delta of 0 or more selects Increase; an
		// absolute change selects Set To whatever its sign.
		if (constraint.isDeltaChange()) {
			if (constraint.getQuantity() < 0) {
				_decreaseRadio.setSelected(true);
			}
			else {
				_increaseRadio.setSelected(true);
			}
		}
		else {
			_setToRadio.setSelected(true);
		}
		
		directionBox.add(_increaseRadio);
		directionBox.add(_decreaseRadio);
		directionBox.add(_setToRadio);
		
		row.add(directionBox);
		row.add(_quantityField);
	   	p.add(row);
	   	
	   	return p;
	}
	
	
	@Override
	public List<AttributeValue> getAVList() {
		List<AttributeValue> avList = super.getAVList();

		String relation = RELATION_STRINGS.get(_relationBox.getSelectedIndex());
		double quantity = _quantityField.getNumber().doubleValue();
		// Only Decrease negates the typed value. Decrease with 4 yields quantity -4 and "is delta"
		// true, while Set To with 4 yields 4 and "is delta" false.
		if (_decreaseRadio.isSelected()) {
			quantity = -quantity;
		}
		avList.add(new AttributeValue("relation", relation));
		avList.add(new AttributeValue("quantity", quantity));
		boolean isDelta = !_setToRadio.isSelected();
		avList.add(new AttributeValue("is delta", isDelta));
		
		return avList;
	}
}
