package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.view.dynamicslots.ColorChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A dialog for configuring the display of constraints.
 */
public class ConstraintDisplayConfigurationDialog extends JDialog
{
	private static final long serialVersionUID = 4970905618987918080L;

	private static final String TITLE = "Constraint Display Configuration";
	/**
	 * Force this dialog to be a modal window.
	 */
	private static final Boolean MODAL = Boolean.TRUE;
	private static final String COLOR_CHOOSER_BUTTON_TEXT = "Color";

	private final ConstraintDisplayConfiguration _cdConfig; // the constraint
	// display
	// configuration
	private JRadioButton _showAllRB; // radio button for show all constraints
	private JRadioButton _showOnlySelectedRB; // radio button for show selected
	// constraints only
	private JCheckBox _highlightSelectedCB; // the check box for highlighting the
	// selected set of constraints
	private JCheckBox _showNotesCB; // check box for showing constraint notes
	private JCheckBox _onlyShowNotesForSelectedCB; // check box for showing the
	// constraint notes for the
	// selected constraints only
	// Maps the constraint properties with their configuration options.
	private final Map<String, Configuration> _configMap = new LinkedHashMap<String, Configuration>();

	private JButton _okButton; // the OK button
	private JButton _cancelButton; // the Cancel button

	private boolean _haveShownSelf = false; // flag representing whether the
	// dialog has shown itself yet

	private ButtonClicked buttonClicked; // flag representing which button was
	// clicked

	public static enum ButtonClicked {
		OK, CANCEL, NONE
	}

	/**
	 * Creates new <code>ConstraintDisplayConfigurationDialog</code> instance.
	 */
	protected ConstraintDisplayConfigurationDialog(Frame owner, ConstraintDisplayConfiguration cdConfig) throws HeadlessException {
		super(owner, TITLE, MODAL);
		_cdConfig = cdConfig;
		init();
	}

	/**
	 * Creates new <code>ConstraintDisplayConfigurationDialog</code> instance.
	 */
	protected ConstraintDisplayConfigurationDialog(Dialog owner, ConstraintDisplayConfiguration cdConfig) throws HeadlessException {
		super(owner, TITLE, MODAL);
		_cdConfig = cdConfig;
		init();
	}

	/**
	 * Creates a new ConstraintDisplayConfigurationDialog object.
	 * @param component the component
	 * @param configurationMgr the configuration manager
	 */
	public static ConstraintDisplayConfigurationDialog newInstance(Component component, ConstraintDisplayConfiguration configurationMgr) {
		Window window = SwingUtilities.getWindowAncestor(component);
		if (window instanceof Frame) {
			return new ConstraintDisplayConfigurationDialog((Frame) window, configurationMgr);
		} else if (window instanceof Dialog) {
			return new ConstraintDisplayConfigurationDialog((Dialog) window, configurationMgr);
		} else {
			return new ConstraintDisplayConfigurationDialog((Frame) null, configurationMgr);
		}
	}

	/**
	 * @return the ConstraintDisplayConfiguration open in this dialog.
	 */
	public ConstraintDisplayConfiguration getConfigurationManager() {
		return _cdConfig;
	}

	/**
	 * Show this dialog.
	 * @return value indicating which button was clicked
	 */
	public ButtonClicked showDialog() {
		// Layout, sizing and centering happen only on the first show, so a size or position the
		// user leaves in place carries over when the dialog is reopened.
		if (!_haveShownSelf) {
			pack();
			setResizable(false);
			setLocationRelativeTo(getOwner());
			_haveShownSelf = true;
		}
		_okButton.requestFocusInWindow();
		// This is reset before every show, so closing by the window frame leaves NONE rather than
		// the answer from a previous showing.
		buttonClicked = ButtonClicked.NONE;
		// The dialog is modal, so this call blocks until an OK or Cancel listener hides it;
		// buttonClicked has been set by the time it returns.
		setVisible(true);
		return buttonClicked;
	}

	/**
	 * A helper method that "commits" any changes made in this dialog to the
	 * configuration manager represented in this dialog.
	 */
	public void handleOkClicked() {
		boolean onlyShowSelected = _showOnlySelectedRB.isSelected();
		_cdConfig.setOnlyShowSelectedConstraints(onlyShowSelected);
		// Highlighting is only meaningful when all constraints are shown, so it is stored as false
		// whenever "only show selected" is chosen, whatever the check box says.
		boolean highlightSelected = (onlyShowSelected) ? false : _highlightSelectedCB.isSelected();
		_cdConfig.setHighlightSelectedConstraints(highlightSelected);
		_cdConfig.setShowConstraintNotes(_showNotesCB.isSelected());
		boolean onlyShowNotes = _onlyShowNotesForSelectedCB.isSelected();
		_cdConfig.setOnlyShowNotesForSelectedConstraints(onlyShowNotes);
		for (Map.Entry<String, Configuration> entry : _configMap.entrySet()) {
			String name = entry.getKey();
			Configuration conf = entry.getValue();
			_cdConfig.setEnabledForRelation(name, conf._enableCheck.isSelected());
			// Colors are written back only for properties that had a color to begin with. These
			// are the same properties that got a color chooser, so conf._colorChooser is non-null
			// here.
			if (_cdConfig.getColorForProperty(name) != null) {
				// If the widget's value cannot be read as a Color, null is passed as the new
				// color.
				_cdConfig.setColorForRelation(name, getColorFromColorChooserWidget(conf._colorChooser));
			}
		}
	}

	private void init() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		inputPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		String title = "Visibility, Highlighting, and Appearance";
		JPanel visAndHLPanel = new JPanel(new GridBagLayout());
		visAndHLPanel.setBorder(new TitledBorder(title));
		inputPanel.add(visAndHLPanel);

		JPanel enabledAndColorPanel = new JPanel(new GridBagLayout());
		title = "Enabled State and Color";
		enabledAndColorPanel.setBorder(new TitledBorder(title));
		enabledAndColorPanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		inputPanel.add(enabledAndColorPanel);

		mainPanel.add(inputPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(mainPanel);

		// initialise and set up listeners for the components
		initComponents();
		// The order matters. decorateComponents and addListenersToComponents use the fields and
		// the _configMap entries that initComponents creates.
		decorateComponents();
		addListenersToComponents();

		// add components to the dialog
		addComponents(visAndHLPanel, enabledAndColorPanel, buttonPanel);
	}

	protected void initComponents() {

		_showAllRB = new JRadioButton("Show all constraints");
		_showOnlySelectedRB = new JRadioButton("Only show selected constraints");
		_highlightSelectedCB = new JCheckBox("Highlight selected constraints");
		_showNotesCB = new JCheckBox("Show constraint notes");

		_onlyShowNotesForSelectedCB = new JCheckBox("Only show for selected constraints");

		if (_cdConfig.getOnlyShowSelectedConstraints()) {
			_showOnlySelectedRB.setSelected(true);
		} else {
			_showAllRB.setSelected(true);
		}

		_highlightSelectedCB.setSelected(_cdConfig.getHighlightSelectedConstraints());
		// Highlight is only editable while "Show all" is selected, matching the rule applied in
		// handleOkClicked.
		_highlightSelectedCB.setEnabled(_showAllRB.isSelected());

		_showNotesCB.setSelected(_cdConfig.getShowConstraintNotes());
		boolean selected = _cdConfig.getOnlyShowNotesForSelectedConstraints();
		_onlyShowNotesForSelectedCB.setSelected(selected);
		_onlyShowNotesForSelectedCB.setEnabled(_showNotesCB.isSelected());

		// _configMap is a LinkedHashMap, so the rows keep the order of getRelationTypes().
		for (String config : _cdConfig.getRelationTypes())
			_configMap.put(config, new Configuration(config));

		_okButton = new JButton("OK");
		_cancelButton = new JButton("Cancel");
	}

	private void decorateComponents() {
		// add borders to the checkboxes
		Border outsideBorder = BorderFactory.createEmptyBorder(0, 15, 0, 0);
		// The 15-pixel empty outer border indents the dependent check box under its controlling
		// option while keeping the look-and-feel's own border inside.
		Border insideBorder = _highlightSelectedCB.getBorder();
		_highlightSelectedCB.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

		insideBorder = _onlyShowNotesForSelectedCB.getBorder();
		_onlyShowNotesForSelectedCB.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

		for (Configuration conf : _configMap.values()) {
			Font boldFont = conf._label.getFont().deriveFont(Font.BOLD);
			conf._label.setFont(boldFont);
			if (conf._colorChooser != null) {
				conf._colorChooser.setButtonText(COLOR_CHOOSER_BUTTON_TEXT);
			}
		}
	}

	private void addListenersToComponents() {
		// Only the "Show all" button needs a listener. Both radio buttons share a ButtonGroup, so
		// selecting the other one also fires a deselect event here.
		_showAllRB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				_highlightSelectedCB.setEnabled(_showAllRB.isSelected());
			}
		});

		_showNotesCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				_onlyShowNotesForSelectedCB.setEnabled(_showNotesCB.isSelected());
			}
		});

		_okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonClicked = ButtonClicked.OK;
				setVisible(false);
			}
		});

		_cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonClicked = ButtonClicked.CANCEL;
				setVisible(false);
			}
		});
	}

	/**
	 * Adds the components to the given panels and groups the radio buttons.
	 */
	protected void addComponents(JPanel visAndHLPanel, JPanel enabledAndColorPanel, JPanel buttonPanel) {
		// Radio buttons are grouped here, after initComponents has already set one of them
		// selected, so exactly one starts selected.
		buildVisAndHlPanel(visAndHLPanel, new GridBagConstraints());

		// construct related groups of radio buttons
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(_showAllRB);
		buttonGroup.add(_showOnlySelectedRB);

		addComponentsToEnabledAndColorPanel(enabledAndColorPanel);

		buttonPanel.add(_okButton);
		buttonPanel.add(_cancelButton);
	}

	private Color getColorFromColorChooserWidget(ColorChooserWidget colorChooser) {
		Color color = null;
		try {
			// Any exception, including a failed cast, is swallowed and null is returned.
			color = (Color) colorChooser.getValue();
		} catch (Exception e) {
			// eat it
		}
		return color;
	}

	protected void buildVisAndHlPanel(JPanel visAndHLPanel, GridBagConstraints gbc) {
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		visAndHLPanel.add(_showAllRB, gbc);
		++gbc.gridy;
		visAndHLPanel.add(_highlightSelectedCB, gbc);
		++gbc.gridy;
		visAndHLPanel.add(_showOnlySelectedRB, gbc);
		// The separator takes its own row, and the next ++gridy moves past it. The helper restores
		// fill and insets, so the rows after it are laid out like the rows before it.
		addHorizontalSeparator(visAndHLPanel, gbc);
		++gbc.gridy;
		visAndHLPanel.add(_showNotesCB, gbc);
		++gbc.gridy;
		visAndHLPanel.add(_onlyShowNotesForSelectedCB, gbc);
	}

	/**
	 * Adds one row per relation type with its label, enabled check box and
	 * color chooser or style.
	 * @param enabledAndColorPanel the Enabled and Color panel
	 */
	private void addComponentsToEnabledAndColorPanel(JPanel enabledAndColorPanel) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(1, 2, 1, 2);
		gbc.gridy = 0;

		for (Configuration config : _configMap.values()) {
			// gridx is left at RELATIVE, so the label, check box and chooser or style fill
			// consecutive columns of the current row.
			enabledAndColorPanel.add(config._label, gbc);
			enabledAndColorPanel.add(config._enableCheck, gbc);
			// A row shows a color chooser if its property has a color. Otherwise it shows the
			// stroke style, if there is one. Rows with neither get only a label and a check box.
			if (config._colorChooser != null) {
				enabledAndColorPanel.add(config._colorChooser, gbc);
			} else if (config._style != null) {
				enabledAndColorPanel.add(config._style, gbc);
			}
			++gbc.gridy;
		}
	}

	protected void addHorizontalSeparator(JPanel visAndHLPanel, GridBagConstraints gbc) {
		++gbc.gridy;

		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Insets are changed in place on the shared Insets object, so they must be set back to 0
		// below for later rows.
		gbc.insets.top = gbc.insets.bottom = 3;

		// add the separator to the panel
		visAndHLPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

		gbc.fill = GridBagConstraints.NONE;

		// reset the insets in the GridBagConstraints object
		gbc.insets.top = gbc.insets.bottom = 0;
	}

	/**
	 * simple wrapper class representing the configuration options
	 */
	private class Configuration {
		private final JLabel _label;
		private final JCheckBox _enableCheck;
		private ColorChooserWidget _colorChooser = null;
		private ConstraintStyleLabel _style = null;

		public Configuration(String config) {
			_label = new JLabel(_cdConfig.getDisplayString(config), SwingConstants.RIGHT);
			_enableCheck = new JCheckBox("Enabled", _cdConfig.isEnabledForProperty(config));
			// Whether a color exists is judged by getColorForProperty, but the chooser starts from
			// getColorForRelation.
			Color color = _cdConfig.getColorForProperty(config);
			List<Stroke> strokes = _cdConfig.getStrokesForProperty(config);
			if (color != null) {
				_colorChooser = new ColorChooserWidget();
				_colorChooser.setValue(_cdConfig.getColorForRelation(config));
			}
			if ((strokes != null) && (!strokes.isEmpty())) {
				ConstraintStyleFactory.ConstraintStyle cStyle = new ConstraintStyleFactory.ConstraintStyle(color);
				cStyle._strokes.addAll(strokes);
				_style = new ConstraintStyleLabel(cStyle, Color.white, Color.lightGray);
				// The style preview is sized to match the color chooser of the first entry already
				// in _configMap, when that entry exists and has a chooser.
				if (!_configMap.isEmpty() && (_configMap.values().iterator().next()._colorChooser != null)) {
					_style.setPreferredSize(_configMap.values().iterator().next()._colorChooser.getPreferredSize());
				}
			}
		}
	}
}
