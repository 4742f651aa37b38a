/*
 * Paints each day cell of a month calendar table. getTableCellRendererComponent stores the table's
 * calendar, the cell's date and a range-style selection flag. paintComponent then draws the
 * background, the routine start and end labels, a 24-hour bar of shifts, holiday text and the day
 * number. The bar is rebuilt on every paint by the inner BarGraphCalculations class. It reads a
 * global baseline in seconds, decides whether yesterday's or tomorrow's shifts share this cell's
 * bar, and collects ShiftData spans in hours that the draw methods scale to pixels. Configuration
 * must come before painting, because every drawing step reads the fields it sets.
 */
package com.drarator.aurora.ui.view.calendar.table;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.calendar.ShiftHoursWidget;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

public class CalendarTableCellRenderer extends JComponent implements TableCellRenderer {
    
	private static final long serialVersionUID = -8644642698682680244L;
    
	/**
	 * Translucent (alpha 64 of 255), so the tint blends with whatever lies beneath the cell.
	 */
	private static final Color  SELECTED_CELL_BG_COLOR      = new Color(192,64,64,64);
    private static final Color  BLANK_CELL_BG_COLOR         = new Color(235,235,235);
    private static final Color  NUMBER_OF_DAY_COLOR         = new Color(50,50,50);
    private static final Color  BASELINE_LINE_COLOR         = new Color(75,75,75);
    /**
     * Half-transparent black drawn over a shift's colour to darken the part taken by a break.
     */
    private static final Color  SHIFT_BREAK_OVERLAY_COLOR   = new Color(0f, 0f, 0f, .5f);
    private static final Font   SUBROUTINE_TEXT_FONT        = new Font("Arial", Font.BOLD, 8);
    private static final Font   HOLIDAY_TEXT_FONT           = new Font("Arial", Font.PLAIN, 10);
    private static final Font   NUMBER_OF_DAY_FONT          = new Font("Times New Roman", Font.BOLD, 22);
    private static final Font   TIME_TICK_FONT              = HOLIDAY_TEXT_FONT;
    
    /**
     * Extra downward shift added to the vertically centred holiday text, whose y values are text
     * baselines.
     */
    private static final int    CELL_Y_OFFSET   = 3;
    
    private static final long   SECONDS_IN_HOUR     = 3600;
    /**
     * A float, so dividing the baseline by it yields a fraction of a day rather than an integer.
     */
    private static final float  SECONDS_IN_DAY      = 60f * 60 * 24;
    /**
     * Tick times in seconds, compared with the baseline in shouldDrawTimeTick.
     */
    private static final long   SIX_AM_IN_SECONDS   = 6 * SECONDS_IN_HOUR;
    private static final long   NOON_IN_SECONDS     = 12 * SECONDS_IN_HOUR;
    private static final long   SIX_PM_IN_SECONDS   = 18 * SECONDS_IN_HOUR;
    
    private final CalendarTable             _calendarTable;
    /**
     * Set on each getTableCellRendererComponent call and read while painting, so these fields
     * describe only the cell configured most recently.
     */
    private SchedulingCalendarWrapper       _calendar;
    private ShaiCalendar                    _date;
    private boolean                         _isSelected;
    
    public CalendarTableCellRenderer(CalendarTable calendarTable) {
        _calendarTable = calendarTable;
    }
    
    /**
     * Antialiasing applies to everything drawn afterwards. A null date marks a blank cell, which
     * gets only the grey background. Later steps paint over earlier ones, so the day number ends
     * up on top.
     */
    @Override
    public void paintComponent(Graphics g) {
        
        ((Graphics2D) g).setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
        );
                
        paintBackground(g);
        if (_date != null) {
            drawSubroutineGraphics(g);
            drawBarGraph(g);
            drawHolidayGraphics(g);
            drawDayString(g);
        }
    }
    
    @Override
    public CalendarTableCellRenderer getTableCellRendererComponent(
        JTable      table,
        Object      value,
        boolean     isSelected, 
        boolean     hasFocus,
        int         row, 
        int         column
    ) {
        _calendar   = _calendarTable.getCalendar();
        // The value is the date from CalendarTableModel.getValueAt, or null for a cell before the
        // 1st or after the last day of the month.
        _date       = (ShaiCalendar) value;
        initIsSelected(isSelected, row, column);
        return this;
    }
    
    /**
     * Unselected cells that have a date get no fill here, so nothing is painted behind their
     * graphics.
     */
    private void paintBackground(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        if (_date == null) {
            g.setColor(BLANK_CELL_BG_COLOR);
            g.fillRect(0, 0, width, height);
        } else if (_isSelected) {
            g.setColor(SELECTED_CELL_BG_COLOR);
            g.fillRect(0, 0, width, height);
        }
    }
    
    /**
     * Rotates the Graphics about a cell corner so the labels run along the left edge (reading
     * upward) and the right edge (reading downward). Each rotation is undone straight away because
     * the same Graphics draws the bar graph and text that follow.
     */
    private void drawSubroutineGraphics(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        if (_calendar.isRoutineStart(_date)) {
            g.setColor(Color.black);
            g.setFont(SUBROUTINE_TEXT_FONT);
            ((Graphics2D) g).rotate(-Math.PI/2, 0, height);
            // After the -90° turn about (0, height), x runs up the left edge from the bottom
            // corner.
            g.drawString("Routine Start", 2, height);
            ((Graphics2D) g).rotate(Math.PI/2, 0, height);
        }
        if (_calendar.isRoutineEnd(_date)) {
            g.setColor(Color.black);
            g.setFont(SUBROUTINE_TEXT_FONT);
            ((Graphics2D) g).rotate(Math.PI/2, width, 0);
            // After the +90° turn about (width, 0), x runs down the right edge and y runs
            // leftward, so this point lands 20 pixels below the top and 10 pixels in from the
            // right edge.
            g.drawString("Routine End", width + 20, 10);
            ((Graphics2D) g).rotate(-Math.PI/2, width, 0);
        }
    }

    /**
     * With no baseline set, nothing is drawn. A zero baseline means the whole bar is this day, so
     * only today's schedulability matters. Otherwise part of the bar shows a neighbouring day, and
     * the graph appears when any day that contributes to it is schedulable.
     */
    private void drawBarGraph(Graphics g) {
        
        BarGraphCalculations bgCalcs = new BarGraphCalculations();
        if (bgCalcs._dayBaseline == null) {
            return;
        }
        
        if (bgCalcs._dayBaseline == 0) {  
            
            if (bgCalcs._todayIsOn) {
                drawAllBarGraphItemsForToday(g, bgCalcs);
            }
            
        } else {
            
            if (
                bgCalcs._yesterdayIsOn || 
                bgCalcs._todayIsOn || 
                (bgCalcs._negativeBaseline && bgCalcs._tomorrowIsOn)
            ) {
                drawBarGraphItemsForYesterdayAndToday(g, bgCalcs);
            }
            
        }
    }
    
    private void drawHolidayGraphics(Graphics g) {
        if (
            _calendar.isHoliday(_date) || 
            _calendar.isHolidayObserved(_date) ||
            _calendar.isWorkException(_date)
        ) {
            g.setColor(Color.red);
            g.setFont(HOLIDAY_TEXT_FONT);
            String holidayName = null;
             // The name comes from the model's internal work exception for this date when one
             // exists, otherwise from the holiday name; getHolidayTextLines turns a null name into
             // "exception".
             if (_calendar.getModelElement().isInternalWorkException(_date)) {
                WorkException e = _calendar.getModelElement().getInternalWorkException(_date);
                if (e != null) {
                    holidayName = e.getName();
                }
            } else {
                holidayName = _calendar.getHolidayName(_date);
            }
            List<String> textLines = getHolidayTextLines(holidayName, g);
            int lineHeight = 12;
            int neededHeight = textLines.size() * lineHeight;
            // Centres the block of lines vertically, e.g. height 60 with two lines gives 3 +
            // round((60 - 24) / 2) = 21 as the first baseline, then 33.
            int currentY = CELL_Y_OFFSET + Math.round((getHeight() - neededHeight) / 2f);
            int cellWidth = getWidth();
            for (String textLine : textLines) {
                double width = g.getFontMetrics().getStringBounds(textLine, g).getWidth();
                int textWidth = (int) Math.ceil(width);
                // Centres each wrapped line horizontally using its measured width in the current
                // font.
                int x = Math.round((cellWidth - textWidth) / 2f);
                g.drawString(textLine, x, currentY);
                currentY += lineHeight;
            }
        }
    }
    
    private void drawDayString(Graphics g) {
        g.setColor(NUMBER_OF_DAY_COLOR);
        int day = _date.get(Calendar.DAY_OF_MONTH);
        g.setFont(NUMBER_OF_DAY_FONT);
        // y 20 is the text baseline for the 22-point font, placing the number near the top-left
        // corner.
        g.drawString(Integer.toString(day), 5, 20);  
    }
    
    /**
     * JTable reports a rectangular selection (selected rows times selected columns); this turns it
     * into a range that flows through the week rows like selected text. Rows strictly between the
     * first and last selected rows are fully selected. In a multi-row selection, the first row is
     * selected from the anchor or lead column to its end, and the last row from its start to that
     * column. In a single row, only columns between the min and max selected columns count.
     * Example: anchor at row 1 column 4 and lead at row 3 column 2 select row 1 columns 4–6, all
     * of row 2, and row 3 columns 0–2.
     */
    private void initIsSelected(boolean isSelected, int row, int column) {
        
        ListSelectionModel selectionModel = _calendarTable.getSelectionModel();
        int minRow = selectionModel.getMinSelectionIndex();
        int maxRow = selectionModel.getMaxSelectionIndex();
        int anchorRow = selectionModel.getAnchorSelectionIndex();
        int leadRow = selectionModel.getLeadSelectionIndex();
        
        ListSelectionModel colSelectionModel = _calendarTable.getColumnModel().getSelectionModel();
        int minCol = colSelectionModel.getMinSelectionIndex();
        int maxCol = colSelectionModel.getMaxSelectionIndex();
        int leadCol = colSelectionModel.getLeadSelectionIndex();
        int anchorCol = colSelectionModel.getAnchorSelectionIndex();
        
        if (!isSelected) {

            // Cells the table left unselected may still lie inside the range. With nothing
            // selected all indexes are -1, so no row falls between them.
            if (row > minRow && row < maxRow) {
                
                isSelected = true;
                
            } else if (minRow != maxRow) {
                
                // Whichever of anchor and lead sits on the first row bounds the range from the
                // left there; the one on the last row bounds it from the right.
                if (row == anchorRow) {
                    if (anchorRow == minRow && column >= anchorCol) {
                        isSelected = true;
                    }
                    if (anchorRow == maxRow && column <= anchorCol) {
                        isSelected = true;
                    }
                } else if (row == leadRow) {
                    if (leadRow == minRow && column >= leadCol) {
                        isSelected = true;
                    }
                    if (leadRow == maxRow && column <= leadCol) {
                        isSelected = true;
                    }
                }
                
            }
            
        } else {
            
            // Cells the table marked selected are trimmed back to the range by the same rules.
            if (minRow == maxRow) {
                if (column < minCol || column > maxCol) {
                    isSelected = false;
                }
            } else {
                
                if (row == anchorRow) {
                    if (anchorRow == minRow && column < anchorCol) {
                        isSelected = false;
                    }
                    if (anchorRow == maxRow && column > anchorCol) {
                        isSelected = false;
                    }
                } else if (row == leadRow) {
                    if (leadRow == minRow && column < leadCol) {
                        isSelected = false;
                    }
                    if (leadRow == maxRow && column > leadCol) {
                        isSelected = false;
                    }
                }
                
            }
            
        }
        
        _isSelected = isSelected;
        
    }
    
    /**
     * Reports the value computed for the cell configured most recently.
     */
    public boolean isSelected() {
        return _isSelected;
    }
    
    /**
     * Used for a zero baseline: one gray line across the whole bar, all three ticks, today's
     * shifts, and the baseline marker, which initBaselineX clamps to the left edge.
     */
    private void drawAllBarGraphItemsForToday(Graphics g, BarGraphCalculations bgCalcs) {
        g.setColor(Color.gray);
        Rectangle barBounds = bgCalcs._barBounds;
        g.drawLine(
            barBounds.x, 
            barBounds.y, 
            barBounds.x + barBounds.width, 
            barBounds.y
        );
        draw6am(g, bgCalcs._barBounds);
        drawNoon(g, bgCalcs._barBounds);
        draw6pm(g, bgCalcs._barBounds);
        drawShiftBars(g, bgCalcs._shiftDataForToday, barBounds);
        drawDayBaseline(g, bgCalcs);
    }

    /**
     * The baseline splits the bar. With a positive baseline, the part to its left shows
     * yesterday's shifts that ran past midnight, and the rest shows today. With a negative
     * baseline, today fills the part to its left, and the rest shows tomorrow's shifts that start
     * before its midnight.
     */
    private void drawBarGraphItemsForYesterdayAndToday(Graphics g, BarGraphCalculations bgCalcs) {
        
        g.setColor(Color.gray);
        Rectangle barBounds = bgCalcs._barBounds;

        // Draw baselines
        if (bgCalcs._yesterdayIsOn && !bgCalcs._negativeBaseline) {
            g.drawLine(barBounds.x, barBounds.y, bgCalcs._baselineX, barBounds.y);
        }
        if (bgCalcs._todayIsOn) {
            int barWidth = barBounds.x + barBounds.width;
            if (bgCalcs._negativeBaseline && !bgCalcs._tomorrowIsOn) {
                // When tomorrow is not schedulable, the line stops at the baseline: x + width -
                // (width - baselineX) = x + baselineX.
                barWidth -= (barBounds.width - bgCalcs._baselineX);
            }
            g.drawLine(
                (bgCalcs._negativeBaseline ? 0 : bgCalcs._baselineX),
                barBounds.y, 
                barWidth, 
                barBounds.y
            );
        }
        
        // Draw ticks
        if (shouldDrawTimeTick(SIX_AM_IN_SECONDS, bgCalcs)) {
            draw6am(g, bgCalcs._barBounds);
        }
        if (shouldDrawTimeTick(NOON_IN_SECONDS, bgCalcs)) {
            drawNoon(g, bgCalcs._barBounds);
        }
        if (shouldDrawTimeTick(SIX_PM_IN_SECONDS, bgCalcs)) {
            draw6pm(g, bgCalcs._barBounds);
        }
        
        // Draw shifts
        if (bgCalcs._yesterdayIsOn) {
            drawShiftBars(g, bgCalcs._shiftDataForYesterday, barBounds);
        }
        if (bgCalcs._todayIsOn) {
            drawShiftBars(g, bgCalcs._shiftDataForToday, barBounds);
        }
        if (bgCalcs._tomorrowIsOn) {
            drawShiftBars(g, bgCalcs._shiftDataForTomorrow, barBounds);
        }
        
        // Draw baseline marker
        drawDayBaseline(g, bgCalcs);
        
    }
    
    /**
     * Greedy word wrap on spaces: each word is added to the current line while the measured width
     * stays within the cell width minus 4 pixels; otherwise the line is emitted and the word
     * starts a new one. A word wider than the limit is kept whole on its own line. Widths come
     * from the font currently set on g, so the caller sets the holiday font first.
     */
    private List<String> getHolidayTextLines(String holidayName, Graphics g) {
        List<String> textLines = new ArrayList<String>();
        if (holidayName == null) holidayName = "exception";
        StringTokenizer st = new StringTokenizer(holidayName, " ", false);
        String currentStr = "";
        int allowableWidth = getWidth() - 4;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            String possibleStr = 
                (currentStr.length() > 0 ? 
                    currentStr + " " + token : 
                    token
                );
            double width = g.getFontMetrics().getStringBounds(possibleStr, g).getWidth();
            int textWidth = (int) Math.ceil(width);
            if (textWidth > allowableWidth) {
                textLines.add(currentStr);
                currentStr = token;
            } else {
                currentStr = possibleStr;
            }
        }
        textLines.add(currentStr);
        return textLines;
    }
    
    /**
     * Tick positions are fixed fractions of the bar (6:00 at a quarter), independent of the
     * baseline. The label sits one pixel above the 6-pixel tick, shifted left so it roughly
     * centres on it.
     */
    private void draw6am(Graphics g, Rectangle barBounds) {
        
        int lineStartX = Math.round(barBounds.x + barBounds.width * .25f);
        int lineStartY = barBounds.y - 6;
        g.drawLine(
            lineStartX, 
            lineStartY,
            lineStartX,
            barBounds.y
        );
        g.setFont(TIME_TICK_FONT);
        
        int textX = lineStartX - 5;
        int textY = lineStartY - 1;
        g.drawString("6a", textX, textY);
    }
    
    private void drawNoon(Graphics g, Rectangle barBounds) {
        
        // Noon sits at half the bar width; the wider "12p" label is shifted 8 pixels left instead
        // of 5.
        int lineStartX = Math.round(barBounds.x + barBounds.width * .5f);
        int lineStartY = barBounds.y - 6;
        g.drawLine(
            lineStartX, 
            lineStartY, 
            lineStartX, 
            barBounds.y
        );
        g.setFont(TIME_TICK_FONT);
        
        int textX = lineStartX - 8;
        int textY = lineStartY - 1;
        g.drawString("12p", textX, textY);
        
    }
    
    private void draw6pm(Graphics g, Rectangle barBounds) {
        
        // 18:00 sits at three quarters of the bar width.
        int lineStartX = Math.round(barBounds.x + barBounds.width * .75f);
        int lineStartY = barBounds.y - 6;
        g.drawLine(
            lineStartX, 
            lineStartY,
            lineStartX, 
            barBounds.y
        );
        g.setFont(TIME_TICK_FONT);
        
        int textX = lineStartX - 5;
        int textY = lineStartY - 1;
        g.drawString("6p", textX, textY);
        
    }
    
    /**
     * Hours map linearly onto the bar: x = bar.x + bar.width / 24 × hours. For a 96-pixel cell,
     * the bar starts at -1 and is 97 wide, so a shift from 6 to 14 spans x 23 to 56. Fills are at
     * least one pixel wide so zero-length spans still show. Shifts get a full outline; breaks get
     * only top and bottom edges, so no vertical lines cut through the shift.
     */
    private void drawShiftBars(Graphics g, List<ShiftData> sData, Rectangle barBounds) {
        for (ShiftData shiftData : sData) {
            int leftX = (int) Math.round(barBounds.x + barBounds.width / 24d * shiftData._startTime);
            int rightX = (int) Math.round(barBounds.x + barBounds.width / 24d * shiftData.getEndTime());
            int width = rightX - leftX;
            g.setColor(shiftData._color);
            g.fillRect(leftX, barBounds.y, Math.max(1, width), barBounds.height);
            g.setColor(Color.gray);
            
            if (shiftData._drawOutline) {
                g.drawRect(leftX, barBounds.y, width, barBounds.height);
            } else {
                g.drawLine(leftX, barBounds.y, rightX, barBounds.y);
                g.drawLine(leftX, barBounds.y + barBounds.height, rightX, barBounds.y + barBounds.height);
            }
        }
    }
    
    /**
     * The vertical marker runs from tick height down to the bar bottom. It is drawn only when a
     * day on a side of the baseline that the bar uses is schedulable: yesterday or today for a
     * non-negative baseline, today or tomorrow for a negative one.
     */
    private void drawDayBaseline(Graphics g, BarGraphCalculations bgCalcs) {
        g.setColor(BASELINE_LINE_COLOR);
        Rectangle barBounds = bgCalcs._barBounds;
        int lineY = barBounds.y - 6;
        if (
            (!bgCalcs._negativeBaseline && (bgCalcs._yesterdayIsOn || bgCalcs._todayIsOn)) ||
            (bgCalcs._negativeBaseline && (bgCalcs._tomorrowIsOn || bgCalcs._todayIsOn))
        ){
            int baselineX = bgCalcs._baselineX;
            g.drawLine(
                baselineX, 
                lineY,
                baselineX,
                barBounds.y + barBounds.height
            );
        }
    }
    
    /**
     * A tick left of the baseline (baseline later than the tick) lies in yesterday's part and
     * needs yesterday schedulable; one to the right needs today; one exactly on the baseline is
     * always drawn. Example: a baseline of 4h (14400 s) gives a diff of -7200 for 6am, so 6a
     * appears only if today is schedulable. With a negative baseline every diff is negative, so
     * today alone decides.
     */
    private boolean shouldDrawTimeTick(long time, BarGraphCalculations bgCalcs) {
        long diff = bgCalcs._dayBaseline - time;
        return (
            diff == 0 || 
            (diff > 0 && bgCalcs._yesterdayIsOn) ||
            (diff < 0 && bgCalcs._todayIsOn)
        );
    }
    
    /**
     * Built anew for each paint from the renderer's current calendar, date and bounds. If the
     * global baseline is missing, the constructor stops after reading it and leaves every other
     * field unset, which is why drawBarGraph checks _dayBaseline first.
     */
    private class BarGraphCalculations {
        
        private Rectangle   _barBounds;
        /**
         * Baseline position in seconds from the bar's left edge; a negative value counts back from
         * the right end.
         */
        private Long        _dayBaseline;
        private int         _baselineX;
        private boolean     _todayIsOn;
        private boolean     _negativeBaseline = false;
        private ShaiCalendar  _yesterday;
        private boolean     _yesterdayIsOn;
        private boolean     _tomorrowIsOn = false;
        
        private List<ShiftData> _shiftDataForYesterday = new ArrayList<ShiftData>();
        private List<ShiftData> _shiftDataForToday = new ArrayList<ShiftData>();
        private List<ShiftData> _shiftDataForTomorrow = new ArrayList<ShiftData>();
        
        private BarGraphCalculations() {

            initDayBaseline();
            if (_dayBaseline == null) {
                return;
            }
            initBarBounds();
            initBaselineX();
            
            _todayIsOn = _calendar.isSchedulable(_date);
            
            initYesterday();
            _yesterdayIsOn = _calendar.isSchedulable(_yesterday);
            
            if (_todayIsOn) {
                addShiftData(true, true, _date, _shiftDataForToday);
            }
            if (_yesterdayIsOn) {
                addShiftData(false, true, _yesterday, _shiftDataForYesterday);
            }
            
            // Only a negative baseline puts part of tomorrow on this bar, so tomorrow is looked up
            // only then.
            if (_negativeBaseline) {
                ShaiCalendar tomorrow = _date.getRelativeDay(1, true);
                _tomorrowIsOn = _calendar.isSchedulable(tomorrow);
                if (_tomorrowIsOn) {
                    addShiftData(true, false, tomorrow, _shiftDataForTomorrow);
                }
            }

        }
        
        private void initDayBaseline() {
            
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            Long baseline = (Long) dataModel.getGlobalValue("calendarBaseline");
            _dayBaseline = baseline;

        }
        
        /**
         * The bar takes the bottom 15% of the cell, e.g. a 60-pixel-high cell gives y 51 and
         * height 9.
         */
        private void initBarBounds() {
            Rectangle cellBounds = getBounds();
            int x = -1; // -1 and +1 are used to draw to edges of cell
            int y = Math.round(cellBounds.height * .85f);
            int width = cellBounds.width + 1;
            int height = cellBounds.height - y;
            _barBounds = new Rectangle(x, y, width, height);
        }
        
        /**
         * Converts seconds to a fraction of a day. A negative value wraps to the same point
         * counted from the right, e.g. -7200 s → -1/12 → 11/12, and sets _negativeBaseline. The x
         * is then clamped between 0 and the cell width minus 1, so the marker stays inside the
         * cell.
         */
        private void initBaselineX() {
            float dayBaseline = (float) _dayBaseline.longValue() / SECONDS_IN_DAY;
            if (dayBaseline < 0) {
                dayBaseline = (1 + dayBaseline);
                _negativeBaseline = true;
            }
            _baselineX = Math.round(_barBounds.x + _barBounds.width * dayBaseline);
            int minX = _barBounds.x + 1;
            if (_baselineX < minX) {
                _baselineX = minX;
            } else {
                int maxX = _barBounds.width - 2;
                if (_baselineX > maxX) {
                    _baselineX = maxX;
                }
            }
        }
        
        /**
         * Steps back one day with java.util.Calendar, so month and year boundaries roll over.
         */
        private void initYesterday() {
            Calendar cal = Calendar.getInstance();
            cal.setTime(_date.getTime());
            cal.add(Calendar.DATE, -1);
            _yesterday = new ShaiCalendar(cal.getTime());
        }
        
        /**
         * A work exception for the date replaces its normal daily routine.
         */
        private DailyRoutine getRoutine(ShaiCalendar date) {
            DailyRoutine workException = _calendar.getWorkException(date);
            if (workException != null) return workException;
            return _calendar.getDailyRoutine(date);
        }
        
        /**
         * Adds each shift of the date's routine, in the colour ShiftHoursWidget gives its index,
         * followed by its breaks in the overlay colour without an outline. The flags choose which
         * part of the routine relative to the 0–24 hour day is kept.
         */
        private void addShiftData(
            boolean     includeDataBeforeDayBreak,
            boolean     includeDataAfterDayBreak,
            ShaiCalendar  date,
            List<ShiftData> listToUpdate
        ) {
            DailyRoutine routine = getRoutine(date);
            List<DailyRoutine.Shift> shifts = routine.getShifts();
            for (int index = 0; index < shifts.size(); index++) {
                DailyRoutine.Shift shift = shifts.get(index);
                addShiftData(
                    shift, 
                    ShiftHoursWidget.getColorForShift(index), 
                    true,
                    includeDataBeforeDayBreak, 
                    includeDataAfterDayBreak, 
                    listToUpdate
                );
                for (DailyRoutine.ShiftBreak shiftBreak : shift.getBreaks()) {
                    addShiftData(
                        shiftBreak, 
                        SHIFT_BREAK_OVERLAY_COLOR, 
                        false,
                        includeDataBeforeDayBreak, 
                        includeDataAfterDayBreak, 
                        listToUpdate
                    );
                }
            }
        }
        
        /**
         * Start and duration are hours from the date's midnight, and a span matching no case is
         * not added. For tomorrow, a span at -2h lasting 3h is stored as 22h + 3h.
         */
        private void addShiftData(
            DailyRoutine.Span shift,
            Color           color, 
            boolean         outline,
            boolean         includeDataBeforeDayBreak,
            boolean         includeDataAfterDayBreak,
            List<ShiftData> listToUpdate
        ) {
            double startTime = shift.getStart();
            double length = shift.getDuration();
            boolean includeData = false;
            // Today's data is clipped at 24h. Yesterday's data keeps only spans starting at 24h or
            // later, shifted back by 24. Tomorrow's data keeps only spans starting before 0,
            // shifted forward by 24. For yesterday, a span crossing 24h keeps only its
            // tail after midnight, for example 22h + 4h becomes 0h + 2h.
            if (includeDataBeforeDayBreak && includeDataAfterDayBreak) {
                includeData = true;
                if (startTime + length > 24) length = 24 - startTime;
            } else if (
                startTime >= 24 && includeDataAfterDayBreak ||
                startTime < 0 && includeDataBeforeDayBreak
            ) {
                startTime = (startTime >= 24 ? startTime - 24 : 24 + startTime);
                includeData = true;
            } else if (includeDataAfterDayBreak && startTime + length > 24) {
                length = startTime + length - 24;
                startTime = 0;
                includeData = true;
            }
            if (includeData) {
                listToUpdate.add(new ShiftData(startTime, length, color, outline));
            }
        }
        
    }
    
    /**
     * One span to draw, in hours on the bar's 0–24 scale, with its fill colour and whether
     * drawShiftBars outlines it.
     */
    private class ShiftData {
        
        private final double    _startTime;
        private final double    _length;
        private final Color     _color;
        private final boolean   _drawOutline;
        
        private ShiftData(double startTime, double length, Color color, boolean drawOutline) {
            this._startTime     = startTime;
            this._length        = length;
            this._color         = color;
            this._drawOutline   = drawOutline;
        }
        
        private double getEndTime() {
            return _startTime + _length;
        }
        
    }
    
}
