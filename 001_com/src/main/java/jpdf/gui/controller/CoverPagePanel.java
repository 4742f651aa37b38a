/*
 * Shows a single checkbox that reflects the CoverPage request attribute, reading it into the box
 * on initialization and writing an explicit TRUE or FALSE back on update.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.CoverPage;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class CoverPagePanel extends AbstractImmediateUpdateCheckBoxPanel {
   
   
   public CoverPagePanel() {
      this("Cover Page", BorderLayout.CENTER);
   }
   

   public CoverPagePanel(Locale theLocale) {
      // The locale argument only selects this constructor; the title is the localized "coverPage"
      // string.
      this(ResourceAdministrator.getLocalizedString("coverPage"), BorderLayout.CENTER);
   }
   

   public CoverPagePanel(String theName) {
      this(theName, BorderLayout.CENTER);
   }
   
   
   public CoverPagePanel(String theName, String theBorderLayoutConstraint) {
      super(theName);
      initializeContents(theName, false, theBorderLayoutConstraint);
   }  

   
   
   @Override
   public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
      PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      CoverPage theCoverPageAttribute = null;
      
      // Keeps the holder in the superclass before the checkbox is touched.
      setPrintInfoHolder(theInfoHolder);
      theCoverPageAttribute = (CoverPage)thePrintRequestAttributeSet.get(CoverPage.class);
      
      // When the set holds no CoverPage, the checkbox keeps its state, which starts from
      // CoverPage.getDefaultValue().
      if (theCoverPageAttribute != null) {
         getControlCheckBox().setSelected(theCoverPageAttribute.equals(CoverPage.TRUE));
      }
   }
   
   
   @Override
   public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
      PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();   
      
      // The attribute is written every time, even when it matches what the set already holds.
      thePrintRequestAttributeSet.add(getControlCheckBox().isSelected() ? CoverPage.TRUE : CoverPage.FALSE);
      
      return true;
   }
   
   
   
   private void initializeContents(String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint) {
      setLayout(new BorderLayout(7, 7));
      
      // Passes false for the immediate-update flag, so the value reaches the set only through
      // updatePrintOptions.
      add(createControlCheckBox(theTitle, isUpdatedImmediately, CoverPage.getDefaultValue()), theBorderLayoutConstraint);
   }
   
}
