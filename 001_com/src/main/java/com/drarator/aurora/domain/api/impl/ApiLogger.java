package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.domain.api.helpers.ResourceUseProfile;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 *
 * This class provides the logging for an Aurora API session.  All methods in the
 * API call into ApiLogger to record the behavior of the user interaction with
 * the API.  The messages are timestamped and capture all of the method inputs
 * and outputs to ensure the same behavior can be replicated.
 *
 */
public class ApiLogger {

    private static PrintWriter _out;

    private static boolean _showShortProfiles;      // Should profiles be shown in full or in a short format (if supported)

    /**
     * ApiLogParser's date pattern depends on this format; changing it stops dates from being
     * recognised.
     */
    public static String _dateFormat = "yyyy:MM:dd:HH:mm:ss z";

    private static long _startTime = 0;

    // This format displays at least 6 digits, without grouping
    private static NumberFormat _longFormat = NumberFormat.getIntegerInstance();

    static {
        _longFormat.setMinimumIntegerDigits(6);
        _longFormat.setGroupingUsed(false);
    }

    /**
     * Opens the given file as the output log
     * @param filename
     * @throws IOException 
     */
    public static void open(String filename) throws IOException {
        // Replaces any writer already open without closing it.
        _out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
    }

    /**
     * This method can be used if the user wants to specify their own output stream
     * for where they want logs to be written
     * @param pw    Writer where the logs will go
     */
    public static void attach(PrintWriter pw) {
        _out = pw;
    }

    /**
     * This will switch profile logging from long form to short form, reducing the
     * overall size of the log file when profiles are given
     */
    public static void setShowShortProfiles(boolean b) {
        _showShortProfiles = b;
    }

    /**
     * Whether or not profiles will be shown in short form
     */
    public static boolean isShowShortProfiles() {
        return _showShortProfiles;
    }

    /**
     * Formats the given date using the logger's date format
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(_dateFormat);
        return dateFormat.format(date);
    }

    /**
     * Takes in a map, forms a buffer, and returns that buffer in string form
     */
    public static String formatMap(Map<?, ?> map) {
        StringBuilder buf = new StringBuilder();
        buf.append("Map[ ");

        int count = 0;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            buf.append(entry.getKey());
            buf.append(" = ");

            buf.append(convertToString(entry.getValue()));

            // Separators are based on map size, so an empty map prints "Map[  ]".
            if (count < map.size()-1) {
                buf.append(", ");
            }

            count++;
        }

        buf.append(" ]");
        return buf.toString();
    }

    /**
     * Converts the given parameter to a string representation
     */
    private static String convertToString(Object param) {
        if (param == null) {
            return "null";
        }

        if (param instanceof String) {
            // No escaping is done, so a string containing quotes produces a log line the parser
            // cannot turn into valid Java.
            return new StringBuilder().append("\"").append(param).append("\"").toString();
        }

        // if we're reducing profile sizes and this is a ResourceUseProfile object
        // use its short string form
        if (param instanceof ResourceUseProfile && isShowShortProfiles()) {
            ResourceUseProfile profile = (ResourceUseProfile) param;
            return profile.toShortString();
        }

        // if we have a date object format this appropriately
        if (param instanceof Date) {
            return formatDate((Date) param);
        }

        // if we have a map call the format map method to format it that way
        if (param instanceof Map) {
            return formatMap((Map) param);
        }
        return param.toString();
    }

    /**
     * Logs the passed in method call, with its input parameters appended to
     * output stream.
     *
     * This adds the name of the method followed by '(' and then the
     * parameters, separated by a comma and space, then ending with ')'
     * followed by a newline.  It is expected that the method name will be
     * the simple name and not the fully-qualified name, and it must not
     * include the parenthesis, etc.
     *
     * The last parameter in the vararg param is the return value of the call.
     * If it is not null it is written after the parameter list enclosed in
     * " [ " and " ]", which makes it easy to see this is the return value
     * and not another parameter.
     *
     * @param method Name of method
     * @param params Input parameters, followed by the return value
     */
    public static void methodCall(String method, Object... params) {

        // Logging is a no-op until open() or attach() has been called.
        if (_out == null) return;
        
        StringBuilder buf = new StringBuilder();

        buf.append(getTimeStamp());
        
        buf.append(new StringBuilder().append(" ").append(method).append("( ").toString());

        // The last element is the return value, so with one element no arguments are written, and
        // with zero nothing but "( )" is written.
        for (int i = 0; i < params.length - 1; i++) {
            buf.append(convertToString(params[i]));
            if (i < params.length - 2) {
                buf.append(", ");
            }
        }

        buf.append(" )");

        // if we have a return parameter, send it on through as the return value
        if (params.length > 0 && params[params.length-1] != null) {
            buf.append(new StringBuilder().append(" [ ").append(convertToString(params[params.length-1])).append(" ]").toString());
        }

        _out.println(buf.toString());
        // Flushed after every line so the log stays complete if the process stops without
        // closeLog().
        _out.flush();
    }

    /**
     * Writes a timestamped free-form message to the log
     * @param message   Message to be displayed in log stream
     */
    public static void message(String message) {
        if (_out == null) return;

        _out.println(getTimeStamp() + " " + message);
        _out.flush();
    }

    /**
     * A convenience method that writes the current time, method call, and parameter list
     * to the log, indented with a tab, to record a response on the Aurora side.
     */
    public static void auroraResponse(String method, Object... params) {
        if (_out == null) return;

        StringBuilder buf = new StringBuilder();

        buf.append(getTimeStamp());

        // The tab after the timestamp keeps these lines from matching the parser's timestamp
        // pattern, so they are skipped when generating code.
        buf.append("\t");
        buf.append(new StringBuilder().append(" ").append(method).append("( ").toString());

        for (int i = 0; i < params.length; i++) {
            buf.append(convertToString(params[i]));
            if (i < params.length - 1) {
                buf.append(", ");
            }
        }

        buf.append(" )");
        
        _out.println(buf.toString());
        _out.flush();
    }

    /**
     * Returns the milliseconds since the start time, with at least 6 digits
     * @return  Timestamp that ApiLogParser recognises
     */
    private static String getTimeStamp() {
        return _longFormat.format(System.currentTimeMillis() - _startTime);
    }

    /**
     * Resets the start time to the current system time
     */
    public static void resetTime() {
        _startTime = System.currentTimeMillis();
    }

    /**
     * This method should be called once the API is done.
     */
    public static void closeLog() {
        if (_out != null) {
            // _out is not cleared, so logging after this goes to a closed writer.
            _out.close();
        }
    }

}
