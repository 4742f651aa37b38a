package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SameResourceConstraintWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintStyleFactory;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintStyleLabel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Represents a {@link A_LegendSection} implementation for constraints. Using the
 * {@link ConstraintDisplayConfiguration} found within the {@link ConstraintLayer}, produces
 * two {@link A_KeyGroup} instances ("Constraint Colors" and "Constraint Patterns").
 *
 */
public class ConstraintsLegendSection extends A_LegendSection
{
	private final ConstraintLayer _cLayer;
	private final ConstraintDisplayConfiguration _cdConfig;
	private final ConstraintStyleFactory _csFactory;
	private final List<A_KeyGroup> _keyGroups;
	
	/**
	 * Creates a {@link ConstraintsLegendSection} object from the given constraint layer.
	 * 
	 * @param zoomManager the associated {@link PlotLegendZoomManager} object used to track
	 * 				when different GUI components are added to the legend.
	 * @param cLayer the associated {@link ConstraintLayer}, visible on the plot.
	 * @param plotDef the associated plot definition.
	 */
	public ConstraintsLegendSection(final PlotLegendZoomManager zoomManager,
			ConstraintLayer cLayer, PlotDefinition plotDef)
	{
		super("Constraints", zoomManager);
		_cLayer = cLayer;
		_cdConfig = cLayer.getDisplayConfiguration();
		_csFactory = _cLayer.getConstraintStyleFactory();
		
		_keyGroups = new ArrayList<A_KeyGroup>();
		// The color group is listed before the pattern group, and this order fixes their order in
		// the section.
		_keyGroups.add(new ConstraintColorsKeyGroup());
		_keyGroups.add(new ConstraintPatternsKeyGroup());
	}
	
	/**
	 * Returns the list of the key groups of this section.
	 */
	@Override
	public List<A_KeyGroup> getKeyGroups()
	{
		return _keyGroups;
	}
	
	/**
	 * Represents the set of constraint colors and associated keys, representing
	 * different types of relations with a color code.
	 *
	 */
	private class ConstraintColorsKeyGroup extends A_KeyGroup
	{
		private final List<A_Key> _keys;
		
		private ConstraintColorsKeyGroup()
		{
			super("Constraint Colors");
			
			// Create ConstraintInfo objects for all the constraint types that need to be displayed
			// on the legend: the primary relations and the secondary ones found in the layer.
			List<ConstraintStyleFactory.ConstraintInfo> cInfoList = new ArrayList<ConstraintStyleFactory.ConstraintInfo>();
			// Primary keys go in first, so secondary ones equal to a primary entry are skipped by
			// the contains check below.
			addPrimaryKeys(cInfoList);
			addSecondaryKeys(cInfoList);
			
			// Create A_Key implementations for each of the constraint info objects.
			_keys = new ArrayList<A_Key>();
			for (ConstraintStyleFactory.ConstraintInfo cInfo : cInfoList)
				_keys.add(new ConstraintKey(cInfo));
		}
		
		@Override
		public void addHeader(JPanel sectionPanel, GridBagConstraints gbc)
		{
			JLabel subheader = new JLabel(getDisplayText());
			subheader.setFont(_zoomManager.getScaledSubheaderFont());
			_zoomManager.trackSubheaderComponent(subheader);
			// Changes the shared gbc insets object in place, so the top gap also applies to
			// whatever is added with these constraints until the insets are replaced.
			gbc.insets.top = 5;
			sectionPanel.add(subheader, gbc);
		}
		
		@Override
		public List<A_Key> getKeys()
		{
			return _keys;
		}

		// Primary keys are added for every relation enabled in the display configuration,
		// regardless of the constraints actually present.
		private void addPrimaryKeys(List<ConstraintStyleFactory.ConstraintInfo> cInfoList)
		{
			// The four relations above get the "LEQ" qualifier; CC and XC below get none.
			String[] relations = {"FS", "FF", "SF", "SS" };
			for (String relation : relations)
			{
				if (_cdConfig.isEnabledForRelation(relation))
					cInfoList.add(new ConstraintStyleFactory.TemporalConstraintInfo(true, false, relation, "LEQ", null));
			}
			
			relations = new String[] {"CC", "XC" };
			for (String relation : relations)
			{
				if (_cdConfig.isEnabledForRelation(relation))
					cInfoList.add(new ConstraintStyleFactory.TemporalConstraintInfo(true, false, relation, null, null));
			}
		}
		
		private void addSecondaryKeys(List<ConstraintStyleFactory.ConstraintInfo> cInfoList)
		{
			// Add a key for each distinct secondary constraint visible in the layer.
			for (ConstraintElement cLink : _cLayer.getConstraintElements())
			{
				for (ConstraintWrapper constraint : cLink.getVisibleConstraints())
				{
					ConstraintStyleFactory.ConstraintInfo constraintInfo = ConstraintElement.getConstraintInfo(constraint);
					// contains relies on ConstraintInfo equality, so each distinct info appears
					// once however many constraints share it.
					if (isSecondaryKey(constraint) && !cInfoList.contains(constraintInfo))
						cInfoList.add(constraintInfo);
				}
			}
		}
		
		private boolean isSecondaryKey(ConstraintWrapper constraint)
		{
			// Anything which is not an active constraint, or is a bridging constraint, is a
			// secondary key.
			if (!constraint.isActive() || constraint.isBridgingConstraint())
				return true;
			
			// Active temporal constraints are secondary only with the EQ qualifier; same resource
			// constraints are always secondary.
			if (constraint instanceof TemporalConstraintWrapper)
			{
				TemporalConstraintWrapper tcw = (TemporalConstraintWrapper)constraint;
				// Only an EQ qualifier marks an active temporal constraint as secondary; a null
				// qualifier gives false.
				return ("EQ".equals(tcw.getQualifier()));
			}
			else if (constraint instanceof SameResourceConstraintWrapper)
	 			return true;
			
			// Other types of constraints are not secondary keys.
			return false;
		}
	}
	
	/**
	 * Represents the set of constraint line patterns and associated keys,
	 * representing different types of relations with a line pattern.
	 *
	 */
	private class ConstraintPatternsKeyGroup extends A_KeyGroup
	{
		private final List<A_Key> _keys;
		
		public ConstraintPatternsKeyGroup()
		{
			super("Constraint Patterns");
			
			_keys = new ArrayList<A_Key>();

			// The counter gives each pattern key a distinct identifier, since display texts from
			// the configuration may repeat.
			int i = 0;
			ConstraintStyleFactory.ConstraintStyle cStyle = new ConstraintStyleFactory.ConstraintStyle(Color.gray);
			cStyle._strokes.add(ConstraintStyleFactory.DEFAULT_STROKE);
			_keys.add(new ConstraintKey(getUniqueIdForKey(i++), cStyle, "Precedence"));
			
			for (String cProp : _cdConfig.getRelationTypes())
			{
				List<Stroke> strokes = _cdConfig.getStrokesForProperty(cProp);
				// Relation types with no strokes configured get no pattern key, and they use no
				// identifier number.
				if ((strokes == null) || strokes.isEmpty())
					continue;
				Color color = _cdConfig.getColorForProperty(cProp);

				cStyle = new ConstraintStyleFactory.ConstraintStyle(color);
				cStyle._strokes.addAll(strokes);

				String propName = _cdConfig.getDisplayString(cProp);
				_keys.add(new ConstraintKey(getUniqueIdForKey(i++), cStyle, propName));
			}

			cStyle = new ConstraintStyleFactory.ConstraintStyle(Color.gray);
			cStyle._strokes.add(ConstraintStyleFactory.LARGER_DOTS_STROKE);
			_keys.add(new ConstraintKey(getUniqueIdForKey(i++), cStyle, "Bridging"));

			cStyle = new ConstraintStyleFactory.ConstraintStyle(Color.gray);
			cStyle._strokes.add(ConstraintStyleFactory.DOUBLE_LINE_STROKE);
			// The last key uses i without increment as nothing follows it.
			_keys.add(new ConstraintKey(getUniqueIdForKey(i), cStyle, "Exact"));
		}
		
		@Override
		public void addHeader(JPanel sectionPanel, GridBagConstraints gbc)
		{
			JLabel subheader = new JLabel(getDisplayText());
			subheader.setFont(_zoomManager.getScaledSubheaderFont());
			_zoomManager.trackSubheaderComponent(subheader);
			// A fresh Insets replaces the shared one, so the top and bottom edits below don't
			// change an insets object other constraints may still hold.
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.insets.top = 5;
			gbc.insets.bottom = 2;
			sectionPanel.add(subheader, gbc);
		}
		
		@Override
		public List<A_Key> getKeys()
		{
			return _keys;
		}
		
		private String getUniqueIdForKey(int i)
		{
			return "Key_ConstraintInfo_UnIqUe" + i;
		}
	}
	
	/**
	 * Represents an {@link A_Key} implementation for constraints. Is built either from a
	 * constraint info, whose style is created by the style factory, or from a given
	 * constraint style and display text.
	 *
	 */
	@SuppressWarnings("synthetic-access")
	private class ConstraintKey extends A_Key
	{
		private final ConstraintStyleFactory.ConstraintStyle _constraintStyle;
		private final ConstraintStyleFactory.ConstraintInfo _cInfo;
		private final String _displayText;

		private ConstraintKey(ConstraintStyleFactory.ConstraintInfo cInfo)
		{
			// Keys built from a constraint info take their identifier from its unique name, so
			// infos sharing a name are equal keys.
			super("Key_ConstraintInfo_" + cInfo.getUniqueName());
			_cInfo = cInfo;
			_constraintStyle = null;
			_displayText = _cInfo.toString();
		}

		private ConstraintKey(String uniqueId, ConstraintStyleFactory.ConstraintStyle constraintStyle, String displayText)
		{
			super(uniqueId);
			_cInfo = null;
			_constraintStyle = constraintStyle;
			_displayText = displayText;
		}

		@Override
		public String getDisplayText()
		{
			return _displayText;
		}

		@Override
		public void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc)
		{
			// Add the label with the constraint drawing style.
			// =================================================

			ConstraintStyleFactory.ConstraintStyle cStyle;
			// A key built from an info gets its style from the factory at each call; the other
			// constructor keeps a style fixed up front.
			if (_cInfo != null)
				cStyle = _csFactory.createConstraintStyle(_cInfo);
			else
				cStyle = _constraintStyle;

			JLabel label = new ConstraintStyleLabel(cStyle);

			label.setPreferredSize(_zoomManager.getScaledConstraintKeySize());
			_zoomManager.trackConstraintKeyComponent(label);

			gbc.gridwidth = GridBagConstraints.RELATIVE;
			gbc.insets = PlotLegendConstants.LAYOUT_INSETS_1;
			sectionPanel.add(label, gbc);

			// Add the label with the descriptive text
			// =======================================================
			label = new JLabel(getDisplayText());
			label.setFont(_zoomManager.getScaledDescriptionFont());
			_zoomManager.trackDescriptionComponent(label);

			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = PlotLegendConstants.LAYOUT_INSETS_2;
			sectionPanel.add(label, gbc);
		}
	}
}
