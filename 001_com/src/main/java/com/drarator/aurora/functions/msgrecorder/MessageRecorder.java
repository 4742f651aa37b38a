package com.drarator.aurora.functions.msgrecorder;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements message recording (and playback) functionality.
 * <p/>
 * When enabled, all GuiMessages are written to a file, which can later be
 * replayed either all at once or one message at a time.
 */
public class MessageRecorder implements MessageRecorderInterface, Subscriber
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageRecorder.class);
    private final String                 MSG = "GuiMessage";
    private final String                 FILE_NAME_PREPEND =
        new StringBuilder(".").append(File.separator).append("message_log").toString();
    private final String                 FILE_NAME_POSTPEND = ".guimsgs";
    private boolean                      _enabled;
    private final File                   _logFile;
    private ObjectOutputStream           _out;
    private ObjectInputStream            _in;
    private Dispatcher                   _dispatcher;
    private final String                 DISPLAY_CLASS =
        "com.drarator.ogma.userdomain.general.interventions.msgrecorder.MessageRecorderDisplay";


    //_______________________________________________________________

    public MessageRecorder()
    {
        // Resolves to "./message_log.guimsgs" in the working directory, which is also where the
        // display half's file choosers start.
        _logFile = new File(new StringBuilder(FILE_NAME_PREPEND).append(FILE_NAME_POSTPEND).toString());
        initialize();
    }
    
    public void initialize()
    {
        _dispatcher = MessagingFacade.coreDispatcher();
        // Open our file for object output
        try
        {
            // Opening for output truncates any existing log, so each construction or initialize()
            // call starts a fresh recording.
            FileOutputStream fileOut = new FileOutputStream(_logFile);
            _out = new ObjectOutputStream(fileOut);
            // Subscribe to GuiMessages before loading the message types
           _dispatcher.subscribe(this, MSG,  2);
            _dispatcher.loadMessageTypes(MessageRecorder.class.getResource("messages.txt"));
            _dispatcher.subscribe(this, REPLAY_MSG);
            _dispatcher.subscribe(this, NEXT_MSG);
            _dispatcher.subscribe(this, SAVE_MSG);
            // Reached only if every step above succeeded. On any exception recording stays off,
            // but messages from the subscriptions already made still arrive.
            _enabled = true;
        }
        catch (Exception e)
        {
            LOGGER.error("Unexpected exception", e);
        }
    }

    public boolean hasMenuClass()
    {
        return true;
    }
    
    public String getMenuClass()
    {
        return DISPLAY_CLASS;
    }

    //_______________________________________________________________

    /**    Handles the recorder's control messages and records all other messages.
     * @see com.drarator.aurora.messaging.Subscriber#receiveMsg(com.drarator.aurora.messaging.AuroraMessage)
     */
    public boolean receiveMsg(AuroraMessage msg)
    {
        String msgName = msg.getMsgName();
        // handle message passed from the display half
        if (msgName.equals(ENABLE_MSG))
        {
            // The field must be present. A missing "enable" fails unboxing with a
            // NullPointerException.
            _enabled = (Boolean)msg.getField("enable");
        }
        else if (msgName.equals(REPLAY_MSG))
        {
            String file = (String)msg.getField("fileName");
            openMessageFile(file);
            // With "step" false, the whole file plays now. With it true, only the file is opened,
            // and each message waits for a NEXT_MSG with "next" true.
            if ( ! (Boolean)msg.getField("step"))
            {
                playMessage(true);
            }
        }
        else if (msgName.equals(NEXT_MSG))
        {
            // "next" false is sent both by the Quit button and by playMessage at end of file, so
            // closing happens on either path.
            boolean next = (Boolean)msg.getField("next");
            if (next)
            {
                playMessage(false);
            }
            else
            {
                closeMessageFile();
            }
        }
        else if (msgName.equals(SAVE_MSG))
        {
            File file = (File)msg.getField("file");
            try
            {
                FileOutputStream out = new FileOutputStream(file);
                FileInputStream in = new FileInputStream(_logFile);
                // Copies the current log byte by byte. The flush after each recorded message means
                // everything recorded so far is already in the file.
                while (in.available() > 0)
                {
                    out.write(in.read());
                }
                out.close();
                in.close();
                return true;
            }
            catch (IOException ioe)
            {
                LOGGER.info(new StringBuilder("Unable to save ").append(file.toString()).toString());
            }
        }
        // handle terminate message
        else if (msgName.equals("GuiTerminateMsg"))
        {
            try
            {
                _out.close();
            }
            catch (IOException ioe)
            {
                LOGGER.info("Unable to save UserRecorder messages...");
            }
        }
        // we found something else, write it to disk if we're enabled
        else if (_enabled)
        {
            try
            {
                // The flush keeps the on-disk log complete after every message, which SAVE_MSG and
                // the text list rely on.
                _out.writeObject(msg);
                _out.flush();
            }
            catch (IOException ioe)
            {
                LOGGER.info(ioe.toString());
            }
        }
        return true;
    }

    // open a message file for reading
    private void openMessageFile(String file)
    {
        try
        {
            // Only one replay file is open at a time. Replaying again closes the previous one
            // first.
            if (_in != null)
            {
                _in.close();
            }
            FileInputStream fileIn = new FileInputStream(new File(file));
            _in = new ObjectInputStream(fileIn);
        }
        catch (IOException ioe)
        {
            LOGGER.info(ioe.toString());
        }
    }

    private void closeMessageFile()
    {
        // the file may have failed to open
        if (_in == null)
        {
            return;
        }
        try
        {
            _in.close();
        }
        catch (IOException ioe)
        {
            LOGGER.info(ioe.toString());
        }
    }

    // read the next message from the recorded-messages file and
    // re-broadcast it.  'playAll' true means replay all messages without
    // stopping, else stop after each message.
    private void playMessage(boolean playAll)
    {
        // Reads until EOFException when playAll is true, otherwise exactly one message per call.
        // Any other exception stops playback without sending the end-of-file message.
        boolean eof = false;
        try
        {
            do
            {
                AuroraMessage msg = (AuroraMessage)_in.readObject();
                LOGGER.info(new StringBuilder("[UserRecorder] Sending ").append(msg.toString()).toString());
                // A new AuroraMessage built from the read one is dispatched, not the deserialized
                // instance itself.
                _dispatcher.acceptMsg(new AuroraMessage(msg));
            }
            // end loop if we're not playing all
            while (playAll);
        }
        catch (EOFException eofe)
        {
            eof = true;
        }
        catch (Exception e)
        {
            LOGGER.info(e.toString());
        }
        //
        // On EOF, send a "no next message" message so the file is closed
        // and the step window goes away.
        //
        if (eof)
        {
            try
            {
                // Capacity 1 with load factor 1 holds the single entry without resizing.
                Map<String, Object> data = new HashMap<String, Object>(1, 1f);
                data.put("next", Boolean.FALSE);
                // The same message also reaches this class's NEXT_MSG handler, which closes _in.
                // In play-all mode no step window exists, so only that close matters.
                _dispatcher.acceptMsg(new AuroraMessage(NEXT_MSG, data));
            }
            catch (Exception e)
            {
                LOGGER.info(e.toString());
            }
        }
    }
}
