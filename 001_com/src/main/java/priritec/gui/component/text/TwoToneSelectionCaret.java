package priritec.gui.component.text;

import java.awt.Color;

import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

import priritec.gui.plaf.PlafPainter;

public class TwoToneSelectionCaret extends DefaultCaret {

    /*********************************
     * VARIABLES
     ********************************/

    private final Color UNFOCUSSED_SELECTION_TEXT_COLOR;
    private final Color UNFOCUSSED_SELECTION_BACKGROUND_COLOR;

    /*********************************
     * CONSTRUCTORS
     ********************************/

    /**
     * Creates a new {@link TwoToneSelectionCaret} with the default colors <br>
     * Selection-Text-Color:       {@link Color#BLACK} <br>
     * Selection-Background-Color: {@link PlafPainter#CONTROL_COLOR}
     */
    public TwoToneSelectionCaret() {
        // A new Color is built from the RGB value, so the caret holds its own plain Color and not
        // the shared constant object.
        this(Color.BLACK, new Color(PlafPainter.CONTROL_COLOR.getRGB()));
    }

    /**
     * Creates a new {@link TwoToneSelectionCaret} with {@link Color theUnfocussedSelectionTextColor} as text-color <br>
     * Selection-Background-Color: {@link PlafPainter#CONTROL_COLOR} <br>
     */
    public TwoToneSelectionCaret(Color theUnfocussedSelectionTextColor) {
        this(theUnfocussedSelectionTextColor, new Color(PlafPainter.CONTROL_COLOR.getRGB()));
    }

    /**
     * Creates a new {@link TwoToneSelectionCaret}
     * @param theUnfocussedSelectionTextColor - {@link Color} for the text if the selection has not a focus
     * @param theUnfocussedSelectionBackgroundColor - {@link Color} for the background if the selection has not a focus
     */
    public TwoToneSelectionCaret(Color theUnfocussedSelectionTextColor, Color theUnfocussedSelectionBackgroundColor) {
        this.UNFOCUSSED_SELECTION_TEXT_COLOR = theUnfocussedSelectionTextColor;
        this.UNFOCUSSED_SELECTION_BACKGROUND_COLOR = theUnfocussedSelectionBackgroundColor;
        // Blink rate in milliseconds: the caret toggles every 500 ms.
        setBlinkRate(500);
    }

    /*********************************
     * PUBLIC METHODS
     ********************************/

    /**
     * Overrides {@link DefaultCaret#setSelectionVisible}: <br>
     * If the view is represented by a {@link JTextComponent},
     * {@link JTextComponent#setSelectionColor} and {@link JTextComponent#setSelectedTextColor}
     * will be called to use {@link #UNFOCUSSED_SELECTION_TEXT_COLOR} and
     * {@link #UNFOCUSSED_SELECTION_BACKGROUND_COLOR} when the {@link JTextComponent} has no input focus,
     * {@link PlafPainter#SELECTION_BACKGROUND_COLOR} and
     * {@link PlafPainter#SELECTION_FOREGROUND_COLOR} when the {@link JTextComponent} has input focus.
     * @param isVisible - a flag indicating whether or not the region is highlighted
     */
    @Override
    public void setSelectionVisible(boolean isVisible) {
        JTextComponent theTextComponent = getComponent();
        // The superclass is always told to show the selection, so it stays highlighted after focus
        // loss; isVisible only picks the color pair below.
        super.setSelectionVisible(true);

        // getComponent is null before the caret is installed on a component, so the colors are set
        // only once it is attached.
        if (theTextComponent != null) {
            if (isVisible) {
                theTextComponent.setSelectionColor(PlafPainter.SELECTION_BACKGROUND_COLOR);
                theTextComponent.setSelectedTextColor(PlafPainter.SELECTION_FOREGROUND_COLOR);
            } else {
                theTextComponent.setSelectionColor(UNFOCUSSED_SELECTION_BACKGROUND_COLOR);
                theTextComponent.setSelectedTextColor(UNFOCUSSED_SELECTION_TEXT_COLOR);
            }

            // Repaints {@link JTextComponent}.
            theTextComponent.repaint();
        }
    }

}
