/*
 * Computes structural decompositions of a graph: weakly connected components by flooding along in-
 * and out-edges, biconnected blocks and cut vertices through a depth-first search subclass that
 * tracks discovery and low times, strongly connected components through an iterative path-based
 * search, plus reachability marking and ring-by-ring expansion from a node set. Component results
 * go through a labeling step that writes one number per node or edge into a caller-supplied map,
 * then a grouping step that collects items by that number. Labels must therefore lie in 0..n-1, or
 * be -1 for skipped edges, before grouping. chainBlocks builds on the block labels and cut-vertex
 * marks.
 */
package y.F;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;

/**
 * Utility methods that compute various decompositions, chainings,
 * reachability or expansion of a <code>Graph</code>.
 */
public class GraphUtils
{
	
  private GraphUtils(){};

  public static W[] nodeComponents(E g)
  {
    int[] components = new int[g.Ĝ()];
    K nodeToIndexMap = y.E.g.ā(components);
    int n = labelComponents(g,nodeToIndexMap);
    return groupNodes(g,nodeToIndexMap,n);
  }
  
  /**
   * Every node is first set to -1, meaning not yet labeled, so the flood can tell visited nodes
   * apart; components are numbered 0, 1, 2 in the order their first node is met, and the returned
   * count is one past the highest label.
   */
  public static int labelComponents(E g, K nodeToIndexMap)
  {
    for (F nc = g.Ď();nc.ă();nc.Ă())
      {
	nodeToIndexMap.ā(nc.ĉ(),-1);
      }
    int comp = 0;
    y.E.K hm = new y.E.K(g.Ĝ());
    for(F nc = g.Ď();nc.ă();nc.Ă())
      {
	V cn = nc.ĉ();
	if(nodeToIndexMap.ā(cn) == -1)
	  {
	    floodComponent(cn,hm,nodeToIndexMap,comp++);      
	  }
      }
    return comp;
  }

  /**
   * Each pair of consecutive components is passed to g.ā with a node from each, so k components
   * yield k-1 recorded edges and zero or one component yields an empty result.
   */
  public static A_2 connectingEdges(E g)
  {
    A_2 joins = new A_2();
    W[] comps = nodeComponents(g);
    for(int i = 0;i < comps.length - 1;i++)
      {
	J ce = g.ā(comps[i].Ɨ(),
		      comps[i+1].Ɩ());
	joins.add(ce);
      }
    return joins;
  }
  
  /**
   * Every node must already carry a label in 0..n-1; a leftover -1 or a label of n or more would
   * index outside comps.
   */
  public static W[] groupNodes(E g,
			       K nodeToIndexMap,
			       int n)
  {
    W[] comps = new W[n];
    for(int i = 0;i < n;i++)
      {
	comps[i] = new W();
      }
    for(F nc = g.Ď();nc.ă();nc.Ă())
      {
	comps[nodeToIndexMap.ā(nc.ĉ())].ĕ(nc.ĉ());
      }
    return comps;
  }

  public static A_2[] edgeComponents(E g)
  {
    M edgeToBlockMap = y.E.g.Ă(new int[g.ė()]);
    int n = blockCount(g,edgeToBlockMap);
    return groupEdges(g,edgeToBlockMap,n);
  }

  /**
   * The cut-vertex marks go into a fresh array that is dropped afterwards, so only the edge labels
   * and the count reach the caller.
   */
  public static int blockCount(E g,
			       M edgeToBlockMap)
  {
    K vertexCuts = y.E.g.Ă(new boolean[g.Ĝ()]);
    return computeBlocks(g,edgeToBlockMap,vertexCuts);
  }

  public static int computeBlocks(E g,
				  M edgeToBlockMap,
				  K vertexCuts)
  {
    BlockFinder bf = new BlockFinder(edgeToBlockMap,vertexCuts);
    bf.ā(g);
    return bf.blockCount;
  }
  
  public static A_2[] groupEdges(E g,
				  M edgeToBlockMap,
				  int n)
  {
    A_2[] blocks = new A_2[n];
    for(int i = 0;i < blocks.length;i++)
      {
	blocks[i] = new A_2();
      }
    for(X ec = g.ą();ec.ă();ec.Ă())
      {
	int b = edgeToBlockMap.ā(ec.ċ());
	// Self-loops are labeled -1 by BlockFinder and so belong to no block.
	if(b > -1)
	  {
	    blocks[b].add(ec.ċ());
	  }
      }
    return blocks;
  }

  public static A_2 chainBlocks(E g)
  {
    A_2 chain = new A_2();
    K vertexCuts = y.E.g.Ă(new boolean[g.Ĝ()]);
    M edgeToBlockMap = y.E.g.Ă(new int[g.ė()]);
    int n = computeBlocks(g,edgeToBlockMap,
				     vertexCuts);
    A_2[] blocks = groupEdges(g,edgeToBlockMap,n);
    if(blocks.length > 1)
      {
	// pick one end vertex of each chain
	W vertexList = new W();
	for(int k = 0;k < blocks.length;k++)
	  {
	    A_2 b = blocks[k];
	    V usnode = null;
	    // A one-edge block is a chain end only if one of its endpoints passes isChainEnd, the
	    // source side being tried first.
	    if(b.size() == 1)
	      {
		J e = b.Ɣ();
		if(isChainEnd(e.source(),true))
		  {
		    usnode = e.source();
		  }
		else
		  {
		    if(isChainEnd(e.target(),false))
		      {
			usnode = e.target();
		      }
		  }
	      }
	    else
	      {
		// Collects the cut vertices touched by the block's edges; a second, different cut vertex
		// means the block sits between other blocks, and the search stops with no end chosen.
		for(X ec = b.ƕ();ec.ă();ec.Ă())
		  {
		    J e = ec.ċ();
		    if(vertexCuts.Ă(e.source()))
		      {
			if(usnode == null)
			  {
			    usnode = e.source();
			  }
			else
			  {
			    if(usnode != e.source())
			      {
				// this is not a chain
				usnode = null;
				break;
			      }
			  }
		      }
		    if(vertexCuts.Ă(e.target()))
		      {
			if(usnode == null)
			  {
			    usnode = e.target();
			  }
			else
			  {
			    if(usnode != e.target())
			      {
				// this is not a chain
				usnode = null;
				break;
			      }
			  }
		      }
		  }
		// Exactly one cut vertex was found, so an endpoint of edge Ɣ other than that cut vertex is
		// chosen as this block's end; a block touching no cut vertex also leaves usnode null.
		if(usnode != null)
		  {
		    J anyedge = b.Ɣ();
		    if(anyedge.source() != usnode)
		      {
			usnode = anyedge.source();
		      }
		    else
		      {
			usnode = anyedge.target();
		      }
		  }
	      }
	    if(usnode != null)
	      {
		vertexList.add(usnode);
	      }
	  }
	// connect the collected vertices one after another
	V node = vertexList.ƙ();
	while(!vertexList.isEmpty())
	  {
	    V nextNode = vertexList.ƙ();
	    // Consecutive collected ends are passed pairwise to g.ā and each returned edge is recorded
	    // in chain, so m ends give m-1 recorded edges.
	    chain.đ(g.ā(node,nextNode));
	    node = nextNode;
	  }
      }
    return chain;
  }

  /**
   * A node is a chain end if it has degree 1, or if on the tested side it has exactly one more
   * edge than on the other side and every edge on that other side is a self-loop. Example: a node
   * with one outgoing edge and one self-loop has out 2 and in 1, a difference of 1, and its only
   * in-edge is the loop, so it qualifies.
   */
  private static boolean isChainEnd(V node,boolean sourceSideTest)
  {
    if(node.degree() == 1)
      {
	return true;
      }
    if(sourceSideTest)
      {
	if(node.outDegree() - node.inDegree() == 1)
	  {
	    for(J edge = node.firstInEdge();edge != null;
	      edge = edge.nextInEdge())
	      {
		if(!edge.isSelfLoop())
		  {
		    return false;
		  }
	      }
	    return true;
	  }
	return false;
      }
    else
      {
	if(node.inDegree() - node.outDegree() == 1)
	  {
	    for(J edge = node.firstOutEdge();edge != null;
	      edge = edge.nextOutEdge())
	      {
		if(!edge.isSelfLoop())
		  {
		    return false;
		  }
	      }
	    return true;
	  }
	return false;
      }
  }
  
  /**
   * Finds biconnected blocks in the Hopcroft-Tarjan way: dfs holds discovery times, low holds the
   * smallest discovery time reachable through the subtree plus one non-tree edge, and edges wait
   * on edgeStack until their block closes.
   */
  static class BlockFinder extends t
  {
    int[] low;
    int[] dfs;
    
    K nodeMark;
    M edgeBlock;

    // set once the first block closing at the DFS root has been found
    boolean vertexCut;
    
    y.E.K edgeStack;
    /**
     * Next free block number during the search, and the total number of blocks afterwards.
     */
    int blockCount;

    BlockFinder(M edgeToInt,K nodeMark)
    {
      this.nodeMark = nodeMark;
      this.edgeBlock = edgeToInt;      
      vertexCut = false;
    }

    // runs the search on the given graph
    public void ā(E g)
    {
      low = new int[g.Ć()];
      dfs = new int[g.Ć()];
      edgeStack = new y.E.K(g.ė());
      super.ā(g);
    }

    // a node is discovered at the given time
    protected void ā(V node,int time)
    {
      int dfs[] = this.dfs;
      int idx = node.index();
      dfs[idx] = low[node.index()] = time;
    }

    // an edge is reached, either as tree edge or not
    protected void ā(J edge,V source,boolean isTreeEdge)
    {
      // Every reached edge is stacked, tree edge or not, so that it is labeled when its block
      // closes.
      edgeStack.ā(edge);      
      if(!isTreeEdge)
	{
	  if(edge.isSelfLoop())
	    {
	      // A self-loop never joins a block: it is labeled -1 and taken off the stack again.
	      edgeBlock.ā(edge,-1);
	      edgeStack.Ć();
	      return;
	    }
	  V target = edge.opposite(source);
	  // Here the node opposite source has its low lowered to the discovery time of source, so a
	  // back edge shows that the subtree can reach an earlier node.
	  low[target.index()]
	    = Math.min
	    (low[target.index()],
	     dfs[source.index()]);
	}
    }

    // a new search root is entered
    protected void ā(V node)
    {
      vertexCut = false;
    }
    
    // a tree edge has been completely processed
    protected void ā(J edge,V source)
    {
      V target = edge.opposite(source);
      // The child side, source, cannot reach above target, so the edges stacked since this tree
      // edge form one block; edges come off edgeStack labeled with the current block number until
      // the tree edge itself is labeled and the count advances.
      if(low[source.index()] >= dfs[target.index()])
	{
	  for(;;)
	    {
	      if(edgeStack.ą() == edge)
		{
		  edgeBlock.ā(edgeStack.Ć(),blockCount);
		  blockCount += 1;
		  break;
		}
	      else 
		{
		   edgeBlock.ā(edgeStack.Ć(),blockCount);
		}
	    }
	  // When edgeStack.Ă() holds, target is marked as a cut vertex only if a block closed there
	  // before, so a root with a single block stays unmarked; in every other case target separates
	  // the block from the rest and is marked at once.
	  if(edgeStack.Ă())
	    {
	      if(vertexCut)
		{
		  nodeMark.ā(target,true);
		}
	      vertexCut = true;
	    }
	  else
	    {
	      nodeMark.ā(target,true);
	    }
	}
      // The child's low is passed up so the parent learns which earlier nodes the finished subtree
      // reaches.
      low[target.index()]
	= Math.min
	(low[target.index()],
	 low[source.index()]);
    }
  }

  public static boolean isConnected(E g)
  {
    if(g.Ę())
      {
	return true;
      }
    if(g.ė() < g.Ĝ() - 1)
      {
	return false;
      }
    // labelComponents follows edges in both directions, so this tests weak connectivity; a count
    // of zero also passes.
    return labelComponents(g,y.E.g.ā(new int[g.Ĝ()])) <= 1;
  }

  public static boolean hasSingleBlock(E g)
  {
    // A graph with no edges has zero blocks and so also counts as a single block.
    return blockCount
      (g,
       y.E.g.Ă
       (new int[g.ė()])) <= 1;
  }
  
  public static void markReachable(E g,V n,boolean outedges,boolean[] reached)
  {
    for(int i = 0;i < reached.length;i++)
      {
	reached[i] = false;
      }
    // Unlike markReachableExcluding, no edges are forbidden, because search is given null.
    search(n,outedges,reached,null);
  }

  public static void markReachableExcluding(E g,V n,boolean outedges,
						boolean[] forbCarrier,
						boolean[] reached)
  {
    for(int i = 0;i < reached.length;i++)
      {
	reached[i] = false;
      }
    search(n,outedges,reached,forbCarrier);
  }

  

  public static W expandForward(E g,W r,int maxSteps)
  {
    return expand(g,r,maxSteps,1);
  }

  public static W expandBackward(E g,W r,int maxSteps)
  {
    return expand(g,r,maxSteps,-1);
  }

  public static W expandBoth(E g,W r,int maxSteps)
  {
    return expand(g,r,maxSteps,0);
  }

  /**
   * forwardness 1 follows out-edges, -1 follows in-edges and 0 follows both. Start nodes are
   * marked in helper first, so they never reappear. Each round finds the ring of new nodes
   * adjacent to the current ring, and the ring from the round before is passed to expanded.ā,
   * skipping the start ring. Trace with maxSteps 1: round one finds ring 1; round two, at 0, finds
   * ring 2 and passes ring 1; at -1 the loop stops. With maxSteps 0 nothing is passed.
   */
  private static W expand(E g,
			     W r,
			     int maxSteps,
			     int forwardness)
  {
    W expanded = new W();
    K helper = y.E.g.Ă
      (new boolean[g.Ĝ()]);
    if(g.Ę() || r.isEmpty())
      {
	return expanded;
      }
    W src = new W();
    for(F nc = r.Ƙ();nc.ă();nc.Ă())
      {
	V n = nc.ĉ();
	helper.ā(n,true);
	src.ĕ(n);
      }
    boolean first = true;
    for(;!src.isEmpty();maxSteps--)
      {
	if(maxSteps < 0)
	  {
	    break;
	  }
	W tgt = new W();
	for(F nc = src.Ƙ();nc.ă();nc.Ă())
	  {
	    V n = nc.ĉ();
	    if(forwardness >= 0)
	      {
		for(J e = n.firstOutEdge();e != null;e = e.nextOutEdge())
		  {
		    V t = e.target();
		    if(!helper.Ă(t))
		      {
			helper.ā(t,true);
			tgt.ĕ(t);
		      }
		  }
	      }
	    if(forwardness <= 0)
	      {
		for(J e = n.firstInEdge();e != null;e = e.nextInEdge())
		  {
		    V t = e.source();
		    if(!helper.Ă(t))
		      {
			helper.ā(t,true);
			tgt.ĕ(t);
		      }
		  }
	      }
	  }
	// the start nodes themselves are not part of the result
	if(first)
	  {
	    first = false;
	  }
	else
	  {
	    expanded.ā(src);
	  }
	src = tgt;
      }
    return expanded;
  }

  /**
   * reached must be indexable by every node index and forb by every edge index. A node is marked
   * when it is queued, not when it is taken out, so none is queued twice. Opposite gives the far
   * end for both edge directions, which lets undirected search use the same step.
   */
  private static void search(V r,
		      boolean forwardOnly,boolean[] reached,
		      boolean[] forb)
  {
    W active = new W();
    active.đ(r);
    reached[r.index()] = true;
    while(!active.isEmpty())
      {
	V n = active.ƙ();
	for(X ec = (forwardOnly?n.outEdges():
		    n.edges());
	    ec.ă();ec.Ă())
	  {
	    J e = ec.ċ();
	    if(forb == null || !forb[e.index()])
	      {
		V nd = e.opposite(n);
		int idx = nd.index();
		if(!reached[idx])
		  {
		    reached[idx] = true;
		    active.đ(nd);
		  }
	      }
	  }
      }
  }

  public static W[] strongComponents(E g)
  {
    int[] components = new int[g.Ĝ()];
    K nodeToIndexMap = y.E.g.ā(components);
    int n = countStrong(g,nodeToIndexMap);
    return groupNodes(g,nodeToIndexMap,n);
  }
  
  public static int countStrong(E g,K nodeToIndexMap)
  {
    for (F no = g.Ď();no.ă();no.Ă())
      {
	nodeToIndexMap.ā(no.ĉ(), -1);
      }
    return labelStrong(g,nodeToIndexMap);
  }

  public static boolean isStronglyConnected(E g)
  {
    return countStrong(g,y.E.g.ā(new int[g.Ĝ()])) <= 1;
  }

  /**
   * Iterative path-based search: nextEdge records the next out-edge to try for each node, so one
   * edge is handled per step without recursion. dfs 0 means unvisited, which is why time starts at
   * 1. roots holds candidate component roots and pending holds nodes not yet assigned. Example:
   * with edges a→b and b→a, a gets 1 and b gets 2; the edge b→a reaches a on the stack, dropping
   * root b; when a finishes as a root, both are labeled 0.
   */
  private static int labelStrong(E g, K nodeToComponentNumber)
  {
    final boolean[] onStack = new boolean[g.Ĝ()];
    final boolean[] inpa = new boolean[g.Ĝ()];
    final int[] dfs = new int[g.Ĝ()];
    final J[] nextEdge = new J[g.Ĝ()];
    final y.E.K stack = new y.E.K(g.Ĝ());
    final y.E.K roots = new y.E.K(g.Ĝ());
    final y.E.K pending = new y.E.K(g.Ĝ());
    int time = 1, component = 0;
    for (F no = g.Ď();no.ă();no.Ă())
      {
	V und = no.ĉ();
	int idx = und.index();
	if (dfs[idx] == 0)
	  {
	    dfs[idx] = time++;
	    stack.ā(und);
	    onStack[idx] = true;
	    roots.ā(und);
	    pending.ā(und);
	    inpa[idx] = true;
	    for(;!stack.Ă();)
	      {
		V nd = (V)stack.ą();
		idx = nd.index();
		// one outgoing edge of the top node per step
		J e;
		if (nextEdge[idx] == null)
		  {
		    e = nextEdge[idx] = nd.firstOutEdge();
		  }
		else
		  {
		    e = nextEdge[idx] = nextEdge[idx].nextOutEdge();
		  }
		if (e != null)
		  {
		    V und1 = e.target();
		    int idx1 = und1.index();
		    if (dfs[idx1] == 0)
		      {
			dfs[idx1] = time++;
			stack.ā(und1);
			onStack[idx1] = true;
			pending.ā(und1);
			inpa[idx1] = true;
			roots.ā(und1);
		      }
		    else if ((onStack[idx1] && dfs[idx1] <= dfs[idx])
			     || (!onStack[idx1] && dfs[idx1] < dfs[idx] && inpa[idx1]))
		      {
			// drop all roots discovered after the reached node
			while (dfs[idx1] < dfs[((V)roots.ą()).index()])
			  {
			    roots.Ć();
			  }
		      }
		  }
		else
		  {
		    nd = (V) stack.Ć();
		    idx = nd.index();
		    onStack[idx] = false;
		    // Only a node still on top of roots closes a component; all pending nodes discovered
		    // at or after it get the current number.
		    if (nd == roots.ą())
		      {
			roots.Ć();
			for(;!pending.Ă();)
			  {
			    int d1 = dfs[idx];
			    V nd1 = (V)pending.ą();
			    int d2 = dfs[nd1.index()];
			    if (d1 > d2)
			      {
				break;
			      }
			    V nd2 = (V)pending.Ć();
			    inpa[nd2.index()] = false;
			    nodeToComponentNumber.ā(nd2, component);
			  }
			component += 1;
		      }
		  }
	      }
	  }
      }
    return component;
  }
	
  public static int labelCount(E g,K nodeToIndexMap) 
  {
    return y.F.X.ā(g,nodeToIndexMap);
  }
  
  public static W nodesOfLabel(E g,int labelNo)
  {
    return y.F.X.ā(g,labelNo);
  }
  
  /**
   * Edges are followed in both directions, so the flood marks the whole weakly connected
   * component; each node is labeled when it is stacked, so it is stacked at most once.
   */
  private static void floodComponent(
				     V node,
				     y.E.K stack, 
				     K nodeToIndexMap,
				     int component)
  {
    stack.ā(node);
    nodeToIndexMap.ā(node,component);
    while(!stack.Ă())
      {
	V n = (V)stack.Ć();
	for(J e = n.firstOutEdge();e != null;e = e.nextOutEdge())
	  {
	    V nn = e.target();
	    int cnn = nodeToIndexMap.ā(nn);
	    if(cnn == -1)
	      {
		nodeToIndexMap.ā(nn,component);
		stack.ā(nn);
	      }
	  }
	for(J e = n.firstInEdge();e != null;e = e.nextInEdge())
	  {
	    V nn = e.source();
	    int cnn = nodeToIndexMap.ā(nn);
	    if(cnn == -1)
	      {
		nodeToIndexMap.ā(nn,component);
		stack.ā(nn);
	      }
	  }
      }
  }
  
}
