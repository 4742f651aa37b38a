package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriberLayer {
	protected String _layerName;
	protected Map<Integer, Set<Subscriber>> _subscribers;
	protected Map<String, SubscriberLayer> _subclassLayers;
	protected CentralExceptionHandler _centExcHandler;

	// A "layer" is one message class in the hierarchy; each layer holds its
	// subscribers and the layers of its subclasses
	/**
	 * Creates a layer with the given name and no sub layers
	 */
	public SubscriberLayer(String name, CentralExceptionHandler centExcHandler) {
		LinkedList<String> temp = new LinkedList<String>();
		temp.add(name);
		
		initialize(temp);
		_centExcHandler = centExcHandler;
	}

	public SubscriberLayer(LinkedList<String> layerOrdering, CentralExceptionHandler centExcHandler) {
		initialize(layerOrdering);
		_centExcHandler = centExcHandler;
		// The name was already removed by initialize, so what remains are the subclass layers to
		// create beneath this one.
		if (!layerOrdering.isEmpty()) {
			addSubLayer(layerOrdering);
		}
	}

	public SubscriberLayer(LinkedList<String> layerOrdering, Subscriber subscriber, int priority, CentralExceptionHandler centExcHandler) {
		initialize(layerOrdering);
		_centExcHandler = centExcHandler;
		if (!layerOrdering.isEmpty()) {
			addSubLayer(layerOrdering, subscriber, priority);
		} else {
			addSubscriber(subscriber, priority);
		}

	}

	protected void initialize(LinkedList<String> layerOrdering) {
		_layerName = layerOrdering.removeLast();
		// keys are priorities, inner set holds the subscribers at that priority
		_subscribers = Collections.synchronizedMap(new HashMap<Integer, Set<Subscriber>>());
		_subclassLayers = new HashMap<String, SubscriberLayer>();
	}

    /**
     * Paths run from the most specific class to the most general; Message is appended as the root
     * layer. Each recursive step removes the last element to match this layer, then descends by
     * the new last element.
     */
    protected LinkedList<String> getDoctoredPath(List<String> path) {
    	LinkedList<String> newPath = new LinkedList<String>(path);
        newPath.add("Message");
        return newPath;
	}
    
	// Begin subscriber methods

	public void addSubscriber(Subscriber subscriber, AuroraMessageType msgType, int priority) {
		addSubscriber(subscriber, getDoctoredPath(msgType.getPath()), priority);
	}

	private void addSubscriber(Subscriber subscriber, LinkedList<String> layerOrdering, int priority) {
		String lastLayer = layerOrdering.removeLast();

		// The removed element must be this layer's name; otherwise the path was routed to the
		// wrong layer.
		if (!verifyName(lastLayer)) {
			throw new RuntimeMessagingException("wrong name- how did I get here??");
		}

		if (layerOrdering.isEmpty()) {
			addSubscriber(subscriber, priority);
		} else {
			SubscriberLayer next = getSubLayer(layerOrdering.getLast());

			// need to add next layer on the fly
			if (next == null) {
				// A missing child layer is built with the whole remaining chain, and the
				// subscriber is placed in the deepest layer.
				addSubLayer(layerOrdering, subscriber, priority);
			} else {
				next.addSubscriber(subscriber, layerOrdering, priority);
			}
		}
	}

	public void unsubscribe(Subscriber subscriber, AuroraMessageType msgType) {
		unsubscribe(subscriber, getDoctoredPath(msgType.getPath()));
	}

	private void unsubscribe(Subscriber subscriber, LinkedList<String> layerOrdering) {
		String lastLayer = layerOrdering.removeLast();

		if (!verifyName(lastLayer)) {
			throw new RuntimeMessagingException("wrong name- how did I get here??");
		}

		if (layerOrdering.isEmpty()) {
			deleteSubscriber(subscriber);
		} else {
			// Unsubscribing through a layer that was never created throws rather than being
			// ignored.
			SubscriberLayer next = getSubLayer(layerOrdering.getLast());
			if (next != null) {
				next.unsubscribe(subscriber, layerOrdering);
			} else {
				throw new RuntimeMessagingException("No such subscriber for that type");
			}
		}

	}

	/**
	 * Posts a message down the layers of its path. The most specific layer broadcasts first;
	 * if its subscribers let the broadcast continue, the enclosing layers broadcast in turn.
	 */
	public boolean postMessage(AuroraMessage msg, int priority) {
		return postMessage(msg, getDoctoredPath(msg.getMsgPath()), priority);
	}

	private boolean postMessage(AuroraMessage msg, LinkedList<String> postPath, int priority) {
		String lastLayer = postPath.removeLast();

		if (!verifyName(lastLayer)) {
			throw new RuntimeMessagingException("Name mismatch:" + _layerName + "->" + postPath.get(postPath.size() - 1));
		}

		if (postPath.isEmpty()) {
			return broadcastMessage(msg, priority);
		} else {

			// If there is no subclass layer the path stops here and only this layer broadcasts. A
			// false from a deeper layer skips every enclosing layer.
			SubscriberLayer next = getSubLayer(postPath.getLast());
			boolean go = true;

			if (next != null) {
				go = next.postMessage(msg, postPath, priority);
			}

			if (go) {
				return broadcastMessage(msg, priority);
			} else {
				return false;
			}
		}
	}

	// End subscriber methods
	// Beginning of helper methods

	protected void addSubLayer(LinkedList<String> layerOrdering) {
		String name = layerOrdering.getLast();
		_subclassLayers.put(name, new SubscriberLayer(layerOrdering, _centExcHandler));
	}

	protected void addSubLayer(LinkedList<String> layerOrdering, Subscriber subscriber, int priority) {
		String name = layerOrdering.getLast();
		_subclassLayers.put(name, new SubscriberLayer(layerOrdering, subscriber, priority, _centExcHandler));
	}

	protected void addSubscriber(Subscriber subscriber, int priority) {
		Set<Subscriber> subsAtPrio = _subscribers.get(priority);

		if (subsAtPrio == null) {
			// LinkedHashSet keeps delivery in subscription order and ignores duplicates.
			subsAtPrio = Collections.synchronizedSet(new LinkedHashSet<Subscriber>());
			_subscribers.put(priority, subsAtPrio);
		}

		subsAtPrio.add(subscriber);
	}

	/**
	 * Removes the subscriber from every priority of this layer
	 */
	private void deleteSubscriber(Subscriber subscriber) {
		// Iteration over a synchronized map's values must hold the map's lock.
		synchronized (_subscribers) {
			for (Set<Subscriber> subsAtPrio : _subscribers.values()) {
				subsAtPrio.remove(subscriber);
			}
		}
	}

	/**
	 * Hands the message to a copy of the subscribers at the given priority, in insertion order.
	 * A subscriber returning false, or throwing while an exception handler is set, stops the broadcast.
	 * 
	 * @return false if the broadcast was stopped, otherwise true
	 */
	protected boolean broadcastMessage(AuroraMessage msg, int priority) {
		Set<Subscriber> subsAtPrio = _subscribers.get(priority);
		boolean result;
		if (subsAtPrio != null) {
			// The copy lets subscribers subscribe or unsubscribe during delivery without
			// disturbing this loop.
			Subscriber[] subsAtPrioCopy = subsAtPrio.toArray(new Subscriber[0]);

			for (Subscriber curr : subsAtPrioCopy) {
				boolean continueBroadcast;

				// Without a handler a thrown exception propagates to the poster and stops the
				// broadcast.
				if (_centExcHandler != null) {
					try {
						continueBroadcast = curr.receiveMsg(msg);
					} catch (Throwable thr) {
						_centExcHandler.handleException(thr);
						continueBroadcast = false;
					}
				} else {
					continueBroadcast = curr.receiveMsg(msg);
				}

				if (!continueBroadcast) {
					return false;
				}
			}

			result = true;
		} else {
			result = true;
		}

		return result;
	}

	protected SubscriberLayer getSubLayer(String layerName) {
		return _subclassLayers.get(layerName);
	}

	protected boolean verifyName(String name) {
		return name.equals(_layerName);
	}

}
