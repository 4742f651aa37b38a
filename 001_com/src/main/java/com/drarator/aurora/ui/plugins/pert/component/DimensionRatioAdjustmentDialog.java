/*
 * Lets the user reshape a PERT plot panel in a small dialog that cannot be resized, either by
 * compressing its height to a percentage or by setting a new width-height ratio while width or
 * height is held fixed. The text fields and Enter buttons all feed one actionPerformed handler,
 * which routes by event source to a request handler. That handler validates the text, asks a
 * PertArrangementAdjuster bound to the panel to make the change, and then refreshes the labels.
 * The refresh also caches the current height and the rounded ratio that the next request works
 * from. Callers use prepareToShow before showing the dialog and dialogShown afterwards, and a
 * listener on the panel refreshes the figures whenever it reports a resize.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.plugins.pert.logic.PertArrangementAdjuster;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanelListener;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A dialog that displays some information about the PERT plot's length and
 * height and allows the user to flexibly adjust their values by compressing the
 * height to a certain percentage of the current size or by changing the
 * width-height ratio.
 */
public class DimensionRatioAdjustmentDialog extends JDialog implements
		ActionListener {
	private static final long serialVersionUID = 7914575863965001419L;

	private JLabel _compressionLabel1;
	private JTextComponent _compressionLabel2;
	private JTextField _compressionInputField;
	private JButton _compressionEnterBtn;

	private JLabel _ratioLabel1;
	private JTextComponent _ratioLabel2;
	private JLabel _ratioLabel3;
	private JTextField _ratioInputField;
	private JButton _ratioEnterBtn;
	private JRadioButton _lockWidthBtn;
	private JRadioButton _lockHeightBtn;

	private PertArrangementAdjuster _paa;

	/**
	 * Width-height ratio rounded to two decimals exactly as displayed, so that a typed value equal
	 * to the shown ratio counts as no change.
	 */
	private double _currentRatio;
	/**
	 * Plot height as last read in updateDisplayComponents; compression percentages are applied to
	 * this cached value, not to a height re-read at request time.
	 */
	private int _currentHeight;

	public DimensionRatioAdjustmentDialog(Dialog dialog, PertPlotPanel plotPanel) {
		super(dialog, "Adjust Plot Arrangement");
		init(plotPanel);
	}

	public DimensionRatioAdjustmentDialog(Frame frame, PertPlotPanel plotPanel) {
		super(frame, "Adjust Plot Arrangement");
		init(plotPanel);
	}

	/**
	 * Builds the three panels top to bottom before creating the adjuster; the labels stay empty
	 * until prepareToShow or a resize calls updateDisplayComponents.
	 */
	private void init(PertPlotPanel plotPanel) {
		this.setResizable(false);
		JPanel contentPanel = new JPanel(new BorderLayout());
		addCompressHeightInteractionPanel(contentPanel);
		addRatioAdjustmentInteractionPanel(contentPanel);
		addCloseButtonPanel(contentPanel);
		setContentPane(contentPanel);

		_paa = new PertArrangementAdjuster(plotPanel);

		// Keeps the displayed height, the displayed ratio and the ratio field in step with the
		// panel after each resize it reports.
		plotPanel.addPanelListener(new PlotPanelResizeListener());
	}

	/**
	 * COMPRESSION is the only item that validateInput checks against an upper limit.
	 */
	private enum InputItem {
		COMPRESSION, RATIO;
	}

	private enum InputError {
		NOT_A_NUMBER, BELOW_RANGE_MIN, ABOVE_RANGE_MAX;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The Close button is detected first, by its text; any source other than the compression
		// field or its button is then treated as a ratio request.
		if (closeButtonClicked(e)) {
			this.setVisible(false);
			return;
		}
		JComponent source = (JComponent) e.getSource();
		if ((source == _compressionInputField) || (source == _compressionEnterBtn)) {
			handleCompressionRequest();
		} else {
			handleRatioAdjustmentRequest();
		}
	}

	/**
	 * Passes true so the ratio field is overwritten with the current ratio and the dialog opens
	 * showing fresh values.
	 */
	public void prepareToShow() {
		updateDisplayComponents(true);
	}

	/**
	 * Puts the caret in the compression field with its text selected, so typing replaces the
	 * previous entry.
	 */
	public void dialogShown() {
		_compressionInputField.requestFocusInWindow();
		_compressionInputField.selectAll();
	}

	/**
	 * Adds a panel to the given one that allows the user to compress
	 * (the plot's) height to a certain percentage of its current value.
	 */
	private void addCompressHeightInteractionPanel(JPanel contentPanel) {
		initCompressHeightInteractionPanelComponents();
		JPanel compressHeightPanel = new JPanel(new GridBagLayout());
		compressHeightPanel.setBorder(BorderFactory
				.createTitledBorder("Compress Height"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		gbc.gridx = 0;
		compressHeightPanel.add(_compressionLabel1, gbc);
		gbc.gridy = 1;
		// Later rows reuse the same constraints object, so each inset set here carries over to the
		// next rows until it is changed.
		gbc.insets.top = 5;
		compressHeightPanel.add(_compressionLabel2, gbc);
		JPanel subpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subpanel.add(new JLabel("Compress the height to"));
		subpanel.add(_compressionInputField);
		subpanel.add(new JLabel("%"));
		subpanel.add(_compressionEnterBtn);
		gbc.gridy = 2;
		gbc.insets.top = 3;
		gbc.insets.left = 10;
		compressHeightPanel.add(subpanel, gbc);
		contentPanel.add(compressHeightPanel, BorderLayout.NORTH);
	}

	/**
	 * Adds a panel to the given one that allows the user to change the
	 * (plot's) ratio to a certain value.
	 */
	private void addRatioAdjustmentInteractionPanel(JPanel contentPanel) {
		initRatioAdjustmentInteractionPanelComponents();
		JPanel ratioAdjustmentPanel = new JPanel(new GridBagLayout());
		ratioAdjustmentPanel.setBorder(BorderFactory
				.createTitledBorder("Change Width-Height Ratio"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		gbc.gridx = 0;
		ratioAdjustmentPanel.add(_ratioLabel1, gbc);
		gbc.gridy = 1;
		gbc.insets.top = 5;
		ratioAdjustmentPanel.add(_ratioLabel2, gbc);
		JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		inputPanel.add(_ratioLabel3);
		inputPanel.add(_ratioInputField);
		inputPanel.add(_ratioEnterBtn);
		gbc.gridy = 2;
		gbc.insets.top = 3;
		gbc.insets.left = 10;
		ratioAdjustmentPanel.add(inputPanel, gbc);

		JPanel lockOptionsPanel = new JPanel(new GridLayout(1, 2));
		lockOptionsPanel.add(_lockWidthBtn);
		lockOptionsPanel.add(_lockHeightBtn);
		gbc.gridy = 3;
		// Clears the top inset but keeps the left inset of 10, so the lock buttons line up under
		// the input row.
		gbc.insets.top = 0;
		ratioAdjustmentPanel.add(lockOptionsPanel, gbc);

		// With no constraint given, BorderLayout places this panel in CENTER, between the
		// compression panel and the close button.
		contentPanel.add(ratioAdjustmentPanel);
	}

	/**
	 * Adds a panel containing just a close button.
	 */
	private void addCloseButtonPanel(JPanel contentPanel) {
		JPanel closeButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closeButtonPanel.add(closeButton);
		contentPanel.add(closeButtonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Returns true if the given action event represents a click on the close
	 * button.
	 */
	private boolean closeButtonClicked(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof JButton) {
			JButton btn = (JButton) source;
			// Any JButton labelled "Close" matches; both Enter buttons carry the text "Enter", so
			// they fall through to the request handlers.
			return btn.getText().equals("Close");
		}
		return false;
	}

	/**
	 * Handles user requests to compress the plot's height.
	 */
	private void handleCompressionRequest() {
		String input = _compressionInputField.getText().trim();
		// Empty or blank input is ignored silently, without showing an error dialog.
		if (input.equals("")) {
			return;
		}

		Double percent = validateInput(input, InputItem.COMPRESSION);
		if (percent != null) {
			// Example: entering 75 with a current height of 400 gives 0.75 × 400 = 300; entering
			// 33.3 with a height of 7 gives 2.331, which rounds to 2.
			double compressionPct = percent / 100.0;
			int newHeight = (int) Math.round(compressionPct * _currentHeight);
			_paa.adjustPlotHeight(_currentHeight, newHeight);
			// Passes true so the ratio field is refreshed too, because changing the height alone
			// also changes the width-height ratio.
			updateDisplayComponents(true);
		}
	}

	/**
	 * Handles user requests to change the (plot's) width-height ratio.
	 */
	private void handleRatioAdjustmentRequest() {
		String input = _ratioInputField.getText().trim();
		if (input.equals("")) {
			return;
		}

		Double newRatio = validateInput(input, InputItem.RATIO);
		// Unboxing makes this a numeric comparison; typing the ratio already displayed, such as
		// 1.50 when the label shows 1.50, does nothing.
		if ((newRatio != null) && (newRatio != _currentRatio)) {
			// Width is locked only when its button is selected; otherwise height is locked, which
			// is also the initial selection.
			PertArrangementAdjuster.Dimension lockedDimension = _lockWidthBtn.isSelected() ? PertArrangementAdjuster.Dimension.WIDTH :
				PertArrangementAdjuster.Dimension.HEIGHT;
			_paa.adjustWidthHeightRatioOfPlot(newRatio, lockedDimension);
			// Passes false so the ratio the user typed stays in the field rather than being
			// replaced by the recomputed value.
			updateDisplayComponents(false);
		}
	}

	/**
	 * Updates the information displayed in this dialog's interaction panels.
	 */
	private void updateDisplayComponents(boolean updateRatioInputField) {
		String format1 = "<html>The plot's current height is: <b>%s</b></html>";
		_currentHeight = _paa.getPlotHeight();
		_compressionLabel1.setText(String.format(format1, _currentHeight));
		
		String format2 = "<html>The plot's current width-height ratio is: <b>%s</b></html>";
		double ratio = _paa.getWidthHeightRatioOfPlot();
		// The pattern ###.00 always shows two decimals and no leading zero, so 0.5 displays as .50
		// and 1.234 as 1.23.
		DecimalFormat decFormat = new DecimalFormat("###.00");
		String ratioStr = decFormat.format(ratio);
		_ratioLabel1.setText(String.format(format2, ratioStr));
		if (updateRatioInputField) {
			_ratioInputField.setText(ratioStr);
		}
		
		try {
			// Parsing the formatted string back makes _currentRatio equal to what the user sees,
			// so the no-change check compares like with like; if parsing fails, the unrounded
			// ratio is used and the exception is reported.
			_currentRatio = decFormat.parse(ratioStr).doubleValue();
		} catch (ParseException e) {
			_currentRatio = ratio;
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		}
	}

	private void initCompressHeightInteractionPanelComponents() {
		_compressionLabel1 = new JLabel();
		String instructions = 
			"To compress the plot, enter the percentage of the current height " +
			"you'd like to compress it to. For example, entering '75' would " +
			"make the plot 75% as tall as before.";
		_compressionLabel2 = GuiUtil.getPackableMultilineLabelComponent(
			instructions, 275);
		_compressionInputField = new JTextField(4);
		_compressionInputField.addActionListener(this);
		_compressionEnterBtn = new JButton("Enter");
		_compressionEnterBtn.addActionListener(this);
	}

	private void initRatioAdjustmentInteractionPanelComponents() {
		_ratioLabel1 = new JLabel();
		String instructions = 
			"To change the ratio, enter a new value below. To make the plot" +
			" wider, increase the ratio; to make it taller, decrease the ratio.";
		_ratioLabel2 = GuiUtil.getPackableMultilineLabelComponent(
			instructions, 275);
		_ratioLabel3 = new JLabel("Change the ratio to");
		_ratioInputField = new JTextField(4);
		_ratioInputField.addActionListener(this);
		_ratioEnterBtn = new JButton("Enter");
		_ratioEnterBtn.addActionListener(this);
		_lockWidthBtn = new JRadioButton("Lock width");
		_lockHeightBtn = new JRadioButton("Lock height");
		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(_lockWidthBtn);
		btnGroup.add(_lockHeightBtn);
		// Height is locked by default, and the ButtonGroup lets only one of the two lock buttons
		// be selected at a time.
		_lockHeightBtn.setSelected(true);
	}

	/**
	 * Verifies that the given input can be legitimately used for the given
	 * input item (which should be one of RATIO or COMPRESSION). If it can,
	 * returns the input value. If it can't, it alerts the user with an
	 * appropriate error message about what's wrong with their input and returns
	 * null.
	 */
	private Double validateInput(String input, InputItem inputItem) {
		double parsedInput;
		try {
			// Uses the default locale's number format, so a comma works as the decimal mark where
			// the locale uses one; parse reads a leading number, so "12abc" yields 12 while "abc"
			// fails.
			parsedInput = NumberFormat.getInstance().parse(input).doubleValue();
		} catch (Exception nfExc) {
			alertUserToInputError(input, InputError.NOT_A_NUMBER);
			return null;
		}

		// Zero and negative values are rejected for both items; compression also rejects 100 and
		// above, so it can only shrink the plot, while ratios have no upper bound.
		if (parsedInput <= 0) {
			alertUserToInputError(input, InputError.BELOW_RANGE_MIN);
			return null;
		} else if ((inputItem == InputItem.COMPRESSION) && (parsedInput >= 100)) {
			alertUserToInputError(input, InputError.ABOVE_RANGE_MAX);
			return null;
		} else {
			return parsedInput;
		}
	}

	/**
	 * Alerts the user with an appropriate error message about what's wrong with
	 * their input.
	 */
	private void alertUserToInputError(String input, InputError inputError) {
		String message = null;
		// The ABOVE_RANGE_MAX text matches the compression limit, since compression is the only
		// item that produces that error.
		switch (inputError) {
		case NOT_A_NUMBER:
			String format = "'%s' is not a number";
			message = String.format(format, input);
			break;
		case BELOW_RANGE_MIN:
			message = "Value must be greater than 0";
			break;
		case ABOVE_RANGE_MAX:
			message = "Value must be less than 100";
			break;

		}
		JOptionPane.showMessageDialog(this, message, "Input Error",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A listener that updates the information displayed in this dialog's
	 * interaction panels whenever the underlying plot panel is resized.
	 */
	private class PlotPanelResizeListener implements PlotPanelListener {
		@Override
		public void allElementsRemoved() {
		}

		@Override
		public void allElementsRescaled() {
		}

		@Override
		public void elementAdded(PlotElement element) {
		}

		@Override
		public void elementEdited(PlotElement element,
				Collection<String> propertyNames) {
		}

		@Override
		public void elementRemoved(PlotElement element) {
		}

		/**
		 * Passes true, so this also overwrites any ratio typed but not yet submitted; the element
		 * callbacks above leave the dialog unchanged.
		 */
		@Override
		public void panelResized(Dimension newSize) {
			updateDisplayComponents(true);
		}
	}
}
