package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.attribute.ContentFont;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.font.AbstractFontSelectionPanel;
import priritec.gui.component.font.PreviewFontSelectionPanel;

/**
* <p>
* Title: ContentFontPanel.java
* </p>
*
* <p>
* Description: This class is an interactive GUI component to specify <i>font</i> information.
* </p>
*/

public class ContentFontPanel extends AbstractPrintOptionsControllerPanel{
  // =======================Member Vars=======================
  private PreviewFontSelectionPanel fontSelectionPanel = null;
  private PrintInfoHolder printInfoHolder = null;
  
  /**
   * Runs only when the panel was built for immediate updating. It uses the holder stored in
   * initializePrintOptions(), so a font picked before that call passes a null holder.
   */
  private class ImmediateUpdateSelectionObserver implements AbstractFontSelectionPanel.SelectionObserver{
    public void selectedFont(Font theSelectedFont){
      updatePrintOptions(getPrintInfoHolder());
    }
  }
  
  // ===================Constructors and factories================
  public ContentFontPanel(Font theInitialFont, boolean isUpdatedImmediately){
    this(null, "Font", theInitialFont, isUpdatedImmediately);
  }
  
  public ContentFontPanel(String theName, Font theInitialFont, boolean isUpdatedImmediately){
    this(null, theName, theInitialFont, isUpdatedImmediately);
  }
  
  public ContentFontPanel(Locale theLocale, Font theInitialFont, boolean isUpdatedImmediately){
    this(theLocale, ResourceAdministrator.getLocalizedString("font"), theInitialFont, isUpdatedImmediately);
  }

  public ContentFontPanel(Locale theLocale, String theName, Font theInitialFont, boolean isUpdatedImmediately){
    super(theName);

    initializeContents(theLocale, theName, theInitialFont, isUpdatedImmediately);
  }
  
  // ======================Public Methods=====================
  public void addFontOptionsControl(JComponent theControl){
    getFontSelectionPanel().addFontOptionsControl(theControl);
  }
  
  /**
   * The holder must be stored before selecting the font, because selectFont() may trigger the
   * immediate-update observer. With no ContentFont stored, the initial font stays selected.
   */
  public void initializePrintOptions(PrintInfoHolder theInfoHolder){
    PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet(); 
    ContentFont theFontAttribute = null;
    
    setPrintInfoHolder(theInfoHolder);

    theFontAttribute = (ContentFont)theAttributeSet.get(ContentFont.class);
    if(theFontAttribute != null){
      getFontSelectionPanel().selectFont(theFontAttribute.getValue());
    }
    
    initializeUpdatableContainer(theInfoHolder);
 }

  public void setFontDisplayBackgroundColor(Color theColor){
    getFontSelectionPanel().setPreviewBackgroundColor(theColor);
  }

  public void setFontDisplayColor(Color theColor){
    getFontSelectionPanel().setPreviewFontColor(theColor);
 }
  
 /**
  * Adds a new ContentFont only when the selected font differs from the stored one, or when none is
  * stored. A null selected font would throw here. Always returns true.
  */
 public boolean updatePrintOptions(PrintInfoHolder theInfoHolder){
   PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet(); 
  boolean isUpdateSuccessful = true;
  ContentFont theFontAttribute = null;
  Font theSelectedFont = getFontSelectionPanel().getSelectedFont();
  Font theFontValue = null;
    
  theFontAttribute = (ContentFont)theAttributeSet.get(ContentFont.class);
  if(theFontAttribute != null){
    theFontValue = theFontAttribute.getValue();
  }
    
  if(!theSelectedFont.equals(theFontValue)){
    theAttributeSet.add(new ContentFont(theSelectedFont));
  }
    
    updateUpdatableContainer(theInfoHolder);
  
  return isUpdateSuccessful;
 }
  
  // ===================Private Methods=====================
  
  private PreviewFontSelectionPanel createFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, boolean isUpdatedImmediately){
    AbstractFontSelectionPanel.SelectionObserver theObserver = null;
    
    // if we need to provide automatic updating of the printOptions
    // then create an observer to do it, otherwise set the observer to
    // null, thus leaving the panel autonomous.
    if(isUpdatedImmediately){
      theObserver = new ImmediateUpdateSelectionObserver();
    }
    // A null observer leaves the font panel independent, so changes reach the attribute set only
    // through an explicit updatePrintOptions() call.
    fontSelectionPanel = new PreviewFontSelectionPanel(theLocale, theTitle, theInitialFont, theObserver, false, false);
    
    return fontSelectionPanel;
  }
  
  private PreviewFontSelectionPanel getFontSelectionPanel(){
    return fontSelectionPanel;
  }

  private void initializeContents(Locale theLocale, String theTitle, Font theInitialFont, boolean isUpdatedImmediately){
    setLayout(new BorderLayout());
    add(createFontSelectionPanel(theLocale, theTitle, theInitialFont, isUpdatedImmediately), BorderLayout.CENTER);
  }
  
  private void setPrintInfoHolder(PrintInfoHolder theInfoHolder){
    printInfoHolder = theInfoHolder;
  }
  
  
  // ===================Property Accessors==================
  // Returns the PrintInfoHolder instance that was set in this controller panel's
  // method initializePrintOptions(). Since the PrintInfoHolder reference is only
  // set in initializePrintOptions(), any ImmediateUpdateSelectionObserver object
  // will have access to the same PrintInfoHolder instance that this controller
  // panel's methods will use.
  protected PrintInfoHolder getPrintInfoHolder(){
    return printInfoHolder;
  }
}
