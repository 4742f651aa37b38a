/*
 * A Swing form that edits one UserListRecord in place. setUserRecord loads a record, and
 * updateFields copies its values into the widgets. The Apply button copies the widget values back
 * through apply, which checks for ID clashes and a license limit before it logs, refreshes and
 * saves through the owning UserListEditor. The program category box fills the program name box,
 * and it also clears the list of accessible programs. That list is kept apart from the record
 * until apply runs. Cancel reloads the widgets from the record. init must run first, because it
 * creates every widget the other methods use.
 */
package com.drarator.aurora.networking.userprofile.gui;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.networking.userprofile.UserAuthority.ApprovalAuthority;
import com.drarator.aurora.networking.userprofile.UserAuthority.DbAccessAuthority;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class UserListRecordEditor extends JPanel {

	/**
	 * Display texts that match the labels of the two administrator check boxes built in init.
	 */
	public static final String ROLE_MANAGER_ADMINISTRATOR_FIELD = "User Role Administrator";
	public static final String AURORA_ADMINISTRATOR_FIELD = "Aurora Administrator"; 
	
	
	
	/**
	 * The record being edited. apply writes widget values straight into this object, so anyone
	 * holding the same instance sees the changes. When it is null, nothing is loaded and
	 * updateFields blanks and disables the form.
	 */
	private UserListRecord _record;
	private JButton _applyButton;
	private JButton _cancelButton;
	
	
	private JTextField _firstNameField;
	private JTextField _lastNameField;
	private JTextField _idField;
	private JComboBox _organizationBox;
	
	private JComboBox _programCatBox;
	private JComboBox _programNameBox;
	private JCheckBox _restrictProgramCheck;
	
	private JTextArea _accessibleProgramField;
	/**
	 * Working copy of the accessible programs shown in _accessibleProgramField. apply copies it
	 * into the record. A category change or any reload of the fields clears it.
	 */
	private List<String> _accessiblePrograms = new ArrayList<String>();
	
	
	private JTextPane _notesArea;
	private JComboBox _roleBox;
	private JComboBox _approvalBox;
	private JComboBox _dbAccessBox;

	private JCheckBox _enabledCheck;
	private JCheckBox _userManagerCheck;
	private JCheckBox _auroraAdminCheck;

	/**
	 * The owning list editor. It supplies categories, programs, ID lookups and license counts, and
	 * it receives change logs, refresh, save and new-user removal.
	 */
	private final UserListEditor _listEditor;
	private  JTextField _middleInitialField;
	
	private String _applyButtonText;
	private String _cancelButtonText;
	/**
	 * When this is false, ordinary edits save without a message. A new user's first apply shows
	 * its success message either way.
	 */
	private boolean _showConfirmDialogOnApply;
	/**
	 * True when the loaded record was added as a new user. Together with
	 * _applyClickedSinceUserRecordSwitch it marks a new user's first apply. That apply always
	 * saves, and it may remove the user if the ID clashes.
	 */
	private boolean _editingNewUser=false;
	/**
	 * The Apply listener sets this only after apply returns, so during the first apply it is still
	 * false. Each setUserRecord resets it.
	 */
	private boolean _applyClickedSinceUserRecordSwitch = false;
	
	/**
	 * Label texts that init reads. A subclass can change them in initLabels, which init calls
	 * before it builds any widget. Because this runs inside the constructor, an override runs
	 * before the subclass's own field initializers.
	 */
	protected String categoryName = "Program Category";
	protected String programName = "Program";
	protected String userId = "User ID";
	
	public UserListRecordEditor(final UserListEditor listEditor) {
		this(listEditor, "Apply", "Cancel");
	}
	
	public UserListRecordEditor(final UserListEditor listEditor, final String applyButtonText, final String cancelButtonText){
		this(listEditor,applyButtonText, cancelButtonText,true);
	}
	
	/**
	 * Every constructor ends here. The button texts and the dialog flag are stored before init,
	 * because init reads them while it builds the form.
	 */
	public UserListRecordEditor(final UserListEditor listEditor, final String applyButtonText, final String cancelButtonText, final boolean showConfirmDialogOnApply) {
		_listEditor = listEditor;
		_applyButtonText = applyButtonText;
		_cancelButtonText = cancelButtonText;
		_showConfirmDialogOnApply = showConfirmDialogOnApply;
		init();
	}

	
	public void setUserRecord(final UserListRecord record, final boolean applyChanges){
		setUserRecord(record,applyChanges,false);
	}
	/**
	 * When applyChanges is true, the current widgets are first written to the previous record so
	 * its edits are kept. The record is then swapped, both apply flags are reset, and the widgets
	 * are reloaded.
	 */
	public void setUserRecord(final UserListRecord record, final boolean applyChanges, final boolean editingNewUser) {
		if (applyChanges) {
			apply();
		}
		_record = record;
		_editingNewUser = editingNewUser;
		_applyClickedSinceUserRecordSwitch = false;
		updateFields();
	}

	protected void initLabels()
	{
		
	}
	
	/**
	 * Builds every widget and ends with updateFields. With no record loaded yet, that call blanks
	 * and disables the form.
	 */
	protected void init() {
		initLabels();
		this.setLayout(new BorderLayout(5, 5));

		final JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		_firstNameField = new JTextField();
		_middleInitialField = new JTextField(1);
		_lastNameField = new JTextField();
		
		final JPanel firstPanel = createTitledComponent("First Name", _firstNameField);
		final JPanel miPanel = createTitledComponent("M.I.", _middleInitialField);
		miPanel.setPreferredSize(new Dimension(25,25));
		miPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		final JPanel lastPanel = createTitledComponent("Last Name", _lastNameField);
		
		final Box namePanel = Box.createHorizontalBox();
		namePanel.add(firstPanel);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(miPanel);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(lastPanel);
		
		p.add(namePanel);
		
		p.add(Box.createVerticalStrut(7));
		_idField = new JTextField();
		p.add(createTitledComponent(userId, _idField));
		p.add(Box.createVerticalStrut(7));
		_organizationBox = new JComboBox();
		_organizationBox.setEditable(true);
		p.add(createTitledComponent("Group", _organizationBox));
		p.add(Box.createVerticalStrut(7));
		
		// Category choices start with an empty entry that means no category. For example,
		// categories {A, B} give the options ["", A, B].
		Set<String> categories = _listEditor.getProgramCategories();
		Object[] options = new Object[categories.size() + 1];
		options[0] = "";
		int place = 1;
		for (String cat : categories){
			options[place] = cat;
			place++;
		}
		
		_programCatBox = new JComboBox(options);
		_programCatBox.setEditable(true);
		// Each action on the category box clears the accessible programs and refills the program
		// name box. This includes the selections that updateFields makes.
		_programCatBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleCategorySelection();		
			}
		});
		p.add(createTitledComponent(categoryName, _programCatBox));
		p.add(Box.createVerticalStrut(7));
		
		Box programPanel = Box.createHorizontalBox();
		_programNameBox = new JComboBox();
		_programNameBox.setEditable(true);
		_restrictProgramCheck = new JCheckBox("Restrict to " + programName);
		_restrictProgramCheck.setBorder(BorderFactory.createEmptyBorder(18,0,0,0));
		programPanel.add(createTitledComponent(programName, _programNameBox));
		programPanel.add(Box.createVerticalStrut(7));
		p.add(programPanel);
		
		Box accessibleProgramBox = Box.createHorizontalBox();
		_accessibleProgramField = new JTextArea();
		_accessibleProgramField.setWrapStyleWord(true);
		_accessibleProgramField.setLineWrap(true);
		_accessibleProgramField.setFont(GuiUtil.DEFAULT_FONT);
		_accessibleProgramField.setEditable(false);
		final JScrollPane scroller = new JScrollPane(_accessibleProgramField);
		scroller.setPreferredSize(new Dimension(200,60));
		accessibleProgramBox.add(_accessibleProgramField);
		accessibleProgramBox.add(new JButton(new AbstractAction("Set Accessible Programs") { 
			@Override
			public void actionPerformed(final ActionEvent e) {
				showSelectProgramDialog();
			}
		}));
		p.add(accessibleProgramBox);
		p.add(Box.createVerticalStrut(7));
		
		
		final JPanel accessLevelPanel = new JPanel();

		// Three rows of label and combo pairs: role, DB access and approval.
		final GridLayout vertLayout = new GridLayout(3,2);

		accessLevelPanel.setLayout(vertLayout);
		accessLevelPanel.setBorder(BorderFactory.createTitledBorder("Access Levels"));
		final Dimension prefComboBoxDim = new Dimension(150,10);

		accessLevelPanel.add(createHuskedLabel("User Role",SwingConstants.RIGHT));
		_roleBox = new JComboBox(UserLevel.values());
		_roleBox.setRenderer(new RoleComboBoxRenderer());
		_roleBox.setPreferredSize(prefComboBoxDim);
		accessLevelPanel.add(_roleBox);


		accessLevelPanel.add(createHuskedLabel("DB Access Level",SwingConstants.RIGHT));
		_dbAccessBox = new JComboBox(DbAccessAuthority.values());
		_dbAccessBox.setPreferredSize(prefComboBoxDim);
		accessLevelPanel.add(_dbAccessBox);

		accessLevelPanel.add(createHuskedLabel("Approval Authority",SwingConstants.RIGHT));
		_approvalBox = new JComboBox(ApprovalAuthority.values());
		_approvalBox.setPreferredSize(prefComboBoxDim);
		accessLevelPanel.add(_approvalBox);




		p.add(accessLevelPanel);

		p.add(Box.createVerticalStrut(7));
		_userManagerCheck = new JCheckBox("User Role Administrator");
		final Box userManagerPanel = Box.createHorizontalBox();
		JPanel temp = new JPanel(new BorderLayout());
		temp.add(_userManagerCheck, BorderLayout.WEST);
		userManagerPanel.add(temp);

		p.add(userManagerPanel);
		p.add(Box.createVerticalStrut(7));


		_auroraAdminCheck = new JCheckBox("Aurora Administrator");
		final Box auroraManagerPanel = Box.createHorizontalBox();
		temp = new JPanel(new BorderLayout());
		temp.add(_auroraAdminCheck, BorderLayout.WEST);
		auroraManagerPanel.add(temp);

		p.add(auroraManagerPanel);
		p.add(Box.createVerticalStrut(7));




		_notesArea = new JTextPane();
		_notesArea.setPreferredSize(new Dimension(0, 100));
		final JScrollPane notesScroll = new JScrollPane(_notesArea);
		p.add(createTitledComponent("Notes", notesScroll));
		p.add(Box.createVerticalStrut(7));

		_enabledCheck = new JCheckBox("Enabled");
		p.add(_enabledCheck);
		
		
		p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		final JPanel husk = new JPanel(new BorderLayout());
		husk.add(p, BorderLayout.NORTH);
		
		final JScrollPane scrollPane = new JScrollPane(husk);
		
		final JPanel buttonPane = new JPanel();
		_applyButton = new JButton(_applyButtonText);
		_applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				applyButtonClicked();
				// Set after applyButtonClicked, so the apply that this click triggers still counts
				// as the first one.
				_applyClickedSinceUserRecordSwitch = true;
			}
		});

		_cancelButton = new JButton(_cancelButtonText);
		_cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancelButtonClicked();
			}
		});

		buttonPane.add(_applyButton);
		buttonPane.add(_cancelButton);

		add(scrollPane, BorderLayout.CENTER);
		add(buttonPane, BorderLayout.SOUTH);

		updateFields();
	}

	/**
	 * A right-aligned FlowLayout pushes the label to the right, and a 3x3 empty panel after it
	 * acts as a small margin. The alignment argument only places the text inside the label.
	 */
	protected JPanel createHuskedLabel(final String labelText, final int alignment) {
		final JLabel label = new JLabel(labelText, alignment);
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(label);
		JPanel buffer = new JPanel();
		buffer.setPreferredSize(new Dimension(3,3));
		panel.add(buffer);
		return panel;
	}

	
	/**
	 * Runs on every category change. A blank category, or one with no programs, disables the name
	 * box and the restrict check. Otherwise it fills the name box with that category's programs.
	 */
	protected void handleCategorySelection(){
		resetAccessiblePrograms();
		_programNameBox.removeAllItems();
		List<String> programsForCategory = getProgramsForSelectedCategory();
		if (programsForCategory == null || programsForCategory.isEmpty()){
			_programNameBox.setEnabled(false);
			_restrictProgramCheck.setEnabled(false);
		}else{
			_programNameBox.setEnabled(true);
			_restrictProgramCheck.setEnabled(true);
			for (String name : programsForCategory){
				_programNameBox.addItem(name);
			}
		}
	}
	
	/**
	 * Returns null for the blank category. Otherwise it returns a fresh list, so callers may
	 * remove entries without touching the list editor's data.
	 */
	protected List<String> getProgramsForSelectedCategory(){
		String selected = (String) _programCatBox.getSelectedItem();
		if ("".equals(selected)){
			return null;
		}
		
		return new ArrayList<String>(_listEditor.getProgramsForCategory(selected));
	}
	
	
	/**
	 * Replacing the model would drop the selection, so the current item is saved and then
	 * restored. The box is editable, so an item missing from the new values can still be shown.
	 */
	public void setOrganizationValues(final String[] organizationValues){

		final Object selectedItem = _organizationBox.getSelectedItem();
		_organizationBox.setModel(new DefaultComboBoxModel(organizationValues));
		_organizationBox.setSelectedItem(selectedItem);
	}

	protected JPanel createTitledComponent(final String title, final Component comp) {

		final JPanel p = new JPanel(new BorderLayout(5, 5));
		p.add(new JLabel(title), BorderLayout.NORTH);
		p.add(comp, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Throws away unsaved edits by reloading every widget from the record.
	 */
	protected void cancelButtonClicked() {
		updateFields();
	}

	/**
	 * The working list is replaced, and its comma-joined text shown, only when the category passes
	 * validation and the dialog returns a list. On cancel both stay unchanged.
	 */
	protected void showSelectProgramDialog(){
		List<String> programs = getSelectableAccessiblePrograms();
		if (validateSelectableAccessiblePrograms(programs)){
			List<String> selectedPrograms = doShowSelectProgramDialog(programs);
			if (selectedPrograms != null){
				_accessiblePrograms.clear();
				_accessiblePrograms.addAll(selectedPrograms);
				_accessibleProgramField.setText(Joiner.on(", ").join(_accessiblePrograms));
			}
		}
	}
	
	/**
	 * The program chosen in the name box is always included, so it is removed from the choices
	 * offered. For example, programs [P1, P2, P3] with P2 selected give [P1, P3].
	 */
	private List<String> getSelectableAccessiblePrograms(){
		List<String> programs =  getProgramsForSelectedCategory();
		//remove anything in the program name field
		if (programs != null){
			String primaryProgram = (String) _programNameBox.getSelectedItem();
			programs.remove(primaryProgram);
		}
		return programs;
	}
	
	/**
	 * Null means no category is chosen. An empty list means the category held only the selected
	 * program. In either case an error dialog is shown and the method returns false.
	 */
	private boolean validateSelectableAccessiblePrograms(List<String> programs){
		String message = null;
		if (programs == null){
			message = "Please select a category";
		}else if (programs.isEmpty()){
			String format = "<html>The selected category (%s) only has a single program<br>which is included by default</html>";
			String category = (String) _programCatBox.getSelectedItem();
			message = String.format(format, category);
		}
		
		if (message == null){
			return true;
		}
		java.awt.Window parent = SwingUtilities.getWindowAncestor(_firstNameField);
		JOptionPane.showMessageDialog(parent, message, "Set Accessible Programs", JOptionPane.ERROR_MESSAGE);
		return false;
	}
	

	/**
	 * Opens a modal OK/Cancel dialog seeded with the current working list. On OK the selected
	 * program is stripped from the result again. Cancel or closing the dialog returns null.
	 */
	private List<String> doShowSelectProgramDialog(List<String> programs){
		java.awt.Window parent = SwingUtilities.getWindowAncestor(_firstNameField);
		String primaryProgram = (String) _programNameBox.getSelectedItem();
		ProgramSelectionUi programSelectionUi = new ProgramSelectionUi(programs, primaryProgram, _accessiblePrograms);
		int option = JOptionPane.showConfirmDialog(parent, programSelectionUi.getPanel(), "Set Accessible Programs", JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
		if (option == JOptionPane.OK_OPTION){
			List<String> selectedPrograms = programSelectionUi.getSelectedPrograms();
			if (selectedPrograms != null){
				selectedPrograms.remove(primaryProgram);
			}
			return selectedPrograms;
		}
		return null;
	}
	
	protected void resetAccessiblePrograms(){
		_accessiblePrograms.clear();
		_accessibleProgramField.setText("");
	}
	
	/**
	 * Copies the record into the widgets, or blanks them when no record is loaded, then enables
	 * editing only if a record exists.
	 */
	protected void updateFields() {
		resetAccessiblePrograms();
		if (_record == null) {
			_firstNameField.setText("");
			_middleInitialField.setText("");
			_lastNameField.setText("");
			_idField.setText("");
			_organizationBox.setSelectedItem("");
			_notesArea.setText("");
			_roleBox.setSelectedItem("");
			_dbAccessBox.setSelectedItem("");
			_approvalBox.setSelectedItem("");
			_enabledCheck.setSelected(false);
			_userManagerCheck.setSelected(false);
			_auroraAdminCheck.setSelected(false);
			_programCatBox.setSelectedItem("");
			_programNameBox.setSelectedItem("");
			_accessibleProgramField.setText("");
			_restrictProgramCheck.setSelected(true);
		} else {
			_firstNameField.setText(_record.getFirstName());
			_middleInitialField.setText(_record.getMiddleInitial());
			_lastNameField.setText(_record.getLastName());
			_idField.setText(_record.getID());
			_notesArea.setText(_record.getNotes());
			_organizationBox.setSelectedItem(_record.getOrganization());
			_roleBox.setSelectedItem(_record.getRole());
			_dbAccessBox.setSelectedItem(_record.getDbAccessAuth());
			_approvalBox.setSelectedItem(_record.getApprovalAuth());
			_enabledCheck.setSelected(_record.isEnabled());
			_userManagerCheck.setSelected(_record.isUserManager());
			_auroraAdminCheck.setSelected(_record.isAuroraManager());
			// Order matters here. Selecting the category fires handleCategorySelection, which
			// clears the accessible list and refills the program names. Program name and
			// accessible programs must therefore be set after it.
			_programCatBox.setSelectedItem(_record.getProgramCategory());
			_programNameBox.setSelectedItem(_record.getProgramName());
			// Added to the list that the category change has just cleared, so the record's entries
			// are not doubled.
			_accessiblePrograms.addAll(_record.getAccessiblePrograms(false));
			_accessibleProgramField.setText(Joiner.on(", ").join(_accessiblePrograms));
			_restrictProgramCheck.setSelected(_record.getRestrictProgram());
		}

		// The program name box and the restrict check are not toggled here.
		// handleCategorySelection enables them according to the chosen category.
		final boolean enable = _record != null;

		_firstNameField.setEnabled(enable);
		_middleInitialField.setEnabled(enable);
		_lastNameField.setEnabled(enable);
		_idField.setEnabled(enable);
		_organizationBox.setEnabled(enable);
		_notesArea.setEnabled(enable);
		_roleBox.setEnabled(enable);
		_enabledCheck.setEnabled(enable);
		_applyButton.setEnabled(enable);
		_cancelButton.setEnabled(enable);
		_dbAccessBox.setEnabled(enable);
		_approvalBox.setEnabled(enable);
		_userManagerCheck.setEnabled(enable);
		_programCatBox.setEnabled(enable);
		
		
	}

	protected void applyButtonClicked() {
		apply();
	}

	/**
	 * Writes the widget values into the record in place. A copy is taken first so the end can
	 * compare old and new values. Nothing is logged or saved unless they differ or this is a new
	 * user's first apply.
	 */
	protected void apply() {
		if (_record != null) {

			final UserListRecord oldProps = new UserListRecord(_record);
			// Computed before any change is made, since the Apply listener sets the flag only
			// after this method returns.
			final boolean isNewUserAndFirstApply = _editingNewUser && !_applyClickedSinceUserRecordSwitch;
			_record.setFirstName(_firstNameField.getText());
			_record.setMiddleInitial(_middleInitialField.getText());
			_record.setLastName(_lastNameField.getText());
			// A changed ID is checked against the other users. On a clash with an ordinary edit, a
			// warning is shown and the old ID is kept. On a new user's first apply, OK keeps the
			// old ID as well. Cancel removes the new user and returns at once, after the name
			// fields were already written to the record.
			if(!_record.getID().equals(_idField.getText())){// user id has changed

				final UserListRecord alreadyUsingID = _listEditor.checkIDInUse(_idField.getText());
				if(alreadyUsingID!=null){
					if(isNewUserAndFirstApply){
						boolean cancelClicked = notifyIDInUseWithCancel(_idField.getText(), alreadyUsingID);
						if(cancelClicked){
							_listEditor.removeNewUser();
							return;
						}
					}else{
						notifyIDInUse(_idField.getText(), alreadyUsingID);
					}
					// Reverting the field means the setID below writes the unchanged ID.
					_idField.setText(_record.getID());

				}
			}
			_record.setID(_idField.getText());

			_record.setOrganization((String)_organizationBox.getSelectedItem());
			_record.setNotes(_notesArea.getText());
			_record.setDbAccessAuth((DbAccessAuthority)_dbAccessBox.getSelectedItem());
			_record.setApprovalAuth((ApprovalAuthority)_approvalBox.getSelectedItem());
			_record.setUserManager(_userManagerCheck.isSelected());
			_record.setAuroraManager(_auroraAdminCheck.isSelected());
			
			
			String category = (String) _programCatBox.getSelectedItem();
			String name = (String) _programNameBox.getSelectedItem();
			boolean restrict = _restrictProgramCheck.isSelected();
			// Passes a copy, so later edits to the working list do not change the record until the
			// next apply.
			_record.setAccessiblePrograms(Lists.newArrayList(_accessiblePrograms));
			_record.setProgramCategory(category);
			_record.setProgramName(name);
			_record.setRestrictProgram(restrict);
			
			
			final UserLevel newLevel = (UserLevel) _roleBox.getSelectedItem(); 
			// License check, skipped when the count is -100. It blocks a role change that would
			// make a record not yet using a license start using one once in-use reaches the count.
			// With a count of 5 and 5 in use, 5 > 4, so the old role is restored; with 4 in use it
			// passes. The check uses the record's current enabled state.
			if(_listEditor.getLicenseCount()!=-100 &&
					!_record.usesLicense() &&
					_record.wouldUseLicense(_record.isEnabled(), newLevel) &&
					_listEditor.getLicensesInUse() > _listEditor.getLicenseCount() -1){
				_roleBox.setSelectedItem(_record.getRole());
				notifyLicenseLimit();
			}else{
				_record.setRole((UserLevel)_roleBox.getSelectedItem());
			}

			final boolean enabled = _enabledCheck.isSelected();
			// The same check for the Enabled box. It runs after the role step, so it tests the
			// role that was just accepted or kept.
			if(_listEditor.getLicenseCount()!=-100 &&
					!_record.usesLicense() &&	
					_record.wouldUseLicense(enabled, _record.getRole()) &&
					_listEditor.getLicensesInUse() > _listEditor.getLicenseCount() -1){
				_enabledCheck.setSelected(_record.isEnabled());
				notifyLicenseLimit();
			}else{
				_record.setEnabled(enabled);
			}


			// A new user's first apply counts as a change even when every value matches the copy.
			final boolean hasChanges = isNewUserAndFirstApply || !oldProps.equals(_record);
			if (hasChanges) {
				// Changes are logged and the list is refreshed before any message, and the save
				// comes last.
				_listEditor.logChanges(_record.getChanges());
				_listEditor.userListModelChanged();	
				String message = null;
				if(isNewUserAndFirstApply){
					message =  "Account successfully added";
				}else if(_showConfirmDialogOnApply){
					message = "Edit completed";
				}
				if(message != null){
					java.awt.Window parent = GuiUtil.getParentWindow(_firstNameField);
					JOptionPane.showMessageDialog(parent,message,null,JOptionPane.INFORMATION_MESSAGE);
				}
				
				_listEditor.save();
			}
		}
	}
	
	
	/**
	 * Uses the list editor as the dialog parent and shows its current license count.
	 */
	protected void notifyLicenseLimit(){
		JOptionPane.showMessageDialog(_listEditor, "License limit of " + _listEditor.getLicenseCount() + " reached","Licenses",JOptionPane.WARNING_MESSAGE);
	}
	
	protected void notifyIDInUse(final String id, final UserListRecord alreadyUsing){
		JOptionPane.showMessageDialog(_listEditor,"The ID "+id+" is already in use for the user: "+alreadyUsing.getDisplayName(), "ID In Use", JOptionPane.WARNING_MESSAGE);
	}
	/**
	 * Returns true for Cancel or closing the dialog, and false only for OK.
	 */
	private boolean notifyIDInUseWithCancel(final String id, final UserListRecord alreadyUsing){
		final String message = String.format("The ID %s is already in use for the user: %s",id,alreadyUsing.getDisplayName());

		final int option = JOptionPane.showConfirmDialog(_listEditor,message, "ID In Use", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		if(option != JOptionPane.OK_OPTION){
			return true;
		}
		return false;

	}
	
	/**
	 * Treats every entry as a UserLevel, since _roleBox is built from UserLevel.values(). The base
	 * renderer sets the text, and the icon from UserListGuiUtil is added to that label.
	 */
	class RoleComboBoxRenderer extends BasicComboBoxRenderer {
		
		@Override
		public Component getListCellRendererComponent(
				final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			final UserLevel level = (UserLevel)value;
			final JLabel label = (JLabel) super.getListCellRendererComponent(list,
					level, index, isSelected, cellHasFocus);


			
			label.setIcon(UserListGuiUtil.getIcon(level));
			
			return label;
		}
	}
	
	

	
	
}
