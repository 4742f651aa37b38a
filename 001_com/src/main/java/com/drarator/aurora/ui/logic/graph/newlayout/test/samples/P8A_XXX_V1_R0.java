/*
 * Builds one fixed directed graph for the layout code's test samples. addNodes registers nodes by
 * text label, and addEdges joins them, naming each endpoint through getNode with the same label
 * strings. Both methods override hooks of CannedGraph, which decides when they run and how labels
 * map to node objects. Most edges stay inside families that share a label prefix. In a family,
 * numbered steps fan out and merge until they reach the bare prefix node, and some families
 * continue from there along a short chain of milestone labels. Several registered labels get no
 * edge in this class, so the graph also contains isolated vertices.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;

/**
 * Declares no fields of its own. Nodes go into the Digraph handed to each hook, and getNode
 * resolves a label through the base class. Names such as dDiagraph are used as they stand.
 */
public class P8A_XXX_V1_R0 extends CannedGraph {
    /**
     * Registers the vertex set with one addNode call per label. Labels are mostly grouped by
     * prefix, but their order follows neither the numeric suffixes nor the order in which the edge
     * methods use them. Renaming a label here means changing every matching getNode argument in
     * the edge methods too, or those edges will no longer refer to this node.
     */
    @Override
    protected void addNodes(Digraph<ArrangeableNode> dDiagraph) {
        // Numbered steps of the "439A4002-29" family, in mixed order. Their edges in addEdges0
        // lead into the bare "439A4002-29" node and into the milestone chain "Beginning of
        // Electrical", "End of Electrical", "After Electrical".
        addNode(dDiagraph, "439A4002-29-905");
        addNode(dDiagraph, "439A4002-29-906");
        addNode(dDiagraph, "439A4002-29-907");
        addNode(dDiagraph, "439A4002-29-908");
        // "284A1682-8" here and "284A1681-7" a few lines below appear in no edge of this class, so
        // they stay isolated vertices.
        addNode(dDiagraph, "284A1682-8");
        addNode(dDiagraph, "439A4002-29-902");
        addNode(dDiagraph, "439A4002-29-903");
        addNode(dDiagraph, "439A4002-29-904");
        addNode(dDiagraph, "284A1681-7");
        // The "439A4002-28" family. Its first step, 28-901, has the bare "439A4002-29" node as its
        // only predecessor, which makes the two families one connected piece.
        addNode(dDiagraph, "439A4002-28");
        // "E810 Functional Test" appears in no edge of this class.
        addNode(dDiagraph, "E810 Functional Test");
        addNode(dDiagraph, "439A4002-28-901");
        addNode(dDiagraph, "439A4002-28-902");
        addNode(dDiagraph, "439A4002-28-903");
        addNode(dDiagraph, "439A4002-28-904");
        addNode(dDiagraph, "439A4002-29-917");
        addNode(dDiagraph, "439A4002-29-916");
        addNode(dDiagraph, "439A4002-29-914");
        addNode(dDiagraph, "439A4002-29-915");
        addNode(dDiagraph, "439A4002-29-912");
        addNode(dDiagraph, "439A4002-29-913");
        addNode(dDiagraph, "439A4002-29-910");
        addNode(dDiagraph, "439A4002-29-911");
        // The three milestone nodes are registered out of chain order. The edges order them
        // Beginning, End, After.
        addNode(dDiagraph, "End of Electrical");
        addNode(dDiagraph, "After Electrical");
        addNode(dDiagraph, "439A4002-29");
        addNode(dDiagraph, "Beginning of Electrical");
        addNode(dDiagraph, "439A4002-29-920");
        addNode(dDiagraph, "439A4002-29-921");
        addNode(dDiagraph, "439A4002-29-918");
        addNode(dDiagraph, "439A4002-29-919");
        addNode(dDiagraph, "439A4002-29-901");
        addNode(dDiagraph, "439A4002-29-909");
        // The "439A4006-17" family is interleaved with its E830 milestones and the "439A4006-13"
        // nodes those milestones lead to.
        addNode(dDiagraph, "439A4006-17-912");
        addNode(dDiagraph, "439A4006-17-911");
        addNode(dDiagraph, "439A4006-17-905");
        addNode(dDiagraph, "439A4006-17-906");
        addNode(dDiagraph, "439A4006-17-903");
        addNode(dDiagraph, "439A4006-17-904");
        addNode(dDiagraph, "439A4006-13");
        addNode(dDiagraph, "E830 Electrical Start");
        addNode(dDiagraph, "439A4006-17-907");
        addNode(dDiagraph, "439A4006-17-908");
        addNode(dDiagraph, "439A4006-17-901");
        addNode(dDiagraph, "439A4006-17-902");
        addNode(dDiagraph, "E830 Electrical Mid");
        addNode(dDiagraph, "E830 Functional Test");
        addNode(dDiagraph, "439A4006-17-910");
        addNode(dDiagraph, "439A4006-17-909");
        addNode(dDiagraph, "439A4006-13-902");
        addNode(dDiagraph, "439A4006-13-901");
        addNode(dDiagraph, "439A4006-17");
        addNode(dDiagraph, "439A4006-17-913");
        addNode(dDiagraph, "E830 Electrical End");
        // The "439A4006-18" family with the E840 milestones and the "439A4006-58" nodes, in the
        // same arrangement as the E830 group above.
        addNode(dDiagraph, "439A4006-18-909");
        addNode(dDiagraph, "439A4006-18");
        addNode(dDiagraph, "E840 Electrical Mid");
        addNode(dDiagraph, "439A4006-58-902");
        addNode(dDiagraph, "439A4006-18-913");
        addNode(dDiagraph, "E840 Electrical Start");
        addNode(dDiagraph, "E840 Electrical End");
        addNode(dDiagraph, "439A4006-58");
        addNode(dDiagraph, "E840 Functional Test");
        addNode(dDiagraph, "439A4006-18-903");
        addNode(dDiagraph, "439A4006-18-908");
        addNode(dDiagraph, "439A4006-18-901");
        addNode(dDiagraph, "439A4006-18-904");
        addNode(dDiagraph, "439A4006-18-907");
        addNode(dDiagraph, "439A4006-18-911");
        addNode(dDiagraph, "439A4006-18-905");
        addNode(dDiagraph, "439A4006-18-902");
        addNode(dDiagraph, "439A4006-18-912");
        addNode(dDiagraph, "439A4006-58-901");
        addNode(dDiagraph, "439A4006-18-910");
        addNode(dDiagraph, "439A4006-18-906");
        // The "439A4006-16" family, the two E820 milestones and the "439A4006-66" nodes where the
        // two branches of this group meet.
        addNode(dDiagraph, "439A4006-16-902");
        addNode(dDiagraph, "439A4006-16-901");
        addNode(dDiagraph, "439A4006-16-903");
        addNode(dDiagraph, "439A4006-16-909");
        addNode(dDiagraph, "439A4006-16-908");
        addNode(dDiagraph, "439A4006-16-911");
        addNode(dDiagraph, "439A4006-16-910");
        addNode(dDiagraph, "439A4006-16-904");
        addNode(dDiagraph, "439A4006-16-905");
        addNode(dDiagraph, "439A4006-16-906");
        addNode(dDiagraph, "439A4006-16-907");
        addNode(dDiagraph, "439A4006-16");
        addNode(dDiagraph, "E820 Electrical");
        addNode(dDiagraph, "439A4006-66-901");
        addNode(dDiagraph, "439A4006-66-902");
        addNode(dDiagraph, "439A4006-16-912");
        addNode(dDiagraph, "439A4006-16-913");
        addNode(dDiagraph, "439A4006-16-914");
        addNode(dDiagraph, "439A4006-16-915");
        addNode(dDiagraph, "E820 Functional Test");
        addNode(dDiagraph, "439A4006-66");
        // The "413A5001-5" family is mixed with the "288A2870" nodes. Its 909 step sends edges to
        // six of those nodes.
        addNode(dDiagraph, "413A5001-5-911");
        addNode(dDiagraph, "413A5001-5-908");
        addNode(dDiagraph, "413A5001-5-909");
        addNode(dDiagraph, "413A5001-5-907");
        addNode(dDiagraph, "413A5001-5-906");
        addNode(dDiagraph, "413A5001-5-905");
        addNode(dDiagraph, "413A5001-5-904");
        addNode(dDiagraph, "413A5001-5-903");
        addNode(dDiagraph, "288A2870-938P");
        addNode(dDiagraph, "288A2870-934P");
        addNode(dDiagraph, "288A2870-932P");
        addNode(dDiagraph, "288A2870-933P");
        addNode(dDiagraph, "413A5001-5-912");
        addNode(dDiagraph, "288A2870-931P");
        addNode(dDiagraph, "413A5001-5-910");
        addNode(dDiagraph, "413A5001-5");
        addNode(dDiagraph, "413A5001-5-902");
        addNode(dDiagraph, "413A5001-5-901");
        // "288A2870-4" appears in no edge of this class, unlike its sibling "288A2870" nodes.
        addNode(dDiagraph, "288A2870-4");
        addNode(dDiagraph, "288A2870-940Test");
        addNode(dDiagraph, "288A2870-936P");
        addNode(dDiagraph, "288A2870-937P");
        addNode(dDiagraph, "288A2870-940H");
        addNode(dDiagraph, "288A2870-935P");
        // The "439A4006-60" family. The 60-903 label registered among them has no edges here.
        addNode(dDiagraph, "439A4006-60-909");
        addNode(dDiagraph, "439A4006-60-908");
        addNode(dDiagraph, "439A4006-60-907");
        addNode(dDiagraph, "439A4006-60-906");
        addNode(dDiagraph, "439A4006-60-904");
        addNode(dDiagraph, "439A4006-60-905");
        addNode(dDiagraph, "439A4006-60-902");
        addNode(dDiagraph, "439A4006-60-903");
        addNode(dDiagraph, "439A4006-60-913");
        addNode(dDiagraph, "439A4006-60-912");
        addNode(dDiagraph, "439A4006-60-911");
        addNode(dDiagraph, "439A4006-60-910");
        addNode(dDiagraph, "439A4006-60-914");
        addNode(dDiagraph, "439A4006-60-917");
        // The "288A2860" labels, this one and the block below, are scattered among the 60 and 59
        // labels, and no edge in this class touches any of them.
        addNode(dDiagraph, "288A2860-944P");
        addNode(dDiagraph, "439A4006-60-915");
        addNode(dDiagraph, "439A4006-60-918");
        addNode(dDiagraph, "439A4006-60");
        addNode(dDiagraph, "439A4006-60-916");
        addNode(dDiagraph, "439A4006-60-919");
        addNode(dDiagraph, "439A4006-59-901");
        // The bare "439A4006-59" node has no edges here, although 59-901 and 59-902 do.
        addNode(dDiagraph, "439A4006-59");
        addNode(dDiagraph, "439A4006-60-901");
        addNode(dDiagraph, "E860 Electrical");
        addNode(dDiagraph, "288A2860-942P");
        addNode(dDiagraph, "288A2860-941P");
        addNode(dDiagraph, "288A2860-940H");
        addNode(dDiagraph, "288A2860-4");
        addNode(dDiagraph, "288A2860-948P");
        addNode(dDiagraph, "288A2860-943P");
        addNode(dDiagraph, "288A2860-946P");
        addNode(dDiagraph, "439A4006-59-902");
        addNode(dDiagraph, "288A2860-947P");
        addNode(dDiagraph, "288A2860-945P");
        // The "439A4004-19" family. The 17-901 label registered among them is the merge point for
        // four of the "288A2101" P nodes.
        addNode(dDiagraph, "439A4004-19-908");
        addNode(dDiagraph, "439A4004-19-909");
        addNode(dDiagraph, "439A4004-19-910");
        addNode(dDiagraph, "439A4004-19-911");
        addNode(dDiagraph, "439A4004-19-905");
        addNode(dDiagraph, "439A4004-19-904");
        addNode(dDiagraph, "439A4004-19-907");
        addNode(dDiagraph, "439A4004-19-906");
        addNode(dDiagraph, "439A4004-19-916");
        addNode(dDiagraph, "439A4004-19-917");
        addNode(dDiagraph, "439A4004-19");
        addNode(dDiagraph, "439A4004-17-901");
        addNode(dDiagraph, "439A4004-19-912");
        addNode(dDiagraph, "439A4004-19-913");
        addNode(dDiagraph, "439A4004-19-914");
        addNode(dDiagraph, "439A4004-19-915");
        addNode(dDiagraph, "439A4004-19-901");
        addNode(dDiagraph, "439A4004-19-902");
        addNode(dDiagraph, "439A4004-19-903");
        // The "288A2101" nodes. Labels with a trailing P, H, CLOSE, PREP and BENCH form a small
        // pipeline that the bare "439A4004-19" node feeds.
        addNode(dDiagraph, "288A2101-969H");
        addNode(dDiagraph, "288A2101-968H");
        addNode(dDiagraph, "288A2101-967H");
        addNode(dDiagraph, "288A2101-962H");
        addNode(dDiagraph, "288A2101-963H");
        addNode(dDiagraph, "288A2101-4");
        addNode(dDiagraph, "288A2101-969CLOSE");
        addNode(dDiagraph, "288A2101-967P");
        addNode(dDiagraph, "288A2101-966H");
        addNode(dDiagraph, "288A2101-961H");
        addNode(dDiagraph, "288A2101-966P");
        addNode(dDiagraph, "288A2101-961P");
        addNode(dDiagraph, "288A2101-961-PREP");
        addNode(dDiagraph, "288A2101-965H");
        addNode(dDiagraph, "288A2101-964H");
        addNode(dDiagraph, "288A2101-965P");
        addNode(dDiagraph, "288A2101-964P");
        addNode(dDiagraph, "439A4004-17-904");
        addNode(dDiagraph, "439A4004-17");
        addNode(dDiagraph, "439A4004-17-902");
        addNode(dDiagraph, "439A4004-17-903");
        addNode(dDiagraph, "288A2101-963P");
        addNode(dDiagraph, "288A2101-962P");
        // "E101 subassembly" has no predecessor here. Its only edges go to 19-910 and 19-911.
        addNode(dDiagraph, "E101 subassembly");
        addNode(dDiagraph, "288A2101-961BENCH");
        // The "288A2102" nodes repeat the "288A2101" pipeline and are interleaved with the
        // "439A4004-18" and "439A4004-20" labels.
        addNode(dDiagraph, "288A2102-969H");
        addNode(dDiagraph, "439A4004-18");
        addNode(dDiagraph, "288A2102-966H");
        addNode(dDiagraph, "288A2102-967P");
        addNode(dDiagraph, "288A2102-969CLOSE");
        addNode(dDiagraph, "288A2102-4");
        addNode(dDiagraph, "288A2102-963H");
        addNode(dDiagraph, "288A2102-962H");
        addNode(dDiagraph, "288A2102-967H");
        addNode(dDiagraph, "288A2102-968H");
        addNode(dDiagraph, "288A2102-965P");
        addNode(dDiagraph, "288A2102-964P");
        addNode(dDiagraph, "288A2102-965H");
        addNode(dDiagraph, "288A2102-964H");
        // This label is a second target next to "439A4004-18". The edges in addEdges2 give it the
        // same neighbours as that node.
        addNode(dDiagraph, "439A4004-18_****");
        addNode(dDiagraph, "288A2102-961P");
        addNode(dDiagraph, "288A2102-961-PREP");
        // The "439A4004-20" steps begin here, with the "786A7407-605" pair and more "288A2102"
        // labels mixed in.
        addNode(dDiagraph, "439A4004-20-915");
        addNode(dDiagraph, "439A4004-20-912");
        addNode(dDiagraph, "786A7407-605-901");
        addNode(dDiagraph, "288A2102-961BENCH");
        addNode(dDiagraph, "288A2102-961H");
        addNode(dDiagraph, "288A2102-966P");
        addNode(dDiagraph, "439A4004-18-902");
        addNode(dDiagraph, "786A7407-605");
        addNode(dDiagraph, "288A2102-963P");
        addNode(dDiagraph, "288A2102-962P");
        addNode(dDiagraph, "439A4004-20-916");
        addNode(dDiagraph, "439A4004-18-903");
        addNode(dDiagraph, "439A4004-18-904");
        addNode(dDiagraph, "439A4004-18-901");
        addNode(dDiagraph, "439A4004-20-903");
        addNode(dDiagraph, "439A4004-20-904");
        addNode(dDiagraph, "439A4004-20-907");
        addNode(dDiagraph, "439A4004-20-909");
        addNode(dDiagraph, "439A4004-20-901");
        addNode(dDiagraph, "439A4004-20-902");
        addNode(dDiagraph, "439A4004-20-910");
        addNode(dDiagraph, "439A4004-20-913");
        addNode(dDiagraph, "439A4004-20-905");
        addNode(dDiagraph, "439A4004-20-906");
        addNode(dDiagraph, "439A4004-20-914");
        addNode(dDiagraph, "439A4004-20-917");
        addNode(dDiagraph, "439A4004-20-908");
        addNode(dDiagraph, "439A4004-20-911");
    }

    /**
     * First quarter of the edge list, called first by addEdges. It covers the 439A4002 families
     * with their milestones, the E830 and E840 groups, and the start of the E820 group. A family
     * can run past the end of one helper, as the E820 chain continues at the top of addEdges1.
     */
    protected void addEdges0(Digraph<ArrangeableNode> dDiagraph) {
        // 29-904 has no predecessor here and fans out to five siblings: 905, 906, 907, 908 and
        // 909. 906 also collects 901 and 903, then fans out to 910, 912 and 914.
        dDiagraph.addEdge(getNode("439A4002-29-904"), getNode("439A4002-29-905"));
        dDiagraph.addEdge(getNode("439A4002-29-905"), getNode("439A4002-29-910"));
        dDiagraph.addEdge(getNode("439A4002-29-901"), getNode("439A4002-29-906"));
        dDiagraph.addEdge(getNode("439A4002-29-903"), getNode("439A4002-29-906"));
        dDiagraph.addEdge(getNode("439A4002-29-904"), getNode("439A4002-29-906"));
        dDiagraph.addEdge(getNode("439A4002-29-906"), getNode("439A4002-29-910"));
        dDiagraph.addEdge(getNode("439A4002-29-906"), getNode("439A4002-29-912"));
        dDiagraph.addEdge(getNode("439A4002-29-906"), getNode("439A4002-29-914"));
        dDiagraph.addEdge(getNode("439A4002-29-904"), getNode("439A4002-29-907"));
        dDiagraph.addEdge(getNode("439A4002-29-907"), getNode("439A4002-29-911"));
        dDiagraph.addEdge(getNode("439A4002-29-904"), getNode("439A4002-29-908"));
        // 908 goes straight to the bare "439A4002-29" node and skips every other step.
        dDiagraph.addEdge(getNode("439A4002-29-908"), getNode("439A4002-29"));
        dDiagraph.addEdge(getNode("439A4002-29-902"), getNode("439A4002-29-917"));
        dDiagraph.addEdge(getNode("439A4002-29-904"), getNode("439A4002-29-909"));
        // The 28 family reads 902, 903, 904 and then the bare "439A4002-28". 28-901 joins at 904
        // and also points directly at "After Electrical".
        dDiagraph.addEdge(getNode("439A4002-28-904"), getNode("439A4002-28"));
        dDiagraph.addEdge(getNode("439A4002-28-901"), getNode("After Electrical"));
        dDiagraph.addEdge(getNode("439A4002-28-901"), getNode("439A4002-28-904"));
        dDiagraph.addEdge(getNode("439A4002-29"), getNode("439A4002-28-901"));
        dDiagraph.addEdge(getNode("439A4002-28-902"), getNode("439A4002-28-903"));
        dDiagraph.addEdge(getNode("439A4002-28-903"), getNode("439A4002-28-904"));
        // 917 and 916 each have two successors: "Beginning of Electrical" and the bare
        // "439A4002-29". 918 does the same further down. So the bare node and the milestone chain
        // are separate sinks of the same steps.
        dDiagraph.addEdge(getNode("439A4002-29-917"), getNode("Beginning of Electrical"));
        dDiagraph.addEdge(getNode("439A4002-29-917"), getNode("439A4002-29"));
        dDiagraph.addEdge(getNode("439A4002-29-911"), getNode("439A4002-29-917"));
        dDiagraph.addEdge(getNode("439A4002-29-916"), getNode("Beginning of Electrical"));
        dDiagraph.addEdge(getNode("439A4002-29-916"), getNode("439A4002-29"));
        // The chain 909, 914, 915, 916 runs in parallel with 912, 913, 918. 910 also feeds 918, so
        // 918 has two predecessors.
        dDiagraph.addEdge(getNode("439A4002-29-915"), getNode("439A4002-29-916"));
        dDiagraph.addEdge(getNode("439A4002-29-914"), getNode("439A4002-29-915"));
        dDiagraph.addEdge(getNode("439A4002-29-909"), getNode("439A4002-29-914"));
        dDiagraph.addEdge(getNode("439A4002-29-912"), getNode("439A4002-29-913"));
        dDiagraph.addEdge(getNode("439A4002-29-913"), getNode("439A4002-29-918"));
        dDiagraph.addEdge(getNode("439A4002-29-910"), getNode("439A4002-29-918"));
        // The milestone chain runs Beginning, End, After. "After Electrical" therefore has two
        // predecessors: "End of Electrical" and 28-901.
        dDiagraph.addEdge(getNode("End of Electrical"), getNode("After Electrical"));
        // 919, 920 and 921 have no predecessor in this class. Each one feeds both "End of
        // Electrical" and the bare "439A4002-29".
        dDiagraph.addEdge(getNode("439A4002-29-919"), getNode("End of Electrical"));
        dDiagraph.addEdge(getNode("439A4002-29-920"), getNode("End of Electrical"));
        dDiagraph.addEdge(getNode("439A4002-29-921"), getNode("End of Electrical"));
        dDiagraph.addEdge(getNode("Beginning of Electrical"), getNode("End of Electrical"));
        dDiagraph.addEdge(getNode("439A4002-29-918"), getNode("439A4002-29"));
        dDiagraph.addEdge(getNode("439A4002-29-919"), getNode("439A4002-29"));
        dDiagraph.addEdge(getNode("439A4002-29-920"), getNode("439A4002-29"));
        dDiagraph.addEdge(getNode("439A4002-29-921"), getNode("439A4002-29"));
        dDiagraph.addEdge(getNode("439A4002-29-918"), getNode("Beginning of Electrical"));
        // The 17 family splits at 903 into 912 and 904, and 904 splits into 905 and 906. 906
        // starts the chain 907, 908, 909, 910, 911, but those edges are listed out of chain order.
        dDiagraph.addEdge(getNode("439A4006-17-903"), getNode("439A4006-17-912"));
        dDiagraph.addEdge(getNode("439A4006-17-912"), getNode("439A4006-17-913"));
        dDiagraph.addEdge(getNode("439A4006-17-910"), getNode("439A4006-17-911"));
        dDiagraph.addEdge(getNode("439A4006-17-911"), getNode("439A4006-17"));
        dDiagraph.addEdge(getNode("439A4006-17-904"), getNode("439A4006-17-905"));
        dDiagraph.addEdge(getNode("439A4006-17-905"), getNode("439A4006-17"));
        dDiagraph.addEdge(getNode("439A4006-17-906"), getNode("439A4006-17-907"));
        dDiagraph.addEdge(getNode("439A4006-17-904"), getNode("439A4006-17-906"));
        dDiagraph.addEdge(getNode("439A4006-17-903"), getNode("439A4006-17-904"));
        // This edge comes before the edges that lead to 13-902, so the order of calls here does
        // not follow path order.
        dDiagraph.addEdge(getNode("439A4006-13-902"), getNode("439A4006-13"));
        // A single chain of seven edges: "439A4006-17", E830 Start, Mid, End, Functional Test,
        // 13-901, 13-902 and then the bare "439A4006-13".
        dDiagraph.addEdge(getNode("439A4006-17"), getNode("E830 Electrical Start"));
        dDiagraph.addEdge(getNode("E830 Electrical Start"), getNode("E830 Electrical Mid"));
        dDiagraph.addEdge(getNode("439A4006-17-907"), getNode("439A4006-17-908"));
        dDiagraph.addEdge(getNode("439A4006-17-908"), getNode("439A4006-17-909"));
        // The bare "439A4006-17" ends up with five predecessors: 901, 902, 905, 911 and 913.
        dDiagraph.addEdge(getNode("439A4006-17-901"), getNode("439A4006-17"));
        dDiagraph.addEdge(getNode("439A4006-17-902"), getNode("439A4006-17"));
        dDiagraph.addEdge(getNode("E830 Electrical Mid"), getNode("E830 Electrical End"));
        dDiagraph.addEdge(getNode("E830 Electrical End"), getNode("E830 Functional Test"));
        dDiagraph.addEdge(getNode("E830 Functional Test"), getNode("439A4006-13-901"));
        dDiagraph.addEdge(getNode("439A4006-17-909"), getNode("439A4006-17-910"));
        dDiagraph.addEdge(getNode("439A4006-13-901"), getNode("439A4006-13-902"));
        dDiagraph.addEdge(getNode("439A4006-17-913"), getNode("439A4006-17"));
        // The 18 family repeats the 17 family suffix for suffix. 903 splits into 904 and 912, 904
        // into 905 and 906, the chain runs from 906 to 911, and 912 leads to 913. Predecessors
        // 901, 902, 905, 911 and 913 feed the bare "439A4006-18".
        dDiagraph.addEdge(getNode("439A4006-18-908"), getNode("439A4006-18-909"));
        dDiagraph.addEdge(getNode("439A4006-18-909"), getNode("439A4006-18-910"));
        // Same shape as the E830 chain: "439A4006-18", E840 Start, Mid, End, Functional Test,
        // 58-901, 58-902, "439A4006-58".
        dDiagraph.addEdge(getNode("439A4006-18"), getNode("E840 Electrical Start"));
        dDiagraph.addEdge(getNode("439A4006-18-901"), getNode("439A4006-18"));
        dDiagraph.addEdge(getNode("439A4006-18-902"), getNode("439A4006-18"));
        dDiagraph.addEdge(getNode("439A4006-18-905"), getNode("439A4006-18"));
        dDiagraph.addEdge(getNode("439A4006-18-911"), getNode("439A4006-18"));
        dDiagraph.addEdge(getNode("439A4006-18-913"), getNode("439A4006-18"));
        dDiagraph.addEdge(getNode("E840 Electrical Mid"), getNode("E840 Electrical End"));
        dDiagraph.addEdge(getNode("E840 Electrical Start"), getNode("E840 Electrical Mid"));
        dDiagraph.addEdge(getNode("439A4006-58-901"), getNode("439A4006-58-902"));
        dDiagraph.addEdge(getNode("439A4006-58-902"), getNode("439A4006-58"));
        dDiagraph.addEdge(getNode("439A4006-18-912"), getNode("439A4006-18-913"));
        dDiagraph.addEdge(getNode("E840 Electrical End"), getNode("E840 Functional Test"));
        dDiagraph.addEdge(getNode("E840 Functional Test"), getNode("439A4006-58-901"));
        dDiagraph.addEdge(getNode("439A4006-18-903"), getNode("439A4006-18-912"));
        dDiagraph.addEdge(getNode("439A4006-18-903"), getNode("439A4006-18-904"));
        dDiagraph.addEdge(getNode("439A4006-18-907"), getNode("439A4006-18-908"));
        dDiagraph.addEdge(getNode("439A4006-18-904"), getNode("439A4006-18-906"));
        dDiagraph.addEdge(getNode("439A4006-18-904"), getNode("439A4006-18-905"));
        dDiagraph.addEdge(getNode("439A4006-18-906"), getNode("439A4006-18-907"));
        dDiagraph.addEdge(getNode("439A4006-18-910"), getNode("439A4006-18-911"));
        // The 16 family: 901, 902, 903 and 904 all merge at 905, which splits into 906 and 907.
        // These meet again at 909, with 906 going through 908. 910 then splits into 911 and 912.
        dDiagraph.addEdge(getNode("439A4006-16-902"), getNode("439A4006-16-905"));
        dDiagraph.addEdge(getNode("439A4006-16-901"), getNode("439A4006-16-905"));
        dDiagraph.addEdge(getNode("439A4006-16-903"), getNode("439A4006-16-905"));
        dDiagraph.addEdge(getNode("439A4006-16-909"), getNode("439A4006-16-910"));
        dDiagraph.addEdge(getNode("439A4006-16-907"), getNode("439A4006-16-909"));
        dDiagraph.addEdge(getNode("439A4006-16-908"), getNode("439A4006-16-909"));
        dDiagraph.addEdge(getNode("439A4006-16-906"), getNode("439A4006-16-908"));
        dDiagraph.addEdge(getNode("439A4006-16-910"), getNode("439A4006-16-911"));
        dDiagraph.addEdge(getNode("439A4006-16-910"), getNode("439A4006-16-912"));
        dDiagraph.addEdge(getNode("439A4006-16-904"), getNode("439A4006-16-905"));
        // 904 also opens a side branch through 913. It continues in addEdges1 to 915 and then into
        // "439A4006-66-902".
        dDiagraph.addEdge(getNode("439A4006-16-904"), getNode("439A4006-16-913"));
        dDiagraph.addEdge(getNode("439A4006-16-905"), getNode("439A4006-16-906"));
        dDiagraph.addEdge(getNode("439A4006-16-905"), getNode("439A4006-16-907"));
        // No edge in this class enters the bare "439A4006-16". Its chain through the two E820
        // milestones reaches the numbered 16 steps only where both paths end, at 66-902.
        dDiagraph.addEdge(getNode("439A4006-16"), getNode("E820 Electrical"));
        dDiagraph.addEdge(getNode("E820 Electrical"), getNode("E820 Functional Test"));
    }

    /**
     * Second quarter of the edge list. It finishes the E820 group and covers the "413A5001-5"
     * family with its "288A2870" nodes, the 60 family with E860 and 59, most of the 439A4004-19
     * family, and the start of the "288A2101" links.
     */
    protected void addEdges1(Digraph<ArrangeableNode> dDiagraph) {
        // 66-902 has two predecessors. 66-901 comes from the E820 chain, and 16-915 comes from the
        // 904, 913, 915 branch.
        dDiagraph.addEdge(getNode("439A4006-66-901"), getNode("439A4006-66-902"));
        dDiagraph.addEdge(getNode("E820 Functional Test"), getNode("439A4006-66-901"));
        dDiagraph.addEdge(getNode("439A4006-16-915"), getNode("439A4006-66-902"));
        // These close the 16 side branches. Neither 911 nor 914 has a successor, so both are
        // sinks.
        dDiagraph.addEdge(getNode("439A4006-16-912"), getNode("439A4006-16-914"));
        dDiagraph.addEdge(getNode("439A4006-16-913"), getNode("439A4006-16-915"));
        // 902 fans out to seven siblings: 903, 904, 905, 906, 907, 908 and 911. 908 gets no
        // outgoing edge, while the others reach the bare "413A5001-5" directly or through 909, 910
        // or 912.
        dDiagraph.addEdge(getNode("413A5001-5-911"), getNode("413A5001-5-912"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-911"));
        dDiagraph.addEdge(getNode("413A5001-5-901"), getNode("413A5001-5-908"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-908"));
        // 909 is a hub. It has three predecessors (931P, 932P and 904) and seven successors: six
        // "288A2870" P nodes and the bare "413A5001-5".
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("288A2870-935P"));
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("288A2870-937P"));
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("288A2870-936P"));
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("288A2870-933P"));
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("288A2870-938P"));
        dDiagraph.addEdge(getNode("413A5001-5-909"), getNode("288A2870-934P"));
        dDiagraph.addEdge(getNode("288A2870-931P"), getNode("413A5001-5-909"));
        dDiagraph.addEdge(getNode("288A2870-932P"), getNode("413A5001-5-909"));
        dDiagraph.addEdge(getNode("413A5001-5-904"), getNode("413A5001-5-909"));
        dDiagraph.addEdge(getNode("413A5001-5-907"), getNode("413A5001-5-910"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-907"));
        dDiagraph.addEdge(getNode("413A5001-5-906"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-906"));
        dDiagraph.addEdge(getNode("413A5001-5-905"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-905"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-904"));
        dDiagraph.addEdge(getNode("413A5001-5-903"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("413A5001-5-902"), getNode("413A5001-5-903"));
        // The six P nodes that leave 909 all converge on 940H, which then leads to 940Test,
        // forming a wide diamond below 909.
        dDiagraph.addEdge(getNode("288A2870-938P"), getNode("288A2870-940H"));
        dDiagraph.addEdge(getNode("288A2870-934P"), getNode("288A2870-940H"));
        dDiagraph.addEdge(getNode("288A2870-933P"), getNode("288A2870-940H"));
        // With these three, the bare "413A5001-5" has seven predecessors: 909, 906, 905, 903, 912,
        // 910 and 901.
        dDiagraph.addEdge(getNode("413A5001-5-912"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("413A5001-5-910"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("413A5001-5-901"), getNode("413A5001-5"));
        dDiagraph.addEdge(getNode("288A2870-940H"), getNode("288A2870-940Test"));
        dDiagraph.addEdge(getNode("288A2870-936P"), getNode("288A2870-940H"));
        dDiagraph.addEdge(getNode("288A2870-937P"), getNode("288A2870-940H"));
        dDiagraph.addEdge(getNode("288A2870-935P"), getNode("288A2870-940H"));
        // The 60 family: 905 feeds 906, which fans out to 907, 908, 909 and 910, and 904 also
        // feeds 907 and 909. 907 has no successor. 908, 909 and 910 merge at 911.
        dDiagraph.addEdge(getNode("439A4006-60-904"), getNode("439A4006-60-909"));
        dDiagraph.addEdge(getNode("439A4006-60-906"), getNode("439A4006-60-909"));
        dDiagraph.addEdge(getNode("439A4006-60-909"), getNode("439A4006-60-911"));
        dDiagraph.addEdge(getNode("439A4006-60-906"), getNode("439A4006-60-908"));
        dDiagraph.addEdge(getNode("439A4006-60-908"), getNode("439A4006-60-911"));
        dDiagraph.addEdge(getNode("439A4006-60-904"), getNode("439A4006-60-907"));
        dDiagraph.addEdge(getNode("439A4006-60-906"), getNode("439A4006-60-907"));
        dDiagraph.addEdge(getNode("439A4006-60-905"), getNode("439A4006-60-906"));
        dDiagraph.addEdge(getNode("439A4006-60-906"), getNode("439A4006-60-910"));
        // 911 leads to 912, which splits into 913 and 914. 901 also enters 913 and 902 enters 914,
        // then both merge at 915.
        dDiagraph.addEdge(getNode("439A4006-60-902"), getNode("439A4006-60-914"));
        dDiagraph.addEdge(getNode("439A4006-60-913"), getNode("439A4006-60-915"));
        dDiagraph.addEdge(getNode("439A4006-60-901"), getNode("439A4006-60-913"));
        dDiagraph.addEdge(getNode("439A4006-60-912"), getNode("439A4006-60-913"));
        dDiagraph.addEdge(getNode("439A4006-60-912"), getNode("439A4006-60-914"));
        dDiagraph.addEdge(getNode("439A4006-60-911"), getNode("439A4006-60-912"));
        dDiagraph.addEdge(getNode("439A4006-60-910"), getNode("439A4006-60-911"));
        dDiagraph.addEdge(getNode("439A4006-60-914"), getNode("439A4006-60-915"));
        // 915 splits into 916 and 917, which merge at 918, and the family then runs through 919 to
        // the bare "439A4006-60".
        dDiagraph.addEdge(getNode("439A4006-60-917"), getNode("439A4006-60-918"));
        dDiagraph.addEdge(getNode("439A4006-60-915"), getNode("439A4006-60-917"));
        dDiagraph.addEdge(getNode("439A4006-60-915"), getNode("439A4006-60-916"));
        dDiagraph.addEdge(getNode("439A4006-60-916"), getNode("439A4006-60-918"));
        dDiagraph.addEdge(getNode("439A4006-60-918"), getNode("439A4006-60-919"));
        // The chain ends at 59-902 rather than at the bare "439A4006-59", which has no edges.
        dDiagraph.addEdge(getNode("439A4006-60-919"), getNode("439A4006-60"));
        dDiagraph.addEdge(getNode("439A4006-60"), getNode("E860 Electrical"));
        dDiagraph.addEdge(getNode("439A4006-59-901"), getNode("439A4006-59-902"));
        dDiagraph.addEdge(getNode("E860 Electrical"), getNode("439A4006-59-901"));
        // The 19 family: 903 splits into 904 and 905. 905 fans out to 906, 907 and 908, and 901
        // also enters 908. 908 feeds 915 and 916. 906 goes through 909 to 917, and 902 also enters
        // 917.
        dDiagraph.addEdge(getNode("439A4004-19-901"), getNode("439A4004-19-908"));
        dDiagraph.addEdge(getNode("439A4004-19-905"), getNode("439A4004-19-908"));
        dDiagraph.addEdge(getNode("439A4004-19-908"), getNode("439A4004-19-916"));
        dDiagraph.addEdge(getNode("439A4004-19-908"), getNode("439A4004-19-915"));
        dDiagraph.addEdge(getNode("439A4004-19-906"), getNode("439A4004-19-909"));
        dDiagraph.addEdge(getNode("439A4004-19-909"), getNode("439A4004-19-917"));
        dDiagraph.addEdge(getNode("439A4004-19-910"), getNode("439A4004-19-912"));
        dDiagraph.addEdge(getNode("439A4004-19-910"), getNode("439A4004-19-913"));
        // "E101 subassembly" feeds 910 and 911, and each of those feeds both 912 and 913, a full
        // two-by-two crossing. The 912 to 914 edge appears later, in addEdges2.
        dDiagraph.addEdge(getNode("E101 subassembly"), getNode("439A4004-19-910"));
        dDiagraph.addEdge(getNode("439A4004-19-911"), getNode("439A4004-19-912"));
        dDiagraph.addEdge(getNode("439A4004-19-911"), getNode("439A4004-19-913"));
        dDiagraph.addEdge(getNode("E101 subassembly"), getNode("439A4004-19-911"));
        dDiagraph.addEdge(getNode("439A4004-19-903"), getNode("439A4004-19-905"));
        dDiagraph.addEdge(getNode("439A4004-19-905"), getNode("439A4004-19-907"));
        dDiagraph.addEdge(getNode("439A4004-19-905"), getNode("439A4004-19-906"));
        dDiagraph.addEdge(getNode("439A4004-19-903"), getNode("439A4004-19-904"));
        dDiagraph.addEdge(getNode("439A4004-19-907"), getNode("439A4004-19-914"));
        dDiagraph.addEdge(getNode("439A4004-19-907"), getNode("439A4004-19-915"));
        // The bare "439A4004-19" collects five predecessors: 916, 917, 913, 914 and 915.
        dDiagraph.addEdge(getNode("439A4004-19-916"), getNode("439A4004-19"));
        dDiagraph.addEdge(getNode("439A4004-19-902"), getNode("439A4004-19-917"));
        dDiagraph.addEdge(getNode("439A4004-19-917"), getNode("439A4004-19"));
        dDiagraph.addEdge(getNode("439A4004-19-913"), getNode("439A4004-19"));
        dDiagraph.addEdge(getNode("439A4004-19-914"), getNode("439A4004-19"));
        dDiagraph.addEdge(getNode("439A4004-19-915"), getNode("439A4004-19"));
        // The bare node fans out to seven "288A2101" P nodes. 961P and 967P also get a second
        // predecessor from 961-PREP in addEdges2.
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-967P"));
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-966P"));
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-961P"));
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-965P"));
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-964P"));
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-963P"));
        dDiagraph.addEdge(getNode("439A4004-19"), getNode("288A2101-962P"));
        // Four of those P nodes (961P, 962P, 964P and 965P) converge on "439A4004-17-901". It fans
        // back out to four H nodes, one on this line's successor list and three at the top of
        // addEdges2.
        dDiagraph.addEdge(getNode("288A2101-961P"), getNode("439A4004-17-901"));
        dDiagraph.addEdge(getNode("288A2101-962P"), getNode("439A4004-17-901"));
        dDiagraph.addEdge(getNode("288A2101-964P"), getNode("439A4004-17-901"));
        dDiagraph.addEdge(getNode("288A2101-965P"), getNode("439A4004-17-901"));
        dDiagraph.addEdge(getNode("439A4004-17-901"), getNode("288A2101-962H"));
    }

    /**
     * Third quarter of the edge list. It finishes the "288A2101" pipeline into the 439A4004-17
     * nodes and adds one late 19 edge. It then covers the "288A2102" pipeline into the 439A4004-18
     * nodes with the "_****" twin, the "786A7407-605" chain and most of the 20 family.
     */
    protected void addEdges2(Digraph<ArrangeableNode> dDiagraph) {
        dDiagraph.addEdge(getNode("439A4004-17-901"), getNode("288A2101-961H"));
        dDiagraph.addEdge(getNode("439A4004-17-901"), getNode("288A2101-965H"));
        dDiagraph.addEdge(getNode("439A4004-17-901"), getNode("288A2101-964H"));
        // Belongs to the 19 family even though it sits here. When editing a family, search all
        // four helpers.
        dDiagraph.addEdge(getNode("439A4004-19-912"), getNode("439A4004-19-914"));
        // 961H, 962H, 964H, 965H and 967P all enter 967H. 967H and the source 968H then merge at
        // 969H, which splits into 969CLOSE and "439A4004-17-902".
        dDiagraph.addEdge(getNode("288A2101-967H"), getNode("288A2101-969H"));
        dDiagraph.addEdge(getNode("288A2101-968H"), getNode("288A2101-969H"));
        dDiagraph.addEdge(getNode("288A2101-969H"), getNode("288A2101-969CLOSE"));
        dDiagraph.addEdge(getNode("288A2101-969H"), getNode("439A4004-17-902"));
        dDiagraph.addEdge(getNode("288A2101-961H"), getNode("288A2101-967H"));
        dDiagraph.addEdge(getNode("288A2101-962H"), getNode("288A2101-967H"));
        dDiagraph.addEdge(getNode("288A2101-964H"), getNode("288A2101-967H"));
        dDiagraph.addEdge(getNode("288A2101-965H"), getNode("288A2101-967H"));
        dDiagraph.addEdge(getNode("288A2101-967P"), getNode("288A2101-967H"));
        dDiagraph.addEdge(getNode("288A2101-963P"), getNode("288A2101-963H"));
        // "439A4004-17-904" is reached from 963H, from 966H and from 17-903. 17-903 collects the
        // 969CLOSE, "288A2101-4" path and the 969H, 17-902 path. 17-904 then ends at the bare
        // "439A4004-17".
        dDiagraph.addEdge(getNode("288A2101-963H"), getNode("439A4004-17-904"));
        dDiagraph.addEdge(getNode("288A2101-969CLOSE"), getNode("288A2101-4"));
        dDiagraph.addEdge(getNode("288A2101-4"), getNode("439A4004-17-903"));
        dDiagraph.addEdge(getNode("288A2101-961-PREP"), getNode("288A2101-967P"));
        dDiagraph.addEdge(getNode("288A2101-966P"), getNode("288A2101-966H"));
        dDiagraph.addEdge(getNode("288A2101-966H"), getNode("439A4004-17-904"));
        dDiagraph.addEdge(getNode("288A2101-961-PREP"), getNode("288A2101-961P"));
        // 961BENCH has no predecessor here. It starts the short path BENCH, PREP, and then both
        // 961P and 967P.
        dDiagraph.addEdge(getNode("288A2101-961BENCH"), getNode("288A2101-961-PREP"));
        dDiagraph.addEdge(getNode("439A4004-17-903"), getNode("439A4004-17-904"));
        dDiagraph.addEdge(getNode("439A4004-17-904"), getNode("439A4004-17"));
        dDiagraph.addEdge(getNode("439A4004-17-902"), getNode("439A4004-17-903"));
        // The "288A2102" pipeline repeats the "288A2101" one but ends in the "439A4004-18" steps.
        // 969H leads through 18-902 to 18-903, and 969CLOSE leads through "288A2102-4" to 18-903.
        dDiagraph.addEdge(getNode("288A2102-969H"), getNode("439A4004-18-902"));
        dDiagraph.addEdge(getNode("288A2102-967H"), getNode("288A2102-969H"));
        dDiagraph.addEdge(getNode("288A2102-968H"), getNode("288A2102-969H"));
        dDiagraph.addEdge(getNode("288A2102-969H"), getNode("288A2102-969CLOSE"));
        // "439A4004-18" fans out to seven "288A2102" P nodes, four here and three more a few lines
        // down.
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-961P"));
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-966P"));
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-963P"));
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-962P"));
        // Seven steps of the 20 family feed "439A4004-18": 907, 912, 913, 914, 915, 916 and 917.
        dDiagraph.addEdge(getNode("439A4004-20-907"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-20-912"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-20-913"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-20-914"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-20-915"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-20-916"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-20-917"), getNode("439A4004-18"));
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-967P"));
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-964P"));
        dDiagraph.addEdge(getNode("439A4004-18"), getNode("288A2102-965P"));
        // 966H and 963H both end at 18-904, the same as 18-903 does, so 18-904 has three
        // predecessors.
        dDiagraph.addEdge(getNode("288A2102-966H"), getNode("439A4004-18-904"));
        dDiagraph.addEdge(getNode("288A2102-966P"), getNode("288A2102-966H"));
        dDiagraph.addEdge(getNode("288A2102-961-PREP"), getNode("288A2102-967P"));
        // "439A4004-18_****" gets the same seven P successors as "439A4004-18". Lower down it also
        // gets the same seven 20-family predecessors. For example, 20-912 points at both:
        // "439A4004-18" earlier in this helper, "_****" a little further down.
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-967P"));
        dDiagraph.addEdge(getNode("288A2102-967P"), getNode("288A2102-967H"));
        dDiagraph.addEdge(getNode("288A2102-969CLOSE"), getNode("288A2102-4"));
        dDiagraph.addEdge(getNode("288A2102-4"), getNode("439A4004-18-903"));
        dDiagraph.addEdge(getNode("288A2102-963H"), getNode("439A4004-18-904"));
        dDiagraph.addEdge(getNode("288A2102-963P"), getNode("288A2102-963H"));
        // "439A4004-18-901" plays the role that 17-901 plays on the other side. Its predecessors
        // are 961P, 962P, 964P and 965P, and it fans out to 961H, 962H, 964H and 965H.
        dDiagraph.addEdge(getNode("439A4004-18-901"), getNode("288A2102-962H"));
        dDiagraph.addEdge(getNode("288A2102-962H"), getNode("288A2102-967H"));
        dDiagraph.addEdge(getNode("288A2102-961H"), getNode("288A2102-967H"));
        dDiagraph.addEdge(getNode("288A2102-964H"), getNode("288A2102-967H"));
        dDiagraph.addEdge(getNode("288A2102-965H"), getNode("288A2102-967H"));
        dDiagraph.addEdge(getNode("288A2102-965P"), getNode("439A4004-18-901"));
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-965P"));
        dDiagraph.addEdge(getNode("288A2102-964P"), getNode("439A4004-18-901"));
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-964P"));
        dDiagraph.addEdge(getNode("439A4004-18-901"), getNode("288A2102-965H"));
        dDiagraph.addEdge(getNode("439A4004-18-901"), getNode("288A2102-964H"));
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-961P"));
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-966P"));
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-963P"));
        dDiagraph.addEdge(getNode("439A4004-18_****"), getNode("288A2102-962P"));
        // This block repeats the earlier edges into "439A4004-18", one for one, for the "_****"
        // twin.
        dDiagraph.addEdge(getNode("439A4004-20-907"), getNode("439A4004-18_****"));
        dDiagraph.addEdge(getNode("439A4004-20-912"), getNode("439A4004-18_****"));
        dDiagraph.addEdge(getNode("439A4004-20-913"), getNode("439A4004-18_****"));
        dDiagraph.addEdge(getNode("439A4004-20-914"), getNode("439A4004-18_****"));
        dDiagraph.addEdge(getNode("439A4004-20-915"), getNode("439A4004-18_****"));
        dDiagraph.addEdge(getNode("439A4004-20-916"), getNode("439A4004-18_****"));
        dDiagraph.addEdge(getNode("439A4004-20-917"), getNode("439A4004-18_****"));
        // As on the "288A2101" side, 961-PREP feeds 961P and 967P. Here, though, BENCH has its own
        // predecessor chain: 786A7407-605-901, then 786A7407-605.
        dDiagraph.addEdge(getNode("288A2102-961-PREP"), getNode("288A2102-961P"));
        dDiagraph.addEdge(getNode("288A2102-961P"), getNode("439A4004-18-901"));
        dDiagraph.addEdge(getNode("288A2102-961BENCH"), getNode("288A2102-961-PREP"));
        // The 20 family: 901 feeds 908, 910 and 911. 903 feeds 904 and 905, and 904 also feeds 910
        // and 911. 908 splits into 915 and 916, and 910 and 911 both feed 912 and 913.
        dDiagraph.addEdge(getNode("439A4004-20-908"), getNode("439A4004-20-915"));
        dDiagraph.addEdge(getNode("439A4004-20-910"), getNode("439A4004-20-912"));
        dDiagraph.addEdge(getNode("439A4004-20-911"), getNode("439A4004-20-912"));
        dDiagraph.addEdge(getNode("786A7407-605-901"), getNode("786A7407-605"));
        dDiagraph.addEdge(getNode("786A7407-605"), getNode("288A2102-961BENCH"));
        dDiagraph.addEdge(getNode("439A4004-18-901"), getNode("288A2102-961H"));
        dDiagraph.addEdge(getNode("439A4004-18-902"), getNode("439A4004-18-903"));
        dDiagraph.addEdge(getNode("288A2102-962P"), getNode("439A4004-18-901"));
        dDiagraph.addEdge(getNode("439A4004-20-908"), getNode("439A4004-20-916"));
        dDiagraph.addEdge(getNode("439A4004-18-903"), getNode("439A4004-18-904"));
        dDiagraph.addEdge(getNode("439A4004-20-903"), getNode("439A4004-20-904"));
        dDiagraph.addEdge(getNode("439A4004-20-903"), getNode("439A4004-20-905"));
        dDiagraph.addEdge(getNode("439A4004-20-904"), getNode("439A4004-20-910"));
        dDiagraph.addEdge(getNode("439A4004-20-904"), getNode("439A4004-20-911"));
        // 905 leads to 907 here and to 906 and 908 in addEdges3. 906 runs through 909 to 917,
        // which 902 also enters.
        dDiagraph.addEdge(getNode("439A4004-20-905"), getNode("439A4004-20-907"));
        dDiagraph.addEdge(getNode("439A4004-20-906"), getNode("439A4004-20-909"));
        dDiagraph.addEdge(getNode("439A4004-20-909"), getNode("439A4004-20-917"));
        dDiagraph.addEdge(getNode("439A4004-20-901"), getNode("439A4004-20-910"));
        dDiagraph.addEdge(getNode("439A4004-20-901"), getNode("439A4004-20-911"));
        dDiagraph.addEdge(getNode("439A4004-20-901"), getNode("439A4004-20-908"));
        dDiagraph.addEdge(getNode("439A4004-20-902"), getNode("439A4004-20-917"));
        dDiagraph.addEdge(getNode("439A4004-20-910"), getNode("439A4004-20-913"));
        dDiagraph.addEdge(getNode("439A4004-20-911"), getNode("439A4004-20-913"));
    }

    /**
     * Last three edges, all in the 20 family. They give 905 its other two successors and 911 its
     * third.
     */
    protected void addEdges3(Digraph<ArrangeableNode> dDiagraph) {
        dDiagraph.addEdge(getNode("439A4004-20-905"), getNode("439A4004-20-906"));
        dDiagraph.addEdge(getNode("439A4004-20-905"), getNode("439A4004-20-908"));
        // With this edge 911 has three successors: 912, 913 and 914. Each of those then feeds both
        // "439A4004-18" and its "_****" twin.
        dDiagraph.addEdge(getNode("439A4004-20-911"), getNode("439A4004-20-914"));
    }

    /**
     * Calls the four helpers in a fixed order, so edges reach the graph in the order they are
     * listed. Which edges exist does not depend on how they are split among the helpers. A new
     * edge can go in any helper, but its labels must match ones registered in addNodes.
     */
    @Override
    protected void addEdges(Digraph<ArrangeableNode> dDiagraph) {
        addEdges0(dDiagraph);
        addEdges1(dDiagraph);
        addEdges2(dDiagraph);
        addEdges3(dDiagraph);
    }
}
