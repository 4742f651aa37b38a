/*
 * Builds a labelled combo box for choosing a print Media, where each entry pairs a Media object
 * with its display name. Loading a name list suppresses the box's own selection handling, then
 * selects the requested media or falls back to the first entry. Every user or programmatic
 * selection made outside a load is recorded as the last selected media, which subclasses read back
 * through getLastSelectedMedia.
 */
package jpdf.gui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.attribute.standard.Media;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.gui.component.PrintComponentFactory;

import priritec.gui.utility.KeyboardActionUtility;

/**
 * Base class for GUI instances that provide access to media selection functionality.
 */
public abstract class AbstractMediaSelectionPanel
    extends AbstractPrintOptionsControllerPanel
    implements PrintServiceSelectionObserver
{
    /**
     * Orders and displays entries by NAME alone; compareTo compares against the other object's
     * toString, so it also works against a plain String.
     */
    protected static class MediaName implements Comparable {
        protected final Media MEDIA;

        protected final String NAME;

        protected MediaName(Media theMedia, String theName) {
            MEDIA = theMedia;
            NAME = theName;
        }

        public int compareTo(Object theObject) {
            return NAME.compareTo(theObject.toString());
        }

        public String toString() {
            return NAME;
        }
    }

    /**
     * Listens to its own action events, so every selection change, including programmatic
     * setSelectedIndex calls, goes through actionPerformed.
     */
    protected class MediaSelectionComboBox
        extends JComboBox
        implements ActionListener
    {
        private boolean loadingComboBox = false;

        protected MediaSelectionComboBox() {
            super();

            // Keeps page navigation keystrokes from being consumed by the combo box.
            KeyboardActionUtility.disablePageNavigationKeyActions(this);

            addActionListener(this);
        }

        /**
         * Process combo box selection to handle settings changes.
         */
        public void actionPerformed(ActionEvent theEvent) {
            MediaName theSelectedMediaName = (MediaName)getSelectedItem();

            // Adding items to an empty box can fire action events; the loading flag stops those
            // from overwriting the recorded media, and the null check covers an empty box.
            if (!isLoadingComboBox() && theSelectedMediaName != null) {
                setLastSelectedMedia(theSelectedMediaName.MEDIA);
            }
        }

        /**
         * Load list of media names into combo box.
         */
        protected boolean loadMediaNameList(MediaName[] theMediaNameList, Media theSelectMedia) {
            boolean isMediaSelected = false;

            // Set before removeAllItems and the adds so their events are ignored, and cleared
            // before the selection below so that selection is recorded.
            setLoadingComboBox(true);
            removeAllItems();

            for (int ii = 0; ii < theMediaNameList.length; ii++) {
                // Entries whose name is empty or all blanks are left out of the list.
                if (theMediaNameList[ii].NAME.trim().length() > 0) {
                    addItem(theMediaNameList[ii]);
                }
            }

            setLoadingComboBox(false);

            // With nothing usable loaded, the user is told and the method returns false without
            // selecting anything.
            if (getItemCount() == 0) {
                JOptionPane.showMessageDialog(null, "Could not load media for printer");
                return false;
            }

            if (theSelectMedia != null) {
                isMediaSelected = selectMedia(theSelectMedia);
            }

            if (!isMediaSelected) {
                // Fallback, for example when the requested media is absent, so the first entry
                // becomes selected and recorded.
                setSelectedIndex(0);
            }
            return isMediaSelected;
        }

        /**
         * Load list of media names into combo box, also specifying a prefix list
         * item to always be first.
         */
        protected boolean loadMediaNameList(MediaName thePrefixMediaName, MediaName[] theMediaNameList, Media theSelectMedia) {
            boolean isMediaSelected = false;

            setLoadingComboBox(true);
            removeAllItems();
            // The prefix always sits at index 0, so the fallback selection below picks it; unlike
            // the other loader, no names are filtered and the box is never empty.
            addItem(thePrefixMediaName);

            for (int ii = 0; ii < theMediaNameList.length; ii++) {
                addItem(theMediaNameList[ii]);
            }

            setLoadingComboBox(false);

            if (theSelectMedia != null) {
                isMediaSelected = selectMedia(theSelectMedia);
            }

            if (!isMediaSelected) {
                setSelectedIndex(0);
            }
            return isMediaSelected;
        }

        /**
         * Select specified Media object in combo box.
         */
        protected boolean selectMedia(Media theMedia) {
            MediaName theMediaName = null;
            int theItemCount = getItemCount();
            boolean isSelected = false;

            for (int ii = 0; ii < theItemCount; ii++) {
                theMediaName = (MediaName)getItemAt(ii);
                // Matches by reference identity, not equals, so only the same Media instance held
                // by an entry is found.
                if (theMediaName.MEDIA == theMedia) {
                    setSelectedIndex(ii);
                    isSelected = true;
                    break;
                }
            }

            return isSelected;
        }

        /**
         * Select media in combo box matching the specified name.
         */
        protected boolean selectName(String theName) {
            int theItemCount = getItemCount();
            boolean isSelected = false;

            for (int ii = 0; ii < theItemCount; ii++) {
                // Matches by display name exactly, case and spacing included.
                if (getItemAt(ii).toString().equals(theName)) {
                    setSelectedIndex(ii);
                    isSelected = true;
                    break;
                }
            }

            return isSelected;
        }

        private boolean isLoadingComboBox() {
            return loadingComboBox;
        }

        private void setLoadingComboBox(boolean isLoading) {
            loadingComboBox = isLoading;
        }
    }

    private MediaSelectionComboBox mediaSelectionComboBox = null;

    private Media lastSelectedMedia = null;

    /**
     * Create panel with the specified name and label width.
     */
    public AbstractMediaSelectionPanel(String theName, int theLabelWidth) {
        super(theName);

        // The getter is called here so the combo box is created once and laid out beside the
        // label.
        PrintComponentFactory.arrangeLabeledComponentContents(
                this, theName, theLabelWidth, getMediaSelectionComboBox(), 4);
    }

    /**
     * Return last selected media.
     */
    protected Media getLastSelectedMedia() {
        return lastSelectedMedia;
    }

    /**
     * Get combo box allowing for media selection.
     */
    protected MediaSelectionComboBox getMediaSelectionComboBox() {
        // Created lazily on first request and reused afterwards.
        if (mediaSelectionComboBox == null) {
            mediaSelectionComboBox = new MediaSelectionComboBox();
        }
        return mediaSelectionComboBox;
    }

    /**
     * Set last selected media.
     */
    protected void setLastSelectedMedia(Media theSelectedMedia) {
        lastSelectedMedia = theSelectedMedia;
    }
}
