/*
 * Records messages for one import, export, update or optimize run. Each line goes to a shared
 * writer, and errors, warnings and summaries are collected in static lists that every instance
 * shares. A logger built with a file name opens a timestamped file under logs/ and echoes each
 * line to the console; the type-only constructor writes to System.out instead. Because the writer
 * is static, the logger constructed last is the one every instance writes to. The show methods
 * turn the collected lists into numbered text, send a DisplayWarning message carrying it, and then
 * clear the lists they showed, so each entry is shown once.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportLogger {

    /**
     * The action word starts log file names and appears in the console heading printed by
     * showMessages.
     */
    public enum  ConversionType {
        IMPORT("Import"), EXPORT("Export"), UPDATE("Update"), OPTIMIZE("Optimize");

        private final String  action;


        private ConversionType(String action){

            this.action = action;
        }

        public String getAction(){
            return action;
        }

    }
    /**
     * Relative to the working directory; the file constructor creates the directory when it is
     * missing.
     */
    protected static final String logDir = "logs/";

    /**
     * Static, so each constructor replaces the writer for every instance; it stays null until one
     * is opened.
     */
    protected static PrintWriter log;

    protected static final SimpleDateFormat interiorDateFormat = new SimpleDateFormat("yyyy MM/dd HH:mm:ss");

    /**
     * Shared by all instances and cleared only by the show methods; copy-on-write lets iteration
     * run over a snapshot while other threads add entries.
     */
    protected static final CopyOnWriteArrayList<String> errorList = new CopyOnWriteArrayList<>();
    protected static final CopyOnWriteArrayList<String> warningList= new CopyOnWriteArrayList<>();
    protected static final CopyOnWriteArrayList<String> summaryList= new CopyOnWriteArrayList<>();

    /**
     * Window width and height put into the dialog request built by showAllMessages.
     */
    public static final int WIDTH = 1000;
    public static final int HEIGHT = 600;

    protected String origFileName;

    protected final ConversionType type;

    protected boolean usingSystemOut;

    private PrintWriter fileLog; // the file writer opened by this instance, if any

    protected boolean writeMessages = true; // whether message() output is written

    public ImportLogger(ConversionType type){
        this.type = type;
        usingSystemOut = true;
        // Replaces the shared writer; fileLog stays null for this instance, so close() does
        // nothing for it.
        log = new PrintWriter(System.out);
    }

    public ImportLogger(String filename, ConversionType type) {
        this.type = type;
        usingSystemOut = false;
        try{

            // this format keeps file names sortable in chronological order
            SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            Date currTime = new Date();
            File tempFile = new File( filename );
            origFileName = tempFile.getName();
            // Uses the first dot, so "a.b.csv" becomes "a"; a leading dot gives index 0, which
            // keeps the whole name, e.g. ".cfg".
            int extIndex = origFileName.indexOf(".");
            // strip the extension and build the log file name
            filename = origFileName.substring(0, extIndex > 0 ? extIndex : origFileName.length());
            // For IMPORT and "data/input.csv" this yields "Import_input_<timestamp>.txt".
            filename = type.getAction() + "_" + filename + "_" + fileDateFormat.format(currTime) + ".txt";

            String fullPath = logDir + filename;
            File file = new File(fullPath);
            if(!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // false truncates an existing file of the same name rather than appending to it.
            log = new PrintWriter(new FileWriter(fullPath, false));
            fileLog = log;
            // write the creation time as the first entry
            write(interiorDateFormat.format(currTime));
        }
        catch( Throwable th ) {
            // On failure the shared writer keeps whatever it held before, which may be another
            // instance's writer or null.
            System.err.println( "ERROR: Logger unable to open " + filename + " for writing." );
        }

        // PrintWriter swallows IO errors, so checkError is the only way to notice them here.
        if( log != null && log.checkError() ) {
            System.err.println( "ERROR: Logger unable to open " + filename + " for writing." );
        }

        System.out.println( "Log file '" + filename + "' opened." );

    }

    public void close() {
        // Only the writer this instance opened is closed; a console-backed logger has nothing to
        // close.
        if( fileLog == null ) return;
        fileLog.close();
        if( fileLog.checkError() ) {
            System.err.println( "ERROR: Logger unable to close logfile." );
        } else {
            System.out.println( "Log file closed." );
        }
    }

    public void setWriteMessages(boolean writeMessages) {
        this.writeMessages = writeMessages;
    }

    /**
     * The trace is written to the log and stderr and flushed before the central handler runs, so
     * the log already holds it if the handler throws.
     */
    public void exception(Throwable exc ) {
        writeException( exc );
        flush();

        // then use central exception handler to log it more thoroughly
        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(exc);
    }

    protected void writeException( Throwable exc ) {
        try {
            if( log != null ) {
                exc.printStackTrace( log );
            }
            exc.printStackTrace();
        } catch( Throwable e ) {
            System.err.println( "ERROR: Logger.writeException(): " + e );
        }
    }

    protected void flush() {
        if( log == null ) return;
        try {
            log.flush();
        } catch( Throwable exc ) {
            System.err.println( "ERROR: Logger.flush(): " + exc );
        }
    }

    /**
     * Failures are reported on stderr rather than propagated, so a logging problem does not
     * interrupt the caller.
     */
    protected void write( String msg ) {
        if( log == null ) return;
        try {
            log.println( msg );

            // echo to the console when logging to a file
            if(!usingSystemOut )
                System.out.println( msg );

            if( log.checkError() ) {
                System.err.println( "ERROR: Logger unable to write to log file: " + msg );
            }
        } catch( Throwable exc ) {
            System.err.println( "ERROR: Logger.write(): " + exc );
        }
    }

    /**
     * Each entry becomes "PREFIX: text" in the log, while the bare text goes to the list; the
     * single flush after the loop runs even for an empty list.
     */
    protected void log( String prefix, List<String> msgs, CopyOnWriteArrayList<String> list ){

        for(String s : msgs) {
            write( String.format( "%s: %s",  prefix, s ));
            list.add(s);
        }
        flush();
    }

    public void error(String msg){

        error(Arrays.asList(msg));
    }

    public void error(List<String> msgs){

        log("ERROR", msgs, errorList);

    }

    public void warning(String msg){

        warning(Arrays.asList(msg));
    }

    public void warning(List<String> msgs){

        log("WARNING", msgs, warningList);

    }

    public void summary(String msg){

        log("SUMMARY", Arrays.asList(msg), summaryList);

    }

    /**
     * Unlike errors and warnings, plain messages are kept in no list, so they never appear in the
     * dialogs.
     */
    public void message( String msg ) {
        if(writeMessages)
            write( msg );
    }

    public void showSummaryMessages(){

        showMessages(summaryList, "Summary");
    }

    public void showErrorMessages(){

        showMessages(errorList, "Errors");
    }

    public void showWarningMessages(){

        showMessages(warningList, "Warnings");
    }

    /**
     * Does nothing for an empty list. Entries are numbered from 1 and padded to width 3, so two
     * warnings give "  1\tfirst" and "  2\tsecond", each ending in CRLF.
     */
    private void showMessages(List<String> list, String title){

        if(!list.isEmpty()){

            int count = 1;

            StringBuffer output = new StringBuffer("");

            // numbers are right aligned to a width of 3
            for(String s : list){

                String cs = String.format( "%3d", (count++) );
                output.append(cs + "\t" + s + "\r\n");

            }

            // print to the dev console
            System.out.println("**** " + type.getAction() + " " + title + " ****" );
            System.out.println( output.toString());

            // request a dialog holding the output
            Map<String, Object> data = new HashMap<>();
            data.put("windowTitle", title + ":");
            data.put("tab name", title + ":");
            data.put("directions", output.toString());
            data.put("message type", 1);
            MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("DisplayWarning", data));

            // clear list!
            list.clear();

        }
    }

    /**
     * Unlike showMessages, this sends the dialog request even when all three lists are empty.
     * Headings also take a number: one summary and one error give 1 summary heading, 2 summary, 3
     * error heading, 4 error.
     */
    public void showAllMessages(String title){
        StringBuffer output = new StringBuffer("");

        int count = 1;

        if(summaryList != null && !summaryList.isEmpty()){
            output.append(String.format("\r\n%3d\t---------- SUMMARY ----------\r\n", (count++)));
            for (String s : summaryList) {

                output.append(String.format("%3d\t%s\r\n", (count++), s));

            }
        }
        if(errorList != null && !errorList.isEmpty()){
            output.append(String.format("\r\n%3d\t---------- ERRORS ----------\r\n", (count++)));
            for (String s : errorList) {

                output.append(String.format("%3d\t%s\r\n", (count++), s));
            }
        }
        if(warningList != null && !warningList.isEmpty()){
            output.append(String.format("\r\n%3d\t---------- WARNINGS ----------\r\n", (count++)));
            for (String s : warningList) {
                output.append(String.format("%3d\t%s\r\n", (count++), s));
            }
        }

        // request a dialog holding the output
        Map<String, Object> data = new HashMap<>();
        data.put("windowTitle", title);
        data.put("tab name", title);
        data.put("directions", output.toString());
        data.put("message type", 0);
        data.put("window_width", WIDTH);
        data.put("window_height", HEIGHT);
        MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("DisplayWarning", data));


        // clear list!
        summaryList.clear();
        // Clears all three shared lists, including entries added through other instances.
        errorList.clear();
        warningList.clear();

    }

    /**
     * Reads without clearing, so the same entries come back in later calls and dialogs; the order
     * is summary, errors, warnings.
     */
    public List<String> getSummaryErrorsAndWarnings(){

        List<String> list = new ArrayList<>();
        list.addAll(getTitledList("SUMMARY", ImportLogger.summaryList));
        list.addAll(getTitledList("ERRORS", ImportLogger.errorList));
        list.addAll(getTitledList("WARNINGS", ImportLogger.warningList));
        return list;

    }

    /**
     * An empty list yields an empty result with no heading line.
     */
    protected List<String> getTitledList(String title, CopyOnWriteArrayList<String> msgs){

        List<String> ret = new ArrayList<>();

        if(!msgs.isEmpty()){
            ret.add(String.format("---------- %s ----------", title));
            ret.addAll(msgs);
        }
        return ret;
    }
}
