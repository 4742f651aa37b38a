/*
 * Turns the spatial plot display into a barchart display. It adds a "Visible Days" zoom action, a
 * detailed-header menu toggle, an optional markup header beside the row header, and a title in the
 * scroll pane's upper-left corner. Two switches, "detailed row header" and "markup panel", are
 * stored as Boolean properties of the shared plot definition. Their setters rebuild the row header
 * through initYBorder. The markup header is created lazily by getMarkupHeader and shared by legend
 * placement, the right-click save/load menu and initDefaults. init must run before
 * completeInitialization, because the second uses the title that the first creates.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendBoundsAdjuster;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.CollapsedTemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLayer;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.boeing.ui.plugins.barchart.DetailedHeaderMenuComponent;
import com.drarator.boeing.ui.plugins.barchart.config.BarchartPlotConfigurationView;
import com.drarator.boeing.ui.plugins.barchart.defaults.DefaultBarchartMarkupProvider;
import com.drarator.boeing.ui.plugins.barchart.legend.BarchartPlotLegendBoundsAdjuster;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class BarchartPlotDisplay extends SpatialPlotDisplay implements MarkupPlot {
	private static final long serialVersionUID = 3358559419993989604L;

	/**
	 * A single message set used by both the markup save dialog and the load dialog, so the two
	 * dialogs agree on how a MarkupState is written and read.
	 */
	private static final SettingsSaveLoadMessageDefinitions<MarkupState, Void> EXPORT_MESSAGES = new BarchartMarkupSaveLoadMessageSettings();

	/**
	 * Built on first use by getMarkupHeader; other code should go through that getter and not read
	 * this field directly.
	 */
	private MarkupOnlyPlotPanel _markupHeader;

	private BarchartTitle _title;

	/**
	 * Assigned only in initializeDisplayMenu and null before that, which is why the enable/disable
	 * methods check it for null.
	 */
	private DetailedHeaderMenuComponent _detailedHeaderMenuComponent;

	public BarchartPlotDisplay(SchedulingGuiDataModel dataModel,
			SpatialPlotPanel panel, PlotEventHandler eventHandler) {
		super(dataModel, panel, eventHandler);
	}

	@Override
	protected PlotPluginConfigurationView createConfigurationView(
			AuroraTab plugin, List<PluginConfigurationPanel> configPanels,
			Class<? extends PluginConfigurationPanel> classOfPanelToSelect,
			FiltrationContext filtrationContext) {
		// The plugin must be a BarchartPlotPlugin; any other AuroraTab fails here with a
		// ClassCastException.
		return (new BarchartPlotConfigurationView((BarchartPlotPlugin) plugin,
				configPanels, classOfPanelToSelect, filtrationContext));
	}

	@Override
	protected void initializeDisplayMenu(PluginMenuBuilder builder) {
		super.initializeDisplayMenu(builder);

		// Runs after the super call so the inherited "flowtime" entry already exists when it is
		// removed.
		builder.remove("flowtime");
		builder.add(PluginMenuComponent.create("numberofdays",
				BoeingGuiUtil.CHOOSE_NUM_OF_DAYS_ICON, "Visible Days",
				"Choose the number of days to make visible",
				new GetNumberOfDaysAction()));

		// Kept in a field so getMarkupHeaderToggle and the enable/disable methods can reach the
		// same menu component later.
		_detailedHeaderMenuComponent = new DetailedHeaderMenuComponent(
				"detailedheader", this);
		builder.add(_detailedHeaderMenuComponent);
	}

	public DetailedHeaderMenuComponent getMarkupHeaderToggle() {
		return _detailedHeaderMenuComponent;
	}

	@Override
	protected String getConfigurationDialogTitle() {
		return "Barchart Configuration";
	}

	@Override
	public void newAssignmentPageCreated(AssignmentPage aPage) {
		super.newAssignmentPageCreated(aPage);

		// The secondary x-axis header is told about the page only after the superclass has
		// processed the new page.
		_secondaryXAxisHeader.notifyAssignmentPageChanged();
	}

	@Override
	public boolean detailedRowHeaderIsSupported() {
		return true;
	}

	@Override
	public boolean isShowDetailedRowHeader() {
		PlotDefinition plotDefinition = getPlotPanel().getLogic()
				.getDisplayLogic().getPlotDefinition();

		// A missing or non-Boolean property yields false, so the detailed row header is off unless
		// it was explicitly set to true.
		return (Boolean.TRUE.equals(plotDefinition
				.getProperty("detailed row header")));
	}

	@Override
	public void setShowDetailedRowHeader(boolean show) {
		PlotDefinition plotDefinition = getPlotPanel().getLogic()
				.getDisplayLogic().getPlotDefinition();

		plotDefinition.setProperty(new ElementProperty(
				"detailed row header", "Boolean",
				false, Boolean.valueOf(show)));

		// The row header is rebuilt and the component revalidated so the new setting shows at
		// once, not on the next layout.
		initYBorder();
		revalidate();
	}

	@Override
	public boolean markupPanelIsSupported() {
		return true;
	}

	@Override
	public boolean isShowMarkupPanel() {
		PlotDefinition plotDefinition = getPlotPanel().getLogic()
				.getDisplayLogic().getPlotDefinition();

		// Same rule as the detailed row header: off unless the property holds Boolean.TRUE.
		return (Boolean.TRUE.equals(plotDefinition
				.getProperty("markup panel")));
	}

	@Override
	public void setShowMarkupPanel(boolean show) {
		PlotDefinition plotDefinition = getPlotPanel().getLogic()
				.getDisplayLogic().getPlotDefinition();

		plotDefinition.setProperty(new ElementProperty(
				"markup panel", "Boolean", false,
				Boolean.valueOf(show)));

		initYBorder();
		revalidate();
	}

	public void enableShowMarkupPanel() {
		// Before the display menu has been built there is no toggle, and the call does nothing.
		if (_detailedHeaderMenuComponent != null) {
			_detailedHeaderMenuComponent.enableShowMarkupPanel();
		}
	}

	public void disableShowMarkupPanel(String tooltip) {
		if (_detailedHeaderMenuComponent != null) {
			_detailedHeaderMenuComponent.disableShowMarkupPanel(tooltip);
		}
	}

	@Override
	protected void init() {
		super.init();

		SchedulingPlotDisplayLogic displayLogic = getPlotPanel().getLogic()
				.getDisplayLogic();
		_title = new BarchartTitle(displayLogic, getEventHandler());
		// The string key is the value Swing uses for the upper-left corner, so the title sits
		// above the row header and to the left of the column header.
		_scrollPane.setCorner("UPPER_LEFT_CORNER", _title);
	}

	@Override
	protected void initYBorder() {
		super.initYBorder();

		// When the markup panel is on, the y-axis header from the superclass goes to the east side
		// of a wrapper and the markup header fills the center.
		if (isShowMarkupPanel()) {
			JPanel rowHeaderWrapper = new JPanel(new BorderLayout());
			rowHeaderWrapper.add(_fixedYAxisHeader, BorderLayout.EAST);
			rowHeaderWrapper.add(getMarkupHeader(), BorderLayout.CENTER);

			// once the legend goes into the row header area, it has
			// to use the y coordinate space of the row header; to
			// support this, put it into the markup header.
			if (_plotLegend != null) {
				addLegendToPlot();
			}

			// The field now points at the wrapper, so later code that uses _fixedYAxisHeader gets
			// the combined header.
			_fixedYAxisHeader = rowHeaderWrapper;
			_scrollPane.setRowHeaderView(_fixedYAxisHeader);
			// Simple scroll mode repaints the whole row header on each scroll rather than copying
			// pixels, which keeps the mixed header and legend drawing correct.
			_scrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		}
	}

	@Override
	public PlotPanel getLegendContainer() {
		return (getMarkupHeader());
	}

	@Override
	public MarkupOnlyPlotPanel getMarkupHeader() {
		if (_markupHeader == null) {
			_markupHeader = createMarkupHeader();
		}

		return (_markupHeader);
	}

	@Override
	protected void plotLegendVisibilityChanged() {
		// if the height of the markup header has to grow to make way
		// for the plot legend, do so; but don't shrink the height of
		// the header to make room. Only do this for the barchart.
		int currentHeight = getMarkupHeader().getLogic().getYAxisLogic()
				.getSize();
		// 100 is the fallback height when the legend is hidden; the later checks can raise it.
		int desiredHeight = 100;

		if (_plotLegend.isVisible()) {
			Rectangle r = _plotLegend.getBounds();
			final int buffer = 8;
			// The legend's bottom edge plus an 8-pixel margin; for example, a legend at y=40 with
			// a height of 120 asks for 168.
			desiredHeight = r.y + r.height + buffer;
		}

		BarchartPlotLegendBoundsAdjuster adjuster = (BarchartPlotLegendBoundsAdjuster) getPlotLegendBoundsAdjuster();

		Point pt = adjuster.getResetLocationForLegend();
		final int buffer = 8;
		// The height implied by the adjuster's reset point minus 8 wins if it is larger; a reset y
		// of 300 gives 292.
		int markupBasedHeight = pt.y - buffer;

		if (markupBasedHeight > desiredHeight) {
			desiredHeight = markupBasedHeight;
		}

		// The plot panel's height is a further floor, so the header is never set shorter than the
		// plot body beside it.
		if ((_plotPanel != null) && _plotPanel.getHeight() > desiredHeight) {
			desiredHeight = _plotPanel.getHeight();
		}

		// The header is resized only when the value actually changed; the relayout is deferred
		// with invokeLater so it runs after the current event has finished.
		if (currentHeight != desiredHeight) {
			getMarkupHeader().setHeight(desiredHeight);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					validateDisplays();
				}
			});
		}
	}

	private void validateDisplays() {
		// The markup header's parent is laid out again first, then the scroll pane's main view, so
		// both sides of the scroll pane pick up the new header height.
		MarkupOnlyPlotPanel markupHeader = getMarkupHeader();
		if (markupHeader.getParent() != null) {
			markupHeader.getParent().invalidate();
			markupHeader.getParent().validate();
		}

		JScrollPane scrollPane = (JScrollPane) SwingUtilities
				.getAncestorOfClass(JScrollPane.class, markupHeader);

		if (scrollPane != null) {
			((JComponent) scrollPane.getViewport().getView()).revalidate();
		}
	}

	protected MarkupOnlyPlotPanel createMarkupHeader() {
		// The header gets its own event handler, and the display's markup toolbar is attached to
		// its markup layer so the toolbar tools also act on the header.
		MarkupOnlyPlotPanel markupPanel = new MarkupOnlyPlotPanel(300, null,
				1024, null, new PlotEventHandler());
		this.getMarkupToolBar().attachToAdditionalLayer(
				markupPanel.getMarkupLayer());
		markupPanel.addMouseListener(new MarkupHeaderMouseListener());
		return (markupPanel);
	}

	@Override
	protected AxisDisplay createYAxisDisplay(AxisDisplayLogic displayLogic) {
		// The barchart axis display is used only when the detailed row header is switched on;
		// otherwise the superclass display is kept.
		if (isShowDetailedRowHeader()) {
			return (new BarchartAxisDisplay(this, displayLogic, 250, 50,
					getEventHandler()));
		} else {
			return (super.createYAxisDisplay(displayLogic));
		}
	}

	@Override
	protected PlotLegendBoundsAdjuster initPlotLegendBoundsAdjuster() {
		// The barchart adjuster is created here; plotLegendVisibilityChanged casts back to this
		// type to ask for the legend's reset location.
		return (new BarchartPlotLegendBoundsAdjuster(_plotLegend,
				getPlotPanel()));
	}

	@Override
	public void completeInitialization() {
		super.completeInitialization();
		// The title exists only after init, so this relies on init having run first.
		_title.completeInitialization();
	}

	private void saveMarkup(MarkupLayer markupLayer) {
		try {
			// The layer's state is captured before the dialog opens. Any exception from building
			// the state or from the dialog goes to the client exception handler and is not
			// rethrown.
			MarkupState markupState = markupLayer.buildState();

			SettingsSaveDialog<MarkupState, Void> saveDialog = new SettingsSaveDialog<>(
					GuiFacade.getMainWindow(), "Save Markup Configuration",
					markupState, EXPORT_MESSAGES);

			saveDialog.showDialog();
		} catch (Exception e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT)
					.handleException(e);
		}
	}

	private void loadMarkup(MarkupLayer layer) {
		try {
			SettingsLoadDialog<MarkupState, Void> loadDialog = new SettingsLoadDialog<>(
					GuiFacade.getMainWindow(), "Load Markup Configuration",
					EXPORT_MESSAGES, null);

			loadDialog.showDialog();

			// Only a non-null loaded object is applied; otherwise the layer is left unchanged.
			MarkupState loadedObject = loadDialog.getLoadedObject();

			if (loadedObject != null) {
				// After the state is restored, the layer is invalidated, validated and repainted
				// so the loaded markup appears immediately.
				layer.restoreState(loadedObject);
				layer.invalidate();
				layer.validate();
				layer.repaint();
			}
		} catch (Exception e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT)
					.handleException(e);
		}
	}

	/**
	 * Asks the user for a number of days and zooms the plot so that this many
	 * days are visible.
	 */
	private class GetNumberOfDaysAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private GetNumberOfDaysAction() {
			// The action has an empty name and shows only the icon.
			super("", BoeingGuiUtil.CHOOSE_NUM_OF_DAYS_ICON);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Component parentComp = SwingUtilities
					.getWindowAncestor((Component) e.getSource());
			NumberOfDaysInputPanel inputPanel = new NumberOfDaysInputPanel();

			// The focus request is queued before the modal dialog opens. The dialog runs its own
			// event loop, so the request runs once the text field is on screen.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					inputPanel._inputField.requestFocusInWindow();
				}
			});

			String title = "Number of Days?";
			int option = JOptionPane.showConfirmDialog(parentComp, inputPanel,
					title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

			if (option == JOptionPane.OK_OPTION) {
				String input = inputPanel._inputField.getText().trim();

				// A null result means the input was not a positive number; an error dialog is
				// shown instead of zooming.
				Float numberOfDays = parseNumberOfDays(input);

				if (numberOfDays != null) {
					zoomPlot(numberOfDays);
				} else {
					String message = String.format(
							"\"%s\" is not a positive number", input);
					title = "Input Error";
					JOptionPane.showMessageDialog(parentComp, message, title,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		private Float parseNumberOfDays(String input) {
			Float f = null;

			try {
				f = Float.parseFloat(input);
				// Zero, negative and NaN values become null. Text that is not a number, for
				// example "abc", throws before this line, so f stays null.
				f = (f > 0) ? f : null;
			} catch (NumberFormatException e) {
				// nothing to do here; the method naturally returns the value
				// assigned above
			}

			return (f);
		}

		private void zoomPlot(float numberOfDays) {
			SpatialPlotPlugin spatialPlugin = (SpatialPlotPlugin) _plugin;
			TemporalAxisLogic xAxisLogic = spatialPlugin.getPlotLogic()
					.getXAxisLogic();
			// The zoom starts at the date under the left edge of the plot's visible area.
			Date startDate = xAxisLogic.getAxisLocation(getPlotPanel()
					.getVisibleRect().x);
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			final int MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
			// The value is widened to double before multiplying so fractions keep their precision;
			// for example, 1.5 days gives 129,600,000 ms.
			long millis = (long) ((double) numberOfDays * MILLIS_PER_DAY);
			cal.setTimeInMillis(cal.getTimeInMillis() + millis);
			Date endDate = cal.getTime();

			/*
			 * If we are dealing with a collapsed logic, we're going to have to
			 * compensate for the amount of down time shown.
			 */
			if (xAxisLogic instanceof CollapsedTemporalAxisLogic) {
				CollapsedTemporalAxisLogic collapsed = (CollapsedTemporalAxisLogic) xAxisLogic;
				// The down time is subtracted as seconds from the end date, so a collapsed axis
				// shows the requested span of visible time.
				int downTime = collapsed.getDownTime(startDate, endDate);
				cal.add(Calendar.SECOND, -downTime);
				endDate = cal.getTime();
			}

			spatialPlugin.zoomAndScroll(startDate, endDate);
		}
	}

	/**
	 * Content of the "Number of Days?" dialog: a hint at the top, a caption on the left and the
	 * text field in the center.
	 */
	private class NumberOfDaysInputPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private final JTextField _inputField;

		private NumberOfDaysInputPanel() {
			super(new BorderLayout(5, 10));

			String hint = "<html>In the field below, enter the number of days you would like"
					+ "<br>visible in the plot.</html>";
			JLabel hintDisplay = new JLabel(hint);
			add(hintDisplay, BorderLayout.NORTH);

			JLabel fieldLabel = new JLabel("Number of days:");
			add(fieldLabel, BorderLayout.WEST);

			_inputField = new JTextField();
			// With no constraint, BorderLayout puts the field in the center, so it takes the
			// remaining width.
			add(_inputField);
		}
	}

	/**
	 * The popup trigger arrives on press on some platforms and on release on others, so every
	 * mouse callback checks isPopupTrigger.
	 */
	private class MarkupHeaderMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			tryShowPopup(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			tryShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			tryShowPopup(e);
		}

		private void tryShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				JPopupMenu menu = new JPopupMenu();
				JMenuItem item = new JMenuItem("Save Markup Configuration");

				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// The header is looked up when the menu item is clicked, so the action
						// always acts on the current markup layer.
						saveMarkup(getMarkupHeader().getMarkupLayer());
					}
				});

				menu.add(item);

				item = new JMenuItem("Load Markup Configuration");

				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						loadMarkup(getMarkupHeader().getMarkupLayer());
					}
				});

				menu.add(item);
				menu.show((Component) e.getSource(), e.getX(), e.getY());
			}
		}
	}

	public void initDefaults(
			DefaultBarchartMarkupProvider markupDefaultsProvider) {
		// Loads the stored default markup without error dialogs; a null result leaves the markup
		// header as it was.
		MarkupState markupState = UIDefaultsManager
				.loadQuietly(markupDefaultsProvider);

		if (markupState != null) {
			getMarkupHeader().getMarkupLayer().restoreState(markupState);
		}
	}
}
