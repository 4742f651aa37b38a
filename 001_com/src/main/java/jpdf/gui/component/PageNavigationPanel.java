/*
 * Builds a Swing strip of page controls (previous, next, first and last buttons, a page-number
 * field and a page-count label) that sends zero-based page indexes to a PageNavigable and shows
 * that target's state when the owner calls an updatePageNavigationControls overload. Buttons,
 * window-wide keyboard shortcuts and the number field all read getCurrentPageIndex or getPageCount
 * before requesting a page, while the field and label show one-based numbers. An
 * addPageNavigationControls overload must run before any update or disable method, because it
 * creates the field and label those methods use. When a Printable is given, its marker interfaces
 * decide which buttons are added and enabled, and each shortcut follows its button's enabled
 * state, beeping when the button is disabled.
 */
package jpdf.gui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import jpdf.ability.JumpAnywhereAble;
import jpdf.ability.JumpForwardAble;
import jpdf.ability.PageBackwardAble;
import jpdf.ability.PageRestartAble;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.PageCountPrintable;

import priritec.gui.component.field.DigitField;
import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.gui.layout.RowLayout;
import priritec.gui.utility.KeyboardActionUtility;
import priritec.system.manage.BasicResourceManager;
import priritec.system.manage.IconRetriever;

public class PageNavigationPanel extends JPanel {

	/**
	 * Target that every button, shortcut and page-number entry reads the current index and page
	 * count from, and that receives each zero-based page request.
	 */
	private final PageNavigable PAGE_NAVIGABLE;
	/**
	 * The four buttons are kept after construction because their enabled flags, set only by
	 * enableButtons and the disable methods, also gate the matching keyboard actions.
	 */
	private final NextButton NEXT_BUTTON;
	private final PrevButton PREV_BUTTON;
	private final FirstButton FIRST_BUTTON;
	private final LastButton LAST_BUTTON;
	/**
	 * Caption before the number field; createPageNumberField links it to each new field with
	 * setLabelFor.
	 */
	private final JLabel PAGE_LABEL;
	/**
	 * Separator placed before the total, so a count of 12 renders as " of 12 " in the count label.
	 */
	private final String OF_STRING;

	// ========================================================================
	private abstract class AbstractNavigationButton extends AbstractBasicToolBarButton {

		// constructor
		protected AbstractNavigationButton(Icon theIcon, String theToolTip) {

			super(theIcon, theToolTip);
			// Each navigation button starts disabled until an update call enables it from the
			// current page index.
			setEnabled(false);
			
		}
	}

	// ------------------------------------------------------------------------
	private class NextButton extends AbstractNavigationButton {

		// constructors
		public NextButton() {

			super(IconRetriever.getArrowRightIcon(), "Next");
		}

		/**
		 * Takes its tooltip from the localized "page.next" resource instead of the fixed English
		 * text.
		 */
		public NextButton(Locale theLocale) {

			super(
				IconRetriever.getArrowRightIcon(),
				ResourceAdministrator
					.getLocalizedString("page.next")
			);
		}

		// listeners
		public void actionPerformed(ActionEvent theEvent) {

			// Requests the following index without a bounds check; the button is only enabled when
			// enableButtons found another page.
			PAGE_NAVIGABLE.navigateToPage(
				PAGE_NAVIGABLE.getCurrentPageIndex() + 1
			);
		}
	}

	// ------------------------------------------------------------------------
	private class PrevButton extends AbstractNavigationButton {

		// constructors
		public PrevButton() {

			super(IconRetriever.getArrowLeftIcon(), "Previous");
		}

		public PrevButton(Locale theLocale) {

			super(
				IconRetriever.getArrowLeftIcon(),
				ResourceAdministrator
					.getLocalizedString("page.previous")
			);
		}

		// listeners
		public void actionPerformed(ActionEvent theEvent) {

			// Requests the preceding index; enableButtons disables this button at index 0, so it
			// never asks for -1 while enabled.
			PAGE_NAVIGABLE.navigateToPage(
				PAGE_NAVIGABLE.getCurrentPageIndex() - 1
			);
		}
	}

	// ------------------------------------------------------------------------
	private class FirstButton extends AbstractNavigationButton {

		// constructors
		public FirstButton() {

			super(IconRetriever.getArrowLeftStopIcon(), "First");
		}

		public FirstButton(Locale theLocale) {

			super(
				IconRetriever.getArrowLeftStopIcon(),
				ResourceAdministrator
					.getLocalizedString("page.first")
			);
		}

		// listeners
		public void actionPerformed(ActionEvent theEvent) {

			PAGE_NAVIGABLE.navigateToPage(0);
		}
	}

	// ------------------------------------------------------------------------
	private class LastButton extends AbstractNavigationButton {

		// constructors
		public LastButton() {

			super(IconRetriever.getArrowRightStopIcon(), "Last");
		}

		public LastButton(Locale theLocale) {

			super(
				IconRetriever.getArrowRightStopIcon(),
				ResourceAdministrator
					.getLocalizedString("page.last")
			);
		}

		// listeners
		public void actionPerformed(ActionEvent theEvent) {

			// With a page count of 12 this requests index 11, the last page.
			PAGE_NAVIGABLE.navigateToPage(PAGE_NAVIGABLE.getPageCount() - 1);
		}
	}

	// ------------------------------------------------------------------------
	private class PageNumberInputActionListener implements ActionListener {

		// private constructor
		private PageNumberInputActionListener() { }

		// listeners
		public void actionPerformed(ActionEvent theEvent) {

			// Pressing Enter in the number field commits the typed page.
			processPageNumberInput();
		}
	}

	// ------------------------------------------------------------------------
	private class PageNumberInputFocusListener extends FocusAdapter {
	
		// private constructor
		private PageNumberInputFocusListener() { }

		// listeners
		public void focusLost(FocusEvent theEvent) {

			// Leaving the field also commits its text, so a typed number is applied without Enter
			// as well.
			processPageNumberInput();
		}

	}

	// ------------------------------------------------------------------------
	private class PageDownAction extends AbstractAction {

		// private constructor
		private PageDownAction() { }
			
		// public methods
		public void actionPerformed(ActionEvent theEvent) {

			int theCurrentPageIndex =
				PAGE_NAVIGABLE.getCurrentPageIndex();
			int theLastPageIndex =
				PAGE_NAVIGABLE.getPageCount() - 1;

			// The Next button's enabled state is the availability test, so Page Down acts exactly
			// like the button and beeps where the button could not be pressed.
			if (NEXT_BUTTON.isEnabled()) {

				PAGE_NAVIGABLE.navigateToPage(theCurrentPageIndex + 1);
			} else {

				BasicResourceManager.beep();
			}
		}
	}

	// ------------------------------------------------------------------------
	private class PageUpAction extends AbstractAction {

		// private constructor
		private PageUpAction() { }
			
		// public methods
		public void actionPerformed(ActionEvent theEvent) {

			int theCurrentPageIndex =
				PAGE_NAVIGABLE.getCurrentPageIndex();

			// Mirrors the Previous button: moves back one page when it is enabled, otherwise
			// beeps.
			if (PREV_BUTTON.isEnabled()) {

				PAGE_NAVIGABLE.navigateToPage(theCurrentPageIndex - 1);
			} else {

				BasicResourceManager.beep();
			}
		}
	}

	// ------------------------------------------------------------------------
	private class PageFirstAction extends AbstractAction {

		// private constructor
		private PageFirstAction() { }
			
		// public methods
		public void actionPerformed(ActionEvent theEvent) {

			PAGE_NAVIGABLE.getCurrentPageIndex();

			// Home follows the First button's enabled state, so it beeps on the first page or when
			// the Printable cannot restart.
			if (FIRST_BUTTON.isEnabled()) {

				PAGE_NAVIGABLE.navigateToPage(0);
			} else {

				BasicResourceManager.beep();
			}
		}
	}

	// ------------------------------------------------------------------------
	private class PageLastAction extends AbstractAction {

		// private constructor
		private PageLastAction() { }
			
		// public methods
		public void actionPerformed(ActionEvent theEvent) {

			PAGE_NAVIGABLE.getCurrentPageIndex();
			int theLastPageIndex = PAGE_NAVIGABLE.getPageCount() - 1;

			// End follows the Last button, so it only jumps when the Printable supports forward
			// jumps with a known count.
			if (LAST_BUTTON.isEnabled()) {

				PAGE_NAVIGABLE.navigateToPage(theLastPageIndex);
			} else {

				BasicResourceManager.beep();
			}
		}
	}

	// ------------------------------------------------------------------------
	private class PageNumberAction extends AbstractAction {

		// private constructor
		private PageNumberAction() { }
			
		// public methods
		public void actionPerformed(ActionEvent theEvent) {

			// The action command is parsed as a one-based page number, so "3" becomes index 2; a
			// null command does nothing.
			String theActionCommand = theEvent.getActionCommand();
			int theNewPageIndex = 0;
			int theCurrentPageIndex =
				PAGE_NAVIGABLE.getCurrentPageIndex();
			int theLastPageIndex =
				PAGE_NAVIGABLE.getPageCount() - 1;

			if (theActionCommand == null)
				return;

			theNewPageIndex = Integer.parseInt(theEvent.getActionCommand()) - 1;
			// Jumps only while the number field exists and is enabled and the index does not pass
			// the last page, otherwise beeps; choosing the page already shown does nothing.
			if (
				getPageNumberField() != null &&
				getPageNumberField().isEnabled() &&
				theNewPageIndex <= theLastPageIndex
			) {

				if (theNewPageIndex != theCurrentPageIndex) {

					PAGE_NAVIGABLE.navigateToPage(theNewPageIndex);
				}
			} else {

				BasicResourceManager.beep();
			}
		}
	}

	/**
	 * Created anew by each addPageNavigationControls call and null until then, so update and
	 * disable methods need that call first.
	 */
	private DigitField pageNumberField = null;
	/**
	 * Like the field, replaced on each addPageNavigationControls call and null before the first.
	 */
	private JLabel pageCountLabel = null;



	// public constructors
	public PageNavigationPanel(PageNavigable thePageNavigable) {

		super(new RowLayout(2));

		PAGE_NAVIGABLE = thePageNavigable;
		NEXT_BUTTON = new NextButton();
		PREV_BUTTON = new PrevButton();
		FIRST_BUTTON = new FirstButton();
		LAST_BUTTON = new LastButton();
		// Fixed English captions; the Locale constructor builds the same pieces from localized
		// resources.
		PAGE_LABEL = new JLabel("  Page: ");
		OF_STRING = " of ";

		// Bindings are registered once per panel, independent of later control rebuilds.
		addKeyboardActions();
	}

	public PageNavigationPanel(PageNavigable thePageNavigable, Locale theLocale) {

		super(new RowLayout(2));

		PAGE_NAVIGABLE = thePageNavigable;
		NEXT_BUTTON = new NextButton(theLocale);
		PREV_BUTTON = new PrevButton(theLocale);
		FIRST_BUTTON = new FirstButton(theLocale);
		LAST_BUTTON = new LastButton(theLocale);
		PAGE_LABEL = new JLabel(
			new StringBuilder("  ")
				.append(ResourceAdministrator.getLocalizedString("page"))
				.append(": ")
				.toString()
		);
		OF_STRING =
			new StringBuilder(" ")
				.append(ResourceAdministrator.getLocalizedString("of"))
				.append(" ")
				.toString();

		addKeyboardActions();
	}



	// public methods - property modification
	public void addPageNavigationControls() {

		// Clears the previous controls so repeated calls rebuild the strip instead of adding
		// duplicate buttons.
		removeAll();

		add(PREV_BUTTON);
		add(NEXT_BUTTON);
		add(FIRST_BUTTON);
		add(LAST_BUTTON);
		add(PAGE_LABEL);
		// All four buttons are added and page-number entry is enabled, since no Printable limits
		// them here.
		add(createPageNumberField(true));
		add(createPageCountLabel());
	}

	public void addPageNavigationControls(Printable thePrintable) {

		removeAll();

		// Each button is added only when the Printable allows it: Previous needs PageBackwardAble,
		// First needs PageRestartAble, Last needs both JumpForwardAble and PageCountPrintable, and
		// Next is always added.
		if (isPreviousAllowed(thePrintable))
			add(PREV_BUTTON);

		if (isNextAllowed(thePrintable))
			add(NEXT_BUTTON);

		if (isFirstAllowed(thePrintable))
			add(FIRST_BUTTON);

		if (isLastAllowed(thePrintable))
			add(LAST_BUTTON);

		add(PAGE_LABEL);
		// Typing a page number is enabled only for JumpAnywhereAble printables.
		add(createPageNumberField(thePrintable instanceof JumpAnywhereAble));
		add(createPageCountLabel());
	}

	/**
	 * Disables Next, Last and number entry but leaves Previous and First as they were; a negative
	 * index blanks the field instead of showing a number.
	 */
	public void disableForwardPageNavigation(int theCurrentPageIndex) {

		DigitField thePageNumberField = getPageNumberField();

		NEXT_BUTTON.setEnabled(false);
		LAST_BUTTON.setEnabled(false);
		if (theCurrentPageIndex >= 0) {

			// The field shows one-based numbers, so index 4 displays "5".
			thePageNumberField.setText(Integer.toString(theCurrentPageIndex + 1));
		} else {

			thePageNumberField.setText("");
		}
		thePageNumberField.setEnabled(false);
	}

	/**
	 * Same as disableForwardPageNavigation but also disables Previous and First, stopping all
	 * navigation.
	 */
	public void disablePageNavigation(int theCurrentPageIndex) {

		DigitField thePageNumberField = getPageNumberField();

		NEXT_BUTTON.setEnabled(false);
		LAST_BUTTON.setEnabled(false);
		PREV_BUTTON.setEnabled(false);
		FIRST_BUTTON.setEnabled(false);
		if (theCurrentPageIndex >= 0) {

			thePageNumberField.setText(Integer.toString(theCurrentPageIndex + 1));
		} else {

			thePageNumberField.setText("");
		}
		thePageNumberField.setEnabled(false);
	}

	/**
	 * Only the four buttons change visibility; the caption, field and count label stay shown.
	 */
	public void setPageNavigationButtonsVisible(boolean isVisible) {

		NEXT_BUTTON.setVisible(isVisible);
		LAST_BUTTON.setVisible(isVisible);
		PREV_BUTTON.setVisible(isVisible);
		FIRST_BUTTON.setVisible(isVisible);
	}

	/**
	 * Refreshes field, count label, button states and field width from an index and total; for
	 * index 11 of 12 pages the field shows "12", the label " of 12 ", Next and Last turn off
	 * because 11 < 11 is false, and the field is limited to 2 digits.
	 */
	public void updatePageNavigationControls(
		int theCurrentPageIndex, int thePageCount) {

		String thePageLabelText = null;

		getPageNumberField().setText(Integer.toString(theCurrentPageIndex + 1));

		thePageLabelText =
			new StringBuilder(OF_STRING)
				.append(thePageCount)
				.append(" ")
				.toString();
		getPageCountLabel().setText(thePageLabelText);

		enableButtons(
			theCurrentPageIndex,
			theCurrentPageIndex < thePageCount - 1
		);

		getPageNumberField().setLengthLimit(computeMaxDigits(thePageCount));
	}

	/**
	 * For an unknown total: the count label and field width stay unchanged, and forward buttons
	 * stay enabled as far as the Printable allows.
	 */
	public void updatePageNavigationControls(
		Printable thePrintable, int theCurrentPageIndex) {

		String thePageLabelText = null;

		getPageNumberField().setText(Integer.toString(theCurrentPageIndex + 1));

		enableButtons(thePrintable, theCurrentPageIndex, true);
	}

	/**
	 * The caller states whether another page follows, so the forward buttons can be turned off
	 * without a page count.
	 */
	public void updatePageNavigationControls(
		Printable thePrintable, int theCurrentPageIndex,
		boolean isNextPageAvailable) {

		String thePageLabelText = null;

		getPageNumberField().setText(Integer.toString(theCurrentPageIndex + 1));

		enableButtons(thePrintable, theCurrentPageIndex, isNextPageAvailable);
	}

	/**
	 * Same as the count-based overload without a Printable, but each button also needs the
	 * Printable's capability.
	 */
	public void updatePageNavigationControls(
		Printable thePrintable, int theCurrentPageIndex, int thePageCount) {

		String thePageLabelText = null;

		getPageNumberField().setText(Integer.toString(theCurrentPageIndex + 1));

		thePageLabelText =
			new StringBuilder(OF_STRING)
				.append(thePageCount)
				.append(" ")
				.toString();
		getPageCountLabel().setText(thePageLabelText);

		enableButtons(
			thePrintable,
			theCurrentPageIndex,
			theCurrentPageIndex < thePageCount - 1
		);

		getPageNumberField().setLengthLimit(computeMaxDigits(thePageCount));
	}

	// private methods
	private void addKeyboardActions() {

		AbstractAction theAction = null;
		// WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire anywhere in the window, not only when
		// this panel has focus.
		InputMap theInputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		ActionMap theActionMap = getActionMap();
		String theActionName = null;

		theActionName = "pageDown";
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
			theActionName
		);
		// Each key is bound both plain and with Alt, and both strokes share one action name.
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_MASK),
			theActionName
		);
		theActionMap.put(theActionName, new PageDownAction());

		theActionName = "pageUp";
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
			theActionName
		);
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.ALT_MASK),
			theActionName
		);
		theActionMap.put(theActionName, new PageUpAction());

		theActionName = "pageFirst";
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
			theActionName
		);
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.ALT_MASK),
			theActionName
		);
		theActionMap.put(theActionName, new PageFirstAction());

		theActionName = "pageLast";
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
			theActionName
		);
		theInputMap.put(
			KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.ALT_MASK),
			theActionName
		);
		theActionMap.put(theActionName, new PageLastAction());

		// Alt+1 through Alt+9 map to one shared action; VK_0 + ii reaches each digit key because
		// VK_1 to VK_9 follow VK_0 in order, and Alt+0 is not bound because the loop starts at 1.
		theActionName = "pageNumber";
		theAction = new PageNumberAction();
		for (int ii = 1; ii <= 9; ii++) {

			theInputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_0 + ii, InputEvent.ALT_MASK),
				theActionName
			);
			// Each pass stores the same action under the same name, replacing the earlier entry
			// with itself.
			theActionMap.put(theActionName, theAction);
		}
	}

	/**
	 * Counts decimal digits as floor(log10(value)) + 1: for 12, log10 is about 1.08, truncated to
	 * 1, giving 2; for 9 it gives 0 + 1 = 1.
	 */
	private int computeMaxDigits(int theMaxInputValue) {

		return (int)
			( Math.log(theMaxInputValue) / Math.log(10) ) + 1;
	}

	private JLabel createPageCountLabel() {

		// Starts as a single space until an update call writes the total.
		pageCountLabel = new JLabel(" ");

		return pageCountLabel;
	}

	private DigitField createPageNumberField(boolean isEnabled) {

		pageNumberField = new DigitField(3, true, false);
		pageNumberField.setEnabled(isEnabled);
		pageNumberField.addActionListener(
			new PageNumberInputActionListener()
		);
		pageNumberField.addFocusListener(
			new PageNumberInputFocusListener()
		);
		// Starts at "1" so the field matches the first page before any update.
		pageNumberField.setText("1");

		// Home and End are switched off in the field's focused key handling, leaving them to the
		// window-wide first and last page bindings.
		KeyboardActionUtility.disableFocusedKeyboardAction(
			pageNumberField,
			KeyEvent.VK_HOME
		);
		KeyboardActionUtility.disableFocusedKeyboardAction(
			pageNumberField,
			KeyEvent.VK_END
		);

		// Links the caption to the new field so its label relationship follows each rebuild.
		PAGE_LABEL.setLabelFor(pageNumberField);

		return pageNumberField;
	}

	/**
	 * First and Previous depend only on index 0, Next and Last only on the flag; for index 0 with
	 * no more pages all four are disabled.
	 */
	private void enableButtons(int thePageIndex, boolean areMorePagesAvailable) {

		boolean isFirstPage = thePageIndex == 0;
		boolean isLastPage = ! areMorePagesAvailable;

		NEXT_BUTTON.setEnabled(! isLastPage);
		LAST_BUTTON.setEnabled(! isLastPage);
		PREV_BUTTON.setEnabled(! isFirstPage);
		FIRST_BUTTON.setEnabled(! isFirstPage);
	}

	/**
	 * Same rule as the two-argument overload, but each button also needs the Printable capability
	 * checked by the matching is...Allowed method.
	 */
	private void enableButtons(
		Printable thePrintable, int thePageIndex,
		boolean areMorePagesAvailable) {

		boolean isFirstPage = thePageIndex == 0;
		boolean isLastPage = ! areMorePagesAvailable;

		NEXT_BUTTON.setEnabled(
			! isLastPage &&
			isNextAllowed(thePrintable)
		);
		LAST_BUTTON.setEnabled(
			! isLastPage &&
			isLastAllowed(thePrintable)
		);
		PREV_BUTTON.setEnabled(
			! isFirstPage &&
			isPreviousAllowed(thePrintable)
		);
		FIRST_BUTTON.setEnabled(
			! isFirstPage &&
			isFirstAllowed(thePrintable)
		);
	}

	private JLabel getPageCountLabel() {

		return pageCountLabel;
	}

	private DigitField getPageNumberField() {

		return pageNumberField;
	}

	private boolean isFirstAllowed(Printable thePrintable) {

		return (thePrintable instanceof PageRestartAble);
	}

	private boolean isLastAllowed(Printable thePrintable) {

		// Jumping to the end needs both forward jumps and a known page count, so both marker
		// interfaces are required.
		if (
			(thePrintable instanceof JumpForwardAble) &&
			(thePrintable instanceof PageCountPrintable)
		) {

			return true;
		}

		return false;
	}

	private boolean isNextAllowed(Printable thePrintable) {

		return true;
	}

	private boolean isPreviousAllowed(Printable thePrintable) {

		return (thePrintable instanceof PageBackwardAble);
	}

	/**
	 * Commits the field text: blank restores the current page number, values below 1 clamp to page
	 * 1 and values past the count clamp to the last page, rewriting the field, and navigation
	 * happens only when the result differs from the current index.
	 */
	private void processPageNumberInput() {

		DigitField thePageNumberField = getPageNumberField();
		String theInputText = thePageNumberField.getText();

		int theInputPageIndex = 0;
		int theCurrentPageIndex = PAGE_NAVIGABLE.getCurrentPageIndex();
		int thePageCount = PAGE_NAVIGABLE.getPageCount();

		// Whitespace-only input counts as blank and just restores the shown page.
		if (theInputText.trim().length() == 0) {

			thePageNumberField.setText(Integer.toString(theCurrentPageIndex + 1));
		} else {

			theInputPageIndex = Integer.parseInt(theInputText) - 1;

			// validate page number input
			if (theInputPageIndex < 0) {

				theInputPageIndex = 0;
				thePageNumberField.setText("1");
			} else if (theInputPageIndex >= thePageCount) {

				// With 12 pages, input "40" gives index 39, is clamped to 11, and the field is
				// rewritten to "12".
				theInputPageIndex = thePageCount - 1;
				thePageNumberField.setText(Integer.toString(thePageCount));
			}

			// navigate to input page
			if (theInputPageIndex != theCurrentPageIndex) {

				PAGE_NAVIGABLE.navigateToPage(theInputPageIndex);
			}
		}
	}



	// ------------------------------------------------------------------------
	public static interface PageNavigable {

		/**
		 * Zero-based index of the shown page; the panel adds 1 for display and adds or subtracts 1
		 * for Next and Previous.
		 */
		public int getCurrentPageIndex();
		/**
		 * Total page count; the panel derives the last index as this value minus 1.
		 */
		public int getPageCount();
		/**
		 * Receives zero-based indexes from the buttons, shortcuts and the page-number field.
		 */
		public void navigateToPage(int thePageIndex);
	}
}
