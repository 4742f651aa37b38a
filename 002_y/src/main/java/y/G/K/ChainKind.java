package y.G.K;

/**
 * The kind of a node that belongs to a chain: its side (1 for the compact side) and the direction
 * of the chain (1 for a series chain, any other value for a parallel one).
 */
class ChainKind implements NodeKind {
	
	/**
	 * 1 means the compact side; any other value means the other side.
	 */
	private final byte side;
	/**
	 * 1 means a series chain; any other value means a parallel one.
	 */
	private final byte direction;
	
	/**
	 * Creates a chain kind with the given side and direction.
	 */
	public ChainKind(byte side, byte direction) {
		this.side = side;
		this.direction = direction;
	}
	
	/**
	 * Returns the side of the chain; 1 is the compact side.
	 */
	public byte getSide() {
		return side;
	}
	
	/**
	 * Returns the direction of the chain; 1 is a series chain.
	 */
	public byte getDirection() {
		return direction;
	}
	
}
