/*
 * Swing layout manager that stacks visible components from top to bottom and starts a new column
 * to the right when the next component would exceed the container's inner height. layoutContainer
 * sizes each component to its preferred size, groups the components into columns and hands each
 * column to moveComponents. moveComponents applies the vertical alignment to the column as a whole
 * and the horizontal alignment to each component within the column width. preferredLayoutSize and
 * minimumLayoutSize share getCoreSize through a Sizer and measure a single column without
 * wrapping. Optional justification gives every component one common width.
 */
package com.drarator.aurora.ui.view.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
    public enum VAlignment {NORTH, SOUTH, CENTER};
    public enum HAlignment {EAST, WEST, CENTER};

    /**
     * When true, layoutContainer gives every visible component the widest preferred width, widened
     * further to the container's inner width.
     */
    protected boolean _justify = false;
    VAlignment _vAlign;
    HAlignment _hAlign;
    /**
     * Horizontal gap between columns and at the left and right edges.
     */
    int _hGap;
    /**
     * Vertical gap between stacked components and at the top and bottom edges.
     */
    int _vGap;

    public VerticalFlowLayout() {
        this(VAlignment.CENTER, HAlignment.CENTER, 5, 5);
    }

    public VerticalFlowLayout(final VAlignment vAlign) {
        this(vAlign, HAlignment.CENTER, 5, 5);
    }

    public VerticalFlowLayout(final VAlignment vAlign, final HAlignment hAlign) {
        this(vAlign, hAlign, 5, 5);
    }

    public VerticalFlowLayout(final VAlignment vAlign, final HAlignment hAlign, final int hgap, final int vgap) {
        this._hGap = hgap;
        this._vGap = vgap;
        setVerticalAlignment(vAlign);
        setHorizontalAlignment(hAlign);
    }

    public void setJustified(final boolean justify) {
        _justify = justify;
    }

    public VAlignment getVerticalAlignment() {
        return _vAlign;
    }

    public void setVerticalAlignment(final VAlignment align) {
        _vAlign = align;
    }

    public HAlignment getHorizontalAlignment() {
        return _hAlign;
    }

    public void setHorizontalAlignment(final HAlignment align) {
        _hAlign = align;
    }

    public int getHgap() {
        return _hGap;
    }

    public void setHgap(final int hgap) {
        _hGap = hgap;
    }

    public int getVgap() {
        return _vGap;
    }

    public void setVgap(final int vgap) {
        _vGap = vgap;
    }

    /**
     * No per-component state is kept; every pass reads the container's current components.
     */
    @Override
    public void addLayoutComponent(final String name, final Component comp) {
    }

    @Override
    public void removeLayoutComponent(final Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(final Container target) {
        return layoutSize(target, new PreferredSize());
    }

    @Override
    public Dimension minimumLayoutSize(final Container target) {
        return layoutSize(target, new MinimumSize());
    }

    /**
     * Adds insets plus one gap on each side to the core size. Example: a core of 100x55 with no
     * insets and both gaps 5 gives 110x65. The tree lock keeps the component list stable while it
     * is measured.
     */
    public Dimension layoutSize(final Container target, final Sizer sizer) {
        synchronized (target.getTreeLock()) {
            final Dimension dim = getCoreSize(target, sizer);
            final Insets insets = target.getInsets();
            dim.width += insets.left + insets.right + _hGap * 2;
            dim.height += insets.top + insets.bottom + _vGap * 2;
            return dim;
        }
    }

    //returns dim of only the component rect, not borders and gaps
    protected Dimension getCoreSize(final Container target, final Sizer sizer) {
        // Height sums the visible heights with one vertical gap between neighbours, and width is
        // the widest. Example: heights 20 and 30 with vgap 5 give 55. An empty or all-hidden
        // container yields 0x0.
        final Dimension dim = new Dimension(0, 0);

        boolean firstVisibleComponent = true;

        for (final Component currComponent : target.getComponents()) {
            if (currComponent.isVisible()) {
                final Dimension d = sizer.getSize(currComponent);
                dim.width = Math.max(dim.width, d.width);

                if (firstVisibleComponent) {
                    firstVisibleComponent = false;
                } else {
                    dim.height += _vGap;
                }

                dim.height += d.height;
            }
        }

        // Before the container has been sized its width is 0, so the max keeps the widest
        // component width.
        if (_justify) {
            final Insets insets = target.getInsets();
            //widen to the target's width available inside insets and gaps
            dim.width = Math.max(dim.width, target.getWidth() - insets.left - insets.right - 2 * _hGap);
        }

        return dim;
    }

    @Override
    public void layoutContainer(final Container target) {
        synchronized (target.getTreeLock()) {
            final Insets insets = target.getInsets();
            // Inner height available to one column; every column starts one vgap below the top
            // inset.
            final int maxHeight = target.getHeight() - (insets.top + insets.bottom + _vGap * 2);
            final int numMembers = target.getComponentCount();

            int x = insets.left + _hGap;
            // y is the height used so far in the current column, columnWidth is its widest member
            // and start is the index of its first component.
            int y = 0;
            int columnWidth = 0;

            int start = 0;

            // Computed once before the loop so that justification applies one width to all
            // components.
            final Dimension corePrefSize = getCoreSize(target, new PreferredSize());

            for (int i = 0; i < numMembers; ++i) {
                final Component component = target.getComponent(i);
                if (component.isVisible()) {
                    final Dimension d = component.getPreferredSize();
                    if (_justify) {
                        d.width = corePrefSize.width;
                    }
                    // Components are sized here and positioned later by moveComponents, which
                    // reads getWidth and getHeight, so this step must come first.
                    component.setSize(d.width, d.height);

                    //start a new column if the element does not fit vertically
                    if (y != 0 && (y + d.height) > maxHeight) {
                        // The y != 0 test keeps a component taller than maxHeight in an otherwise
                        // empty column. Example: maxHeight 50, vgap 5, heights 20, 20, 20: y
                        // becomes 20, then 45. The third gives 65 > 50, so components 0 and 1 are
                        // placed with 5 spare pixels, and the third opens a column at x + hgap +
                        // columnWidth.
                        moveComponents(target, x, insets.top + this._vGap,
                                columnWidth, maxHeight - y, start, i);
                        x += this._hGap + columnWidth;
                        y = d.height;
                        columnWidth = d.width;
                        start = i;
                    } else {
                        if (y > 0) {
                            y += this._vGap;
                        }

                        y += d.height;
                        columnWidth = Math.max(columnWidth, d.width);
                    }
                }
            }
            // Places the last column, whose range runs to the end of the component list.
            moveComponents(target, x, insets.top + this._vGap, columnWidth, maxHeight - y, start, numMembers);
        }
    }


    /**
     * height is the spare space below the column, not its total height, and rowStart to rowEnd is
     * a half-open index range.
     */
    protected void moveComponents(
            final Container target,
            final int x, int y, final int width, final int height, final int rowStart, final int rowEnd) {
        synchronized (target.getTreeLock()) {
            // SOUTH moves the whole column down by all the spare space and CENTER by half of it;
            // for example, 10 spare pixels move a centred column down 5.
            switch (_vAlign) {
                case NORTH:
                    break;
                case SOUTH:
                    y += height;
                    break;
                case CENTER:
                    y += height / 2;
                    break;
            }

            for (int i = rowStart; i < rowEnd; ++i) {
                int drawX = x;
                final Component m = target.getComponent(i);
                // Aligns each component inside the column width; a width of 100 and a 60-pixel
                // component give offsets of 0 for WEST, 40 for EAST and 20 for CENTER.
                switch (_hAlign) {
                    case WEST:
                        break;
                    case EAST:
                        drawX += width - m.getWidth();
                        break;
                    case CENTER:
                        drawX += (width - m.getWidth()) / 2;
                        break;
                }
                // Only visible components advance y, matching how layoutContainer counted heights.
                if (m.isVisible()) {
                    m.setLocation(drawX, y);
                    y += m.getHeight() + this._vGap;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Reports the gaps and vertical alignment only; horizontal alignment and justification are
        // not included.
        String str = "";
        switch (_vAlign) {
            case NORTH:
                str = ",align=north";
                break;
            case SOUTH:
                str = ",align=south";
                break;
            case CENTER:
                str = ",align=center";
                break;
        }
        return getClass().getName() + "[hgap=" + _hGap + ",vgap=" + _vGap + str + "]";
    }

    /**
     * Lets getCoreSize measure with preferred or minimum sizes in the same loop.
     */
    protected interface Sizer {
        Dimension getSize(final Component component);
    }

    protected class PreferredSize implements Sizer {

        public PreferredSize() {
        }

        public Dimension getSize(final Component component) {
            return component.getPreferredSize();
        }
    }

    protected class MinimumSize implements Sizer {
        public MinimumSize() {
        }

        public Dimension getSize(final Component component) {
            return component.getMinimumSize();
        }
    }
}
