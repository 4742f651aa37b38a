/*
 * Formats and parses dates through a SimpleDateFormat held per thread, so each thread lazily
 * builds its own instance from the stored pattern. Each thread has two formatters: one for the
 * given pattern and one for a day-first variant derived from it. setUseEuropeanFormat chooses
 * which of them format, parse, getCalendar and getTimeZone use. The calendar and time-zone setters
 * update both formatters, but only those of the calling thread, and only the pattern is
 * externalized.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wraps a SimpleDateFormat to be threadsafe by using ThreadLocals.
 */
public class SafeSimpleDateFormat extends DateFormat implements BackedByStringPattern, Externalizable {

    private static final long serialVersionUID = -1580201362383176810L;

    private String _pattern;

    private String _patternEuropean; // day-first variant of _pattern

    /**
     * Built on the first get() in each thread, so _pattern must already be set, by the constructor
     * or by readExternal, before first use.
     */
    private final ThreadLocal<SimpleDateFormat> _realFmt = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(_pattern);
        }
    };

    private final ThreadLocal<SimpleDateFormat> _realFmtEuropean = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(_patternEuropean);
        }
    };

    /**
     * Not held per thread: switching it affects every thread using this instance, while each
     * thread still reads its own formatter.
     */
    private ThreadLocal<SimpleDateFormat> _activeRealFmt = _realFmt;

    /**
     * Public no-arg constructor required by Externalizable; the pattern stays unset until
     * readExternal fills it.
     */
    public SafeSimpleDateFormat() {
        super();
    }

    public SafeSimpleDateFormat(String pattern) {
        super();
        _pattern = pattern;
        _patternEuropean = dayFirstPattern(pattern);
    }

    /**
     * Swaps only a leading MM/dd/, so MM/dd/yyyy HH:mm becomes dd/MM/yyyy HH:mm. Any other
     * pattern, such as yyyy-MM-dd, is returned unchanged, and then both formatters behave alike.
     */
    private static String dayFirstPattern(String pattern) {
        String prefix = "MM/dd/";
        if (pattern.startsWith(prefix)) {
            return "dd/MM/" + pattern.substring(prefix.length());
        }
        return pattern;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        return _activeRealFmt.get().format(date, toAppendTo, fieldPosition);
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        return _activeRealFmt.get().parse(source, pos);
    }

    /**
     * Returns the configured pattern even while the day-first variant is active.
     */
    public String toPattern() {
        return _pattern;
    }

    @Override
    public void readExternal(ObjectInput ins) throws ClassNotFoundException, IOException {
        // Only _pattern is stored; the day-first pattern is derived from it as in the constructor.
        _pattern = (String) ins.readObject();
        _patternEuropean = _pattern == null ? null : dayFirstPattern(_pattern);
    }

    @Override
    public void writeExternal(ObjectOutput outs) throws IOException {
        outs.writeObject(_pattern);
    }

    /**
     * Only the calling thread's two formatters change; a formatter created later in another thread
     * starts from SimpleDateFormat defaults.
     */
    @Override
    public void setCalendar(Calendar newCalendar) {
        _realFmt.get().setCalendar(newCalendar);
        _realFmtEuropean.get().setCalendar(newCalendar);
    }

    @Override
    public Calendar getCalendar() {
        return _activeRealFmt.get().getCalendar();
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        _realFmt.get().setTimeZone(zone);
        _realFmtEuropean.get().setTimeZone(zone);
    }

    @Override
    public TimeZone getTimeZone() {
        return _activeRealFmt.get().getTimeZone();
    }

    public String toString() {
        return _realFmt.get().toString();
    }

    /**
     * Equality and toString go through this thread's primary formatter whatever variant is active,
     * so an instance can equal a plain SimpleDateFormat with the same settings.
     */
    public boolean equals(Object o) {
        if (o instanceof SafeSimpleDateFormat) {
            SafeSimpleDateFormat other = (SafeSimpleDateFormat) o;
            return _realFmt.get().equals(other._realFmt.get());
        } else {
            return _realFmt.get().equals(o);
        }
    }

    public int hashCode() {
        // These are risky, point is to make it test as equal to a regular SimpleDateFormat
        return _realFmt.get().hashCode();
    }

    /**
     * Switches between the configured pattern and its day-first variant
     */
    public void setUseEuropeanFormat(boolean useEuropeanFormat) {
        _activeRealFmt = useEuropeanFormat ? _realFmtEuropean : _realFmt;
    }

}
