package priritec.gui.component.combo;

/**
 * StringComboBoxEditor
 *
 * This class is used for Combo Boxes that edit string values.
 */
public class StringComboBoxEditor extends AbstractComboBoxEditor
{
    /** Creates a new instance of StringComboBoxEditor */
    public StringComboBoxEditor() {
    }
    /** Creates a new instance of StringComboBoxEditor */
    public StringComboBoxEditor(int theColCount) {
        super(theColCount);
    }
    /**
     * getItem
     *
     * @return the edited item.
     *
     * @see javax.swing.ComboBoxEditor#getItem()
     */
    @Override
    public Object getItem() {
        // Returns the raw text without any validation, and never returns null.
        return getEditorTextField().getText();
    }
    /**
     * setItem
     *
     * Set the item to be edited.
     *
     * @param theValueObject    the value input when the editor is created.
     *
     * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
     */
    @Override
    public void setItem(Object theValueObject) {
        if ( !( theValueObject instanceof String ) ) {
            // A null item clears the editor text.
            theValueObject = ( theValueObject == null ) ? "" : theValueObject.toString();
        }
        getEditorTextField().setText( (String )theValueObject );
    }
}
