package com.drarator.aurora.ui.printing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;
import javax.swing.JComponent;

import jpdf.manage.PrintParameterHolder;
import jpdf.printer.GenericComponentPrinter;
import jpdf.utility.PageDecorationPainter;

/**
 * Prints a component with a column header (for example a time axis) above it. The header is
 * printed as the page subheader, cut into the same columns as the component; it appears on the
 * first row of pages, and on every page when the {@link RepeatingXAxis} attribute is TRUE.
 */
public class Component_ColumnHeaderPrinter extends GenericComponentPrinter {

    /**
     * Null means no header is printed.
     */
    private JComponent _subheaderComponent;

    public Component_ColumnHeaderPrinter(Component theComponentToBePrinted, String theTitle) {
        super(theComponentToBePrinted, theTitle);
    }

    public Component_ColumnHeaderPrinter(Component theComponentToBePrinted, String theTitle,
        AttributeSet theAttributeSet) {
        super(theComponentToBePrinted, theTitle, theAttributeSet);
    }

    public Component_ColumnHeaderPrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode) {
        super(theComponentToBePrinted, theTitle, thePrintMode);
    }

    public Component_ColumnHeaderPrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode,
        AttributeSet theAttributeSet) {
        super(theComponentToBePrinted, theTitle, thePrintMode, theAttributeSet);
    }

    /**
     * Sets the column header to print above the component; null prints none. A target component
     * that can paint its own header is told to leave it out.
     */
    public void setSubheaderComponent(JComponent subheaderComponent) {
        _subheaderComponent = subheaderComponent;
        // The page subheader painter is set or cleared together with the header component.
        DECORATION_OPTIONS.pageSubheaderPainter = subheaderComponent == null ? null : new ColumnHeaderPainter();
        if (getTargetComponent() instanceof ColumnHeaderAwareComponent) {
            ((ColumnHeaderAwareComponent)getTargetComponent()).setIncludeColumnHeader(subheaderComponent == null);
        }
    }

    public JComponent getSubheaderComponent() {
        return _subheaderComponent;
    }

    /**
     * Whether the header is printed on the page: always on the first row of pages, on the other
     * rows only with a repeating x axis.
     */
    private boolean isHeaderOnPage(PrintParameterHolder thePrintParamHolder) {
        AttributeSet attributes = getAttributeSet();
        // Without the attribute, or with FALSE, the header goes only on the first row of pages.
        boolean repeating = attributes != null && RepeatingXAxis.TRUE.equals(attributes.get(RepeatingXAxis.class));
        return repeating || thePrintParamHolder.getPageRowNo() <= 1;
    }

    /**
     * Paints the slice of the header above the page's column of the component, at the page's
     * scale.
     */
    private class ColumnHeaderPainter implements PageDecorationPainter {

        @Override
        public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder) {
            if (_subheaderComponent == null || !isHeaderOnPage(thePrintParamHolder)) {
                return 0;
            }
            // Rounding up keeps the scaled header whole. For example, 25 pixels at scale 0.5 is
            // 12.5, which gives 13.
            return (int)Math.ceil(_subheaderComponent.getPreferredSize().height * thePrintParamHolder.scaleFactor);
        }

        @Override
        public int print(Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift,
            PrintParameterHolder thePrintParamHolder) {
            // Pages without a header stop here and paint nothing.
            int height = getRequiredHeight(theAvailableWidth, thePrintParamHolder);
            if (height == 0) {
                return 0;
            }
            float scale = thePrintParamHolder.scaleFactor;
            Dimension headerSize = _subheaderComponent.getPreferredSize();
            // The header may never have been shown, so it is sized to its preferred size and laid
            // out before it is printed.
            if (!headerSize.equals(_subheaderComponent.getSize())) {
                _subheaderComponent.setSize(headerSize);
                _subheaderComponent.doLayout();
            }
            // Each page column shows the part of the header above its part of the component.
            int columnOffset = (int)((thePrintParamHolder.getPageColNo() - 1) * theAvailableWidth / scale);
            // A copy of the graphics keeps the translate, clip and scale away from the caller, and
            // it is disposed in finally.
            Graphics2D g = (Graphics2D)the2DGraphics.create();
            try {
                g.translate(theXShift, theYShift);
                // The clip is set in page units before scaling; the column offset is applied after
                // scaling, in header units.
                g.clipRect(0, 0, theAvailableWidth, height);
                g.scale(scale, scale);
                g.translate(-columnOffset, 0);
                _subheaderComponent.printAll(g);
            } finally {
                g.dispose();
            }
            return height;
        }
    }

    /**
     * Print attribute: whether the column header is printed on every page (TRUE) or only on the
     * first row of pages (FALSE).
     */
    public static final class RepeatingXAxis extends EnumSyntax implements PrintRequestAttribute {
        private static final long serialVersionUID = 1L;

        public static final RepeatingXAxis FALSE = new RepeatingXAxis(0);
        public static final RepeatingXAxis TRUE = new RepeatingXAxis(1);

        private static final RepeatingXAxis[] ENUM_VALUE_TABLE = { FALSE, TRUE };
        private static final String[] ENUM_STRING_TABLE = { "false", "true" };

        private RepeatingXAxis(int value) {
            super(value);
        }

        @Override
        protected EnumSyntax[] getEnumValueTable() {
            // Copies are returned, so callers cannot change the shared tables.
            return ENUM_VALUE_TABLE.clone();
        }

        @Override
        protected String[] getStringTable() {
            return ENUM_STRING_TABLE.clone();
        }

        @Override
        public Class<RepeatingXAxis> getCategory() {
            return RepeatingXAxis.class;
        }

        @Override
        public String getName() {
            // This is the attribute's name in the print request.
            return "repeating-x-axis";
        }
    }
}
