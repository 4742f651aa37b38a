package com.syvoto.yfiles.layout.orthogonal;

/**
 * Linked (doubly) list element with 1 or two neighbors.
 * Neighbors that are not set remain 'null'.
 */
class LinkedElement {
	LinkedElement firstLink;
	LinkedElement secondLink;
	LinkData element;

	/**
	 * Creates a new element with the given data and the given neighbors.
	 * @param linkedRepresentation the data of the element
	 * @param index0 the first neighbor
	 * @param index1 the second neighbor
	 */
	LinkedElement(LinkData linkedRepresentation, LinkedElement index0, LinkedElement index1) {
		element = linkedRepresentation;		
		firstLink = index0;
		secondLink = index1;
	}

	LinkData getElement() {
		return element;
	}
	
	LinkedElement getOpposite(LinkedElement requestingNeighbor) {
		// Matching is by identity, and firstLink is checked first, so if both neighbors are the
		// same element the second link is returned.
		if (requestingNeighbor == firstLink) { return secondLink; }
		if (requestingNeighbor == secondLink) { return firstLink; }
		
		// The caller must be a current neighbor; null works only when one of the links is null.
		throw new RuntimeException ("Link not known!");
	}

	/**
	 * Any index other than 0 selects the second link.
	 */
	LinkedElement getNeighbor(int neighborIndex) {
		if (neighborIndex == 0) {
			return firstLink;
		} else {
			return secondLink;
		}			
	}

	void setNeighbor(int neighborIndex, LinkedElement newNeighbor) {
		if (neighborIndex == 0) {
			firstLink = newNeighbor;
		} else {
			secondLink = newNeighbor;
		}						
	}

	/**
	 * Only the first matching slot is changed, so a neighbor linked on both sides is replaced on
	 * the first side only.
	 */
	void replaceNeighbor(LinkedElement lastNeighbor, LinkedElement newNeighbor) {
		if (lastNeighbor == firstLink) {
			firstLink = newNeighbor;
		} else if (lastNeighbor == secondLink) {
			secondLink = newNeighbor;
		} else {
			throw new RuntimeException ("Link not known!");
		}						
	}

	int indexOf(LinkedElement requestingNeighbor) {
		if (requestingNeighbor == firstLink) { 
			return 0; 
		} 
		if (requestingNeighbor == secondLink) { 
			return 1; 
		}

		throw new RuntimeException ("Element not adjacent to this element!");
	}

	/**
	 * Connects neighbors with each other and sets this elements neighbors
	 * to null.
	 * @return	this element, for convenience.
	 */
	LinkedElement unlink() {
		// Each neighbor is rewired to point past this element before the links here are cleared,
		// so the list stays closed around the gap.
		if (firstLink != null) { 
			firstLink.replaceNeighbor(this, secondLink); 
		}
		if (secondLink != null) { 
			secondLink.replaceNeighbor(this, firstLink); 
		}
		firstLink = null;
		secondLink = null;

		return this;
	}
	
	/**
	 * Puts next on the side away from requestingNeighbor; the far neighbor must not be null, or
	 * this throws a NullPointerException.
	 */
	void insertAfter(LinkedElement requestingNeighbor, LinkedElement next) {
		if (requestingNeighbor == firstLink) {
			secondLink.replaceNeighbor(this, next);
			next.setNeighbor(1, secondLink);
			secondLink = next;
			next.setNeighbor(0, this);			
		} else if (requestingNeighbor == secondLink) {
			firstLink.replaceNeighbor(this, next);
			next.setNeighbor(0, firstLink);
			firstLink = next;
			next.setNeighbor(1, this);			
		} else {
			throw new RuntimeException ("Link not known!");
		}						
	}
	
	void spliceIn(LinkedElement requestingNeighbor, LinkSequence section) {
		if (section.isEmpty()) {
			return;
		}
		
		if (requestingNeighbor == firstLink) {
			// The outer neighbor is rewired before secondLink is overwritten, because afterwards
			// the old neighbor can no longer be reached.
			secondLink.replaceNeighbor(this, section.getFirst());
			section.connectFirst(secondLink);
			secondLink = section.getLast();
			section.connectLast(this);
		} else if (requestingNeighbor == secondLink) {
			firstLink.replaceNeighbor(this, section.getFirst());
			section.connectFirst(firstLink);
			firstLink = section.getLast();
			section.connectLast(this);
		} else {
			throw new RuntimeException ("Link not known!");
		}						
		// The section is emptied because its elements now belong to this list.
		section.clear();
	}
	
	/**
	 * Inserts the given element next to this element at the given side
	 * @param insertionIndex the index to insert at, must be 0 or 1!
	 * @param insertedLinked the element to insert
	 * @return the inserted element.
	 */
	LinkedElement insertAt(int insertionIndex, LinkedElement insertedLinked) {
		// The existing neighbor at that side must not be null, since it is rewired below.
		LinkedElement old = getNeighbor(insertionIndex);
		// wire back and forth
		insertedLinked.setNeighbor(insertionIndex, old);
		// insertionIndex^1 is the opposite side: 0 becomes 1 and 1 becomes 0, so the new element
		// keeps the same orientation as this one.
		insertedLinked.setNeighbor(insertionIndex^1, this);
		old.replaceNeighbor(this, insertedLinked);		
		setNeighbor(insertionIndex, insertedLinked);
		return insertedLinked;
	}	

	/**
	 * Creates a new element with the given data and inserts it at the given side
	 * @param insertionIndex the index to insert at, must be 0 or 1!
	 * @param newElement the data of the new element
	 * @return the newly inserted element.
	 */
	LinkedElement createAt(int insertionIndex, LinkData newElement) {
		return insertAt(insertionIndex, new LinkedElement(newElement, null, null));
	}	

}
