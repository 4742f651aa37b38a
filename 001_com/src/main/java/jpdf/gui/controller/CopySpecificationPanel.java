/*
 * Provides the copies part of a print dialog: a spinner for the number of copies, a collate
 * checkbox and, optionally, a label that shows a collated or uncollated icon. The two nested
 * layouts arrange these same widgets either in one labelled row or in a titled column.
 * initializePrintOptions copies the Copies and SheetCollate values from the request attribute set
 * into the widgets, and updatePrintOptions writes the widget values back. A change listener on the
 * spinner enables the checkbox only when more than one copy is chosen. When the icon is shown, an
 * action listener on the checkbox swaps the icon.
 */
package jpdf.gui.controller;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.SheetCollate;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.component.PrintComponentFactory;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.RowLayout;

/**
 * The constructor is private, so BasicLayout and TitledLayout are the only forms that can be
 * built; each adds its own arrangement of the spinner, checkbox and icon label that this class
 * owns.
 */
public class CopySpecificationPanel extends AbstractPrintOptionsControllerPanel {
  
   /**
    * Lays out, in a single row, a fixed-width label, the copies spinner, the collate checkbox and,
    * if requested, the collate icon label.
    */
   public static class BasicLayout extends CopySpecificationPanel {
      
      
      public BasicLayout(int theLabelWidth, boolean isWithCollateIcon) {
         // With no locale, the label text and the checkbox text are English literals.
         this((Locale)null, "Number of copies", theLabelWidth, isWithCollateIcon);
      }
      
      
      public BasicLayout(Locale theLocale, int theLabelWidth, boolean isWithCollateIcon) {
         // The label text comes from the resource key, and the locale is passed on so that the
         // checkbox text is looked up too.
         this(theLocale, ResourceAdministrator.getLocalizedString("copies.numcopies"), theLabelWidth, isWithCollateIcon);
      }
      
      
      public BasicLayout(String theName, int theLabelWidth, boolean isWithCollateIcon) {
         this((Locale)null, theName, theLabelWidth, isWithCollateIcon);
      }
      
      
      public BasicLayout(Locale theLocale, String theName, int theLabelWidth, boolean isWithCollateIcon) {
         super(theName, isWithCollateIcon);
         // The superclass constructor runs first and loads the icons when they are requested; only
         // then are the widgets created and added.
         initializeContents(theLocale, theName, theLabelWidth, isWithCollateIcon);
      }
      
      
      
      private void initializeContents(Locale theLocale, String theLabelText, int theLabelWidth, boolean isWithCollateIcon) {
         JFormattedTextField theTextField = null;
         JLabel theLabel = null;
         
         setLayout(new RowLayout(2, 4));
         
         theLabel = PrintComponentFactory.buildStandardLabel(theLabelText, theLabelWidth);
         add(theLabel);
         
         // The first call creates the spinner, and the call at the cast below gets back the same
         // instance.
         add(getCopiesSpinner());
         add(createCollateCheckBox(theLocale, isWithCollateIcon));
         if (isWithCollateIcon) {
            add(createCollateIconLabel());
         }
         
         // The cast relies on the spinner's editor being a JSpinner.DefaultEditor, which holds for
         // the number editor a SpinnerNumberModel gets. Linking the label to the text field moves
         // focus to the editable field rather than to the spinner wrapper.
         theTextField = ((JSpinner.DefaultEditor)getCopiesSpinner().getEditor()).getTextField();
         theLabel.setLabelFor(theTextField);
      }
      
   }
   
   
   /**
    * Stacks a row with the label and spinner, then the collate checkbox and the optional icon
    * label, inside a border whose title is the given name.
    */
   public static class TitledLayout extends CopySpecificationPanel {
      
      
      public TitledLayout(boolean isWithCollateIcon) {
         this((Locale)null, "Copies", isWithCollateIcon);
      }
      
      
      public TitledLayout(Locale theLocale, boolean isWithCollateIcon) {
         this(theLocale, ResourceAdministrator.getLocalizedString("copies.title"), isWithCollateIcon);
      }
      
      
      public TitledLayout(String theName, boolean isWithCollateIcon) {
         this((Locale)null, theName, isWithCollateIcon);
      }
      
      
      public TitledLayout(Locale theLocale, String theName, boolean isWithCollateIcon) {
         super(theName, isWithCollateIcon);
         initializeContents(theLocale, theName, isWithCollateIcon);   
      }
      
      
      
      /**
       * A null locale gives the English "Number of copies:" text; any other locale gives the text
       * from the resource key.
       */
      protected JPanel createCopiesPanel(Locale theLocale) {
         JFormattedTextField theTextField = null;
         JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
         JLabel theLabel = null;
         String theLabelText = null;
         
         if (theLocale == null) {
            theLabelText = "Number of copies:";
         }
         else {
            theLabelText = ResourceAdministrator.getLocalizedString("copies.numcopies");
         }
         
         theLabel = new JLabel(theLabelText);
         thePanel.add(theLabel);
         thePanel.add(getCopiesSpinner());
         theTextField = ((JSpinner.DefaultEditor)getCopiesSpinner().getEditor()).getTextField();
         theLabel.setLabelFor(theTextField);
      
         return thePanel;
      }      
      
      
      private void initializeContents(Locale theLocale, String theTitle, boolean isWithCollateIcon) {
         setLayout(new ColLayout(1, 0, 2));
         // The name given to the constructor is used as the border title.
         setBorder(BorderFactory.createTitledBorder(theTitle));
         add(createCopiesPanel(theLocale));
         add(createCollateCheckBox(theLocale, isWithCollateIcon));
         if (isWithCollateIcon) {
            add(createCollateIconLabel());
         }
      }
   }
   
   /**
    * Listens for events that occur when the user changes the number of copies 
    * value. If the value is greater than one, the collation checkbox is enabled.
    * 
    * @see javax.swing.event.ChangeListener
    */
   private class CopiesSpinnerChangeListener implements ChangeListener {
   
      
      /**
       * The model keeps the value between 1 and 99, so the checkbox is disabled only at 1. For
       * example, going from 1 to 2 enables it, and going back to 1 disables it again.
       */
      @Override
      public void stateChanged(ChangeEvent theEvent) {
         Integer theCopyCount = (Integer)getCopiesSpinner().getValue();
         
         getCollateCheckBox().setEnabled(theCopyCount.intValue() > 1);
      }
      
   }
   
   
   /**
    * Listens for click-events from the collation checkbox.  The collation icon is
    * swapped out depending on whether or not it's selected.
    * 
    * @see java.awt.event.ActionListener
    */
   private class CollateActionListener implements ActionListener {
      
      
      @Override
      public void actionPerformed(ActionEvent theEvent) {
         boolean isCollated = getCollateCheckBox().isSelected();
         
         // This listener is registered only when the icon is wanted, and in that case both icons
         // have been loaded.
         getCollateIconLabel().setIcon(isCollated ? COLLATE_ON_ICON : COLLATE_OFF_ICON);
      }
      
      
   }
   
   
   /**
    * Loaded once in the constructor when the icon label is wanted; otherwise both stay null.
    */
   private final Icon COLLATE_ON_ICON;
   private final Icon COLLATE_OFF_ICON;
   
   /**
    * The spinner is created lazily. The checkbox and the icon label stay null until their create
    * methods run, and the icon label stays null for panels built without the icon.
    */
   private JSpinner copiesSpinner = null;
   private JCheckBox collateCheckBox = null;
   private JLabel collateIconLabel = null;
   
   
   private CopySpecificationPanel(String theName, boolean isWithCollateIcon) {
      super(theName);
      if (isWithCollateIcon) {
         COLLATE_ON_ICON = ResourceAdministrator.getPrintIconResource("collateOn.gif");
         COLLATE_OFF_ICON = ResourceAdministrator.getPrintIconResource("collateOff.gif");
      }
      else {
         COLLATE_ON_ICON = null;
         COLLATE_OFF_ICON = null;
      }
   }
   
   
   
   /**
    * The spinner value must be set before the checkbox selection. Setting the spinner fires the
    * change listener, which then enables or disables the checkbox. For example, Copies 3 sets the
    * spinner to 3 and enables the box. A missing Copies attribute counts as 1, so the spinner is
    * left unchanged.
    */
   @Override
   public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
      PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      JLabel theCollateIconLabel = getCollateIconLabel();
      int theCopiesValue = getCopiesValue(thePrintRequestAttributeSet);
      boolean isCollated = isCollated(thePrintRequestAttributeSet);
      
      if (theCopiesValue != 1) {
         getCopiesSpinner().setValue(new Integer(theCopiesValue));
      }
      // The selection is applied even when the checkbox stays disabled.
      getCollateCheckBox().setSelected(isCollated);
      // The label is null when the panel was built without the icon.
      if (theCollateIconLabel != null) {
         theCollateIconLabel.setIcon(isCollated ? COLLATE_ON_ICON : COLLATE_OFF_ICON);
      }
   }

   
   
   /**
    * Applies the number of print copies and collation settings to the 
    * <code>PrintRequestAttributeSet</code>.
    */
   @Override
   public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
      // Each attribute is added only when it differs from what the set already holds. A missing
      // Copies counts as 1 and a missing SheetCollate as uncollated. For example, a spinner at 1
      // with the box unchecked adds nothing to an empty set.
      PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      SheetCollate theCollatedInputValue = null;
      SheetCollate theCollatedAttributeValue = null;
      int theCopiesInputValue = ((Integer)getCopiesSpinner().getValue()).intValue();
      int theCopiesAttributeValue = getCopiesValue(thePrintRequestAttributeSet);
      
      if (theCopiesInputValue != theCopiesAttributeValue) {
         thePrintRequestAttributeSet.add(new Copies(theCopiesInputValue));
      }
      // The selection is read even when the checkbox is disabled, so a box that is checked but
      // disabled at 1 copy still requests COLLATED.
      theCollatedInputValue = getCollateCheckBox().isSelected() ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED;
      theCollatedAttributeValue = isCollated(thePrintRequestAttributeSet) ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED;
      if (theCollatedInputValue != theCollatedAttributeValue) {
         thePrintRequestAttributeSet.add(theCollatedInputValue);
      }
      
      // The spinner model bounds the input, so this method never rejects it.
      return true;
   }
   
   
   
   /**
    * Each call replaces the stored checkbox. The box starts disabled until the spinner goes above
    * 1. The icon-swapping listener is attached only when the icon label is used.
    */
   protected JCheckBox createCollateCheckBox(Locale theLocale, boolean isWithCollateIcon) {
      if (theLocale == null) {
         collateCheckBox = new JCheckBox("Collate");
      }
      else {
         collateCheckBox = new JCheckBox(ResourceAdministrator.getLocalizedString("copies.collate"));
      }
      collateCheckBox.setEnabled(false);
      if (isWithCollateIcon) {
         collateCheckBox.addActionListener(new CollateActionListener());
      }
      
      return collateCheckBox;
   }
   
   
   /**
    * The model starts at 1 and allows 1 to 99 in steps of 1. The listener needs the checkbox, so
    * the value should not change before createCollateCheckBox has run.
    */
   protected JSpinner getCopiesSpinner() {
      if (copiesSpinner == null) {
         copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
         copiesSpinner.setPreferredSize(new Dimension(50, 25));
         copiesSpinner.addChangeListener(new CopiesSpinnerChangeListener());
      }
      
      return copiesSpinner;
   }
   
   
   /**
    * The label starts with no icon; initializePrintOptions or the checkbox listener sets it.
    */
   protected JLabel createCollateIconLabel() {
      collateIconLabel = new JLabel();
      
      return collateIconLabel;
   }
   
   
   
   private JCheckBox getCollateCheckBox() {
      return collateCheckBox;
   }
   
   
   private JLabel getCollateIconLabel() {
      return collateIconLabel;
   }
   
   
   
   /**
    * Returns 1 when the set holds no Copies attribute.
    */
   private int getCopiesValue(PrintRequestAttributeSet thePrintRequestAttributeSet) {
      Copies theCopiesAttribute = null;
      int theCopiesValue = 1;
      
      theCopiesAttribute = (Copies)thePrintRequestAttributeSet.get(Copies.class);
      if (theCopiesAttribute != null) {
         theCopiesValue = theCopiesAttribute.getValue();
      }
      
      return theCopiesValue;
   }
   
   
   /**
    * Returns true only when the set holds SheetCollate.COLLATED; an absent attribute gives false.
    */
   private boolean isCollated(PrintRequestAttributeSet thePrintRequestAttributeSet) {
      SheetCollate theCollateAttribute = null;
      boolean isCollated = false;
      
      theCollateAttribute = (SheetCollate)thePrintRequestAttributeSet.get(SheetCollate.class);
      if (theCollateAttribute != null) {
         isCollated = theCollateAttribute == SheetCollate.COLLATED;
      }
      
      return isCollated;
   }
   
}
