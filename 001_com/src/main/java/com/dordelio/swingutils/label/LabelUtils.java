package com.dordelio.swingutils.label;

import com.dordelio.swingutils.window.WindowResizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Utility methods for {@link JLabel}. 
 */
public class LabelUtils {

	/**
	 * Use for making a multi-line text area look and behave like a label on your Swing
	 * UI. The returned text area is a {@link JTextArea} that is set to be uneditable,
	 * non-opaque, and uses the same font and paint colors as a {@link JLabel}.
	 * Additionally, the text area wraps lines of text on word boundaries. Line breaks
	 * in your text should be indicated using "\n".
	 * @param text The text that is shown in the label-like component.
	 * @return The text area that looks and acts like a {@link JLabel}, but allows your
	 * 		   text to span multiple lines.
	 */
	public static JTextArea createMultilineLabelLikeComponent(String text) {
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The throwaway label only supplies the look and feel's label background and font, so the
		// text area matches real labels.
		JLabel dummy = new JLabel();
		textArea.setBackground(dummy.getBackground());
		textArea.setFont(dummy.getFont());
		return textArea;
	}

	/**
	 * Returns a panel that contains a label of fixed width which wraps its text and
	 * makes its window taller when the window is shown.
	 * @param html The text to put in the label
	 * @param width The fixed width of the label.
	 * @return The panel containing the label.
	 */
	public static JPanel createLineWrappingLabelForJOptionPane(String html, int width) {
		// The HTML wrapper lets the label wrap its text at the fixed width set below.
		JLabel messageLabel = new JLabel(String.format("<html>%s</html>", html));
		JPanel messagePanel = new JPanel(new MigLayout("insets 0"));
		// In MigLayout "w N!" makes N the minimum, preferred and maximum width. For example, a
		// width of 300 gives "w 300!".
		messagePanel.add(messageLabel, String.format("w %s!", width));
		// The label fixes the width but not the height, so the window is made taller once shown to
		// fit the wrapped lines.
		new WindowResizer(WindowResizer.ResizeAction.MAKE_TALLER, true)
			.resizeWhenWindowShown(messageLabel);
		return messagePanel;
	}
}
