/*
 * Feeds hand-made key events to a subclass of UndoRedoAction.RobustKeyProcessor and records which
 * registered keys it reports as combinations. The events carry no modifier flags and have explicit
 * timestamps, so recognition rests only on the order and timing of the Ctrl and target key events.
 * The first test types "zy" shortly after a Ctrl+Z; the second presses Ctrl just after typing z.
 */
package com.drarator.aurora.ui.logic.undo;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The key processor behind Ctrl+Z and Ctrl+Y recognises a combination from a Ctrl key event and a
 * target key event that follow each other; keys typed after a shortcut are no combination.
 */
public class UndoRedoActionTest {

	/** Records the keys of the combinations it recognises instead of running an action. */
	private static class RecordingProcessor extends UndoRedoAction.RobustKeyProcessor {
		/**
		 * The keys reported through combinationTriggered, in order.
		 */
		final List<Integer> _triggered = new ArrayList<Integer>();

		RecordingProcessor() {
			// Null actions are registered because the override of combinationTriggered records the
			// key instead of running any action.
			registerAction(KeyEvent.VK_Z, null);
			registerAction(KeyEvent.VK_Y, null);
		}

		@Override
		protected void combinationTriggered(int keyCode) {
			_triggered.add(keyCode);
		}

		void press(long when, int keyCode) {
			// Modifiers are 0 even while Ctrl is held, so the processor cannot lean on the event's
			// Ctrl flag.
			postProcessKeyEvent(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, when, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		}

		void release(long when, int keyCode) {
			postProcessKeyEvent(new KeyEvent(SOURCE, KeyEvent.KEY_RELEASED, when, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		}

		void type(long when, int keyCode, char c) {
			press(when, keyCode);
			// A typed event carries no key code, only its character; the release follows 50 ms
			// after the press.
			postProcessKeyEvent(new KeyEvent(SOURCE, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
			release(when + 50, keyCode);
		}
	}

	/**
	 * A KeyEvent needs a non-null source, and this one panel serves for all events.
	 */
	private static final Component SOURCE = new JPanel();

	@Test
	public void aLetterTypedRightAfterCtrlZIsNoSecondUndo() {
		RecordingProcessor processor = new RecordingProcessor();
		processor.press(1000, KeyEvent.VK_CONTROL);
		processor.press(1100, KeyEvent.VK_Z);
		processor.release(1150, KeyEvent.VK_Z);
		processor.release(1200, KeyEvent.VK_CONTROL);
		// the user goes on typing: "zy"
		processor.type(1400, KeyEvent.VK_Z, 'z');
		processor.type(1600, KeyEvent.VK_Y, 'y');
		// Only one Z is recorded: the z and y typed 200 ms and more after Ctrl was released
		// trigger nothing.
		assertEquals(Arrays.asList(KeyEvent.VK_Z), processor._triggered);
	}

	@Test
	public void ctrlPressedRightAfterTypingZIsNoUndo() {
		RecordingProcessor processor = new RecordingProcessor();
		processor.type(1000, KeyEvent.VK_Z, 'z');
		// Ctrl is pressed 150 ms after z was released, so it comes after the key instead of before
		// it, and no combination is recorded.
		processor.press(1200, KeyEvent.VK_CONTROL);
		processor.release(1300, KeyEvent.VK_CONTROL);
		assertEquals(Collections.emptyList(), processor._triggered);
	}
}
