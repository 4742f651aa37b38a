package priritec.gui.component.combo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Base editor for combo boxes: wraps one text field that is created in the constructor and handed
 * to the combo box as its editor component. Subclasses supply getItem and setItem and may veto a
 * commit through validateTextInput.
 */
public abstract class AbstractComboBoxEditor implements ComboBoxEditor
{
    /*
     * A JTextField that modifies the behavior of a standard Swing TextField.
     */
    private class EditorTextField extends JTextField
    {
        /** Creates a new instance of EditorTextField */
        public EditorTextField() {
            // The default constructor runs this setup too, so both constructors apply the same
            // disabled text color.
            initialzeContents();
        }
        /** Creates a new instance of EditorTextField */
        public EditorTextField(String theValue, int theColumns) {
            super(theValue, theColumns);
            initialzeContents();
        }
        /**
         * getInsets
         * 
         * Overridden to add a left margin for the text in the editor text field.
         * 
         * @see javax.swing.JTextField#getInsets()
         */
        @Override
        public Insets getInsets() {
            // Always returns the same shared Insets, so this field ignores any border's insets and
            // any margin set on it. A caller must not change the object it gets back.
            return TEXT_FIELD_INSETS;
        }
        /**
         * postActionEvent
         * 
         * Overridden to modify the "accept" behavior of the editor text field.
         * 
         * @see javax.swing.text.JTextComponent#postActionEvent()
         */
        @Override
        public void postActionEvent() {
            // When validation fails, no action event is sent, so the combo box never sees the
            // rejected text as a commit.
            if ( validateTextInput() ) {
                /*
                 * The data is validated.  So send the action event to any listening objects.
                 */
                super.postActionEvent();
            }
        }
        /**
         * setBackground
         * 
         * Overridden to allow the disabled background color.
         * 
         * @see javax.swing.JComponent#setBackground(java.awt.Color)
         */
        @Override
        public void setBackground(Color theColor) {
            // This keeps a color the application set from being overwritten by a look and feel
            // color, for example when the UI is updated. An application color can still replace
            // another application color.
            if ( !( getBackground() instanceof UIResource ) && ( theColor instanceof UIResource ) ) {
                /*
                 * The current background is not set but the new color is a UI color.
                 */
                return;
            }
            super.setBackground( theColor );
        }
        /**
         * setBorder
         * 
         * Overridden to use the look and feel border.
         * 
         * @see javax.swing.JComponent#setBorder(javax.swing.border.Border)
         */
        @Override
        public void setBorder(Border theBorder) {
            // HAS_BORDER is read once, when the class loads. If the look and feel has a combo box
            // border, every border sent to this field is dropped, so the field does not draw a
            // second border inside the combo box.
            if ( HAS_BORDER ) {
                /*
                 * The look and feel provides the combo box border.
                 */
                return;
            }
            super.setBorder(theBorder);
        }
        /**
         * setEnabled
         * 
         * Overridden to set the background when disabled.
         * 
         * @param isEnabled
         * 
         * @see javax.swing.JComponent#setEnabled(boolean)
         */
        @Override
        public void setEnabled(boolean isEnabled) {
            super.setEnabled(isEnabled);
            // A plain Color is not a UIResource, so this call always passes the check in
            // setBackground. Enabling always sets white, whatever the look and feel's text field
            // background is.
            setBackground(isEnabled ? Color.WHITE : DISABLED_BACKGROUND);
        }
        /*
         * Do those things common to all constructors.
         */
        private void initialzeContents() {
            // This key is particular to this class. The disabled text color changes only when the
            // UIManager defines it.
            Color theDisabledForegroundColor = UIManager.getColor( "AbstractComboBoxEditor.disabledForeground" );
            if ( theDisabledForegroundColor != null ) {
                setDisabledTextColor( theDisabledForegroundColor );
            }
        }
    }
    /*
     * Left margin inset for the value in the text field.
     */
    private static final Insets TEXT_FIELD_INSETS = new Insets(0, 3, 0, 0);

    /**
     * Set once in the static block from the look and feel active at class load. Switching the look
     * and feel later does not update it.
     */
    private static Color DISABLED_BACKGROUND;

    /**
     * Evaluated only once, when the class loads.
     */
    private static final boolean HAS_BORDER = ( UIManager.get( "ComboBox.border" ) != null );

    private JTextField editorTextField = null;

    static
    {
        /*
         * When the disabled foreground color is black, the disabled background
         * uses the panel background; otherwise it uses the text field background.
         */
        if ( UIManager.get( "AbstractComboBoxEditor.disabledForeground" ) == Color.BLACK ) {
            // Copying the color through getRGB gives a plain Color rather than a UIResource, so
            // setBackground will not drop it. If the key is missing, getColor gives null and class
            // loading fails.
            DISABLED_BACKGROUND = new Color( UIManager.getColor( "Panel.background" ).getRGB() );
        } else {
            DISABLED_BACKGROUND = new Color( UIManager.getColor( "TextField.background" ).getRGB() );
        }
    }

    /** Creates a new instance of AbstractComboBoxEditor */
    public AbstractComboBoxEditor() {
        editorTextField = new EditorTextField();
    }
    /** Creates a new instance of AbstractComboBoxEditor */
    public AbstractComboBoxEditor(int theColCount) {
        editorTextField = new EditorTextField("", theColCount);
    }
    /**
     * addActionListener
     *
     * Adds an ActionListener to the editor.
     *
     * @param theActionListener  the ActionListener to be added
     *
     * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
     */
    @Override
    public void addActionListener(ActionListener theActionListener) {
        editorTextField.addActionListener(theActionListener);
    }
    /**
     * getEditorComponent
     *
     * Return the component that should be added to the tree hierarchy for
     * this editor.
     *
     * @return the component that should be added to the tree hierarchy for
     *         this editor
     *
     * @see javax.swing.ComboBoxEditor#getEditorComponent()
     */
    @Override
    public Component getEditorComponent() {
        return editorTextField;
    }
    /**
     * removeActionListener
     *
     * Removes an ActionListener from the editor.
     *
     * @param theActionListener  the ActionListener to be removed
     *
     * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
     */
    @Override
    public void removeActionListener(ActionListener theActionListener) {
        editorTextField.removeActionListener(theActionListener);
    }
    /**
     * selectAll
     *
     * Used to inform the editor component to be sure to select all of
     * its displayed value.
     *
     * @see javax.swing.ComboBoxEditor#selectAll()
     */
    @Override
    public void selectAll() {
        editorTextField.selectAll();
        // Asking for focus after selecting all lets the next keystroke replace the whole value.
        editorTextField.requestFocus();
    }
    /*
     * Allow subclasses access to the editor text field.
     */
    protected JTextField getEditorTextField() {
        return editorTextField;
    }
    /*
     * Validate the data in the combo box editor prior to committing
     * the data as the value for the selected option.
     */
    protected boolean validateTextInput() {
        // By default every input commits; subclasses override this to reject input.
        return true;
    }
}
