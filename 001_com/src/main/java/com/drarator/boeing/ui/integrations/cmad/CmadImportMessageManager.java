/*
 * Brokers a CMAD definition dialog for one GuiMessageHandler, subscribing during construction
 * through init and subscribe. showDefinitionDialog hands off to prepareToShowDefDialog;
 * reallyShowDefinitionDialog creates the dialog once, then on every call runs preVisibleChange and
 * starts a DialogThread that waits for _readyToShow before displaying it. _dialogVisible, read and
 * written through synchronized accessors, reflects whether that thread is inside the blocking
 * modal setVisible call.
 */
package com.drarator.boeing.ui.integrations.cmad;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

/**
 * Message and component broker for CMAD integrations
 */
public class CmadImportMessageManager implements Subscriber
{
    public CmadImportMessageManager(GuiMessageHandler dispatcher) {
        _dispatcher = dispatcher;
        init();
    }
    
    protected void init() 
    {
        subscribe();
    }

    /**
     * Accepts every message by returning true.
     */
    public boolean receiveMsg(AuroraMessage msg) {
        return true;
    }

    protected void subscribe() {
        // do nothing - meant to be overridden
    }
    
    public void showDefinitionDialog() 
    {
        prepareToShowDefDialog();
    }

    protected void reallyShowDefinitionDialog() 
    {
        // Created lazily and reused; finalizeConfiguration and the saved settings run only on this
        // first creation, after pack.
        if (_defDialog == null) 
        {
            _defDialog = createDefDialog();
            _defDialog.pack();
            _defDialog.getDefinitionPanel().finalizeConfiguration();
            trySetSavedConfigurations();
        }
        preVisibleChange();

        // the dialog is shown on its own thread once the manager is ready to show it
        DialogThread dialogDisplayThread = new DialogThread();
        dialogDisplayThread.start();
    }

    protected void trySetSavedConfigurations() 
    {
    }

    protected void preVisibleChange() 
    {
        // do nothing - meant to be overridden
    }

    protected CmadImportDefinitionDialog createDefDialog()
    {
        return new CmadImportDefinitionDialog(GuiFacade.getMainWindow(), this);
    }

    protected CmadImportDefinitionDialog getDefinitionsDialog() {
        return _defDialog;
    }

    protected void prepareToShowDefDialog() 
    {
    }

    
    protected class DialogThread extends Thread
    {
        public void run() 
        {
            // Polls every half second while _readyToShow is false; an interrupt is ignored and
            // polling continues.
            while (!_readyToShow)
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
            
            // Because the dialog is modal, setVisible(true) blocks until it is hidden, so
            // _dialogVisible stays true for exactly that time.
            setDialogVisible(true);
            _defDialog.setVisible(true);
            setDialogVisible(false);
        }
    }
    
    protected synchronized boolean isDialogVisible() {
        return _dialogVisible;
    }

    protected synchronized void setDialogVisible(boolean dialogVisible) {
        _dialogVisible = dialogVisible;
    }

    /**
     * Receives the program chosen in a definition panel, or null when the choice is cleared.
     */
    public abstract class ProgramChangeResponseMgr {
        public abstract void notifyProgramChange(String newProgram);
    }

    protected boolean _readyToShow = true;
    protected CmadImportDefinitionDialog _defDialog;
    protected GuiMessageHandler _dispatcher;
    protected boolean _waitingToShowDialog = false;
    protected boolean _dialogVisible = false;
}
