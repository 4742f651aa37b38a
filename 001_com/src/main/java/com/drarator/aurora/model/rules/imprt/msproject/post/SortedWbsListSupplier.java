/*
 * Turns the WBS elements of the data model's first flow into one list in tree order. Each WBS gets
 * a Swing tree node keyed by its id, the parent-child id pairs link those nodes, and the single
 * parentless node is walked depth first, so every parent comes before its children. Any other
 * shape yields an empty list.
 */
package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.util.Pair;
import com.dordelio.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class SortedWbsListSupplier {
    public static List<Wbs> get(SchedulingGuiDataModel dataModel) {

        final FlowWrapper firstFlow = dataModel.getFirstFlowInstance();
        final List<Wbs> wbsList = WbsDataTransformer
                .getAllWbsInFlow(firstFlow);
        final List<Pair<String, String>> parentChildPairs = WbsDataTransformer
                .getWbsParentChildPairs(firstFlow);

        // Without both elements and links no list is built, not even for a lone WBS.
        if (wbsList.isEmpty() || parentChildPairs.isEmpty()) {
            return Collections.emptyList();
        }

        final Map<String, DefaultMutableTreeNode> treeNodeMap = new HashMap<>();

        wbsList.forEach(wbs -> treeNodeMap.put(wbs.getId(), new DefaultMutableTreeNode(wbs)));

        parentChildPairs.forEach(parentChildPair -> {

            final String parentWbsId = parentChildPair.getFirst();
            final String childWbsId = parentChildPair.getSecond();

            // Swing's add detaches the child from any earlier parent, so a child listed under two
            // parents stays only under the last pair processed.
            treeNodeMap.get(parentWbsId).add(treeNodeMap.get(childWbsId));
        });

        final List<DefaultMutableTreeNode> rootWbsNodes = ListUtils.getFilteredList(
                treeNodeMap.values(), node -> node.getLevel() == 0);

        // Several disconnected trees give no single order, so the result is empty.
        if (rootWbsNodes.size() != 1) {
            return Collections.emptyList();
        }

        final List<DefaultMutableTreeNode> wbsNodes = new ArrayList<>();
        collectTreeNodes(rootWbsNodes.get(0), wbsNodes);

        return ListUtils.map(wbsNodes, node -> (Wbs)node.getUserObject());
    }

    /**
     * Pre-order walk: with links A→B, B→C and A→D added in that order, the list becomes A, B, C,
     * D.
     */
    @SuppressWarnings("unchecked")
    private static void collectTreeNodes(DefaultMutableTreeNode node, List<DefaultMutableTreeNode> nodes) {
        nodes.add(node);
        for (int i=0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
            collectTreeNodes(childNode, nodes);
        }
    }

}
