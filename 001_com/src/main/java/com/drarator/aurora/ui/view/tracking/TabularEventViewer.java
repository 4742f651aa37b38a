/*
 * Shows tracked events in a sortable, read-only Swing table one page at a time, with toolbar
 * buttons for export, filter definition and paging. The viewer asks its EventHistoryDataSource for
 * a window of indices that starts at _refIndex and spans _viewRange. The resulting list goes to
 * EventTableModel, which maps each event onto eight columns, and that model is wrapped in a
 * TableSorter. Paging, filter changes and a new source file each end in applyCurrentFilter, which
 * refetches the page and sets the paging buttons by probing the data source. The filter dialog,
 * the export action and the paging code share _currentFilterInput and _currentFilter.
 */
package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.tracking.filtration.EventFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.tracking.events.AddToListEvent;
import com.drarator.aurora.util.tracking.events.ChangeEvent;
import com.drarator.aurora.util.tracking.events.EditEvent;
import com.drarator.aurora.util.tracking.events.Epoch;
import com.drarator.aurora.util.tracking.events.ListChangeEvent;
import com.drarator.aurora.util.tracking.events.RemoveFromListEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

public class TabularEventViewer extends ChangeEventViewer {
	/**
	 * Used both as the initial capacity of the history list and as the default for
	 * _maxEventsInOneView, which setSourceFile passes to RandomAccessEventHistoryDataSource as its
	 * number of events to keep active.
	 */
	public static final int MAX_EVENTS = 500;

	public static final String TIME = "Time";
	public static final String USER_NAME = "User Name";
	public static final String ACTION = "Action";
	public static final String RESPONSIBLE_PARTY = "Initiator";
	public static final String EL_NAME = "Element Name";
	public static final String PROP_NAME = "Property Name";
	public static final String OLD_VAL = "Old Value";
	public static final String NEW_VAL = "New Value";
	
	/**
	 * These indices must match the order of COLUMN_NAMES, since getColumnName reads that array by
	 * index while getEventAttributeByColumn switches on these constants.
	 */
	public static final int TIME_INDEX = 0;
	public static final int USER_NAME_INDEX = 1;
	public static final int ACTION_INDEX = 2;
	public static final int RESPONSIBLE_PARTY_INDEX = 3;
	public static final int EL_NAME_INDEX = 4;
	public static final int PROP_NAME_INDEX = 5;
	public static final int OLD_VAL_INDEX = 6;
	public static final int NEW_VAL_INDEX = 7;
	
	public static final String[] COLUMN_NAMES = {TIME,USER_NAME,ACTION,RESPONSIBLE_PARTY,
			EL_NAME,PROP_NAME,OLD_VAL,NEW_VAL};
	
	//Represents the max # of events allowed to go into one view at a time
	protected int _maxEventsInOneView = MAX_EVENTS;
	
	/*
	 * This is the location of the event history.  Considering this variable
	 * is transient in nature, we mark it as transient.
	 */
	protected transient EventHistoryDataSource _dataSource;
	
	/*
	 * Intended to just house whatever is currently in the event history
	 * without regard to the particular "page" that is currently being
	 * viewed
	 */
	protected List<TrackableEvent> _filteredEventHistory;
	
	/**
	 * Kept so the filter and export dialogs reopen with the user's previous choices;
	 * _currentFilter is always rebuilt from it after either dialog returns OK, and stays null
	 * until then.
	 */
	protected FilterDefinitions.UserInput _currentFilterInput;
	protected EventFilter _currentFilter;
	
	/**
	 * Page size: each fetch asks for _viewRange indices starting at _refIndex. _refIndex counts
	 * back from the newest event, so 0 is the newest page; with the random-access source,
	 * _refIndex 50 skips the 50 newest raw events.
	 */
	protected int _viewRange = 50;
	protected int _refIndex = 0;
	
	protected JTable _table;
	protected TableSorter _sorter;
	protected EventTableModel _model;
	protected JScrollPane _scroller;
	
	protected Action _pageEarlierAction;
	protected Action _pageLaterAction;
	
	public TabularEventViewer(GuiMessageHandler guiDispatcher) {
		this(guiDispatcher, new FullListEventHistoryDataSource());
	}

	public TabularEventViewer(GuiMessageHandler guiDispatcher, EventHistoryDataSource dataSource) {
		this(guiDispatcher, "Change Viewer", dataSource);
	}
	
	public TabularEventViewer(GuiMessageHandler guiDispatcher, String title, EventHistoryDataSource dataSource) {
		this(guiDispatcher, title, dataSource, new EventTableModelFactory());
	}
	
	public TabularEventViewer(GuiMessageHandler guiDispatcher, String title, EventHistoryDataSource dataSource, 
			IEventTableModelFactory modelFactory) 
	{
		super(guiDispatcher, title);
		_dataSource = dataSource;
		_filteredEventHistory = new ArrayList<TrackableEvent>(MAX_EVENTS);
		// The factory lets a subclass supply its own EventTableModel, for example one overriding
		// the protected column getters.
		_model = modelFactory.BuildModel(_filteredEventHistory);
		//now change the scheme of our table such that it is sorted
		_sorter = new TableSorter(_model);
		// _table must already be non-null here; in this class it is only created in initGraphics.
		_sorter.setTableHeader(_table.getTableHeader());
		_table.setModel(_sorter);
	}

	@Override
	protected void subscribe(GuiMessageHandler guiDispatcher) {
		//TabularEventViewer does not subscribe to GuiMessages
	}
	
	@Override
	public void setSourceFile(String file) {
		// A new file starts again at the newest page, and the random-access source replaces
		// whatever source was given to the constructor.
		_refIndex = 0;
		_dataSource = new RandomAccessEventHistoryDataSource(file, _maxEventsInOneView, _configurations);
		applyCurrentFilter();
	}
	
	@Override
	protected void initGraphics() {
		_table = new JTable();
		_scroller = new JScrollPane(_table);
		getContentPane().add(_scroller);
		getContentPane().add(createToolBar(), BorderLayout.NORTH);
	}
	
	protected JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();
		JButton exportButton = new JButton(new ChangeEventExportAction());
		exportButton.setToolTipText("Export table to a character-delimited file");
		toolbar.add(exportButton);

		JButton filterButton = new JButton(BoeingGuiUtil.FILTER_ICON);
		filterButton.setToolTipText("Define Filters");
		filterButton.addActionListener(new DefineFiltersListener());
		toolbar.add(filterButton);
		toolbar.addSeparator();
		
		_pageEarlierAction = new PageEarlierAction();
		_pageLaterAction = new PageLaterAction();
		
		JButton pageEarlierButton = new JButton(_pageEarlierAction);
		pageEarlierButton.setIcon(GuiUtil.LEFT_ICON_BW);
		pageEarlierButton.setToolTipText("View Earlier Changes");
		toolbar.add(pageEarlierButton);

		JButton pageLaterButton = new JButton(_pageLaterAction);
		pageLaterButton.setIcon(GuiUtil.RIGHT_ICON_BW);
		pageLaterButton.setToolTipText("View Later Changes");
		toolbar.add(pageLaterButton);
		
		return toolbar;
	}
	
	@Override
	public void setVisible(boolean b) {
		// Re-attaching the model before showing lets the sorter pick up the current rows. The
		// one-pixel rectangle sits at the last pixel row of the table, so the view scrolls to the
		// bottom row.
		_sorter.setTableModel(_model);
		Point baseLocation = _table.getLocation();
		Dimension size = _table.getSize();
		_table.scrollRectToVisible(new Rectangle(0, baseLocation.y + size.height-1, 1, 1));
		super.setVisible(b);
	}
	
	/*
	 * Adds an event to the current history but only displays it in the view if the
	 * event matches the current selection of displayed events
	 */
	@Override
	public void addChange(TrackableEvent event) {
		// The data source decides whether the event belongs in the current filtered view and
		// returns the list to keep, which may be a different object than the one passed in.
		_filteredEventHistory = _dataSource.addChange(_currentFilter, _filteredEventHistory, event);
	}
	
	@Override
	public void clearChanges() {
		_dataSource.clearChanges();
		// Cleared in place, so a model that still holds this same list object sees it empty.
		_filteredEventHistory.clear();
	}

	protected void applyCurrentFilter() {
		//First filter it
		_filteredEventHistory = _dataSource.getFilteredHistory(_currentFilter, _refIndex, _refIndex+_viewRange-1);
		System.out.println(_filteredEventHistory.size() + " items in event history.");
		// Earlier events exist if something can be found at the first index past this page, e.g.
		// index 50 when showing 0 to 49.
		_pageEarlierAction.setEnabled(_dataSource.hasEvents(
				_currentFilter, _refIndex+_viewRange, RandomAccessEventHistoryDataSource.SearchDir.BACK));
		// With RandomAccessEventHistoryDataSource a FORE probe answers true just when _refIndex is
		// above 0, so paging later is disabled on the newest page.
		_pageLaterAction.setEnabled(_dataSource.hasEvents(
				_currentFilter, _refIndex, RandomAccessEventHistoryDataSource.SearchDir.FORE));
		_model.setDataSource(_filteredEventHistory);
	}
	
	protected void pageEarlier() {
		// Moving to older events raises the index: from 0 with a range of 50 the next page starts
		// at 50.
		setViewStartIndex(_refIndex + _viewRange);
	}
	
	protected void pageLater() {
		// Nothing clamps the result. From 50 this returns to 0, and a negative start makes
		// RandomAccessEventHistoryDataSource return an empty list.
		setViewStartIndex(_refIndex - _viewRange);
	}
	
	protected void setViewStartIndex(int newIndex) {
		_refIndex = newIndex;
		applyCurrentFilter();
	}
	
	protected static class EventTableModel extends AbstractTableModel {
		private List<TrackableEvent> _eventList;
		
		public EventTableModel(List<TrackableEvent> eventList) {
			setDataSource(eventList);
		}

		/**
		 * Swaps in a new row list by reference and tells listeners, including the TableSorter,
		 * that all rows changed.
		 */
		public void setDataSource(List<TrackableEvent> eventList) { 
			_eventList = eventList;
			fireTableDataChanged();  
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex < 0 || columnIndex >= getColumnCount()) return null;
			return COLUMN_NAMES[columnIndex];
		}

		@Override
		public int getRowCount() {
			if (_eventList == null) return 0;
			else return _eventList.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Out-of-range columns or rows give null instead of throwing.
			if (columnIndex < 0 || columnIndex >= getColumnCount()) return null;
			if (rowIndex < 0 || rowIndex >= getRowCount()) return null;

			TrackableEvent event = _eventList.get(rowIndex);
			
			return getEventAttributeByColumn(event, columnIndex);
		}
		
		protected Object getEventAttributeByColumn(TrackableEvent event, int column) {
			switch (column) {
				case TIME_INDEX:
					ShaiCalendar timestamp =  event.getTimestamp();
					// A missing timestamp shows as an empty cell rather than failing in format.
					return (timestamp == null) ? "" : timestamp.format("MM/dd/yyyy HH:mm:ss");
				case USER_NAME_INDEX:
					return event.getUsername();
				case ACTION_INDEX:
					// Epochs have no event name of their own in this view; the action cell joins
					// the epoch point string and epoch type with a space.
					if (event instanceof Epoch) {
						Epoch epoch = (Epoch) event;
						return epoch.getEpochPointString() + " " + epoch.getEpochType();
					}
					return event.getEventName();
				default:
					return getChangeEventAttributeByColumn(event, column);
			}
		}

		protected Object getChangeEventAttributeByColumn(TrackableEvent event, int column) {
			// Events that are not ChangeEvents leave every column from Initiator to New Value
			// empty.
			if (!(event instanceof ChangeEvent)) return "";
			ChangeEvent changeEvent = (ChangeEvent) event;
			
			switch(column) {
				case RESPONSIBLE_PARTY_INDEX:
					return changeEvent.getInitiatorString();
				case EL_NAME_INDEX:
					return changeEvent.getElIdentifier();
				case PROP_NAME_INDEX:
					return getPropName(event);
				case OLD_VAL_INDEX:
					return getOldValue(event);
				case NEW_VAL_INDEX:
					return getNewValue(event);
				default:
					return "";
			}
		}

		protected String getPropName(TrackableEvent event) {
			if (event instanceof EditEvent) return ((EditEvent) event).getPropName();
			if (event instanceof ListChangeEvent) return ((ListChangeEvent) event).getPropName();
			return "";
		}
		
		/**
		 * Only edits and removals have an old value: an edit shows its previous value and a
		 * removal shows the removed item, while additions and other events give an empty string.
		 */
		protected Object getOldValue(TrackableEvent event) {
			if (event instanceof EditEvent) return ((EditEvent) event).getOldValue();
			if (event instanceof RemoveFromListEvent) return ((RemoveFromListEvent) event).getVal();
			return "";
		}
		
		/**
		 * Mirrors getOldValue: an edit shows its new value and an addition shows the added item.
		 */
		protected Object getNewValue(TrackableEvent event) {
			if (event instanceof EditEvent) return ((EditEvent) event).getNewValue();
			if (event instanceof AddToListEvent) return ((AddToListEvent) event).getVal();
			return "";
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	
	protected class DefineFiltersListener implements ActionListener {
		public DefineFiltersListener() {}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			FilterDefinitions fdDialog = new FilterDefinitions(TabularEventViewer.this, _dataSource);
			fdDialog.pack();
			fdDialog.setLocationRelativeTo(TabularEventViewer.this);
			FilterDefinitions.ButtonClicked result = fdDialog.showDialog(_currentFilterInput);
			// On cancel the filter is left unchanged. On OK the filter is rebuilt and the page
			// refetched, but _refIndex is kept, so the view stays at the same offset under the new
			// filter.
			if (result == FilterDefinitions.ButtonClicked.OK) {
				_currentFilterInput = fdDialog.getUserInput();
				_currentFilter = _currentFilterInput.buildEventFilter();
				applyCurrentFilter();
			}
		}
	}
	
	protected class PageLaterAction extends AbstractAction {
		public PageLaterAction() {
			// Enabled at first; applyCurrentFilter then turns it on or off from the data source's
			// hasEvents answer.
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("Page Later");
			pageLater();
		}
	}
	
	protected class PageEarlierAction extends AbstractAction {
		public PageEarlierAction() {
			// Like PageLaterAction, enabled at first and later set by applyCurrentFilter.
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("Page Earlier");
			pageEarlier();
		}
	}
	
	protected class ChangeEventExportAction extends ExportAction {
		public ChangeEventExportAction() {
			super(null);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			FilterAndSaveDialog dialog = new FilterAndSaveDialog(TabularEventViewer.this, _dataSource);
			dialog.pack();
			dialog.setLocationRelativeTo(TabularEventViewer.this);
			
			FilterDefinitions.ButtonClicked result = dialog.showDialog(_currentFilterInput);
			if (result == FilterDefinitions.ButtonClicked.OK) {
				_currentFilterInput = dialog.getUserInput();
				_currentFilter = _currentFilterInput.buildEventFilter();
				// The chosen filter is applied to the table before the inherited export action
				// runs, so what is shown and what is exported use the same filter.
				applyCurrentFilter();
				super.actionPerformed(e);
			}
		}

		@Override
		protected void doExport(String filename, char delimiter, boolean appendToFile) throws IOException {
			// Exports the data source's elements for the current filter, not the list shown on the
			// current page.
			ChangeEventExporter.export(_dataSource.elements(_currentFilter), filename, delimiter, appendToFile);
		}
	}
	
	/**
	 * Used only by the four-argument constructor to build the table model around the history list.
	 */
	protected interface IEventTableModelFactory {
		EventTableModel BuildModel(List<TrackableEvent> events);
	}
	
	protected static class EventTableModelFactory implements IEventTableModelFactory {
		@Override
		public EventTableModel BuildModel(List<TrackableEvent> events) {
			return new EventTableModel(events);
		}
	}
}
