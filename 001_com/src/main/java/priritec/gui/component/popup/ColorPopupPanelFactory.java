/*
 * Builds color-choosing popups, one for background and one for foreground, whose closed display is
 * a tinted icon over a thin swatch strip. Each builder picks an initial color, which is either a
 * default or the target component's current color. It then creates a ColorSelectionPopupPanel
 * around the matching display panel and attaches a listener that writes later selections back to
 * the component. The display panels recolor their icon on every setForeground by changing the swap
 * filter's new color and rebuilding the image from one filtered source.
 */
package priritec.gui.component.popup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import priritec.system.manage.IconRetriever;
import priritec.system.utility.ImageUtility;

public class ColorPopupPanelFactory {
    private abstract static class AppliedColorDisplayPanel extends ColorSelectionPopupPanel.AbstractColorDisplayPanel {
        private static final int            WIDTH = 22;
        private static final int            HEIGHT = 22;

        /**
         * Built with blue as both of its colors; setForeground later changes only the new color,
         * and the icon image is regenerated from the same source with that tint.
         */
        protected final ImageUtility.ColorSwapFilter IMAGE_FILTER = new ImageUtility.ColorSwapFilter(Color.BLUE, Color.BLUE);
        protected final FilteredImageSource IMAGE_SOURCE;
        protected final ImageIcon           DISPLAY_ICON;

        private AppliedColorDisplayPanel(ImageIcon theDisplayIcon) {
            super(new BorderLayout(0, 1));
            // The passed icon's image is replaced with the filtered one, and that same icon object
            // is kept for painting.
            IMAGE_SOURCE = new FilteredImageSource(theDisplayIcon.getImage().getSource(), IMAGE_FILTER);
            theDisplayIcon.setImage(Toolkit.getDefaultToolkit().createImage(IMAGE_SOURCE));
            DISPLAY_ICON = theDisplayIcon;

            initializeContents();
        }

        @Override
        public void setForeground(Color theColor) {
            super.setForeground(theColor);
            // Swing can call setForeground while the JPanel constructor installs look-and-feel
            // defaults, before these final fields are assigned, so the null check skips recoloring
            // then.
            if (DISPLAY_ICON != null) {
                // Black is shown as blue, so a black foreground leaves the icon with its
                // blue-to-blue tint, while red, for example, tints it red.
                IMAGE_FILTER.setNewColor((theColor.getRGB() == Color.BLACK.getRGB()) ? Color.BLUE : theColor);
                DISPLAY_ICON.setImage(Toolkit.getDefaultToolkit().createImage(IMAGE_SOURCE));
            }
        }

        private void initializeContents() {
            setPreferredSize(new Dimension(WIDTH, HEIGHT));
            setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 2));
            setOpaque(false);

            // The swatch spans the panel's 22-pixel width and is 5 pixels high, below the icon.
            add(createColorSwatchPanel(new Dimension(WIDTH, 5)), BorderLayout.SOUTH);
        }
    }

    private static class BackgroundColorDisplayPanel extends AppliedColorDisplayPanel {
        private BackgroundColorDisplayPanel() {
            super(IconRetriever.getBackgroundColorIcon());
        }

        @Override
        public void paint(Graphics theGraphics) {
            // The icon is drawn after super.paint so it sits over the children; x of 2 matches the
            // panel's 2-pixel left border.
            super.paint(theGraphics);

            DISPLAY_ICON.paintIcon(this, theGraphics, 2, 0);
        }
    }

    private static class ForegroundColorDisplayPanel extends AppliedColorDisplayPanel {
        private ForegroundColorDisplayPanel() {
            super(IconRetriever.getForegroundColorIcon());
        }

        @Override
        public void paint(Graphics theGraphics) {
            super.paint(theGraphics);

            // Drawn one pixel lower than the background variant's icon.
            DISPLAY_ICON.paintIcon(this, theGraphics, 2, 1);
        }
    }

    public static ColorSelectionPopupPanel buildBackgroundColorInstance(JComponent theColoredComponent) {
        return buildBackgroundColorInstance(theColoredComponent, true);
    }

    public static ColorSelectionPopupPanel buildBackgroundColorInstance(JComponent theColoredComponent, boolean isToSelectCurrentBackground) {
        ColorSelectionPopupPanel    thePopupPanel = null;
        // White is kept when there is no component or the caller chose not to start from its
        // current background.
        Color                       theInitialColor = Color.WHITE;

        if (isToSelectCurrentBackground && (theColoredComponent != null)) {
            theInitialColor = theColoredComponent.getBackground();
        }

        thePopupPanel = new ColorSelectionPopupPanel(new BackgroundColorDisplayPanel(), theInitialColor);

        if (theColoredComponent != null) {
            // On each action the component's background is set to the popup's selected color,
            // which is null when the selection was cleared.
            thePopupPanel.addComponentBackgroundActionListener(theColoredComponent);
        }

        return thePopupPanel;
    }

    public static ColorSelectionPopupPanel buildForegroundColorInstance(JComponent theColoredComponent) {
        return buildForegroundColorInstance(theColoredComponent, true);
    }

    public static ColorSelectionPopupPanel buildForegroundColorInstance(JComponent theColoredComponent, boolean isToSelectCurrentForeground) {
        ColorSelectionPopupPanel    thePopupPanel = null;
        // Same choice as the background builder, with black as the fallback.
        Color                       theInitialColor = Color.BLACK;

        if (isToSelectCurrentForeground && (theColoredComponent != null)) {
            theInitialColor = theColoredComponent.getForeground();
        }

        thePopupPanel = new ColorSelectionPopupPanel(new ForegroundColorDisplayPanel(), theInitialColor);

        if (theColoredComponent != null) {
            thePopupPanel.addComponentForegroundActionListener(theColoredComponent);
        }
        return thePopupPanel;
    }
}
