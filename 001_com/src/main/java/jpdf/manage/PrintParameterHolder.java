package jpdf.manage;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Instances of this class hold the various parameters needed for printing. This
 * class automatically replaces marker strings in a String object with the
 * appropriate value.
 * 
 */
public class PrintParameterHolder {

	// -----------------------------------------------------------------------
	/**
	 * This class holds values that replace the marker strings to be replaced in
	 * a string or a document.
	 */
	private static class ReplacementStringHolder {

		// Instance members.
		private String dateString = null;
		private String timeString = null;
		private String pageNumberString = null;
		private String scaleString = null;
		private String pageCountString = null;
		private String pageRowNoString = null;
		private String pageColNoString = null;

		/**
		 * Private constructor to create the String replacements to be used.
		 */
		private ReplacementStringHolder(PrintParameterHolder PARAM_HOLDER) {
			// The date must be set before any replacement; one Date gives both the date and the
			// time strings so they cannot disagree.
			dateString = PARAM_HOLDER.dateFormat.format(PARAM_HOLDER.date);
			timeString = PARAM_HOLDER.timeFormat.format(PARAM_HOLDER.date);
			pageNumberString = Integer.toString(PARAM_HOLDER.pageNo);
			// The factor is shown as a rounded percentage, e.g. 0.755 gives 76%.
			scaleString = Integer.toString(Math.round(PARAM_HOLDER.scaleFactor * 100.0f)) + '%';
			// A negative page count means unknown and prints as "???"; zero is printed as "0".
			pageCountString = PARAM_HOLDER.pageCount >= 0 ? Integer.toString(PARAM_HOLDER.pageCount) : "???";
			// Row and column derive from pageNo and pageGridWidth; see getPageRowNo and
			// getPageColNo.
			pageRowNoString = Integer.toString(PARAM_HOLDER.getPageRowNo());
			pageColNoString = Integer.toString(PARAM_HOLDER.getPageColNo());
		} // ReplacementStringHolder(PrintParameterHolder)

	} // ReplacementStringHolder

	// ===========================================================================
	// Constants.
	// ===========================================================================
	private static final String MARKER_PREFIX = "[-";

	/**
	 * Every marker has the form "[-x-]", so the search for one marker never matches part of
	 * another, e.g. "[-p-]" does not match inside "[-pr-]".
	 */
	private static final String MARKER_SUFFIX = "-]";

	/**
	 * Marker to indicate date
	 */
	public static final String DATE_MARKER = MARKER_PREFIX + 'd' + MARKER_SUFFIX;

	/**
	 * Marker to indicate page count.
	 */
	public static final String PAGE_COUNT_MARKER = MARKER_PREFIX + 'n' + MARKER_SUFFIX;

	/**
	 * Marker to indicate page number.
	 */
	public static final String PAGE_NUMBER_MARKER = MARKER_PREFIX + 'p' + MARKER_SUFFIX;

	/**
	 * Marker to indicate page row number.
	 */
	public static final String PAGE_ROW_NUMBER_MARKER = MARKER_PREFIX + "pr" + MARKER_SUFFIX;

	/**
	 * Marker to indicate page column number.
	 */
	public static final String PAGE_COL_NUMBER_MARKER = MARKER_PREFIX + "pc" + MARKER_SUFFIX;

	/**
	 * Marker to indicate scale.
	 */
	public static final String SCALE_MARKER = MARKER_PREFIX + 's' + MARKER_SUFFIX;

	/**
	 * Marker to indicate time
	 */
	public static final String TIME_MARKER = MARKER_PREFIX + 't' + MARKER_SUFFIX;

	/**
	 * Marker to indicate title
	 */
	public static final String TITLE_MARKER = MARKER_PREFIX + 'T' + MARKER_SUFFIX;

	/**
	 * Flag to indicate that replacing of markers should not occur.
	 */
	public static final String NO_REPLACE_FLAG = "[[No Replace]]";

	// ===========================================================================
	// Public member variables.
	// ===========================================================================

	/**
	 * The date used for date and time replacement. Defaults to null.
	 */
	public java.util.Date date = null;

	/**
	 * The title of the printed job. Defaults to empty string.
	 */
	public String title = "";

	/**
	 * The current page number. Defaults to 0 ("uninitialized" state).
	 */
	public int pageNo = 0;

	/**
	 * The number of pages in the printed job. Defaults to 0 ("uninitialized"
	 * state).
	 */
	public int pageCount = 0;

	/**
	 * The page grid width. Defaults to 1.
	 */
	public int pageGridWidth = 1;

	/**
	 * The scaling factor. Defaults to no scaling.
	 */
	public float scaleFactor = 1.0f;

	// ===========================================================================
	// Instance members.
	// ===========================================================================

	/**
	 * The date format to use for date replacement. Default is the value
	 * returned by ResourceAdministrator.getDateFormat().
	 */
	private java.text.DateFormat dateFormat = ResourceAdministrator.getDateFormat();

	private java.text.DateFormat timeFormat = ResourceAdministrator.getTimeFormat();

	// ===========================================================================
	// Getters / setters.
	// ===========================================================================
	/**
	 * Return the date format to be used in replacing a date.
	 */
	public java.text.DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Return the page column number of the page.
	 */
	public int getPageColNo() {
		// Pages run left to right across a grid pageGridWidth wide, counting from 1. With width 3,
		// page 5 is column ((5-1)%3)+1 = 2. pageGridWidth must not be 0.
		return ((pageNo - 1) % pageGridWidth) + 1;
	}

	/**
	 * Return the page row number of the page.
	 */
	public int getPageRowNo() {
		// With width 3, page 5 is row ((5-1)/3)+1 = 2. Page 0, the unset default, gives row 1 and
		// column 1 through integer truncation.
		return ((pageNo - 1) / pageGridWidth) + 1;
	}

	/**
	 * Return the time format to be used in replacing a time.
	 */
	public java.text.DateFormat getTimeFormat() {
		return timeFormat;
	}

	// ===========================================================================
	// Other public methods.
	// ===========================================================================

	/**
	 * Replace all known markers within the given string, using the values in
	 * this holder object to provide the appropriate replacement values.
	 * 
	 * <strong>Note on internal processing</strong>: For efficiency purposes, the
	 * marker replacement strings are obtained once. Then each marker is replaced
	 * as it is encountered within the string.
	 * 
	 * @param theOriginalString the string to correct
	 * 
	 * @return the correct String
	 */
	public String replaceMarkers(final String theOriginalString) {
		ReplacementStringHolder theStringHolder = null;
		String theModifiedString = theOriginalString;

		// A null string is not accepted. An empty string is returned without building the holder,
		// which also skips the need for a date.
		if (theModifiedString.length() == 0) {
			return theModifiedString;
		} // if (no length)

		// Create the replacement string holder.
		theStringHolder = new ReplacementStringHolder(this);

		// Replace marker strings.
		theModifiedString = replaceMarkerInString(theModifiedString, DATE_MARKER, theStringHolder.dateString);
		theModifiedString = replaceMarkerInString(theModifiedString, TIME_MARKER, theStringHolder.timeString);
		theModifiedString = replaceMarkerInString(theModifiedString, PAGE_NUMBER_MARKER, theStringHolder.pageNumberString);
		theModifiedString = replaceMarkerInString(theModifiedString, PAGE_COUNT_MARKER, theStringHolder.pageCountString);
		theModifiedString = replaceMarkerInString(theModifiedString, SCALE_MARKER, theStringHolder.scaleString);
		// The title is inserted as is; a marker inside the title is replaced by the later row and
		// column steps because those run after it.
		theModifiedString = replaceMarkerInString(theModifiedString, TITLE_MARKER, title);

		theModifiedString = replaceMarkerInString(theModifiedString, PAGE_ROW_NUMBER_MARKER, theStringHolder.pageRowNoString);
		theModifiedString = replaceMarkerInString(theModifiedString, PAGE_COL_NUMBER_MARKER, theStringHolder.pageColNoString);

		return theModifiedString;
	} // replaceMarkers(String)

	/**
	 * Replace all known markers within the given document, using the values in
	 * this holder object to provide the appropriate replacement values.
	 * 
	 * <p>
	 * For efficiency purposes, the marker replacement strings are obtained once
	 * via {@link ReplacementStringHolder}; then each marker is replaced as it is
	 * encountered within the document.
	 * </p>
	 * 
	 * @param theDocument the document to correct
	 */
	public void replaceMarkers(final javax.swing.text.AbstractDocument theDocument) {
		ReplacementStringHolder theStringHolder = null;

		// An empty document returns before the date is formatted, so a null date is tolerated only
		// here.
		if (theDocument.getLength() == 0) {
			return;
		} // if (no length)

		// Create the replacement string holder.
		theStringHolder = new ReplacementStringHolder(this);

		// Replace marker strings.
		replaceMarkerInDocument(theDocument, DATE_MARKER, theStringHolder.dateString);
		replaceMarkerInDocument(theDocument, TIME_MARKER, theStringHolder.timeString);
		replaceMarkerInDocument(theDocument, PAGE_NUMBER_MARKER, theStringHolder.pageNumberString);
		replaceMarkerInDocument(theDocument, PAGE_COUNT_MARKER, theStringHolder.pageCountString);
		replaceMarkerInDocument(theDocument, SCALE_MARKER, theStringHolder.scaleString);
		// The title must not be null here, or the document replace would fail when searching past
		// it.
		replaceMarkerInDocument(theDocument, TITLE_MARKER, title);

		replaceMarkerInDocument(theDocument, PAGE_ROW_NUMBER_MARKER, theStringHolder.pageRowNoString);
		replaceMarkerInDocument(theDocument, PAGE_COL_NUMBER_MARKER, theStringHolder.pageColNoString);
	} // replaceMarkers(AbstractDocument)

	/**
	 * Replace all known markers within the given <em>styled</em> document, using
	 * the values in this holder object to provide the appropriate replacement
	 * values.
	 * 
	 * <p>
	 * For efficiency purposes, the marker replacement strings are obtained once
	 * via {@link ReplacementStringHolder}; then each marker is replaced as it is
	 * encountered within the document.
	 * </p>
	 * 
	 * @param theDocument the document to correct
	 */
	public void replaceMarkers(final javax.swing.text.DefaultStyledDocument theDocument) {
		ReplacementStringHolder theStringHolder = null;

		if (theDocument.getLength() == 0) {
			return;
		} // if (no length)

		// Create the replacement string holder.
		theStringHolder = new ReplacementStringHolder(this);

		// Replace marker strings.
		replaceMarkerInDocumentStyled(theDocument, DATE_MARKER, theStringHolder.dateString);
		replaceMarkerInDocumentStyled(theDocument, TIME_MARKER, theStringHolder.timeString);
		replaceMarkerInDocumentStyled(theDocument, PAGE_NUMBER_MARKER, theStringHolder.pageNumberString);
		replaceMarkerInDocumentStyled(theDocument, PAGE_COUNT_MARKER, theStringHolder.pageCountString);
		replaceMarkerInDocumentStyled(theDocument, SCALE_MARKER, theStringHolder.scaleString);
		replaceMarkerInDocumentStyled(theDocument, TITLE_MARKER, title);

		replaceMarkerInDocumentStyled(theDocument, PAGE_ROW_NUMBER_MARKER, theStringHolder.pageRowNoString);
		replaceMarkerInDocumentStyled(theDocument, PAGE_COL_NUMBER_MARKER, theStringHolder.pageColNoString);
	} // replaceMarkers(DefaultStyledDocument)

	/**
	 * Set the date style.
	 * 
	 * @see DateFormat#FULL
	 * @see DateFormat#LONG
	 * @see DateFormat#MEDIUM
	 * @see DateFormat#SHORT
	 * @param dateStyle one of the above integer constants indicating the type of
	 *         date format
	 */
	public void setDateStyle(int dateStyle) {
		// Overrides the format from ResourceAdministrator with one for the default locale; it
		// takes effect on the next replaceMarkers call.
		dateFormat = DateFormat.getDateInstance(dateStyle, Locale.getDefault());
	} // setDateStyle(int)

	/**
	 * Set the time style.
	 * 
	 * @see DateFormat#FULL
	 * @see DateFormat#LONG
	 * @see DateFormat#MEDIUM
	 * @see DateFormat#SHORT
	 * @param timeStyle one of the above integer constants indicating the type of
	 *         time format
	 */
	public void setTimeStyle(int timeStyle) {
		timeFormat = DateFormat.getTimeInstance(timeStyle, Locale.getDefault());
	} // setTimeStyle(int)

	/**
	 * String representation of this object.
	 */
	public String toString() {
		StringBuilder bldr = new StringBuilder();
		bldr.append(getClass().getName());
		bldr.append(" -- Date: ");
		bldr.append(date);
		bldr.append(", Title: ");
		bldr.append(title);
		bldr.append(", Page No.: ");
		bldr.append(pageNo);
		bldr.append(", Page Count: ");
		bldr.append(pageCount);
		bldr.append(", Page Grid Width: ");
		bldr.append(pageGridWidth);
		bldr.append(", Scale Factor: ");
		bldr.append(scaleFactor);
		return bldr.toString();
	} // toString()

	// ===========================================================================
	// Protected methods.
	// ===========================================================================

	/**
	 * Replace all instances of a marker string in the given document.
	 * 
	 * @param theDocument       the document to fix
	 * @param theMarker         the marker to search for and replace
	 * @param theReplacementStr the value to insert in its place
	 */
	protected void replaceMarkerInDocument(final javax.swing.text.AbstractDocument theDocument,
	                                       final String theMarker,
	                                       final String theReplacementStr)
	{
		// Each match is replaced in place; searching resumes after the inserted text, so
		// replacement text that contains the marker is not replaced again.
		int theMarkerLength = theMarker.length();
		int theFindStartOffset = 0;
		int theFoundAtOffset = 0;

		// Keep finding and replacing occurrences of the marker.
		while (theFindStartOffset < theDocument.getLength()) {
			theFoundAtOffset = findString(theDocument, theMarker, theFindStartOffset);
			if (theFoundAtOffset < 0)
				break;

			// Do it!
			try {
				// No AttributeSet supplied. Use the default.
				theDocument.replace(theFoundAtOffset,
						theMarkerLength,
						theReplacementStr,
						null);
			} // try
			catch (javax.swing.text.BadLocationException theEx) {
				// Report the error and continue.
				PrintManager.handleException(theEx, false, false);
			} // catch

			// Point to next position to look beyond the current
			// replacement string value.
			theFindStartOffset = theFoundAtOffset + (theReplacementStr != null ? theReplacementStr.length() : 0);
		} // while

		// Done with that.
		return;
	} // replaceMarkerInDocument(AbstractDocument, String, String)

	/**
	 * Replace all instances of a marker string in the given styled document,
	 * keeping the character attributes found at each marker.
	 * 
	 * @param theDocument       the document to fix
	 * @param theMarker         the marker to search for and replace
	 * @param theReplacementStr the value to insert in its place
	 */
	protected void replaceMarkerInDocumentStyled(final javax.swing.text.DefaultStyledDocument theDocument,
	                                             final String theMarker,
	                                             final String theReplacementStr)
	{
		javax.swing.text.AttributeSet theReplaceAttributeSet = null;
		int theMarkerLength = theMarker.length();
		int theFindStartOffset = 0;
		int theFoundAtOffset = 0;

		// Keep finding and replacing occurrences of the marker.
		while (theFindStartOffset < theDocument.getLength()) {
			theFoundAtOffset = findString(theDocument, theMarker, theFindStartOffset);
			if (theFoundAtOffset < 0)
				break;

			// Do it!
			try {
				// Obtain the attributes of the element at this position (where
				// the marker is about to be replaced), so they may be used in
				// the replacement.
				theReplaceAttributeSet = theDocument.getCharacterElement(theFoundAtOffset).getAttributes();

				theDocument.replace(theFoundAtOffset,
						theMarkerLength,
						theReplacementStr,
						theReplaceAttributeSet);
			} // try
			catch (javax.swing.text.BadLocationException theEx) {
				// Report the error and continue.
				PrintManager.handleException(theEx, false, false);
			} // catch

			// Point to next position to look beyond the current
			// replacement string value.
			theFindStartOffset = theFoundAtOffset + (theReplacementStr != null ? theReplacementStr.length() : 0);
		} // while

		// Done with that.
		return;
	} // replaceMarkerInDocumentStyled(DefaultStyledDocument, String, String)

	/**
	 * Replace all instances of a marker string in the given string.
	 * 
	 * @param theOriginalString the original string value to correct
	 * @param theMarker         the marker to search for and replace
	 * @param theReplacementStr the value to insert in its place
	 */
	protected String replaceMarkerInString(final String theOriginalString,
	                                       final String theMarker,
	                                       final String theReplacementStr)
	{
		return replaceAll(theOriginalString, theMarker, theReplacementStr);
	} // replaceMarkerInString(String, String, String)

	// ===========================================================================
	// Static and private methods.
	// ===========================================================================

	/**
	 * Replace all occurrences of the target (marker) string in the input string
	 * with a replacement string.
	 * 
	 * @param theOriginalString the original string value to correct
	 * @param theTarget         the marker to search for and replace
	 * @param theReplacementStr the value to insert in its place
	 */
	public static String replaceAll(final String theOriginalString, final String theTarget, final String theReplacementStr) {
		StringBuffer theBuffer = new StringBuffer();
		int theStartIndex = 0;
		int theOldIndex = 0;

		// An empty target would match at the same index forever; markers are never empty. A null
		// replacement is appended as the text "null".
		while ((theOldIndex = theOriginalString.indexOf(theTarget, theStartIndex)) >= 0) {
			// Copy up to where the old string was found.
			theBuffer.append(theOriginalString.substring(theStartIndex, theOldIndex));
			// Copy the substitute text.
			theBuffer.append(theReplacementStr);
			// Advance over the old target string.
			theStartIndex = theOldIndex + theTarget.length();
		} // while

		// Copy the remaining text of the old string.
		theBuffer.append(theOriginalString.substring(theStartIndex));

		return theBuffer.toString();
	} // replaceAll(String, String, String)

	/**
	 * Internal method to find the given String in a provided document, starting
	 * at the specified location in the document.
	 * 
	 * @param theDocument     the document in which to search
	 * @param theFindString   the String to find
	 * @param theDocStartPos  the position in the document where the search begins
	 * 
	 * @return an int containing the position at which the search string was
	 *         found, or -99 if not found
	 */
	private int findString(final javax.swing.text.AbstractDocument theDocument,
	                       final String theFindString,
	                       final int theDocStartPos)
	{
		String theDocumentText = null;
		int theDocumentLength = theDocument.getLength();
		// Any negative value means not found; callers test only for < 0.
		int theFoundAtOffset = -99;

		if (theDocStartPos < theDocumentLength) {
			try {
				// Retrieve this document's text beginning at the given location,
				// returning at most the remaining length of the document.
				theDocumentText = theDocument.getText(theDocStartPos, theDocumentLength - theDocStartPos);

				// See if the desired string is in the current document's text.
				theFoundAtOffset = theDocumentText.indexOf(theFindString);
				// indexOf works on the substring, so the match is shifted back to a document
				// offset, e.g. start 10 plus match 4 gives 14.
				if (theFoundAtOffset >= 0)
					theFoundAtOffset += theDocStartPos;
			} // try
			catch (javax.swing.text.BadLocationException theEx) {
				// Report the error and continue.
				PrintManager.handleException(theEx, false, false);
			} // catch
		} // if (find start position less than document length)

		return theFoundAtOffset;
	} // findString(AbstractDocument, String, int)

} // PrintParameterHolder
