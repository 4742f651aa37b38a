package jpdf.gui.component;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.system.manage.BasicResourceManager;

/**
 * JPanel that {@link javax.swing.JToolBar controls} buttons which insert
 * printing character markers used for, for example, inserting the date into a
 * page header at print time.
 *
 * <p>Marker Explanation:</p>
 *
 * <ul>
 * <li><code><b>[-n-]</b></code> -- Page count.</li>
 * <li><code><b>[-p-]</b></code> -- Page number.</li>
 * <li><code><b>[-s-]</b></code> -- Scale percentage.</li>
 * <li><code><b>[-T-]</b></code> -- Driver-specific title, such as report
 * title.</li>
 * <li><code><b>[-d-]</b></code> -- Date.</li>
 * <li><code><b>[-t-]</b></code> -- Time.</li>
 * </ul>
 */
public class PrintParameterMarkerToolBarPanel extends JPanel {

    /**
     * Creates a <code>PrintParameterMarkerToolBarPanel</code> with default
     * resources.
     */
    public PrintParameterMarkerToolBarPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // Button order here fixes the left-to-right order in the toolbar, and the same order is
        // repeated in the locale constructor.
        add(new DateButton());
        add(new TimeButton());
        add(new PageNumberButton());
        add(new PageCountButton());
        add(new ScaleFactorButton());
        add(new TitleButton());
    }

    /**
     * Creates a <code>PrintParameterMarkerToolBarPanel</code> for a
     * <code>{@link Locale}</code>.
     *
     * @param theLocale Locale to construct for.
     */
    public PrintParameterMarkerToolBarPanel(Locale theLocale) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // Unlike the no-argument constructor, tool tips here are looked up by resource key rather
        // than fixed English text.
        add(new DateButton(theLocale));
        add(new TimeButton(theLocale));
        add(new PageNumberButton(theLocale));
        add(new PageCountButton(theLocale));
        add(new ScaleFactorButton(theLocale));
        add(new TitleButton(theLocale));
    }

    /**
     * {@link javax.swing.text.JTextComponent Text components} that can
     * include print parameter tags should implement this marker interface.
     */
    public interface NoteTextComponent {

    }

    /**
     * Parent class for buttons that place text, representing
     * {@link PrintParameterMarkerToolBarPanel printing parameters}, into
     * {@link javax.swing.text.JTextComponent}s.
     */
    private static abstract class AbstractNoteTextButton extends AbstractBasicToolBarButton {

        /**
         * Creates an <code>AbstractNoteTextButton</code>.
         *
         * @param theIconFileName File name of icon for control item.
         * @param theToolTipText Tool tip description to display for control
         * item.
         */
        protected AbstractNoteTextButton(String theIconFileName,
                String theToolTipText) {
            super(theIconFileName, theToolTipText);

            // Buttons start disabled and stay so until the panel's focus listener reports that a
            // NoteTextComponent has gained focus; the panel's own setEnabled is what turns them
            // on.
            this.setEnabled(false);
        }

        /**
         * Inserts passed text into currently focused (selected) component.
         */
        protected void insertTextIntoFocusedComponent(String theText) {
            // The focus owner is read at click time; if the toolbar button itself can take focus,
            // the owner may no longer be the note component, and the insert ends in a beep.
            KeyboardFocusManager theFocusManager =
                    KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component theFocusComponent = theFocusManager.getFocusOwner();
            JTextComponent theFocusTextComponent = null;

            // The focus owner must be both a NoteTextComponent and a JTextComponent; the marker
            // interface alone does not guarantee a text API, and a plain text field that lacks the
            // marker is refused with a beep.
            if ((theFocusComponent instanceof NoteTextComponent)
                    && (theFocusComponent instanceof JTextComponent)) {
                theFocusTextComponent = (JTextComponent) theFocusComponent;
                // A disabled or read-only note component still counts as focused, so the guard
                // beeps here rather than letting replaceSelection act on it.
                if (theFocusTextComponent.isEnabled()
                        && theFocusTextComponent.isEditable()) {
                    // replaceSelection overwrites any selected range, or inserts at the caret when
                    // nothing is selected; for example, with "Page 3" fully selected, pressing the
                    // page number button leaves "[-p-]".
                    theFocusTextComponent.replaceSelection(theText);
                }
                else {
                    BasicResourceManager.beep();
                }
            }
            else {
                BasicResourceManager.beep();
            }
        }
    }

    /**
     * {@link PrintParameterMarkerToolBarPanel Printing parameter marker} button
     * tool for inserting the date.
     */
    private static class DateButton extends AbstractNoteTextButton {

        /**
         * Constructs a <code>DateButton</code>.
         */
        private DateButton() {
            super("date.gif", "Date");
        }


        /**
         * Constructs a <code>DateButton</code> for a <code>{@link Locale}</code>.
         *
         * @param theLocal Locale to construct for.
         */
        private DateButton(Locale theLocal) {
            // The locale argument is not passed on; the tool tip comes from ResourceAdministrator
            // under the key "date", so the text depends on that class's current locale rather than
            // on theLocal.
            super("date.gif", ResourceAdministrator.getLocalizedString("date"));
        }

        /**
         * Inserts marker into the focused component.
         *
         * @param theEvent ActionEvent that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            // The marker text must match what the print side replaces at print time; changing it
            // here breaks substitution in stored headers.
            insertTextIntoFocusedComponent("[-d-]");
        }
    }

    /**
     * {@link PrintParameterMarkerToolBarPanel Printing parameter marker} button
     * tool for inserting the time of day.
     */
    private static class TimeButton extends AbstractNoteTextButton {

        /**
         * Constructs a <code>TimeButton</code>.
         */
        private TimeButton() {
            super("time.gif", "Time");
        }

        /**
         * Constructs a <code>TimeButton</code> for a
         * <code>{@link Locale}</code>.
         *
         * @param theLocal Locale to construct for.
         */
        private TimeButton(Locale theLocal) {
            super("time.gif", ResourceAdministrator.getLocalizedString("time"));
        }

        /**
         * Inserts marker into the focused component.
         *
         * @param theEvent ActionEvent that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            insertTextIntoFocusedComponent("[-t-]");
        }
    }

    /**
     * {@link PrintParameterMarkerToolBarPanel Printing parameter marker} button
     * tool for inserting the current page number.
     */
    private static class PageNumberButton extends AbstractNoteTextButton {

        /**
         * Constructs a <code>PageNumberButton</code>.
         */
        private PageNumberButton() {
            super("pageNumber.gif", "Page Number");
        }

        /**
         * Constructs a <code>PageNumberButton</code> for a
         * <code>{@link Locale}</code>.
         *
         * @param theLocal Locale to construct for.
         */
        private PageNumberButton(Locale theLocal) {
            super("pageNumber.gif", ResourceAdministrator.getLocalizedString("pageNumber"));
        }

        /**
         * Inserts marker into the focused component.
         *
         * @param theEvent ActionEvent that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            insertTextIntoFocusedComponent("[-p-]");
        }
    }

    /**
     * {@link PrintParameterMarkerToolBarPanel Printing parameter marker} button
     * tool for inserting the total page count of the report.
     */
    private static class PageCountButton extends AbstractNoteTextButton {

        /**
         * Constructs a <code>PageCountButton</code>.
         */
        private PageCountButton() {
            super("pageCount.gif", "Page Count");
        }

        /**
         * Constructs a <code>PageCountButton</code> for a
         * <code>{@link Locale}</code>.
         *
         * @param theLocal Locale to construct for.
         */
        private PageCountButton(Locale theLocal) {
            super("pageCount.gif", ResourceAdministrator.getLocalizedString("pageCount"));
        }

        /**
         * Inserts marker into the focused component.
         *
         * @param theEvent ActionEvent that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            insertTextIntoFocusedComponent("[-n-]");
        }
    }

    /**
     * {@link PrintParameterMarkerToolBarPanel Printing parameter marker} button
     * tool for inserting the scale percentage of the report.
     */
    private static class ScaleFactorButton extends AbstractNoteTextButton {

        /**
         * Constructs a <code>ScaleFactorButton</code>.
         */
        private ScaleFactorButton() {
            super("scaleFactor.gif", "Scale Percentage");
        }

        /**
         * Constructs a <code>ScaleFactorButton</code> for a
         * <code>{@link Locale}</code>.
         *
         * @param theLocal Locale to construct for.
         */
        private ScaleFactorButton(Locale theLocal) {
            super("scaleFactor.gif", ResourceAdministrator.getLocalizedString("scalePercentage"));
        }

        /**
         * Inserts marker into the focused component.
         *
         * @param theEvent ActionEvent that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            insertTextIntoFocusedComponent("[-s-]");
        }
    }

    /**
     * {@link PrintParameterMarkerToolBarPanel Printing parameter marker} button
     * tool for inserting any driver-specific title, such as report title.
     */
    private static class TitleButton extends AbstractNoteTextButton {

        /**
         * Constructs a <code>TitleButton</code>.
         */
        private TitleButton() {
            super("title.gif", "Title");
        }

        /**
         * Constructs a <code>TitleButton</code> for a
         * <code>{@link Locale}</code>.
         *
         * @param theLocal Locale to construct for.
         */
        private TitleButton(Locale theLocal) {
            super("title.gif", ResourceAdministrator.getLocalizedString("title"));
        }

        /**
         * Inserts marker into the focused component.
         *
         * @param theEvent ActionEvent that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            insertTextIntoFocusedComponent("[-T-]");
        }
    }

    /**
     * Changes enabled state of buttons whenever {@link NoteTextComponent} gains
     * or loses focus.
     */
    private class NoteTextComponentFocusListener
            implements FocusListener {

        /**
         * This listener only takes effect once a caller registers it on each NoteTextComponent
         * through getNoteComponentFocusListener; without that registration the buttons never leave
         * their disabled state.
         */
        @Override
        public void focusGained(FocusEvent theEvent) {
            // Enables every child button through the overridden setEnabled, not just the panel, so
            // all six markers become usable together.
            PrintParameterMarkerToolBarPanel.this.setEnabled(true);
        }

        /**
         * Whenever any {@link NoteTextComponent} loses focus, the
         * {@link PrintParameterMarkerToolBarPanel#PrintParameterMarkerToolBarPanel()
         * marker panel buttons} must be disabled.
         *
         * <p>Whenever any {@link NoteTextComponent} gains focus, the
         * {@link PrintParameterMarkerToolBarPanel#PrintParameterMarkerToolBarPanel()
         * marker panel buttons} must be enabled.</p>
         *
         * @param theEvent FocusEvent that occurred.
         */
        @Override
        public void focusLost(FocusEvent theEvent) {
            // Disables all buttons together; this relies on focusLost firing before a button press
            // is handled, which is also why insertion re-checks the focus owner instead of
            // trusting the enabled state.
            PrintParameterMarkerToolBarPanel.this.setEnabled(false);
        }
    }

    /*
     * MEMBER VARIABLES.
     */
    private final FocusListener NOTE_FOCUS_LISTENER;

    /*
     * CONSTRUCTION AND DESTRUCTION.
     */
    {
        // The instance initializer runs before either constructor body, so the listener exists
        // before any buttons are added and is shared by every note component of this panel.
        NOTE_FOCUS_LISTENER = new NoteTextComponentFocusListener();
    }

    /*
     * ACCESSING AND MUTATING.
     */
    /**
     * Gets focus listener that will keep current note component's state
     * synchronized with enabled state of buttons in this toolbar.
     *
     * @return Engine for current component's state.
     */
    public FocusListener getNoteComponentFocusListener() {
        return NOTE_FOCUS_LISTENER;
    }

    /**
     * Loops through the contained buttons and sets their enabled state.
     *
     * @param isEnabled Enabled state to set on all buttons.
     * @see #isEnabled()
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        // Only direct children are changed, which are the six buttons added by the constructors;
        // super.setEnabled is never called, so the panel's own enabled flag is left untouched.
        Component[] theComponentList = this.getComponents();

        for (int ii = 0; ii < theComponentList.length; ii++) {
            theComponentList[ii].setEnabled(isEnabled);
        }
    }
}
