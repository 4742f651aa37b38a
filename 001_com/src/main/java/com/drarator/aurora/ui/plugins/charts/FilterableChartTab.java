package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;

/**
 * A chart tab whose elements can be filtered with a predicate.
 */
public class FilterableChartTab <T extends GuiModelElementWrapper> extends AuroraTab {
	/**
	 * Kept equal to ChartUtils.CURRENT_SCHEDULE so both classes refer to the same text.
	 */
	public static final String CURRENT_SCHEDULE = "current schedule";
	protected SchedulingGuiDataModel _dataModel;
	protected ChartPanel _chartPanel;

	/**
	 * Can be null, if so is always accepted (together with parent class filters).
	 */
	protected Predicate<T> _predicate;
	
	/**
	 * Can be null, subclasses may choose to not use a tool bar.
	 */
	protected JToolBar _toolbar;
	
	//---------------------------------------------------------------------------
	/**
	 * Gets all elements of this chart's element type that pass the filters.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getAllElements() {
		// Elements are cast to T unchecked, so getElementType must name a type whose wrappers
		// really are T.
		List<GuiModelElementWrapper> allElsOfType = this._dataModel.getElementsOfType(this.getElementType());
		List<T> filteredElements = new ArrayList<>(allElsOfType.size());
		for(GuiModelElementWrapper el : allElsOfType) {
			if(this.passesFilter(el)) {
				filteredElements.add((T)el);
			}
		}
		return filteredElements;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @return true if the sent element passes all filters.
	 */
	@SuppressWarnings("unchecked")
	protected boolean passesFilter(GuiModelElementWrapper el) {
		if(el.hasProperty("isInstance")) {
			//Filter out virtual activities, if not, may bring stuff from backend not intended.
			boolean isInstance = (Boolean)el.getPropertyValue("isInstance");
			if(!isInstance) {
				return false;
			}
		}
		
		// A null predicate accepts everything that passed the instance check above.
		if(this._predicate == null) return true;
		
		else if(this._predicate.test((T)el)) {
			return true;
		}
		
		return false;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Override to check for another element, default is an Activity.
	 * @return The element type this chart uses, the default is "activity".
	 */
	protected String getElementType() {
		return "activity";
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Should the chart be redone after rescheduling is complete? Usually if the
	 * processing done in this class uses wcs from the schedule, then the
	 * answer should be yes.
	 */
	protected boolean shouldRebuildChartAfterReschedule() {
		return false; //default does not use wcs in processing.
	}
	
	//---------------------------------------------------------------------------
	@Override
	public JToolBar getToolBar() {
		return this._toolbar;
	}
	
	//---------------------------------------------------------------------------
	public Predicate<T> getPredicate() { return this._predicate; }
	
	//---------------------------------------------------------------------------
	/**
	 * Use the sent filter.
	 */
	public void setPredicate(Predicate<T> predicate) {
		this._predicate = predicate;
		// Every predicate change rebuilds the chart right away, including when the same predicate
		// is set again.
		this.rebuildChart();
	}

	//---------------------------------------------------------------------------
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
		this._dataModel = dataModel;
		// Data has to be computed before initGraphics, because initChartPanel builds from it.
		this.processActivities(); //compile the charts data initially
		this.initGraphics(); //render gr initially.
		
		if(this.shouldRebuildChartAfterReschedule()) {
			Subscriber subscriber = new Subscriber() {
				@Override public boolean receiveMsg(AuroraMessage message) {
					FilterableChartTab.this.rebuildChart();
					return true;
				}
			};
			
			GuiFacade.getDispatcher().subscribeToMessage("DoneSendingScheduleInfo", subscriber);
			// Kept so that closing can unsubscribe; otherwise the dispatcher would keep this tab
			// alive and rebuild it after it is closed.
			this._subscriber = subscriber;
		}
	}

	//---------------------------------------------------------------------------
	private Subscriber _subscriber;
	@Override public void closing() {
		super.closing();
		if(this._subscriber != null) {
			GuiFacade.getDispatcher().unsubscribeToMessage(this._subscriber, "DoneSendingScheduleInfo");
		}
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Process this class subclasses chart's data.
	 */
	protected void processActivities() {
		//meant to be overridden empty.
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Default implementation is null, override as necessary.
	 * @return the {@link ChartPanel}.
	 */
	protected ChartPanel initChartPanel() {
		return null;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Usually, the tool panel, which can contain toggles and other controls, is its own panel. Default just creates the tool bar.  Subclasses can override
	 * to set other panel-based content into this tool bar.
	 * @return The tool bar.  Not null, never has to be empty.
	 */
	protected JToolBar initToolsPanel() {
		_toolbar = new JToolBar();
		
		this.add(_toolbar, BorderLayout.NORTH);
		
		return _toolbar;
	}
	
	//---------------------------------------------------------------------------
	protected void initGraphics() {
		// The default returns null; subclasses must override, or a null component is passed to
		// add.
		this._chartPanel = this.initChartPanel();
		
		this.setLayout(new BorderLayout());
		this.add(this._chartPanel);
		
		// Added after the chart, so the toolbar takes BorderLayout.NORTH while the chart fills the
		// centre.
		this.initToolsPanel(); //not null
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Rebuild chart from scratch.
	 */
	protected void rebuildChart() {
		//Implementation is relevant, can't do revalidate() etc on chart panel since the data model changes,
		//it has to be rebuilt.
		this.remove(this._chartPanel);
		// Data is recomputed before a new panel is built, because initChartPanel reads the fresh
		// data.
		this.processActivities();
		this._chartPanel = this.initChartPanel();
		this.add(this._chartPanel);
		
		// After swapping children, validate lays the new panel out and repaint shows it.
		this.invalidate();
		this.validate();
		this.repaint();
	}
	
}
