package jpdf.ability;

/**
 * A tree that can move a page break, so that nodes that belong together are printed on one page.
 */
public interface PageBreakAdjusterTree {

    /**
     * Computes how many nodes at the end of the page are to be moved to the next page.
     * @param thePageRowIndex the index of the row of pages.
     * @param theLastPageNodeIndex the index of the last node on the page.
     * @param thePageNodeCount the number of nodes on the page.
     * @param theScaleFactor the scale factor the tree is printed with.
     * @param theEmptySpaceAtBottom the empty space at the bottom of the page.
     * @return the number of nodes to be moved to the next page.
     */
    public int adjustCandidatePageBreakNode(int thePageRowIndex, int theLastPageNodeIndex,
            int thePageNodeCount, float theScaleFactor, int theEmptySpaceAtBottom);
}
