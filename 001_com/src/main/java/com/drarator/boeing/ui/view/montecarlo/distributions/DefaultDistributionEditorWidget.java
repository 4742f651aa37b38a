/*
 * Edits a probability distribution property: a combo box picks the distribution type, and a helper
 * widget for that type, looked up by name, is shown below it to edit parameters. Choosing a
 * different type creates a fresh instance, swaps the helper and makes the enclosing slot editor
 * lay itself out again. While bound to an element, it listens for changes to four duration and
 * learning properties and reloads the helper. The Preview button samples the distribution into a
 * static buffer shared by every instance, trims infinite or extreme values, and shows the samples
 * in a dialog with percentile estimates from the inverted CDF when available.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.DialogBuilder;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DynamicSlotEditor;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.DistributionFactory;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.UniformDistribution;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DefaultDistributionEditorWidget extends EditorWidget implements ItemListener, AbstractNotifierListener<DataChangeEvent>
{
	 
	private static final long serialVersionUID = 1L;
	protected JComboBox<String> _comboBox;
	
	protected JButton _previewButton;
	
	/**
	 * Value chosen through the combo box; getValue returns it only when no helper widget exists.
	 */
	protected Object _newValue;
	
	protected Object _context;
	/**
	 * Distribution behind the current helper; Preview uses it when the helper cannot produce a
	 * value.
	 */
	protected ProbabilityDistribution _distribution = null;
	protected HelperDistributionWidget _helperWidget = null;
	/**
	 * Element this widget listens to for data changes; it is kept so the listener can be removed
	 * when the context changes.
	 */
	protected GuiModelElementWrapper _associatedEl;
	
	public DefaultDistributionEditorWidget( ) 
	{
		super();
		initGraphics();
		// Registered after initGraphics, so filling the combo fires nothing here; later
		// setSelectedItem calls in setValue do reach itemStateChanged.
		_comboBox.addItemListener(this);
	}
	
	
	protected void initGraphics() 
	{
		setLayout(new MigLayout("wrap 1"));
		
		_comboBox = new JComboBox<String>(
				DistributionFactory.getInstance().getDistributionOptions());
		_previewButton = new JButton(new ShowSamplingPreviewAction());
		 
		JPanel panel = new JPanel(new MigLayout("insets 0", "[]push[]"));
		panel.add(_comboBox);
		panel.add(_previewButton);
		
		add(panel, "top, center, growx");
	}
	
	@Override
	public void changedState(DataChangeEvent change) 
	{
		// A change to any of these four element properties reloads the helper; all other
		// properties are ignored.
		if("days duration".equals(change.getPropertyName()) || "duration standard".equals(change.getPropertyName()) || 
				"normal duration".equals(change.getPropertyName()) || "learning percent".equals(change.getPropertyName()))
		{
			refreshHelperWidget();
		}
	}
	
	protected void refreshHelperWidget()
	{
		if(_helperWidget != null)
		{
			// Re-displays the last committed value so that any default the helper derives is
			// computed again; uncommitted edits in the helper are replaced.
			_helperWidget.setValue(_oldValue);
			_distribution = (ProbabilityDistribution)_oldValue;
		}
	}

	@Override
	public void setContext(Object contextForProperty) 
	{
		super.setContext(contextForProperty);
		
		if(_helperWidget != null)
			_helperWidget.setContext(contextForProperty);
		
		_context = contextForProperty;
		
		// Only an element context moves the listener: it is removed from the previous element
		// before being added to the new one, so one widget listens to at most one element; other
		// kinds of context leave the existing registration in place.
		if(contextForProperty instanceof ElContext)
		{
			if(_associatedEl != null)
				_associatedEl.getChangeHandler().removeDataChangeListener(this);
				
			_associatedEl = ((ElContext)contextForProperty).getElement();
			
			if(_associatedEl != null)
				_associatedEl.getChangeHandler().addDataChangeListener(this);
		}
	}

	@Override
	public void setValue(Object o)
	{
		ProbabilityDistribution dist = (ProbabilityDistribution)o;
		 
		// A null value is shown as a constant distribution.
		if(dist == null)
			dist = new ConstantDistribution(); 
		
		updateHelperWidget(dist);
		
		// _oldValue is set before the combo selection changes, so the itemStateChanged fired by
		// setSelectedItem sees a matching name and keeps this value instead of creating a new
		// instance.
		this._oldValue = dist;
		this._newValue = dist;
		
		_comboBox.setSelectedItem(dist == null ? "not set" : dist.getDistributionName());
		
		if(_helperWidget != null)
			_helperWidget.setValue(o);
	}
	
	
	protected void updateHelperWidget(ProbabilityDistribution dist)
	{	
		_distribution = dist;
		
		if(_helperWidget != null)
			remove(_helperWidget);
		
		
		// Helper lookup is by distribution name; when the factory has no helper, only the combo
		// box remains and getValue falls back to _newValue.
		_helperWidget = WidgetDistributionFactory.getInstance().getWidgetForDistribution(
				dist == null ? "Constant" : dist.getDistributionName());
		if(_helperWidget != null)
		{
			_helperWidget.setParentWidget(this);
			_helperWidget.setContext(_context);
			_helperWidget.setValue(dist); 
			add(_helperWidget, "center");
		}
		
		// Preview needs either a helper to read from or a UniformDistribution.
		_previewButton.setEnabled(_helperWidget != null || dist instanceof UniformDistribution);
	}


	@Override
	public Object getValue() throws Exception
	{
		if(_helperWidget != null)
			return _helperWidget.getValue();
		return _newValue;
	}

	@Override
	public void tryValueChanged()
	{
		try
		{
			// Prints the candidate value to standard output before the inherited change handling;
			// a failure in getValue is only printed and does not stop it.
			System.out.println("Trying value changed to " + getValue());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.tryValueChanged();
	}

	@Override
	protected boolean valueChanged( Object oldValue, Object newValue )
	{
		// Constant distributions are passed on as null, so going from unset to constant compares
		// null against null.
		if(oldValue instanceof ConstantDistribution)
			oldValue = null;
		
		if(newValue instanceof ConstantDistribution)
			newValue = null;
		
		return super.valueChanged(oldValue, newValue);
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Each combo change also fires a DESELECTED event for the previous item; only the SELECTED
		// one is handled.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
	 
		 String newChoice = (String) _comboBox.getSelectedItem();
		
		// the new choice may be the same as the old one
		 if (newChoice != null && (_oldValue == null || newChoice.equals(((ProbabilityDistribution) _oldValue).getDistributionName())))
		 {
			// keep the old value
			 _newValue = _oldValue;
		 }
		 else
		 {
		  	// type changed: create a new distribution instance
	        _newValue = DistributionFactory.getInstance().getDistributionByType(newChoice).createInstance();
	        
	         // Only a switch between two existing, differently named distributions rebuilds the
	         // helper; the ancestor slot editor then resets its proportions and revalidates so
	         // that the new helper gets laid out.
	         if (_oldValue != null && _newValue != null && !((ProbabilityDistribution) _oldValue).getDistributionName().equals(((ProbabilityDistribution) _newValue).getDistributionName()))
	        {
	             updateHelperWidget((ProbabilityDistribution)_newValue);
	             
	             DynamicSlotEditor slotEditor = (DynamicSlotEditor)SwingUtilities.getAncestorOfClass(DynamicSlotEditor.class, this);
	             
					if(slotEditor != null)
					{
						slotEditor.resetSlotProportions();
						slotEditor.invalidate();
						slotEditor.validate();
						slotEditor.repaint();
					}
	        }
	   
	        // Announced before _oldValue advances; afterwards, picking the same type again keeps
	        // this instance.
	        tryValueChanged();
	     
	        _oldValue = _newValue;
		 }
	}
	
	
	
	@Override
	public void setEditable(boolean editable)
	{
		// Only the combo box is toggled; the helper widget's editability is left unchanged here.
		_comboBox.setEnabled(editable);
		_comboBox.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
		_comboBox.repaint();
	}

	@Override
	public boolean shouldShow()
	{
		return true;
	}
	
	@Override
	public JComponent getFirstComponentToFocus()
	{
		return _comboBox;
	}	
	
	private class ShowSamplingPreviewAction  extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private ShowSamplingPreviewAction()
		{
			super("Preview");
			putValue(SHORT_DESCRIPTION, "Show sampling preview");
		}

		@Override
		public void actionPerformed(ActionEvent evt )
		{
			// Starts from the stored distribution and prefers the helper's current edits; if the
			// helper fails, the error is printed and the stored distribution is previewed.
			ProbabilityDistribution dist = _distribution;
			try {
				if(_helperWidget != null)
					dist = (ProbabilityDistribution)_helperWidget.getValue();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			
			if(dist != null)
			{
				Window parent = SwingUtilities.getWindowAncestor((Component)evt.getSource());
				showSamplingPreview(dist, parent);
			}
		}
	}

	
	public void showSamplingPreview (ProbabilityDistribution distribution, Window dialogParent)
	{
		// The element's basis duration in days becomes hours: 2.5 days gives 60.0 hours, while a
		// missing element, a missing value or a negative value gives 0.0.
		Double basisDurationDays = (_associatedEl == null ? null : 
					(Double)_associatedEl.getPropertyValue("days duration"));
		Double basisDurationHours =  
						(basisDurationDays == null || basisDurationDays < 0 ? 
								null : 
								basisDurationDays * 24.0); //convert to hours
		if(basisDurationHours == null)
			basisDurationHours = 0.0;
		
		// If priming fails, the user sees the distribution's error text and no sampling happens.
		if(!distribution.primeBasisDuration(basisDurationHours, true)) 
		{
			// distribution could not be initialized - notify user.
			JOptionPane.showMessageDialog(dialogParent,
					"Could not perform preview generation, because some parameters are not set correctly:\n" + distribution.getErrorString(),
					"Generation Failure",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		MarkTracker.markStart("Rolling dice");
		
		sampling[sampling.length-1] = 0;
		// Samples go into the buffer shared by all instances; when fewer samples come back than
		// the preview's sample count, only that prefix is copied and used.
		int actualSamples = distribution.rollDice(sampling, maxTime);
		 
		double[] finSample = (actualSamples == DistributionSamplingPreviewUI.numSamples ? sampling : Arrays.copyOf(sampling, actualSamples));
		
		// An ascending sort puts infinite or extreme values at the end, so the first one found
		// marks where usable samples stop: sorted [1, 2, Inf, Inf] gives index 2 and keeps [1, 2].
		Arrays.sort(finSample);
		
		// cut off the sorted samples at the first infinite or excessively large value
		int infinityIndex = -1;
		Double conservativeInfinityCutoff = Double.parseDouble( "4.0179198912625934E10");
		for(int ii = 0; ii < finSample.length; ii++)
		{
			if(Double.isInfinite(finSample[ii]))
			{
				infinityIndex = ii;
				break;
			}
			if(finSample[ii]>conservativeInfinityCutoff)
			{
				infinityIndex = ii;
				break;
			}
		}
		
		if(infinityIndex != -1)
		{
			double[] finiteSample = Arrays.copyOf(finSample, infinityIndex);
			finSample = finiteSample;
			actualSamples = infinityIndex;
		}
				
		Pair<Double, Double> safeAggressiveEst = null;
		Double max = null;
		ProbabilityGenerator generator = distribution.getGenerator(false);
		// The values at 0.5 and 0.85 form the pair and the value at 0.99 serves as the maximum;
		// all of them stay null when the generator cannot invert its CDF.
		if(generator != null && generator.canInvertCDF())
		{
			safeAggressiveEst = new Pair<>(generator.getInvertedCdfDerivedValue(0.5), generator.getInvertedCdfDerivedValue(0.85));
			max = generator.getInvertedCdfDerivedValue(0.99);
		}
		
		MarkTracker.markEnd("Rolling dice");
		
		int numBuckets = 200; 
		
		
		JDialog dialog = new DialogBuilder(new DistributionSamplingPreviewUI(finSample, numBuckets, safeAggressiveEst, max).getPanel())
				.setTitle("Distribution Sampling Preview")
				.setParent(dialogParent)
				.setOkButtonText("Close")
				.build();
		
		dialog.setLocationRelativeTo(dialogParent);
		
		dialog.setVisible(true);
	}
	
	/**
	 * Shared by all instances: maxTime is passed to every rollDice call, and sampling is the
	 * reused buffer sized to the preview's sample count.
	 */
	static int maxTime = 1000;
	static double[] sampling = new double[DistributionSamplingPreviewUI.numSamples];
}
