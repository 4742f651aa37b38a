package com.dordelio.swingutils.text;

import com.dordelio.swingutils.border.BorderUtils;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.event.RunnableAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * Decorator class that can be applied to a {@link JTextField} giving it the capability to display a 
 * drop down list of candidate completions as the user types in it.  Possible completions are 
 * specified as lists of text values or objects implementing {@link I_CompletionOption}.
 * Matches are made case-insensitively against the strings returned by both
 * {@link I_CompletionOption#getText getText} and {@link I_CompletionOption#getDetails getDetails},
 * and the details of the currently highlighted option are shown beside the drop down list.
 * <p>
 * Options that have a parent node are grouped under that parent, which is displayed as a
 * non-selectable heading above its child options.
 * <p>
 * <b>Invoking the Dropdown List for Completion</b>
 * <p>
 * By default, the text of the field is split on spaces and each word must appear, in order,
 * somewhere in an option for it to be shown, as in the pattern <code>.*word1.*word2.*</code>.
 * <p>
 * <i>Alternative Mode for Invoking the Dropdown List</i>
 * <p>
 * When a trigger key stroke is set with {@link #setTriggerKeyStroke(KeyStroke)}, the dropdown list
 * is only shown after the key stroke is typed, and only the text between the caret position at 
 * activation and the current caret position is matched.  On selection, that text is replaced
 * by the selected option.  For example:
 * <pre>
 *  AutoCompletionDecorator autoCompleter = new AutoCompletionDecorator(myText);
 *  KeyStroke triggerKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK);
 *  autoCompleter.setTriggerKeyStroke(triggerKeyStroke);
 * </pre>
 * <p>
 * <b>Maximum Completion List Size</b>
 * <p>
 * The height of the list is limited by the space below the text field (at most 300 pixels), and 
 * the width by default is 400 pixels.  The width can be changed through 
 * {@link #setMaximumCompletionListWidth(int)}.
 */
public class AutoCompletionDecorator implements FocusListener, DocumentListener {
    
    /**
     * Way that completion selection occurred.
     */
    public static enum HowSelected {
        ENTER_KEY, TAB_KEY, LEFT_MOUSE_CLICK
    }
    
    /*
     * Applies to how the vertical scroll position for the dropdown is set after an update.
     * 
     * 1) After initial display or a change in the selected index from a keyboard action, 
     * the list is scrolled to a position proportional to the selected index.
     *
     * 2) After the mouse moves over a portion of the list, the scrollbar does not move.
     */
    private static enum VerticalScrollBarPosition {
        SCROLL_MATCH_INDEX_TO_TOP, KEEP_THE_SAME
    }

    // Current list of matching options
    private final Vector<I_CompletionOption> _matchList = new Vector<>();

    // Index of the highlighted option, or -1 if there is none
    private int _matchIndex = -1;

    private JTextField _textField;

    private GlassPane _glassPane;

    // List of options to choose from
    private List<I_CompletionOption> _items = new ArrayList<>();

    // True if inside method for updating _textField
    private boolean _ignoreDocumentUpdates = false;
    
    // Completion listeners
    private List<I_CompletionOptionSelectionListener> _selectionListeners;

    // Grouped matches
    private PartitionedMatches _partitionedMatches;
    
    // If true, clear the text field content when a user selects a matching option from the dropdown.
    private boolean clearTextOnSelection = true;
    
    // Obtain text to place in field when losing focus.
    private Supplier<String> focusLostTextSupplier;
    
    // Invoked when a selection is attempted while no option is highlighted
    private BiConsumer<String, AutoCompletionDecorator.HowSelected> noMatchCallback;
    
    // How the user last selected an option from the completion dropdown list
    private HowSelected howSelected;

    private AutoCompleteHandler autoCompleteHandler;
    
    // Deals with mouse interactions
    private MouseClickToSelectHelper mouseClickToSelectHelper;
    
    // Maximum width (in pixels) of the dropdown list
    private int maximumCompletionListWidth = 400;

    /**
     * Constructor that applies a decorator to a {@link JTextField} giving it the capability to display a 
     * drop down list of candidate completions as the user types in it.  Possible completions are 
     * added via the {@link #setTextItems} and {@link #setItems} methods.
     */
    public AutoCompletionDecorator(JTextField textField) {
        this(textField, new DefaultComponentSupplier());
    }

    /**
     * Constructor that uses the provided {@link ComponentSupplier} to create the list components.
     */
    public AutoCompletionDecorator(JTextField textField, ComponentSupplier componentSupplier) {
        _textField = textField;
        _selectionListeners = new ArrayList<>();
        mouseClickToSelectHelper = new MouseClickToSelectHelper();
        _glassPane = new GlassPane(componentSupplier);
        // Tab is handled by the decorator, so disable focus traversal keys
        textField.setFocusTraversalKeysEnabled(false);
        textField.getDocument().addDocumentListener(this);
        textField.addFocusListener(this);
        addTextFieldAction(KeyEvent.VK_UP, "moveUp", new ArrowKeyPressHandler(true));
        addTextFieldAction(KeyEvent.VK_DOWN, "moveDown", new ArrowKeyPressHandler(false));
        addTextFieldAction(KeyEvent.VK_ENTER, "enterKey", new TypeKeyToMakeSelectionHandler(HowSelected.ENTER_KEY));
        addTextFieldAction(KeyEvent.VK_TAB, "tabKey", new TypeKeyToMakeSelectionHandler(HowSelected.TAB_KEY));
        addTextFieldAction(KeyEvent.VK_ESCAPE, "escapeKey", new EscapeKeyPressHandler());
        _glassPane.setText(null);
        // This default handler is replaced by setTriggerKeyStroke.
        autoCompleteHandler = new ReplaceAutoCompleteHandler();
    }
    
    /**
     * Turn on/off the automatic clearing of text content from original target following completion selection.
     * 
     * @param clearTextOnSelection
     */
    public void setClearTextOnSelection(boolean clearTextOnSelection) {
        this.clearTextOnSelection = clearTextOnSelection;
    }
    
    /**
     * Provide a set of text to replace the contents of the text field when focus is lost.
     * 
     * @param focusLostTextSupplier
     */
    public void setFocusLostTextSupplier(Supplier<String> focusLostTextSupplier) {
        this.focusLostTextSupplier = focusLostTextSupplier;
    }
    
    /**
     * Called with the current text when the user presses return or tab while the dropdown is shown
     * but no option is highlighted.
     */
    public void setNoMatchCallback(BiConsumer<String, HowSelected> noMatchCallback) {
        this.noMatchCallback = noMatchCallback;
    }
    
    /**
     * Returns information on how the last selection was made (return hit, tab hit, left-click), 
     * or null if no selection was ever made.
     */
    public HowSelected getHowSelected() {
        return howSelected;
    }

    @Override
    public void focusGained(FocusEvent event) {
        // Focus gain also resets the insert mode, and the glass pane is installed on the window
        // the field is in at that moment.
        clearContent();
        _glassPane.setLocation(_textField);
    }

    @Override
    public void focusLost(FocusEvent event) {
        // Keep the dropdown showing if focus moved to the dropdown list itself
        if (mouseClickToSelectHelper.keepShowingTheAutoCompleteListAfterTheTextFieldLosesFocus(event)) {
            return;
        }
        _glassPane.setVisible(false);
        clearContent();
        if (focusLostTextSupplier != null) {
            updateTextFieldText(focusLostTextSupplier.get());
        }

    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        if (_ignoreDocumentUpdates) {
            return;
        }
        // The update is deferred because the document may not be changed while its listeners are
        // being notified, and the caret has not yet moved at this point.
        SwingUtilities.invokeLater(this::performAutocomplete);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        if (_ignoreDocumentUpdates) {
            return;
        }
        SwingUtilities.invokeLater(this::performAutocomplete);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * @param textItems The list of pure text items
     */
    public void setTextItems(List<String> textItems) {
        _items = new ArrayList<>();
        for (String textItem : textItems) {
            _items.add(new BasicCompletionOption(textItem));
        }
    }
    
    /**
     * Sets the completion options to choose from.
     */
    public void setItems(List<I_CompletionOption> items) {
        _items = items;
    }

    /** Add a listener to detect when the user selects a completion option. */
    public void addCompletionOptionSelectionListener(I_CompletionOptionSelectionListener listener) {
        _selectionListeners.add(listener);
    }

    /** 
     * If provided, this will activate completions based on the insertion caret position and show no dropdown list until then.  
     * See {@link AutoCompletionDecorator} for more details.
     */
    public void setTriggerKeyStroke(KeyStroke triggerKeyStroke) {
        autoCompleteHandler = new InsertAutoCompleteHandler(triggerKeyStroke);
    }

    
    /** 
     * Sets the maximum width (in pixels) for the dropdown list.  If any completion string goes past this point, text
     * in the dropdown list is scrolled horizontally to show the hidden part.
     */
    public void setMaximumCompletionListWidth(int maximumCompletionListWidth) {
        this.maximumCompletionListWidth = maximumCompletionListWidth;
    }

    private void clearContent() {
        _matchList.clear();
        _matchIndex = -1;
        autoCompleteHandler.contentCleared();
    }

    private void performAutocomplete() {
        if (! autoCompleteHandler.isActive()) {
            _glassPane.setText(null);
            _glassPane.setVisible(false);
            clearContent();
            return;
        }
        _matchList.clear();
        String userInputAsRegex = autoCompleteHandler.getUserInputAsRegex();
        if (userInputAsRegex != null) {
            for (I_CompletionOption item : _items) {
                if (filterTextMatchesOption(userInputAsRegex, item)) {
                    _matchList.add(item);
                }
            }
        } 
        if (_matchList.isEmpty()) {
            _matchIndex = -1;
            _glassPane.setText(null);
            _glassPane.setVisible(false);
        } else {
            _matchIndex = 0;
            partitionMatches();
            updateAutoCompleteListText(VerticalScrollBarPosition.SCROLL_MATCH_INDEX_TO_TOP);
            _glassPane.setVisible(true);
        }
    }

    private void updateAutoCompleteListText(VerticalScrollBarPosition verticalScrollBarPosition) {
        _glassPane.setText(generateMatchText(), _matchIndex, _matchList.size(), verticalScrollBarPosition);
    }
    
    private boolean filterTextMatchesOption(String userInputAsRegex, I_CompletionOption item) {
        // The regex is matched against the whole lower-cased text, which is why the built patterns
        // begin and end with ".*".
        if (item.getText().toLowerCase().matches(userInputAsRegex)) {
            return true;
        }
        String details = item.getDetails();
        if (details != null && details.toLowerCase().matches(userInputAsRegex)) {
            return true;
        }
        return false;
    }
    
    // Builds the HTML rows of the dropdown, grouped options first, highlighting the option at _matchIndex.
    private String generateMatchText() {
        // The index here follows the grouped display order, which handleOptionSelection and
        // findMatchIndex also use.
        Map<String, List<I_CompletionOption>> parentMap = _partitionedMatches.parentMap;
        List<I_CompletionOption> noParents = _partitionedMatches.noParents;
        StringBuilder sb = new StringBuilder();
        // The counter i uses the same order as getMatchIndexOption, which is grouped options first
        // in first-seen parent order, then options without a parent. Keep the two loops in step.
        int i = 0;
        for (Map.Entry<String, List<I_CompletionOption>> entry : parentMap.entrySet()) {
            sb.append(entry.getKey() + "<BR>");
            for (I_CompletionOption option : entry.getValue()) {
                String optionText = option.getText();
                if (i == _matchIndex) {
                    optionText = "<SPAN bgcolor=blue color=white>" + optionText + "</SPAN>";
                } 
                ++i;
                sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + optionText + "<BR>");
            }
        }
        for (I_CompletionOption option : noParents) {
            String optionText = option.getText();
            if (i == _matchIndex) {
                optionText = "<SPAN color=white><B>" + optionText + "</B></SPAN>";
            } else {
                optionText = "<SPAN color=gray>" + optionText + "</SPAN>";
            }
            ++i;
            sb.append(optionText + "<BR>");
        }

        return sb.toString();
    }
    
    private I_CompletionOption getMatchIndexOption() {
        Map<String, List<I_CompletionOption>> parentMap = _partitionedMatches.parentMap;
        List<I_CompletionOption> noParents = _partitionedMatches.noParents;
        int i = 0;
        for (Map.Entry<String, List<I_CompletionOption>> entry : parentMap.entrySet()) {
            for (I_CompletionOption option : entry.getValue()) {
                if (i == _matchIndex) {
                    return option;
                } 
                ++i;
            }
        }
        for (I_CompletionOption option : noParents) {
            if (i == _matchIndex) {
                return option;
            }
            ++i;
        }
        return null;
    }
    
    
    private void partitionMatches() {
        // LinkedHashMap keeps the parent groups in the order their first option appears in
        // _matchList.
        Map<String, List<I_CompletionOption>> parentMap = new LinkedHashMap<>();
        List<I_CompletionOption> noParents = new ArrayList<>();
        for (int i = 0, size = _matchList.size(); i < size; ++i) {
            I_CompletionOption option = _matchList.get(i);
            String parent = option.getParentNode();
            if (parent != null) {
                if (! parentMap.containsKey(parent)) {
                    parentMap.put(parent, new ArrayList<>());
                }
                parentMap.get(parent).add(option);
            } else {
                noParents.add(option);
            }
        }
        _partitionedMatches = new PartitionedMatches();
        _partitionedMatches.parentMap = parentMap;
        _partitionedMatches.noParents = noParents;
    }
    
    private void addTextFieldAction(int keyCodeTrigger, String actionId, Action action) {
        addTextFieldAction(KeyStroke.getKeyStroke(keyCodeTrigger, 0), actionId, action);
    }

    private void addTextFieldAction(KeyStroke keyStroke, String actionId, Action action) {
        InputMap inputMap = _textField.getInputMap(JTextField.WHEN_FOCUSED);
        ActionMap actionMap = _textField.getActionMap();
        inputMap.put(keyStroke, actionId);
        actionMap.put(actionId, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Run the action after the current AWT event has been processed.
                SwingUtilities.invokeLater(() -> action.actionPerformed(evt));
            }
        });
    }

    private void updateTextFieldText(String text) {
        // While the flag is set, the document listener skips its update. If setText throws, the
        // flag stays true and later typing is ignored.
        _ignoreDocumentUpdates = true;
        _textField.setText(text);
        _ignoreDocumentUpdates = false;
    }
    
    @SuppressWarnings("serial")
    private class GlassPane extends JPanel {
        
        private final JEditorPane label;
        private final JScrollPane completionList;
        private final JLabel detailsDisplay;

        private GlassPane(ComponentSupplier componentSupplier) {
            setLayout(null);
            setOpaque(false);
            label = new JEditorPane("text/html", "<HTML><TABLE>Autocomplete<TR><TD></TD></TR></TABLE></HTML>");
            label.setEditable(false);
            label.setSize(new Dimension(750, 750));
            label.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            label.setFont(_textField.getFont());
            mouseClickToSelectHelper.attachMouseListener(label);
            JPanel listPanel = new JPanel();
            listPanel.setLayout(new BorderLayout());
            listPanel.add(label, BorderLayout.CENTER);
            completionList = componentSupplier.createScrollPane(listPanel);
            completionList.setSize(new Dimension(200, 100));
            add(completionList);
            
            detailsDisplay = componentSupplier.createLabel();
            BorderUtils.addBorder(detailsDisplay, BorderUtils.createEmptyBorder(5));
            BorderUtils.addBorder(detailsDisplay, BorderFactory.createLineBorder(Color.darkGray));
            detailsDisplay.setVisible(false);
            add(detailsDisplay);
        }

        private void setLocation(JTextField textField) {
            Window window = SwingUtilities.getWindowAncestor(textField);
            if (window instanceof JFrame) {
                ((JFrame) window).setGlassPane(this);
            } else if (window instanceof JDialog) {
                ((JDialog) window).setGlassPane(this);
            }
            // Place the popup just below the text field, in glass pane coordinates.
            Rectangle tfBounds = textField.getBounds();
            Point toConvert = new Point(tfBounds.x, tfBounds.y + tfBounds.height);
            Point pt = SwingUtilities.convertPoint(textField.getParent(), toConvert, this);
            completionList.setLocation(pt);
        }

        private void setText(String text) {
            if (text == null || text.length() == 0) {
                label.setText(null);
                completionList.setVisible(false);
                completionList.validate();
                detailsDisplay.setVisible(false);
            } else {
                // white text on very dark gray background
                label.setText(new StringBuilder("<HTML><TABLE><TR>").append("<TD bgcolor=#1a1a1a color=white>")
                        .append(text).append("</TD></TR></TABLE></HTML>").toString());
                adjustPaneSize();
            }
        }

        private void adjustPaneSize() {
            // Size the pane after pending events have been processed
            SwingUtilities.invokeLater(this::doAdjustPaneSize);
        }

        private void doAdjustPaneSize() {
            completionList.invalidate();
            completionList.validate();
            int maxW = maximumCompletionListWidth;
            int maxH = getMaxHeightForCompletionList();
            Dimension preferredSize = completionList.getPreferredSize();
            int w = preferredSize.width;
            int h = preferredSize.height;
            Dimension labelPreferredSize = label.getPreferredSize();
            if (completionList.getHorizontalScrollBar() != null) {
                // When the list is wider than the maximum, room is made for the horizontal scroll
                // bar that will appear. When it is narrower and a hidden scroll bar's height is
                // still included in the preferred size, that height is removed.
                if (w >= maxW) {
                    h += completionList.getHorizontalScrollBar().getHeight();
                } else if (! completionList.getHorizontalScrollBar().isVisible() 
                        && preferredSize.height - labelPreferredSize.height 
                            > completionList.getHorizontalScrollBar().getHeight()) {
                    h -= completionList.getHorizontalScrollBar().getHeight();
                }
            }
            if (completionList.getVerticalScrollBar() != null) {
                // This applies the same rule to the vertical scroll bar width, using the height
                // that already includes the horizontal adjustment.
                if (h >= maxH) {
                    w += completionList.getVerticalScrollBar().getWidth();
                } else if (! completionList.getVerticalScrollBar().isVisible() 
                        && preferredSize.width - labelPreferredSize.width 
                        > completionList.getVerticalScrollBar().getWidth()) {
                    w -= completionList.getVerticalScrollBar().getWidth();
                }
            }
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
            Dimension d = new Dimension(w, h);
            completionList.setSize(d);
            completionList.setVisible(true);
            completionList.invalidate();
            completionList.validate();
            String details = detailsDisplay.getText();
            if (details != null && !details.isEmpty()) {
                detailsDisplay.setSize(detailsDisplay.getPreferredSize());
                // The details panel is placed directly to the right of the list, aligned with its
                // top.
                detailsDisplay.setLocation(completionList.getX() + completionList.getWidth(), completionList.getY());
                detailsDisplay.setVisible(true);
            }
        }

        private int getMaxHeightForCompletionList() {
            // Point textfield in glass pane coordinates.
            Point textFieldLocationInGlassPane = SwingUtilities.convertPoint(_textField.getParent(), _textField
                    .getLocation(), this);
            int yStart = textFieldLocationInGlassPane.y + _textField.getHeight();
            int yEnd = getHeight();
            int maxH = yEnd - yStart;
            // Space below the text field, at least 20 and at most 300 pixels
            if (maxH <= 0) {
                maxH = 20;
            } else if (maxH > 300) {
                maxH = 300;
            }
         
            return maxH;
        }

        private void setText(String text, int selectedIndex, int total, VerticalScrollBarPosition verticalScrollBarPosition) {
            // The current scroll value is saved before the content is replaced, so that a hover
            // update can restore it and the list does not jump under the mouse.
            Integer previousVerticalScrollBarPosition = null;
            if (completionList.getVerticalScrollBar() != null) {
                previousVerticalScrollBarPosition = completionList.getVerticalScrollBar().getValue();
            }
            setText(text);
            if (text == null || text.length() == 0) {
                return;
            }
            I_CompletionOption matchIndexOption = getMatchIndexOption();
            String details = matchIndexOption != null ? matchIndexOption.getDetails() : null;
            // Blank details are passed on as they are, so the details panel stays hidden in
            // doAdjustPaneSize.
            if (details != null && ! details.trim().isEmpty()) {
                details = String.format("<html><table width=350><tr><td>%s</td></tr></table></html>", details);
            }
            detailsDisplay.setText(details);
            if (completionList.getVerticalScrollBar() != null) {
                int value;
                if (verticalScrollBarPosition == VerticalScrollBarPosition.KEEP_THE_SAME 
                        && previousVerticalScrollBarPosition != null) {
                    value = previousVerticalScrollBarPosition;
                } else {
                    value = getVerticalScrollBarPosition(selectedIndex, total);
                }
                
                // Set after the new content has been laid out
                SwingUtilities.invokeLater(() -> completionList.getVerticalScrollBar().setValue(value));
            }
        }

        private int getVerticalScrollBarPosition(int selectedIndex, int total) {
            JScrollBar verticalScrollBar = completionList.getVerticalScrollBar();
            int scrollBarMin = verticalScrollBar.getMinimum();
            int range = verticalScrollBar.getMaximum() - scrollBarMin;
            // The scroll value is proportional to the index among all matches. For example, with
            // 10 matches, a range of 0 to 200 and index 5, the value is 100. Group heading rows
            // are not counted, so the position is approximate.
            int val = Math.round(((float) selectedIndex * range) / total);
            return scrollBarMin + val;
        }

    }

    @SuppressWarnings("serial")
    private class ArrowKeyPressHandler extends AbstractAction {

        private final boolean _isUp;

        private ArrowKeyPressHandler(boolean isUp) {
            _isUp = isUp;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Up is never blocked by visibility, which is why it moves the highlight even while
            // the dropdown is hidden.
            if (_isUp) {
                updateMatchIndex(-1);
            } else if (_glassPane.isVisible()) {
                updateMatchIndex(1);
            } else if (_matchList.size() > 0) {
                // Pretend that the user typed some character.
                performAutocomplete();
            }
        }

        private void updateMatchIndex(int delta) {
            int size = _matchList.size();
            // With a single match there is nothing to move to. Moving past either end wraps around
            // to the other end.
            if (size > 1) {
                _matchIndex += delta;
                if (_matchIndex == -1) {
                    _matchIndex = size - 1;
                } else if (_matchIndex == size) {
                    _matchIndex = 0;
                }
                updateAutoCompleteListText(VerticalScrollBarPosition.SCROLL_MATCH_INDEX_TO_TOP);
            }
        }

    }

    @SuppressWarnings("serial")
    private class TypeKeyToMakeSelectionHandler extends AbstractAction {

        private HowSelected _howSelected;

        private TypeKeyToMakeSelectionHandler(HowSelected howSelected) {
            _howSelected = howSelected;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (_glassPane.isVisible()) {
                handleOptionSelection(_howSelected);
            } else if (_howSelected == HowSelected.ENTER_KEY) {
                _textField.postActionEvent();
            } else if (_howSelected == HowSelected.TAB_KEY) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
            }
        }

    }
    
    private void handleOptionSelection(HowSelected aHowSelected) {
        if (_matchIndex != -1) {
        	// _matchIndex is used as a position in the grouped order, as shown in the dropdown.
        	I_CompletionOption selOption = getMatchIndexOption();
        	String text = selOption.getText();
        	PostMatch postMatch = autoCompleteHandler.userSelectedMatch(text);
            // This updates the text without triggering a document update, so setting the selected
            // text does not reopen the dropdown.
            updateTextFieldText(postMatch.newText);
            _textField.setCaretPosition(postMatch.newCaretPosition);
            _glassPane.setVisible(false);
            howSelected = aHowSelected;
            for (I_CompletionOptionSelectionListener l : _selectionListeners) {
                l.optionSelected(selOption);
            }
            // Clearing happens after the listeners are notified, so listeners still see the
            // selected text in the field.
            if (clearTextOnSelection) {
                clearContent();
                updateTextFieldText(null);
            }
        } else if (noMatchCallback != null) {
            noMatchCallback.accept(_textField.getText(), aHowSelected);
        }
    }
    
    @SuppressWarnings("serial")
    private class EscapeKeyPressHandler extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (_glassPane.isVisible()) {
                _glassPane.setVisible(false);
            }
        }
    }
    
    /**
     * An option in the completion dropdown list.  See {@link AutoCompletionDecorator} for details
     * on how they are used.
     */
    public static interface I_CompletionOption {
    	
        public String getText();
        
        default public String getDetails() {
            return null;
        }
        
        default public String getParentNode() {
            return null;
        }
    }
    
    public static class BasicCompletionOption implements I_CompletionOption {

        private String text;
        
        public BasicCompletionOption(String text) {
            this.text = text;
        }
        
        @Override
        public String getText() {
            return text;
        }
        
    }
    
    /**
     * Notified when the user selects a completion option.
     */
    public static interface I_CompletionOptionSelectionListener {
        

        public void optionSelected(I_CompletionOption option);

    }
    
    public static interface ComponentSupplier {
        
        public JScrollPane createScrollPane(Component view);
        
        public JLabel createLabel();
    }
    
    /**
     * Default component supplier.
     */
    public static class DefaultComponentSupplier implements ComponentSupplier {

        @Override
        public JScrollPane createScrollPane(Component view) {
            return new JScrollPane(view);
        }

        @Override
        public JLabel createLabel() {
            return new JLabel();
        }
        
    }
    
    private static class PartitionedMatches {
        private Map<String, List<I_CompletionOption>> parentMap;
        private List<I_CompletionOption> noParents;
    }

    private static class PostMatch {
        private String newText;
        private int newCaretPosition;
        private PostMatch(String newText, int newCaretPosition) {
            this.newText = newText;
            this.newCaretPosition = newCaretPosition;
        }
    }
    
    private class MouseClickToSelectHelper {

        private boolean ignoreUserHovers = false;

        private void attachMouseListener(JEditorPane autoCompleteList) {
            autoCompleteList.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent evt) {
                    userHoveredAutoCompleteList(evt);
                }
            });
            EventListenerUtils.addSingleLeftClickListener(autoCompleteList, this::userClickedAutoCompleteList);
        }
        
        private void userHoveredAutoCompleteList(MouseEvent evt) {
            if (ignoreUserHovers) {
                return;
            }
            // Hovers are ignored until the queued events have been processed, so the repaint
            // caused by the update does not lead to further mouse-moved handling in the same
            // cycle.
            ignoreUserHovers = true;
            Integer matchIndex = getMatchIndexForMouseEvent(evt);
            if (matchIndex != null && _matchIndex != matchIndex) {
                _matchIndex = matchIndex;
                updateAutoCompleteListText(VerticalScrollBarPosition.KEEP_THE_SAME);
            }
            SwingUtilities.invokeLater(() -> ignoreUserHovers = false);
        }

        // Keep the dropdown showing if focus moved to the dropdown list itself
        private boolean keepShowingTheAutoCompleteListAfterTheTextFieldLosesFocus(FocusEvent evt) {
            Component focusedComponent = evt.getOppositeComponent();
            if (focusedComponent != null && focusedComponent == _glassPane.label) {
                return true;
            }
            return false;
        }
        
        private void userClickedAutoCompleteList(MouseEvent evt) {
            Integer matchIndex = getMatchIndexForMouseEvent(evt);
            if (matchIndex != null) {
                _matchIndex = matchIndex;
                handleOptionSelection(HowSelected.LEFT_MOUSE_CLICK);
            }
        }
        
        private Integer getMatchIndexForMouseEvent(MouseEvent evt) {
            JEditorPane autoCompleteList = _glassPane.label;
            String matchText = getTextForClickedRow(autoCompleteList, evt);
            return (matchText == null) ? null : findMatchIndex(matchText);
        }
        
        private String getTextForClickedRow(JEditorPane autoCompleteList, MouseEvent evt) {
            int offset = autoCompleteList.viewToModel(evt.getPoint());
            try {
                // Text of the whole row under the mouse
                int rowStart = Utilities.getRowStart(autoCompleteList, offset);
                // This value is a length and not an end offset, which is what getText(offset,
                // length) expects.
                int rowEnd = Utilities.getRowEnd(autoCompleteList, offset) - rowStart;
                return autoCompleteList.getText(rowStart, rowEnd);
            } catch (BadLocationException exc) {
                System.err.println("Failed to get text for clicked completion option: " + exc.getMessage());
                return null;
            }
        }
        
        private Integer findMatchIndex(String matchText) {
            if (_matchList.isEmpty()) {
                return null;
            }
            // Rows are matched back to options by exact text, so when two options have the
            // same text, the first one is always picked. Heading rows and their indented rows
            // are padded with non-breaking spaces, so they normally find no match.
            // The index follows the grouped display order used by getMatchIndexOption.
            int i = 0;
            for (List<I_CompletionOption> group : _partitionedMatches.parentMap.values()) {
                for (I_CompletionOption option : group) {
                    if (option.getText().equals(matchText)) {
                        return i;
                    }
                    ++i;
                }
            }
            for (I_CompletionOption option : _partitionedMatches.noParents) {
                if (option.getText().equals(matchText)) {
                    return i;
                }
                ++i;
            }
            return null;
        }
    }

    /**
     * Handles insert and replace auto-complete functions.
     */
    private static interface AutoCompleteHandler {

        /**
         * Determines whether the contents of the text field are to be considered for
         * auto-completion or not.
         * 
         * @return true if the auto-complete dropdown list is considered to be active
         */
        public boolean isActive();
 
        /**
         * Creates regex from text field input for comparison against possible matches from some 
         * auto complete options.  Returns null if there is no content available for matching.
         * 
         * @return regex matching pattern or null if no content is available for matching
         */
        public String getUserInputAsRegex();

        /**
         * Invoked when the user selects a match and returns the new text field contents and
         * caret position.
         * 
         * @param match auto-complete option selected by user
         * @return the new text and caret position
         */
        public PostMatch userSelectedMatch(String match);

        /**
         * Invoked when the current matches are cleared.
         */
        public void contentCleared();

    }
    
    private class ReplaceAutoCompleteHandler implements AutoCompleteHandler {
        
        @Override
        public boolean isActive() {
            return true;
        }  
        
        @Override
        public String getUserInputAsRegex() {
            String text  = _textField.getText().trim();
            // A blank field gives no regex, so the match list stays empty and the dropdown is
            // hidden.
            if (text.isEmpty()) {
                return null;
            }
            // Each space-separated word is quoted and the words are joined by ".*", so "foo bar"
            // becomes ".*\Qfoo\E.*\Qbar\E.*" and the words must appear in that order. Runs of
            // spaces yield empty words, which match anything.
            return Arrays.stream(text.toLowerCase().split(" "))
                .map(Pattern::quote)
                .collect(Collectors.joining(".*", ".*", ".*"));
        }
        
        @Override
        public PostMatch userSelectedMatch(String match) {
            // The whole field is replaced by the option text, and the caret goes to the end of it.
            return new PostMatch(match, match.length());
        }
        
        @Override
        public void contentCleared() {
            // nothing to do
        }
        
    }
    
    // Matches only the text between the position where the trigger key stroke was typed and the
    // caret, and replaces that range with the selected option.
    private class InsertAutoCompleteHandler implements AutoCompleteHandler {
        
        private boolean active = false;
        private int startIndex;
        private int endIndex;

        private InsertAutoCompleteHandler(KeyStroke triggerKeyStroke) {
            addTextFieldAction(triggerKeyStroke, "maybeActivateInsertAutoComplete", 
                new RunnableAction(this::activate));
        }
        
        @Override
        public boolean isActive() {
            if (active) {
                // Moving the caret back to or before the activation point, for example by deleting
                // the typed character, ends the insert mode until the trigger key stroke is typed
                // again.
                boolean shouldDeactivate = _textField.getCaretPosition() <= startIndex;
                if (shouldDeactivate) {
                    active = false;
                }
            }
            return active;
        }
        
        @Override
        public String getUserInputAsRegex() {
            // The range end follows the caret on every update, so the caret can be moved left or
            // right within the field and the match text shrinks or grows with it.
            endIndex = _textField.getCaretPosition(); // They could have just moved the cursor
            String text = _textField.getText().substring(startIndex, endIndex);
            if (text.trim().isEmpty()) {
                return null;
            }
            // A one-character range is lower-cased and used as a raw regex without quoting, so it
            // matches options that start with that character; longer ranges drop the first
            // character and match the rest anywhere.
            if (endIndex == startIndex + 1) {
                return text.toLowerCase() + ".*";
            } else {
                // Skip the first character of the range
                return ".*" + Pattern.quote(text.substring(1).toLowerCase()) + ".*";
            }
        }
        
        @Override
        public PostMatch userSelectedMatch(String match) {
            active = false;
            String oldText = _textField.getText();
            StringBuilder sb = new StringBuilder();
            // The text before startIndex and from endIndex onward is kept, so only the typed range
            // is replaced. For example, with "ab#cd" where startIndex is 2 and endIndex is 5,
            // selecting "xyz" gives "abxyz" and puts the caret at 5.
            sb.append(oldText.substring(0, startIndex));
            sb.append(match);
            sb.append(oldText.substring(endIndex));
            String newText = sb.toString();
            int newCaretPosition = startIndex + match.length();
            return new PostMatch(newText, newCaretPosition);
        }

        @Override
        public void contentCleared() {
            // The indexes are only reset while active; otherwise the last values are left in
            // place.
            if (active) {
                active = false;
                startIndex = -1;
                endIndex = -1;
            }
        }
        
        private void activate() {
            active = true;
            endIndex = _textField.getCaretPosition();
            // The trigger key stroke is assumed to have inserted one character just before the
            // caret, so the range starts one position back.
            startIndex = endIndex - 1;
            performAutocomplete();
        }
    }
    
}
