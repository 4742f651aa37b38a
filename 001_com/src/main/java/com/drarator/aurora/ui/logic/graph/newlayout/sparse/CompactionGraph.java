package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.drarator.aurora.ui.logic.graph.newlayout.Layering;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleDigraph;

import java.util.List;

/**
 * A graph of {@code Compactible} objects, used to derive a compacted layout.
 */
public class CompactionGraph extends SimpleDigraph<Compactible>
{
    /**
     * Keeps the insertion order of each layer, which defines the left-to-right chain of edges.
     */
    private final Layering<Compactible> layerLists = new Layering<Compactible>();

    /**
     * Adds this element to the given layer and sets an edge between it and the previous
     * @param node - the {@code Compactible} object to add
     * @param layerIndex - the index of the layer to which to add the object
     */
    public void addToLayer(Compactible node, int layerIndex)
    {
        // The node is added before the edge so the graph already contains both ends when the edge
        // is created.
        addNode(node);
        List<Compactible> layer = layerLists.getLayer(layerIndex);
        // The first node of a layer has no predecessor, so no edge is added for it.
        if ( ! layer.isEmpty())
        {
            // Links only to the current last node, so a layer of a, b, c gets edges a->b and b->c,
            // not a->c.
            Compactible pred = layer.get(layer.size()-1);
            // Skips duplicate edges when the same pair meets again.
            if ( ! hasEdge(pred, node))

                addEdge(pred, node);
        }
        layerLists.add(layerIndex, node);
    }

    public List<Compactible> getOrderedLayer(int layer)
    {
        return layerLists.getLayer(layer);
    }

    public int getLayerCount()
    {
        return layerLists.getLayerCount();
    }
}
