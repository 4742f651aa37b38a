/*
 * Builds the legend panel that floats over a scheduling plot: a title label on top and a panel of
 * legend sections below it. getLegendSections produces the sections, which go to the shared legend
 * logic so their inclusion flags exist. They are then turned into panels showing only the included
 * sections, key groups and keys, after which the bounds adjuster sizes and places the legend.
 * Criteria events, the configuration dialog, the zoom menu and refreshDisplay all lead into this
 * path, and subclasses add sections by overriding getLegendSections.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaReplacedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaStyleChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Widget that floats over a plot panel to display a legend.
 */
public class SchedulingPlotLegend extends JPanel {

	private static final long serialVersionUID = -5120087337411967835L;
	
	/**
	 * Created on the first request to show it, then kept; every section reset rebuilds its
	 * content.
	 */
	private LegendConfigurationDialog _legendConfigDialog;
	
	protected final SchedulingPlotDisplay _plotDisplay;
	protected final PlotDefinition plotDef;
	/**
	 * Replaced when the criteria are replaced, so later rebuilds take their rules from the new
	 * model.
	 */
	private CriteriaModel _cModel;
	private final PlotLegendLogic _plotLegendLogic;
	protected final Color plotBgColor;
	private JLabel _titleLabel;
	protected JPanel _sectionsPanel;
	/**
	 * Sections from the last reset; the list stays empty until the first rebuild, so panels built
	 * before then show nothing.
	 */
	private List<A_LegendSection> _legendSections;
	
	protected final PlotLegendZoomManager _zoomManager = new PlotLegendZoomManager();
	
	private final PlotEventHandler _eventHandler; 

	public SchedulingPlotLegend(SchedulingPlotPanel plotPanel, PlotEventHandler eventHandler) {
		super(new BorderLayout());
		
		_plotDisplay = plotPanel.getPlotDisplay();
		
		// Hook into event system
		_eventHandler = eventHandler;
		_eventHandler.attachListeners(this);
		
		SchedulingPlotLogic plotLogic = plotPanel.getLogic();
		plotDef = plotLogic.getDisplayLogic().getPlotDefinition();
		_cModel = plotLogic.getCriteriaModel();
		_plotLegendLogic = plotLogic.getPlotLegendLogic();
		
		// The same color is reused for the sections panel and for every section panel.
		plotBgColor = plotPanel.getPlotBackground().getBackground();
		setBackground(plotBgColor);
		setBorder(new LineBorder(Color.gray, 1, true));
		
		initTitleLabel();
		add(_titleLabel, "North");
		
		initSectionsPanel();
		// Added without a constraint, so BorderLayout places the sections in the center, below the
		// title.
		add(_sectionsPanel);
		
		// Empty legend sections while initializing
		_legendSections = new ArrayList<>();
	}
	
	
	@PlotEventMethod(PlotCriteriaReplacedEvent.class)
	public void handleCriteriaReplacedEvent(PlotCriteriaReplacedEvent evt) {
		// The model is swapped before the rebuild is queued so that the deferred rebuild reads the
		// new criteria.
		_cModel = evt.getCriteria();
		maybeRebuild();
	}
	
	@PlotEventMethod(PlotCriteriaStyleChangedEvent.class)
	public void handleCriteriaStyleChangedEvent(PlotCriteriaStyleChangedEvent evt) {
		maybeRebuild();
	}	

	/**
	 * Doing nothing keeps scroll requests from inside the legend from moving an enclosing
	 * viewport; dragging uses doScrollRectToVisible instead.
	 */
	@Override
	public void scrollRectToVisible(Rectangle aRect) {
		// will not scroll
	}
	
	public JLabel getTitleLabel() {
		return _titleLabel;
	}
	
	public void refreshDisplay() {
		// Unlike the event-driven rebuilds, this one passes true for the bounds adjuster's
		// offscreen check.
		rebuildAndAdjustBounds(true, true);
	}
	
	public void populatePopupMenu(JPopupMenu popupMenu) {
		JMenuItem menuItem = new JMenuItem(new ShowConfigurationDialogAction());
		popupMenu.add(menuItem);

		JMenu zoomMenu = new JMenu("Zoom");
		for (double scale : PlotLegendZoomManager.ZOOM_OPTIONS) {
			JCheckBoxMenuItem zoomItem = new JCheckBoxMenuItem(new ScaleLegendAction(scale));
			// This is an exact double comparison; it matches because the level is either the
			// initial 1.0 or a value taken from these same constants.
			boolean sel = _zoomManager.getCurrentZoomLevel() == scale;
			zoomItem.setSelected(sel);
			zoomMenu.add(zoomItem);
		}

		popupMenu.add(zoomMenu);
	}
	
	public void initDoubleClickHandler() {
		GuiUtil.registerMouseListenerRec(this, new DoubleClickHandler());
	}
	
	public void doScrollRectToVisible(Rectangle aRect) {
		super.scrollRectToVisible(aRect);
	}
	
	/**
	 * Fill, font and text color are taken from the activity definition as stored, and the border
	 * color falls back to black when it is absent. The border is one pixel with square corners and
	 * no shape, and grayscale comes from the plot definition.
	 */
	public static PlotElementAppearance createDefaultAppearance(PlotDefinition plotDef) {
		PlotElementAppearance appearance = new PlotElementAppearance();

		ScheduleDefinition visualDef = plotDef.getActivityDefinition();
		appearance._bgColor = (Color) visualDef.getProperty("fill color");

		appearance._borderColor = (Color) visualDef.getProperty("border color");
		if (appearance._borderColor == null)
			appearance._borderColor = Color.black;

		appearance._borderWidth = 1;
		appearance._roundedCorners = false;
		appearance._semicircleSides = false;
		appearance._shape = null;

		appearance._textFont = (Font) visualDef.getProperty("font");
		appearance._textColor = (Color) visualDef.getProperty("text color");
		appearance._grayscaleMode = (Boolean) plotDef.getProperty("grayscale mode");

		return appearance;
	}
	
	private PlotLegendBoundsAdjuster getBoundsAdjuster() {
		return _plotDisplay.getPlotLegendBoundsAdjuster();
	}

	/**
	 * Only a visible legend is rebuilt, and the rebuild runs later on the event dispatch thread,
	 * after the current event has finished. A hidden legend keeps its old content until a later
	 * rebuild.
	 */
	protected void maybeRebuild() {
		// Only rebuild legend if it's visible
		if (isVisible()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					rebuildAndAdjustBounds(true, false);
				}
			});
		}
	}
	
	/**
	 * Order matters: new sections go to the legend logic so new identifiers get flags before
	 * getSectionPanels reads them, the panels come next, and the bounds come last because they
	 * depend on the new content. With resetLegendSections false, the current sections are kept and
	 * only the inclusion filtering is redone.
	 */
	private void rebuildAndAdjustBounds(boolean resetLegendSections, boolean checkIfOffscreen) {
		// Step 1: rebuild legend sections if needed
		if (resetLegendSections) {
			_legendSections = getLegendSections();
			_plotLegendLogic.notifyPlotLegendRebuilt(_legendSections);
			
			if (_legendConfigDialog != null) {
				// An existing dialog must list the same sections the legend shows, so it is
				// rebuilt and repacked here.
				_legendConfigDialog.rebuildContentPane(_legendSections);
				_legendConfigDialog.pack();
			}
		}
		
		// Step 2: rebuild section panels 
		_sectionsPanel.removeAll();
		List<JPanel> sectionPanels = getSectionPanels();
		addSectionPanels(sectionPanels);
		
		// Step 3: adjust bounds
		getBoundsAdjuster().adjustBounds(checkIfOffscreen);
	}
	
	protected void addSectionPanels(List<JPanel> sectionPanels) {
		// A new MigLayout is set on every rebuild, and its row constraint aligns all section
		// panels to the top of their shared row.
		_sectionsPanel.setLayout(new MigLayout("", "", "[top]"));
		for (JPanel sectionPanel : sectionPanels)
			_sectionsPanel.add(sectionPanel);		
	}

	private void initTitleLabel() {
		_titleLabel = new JLabel("Legend", SwingConstants.CENTER);
		_titleLabel.setForeground(Color.white);
		_titleLabel.setBackground(Color.blue);
		_titleLabel.setOpaque(true);
		_titleLabel.setFont(_zoomManager.getScaledTitleFont());
		// The zoom manager keeps this label so that zooming can rescale its font.
		_zoomManager.setTitleLabel(_titleLabel);
	}

	private void initSectionsPanel() {
		_sectionsPanel = new JPanel();
		_sectionsPanel.setBackground(plotBgColor);
		_sectionsPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}
	
	protected List<A_LegendSection> getLegendSections() {
		List<A_LegendSection> legendSections = new ArrayList<>();
		legendSections.add(new CriteriaRulesLegendSection(_zoomManager, plotBgColor, plotDef, _cModel));
		return legendSections;
	}

	private List<JPanel> getSectionPanels() {
		List<JPanel> sectionPanels = new ArrayList<>();

		// A section whose own identifier is excluded yields no panel at all, whatever the flags of
		// its groups and keys.
		for (A_LegendSection legendSection : _legendSections)
			if (_plotLegendLogic.includeInLegend(legendSection.getUniqueIdentifier()))
				sectionPanels.add(buildSectionPanel(legendSection));

		return sectionPanels;
	}

	private JPanel buildSectionPanel(A_LegendSection legendSection) {
		JPanel sectionPanel = new JPanel(new GridBagLayout());
		sectionPanel.setBackground(plotBgColor);
		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object is passed to every header and key call in turn, so any change a
		// call makes carries over to the calls after it.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Configure section panels
		legendSection.addHeader(sectionPanel, gbc);
		
		// Configure key group panels
		for (A_KeyGroup keyGroup : legendSection.getKeyGroups()) {
			// Keys are only considered inside an included group, so excluding a group hides all of
			// its keys whatever their own flags.
			if (_plotLegendLogic.includeInLegend(keyGroup.getUniqueIdentifier())) {
				keyGroup.addHeader(sectionPanel, gbc);
				
				// Configure key panels
				for (A_Key key : keyGroup.getKeys()) {
					if (_plotLegendLogic.includeInLegend(key.getUniqueIdentifier()))
						key.addDisplayComponentToLegend(sectionPanel, gbc);					
				}				
			}
		}

		// Add extra component so all other components are pushed to the top 
		gbc.weighty = 1;
		// This empty filler with weighty 1 takes all spare vertical space, so the rows above it
		// stay at the top.
		sectionPanel.add(new JLabel(), gbc);
	
		return sectionPanel;
	}
	
	private void initLegendConfigurationDialog() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		_legendConfigDialog = new LegendConfigurationDialog(frame, _plotLegendLogic, _legendSections);
		_legendConfigDialog.pack();  // So that the sizing actions below will work properly
		
		// If the dialog is taller than the screen, shrink it to 90% of the available height
		int availableHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
		if (_legendConfigDialog.getHeight() > availableHeight) {
			// For example, an available height of 1000 caps the dialog at 900, and its width is
			// kept.
			int maxHeight = Math.round(availableHeight * 0.9f);
			_legendConfigDialog.setSize(_legendConfigDialog.getWidth(), maxHeight);
		}
		
		_legendConfigDialog.setLocationRelativeTo(frame);
	}
	
	class DoubleClickHandler extends MouseAdapter {
		private DoubleClickHandler() {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Clicks on the title label are ignored because that label is used for dragging. Only
			// left double clicks elsewhere open the dialog, and they pass a null event, which
			// actionPerformed does not read.
			if (e.getSource() != _titleLabel && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {				
				new ShowConfigurationDialogAction().actionPerformed(null);
			}
		}
	}

	private class ShowConfigurationDialogAction extends AbstractAction {
		
		private static final long serialVersionUID = -5601492162401173465L;

		private ShowConfigurationDialogAction() {
			super("Configure Legend");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The first request creates and sizes the dialog; later requests reuse it.
			if (_legendConfigDialog == null)
				initLegendConfigurationDialog();
			
			_legendConfigDialog.prepareToShow();
			_legendConfigDialog.setVisible(true);
			
			// This is checked after setVisible returns. The rebuild keeps the current sections and
			// only reapplies the inclusion flags.
			if (_legendConfigDialog.shouldRebuildLegend())
				rebuildAndAdjustBounds(false, false);			
		}
	}
	
	private class ScaleLegendAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final double _scale;
		
		
		private ScaleLegendAction(double scale) {
			// The menu text is the factor as a whole percentage; for example, 0.5 gives "50%" and
			// 1.1 gives "110%".
			super(Math.round(scale * 100f) + "%");
			_scale = scale;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			_zoomManager.zoom(_scale);
			// Zoom resizes the existing components in place, so the bounds are adjusted with no
			// rebuild.
			getBoundsAdjuster().adjustBounds(false);
		}
	}
}
