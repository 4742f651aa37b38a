/*
 * Implements a combo-like color picker: the visible display panel shows the current color in a
 * swatch, and the popup is a color grid held in POPUP_COMPONENT. Grid selections come back through
 * the ColorSelectionObserver methods, which route to handleColorSelection to recolor the swatch,
 * close the popup and fire action listeners. Programmatic selectColor and unselectColor also go
 * through the grid. The swatch is the only record of the current value, so getSelectedColor reads
 * it back and a hidden swatch means no color. initialize registers this panel as the grid's
 * observer before the first selection so the display stays in step.
 */
package priritec.gui.component.popup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import priritec.gui.component.select.ColorSelectionGridPanel;

public class ColorSelectionPopupPanel extends AbstractComboPopupPanel implements ColorSelectionGridPanel.ColorSelectionObserver {
    /**
     * Subclasses must call createColorSwatchPanel during construction, since getDisplayColor and
     * setDisplayColor use the swatch without a null check.
     */
    protected abstract static class AbstractColorDisplayPanel extends JPanel {
        private JPanel  colorSwatchPanel = null;

        public AbstractColorDisplayPanel() {
            this(new FlowLayout());
        }

        public AbstractColorDisplayPanel(LayoutManager theLayoutManager) {
            super(theLayoutManager);
            setOpaque(false);
        }

        @Override
        public void setForeground(Color theColor) {
            super.setForeground(theColor);
            if (colorSwatchPanel != null) {
                // The swatch outline follows the panel's foreground; before a swatch exists only
                // the panel itself changes.
                colorSwatchPanel.setBorder(BorderFactory.createLineBorder(theColor));
            }
        }

        protected JPanel createColorSwatchPanel(Dimension thePreferredSize) {
            colorSwatchPanel = new JPanel();
            colorSwatchPanel.setOpaque(true);
            colorSwatchPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

            if (thePreferredSize != null) {
                colorSwatchPanel.setPreferredSize(thePreferredSize);
            }

            return colorSwatchPanel;
        }

        protected JPanel getColorSwatchPanel() {
            return colorSwatchPanel;
        }

        protected Color getDisplayColor() {
            // A hidden swatch stands for no selection, so null is returned rather than the
            // swatch's old background.
            if (!colorSwatchPanel.isVisible()) {
                return null;
            }

            return colorSwatchPanel.getBackground();
        }

        protected void setDisplayColor(Color theColor) {
            if (theColor == null) {
                // Null hides the swatch instead of painting it, and getDisplayColor reads that
                // back as null.
                colorSwatchPanel.setVisible(false);
            } else {
                colorSwatchPanel.setVisible(true);
                colorSwatchPanel.setBackground(theColor);
            }
        }
    }

    protected static class DefaultColorDisplayPanel extends AbstractColorDisplayPanel {
        private static final int        SWATCH_OFFSET = 3;

        public DefaultColorDisplayPanel() {
            super(new BorderLayout());

            // A 3-pixel empty margin on each side keeps the swatch, which fills the BorderLayout
            // center, inset from the panel edge.
            setBorder(BorderFactory.createEmptyBorder(SWATCH_OFFSET, SWATCH_OFFSET, SWATCH_OFFSET, SWATCH_OFFSET));

            add(createColorSwatchPanel(null));
        }
    }

    private static class ColorGridPanel extends ColorSelectionGridPanel {
        private ColorGridPanel() {
            super();
        }

        private ColorGridPanel(Color[] theColorList, int theColCount) {
            super(theColorList, theColCount);
        }

        @Override
        protected void addKeyboardActions(JComponent theTargetComponent) {
            // Overridden so the enclosing panel can call it
            super.addKeyboardActions(theTargetComponent);
        }
    }

    private static class ComponentBackgroundActionListener implements ActionListener {
        private final JComponent        TARGET_COMPONENT;

        private ComponentBackgroundActionListener(JComponent theComponent) {
            TARGET_COMPONENT = theComponent;
        }

        @Override
        public void actionPerformed(ActionEvent theEvent) {
            // The event source must be the popup panel itself, or the cast throws
            // ClassCastException.
            ColorSelectionPopupPanel    thePopupPanel = (ColorSelectionPopupPanel)theEvent.getSource();

            TARGET_COMPONENT.setBackground(thePopupPanel.getSelectedColor());
        }
    }

    private static class ComponentForegroundActionListener implements ActionListener {
        private final JComponent        TARGET_COMPONENT;

        private ComponentForegroundActionListener(JComponent theComponent) {
            TARGET_COMPONENT = theComponent;
        }

        @Override
        public void actionPerformed(ActionEvent theEvent) {
            ColorSelectionPopupPanel    thePopupPanel = (ColorSelectionPopupPanel)theEvent.getSource();

            TARGET_COMPONENT.setForeground(thePopupPanel.getSelectedColor());
        }
    }

    public ColorSelectionPopupPanel() {
        this(new DefaultColorDisplayPanel(), Color.BLACK);
    }

    public ColorSelectionPopupPanel(Color theInitialColor) {
        this(new DefaultColorDisplayPanel(), theInitialColor);
    }

    public ColorSelectionPopupPanel(Color[] theColorList, int theColCount) {
        this(theColorList, theColCount, 0);
    }

    public ColorSelectionPopupPanel(Color[] theColorList, int theColCount, int theInitialColorIndex) {
        super(new DefaultColorDisplayPanel(), new ColorGridPanel(theColorList, theColCount));

        // The index must lie within the array; an empty array with the default index 0 throws
        // ArrayIndexOutOfBoundsException.
        initialize(theColorList[theInitialColorIndex]);
    }

    protected ColorSelectionPopupPanel(AbstractColorDisplayPanel theColorDisplayPanel, Color theInitialColor) {
        super(theColorDisplayPanel, new ColorGridPanel());

        initialize(theInitialColor);
    }

    public void addComponentBackgroundActionListener(JComponent theComponent) {
        addActionListener(new ComponentBackgroundActionListener(theComponent));
    }

    public void addComponentForegroundActionListener(JComponent theComponent) {
        addActionListener(new ComponentForegroundActionListener(theComponent));
    }

    public Color getSelectedColor() {
        // Reads the value from the display swatch, so it is null after the selection is cleared.
        return ((AbstractColorDisplayPanel)getValueDisplayComponent()).getDisplayColor();
    }

    @Override
    public void hidePopup() {
        // After the popup closes, the grid's flyover state is cleared as well.
        super.hidePopup();

        ((ColorGridPanel)POPUP_COMPONENT).flyoverClear();
    }

    public boolean selectColor(Color theColor, boolean isToBeAddedIfNotPresent) {
        return selectColor(theColor, isToBeAddedIfNotPresent, true);
    }

    public boolean selectColor(Color theColor, boolean isToBeAddedIfNotPresent, boolean isToNotifyListeners) {
        boolean isSelected = false;

        // Null means clearing the selection, and false is returned even though the clear took
        // place.
        if (theColor == null) {
            unselectColor(isToNotifyListeners);
            return false;
        }

        isSelected = ((ColorGridPanel)POPUP_COMPONENT).selectColor(theColor, isToNotifyListeners);

        // When allowed, a color absent from the grid is added and the selection is tried once
        // more.
        if (!isSelected && isToBeAddedIfNotPresent) {
            ((ColorGridPanel)POPUP_COMPONENT).addColor(theColor, false, false);
            isSelected = ((ColorGridPanel)POPUP_COMPONENT).selectColor(theColor, isToNotifyListeners);
        }

        // With notification on, the display changes only if the grid calls selectedColor back;
        // with it off, the display is updated here without firing listeners. Example:
        // selectColor(red, true, false) selects red in the grid, then sets the swatch to red and
        // hides an open popup silently.
        if (!isToNotifyListeners && isSelected) {
            handleColorSelection(theColor, isToNotifyListeners);
        }

        return isSelected;
    }

    // Implementation of ColorSelectionGridPanel.ColorSelectionObserver
    @Override
    public void selectedColor(Color theSelectedColor) {
        handleColorSelection(theSelectedColor, true);
    }

    public void unselectColor(boolean isToNotifyListeners) {
        ((ColorGridPanel)POPUP_COMPONENT).unselectAllCells(isToNotifyListeners);
        // Same split as selectColor: a silent clear updates the display here, while a notified
        // clear relies on unselectedAllColors.
        if (!isToNotifyListeners) {
            handleColorSelection(null, isToNotifyListeners);
        }
    }

    // Implementation of ColorSelectionGridPanel.ColorSelectionObserver
    @Override
    public void unselectedAllColors() {
        handleColorSelection(null, true);
    }

    // Implementation of AbstractComboPopupPanel.
    @Override
    protected void addPopupNavigationKeyboardActions(SelectedValuePanel theSelectedValuePanel) {
        ((ColorGridPanel)POPUP_COMPONENT).addKeyboardActions(theSelectedValuePanel);
    }

    // Implementation of AbstractComboPopupPanel.
    @Override
    protected void performPopupDownNavigation() {
        ((ColorGridPanel)POPUP_COMPONENT).flyoverDown();
    }

    // Implementation of AbstractComboPopupPanel.
    @Override
    protected void performPopupValueSelection() {
        ((ColorGridPanel)POPUP_COMPONENT).selectFlyoverCell(true);
    }

    // Update view and notify listeners that a color has been selected
    private void handleColorSelection(Color theSelectedColor, boolean isToNotifyListeners) {
        AbstractColorDisplayPanel   theDisplayPanel = (AbstractColorDisplayPanel)getValueDisplayComponent();

        theDisplayPanel.setDisplayColor(theSelectedColor);
        // Repaints at once rather than waiting for a queued repaint, so the swatch already shows
        // the new color when listeners run.
        theDisplayPanel.paintImmediately(0, 0, theDisplayPanel.getWidth(), theDisplayPanel.getHeight());

        // A choice closes the popup, which also clears the grid's flyover through hidePopup.
        if (isPopupVisible()) {
            hidePopup();
        }

        if (isToNotifyListeners) {
            notifyListeners();
        }
    }

    private void initialize(Color theInitialColor) {
        // Overrides the transparent setting made by the display panel constructors.
        getValueDisplayComponent().setOpaque(true);

        ((ColorGridPanel)POPUP_COMPONENT).setSelectionObserver(this);

        // Selected with notification, and added to the grid first if it is not already there.
        selectColor(theInitialColor, true);
    }
}
