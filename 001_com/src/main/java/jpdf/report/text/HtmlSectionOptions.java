/*
 * Turns HTML, given either as a string or as a URL to load, into a SynchronousLoadEditorPane drawn
 * in the current default font. It names the pane with computeContentComponentName and passes it to
 * the inherited addSectionComponents(list, component). Each constructor fills exactly one of the
 * two content fields and leaves the other null.
 */
package jpdf.report.text;

import java.awt.Font;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.manage.PrintManager;
import jpdf.report.AbstractSectionOptions;
import jpdf.report.ReportStandardizer;

import priritec.gui.component.html.SynchronousLoadEditorPane;

public class HtmlSectionOptions extends AbstractSectionOptions
  {  
  public final String SECTION_HTML_TEXT;//Html Text
  public final URL SECTION_HTML_URL;//Html Link
  /**
   * Read only when addSectionComponents runs, so setDefaultFont must be called before that call to
   * take effect.
   */
  private Font defaultFont=ReportStandardizer.getDefaultSectionContentFont();
  public HtmlSectionOptions(PrintRequestAttributeSet theAttributeSet,URL theHtmlUrl) throws Exception
    {
      super(theAttributeSet);
      SECTION_HTML_URL = theHtmlUrl;
      SECTION_HTML_TEXT = null;
    }
    
  public HtmlSectionOptions(PrintRequestAttributeSet theAttributeSet,String theHtmlText)
    {
      super(theAttributeSet);
      SECTION_HTML_URL = null;
      SECTION_HTML_TEXT = theHtmlText;
    }
    
  @Override
  public int addSectionComponents(ArrayList theComponentList)
    {
      SynchronousLoadEditorPane theReportEditorPane = null;
      Font theDefaultFont=getDefaultFont();      
      String theFontCssRule = null;
      // The text takes precedence, and the URL branch runs only when the text is null.
      if(SECTION_HTML_TEXT!=null)
      {
          theReportEditorPane= new SynchronousLoadEditorPane(SECTION_HTML_TEXT, theDefaultFont);
      }
      else
      {
      try
        {
          theReportEditorPane= new SynchronousLoadEditorPane(SECTION_HTML_URL, theDefaultFont);
        }
      catch(IOException theEx)
        {
          // On a load failure the exception goes to PrintManager and 0 is returned with no
          // component added to the list.
          PrintManager.handleException(theEx);
          return 0;
        }
       
      }
      theReportEditorPane.setName(computeContentComponentName(theReportEditorPane));

      return addSectionComponents(theComponentList,theReportEditorPane);
     } 
  public Font getDefaultFont(){return defaultFont;}
  public void setDefaultFont(Font theFont){defaultFont=theFont;}
 }
