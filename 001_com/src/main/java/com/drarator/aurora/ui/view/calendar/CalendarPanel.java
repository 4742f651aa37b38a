/*
 * Shows one calendar either as a scrollable column of twelve month tables for a chosen year or as
 * a tabular view, switched through a CardLayout. setCalendar rebuilds the whole panel through
 * create(), whose init, decorate, resize, listener and add steps must run in that order because
 * each uses components made by the earlier ones. Year changes from the arrow buttons or the year
 * field rebuild only the month tables inside the existing scroll pane, and scrolling or resizing
 * recomputes the label naming the visible months. The chosen card is kept in the static
 * CURR_SEL_CARD, so each new CalendarPanel starts on the view last picked. Each data-change event
 * is forwarded to the tabular view, and a calendarSelection event first swaps in the new calendar.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.calendar.table.CalendarTable;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class CalendarPanel extends JPanel implements DataChangeListener {
	
	/**
	 * The card keys name CardLayout entries; the two view labels double as the toggle button's
	 * text, and ToggleViewAction picks the card by comparing that text with DEFAULT_VIEW.
	 */
	private static final String DEFAULT_VIEW_CARD = "DEFAULT_VIEW_CARD";
	private static final String TABULAR_VIEW_CARD = "TABULAR_VIEW_CARD";
	private static final String DEFAULT_VIEW = "Default view";
	private static final String TABULAR_VIEW = "Tabular view";
	/**
	 * Public and static, so the selected view is shared by every CalendarPanel and survives
	 * rebuilds; addComponents reads it and ToggleViewAction writes it.
	 */
	public static String CURR_SEL_CARD = DEFAULT_VIEW_CARD;

	private JLabel _title;
	private JLabel _monthLabel;
	private NumberField _yearLabel;
	private JButton _upButton;
	private JButton _downButton;
	private JPanel _cardPanel;
	
	private JScrollPane _scrollPane;
	private List<JLabel> _calendarHeaders;
	private List<CalendarTable> _calendarTables;
	
	private TabularCalendarUi _tabularUi;

	private SchedulingCalendarWrapper _calendar = null;
	/**
	 * Reset to the current year on each setCalendar, then moved by the arrow buttons and the year
	 * field.
	 */
	private int _currentYear;

	/**
	 * With a null dataModel, as CalendarViewer passes, the panel gets no calendarSelection events
	 * from the tree and only hears its own calendar's change handler.
	 */
	public CalendarPanel(SchedulingCalendarWrapper calendar, SchedulingGuiDataModel dataModel) {
		super(new BorderLayout());
		
		if (dataModel != null){
			dataModel.getCalendarTreeData().addDataChangeListener(this);
		}
		
		this.setCalendar(calendar);

		// self updating when the calendar changes
		Provider<SchedulingCalendarWrapper> calendarProvider = () -> _calendar;
		Runnable callback = () -> { repaint(); };
		new CalendarChangeSubscriber(calendarProvider, callback);

		// self updating when the capacity routine runs
		new UpdateCapacityRoutineNotification();
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		String prop = dce.getPropertyName();
		// prop is null-checked before equals, and the event's new value is cast to the calendar
		// wrapper, so a calendarSelection event must carry one.
		if (prop != null && prop.equals("calendarSelection")) {
			this.setCalendar((SchedulingCalendarWrapper)dce.getNewValue());
			this.repaint();
		}
		
		// Runs for every event; after a calendarSelection event it reaches the TabularCalendarUi
		// that setCalendar has just built for the new calendar.
		_tabularUi.notifyDataChanged();
	}

	private void setCalendar(SchedulingCalendarWrapper calendar) {
		// Clears the previous header and cards, since create() adds a fresh set on every call.
		this.removeAll();

		// Moves this listener from the old calendar's change handler to the new one, so a replaced
		// calendar's events stop reaching this panel; a null handler on either side is skipped.
		if (_calendar != null && _calendar.getChangeHandler() != null) {
			_calendar.getChangeHandler().removeDataChangeListener(this);
		}

		_calendar = calendar;
		if (_calendar != null && _calendar.getChangeHandler() != null) {
			_calendar.getChangeHandler().addDataChangeListener(this);
		}

		_currentYear = new ShaiCalendar().get(Calendar.YEAR);
		this.create();
	}

	private void create() {
		this.initComponents();
		this.decorateComponents();
		this.resizeComponents();
		this.addListenersToComponents();
		this.addComponents();

		this.validate();
		this.repaint();
	}

	private void initComponents() {
		// The calendar must be non-null by here, because its descriptive name is read without a
		// check.
		_title = new JLabel(_calendar.getDescriptiveName(), SwingConstants.LEFT);
		_monthLabel = new JLabel();
		_yearLabel = new NumberField(4, true, true);
		_yearLabel.setNumber(_currentYear);
		_upButton = new JButton(new UpButtonClickAction());
		_downButton = new JButton(new DownButtonClickAction());
		
		// Must run before buildTablesPanel, which reads _calendarHeaders and _calendarTables by
		// month index.
		initComponentsForTablesPanel();
		
		JPanel tablesPanel = buildTablesPanel();
		// With the vertical bar always on and the horizontal bar off, and ScrollablePanel tracking
		// the viewport width, the tables narrow to fit instead of scrolling sideways.
		_scrollPane = new JScrollPane(tablesPanel
				, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
				, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		// cards
		_cardPanel = new JPanel(new CardLayout());
	}
	
	private void decorateComponents() {
		_title.setFont(new Font(GuiUtil.DEFAULT_FONT.getFontName(), Font.BOLD, 14));
		
		Font headerFont = 
				new Font(GuiUtil.DEFAULT_BOLD_FONT.getFontName(), Font.BOLD, 22);
		_monthLabel.setFont(headerFont);
		_yearLabel.setFont(headerFont);
		_yearLabel.setOpaque(false);

		decorateComponentsForTablesPanel();
	}
	
	private void resizeComponents() {
		_yearLabel.setPreferredSize(new Dimension(80, 40));
		_upButton.setPreferredSize(new Dimension(20, 20));
		_downButton.setPreferredSize(new Dimension(20, 20));
	}
	
	private void addListenersToComponents() {
		_yearLabel.addFocusListener(new YearLabelFocusListener());
		// Resizing the viewport and moving the vertical bar both refresh the month label, since
		// either can change which months lie in the visible area.
		_scrollPane.getViewport().addComponentListener(new ScrollPaneResizeListener());
		_scrollPane.getVerticalScrollBar().addAdjustmentListener(new ScrollBarListener());
	}
	
	private void addComponents() {
		
		// header
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.decode("#828790")));
		headerPanel.add(_title, BorderLayout.NORTH);

		JButton toggleButton = new JButton(new ToggleViewAction());
		headerPanel.add(toggleButton);

		// default view card
		JPanel monthYearUi = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		monthYearUi.add(_monthLabel);
		monthYearUi.add(_yearLabel);

		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(_upButton);
		box.add(_downButton);

		monthYearUi.add(box);

		JPanel defaultViewCard = new JPanel(new BorderLayout());
		defaultViewCard.add(monthYearUi, BorderLayout.NORTH);
		defaultViewCard.add(_scrollPane);

		// tabular view card
		_tabularUi = new TabularCalendarUi(_calendar);
		JPanel tabularViewCard = _tabularUi.getPanel();

		// add cards to card layout'd panel
		_cardPanel.add(defaultViewCard, DEFAULT_VIEW_CARD);
		_cardPanel.add(tabularViewCard, TABULAR_VIEW_CARD);
		
		// show the currently selected card
		((CardLayout)_cardPanel.getLayout()).show(_cardPanel, CURR_SEL_CARD);
		// The toggle text names the view it will switch to, so it reads Tabular view while the
		// default card is showing.
		boolean showingDefaultView = DEFAULT_VIEW_CARD.equals(CURR_SEL_CARD);
		toggleButton.setText(showingDefaultView ? TABULAR_VIEW : DEFAULT_VIEW);

		// add header to this and content panel
		this.add(headerPanel, BorderLayout.NORTH);
		this.add(_cardPanel, BorderLayout.CENTER);
	}
	
	private void initComponentsForTablesPanel() {
		_calendarHeaders = new ArrayList<>();
		_calendarTables = new ArrayList<>();
		// Months run 0 to 11, and index i of both lists belongs to the same month;
		// getMinMonthShowing and getMaxMonthShowing rely on that pairing.
		for (int month = 0; month < 12; month++) {
			String headerText = SchedulingCalendarWrapper.getMonthString(month) + " " + _currentYear;
			JLabel label = new JLabel(headerText, SwingConstants.CENTER);
			_calendarHeaders.add(label);

			// Fresh lists and tables replace the old ones, which is why refreshForYearChange must
			// decorate and rebuild the panel afterwards.
			_calendarTables.add(new CalendarTable(_calendar, _currentYear, month));
		}
	}

	private JPanel buildTablesPanel() {
		// tables
		JPanel tablesPanel = new ScrollablePanel();

		tablesPanel.setLayout(new BoxLayout(tablesPanel, BoxLayout.Y_AXIS));
		tablesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		for(int month = 0 ; month < 12 ; month++) {

			JLabel calendarHeader = _calendarHeaders.get(month);
			calendarHeader.setAlignmentX(JLabel.CENTER_ALIGNMENT);

			// Every month after the first gets a 10-pixel gap above its header.
			int top = month > 0 ? 10 : 0;
			calendarHeader.setBorder(BorderFactory.createEmptyBorder(top, 0, 2, 0));

			tablesPanel.add(calendarHeader);

			JPanel tablePanel = new JPanel(new BorderLayout());
			tablePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.gray));

			CalendarTable calendarTable = _calendarTables.get(month);

			// The header is added by hand because the table does not sit in its own JScrollPane,
			// which is what normally places a JTable header.
			tablePanel.add(calendarTable.getTableHeader(), BorderLayout.NORTH);
			tablePanel.add(calendarTable);

			tablesPanel.add(tablePanel);
		}

		return tablesPanel;
	}
	
	private void decorateComponentsForTablesPanel() {
		Font headerFont = 
				new Font(GuiUtil.DEFAULT_BOLD_FONT.getFontName(), Font.BOLD, 22);
		for(JLabel calendarHeader : _calendarHeaders) {
			calendarHeader.setFont(headerFont);
		}

		// alignment for all header cells to center
		DefaultTableHeaderCellRenderer renderer = new DefaultTableHeaderCellRenderer();
		for(CalendarTable calTable : _calendarTables) {
			calTable.getTableHeader().setDefaultRenderer(renderer);
		}
	}

	private void refreshMonthLabel() {
		// For example, if the view shows the end of March and the start of April, min is 2 and max
		// is 3 and the label joins both names with " - "; when only one month is visible, min
		// equals max and that name appears on both sides.
		int minMonth = getMinMonthShowing();
		int maxMonth = getMaxMonthShowing();

		if(minMonth == -1 && maxMonth == -1) {
			_monthLabel.setText("");
		} else if(minMonth == -1) {
			_monthLabel.setText(SchedulingCalendarWrapper.getMonthString(maxMonth));
		} else if(maxMonth == -1) {
			_monthLabel.setText(SchedulingCalendarWrapper.getMonthString(minMonth));
		} else {
			String format = "%s - %s";
			String text = String.format(format, 
					SchedulingCalendarWrapper.getMonthString(minMonth),
					SchedulingCalendarWrapper.getMonthString(maxMonth)
			);

			_monthLabel.setText(text);
		}
	}

	/**
	 * 
	 * @return the minimum index of a month that is currently showing, or -1 if no month is showing.
	 */
	private int getMinMonthShowing() {
		// The view is the ScrollablePanel from buildTablesPanel; its getVisibleRect is in the same
		// coordinates as its children's getBounds, so the intersects tests compare like with like.
		JPanel tablesPanel = (JPanel)_scrollPane.getViewport().getView();
		Rectangle visibleRect = tablesPanel.getVisibleRect();

		// Scans forward and returns the first month whose header label or table wrapper overlaps
		// the visible rectangle.
		for(int month = 0 ; month < 12 ; month++) {
			JLabel calendarHeader = _calendarHeaders.get(month);

			if(visibleRect.intersects(calendarHeader.getBounds())) {
				return month;
			} else {
				CalendarTable calTable = _calendarTables.get(month);
				// The parent is the BorderLayout wrapper made in buildTablesPanel, whose bounds
				// cover the whole month grid including its header row.
				JPanel tablePanel = (JPanel)calTable.getParent();

				if(visibleRect.intersects(tablePanel.getBounds())) {
					return month;
				}
			}
		}

		return -1;
	}

	/**
	 * 
	 * @return the maximum index of a month that is currently showing, or -1 if no month is showing.
	 */
	private int getMaxMonthShowing() {
		JPanel tablesPanel = (JPanel)_scrollPane.getViewport().getView();
		Rectangle visibleRect = tablesPanel.getVisibleRect();

		// Same test as getMinMonthShowing, scanning back from December.
		for(int month = 11 ; month >= 0 ; month--) {
			JLabel calendarHeader = _calendarHeaders.get(month);

			if(visibleRect.intersects(calendarHeader.getBounds())) {
				return month;
			} else {
				CalendarTable calTable = _calendarTables.get(month);
				JPanel tablePanel = (JPanel)calTable.getParent();

				if(visibleRect.intersects(tablePanel.getBounds())) {
					return month;
				}
			}
		}

		return -1;
	}

	private void refreshForYearChange() {
		// Rebuilds only the tables inside the existing scroll pane; the title, toggle, cards and
		// tabular view are kept.
		_yearLabel.setNumber(_currentYear);

		initComponentsForTablesPanel();
		decorateComponentsForTablesPanel();

		JPanel tablesPanel = buildTablesPanel();
		_scrollPane.setViewportView(tablesPanel);

		// allow refresh of components to finish before refreshing month label
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				CalendarPanel.this.refreshMonthLabel();
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////
	// listeners
	private class YearLabelFocusListener extends FocusAdapter {

		@Override
		public void focusLost(FocusEvent fe) {
			Number yearInput = _yearLabel.getNumber();
			// A null number puts the last valid year back into the field; any non-null value
			// becomes the year as it is.
			if(yearInput != null) {
				_currentYear = yearInput.intValue();
				refreshForYearChange();
			} else {
				_yearLabel.setNumber(_currentYear);
			}
		}

	}
	
	private class UpButtonClickAction extends AbstractAction {

		private UpButtonClickAction() {
			super("", GuiUtil.UP_ARROW);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Each click rebuilds all twelve tables for the new year.
			_currentYear++;
			refreshForYearChange();
		}

	}

	private class DownButtonClickAction extends AbstractAction {

		private DownButtonClickAction() {
			super("", GuiUtil.DOWN_ARROW);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			_currentYear--;
			refreshForYearChange();
		}

	}

	private class ScrollBarListener implements AdjustmentListener {

		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			CalendarPanel.this.refreshMonthLabel();
		}

	} 

	private class ScrollPaneResizeListener extends ComponentAdapter {

		@Override
		public void componentResized(ComponentEvent e) {
			CalendarPanel.this.refreshMonthLabel();
		}

	}

	//////////////////////////////////////////////////////////////////////////////////
	// helpers/utils
	private class ScrollablePanel extends JPanel implements Scrollable {

		private ScrollablePanel() {
			super();
		}

		private ScrollablePanel(LayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// A page step scrolls two thirds of the visible height; for a 300-pixel view, 300 /
			// 1.5 rounds to 200.
			return Math.round((float)visibleRect.height / 1.5f);
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// False for height and true for width lets the panel grow taller than the viewport and
			// scroll vertically while always matching its width.
			return false;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// One arrow or wheel step moves by the row height of January's table, used for every
			// month.
			return _calendarTables.get(0).getRowHeight();
		}
	} 

	private class DefaultTableHeaderCellRenderer extends DefaultTableCellRenderer {

		private DefaultTableHeaderCellRenderer() {
			super();
			setHorizontalAlignment(CENTER);
			setHorizontalTextPosition(LEFT);
			setOpaque(false);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Applies the look-and-feel's table header cell border on each call, since a plain
			// DefaultTableCellRenderer draws none.
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}

		@Override
		public void paint(Graphics g) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
		}
	} 
	
	private class ToggleViewAction extends AbstractAction {

		private ToggleViewAction() {
			super(TABULAR_VIEW);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JButton button = (JButton) e.getSource();
			// The button's current text picks the target: Default view selects the default card,
			// and any other text selects the tabular card.
			boolean showDefaultView = DEFAULT_VIEW.equals(button.getText());
			String cardId = showDefaultView ? DEFAULT_VIEW_CARD : TABULAR_VIEW_CARD;
			// Stored statically so panels created later open on the same view.
			CURR_SEL_CARD = cardId;
			
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardId);

			button.setText(showDefaultView ? TABULAR_VIEW : DEFAULT_VIEW);
		}
	}
}
