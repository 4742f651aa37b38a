/*
 * Connects a find dialog's widgets to a find strategy through three listener objects, built once
 * here and attached by the dialog. Each trigger builds fresh FindParameters, sets inclusivity and
 * lets the dialog fill in direction, case and end behavior. It then runs the strategy on the
 * dialog's query text and hands the result back to the dialog for display. Typing in the field
 * searches including the current item, while the Find button and Enter exclude it so the search
 * moves on. Close and Escape dispose the dialog. setStrategy swaps the source used by all later
 * searches.
 */
package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A generic control which drives a find dialog. It
 * delegates to an implementation of
 * {@link FindStrategy} (specific to each table) for the
 * actual find procedure.
 */
public class FindControl {

    protected GuiMessageHandler _messageHandler;
    protected FindDialog _dialog;
    protected FindStrategy _strategy;

    protected FindListener _findListener;
    protected CancelListener _cancelListener;
    protected QueryListener _queryListener;

    
    
    public FindControl(FindDialog dialog, FindStrategy strategy) {
        _dialog = dialog;
        _strategy = strategy;
        _findListener = new FindListener();
        _cancelListener = new CancelListener();
        _queryListener = new QueryListener();
        
        // Called from the constructor, so an init overridden in a subclass runs before that
        // subclass's own field initializers.
        init();
    }

    public FindStrategy getStrategy() {
        return _strategy;
    }

    public void setStrategy(FindStrategy strategy) {
        _strategy = strategy;
    }

    protected void init() {
        _messageHandler = GuiFacade.getDispatcher();
    }

    /**
     * Reacts to pushing of 'find' button.
     */
    public class FindListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            // Searches are skipped while the dialog is hidden. This covers the query text that
            // FindDialog restores during construction, which fires the document listener before
            // the dialog is shown.
            if (_dialog.isVisible()) {
                FindParameters params = new FindParameters();
                // Set before getFindParams, which leaves inclusivity alone, so a match on the
                // current selection is passed over and the next one is found.
                params.inclusivity = FindParameters.Inclusivity.EXCLUDE_CURRENT;
                _dialog.getFindParams(params);
                FindStrategy.FindResult result = _strategy.find(_dialog.getQuery(), params);
                _dialog.setFindResult(result);
            }
        }
    }

    /**
     * Reacts to pushing of cancel button.
     */
    public class CancelListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            _dialog.dispose();
        }
    }

    /**
     * Reacts to changing text inside the field.
     */
    public class QueryListener implements DocumentListener, KeyListener {
        // Text field document listeners.
        @Override
        public void insertUpdate(DocumentEvent event) {
            if (_dialog.isVisible()) {
                FindParameters params = new FindParameters();
                // INCLUDE_CURRENT keeps an item selected while it still matches the edited text,
                // instead of jumping to another match on every keystroke.
                params.inclusivity = FindParameters.Inclusivity.INCLUDE_CURRENT;
                _dialog.getFindParams(params);
                FindStrategy.FindResult result = _strategy.find(_dialog.getQuery(), params);
                _dialog.setFindResult(result);
            }
        }

        @Override
        public void removeUpdate(DocumentEvent event) {
            if (_dialog.isVisible()) {
                FindParameters params = new FindParameters();
                params.inclusivity = FindParameters.Inclusivity.INCLUDE_CURRENT;
                _dialog.getFindParams(params);
                FindStrategy.FindResult result = _strategy.find(_dialog.getQuery(), params);
                _dialog.setFindResult(result);
            }
        }
        /**
         * Reports attribute changes, not text edits, so no search is needed.
         */
        @Override
        public void changedUpdate(DocumentEvent event) {}

        // Keyboard listener.
        @Override
        public void keyTyped(KeyEvent ev) {
            if (_dialog.isVisible()) {
                // The typed key character is compared with the VK_ENTER and VK_ESCAPE codes, which
                // equal the newline and escape characters delivered in key-typed events.
                if (ev.getKeyChar() == KeyEvent.VK_ENTER) {
                    FindParameters params = new FindParameters();
                    params.inclusivity = FindParameters.Inclusivity.EXCLUDE_CURRENT;
                    _dialog.getFindParams(params);
                    FindStrategy.FindResult result = _strategy.find(_dialog.getQuery(), params);
                    _dialog.setFindResult(result);
                }
                else if (ev.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    _dialog.dispose();
                }
            }
        }
        @Override
        public void keyPressed(KeyEvent event) {}
        @Override
        public void keyReleased(KeyEvent event) {}
    }
}
