package com.drarator.aurora.ui.plugins.plot;

import com.google.common.collect.Maps;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Singleton that handles updating background-rendered instances of Plots so that
 * the user can interact with the UI whilst background plots are rendered.
 *
 */
public class BackgroundPlotUpdater {

	private static final BackgroundPlotUpdater _instance = new BackgroundPlotUpdater();

	/** Maintain a map of all background, registered plots. If any are to be updated in the background
	 * mark it using the Boolean value. Use a LinkedHashMap to ensure that they are updated in a fair,
	 * FIFO queue.
	 */
	private final Map<PlotEventHandler, Boolean> _handlerMap = Maps.newLinkedHashMap();

	private Thread _thread = null;


	private BackgroundPlotUpdater() { }

	/**
	 * Register a new PlotEH. MUST be called on the EDT thread.
	 */
	public static void register(PlotEventHandler eh) {
		_instance._register(eh);
	}

	private void _register(PlotEventHandler eh) {
		_handlerMap.put(eh, false);
	}

	/**
	 * Unregister and remove a PlotEH. MUST be called on the EDT thread.
	 */
	public static void unregister(PlotEventHandler eh) {
		_instance._unregister(eh);
	}

	private void _unregister(PlotEventHandler eh) {
		_handlerMap.remove(eh);
	}

	/**
	 * Un-flags that the background plot should be updated 'live' and thus rendered as it is rendered
	 * on the EDT thread.
	 *
	 * If this was not flagged, does nothing.
	 *
	 * MUST be called on the EDT thread.
	 *
	 */
	public static void stopBatching(PlotEventHandler eh) {
		// Calls made off the event dispatch thread are silently ignored rather than raced against
		// the map.
		if (SwingUtilities.isEventDispatchThread()) {
			_instance._stopBatching(eh);
		}
	}

	private void _stopBatching(PlotEventHandler eh) {
		if (_handlerMap.containsKey(eh)) {
			_handlerMap.put(eh, false);				// register the unbatch request
		}
	}

	/**
	 * Starts batching events for a background plot DataManager. This DataManager will NOT be
	 * updated in real-time 'live' but render itself after a given period of time, usually 1 second
	 * or less.
	 *
	 * Assumes that when creating a DM to be run in batched mode, that it has been registered with this
	 * updater.
	 *
	 * MUST be called on the EDT thread.
	 *
	 */
	public static void startBatching(PlotEventHandler eh) {
		if (SwingUtilities.isEventDispatchThread()) {
			_instance._batching(eh);
		}
	}

	private void _batching(PlotEventHandler eh) {
		if (_handlerMap.containsKey(eh)) {
			_handlerMap.put(eh, true);				// register the unbatch request

			// The updater thread exits once the map is empty, so a later startBatching must be
			// able to start a fresh one; a live thread is reused rather than duplicated.
			if (_thread == null || !_thread.isAlive()) {
				startThread();
			}
		}
	}

	private void startThread() {
		_thread = new Thread(new UnbatchLoop(), "Updating Background Plots");
		// Minimum priority keeps the polling thread from competing with the UI for CPU.
		_thread.setPriority(Thread.MIN_PRIORITY);
		_thread.start();
	}

	private class UnbatchLoop implements Runnable {
		public UnbatchLoop() { }

		public void run() {
			try {
				Thread.sleep(1000L);					// Wait for a fixed interval the first time.

				while (true) {
					UnbatchAction action = new UnbatchAction();
					// The map is touched only on the event dispatch thread, so no locking is
					// needed; invokeAndWait also makes _success visible to this thread once it
					// returns.
					SwingUtilities.invokeAndWait(action);

					// The loop ends only when the map has no entries; a map with entries but none
					// flagged still counts as success, so the thread keeps polling every second.
					if (!action._success) {
						return;							// No action was taken, exit.
					}

					Thread.sleep(1000L);				// Wait a fixed interval until next call.
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// A failure inside the action ends the loop; batching resumes only when
				// startBatching finds the thread dead and starts another.
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
			}
		}
	}

	/**
	 * Executes on the EDT thread. Each time this is called, may unbatch up to 1 DataManager.
	 */
	private class UnbatchAction implements Runnable {

		/** Instance variable to hold the result of this call. This is serviced by the
		 * background thread.
		 */
		public boolean _success = false;

		public UnbatchAction() { }


		public void run() {
			// Only the first flagged entry is unbatched per call, so at most one handler is unbatched
			// per second.
			Iterator<Map.Entry<PlotEventHandler, Boolean>> iterator = _handlerMap.entrySet().iterator();

			// Helps keep track of if this thread should wait for the action or if it can end.
			_success = iterator.hasNext();
			while (iterator.hasNext()) {
				Map.Entry<PlotEventHandler, Boolean> entry = iterator.next();
				PlotEventHandler eh = entry.getKey();
				Boolean isBatching = entry.getValue();

				// Unboxing a null value would throw here, so every registered handler must map to
				// true or false, as register and the batching methods ensure.
				if (isBatching) {						// this DataManager is flagged as running in the background, so kick off.
					entry.setValue(false);				// un-flag it

					if (eh.isBackground()) {			// if it has been set to the background at some point already,
														//	toggle it back to the foreground and then back to the background.
														//	This will cause it to re-render, and also live-update.
						eh.toForeground();
						eh.toBackground();
					}
					break;
				}
			}
		}

	}

}
