/*
 * Holds the fever chart's boundary percentages, the never-decreasing completion flag and a date
 * format string in one lazily created shared instance, and offers a dialog to edit them. On
 * construction it loads the boundaries and the flag from the GUI data model's global values,
 * falling back to defaults, and registers a listener so that later global changes replace them.
 * showDialog refreshes the dialog from the current fields, waits for it to close and, on OK,
 * passes the parsed values to setTransitionInfo. setTransitionInfo stores them and publishes the
 * boundaries and the flag back as SetGlobalValue messages. The date format string is kept only in
 * this object.
 */
package com.drarator.aurora.ui.plugins.feverchart;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Fever chart settings. 
 * Include:
 *     1. red/yellow/green boundaries.
 *     2. option to display percent complete as never decreasing. 
 */
public class FeverChartSettings {

	/**
	 * Creates the instance on the first call, and that call reads the GUI data model, so the model
	 * must be available by then. Later calls return the same object.
	 */
	public static FeverChartSettings getFeverChartSettings() {
		if (_instance == null) {
			_instance = new FeverChartSettings();
		}
		return _instance;
	}
	
	/**
	 * Each global value is cast to its expected type, and a missing (null) value leaves the
	 * BoundaryInfo defaults or false. The listener registered last keeps these fields in step with
	 * later global changes, including the ones that setTransitionInfo itself sends.
	 */
	protected FeverChartSettings() {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		_boundaryInfo = (BoundaryInfo)dataModel.getGlobalValue("fever chart boundaries");
		if (_boundaryInfo == null) {
			_boundaryInfo = new BoundaryInfo();
		}
		_completionNeverDecreases = (Boolean)dataModel.getGlobalValue("percent complete never decreases");
		if (_completionNeverDecreases == null) {
			_completionNeverDecreases = false;
		}
		dataModel.addGlobalChangeListener(new GlobalChangeListener());
	}
	
	/**
	 * The listener replaces this field as a whole when the global value changes, so read it again
	 * rather than keep an older reference.
	 */
	public BoundaryInfo _boundaryInfo;
	
	/**
	 * Kept as a Boolean because the global value is cast to Boolean; the constructor replaces a
	 * missing (null) value with false.
	 */
	protected Boolean _completionNeverDecreases = false;
	
	/**
	 * Set only from the dialog's three fixed choices. It is neither loaded from nor sent to the
	 * data model, so a new instance always starts with dd/MM/yyyy.
	 */
	public String _dateFormatString = "dd/MM/yyyy";
	
	/**
	 * Writes into the existing BoundaryInfo object and then sends that object as the value of a
	 * SetGlobalValue message. A fresh params map is built for the second message, so the two
	 * messages do not share one map.
	 */
	public void setTransitionInfo(double startGreenToYellow, double endGreenToYellow, double startYellowToRed, 
		   						  double endYellowToRed, boolean completionNeverDecreases, String dateFormatString) {
		_boundaryInfo.startGreenToYellow = startGreenToYellow;
		_boundaryInfo.endGreenToYellow = endGreenToYellow;
		_boundaryInfo.startYellowToRed = startYellowToRed;
		_boundaryInfo.endYellowToRed = endYellowToRed;
		_completionNeverDecreases = completionNeverDecreases;
		_dateFormatString = dateFormatString;
		
		// Notify the GUI data model of the new values.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("prop", "fever chart boundaries");
		params.put("value", _boundaryInfo);
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("SetGlobalValue", params));
		
		params = new HashMap<String, Object>();
		params.put("prop", "percent complete never decreases");
		params.put("value", _completionNeverDecreases);
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("SetGlobalValue", params));
	}
	
	/**
	 * The dialog is built once and reused. updateGui refills the text fields and the check box
	 * from the current settings before each showing, so edits from a cancelled showing are thrown
	 * away.
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = new FeverChartSettingsDialog();
		}
		dialog.updateGui();
		dialog.isOK = false;
		if (dialog.isVisible() == false)
			dialog.setVisible(true);
		// isOK is reset before each showing, so closing the window by its frame button applies
		// nothing.
		if (dialog.isOK) {
			// The getters parse the text again. The OK handler has already checked that all four
			// fields parse, so no NumberFormatException is expected here.
			setTransitionInfo(dialog.getStartGreenToYellow(), dialog.getEndGreenToYellow(),
			        		  dialog.getStartYellowToRed(), dialog.getEndYellowToRed(), 
			        		  dialog.getCompletionNeverDecreases(), dialog.getDateFormatString());
		}
	}
	
	// The fever chart settings dialog. 
	protected class FeverChartSettingsDialog extends HighlightedDialog {
		/**
		 * showDialog reads isOK straight after setVisible, which relies on the true third argument
		 * making that call return only once the dialog closes. init adds every component before
		 * pack sizes the window to their preferred size.
		 */
		public FeverChartSettingsDialog()
		{
			super(GuiFacade.getMainWindow(), "Buffer Threshold Settings", true); // NOI18N
			init();
			this.pack();
		}

		/**
		 * Each getter parses its text field with Double.parseDouble. Text such as "abc" or an
		 * empty field throws NumberFormatException, while "12.5" yields 12.5.
		 */
		public double getStartGreenToYellow() { return Double.parseDouble(startGreenToYellowEditor.getText()); }
		public double getStartYellowToRed() { return Double.parseDouble(startYellowToRedEditor.getText()); }
		public double getEndGreenToYellow() { return Double.parseDouble(endGreenToYellowEditor.getText()); }
		public double getEndYellowToRed() { return Double.parseDouble(endYellowToRedEditor.getText()); }
		public boolean getCompletionNeverDecreases() { return checkBox.isSelected(); }
		
		/**
		 * Maps the selected radio button to its pattern. The button group allows at most one
		 * selection, and dd/MM/yyyy is selected when the dialog is built.
		 */
		public String getDateFormatString() {
			if (ddmmyyyyRadioButton.isSelected()) {
				return "dd/MM/yyyy";
			} else if (mmddyyyyRadioButton.isSelected()) {
				return "MM/dd/yyyy";
			} else if (yyyymmddRadioButton.isSelected()) {
				return "yyyy/MM/dd";
			}
			return null;
		}
		
		/**
		 * Each double becomes text through string concatenation, so the default 15.0 is shown as
		 * "15.0".
		 */
		public void updateGui() {
			startGreenToYellowEditor.setText(_boundaryInfo.startGreenToYellow + "");
			startYellowToRedEditor.setText(_boundaryInfo.startYellowToRed + "");
			endGreenToYellowEditor.setText(_boundaryInfo.endGreenToYellow + "");
			endYellowToRedEditor.setText(_boundaryInfo.endYellowToRed + "");
			checkBox.setSelected(_completionNeverDecreases);
		}
		
		private void init() {
			// The window is disposed rather than hidden on close. showDialog can still show the
			// same dialog again, because Swing lets a disposed window be made visible again.
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// Centers a 260x230 box using only the main window's width and height, not its
			// position: for a 1024x768 window the dialog goes to (382, 269). The later pack()
			// resizes the dialog to its preferred size but keeps this location.
			int w = 260, h = 230;
			Rectangle pr = GuiFacade.getMainWindow().getBounds();
			this.setBounds((pr.width - w) / 2, (pr.height - h) / 2, w, h);
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

			JPanel panel1 = new JPanel(new GridBagLayout());
			panel1.setBorder(BorderFactory.createTitledBorder("At start"));
			mainPanel.add(panel1);
			// One constraints object serves every cell. gridx, gridy and anchor are set again
			// before each add, and the insets carry over to both panels.
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.EAST;
			JLabel label1 = new JLabel("Green-to-Yellow transition(%): ", SwingConstants.RIGHT);
			panel1.add(label1, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			startGreenToYellowEditor = new JTextField(5);
			panel1.add(startGreenToYellowEditor, c);
			
			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.EAST;
			JLabel label2 = new JLabel("Yellow-to-Red transition(%): ", SwingConstants.RIGHT);
			panel1.add(label2, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			startYellowToRedEditor = new JTextField(5);
			panel1.add(startYellowToRedEditor, c);
			
			JPanel panel2 = new JPanel(new GridBagLayout());
			panel2.setBorder(BorderFactory.createTitledBorder("At chain completion"));
			mainPanel.add(panel2);
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.EAST;
			JLabel label3 = new JLabel("Green-to-Yellow transition(%): ", SwingConstants.RIGHT);
			panel2.add(label3, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			endGreenToYellowEditor = new JTextField(5);
			panel2.add(endGreenToYellowEditor, c);
			
			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.EAST;
			JLabel label4 = new JLabel("Yellow-to-Red transition(%): ", SwingConstants.RIGHT);
			panel2.add(label4, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			endYellowToRedEditor = new JTextField(5);
			panel2.add(endYellowToRedEditor, c);
			
			JPanel buttonPanel = new JPanel();
			JButton okButton = new JButton("OK");
			buttonPanel.add(okButton);
			// Calls each getter only to validate. The first field that fails to parse throws
			// before isOK is set, so the dialog stays open and shows the error.
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try { 
						getStartGreenToYellow();
						getStartYellowToRed();
						getEndGreenToYellow();
						getEndYellowToRed();
						isOK = true;
						dispose();
					}
					catch (NumberFormatException ex) {
						JOptionPane.showMessageDialog(startGreenToYellowEditor, "Input number in edit box.", "Error", JOptionPane.ERROR_MESSAGE); // NOI18N
					}
				}
			});
			JButton cancelButton = new JButton("Cancel");
			buttonPanel.add(cancelButton);
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clearing isOK here makes Cancel apply nothing, the same as closing the
					// window.
					isOK = false;
					dispose();
				}
			});
			
			JPanel settingsPanel = new JPanel();
			settingsPanel.setBorder(BorderFactory.createTitledBorder("Fever Chart Settings"));
			checkBox = new JCheckBox(" % Critical Chain complete never decreases ");
			settingsPanel.add(checkBox);
			
			// date format radio buttons
			JPanel datePanel = new JPanel();
			datePanel.setBorder(BorderFactory.createTitledBorder("Date Format"));
			datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));
			ddmmyyyyRadioButton = new JRadioButton(" DD/MM/YYYY ");
			ddmmyyyyRadioButton.setSelected(true);
			mmddyyyyRadioButton = new JRadioButton(" MM/DD/YYYY ");			
			yyyymmddRadioButton = new JRadioButton(" YYYY/MM/DD ");

			// The group makes the three buttons mutually exclusive; the panel only lays them out.
			ButtonGroup bg = new ButtonGroup();
			bg.add(ddmmyyyyRadioButton);
			bg.add(mmddyyyyRadioButton);
			bg.add(yyyymmddRadioButton);
			datePanel.add(ddmmyyyyRadioButton);
			datePanel.add(mmddyyyyRadioButton);
			datePanel.add(yyyymmddRadioButton);
			
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(settingsPanel, BorderLayout.CENTER);
			centerPanel.add(datePanel, BorderLayout.SOUTH);
		
			// Boundary fields go at the top, the check box and date format in the middle, and the
			// buttons at the bottom. highlightContents runs after every component has been added.
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(mainPanel, BorderLayout.NORTH);
			this.getContentPane().add(centerPanel, BorderLayout.CENTER);
			this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			highlightContents();
		}

		/**
		 * Set true only by a successful OK. showDialog clears it before each showing and reads it
		 * afterwards.
		 */
		private boolean isOK = false;
		private JTextField startGreenToYellowEditor;
		private JTextField startYellowToRedEditor;
		private JTextField endGreenToYellowEditor;
		private JTextField endYellowToRedEditor;
		private JCheckBox checkBox;
		
		private JRadioButton ddmmyyyyRadioButton;
		private JRadioButton mmddyyyyRadioButton;
		private JRadioButton yyyymmddRadioButton;
	}

	/**
	 * Four boundary percentages: the green-to-yellow and yellow-to-red transitions at chain start
	 * and at chain completion, defaulting to 15, 30, 75 and 90. As an Externalizable it relies on
	 * the implicit public no-argument constructor.
	 */
	public static class BoundaryInfo implements Externalizable {
		public double startGreenToYellow = 15.0;
		public double startYellowToRed = 30.0;
		public double endGreenToYellow = 75.0;
		public double endYellowToRed = 90.0;
		
		/**
		 * Reads the doubles in the order writeExternal writes them: start green-to-yellow, start
		 * yellow-to-red, end green-to-yellow, end yellow-to-red. Reordering either method alone
		 * would swap values on read.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			startGreenToYellow = in.readDouble();
			startYellowToRed = in.readDouble();
			endGreenToYellow = in.readDouble();
			endYellowToRed = in.readDouble();
		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(startGreenToYellow);
			out.writeDouble(startYellowToRed);
			out.writeDouble(endGreenToYellow);
			out.writeDouble(endYellowToRed);
		}
		
		@Override
		public String toString() {
			// Names the green-to-yellow value a and the yellow-to-red value b. With the defaults
			// this gives "Yellow start a = 15.0, start b = 30.0, end a = 75.0, end b = 90.0".
			String description = "Yellow start a = " + startGreenToYellow + ", start b = " + startYellowToRed
								 + ", end a = " + endGreenToYellow + ", end b = " + endYellowToRed;
			return description;
		}
	}
	
	/**
	 * As an inner class it updates the fields of the instance that registered it. It ignores other
	 * property names; for these two it casts the new value and replaces the field with it.
	 */
	public class GlobalChangeListener implements AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket> {

		@Override
		public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
			if (change.getPropName().equals("fever chart boundaries")) {
				BoundaryInfo updatedBoundaryInfo = (BoundaryInfo)change.getNewVal();
				System.out.println("Received updated boundary info: " + updatedBoundaryInfo);
				_boundaryInfo = updatedBoundaryInfo;
			} else if (change.getPropName().equals("percent complete never decreases")) {
				Boolean update = (Boolean)change.getNewVal();
				System.out.println("Received percent complete never decreases setting: " + update);
				_completionNeverDecreases = update;
			}
		}
	}
	
	/**
	 * Set on the first call to getFeverChartSettings.
	 */
	public static FeverChartSettings _instance = null;
	
	/**
	 * Created on the first showDialog and reused afterwards.
	 */
	public FeverChartSettingsDialog dialog;
	
}
