/*
 * Shows one shared, non-modal settings window for critical chain analysis. It offers a stability
 * choice, a choice of buffer length method with an editable percentage for the first method, and
 * three numbered calculation buttons. getInstance creates the dialog once, display registers it
 * with DialogManager and shows it, and the deactivation listener unregisters it once it is hidden.
 * Typing in the percentage field updates the fraction calculator, renames the first buffer option
 * and clicks it. actionPerformed then keeps the summary label and the field's enabled state in
 * line with the chosen method.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.FractionSumOfAggressiveDurations;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class CriticalChainSettingsDialog extends HighlightedDialog implements ActionListener {

	/**
	 * Shared instance created lazily by getInstance; closing only hides it, so its selections
	 * persist between displays.
	 */
	private static CriticalChainSettingsDialog instance;

	protected JRadioButton ignoreStability;

	protected JRadioButton mostStable;

	protected JRadioButton leastStable;

	protected JRadioButton durationSafe;

	protected JRadioButton durationAggressive;

	/**
	 * Calculator behind the first buffer option; its fraction comes from the percentage field and
	 * its menu name is used as the first option's label.
	 */
	protected FractionSumOfAggressiveDurations bufferCalculater1;

	protected JRadioButton bufferLength1;

	protected JRadioButton bufferLength2;

	protected JRadioButton bufferLength3;

	/**
	 * Holds a percentage, not a fraction: "50" means 0.5. It is enabled only while the first
	 * buffer option is chosen.
	 */
	protected JTextField fractionEditor;

	/**
	 * Summary of the chosen buffer method, shown on the "default" card when the full option list
	 * is collapsed; it stays empty until a method is chosen.
	 */
	protected JLabel currentBufferLength;

	protected JButton findCriticalChain;

	protected JButton findChainBuffers;

	protected JButton insertBuffers;

	private JButton close;

	/**
	 * Not synchronized, so it relies on being called from the Swing event thread for only one
	 * dialog to be made.
	 */
	public static CriticalChainSettingsDialog getInstance() {
		if (instance == null) {
			instance = new CriticalChainSettingsDialog();
		}
		return instance;
	}

	private CriticalChainSettingsDialog() {
		super(GuiFacade.getMainWindow(), "Critical Chain Settings", false);

		// Hiding instead of disposing keeps the singleton and its state reusable through
		// getInstance.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// Starts at 0.5, which the percentage field shows as 50.
		bufferCalculater1 = new FractionSumOfAggressiveDurations(0.5);

		initGUI();

		addWindowListener(new WindowAdapter() {

			// Unregisters from DialogManager only when deactivation comes from hiding, not when
			// focus just moves to another window; display registers it again.
			@Override
			public void windowDeactivated(WindowEvent e) {
				if (!CriticalChainSettingsDialog.this.isVisible()) {
					DialogManager.getInstance().removeDialogToBlock(CriticalChainSettingsDialog.this);
				}
			}
		});
	}

	/**
	 * Does nothing if already visible, so repeated calls neither register the dialog twice nor
	 * move it.
	 */
	public void display() {
		if (!isVisible()) {
			DialogManager.getInstance().addDialogToBlock(this);
			pack();
			setLocationRelativeTo(GuiFacade.getMainWindow());
			setVisible(true);
		}
	}

	/**
	 * Matches on the action command, which for these radio buttons is their label unless set
	 * otherwise. The first buffer option is compared against its current text, so it still matches
	 * after updateFraction renames it. Stability buttons reach here only if passed to
	 * addActionListener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Ignore Stability")) {
			ignoreStability.setSelected(true);
		} else if (e.getActionCommand().equals("Most Stable")) {
			mostStable.setSelected(true);
		} else if (e.getActionCommand().equals("Least Stable")) {
			leastStable.setSelected(true);
		} else if (e.getActionCommand().equals(bufferLength1.getText())) {
			bufferLength1.setSelected(true);
			currentBufferLength.setText(bufferLength1.getText());
			fractionEditor.setEnabled(true);
		} else if (e.getActionCommand().equals(bufferLength2.getText())) {
			bufferLength2.setSelected(true);
			currentBufferLength.setText(bufferLength2.getText());
			fractionEditor.setEnabled(false);
		} else if (e.getActionCommand().equals(bufferLength3.getText())) {
			bufferLength3.setSelected(true);
			currentBufferLength.setText(bufferLength3.getText());
			fractionEditor.setEnabled(false);
		}
	}

	/**
	 * Lets other code listen to the stability and buffer-method choices; the calculation buttons
	 * are not included.
	 */
	protected void addActionListener(ActionListener l) {
		ignoreStability.addActionListener(l);
		mostStable.addActionListener(l);
		leastStable.addActionListener(l);
		bufferLength1.addActionListener(l);
		bufferLength2.addActionListener(l);
		bufferLength3.addActionListener(l);
	}

	private void initGUI() {
		JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1", "[fill]"));
		panel.add(createSettingsPanel(), "grow");
		panel.add(createCalculationsPanel(), "grow");
		panel.add(createSouthPanel(), "grow");

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);

		highlightContents();
	}

	private JPanel createSettingsPanel() {
		JPanel panel = new JPanel(new MigLayout("insets 0"));
		panel.setBorder(BorderFactory.createTitledBorder("Settings"));

		panel.add(createCriticalChainSelectionPanel(), "width 150!, growy");
		panel.add(createBufferLengthMethodPanel());
		return panel;
	}

	private JPanel createCriticalChainSelectionPanel() {
		JPanel panel;
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder("Critical Chain Selection"));

		ButtonGroup group = new ButtonGroup();

		ignoreStability = new JRadioButton("Ignore Stability");
		group.add(ignoreStability);
		panel.add(ignoreStability);

		mostStable = new JRadioButton("Most Stable");
		group.add(mostStable);
		panel.add(mostStable);

		leastStable = new JRadioButton("Least Stable");
		group.add(leastStable);
		panel.add(leastStable);

		return panel;
	}

	/**
	 * Runs on every edit of the percentage field. Blank text gives a fraction of 0; otherwise the
	 * text must parse as a double, e.g. "25" becomes 0.25. The click then runs actionPerformed,
	 * which selects the option, refreshes the summary label and keeps the field enabled.
	 */
	private void updateFraction() {
		double fraction = 0.0;

		// the editor holds a percentage
		String fractionText = fractionEditor.getText().trim();
		if (fractionText.length() > 0) {
			fraction = Double.parseDouble(fractionText) / 100.0;
		}

		bufferCalculater1.setFraction(fraction);
		bufferLength1.setText(bufferCalculater1.getMenuName());
		bufferLength1.doClick();
	}

	private JPanel createBufferLengthMethodPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Buffer Length Method"));
		JPanel optionPanel;

		optionPanel = new JPanel();
		final CardLayout cardLayout = new CardLayout();
		optionPanel.setLayout(cardLayout);
		panel.add(optionPanel, BorderLayout.CENTER);
		JPanel completePanel = new JPanel(new GridBagLayout());
		optionPanel.add("complete", completePanel);
		GridBagConstraints c = new GridBagConstraints();
		// Buffer options sit in column 2; the percentage field goes in column 1 of row 1, left of
		// the first option.
		c.gridx = 2;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		ButtonGroup group = new ButtonGroup();

		bufferLength1 = new JRadioButton(bufferCalculater1.getMenuName());
		bufferLength1.addActionListener(this);
		group.add(bufferLength1);
		completePanel.add(bufferLength1, c);

		c.gridx = 1;

		fractionEditor = new JTextField(3);
		// Set before the document listener is attached, so filling in the initial value does not
		// run updateFraction.
		fractionEditor.setText(new DecimalFormat("#.##").format(bufferCalculater1.getFraction() * 100.0));
		fractionEditor.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateFraction();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateFraction();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateFraction();
			}
		});
		fractionEditor.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all on a permanent focus gain lets typing replace the percentage;
				// temporary gains, such as returning from another window, leave the selection
				// alone.
				if (!e.isTemporary()) {
					JTextField tf = (JTextField) e.getComponent();
					tf.selectAll();
				}
			}
		});
		completePanel.add(fractionEditor, c);

		c.gridx = 2;
		c.gridy = 2;

		bufferLength2 = new JRadioButton("Root Mean Square of Safe Aggressive duration differences");
		bufferLength2.addActionListener(this);
		group.add(bufferLength2);
		completePanel.add(bufferLength2, c);

		c.gridy = 3;

		bufferLength3 = new JRadioButton("Half sum of Safe - Aggressive durations");
		bufferLength3.addActionListener(this);
		group.add(bufferLength3);
		completePanel.add(bufferLength3, c);

		JPanel defaultPanel = new JPanel();
		optionPanel.add("default", defaultPanel);
		defaultPanel.setLayout(new BoxLayout(defaultPanel, BoxLayout.Y_AXIS));

		currentBufferLength = new JLabel();
		defaultPanel.add(currentBufferLength);

		JPanel btnPanel = new JPanel();
		panel.add(btnPanel, BorderLayout.SOUTH);

		final JButton lessBtn = new JButton("Fewer options");
		btnPanel.add(lessBtn);

		final JButton moreBtn = new JButton("More options");
		btnPanel.add(moreBtn);

		lessBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Collapses to the summary label; the two buttons swap visibility so only the one
				// that changes the view is shown.
				cardLayout.show(optionPanel, "default");
				moreBtn.setVisible(true);
				lessBtn.setVisible(false);
			}
		});

		// Each option also updates the summary label through its own listener, alongside
		// actionPerformed.
		bufferLength1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				currentBufferLength.setText(bufferLength1.getText());
			}
		});

		bufferLength2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				currentBufferLength.setText(bufferLength2.getText());
			}
		});

		bufferLength3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				currentBufferLength.setText(bufferLength3.getText());
			}
		});

		moreBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cardLayout.show(optionPanel, "complete");
				moreBtn.setVisible(false);
				lessBtn.setVisible(true);
			}
		});

		// Opens collapsed: the summary card shows and only "More options" is visible.
		cardLayout.show(optionPanel, "default");
		moreBtn.setVisible(true);
		lessBtn.setVisible(false);

		return panel;
	}

	private JPanel createCalculationsPanel() {
		JPanel panel = new JPanel(new MigLayout("wrap 1"));
		panel.setBorder(BorderFactory.createTitledBorder("Calculations"));

		findCriticalChain = new JButton("1. Find Critical Chain");
		panel.add(findCriticalChain);

		findChainBuffers = new JButton("2. Find Chain Feeders");
		// Growing left gaps indent the three steps in their numbered order.
		panel.add(findChainBuffers, "gapleft 20");

		insertBuffers = new JButton("3. Insert Buffers");
		panel.add(insertBuffers, "gapleft 40");

		return panel;
	}

	private JPanel createSouthPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.setAlignmentX(LEFT_ALIGNMENT);

		close = new JButton("Close");
		close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides through the static instance, which is this dialog because the constructor
				// is private; the window listener then unregisters it.
				CriticalChainSettingsDialog.instance.setVisible(false);
			}
		});

		panel.add(close);
		return panel;
	}
}
