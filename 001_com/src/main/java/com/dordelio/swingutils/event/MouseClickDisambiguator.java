package com.dordelio.swingutils.event;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.Timer;

/**
 * A MouseListener that adds a Timer to distinguish single and double clicks.
 */
public class MouseClickDisambiguator extends MouseAdapter {
	/**
	 * Read once at class load time; the cast assumes the toolkit provides this property as an
	 * Integer, and unboxing throws if it is absent.
	 */
	private static final int DEFAULT_MULTI_CLICK_INTERVAL = (int)Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");

	private Timer timer;
	private Consumer<MouseEvent> singleClickCallback;
	private Consumer<MouseEvent> doubleClickCallback;
	//Only the most recent click is kept and passed to the callbacks.
	private MouseEvent lastEvent;

	public MouseClickDisambiguator() {
		this(DEFAULT_MULTI_CLICK_INTERVAL);
	}

	public MouseClickDisambiguator(final int delay) {
		// The timer is stopped on its first tick, so each single click is reported once, after the
		// given delay in milliseconds.
		timer = new Timer(delay, evt -> {
			timer.stop();
			if (singleClickCallback != null) {
				singleClickCallback.accept(lastEvent);
			}
		});
	}

	public MouseClickDisambiguator setSingleClickCallback(Consumer<MouseEvent> singleClickCallback) {
		this.singleClickCallback = singleClickCallback;
		return this;
	}

	public MouseClickDisambiguator setDoubleClickCallback(Consumer<MouseEvent> doubleClickCallback) {
		this.doubleClickCallback = doubleClickCallback;
		return this;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		// Third and later clicks of a rapid series are ignored, so a triple click reports one
		// double click and nothing more.
		if (evt.getClickCount() > 2) {
			return;
		}
		lastEvent = evt;
		// A running timer means a first click came within the delay, so this click completes a
		// double click and the pending single click is dropped.
		if (timer.isRunning()) {
			timer.stop();
			if (doubleClickCallback != null) {
				doubleClickCallback.accept(lastEvent);
			}
		}
		else {
			//Wait for a possible second click before treating this as a single click.
			timer.restart();
		}
	}
}
