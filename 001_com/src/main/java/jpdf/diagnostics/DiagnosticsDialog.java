package jpdf.diagnostics;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import priritec.gui.component.html.HtmlViewerPane;
import priritec.gui.utility.UIUtility;
import priritec.gui.utility.WindowUtility;
import priritec.system.manage.BasicResourceManager;

/**
 * This class displays diagnostic information in a JDialog using an embedded
 * HTML viewer pane.
 *
 * The diagnostic information is taken from a
 * <TT>JpdfDiagnosticsException</TT>.
 */
public class DiagnosticsDialog extends JDialog
{
  /**
   * The HTML pane reference
   */
  private final HtmlViewerPane HTML_VIEWER=new HtmlViewerPane(true, null);

  /**
   * Builds a new instance
   *
   * @param theDiagnosticsException The diagnostics exception object
   * @param theDialogTitle The window title for the dialog
   * @param theIntroMessage The text to be placed before the exception table
   * @param theConclusionMessage The text to be placed after the exception table
   */
  public DiagnosticsDialog(JpdfDiagnosticsException theDiagnosticsException, String theDialogTitle, String theIntroMessage, String theConclusionMessage)
  {
    // A null size makes the dialog fill the whole screen.
    this(theDiagnosticsException, theDialogTitle, theIntroMessage, theConclusionMessage, null);
  } // end of DiagnosticsDialog

  /**
   * Builds a new instance
   *
   * @param theDiagnosticsException The diagnostics exception object
   * @param theDialogTitle The window title for the dialog
   * @param theIntroMessage The text to be placed before the exception table
   * @param theConclusionMessage The text to be placed after the exception table
   * @param theDialogSize The desired size for the diagnostics dialog
   */
  public DiagnosticsDialog(JpdfDiagnosticsException theDiagnosticsException, String theDialogTitle, String theIntroMessage, String theConclusionMessage, Dimension theDialogSize)
  {
    // Contents must be laid out before the HTML is loaded, and both before show, because the
    // dialog is modal and show blocks until it is closed.
    initializeContents(theDialogTitle, theDialogSize);
    loadDiagnosticInfo(theDiagnosticsException, theIntroMessage, theConclusionMessage);

    Toolkit.getDefaultToolkit().beep();
    // Modal, so this call blocks the constructing thread until the dialog is disposed; the
    // constructor returns only after the user has closed it.
    show();
  } // end of DiagnosticsDialog


  /**
   * Builds a string with the HTML table element containing all the exception
   * data
   *
   * @param theDiagnosticsException the exception containing all the diagnostics
   * information
   * @return The HTML error listing table element
   */
  private String buildErrorDiagnosticsTableElement(JpdfDiagnosticsException theDiagnosticsException)
  {
    JpdfException[] theJpdfExceptionList=theDiagnosticsException.getJpdfExceptionList();
    // Capacity guess of about 128 characters per row plus one for the table tags; for example 3
    // exceptions gives 512. The buffer still grows if the rows are longer.
    StringBuffer theTableElement=new StringBuffer(128 * (theJpdfExceptionList.length +1));

    // An empty exception list still produces a valid empty table.
    theTableElement.append("<TABLE " + "BGCOLOR=\"#ffffff\" " + "align=\"center\" border=\"1\" " + "cellspacing=\"5\" cellpadding=\"5\">");

    for(int ii=0; ii < theJpdfExceptionList.length; ii++)
    {
      theTableElement.append(buildJpdfExceptionTableRowElement(theJpdfExceptionList[ii]));
    }

    theTableElement.append("</TABLE>");

    return(theTableElement.toString());
  } // end of buildErrorDiagnosticsTableElement

  /**
   * Returns a String with the HTML for inserting an image
   *
   * @param theFileName The image file name
   * @return The string with the image element.
   */
  private String buildImageElement(String theFileName)
  {
    // The file name is resolved against the application's resource URL prefix, so the image must
    // ship as a bundled resource.
    String theImageSource=BasicResourceManager.RESOURCE_URL_PREFIX + theFileName;

    return("<IMG SRC=\"" + theImageSource + "\" ALIGN=\"LEFT\" HSPACE=\"2\">");
  } // end of buildImageElement

  /**
   * Returns a String with the HTML for inserting an image
   *
   * @param theFileName The image file name
   * @param theWidth image width
   * @param theHeight image height
   * @return The string with the image element.
   */
  private String buildImageElement(String theFileName, int theWidth, int theHeight)
  {
    String theImageSource=BasicResourceManager.RESOURCE_URL_PREFIX + theFileName;

    // Explicit width and height fix the logo's size regardless of the image's own dimensions.
    return("<IMG " + "SRC=\"" + theImageSource + "\"" + " ALIGN=\"LEFT\" HSPACE=\"2\" " + "WIDTH=\"" + theWidth + "\" " + "HEIGHT=\"" + theHeight + "\">");
  } // end of buildImageElement

  /**
   * Returns a String with the HTML table row element containing the
   * exception data: An Image for either Error or Warning and the
   * detailed explanation of the <TT>JpdfException</TT>
   *
   * @param theJpdfException The exception containing the diagnostics
   * information
   * @return The HTML table row element
   */
  private String buildJpdfExceptionTableRowElement(JpdfException theJpdfException)
  {
    String theImageElement=null;
    String theExecptionText=null;

    // The warning flag chooses only the icon and label; the explanation text is inserted as raw
    // HTML, so any markup it contains is rendered.
    if(theJpdfException.isWarning())
    {
      theImageElement=buildImageElement("warning.gif") + "<BR> Warning";
    }
    else
    {
      theImageElement=buildImageElement("error.gif") + "<BR> Error";
    }

    return
            (
            "<TR><TD ALIGN=\"center\">" + theImageElement + "</TD>" + "<TD>" +
            theJpdfException.getDetailedExplanation() + "</TD>" +
            "</TR>"
            );
  } // end of buildJpdfExceptionTableRowElement

  /**
   * Creates the panel with dialog buttons.
   *
   * @return The panel with dialog buttons.
   */
  private JPanel createButtonPanel()
  {
    JPanel thePanel=new JPanel();
    JButton theButton=new JButton("OK");

    theButton.addActionListener
            (
            new ActionListener()
            {
        @Override
        public void actionPerformed(ActionEvent theEvent)
        {
          // Dispose rather than hide, matching DISPOSE_ON_CLOSE, so the dialog is released and the
          // blocked show call returns.
          DiagnosticsDialog.this.dispose();
        }
      }
            );

    thePanel.add(theButton);

    return(thePanel);
  } // end of createButtonPanel

  /**
   * Loads the HTML string with diagnostic information into the viewer pane
   *
   * @param theDiagnosticsException the exception containing all the diagnostics
   * information
   * @param theIntroMessage The text to be placed before the exception table
   * @param theConclusionMessage The text to be placed after the exception table
   */
  private void loadDiagnosticInfo(JpdfDiagnosticsException theDiagnosticsException, String theIntroMessage, String theConclusionMessage)
  {
    String theHtmlString=
            (
            "<HTML>" +
            "<HEAD><TITLE> JPDF Diagnostics </TITLE></HEAD>" +
            "<BODY BGCOLOR=\"#dfdfdf\">" +
            "<TABLE BGCOLOR=\"#ee5544\" WIDTH=\"100%\">" +
            "<TR><TD> <TABLE><TR><TD> " + buildImageElement("jpd.gif", 70, 88) + "</TD>" + "<TD>" + "<FONT FACE=\"Arial\" SIZE=\"+3\"> JPDF Diagnostics </FONT>" + "</TD>" + "</TR>" + "</TABLE>" + "</TD>" + "</TR>" + "</TABLE>" +
            "<FONT FACE=\"Arial\" SIZE=\"+0\">" +
            (theIntroMessage != null ? "<P>" + theIntroMessage : "") +
            "<P>" + buildErrorDiagnosticsTableElement(theDiagnosticsException) +
            (theConclusionMessage != null ? "<P>" + theConclusionMessage : "") +
            "</FONT>" +
            "</BODY>" + "</HTML>"
            );

    HTML_VIEWER.loadHtml(theHtmlString);
  } // end of loadDiagnosticInfo

  /**
   * Initializes the dialog contents.
   *
   * @param theDialogTitle The title for the dialog
   * @param theSize Initial size of the dialog. If null, the screen size is
   * used.
   */
  private void initializeContents(String theDialogTitle, Dimension theSize)
  {
    Container theContentPane=getContentPane();

    // Must be set before show so the caller waits until the user has read the diagnostics.
    setModal(true);
    setTitle(theDialogTitle);

    if(theSize == null)
    {
      setSize(UIUtility.getScreenSize());
      // The full-screen case is pinned to the origin; an explicit size is positioned by
      // WindowUtility instead.
      setLocation(0, 0);
    }
    else
    {
      setSize(theSize);

      WindowUtility.setNewWindowLocation(this);
    }

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    theContentPane.add(HTML_VIEWER.createContainingDisplayPanel(), BorderLayout.CENTER);
    theContentPane.add(createButtonPanel(), BorderLayout.SOUTH);
  } // end of initializeContents
} // end of class DiagnosticsDialog
