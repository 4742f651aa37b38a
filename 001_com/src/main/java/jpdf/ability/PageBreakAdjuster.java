package jpdf.ability;

/**
 * A component that can move a page break, for example so that a line of text is not cut in half.
 */
public interface PageBreakAdjuster {

    /**
     * Computes how far the candidate page break is to be moved up.
     * @param thePageRowIndex the index of the row of pages.
     * @param thePageBreakOffset the candidate page break offset in the component.
     * @param theScaleFactor the scale factor the component is printed with.
     * @param thePageAvailableHeight the height available on the page.
     * @return the adjustment of the page break offset; 0 keeps the candidate.
     */
    public int adjustCandidatePageBreakOffset(int thePageRowIndex, int thePageBreakOffset,
            float theScaleFactor, int thePageAvailableHeight);
}
