/*
 * A panel that extends the file info panel with a model's name, model id, expiration date and
 * claiming users. The overridden builder hooks getDescriptionPane, getDetailPane and addDetailRows
 * create those components, so they must run before setValues, the getters or updateModelInfo touch
 * them. setValues fills the components from the current ModelInfo or clears them, and
 * updateModelInfo copies the edited values back into a given ModelInfo. updateCaretPosition saves
 * the name field's caret so that setNameWithCaret can restore it when the name text is replaced.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.filedialog.FileInfoPanel;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModelInfoPanel extends FileInfoPanel {
    private final boolean _showName;
    private JTextField _nameField;
    private JLabel _usersLabel;
    private JLabel _idLabel;
    private JDateChooser _expirationDatePicker;
    /**
     * -1 means no saved caret; otherwise it holds the name field caret index captured by
     * updateCaretPosition, which setNameWithCaret reapplies.
     */
    private int _caretPos;

    /**
     * Owning dialog, null when built through the two-argument constructor; null makes
     * isIndependent return true.
     */
    protected DatabaseDialog _dbDialog;

    public ModelInfoPanel(boolean saving, DatabaseDialog dbDialog) {
        this(saving, true /*show name*/, dbDialog);
    }

    public ModelInfoPanel(boolean saving, boolean showName) {
        this(saving, showName, null);
    }

    public ModelInfoPanel(boolean saving, boolean showName, DatabaseDialog dbDialog) {
        super(saving, false);
        _dbDialog = dbDialog;
        _caretPos = -1;
        _showName = showName;
    }

    /**
     * Overwrites the target's name, description, time zone, program, status, type and expiration
     * date with the panel's current values, so the fields must already be built. The program
     * category comes from the role manager, not the panel, and is stored even when it is null or
     * blank; the warning dialog only informs the user and does not stop the update.
     */
    public void updateModelInfo(ModelInfo modelInfoToUpdate) {
        modelInfoToUpdate.setName(getNameFieldValue());
        modelInfoToUpdate.setDescription(getDescriptionFieldValue());
        modelInfoToUpdate.setTimeZone(getTimeZone());
        modelInfoToUpdate.setProgram(getProgramFieldValue());
        modelInfoToUpdate.setFileStatus(getFileStatus());
        modelInfoToUpdate.setFileType(getFileType());
        modelInfoToUpdate.setExpirationDate(getExpirationDate());
        String programCategory = RoleManager.getInstance().getProgramCategory();
        modelInfoToUpdate.setProgramCategory(programCategory);
        // Trimming makes a whitespace-only category count as missing, the same as null or empty.
        if (programCategory == null || "".equals(programCategory.trim())) {
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "Your program category is not currently set.\n" +
                    "Because program category is used for model lookup, setting your program category in the future may " +
                    "prevent you from accessing your database files.\n" +
                    "Please notify Aurora support.", "No Program Category Available", JOptionPane.WARNING_MESSAGE);
        }
    }

    @Override
    public void setInfo(FileInfo info) {
        if (info instanceof ModelInfo) {
            System.out.println("Creations = " + ((ModelInfo)info).getBatchCreateModTimes());
            System.out.println("Updates = " + ((ModelInfo)info).getBatchUpdateModTimes());
        }
        super.setInfo(info);
    }

    public String getNameFieldValue() {
        return _nameField.getText();
    }

    public JTextField getNameField() {
        return _nameField;
    }

    /**
     * An empty picker yields null rather than a calendar, so callers and updateModelInfo must
     * accept a null expiration date.
     */
    public ShaiCalendar getExpirationDate() {
        Date date = _expirationDatePicker.getDate();
        if (date == null) return null;
        return new ShaiCalendar(date);
    }

    /**
     * The info stored through setInfo must be a ModelInfo or null for this cast to succeed.
     */
    public ModelInfo getInfo() {
        return (ModelInfo) super.getInfo();
    }

    /**
     * The database dialog only gives model infos as defaults.
     */
    @Override
    public ModelInfo getDefaultInfo() {
        return (ModelInfo) super.getDefaultInfo();
    }

    @Override
    protected JComponent getDescriptionPane() {
        JComponent descriptionPane = super.getDescriptionPane();
        // The name field is created even when the name is hidden, because setValues,
        // setNameWithCaret and getNameFieldValue use it in both cases.
        _nameField = new JTextField();
        if (_showName) {
            JPanel jp = new JPanel(new BorderLayout());

            JPanel jp2 = new JPanel(new BorderLayout());
            // When loading, the field keeps its text but is made read-only, with no border or
            // background.
            if (!isSaving()) {
                // If we're not saving, make the field appear as a label
                _nameField.setEditable(false);
                _nameField.setBorder(null);
                _nameField.setBackground(null);
            }
            jp2.add(_nameField, BorderLayout.CENTER);
            jp2.setBorder(BorderFactory.createTitledBorder("Name"));
            jp.add(jp2, BorderLayout.NORTH);
            jp.add(descriptionPane, BorderLayout.CENTER);
            return jp;
        }
        return descriptionPane;
    }

    @Override
    protected JComponent getDetailPane() {
        JPanel fullPanel = new JPanel(new BorderLayout());

        JComponent detailPane = super.getDetailPane();
        fullPanel.add(detailPane, BorderLayout.CENTER);

        _usersLabel = new JLabel(" ");
        _usersLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Claimed By"),
                BorderFactory.createEmptyBorder(0, 5, 0, 0)
        ));
        // Fix the label's preferred size to its initial one-line size
        _usersLabel.setPreferredSize(_usersLabel.getPreferredSize());
        fullPanel.add(_usersLabel, BorderLayout.SOUTH);
        return fullPanel;
    }

    /**
     * Adds two label/value pairs after the base rows, model id and expiration date, so the
     * returned row count is the base count plus 2.
     */
    @Override protected int addDetailRows(JPanel jp) {
        int numRows = super.addDetailRows(jp);
        jp.add(new JLabel("Model Id:"));

        _idLabel = new JLabel();
        jp.add(_idLabel);

        jp.add(new JLabel("Expiration Date:"));

        _expirationDatePicker = new JDateChooser();
        // The expiration date can only be edited in save mode; when loading it is shown disabled.
        _expirationDatePicker.setEnabled(_saving);

        jp.add(_expirationDatePicker);
        return numRows + 2;
    }

    /**
     * With an info present, every added component is filled from it; with none, all four are
     * cleared so stale values from a previous model do not remain.
     */
    @Override protected void setValues() {
        super.setValues();

        ModelInfo theInfo = getInfo();
        if (theInfo != null) {
            setNameWithCaret(theInfo.getName());
            Long modelId = theInfo.getModelId();
            _idLabel.setText(modelId == null ? "" : modelId.toString());

            ShaiCalendar sc = theInfo.getExpirationDate();
            Date expDate = sc != null ? sc.getTime() : null;
            _expirationDatePicker.setDate(expDate);

            // Populate the currently-claimed section
            List<String> users = theInfo.getCurrentUsers();
            // Users are joined with ", " and no trailing separator, e.g. [a, b, c] gives "a, b,
            // c"; an empty list gives "" just like a null one.
            if(users != null){
                StringBuilder builder = new StringBuilder();
                for (Iterator<String> userIt = users.iterator(); userIt.hasNext();) {
                    String user = userIt.next();
                    builder.append(user);
                    if (userIt.hasNext()) {
                        builder.append(", ");
                    }
                }
                _usersLabel.setText(builder.toString());
            }
            else {
                _usersLabel.setText("");
            }
        } else {
            _nameField.setText("");
            _idLabel.setText("");
            _usersLabel.setText("");
            _expirationDatePicker.setDate(null);
        }
    }

    /**
     * The restored caret is clamped to the new text length, e.g. a saved caret of 10 with the new
     * name "abc" lands at 3; with no saved caret (-1) Swing's default caret handling applies.
     */
    protected void setNameWithCaret(String nameFieldText) {
        _nameField.setText(nameFieldText);
        if (_caretPos > -1) _nameField.setCaretPosition(Math.min(_caretPos, nameFieldText.length()));
    }

    /**
     * Call this before the name text is replaced, for example before setValues runs, so the user's
     * caret position survives the refresh.
     */
    public void updateCaretPosition() {
        _caretPos = _nameField.getCaretPosition();
    }

    protected void setPreferredSize() {
        setPreferredSize(new Dimension(235, 484));
    }

    /**
     * Records the file strategy as the save destination in save mode, or as the load source
     * otherwise, then disposes the owning dialog, which must therefore be non-null here.
     */
    protected void switchToDatabaseSource() {
        SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
        if (isSaving()) {
            prefs.setSaveDestination(SelectedPreferences.IoStrategy.FILE);
        }
        else {
            prefs.setLoadSource(SelectedPreferences.IoStrategy.FILE);
        }

        // This dialog is also going to go away
        _dbDialog.dispose();
    }

    protected String getSwitchText() {
        return "File View";
    }

    protected boolean addSwitchSourceButtonToStatusPanel() {
        return false;
    }

    protected JButton getSwitchSourceButton() {
        return _switchSourceBtn;
    }

    /**
     * True only when no owning dialog was supplied.
     */
    protected boolean isIndependent() {
        if (_dbDialog == null) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setNameFieldValue(String nameFieldValue) {
        setNameWithCaret(nameFieldValue);
    }
}
