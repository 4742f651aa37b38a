package priritec.gui.component.toolbar;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

import priritec.gui.constant.ButtonConstant;
import priritec.gui.plaf.PlafPainter;
import priritec.gui.utility.UIUtility;
import priritec.system.manage.BasicResourceManager;

/**
 * The button is its own action listener, so subclasses handle clicks in actionPerformed.
 */
public abstract class AbstractBasicToolBarButton extends JButton implements ActionListener {

    /*********************************
     * VARIABLES
     ********************************/

    private static class MouseEventListener extends MouseAdapter {
        /**
         * The hover border shows only on enabled buttons whose border is not permanent, so
         * disabled buttons stay flat.
         */
        public void mouseEntered(MouseEvent theEvent) {
            AbstractBasicToolBarButton theButton = (AbstractBasicToolBarButton)theEvent.getSource();

            if (theButton.isEnabled() && !theButton.isBorderAlwaysPainted()) {
                theButton.setBorderPainted(true);
            }
        }

        public void mouseExited(MouseEvent theEvent) {
            AbstractBasicToolBarButton theButton = (AbstractBasicToolBarButton)theEvent.getSource();

            // Permanent borders are not touched on exit; other buttons drop the border shown on
            // hover.
            if (!theButton.isBorderAlwaysPainted()) {
                theButton.setBorderPainted(false);
            }
        }
    }

    /**
     * One stateless listener is shared by all buttons; it gets the button from the event source.
     */
    private static final MouseEventListener MOUSE_LISTENER = new MouseEventListener();
    private boolean borderAlwaysPainted = true;

    /*********************************
     * CONSTRUCTORS
     ********************************/

    /**
     * Creates a new {@link AbstractBasicToolBarButton} with the following properties: <br>
     * - {@link ButtonConstant#SMALL_ICON_BUTTON_SIZE} <br>
     * - Border is painted, if and only if the rollover-animation is set. <br>
     * - A {@code theIconFileName} will be searched with {@link BasicResourceManager#getIconResource}.
     */
    public AbstractBasicToolBarButton(String theIconFileName, String theToolTipText) {
        // The rollover-animation setting is passed as the border-always-painted flag.
        this(null, BasicResourceManager.getIconResource(theIconFileName), theToolTipText, ButtonConstant.SMALL_ICON_BUTTON_SIZE,
             PlafPainter.getPlafPainter().isButtonRolloverAnimated(),
             false);
    }

    /**
     * Creates a new {@link AbstractBasicToolBarButton} with the following properties: <br>
     * - {@link ButtonConstant#SMALL_ICON_BUTTON_SIZE} <br>
     * - Border is painted, if and only if the rollover-animation is set.
     */
    public AbstractBasicToolBarButton(Icon theIcon, String theToolTipText) {
        this(null, theIcon, theToolTipText, ButtonConstant.SMALL_ICON_BUTTON_SIZE,
             PlafPainter.getPlafPainter().isButtonRolloverAnimated(),
             false);
    }

    /**
     * Creates a new {@link AbstractBasicToolBarButton} with the following properties: <br>
     * - {@link ButtonConstant#SMALL_ICON_BUTTON_SIZE} <br>
     * - A {@code theIconFileName} will be searched with {@link BasicResourceManager#getIconResource}.
     */
    public AbstractBasicToolBarButton(String theIconFileName, String theToolTipText, boolean isBorderAlwaysPainted) {
        this(null, BasicResourceManager.getIconResource(theIconFileName), theToolTipText, ButtonConstant.SMALL_ICON_BUTTON_SIZE,
             isBorderAlwaysPainted,
             false);
    }

    /**
     * Creates a new {@link AbstractBasicToolBarButton} with the following properties:
     * {@link ButtonConstant#SMALL_ICON_BUTTON_SIZE}
     */
    public AbstractBasicToolBarButton(Icon theIcon, String theToolTipText, boolean isBorderAlwaysPainted) {
        this(null, theIcon, theToolTipText, ButtonConstant.SMALL_ICON_BUTTON_SIZE,
             isBorderAlwaysPainted,
             false);
    }

    /**
     * Creates a new {@link AbstractBasicToolBarButton} with the following properties:
     * {@link ButtonConstant#SMALL_ICON_BUTTON_SIZE}
     */
    public AbstractBasicToolBarButton(Icon theIcon, String theToolTipText, boolean isBorderAlwaysPainted, boolean isFocusable) {
        this(null, theIcon, theToolTipText, ButtonConstant.SMALL_ICON_BUTTON_SIZE,
             isBorderAlwaysPainted,
             isFocusable);
    }

    /**
     * Creates a new customized {@link AbstractBasicToolBarButton}
     */
    public AbstractBasicToolBarButton(String theText, Icon theIcon, String theToolTipText, Dimension theSize,
                                      boolean isBorderAlwaysPainted,
                                      boolean isFocusable) {
        // The flag is stored before initializeContents, so that code and any later setEnabled see
        // the right value.
        setBorderAlwaysPainted(isBorderAlwaysPainted);
        initializeContents(theText, theIcon, theToolTipText, theSize, isBorderAlwaysPainted, isFocusable);
    }

    /*********************************
     * PUBLIC METHODS
     ********************************/

    /**
     * Sets the button enabled or disabled: <br>
     * - If this button is about to be enabled and {@link #isBorderAlwaysPainted()}, the border will be painted. <br>
     * - If this button is about to be disabled, the border will not be painted.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        if (isEnabled) {
            if (isBorderAlwaysPainted()) {
                // Buttons showing their border only on hover are left borderless on enabling until
                // the mouse enters.
                setBorderPainted(isEnabled);
            }
        } else {
            // Disabling always hides the border, even for buttons whose border is otherwise
            // permanent.
            setBorderPainted(false);
        }
    }

    /*********************************
     * PROTECTED METHODS
     ********************************/

    /**
     * Checks, if the border is to be painted permanently.
     * @return {@code true}, if the border will be painted permanently, else {@code false} when the border is visible during a mouse-hover.
     */
    protected boolean isBorderAlwaysPainted() {
        return this.borderAlwaysPainted;
    }

    /**
     * Sets, if the border of this button is painted always or only when a user hovers over it.
     */
    protected void setBorderAlwaysPainted(boolean isAlwaysPainted) {
        this.borderAlwaysPainted = isAlwaysPainted;
    }

    /*********************************
     * PRIVATE HELPER METHODS
     ********************************/

    /**
     * Initializes contributed resources.
     *
     * @param theIcon - {@link Icon}
     * @param theToolTipText - tool-tip-text
     * @param theSize - {@link Dimension}
     */
    private void initializeContents(String theText, Icon theIcon, String theToolTipText, Dimension theSize,
                                    boolean isBorderAlwaysPainted,
                                    boolean isFocusable) {
        setFocusable(isFocusable);
        setBorderPainted(isBorderAlwaysPainted);
        setText(theText);
        setIcon(theIcon);
        setToolTipText(theToolTipText);
        // The size is fixed so every toolbar button keeps the given dimension whatever its text or
        // icon.
        UIUtility.setFixedSize(this, theSize);

        addMouseListener(MOUSE_LISTENER);
        addActionListener(this);
    }

}
