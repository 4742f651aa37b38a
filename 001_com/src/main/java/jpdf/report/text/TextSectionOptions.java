/*
 * Shows plain text in a word-wrapping JTextArea that uses the section font and is named by
 * computeContentComponentName, then hands it to the inherited addSectionComponents(list,
 * component). The text is given directly or read whole from a file by FileReadUtility, and the
 * file constructors delegate to the string ones. One pair of constructors passes a header title to
 * the parent; the other pair passes header and footer decoration builders.
 */
package jpdf.report.text;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JTextArea;

import jpdf.report.AbstractSectionOptions;
import jpdf.report.ReportStandardizer;
import jpdf.report.decoration.ReportDecorationBuilder;

import priritec.system.utility.FileReadUtility;

public class TextSectionOptions extends AbstractSectionOptions
  {
  /**
   * Copies the text and the font when it is built, so a later setSectionFont does not change an
   * area that already exists.
   */
  private static class ReportTextArea extends JTextArea
    {
    public ReportTextArea(TextSectionOptions theSectionOptions)
      {
        super(theSectionOptions.SECTION_TEXT);
        setLineWrap(true);
        setWrapStyleWord(true);
        setFont(theSectionOptions.getSectionFont());
        setName(theSectionOptions.computeContentComponentName(this));
      }
    }
   
  public final String SECTION_TEXT;
  
  private Font sectionFont=ReportStandardizer.getDefaultSectionContentFont(); //Default Font
  
  public TextSectionOptions(PrintRequestAttributeSet theAttributeSet,String theHeaderTitle,File theTextFile) throws Exception
    { //Build SectionOptions from text file
      // The file is read before the parent constructor runs; a read failure propagates as the
      // declared Exception and no object is built.
      this(theAttributeSet,
           theHeaderTitle,
           FileReadUtility.readContentString(theTextFile.getPath()));
    }
    
  public TextSectionOptions(PrintRequestAttributeSet theAttributeSet,String theHeaderTitle,String theSectionText)
    {
      super(theAttributeSet,theHeaderTitle);
      SECTION_TEXT = theSectionText;
    }
  
  public TextSectionOptions(
    PrintRequestAttributeSet theAttributeSet,
    ReportDecorationBuilder theHeaderBuilder,
    ReportDecorationBuilder theFooterBuilder,
    File theTextFile) throws Exception
    {
      this(theAttributeSet,
           theHeaderBuilder,
           theFooterBuilder,
           FileReadUtility.readContentString(theTextFile.getPath()));
    } 
    
  public TextSectionOptions(
    PrintRequestAttributeSet theAttributeSet,
    ReportDecorationBuilder theHeaderBuilder,
    ReportDecorationBuilder theFooterBuilder,
    String theSectionText)
    {
      super(theAttributeSet,theHeaderBuilder,theFooterBuilder);
      SECTION_TEXT = theSectionText; //Section Text Content 
    }

    
  @Override
  public int addSectionComponents(ArrayList theComponentList)
    {
      // Each call builds a new text area from the current text and font.
      return addSectionComponents(theComponentList,new ReportTextArea(this));
    }
  
  public Font getSectionFont(){return sectionFont;}
  
  public void setSectionFont(Font theFont){sectionFont=theFont;}
  }
