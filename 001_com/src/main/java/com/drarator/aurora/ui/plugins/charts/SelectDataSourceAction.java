/*
 * Lets the user pick the chart's data source in an OK/cancel dialog and stores the choice in a
 * shared DataSourceSelection. actionPerformed builds one radio button for the current schedule
 * plus one per available baseline, preselects whichever one the selection already names, and hands
 * this object to OkCancelDialogHelper as the OK handler. okComplete reads the buttons that
 * actionPerformed stored in fields, so it relies on actionPerformed having run first. It then
 * writes both selection fields and runs the callback.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.OkCancelDialogHelper;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class SelectDataSourceAction extends AbstractAction implements OkCancelDialogHelper.OkHandler {
	
	private static final long serialVersionUID = 1L;
	
	private static final String DESCRIPTION = "Select Data Source";
	
	private SchedulingGuiDataModel _dataModel;
	private DataSourceSelection _dataSourceSelection;
	private Runnable _okCallback;
	private JRadioButton _currentScheduleRadioButton;
	private List<JRadioButton> _baselineRadioButtons;
	
	public SelectDataSourceAction(SchedulingGuiDataModel dataModel, DataSourceSelection dataSourceSelection, Runnable okCallback) {
		super(DESCRIPTION + "...");
		_dataModel = dataModel;
		_dataSourceSelection = dataSourceSelection;
		_okCallback = okCallback;
	}
	
    @Override
    public void actionPerformed(ActionEvent evt) { 
	    // The buttons are rebuilt on every invocation, so each dialog starts from the stored
	    // selection and not from the previous dialog's buttons.
	    _currentScheduleRadioButton = new JRadioButton("current schedule", _dataSourceSelection._showCurrentSchedule);
	    _baselineRadioButtons = Lists.newArrayList();
	    ChartUtils.getAvailableBaselinesSorted().stream().forEach(
		    b -> _baselineRadioButtons.add(createBaselineRadioButton(b))
	    );
	    
	    List<JRadioButton> allRadioButtons = Lists.newArrayList();
	    allRadioButtons.add(_currentScheduleRadioButton);
	    allRadioButtons.addAll(_baselineRadioButtons);
	    // All buttons go into one button group, so the current schedule and the baselines exclude
	    // each other.
	    GuiUtil.createButtonGroup(allRadioButtons.toArray(new JRadioButton[0]));

	    JPanel panel = new JPanel(new MigLayout("wrap 1"));
	    panel.add(new JLabel("Data Sources:"));	    
	    allRadioButtons.forEach(panel::add);
	    
    	OkCancelDialogHelper.showDialog(evt, DESCRIPTION, panel, this);
    }
    
    @Override
    public String validateInput(JDialog inputDialog) {
    	return null;
    }

    @Override
    public void okComplete() {
    	boolean showCurrentSchedule = _currentScheduleRadioButton.isSelected();
    	String selectedBaseline = null;
    	
    	// A baseline is looked up only when the current schedule is not chosen; if no baseline
    	// button is selected either, null is stored.
    	if (!showCurrentSchedule) {
    		for (JRadioButton radioButton : _baselineRadioButtons) {
    			if (radioButton.isSelected()) {
    				// This reads back the name attached in createBaselineRadioButton, not the
    				// button text.
    				selectedBaseline = (String)radioButton.getClientProperty("baseline");
    				break;
    			}
    		}
    	}
    	
    	_dataSourceSelection._showCurrentSchedule = showCurrentSchedule;
    	_dataSourceSelection._selectedBaseline = selectedBaseline;
    	
    	_okCallback.run();
    }
    
    private JRadioButton createBaselineRadioButton(SnapshotName baseline) {
    	String text = baseline.toString() + " snapshot";
    	// A baseline is preselected when its name equals the stored selection; a null stored name
    	// matches none.
    	boolean selected = baseline.getName().equals(_dataSourceSelection._selectedBaseline);
	    JRadioButton radioButton = new JRadioButton(text, selected);
	    radioButton.putClientProperty("baseline", baseline.getName());
	    return radioButton;
    }
}
