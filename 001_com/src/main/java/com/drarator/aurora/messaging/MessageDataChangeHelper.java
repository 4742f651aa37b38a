/*
 * Sends one message and blocks the caller until data-change events show that each expected
 * property has changed, or until the timeout passes. The constructors fill expectedPropVal with
 * property names and wanted values. changedState strikes off each name as a matching event
 * arrives, and when the map empties it stores that event and wakes sendMessage. sendMessage
 * returns that event, or null on timeout.
 */
package com.drarator.aurora.messaging;

import com.google.common.base.Objects;
import com.drarator.aurora.domain.api.impl.ApiLogger;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeHandler;
import com.drarator.aurora.util.datachange.DataChangeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps with making a single request and getting the right response back, by
 * assuming that the source of the response message will make an update that we
 * can listen for.
 * 
 */
public class MessageDataChangeHelper implements MessagingHelper<DataChangeEvent>, DataChangeListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageDataChangeHelper.class);

	private final Dispatcher dispatcher;
	private final DataChangeHandler dataChangeHandler;

	private final Map<String, Object> expectedPropVal = new HashMap<String, Object>();
	private boolean ignoreValue;
	private DataChangeEvent responseEvent;
	private long timeout = 10000; // 10 seconds, by default
	private boolean notified;

	public MessageDataChangeHelper(Dispatcher dispatcher, DataChangeHandler dataChangeHandler,
			String expectedPropertyName) {
		// Delegates with a null value, then sets ignoreValue so that any new value of the property
		// counts.
		this(dispatcher, dataChangeHandler, expectedPropertyName, null);
		ignoreValue = true;
		notified = false;
	}

	public MessageDataChangeHelper(Dispatcher dispatcher, DataChangeHandler dataChangeHandler,
			String expectedPropertyName, Object expectedPropertyValue) {
		this.dispatcher = dispatcher;
		this.dataChangeHandler = dataChangeHandler;

		expectedPropVal.put(expectedPropertyName, expectedPropertyValue);
		ignoreValue = false;
		notified = false;
	}

	public MessageDataChangeHelper(Dispatcher dispatcher, DataChangeHandler dataChangeHandler,
			List<AttributeValue> slotsChanged) {

		this.dispatcher = dispatcher;
		this.dataChangeHandler = dataChangeHandler;

		// A property listed twice keeps only its last value, since the map holds one entry per
		// name.
		for (AttributeValue attribute : slotsChanged) {
			expectedPropVal.put(attribute.getAttribute(), attribute.getValue());
		}

		ignoreValue = false;
		notified = false;
	}

	public synchronized void setTimeout(long ms) {
		timeout = ms;
	}

	@Override
	public synchronized DataChangeEvent sendMessage(AuroraMessage message) {

		// holds both this helper's lock and the data change handler's lock
		synchronized (dataChangeHandler) {
			responseEvent = null;
			// The listener is added before the message is dispatched, so a change made while the
			// message is handled is not missed.
			dataChangeHandler.addDataChangeListener(this);

			dispatcher.acceptMsg(message);
			try {
				// wait releases only this helper's monitor, which lets changedState run; the
				// handler's monitor stays held throughout. A timeout of 0 waits with no limit.
				wait(timeout);
			} catch (InterruptedException ex) {
				// keep going
			}

			// Only changedState sets notified, so false here means a timeout or interrupt, and
			// responseEvent is still null.
			if (!notified) {
				ApiLogger.message("Timed out waiting for " + message);
				LOGGER.error("Timed out waiting for " + message);
			}

			notified = false;
			dataChangeHandler.removeDataChangeListener(this);

			return responseEvent;
		}
	}

	@Override
	public synchronized void changedState(DataChangeEvent change) {
		// Example: expecting mode="on" and level=3, an event level=2 is ignored, mode="on" removes
		// mode, and level=3 empties the map, stores that event and wakes the sender.
		if (expectedPropVal.containsKey(change.getPropertyName())) {
			boolean isExpectedValue = Objects.equal(expectedPropVal.get(change.getPropertyName()),
					change.getNewValue());

			if (ignoreValue || isExpectedValue) {
				expectedPropVal.remove(change.getPropertyName());
				if (expectedPropVal.isEmpty()) {
					responseEvent = change;
					notified = true;
					notify();
				}
			}
		}
	}
}
