/*
 * Drives a single progress dialog from progress messages. The first message below its maximum
 * opens the dialog, later messages update its description and its total or stage progress, and a
 * message that reaches its maximum with no stage closes it. While named prevent-close operations
 * are open, a close only sets _wantsToClose, and finishing the last such operation carries out the
 * close. A forced close, from a message flag or the Ctrl+Alt+Shift+Q key, first clears all open
 * operations so the dialog closes at once.
 */
package com.drarator.aurora.ui.view;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Progress delegate that uses progress dialog box
 * 
 */
public class DefaultProgressDelegate extends AbstractProgressDelegate {

	protected static final Logger LOGGER = LoggerFactory.getLogger(DefaultProgressDelegate.class);
	
	/**
	 * Null whenever no dialog is open, so the next update below its maximum opens a fresh dialog.
	 */
	protected GuiProgressDialog _dialog = null;

	/**
	 * Because this is a list, duplicates count: starting "save" twice needs two finish calls
	 * before closing is allowed again.
	 */
	protected final List<String> _preventCloseOperations = Lists.newArrayList();
	protected boolean _wantsToClose = false;
	
	public DefaultProgressDelegate() {
		super();
	}

	@Override
	public void updateProgress(AuroraMessage msg) {
        
		String comment = (String)msg.getField("comment");
		if (comment != null) {
			LOGGER.info("Received progress bar update based on " + comment);
		}

        // try to pick up as many of the progress update fields as possible
		if (Boolean.TRUE.equals(msg.getField("forceClose")) ||
			Boolean.TRUE.equals(msg.getField("force"))) {
			
			closeProgressBar(true);
            
        } else {
            
            // try to get all possible update fields
            String description = (String)msg.getField("description");
            // Both values are unboxed, so every non-forced message must carry currValue and
            // maxValue as Integers, or a NullPointerException follows.
            int currValue = (Integer)msg.getField("currValue");
            String stage = (String)msg.getField("updateStage");
            int maxValue = (Integer)msg.getField("maxValue");
            
            // fields used in the creation of the progress bar
            GuiProgressDialog.OptionalCreationParams options = new GuiProgressDialog.OptionalCreationParams();
            options.btnText = (String)msg.getField("btnTxt");
            options.btnMsg = (String)msg.getField("btnMsg");
            options.stagesDescription = (String)msg.getField("stagesDescription");
            options.stageNames = (List<String>)msg.getField("stageNames");
            
            // Each of these fields has an alternative name, read only when the primary one is
            // absent: title, stageTitle, buttonText and buttonMsg.
            if (description == null) {
                description = (String)msg.getField("title");
            }
            
            if (stage == null) {
                stage = (String)msg.getField("stageTitle");
            }
            
            if (options.btnText == null) {
                options.btnText = (String)msg.getField("buttonText");
            }
            
            if (options.btnMsg == null) {
                options.btnMsg = (String)msg.getField("buttonMsg");
            }
            updateProgress(
                stage,description,currValue,maxValue,options);
        }
    }

    protected void updateProgress(
        String stage, String description, int currValue, int maxValue,
        GuiProgressDialog.OptionalCreationParams options) {

        // For example, 3 of 10 with no dialog open creates one; 10 of 10 with stage null sets the
        // total and then closes; 10 of 10 with a stage updates that stage and keeps the dialog
        // open. An update at or past its maximum with no dialog open does nothing, and the first
        // message's stage is not passed to the new dialog.
        if (currValue < maxValue) {

            if (_dialog == null) {
                
                createProgressDialog(description, currValue, maxValue, options);
                // A close still pending from an earlier dialog would otherwise close this one when
                // the last prevent-close operation finishes.
                _wantsToClose = false; // clear close state
            } else {
                doUpdateDialog(stage, description, currValue);
            }
        } else {
            if (_dialog != null) {
                doUpdateDialog(stage, description, currValue);
                if (stage == null) {
                    doCloseDialog();
                }
            }
        }
    }


	protected void doUpdateDialog(String stage, String description, int currValue) {
		
		if (_dialog == null) {
			
            LOGGER.warn("Progress dialog is closed");

        } else {

            _dialog.updateDescription(description);
            if (stage == null) {
                _dialog.setTotalProgress(currValue);
            } else {
                _dialog.setStageProgress(stage, currValue);
            }
        }
    }
	
    protected void createProgressDialog(String description, int currValue, int maxValue,
                                GuiProgressDialog.OptionalCreationParams options) {

        // Paired with the markEnd in doCloseDialog, which runs only when the close actually
        // happens.
        MarkTracker.markStart("ProgressBarUI");

        _dialog = new GuiProgressDialog(
            description, currValue, maxValue, options);

    	addCtrlAltShiftQEscapeHatch(_dialog);
    	
        _dialog.setVisible(true);

        blockWindows();

    }

	protected void addCtrlAltShiftQEscapeHatch(JDialog dialog) {

		KeyStroke stroke = 
			KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK|KeyEvent.ALT_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK); 
		dialog.getRootPane().getInputMap().put(stroke, "forceClose");
		dialog.getRootPane().getActionMap().put("forceClose" , new AbstractAction("ForceProgressClose") {
				
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				
				closeProgressBar(true);
				
				// also reset progress bar
				ProgressBarKeeper.barKeeper().deactivate();
			}

		});
	}

    protected void closeProgressBar(boolean forceClose) {

		if (forceClose) {
			// Clearing every open operation first means the close below cannot be deferred.
			resetPreventClose();
		}
		if (_dialog != null) {

            doCloseDialog();
		}
    }

	protected void doCloseDialog() {
		
		if (_dialog == null) {
			LOGGER.warn("Progress dialog is already closed");
		} else if (isAllowedToClose()) {

			// we're not allowed closing until we're done with closing preps
			MarkTracker.markEnd("ProgressBarUI");

			_dialog.setVisible(false);
			_dialog.dispose();

			_dialog = null;

			unblockWindows();

		} else {
			// The close is carried out by finishPreventCloseOperation once the last operation
			// finishes.
			_wantsToClose = true;
		}

		LOGGER.debug("Close progress bar");
	}

	protected boolean isAllowedToClose() {
		return _preventCloseOperations.isEmpty();
	}

	@Override
	public void resetPreventClose() {
		_preventCloseOperations.clear();
	}
	
	@Override
	public void startPreventCloseOperation(String operation) {
		_preventCloseOperations.add(operation);
	}

	@Override
	public void finishPreventCloseOperation(String operation) {
		// Removes one occurrence only; once none remain, a pending close runs without force, and
		// the request is cleared even if the dialog is already gone.
		_preventCloseOperations.remove(operation);
		if (isAllowedToClose() && _wantsToClose) {
			
			if (_dialog != null) {
				closeProgressBar(false);
			}
			_wantsToClose = false;
		}
	}
	
}
