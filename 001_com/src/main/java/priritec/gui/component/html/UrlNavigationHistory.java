package priritec.gui.component.html;

import java.net.URL;

/**
 *	Class to store the visualized URL. This is used to maintain
 *	a circular buffer of the visited URLs in a browser. The buffer
 *	is created with a specific size and therefore the total history
 *	is equal to this size. However, only the viewed URLs are
 *	remembered - this is based on if the navigation is recorded
 *	or not.
 *	<p>
 *	This structure does not detect duplicates. The remembered
 *	URLs do not have to be unique. Therefore, if the navigation is
 *	recorded 4 times, then you will have 4 entries even if they are
 *	all the same URL.
 */
public class UrlNavigationHistory {
    /*******************************************************************
     * CONSTANTS
     *******************************************************************/
    /** The default number of slots in the circular buffer.
     */
    public static final int         DEFAULT_CAPACITY = 20;

    /*******************************************************************
     * INSTANCE VARIABLES
     *******************************************************************/
    /** The circular buffer of the visited URLs.
     */
    private final URL[]             HISTORY_LIST;


    /** Where the current URL is within the history list.
     */
    private int                     currentIndex = -1;
    /** Where the last URL is within the history list.
     */
    private int                     lastIndex = -1;


    /*******************************************************************
     * METHODS
     *******************************************************************/
    /** Initialize for the default capacity.
     */
    public UrlNavigationHistory() {
        // The default capacity is 20 slots; once more than 20 navigations are recorded, the oldest
        // entries are overwritten.
        this(DEFAULT_CAPACITY);
    }


    /** Initialize for the capacity passed.
     *
     *  @param theCapacity The number of URLs to maintain.
     */
    public UrlNavigationHistory (int theCapacity) {
        // The capacity is used as is: zero makes recordNavigation fail with an index error, and a
        // negative value throws at construction.
        HISTORY_LIST = new URL[theCapacity];
    }


    /** Show all of the entries in the circular buffer. The current
     *	URL is denoted with an astrix.
     */
    public String buildHistoryString() {
        // Prints slots 0 through the last index only, so after wrapping, the newer slots come
        // first and any slots after the last index are left out. With nothing recorded, the last
        // index is -1 and the result is empty.
        return(buildHistoryString(0, getLastIndex()));
    }


    /** Show the list of all of the entries in the circular buffer
     *	based on the indexes.
     */
    public String buildHistoryString(int   theStartIndex,
                                int   theEndIndex) {
        String   theString = "";
        int      theCurrentIndex;


        // CYCLE THROUGH THE THE URLS PRINTING THE INFO.
        theCurrentIndex = getCurrentIndex();
        // The indexes are not checked against the array, so an index outside 0 to capacity-1
        // throws.
        for (int theIndex=theStartIndex; theIndex<=theEndIndex; theIndex++) {
            // Check if it is not the current one or if it is, mark it.
            if (theIndex == theCurrentIndex) {
                theString += theIndex + ".* " + HISTORY_LIST[theIndex] + "\n";
            } else {
                theString += theIndex + ".  " + HISTORY_LIST[theIndex] + "\n";
            }
        }

        return(theString);
    }


    /** Returns the current URL in the series. If none, then it returns
     *	null. This method does not impact the recorded current index.
     */
    public URL getCurrentUrl() {
        // Get the current index for the current URL.
        int   theCurrentIndex = getCurrentIndex();
        // An index of -1 means nothing has been recorded yet.
        if (theCurrentIndex == -1) {
            return(null);
        } else {
            return(HISTORY_LIST[theCurrentIndex]);
        }
    }


    /** Returns the next URL in the stack if the next is available - it
     *	must be within the total URLs and the recorded current URL.
     *  Otherwise, null is returned.
     *	This is intended for the forward command in a browser.
     */
    public URL getNextUrl (boolean   isToBeRecorded) {
        // The current index and the last index are both -1 before anything is recorded, so no next
        // URL is offered until the first navigation.
        int   theNextIndex=0;

        // Check this direction is allowed. I.E. if the last URL read is
        // the current index the do nothing.
        if (!isNextAllowed()) {
            return(null);
        }

        // Get the index of the next.
        theNextIndex = getNextIndex();

        // Record the current URL based on the flag passed.
        if (isToBeRecorded) {
            // Without recording, the caller only peeks ahead and a repeated call returns the same
            // URL.
            setCurrentIndex(theNextIndex);
        }

        // Return the URL designated.
        return(HISTORY_LIST[theNextIndex]);
    }


    /** Returns the previous URL in the stack if it is available -
     *	it must have an entry and it must not be the last URL.
     *  Otherwise, null is returned.
     *	This is intended for the back command in a browser.
     */
    public URL getPreviousUrl (boolean   isToBeRecorded) {
        int   thePreviousIndex= 0;

        // DO WE HAVE A PREV. URL? THE PREV. SLOT MUST HAVE AN
        // ENTRY AND IT CAN'T = LAST ENTRY.
        if (!isPreviousAllowed()) {
            // Before any recording, the previous index wraps to the end slot, which is null, so
            // this returns null.
            return(null);
        }

        // GET THE INDEX OF THE PREVIOUS URL.
        thePreviousIndex = getPreviousIndex();

        // SET THE CURRENT UP IF DESIRED.
        if (isToBeRecorded) {
            setCurrentIndex(thePreviousIndex);
        }

        return(HISTORY_LIST[thePreviousIndex]);
    }


    /** Returns if the next URL in the stack is available - the
     *	current URL must not be the last URL recorded.
     */
    public boolean isNextAllowed() {
        // Moving forward is allowed until the current index reaches the last recorded index,
        // wrapping around as needed.
        if (getCurrentIndex() != getLastIndex()) {
            // Can forward in the nav. stack.
            return(true);
        } else {
            // No more forward.
            return(false);
        }
    }


    /** Returns if the previous URL in the stack is available -
     *	it must have an entry and it must not be the last URL.
     */
    public boolean isPreviousAllowed() {
        // GET THE INDEX OF THE PREVIOUS URL, THEN
        //  CHECK IT HAS A URL AND ALSO THAT THE LAST URL
        // READ IS NOT THIS ONE.
        int   thePreviousIndex = getPreviousIndex();
        // Going back past the newest entry is refused, so after a full wrap the oldest entry,
        // whose previous slot is the newest, ends the back chain.
        if (HISTORY_LIST[thePreviousIndex] != null &&
            thePreviousIndex != getLastIndex() ) {
            return(true);
        } else {
            return(false);
        }
    }


    /** Records the URL as the current URL and then defines the last.
     *
     *  @param theUrl The URL to record as the current URL.
     */
    /*
     *******************************************************************/
    public void recordNavigation(URL    theUrl) {
        // Get the next index and put the URL there.
        int   theNextIndex = getNextIndex();
        // Empty the slots of the forward entries beyond the next index up to the old last index.
        if (isNextAllowed()) {
            int   theIndex = theNextIndex;
            while (theIndex != getLastIndex()) {
                theIndex = (theIndex + 1) % HISTORY_LIST.length;
                HISTORY_LIST[theIndex] = null;
            }
        }
        // Writing at current+1 makes the new URL the last entry, which drops any forward entries,
        // as in a browser after going back and opening a new page. For example, with current at 1
        // and last at 4, the URL goes into slot 2 and last becomes 2.
        HISTORY_LIST[theNextIndex] = theUrl;

        // Set the last and current indexes.
        setLastIndex(theNextIndex);
        // Current and last are made equal, so isNextAllowed returns false until the user goes
        // back.
        setCurrentIndex(theNextIndex);
    }


    /**	Returns the index that the current URL is at in the buffer.
     */
    private int getCurrentIndex() {
        return(currentIndex);
    }


    /**	Returns the index that the last URL is at in the buffer. This
     *	should be the last one added.
     */
    private int getLastIndex() {
        return(lastIndex);
    }


    /** Returns the next index in the stack. It is just one up in the
     *	array.  This does not guarntee that there are any entries next
     *	in the series.
     */
    private int getNextIndex() {
        // For example, with capacity 20, current index 19 wraps to 0, and the initial -1 gives 0.
        int theNextIndex = getCurrentIndex() + 1;

        // TEST THAT WE AREN'T AT THE LAST ELEMENT. IF WE ARE,
        //  THEN WE WRAP.
        if (theNextIndex >= HISTORY_LIST.length)
            theNextIndex = 0;

        return(theNextIndex);
    }


    /** Returns the previous index in the stack. It is just one down in the
     *	array.  This does not guarntee that there are any entries past
     *	this position in the series.
     */
    private int getPreviousIndex() {
        // For example, current index 0 wraps to capacity-1; the initial -1 gives -2 and also wraps
        // to capacity-1.
        int thePreviousIndex = getCurrentIndex() - 1;

        // GET THE PREVIOUS URL. IF WE COME BACK BEFORE THE FIRST
        //  GO TO THE LAST.
        if (thePreviousIndex < 0)
            thePreviousIndex = HISTORY_LIST.length - 1;

        return(thePreviousIndex);
    }


    /** Sets the index that the current URL is at in the buffer.
     */
    /*
     *******************************************************************/
    private void setCurrentIndex(int theIndex) {
        currentIndex = theIndex;
    }


    /** Sets the index that the last URL is at in the buffer.
     */
    /*
     *******************************************************************/
    private void setLastIndex(int theIndex) {
        lastIndex = theIndex;
    }
}
