/*
 * Lays out the given layers of nodes as stacked rows and keeps each row's order. `ā` records each
 * node's row slot in `rank` and its row in `rows`. `assignX` then centres every row on the widest
 * row. `optimize` runs sweeps down and up the rows: adjacent nodes that touch are joined into
 * blocks, and each block moves by the mean pull of its nodes. `iterate` then moves nodes one at a
 * time toward the mean of their neighbours. Each step is clamped by the current gap minus ˑ, so
 * nodes move within their own slot.
 */
package y.G.Q;

/**
 * Places nodes retaining the ordering of the given sequence of
 * node layers.
 * Each layer is first centered horizontally. Then the nodes are moved
 * horizontally within their layer to reduce the offsets to their
 * neighbors, without reordering them.
 * The algorithm is based on iterative improvement.
 */
public class n extends V{
	/**
	 * Nodes of each layer in sequence order; `rows[i][m]` is the node whose `rank` is `m`.
	 */
	y.A.V[][] rows;
	/**
	 * Per-node pull, indexed by `index()`, written by `computeForceUp` or `computeForceDown` for
	 * the current row only.
	 */
	double[] force;
	int[] rank;
	/**
	 * Maps each node of the row being swept to the block that holds it; `merge` keeps it up to
	 * date.
	 */
	Block[] blocks;
	y.A.b blockList;

	/**
	 * Per-node counters scaled by `damping` in `adjust`, together with the sign of the last move
	 * stored in `lastDelta`.
	 */
	int[] iters;
	double[] lastDelta;
	int budget;
	int minIters;
	double damping;

	int maxPasses = 5;
	int maxIterations = 10;

	/**
	 * All per-node arrays are sized by `ˣ.Ć()` and indexed by `index()`, so every node in `layer`
	 * must have an index below that count.
	 */
	protected void ā(y.A.W[] layer, y.A.L replaced) {
		rows = new y.A.V[layer.length][];
		rank = new int[ˣ.Ć()];
		force = new double[ˣ.Ć()];
		blocks = new Block[ˣ.Ć()];
		lastDelta = new double[ˣ.Ć()];
		iters = new int[ˣ.Ć()];

		for(int i = 0; i < layer.length; i++){
			y.A.b nodes = layer[i];
			rows[i] = new y.A.V[nodes.size()];
			int m = 0;
			for(final y.A.I nc = nodes.Ɔ(); nc.ă(); nc.Ă(), m++){
				y.A.V n = (y.A.V)nc.Ą();
				rank[n.index()] = m;
				rows[i][m] = n;
			}
		}
		// Positions must exist before `optimize`, because `totalCost` and `gap` read them.
		assignX();
		optimize();
		iterate();
	}

	/** nodes are placed by barycenter heuristic */
	void optimize(){
		double oldCost = Double.MAX_VALUE;
		double cost = totalCost();
		// Only when `cost` is `Double.MAX_VALUE` itself is `oldCost` raised, so the loop below
		// still runs its first pass.
		if(cost >= oldCost){
			oldCost = cost + 1;
		}

		// Stops after `maxPasses` passes or as soon as a full down-and-up pass fails to lower
		// `totalCost`.
		for(int i = 0; i < maxPasses && cost < oldCost; i++){
			oldCost = cost;
			groupUp();
			groupDown();
			cost = totalCost();
		}
	}

	/**
	 * Sums, over all nodes, the absolute value of the summed offsets to predecessors plus
	 * successors. Example: a node at 10 with a predecessor at 4 and a successor at 20 adds |−6 +
	 * 10| = 4.
	 */
	double totalCost(){
		double cost = 0;

		for(final y.A.F nc = ˣ.Ď(); nc.ă(); nc.Ă()){
			y.A.V n = nc.ĉ();

			double e1 = ˣ.đ(n).ā();
			double m1 = 0d;
			double m2 = 0d;
			for(y.A.F ec = n.predecessors(); ec.ă(); ec.Ă()){
				m1 += ˣ.đ(ec.ĉ()).ā() - e1;
			}
			for(y.A.F ec = n.successors(); ec.ă(); ec.Ă()){
				m2 += ˣ.đ(ec.ĉ()).ā() - e1;
			}

			cost += Math.abs(m1+m2);
		}

		return cost;
	}

	/** sweeps from the second layer downwards, pulling blocks towards their predecessors */
	void groupUp(){
		for(int i = 1, n = rows.length; i < n; i++){
			y.A.V[] nodes = rows[i];
			computeForceUp(nodes);
			initBlocks(nodes);

			boolean mergeOccured = true;
			// Merges repeat until none happens; then `updateSteps` moves the final blocks once and
			// the loop ends.
			while(mergeOccured){
				mergeOccured = false;
				for(final y.A.I bc = blockList.Ɔ(); bc.ă(); bc.Ă()){
					if(merge((Block)bc.Ą(), nodes) == true){
						mergeOccured = true;
					}
				}
				if(mergeOccured == false){
					updateSteps(nodes);
				}
			}
		}
	}

	/** sweeps from the second last layer upwards, pulling blocks towards their successors */
	void groupDown(){
		for(int i = rows.length-2; i >= 0; i--){
			y.A.V[] nodes = rows[i];
			computeForceDown(nodes);
			initBlocks(nodes);

			boolean mergeOccured = true;
			while(mergeOccured){
				mergeOccured = false;
				for(final y.A.I bc = blockList.Ɔ(); bc.ă(); bc.Ă()){
					if(merge((Block)bc.Ą(), nodes) == true){
						mergeOccured = true;
					}
				}
				if(mergeOccured == false){
					updateSteps(nodes);
				}
			}
		}
	}

	/**
	 * A block moving left is limited by its gap to the node before it, less ˑ; a block moving
	 * right by its gap to the node after it. Example: step 8 with a gap of 5 and ˑ = 2 gives a
	 * step of 3.
	 */
	void updateSteps(y.A.V[] nodes){
		for(final y.A.I bc = blockList.Ɔ(); bc.ă(); bc.Ă()){
			final Block block = (Block)bc.Ą();
			double step = block.average();

			if(step < 0){
				y.A.V n1 = (y.A.V)block.nodes.Ƌ();
				if(rank[n1.index()] > 0){
					y.A.V node = nodes[rank[n1.index()]-1];
					Block nblock = blocks[node.index()];
					step = Math.max(step, -(gap(node, n1) - ˑ));
				}
			}
			else{
				y.A.V n = (y.A.V)block.nodes.ƍ();
				if(rank[n.index()] < nodes.length-1){
					y.A.V node = nodes[rank[n.index()]+1];
					Block nblock = blocks[node.index()];
					step = Math.min(step, gap(n, node) - ˑ);
				}
			}
			block.apply(step);
		}
	}

	void computeForceUp(y.A.V[] nodes){
		for(int i = 0; i < nodes.length; i++){
			y.A.V n = nodes[i];

			if(n.inDegree() == 0){
				force[n.index()] = 0;
				continue;
			}

			double d = ˣ.đ(n).ā();
			double f = 0d;
			for(y.A.F ec = n.predecessors(); ec.ă(); ec.Ă()){
				f += ˣ.đ(ec.ĉ()).ā() - d;
			}
			// Mean offset to predecessors. Example: a node at 12 with predecessors at 10 and 30
			// gives (−2 + 18) / 2 = 8.
			force[n.index()] = f/n.inDegree();
		}
	}

	void computeForceDown(y.A.V[] nodes){
		for(int i = 0; i < nodes.length; i++){
			y.A.V n = nodes[i];

			if(n.outDegree() == 0){
				force[n.index()] = 0;
				continue;
			}

			double d = ˣ.đ(n).ā();
			double f = 0d;
			for(y.A.F ec = n.successors(); ec.ă(); ec.Ă()){
				f += ˣ.đ(ec.ĉ()).ā() - d;
			}
			force[n.index()] = f/n.outDegree();
		}
	}

	void initBlocks(y.A.V[] nodes){
		blockList = new y.A.b();

		for(int i = 0; i < nodes.length; i++){
			y.A.V n = nodes[i];
			Block block = new Block(n);
			blocks[n.index()] = block;
			blockList.ĕ(block);
		}
	}

	/** joins the block with its right neighbor if they touch and would move towards each other */
	boolean merge(Block block, y.A.V[] nodes){
		y.A.V n1 = (y.A.V)block.nodes.ƍ();

		if(rank[n1.index()] < nodes.length-1){

			y.A.V node = nodes[rank[n1.index()]+1];
			Block nblock = blocks[node.index()];

			// Negative when the nodes overlap; merging needs the gap to be at most ˑ.
			double gap = gap(n1, node);
			// Merges only when the gap is at most ˑ and the left block pulls at least as far right
			// as its right neighbour. nblock's nodes are appended after block's, so order is kept.
			if(gap <= ˑ && block.average() >= nblock.average()){
				for(final y.A.I nc = nblock.nodes.Ɔ(); nc.ă(); nc.Ă()){
					y.A.V n = (y.A.V)nc.Ą();
					block.nodes.ĕ(n);
					blocks[n.index()] = block;
				}
				blockList.remove(nblock);
				return true;
			}
		}

		return false;
	}

	double gap(y.A.V n1, y.A.V n2){
		double x1 = ˣ.ē(n1).ā() + ˣ.ĕ(n1).ƿ();
		double x2 = ˣ.ē(n2).ā();
		return x2 - x1;
	}

	class Block{
		y.A.b nodes = new y.A.b();
		y.A.b left;
		y.A.b right;
		int mark;
		int id;
		boolean merged;

		Block(y.A.V n){
			nodes.ĕ(n);
		}

		/**
		 * Mean `force` of the member nodes; never divides by zero, because a block starts with one
		 * node.
		 */
		double average(){
			double d = 0d;
			for(final y.A.I nc = nodes.Ɔ(); nc.ă(); nc.Ă()){
				y.A.V n = (y.A.V)nc.Ą();
				d += force[n.index()];
			}
			d = d/nodes.size();
			return d;
		}

		/**
		 * Shifts every member node by the same `diff`, so the spacing inside the block stays the
		 * same.
		 */
		void apply(double diff){
			for(final y.A.I nc = nodes.Ɔ(); nc.ă(); nc.Ă()){
				final y.A.V n = (y.A.V)nc.Ą();
				ˣ.ā(n, ˣ.ē(n).ā(diff, 0d));
			}
		}
	}

	void assignX(){
		double width = 0;
		double[] W = new double[rows.length];
		double[] H = new double[rows.length];
		for(int i = 0; i < rows.length; i++){
			double w = 0;
			double h = 0;
			for(int j = 0; j < rows[i].length; j++){
				w += ˣ.ĕ(rows[i][j]).ƿ();
				h = Math.max(h, ˣ.ĕ(rows[i][j]).ǀ());
			}
			// Adds ˑ between each pair of neighbours; an empty row gives −ˑ.
			w += (rows[i].length-1) * ˑ;
			width = Math.max(width, w);
			W[i] = w;
			H[i] = h;
		}

		double top = 0;
		for(int i = 0; i < rows.length; i++){
			// Centres the row. Example: `width` 100 and `W[i]` 60 start the row at 20.
			double x = (width - W[i]) / 2;
			for(int j = 0; j < rows[i].length; j++){
				y.A.V n = rows[i][j];
				double nx = x;
				// Centres the node vertically within its row's tallest height `H[i]`.
				double ny = top + (H[i] - ˣ.ĕ(n).ǀ()) / 2;
				ˣ.ā(n, new y.I.O(nx, ny));
				x += ˣ.ĕ(n).ƿ() + ˑ;
			}
			top += H[i] + ˢ;
		}
	}

	void iterate(){
		init();
		double oldCost = Double.MAX_VALUE;
		double cost = totalCost();
		if(cost >= oldCost){
			oldCost = cost + 1;
		}

		for(int i = 0; i < maxIterations; i++){
			adjust();
			cost = totalCost();
		}
	}

	void init(){
		// Every node starts with a counter of 50.
		budget = 50;
		minIters = 10;
		damping = 0.5d;

		for(int i = ˣ.Ć()-1; i >= 0; i--){
			iters[i] = budget;
			lastDelta[i] = 0d;
		}
	}

	void adjust(){
		for(int i = 0; i < rows.length; i++){
			y.A.V[] nodes = rows[i];
			for(int j = 0; j < nodes.length; j++){
				y.A.V n = nodes[j];

				double d = avgDiff(n);
				int iter = iters[n.index()];

				if(d < 0){
					if(rank[n.index()] > 0){
						d = Math.max(d, -(gap(nodes[rank[n.index()]-1], n) - ˑ));
					}
				}
				else if(rank[n.index()] < nodes.length-1){
					d = Math.min(d, gap(n, nodes[rank[n.index()]+1]) - ˑ);
				}

				int it;
				// A zero move, or a reversal against the last move, shrinks the counter; otherwise
				// it grows. Example: 50 becomes 25 or 75, and the result is kept within 0 to 100.
				if(d == 0 || d*lastDelta[n.index()] < 0){
					it = (int)(iter * (1-damping));
				}
				else{
					it = (int)(iter * (1+damping));
				}
				if(it < 0){
					it = 0;
				}
				else if(it > 100){
					it = 100;
				}
				// Integer division: the change is spread over `ˣ.Ć()` nodes and truncated, so
				// small changes add 0.
				budget += (it-iter) / ˣ.Ć();

				ˣ.ā(n, ˣ.ē(n).ā(d, 0d));
				lastDelta[n.index()] = d;
				iters[n.index()] = it;
			}
		}
	}

	/**
	 * Mean offset of `n` to all its neighbours; a node with no neighbours returns 0 and does not
	 * move.
	 */
	double avgDiff(y.A.V n){
		double d = 0d;
		double x = ˣ.đ(n).ā();

		if(n.degree() > 0){
			for(final y.A.F ec = n.neighbors(); ec.ă(); ec.Ă()){
				d += ˣ.đ(ec.ĉ()).ā() - x;
			}
			return d/n.degree();
		}

		return d;
	}
}
