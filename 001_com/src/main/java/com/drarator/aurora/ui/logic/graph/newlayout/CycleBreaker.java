/*
 * Cuts edges out of a digraph in place until no strongly connected component gives up another
 * edge. Each round finds the components; for each it first removes every incoming edge of the
 * first node whose model element is a BoeingBuffer, and otherwise removes one out-edge of the
 * component's first node that stays inside the component. Rounds repeat while any edge was
 * removed. When a round removes nothing, any components left are logged and, if components were
 * found at the start, a warning dialog shows the original count.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.boeing.model.elements.BoeingBuffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CycleBreaker {

	private static final Logger logger = LoggerFactory.getLogger(CycleBreaker.class);
	
	private final NewConnectedComponentFinder<ArrangeableNode> _sccFinder;
	
	public CycleBreaker() {
		_sccFinder = new NewConnectedComponentFinder<ArrangeableNode>();
	}
	
	public void breakCycles(Digraph<ArrangeableNode> graph) {
		
		int originalLoops = -1;
		
		while (true) {
			boolean doneCheckingLoops = true;
	    	Collection<List<ArrangeableNode>> loops = _sccFinder.findStronglyConnectedComponent(graph);
	    	
	    	for (List<ArrangeableNode> loop : loops) {
        		logger.debug("Found cycle: {}", loop);
        		System.out.println("Found loop: " + loop);
        		// Set only once, in the first round that finds any component, so the dialog
        		// reports the count from before any edge was removed.
        		if (originalLoops == -1) {
        			originalLoops = loops.size();
        		}
	    	}
	    	
	    	// Each component gets at most one removal per round; the next round searches again
	    	// because one cut may leave smaller cycles behind.
	    	for (List<ArrangeableNode> loop : loops) {
	    		boolean removedEdge = tryRemoveBuffer(graph, loop);
	    		if (!removedEdge) {
	    			removedEdge = tryRemoveAnything(graph, loop);
	    		}
	    		
	    		if (removedEdge) {
	    			doneCheckingLoops = false;
	    		}
	    	}
	    	
	    	// Reached when no component is left or none had a removable edge; in the second case
	    	// the components printed below remain cyclic.
	    	if (doneCheckingLoops) {
	    		for (List<ArrangeableNode> loop : loops) {
	        		logger.debug("Cycle left after running: {}", loop);
	        		System.out.println("Cycle left after running: " + loop);
	    		}
	    		if (originalLoops > 0) {
	    			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "PERT has " + originalLoops + " loop"+(originalLoops == 1 ? " " : "s ")+"; " +
	    					"some functionality (e.g. visual bridging constraints) may not be available", "Loops", JOptionPane.WARNING_MESSAGE);
	    		}
	    		return;
	    	}
		}
	}

	private boolean tryRemoveBuffer(Digraph<ArrangeableNode> graph, List<ArrangeableNode> loop) {
		ArrangeableNode node;
		for (Iterator<ArrangeableNode> nodeIter = loop.iterator(); nodeIter.hasNext();) {
			node = nodeIter.next();
			assert (node.getUserObject() instanceof Arrangeable);
			if (node.getUserObject() instanceof Arrangeable) {
				if (((Arrangeable)node.getUserObject()).getGuiModelElement().getModelElement() instanceof BoeingBuffer) {
					// Break edges to this buffer
					Collection<NewEdge<ArrangeableNode>> inEdges = Lists.newArrayList(graph.getInEdges(node));
					for (NewEdge<ArrangeableNode> toBufferEdge : inEdges) {
						graph.removeEdge(toBufferEdge);
						logger.debug("Removed edge {}", toBufferEdge);
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryRemoveAnything(Digraph<ArrangeableNode> graph, List<ArrangeableNode> loop) {
		// Only the component's first node is tried; if none of its out-edges ends at another
		// member, nothing is removed and false is returned.
		ArrangeableNode node = loop.get(0);
		Collection<NewEdge<ArrangeableNode>> outEdges = Lists.newArrayList(graph.getOutEdges(node));
		for (NewEdge<ArrangeableNode> outEdge : outEdges) {
			if (loop.contains(outEdge.getSecond())) {
				graph.removeEdge(outEdge);
				logger.debug("Removed edge {}", outEdge);
				return true;
			}
		}
		return false;
	}
}
