/*
 * Abstract configuration panel where the user types an exact plot scale, applies it to the plot
 * logic and keeps a history of accepted scales to restore from. The constructor has subclasses
 * build width and height controls, then fills them from the current logic through cancelChanges.
 * On accept a scale is created, filled from the fields and, only if valid, applied and recorded.
 * Restore actions refill the fields with a stored scale and apply it again.
 */
package com.drarator.aurora.ui.plugins.plot.zooming;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.helpers.AntiAliasedShapesLabel;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public abstract class PlotPreciseScaleControlPanel extends PluginConfigurationPanel
{
	private static final long serialVersionUID = 6704784303473650567L;
	/**
	 * Shows HTML text from getInstructionText, rebuilt after every accept or cancel so it follows
	 * the logic's current state.
	 */
	private final JLabel _instructionLabel;
	private final PopupMenuButton2 _restoreButton;

	public PlotPreciseScaleControlPanel(SchedulingPlotLogic logic)
	{
		setLayout(new BorderLayout());
		_instructionLabel = new AntiAliasedShapesLabel(getInstructionText(logic));
		add(_instructionLabel, BorderLayout.NORTH);
		
		JPanel controls = new JPanel(new MigLayout(""));
		// These subclass hooks run inside the superclass constructor, before any subclass field
		// initializers execute, so a subclass field they assign must have no initializer of its
		// own or it would be reset afterwards.
		createWidthControls(controls);
		createHeightControls(controls);

		_restoreButton = new PopupMenuButton2("Restore Previous", null, 
			new RestoreMenuProvider(logic), new RestorePreviousAction(logic));
		
		// Enabled only when the logic already holds a history; acceptChanges turns it on once a
		// scale is recorded.
		_restoreButton.setEnabled(!logic.getPreviousPreciseScales().isEmpty());
		controls.add(_restoreButton, "span 4, align center, pad 6");
		
		add(controls, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		
		// Runs after the width and height controls exist, so the subclass can load the current
		// scale into them.
		cancelChanges(logic);
	}
	
	protected abstract PlotPreciseScale createPreciseScale();
	
	/**
	 * Fills the given scale from the entered values without applying it.
	 * @return true if the entered values were valid
	 */
	protected abstract boolean buildPreciseScale(PlotPreciseScale scale);

	/**
	 * Subclasses may override
	 */
	protected void applyPreciseScale(PlotPreciseScale scale, SchedulingPlotLogic logic)
	{
		logic.applyPreciseScale(scale);
	}

	protected abstract void fillFields(PlotPreciseScale scale);

	@Override
	public final void cancelChanges(AuroraTab tab)
	{
		// The tab must be a SchedulingPlotPlugin; any other tab type fails this cast.
		SchedulingPlotLogic logic = ((SchedulingPlotPlugin)tab).getPlotLogic();
		cancelChanges(logic);
	}

	protected abstract void cancelChanges(SchedulingPlotLogic logic);

	@Override
	public void postAcceptChanges(AuroraTab tab, boolean isOkClick, boolean tabIsSelected)
	{
		super.postAcceptChanges(tab, isOkClick, tabIsSelected);
		SchedulingPlotLogic logic = ((SchedulingPlotPlugin)tab).getPlotLogic();
		updateInstructionText(logic);
	}

	@Override
	public void postCancelChanges(AuroraTab tab)
	{
		super.postCancelChanges(tab);
		SchedulingPlotLogic logic = ((SchedulingPlotPlugin)tab).getPlotLogic();
		updateInstructionText(logic);
	}

	@Override
	public final void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected)
	{
		SchedulingPlotLogic logic = ((SchedulingPlotPlugin)plugin).getPlotLogic();
		// A scale is requested on each accept so the history entry stays apart from later edits,
		// provided createPreciseScale returns a new object.
		PlotPreciseScale scale = createPreciseScale();
		// Invalid input is dropped silently: nothing is applied, recorded or reported.
		if(buildPreciseScale(scale))
		{
			applyPreciseScale(scale, logic);
			logic.addPreviousPreciseScale(scale);
			_restoreButton.setEnabled(true);
		}
	}


	protected abstract void createWidthControls(JComponent controls);

	protected abstract void createHeightControls(JComponent controls);

	private void updateInstructionText(SchedulingPlotLogic logic)
	{
		_instructionLabel.setText(getInstructionText(logic));
		// Revalidate because the new HTML text can change the label's preferred size and so the
		// panel layout.
		revalidate(); 
		repaint();
	}

	protected String getInstructionText(SchedulingPlotLogic logic)
	{
		// For example, the temporal subclass supplies "the width (in pixels) per unit of time" as
		// the first bullet.
		return String.format("<html>Specify the exact dimensions of this plot based on:<ul>" +
			"<li>%s</li><li>%s</li></ul></html>", 
			getInstructionText_Width(logic), getInstructionText_Height(logic));
	}
	
	/**
	 * 
	 * @param logic - the logic layer for the subclass to grab current state from
	 * @return text specifying the width aspect to show as instructions in the panel. Eg. "3hrs wide"
	 */
	protected abstract String getInstructionText_Width(SchedulingPlotLogic logic);
	
	/**
	 * 
	 * @param logic - the logic layer for the subclass to grab current state from
	 * @return text specifying the height aspect to show as instructions in the panel. Eg. 20 pixels tall
	 */
	protected abstract String getInstructionText_Height(SchedulingPlotLogic logic);

	@Override
	public String getConfigurationPanelName()
	{
		return "Precise Scale";
	}
	
	/**
	 * Builds the popup anew on each call, so scales recorded after construction show up; each item
	 * is labelled by the scale's toString and restores that scale.
	 */
	private class RestoreMenuProvider implements Function<Object, JPopupMenu>
	{
		private final SchedulingPlotLogic _logic;
		
		public RestoreMenuProvider(SchedulingPlotLogic logic)
		{
			_logic = logic;
		}

		@Override
		public JPopupMenu apply(Object input)
		{
			JPopupMenu menu = new JPopupMenu();
			ImmutableList<PlotPreciseScale> previousScales = _logic.getPreviousPreciseScales();
			for(PlotPreciseScale scale : previousScales){
				JMenuItem item = new JMenuItem(scale.toString());
				item.addActionListener(new RestoreScaleAction(scale, _logic));
				menu.add(item);
			}
			return menu;
		}
	}
	
	private class RestoreScaleAction implements ActionListener
	{
		private final SchedulingPlotLogic _logic;
		private final PlotPreciseScale _scale;
		
		public RestoreScaleAction(PlotPreciseScale scale, SchedulingPlotLogic logic){
			_scale = scale;
			_logic = logic;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Fields are filled before applying so the panel shows the restored values; the
			// restored scale is not added to the history again.
			fillFields(_scale);
			applyPreciseScale(_scale, _logic);
		}
	}
	
	private class RestorePreviousAction implements ActionListener
	{
		private final SchedulingPlotLogic _logic;

		public RestorePreviousAction(SchedulingPlotLogic logic){
			_logic = logic; 
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			ImmutableList<PlotPreciseScale> previousScales = _logic.getPreviousPreciseScales();
			if(!previousScales.isEmpty())
			{
				// Takes the first history entry; the empty check keeps get(0) from throwing on an
				// empty list.
				PlotPreciseScale previous = previousScales.get(0);
				fillFields(previous);
				applyPreciseScale(previous, _logic);
			}
		}
	}
}
