/*
 * Routes plot events to annotated listener methods and holds them in a queue while batching is on.
 * attachListeners scans an object's public methods for PlotEventMethod and PlotBatchEventMethod.
 * postEvent then either delivers an event to the listeners of every PlotEvent type it is, or
 * queues it when an active batching predicate matches its class. Removing predicates, leaving
 * background mode or ending a compound edit leads to publishBatch, which releases the queued
 * events that are no longer matched. A new handler starts in background mode batching everything;
 * closing undoes its registrations with the compound edit hub and BackgroundPlotUpdater.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.BackgroundPlotUpdater;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.util.datachange.CompoundEditListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlotEventHandler implements CompoundEditListener {

	public static final boolean DEBUG_BATCHING = false;
	/**
	 * A singleton all-passing predicate.
	 */
	public static Predicate<Class<? extends PlotEvent>> BATCH_ALL = Predicates
	.alwaysTrue();

	/**
	 * Batches only events whose class is, extends or implements PlotNeedsRebuildEvent or
	 * PlotNeedsRescaleEvent, so other events keep flowing while rebuild and rescale work is
	 * deferred.
	 */
	private static Predicate<Class<? extends PlotEvent>> BATCH_RESCALE_REBUILD = new Predicate<Class<? extends PlotEvent>>() {
		@Override
		public boolean apply(@Nullable Class<? extends PlotEvent> input) {
			if (PlotNeedsRebuildEvent.class.isAssignableFrom(input)
					|| PlotNeedsRescaleEvent.class.isAssignableFrom(input)) {
				return true;
			} else {
				return false;
			}

		}
	};

	private static Logger LOGGER = LoggerFactory.getLogger(PlotEventHandler.class);

	/**
	 * Listeners are keyed by the exact event type named in their annotation; dispatch looks them
	 * up for every type in an event's hierarchy.
	 */
	private final Multimap<Class<? extends PlotEvent>, EventListener> _listeners = ArrayListMultimap.create();
	private final List<BatchListener> _batchListeners = Lists.newArrayList();

	/**
	 * Predicates, which when successful, cause batching.
	 */
	private final LinkedList<Predicate<Class<? extends PlotEvent>>> _batchingPredicates = Lists.newLinkedList();

	private final LinkedList<PlotEvent> _batch = Lists.newLinkedList();

	/**
	 * true if currently in background mode.
	 * Affects handling of batches.
	 */
	private boolean _background;

	/**
	 * Count of publishBatch calls dispatching at once; listeners can re-enter publishBatch, for
	 * example by calling stopBatching.
	 */
	private int _batchDepth = 0;
	
	private PlotPanel _plotPanel;

	/**
	 * Starts in background mode batching every event type, so nothing is delivered until batching
	 * is stopped or the handler moves to the foreground.
	 */
	public PlotEventHandler() {
		_batchingPredicates.add(BATCH_ALL);
		_background = true;
		GuiFacade.getCompoundEditMessagingHub().addListener(this);
		BackgroundPlotUpdater.register(this);
	}

	public void closing() {
		GuiFacade.getCompoundEditMessagingHub().removeListener(this);
		BackgroundPlotUpdater.unregister(this);
	}

	public void setPlotPanel(PlotPanel plotPanel) {
		this._plotPanel = plotPanel;
	}

	/**
	 * Clears the internal list controlling batching and publishes
	 * any remaining batched events.
	 */
	public void forceStopBatching() {
		// Leaving background mode first lets toForeground queue a pending rebuild before the
		// predicates are cleared, so that rebuild is published below.
		if(isBackground()) {
			toForeground();
		}
		// Unlike stopBatching, this clears every predicate, including ones added by other callers,
		// and it is not skipped during a compound edit.
		_batchingPredicates.clear();
		publishBatch();
	}

	public void toBackground() {
		startBatchingAll();
		_background = true;
	}

	/**
	 * If the panel skipped its last rebuild request, a non-immediate rebuild is queued so it is
	 * published when batching stops. During a compound edit stopBatchingAll returns early, so
	 * events stay queued even though the flag is cleared.
	 */
	public void toForeground() {
		BackgroundPlotUpdater.stopBatching(this);
		if(_plotPanel.getIgnoredLastRebuildRequest()) {
			synchronized (_batch) {
				_batch.add(new PlotNeedsRebuildEvent(false));
			}
		}

		stopBatchingAll();
		_background = false;
	}

	public void startBatchingAll() {
		startBatching(BATCH_ALL);
	}

	public void stopBatchingAll() {
		stopBatching(BATCH_ALL);
	}

	public void startBatchingRebuildRescale() {
		startBatching(BATCH_RESCALE_REBUILD);
	}

	public void stopBatchingRebuildRescale() {
		stopBatching(BATCH_RESCALE_REBUILD);
	}

	public void startBatching(Predicate<Class<? extends PlotEvent>> predicate) {
		_batchingPredicates.add(predicate);
	}

	/**
	 * Removes the predicate and publishes what is already batched.
	 * If the batch is no longer batching anything, all events in the batch
	 * are published.
	 */
	public void stopBatching(Predicate<Class<? extends PlotEvent>> predicate) {
		// While the hub reports a compound edit, the predicate stays registered and nothing is
		// published until a later call made outside the edit.
		if(GuiFacade.getCompoundEditMessagingHub().isDoingCompoundEdit()) {
			return;
		}

		// List.remove drops one occurrence per call, so the loop removes every copy; for example,
		// two startBatchingAll calls followed by one stopBatchingAll leave no BATCH_ALL.
		while(_batchingPredicates.remove(predicate)) {
			; // remove all
		}

		publishBatch();
	}

	/**
	 * Returns true if this predicate is currently registered.
	 */
	public boolean isBatchingType(Predicate<Class<? extends PlotEvent>> predicate) {
		return _batchingPredicates.contains(predicate);
	}

	/**
	 * Returns true if in background mode.
	 */
	public boolean isBackground() {
		return _background;
	}

	/**
	 * true if currently collecting events to batch.
	 */
	public boolean isBatching() {
		return !_batchingPredicates.isEmpty();
	}

	public boolean isBatchingEventsOfType(Class<? extends PlotEvent> type) {
		if(_batchingPredicates == null) {
			return false;
		}

		for (Predicate<Class<? extends PlotEvent>> predicate : new ArrayList<>(_batchingPredicates)) {
			if(predicate.apply(type)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasBatchEvents() {
		synchronized (_batch) {
			return !_batch.isEmpty();
		}
	}

	/**
	 * Publishes the event to all listeners for the correct event class.
	 */
	public void postEvent(@Nonnull PlotEvent ev) {
		publishEvent(ev, Predicates.<Object>alwaysTrue());
	}

	private void publishEvent(PlotEvent ev, Predicate<Object> targetCriterion) {
		publishEvent(ev, targetCriterion, true);
	}

	/**
	 * Checks whether or not to batch the event.
	 */
	private void publishEvent(PlotEvent ev, Predicate<Object> targetCriterion, boolean checkForBatching) {
		assert ev != null;
		if(ev == null) {
			LOGGER.warn("PlotEvent is null");
			return;
		}
		// if not batching, then just do it:
		if( !checkForBatching || !isBatchingEventsOfType(ev.getClass())) {
			// A PlotCriteriaFiltrationChangedEvent, for example, reaches the listeners of itself,
			// PlotNeedsRebuildEvent, PlotConfigEvent, PlotEvent and PlotCriteriaEvent, in that
			// order.
			List<Class<? extends PlotEvent>> evClasses = Lists.newArrayList();
			getClassHierarchy(ev.getClass(), evClasses);

			for (Class<? extends PlotEvent> evClass : evClasses) {
				publishEvent(evClass, ev, targetCriterion);
			}

			return;
		}
		// else handle batching
		batchEvent(ev);
	}

	private void batchEvent(PlotEvent ev) {
		synchronized (_batch) {
			_batch.add(ev);
		}

		if(isBackground()) {
			BackgroundPlotUpdater.startBatching(this);
		}
	}

	/**
	 * Releases the queued events that no active predicate still matches and keeps the others in
	 * order. Batch listeners get the released list first, and their objects are then skipped when
	 * each event is dispatched singly.
	 */
	private void publishBatch() {
		List<PlotEvent> unbatched = Lists.newArrayList();

		synchronized (_batch) {
			if(!_batch.isEmpty()) {
				// A call made while 11 publishes are already dispatching only logs a warning; with
				// 12 or more in progress, the whole queue, including still-batched events, is
				// discarded.
				if(_batchDepth > 10) {
					// Possible recursive loop.
					LOGGER.warn("publishBatch might be in a recursive loop");
					if(_batchDepth > 11) {
						// Drop this batch and break the loop
						_batch.clear();
						return;
					}
				}

				// pull out all unbatched events to send them:
				Iterator<PlotEvent> batched = _batch.iterator();
				while(batched.hasNext()) {
					PlotEvent event = batched.next();

					if(!isBatchingEventsOfType(event.getClass())) {
						unbatched.add(event);
						batched.remove();
					}
				}
			}
		}
		if (!unbatched.isEmpty()) {
			_batchDepth++;
			Set<Object> processedTargets = Sets.newHashSet();
			for (BatchListener listener : ImmutableList.copyOf(_batchListeners)) {
				try {
					listener.plotBatchEvent(unbatched);
				} catch (Exception e) {
					CentralExceptionHandler
							.getInstance(CentralExceptionHandler.AppSystem.CLIENT)
							.handleException(e);
				}
				processedTargets.add(listener.obj);
			}
			Set<PlotEvent> handled = new HashSet<PlotEvent>();
			for (PlotEvent ev : unbatched) {
				// The same event object queued twice is delivered once, since none of these event
				// classes overrides equals.
				if(handled.contains(ev)) {
					continue;
				}

				// Because checkForBatching is false, released events are never queued again, even
				// if a listener started a new predicate during dispatch.
				publishEvent(
						ev,
						Predicates.not(Predicates.<Object>in(processedTargets)),
						 // we already filtered the events by the predicate, so now we don't want to recheck if these are in the batch
						false);
				handled.add(ev);
			}
			_batchDepth--;
		}
	}

	/**
	 * Copies the listener list so listeners can attach or detach during dispatch; a failing
	 * listener is reported to the central handler and the rest still run.
	 */
	private void publishEvent(Class<? extends PlotEvent> evClass, PlotEvent ev,
			Predicate<Object> targetCriterion) {
		Collection<EventListener> targetListeners = _listeners.get(evClass);
		for (EventListener listener : ImmutableList.copyOf(targetListeners)) {
			if(targetCriterion.apply(listener.obj)) {
				try {
					listener.plotEvent(ev);
				} catch (Exception e) {
					CentralExceptionHandler
							.getInstance(CentralExceptionHandler.AppSystem.CLIENT)
							.handleException(e);
				}
			}
		}
	}

	/**
	 * Depth-first walk that adds the class, then its superclass chain, then its interfaces; types
	 * outside PlotEvent end a branch, so Object is left out.
	 */
	private void getClassHierarchy(Class<?> evClass,
			Collection<Class<? extends PlotEvent>> result) {
		if(evClass == null || !PlotEvent.class.isAssignableFrom(evClass) || result.contains(evClass)) {
			return;
		}
		result.add((Class<? extends PlotEvent>) evClass);

		getClassHierarchy(evClass.getSuperclass(), result);

		// Interfaces reached by several paths are added only once, since collected types are
		// skipped above.
		for (Class<?> evInterface : evClass.getInterfaces()) {
			getClassHierarchy(evInterface, result);
		}
	}

	/**
	 * getMethods yields only public methods, inherited ones included. A method naming several
	 * types is registered under each, and calling this twice for one object registers everything
	 * twice.
	 */
	public void attachListeners(Object obj) {
		for (Method method : obj.getClass().getMethods()) {
			PlotEventMethod evAnno = method.getAnnotation(PlotEventMethod.class);
			if(evAnno != null) {
				EventListener eventListener = new EventListener(obj, method);
				for (Class<? extends PlotEvent> evClass : evAnno.value()) {
					attachListener(evClass, eventListener);
				}
			}

			PlotBatchEventMethod batchAnno = method
					.getAnnotation(PlotBatchEventMethod.class);
			if(batchAnno != null) {
				// attach batch listener
				attachBatchListener(new BatchListener(obj, method));
			}
		}
	}

	private void attachListener(Class<? extends PlotEvent> eventType,
			EventListener listener) {
		_listeners.put(eventType, listener);
	}

	private void attachBatchListener(BatchListener listener) {
		_batchListeners.add(listener);
	}

	/**
	 * Detaches all listeners from obj.
	 */
	public void detachListeners(Object obj) {
		Iterator<EventListener> evIterator = _listeners.values().iterator();
		while (evIterator.hasNext()) {
			EventListener listener = evIterator.next();
			if(listener.obj == obj) {
				evIterator.remove();
			}
		}

		Iterator<BatchListener> batchIterator = _batchListeners.iterator();
		while (batchIterator.hasNext()) {
			BatchListener listener = batchIterator.next();
			if(listener.obj == obj) {
				batchIterator.remove();
			}
		}
	}

	// Compound edit handling

	@Override
	public void compoundEditStarting() {
		startBatchingAll();
	}

	/**
	 * A forced completion clears every predicate; otherwise only the batch-all copies are removed,
	 * and only once the hub no longer reports a compound edit.
	 */
	@Override
	public void compoundEditCompleted(AuroraMessage editCompleteMsg,
			boolean forceAbsoluteCompletion) {

		if(forceAbsoluteCompletion) {
			// This message is used to signal the complete edit is over.
			// Stop batching all.
			forceStopBatching();
		} else {
			stopBatchingAll();
		}
	}

	private static class EventListener {
		private final Object obj;
		private final Method method;

		public EventListener(Object obj, Method method) {
			this.obj = obj;
			this.method = method;
			 method.setAccessible(true);
		}

		public void plotEvent(PlotEvent ev) throws IllegalArgumentException,
		IllegalAccessException, InvocationTargetException {
			if(obj == null) {
				return;
			}
			method.invoke(obj, ev);
		}
	}

	private static class BatchListener {
		private final Object obj;
		private final Method method;

		public BatchListener(Object obj, Method method) {
			this.obj = obj;
			this.method = method;
			 method.setAccessible(true);
		}

		/**
		 * Failures are caught and printed here, so unlike EventListener failures they never reach
		 * the central handler; the method takes the list as its argument.
		 */
		public void plotBatchEvent(List<PlotEvent> batch)
				throws IllegalArgumentException, IllegalAccessException,
				InvocationTargetException {
			if(method == null) {
				return;
			}
			try {
				method.invoke(obj, batch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
