package priritec.gui.component.font;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import priritec.gui.component.spinner.NumericSpinner;
import priritec.gui.component.spinner.UneditableSpinner;
import priritec.gui.layout.ColLayout;
import priritec.system.manage.BasicLocalizationManager;

/**
 * Prompts the user to select a font. The user can select either the key family
 * name for the font only (the style and size are defaulted automatically), or
 * the family name, style and, optionally, size of the font.
 * <p>
 * To allow the font style and size to be selected, render the object visually
 * and additionally call the createFontOptionsPanel() method with the values
 * <code>true</code> in order to add components for selecting them.
 * <br>
 * If you do not make the call to create the font options panel, then only the
 * font family controls are visible and all fonts are rendered in their default
 * style and size.
 * </p>
 * <p>
 * To allow for the default, or initial, font to be selected, call the
 * <code>selectFont()</code> method.
 * </p>
 * <p>
 * To be notified of font selection events, register an instance of
 * <code>SelectionObserver</code> with the
 * <code>setSelectionObserver()</code> method.
 * </p>
 * <p>
 * The method <code>getSelectedFont()</code> can be called at any time to
 * retrieve the Font object representing the current setting of the controls on
 * the object.
 * </p>
 * <p>
 * Unless other controls are added to this object, so form, size, and style can
 * be selected, or which replace the name combo box, the object should be
 * contained in a panel containing a layout manager that maximizes its space,
 * such as BorderLayout or GridBagLayout.
 * </p>
 *
 */
public abstract class AbstractFontSelectionPanel extends JPanel
   implements ActionListener, ChangeListener
{
   /**
    * An interface for observers which wish to be notified of font selection
    * events. When a font selection event occurs, the selectedFont() method in
    * the specified observer is called to inform the observer of the newly
    * selected font.
    *
    */
   public interface SelectionObserver {
      /**
       * Called to inform the observer of the font that has been selected in an
       * object that implements the <code>SelectionObserver</code> interface.
       *
       * @param theSelectedFont
       *           the font that has been selected
       */
      void selectedFont(Font theSelectedFont);
   }

   /**
    * A bundle of options that can be specified to a font selection panel.
    *
    */
   public static class OptionsHolder {
      /** If <code>true</code> include fonts with missing glyphs in list. */
      public boolean includeMissingGlyphFonts = false;
      /** If <code>true</code> allow user to edit size directly. */
      public boolean editableSizeSpinner = true;
      /** Minimum allowed font size. */
      public int minFontSize = 8;
      /** Maximum allowed font size. */
      public int maxFontSize = 99;
      /** Increment to use with the spinner arrows. */
      public int fontSizeIncrement = 1;

      /**
       * Constructs an options holder with the defaults.
       */
      public OptionsHolder() {
         return;
      }

      /**
       * Constructs an options holder with specific values for what fonts are
       * included in the font list.
       *
       * @param isToIncludeMissingGlyphFonts
       *           <code>true</code> indicates fonts with missing font glyphs
       *           should be included in the font list, <code>false</code>
       *           indicates they should not
       */
      public OptionsHolder(boolean isToIncludeMissingGlyphFonts) {
         this.includeMissingGlyphFonts = isToIncludeMissingGlyphFonts;
         return;
      }

      /**
       * Constructs an options holder with all specific values.
       *
       * @param isToIncludeMissingGlyphFonts
       *           <code>true</code> indicates fonts with missing font glyphs
       *           should be included in the font list, <code>false</code>
       *           indicates they should not
       * @param isSizeSpinnerEditable
       *           <code>true</code> allows the point size to be typed in by the
       *           user, <code>false</code> restricts the use the the provided
       *           spinner buttons
       * @param theMinFontSize
       *           the minimum font size that can be selected
       * @param theMaxFontSize
       *           the maximum font size that can be selected
       * @param theFontSizeIncrement
       *           the amount to increase the point size on each spinner
       *           increment
       */
      public OptionsHolder(boolean isToIncludeMissingGlyphFonts,
         boolean isSizeSpinnerEditable, int theMinFontSize,
         int theMaxFontSize, int theFontSizeIncrement)
      {
         this.includeMissingGlyphFonts = isToIncludeMissingGlyphFonts;
         this.editableSizeSpinner = isSizeSpinnerEditable;
         this.minFontSize = theMinFontSize;
         this.maxFontSize = theMaxFontSize;
         this.fontSizeIncrement = theFontSizeIncrement;
         return;
      }
   }

   /** The observer informed of font selections (if any). */
   private SelectionObserver selectionObserver = null;
   /** The font name combo box. */
   private JComboBox fontNameComboBox = null;
   /** The bold check box (if present). */
   private JCheckBox boldCheckBox = null;
   /** The italic check box (if present). */
   private JCheckBox italicCheckBox = null;
   /** The font size spinner (if present). */
   private JSpinner fontSizeSpinner = null;
   /** The font options panel (if present). */
   private JPanel fontOptionsPanel = null;

   /**
    * Called when an action event occurs. Allows this class to implement the
    * <code>ActionListener</code> interface. In this case we simply forward
    * action events to our subclass so it can handle the font change.
    *
    * @param theEvent
    *           the action event that triggered the call
    */
   @Override
   public void actionPerformed(ActionEvent theEvent) {
      // Every action from the name combo box or the style check boxes recomputes the font and
      // informs the observer.
      handleFontChange(true);
      return;
   }

   /* addFontOptionsControl method */
   /**
    * Is used to add an additional control to display font options. The
    * component is added to the inner panel containing the standard options.
    * The panel cannot be redefined, but its layout can (see
    * <code>setFontOptionsLayout</code>). Adds the component to the end of the
    * currently constructed options panel.
    * <p>
    * Typically, this method is called immediately after the
    * <code>createFontOptionsPanel()</code> method and before the panel is
    * rendered.
    * </p>
    *
    * @param theControl
    *           the control to be added to the options panel
    * @see #setFontOptionsLayout
    */
   public void addFontOptionsControl(JComponent theControl) {
      addFontOptionsControl(theControl, false);
      return;
   }

   /**
    * Adds a control to the font options panel, either below the standard
    * options or at the end of the standard options list.
    * <p>
    * Typically, this method is called immediately after the
    * <code>createFontOptionsPanel()</code> method and before the panel is
    * rendered.
    * </p>
    *
    * @param theControl
    *           the control to be added to the options panel
    * @param isToAddBelow
    *           if <code>true</code> the control comes below the standard
    *           options list, otherwise it is added last to the standard list
    * @see #addFontOptionsControl(JComponent)
    */
   public void addFontOptionsControl(JComponent theControl,
         boolean isToAddBelow)
   {
      // Requires createFontOptionsPanel to have been called first; before that the options panel
      // is null and this throws NullPointerException.
      JPanel theOptionsPanel = getFontOptionsPanel();
      JPanel theInnerPanel = null;

      if (isToAddBelow) {
         // The outer panel uses ColLayout, so this control goes on its own row below the inner
         // panel.
         theOptionsPanel.add(theControl);
      }
      else {
         // Component 0 of the outer panel is always the inner panel added by
         // createFontOptionsPanel.
         theInnerPanel = (JPanel)theOptionsPanel.getComponent(0);
         theInnerPanel.add(theControl);
      }
      return;
   }

   /**
    * Returns the font names list to use in the font family combo box. The
    * <code>GraphicsEnviroment.getAvailableFontFamilyNames()</code> method can
    * return some fonts that are not usable because the font does not contain
    * glyphs for standard print characters. Fonts with missing glyphs can be
    * included in the font list if desired.
    * <p>
    * The result can be passed to the <code>loadFontNames()</code> method to
    * load the font family names combo box.
    * </p>
    *
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code>, fonts with missing glyphs are included in
    *           the returned list, if <code>false</code> they are not included
    * @return the list of font family names
    * @see GraphicsEnvironment#getAvailableFontFamilyNames
    */
   public static String[] getFontNames(boolean isToIncludeMissingGlyphFonts) {
      GraphicsEnvironment theGraphicsEnvironment =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] theFontNameList = theGraphicsEnvironment.
         getAvailableFontFamilyNames();
      Vector theFontNameVector = null;
      Font theFont = null;

      // Fonts that cannot display 'A' are dropped. The size of 0 is irrelevant, since only glyph
      // coverage is tested.
      if (!isToIncludeMissingGlyphFonts) {
         theFontNameVector = new Vector(theFontNameList.length);
         for (int ii = 0; ii < theFontNameList.length; ii++) {
            theFont = new Font(theFontNameList[ii], Font.PLAIN, 0);
            if (theFont.canDisplay('A')) {
               theFontNameVector.add(theFontNameList[ii]);
            }
         }
         // With the flag true, the platform array is returned as it is, unfiltered.
         theFontNameList = (String[])theFontNameVector.toArray(new String[0]);
      }

      return theFontNameList;
   }

   /**
    * Returns the font names list for a given locale. The
    * <code>GraphicsEnviroment.getAvailableFontFamilyNames()</code> method can
    * return some fonts that are not usable because the font does not contain
    * glyphs for standard print characters. Fonts with missing glyphs can be
    * included in the font list if desired.
    * <p>
    * The result can be passed to the <code>loadFontNames()</code> method to
    * load the font family names combo box.
    * </p>
    *
    * @param theLocale
    *           the locale whose font names list is to be retrieved
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code> include fonts with missing glyphs in the
    *           returned list, if <code>false</code>, fonts with missing glyphs
    *           are not included
    * @return the list of font family names
    * @see GraphicsEnvironment#getAvailableFontFamilyNames
    * @see #getFontNames(boolean)
    */
   public static String[] getFontNames(Locale theLocale,
         boolean isToIncludeMissingGlyphFonts)
   {
      GraphicsEnvironment theGraphicsEnvironment =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] theFontNameList = theGraphicsEnvironment.
         getAvailableFontFamilyNames(theLocale);
      Vector theFontNameVector = null;
      Font theFont = null;

      // Same filter as getFontNames(boolean), applied to the names localized for theLocale.
      if (!isToIncludeMissingGlyphFonts) {
         theFontNameVector = new Vector(theFontNameList.length);
         for (int ii = 0; ii < theFontNameList.length; ii++) {
            theFont = new Font(theFontNameList[ii], Font.PLAIN, 0);
            if (theFont.canDisplay('A')) {
               theFontNameVector.add(theFontNameList[ii]);
            }
         }
         theFontNameList = (String[])theFontNameVector.toArray(new String[0]);
      }

      return theFontNameList;
   }

   /* getSelectedFont method */
   /**
    * Returns the currently selected font.
    *
    * @return the currently selected font
    * @see #selectFont(Font)
    */
   public abstract Font getSelectedFont();

   /* loadFontNames method */
   /**
    * Loads the given combo box with the names of all available font families.
    * The object can optionally yield a list that includes fonts with missing
    * glyphs.
    *
    * @param theComboBox
    *           the combo box to be loaded with font family names
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code>, fonts with missing glyphs are included in
    *           the combo box list, if <code>false</code> they are not included
    */
   public static void loadFontNames(JComboBox theComboBox,
         boolean isToIncludeMissingGlyphFonts)
   {
      GraphicsEnvironment theGEnv =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] theFontNameList = theGEnv.getAvailableFontFamilyNames();

      loadFontNames(theComboBox, theFontNameList,
         isToIncludeMissingGlyphFonts);
      return;
   }

   /**
    * Loads the given combo box with the names of all available font families.
    * The font names are localized to the specified locale. The object can
    * optionally yield a list that includes fonts with missing glyphs.
    *
    * @param theComboBox
    *           the combo box to be loaded with font family names
    * @param theLocale
    *           the locale to use in determining the names
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code>, fonts with missing glyphs are included in
    *           the combo box list, if <code>false</code> they are not included
    */
   public static void loadFontNames(JComboBox theComboBox,
         Locale theLocale, boolean isToIncludeMissingGlyphFonts)
   {
      GraphicsEnvironment theGEnv =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] theFontNameList = theGEnv.getAvailableFontFamilyNames(theLocale);

      loadFontNames(theComboBox, theFontNameList,
         isToIncludeMissingGlyphFonts);
      return;
   }

   /**
    * Loads the given combo box with the names of all available font families
    * contained in a given list. The object can optionally yield a list that
    * includes fonts with missing glyphs.
    *
    * @param theComboBox
    *           the combo box to be loaded with font family names
    * @param theFontNameList
    *           a list of font family names to place in the combo box
    *           (retrieved using a call to the <code>getFontNames()</code>
    *           method)
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code>, fonts with missing glyphs are included in
    *           the combo box list, if <code>false</code> they are not included
    * @see #getFontNames(boolean)
    * @see #getFontNames(Locale, boolean)
    */
   public static void loadFontNames(JComboBox theComboBox,
         String[] theFontNameList, boolean isToIncludeMissingGlyphFonts)
   {
      Font theFont = null;

      // Names from getFontNames(false) can be passed with false again; the second filter then
      // keeps them all.
      if (isToIncludeMissingGlyphFonts) {
         for (int ii = 0; ii < theFontNameList.length; ii++) {
            theComboBox.addItem(theFontNameList[ii]);
         }
      }
      else {
         for (int ii = 0; ii < theFontNameList.length; ii++) {
            theFont = new Font(theFontNameList[ii], Font.PLAIN, 0);
            if (theFont.canDisplay('A')) {
               theComboBox.addItem(theFontNameList[ii]);
            }
         }
      }

      return;
   }

   /* selectFont method */
   /**
    * Preselects the font in this object. The font is indeed selected if it
    * matches one of the font names contained in the font name combo box.
    *
    * @param theFont
    *           the font to be preselected
    * @return <code>true</code> indicates success, <code>false</code> indicates
    *         the font is not in the list and no font has been selected
    * @see #getSelectedFont()
    * @see #getFontNameComboBox()
    */
   public abstract boolean selectFont(Font theFont);

   /* setFontOptionsLayout method */
   /**
    * Allows a new layout to be established for the font option controls panel.
    * The inner options panel initially uses the layout given to
    * <code>createFontOptionsPanel()</code>, which may not be suitable if many
    * font option controls are added to the panel.
    * <p>
    * Typically, this method is called immediately after the
    * <code>createFontOptionsPanel()</code> method and before the panel is
    * rendered.
    * </p>
    *
    * @param theLayout
    *           the layout manager for the font options panel
    * @see #createFontOptionsPanel
    */
   public void setFontOptionsLayout(LayoutManager theLayout) {
      // Like addFontOptionsControl, this needs createFontOptionsPanel to have run, and it changes
      // only the inner panel's layout.
      JPanel theOptionsPanel = getFontOptionsPanel();
      JPanel theInnerPanel = null;

      theInnerPanel = (JPanel)theOptionsPanel.getComponent(0);
      theInnerPanel.setLayout(theLayout);
      return;
   }

   /*
    * Called when a change or slider event occurs. Allows this class to
    * implement the <code>ChangeListener</code> interface. In this case we
    * simply forward change events to our subclass so it can handle the font
    * change.
    */
   public void stateChanged(ChangeEvent theEvent) {
      // Spinner changes take the same path as actions, so the observer is informed on each step of
      // the arrows.
      handleFontChange(true);
      return;
   }

   /**
    * Creates the bold check box and sets its listener to be this object.
    *
    * @param theLocale
    *           if non-null, the text to display is looked up through the
    *           localization manager; if <code>null</code> the English text is
    *           used
    * @return the newly created check box component
    */
   protected JCheckBox createBoldCheckBox(Locale theLocale) {
      String theCheckBoxText = null;

      // Only the nullness of theLocale matters here; the lookup key is passed without the locale.
      if (theLocale == null) {
         theCheckBoxText = "Bold";
      }
      else {
         theCheckBoxText = BasicLocalizationManager.
            getLocalizedString("bold");
      }

      boldCheckBox = new JCheckBox(theCheckBoxText);
      // The field keeps the latest box, so calling this twice leaves the first box still wired to
      // this listener but no longer returned by getBoldCheckBox.
      boldCheckBox.addActionListener(this);
      return boldCheckBox;
   }

   /**
    * Creates a combo box panel of font families for the user to choose from. If
    * the <code>isToIncludeMissingGlyphFonts</code> parameter is set
    * <code>false</code>, fonts listed in the <code>GraphicsEnvironment</code>
    * list that do not contain the font's character glyphs are not included.
    *
    * @param theLocale
    *           the locale used for the font names; if non-null, the label text
    *           is looked up through the localization manager, if
    *           <code>null</code> the English text is used
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code>, fonts with missing glyphs are included in
    *           the combo box list, if <code>false</code> they are not included
    *
    * @return the newly created font selection panel
    */
   protected JPanel createFontListPanel(Locale theLocale,
         boolean isToIncludeMissingGlyphFonts)
   {
      JComboBox theComboBox = createFontNameComboBox(theLocale,
         isToIncludeMissingGlyphFonts);
      JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
      JLabel theLabel = null;
      String theLabelText = null;

      if (theLocale == null) {
         theLabelText = "Name:";
      }
      else {
         // String.valueOf turns a null lookup result into the text "null" rather than throwing.
         theLabelText = new StringBuilder(String.valueOf(
            BasicLocalizationManager.getLocalizedString("name"))).
            append(":").toString();
      }

      theLabel = new JLabel(theLabelText);
      thePanel.add(theLabel);
      thePanel.add(theComboBox);
      theLabel.setLabelFor(theComboBox);
      return thePanel;
   }

   /**
    * Creates a combo box of all font families for the user to choose from. If
    * the <code>isToIncludeMissingGlyphFonts</code> parameter is set
    * <code>false</code>, fonts listed in the <code>GraphicsEnvironment</code>
    * list that do not contain the font's character glyphs are not included.
    *
    * @param theLocale
    *           the locale used in determining the font names
    * @param isToIncludeMissingGlyphFonts
    *           if <code>true</code>, fonts with missing glyphs are included in
    *           the combo box list, if <code>false</code> they are not included
    *
    * @return the newly created font combo box
    */
   protected JComboBox createFontNameComboBox(Locale theLocale,
         boolean isToIncludeMissingGlyphFonts)
   {
      // Unlike the check boxes, the locale is passed on here and decides the language of the font
      // names.
      fontNameComboBox = new JComboBox();
      loadFontNames(fontNameComboBox, theLocale, isToIncludeMissingGlyphFonts);
      fontNameComboBox.addActionListener(this);

      return fontNameComboBox;
   }

   /**
    * Creates the font options panel. It holds an inner panel, using the given
    * layout, with the controls for font size selection and font styles.
    * <p>
    * If you want to add additional custom controls to the font options panel
    * before it is rendered, immediately following the call to create the panel
    * is the opportunity to make these calls to the <code>
    * addFontOptionsControl</code> and <code>setFontOptionsLayout</code>
    * methods.
    * </p><p>
    * In order to display an options control panel, this method must be called.
    * </p><p>
    * The method should be called with both Boolean parameters set
    * <code>true</code> when the panel is to provide a full range of font
    * selection capabilities for the user. Otherwise parameter values can be
    * selectively supplied to remove normally visible ranges from the panel.
    * </p>
    *
    * @param theLocale
    *           if non-null, the label texts are looked up through the
    *           localization manager; if <code>null</code> the English text is
    *           used
    * @param theLayout
    *           the layout manager for the font options panel
    * @param isToIncludeSizeControl
    *           if <code>true</code> include a control for selecting font size
    * @param isToIncludeStyleControls
    *           if <code>true</code> include controls for font styles
    * @param theOptions
    *           the font selection options (required when the size control is
    *           included)
    * @return the new font options control panel
    * @see #addFontOptionsControl(JComponent, boolean)
    * @see #setFontOptionsLayout(LayoutManager)
    */
   protected JPanel createFontOptionsPanel(Locale theLocale,
         LayoutManager theLayout, boolean isToIncludeSizeControl,
         boolean isToIncludeStyleControls, OptionsHolder theOptions)
   {
      JPanel theFontSizePanel = null;
      JPanel theInnerPanel = new JPanel(theLayout);
      // The outer ColLayout panel stacks the inner panel and any controls added "below" into rows.
      fontOptionsPanel = new JPanel(new ColLayout(0, 0, 0));

      if (isToIncludeSizeControl) {
         // theOptions must be non-null whenever the size control is requested; it is read right
         // away.
         theFontSizePanel = createFontSizePanel(theLocale, theOptions);
         theInnerPanel.add(theFontSizePanel);
      }

      if (isToIncludeStyleControls) {
         theInnerPanel.add(createBoldCheckBox(theLocale));
         theInnerPanel.add(createItalicCheckBox(theLocale));
      }

      fontOptionsPanel.add(theInnerPanel);
      return fontOptionsPanel;
   }

   /**
    * Creates a panel that contains a spinner control for font size selection
    * and the label that identifies the spinner for screen reader users. The
    * label is actually connected to the spinner's text field component.
    *
    * @param theLocale
    *           if non-null, the label text is looked up through the
    *           localization manager; if <code>null</code> the English text is
    *           used
    * @param theOptions
    *           the font selection options
    *
    * @return A newly created panel that contains a label and spinner used to
    *         display font size
    * @see #getRestrictedFontSize(int)
    */
   protected JPanel createFontSizePanel(Locale theLocale,
         OptionsHolder theOptions)
   {
      JSpinner theSpinner = createFontSizeSpinner(theOptions,
         new Dimension(50, 25));
      JPanel theControlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
      JLabel theLabel = null;
      String theLabelText = null;

      if (theLocale == null) {
         theLabelText = "Size:";
      }
      else {
         theLabelText = new StringBuilder(String.valueOf(
            BasicLocalizationManager.getLocalizedString("size"))).
            append(":").toString();
      }

      theLabel = new JLabel(theLabelText);
      theControlPanel.add(theLabel);
      theControlPanel.add(theSpinner);
      // The label is tied to the spinner's text field, which requires the editor to be a
      // JSpinner.DefaultEditor.
      theLabel.setLabelFor(((JSpinner.DefaultEditor)theSpinner.getEditor()).
         getTextField());

      return theControlPanel;
   }

   /**
    * Creates the spinner used to select font sizes. The current object is
    * established as the spinner's change listener. The minimum font size is
    * used as the initially selected size.
    *
    * @param theOptions
    *           the font selection options
    * @param thePreferredSize
    *           the preferred size of the spinner
    * @return the newly created font size spinner
    */
   protected JSpinner createFontSizeSpinner(OptionsHolder theOptions,
         Dimension thePreferredSize)
   {
      // The minimum font size is also the starting value, so the spinner opens at minFontSize.
      return createFontSizeSpinner(theOptions.minFontSize, theOptions.minFontSize,
         theOptions.maxFontSize, theOptions.fontSizeIncrement, thePreferredSize,
         theOptions.editableSizeSpinner);
   }

   /**
    * Creates the spinner used to select font sizes. The current object is
    * established as the spinner's change listener.
    *
    * @param theSelectedFontSize
    *           the currently selected font size
    * @param theMinFontSize
    *           the minimum font size that can be selected
    * @param theMaxFontSize
    *           the maximum font size that can be selected
    * @param theFontSizeIncrement
    *           the amount to increase the point size on each spinner increment
    * @param thePreferredSize
    *           the preferred size of the spinner
    * @param isEditable
    *           <code>true</code> allows the point size to be typed in by the
    *           user, <code>false</code> restricts the use the the provided
    *           spinner buttons
    * @return the newly created font size spinner
    */
   protected JSpinner createFontSizeSpinner(int theSelectedFontSize,
         int theMinFontSize, int theMaxFontSize, int theFontSizeIncrement,
         Dimension thePreferredSize, boolean isEditable)
   {
      if (isEditable) {
         fontSizeSpinner = new NumericSpinner(theSelectedFontSize, theMinFontSize,
            theMaxFontSize, theFontSizeIncrement);
         // Losing focus also triggers a font change, in addition to the change listener added
         // below, so one edit may notify the observer more than once.
         fontSizeSpinner.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent theFocusEvent) {
                  AbstractFontSelectionPanel.this.handleFontChange(true);
               }
            });
      }
      else {
         // The model enforces min, max and step. As with any SpinnerNumberModel, the start value
         // must lie within min..max.
         fontSizeSpinner = new UneditableSpinner(new SpinnerNumberModel(
            theSelectedFontSize, theMinFontSize, theMaxFontSize,
            theFontSizeIncrement));
      }

      if (thePreferredSize != null) {
         fontSizeSpinner.setPreferredSize(thePreferredSize);
      }
      // Added after both branches, so both spinner kinds report value changes to stateChanged.
      fontSizeSpinner.addChangeListener(this);
      return fontSizeSpinner;
   }

   /**
    * Creates the italic check box and sets its listener to be this object.
    *
    * @param theLocale
    *           if non-null, the text to display is looked up through the
    *           localization manager; if <code>null</code> the English text is
    *           used
    * @return the newly created check box component
    */
   protected JCheckBox createItalicCheckBox(Locale theLocale) {
      String theCheckBoxText = null;

      if (theLocale == null) {
         theCheckBoxText = "Italic";
      }
      else {
         theCheckBoxText = BasicLocalizationManager.
            getLocalizedString("italic");
      }

      italicCheckBox = new JCheckBox(theCheckBoxText);
      italicCheckBox.addActionListener(this);
      return italicCheckBox;
   }

   /**
    * Returns the check box used select bold type. If there is no font options
    * panel supporting controls for bold, italic and size selection, then this
    * control will be uninitialized.
    *
    * @return the check box used select bold type
    * @see #createBoldCheckBox(Locale)
    * @see #getItalicCheckBox()
    * @see #getFontSizeSpinner()
    */
   protected JCheckBox getBoldCheckBox() {
      return boldCheckBox;
   }

   /**
    * Returns the combo box with the font family names for the user to choose
    * from.
    *
    * @return the combo box with the font family names for the user to choose
    *         from
    * @see #createFontNameComboBox(Locale, boolean)
    * @see #loadFontNames(JComboBox, boolean)
    */
   protected JComboBox getFontNameComboBox() {
      return fontNameComboBox;
   }

   /**
    * Returns the spinner control used to select font size.
    *
    * @return the spinner control used to select font size
    * @see #createFontSizeSpinner(OptionsHolder, Dimension)
    * @see #getRestrictedFontSize(int)
    */
   protected JSpinner getFontSizeSpinner() {
      return fontSizeSpinner;
   }

   /**
    * Returns the check box used select italic type. If there is no font options
    * panel supporting controls for bold, italic and size selection, then this
    * control will be uninitialized.
    *
    * @return the check box used select italic type
    * @see #createItalicCheckBox(Locale)
    * @see #getBoldCheckBox()
    * @see #getFontSizeSpinner()
    */
   protected JCheckBox getItalicCheckBox() {
      return italicCheckBox;
   }

   /**
    * Returns the given font size restricted using the min/max values set when
    * the spinner control was created. This will be just the given size if it is
    * between those values. If it is not, then the min or max value is used as
    * appropriate.
    * <p>
    * The method can also be used to properly set the initial font size of the
    * spinner before making it visible.
    * </p>
    *
    * @param theSelectedFontSize
    *           the font size selected by the user
    * @return the font size to use, restricted to the correct range
    * @see #createFontSizeSpinner(OptionsHolder, Dimension)
    * @see SpinnerNumberModel#getMinimum()
    * @see SpinnerNumberModel#getMaximum()
    */
   protected int getRestrictedFontSize(int theSelectedFontSize) {
      // Requires the size spinner to exist and to use a SpinnerNumberModel whose bounds are
      // Integers; otherwise the cast or the call fails.
      SpinnerNumberModel theSpinnerModel =
         (SpinnerNumberModel)getFontSizeSpinner().getModel();
      Integer theMinSize = (Integer)theSpinnerModel.getMinimum();
      Integer theMaxSize = (Integer)theSpinnerModel.getMaximum();
      int theRestrictedFontSize = theSelectedFontSize;

      // Clamps to the spinner range. For example, with 8..99, 5 becomes 8, 120 becomes 99, and 12
      // stays 12. A null maximum leaves large sizes untouched.
      if (theSelectedFontSize < theMinSize.intValue()) {
         theRestrictedFontSize = theMinSize;
      }
      else if ((theMaxSize != null) &&
               (theSelectedFontSize > theMaxSize.intValue()))
      {
         theRestrictedFontSize = theMaxSize;
      }
      return theRestrictedFontSize;
   }

   /* getSelectionObserver method */
   /**
    * Returns the observer (if any) to be informed whenever a font has been
    * selected.
    *
    * @return the observer that needs to be informed of font selection, or
    *         <code>null</code> if no observer has been registered
    * @see #setSelectionObserver(SelectionObserver)
    * @see #stateChanged(ChangeEvent)
    * @see #actionPerformed(ActionEvent)
    */
   protected SelectionObserver getSelectionObserver() {
      return selectionObserver;
   }

   /**
    * Allows the font selection panel to handle a font change, computing the
    * font from the current state of the controls.
    * <p>
    * If your event originates from a component that is <b>not</b> present in
    * this object consider this equivilent to one of these components and thus
    * call the <code>handleFontChange()</code> method and make us believe the
    * event occurred in one of the standard components of this class.
    * </p>
    *
    * @param isToInformObserver
    *           if <code>true</code>, the observer (if any) is informed of the
    *           new selection
    */
   protected abstract void handleFontChange(boolean isToInformObserver);

   /* informSelectionObserver method */
   /**
    * Informs the observer (if any) that the specified font has been selected.
    *
    * @param theSelectedFont
    *           the font that has been selected
    * @see #setSelectionObserver(SelectionObserver)
    */
   protected void informSelectionObserver(Font theSelectedFont) {
      SelectionObserver theSelectionObserver = getSelectionObserver();

      if (theSelectionObserver != null) {
         theSelectionObserver.selectedFont(theSelectedFont);
      }
      return;
   }

   /**
    * Used to load enough data into this object so it can be safely rendered
    * before the user has a chance to interact with it. Components for selecting
    * font family, size and style should already be contstructed. The initial
    * font is selected if given; otherwise the current control state is handled
    * as a font change. The observer is registered afterwards in any case.
    *
    * @param theInitialFont
    *           if non-null it is used as the initial font in the panel
    * @param theSelectionObserver
    *           if non-null the object that is to be informed whenever a font
    *           selection occurs
    * @param isObserverInformed
    *           <code>true</code> indicates that the observer should be informed
    *           of the initial font selection, <code>false</code> indicates that
    *           the observer should not be informed
    * @see #selectFont(Font)
    * @see #setSelectionObserver(SelectionObserver)
    */
   protected void initializeState(Font theInitialFont,
         SelectionObserver theSelectionObserver, boolean isObserverInformed)
   {
      // When the observer should hear the initial font, it is registered before the selection so
      // the selection notifies it.
      if (isObserverInformed) {
         setSelectionObserver(theSelectionObserver);
      }

      /* Preselect the initial option supplied to this object. This provides the
       *    user the ability to set the inital font controls.
       */
      if (theInitialFont != null) {
         selectFont(theInitialFont);
      }
      else {
         // With no initial font, the font is built from whatever the controls show now, and the
         // observer is told only if it was registered above.
         handleFontChange(isObserverInformed);
      }

      // Registered in every case, so when isObserverInformed is false the initial selection stays
      // silent and only later changes are reported.
      setSelectionObserver(theSelectionObserver);
      return;
   }

   /* selectFontName method */
   /**
    * Preselects the font family name in the font name combo box. If the exact
    * name is not selected, the first list entry starting with the family name
    * (ignoring case) is selected.
    *
    * @param theFont
    *           the font to be preselected
    * @return <code>true</code> indicates success, <code>false</code> indicates
    *         the font is not in the list
    * @see Font#getFamily()
    */
   protected boolean selectFontName(Font theFont) {
      JComboBox theNameComboBox = getFontNameComboBox();
      String theFontFamiliy = theFont.getFamily();
      String theListItem = null;
      boolean isSelected = false;
      int theListCount = 0;

      /* Attempt to select the font if it is there. */
      theNameComboBox.setSelectedItem(theFontFamiliy);
      if (theNameComboBox.getSelectedItem() == theFontFamiliy) {
         isSelected = true;
      }
      else {
         /* Fall back to a case-insensitive prefix match on the list entries. */
         theFontFamiliy = theFontFamiliy.toUpperCase();
         theListCount = theNameComboBox.getItemCount();
         for (int ii = 0; ii < theListCount; ii++) {
            theListItem = theNameComboBox.getItemAt(ii).toString().toUpperCase();
            if (theListItem.startsWith(theFontFamiliy)) {
               theNameComboBox.setSelectedIndex(ii);
               isSelected = true;
               break;
            }
         }
      }
      // False means the selection was not changed by this call.
      return isSelected;
   }

   /* setSelectionObserver method */
   /**
    * Establishes the object that is to be informed whenever a font selection
    * occurs. Setting the observer to <code>null</code> suppresses
    * notifications until an observer is established again.
    *
    * @param theObserver
    *           an object that implements the <code>SelectionObserver</code>
    *           interface to receive notification of font selections
    * @see SelectionObserver#selectedFont(Font)
    */
   protected void setSelectionObserver(SelectionObserver theObserver) {
      // Null simply stops notifications; informSelectionObserver checks for it.
      selectionObserver = theObserver;
      return;
   }

   /**
    * Returns the panel holding font options. For internal use only.
    *
    * @return the panel holding font options
    */
   JPanel getFontOptionsPanel() {
      return fontOptionsPanel;
   }
}
