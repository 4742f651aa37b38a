package com.drarator.aurora.ui.view;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A small window showing the progress of an operation: a description, the total progress and,
 * optionally, one bar per stage and a button that sends a message (for example to cancel).
 * It does not block the other windows itself.
 */
public class GuiProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Optional parts of the dialog; fields left null are not shown.
	 */
	public static class OptionalCreationParams {
		/** Text of the button. */
		public String btnText;
		/** Name of the message the button sends. */
		public String btnMsg;
		/** Heading above the stage bars. */
		public String stagesDescription;
		/** One bar is shown per stage, in this order. */
		public List<String> stageNames;
	}

	private final JLabel _descriptionLabel = new JLabel();
	private final JProgressBar _totalProgress;
	private final Map<String, JProgressBar> _stageProgress = new LinkedHashMap<String, JProgressBar>();

	public GuiProgressDialog(String description, int currValue, int maxValue) {
		this(description, currValue, maxValue, new OptionalCreationParams());
	}

	public GuiProgressDialog(String description, int currValue, int maxValue, OptionalCreationParams options) {
		super(GuiFacade.getMainWindow(), "Progress", ModalityType.MODELESS);
		// The window's close button does nothing, so only code can end the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// A maximum of at least 1 keeps the range valid when maxValue is 0 or negative. For
		// example, 0 gives 0..1.
		_totalProgress = new JProgressBar(0, Math.max(1, maxValue));
		// The bar's model clamps values outside 0..maximum.
		_totalProgress.setValue(currValue);
		_totalProgress.setStringPainted(true);
		updateDescription(description);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel top = new JPanel(new GridLayout(0, 1, 5, 5));
		top.add(_descriptionLabel);
		top.add(_totalProgress);
		content.add(top, BorderLayout.NORTH);

		// Stage bars appear only when the list has at least one name.
		if (options != null && options.stageNames != null && !options.stageNames.isEmpty()) {
			JPanel stages = new JPanel(new GridLayout(0, 2, 5, 5));
			if (options.stagesDescription != null) {
				stages.setBorder(BorderFactory.createTitledBorder(options.stagesDescription));
			}
			for (String stageName : options.stageNames) {
				// Every stage bar shares the total bar's maximum.
				JProgressBar stageBar = new JProgressBar(0, Math.max(1, maxValue));
				stageBar.setStringPainted(true);
				// Keeps the stage order. With a duplicate name both rows show, but only the later
				// bar is updated.
				_stageProgress.put(stageName, stageBar);
				stages.add(new JLabel(stageName));
				stages.add(stageBar);
			}
			content.add(stages, BorderLayout.CENTER);
		}

		// The button needs both a text and a message; with either missing, none is shown.
		if (options != null && options.btnText != null && options.btnMsg != null) {
			final String buttonMessage = options.btnMsg;
			JButton button = new JButton(options.btnText);
			// Each click sends a new message; the dialog stays open.
			button.addActionListener(e -> GuiFacade.getDispatcher().sendMessage(new AuroraMessage(buttonMessage)));
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(button);
			content.add(buttons, BorderLayout.SOUTH);
		}

		setContentPane(content);
		pack();
		// At least 350 pixels wide, however short the description.
		setSize(Math.max(getWidth(), 350), getHeight());
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Shows the description; null keeps the current one.
	 */
	public void updateDescription(String description) {
		if (description != null) {
			_descriptionLabel.setText(description);
		}
	}

	public void setTotalProgress(int value) {
		_totalProgress.setValue(value);
	}

	/**
	 * Sets the progress of a stage; unknown stages are ignored.
	 */
	public void setStageProgress(String stage, int value) {
		JProgressBar stageBar = _stageProgress.get(stage);
		if (stageBar != null) {
			stageBar.setValue(value);
		}
	}
}
