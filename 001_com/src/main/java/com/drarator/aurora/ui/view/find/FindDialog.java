/*
 * Find window for one strategy. It creates its widgets and gives them to a FindControl, which
 * holds the listeners. It reports each search result as a red status line. The control reads the
 * search settings from the widgets on demand through getFindParams. The last result is kept so
 * that, after a search reports RESTART_FROM_BEGINNING, the next search asks the strategy to wrap
 * around. When saveDialogState runs, the query text and strategy go into static fields. A later
 * dialog whose strategy equals the stored one gets the text back. Window bounds are shared through
 * one static rectangle passed to the superclass.
 */
package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FindDialog extends PositionMemoryDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so every find dialog passes the same rectangle to the superclass.
     */
    private static final Rectangle SAVED_BOUNDS = new Rectangle();
    
    // Last string searched across Find dialogs.
    private static FindStrategy _previousStrategy = null;
    private static String _previousText = null;
    /**
     * Kept per dialog. It is null until the first search, so the first getFindParams chooses STOP.
     */
    private FindStrategy.FindResult _previousResult = null;

    private FindControl _control;
    
    private JButton _findButton;
    private ButtonGroup _directionGroup;
    private JRadioButton _upRadio;
    private JRadioButton _downRadio;
    private JCheckBox _matchCaseCheck;
    private JButton _cancelButton;
    private JTextField _queryField;
    private JLabel _notFoundLabel;

    
    
    public FindDialog(Window parent, FindStrategy strategy,
                      String findProviderName) {
        super(parent, "Find: " + findProviderName,
                false, SAVED_BOUNDS);
        
        init(strategy);
        initializePositionMemory();
        
        highlightContents();
    }

    /**
     * Same construction order as the Window constructor, for a dialog parent.
     */
    public FindDialog(JDialog parent, FindStrategy strategy,
                     String findProviderName) {
        super(parent, "Find: " + findProviderName,
                false, SAVED_BOUNDS);
        
        init(strategy);
        initializePositionMemory();
        
        highlightContents();
    }

    private void init(FindStrategy strategy) {
        // The control must exist first, because addListeners attaches its listener objects.
        _control = new FindControl(this, strategy);
        
        initComponents();
        decorateComponents();
        addListeners();
        addComponents();
        
        // Runs after addListeners, so setting the text fires the document listener. The control
        // skips that search because the dialog is not yet visible.
        restoreDialogState(strategy);
    }
    
    @Override
    public void saveDialogState() {
        super.saveDialogState();
        
        // Save last-used status in same class/static fields for use by a new dialog.
        _previousText = _queryField.getText();
        // Stores the control's current strategy, which differs from the constructor argument if
        // setStrategy was called.
        _previousStrategy = _control.getStrategy();
    }
    
    private void restoreDialogState(FindStrategy strategy) {
        // Relies on the strategy's equals. For CompositeFindStrategy that compares the wrapped
        // strategies, so a new composite over the same two sources still restores the text.
        if (_previousStrategy != null && _previousStrategy.equals(strategy) &&
                _previousText != null) {
            _queryField.setText(_previousText);
            // Selecting the restored text lets the first keystroke replace it.
            _queryField.selectAll();
        }
    }

    
    private void initComponents() {
        _findButton = new JButton("Find Next");
        _cancelButton = new JButton("Close");

        _queryField = new JTextField();

        _upRadio = new JRadioButton("Up");
        _downRadio = new JRadioButton("Down");
        // Down starts selected, so searches run FORWARD until the user picks Up.
        _downRadio.setSelected(true);
        _directionGroup = new ButtonGroup();
        _directionGroup.add(_upRadio);
        _directionGroup.add(_downRadio);

        _matchCaseCheck = new JCheckBox("Match case");
        
        _notFoundLabel = new JLabel("", SwingConstants.LEADING);
    }
    
    private void decorateComponents() {
        _notFoundLabel.setFont(new Font("", Font.PLAIN, 10));
        _notFoundLabel.setForeground(Color.RED);
    }
    
    
    private void addListeners() {
        _findButton.addActionListener(_control._findListener);
        _cancelButton.addActionListener(_control._cancelListener);

        _queryField.getDocument().addDocumentListener(_control._queryListener);
        _queryField.addKeyListener(_control._queryListener);
        
        GuiUtil.adjustPasteActionForExcelTransfers(_queryField);
    }

    private void addComponents() {
        JPanel contentPane = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        JPanel queryPanel = new JPanel();
        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel radioPanel = new JPanel();
        
        // Button panel.
        buttonPanel.add(_findButton);
        buttonPanel.add(_cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // Query panel.
        queryPanel.setLayout(new BoxLayout(queryPanel, BoxLayout.X_AXIS));
        queryPanel.add(new JLabel("Find:"));
        queryPanel.add(Box.createHorizontalStrut(5));
        queryPanel.add(_queryField);
        queryPanel.add(Box.createHorizontalGlue());
        queryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // Radio panel.
        radioPanel.add(_upRadio);
        radioPanel.add(_downRadio);
        
        // Left panel.
        leftPanel.add(queryPanel, BorderLayout.NORTH);
        leftPanel.add(_matchCaseCheck, BorderLayout.WEST);
        leftPanel.add(radioPanel, BorderLayout.EAST);
        leftPanel.add(_notFoundLabel, BorderLayout.SOUTH);
        
        // Main panel.
        contentPane.add(buttonPanel, BorderLayout.EAST);
        contentPane.add(leftPanel, BorderLayout.CENTER);
        
        setContentPane(contentPane);
    }
    
    public String getQuery() {
        return _queryField.getText();
    }

    public void clearQuery() {
        _queryField.setText(null);
    }

    public void getFindParams(FindParameters params) {
        params.direction = _downRadio.isSelected() ?
                FindParameters.Direction.FORWARD : FindParameters.Direction.BACKWARD;
        params.caseHandling = _matchCaseCheck.isSelected() ?
                FindParameters.CaseHandling.MATCH_CASE : FindParameters.CaseHandling.IGNORE_CASE;
        // The choice depends on the previous result. After a result of RESTART_FROM_BEGINNING the
        // next search uses RESTART. After any other result, or none, it uses STOP.
        params.endBehavior = FindStrategy.FindResult.RESTART_FROM_BEGINNING.equals(_previousResult) ?
                FindParameters.EndBehavior.RESTART : FindParameters.EndBehavior.STOP;
    }

    public void setFindResult(FindStrategy.FindResult result) {
        // Remembered for the end-behavior choice in getFindParams.
        _previousResult = result;
        _notFoundLabel.setText(getResultLabel(result));
    }

    private String getResultLabel(FindStrategy.FindResult result) {
        switch (result) {
            
            // A match clears any earlier message. The default branch is reached by no current
            // constant.
            case MATCH_FOUND : return "";
            
            case RESTART_FROM_BEGINNING : return "Reached search end";
            
            case MATCH_NOT_FOUND : return "String not found";
            
            default : return "";
        
        }
    }
}
