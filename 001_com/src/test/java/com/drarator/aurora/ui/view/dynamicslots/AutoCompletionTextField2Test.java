/*
 * Drives the auto-completion field on the event thread. typeAndPress builds a field offering
 * "apple", "apricot" and "banana", shows it in a packed frame, runs the given steps, returns the
 * final text and disposes the frame afterwards. press calls a named action from the field's action
 * map directly, with no key events. highlighted reads the armed item from the first element on the
 * menu selection path. The tests check that moving down and then pressing enter takes the
 * highlighted match. They also check that setting new text drops an earlier highlight, so enter
 * keeps the typed "apr".
 */
package com.drarator.aurora.ui.view.dynamicslots;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Typing into the shown field, which matches "apple", "apricot" and "banana", and pressing its keys.
 */
public class AutoCompletionTextField2Test {

	private static String typeAndPress(Consumer<AutoCompletionTextField2> steps) throws Exception {
		String[] text = new String[1];
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				AutoCompletionTextField2 field = new AutoCompletionTextField2(20);
				List<AutoCompletionTextField2.I_CompletionOption> options = new ArrayList<>();
				for (String option : new String[] { "apple", "apricot", "banana" }) {
					options.add(new AutoCompletionTextField2.I_CompletionOption() {
						@Override
						public String getText() {
							return option;
						}

						@Override
						public String getParentNode() {
							return null;
						}
					});
				}
				field.initializeContent(options);
				frame.add(field);
				frame.pack();
				frame.setVisible(true);
				steps.accept(field);
				// The text is read inside the same invokeAndWait, before dispose, so it is the
				// field's value right after the last step.
				text[0] = field.getText();
			});
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
		return text[0];
	}

	private static void press(AutoCompletionTextField2 field, String key) {
		field.getActionMap().get(key).actionPerformed(null);
	}

	/** The text of the highlighted item of the popup that shows. */
	private static String highlighted() {
		// This line requires an open popup: with an empty selection path the indexing throws.
		Container popup = (Container) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (Component item : popup.getComponents()) {
			if (item instanceof JMenuItem && ((JMenuItem) item).isArmed()) {
				return ((JMenuItem) item).getText().trim();
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void downHighlightsAMatchThatEnterThenTakes() throws Exception {
		String[] shown = new String[1];
		assertEquals("apple", typeAndPress(field -> {
			field.setText("a");
			press(field, "moveDown");
			shown[0] = highlighted();
			press(field, "enterKey");
		}));
		assertEquals("apple", shown[0]);
	}

	@Test(timeout = 60000)
	public void downHighlightsTheOnlyMatchThatEnterThenTakes() throws Exception {
		assertEquals("banana", typeAndPress(field -> {
			field.setText("ban");
			press(field, "moveDown");
			press(field, "enterKey");
		}));
	}

	@Test(timeout = 60000)
	public void typingAgainClearsTheHighlightedMatch() throws Exception {
		assertEquals("apr", typeAndPress(field -> {
			field.setText("a");
			press(field, "moveUp");
			field.setText("apr");
			press(field, "enterKey");
		}));
	}
}
