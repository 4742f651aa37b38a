package priritec.gui.utility;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Provides utility methods for setting mnemonics (short cut keys) for
 * components in a window so that no two components in the same window
 * share the same mnemonic.
 */
public class UniqueMnemonicGenerator {

    // ------------------------------------
    // PUBLIC CLASS-LEVEL CONSTANTS -------
    // ------------------------------------
    /**
     * The no valid mnemonic value.
     */
    public static final char NO_MNEMONIC = '?';

    // -------------------------------
    // EXCEPTION CLASS ---------------
    // -------------------------------

    private class CapacityOverflowException extends RuntimeException {

        /**
         * The capacity reported here is the length of the outer generator's array, so the message
         * always matches the limit given to the constructor.
         */
        @Override
        public String getMessage() {
            return new StringBuilder("The number of unique mnemonics exceeds the capacity specified (").append(
                getUsedMnemonicArray().length).append(
                    ") for this Unique Mnemonic Generator.").toString();
        }
    }

    // ---------------------------------------------
    // INSTANCE VARIABLES --------------------------
    // ---------------------------------------------
    private char[] usedMnemonicArray = null;
    private int usedMnemonicCount = 0;
    private int reservedMnemonicCount = 0;

    // -------------------------
    // CONSTRUCTORS ------------
    // -------------------------
    /**
     * Create a Unique Mnemonic Generator object that can be used
     * to manage a set of window-unique mnemonics (keyboard shortcuts).
     *
     * @param theUniqueMnemonicCapacity the maximum number of unique
     *        mnemonics that may be used
     */
    public UniqueMnemonicGenerator(int theUniqueMnemonicCapacity) {
        super();
        // throws exception automatically, if size is negative

        this.usedMnemonicArray = new char[theUniqueMnemonicCapacity];
    }

    /**
     * Obtain the next usable mnemonic for this set of mnemonics. A character
     * is considered unusable if it is already being used (or reserved) as a
     * mnemonic.
     *
     * @param    theString the label to look at for a usable mnemonic
     *           (short cut key).
     *
     * @return   the usable mnemonic character, or <code>NO_MNEMONIC</code>
     *           if the label couldn't be used as a mnemonic
     */
    public char getUniqueMnemonic(String theString) {
        boolean isBeingUsed = false;
        char[] theUsedMnemonicArray = this.getUsedMnemonicArray();
        char theChar = NO_MNEMONIC;
        char theUniqueMnemonic = NO_MNEMONIC;

        // keep track of total number of used mnemonics, since perform a LOT
        // of comparisons
        int theUsedMnemonicCount = this.getUsedMnemonicCount();

        int theStringLength = 0;

        // ----------------------------------- //
        if (theString == null) {
            // A null label takes no slot and returns NO_MNEMONIC without changing the used count.
            return NO_MNEMONIC;
        }

        // get the length, after converting to all caps
        theString = theString.toUpperCase();

        // Upper-casing first means "a" and "A" count as the same mnemonic, and the returned
        // character is always the upper-case form.
        theStringLength = theString.length();

        for (int jj = 0; jj < theStringLength; jj = jj + 1) {
            theChar = theString.charAt(jj);

            // Spaces are skipped, so a label of only spaces yields NO_MNEMONIC. Other characters,
            // digits and punctuation included, are accepted as they stand.
            if (theChar != ' ') {
                isBeingUsed = false;

                // see if the character has already been used as a mnemonic
                for (int kk = 0; kk < theUsedMnemonicCount; kk = kk + 1) {
                    // Only the first usedMnemonicCount entries are live; slots past the count may
                    // hold stale characters left by a reset and must not be compared.
                    if (theUsedMnemonicArray[kk] == theChar) {
                        isBeingUsed = true;
                        break;
                    }
                }

                if (!isBeingUsed) {
                    theUniqueMnemonic = theChar;
                    // The character is recorded before it is returned, so it is never handed out
                    // twice until a reset. When the array is full this throws
                    // CapacityOverflowException instead of returning.
                    this.addUsedMnemonic(theUniqueMnemonic);
                    return theUniqueMnemonic;
                }

                // if already used, continue through label
            } // end if-then character is not a space
        } // end loop through label

        // returns NO_MNEMONIC
        return theUniqueMnemonic;
    }

    /**
     * Reserve (not release) the Mnemonics that are currently in use, so that
     * they cannot (will not) be returned by future <code>getUniqueMnemonic()
     * </code> method calls.
     */
    public void reserveCurrentMnemonics() {
        // Reserved entries are the first reservedMnemonicCount slots of the used array, so the
        // reserved set is exactly whatever was used at this moment.
        this.reservedMnemonicCount = this.getUsedMnemonicCount();
    }

    /**
     * Reset (release) the previously used mnemonics, so that they can be used
     * again on the next set of components in a window.
     *
     * @param isToResetReservedMnemonics a <code>false</code> value results in
     *        the release of only those mnemonics that were NOT reserved;
     *        a <code>true</code> value results in the release of ALL
     *        mnemonics
     */
    public void resetUsedMnemonics(boolean isToResetReservedMnemonics) {
        if (isToResetReservedMnemonics) { // release ALL mnemonics
            this.setUsedMnemonicCount(0);

        } else { // only release those mnemonics that are NOT reserved
            // Dropping the count back to the reserved count discards only mnemonics added since
            // reserveCurrentMnemonics. For example, 3 reserved and 7 used leaves 3 used.
            this.setUsedMnemonicCount(this.getReservedMnemonicCount());
        } // end if-then ALL should be released
    }

    /**
     * Set as many of the <code>AbstractButton</code> and <code>JLabel</code>
     * components within this Box, and any JPanel or Box component
     * within this Box, to unique mnemonics (accelerator keys).
     *
     * @param    theBox the Box whose components are searched for mnemonics
     */
    public void setBoxMnemonics(Box theBox) {
        this.setContainerMnemonics(theBox);
    }

    /**
     * Set as many of the <code>AbstractButton</code> and <code>JLabel</code>
     * components within this container to unique mnemonics (accelerator keys).
     *
     * @param    thePanel the panel whose components are searched for mnemonics
     */
    public void setPanelMnemonics(JPanel thePanel) {
        this.setContainerMnemonics(thePanel);
    }

    /**
     * Set as many of the <code>AbstractButton</code> and <code>JLabel</code>
     * components within this container to unique mnemonics (accelerator keys).
     *
     * @param theTabbedPane the TabbedPane
     */
    public void setTabbedPaneMnemonics(JTabbedPane theTabbedPane) {
        /*
         * NOTE: The TAB NAMES get a mnemonic assigned first and are then
         *  reserved, so that the contents of the tab pages cannot reuse them.
         */
        Container theTabPageContainer = null;

        char theUniqueMnemonic = NO_MNEMONIC;
        int theTabCount = theTabbedPane.getTabCount();

        // FIRST, set the accelerator key for JTabbedPane Tab Names
        for (int ii = 0; ii < theTabCount; ii = ii + 1) {
            theUniqueMnemonic = this.getUniqueMnemonic(
                theTabbedPane.getTitleAt(ii));
            // NO_MNEMONIC is passed through to the tab here without the check the container code
            // makes.
            theTabbedPane.setMnemonicAt(ii, theUniqueMnemonic);
        }

        // Reserving after all titles are done keeps the tab mnemonics out of every page. This must
        // come before the page loop, or the first page's reset would release the titles.
        this.reserveCurrentMnemonics();

        // SECOND, set the accelerator key for the Tabbed Pane Contents
        for (int ii = 0; ii < theTabCount; ii = ii + 1) {
            // The cast assumes every tab page is a Container. Any Swing component is one, since
            // JComponent extends Container.
            theTabPageContainer = (Container) (theTabbedPane.getComponentAt(
                ii));

            this.setContainerMnemonics(theTabPageContainer);
            // Resetting after each page lets separate pages reuse the same letters, because only
            // one page is visible at a time.
            this.resetUsedMnemonics(false); // NOT a total Reset
        } // end loop over tabbed pane tab pages
    }

    /**
     * Record the specified character as a used mnemonic.
     *
     * @param theMnemonic the character to add
     */
    private void addUsedMnemonic(char theMnemonic) {
        int theUsedCount = this.getUsedMnemonicCount();

        try {
            this.usedMnemonicArray[theUsedCount] = theMnemonic;

        } catch (ArrayIndexOutOfBoundsException theEx) {
            // The overflow surfaces as an unchecked exception, and the used count is not advanced.
            throw new CapacityOverflowException();
        }
        this.setUsedMnemonicCount(theUsedCount + 1);
    }

    /**
     * Obtain the count of the number of mnemonics that are reserved.
     *
     * @return    the count of the number of mnemonics that are reserved
     */
    private int getReservedMnemonicCount() {
        return this.reservedMnemonicCount;
    }

    /**
     * Obtain the character array where the used mnemonics are recorded.
     *
     * @return    the used mnemonic character array
     */
    private char[] getUsedMnemonicArray() {
        return this.usedMnemonicArray;
    }

    /**
     * Obtain the count of the number of used mnemonics.
     *
     * @return    the count of the number of used mnemonics
     */
    private int getUsedMnemonicCount() {
        return this.usedMnemonicCount;
    }

    /**
     * Set as many of the <code>AbstractButton</code> and <code>JLabel</code>
     * components within this container to unique mnemonics.
     *
     * @param    theContainer the container whose components are to
     *           get mnemonics
     */
    private void setContainerMnemonics(Container theContainer) {
        Component[] theComponentList = theContainer.getComponents();
        Component theComponent = null;

        char theUniqueMnemonic = NO_MNEMONIC;

        for (int ii = 0; ii < theComponentList.length; ii = ii + 1) {

            // Labels and buttons are tested first, so a component that is both a panel and
            // something else is handled by the first matching branch. Only JPanel and Box are
            // recursed into; other containers, such as scroll panes and nested tabbed panes, are
            // not searched.
            if (theComponentList[ii] instanceof JLabel) {
                // only labels attached to a component get a mnemonic
                theComponent = ((JLabel) (theComponentList[ii])).getLabelFor();

                // A label with no labelFor target neither receives nor uses up a mnemonic.
                if (theComponent != null) {
                    theUniqueMnemonic = this.getUniqueMnemonic(((JLabel) (
                        theComponentList[ii])).getText());

                    // On NO_MNEMONIC the component's existing mnemonic is left unchanged.
                    if (theUniqueMnemonic != NO_MNEMONIC)
                        ((JLabel) (theComponentList[ii])).setDisplayedMnemonic(
                                theUniqueMnemonic);
                }

            } else if (theComponentList[ii] instanceof AbstractButton) {
                theUniqueMnemonic = this.getUniqueMnemonic(
                        ((AbstractButton) (theComponentList[ii])).getText());

                if (theUniqueMnemonic != NO_MNEMONIC)
                    ((AbstractButton) (theComponentList[ii])).setMnemonic(
                            theUniqueMnemonic);

            } else if (theComponentList[ii] instanceof JPanel) {
                // Recursion shares this generator's used list, so nested panels cannot repeat
                // letters already taken in the parent.
                this.setContainerMnemonics((JPanel) (theComponentList[ii]));

            } else if (theComponentList[ii] instanceof Box) {
                this.setContainerMnemonics((Box) (theComponentList[ii]));
            }
        } // end loop over container components
    }

    /**
     * Set the count of the used Mnemonics.
     *
     * @param    theCount the new value for the used mnemonic count
     */
    private void setUsedMnemonicCount(int theCount) {
        this.usedMnemonicCount = theCount;
    }
}
