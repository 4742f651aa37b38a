/*
 * Turns an unexpected Throwable into a "DisplayExceptionInfo" message and sends it through the
 * dispatcher given at construction. handleException first swaps in any OutOfMemoryError that
 * CentralExceptionHandler.extractOutOfMemoryError finds and flags it, then attaches the caller's
 * description and a stack-trace text built by generateDetailsString.
 */
package com.drarator.aurora.exceptionhandling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public class UserNotifierOfExceptions implements CentralExceptionHandler.I_ExceptionHandlingDelegate
{
    private static final String WINDOW_TITLE = "Unexpected Error";

    private final Dispatcher _dispatcher;

    public UserNotifierOfExceptions(Dispatcher dispatcher)
    {
        _dispatcher = dispatcher;
    }

    public void handleException(Throwable thr, String optionalDesc)
    {
        OutOfMemoryError oomError = CentralExceptionHandler.extractOutOfMemoryError(thr);
        boolean isOomError = (oomError != null);
        // Reporting the extracted error means the details text describes it rather than the
        // wrapper that carried it.
        if (isOomError)
            thr = oomError;

        AuroraMessage message = new AuroraMessage("DisplayExceptionInfo");
        message.setField("windowTitle", WINDOW_TITLE);
        message.setField("isOutOfMemoryError", isOomError);
        message.setField("description", optionalDesc);
        message.setField("details", generateDetailsString(thr));
        if (thr instanceof Serializable || thr instanceof Externalizable)
            message.setField("raw", thr);
        _dispatcher.acceptMsg(message);
    }

    private String generateDetailsString(Throwable thr)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thr.printStackTrace(pw);
        // The trim drops the trailing line separator left by printStackTrace, so the text ends at
        // the last frame.
        String result = sw.toString().trim();
        pw.close();
        try
        {
            sw.close();
        }
        catch(IOException e)
        {
            thr.printStackTrace();
            return "No details [view exception trace in console]";
        }
        return result;
    }
}
