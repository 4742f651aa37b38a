/*
 * Loads a timing configuration file, summarises the day patterns and blackout periods it parsed,
 * and turns them into a DateTimeTimerManager. A null parent window means no GUI: the file must
 * then be named, and problems go to the console instead of dialogs. With a window, the user picks
 * the file when none is given and must confirm the summary before anything is built. The
 * dispatcher overload sends the result as a ResetTimingInfoMsg for the named task; a null result
 * sends nothing.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.timer.DateTimeTimerManager;
import com.drarator.aurora.util.timer.TimeConfigReader;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TimingConfigurationReloadHelper {
    /**
     * One reader serves every call, so each import reads its results from this shared instance
     * right after importFile.
     */
    TimeConfigReader _fileHelper = new TimeConfigReader();

    /**
     * An IOException, such as one from resolving the chosen file's path, is printed and no message
     * is sent.
     */
    public void tryLoadTimingInfo(
        Dispatcher dispatcher, 
        Window parentWindow,
        String category, 
        String filename) {
        try {
            DateTimeTimerManager newTimingInfo = tryLoadTimingInfo(filename, parentWindow);
            if (newTimingInfo != null) {
                // ask controller to set this info
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("task name", category);
                data.put("timing info", newTimingInfo);
                AuroraMessage msg = new AuroraMessage(
                        "ResetTimingInfoMsg", data);
                // Handed straight to the dispatcher with the task name and the new manager.
                dispatcher.acceptMsg(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
    }
    
    public DateTimeTimerManager tryLoadTimingInfo(
            String filename, 
            Window parentWindow) 
        throws IOException
    {
        if (filename == null) {
            // Without a file name and without a window there is no way to choose a file, so it
            // only warns.
            if (parentWindow == null) {
                System.out.println(
                    "WARNING: tried to auto-load timing configuration file, but no file specified");
                return null;
            }
            // The chooser starts in the relative auto_run_configurations directory; cancelling
            // returns null.
            JFileChooser fc = new JFileChooser("auto_run_configurations");
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (fc.showOpenDialog(parentWindow) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            // Resolving the canonical path can throw the IOException the caller catches.
            filename = fc.getSelectedFile().getCanonicalPath();
        } else {
            // A bare file name with no path separator is looked up in auto_run_configurations,
            // joined with the platform's path separator.
            if (!filename.contains("/") && !filename.contains("\\")) {
                // contains neither forward slashes (/) nor backslashes (\), meaning
                // it doesn't contain local path info. assume default
                filename = "auto_run_configurations" + File.separator + filename;
            }
        }
        // A failed import stops here with a dialog or a console line, depending on whether a
        // window exists.
        if (!_fileHelper.importFile(filename)) {
            if (parentWindow != null) {
                JOptionPane.showMessageDialog(
                        parentWindow, 
                        "File " + filename + " does not exist, or is not readable.");
            } else {                
                System.out.println(
                        "File " + filename + " does not exist, or is not readable.");
            }
            return null;
        }
        // Any warning text from the reader counts as errors; it is shown first and changes the
        // dialog title, but does not by itself stop the replacement.
        String warningOutput = _fileHelper.getOutput().toString();
        boolean hasErrors = warningOutput.length() > 0;
        List<TimeConfigReader.DayTimingInfo> dayInfo = _fileHelper.getDayInfo();
        List<TimeConfigReader.BlackoutPeriod> blackouts = _fileHelper.getBlackouts();
        StringBuilder fullOutput = new StringBuilder();
        if (hasErrors) {
            fullOutput.append("Problems parsing file:\n");
            fullOutput.append(warningOutput);
            fullOutput.append("\n");
            fullOutput.append("---------------------------------------------------------------\n");
            fullOutput.append("\n");
        }
        // The question is only added when a dialog will ask it.
        if (parentWindow != null) {
            fullOutput.append(
                "Do you want to proceed with the replacement?\n\n");
        }
        fullOutput.append("Standard pattern:\n");
        // Each section prints its entries or a tab-indented None, so an empty file still shows
        // both headings.
        if (dayInfo.size() != 0) {
            for (TimeConfigReader.DayTimingInfo day : dayInfo) {
                fullOutput.append(day.toString());
            }
            fullOutput.append("\n");
        } else {
            // no standard timing info specified
            fullOutput.append("\tNone\n");
        }
        fullOutput.append("Blackout periods:\n");
        if (blackouts.size() != 0) {
            for (TimeConfigReader.BlackoutPeriod blackout : blackouts) {
                fullOutput.append(blackout);
                fullOutput.append("\n");
            }
        } else {
            // no blackout periods specified
            fullOutput.append("\tNone\n");
        }
        // The summary is always printed to the console, with or without a window.
        System.out.println(fullOutput);
        
        // no parent -- taken to mean GUI-less operation
        if ((parentWindow != null) && 
                (!confirmReplacementWithUser(
                        parentWindow, 
                        (hasErrors ? 
                            "Verify Replacement In Spite of Errors" :
                            "Verify Replacement"), 
                        fullOutput.toString()))) 
        {
            // user declared this is probably bad
            return null;
        }
        // Reached without a window, or after the user confirms.
        System.out.println("Replacing timing information...");
        DateTimeTimerManager newTimeManager = 
            buildDateTimeManager(dayInfo, blackouts);
        return newTimeManager;
    }

    protected boolean confirmReplacementWithUser(
            Window window, 
            String title, 
            String message)
    {
        // Shows the summary as wrapping text, 70 columns wide, inside a scroll pane.
        JTextArea textArea = GuiUtil.getMultilineLabelComponent(message);
        textArea.setColumns(70);
        textArea.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // Messages under 10000 characters are capped at 500 pixels high, so a summary 1200 pixels
        // tall scrolls inside a 500-pixel view; longer ones keep the scroll pane's own preferred
        // size.
        if (message.length() < 10000) {
            Dimension d = scrollPane.getPreferredSize();
            Dimension preferredSize = new Dimension(
                    d.width, 
                    Math.min(d.height, 500));  
            scrollPane.setPreferredSize(preferredSize);
        }
        int result = JOptionPane.showConfirmDialog(
                window, 
                scrollPane, 
                title, 
                JOptionPane.YES_NO_OPTION);
        // Only Yes or OK confirms; No or closing the dialog declines.
        if (result != JOptionPane.YES_OPTION &&
            result != JOptionPane.OK_OPTION) 
        {
            // doesn't seem like a good idea to the user
            return false;
        }        
        return true;
    }

    /**
     * Builds a timer manager from the parsed day patterns and blackout periods.
     */
    protected DateTimeTimerManager buildDateTimeManager(
            List<TimeConfigReader.DayTimingInfo> dayInfo, 
            List<TimeConfigReader.BlackoutPeriod> blackouts) 
    {
        // Each parsed day pattern becomes a list of time-of-day frequency helpers set for every
        // day it names, and each blackout becomes an exception.
        DateTimeTimerManager newTimeManager = new DateTimeTimerManager();
        for (TimeConfigReader.DayTimingInfo day : dayInfo) {
            // build a list for this day
            List<DateTimeTimerManager.TimeOfDayFrequencyHelper> freqHelpers = 
                new ArrayList<DateTimeTimerManager.TimeOfDayFrequencyHelper>();
            for (TimeConfigReader.HourRangeTimingInfo freqInfo : day.getTimingInfo()) {
                // Start and end are multiplied by 60 and rounded to whole minutes: 7.5 gives 450
                // and 17.25 gives 1035.
                int startMinutes = (int) Math.round(freqInfo.getStartHhMm() * 60.0);
                int endMinutes = (int) Math.round(freqInfo.getEndHhMm() * 60.0);
                // The frequency is multiplied by 60000, so 15 becomes 900000 milliseconds.
                long frequency = freqInfo.getFrequency() * 60 * 1000; // convert to ms 
                DateTimeTimerManager.TimeOfDayFrequencyHelper freqHelper = 
                    new DateTimeTimerManager.TimeOfDayFrequencyHelper(
                            startMinutes,
                            endMinutes,
                            frequency);
                freqHelpers.add(freqHelper);
            }
            // add this info to all applicable days
            for (Integer dayId : day.getDays()) {
                // The same list object is given to every day this pattern names; a later pattern
                // naming the same day id calls setFrequencyInfoForDay for it again.
                newTimeManager.setFrequencyInfoForDay(
                        dayId,
                        freqHelpers);
            }
        }
        for (TimeConfigReader.BlackoutPeriod blackout : blackouts) {
            // Blackout start and end are passed through getTime() with a third argument of false,
            // then added as an exception.
            DateTimeTimerManager.DateBasedFrequencyHelper translatedBlackout = 
                new DateTimeTimerManager.DateBasedFrequencyHelper(
                        blackout.getStart().getTime(), 
                        blackout.getEnd().getTime(), 
                        false);
            newTimeManager.addException(translatedBlackout);
        }
        return newTimeManager;
    }
}
