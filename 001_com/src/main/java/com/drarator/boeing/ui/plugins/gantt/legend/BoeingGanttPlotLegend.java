package com.drarator.boeing.ui.plugins.gantt.legend;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.legend.A_Key;
import com.drarator.aurora.ui.plugins.plot.legend.A_KeyGroup;
import com.drarator.aurora.ui.plugins.plot.legend.A_LegendSection;
import com.drarator.aurora.ui.plugins.plot.legend.PlotElementAppearance;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendConstants;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendWithConstraintKeys;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendZoomManager;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.legend.StandardPlotElementAppearanceKey;
import com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The legend that appears to the left of the Gantt presentation.
 *
 */
public class BoeingGanttPlotLegend extends PlotLegendWithConstraintKeys {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The plot logic instance that this legend describes
	 */
	private GanttPlotLogic _plotLogic;
	
	/**
	 * Initialize the legend for the given plot
	 * @param plotPanel
	 * 			The plot for which this is a legend
	 * @param cLayer
	 * 			The constraint layer in the plot
	 * @param eventHandler
	 * 			The clickable event handler
	 */
	public BoeingGanttPlotLegend(SchedulingPlotPanel plotPanel, ConstraintLayer cLayer, 
						  PlotEventHandler eventHandler) {
		super(plotPanel, cLayer, eventHandler);
		_plotLogic = (GanttPlotLogic) plotPanel.getLogic();
	}
	
	/**
	 * Return a list of sections for this legend. This method lets subclasses manipulate the 
	 * contents of the legend too. Order of returned sections will be the order in which they are 
	 * displayed.
	 * <p>
	 * Note: Only override this method if you are willing to initialize all <em>and</em>
	 * only the keys that are required for the sections you insert.
	 * 
	 * @return a list of sections for this legend
	 */
	@Override
	protected List<A_LegendSection> getLegendSections() {
		List<A_LegendSection> legendSections = super.getLegendSections();
			
		// Each extra section is added only when its first key group has keys, so an unconfigured
		// plot shows no empty sections.
		maybeAddLegendSection(legendSections, new SummaryBarsLegendSection(_zoomManager));
		
		// The display configuration section comes after the summary bars section, which fixes
		// their positions in the list used by addSectionPanels.
		maybeAddLegendSection(legendSections, new DisplayConfigurationLegendSection(_zoomManager));
		return legendSections;
	}
	
	/**
	 * Adds the section panels to this legend layout, with a special panel layout.
	 * This method is a generalization of the method to allow further sections
	 * <p>
	 * @param sectionPanels
	 *        the A_LegendSection instances for this legend
	 */
	@Override
	protected void addSectionPanels(List<JPanel> sectionPanels) {
		int numSectionPanels = sectionPanels.size();
		// With more than two sections, section 0 gets its own column and the rest are stacked in a
		// second column, with section 2 on top and section 1 at the bottom.
		if (numSectionPanels > 2) {
			// non-null area configuration, we have two columns
			_sectionsPanel.setLayout(new MigLayout("", "", "[top]"));

			// first column - constraints
			_sectionsPanel.add(sectionPanels.get(0));

			// second column - areas
			_sectionsPanel.add(sectionPanels.get(2), "split 3, flowy");
			// Only a fourth section is placed; a fifth or later section would never be added to
			// the panel.
			if (numSectionPanels == 4)
			{
				// This goes between section 2 and section 1, which the "split 3" cell of the
				// second column leaves room for.
				_sectionsPanel.add(sectionPanels.get(3));
			}
			_sectionsPanel.add(sectionPanels.get(1));
		}
		else
		{
			super.addSectionPanels(sectionPanels);
		}
	}
	
	/**
	 * Add the legend section to the legend sections if keys are available to be displayed
	 * 
	 * @param legendSections an accumulating list of legend sections to be added to the legend
	 * @param section A new A_LegendSection to be potentially added to legendSections
	 */
	private void maybeAddLegendSection(List<A_LegendSection> legendSections, A_LegendSection section) {
		// Only the first key group is checked, and it must exist, since get(0) throws on an empty
		// list of groups.
		if (section.getKeyGroups().get(0).getKeys().size() > 0)
		{
			legendSections.add(section);
		}
	}
	
	/**
	 * A section dealing with the summary constraint bars 
	 * (so, only significant when summary constraints are configured)
	 *
	 */
	private class SummaryBarsLegendSection extends A_LegendSection {
		/**
		 * The key groups of the legend section
		 */
		private final List<A_KeyGroup> _keyGroups = new ArrayList<A_KeyGroup>();
		
		/**
		 * Create a legend section for summary bars with the given zoom manager
		 * <p>
		 * @param zoomManager
		 * 			the legend zoom manager responsible for the zoom level
		 */
		public SummaryBarsLegendSection(PlotLegendZoomManager zoomManager) {
			super("Summary Bars", zoomManager);
			_keyGroups.add(new SummaryBarsKeyGroup());		
		}
		
		@Override
		public List<A_KeyGroup> getKeyGroups() {
			return _keyGroups;
		}
	}
	
	/**
	 * A key group dealing with the summary constraint bars 
	 * (so, only significant when summary constraints are configured)
	 *
	 */
	private class SummaryBarsKeyGroup extends A_KeyGroup {
		/**
		 * The keys of this key group
		 */
		private final List<A_Key> _keys = new ArrayList<A_Key>();
		
		/**
		 * Create a new, configured key group. Add whatever keys are configured
		 * in the plot.
		 */
		public SummaryBarsKeyGroup() {
			super("Summary Bars");
			
			GanttConfiguration ganttConfig = _plotLogic.getConfiguration();
			
			// The full summary key takes its color from the "summary bar color" property of the
			// default activity definition.
			if (ganttConfig.isShowFullSummary()) {
				ScheduleDefinition visualDef = (ScheduleDefinition) plotDef
					.getProperty("default activity");
				Color bgColor = (Color) visualDef.getProperty("summary bar color");

				PlotElementAppearance defaultAppearance = createDefaultAppearance(bgColor); 
				_keys.add(new StandardPlotElementAppearanceKey("full_summary_bar" , 
						defaultAppearance, plotBgColor, _zoomManager, "Full summary"));
			}
			
			if (ganttConfig.isShowConditionalSummaries()) {
				List<GanttConditionalSummaryConfig> conditionalSummaries = 
						ganttConfig.getConditionalSummaries();

				// A null list of conditional summaries is treated like an empty one, and no keys
				// are added.
				if (conditionalSummaries != null)
				{
					for (GanttConditionalSummaryConfig summaryConfig: conditionalSummaries) {
						// The key id is built from the criteria's unique name, so two configs with
						// the same criteria give keys with the same id.
						String uniqueIdentifier = new StringBuilder("Key_ConditionalSummaryBar_")
							.append(summaryConfig.getCriteria().getUniqueName()).toString();
						PlotElementAppearance defaultAppearance = createDefaultAppearance(
								summaryConfig.getColor()); 
						String displayText = summaryConfig.toString();
						_keys.add(new StandardPlotElementAppearanceKey(uniqueIdentifier, defaultAppearance, 
									plotBgColor, _zoomManager, displayText));
					}
				}
			}
		}
		
		@Override
		public String getDisplayText() {
			// No header, this group is the only group in the section
			return null;
		}
		
		@Override
		public void addHeader(JPanel sectionPanel, GridBagConstraints gbc) {
			// Intentionally blank.
			// No header, this group is the only group in the section
		}

		@Override
		public List<A_Key> getKeys() {
			return _keys;
		}
		
		/**
		 * Create the default appearance using bog-standard settings from the 
		 * SchedulingPlotLegend, but setting the background color to the given color.
		 * <p>
		 * @param bgColor
		 * 			the background color for the appearance
		 * @return
		 * 			the appearance
		 */
		private PlotElementAppearance createDefaultAppearance(Color bgColor) {
			// Only the background color comes from the caller; the text color and font are cleared
			// so the key shows a plain colored bar.
			PlotElementAppearance defaultAppearance = SchedulingPlotLegend.createDefaultAppearance(plotDef);
			defaultAppearance._bgColor = bgColor;
			defaultAppearance._textColor = null;
			defaultAppearance._textFont = null;
			return defaultAppearance;
		}
	}
	
	/**
	 * A section dealing with the display configuration 
	 * (so, anything that isn't handled elsewhere.)
	 *
	 */
	private class DisplayConfigurationLegendSection extends A_LegendSection {
		/**
		 * The key groups of the legend section
		 */
		private final List<A_KeyGroup> _keyGroups = new ArrayList<A_KeyGroup>();
		
		/**
		 * Create a legend section for display configuration with the given zoom manager
		 * <p>
		 * @param zoomManager
		 * 			the legend zoom manager responsible for the zoom level
		 */
		public DisplayConfigurationLegendSection(PlotLegendZoomManager zoomManager) {
			super("Display Configuration", zoomManager);
			_keyGroups.add(new DisplayConfigurationKeyGroup());		
		}
		
		@Override
		public List<A_KeyGroup> getKeyGroups() {
			return _keyGroups;
		}
	}
	
	/**
	 * A key group dealing with display configuration such as the entry date indicator
	 * (so, anything that isn't handled elsewhere.)
	 *
	 */
	private class DisplayConfigurationKeyGroup extends A_KeyGroup {
		/**
		 * The keys of this key group
		 */
		private final List<A_Key> _keys = new ArrayList<A_Key>();
		
		/**
		 * The default activity's visual definition
		 */
		private final ScheduleDefinition _visualDef;
		
		/**
		 * Create a new, configured key group. Add whatever keys are configured
		 * in the plot for other display configuration (for example, show date indicator)
		 */
		public DisplayConfigurationKeyGroup() {
			super("Display Configuration");
			String propName = "default activity";
			// The visual definition must be read before the decoration checks below, which all
			// read from it.
			_visualDef = (ScheduleDefinition) plotDef.getProperty(propName);
			
			if (shouldAddKeyForDecoration("entry date indicator"))
			{
				// The keys are added in a fixed order, which is the order in which they are listed
				// in this group.
				_keys.add(new EntryDateIndicatorKey());
			}
			if (shouldAddKeyForDecoration("parts shortage highlight"))
			{
				_keys.add(new PartsShortageKey());
			}
			propName = "completion bar (in progress)";
			if (shouldAddKeyForDecoration(propName))
			{
				_keys.add(new ProgressBarKey());
			}
			if (shouldAddKeyForDecoration("completion bar (complete)"))
			{
				_keys.add(new CompletionBarKey());
			}

		}
		
		/**
		 * Return the display text for this keyGroup. 
		 * 
		 * @return The String to be used as a header for the key group
		 */
		@Override
		public String getDisplayText() {
			// No header, this group is the only group in the section
			return null;
		}
		
		/**
		 * Add the header for this key group to the legend. 
		 * 
		 * @param sectionPanel the panel to add the header to
		 * @param gbc The grid bag constraints for this layout
		 */
		@Override
		public void addHeader(JPanel sectionPanel, GridBagConstraints gbc) {
			// Intentionally blank.
			// No header, this group is the only group in the section
		}

		@Override
		public List<A_Key> getKeys() {
			return _keys;
		}
		
		/**
		 * Helper method. Returns whether or not to add a key for the given
		 * decoration property. 
		 * <p>
		 * @param propName
		 *            the name of the property
		 * @return
		 *            whether to add the key for the decoration
		 */
		private boolean shouldAddKeyForDecoration(String propName) {
			// A missing or non-Boolean property counts as false, so no key is added for it.
			return (Boolean.TRUE.equals(_visualDef.getProperty(propName)));
		}
	}
	
	/**
	 * Key to identify the date entry indicator
	 *
	 */
	private class EntryDateIndicatorKey extends A_Key {
		
		/**
		 * The human-readable display text for this key
		 */
		private final String _displayText = "Entry date indicator";

		/**
		 * Construct a new Key
		 */
		private EntryDateIndicatorKey() {
			super("Key_EntryDateIndicator");
		}

		@Override
		public void addDisplayComponentToLegend(JPanel sectionPanel,
				GridBagConstraints gbc) {
			JLabel label = new EntryDateIndicatorLabel();
			label.setPreferredSize(_zoomManager.getScaledKeySize());
			_zoomManager.trackKeyComponent(label);
			gbc.gridwidth = GridBagConstraints.RELATIVE;
			gbc.insets = PlotLegendConstants.LAYOUT_INSETS_1;
			sectionPanel.add(label, gbc);
			label = new JLabel(getDisplayText());
			label.setFont(_zoomManager.getScaledDescriptionFont());
			_zoomManager.trackDescriptionComponent(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = PlotLegendConstants.LAYOUT_INSETS_2;
			sectionPanel.add(label, gbc);
		}

		@Override
		public String getDisplayText() {
			return _displayText;
		}
	}
	
	/**
	 * Generic key class to handle special bars other than the default ones
	 */
	private abstract class A_MyKey extends A_Key {
		
		/**
		 * The human-readable display text for this key
		 */
		private final String _displayText;

		private A_MyKey(String uniqueIdentifier, String displayText) {
			super(uniqueIdentifier);
			_displayText = displayText;
		}

		@Override
		public String getDisplayText() {
			return _displayText;
		}

		/**
		 * Place the key and the descriptive text (just after) in the panel
		 * 
		 * @param sectionPanel
		 * 		the section Panel into which to place the key
		 * @param gbc 
		 * 		grid-bag constraints for use in placing it
		 */
		@Override
		public void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc) {
			JLabel label = initLabel(); 
			label.setPreferredSize(_zoomManager.getScaledKeySize());
			_zoomManager.trackKeyComponent(label);
			gbc.gridwidth = GridBagConstraints.RELATIVE;
			gbc.insets = PlotLegendConstants.LAYOUT_INSETS_1;
			sectionPanel.add(label, gbc);
			label = new JLabel(getDisplayText());
			label.setFont(_zoomManager.getScaledDescriptionFont());
			_zoomManager.trackDescriptionComponent(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = PlotLegendConstants.LAYOUT_INSETS_2;
			sectionPanel.add(label, gbc);
		}
		
		/**
		 * Initialize the label associated with the key. 
		 * (Must be implemented by the subclass.)
		 * 
		 * @return
		 * 		the initialized label
		 */
		protected abstract JLabel initLabel();
	}
	
	/**
	 * A key for the parts shortage bar
	 */
	private class PartsShortageKey extends A_MyKey {
		public PartsShortageKey() {
			super("Key_PartsShortage", "Parts shortage highlight");
		}
		
		@Override
		protected JLabel initLabel() {
			return new PropPartsShortageLabel();
		};
	}
	
	/**
	 * A key for the progress bar
	 */
	private class ProgressBarKey extends A_MyKey {
		public ProgressBarKey() {
			super("Key_ProgressBar", "Completion bar (in progress)");
		}
		
		@Override
		protected JLabel initLabel() {
			return new ProgressBarLabel();
		};
	}
	
	/**
	 * A key for the completion bar
	 */
	private class CompletionBarKey extends A_MyKey {
		
		public CompletionBarKey() {
			super("Key_CompletionBar", "Completion bar (complete)");
		}
		
		@Override
		protected JLabel initLabel() {
			return new CompletionBarLabel();
		};
	}
	

	
	/**
	 * A (swing) component that is used to paint the entry date indicator
	 * 
	 *
	 */
	private class EntryDateIndicatorLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void paintComponent(Graphics g) {
			int width = this.getWidth();
			int height = this.getHeight();
			int stripeHeight = 10;
			// This centers a 10x10 square. For example, a 30x20 label gives x = 15 - 5 = 10 and y
			// = 10 - 5 = 5.
			int stripeX = (width / 2) - (stripeHeight / 2);
			int stripeY = (height / 2) - (stripeHeight / 2);
			g.setColor(Color.black);
			Rectangle indicator = new Rectangle(stripeX, stripeY, stripeHeight, stripeHeight);
			BoeingGanttPlotElement.drawFilledDiamond(g, indicator);
		}
	}
	
	/**
	 * A base key Label class for all Gantt-like bars. 
	 * Draws a bar filled and outlined with the default activity's colors.
	 */
	private class A_KeyLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void paintComponent(Graphics g) {
			String propName = "default activity";
			ScheduleDefinition visualDef = (ScheduleDefinition) plotDef.getProperty(propName);
			propName = "fill color";
			Color bgColor = (Color) visualDef.getProperty(propName);
			propName = "border color";
			Color borderColor = (Color) visualDef.getProperty(propName);
			// A missing border color falls back to black so the bar outline is always drawn.
			if (borderColor == null){
				borderColor = Color.black;
			}
			propName = "grayscale mode";
			// Unboxing throws NullPointerException if the "grayscale mode" property is not set.
			boolean grayscaleMode = (Boolean) plotDef.getProperty(propName);
			
			PlotElementRectanglePainter.RectangleStyle rStyle = new PlotElementRectanglePainter.RectangleStyle()
				.setBackgroundColor(bgColor)
				.setBorderColor(borderColor)
				.setBorderWidth(1);
			int width = this.getWidth();
			int height = this.getHeight();
			Rectangle r = new Rectangle(0, 0, width, height);
			PlotElementRectanglePainter.paintRectangle(g, r, rStyle, grayscaleMode);
		}
	}
	
	/**
	 * A (swing) component that is used to paint the parts shortage key
	 * because for some reason the know legend infrastructure treats the 
	 * parts shortage bar as if it were a special marker. 
	 *
	 */
	private class PropPartsShortageLabel extends A_KeyLabel {
		private static final long serialVersionUID = 1L;
		
		private PropPartsShortageLabel() {
			super();
		}
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int width = this.getWidth();
			int height = this.getHeight();
			String prop = "default activity";
			ScheduleDefinition visualDefinition = (ScheduleDefinition) plotDef.getProperty(prop);
			prop = "parts shortage color";
			Color shortageColor = (Color) visualDefinition.getProperty(prop);
			PlotElementRectanglePainter.RectangleStyle rstyle = new PlotElementRectanglePainter.RectangleStyle()
				.setBackgroundColor(shortageColor)
				.setBorderWidth(1);
			int stripeHeight = 10;
			int stripeY = (height / 2) - (stripeHeight / 2);
			// The highlight covers 45% to 60% of the width. For example, a width of 40 gives a
			// start of 18 and an end of 24, which is 6 pixels wide.
			int shortageStart = (int) (width * 0.45F);
			int shortageEnd = (int) (width *0.6);
			Rectangle highlight = 
				new Rectangle(shortageStart, stripeY, shortageEnd - shortageStart, stripeHeight);
			PlotElementRectanglePainter.fillRectangle((Graphics2D) g, highlight, rstyle, false);
		}
	}
	
	/**
	 * A (swing) component that is used to paint the Progress bar key
	 * (because the progress bar is never drawn like the other bars)
	 * 
	 *
	 */
	private class ProgressBarLabel extends A_KeyLabel {
		private static final long serialVersionUID = 1L;
		
		private ProgressBarLabel() {
			super();
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int width = this.getWidth();
			int height = this.getHeight();
			String prop = "default activity";
			ScheduleDefinition visualDefinition = (ScheduleDefinition) plotDef.getProperty(prop);
			prop = "in progress bar color";
			Color barColor = 
				(Color) visualDefinition.getProperty(prop);
			PlotElementRectanglePainter.RectangleStyle rstyle = new PlotElementRectanglePainter.RectangleStyle()
				.setBackgroundColor(barColor);
			int stripeHeight = 10;
			int stripeY = (height / 2) - (stripeHeight / 2);
			int actualStart = 0;
			// The progress line runs from 0 to 70% of the width. For example, a width of 40 gives
			// a 28-pixel line.
			int now = (int) (width * 0.7);
			Rectangle bar = 
				new Rectangle(actualStart, stripeY + (stripeHeight/2) - 1, now - actualStart, 2);
			PlotElementRectanglePainter.fillRectangle((Graphics2D) g, bar, rstyle, false);
		}
	}
	
	/**
	 * A (swing) component that is used to paint the completion bar key
	 * because for some reason the known legend infrastructure treats the 
	 * completion bar as if it were a special marker.
	 * 
	 *
	 */
	private class CompletionBarLabel extends A_KeyLabel {
		private static final long serialVersionUID = 1L;

		private CompletionBarLabel() {
			super();
		}
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int width = this.getWidth();
			int height = this.getHeight();
			String prop = "default activity";
			ScheduleDefinition visualDefinition = (ScheduleDefinition) plotDef.getProperty(prop);
			prop = "completion bar color";
			Color barColor = (Color) visualDefinition.getProperty(prop);
			PlotElementRectanglePainter.RectangleStyle rstyle = new PlotElementRectanglePainter.RectangleStyle()
				.setBackgroundColor(barColor);
			int stripeHeight = 10;
			int stripeY = (height / 2) - (stripeHeight / 2);
			int actualStart = 0;
			int actualEnd = width;
			Rectangle bar = 
				new Rectangle(actualStart, stripeY + (stripeHeight/2) - 1, actualEnd - actualStart, 2);
			PlotElementRectanglePainter.fillRectangle((Graphics2D) g, bar, rstyle, false);
		}
	}
}
