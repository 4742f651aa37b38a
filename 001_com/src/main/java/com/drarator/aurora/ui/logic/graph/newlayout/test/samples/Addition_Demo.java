/*
 * Builds one fixed directed graph of 43 nodes, each named by a string id, for layout tests.
 * addNodes registers every node first. addEdges then calls addEdges0 and addEdges1 in turn, and
 * each edge looks up its endpoints by id through getNode, so an id must appear in addNodes before
 * any edge uses it. Many node pairs are joined more than once, both within and across the two edge
 * methods; whether repeats become parallel edges is decided by the Digraph implementation.
 * MS821507 has no incoming edge and MS1416626 no outgoing one, so they are a source and a sink of
 * this graph.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;

public class Addition_Demo extends CannedGraph {
    /**
     * Registers all 43 ids before any edge is made, which the getNode lookups in the edge methods
     * depend on. An id left out here makes getNode return null for it.
     */
    @Override
    protected void addNodes(Digraph<ArrangeableNode> graph) {
        addNode(graph, "MS2781362");
        addNode(graph, "MS2922588");
        addNode(graph, "MS339304");
        addNode(graph, "MS7304119");
        addNode(graph, "MS7062020");
        addNode(graph, "MS9934510");
        addNode(graph, "MS8280938");
        addNode(graph, "MS3408295");
        addNode(graph, "MS8353304");
        addNode(graph, "MS2529579");
        addNode(graph, "MS8771256");
        addNode(graph, "MS6170256");
        addNode(graph, "MS2207259");
        addNode(graph, "MS4040599");
        addNode(graph, "MS9998633");
        addNode(graph, "MS2948810");
        addNode(graph, "MS1416626");
        addNode(graph, "MS7280167");
        addNode(graph, "MS4627510");
        addNode(graph, "MS4217219");
        addNode(graph, "MS6204873");
        addNode(graph, "MS3603457");
        addNode(graph, "MS6133493");
        addNode(graph, "MS3643524");
        addNode(graph, "MS9822086");
        addNode(graph, "MS4227053");
        addNode(graph, "MS3128628");
        addNode(graph, "MS5661490");
        addNode(graph, "MS5098385");
        addNode(graph, "MS3979141");
        addNode(graph, "MS6011523");
        addNode(graph, "MS8153746");
        addNode(graph, "MS6551297");
        addNode(graph, "MS6362995");
        addNode(graph, "MS6353459");
        addNode(graph, "MS369424");
        addNode(graph, "MS821507");
        addNode(graph, "MS4371900");
        addNode(graph, "MS6098280");
        addNode(graph, "MS2595141");
        addNode(graph, "MS9526627");
        addNode(graph, "MS8474701");
        addNode(graph, "MS2625249");
    }

    /**
     * Adds the larger share of the edges. Most are grouped as one node's outgoing edge next to an
     * edge into it. A dense, unspaced run near the end mostly restates pairs already added above.
     */
    protected void addEdges0(Digraph<ArrangeableNode> graph) {
        graph.addEdge(getNode("MS6362995"), getNode("MS2781362"));
        graph.addEdge(getNode("MS2781362"), getNode("MS2595141"));

        // Several middle nodes (MS2922588, MS339304, MS7062020, MS3408295 and others below) each
        // sit on a two-edge path from MS369424 into MS4371900. So MS369424 fans out and MS4371900
        // fans back in.
        graph.addEdge(getNode("MS2922588"), getNode("MS4371900"));
        graph.addEdge(getNode("MS369424"), getNode("MS2922588"));

        graph.addEdge(getNode("MS339304"), getNode("MS4371900"));
        graph.addEdge(getNode("MS369424"), getNode("MS339304"));

        graph.addEdge(getNode("MS7304119"), getNode("MS6011523"));
        graph.addEdge(getNode("MS7304119"), getNode("MS6098280"));

        graph.addEdge(getNode("MS9822086"), getNode("MS7304119"));

        graph.addEdge(getNode("MS7062020"), getNode("MS4371900"));
        graph.addEdge(getNode("MS369424"), getNode("MS7062020"));

        // MS4371900 feeds MS9934510, MS2529579 and MS2948810 here, and two more targets in
        // addEdges1. Each of these paths reaches MS4040599 and then MS1416626, e.g. MS9934510 to
        // MS2207259 to MS4627510 to MS4040599.
        graph.addEdge(getNode("MS4371900"), getNode("MS9934510"));

        graph.addEdge(getNode("MS9934510"), getNode("MS2207259"));

        graph.addEdge(getNode("MS9998633"), getNode("MS9934510"));

        graph.addEdge(getNode("MS9526627"), getNode("MS8280938"));

        graph.addEdge(getNode("MS8280938"), getNode("MS6362995"));

        graph.addEdge(getNode("MS3408295"), getNode("MS4371900"));
        graph.addEdge(getNode("MS369424"), getNode("MS3408295"));

        graph.addEdge(getNode("MS6133493"), getNode("MS8353304"));

        graph.addEdge(getNode("MS7280167"), getNode("MS8353304"));

        graph.addEdge(getNode("MS4217219"), getNode("MS8353304"));

        graph.addEdge(getNode("MS8353304"), getNode("MS6551297"));

        graph.addEdge(getNode("MS4371900"), getNode("MS2529579"));

        graph.addEdge(getNode("MS2529579"), getNode("MS4040599"));

        graph.addEdge(getNode("MS8771256"), getNode("MS6551297"));
        graph.addEdge(getNode("MS369424"), getNode("MS8771256"));

        // MS3603457 reaches MS6170256 directly here, and again through MS8153746 and MS9526627
        // further down, giving paths of different lengths into MS369424.
        graph.addEdge(getNode("MS3603457"), getNode("MS6170256"));

        graph.addEdge(getNode("MS6170256"), getNode("MS369424"));

        graph.addEdge(getNode("MS9526627"), getNode("MS6170256"));

        // Same pair as an earlier call in this method. Later pairs such as MS2529579 to MS4040599
        // and MS9998633 to MS9934510 repeat in the same way.
        graph.addEdge(getNode("MS9934510"), getNode("MS2207259"));

        graph.addEdge(getNode("MS2207259"), getNode("MS4627510"));

        graph.addEdge(getNode("MS2529579"), getNode("MS4040599"));

        // Within this method MS8474701 and MS2625249 only have outgoing edges; their incoming
        // edges from MS4371900 are added in addEdges1.
        graph.addEdge(getNode("MS8474701"), getNode("MS4040599"));

        graph.addEdge(getNode("MS2625249"), getNode("MS4040599"));

        graph.addEdge(getNode("MS2948810"), getNode("MS4040599"));

        graph.addEdge(getNode("MS4627510"), getNode("MS4040599"));

        graph.addEdge(getNode("MS4040599"), getNode("MS1416626"));

        graph.addEdge(getNode("MS369424"), getNode("MS9998633"));

        graph.addEdge(getNode("MS9998633"), getNode("MS9934510"));

        graph.addEdge(getNode("MS4371900"), getNode("MS2948810"));

        graph.addEdge(getNode("MS2948810"), getNode("MS4040599"));

        graph.addEdge(getNode("MS4040599"), getNode("MS1416626"));

        graph.addEdge(getNode("MS3979141"), getNode("MS1416626"));

        graph.addEdge(getNode("MS2595141"), getNode("MS1416626"));

        graph.addEdge(getNode("MS7280167"), getNode("MS8353304"));
        graph.addEdge(getNode("MS369424"), getNode("MS7280167"));

        graph.addEdge(getNode("MS2207259"), getNode("MS4627510"));

        graph.addEdge(getNode("MS4627510"), getNode("MS4040599"));

        graph.addEdge(getNode("MS4217219"), getNode("MS8353304"));
        graph.addEdge(getNode("MS369424"), getNode("MS4217219"));

        graph.addEdge(getNode("MS6011523"), getNode("MS6204873"));

        graph.addEdge(getNode("MS6098280"), getNode("MS6204873"));

        graph.addEdge(getNode("MS6204873"), getNode("MS3979141"));

        graph.addEdge(getNode("MS3603457"), getNode("MS8153746"));

        graph.addEdge(getNode("MS3603457"), getNode("MS6170256"));

        graph.addEdge(getNode("MS3128628"), getNode("MS3603457"));

        graph.addEdge(getNode("MS6133493"), getNode("MS8353304"));
        graph.addEdge(getNode("MS369424"), getNode("MS6133493"));

        graph.addEdge(getNode("MS9526627"), getNode("MS3643524"));

        graph.addEdge(getNode("MS3643524"), getNode("MS6362995"));

        graph.addEdge(getNode("MS9526627"), getNode("MS9822086"));

        graph.addEdge(getNode("MS9822086"), getNode("MS7304119"));

        graph.addEdge(getNode("MS4227053"), getNode("MS4371900"));

        graph.addEdge(getNode("MS3128628"), getNode("MS4227053"));

        graph.addEdge(getNode("MS5098385"), getNode("MS3128628"));

        graph.addEdge(getNode("MS3128628"), getNode("MS3603457"));

        graph.addEdge(getNode("MS3128628"), getNode("MS4227053"));

        // MS6551297 reaches MS4371900 through MS6353459 and MS5661490, so MS8353304 and MS8771256,
        // which both feed MS6551297, also flow into the MS4371900 fan-in.
        graph.addEdge(getNode("MS6353459"), getNode("MS5661490"));

        graph.addEdge(getNode("MS5661490"), getNode("MS4371900"));
        // From here only three pairs are new: MS821507 to MS5098385, MS8153746 to MS9526627 and
        // MS6551297 to MS6353459. The rest, including the whole fan-out from MS369424, restate
        // earlier calls.
        graph.addEdge(getNode("MS821507"), getNode("MS5098385"));
        graph.addEdge(getNode("MS5098385"), getNode("MS3128628"));
        graph.addEdge(getNode("MS6204873"), getNode("MS3979141"));
        graph.addEdge(getNode("MS3979141"), getNode("MS1416626"));
        graph.addEdge(getNode("MS7304119"), getNode("MS6011523"));
        graph.addEdge(getNode("MS6011523"), getNode("MS6204873"));
        graph.addEdge(getNode("MS3603457"), getNode("MS8153746"));
        graph.addEdge(getNode("MS8153746"), getNode("MS9526627"));
        graph.addEdge(getNode("MS8771256"), getNode("MS6551297"));
        graph.addEdge(getNode("MS8353304"), getNode("MS6551297"));
        graph.addEdge(getNode("MS6551297"), getNode("MS6353459"));
        graph.addEdge(getNode("MS3643524"), getNode("MS6362995"));
        graph.addEdge(getNode("MS6362995"), getNode("MS2781362"));
        graph.addEdge(getNode("MS8280938"), getNode("MS6362995"));
        graph.addEdge(getNode("MS6551297"), getNode("MS6353459"));
        graph.addEdge(getNode("MS6353459"), getNode("MS5661490"));
        graph.addEdge(getNode("MS6170256"), getNode("MS369424"));
        graph.addEdge(getNode("MS369424"), getNode("MS8771256"));
        graph.addEdge(getNode("MS369424"), getNode("MS2922588"));
        graph.addEdge(getNode("MS369424"), getNode("MS3408295"));
        graph.addEdge(getNode("MS369424"), getNode("MS339304"));
        graph.addEdge(getNode("MS369424"), getNode("MS7062020"));
        graph.addEdge(getNode("MS369424"), getNode("MS9998633"));
        graph.addEdge(getNode("MS369424"), getNode("MS7280167"));
        graph.addEdge(getNode("MS369424"), getNode("MS4217219"));
        graph.addEdge(getNode("MS369424"), getNode("MS6133493"));
        graph.addEdge(getNode("MS821507"), getNode("MS5098385"));
        graph.addEdge(getNode("MS339304"), getNode("MS4371900"));
        graph.addEdge(getNode("MS7062020"), getNode("MS4371900"));
        graph.addEdge(getNode("MS2922588"), getNode("MS4371900"));
        graph.addEdge(getNode("MS3408295"), getNode("MS4371900"));
    }

    /**
     * Adds the remaining edges, most of them leaving MS4371900 or MS9526627. Like addEdges0, it
     * needs addNodes to have run first. It is the only place where MS4371900 gets its edges to
     * MS2625249 and MS8474701.
     */
    protected void addEdges1(Digraph<ArrangeableNode> graph) {
        graph.addEdge(getNode("MS4371900"), getNode("MS9934510"));
        graph.addEdge(getNode("MS4371900"), getNode("MS2948810"));
        graph.addEdge(getNode("MS4371900"), getNode("MS2529579"));
        graph.addEdge(getNode("MS4371900"), getNode("MS2625249"));
        graph.addEdge(getNode("MS4371900"), getNode("MS8474701"));
        graph.addEdge(getNode("MS5661490"), getNode("MS4371900"));
        graph.addEdge(getNode("MS4227053"), getNode("MS4371900"));
        graph.addEdge(getNode("MS7304119"), getNode("MS6098280"));
        graph.addEdge(getNode("MS6098280"), getNode("MS6204873"));
        graph.addEdge(getNode("MS2781362"), getNode("MS2595141"));
        graph.addEdge(getNode("MS2595141"), getNode("MS1416626"));
        graph.addEdge(getNode("MS8153746"), getNode("MS9526627"));
        graph.addEdge(getNode("MS9526627"), getNode("MS6170256"));
        graph.addEdge(getNode("MS9526627"), getNode("MS3643524"));
        graph.addEdge(getNode("MS9526627"), getNode("MS9822086"));
        graph.addEdge(getNode("MS9526627"), getNode("MS8280938"));
        graph.addEdge(getNode("MS4371900"), getNode("MS8474701"));
        graph.addEdge(getNode("MS8474701"), getNode("MS4040599"));
        graph.addEdge(getNode("MS4371900"), getNode("MS2625249"));
        graph.addEdge(getNode("MS2625249"), getNode("MS4040599"));
    }

    /**
     * Runs addEdges0 before addEdges1, so the graph receives the edge calls in source order across
     * both methods.
     */
    @Override
    protected void addEdges(Digraph<ArrangeableNode> graph) {
        addEdges0(graph);
        addEdges1(graph);
    }
}
