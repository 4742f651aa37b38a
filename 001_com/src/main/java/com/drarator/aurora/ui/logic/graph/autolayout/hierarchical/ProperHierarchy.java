package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;

import java.util.Vector;

public class ProperHierarchy {
	/* Data Structure to store the hierarchy */
	private HierarchicalLayout _layout;
	private Vector<HierarchyLayer> _layers;
	private int _size;
	protected int totalCrossings;
	protected int minTotalCrossings;

	/* Constructor */
	public ProperHierarchy(HierarchicalLayout layout) {
		_layers = new Vector<HierarchyLayer>();
		_layout = layout;
	}
	/** Getter for Layout*/
	public HierarchicalLayout getLayout() {
		return _layout;
	}
	/** Add Node into the Hierarchy*/
	public void addNodeAt(DirectedGraphNode node, int level) {
		// Missing layers up to level are created in order, and each one is linked as the lower
		// layer of the one above it.
		if (level >= _layers.size()) {
			for (int i = _layers.size(); i <= level; i++) {
				HierarchyLayer newLayer = new HierarchyLayer(this, i);
				_layers.add(newLayer);
				if (i - 1 >= 0) {
					HierarchyLayer upperLayer = _layers.get(i - 1);
					upperLayer.setLowerLayer(newLayer);
				}
			}
		}
		_layers.get(level).addNode(node);
	}
	/**
	 * Initialize the Hierarchy with Set Up the Input graph
	 */
	public void init() {
		// The level count is fixed here, so nodes added after init are not counted by
		// getLevelCount.
		_size = _layers.size();
		for (int l = _size - 1; l >= 0; l--)
			_layers.get(l).init();
		// minTotalCrossings starts at the initial count, so best is only replaced by a strictly
		// smaller count.
		if (_layout.isTrackMinCrossings()) {
			totalCrossings = getTotalNumberOfCrossings();
			minTotalCrossings = totalCrossings;
		}
	}
	/**
	* Ensure No Vertical Overlap on every layer
	* @return the largest value returned by the layers
	*/
	public double ensureNoVerticalOverlap() {
		double max = 0.0;
		for (HierarchyLayer layer: _layers)
			max = Math.max(max, layer.ensureNoVerticalOverlap());
		return max;
	}
	/**
	 * Reinitialization
	 */
	protected void reinit() {
		for (int l = _size - 1; l >= 0; l--)
			_layers.get(l).reinit();
	}
	/** Current Crossings in condition*/
	public int getTotalNumberOfCrossings() {
		int ncr = 0;
		// There are size minus 1 layer pairs, and each layer holds the crossings between itself
		// and the layer below.
		for (int l = _layers.size() - 2; l >= 0; l--) {
			ncr += _layout.isTrackMinCrossings()? _layers.get(l).crossings: _layers.get(l).getNumberOfCrossingsBarth();
		}
		return ncr;
	}
	/** Getters **/
	public int getLevelCount()
	{
		return _size;
	}
	public HierarchyLayer getLayerAt(int level)
	{
		return _layers.get(level);
	}
	/** Row ordering in layer <i>l</i> according to their adjacent vertices */
	public boolean rowOrdering(int l) {
		return _layers.get(l).rowOrdering();
	}
	/** Column ordering in layer <i>l</i> according to their adjacent vertices */
	public boolean colOrdering(int l) {
		return _layers.get(l).colOrdering();
	}
	/** Row Reverse Sorting */
	public boolean rowReversion(int l) {
		return _layers.get(l).rowReversion();
	}
	/** Col Reverse Sorting */
	public boolean colReversion(int l) {
		return _layers.get(l).colReversion();
	}
	/*Assign X Position of every nodes */
	public void assignInitXPosition() {
		for (int l = getLevelCount() - 1; l >= 0; l--)
			_layers.get(l).assignInitXPosition();
	}
	/* Assign Y Position of every nodes */
	public void assignInitYPosition() {
		for (int l = getLevelCount() - 1; l >= 0; l--)
			_layers.get(l).assignInitYPosition();
	}
	//changing X-Position of nodes at level below when current level change X position
	public void changeLowerXPosition(int l) {
		_layers.get(l).changeLowerXPosition();
	}
	//changing X-Position of nodes at level below when current level change Y position
	public void changeLowerYPosition(int l) {
		_layers.get(l).changeLowerYPosition();
	}
	/** Change X Position of the nodes in layer <i>l</i> */
	public void changeXPosition(int l) {
		_layers.get(l).changeXPosition();
	}
	/** Change Y Position of the nodes in layer <i>l</i> */
	public void changeYPosition(int l) {
		_layers.get(l).changeYPositon();
	}	
	/**
	 * Transposition on each Layer
	 * @return whether any layer reported an improvement
	 */
	public boolean transpose() {
		boolean best = false;
		for (int l = 0; l < getLevelCount(); l++)
			best |= _layers.get(l).transpose();
		return best;
	}
	/** Get GraphNodeSizeRuler from its Outer Class - HierarchicalLayout*/
	protected GraphNodeSizeRuler getGraphNodeSizeRuler() {
		return _layout.getGraphNodeSizeRuler();
	}
	/******** Tracking Total CrossingsNo ********/
	//Tracking Total Crossings Number and preserve the best one
	protected void updateTotalCrossings(int x) {
		totalCrossings = x;
		// Only a strict improvement takes a snapshot, so ties keep the earlier best.
		if (totalCrossings < minTotalCrossings) { 
			minTotalCrossings = totalCrossings;
			best = new ProperHierarchy(_layout);
			copyInto(best);
		}
	}
	/** Copy the current graph into another ProperHierarchy instance */
	protected void copyInto(ProperHierarchy copy) {
		// The layers are copied into new objects and their lower-layer links are rebuilt, so later
		// sweeps on this hierarchy do not change the snapshot.
		copy._layers = new Vector<HierarchyLayer>();
		for (int i = 0; i < _layers.size(); i++) {
			HierarchyLayer layerCopy = new HierarchyLayer(copy, i);
			_layers.get(i).copyInto(layerCopy);
			copy._layers.add(layerCopy);
			if (i > 0)
				copy._layers.get(i- 1).setLowerLayer(layerCopy);
		}
		copy._size = _size;
		copy.totalCrossings = totalCrossings;
		copy.minTotalCrossings = minTotalCrossings;
	}
	
	/******* Declare Best Hierarchy **********/
	protected ProperHierarchy best = this;
}
