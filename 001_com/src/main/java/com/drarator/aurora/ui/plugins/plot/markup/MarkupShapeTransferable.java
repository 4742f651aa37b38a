package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

/**
 * Allows the transferring of markup shapes over clipboards.
 */
public class MarkupShapeTransferable implements Transferable,
        ClipboardOwner {

    /**
     * Holds the shape by reference; the shape is not copied here, so later edits to it show in the
     * clipboard data.
     */
    private final MarkupShapeData _data;

    /**
     * Creates a transferable for the specified markup shape.
     * 
     * @param markupShape The shape from which to create a transferable copy.
     * @param xAxisClass The current x axis class of the shape.
     * @param yAxisClass The current y axis class of the shape.
     */
    public MarkupShapeTransferable(MarkupShape markupShape, Class xAxisClass,
            Class yAxisClass) {
        _data = new MarkupShapeData(markupShape, xAxisClass, yAxisClass);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
            IOException {
        // Only the markup flavor is served; any other flavor, including string flavors, is
        // rejected.
        if (flavor.equals(MarkupShape.DATA_FLAVOR)) {
            return _data;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { MarkupShape.DATA_FLAVOR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return MarkupShape.DATA_FLAVOR.equals(flavor);
    }

    @Override
    public void lostOwnership(Clipboard clipboard,
            Transferable contents) {
    }

    /**
     * Serializable so the shape and axis classes can travel together, letting the paste side check
     * whether the axis types match before reusing the untyped bounds.
     */
    public static class MarkupShapeData implements Serializable {
        private static final long serialVersionUID = 1L;

        public MarkupShape _markupShape;
        public Class _xAxisClass;
        public Class _yAxisClass;

        /**
         * Private so instances come only through the enclosing transferable.
         */
        private MarkupShapeData(MarkupShape markupShape, Class xAxisClass,
                Class yAxisClass) {
            _markupShape = markupShape;
            _xAxisClass = xAxisClass;
            _yAxisClass = yAxisClass;
        }
    }

}
