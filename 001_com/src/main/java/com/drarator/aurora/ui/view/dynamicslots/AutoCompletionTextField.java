/*
 * Turns a text field into a search box that lists the options whose text contains what was typed,
 * ignoring case, and lets the user pick one with the keyboard or the mouse. Each edit filters the
 * option list, groups the matches under their parent node, renders them as HTML in an editor pane,
 * and shows it in a scroll pane on the window's glass pane, just below the field. _matchList,
 * _matchIndex and _partitionedMatches are shared by the key handlers, the renderer and the mouse
 * support, so partitionMatches must run before generateMatchText or updateMatchIndexMap. Choosing
 * an option writes its text into the field without filtering again and then notifies the
 * registered listeners.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class AutoCompletionTextField extends JTextField
        implements FocusListener, DocumentListener {

    private static final long serialVersionUID = 1L;

    private GlassPane _glassPane;
    /**
     * Matches for the current text, reordered by partitionMatches into display order, so a
     * position in this list is the same as a row counted in generateMatchText.
     */
    private final Vector<I_CompletionOption> _matchList = new Vector<I_CompletionOption>();
    /**
     * Position of the highlighted option in _matchList; -1 means nothing is highlighted, and
     * handleOptionSelection then does nothing.
     */
    private int _matchIndex = -1;
    /**
     * Starts empty, so filtering before initializeContent finds no matches.
     */
    private List<I_CompletionOption> _items = new ArrayList<I_CompletionOption>();
    /**
     * Set only while handleOptionSelection writes the chosen text, so the resulting document
     * events do not filter again and reopen the list.
     */
    private boolean _ignoreDocumentUpdates = false;
    private List<I_CompletionOptionSelectionListener> _selectionListeners;
    private MouseSupport _mouseSupport;
    /**
     * Parent headings with their option texts, plus the texts that have no parent; null until the
     * first time some text matches.
     */
    private Pair<Map<String, List<String>>, List<String>> _partitionedMatches;

/*****************************************************************************/
/* METHODS */
/*****************************************************************************/

/**************************************/
/* FOCUS LISTENER MEMBERS */
/**************************************/

    @Override public void focusGained(FocusEvent event) {
        // Matches left from an earlier session are dropped before the glass pane is installed on
        // this field's window.
        clearContent();
        // Installing the pane on focus lets each field that gains focus claim its window's glass
        // pane and place the list under itself.
        _glassPane.setLocation(this);
    }

    @Override public void focusLost(FocusEvent event) {
        // Hiding the glass pane also hides the scroll pane through the componentHidden listener in
        // GlassPane.
        _glassPane.setVisible(false);
        clearContent();
    }

/**************************************/
/* DOCUMENT LISTENER MEMBERS */
/**************************************/

    @Override public void insertUpdate(DocumentEvent e) {performAutocomplete();}
    /**
     * Deleting characters also filters again, so the list can widen as the text gets shorter.
     */
    @Override public void removeUpdate(DocumentEvent e) {performAutocomplete();}
    @Override public void changedUpdate(DocumentEvent e) {}

/**************************************/
/* PUBLIC METHODS */
/**************************************/

    public void initializeContent(List<I_CompletionOption> items) {
        // The list is kept by reference and is read on each later edit; the matches shown now are
        // not filtered again until the next edit.
        _items = items;
        // A null text hides the list until the next edit.
        _glassPane.setText(null);
    }

    public void addCompletionOptionSelectionListener(I_CompletionOptionSelectionListener listener) {
        _selectionListeners.add(listener);
    }

/**************************************/
/* PRIVATE METHODS */
/**************************************/

    private void clearContent() {
        _matchList.clear();
        _matchIndex = -1;
    }

    /**
     * Runs on each insert or remove. It filters _items, resets the highlight to the first match,
     * regroups the matches, renders them and rebuilds the offset map that the mouse uses.
     */
    private void performAutocomplete() {
        if(_ignoreDocumentUpdates) return;

        // The glass pane is shown even when nothing matches; in that case setText(null) keeps the
        // scroll pane inside it hidden.
        _glassPane.setVisible(true);
        _matchList.clear();
        // Whitespace around the text is ignored. If the field is empty or blank, the search text
        // is "", which every option text contains, so all items match. For " Ab ", options "Tab"
        // and "ABC" both match.
        final String expr = getText().trim().toLowerCase();

        for(final I_CompletionOption item : _items) {
            if(item.getText().toLowerCase().contains(expr)) {
                _matchList.add(item);
            }
        }

        if(_matchList.isEmpty()) {
            _matchIndex = -1;
            _glassPane.setText(null);

        } else {
            _matchIndex = 0;
            // The matches are grouped first, because generateMatchText and updateMatchIndexMap
            // both read _partitionedMatches and the new order of _matchList.
            partitionMatches();
            _glassPane.setText(generateMatchText(), _matchIndex, _matchList.size());
            // This reads the label's document, which the setText call just above has already
            // filled.
            _mouseSupport.updateMatchIndexMap();
        }
    }

//----------------------------------------------------------------------------

//******************
// GENERATE MATCH TEXT
//******************

    private String generateMatchText() {
        final Map<String, List<String>> parentMap = _partitionedMatches.getFirst();
        final List<String> noParents = _partitionedMatches.getSecond();

        final StringBuilder sb = new StringBuilder();
        int i = 0;

        for(final Entry<String, List<String>> entry : parentMap.entrySet()) {
            sb.append("<B>" + entry.getKey() + "</B>").append("<BR>");

            for(String option : entry.getValue()) {
                if (i == _matchIndex) {
                    // A grouped option is highlighted with blue background and white text; an
                    // option without a parent is only made bold.
                    option = "<SPAN bgcolor=blue color=white>" + option + "</SPAN>";
                }
                i++;
                // The five non-breaking spaces indent the options beneath their heading; plain
                // spaces would collapse in HTML.
                sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(option).append("<BR>");
            }
        }

        for(String option : noParents) {
            if(i == _matchIndex) option = "<B>" + option + "</B>";
            i++;

            sb.append(option).append("<BR>");
        }

        return sb.toString();
    }

//----------------------------------------------------------------------------

    private void init() {
        _selectionListeners = new ArrayList<I_CompletionOptionSelectionListener>();
        _glassPane = new GlassPane();
        // With traversal keys disabled, Tab reaches the input map below and selects an option
        // instead of moving focus.
        setFocusTraversalKeysEnabled(false);

        // The text passed to a super constructor is already set by the time init runs, so it does
        // not trigger autocompletion.
        getDocument().addDocumentListener(this);
        addFocusListener(this);

        // Entries put in this map take precedence over the field's default bindings for the same
        // keys, so Enter no longer reaches the field's usual action.
        final int condition = JComponent.WHEN_FOCUSED;
        final InputMap inputMap = getInputMap(condition);
        final ActionMap actionMap = getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "moveUp");
        actionMap.put("moveUp", new ArrowKeyPressHandler(true));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "moveDown");
        actionMap.put("moveDown", new ArrowKeyPressHandler(false));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enterKey");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "enterKey");
        actionMap.put("enterKey", new EnterKeyPressHandler());

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escapeKey");
        actionMap.put("escapeKey", new EscapeKeyPressHandler());
    }

//----------------------------------------------------------------------------

//**********************
// PARTITION MATCHES
//**********************
/*
 * Partitions the matches according to their parent node into a map; matches without
 * a parent node are collected into a separate list. Both are kept in _partitionedMatches,
 * and _matchList is reordered to the order in which the matches are displayed.
 */
    private void partitionMatches() {
        // LinkedHashMap keeps the parents in the order they first appear among the matches. For
        // example, matches a(P), b(none), c(Q), d(P) are shown as P: a, d; Q: c; then b, and
        // _matchList becomes a, d, c, b.
        final Map<String, List<String>> parentMap = new LinkedHashMap<String, List<String>>();
        final List<String> noParents = new ArrayList<String>();
        final Map<String, List<I_CompletionOption>> parentOptions = new LinkedHashMap<String, List<I_CompletionOption>>();
        final List<I_CompletionOption> noParentOptions = new ArrayList<I_CompletionOption>();

        for(int i = 0, size = _matchList.size(); i < size; i++) {
            final I_CompletionOption option = _matchList.get(i);
            final String parent = option.getParentNode();

            if(parent != null) {
                if(!parentMap.containsKey(parent)) {
                    parentMap.put(parent, new ArrayList<String>());
                    parentOptions.put(parent, new ArrayList<I_CompletionOption>());
                }
                parentMap.get(parent).add(option.getText());
                parentOptions.get(parent).add(option);

            } else {
                noParents.add(option.getText());
                noParentOptions.add(option);
            }
        }

        _matchList.clear();
        for(final List<I_CompletionOption> group : parentOptions.values()) {
            _matchList.addAll(group);
        }
        _matchList.addAll(noParentOptions);

        // Both structures hold option texts in the same order as the rebuilt _matchList.
        _partitionedMatches = new Pair<Map<String, List<String>>, List<String>>(parentMap, noParents);
    }

//----------------------------------------------------------------------------

    private class GlassPane extends JPanel {
        private static final long serialVersionUID = 1L;
        private final JEditorPane label;
        private final JScrollPane completionList;

/*****************************************************************************/
/* CONSTRUCTORS */
/*****************************************************************************/

        private GlassPane() {
            // With a null layout, completionList keeps the position and size set on it directly.
            setLayout(null);
            // Not opaque, so the window's content stays visible around the list.
            setOpaque(false);

//-----------------------------------

            label = new JEditorPane("text/html", "<HTML><TABLE>Autocomplete<TR><TD></TD></TR></TABLE></HTML>");
            label.setEditable(false);
            label.setSize(new Dimension(750, 750));
            label.setFont(new Font("Arial", Font.PLAIN, 12));

            final JPanel listPanel = new JPanel();
            listPanel.setLayout(new BorderLayout());
            listPanel.add(label, BorderLayout.CENTER);
            completionList = new JScrollPane(listPanel);
            completionList.setSize(new Dimension(200, 100));
            add(completionList);

            // The mouse support listens on the editor pane that renders the matches, so pointer
            // positions can be turned into text offsets.
            _mouseSupport = new MouseSupport(label, completionList);

//-----------------------------------

            addComponentListener(new ComponentAdapter() {
                @Override public void componentHidden(ComponentEvent e) {
                    // This ties the list's visibility to the glass pane: hiding the pane hides the
                    // list, and only adjustPaneSize shows it again.
                    completionList.setVisible(false);
                }
            });
        }

//******************
// SET LOCATION
//******************

/**********************/
/* PRIVATE METHODS */
/**********************/

        private void setLocation(JTextField textField) {
            // Only a JFrame or JDialog window gets this pane as its glass pane; for any other kind
            // of window, only the position is computed.
            final Window window = SwingUtilities.getWindowAncestor(textField);

            if(window instanceof JFrame){
                ((JFrame) window).setGlassPane(this);

            } else if(window instanceof JDialog) {
                ((JDialog) window).setGlassPane(this);
            }

//-----------------------------------

            final Rectangle tfBounds = textField.getBounds();
            // The field's bounds are relative to its parent, so its bottom-left corner is
            // converted from the parent's coordinates into this pane's coordinates.
            final Point toConvert = new Point(tfBounds.x, tfBounds.y + tfBounds.height);
            final Point pt = SwingUtilities.convertPoint(textField.getParent(), toConvert, this);

            completionList.setLocation(pt);
        }

//******************
// SET TEXT
//******************

        private void setText(String text) {
            // Null or empty text hides the list but leaves the glass pane visible.
            if((text == null) || (text.length() == 0)) {
                label.setText(null);
                completionList.setVisible(false);
                completionList.validate();
                return;
            }

            label.setText("<HTML><TABLE><TR><TD>" + text + "</TD></TR></TABLE></HTML>");
            // Resizing is deferred because the preferred sizes depend on the new HTML being laid
            // out.
            adjustPaneSize();
        }

//----------------------------------------------------------------------------

//***************************
// ADJUST COMPLETION LIST SIZE
//***************************
/* Checks whether the size of the 'completion' list has exceeded the given maxW/maxH,
 *  and if it hasnt, lets the label pane grow accordingly (vertically and/or horiz.).
 *  Once it has, we wont increase its dimensions any further but keep the
 *  completionList 'panning' through the text as its caret changes.
 */
        private void adjustPaneSize() {
            // Runs later on the event thread, after the new HTML has been laid out, so the
            // preferred sizes read here are current.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    completionList.invalidate();
                    completionList.validate();

                    final int maxW = 400;
                    final int maxH = 300;

                    final Dimension preferredSize = completionList.getPreferredSize();
                    int w = preferredSize.width;
                    int h = preferredSize.height;
                    final Dimension labelPreferredSize = label.getPreferredSize();

                    // Makes room for scroll bars near the 400 by 300 limit. For example, with a
                    // preferred size of 450x120 and a horizontal bar 17 high, the height grows to
                    // 137 and the width is then capped at 400, giving 400x137 unless the vertical
                    // branch takes the bar's width back off.
                    if(completionList.getHorizontalScrollBar() != null) {
                        if(w >= maxW) {
                            h += completionList.getHorizontalScrollBar().getHeight();

                        } else if(!completionList.getHorizontalScrollBar().isVisible() &&
                                ((preferredSize.height - labelPreferredSize.height) > completionList.getHorizontalScrollBar().getHeight())) {
                            h -= completionList.getHorizontalScrollBar().getHeight();
                        }
                    }

                    if(completionList.getVerticalScrollBar() != null) {
                        if(h >= maxH) {
                            w += completionList.getVerticalScrollBar().getWidth();

                        } else if(!completionList.getVerticalScrollBar().isVisible() &&
                                ((preferredSize.width - labelPreferredSize.width) > completionList.getVerticalScrollBar().getWidth())) {
                            w -= completionList.getVerticalScrollBar().getWidth();
                        }
                    }

                    // Once the content is larger than the limits, the size stops growing and the
                    // scroll pane scrolls over the rest.
                    w = Math.min(w, maxW);
                    h = Math.min(h, maxH);

                    final Dimension d = new Dimension(w, h);
                    completionList.setSize(d);
                    completionList.setVisible(true);

                    completionList.invalidate();
                    completionList.validate();
                }
            });
        }

//***************
// SETTEXT
//***************
/* Method overloading, but allows us to scroll through the text as our current matchIndex changes with
 *  enough matches so the completionList has showed a vertical scroll bar.
 */
        private void setText(String text, final int selectedIndex, final int total) {
            // The size update queued by this call runs before the scroll update queued below, so
            // the scroll value is applied to the resized list.
            setText(text);

            if((text == null) || (text.length() == 0)) return;

//-----------------------------------

            if(completionList.getVerticalScrollBar() != null) {
                final int range = completionList.getVerticalScrollBar().getMaximum() - completionList.getVerticalScrollBar().getMinimum();
                // The scroll value is proportional to the highlighted row's position among all
                // matches. For a range of 500, selectedIndex 3 and total 10, val is 150.
                final int val = (int)((float) (selectedIndex * range) / total);
                final int value = completionList.getVerticalScrollBar().getMinimum() + val;

                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        completionList.getVerticalScrollBar().setValue(value);
                    }
                });
            }
        }
    }

//----------------------------------------------------------------------------

//*************************
// ARROW KEY PRESS HANDLER
//*************************

    private class ArrowKeyPressHandler extends AbstractAction {
        private static final long serialVersionUID = 1L;

/*****************************************************************************/
/* FIELDS */
/*****************************************************************************/

        private final boolean _isUp;

/*****************************************************************************/
/* METHODS */
/*****************************************************************************/

/**************************************/
/* ABSTRACT ACTION MEMBERS */
/**************************************/

        @Override public void actionPerformed(ActionEvent e) {
            if(_isUp) {
                // Moving up wraps to the last match even when the pane is hidden, but the list is
                // redrawn only through setText.
                updateMatchIndex(-1);

            } else {
                if(_glassPane.isVisible()) {
                    updateMatchIndex(1);
                } else if(_matchList.size() > 0) {
                    // When the list was hidden but matches remain, for example after Escape, Down
                    // filters again and reopens the list, with the highlight reset to the first
                    // match.
                    performAutocomplete();
                }
            }
        }

//-----------------------------------

/**********************/
/* PRIVATE METHODS */
/**********************/

        private void updateMatchIndex(int delta) {
            final int size = _matchList.size();
            // With one match or none there is nothing to move between, so the highlight stays as
            // it is.
            if(size <= 1) return;

            _matchIndex += delta;

            // Wraps around. With 3 matches, Up from 0 gives -1, which becomes 2; Down from 2 gives
            // 3, which becomes 0. The callers only pass steps of ±1, which these two checks cover.
            if(_matchIndex < 0) {
                _matchIndex = size - 1;

            } else if(_matchIndex == size) {
                _matchIndex = 0;
            }

            _glassPane.setText(generateMatchText(), _matchIndex, _matchList.size());
        }

//*************************
// CONSTRUCTORS
//*************************

        private ArrowKeyPressHandler(boolean isUp) {
            _isUp = isUp;
        }
    }

//----------------------------------------------------------------------------

//************************
// ENTER KEY PRESS HANDLER
//************************

    private class EnterKeyPressHandler extends AbstractAction {
        private static final long serialVersionUID = 1L;

/*****************************************************************************/
/* METHODS */
/*****************************************************************************/

/**************************************/
/* ABSTRACT ACTION MEMBERS */
/**************************************/

        @Override public void actionPerformed(ActionEvent e) {
            // While the list is hidden, Enter and Tab do nothing, because their bindings replace
            // the field's defaults.
            if(_glassPane.isVisible()) {
                handleOptionSelection();
            }
        }
    }

    /**
     * Shared by the Enter and Tab keys and by a mouse press. It writes the highlighted option's
     * text into the field, hides the list and then notifies the listeners.
     */
    private void handleOptionSelection() {
        // A mouse press while no option is highlighted does nothing.
        if(_matchIndex == -1) return;

        final I_CompletionOption selOption = _matchList.get(_matchIndex);
        final String str = selOption.getText();

        // setText fires remove and insert events; while the flag is set, they skip
        // performAutocomplete, so the list does not reopen for the text just chosen.
        _ignoreDocumentUpdates = true;
        setText(str);
        _ignoreDocumentUpdates = false;

        // The caret is placed after the inserted text so typing continues at the end.
        setCaretPosition(str.length());
        _glassPane.setVisible(false);

        // Listeners are called after the field shows the chosen text and the list is hidden.
        for(I_CompletionOptionSelectionListener l : _selectionListeners) {
            l.optionSelected(selOption);
        }
    }

//----------------------------------------------------------------------------

//***************************
// ESCAPE KEY PRESS HANDLER
//***************************

    private class EscapeKeyPressHandler extends AbstractAction {
        private static final long serialVersionUID = 1L;

/*****************************************************************************/
/* METHODS */
/*****************************************************************************/

/**************************************/
/* ABSTRACT ACTION MEMBERS */
/**************************************/

        @Override public void actionPerformed(ActionEvent e) {
            // Only the visibility changes; the matches stay in place, so the Down key can show
            // them again.
            if(_glassPane.isVisible()) {
                _glassPane.setVisible(false);
            }
        }
    }

//----------------------------------------------------------------------------

    private class MouseSupport extends MouseInputAdapter {

/*****************************************************************************/
/* FIELDS */
/*****************************************************************************/

        private final JEditorPane _label;
        private final JScrollPane _completionList;
        /**
         * Maps each option's inclusive range of character offsets in the rendered text to its
         * position in _matchList.
         */
        private final Map<Pair<Integer, Integer>, Integer> _matchIndexMap;

/*****************************************************************************/
/* METHODS */
/*****************************************************************************/


/**************************************/
/* MOUSE ADAPTER MEMBERS */
/**************************************/

        @Override public void mouseMoved(MouseEvent e) {
            // viewToModel turns the pointer position into a character offset in the label's
            // document, which findMatchIndex then looks up in the offset ranges.
            final int offset = _label.viewToModel(e.getPoint());
            final int matchIndex = findMatchIndex(offset);

            // Redrawing happens only when the hovered option changes, not on every pixel the
            // pointer moves.
            if(_matchIndex != matchIndex) {
                _matchIndex = matchIndex;
                // The scroll position is saved before the HTML is replaced and restored later, so
                // hovering does not move the view. The one-argument setText is used so the view
                // does not jump to the highlighted row either.
                final int val = _completionList.getVerticalScrollBar().getValue();
                // The offset map from the last performAutocomplete is reused, because only the
                // highlight markup differs in the new HTML.
                _glassPane.setText(generateMatchText());
                // The hand cursor shows over an option and the default cursor elsewhere.
                _label.setCursor(_matchIndex != -1 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :
                                                    Cursor.getDefaultCursor());

                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        _completionList.getVerticalScrollBar().setValue(val);
                    }
                });
            }
        }

//-----------------------------------

        @Override public void mousePressed(MouseEvent e) {
            // The press selects whatever mouseMoved last highlighted.
            handleOptionSelection();
        }

/**********************/
/* PRIVATE METHODS */
/**********************/

//******************
// UPDATE MATCH INDEX MAP
//******************
/* Maps the characters in the text to their respective match index.
 *  Used from the MouseListener to obtain a current match index from the x & y coordinates
 *  of a mouse hover.
 */

        private void updateMatchIndexMap() {
            // Offsets are searched for in the text as the user sees it, so this must run after
            // setText has put the current matches into the label.
            final Map<String, List<String>> parentMap = _partitionedMatches.getFirst();
            final List<String> noParents = _partitionedMatches.getSecond();
            _matchIndexMap.clear();
            int matchIndex = 0;

            // Each option is located in the HTML-rendered text that setText has already put into
            // the label.
            final Document doc = _label.getDocument();
            String text;
            try {
                text = doc.getText(0, doc.getLength());
            } catch (BadLocationException e) {
                e.printStackTrace();
                return;
            }
            int fromIndex = 0;

            // Grouped options are mapped first, then the options without a parent.
            for(final Entry<String, List<String>> entry : parentMap.entrySet()) {
                // The parent heading is skipped so an option with the same text is not matched
                // against it.
                final int headingOffset = text.indexOf(entry.getKey(), fromIndex);
                // If the heading text is not found, fromIndex stays where it was and the search
                // for options starts from there.
                if(headingOffset != -1) fromIndex = headingOffset + entry.getKey().length();

                for(final String option : entry.getValue()) {
                    fromIndex = mapOption(text, option, fromIndex, matchIndex++);
                }
            }

            for(final String option : noParents) {
                fromIndex = mapOption(text, option, fromIndex, matchIndex++);
            }
        }

        /* Maps the option's range found from fromIndex on to matchIndex and returns the index after it. */
        private int mapOption(String text, String option, int fromIndex, int matchIndex) {
            // fromIndex advances through the whole document in display order, so each
            // option is matched after the previous one. If indexOf returns -1,
            // startOffset is -1 and the range is still stored.
            final int startOffset = text.indexOf(option, fromIndex);
            // Ranges are inclusive on both ends: an option of length 5 found at offset 12
            // maps offsets 12..16, and the returned index is 17.
            final int endOffset = startOffset + option.length() - 1;

            _matchIndexMap.put(new Pair<Integer, Integer>(startOffset, endOffset), matchIndex);
            return endOffset + 1;
        }

//******************
// FIND MATCH INDEX
//******************
/* By keeping track of the character ranges of all matches in a hash map, we can later determine the
 *  match index depending on the character position under the mouse - by simply iterating through
 *  all matches and checking that offset against each entrys begin/end index [<- the key].
 */

        private int findMatchIndex(int offset) {
            // Scans every range in turn; for example, if offset 14 falls in 12..16, that range's
            // match index is returned.
            for(Entry<Pair<Integer, Integer>, Integer> entry : _matchIndexMap.entrySet()) {
                final Pair<Integer, Integer> key = entry.getKey();

                if((offset >= key.first) && (offset <= key.second)) {
                    return entry.getValue();
                }
            }

            // An offset outside every range, such as a heading or the empty space after the last
            // line, means no option is under the pointer.
            return -1;
        }

//----------------------------------------------------------------------------

//*************************
// CONSTRUCTORS
//*************************

        private MouseSupport(JEditorPane label, JScrollPane completionList) {
            _label = label;
            _completionList = completionList;
            // A HashMap is enough here, because lookups test each range in turn rather than
            // relying on order.
            _matchIndexMap = new HashMap<Pair<Integer, Integer>, Integer>();

            // Listening on the label rather than on the scroll pane gives points in the label's
            // own coordinates, which viewToModel expects.
            label.addMouseListener(this);
            label.addMouseMotionListener(this);
        }
    }

//----------------------------------------------------------------------------

/*****************************************************************************/
/* INNER TYPES */
/*****************************************************************************/

//******************
// I COMPLETION OPTION
//******************

    public interface I_CompletionOption {
/**********************/
/* PUBLIC METHODS */
/**********************/

        String getText();
        /**
         * Options whose parent node is null are listed after all the groups, with no heading.
         */
        String getParentNode();
    }

//----------------------------------------------------------------------------

//***************************
// I COMPLETION OPTION SELECTION LISTENER
//***************************

    public interface I_CompletionOptionSelectionListener {
/**********************/
/* PUBLIC METHODS */
/**********************/

        void optionSelected(I_CompletionOption selectedOption);
    }

//----------------------------------------------------------------------------

/*****************************************************************************/
/* CONSTRUCTORS */
/*****************************************************************************/

    public AutoCompletionTextField() {
        // The Swing component is fully built by super() before init attaches listeners and key
        // bindings.
        init();
    }

    public AutoCompletionTextField(String text) {
        super(text);
        init();
    }

    public AutoCompletionTextField(int columns) {
        super(columns);
        init();
    }

    public AutoCompletionTextField(String text, int columns) {
        super(text, columns);
        init();
    }
}
