package com.dordelio.swingutils.text.autocomplete;

import com.dordelio.swingutils.DefaultSwingComponentFactory;
import com.dordelio.swingutils.SwingComponentFactory;
import com.dordelio.swingutils.component.KeyStrokeActionHelper;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Decorates a {@link JTextField} with a dropdown of the autocomplete options matching its text.
 * <p>
 * By default (REPLACE), the words of the field text must appear in that order in an option, and a
 * selected option replaces the field text. With an insert trigger key stroke (INSERT), the
 * dropdown is only shown after the key stroke, for the text typed since, and a selected option
 * replaces that text only.
 * <p>
 * The arrow keys move the highlight, Enter, Tab or a click selects the highlighted option and
 * Escape hides the dropdown. Options with a parent node are listed under it.
 */
public class AutoCompleteDecorator {

    /**
     * What happens to the field text after the selected option has been applied to it.
     */
    public static enum PostMatchTextFieldAction {
        /** The text stays as the option made it. */
        KEEP_TEXT,
        /** The text is cleared, for example when the field only serves to choose options. */
        CLEAR_TEXT
    }

    private final JTextField textField;
    private final AutoCompleteState autoCompleteState = new AutoCompleteState();
    private final DropdownManager dropdownManager;
    private final List<Consumer<AutoCompleteOptionSelection>> selectionListeners = new ArrayList<>();

    private AutoCompleteHandler autoCompleteHandler;
    /**
     * Starts empty, so no dropdown is shown until options are set.
     */
    private List<AutoCompleteOption> autoCompleteOptions = new ArrayList<>();
    /**
     * By default the text is kept after every selection.
     */
    private PostMatchTextFieldActionChooser postMatchTextFieldActionChooser =
            selection -> PostMatchTextFieldAction.KEEP_TEXT;

    /** True while this decorator changes the field text itself. */
    private boolean ignoreDocumentUpdates = false;

    public AutoCompleteDecorator(JTextField textField) {
        this(textField, DefaultSwingComponentFactory.INSTANCE);
    }

    public AutoCompleteDecorator(JTextField textField, SwingComponentFactory componentFactory) {
        this.textField = textField;
        dropdownManager = new DropdownManager(textField, autoCompleteState, componentFactory);
        // REPLACE stays in use until setInsertTriggerKeyStroke replaces this handler.
        autoCompleteHandler = new ReplaceHandler(textField);

        // Each insert or remove filters the options against the new text again, unless this
        // decorator made the change.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Attribute changes do not change the text to match.
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                hideDropdown();
            }
        });

        // Tab selects an option, so it must reach the field instead of moving the focus.
        textField.setFocusTraversalKeysEnabled(false);
        addKeyAction(KeyEvent.VK_UP, "autoCompleteUp", () -> cycleHighlight(-1));
        addKeyAction(KeyEvent.VK_DOWN, "autoCompleteDown", () -> cycleHighlight(1));
        addKeyAction(KeyEvent.VK_ENTER, "autoCompleteEnter",
                () -> keySelect(AutoCompleteOptionSelection.HowSelected.ENTER_KEY));
        addKeyAction(KeyEvent.VK_TAB, "autoCompleteTab",
                () -> keySelect(AutoCompleteOptionSelection.HowSelected.TAB_KEY));
        addKeyAction(KeyEvent.VK_ESCAPE, "autoCompleteEscape", this::hideDropdown);

        // Clicks, Enter and Tab all select through the state, so the field text is changed only in
        // optionSelected.
        autoCompleteState.addPropertyChangeListener(AutoCompleteState.AUTO_COMPLETE_OPTION_SELECTION_PROPERTY,
                evt -> optionSelected((AutoCompleteOptionSelection) evt.getNewValue()));
    }

    /**
     * Sets the options to complete from.
     */
    public void setAutoCompleteOptions(List<? extends AutoCompleteOption> autoCompleteOptions) {
        // Copied, so later changes to the caller's list do not affect matching. The dropdown is
        // not refreshed until the text changes.
        this.autoCompleteOptions = new ArrayList<>(autoCompleteOptions);
    }

    /**
     * Switches to the INSERT mode: the dropdown is shown after the key stroke is typed.
     */
    public void setInsertTriggerKeyStroke(KeyStroke triggerKeyStroke) {
        // The handler calls updateDropdown itself once the trigger is typed. A later call replaces
        // this handler.
        autoCompleteHandler = new InsertHandler(textField, triggerKeyStroke, this::updateDropdown);
    }

    public void setMaximumDropdownWidth(int maximumDropdownWidth) {
        dropdownManager.setMaximumDropdownWidth(maximumDropdownWidth);
    }

    /**
     * Sets what chooses the action on the field text after an option has been selected.
     */
    public void setPostMatchTextFieldActionChooser(PostMatchTextFieldActionChooser chooser) {
        postMatchTextFieldActionChooser = chooser;
    }

    /**
     * Adds a listener told of each option selection, after the field text has been changed.
     */
    public void addAutoCompleteOptionSelectionListener(Consumer<AutoCompleteOptionSelection> listener) {
        selectionListeners.add(listener);
    }

    private void addKeyAction(int keyCode, String actionId, Runnable runnable) {
        new KeyStrokeActionHelper()
                .setComponent(textField)
                .setUnmodifiedKeyCodeTrigger(keyCode)
                .setActionId(actionId)
                .setRunnable(runnable)
                .setUp();
    }

    private void textChanged() {
        // Skipped while setTextSilently runs, so applying a selection does not reopen the
        // dropdown.
        if (!ignoreDocumentUpdates) {
            updateDropdown();
        }
    }

    /**
     * Shows the options matching the field text, grouped by parent node, with the first one
     * highlighted; hides the dropdown when nothing matches.
     */
    private void updateDropdown() {
        // An inactive handler counts as nothing to match and hides the dropdown.
        Predicate<String> matchStrategy = autoCompleteHandler.isActive() ? autoCompleteHandler.getMatchStrategy() : null;
        if (matchStrategy == null) {
            hideDropdown();
            return;
        }

        // The LinkedHashMap keeps the parent groups in the order of their first matching option.
        Map<String, List<AutoCompleteOption>> parentMap = new LinkedHashMap<>();
        List<AutoCompleteOption> noParents = new ArrayList<>();
        AutoCompleteOption firstMatch = null;
        for (AutoCompleteOption option : autoCompleteOptions) {
            // Options are lower-cased before the test, so a strategy must compare with lower-case
            // text to match regardless of case.
            if (matchStrategy.test(option.getText().toLowerCase())) {
                String parentNode = option.getParentNode();
                if (parentNode == null) {
                    noParents.add(option);
                } else {
                    parentMap.computeIfAbsent(parentNode, p -> new ArrayList<>()).add(option);
                }
            }
        }
        if (!parentMap.isEmpty()) {
            // The first grouped match gets the highlight whenever any match has a parent, even if
            // an ungrouped option came earlier.
            firstMatch = parentMap.values().iterator().next().get(0);
        } else if (!noParents.isEmpty()) {
            firstMatch = noParents.get(0);
        }

        if (firstMatch == null) {
            hideDropdown();
        } else {
            dropdownManager.showDropdown(parentMap, noParents);
            // Every update resets the highlight to the first match, dropping any position reached
            // with the arrow keys.
            autoCompleteState.highlightAutoCompleteOption(firstMatch);
        }
    }

    private void cycleHighlight(int delta) {
        if (dropdownManager.isDropdownVisible()) {
            dropdownManager.cycleHighlightedAutoCompleteOption(delta);
        }
    }

    /**
     * Selects the highlighted option; without a dropdown, Enter fires the field's action and Tab
     * moves the focus, as they would without the decorator.
     */
    private void keySelect(AutoCompleteOptionSelection.HowSelected howSelected) {
        AutoCompleteOption highlighted = autoCompleteState.getHighlightedAutoCompleteOption();
        if (dropdownManager.isDropdownVisible() && highlighted != null) {
            autoCompleteState.selectAutoCompleteOption(highlighted, howSelected);
        } else if (howSelected == AutoCompleteOptionSelection.HowSelected.ENTER_KEY) {
            // Enter and Tab are bound on the field, so without a dropdown their usual effect is
            // reproduced here. For Tab this is needed because focus traversal keys are disabled.
            textField.postActionEvent();
        } else {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(textField);
        }
    }

    private void optionSelected(AutoCompleteOptionSelection selection) {
        // The handler decides the new text, including the part of it the option replaces.
        PostMatch postMatch = autoCompleteHandler.userSelectedMatch(selection.getAutoCompleteOption().getText());
        setTextSilently(postMatch.getNewText());
        // Clamped because the handler's caret position may exceed the text length, which
        // setCaretPosition rejects.
        textField.setCaretPosition(Math.min(postMatch.getNewCaretPosition(), textField.getDocument().getLength()));
        // Hidden after the text change, so reset() runs only once the handler has built the new
        // text.
        hideDropdown();

        // Listeners see the new text before it is possibly cleared below.
        selectionListeners.forEach(listener -> listener.accept(selection));

        if (postMatchTextFieldActionChooser.getPostMatchTextFieldAction(selection) == PostMatchTextFieldAction.CLEAR_TEXT) {
            // Cleared silently so the empty text does not start matching. The listeners have
            // already run.
            setTextSilently("");
        }
    }

    private void setTextSilently(String text) {
        // The flag is reset in finally so an exception from setText cannot leave document updates
        // ignored for good.
        ignoreDocumentUpdates = true;
        try {
            textField.setText(text);
        } finally {
            ignoreDocumentUpdates = false;
        }
    }

    private void hideDropdown() {
        dropdownManager.hideDropdown();
        // Every hide, including Escape and focus loss, also resets the handler's current match.
        autoCompleteHandler.reset();
        // Clearing the highlight keeps Enter and Tab from selecting an option of a hidden
        // dropdown.
        autoCompleteState.highlightAutoCompleteOption(null);
    }
}
