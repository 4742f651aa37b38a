/*
 * Builds a panel for entering three page notes (left, center, right) with a shared font and color,
 * and can push edits back into the print options. createContentPanel is the entry point: it builds
 * the font selection panel, which creates the color popup and embeds it among the font options,
 * then the row of note fields. Along the way it fills colorSelectionPanel, fontSelectionPanel and
 * noteFieldList, which the getters, initializeControls, getInputNotesArray and
 * addInputFocusListener later read, so it has to run before any of them. When UPDATED_IMMEDIATELY
 * is true, the note fields, the font observer and the color listener each call updatePrintOptions
 * on change; otherwise none of them does.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpdf.attribute.PageNotesSyntax;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.component.AbstractUpdateTextField;
import jpdf.gui.component.PrintComponentFactory;
import jpdf.gui.component.PrintParameterMarkerToolBarPanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.font.AbstractFontSelectionPanel;
import priritec.gui.component.font.BasicFontSelectionPanel;
import priritec.gui.component.font.PreviewFontSelectionPanel;
import priritec.gui.component.popup.ColorSelectionPopupPanel;

public abstract class AbstractPageNotesPanel extends AbstractPrintOptionsControllerPanel
implements HeaderFooterInputController {

	/**
	 * Plain note field used when updates are not immediate: 16 columns wide, but never preferring
	 * more than 150 pixels.
	 */
	private static class NoteTextField
	extends JTextField
	implements PrintParameterMarkerToolBarPanel.NoteTextComponent {

		protected NoteTextField() {
			super(FIELD_COLUMNS);
			limitFieldWidth(this, MAX_FIELD_WIDTH);
		}


		/**
		 * Setting the columns to 0 is required because JTextField recomputes its preferred width
		 * from a nonzero column count, which would override the width set here. For example, if 16
		 * columns measure 176 px, the preferred width becomes 150; a 120 px field is left
		 * untouched.
		 */
		protected static void limitFieldWidth(JTextField theField, int theMaximumWidth) {
			Dimension  theSize = theField.getPreferredSize();


			if (theSize.width > theMaximumWidth) {
				theField.setColumns(0);
				theSize.width = theMaximumWidth;
				theField.setPreferredSize(theSize);
			}
		} //limitFieldWidth()

	}



	/**
	 * Inner rather than static so that updated() can reach the enclosing panel's
	 * updatePrintOptions; it gets the same width cap as NoteTextField.
	 */
	private class UpdateNoteTextField
	extends AbstractUpdateTextField
	implements PrintParameterMarkerToolBarPanel.NoteTextComponent {

		private UpdateNoteTextField() {
			super(FIELD_COLUMNS);
			NoteTextField.limitFieldWidth(this, MAX_FIELD_WIDTH);
		}


		protected void updated() {
			updatePrintOptions();
		}
	}



	/**
	 * Installed only in immediate-update mode; the font panel receives null instead otherwise.
	 */
	private class FontSelectionObserver
	implements AbstractFontSelectionPanel.SelectionObserver {

		public void selectedFont(Font theSelectedFont) {
			updatePrintOptions();
		}

	}



	private class SelectedFontColorActionListener
	implements ActionListener {

		public void actionPerformed(ActionEvent theEvent) {
			PreviewFontSelectionPanel  theFontSelectionPanel = null;

			// The cast holds because this listener is registered only when isFontPreviewIncluded
			// is true, and that is exactly when createFontSelectionPanel builds a
			// PreviewFontSelectionPanel.
			theFontSelectionPanel = (PreviewFontSelectionPanel)getFontSelectionPanel();
			theFontSelectionPanel.setPreviewFontColor(
				getColorSelectionPanel().getSelectedColor());
		}
	}



	protected static final Dimension  SPINNER_SIZE = new Dimension(50, 25);
	/**
	 * These three indices address both the note field array and the elements of PageNotesSyntax,
	 * so the two must keep the same left, center, right order.
	 */
	protected static final int  LEFT_INDEX = 0;
	protected static final int  CENTER_INDEX = 1;
	protected static final int  RIGHT_INDEX = 2;
	private static final int  FIELD_COLUMNS = 16;
	private static final int  MAX_FIELD_WIDTH = 150;



	/**
	 * Fixed at construction; it decides which field class is created and whether update listeners
	 * and the font observer are attached.
	 */
	protected final boolean UPDATED_IMMEDIATELY;

	private PrintInfoHolder  printInfoHolder = null;
	/**
	 * Holds exactly three fields once createNoteFieldList has run, and is null before that.
	 */
	private JTextField[]  noteFieldList = null;
	private ColorSelectionPopupPanel  colorSelectionPanel = null;
	private AbstractFontSelectionPanel  fontSelectionPanel = null;



	public AbstractPageNotesPanel(String theName, boolean isUpdatedImmediately) {
		super(theName);

		UPDATED_IMMEDIATELY = isUpdatedImmediately;
	}



	//  --- header footer input controller methods ---

	public void addInputFocusListener(PrintParameterMarkerToolBarPanel theToolBarPanel) {
		// The same toolbar focus listener is added to each of the three fields, so the toolbar can
		// follow whichever note field gains focus.
		FocusListener  theFocusListener = theToolBarPanel.getNoteComponentFocusListener();
		JTextField[]  theNoteFieldList = getNoteFieldList();

		for (int ii = 0; ii < theNoteFieldList.length; ii++) {
			theNoteFieldList[ii].addFocusListener(theFocusListener);
		}
	} //addInputFocusListener()


	//  --- other methods ---

	public static Font getDefaultNoteFont() {
		return PageNotesSyntax.getDefaultNoteFont();
	} //getDefaultNoteFont()



	public void setFontOptionsLayout(LayoutManager theLayout) {
		getFontSelectionPanel().setFontOptionsLayout(theLayout);
	}



	protected JPanel createContentPanel(
		Locale theLocale,
		boolean isToMinimizeHeight,
		boolean isFontPreviewIncluded
	) {
		AbstractFontSelectionPanel  theFontSelectionPanel = null;
		JPanel  theContentPanel = null;
		String  theTitle = null;

		theContentPanel = new JPanel(new BorderLayout(7, 7));

		// A null locale selects built-in English text instead of a resource lookup; the same rule
		// applies to the color and field labels.
		if (theLocale == null) {
			theTitle = "Font";
		} else {
			theTitle = ResourceAdministrator.getLocalizedString("font");
		}

		// Creating the font panel also creates and stores colorSelectionPanel, so after this call
		// both getters return non-null values.
		theFontSelectionPanel =
			createFontSelectionPanel(
				theLocale, theTitle, getDefaultNoteFont(),
				UPDATED_IMMEDIATELY, isToMinimizeHeight, isFontPreviewIncluded
			);

		// The fields sit at the top, and the font panel in CENTER takes all remaining space of the
		// BorderLayout.
		theContentPanel.add(createFieldPanel(theLocale), BorderLayout.NORTH);
		theContentPanel.add(theFontSelectionPanel, BorderLayout.CENTER);


		return theContentPanel;
	} //createContentPanel()



	protected ColorSelectionPopupPanel getColorSelectionPanel() {
		return colorSelectionPanel;
	}



	protected AbstractFontSelectionPanel getFontSelectionPanel() {
		return fontSelectionPanel;
	}



	protected String[] getInputNotesArray() {
		JTextField[]  theFieldList = getNoteFieldList();
		// The result always has three entries in left, center, right order, read straight from the
		// fields' current text.
		String[]  theNoteArray = new String[3];


		theNoteArray[LEFT_INDEX] = theFieldList[LEFT_INDEX].getText();
		theNoteArray[CENTER_INDEX] = theFieldList[CENTER_INDEX].getText();
		theNoteArray[RIGHT_INDEX] = theFieldList[RIGHT_INDEX].getText();


		return theNoteArray;
	} //getInputNotesArray()



	protected JTextField[] getNoteFieldList() {
		return noteFieldList;
	}



	protected PrintInfoHolder getPrintInfoHolder() {
		return printInfoHolder;
	}



	protected void initializeControls(PageNotesSyntax thePageNotesAttribute) {
		ColorSelectionPopupPanel  theColorSelectionPanel = null;
		JTextField[]  theFieldList = null;


		// A null attribute leaves every control as it is.
		if (thePageNotesAttribute == null) return;

		theFieldList = getNoteFieldList();

		theFieldList[LEFT_INDEX].setText(
			thePageNotesAttribute.getArrayElementValue(LEFT_INDEX));
		theFieldList[CENTER_INDEX].setText(
			thePageNotesAttribute.getArrayElementValue(CENTER_INDEX));
		theFieldList[RIGHT_INDEX].setText(
			thePageNotesAttribute.getArrayElementValue(RIGHT_INDEX));

		getColorSelectionPanel().selectColor(
			thePageNotesAttribute.getNotesColor(), true);

		// Color is applied before font; in immediate mode, each of these changes may trigger its
		// own print option update.
		getFontSelectionPanel().selectFont(thePageNotesAttribute.getNotesFont());
	} //initializeControls()



	protected void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
		printInfoHolder = theInfoHolder;
	}



	private JPanel createColorPanel(
		Locale theLocale, boolean isUpdatedImmediately, boolean isFontPreviewIncluded
	) {
		// Label and color popup are centered in one row with a 4-pixel gap.
		JPanel  thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
		String  theLabelText = null;


		if (theLocale == null) {
			theLabelText = "Color:";
		} else {
			theLabelText =
				new StringBuilder()
					.append(ResourceAdministrator.getLocalizedString("color"))
					.append(':')
					.toString();
		}

		thePanel.add(new JLabel(theLabelText));
		thePanel.add(createColorPopupPanel(isUpdatedImmediately, isFontPreviewIncluded));


		return thePanel;
	} //createColorPanel()



	private ColorSelectionPopupPanel createColorPopupPanel(
		boolean isUpdatedImmediately, boolean isFontPreviewIncluded
	) {
		// Stores a new popup on each call, replacing any earlier one. The preview listener is
		// added before the immediate-update listener.
		colorSelectionPanel = AbstractColorPopupPanel.createForegroundColorPopupPanel();

		if (isFontPreviewIncluded) {
			colorSelectionPanel.addActionListener(new SelectedFontColorActionListener());
		}

		if (isUpdatedImmediately) {
			colorSelectionPanel.addActionListener(new ImmediateUpdateActionListener());
		}


		return colorSelectionPanel;
	} //createColorPopupPanel()



	private AbstractFontSelectionPanel createFontSelectionPanel(
		Locale theLocale, String theTitle, Font theInitialFont,
		boolean isUpdatedImmediately, boolean isToMinimizeHeight,
		boolean isFontPreviewIncluded
	) {
		AbstractFontSelectionPanel.OptionsHolder  theOptions = null;
		FontSelectionObserver  theObserver = null;
		JPanel  theColorSelectionPanel = null;
		int  thePreviewHeight = 0;


		if (isUpdatedImmediately) {
			theObserver = new FontSelectionObserver();
		}

		theOptions =
			new AbstractFontSelectionPanel.OptionsHolder(false, true, 6, 64, 1);

		// With a preview, the preview area is 28 px tall in minimized layouts and 58 px otherwise;
		// without a preview, a basic panel without that area is built.
		if (isFontPreviewIncluded) {
			fontSelectionPanel =
				new PreviewFontSelectionPanel(
					theLocale, theTitle, theInitialFont, theObserver, false,
					theOptions, isToMinimizeHeight
				);

			thePreviewHeight = (isToMinimizeHeight ? 28 : 58);
			((PreviewFontSelectionPanel)fontSelectionPanel).setPreviewPanelPreferredHeight(
				thePreviewHeight);
		} else {
			fontSelectionPanel =
				new BasicFontSelectionPanel(
					theLocale, theTitle, theInitialFont, theObserver, false,
					theOptions, isToMinimizeHeight
				);
		}

		// The color control is placed inside the font panel's option area rather than next to it
		// in the content panel.
		theColorSelectionPanel =
			createColorPanel(theLocale, isUpdatedImmediately, isFontPreviewIncluded);
		fontSelectionPanel.addFontOptionsControl(theColorSelectionPanel);


		return fontSelectionPanel;
	} //createFontSelectionPanel()



	private JPanel createFieldPanel(Locale theLocale) {
		JTextField[]  theFieldList = createNoteFieldList();
		// One row of three equal cells, 7 px apart, one per note position.
		JPanel  thePanel = new JPanel(new GridLayout(1, 3, 7, 0));
		String  theLeftLabel = null;
		String  theCenterLabel = null;
		String  theRightLabel = null;


		if (theLocale == null) {
			theLeftLabel = "Left";
			theCenterLabel = "Center";
			theRightLabel = "Right";
		} else {
			theLeftLabel = ResourceAdministrator.getLocalizedString("marginLeft");
			theCenterLabel = ResourceAdministrator.getLocalizedString("center");
			theRightLabel = ResourceAdministrator.getLocalizedString("marginRight");
		}

		// Each field gets its label above it, built by the shared factory.
		thePanel.add(
			PrintComponentFactory.buildTopLabeledComponentPanel(
				theLeftLabel, theFieldList[LEFT_INDEX], false
			)
		);

		thePanel.add(
			PrintComponentFactory.buildTopLabeledComponentPanel(
				theCenterLabel, theFieldList[CENTER_INDEX], false
			)
		);

		thePanel.add(
			PrintComponentFactory.buildTopLabeledComponentPanel(
				theRightLabel, theFieldList[RIGHT_INDEX], false
			)
		);


		return thePanel;
	} //createFieldPanel()



	private JTextField[] createNoteFieldList() {

		// Each call builds three new fields and replaces the stored list, so listeners added to an
		// earlier list are not carried over.
		if (UPDATED_IMMEDIATELY) {
			noteFieldList = 
				new JTextField[] {
					new UpdateNoteTextField(), new UpdateNoteTextField(),
					new UpdateNoteTextField()
				};
		} else {
			noteFieldList =
				new JTextField[] {
					new NoteTextField(), new NoteTextField(), new NoteTextField()
				};
		}


		return noteFieldList;
	} //createNoteFieldList()


}
