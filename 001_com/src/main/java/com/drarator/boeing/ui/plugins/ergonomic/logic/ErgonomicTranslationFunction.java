/*
 * Translation functions map a date into a period counted from a start date, and give a capacity
 * multiplier equal to the period's length in days. The daily function returns dates unchanged with
 * a multiplier of 1, while the weekly, monthly and yearly functions use fixed periods of 7, 30 and
 * 365 days. FUNCTIONS holds one instance of each, and toString supplies the display names.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Date;

public interface ErgonomicTranslationFunction {
    /**
     * 86,400,000 ms; the int product fits before it is widened to long.
     */
    public static final long MS_IN_DAY = 1000 * 60 * 60 * 24;

    public static abstract class AbstractTranslationFunction extends
            HibernateRoot implements ErgonomicTranslationFunction {
        private static final long serialVersionUID = 1L;

        /**
         * The period length in days, used both as the divisor in findRelativeDate and as the
         * capacity multiplier.
         */
        private final int _numberOfDays;

        public AbstractTranslationFunction(int numberOfDays) {
            _numberOfDays = numberOfDays;
        }

        public Date findRelativeDate(Date startDate, Date date) {
            ShaiCalendar startCal = new ShaiCalendar(startDate);
            ShaiCalendar cal = new ShaiCalendar(date);

            long ms = cal.getMilliDifference(startCal);
            // Counts whole elapsed periods (the name says week, but the value is a period index).
            // The int days are widened by the long MS_IN_DAY, so the product does not overflow.
            long week = ms / (_numberOfDays * MS_IN_DAY);
            // The time of day inside the date, which is kept in the result.
            long inDay = ms % MS_IN_DAY;

            // Period n maps to day n after the start, at the same time of day. Example (weekly): a
            // date 9 days 3 hours after the start gives a period index of 1 and an in-day offset
            // of 3h, so the result is the start plus 1 day 3h.
            cal = startCal.getRelativeDayFromMilli(week * MS_IN_DAY + inDay, true);

            return cal.getTime();
        }

        @Override
        public int getCapacityMultiplier() {
            // Monthly returns 30, so an assignment group's cross-reference capacity becomes 30
            // times the resource maximum.
            return _numberOfDays;
        }
    }

    public static class DailyTranslationFunction extends HibernateRoot implements ErgonomicTranslationFunction {
        private static final long serialVersionUID = -7913119734003589855L;

        public Date findRelativeDate(Date startDate, Date date) {
            // The date is returned unchanged; startDate is ignored.
            return date;
        }

        @Override
        public int getCapacityMultiplier() {
            return 1;
        }

        @Override
        public String toString() {
            return "Daily";
        }
    }

    public static class WeeklyTranslationFunction extends
            AbstractTranslationFunction {
        private static final long serialVersionUID = -3530905242899917127L;

        public WeeklyTranslationFunction() {
            super(7);
        }

        @Override
        public String toString() {
            return "Weekly";
        }
    }

    public static class MonthlyTranslationFunction extends
            AbstractTranslationFunction {
        private static final long serialVersionUID = 814144445366242129L;

        public MonthlyTranslationFunction() {
            super(30);
        }

        @Override
        public String toString() {
            return "Monthly";
        }
    }

    public static class YearlyTranslationFunction extends
            AbstractTranslationFunction {
        private static final long serialVersionUID = -7347517161834962810L;

        public YearlyTranslationFunction() {
            super(365);
        }

        @Override
        public String toString() {
            return "Yearly";
        }
    }

    /**
     * Shared instances in the order Daily, Weekly, Monthly, Yearly.
     */
    public static final ErgonomicTranslationFunction[] FUNCTIONS = new ErgonomicTranslationFunction[] {
            new DailyTranslationFunction(), new WeeklyTranslationFunction(),
            new MonthlyTranslationFunction(), new YearlyTranslationFunction() };

    public Long getId();

    public void setId(Long id);

    public int getCapacityMultiplier();

    public Date findRelativeDate(Date startDate, Date date);
}
