/*
 * Hosts three routine editors for one scheduling calendar as the cards of a CardLayout, and three
 * radio buttons choose which card is visible. At construction the simple card is chosen when
 * canUseSimpleEditor allows it. Otherwise the pattern card is chosen for routines longer than
 * seven days, and the detail card for the rest. The component listens to the calendar's change
 * handler so that, when the routine stops fitting the simple editor, it disables the simple radio
 * and falls back to the detail card. closing removes that listener and closes all three child
 * editors.
 */
package com.drarator.aurora.ui.view.calendar;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CompoundRoutineEditor extends AbstractRoutineEditor implements AbstractNotifierListener<DataChangeEvent> {

	private static final long serialVersionUID = -6465592212436049830L;
	private final SimpleRoutineEditor _simpleEditor;
	private final DetailedRoutineEditor _detailEditor;
	private final PatternBasedRoutineEditor _patternEditor;
	private final SchedulingCalendarWrapper _calendar;
	private final CardLayout _cardLayout;
	
	private final JLabel _shiftTableLabel;
	private final JRadioButton _detailRadio,_patternRadio,_simpleRadio;
	
	private final JPanel _cards;

	public CompoundRoutineEditor(SchedulingCalendarWrapper calendar) {
		_calendar = calendar;
		_simpleEditor = new SimpleRoutineEditor(calendar,false);
		_detailEditor = new DetailedRoutineEditor(calendar);
		_patternEditor = new PatternBasedRoutineEditor(calendar);
		_detailRadio = new JRadioButton("Detail");
		_patternRadio = new JRadioButton("Pattern");
		_simpleRadio = new JRadioButton("Simple");
		// The group keeps the three radios mutually exclusive. setSelected does not fire
		// ActionEvents, so every setSelected call in this class is paired with an explicit switch
		// call.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_detailRadio);
		bg.add(_patternRadio);
		bg.add(_simpleRadio);
		
		_detailRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switchToDetail();
				
			}
		});

		_patternRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switchToPattern();
				
			}
		});

		_simpleRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switchToSimple();
				
			}
		});

		
		// The three editors are JPanels themselves, so they are added to the card panel directly.
		JPanel detailPanel = _detailEditor;
		JPanel patternPanel = _patternEditor;
		JPanel simplePanel = _simpleEditor;
		
		_cardLayout = new CardLayout();
		_cards = new JPanel(_cardLayout);
		// These card names are the keys that switchToDetail, switchToPattern and switchToSimple
		// pass to CardLayout.show; renaming one side only would make show do nothing.
		_cards.add(detailPanel,"detail");
		_cards.add(patternPanel,"pattern");
		_cards.add(simplePanel,"simple");
		
		Box radios = Box.createHorizontalBox();
		
		_shiftTableLabel = new JLabel("Daily Schedule");
		_shiftTableLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
	    radios.add(_shiftTableLabel);
		// The glue pushes the radios to the right edge and keeps the label at the left.
		radios.add(Box.createHorizontalGlue());
		radios.add(_simpleRadio);
		radios.add(_detailRadio);
		radios.add(_patternRadio);
		
		setLayout(new BorderLayout());
		add(radios,BorderLayout.NORTH);
		add(_cards,BorderLayout.CENTER);
		
		
		// Example: a 14-day routine fails the simple check and its period exceeds 7, so the
		// pattern card is shown. A 7-day routine whose working days have different shifts fails
		// the simple check but not the period test, so the detail card is shown.
		boolean canUseSimple = canUseSimpleEditor();
		_simpleRadio.setEnabled(canUseSimple);
		if(canUseSimple) {
			_simpleRadio.setSelected(true);
			switchToSimple();
		}else {
			Routine routine = _calendar.getRoutine(null);	
			if(routine.getRoutinePeriod()>7) {
				_patternRadio.setSelected(true);
				switchToPattern();
			}else {
				_detailRadio.setSelected(true);
				switchToDetail();
			}
			
		}
			
		// Registered last, so later calendar changes re-run the simple-editor check in
		// changedState.
		calendar.getChangeHandler().addDataChangeListener(this);
	}
	
	/**
	 * The switch methods only change the visible card and leave the radio selection to their
	 * callers.
	 */
	private void switchToSimple() {
		_cardLayout.show(_cards, "simple");
	}
	
	private void switchToDetail() {
		_cardLayout.show(_cards, "detail");
	}
	
	private void switchToPattern() {
		_cardLayout.show(_cards, "pattern");
	}
	
	@Override
	public void setEditable(boolean b) {
		_simpleEditor.setEditable(b);
		_detailEditor.setEditable(b);
		_patternEditor.setEditable(b);
		_shiftTableLabel.setEnabled(b);
		_detailRadio.setEnabled(b);
		_simpleRadio.setEnabled(b && canUseSimpleEditor());
		_patternRadio.setEnabled(b);
	}
	
	@Override
	public void closing() {
		_simpleEditor.closing();
		_detailEditor.closing();
		_patternEditor.closing();
		_calendar.getChangeHandler().removeDataChangeListener(this);
	}
	

	@Override
	protected Identifier getCalendarId() {
		return null;
	}

	@Override
	protected Routine buildRoutine() {
		return null;
	}

	@Override
	public void changedState(DataChangeEvent change) {
		boolean canUseSimple = canUseSimpleEditor();
		_simpleRadio.setEnabled(canUseSimple);
		if(!canUseSimple && _simpleRadio.isSelected()) {
			_detailRadio.setSelected(true);
			switchToDetail();
		}
		
	}

	// The simple editor only fits routines of at most a week whose working days all share the same shifts
	private boolean canUseSimpleEditor() {
		if(_calendar==null) return true;
		
		Routine routine = _calendar.getRoutine(null);
		// Routines longer than a week are rejected before any day is examined.
		if(routine.getRoutinePeriod()>7) return false;
		
		// standardBearer is the first day with at least one shift, and each later day with shifts
		// is compared to it with Guava's null-safe Objects.equal. Example: Monday to Friday with
		// equal shifts and an empty Saturday and Sunday passes, while a differing Wednesday
		// returns false. A routine with no shifts on any day also passes.
		DailyRoutine standardBearer = null;
		for(DailyRoutine dailyRoutine : routine.getDailyRoutines()) {
			if(dailyRoutine.getNumberShifts()>0) {
				if(standardBearer==null) {
					standardBearer = dailyRoutine;
				}else if(!Objects.equal(dailyRoutine.getShifts(),standardBearer.getShifts())) {
					return false;
				}
			}
			
		}
		
		return true;
		
		
		
	}

}
