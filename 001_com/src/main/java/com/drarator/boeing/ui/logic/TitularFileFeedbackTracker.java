/*
 * Keeps the main window title in step with the current file: its name, whether it is read only,
 * whether it has unsaved edits, and when it was last saved successfully. The state lives in one
 * TitleInfo, which the inner subscribers update from UI dispatcher messages. These cover load,
 * save, new and filename changes, edits, save verifications and title info sent from elsewhere.
 * Each change ends in setWindowTitle, which rebuilds the whole title string. One shared instance
 * is reached through getSingleton.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.timezone.TimeZoneManager;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class meant to keep track of the current file name and any other file related
 * tidbits and to provide feedback to the user about those facts through use of
 * of the window title bar
 *
 */
public class TitularFileFeedbackTracker
{

    /**
     * Serializable so it can travel as the TITLE_INFO_PARAM field of a SET_TITLE_INFO message.
     */
    public static class TitleInfo implements Serializable
    {
        private static final long serialVersionUID = -3766530857182955435L;
        private String _fileName;
        private boolean _readOnly = false;
        private boolean _editedSinceSave = false;
        private java.util.Date _lastSuccessfulSave = null;
        
        public String getFileName()
        {
            return _fileName;
        }
    }
    
    public static final String SET_TITLE_INFO = "SetTitleInfo";
    public static final String TITLE_INFO_PARAM = "title info";
    
    private static TitularFileFeedbackTracker _singleton;
    TitleInfo _title;

    /**
     * Sets the initial window title and subscribes to the messages that
     * change the title info.
     */
    protected TitularFileFeedbackTracker()
    {
        // _title must exist before setWindowTitle reads it, and the first title is shown before
        // any subscriber can change the state.
        _title = new TitleInfo();
        
        _title._fileName = SchedulingFileManager.getCurrentFilename();

        this.setWindowTitle();

        new FileUpdateSubscriber(MessagingFacade.uiDispatcher());
        new AnyChangeEditSubscriber(MessagingFacade.uiDispatcher());
        new VerificationSubscriber(MessagingFacade.uiDispatcher());
        // subscribe to be notified if title info is changed remotely
        new SetTitleInfoSubscriber(MessagingFacade.uiDispatcher());
    }

    /**
     * Creates the instance lazily on the first call, and synchronized so that two concurrent first
     * calls do not build two instances. The protected constructor lets setSingleton install a
     * subclass instance instead.
     */
    public synchronized static TitularFileFeedbackTracker getSingleton()
    {
        if (_singleton == null)
        {
            _singleton = new TitularFileFeedbackTracker();
        }
        return _singleton;
    }

    public synchronized static void setSingleton(TitularFileFeedbackTracker singleton)
    {
        _singleton = singleton;
    }

    public void setReadOnly(boolean isReadOnly)
    {
        _title._readOnly = isReadOnly;
        setWindowTitle();
    }

    public TitleInfo getTitleInfo()
    {
        return _title;
    }
    
    public boolean hasBeenEditedSinceSave()
    {
        return _title._editedSinceSave;
    }

    /**
     * Refreshes the title only on the first change from false to true. Later calls do nothing
     * until setFile clears the flag.
     */
    public void setEditedSinceSave()
    {
        if (!_title._editedSinceSave)
        {
            _title._editedSinceSave = true;
            setWindowTitle();
        }
    }

    private void setWindowTitle()
    {
        GuiFacade.getGui().setWindowTitle(constructWindowTitle());
    }

    private String constructWindowTitle()
    {
        String appName = GuiFacade.getGui().getApplicationName();

        return appName + " - " + constructFileInfo();
    }

    private String constructFileInfo()
    {
        // With every part present, the result reads like "*name (read only), saved successfully
        // yyyy-MM-dd h:mm:ss pm", using the lower-case am/pm strings set here.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
        DateFormatSymbols sym = df.getDateFormatSymbols();
        sym.setAmPmStrings(new String[] { "am", "pm" });
        df.setDateFormatSymbols(sym);
        
        String editedIndicator = _title._editedSinceSave ? "*" : "";

        String readOnlyIndicator = _title._readOnly ? " (read only)" : "";
        
        Date saveDate = getDateConvertedToFileTimeZone(_title._lastSuccessfulSave);

        String lastSavedDesc = (_title._lastSuccessfulSave == null) ? ""
                : ", saved successfully " + df.format(saveDate);

        return editedIndicator + _title._fileName + readOnlyIndicator + lastSavedDesc;
    }


    /**
     * Shifts the date by the offset between the display time zone and the
     * default time zone.
     */
    public Date getDateConvertedToFileTimeZone(Date inDate)
    {
        // Returns null for null input. It returns the same Date unchanged when there is no display
        // zone or when both zones have the same offset at that instant. Example: a display zone
        // offset of 3,600,000 ms against a default of 0 gives a difference of 3,600,000, which
        // ShaiCalendar applies to shift the date. Offsets are taken at the date's own instant, so
        // daylight saving in either zone is counted.
        if(inDate == null)
            return null; 


        TimeZone fileZone = getDisplayZone();

        if(fileZone == null)
            return inDate;

        TimeZone defaultZone = TimeZone.getDefault();

        int fileOffset = fileZone.getOffset(inDate.getTime());
        int defaultOffset = defaultZone.getOffset(inDate.getTime());

        int difference = fileOffset-defaultOffset;

        if(difference == 0)
            return inDate;

        // this offset needs to be applied to the inDate
        ShaiCalendar shifted = new ShaiCalendar(inDate).getRelativeDayFromMilli(difference, true);

        return shifted.getTime();
    }


    /**
     * Protected so a subclass can supply another zone. A null result means dates are shown without
     * conversion.
     */
    protected TimeZone getDisplayZone()
    {
        TimeZone fileZone = TimeZoneManager.getLocalTimeZone();

        if(fileZone == null)
            return null;

        return fileZone;
    }
    

    /**
     * Setting a file name also clears the edited flag and the last save time, so the title loses
     * its "*" and its "saved successfully" text.
     */
    public void setFile(String name)
    {
        _title._fileName = name;
        _title._editedSinceSave = false;
        _title._lastSuccessfulSave = null;

        setWindowTitle();
    }

    private class FileUpdateSubscriber implements Subscriber
    {
        private FileUpdateSubscriber(Dispatcher dis)
        {
            subscribe(dis);
        }

        private void subscribe(Dispatcher dis)
        {
            dis.subscribe(this, FileManager.COMPLETE_LOAD);
            dis.subscribe(this, FileManager.COMPLETE_SAVE);
            dis.subscribe(this, FileManager.COMPLETE_NEW);
            dis.subscribe(this, "set curr filename", 2);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
            // get read-only status from file
            Boolean readOnly = (Boolean) msg.getField("read_only");
            // read_only is applied only when the message carries it; otherwise the previous
            // read-only state is kept. It is set before setFile so that the single title refresh
            // already shows it.
            if (readOnly != null)
            {
                _title._readOnly = readOnly;
            }
            // The name comes from SchedulingFileManager rather than from the message. Every
            // subscribed message, COMPLETE_SAVE included, goes through setFile and so clears the
            // edited flag.
            setFile(SchedulingFileManager.getCurrentFilename());
            return true;
        }
    }

    private class VerificationSubscriber implements Subscriber
    {

        public VerificationSubscriber(Dispatcher dispatcher)
        {
            dispatcher.subscribe(this, "ClientFileSaveVerification");
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
            Boolean success = (Boolean) msg.getField("success");
            java.util.Date timestamp = (java.util.Date) msg.getField("timestamp");
            // A failed verification leaves the earlier save time in place.
            // FileSaveVerificationNotifier handles the same message name by showing a dialog.
            if (Boolean.TRUE.equals(success))
            {
                _title._lastSuccessfulSave = timestamp;
                setWindowTitle();
            }
            return true;
        }
    }

    private class AnyChangeEditSubscriber extends EditSubscriber
    {

        private AnyChangeEditSubscriber(Dispatcher dispatcher)
        {
            super(dispatcher);
            dispatcher.subscribe(this, "GuiAddSchedSnapshot");
            dispatcher.subscribe(this, "GuiRemoveTemporalSnapshot");
        }

        @Override
        protected boolean analyzeEdits()
        {
            // Returns true only until the edited flag has been set.
            return !_title._editedSinceSave;
        }

        @Override
        protected void processEditMessage(AuroraMessage amsg)
        {
            // Reached for the messages EditSubscriber handles and for the two snapshot messages
            // subscribed in the constructor.
            _title._editedSinceSave = true;
            setWindowTitle();
        }
    }

    private class SetTitleInfoSubscriber implements Subscriber
    {

        private SetTitleInfoSubscriber(Dispatcher dispatcher)
        {
            subscribe(dispatcher);
        }
        
        private void subscribe(Dispatcher dispatcher)
        {
            dispatcher.subscribe(this, SET_TITLE_INFO);
        }
        
        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
            TitleInfo titleInfo = (TitleInfo) msg. getField(TITLE_INFO_PARAM);
            if (titleInfo != null)
            {
                // Replaces the whole TitleInfo object, so references obtained earlier through
                // getTitleInfo keep the old state.
                _title = titleInfo;
                setWindowTitle();
            }
            return true;
        }
    }
}
