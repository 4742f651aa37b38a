/*
 * Static helpers that walk the core dispatcher's subscriber layer tree along a path of layer
 * names. They list either the child layer names or the subscribers at the layer reached.
 */
package com.drarator.aurora.messaging;

import java.util.List;
import java.util.Set;

public class MessagingDebug {

	public MessagingDebug() {
		// Any attempt to construct an instance fails with this exception.
		throw new RuntimeException("MessagingDebug object cannot be instantiated.");
	}

	// returns the next level of subclasses for the given messagePath
	public static String[] getSubclasses(List<String> messagePath) {
		String[] strings = new String[messagePath.size()];
		messagePath.toArray(strings);
		return getSubclasses(strings);
	}

	public static String[] getSubclasses(String[] messagePath) {
		if (messagePath.length == 0)
			return new String[] {};

		// An empty path, or one whose first name differs from the root layer's name, gives an
		// empty array rather than an error.
		SubscriberLayer layer = MessagingFacade.coreDispatcher().getSubscriberLayer();

		// make sure the first path element is the top layer
		if (!layer._layerName.equals(messagePath[0]))
			return new String[] {};

		// Starting from the root, each path name, the first included, is passed in turn to
		// getSubLayer.
		for (String pathLayer : messagePath)
			layer = layer.getSubLayer(pathLayer);

		Set<String> layers = layer._subclassLayers.keySet();
		String[] layerNames = new String[layers.size()];
		layers.toArray(layerNames);
		return layerNames;
	}

	public static String[] getSubscribers(List<String> messagePath) {
		String[] strings = new String[messagePath.size()];
		messagePath.toArray(strings);
		return getSubscribers(strings);
	}

	public static String[] getSubscribers(String[] messagePath) {
		if (messagePath.length == 0)
			return new String[] {};

		SubscriberLayer layer = MessagingFacade.coreDispatcher().getSubscriberLayer();

		// make sure the first path element is the top layer
		if (!layer._layerName.equals(messagePath[0]))
			return new String[] {};

		for (String pathLayer : messagePath)
			layer = layer.getSubLayer(pathLayer);

		// Subscribers are reported by their toString, in list order.
		String[] names = new String[layer._subscribers.size()];
		for (int i = 0; i < layer._subscribers.size(); i++)
			names[i] = layer._subscribers.get(i).toString();
		return names;
	}
}
