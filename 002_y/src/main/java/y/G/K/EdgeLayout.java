/*
 * A mutable holder for two offsets, with getters and setters and a copy method that builds a
 * separate descriptor, so a caller can change the copy without touching the one it came from.
 */
package y.G.K;

/**
 * Describes the layout of an edge: the offsets kept to the left and to the right of the
 * nodes the edge passes.
 */
class EdgeLayout {
	
	private double leftOffset;
	private double rightOffset;
	
	/**
	 * Creates a descriptor with the given left and right offset.
	 */
	public EdgeLayout(double leftOffset, double rightOffset) {
		// No range check is made: any offset, including a negative one, is stored as given.
		this.leftOffset = leftOffset;
		this.rightOffset = rightOffset;
	}
	
	/**
	 * Returns the offset kept to the left.
	 */
	public double getLeftOffset() {
		return leftOffset;
	}
	
	/**
	 * Sets the offset kept to the left.
	 */
	public void setLeftOffset(double leftOffset) {
		this.leftOffset = leftOffset;
	}
	
	/**
	 * Returns the offset kept to the right.
	 */
	public double getRightOffset() {
		return rightOffset;
	}
	
	/**
	 * Sets the offset kept to the right.
	 */
	public void setRightOffset(double rightOffset) {
		this.rightOffset = rightOffset;
	}
	
	/**
	 * Returns a new descriptor with the offsets of this one.
	 */
	public EdgeLayout copy() {
		// Both fields are primitive doubles, so the copy shares nothing with this object and later
		// setter calls on either one stay local to it.
		return new EdgeLayout(leftOffset, rightOffset);
	}
	
}
