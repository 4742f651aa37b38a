package com.drarator.aurora.messaging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

/**
 * Helps with making a single request and getting the right response back.
 * 
 */
public class MessageQueryHelper implements MessagingHelper<AuroraMessage>, Subscriber {

	private final PublishSubscriber dispatcher;
	private final Collection<String> responseMessageTypes;
	private final int priority;

	/**
	 * Null until receiveMsg runs; a non-null value is what ends the wait loop.
	 */
	private AuroraMessage responseMessage = null;
	private long timeout = 10000; // 10 seconds, by default
	private MessageTimeoutIntervention intervention;
	
	private final SubscriberCatalog subscriptionCatalog;

	public MessageQueryHelper(PublishSubscriber dispatcher, String responseMessageType) {
		this(dispatcher, Collections.singleton(responseMessageType));
	}

	public MessageQueryHelper(PublishSubscriber dispatcher, String responseMessageType, int priority) {
		this(dispatcher, Collections.singleton(responseMessageType), priority);
	}

	public MessageQueryHelper(CommunicationLink link, String responseMessageType) {
		this(link, Collections.singleton(responseMessageType), Publisher.MED_PRIORITY);
	}

	/**
	 * Potentially listens to multiple possible response messages -- returns as
	 * soon as we get one.
	 */
	public MessageQueryHelper(PublishSubscriber dispatcher, Collection<String> responseMessageTypes) {
		this(dispatcher, responseMessageTypes, Publisher.MED_PRIORITY);
	}

	/**
	 * Same as {@link #MessageQueryHelper(PublishSubscriber, Collection, int)},
	 * but sends messages out over link instead of dispatcher, and waits for
	 * reply over link rather than dispatcher.
	 */
	public MessageQueryHelper(CommunicationLink link, Collection<String> responseMessageTypes, int priority) {
		this(link.asPubSub(), responseMessageTypes, priority);
	}

	public MessageQueryHelper(PublishSubscriber dispatcher, Collection<String> responseMessageTypes, int priority) {
		this.dispatcher = dispatcher;
		this.subscriptionCatalog = new SubscriberCatalog(dispatcher);
		this.responseMessageTypes = responseMessageTypes;
		this.priority = priority;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setTimeoutIntervention(MessageTimeoutIntervention intervention) {
		this.intervention = intervention;
	}

	@Override
	public synchronized AuroraMessage sendMessage(final AuroraMessage message) {
		// Sending happens inside performAction, after subscribing, so a fast reply cannot be
		// missed.
		return performAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispatcher.acceptMsg(message);
			}
		});
	}

	/**
	 * Uses actionListener to do things before listening for response message,
	 * but ensures that we will see it once we do start waiting.
	 */
	public synchronized AuroraMessage performAction(ActionListener actionListener) {
		// Subscribing before running the action while holding this lock means receiveMsg blocks
		// until wait() releases it, so an early reply is kept.
		responseMessage = null;

		for (String responseMessageType : responseMessageTypes) {
			subscriptionCatalog.subscribe(this, responseMessageType, priority);
		}

		actionListener.actionPerformed(null);

		long currentTimeout = timeout;
		long startedWaiting = System.currentTimeMillis();
		try {
			while (true) {
				// wait(0) waits with no limit, so a timeout or intervention result of 0 blocks
				// until a reply arrives.
				wait(currentTimeout);

				if (responseMessage != null)
					break;

				if (intervention == null) {
					break;
				} else {
					long waitedSoFar = System.currentTimeMillis() - startedWaiting;
					// Passed the original timeout, not the current one; for example timeout 10000
					// and 10050 waited gives the intervention the whole picture.
					long howLongResponse = intervention.howLongToContinueWaiting(timeout, waitedSoFar);

					// Zero or less ends the wait and returns null unless a reply came in
					// meanwhile.
					if (howLongResponse <= 0) {
						break;
					} else {
						currentTimeout = howLongResponse;
					}
				}
			}
		} catch (InterruptedException ex) {
			/*
			 * keep going -- will almost certainly return null, but might not
			 */
		}
		// Always runs unless the action throws, leaving subscriptions removed before the result is
		// returned.
		subscriptionCatalog.unsubscribeAll();
		return responseMessage;
	}

	@Override
	public synchronized boolean receiveMsg(AuroraMessage msg) {
		// A later reply overwrites an earlier one until unsubscribeAll runs.
		responseMessage = msg;
		notify();
		return true;
	}

	/**
	 * Uses the same catalog, so these subscriptions are also dropped by unsubscribeAll at the end
	 * of performAction.
	 */
	public void subscribeToIntermediateMessage(Subscriber subscriber, String msgType) {
		subscriptionCatalog.subscribe(subscriber, msgType);
	}

	
}
