package priritec.gui.component.combo;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * PopupListenerComboBox
 *
 * This class is a combo box that is its own popup menu listener.
 * 
 */
public class PopupListenerComboBox extends JComboBox implements PopupMenuListener
{
    /**
     * PopupListenerComboBox
     *
     * Create a new instance of PopupListenerComboBox.
     *
     */
    public PopupListenerComboBox() {
    }
    /**
     * PopupListenerComboBox
     *
     * Create a new instance of PopupListenerComboBox.
     *
     * @param theItemList     array of objects to be displayed
     */
    public PopupListenerComboBox(Object[] theItemList) {
        super(theItemList);
    }
    /**
     * PopupListenerComboBox
     *
     * Create a new instance of PopupListenerComboBox.
     *
     * @param theItemList     vector of objects to be displayed
     */
    public PopupListenerComboBox(Vector theItemList) {
        super(theItemList);
    }
    /**
     * PopupListenerComboBox
     *
     * Create a new instance of PopupListenerComboBox.
     *
     * @param theModel      model object for this combo box
     */
    public PopupListenerComboBox(ComboBoxModel theModel) {
        super(theModel);
    }
    /**
     * popupMenuCanceled
     *
     * Called when the combo's popup menu is canceled.
     *
     * @param theEvent   the popup menu event
     *
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuCanceled(PopupMenuEvent theEvent) {
        // Do nothing here.
    }
    /**
     * popupMenuWillBecomeInvisible
     *
     * Called when the combo's popup menu will be invisible.
     *
     * @param theEvent   the popup menu event
     *
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent theEvent) {
        // Do nothing here.
    }
    /**
     * popupMenuWillBecomeVisible
     *
     * Called when the combo's popup menu will be visible.
     *
     * @param theEvent   the popup menu event
     *
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent theEvent) {
        // Do nothing here.
    }
}
