package com.drarator.aurora.ui.view.layout;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for containers laid out with a {@link SpringLayout}.
 */
public class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Arranges the first rows * cols children of the parent, in row-major order, as a grid whose
     * columns are as wide as their widest cell and whose rows are as high as their highest cell.
     * The grid starts at (initialX, initialY); xPad and yPad separate the columns and rows. The
     * parent is sized to fit the grid. Does nothing if the parent does not use a SpringLayout.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
            int yPad) {
        if (!(parent.getLayout() instanceof SpringLayout)) {
            return;
        }
        SpringLayout layout = (SpringLayout)parent.getLayout();
        // Missing children leave the last cells empty; the loops skip any index at or past count.
        // Children beyond rows * cols are not touched.
        int count = Math.min(rows * cols, parent.getComponentCount());

        // Each column starts after the previous one and is as wide as its widest cell.
        Spring x = Spring.constant(initialX);
        for (int col = 0; col < cols; col++) {
            Spring width = Spring.constant(0);
            for (int row = 0; row < rows; row++) {
                int index = row * cols + col;
                if (index < count) {
                    // Spring.max stays linked to the cells' springs, so the column follows later
                    // changes to their widths.
                    width = Spring.max(width, layout.getConstraints(parent.getComponent(index)).getWidth());
                }
            }
            for (int row = 0; row < rows; row++) {
                int index = row * cols + col;
                if (index < count) {
                    SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(index));
                    constraints.setX(x);
                    // Every cell in the column gets the column width, not just the widest cell.
                    constraints.setWidth(width);
                }
            }
            // Example: initialX 5, column widths 40 and 60, xPad 3. The columns start at 5 and 48,
            // and x ends at 111.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        // Each row starts below the previous one and is as high as its highest cell.
        Spring y = Spring.constant(initialY);
        for (int row = 0; row < rows; row++) {
            Spring height = Spring.constant(0);
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                if (index < count) {
                    height = Spring.max(height, layout.getConstraints(parent.getComponent(index)).getHeight());
                }
            }
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                if (index < count) {
                    SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(index));
                    constraints.setY(y);
                    constraints.setHeight(height);
                }
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // The parent ends after the last column and row (minus the trailing padding).
        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        // With the numbers above, the parent's east edge is 111 - 3 = 108.
        parentConstraints.setConstraint(SpringLayout.EAST, Spring.sum(x, Spring.constant(-xPad)));
        parentConstraints.setConstraint(SpringLayout.SOUTH, Spring.sum(y, Spring.constant(-yPad)));
    }
}
