/*
 * Lets a print dialog edit the fit-to-pages setting with one or two numeric spinners, one for
 * pages across and one for pages down, and writes the result into a print request attribute set.
 * The constructors build the spinner row once. initializePrintOptions then stores the holder and
 * copies an existing FitToPages attribute into the spinners. updatePrintOptions reads the spinners
 * back and replaces the attribute only when the size has changed. Both calls end by passing the
 * holder to the inherited updatable-container hook.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpdf.attribute.FitToPages;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.spinner.NumericSpinner;

public class FitToPagesPanel extends AbstractPrintOptionsControllerPanel {
   //  Constant----------------------------------------------------
   private final Dimension SPINNER_SIZE = new Dimension(45,25);
   
   //  Property----------------------------------------------------
   private PrintInfoHolder printInfoHolder = null;
   /**
    * Stays null when the constructor leaves out pages-wide, so every reader, including the
    * getter's callers, must check for null before use.
    */
   private NumericSpinner pagesWideSpinner = null;
   private NumericSpinner pagesHighSpinner = null;
   /**
    * Header label built from the panel name with ": " appended, so the default name gives "Fit To
    * Pages: ".
    */
   private JLabel spinnerLabel = null;


   //  Constructor-------------------------------------------------
   public FitToPagesPanel(boolean isUpdatedImmediately){
      // A null locale makes the spinner row use the fixed English " Wide" and " High" captions
      // instead of localized ones.
      this(null, "Fit To Pages", isUpdatedImmediately, true, true);
   }
   public FitToPagesPanel(boolean isUpdatedImmediately, 
                          boolean isFitWideIncluded, 
                          boolean isFitHighIncluded)
   {
      this(null, "Fit To Pages", isUpdatedImmediately, isFitWideIncluded, isFitHighIncluded);
   }
   /**
    * The locale only decides that localized strings are fetched; its value is never passed to the
    * lookup.
    */
   public FitToPagesPanel(Locale theLocale, boolean isUpdatedImmediately){
      this(theLocale, ResourceAdministrator.getLocalizedString("fitPages"), isUpdatedImmediately, true, true);
   }
   public FitToPagesPanel(Locale theLocale,
                          boolean isUpdatedImmediately, 
                          boolean isFitWideIncluded,
                          boolean isFitHighIncluded)
   {
      this(theLocale, ResourceAdministrator.getLocalizedString("fitPages"), isUpdatedImmediately, isFitWideIncluded, isFitHighIncluded);
   }
   public FitToPagesPanel(Locale theLocale, String theName, boolean isUpdatedImmediately){
      this(theLocale, theName, isUpdatedImmediately, true, true);
   }
   public FitToPagesPanel(Locale theLocale, 
                          String theName, 
                          boolean isUpdatedImmediately, 
                          boolean isFitWideIncluded,
                          boolean isFitHighIncluded)
   {
      super(theName);
      // The check must follow super because Java requires the superclass call first. A panel with
      // neither spinner fails here with IllegalArgumentException.
      if(!isFitWideIncluded && !isFitHighIncluded)
         throw new IllegalArgumentException("Either Fit Wide and/or Fit High must be included.");         
      // Each constructor places the spinner row in the centre of the BorderLayout; only
      // initializeContents takes the constraint as a parameter.
      initializeContents(theLocale, theName, isUpdatedImmediately, isFitWideIncluded, isFitHighIncluded, BorderLayout.CENTER);
   }


   //  Communicative-----------------------------------------------
   public void initializePrintOptions(PrintInfoHolder theInfoHolder){
      // Expects a non-null holder with an attribute set; this method reads the set but never adds
      // to it.
      PrintRequestAttributeSet    thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      FitToPages                  theFitToPagesAttribute = null;
      NumericSpinner              theFitSpinner = null;
      
      //  Save reference to PrintInfoHolder.
      setPrintInfoHolder(theInfoHolder);
            
      //  Get fit to pages attribute
      theFitToPagesAttribute = (FitToPages)thePrintRequestAttributeSet.get(FitToPages.class);
      // Without an attribute the spinners keep their current values, which start at 1 when the
      // spinners are created.
      if(theFitToPagesAttribute != null){
         //  Update print info appearance based on attribute
         theFitSpinner = getPagesWideSpinner();
         // A dimension that was left out has no spinner, so the attribute's value for that
         // dimension is ignored here.
         if(theFitSpinner != null)
            theFitSpinner.setValue(new Integer(theFitToPagesAttribute.getWidth()));         
         //  Update print info appearance based on attribute
         theFitSpinner = getPagesHighSpinner();
         if(theFitSpinner != null)
            theFitSpinner.setValue(new Integer(theFitToPagesAttribute.getHeight()));         
      }
      //  Initialize Updatable Container
      initializeUpdatableContainer(theInfoHolder);        
   }
   /**
    * Each dimension comes from its spinner if one exists, otherwise from the existing attribute,
    * otherwise from a default. The method always returns true.
    */
   public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
      PrintRequestAttributeSet   thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      FitToPages                 theFitToPagesAttribute = null;
      NumericSpinner             theFitSpinner = null;
      // Width falls back to 1 and height to 999 when neither a spinner nor an attribute supplies a
      // value. For example, a wide-only panel set to 2 with no prior attribute stores
      // FitToPages(2, 999).
      int                        theInputWidth = 1;
      int                        theInputHeight = 1;
      
      //  Get set fit to pages 
      theFitToPagesAttribute = (FitToPages)thePrintRequestAttributeSet.get(FitToPages.class);

      //  Get value of theFitSpinner
      theFitSpinner = getPagesWideSpinner();
      // The value is cast to Integer, so the spinner model must hold Integer values or a
      // ClassCastException follows.
      if(theFitSpinner != null)
         theInputWidth = ((Integer)theFitSpinner.getValue()).intValue();
      else
         theInputWidth = (theFitToPagesAttribute != null) ? theFitToPagesAttribute.getWidth() : 1;

      //  Get value of theFitSpinner
      theFitSpinner = getPagesHighSpinner();
      // A new FitToPages is added only when none exists or isEqualSize reports a different size,
      // and adding replaces the previous value of the same category. For example, a stored 2 by 3
      // attribute with the spinners at 2 and 3 is left untouched.
      if(theFitSpinner != null)
         theInputHeight = ((Integer)theFitSpinner.getValue()).intValue();
      else
         theInputHeight = (theFitToPagesAttribute != null) ? theFitToPagesAttribute.getHeight() : 999;

      //  Check if input values are different than old.
      if(theFitToPagesAttribute == null 
         || !theFitToPagesAttribute.isEqualSize(theInputWidth, theInputHeight))
         thePrintRequestAttributeSet.add(new FitToPages(theInputWidth, theInputHeight));
      //  Update Updatable Container
      updateUpdatableContainer(theInfoHolder);
    
      //  Return "Update Successful"
      return true;   
   }

   
   //  Accessing---------------------------------------------------
   protected NumericSpinner getPagesHighSpinner(){return pagesHighSpinner;}
   protected NumericSpinner getPagesWideSpinner(){return pagesWideSpinner;}
   protected PrintInfoHolder getPrintInfoHolder(){return printInfoHolder;}
   protected JLabel getSpinnerLabel(){return spinnerLabel;}

   
   //  Initializing------------------------------------------------
   private NumericSpinner createPagesWideSpinner(boolean isUpdatedImmediately){
      // Both spinners start at 1 and accept 1 to 99 in steps of 1. The created spinner is also
      // kept in its field, which is how the update and initialize methods find it later.
      pagesWideSpinner = createNumericSpinner(1, 1, 99, 1, isUpdatedImmediately, SPINNER_SIZE);
      return pagesWideSpinner;
   }
   private NumericSpinner createPagesHighSpinner(boolean isUpdatedImmediately){
      pagesHighSpinner = createNumericSpinner(1, 1, 99, 1, isUpdatedImmediately, SPINNER_SIZE);
      return pagesHighSpinner;
   }
   private JLabel createSpinnerLabel(String theLabelText){
      spinnerLabel = new JLabel(theLabelText + ": ");
      return spinnerLabel;
   }
   /**
    * Lays out the header label, then each included spinner followed by its caption, left-aligned
    * with no gaps. The spaces padding the wide caption separate it from the high spinner.
    */
   private JPanel createSpinnerPanel(Locale theLocale, 
                                     String theLabelText, 
                                     boolean isUpdatedImmediately, 
                                     boolean isFitWideIncluded,
                                     boolean isFitHighIncluded)
   {
      //  Variables---------------------------------
      NumericSpinner    theSpinner = null;
      JPanel            thePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
      JLabel            theLabel = null;
      String            theWideString = null;
      String            theHighString = null;
      
      //  Localize spinner labels
      if(theLocale == null){
         theWideString = " Wide   ";
         theHighString = " High";
      }else{
         theWideString = " " + ResourceAdministrator.getLocalizedString("wide") + "   ";
         theHighString = " " + ResourceAdministrator.getLocalizedString("high");
      } 
      //  Create Header Label--------------------
      thePanel.add(createSpinnerLabel(theLabelText));

      //  Create Wide Spinner------------------------
      if(isFitWideIncluded){
         theSpinner = createPagesWideSpinner(isUpdatedImmediately);
         theLabel = new JLabel(theWideString);
         thePanel.add(theSpinner);
         thePanel.add(theLabel);
         // Ties the caption to the spinner's editor field, so the label describes that field for
         // accessibility and mnemonic focus.
         theLabel.setLabelFor(theSpinner.getEditorField());
      }
      //  Create High Spinner------------------------
      if(isFitHighIncluded){
         theSpinner = createPagesHighSpinner(isUpdatedImmediately);
         theLabel = new JLabel(theHighString);
         thePanel.add(theSpinner);
         thePanel.add(theLabel);
         theLabel.setLabelFor(theSpinner.getEditorField());
      }
      //  Return spinner panel-------------
      return thePanel;
   }
   /**
    * Called once from the constructor; it sets a BorderLayout with 7-pixel gaps before adding the
    * spinner row at the given constraint.
    */
   private void initializeContents(Locale theLocale, 
                                   String theLabelText, 
                                   boolean isUpdatedImmediately,
                                   boolean isFitWideIncluded,
                                   boolean isFitHighIncluded,
                                   String theBorderLayoutConstraint)
   {
      JPanel            theSpinnerPanel = null;
      setLayout(new BorderLayout(7,7));
      //  Initialize Panel----------------------
      theSpinnerPanel = createSpinnerPanel(theLocale, 
                                           theLabelText, 
                                           isUpdatedImmediately, 
                                           isFitWideIncluded,
                                           isFitHighIncluded);
      add(theSpinnerPanel, theBorderLayoutConstraint);
   }
   /**
    * Only initializePrintOptions calls this, so the reference stays null until that first call.
    */
   private void setPrintInfoHolder(PrintInfoHolder theInfoHolder){printInfoHolder = theInfoHolder;}
}
