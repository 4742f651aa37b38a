package com.drarator.aurora.util;

/**
 * Both children stay null until they are set.
 */
class BinaryNode<T> { // node - holds a key and references to 2 children (could be null)

	T key;
	BinaryNode<T> left;
	BinaryNode<T> right;

	BinaryNode(T theKey) {
		key = theKey;
		right = null;
		left = null;
	}
}
