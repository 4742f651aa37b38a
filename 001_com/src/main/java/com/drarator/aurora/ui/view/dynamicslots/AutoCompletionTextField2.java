package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements text field with auto-completion.<br>
 * The auto-completion list is supplied in a list of items.
 */
public class AutoCompletionTextField2 extends JTextField implements FocusListener, DocumentListener {
	private static final long serialVersionUID = 1L;

	// List of matches calculated from the current text filter.
	private final Vector<I_CompletionOption> _matchList;

	// Current index of match in matchlist.
	private int _matchIndex = -1;

	// List of content items pre-defined by the client.  Filtered to fill
	// match list.
	private List<I_CompletionOption> _items; 

	// True when caller updates the document.
	private boolean _ignoreDocumentUpdates;
	
	/**
	 * Created in init(), which every constructor calls, so it is never null once construction
	 * finishes.
	 */
	private List<I_CompletionOptionSelectionListener> _selectionListeners;

	/**
	 * Replaced by a fresh instance on every repopulation, so references held elsewhere can go
	 * stale.
	 */
	private JPopupMenu _popupMenu = new JPopupMenu();

	/**
	 * Constructs a new auto-completion text field.
	 */
	public AutoCompletionTextField2(){
		super();
		_matchList = new Vector<I_CompletionOption>();
		_items = new ArrayList<I_CompletionOption>();
		_ignoreDocumentUpdates = false;
		init();
	}

	/**
	 * Constructs a new auto-completion text field with given initial text.
	 *
	 * @param text - cell initial value
	 */
	public AutoCompletionTextField2(String text){
		super(text);
		_matchList = new Vector<I_CompletionOption>();
		_items = new ArrayList<I_CompletionOption>();
		_ignoreDocumentUpdates = false;
		init();
	}

	/**
	 * Constructs a new auto-completion text field with given width.
	 *
	 * @param columns - width
	 */
	public AutoCompletionTextField2(int columns){
		super(columns);
		_matchList = new Vector<I_CompletionOption>();
		_items = new ArrayList<I_CompletionOption>();
		_ignoreDocumentUpdates = false;
		init();
	}

	/**
	 * Constructs a new auto-completion text field with given initial text
	 * and width.
	 *
	 * @param text - cell initial value
	 * @param columns - width
	 */
	public AutoCompletionTextField2(String text, int columns){
		super(text, columns);
		_matchList = new Vector<I_CompletionOption>();
		_items = new ArrayList<I_CompletionOption>();
		_ignoreDocumentUpdates = false;
		init();
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void focusGained(FocusEvent event){
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void focusLost(FocusEvent event){
	}

	/**
	 * Invoked by Swing when a character is added or updated.<br><br>
	 *
	 * <b>N.B.</b> This method is part of the <code>DocumentListener</code>
	 * interface.
	 */
	@Override
	public void insertUpdate(DocumentEvent e){
		performAutocomplete();
	}

	/**
	 * Invoked by Swing when a character is deleted.<br><br>
	 *
	 * <b>N.B.</b> This method is part of the <code>DocumentListener</code>
	 * interface.
	 */
	@Override
	public void removeUpdate(DocumentEvent e){
		performAutocomplete();
	}

	/**
	 * Does nothing -- required by <code>DocumentListener</code>.
	 */
	@Override
	public void changedUpdate(DocumentEvent e){
		// Do nothing.
	}

	/**
	 * Allows the client to make use of the cell by directly specifying the list
	 * of possible values and then manually controlling when the popup
	 * should be made visible to the user.
	 */
	public void initializeContent(List<I_CompletionOption> items){
		// The list is kept by reference, not copied; later changes made by the caller show up in
		// the next filtering pass.
		_items = items;
		_popupMenu.removeAll();
	}
	
	public void addCompletionOptionSelectionListener(I_CompletionOptionSelectionListener listener) {
		// Listeners are called in the order they were added; registering the same one twice means
		// it is notified twice.
		_selectionListeners.add(listener);
	}
	
	/**
	 * Clears the autocomplete list.
	 */
	private void clearContent(){
		_matchList.clear();
		_matchIndex = -1;
	}

	/**
	 * Updates the autocomplete list.
	 */
	private void performAutocomplete(){
		// Do nothing if we've been told to ignore updates.
		if(_ignoreDocumentUpdates){
			return;
		}

		// Clear the existing content.
		clearContent();
		// Trimmed and lower-cased so matching ignores case and surrounding spaces. An empty field
		// matches every item, because every string contains the empty string.
		String expr = getText().trim().toLowerCase(); 
		
		// Update the match list from current text contents.
		for(I_CompletionOption item : _items){
			// Check for a match and add it to the list where appropriate.
			if(item.getText().toLowerCase().contains(expr)){
				_matchList.add(item);
			}
		}

		// Populate the auto-completion list with matches.
		repopulatePopupMenu();

		// Shown below the field, with its top edge at the field's bottom edge. Showing a popup can
		// take focus away, so focus is asked for back on the next line so typing can continue.
		_popupMenu.show(this, 0, getHeight());
		requestFocusInWindow();
	}
	
	private void repopulatePopupMenu() {
		// A new menu is built instead of clearing the old one; the caller shows it, which closes a
		// menu already showing. When there are no matches the empty new menu is what gets shown.
		_popupMenu = new JPopupMenu();
		if(_matchList.isEmpty()) {
			return;
		}
		// The match at the match index is drawn highlighted, as the one Enter or Tab takes.
		String highlighted = _matchIndex == -1 ? null : _matchList.get(_matchIndex).getText();
		
		// Matches that have a parent are grouped under a bold header, with the groups in order of
		// first appearance. Matches with no parent follow after all the groups.
		Pair<Map<String, List<String>>, List<String>> matches = partitionMatches();
		Map<String, List<String>> parentMap = matches.getFirst();
		List<String> noParents = matches.getSecond();
		
		List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
		for(Map.Entry<String, List<String>> entry : parentMap.entrySet()) {
			// add parent node in bold
			menuItems.add(new JMenuItem("<HTML><B>" + entry.getKey() + "</B></HTML>"));
			
			for(String option : entry.getValue()) {
				// add the option itself
				JMenuItem item = new JMenuItem("     " + option);
				item.setArmed(option.equals(highlighted));
				menuItems.add(item);
			}
		}
		
		// handle values without parents
		for(String option : noParents) {
			JMenuItem item = new JMenuItem("     " + option);
			item.setArmed(option.equals(highlighted));
			menuItems.add(item);
		}
		
		// calculate maximum popup menu height
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		// Space left between the bottom of the field and the bottom of the screen. For example,
		// screen height 1080 and a field bottom at 900 gives a 180-pixel limit. This calls
		// getLocationOnScreen, so the field must already be showing.
		int yStart = getLocationOnScreen().y + getHeight();
		int maxMenuHeight = screenHeight - yStart;
		
		GuiUtil.buildCompactPopupMenu(_popupMenu, menuItems, maxMenuHeight);
	}
	
	/**
	 * Returns the first element as a map from parent name to child texts and the second as the
	 * texts that have no parent. Both keep the order of the match list.
	 */
	private Pair<Map<String, List<String>>, List<String>> partitionMatches() {
		// structure matches by parent-child relationship
		Map<String, List<String>> parentMap = new LinkedHashMap<String, List<String>>();
		List<String> noParents = new ArrayList<String>();
		
		int size = _matchList.size();
		for(int i=0; i<size; i++) {
			I_CompletionOption option = _matchList.get(i);
			String parent = option.getParentNode();
			
			// handle values with parents
			if(parent != null) {
				// A LinkedHashMap keeps parents in the order they first appear, so a parent that
				// turns up again later still joins its first group.
				if(!parentMap.containsKey(parent)) {
					parentMap.put(parent, new ArrayList<String>());
				}
				parentMap.get(parent).add(option.getText());
			}
			// handle values without parents
			else {
				noParents.add(option.getText());
			}
		}
		
		return new Pair<Map<String, List<String>>, List<String>>(parentMap, noParents);
	}
	
	/**
	 * Generates the HTML content for the autocomplete list.
	 *
	 * @return <code>String</code>.
	 */
	private String generateMatchText(){
		Pair<Map<String, List<String>>, List<String>> matches = partitionMatches();
		Map<String, List<String>> parentMap = matches.getFirst();
		List<String> noParents = matches.getSecond();
		
		// Construct the HTML content for the suggestion box.
		StringBuilder sb = new StringBuilder();
		// Counts only option rows, never parent headers, so it lines up with _matchIndex as long
		// as that index counts the same way.
		int i = 0;

		for(Map.Entry<String, List<String>> entry : parentMap.entrySet()) {
			sb.append("<B>" + entry.getKey() + "</B><BR>");
			for(String option : entry.getValue()) {
				if(i == _matchIndex){
					option = "<SPAN bgcolor=blue color=white>" + option + "</SPAN>";
				}
				i++;
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + option + "<BR>");
			}
		}
		
		for(String option : noParents) {
			if(i == _matchIndex){
				option = "<B>" + option + "</B>";
			}
			i++;
			sb.append(option + "<BR>");
		}
		
		return sb.toString();
	}
	
	@SuppressWarnings("serial")
	private class EscapeKeyPressHandler extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e){
			if(_popupMenu.isVisible()){
				_popupMenu.setVisible(false);
			}
		}
	}

	/**
	 * Handles the Enter and Tab key presses.
	 */
	@SuppressWarnings("serial")
	private class EnterKeyPressHandler extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * Selects the matching item.
		 */
		@Override
		public void actionPerformed(ActionEvent e){
			if(_popupMenu.isVisible()){
				// Nothing has been selected yet.
				if(_matchIndex == -1) {
					// Enter or Tab with nothing highlighted does nothing, and the popup stays
					// open.
					return;
				}
				I_CompletionOption selOption = _matchList.get(_matchIndex);

				// Set the field's text to the matching selection and move
				// caret to the end of it.
				String str = selOption.getText();
				// Suppresses the document listener so that setting the chosen text does not filter
				// again and reopen the popup.
				_ignoreDocumentUpdates = true;
				setText(str);
				_ignoreDocumentUpdates = false;
				setCaretPosition(str.length());

				// Hide the popup menu.
				_popupMenu.setVisible(false);
				
				// Listeners are notified only after the text is set and the popup is hidden.
				for(I_CompletionOptionSelectionListener l : _selectionListeners) {
					l.optionSelected(selOption);
				}
			}
		}
	}

	/**
	 * Handles up and down arrow key presses.
	 */
	@SuppressWarnings("serial")
	private class ArrowKeyPressHandler extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final boolean _isUp; // true if caller wants to move up, down otherwise

		/**
		 * Constructs a new up or down arrow handler.
		 *
		 * @param isUp - set to <code>true</code> to move up
		 */
		private ArrowKeyPressHandler(boolean isUp){
			_isUp = isUp;
		}

		/**
		 * Changes the currently selected match.
		 */
		@Override
		public void actionPerformed(ActionEvent e){
			if(_isUp){
				// Up always moves, even when the popup is hidden, whereas Down first re-shows a
				// hidden popup.
				updateMatchIndex(-1);
			} 
			else if(_popupMenu.isVisible()){
				// If the popup menu is currently visible and displaying
				// entries, then make the down key press move within it.
				updateMatchIndex(+1);
			} 
			else if(_matchList.size() > 0){
				// If the popup menu isn't visible (ie, the user used
				// escape to hide it), retrieve all previous matches and
				// display them in the popup menu again.
				performAutocomplete();
			}
		}

		private void updateMatchIndex(int delta){
			// Number of current matches.
			int size = _matchList.size();

			// Do we have anything to display?
			if(size > 0){
				// Yes ...
				_matchIndex += delta;
				// Wraps around at both ends. With 5 matches, Up from 0 gives -1 and Up with none
				// highlighted gives -2, which become 4, and Down from 4 gives 5, which becomes 0.
				if(_matchIndex < 0){
					// Wrap to the bottom when we overshoot.
					_matchIndex = size - 1;
				} 
				else if(_matchIndex == size){
					// Wrap to the top when we overshoot.
					_matchIndex = 0;
				}

				// Rebuild the popup menu based on the updated match index.
				repopulatePopupMenu();
				_popupMenu.show(AutoCompletionTextField2.this, 0, getHeight());
			}
		}
	}

	public interface I_CompletionOption {
		String getText();
		String getParentNode();
	}
	
	public interface I_CompletionOptionSelectionListener {
		void optionSelected(I_CompletionOption option);
	}
	
	
	
	//////////////////////////////
	// Private methods

	private void init(){
		_selectionListeners = new ArrayList<AutoCompletionTextField2.I_CompletionOptionSelectionListener>();
		
		// Detach TAB from focus traversal so that it can be bound below.
        setFocusTraversalKeysEnabled(false);
    	
		// Add event notification listeners.
		getDocument().addDocumentListener(this);
		addFocusListener(this);

		// Bind up and down arrows to actions that handle movement between
		// autocompletion suggestions. Intended to be used when auto-completion
		// suggestions are available.  The Tab key moves focus away to the next
		// component by default, so also bind the Enter key press to an action.
		int condition = JComponent.WHEN_FOCUSED;
		InputMap inputMap = getInputMap(condition);
		ActionMap actionMap = getActionMap();
		
		// move up
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "moveUp");
		actionMap.put("moveUp", new ArrowKeyPressHandler(true));
		
		// move down
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "moveDown");
		actionMap.put("moveDown", new ArrowKeyPressHandler(false));
		
		// hit enter/tab
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enterKey");
		// Tab is bound to the same action as Enter, so it accepts the highlighted match instead of
		// moving focus.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "enterKey");
		actionMap.put("enterKey", new EnterKeyPressHandler());
		
		// hit escape
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escapeKey");
		actionMap.put("escapeKey", new EscapeKeyPressHandler());
	}

	//////////////////////////////////////
	// Private classes

	/**
	 * Autocompletion popup menu.
	 */
	@SuppressWarnings("serial")
	private class GlassPane extends JPanel {
		private static final long serialVersionUID = 1L;
		private final JLabel label; // used to show the autocompletion suggestions
		private final JScrollPane completionList; // required to show scrollbars

		/**
		 * Constructs a new glass pane.
		 */
		private GlassPane() {
			setLayout(null);
			setOpaque(false);

			// Create the label that will be shown on top.
			label = new JLabel("<HTML><TABLE>Autocomplete<TR><TD></TD></TR></TABLE></HTML>");
			label.setSize(new Dimension(750, 750));
			label.setVerticalAlignment(SwingConstants.TOP);
			label.setFont(new Font("Arial", Font.PLAIN, 12));

			JPanel listPanel = new JPanel();
			listPanel.setLayout(new BorderLayout());
			listPanel.add(label, BorderLayout.CENTER);

			completionList = new JScrollPane(listPanel);
			completionList.setSize(new Dimension(200, 100));
			add(completionList);
		}

		/**
		 * Sets the location relative to the passed text field.
		 */
		private void setLocation(JTextField textField){
			// Install this pane as the glass pane of the enclosing frame or dialog
			Window window = SwingUtilities.getWindowAncestor(textField);
			if(window instanceof JFrame) {
				((JFrame)window).setGlassPane(this);
			}
			else if(window instanceof JDialog) {
				((JDialog)window).setGlassPane(this);
			}

			// Get cell location and offset by height
			Rectangle tfBounds = textField.getBounds();
			Point toConvert = new Point(tfBounds.x, tfBounds.y + tfBounds.height);
			Point pt = SwingUtilities.convertPoint(textField.getParent(), toConvert, this);

			// Set auto-completion list (bottom left corner)
			completionList.setLocation(pt);
		}

		/**
		 * Sets the visible auto-completion suggestions list.
		 */
		private void setText(String text){
			if((text == null) || (text.length() == 0)){
				label.setText(null);
				completionList.setVisible(false);
				completionList.validate();
			}
			else{
				// Put text in HTML table
				label.setText("<HTML><TABLE><TR><TD>" + text + "</TD></TR></TABLE></HTML>");

				// Adjust label size
				adjustPaneSize();
			}
		}

		/**
		 * Changes the pane's size to ensure the autocompletion list is
		 * properly shown.
		 */
		private void adjustPaneSize(){
			SwingUtilities.invokeLater(new Runnable(){
				@Override public void run(){
					completionList.invalidate();
					completionList.validate();

					int maxW = 400;
					int maxH = 300;

					Dimension preferredSize = completionList.getPreferredSize();

					int w = preferredSize.width;
					int h = preferredSize.height;

					Dimension labelPreferredSize = label.getPreferredSize();

					if(completionList.getHorizontalScrollBar() != null){
						if(w >= maxW){
							h += completionList.getHorizontalScrollBar().getHeight();
						} 
						else if(!completionList.getHorizontalScrollBar().isVisible()){
							// Removes the height of the horizontal scroll bar when the bar is
							// hidden and the extra height is larger than that bar.
							if((preferredSize.height - labelPreferredSize.height) > completionList.getHorizontalScrollBar().getHeight()){
								h -= completionList.getHorizontalScrollBar().getHeight();
							}
						}
					}
					if(completionList.getVerticalScrollBar() != null){
						if(h >= maxH){
							w += completionList.getVerticalScrollBar().getWidth();
						} else{
							if(!completionList.getVerticalScrollBar().isVisible()){
								if((preferredSize.width - labelPreferredSize.width) > completionList.getVerticalScrollBar().getWidth()){
									w -= completionList.getVerticalScrollBar().getWidth();
								}
							}
						}
					}
					// The final size never exceeds 400 by 300.
					w = Math.min(w, maxW);
					h = Math.min(h, maxH);

					Dimension d = new Dimension(w, h);
					completionList.setSize(d);
					completionList.setVisible(true);
					completionList.invalidate();
					completionList.validate();
				}
			});
		}

		/**
		 * Changes the visible text in the completion list and scrolls so that
		 * the specified index is visible.
		 */
		private void setText(String text, int selectedIndex, int total){
			// Make the call to update to text list.
			setText(text);
			if((text != null) && (text.length() != 0)){
				// If the list of matches won't fit in the available viewport,
				// scroll the vertical scroll bar so that the selected match is
				// still visible to the user.
				if(completionList.getVerticalScrollBar() != null){
					int range = completionList.getVerticalScrollBar().getMaximum() - completionList.getVerticalScrollBar().getMinimum();
					// Scrolls in proportion to the selection. For example, index 3 of 10 with a
					// range of 200 gives 60. If total is zero, the float division gives Infinity
					// or NaN, and the int cast turns those into Integer.MAX_VALUE or 0.
					int val = (int) ((float) (selectedIndex * range) / total);
					int value = completionList.getVerticalScrollBar().getMinimum() + val;
					completionList.getVerticalScrollBar().setValue(value);
				}
			}
		}
	}
}
