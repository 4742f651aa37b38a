/*
 * Shows a diagnostic log as a Swing panel: a row of controls along the top and a scrolling
 * monospaced text area below, with the control row added first so it is child 0. Text reaches the
 * area through the display methods, which always append, and the log methods, which append only
 * while the logging flag is set. Errors and uncaught errors arrive through the ErrorHandler
 * methods, which also notify the user. Static build methods query a PrintService and format
 * reports that the popup menu actions and display methods write into the log. When its default
 * print service label is added, the panel registers itself as PrintManager's print info observer,
 * and the Print Log button runs printContents with a purpose-built attribute set.
 */
package jpdf.diagnostics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpdf.attribute.PageFootNotes;
import jpdf.attribute.ScaleFactor;
import jpdf.attribute.UseBackgroundColor;
import jpdf.attribute.WrapToFitPage;
import jpdf.manage.PrintInfoStateObserver;
import jpdf.manage.PrintManager;
import jpdf.manage.PrintServiceRegistry;
import jpdf.manage.ResourceAdministrator;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.utility.PrintUtility;

import priritec.gui.component.popup.ColorPopupPanelFactory;
import priritec.gui.component.popup.ColorSelectionPopupPanel;
import priritec.gui.component.popupmenu.PopupMenuButton;
import priritec.gui.component.spinner.UneditableSpinner;
import priritec.gui.component.text.TwoToneSelectionCaret;
import priritec.gui.layout.DividingFlowLayout;
import priritec.gui.layout.RowLayout;
import priritec.gui.manage.BasicUserNotificationManager;
import priritec.gui.plaf.PlafPainter;
import priritec.system.manage.ErrorHandler;
import priritec.system.manage.IconRetriever;
import priritec.system.utility.StringUtility;
import priritec.system.utility.SystemUtility;

public class LogPanel extends JPanel implements ErrorHandler, PrintInfoStateObserver
  {
  /**
   * Text area that keeps its caret colored like its text and brings each newly appended block into
   * view.
   */
  private static class LogTextArea extends JTextArea
    {
    private LogTextArea()
      {
      super();

      setBackground(Color.WHITE);
      setForeground(Color.BLACK);
      setOpaque(true);
      setCaret(new TwoToneSelectionCaret());
      setFont(new Font("Monospaced", 0, 12));

      // The header is set directly rather than through append, so building the area does not
      // trigger any scrolling.
      setText("Start Log "+(new Date())+"\n==============================================\n");
      }


    /**
     * Records the length before appending so scrollToBottom knows where the new text starts. With
     * 100 characters present and 20 appended, it scrolls to offset 120 and then back to 100, so
     * the first line of the new text stays in view.
     */
    public void append(String theNewText)
      {
      int theDocLength = getDocument().getLength();

      super.append(theNewText);

      scrollToBottom(theDocLength);
      }


    /**
     * Keeping the caret the same color as the text means the caret stays visible whenever the
     * foreground color is changed, including through the color popup.
     */
    public void setForeground(Color theColor)
      {
      super.setForeground(theColor);

      setCaretColor(theColor);
      }



    // Scrolls to the end of the text, then back to the start of the newly appended text.
    private void scrollToBottom(int theOldDocLength)
      {
      Rectangle theCharRectangle = null;
      int theNewDocLength = getDocument().getLength();

      // An empty document has no positions worth scrolling to, so nothing is attempted.
      if (theNewDocLength > 0)
        {
        try
          {
          // try to cause text view to scroll
          theCharRectangle = modelToView(theNewDocLength);

          // modelToView can return null while the area has no size yet, for example before it is
          // shown; each rectangle is checked before scrolling.
          if (theCharRectangle != null)
            scrollRectToVisible(theCharRectangle);

          theCharRectangle = modelToView(theOldDocLength);

          if (theCharRectangle != null)
            scrollRectToVisible(theCharRectangle);
          }
        catch (Throwable e)
          {}  // just skip scrolling if there is an error
        }
      }

    }  // *** end of class LogTextArea ***





  // Menu Objects
  // ************************
  private class PrinterListAction extends AbstractAction
    {
    public PrinterListAction()
      {
      super();
      }


    public void actionPerformed(ActionEvent theEvent)
      {
      displayPrinterList("Printer List:", PrintServiceRegistry.lookupPrintServices(null, null));
      }

    }



  /**
   * Menu action that writes PrintManager's default print attributes under LOG_ATTRIBUTES_LABEL.
   */
  private class SelectedPrintAttributesAction extends AbstractAction
    {
    public SelectedPrintAttributesAction()
      {
      super();
      }


    public void actionPerformed(ActionEvent theEvent)
      {
      displayAttributeSet(LOG_ATTRIBUTES_LABEL, PrintManager.getDefaultPrintAttributes());
      }

    }



  /**
   * Menu actions that report on PrintManager's current default print service pass a null label, so
   * displayOperationMessage writes the report with no title line; the printer name comes from the
   * report itself.
   */
  private class SelectedPrinterSupportedAttributesAction extends AbstractAction
    {
    public SelectedPrinterSupportedAttributesAction()
      {
      super();
      }


    public void actionPerformed(ActionEvent theEvent)
      {
      displayPrinterSupportedAttributes(null, PrintManager.getDefaultPrintService());
      }

    }



  private class SelectedPrinterSupportedDocFlavorsAction extends AbstractAction
    {
    public SelectedPrinterSupportedDocFlavorsAction()
      {
      super();
      }


    public void actionPerformed(ActionEvent theEvent)
      {
      displayPrinterSupportedDocFlavors(null, PrintManager.getDefaultPrintService());
      }

    }



  private class SelectedPrinterSupportedMediaAction extends AbstractAction
    {
    public SelectedPrinterSupportedMediaAction()
      {
      super();
      }


    public void actionPerformed(ActionEvent theEvent)
      {
      displayPrinterSupportedMedia(null, PrintManager.getDefaultPrintService());
      }

    }



  /**
   * Copies only the text currently selected in the log to the system clipboard, as
   * JTextComponent.copy does.
   */
  private class CopyLogAction extends AbstractAction
    {
    public CopyLogAction()
      {
      super();
      }


    public void actionPerformed(ActionEvent theEvent)
      {
      LOG_TEXT_AREA.copy();
      }

    }





  /**
   * Icon-only button that prints the log; its tooltip is rewritten by defaultedPrintService to
   * name the current print service.
   */
  private class PrintLogButton extends JButton implements ActionListener
    {
    private PrintLogButton()
      {
      super(IconRetriever.getPrintIcon());

      Insets theMargin = null;
      int theMinMargin = 0;

      setToolTipText("Print Log");

      theMargin = getMargin();
      // Uses the smaller of the top and left insets for all four sides. Insets of top 2 and left
      // 14 become 2 on every side, giving a compact square margin around the icon.
      theMinMargin = (theMargin.top > theMargin.left) ? theMargin.left : theMargin.top;  // just take lowest margin component

      theMargin.top = theMargin.right = theMargin.bottom = theMargin.left = theMinMargin;

      setMargin(theMargin);

      addActionListener(this);
      }


    /**
     * Shows a wait cursor and the glass pane while printing, which blocks input to the window. The
     * panel may sit in a JFrame or a JDialog.
     */
    public void actionPerformed(ActionEvent theEvent)
      {
      Window theParentFrame = SwingUtilities.windowForComponent(LogPanel.this);
      // Both JFrame and JDialog implement RootPaneContainer, which is why this cast works for
      // either window type.
      Component theGlassPane = ((RootPaneContainer)theParentFrame).getGlassPane();

      theParentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      theGlassPane.setVisible(true);

      // Runs on the event dispatch thread, so the window stays blocked until printing returns. The
      // glass pane and cursor are then restored in the reverse order from how they were set.
      printContents();

      theGlassPane.setVisible(false);
      theParentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }

    }







  // ****************************
  // Static Fields

  public static final String LOG_ATTRIBUTES_LABEL = " Selected Print Attributes (JPDF attributes begin with '@'.):";

  /**
   * Dark red used as text and border color for normal status labels, and as the background for
   * reverse-colored ones.
   */
  private static final Color STATUS_LABEL_COLOR = new Color(188, 44, 44);

  private static final Color REVERSE_STATUS_LABEL_COLOR = Color.YELLOW;

  private static final Font STATUS_LABEL_FONT;

  /**
   * Makes the status font a bold version of the look and feel's default label font, deriving a new
   * font only when the default is not already bold.
   */
  static
    {
    Font theFont = PlafPainter.getPlafPainter().getDefaultLabelFont();

    if (!theFont.isBold())
      theFont = theFont.deriveFont(Font.BOLD);

    STATUS_LABEL_FONT = theFont;
    }



  // Instance Fields
  // ****************************
  private final LogTextArea LOG_TEXT_AREA = new LogTextArea();

  /**
   * Field initializers run before the constructor body, so this button exists when
   * initializeContents adds it to the control row.
   */
  private final PrintLogButton PRINT_LOG_BUTTON = new PrintLogButton();

  /**
   * The control fields stay null until the matching add method runs from addControls. A subclass
   * that overrides addControls may leave some of them null, which is why every setter checks for
   * null.
   */
  private ColorSelectionPopupPanel backgroundColorPopup = null;

  private ColorSelectionPopupPanel foregroundColorPopup = null;


  private PopupMenuButton logOperationMenuButton = null;

  private JSpinner fontSizeSpinner = null;

  private JLabel defaultPrintServiceLabel = null;

  private JCheckBox loggingCheckBox = null;


  /**
   * Starts true to match the initial state of the Logging check box. It gates only the log
   * methods; display methods ignore it.
   */
  private boolean logging = true;

  /**
   * When true, handleError shows and logs errors even when the caller did not ask for them to be
   * shown to the user.
   */
  private boolean toDisplayAllErrors = false;


  // Constructors
  // ****************************
  public LogPanel() 
    {
    super();

    // Builds the whole control row and text area here, so overrides of the protected add methods
    // run during LogPanel construction, before a subclass's own field initializers.
    initializeContents();
    }



  // Instance Methods
  // ****************************
  public void addControl(JComponent theControlComponent)
    {
    ((JPanel)getComponent(0)).add(theControlComponent);
    }


  public void addLogOperationMenuItem(Action theMenuItemAction)
    {
    // The menu button is null if addControls was overridden without calling
    // addLogOperationMenuButton; in that case the item is silently dropped.
    PopupMenuButton theLogOperationMenuButton = getLogOperationMenuButton();

    if (theLogOperationMenuButton != null)
      theLogOperationMenuButton.addPopupMenuItem(theMenuItemAction);
    }


  public void addLogOperationMenuItem(JMenuItem theMenuItem)
    {
    PopupMenuButton theLogOperationMenuButton = getLogOperationMenuButton();

    if (theLogOperationMenuButton != null)
      theLogOperationMenuButton.addPopupMenuItem(theMenuItem);
    }


  public void addLogOperationMenuSeparator()
    {
    PopupMenuButton theLogOperationMenuButton = getLogOperationMenuButton();

    if (theLogOperationMenuButton != null)
      theLogOperationMenuButton.addPopupMenuSeparator();
    }


  public static String buildPrinterListString()
    {
    return buildPrinterListString(PrintServiceRegistry.lookupPrintServices(null, null));  // lookup all printers
    }


  /**
   * Sorts the caller's array in place with a case-insensitive comparator, so the caller sees the
   * new order afterwards. The buffer is sized at about 50 characters per service as a starting
   * guess.
   */
  public static String buildPrinterListString(PrintService[] thePrintServiceList)
    {
    PrintService theDefaultPrintService = PrintManager.getDefaultPrintService();
    StringBuffer theListString = new StringBuffer(thePrintServiceList.length * 50);
    AttributeSet thePrintServiceAttributes = null;

    Arrays.sort(thePrintServiceList, StringUtility.getCaseInsensitiveStringComparator());

    for (int index = 0; index < thePrintServiceList.length; index++)
      {
      // Each service is formatted inside its own try, so one failing service adds an error entry
      // with a stack trace and the loop goes on with the rest.
      try
        {
        theListString.append("\n  "+thePrintServiceList[index].toString());
        
        if (thePrintServiceList[index] instanceof MultiDocPrintService)
          theListString.append(" [MultiDoc] ");
  
        String theServiceName = thePrintServiceList[index].getName();
        String theDefaultName = theDefaultPrintService.getName();

        // Names are compared with == first to cover both names being null, then with equals for
        // matching non-null names.
        if (theServiceName == theDefaultName || (theServiceName != null && theServiceName.equals(theDefaultName)))
          theListString.append(" [Default] ");  

        theListString.append("\n  ------------------------------------------");
         
        thePrintServiceAttributes = thePrintServiceList[index].getAttributes();
        // Passing false asks PrintDebugger for an unindented attribute listing, the same setting
        // the panel's other attribute reports use.
        theListString.append(PrintDebugger.buildPrintAttributeSetMessage(thePrintServiceAttributes, false)+"\n");
        }
      catch (Throwable theEx)
        {
        theListString.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));
        }
      
      }

    return theListString.toString();
    }


  /**
   *  Returns the Print Service's supported attribute categories with their default values.
  **/
  public static String buildPrinterSupportedAttributesString(PrintService thePrintService, boolean isToIncludePrinterName)
    {
    // Reports each supported category as its class name followed by the service's default value in
    // brackets. Fetching and sorting the categories are done together, and a failure there returns
    // just the header plus the error text.
    MediaPrintableArea thePrintableArea = null;    // reusable instance
    StringBuffer thePrintServiceInfo = new StringBuffer(512);  
    Comparator theSortComparator = StringUtility.getCaseInsensitiveStringComparator();
    Object[] theInfoList = null;
    String thePrintableAreaString = null;
    String theCategoryClassName = null;
    Class theCategoryClass = null;


    if (isToIncludePrinterName)
      thePrintServiceInfo.append(thePrintService.toString());
    
         
    thePrintServiceInfo.append("\n\n    Supported Attributes [default value]\n    ----------------------------------------");


    try
      {
      theInfoList = thePrintService.getSupportedAttributeCategories();  // List the categories and then look up values for each category
      Arrays.sort(theInfoList, theSortComparator);
      }
    catch (Throwable theEx)
      {
      thePrintServiceInfo.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));

      return thePrintServiceInfo.toString();
      }    


    for (int index = 0; index < theInfoList.length; index++)
      {
      try
        {
        theCategoryClass = (Class)theInfoList[index]; // set type to class
        theCategoryClassName = theCategoryClass.getName(); 
          
        thePrintServiceInfo.append("\n    "+theCategoryClassName+" [");

        // MediaPrintableArea is formatted in the units that ResourceAdministrator supplies,
        // instead of its default toString. Every other category's default value is concatenated as
        // is, so a null default shows as "null".
        if (theInfoList[index] == MediaPrintableArea.class)
          {
          thePrintableArea = (MediaPrintableArea)thePrintService.getDefaultAttributeValue(theCategoryClass);
          thePrintableAreaString = thePrintableArea.toString(ResourceAdministrator.getMediaSizeUnits(), ResourceAdministrator.getMediaSizeUnitsString());
          thePrintServiceInfo.append(thePrintableAreaString+"]");
          }
        else
          thePrintServiceInfo.append(thePrintService.getDefaultAttributeValue(theCategoryClass)+"]");
        }
      catch (Throwable theEx)
        {
        thePrintServiceInfo.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));
        }
  
      }

    return thePrintServiceInfo.toString();
    }


  /**
   * Lists the service's supported doc flavors, one per line and sorted case-insensitively. It uses
   * the same early return on a lookup failure and per-entry error handling as the attribute
   * report.
   */
  public static String buildPrinterSupportedDocFlavorsString(PrintService thePrintService, boolean isToIncludePrinterName)
    {
    StringBuffer thePrintServiceInfo = new StringBuffer(512);  
    Comparator theSortComparator = StringUtility.getCaseInsensitiveStringComparator();
    Object[] theInfoList = null;

    if (isToIncludePrinterName)
      thePrintServiceInfo.append(thePrintService.toString());
    
         
    thePrintServiceInfo.append("\n\n    Supported Doc Flavors\n    ----------------------------------------");

    try
      {
      theInfoList = thePrintService.getSupportedDocFlavors();
      Arrays.sort(theInfoList, theSortComparator);
      }
    catch (Throwable theEx)
      {
      thePrintServiceInfo.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));

      return thePrintServiceInfo.toString();
      }    


    for (int index = 0; index < theInfoList.length; index++)
      {
      try
        {
        thePrintServiceInfo.append("\n    "+theInfoList[index]);
        }
      catch (Throwable theEx)
        {
        thePrintServiceInfo.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));
        }
  
      }

    return thePrintServiceInfo.toString();
    }


  public static String buildPrinterSupportedMediaString(PrintService thePrintService, boolean isToIncludePrinterName)
    {
    // One attribute set is reused across the loop. Adding a MediaSizeName replaces the previous
    // media in that set because attribute sets hold one value per category, so each printable area
    // lookup sees only the current size.
    MediaPrintableArea thePrintableArea = null;      // reusable instance  
    AttributeSet theAttributeSet = new HashPrintRequestAttributeSet(); 
    StringBuffer thePrintServiceInfo = new StringBuffer(512);  
    NumberFormat theNumberFormat = NumberFormat.getInstance();
    MediaSizeName theMediaSizeName = null;
    Object[] theInfoList = null;
    String theMinimumMargins = null;


    if (isToIncludePrinterName)
      thePrintServiceInfo.append(thePrintService.toString());
    
         
    thePrintServiceInfo.append("\n\n    Supported Media\n    ----------------------------------------");

    try
      {
      // Passing null for the flavor and the attributes asks the service for all Media values it
      // supports, not just those valid for one kind of document.
      theInfoList = (Media[])thePrintService.getSupportedAttributeValues(Media.class, null, null);   // no doc flavor or attributes used to get all supported media
      Arrays.sort(theInfoList, StringUtility.getClassStringComparator());
      
      // Margins get 3 fraction digits in inches and 1 otherwise, so a 0.25 inch margin keeps its
      // precision while metric margins stay short.
      theNumberFormat.setMaximumFractionDigits(ResourceAdministrator.isUsingInches() ? 3 : 1);
      }
    catch (Throwable theEx)
      {
      thePrintServiceInfo.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));

      return thePrintServiceInfo.toString();
      }    


    for (int index = 0; index < theInfoList.length; index++)
      {
      try
        {
        thePrintServiceInfo.append("\n    "+theInfoList[index].getClass().getName()+" : ");
  
        // Only named media sizes get a readable name and a minimum-margin line; other Media
        // values, such as trays, are printed with toString.
        if (theInfoList[index] instanceof MediaSizeName) 
          {
          theMediaSizeName = (MediaSizeName)theInfoList[index];
          thePrintServiceInfo.append(ResourceAdministrator.getMediaSizeName(theMediaSizeName, true, false));
  
          theAttributeSet.add(theMediaSizeName);
          thePrintableArea = PrintUtility.getSupportedPrintableArea(thePrintService, theAttributeSet, null); // null for print request specification
  
          // The margin line is skipped when no printable area is found for this size under the
          // reused attribute set.
          if (thePrintableArea != null)
            {
            theMinimumMargins = ResourceAdministrator.getMarginsString(theMediaSizeName, thePrintableArea, theNumberFormat);
            thePrintServiceInfo.append("\n      Mimimum Margins: "+theMinimumMargins);
            }
          }
        else
          thePrintServiceInfo.append(theInfoList[index].toString());
        }
      catch (Throwable theEx)
        {
        thePrintServiceInfo.append("\n\n**** ERROR: "+SystemUtility.getThrowableStackTrace(theEx, 10, true));
        }
  
      }

    return thePrintServiceInfo.toString();
    }


  /**
  *  Creates a dialog containing a log panel, but does not show the the dialog.
  **/
  public static JDialog createContainingLogDialog(JFrame theOwner, String theTitle, int theXPos, int theYPos, int theWidth, int theHeight)
    {
    // Each call builds a new LogPanel, so every dialog or frame made here gets its own separate
    // log.
    return (new LogPanel()).createLogDialog(theOwner, theTitle, theXPos, theYPos, theWidth, theHeight);
    }


  /**
   * Creates a frame containing a log panel, but does not show the the frame.
  **/
  public static JFrame createContainingLogFrame(String theTitle, int theXPos, int theYPos, int theWidth, int theHeight)
    {
    return (new LogPanel()).createLogFrame(theTitle, theXPos, theYPos, theWidth, theHeight);
    }


  /**
  *  Creates a dialog containing this log panel, but does not show the the dialog.
  **/
  public JDialog createLogDialog(JFrame theOwner, String theTitle, int theXPos, int theYPos, int theWidth, int theHeight)
    {
    // The third argument false makes the dialog non-modal, so the owner stays usable while the log
    // is open. Adding this panel to the content pane takes it away from any container it was in
    // before.
    JDialog theLogDialog = new JDialog(theOwner, theTitle, false);

    theLogDialog.getContentPane().add(this);
    theLogDialog.setLocation(theXPos, theYPos);
    theLogDialog.setSize(theWidth, theHeight);

    return theLogDialog;
    }


  /**
   * Creates a frame containing this log panel, but does not show the the frame.
  **/
  public JFrame createLogFrame(String theTitle, int theXPos, int theYPos, int theWidth, int theHeight)
    {
    // Adding this panel to the frame's content pane takes it away from any earlier parent, so one
    // LogPanel can appear in only one window at a time.
    JFrame theLogFrame = new JFrame(theTitle);

    theLogFrame.getContentPane().add(this);
    theLogFrame.setLocation(theXPos, theYPos);
    theLogFrame.setSize(theWidth, theHeight);

    return theLogFrame;
    }


  /**
  *  The status label given a alternating background and foreground color,
  *  which is not reversed colored. Looks like <b>&nbsp;[text] &nbsp;</b>
  **/
  public static JLabel createStatusLabel(String theStatusText)
    {
    return createStatusLabel(theStatusText, false);
    }


  /**
  *  The status label given colors based on <i>isReverseColored</i>, either
  *  foreground color on background color, or background color on foreground color.
  *  Looks like <b>&nbsp;[text] &nbsp;</b>
  **/
  public static JLabel createStatusLabel(String theStatusText, boolean isReverseColored)
    {
    JLabel theStatusLabel = new JLabel(theStatusText);

    // A reverse label must be opaque for its background to paint. A normal label stays transparent
    // and shows only its colored text, while both kinds get the same bold font, colored border and
    // centered text.
    if (isReverseColored)
      {
      theStatusLabel.setBackground(STATUS_LABEL_COLOR);
      theStatusLabel.setForeground(REVERSE_STATUS_LABEL_COLOR);
      theStatusLabel.setOpaque(true);
      }
    else
      theStatusLabel.setForeground(STATUS_LABEL_COLOR);  

    theStatusLabel.setFont(STATUS_LABEL_FONT);
    theStatusLabel.setBorder(BorderFactory.createLineBorder(STATUS_LABEL_COLOR));
    theStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);

    return theStatusLabel;
    }


  /**
   * Observer callback from PrintManager that updates the status label and the print button
   * tooltip. It also runs once from addDefaultPrintServiceLabel to show the initial state.
   */
  public void defaultedPrintService(PrintService theDefaultPrintService)
    {
    String thePrintServiceName = theDefaultPrintService.getName();

    getDefaultPrintServiceLabel().setText(" "+thePrintServiceName+" ");
    PRINT_LOG_BUTTON.setToolTipText("Print Log ("+thePrintServiceName+")");
    }


  /**
   * Writes the set no matter what the logging flag says; logAttributeSet is the variant that
   * respects it.
   */
  public void displayAttributeSet(String theLabel, AttributeSet theAttributeSet)
    {
    String theAttributeSetMessage = null;

    theAttributeSetMessage = PrintDebugger.buildPrintAttributeSetMessage(theAttributeSet, false);   // dont indent log
    displayOperationMessage(theLabel, theAttributeSetMessage, false);
    }


  /**
  *  Displays a error message in a dialog and in the log.
  **/
  public void displayErrorMessage(String theTitle, String theMsg)
    {
    // The dialog is shown before the text is appended, and the log entry is written even when
    // logging is off.
    BasicUserNotificationManager.displayErrorMessage(theTitle, theMsg);

    LOG_TEXT_AREA.append("\n*** ERROR: "+theTitle+"\n------------------------------------------------\n"+theMsg+"\n");
    }


  public void displayException(Throwable theEx, String theTitle)
    {
    StackTraceElement[] theTrace = theEx.getStackTrace();
  
  
    LOG_TEXT_AREA.append("\n*** "+theTitle+": "+theEx+"\n------------------------------------------------\n");
  
    // Frames are appended one at a time, so each append scrolls the area to its frame.
    for (int index = 0; index < theTrace.length; index++)
      LOG_TEXT_AREA.append(theTrace[index].toString()+'\n');
    }


  public void displayMessage(String theMessage)
    {
    LOG_TEXT_AREA.append(theMessage+"\n");
    }


  public void displayOperationMessage(String theOperationTitle, String theOperationMessage, boolean isToIndentMessage)
    {
    // A null title adds no title line. Otherwise the title ends with a newline, plus a tab when
    // indenting, so the first message line lines up with the rest. Title "T" and message "a\nb"
    // with indenting become "T\n\ta\n\tb" between the two separator lines.
    if (theOperationTitle == null)
      theOperationTitle = "";
    else
      theOperationTitle = theOperationTitle+(isToIndentMessage ? "\n\t" : "\n");
    
    if (isToIndentMessage)
      theOperationMessage = theOperationMessage.replaceAll("\n", "\n\t");

    LOG_TEXT_AREA.append("\n==============================================\n"+theOperationTitle+theOperationMessage+"\n==============================================\n");
    }


  public void displayPrinterList(String theLabel, PrintService[] thePrintServiceList)
    {
    displayOperationMessage(theLabel, buildPrinterListString(thePrintServiceList), false);
    }


  public void displayPrinterSupportedAttributes(String theLabel, PrintService thePrintService)
    {
    String thePrintServiceInfo = buildPrinterSupportedAttributesString(thePrintService, true);  
    
    displayOperationMessage(theLabel, thePrintServiceInfo, false);
    }


  public void displayPrinterSupportedDocFlavors(String theLabel, PrintService thePrintService)
    {
    String thePrintServiceInfo = buildPrinterSupportedDocFlavorsString(thePrintService, true);  
    
    displayOperationMessage(theLabel, thePrintServiceInfo, false);
    }


  public void displayPrinterSupportedMedia(String theLabel, PrintService thePrintService)
    {
    String thePrintServiceInfo = buildPrinterSupportedMediaString(thePrintService, true);  
    
    displayOperationMessage(theLabel, thePrintServiceInfo, false);
    }


  public void eraseLog()
    {
    // Clears everything, including the start header written by the text area's constructor.
    LOG_TEXT_AREA.setText("");
    }


  public Color getLogBackgroundColor()
    {
    return LOG_TEXT_AREA.getBackground();
    }


  public Font getLogFont()
    {
    return LOG_TEXT_AREA.getFont();
    }


  public Color getLogForegroundColor()
    {
    return LOG_TEXT_AREA.getForeground();
    }


  public void handleError(Throwable theEx, boolean isShownToUser)
    {
    // Unless the caller asked for it or toDisplayAllErrors is set, the error is neither shown nor
    // written to the log.
    if (isShownToUser || isToDisplayAllErrors())
      {
      BasicUserNotificationManager.displayException_System(theEx);
      displayException(theEx, "ERROR");
      }
    }


  /**
   * Uncaught errors are always shown to the user and written to the log, whatever the logging flag
   * or toDisplayAllErrors.
   */
  public void handleUncaughtError(Throwable theEx)
    {
    BasicUserNotificationManager.displayException_Uncaught(theEx);
    displayException(theEx, "UNCAUGHT ERROR");
    }


  /**
  *  Logging is on if <b>true</b> otherwise loggin is off.
  **/
  public boolean isLogging()
    {
    return logging;
    }


  public boolean isToDisplayAllErrors()
    {
    return toDisplayAllErrors;
    }


  public void logAttributeSet(String theLabel, AttributeSet theAttributeSet)
    {
    String theAttributeSetMessage = null;

    // The attribute message is built only when logging is on, so a disabled log skips the
    // formatting work as well.
    if (isLogging())
      {
      theAttributeSetMessage = PrintDebugger.buildPrintAttributeSetMessage(theAttributeSet, false);   // dont indent log
      displayOperationMessage(theLabel, theAttributeSetMessage, false);
      }
    }


  public void logDialogDisplay(String theDialogTitle)
    {
    String theLogText = null;

    theLogText = "\n\n -------------------------------------------------------\n Display: "+theDialogTitle;
    // Goes through logMessage, so dialog display entries are dropped while logging is off.
    logMessage(theLogText);
    }


  public void logMessage(String theMessage)
    {
    if (isLogging())
      LOG_TEXT_AREA.append(theMessage+"\n");
    }


  public void requestFocus()
    {
    // Sends focus to the text area instead of the panel, so keyboard selection and copying work
    // right away.
    LOG_TEXT_AREA.requestFocus();
    }


  public void setLogBackgroundColor(Color theColor)
    {
    ColorSelectionPopupPanel theColorPopup = getBackgroundColorPopup();

    // When the popup exists, the color goes through it so its shown choice matches the area, and
    // the true argument is passed along with it. The direct set covers cases such as the GTK look
    // and feel, where addControls never creates the background popup.
    if (theColorPopup != null)
      theColorPopup.selectColor(theColor, true);
    else
      LOG_TEXT_AREA.setBackground(theColor);
    }


  public void setLogFont(Font theFont)
    {
    JSpinner theSpinner = getFontSizeSpinner();

    // The font is set before the spinner is updated. The spinner's listener then finds the font
    // already at the new size and does not call back into this method, which would otherwise
    // repeat without end.
    LOG_TEXT_AREA.setFont(theFont);

    if (theSpinner != null)
      theSpinner.setValue(new Integer(theFont.getSize()));
    }


  public void setLogForegroundColor(Color theColor)
    {
    ColorSelectionPopupPanel theColorPopup = getForegroundColorPopup();

    if (theColorPopup != null)
      theColorPopup.selectColor(theColor, true);
    else
      LOG_TEXT_AREA.setForeground(theColor);
    }


  /**
  *  Logging is on if <b>true</b> otherwise loggin is off.
  **/
  public void setLogging(boolean isLogging)
    {
    JCheckBox theLoggingCheckBox = getLoggingCheckBox();

    // The flag is set before the check box is updated. Calling setSelected in code fires no
    // ActionEvent, so the check box listener does not call back into this method.
    logging = isLogging;

    if (theLoggingCheckBox != null)
      theLoggingCheckBox.setSelected(isLogging);
    }


  public void setToDisplayAllErrors(boolean istoDisplay)
    {
    toDisplayAllErrors = istoDisplay;
    }



  protected void addBackgroundColorPopup(JPanel thePanel)
    {
    // The popup is built around the log text area, and the factory is given that area as its
    // target.
    backgroundColorPopup = ColorPopupPanelFactory.buildBackgroundColorInstance(LOG_TEXT_AREA);
    thePanel.add(backgroundColorPopup);

    backgroundColorPopup.setToolTipText("Select Log Background Color");
    }


  protected void addControls(JPanel thePanel)
    {
    // Controls are placed in this order from left to right in the control row.
    addLogOperationMenuButton(thePanel);
    addEraseLogButton(thePanel);
    addPrintLogButton(thePanel);
    addLoggingCheckBox(thePanel);
    addFontSizeSpinner(thePanel);
    addForegroundColorPopup(thePanel);

    if (!PlafPainter.isUsingGtkLookAndFeel())  // no background color popup under the GTK Look & Feel
      addBackgroundColorPopup(thePanel);

    addDefaultPrintServiceLabel(thePanel);
    }


  protected void addDefaultPrintServiceLabel(JPanel thePanel)
    {
    // createDefaultPrintServiceLabel stores the label in a field, which must be set before
    // defaultedPrintService runs below, or that call would find no label.
    JLabel theLabel = createDefaultPrintServiceLabel();
    thePanel.add(theLabel);
    
    // Register this panel as the observer for print info.
    PrintManager.setPrintInfoStateObserver(this);

    // Simulate initial print service state as if it has been changed to the default.
    defaultedPrintService(PrintManager.getDefaultPrintService());
    }


  protected void addEraseLogButton(JPanel thePanel)
    {
    AbstractButton theControlButton = null;

    theControlButton = new JButton("Erase Log", IconRetriever.getRemoveButtonIcon());
    // Erasing also removes the start header, leaving an empty log.
    theControlButton.addActionListener(new ActionListener() {
                                         @Override
                                        public void actionPerformed(ActionEvent theEvent)
                                           {
                                           eraseLog();
                                           }
                                         });
    thePanel.add(theControlButton);
    }


  protected void addFontSizeSpinner(JPanel theOuterPanel)
    {
    JPanel theInnerPanel = new JPanel(new RowLayout(0, 1));

    // The model starts at 8 with a range of 8 to 99 in steps of 1, and is then moved to the area's
    // current font size of 12.
    fontSizeSpinner = new UneditableSpinner(new SpinnerNumberModel(8, 8, 99, 1));
    fontSizeSpinner.setValue(new Integer(getLogFont().getSize()));
    fontSizeSpinner.addChangeListener(new ChangeListener()
                                         {
                                         @Override
                                        public void stateChanged(ChangeEvent theEvent)
                                           {
                                           JSpinner theSpinner = (JSpinner)theEvent.getSource();
                                           Font theFont = getLogFont();
                                           int theSpinnerValue = ((Integer)theSpinner.getValue()).intValue();    

                                           // Compares first so that a spinner update made by
                                           // setLogFont does not set the same font size again.
                                           if (theFont.getSize() != theSpinnerValue)
                                             {
                                             setLogFont(theFont.deriveFont((float)theSpinnerValue));
                                             }
                                           }
                                          });

    theInnerPanel.add(new JLabel(" Font Size:"));
    theInnerPanel.add(fontSizeSpinner);

    theOuterPanel.add(theInnerPanel);
    }


  protected void addForegroundColorPopup(JPanel thePanel)
    {
    foregroundColorPopup = ColorPopupPanelFactory.buildForegroundColorInstance(LOG_TEXT_AREA);
    thePanel.add(foregroundColorPopup);

    foregroundColorPopup.setToolTipText("Select Log Foreground Color");
    }


  protected void addLoggingCheckBox(JPanel thePanel)
    {
    // Starts checked to match the logging field's initial true value.
    loggingCheckBox = new JCheckBox("Logging", true);
    loggingCheckBox.addActionListener(new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent theEvent)
                                          {
                                          JCheckBox theCheckBox = (JCheckBox)theEvent.getSource();
  
                                          // Routing through setLogging keeps the field and check
                                          // box in one place of update; the check box is already
                                          // in the new state.
                                          setLogging(theCheckBox.isSelected());
                                          }
                                        });
    thePanel.add(loggingCheckBox);
    }


  /**
   * Optional buttons that log the default print attributes or the default print service on demand.
   * addControls does not add them, so a subclass must call them itself.
   */
  protected void addLogDefaultPrintAttributesButton(JPanel thePanel)
    {
    AbstractButton theControlButton = null;

    theControlButton = new JButton("Log Default Print Attributes");
    theControlButton.addActionListener(new ActionListener() {
                                                  @Override
                                                public void actionPerformed(ActionEvent theEvent)
                                                  {
                                                  displayAttributeSet(LOG_ATTRIBUTES_LABEL, PrintManager.getDefaultPrintAttributes());
                                                  }
                                                });
    thePanel.add(theControlButton);
    }


  protected void addLogDefaultPrintServiceButton(JPanel thePanel)
    {
    AbstractButton theControlButton = null;

    theControlButton = new JButton("Log Default Print Service");
    theControlButton.addActionListener(new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent theEvent)
                                          {
                                          // String concatenation turns a null default service into
                                          // the text "null" rather than failing.
                                          String theMsg = "\n Selected Print Service: "+PrintManager.getDefaultPrintService();
  
                                          displayMessage(theMsg);
                                          }
                                        });
    thePanel.add(theControlButton);
    }



  protected void addLogOperationMenuButton(JPanel thePanel)
    {
    // Menu items below appear in the order added, with the copy action set apart from the printer
    // reports by a separator.
    logOperationMenuButton = new PopupMenuButton("Log", true);
    thePanel.add(logOperationMenuButton);

    logOperationMenuButton.addPopupMenuItem(new PrinterListAction(), "Printer List");
    logOperationMenuButton.addPopupMenuItem(new SelectedPrintAttributesAction(), "Selected Print Attributes");
    logOperationMenuButton.addPopupMenuItem(new SelectedPrinterSupportedAttributesAction(), "Selected Printer - Supported Attributes");
    logOperationMenuButton.addPopupMenuItem(new SelectedPrinterSupportedDocFlavorsAction(), "Selected Printer - Supported Doc Flavors");
    logOperationMenuButton.addPopupMenuItem(new SelectedPrinterSupportedMediaAction(), "Selected Printer - Supported Media");

    logOperationMenuButton.addPopupMenuSeparator();

    logOperationMenuButton.addPopupMenuItem(new CopyLogAction(), "Copy Selection To Clipboard");
    }  
  

  protected void addPrintLogButton(JPanel thePanel)
    {
    thePanel.add(PRINT_LOG_BUTTON);
    }


  protected JPanel createControlPanel()
    {
    AbstractButton theControlButton = null;
    JPanel theControlPanel = new JPanel(new DividingFlowLayout(0, 5, 5));

    // An empty border gives 4 pixels above the control row and 2 on the other sides.
    theControlPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

    addControls(theControlPanel);

    return theControlPanel;
    }

  
  protected void printContents()
    {
    // The attribute set is built first because the component printer is made from it, and the same
    // set is then passed on to the print call.
    PrintRequestAttributeSet theAttributeSet = createPrintAttributeSet();
    AbstractComponentPrinter theComponentPrinter = createComponentPrinter(theAttributeSet);

    PrintManager.printPrintable(theComponentPrinter, theAttributeSet);
    }


  private AbstractComponentPrinter createComponentPrinter(PrintRequestAttributeSet theAttributeSet)
    {
    AbstractComponentPrinter theComponentPrinter = null;

    theComponentPrinter = AbstractComponentPrinter.buildComponentPrinter(LOG_TEXT_AREA, "Log Panel", theAttributeSet);

    ((JTextArea)theComponentPrinter.getTargetComponent()).setLineWrap(true);

    return theComponentPrinter;
    }


  private JLabel createDefaultPrintServiceLabel()
    {
    // Placeholder text shown until defaultedPrintService supplies the real service name.
    defaultPrintServiceLabel = createStatusLabel("PS: ???");

    return defaultPrintServiceLabel;
    }


  private HashPrintRequestAttributeSet createPrintAttributeSet()
    {
    HashPrintRequestAttributeSet theAttributeSet = new HashPrintRequestAttributeSet();
    float theMarginWidth = 0F;

    // The margin width comes from MinimumMarginFixer for the current default service, given 0.33f,
    // and is applied through PrintUtility before the JPDF-specific attributes are added.
    theMarginWidth = MinimumMarginFixer.getFixedMarginWidth(PrintManager.getDefaultPrintService(), 0.33f);
    PrintUtility.updateAttributeSet(true, theMarginWidth, theAttributeSet, false);
    // The log is printed at 0.75 scale, wrapped to the page width, without its screen background
    // color, and with a footer row built from the given text and placeholder tokens.
    theAttributeSet.add(new ScaleFactor(0.75f));
    theAttributeSet.add(WrapToFitPage.TRUE);
    theAttributeSet.add(UseBackgroundColor.FALSE);
    theAttributeSet.add(new PageFootNotes("JPDF Log", "[-s-]", "[-d-] [-t-]"));

    return theAttributeSet;
    }


  private ColorSelectionPopupPanel getBackgroundColorPopup()
    {
    return backgroundColorPopup;
    }


  private JLabel getDefaultPrintServiceLabel()
    {
    return defaultPrintServiceLabel;
    }


  private JSpinner getFontSizeSpinner()
    {
    return fontSizeSpinner;
    }


  private ColorSelectionPopupPanel getForegroundColorPopup()
    {
    return foregroundColorPopup;
    }


  private JCheckBox getLoggingCheckBox()
    {
    return loggingCheckBox;
    }


  private PopupMenuButton getLogOperationMenuButton()
    {
    return logOperationMenuButton;
    }


  private void initializeContents() 
    {
    setLayout(new BorderLayout());
    setOpaque(true);
    // The control panel must be added first: addControl looks it up as child 0.
    add(createControlPanel(), BorderLayout.NORTH);    // the controls
    add(new JScrollPane(LOG_TEXT_AREA), BorderLayout.CENTER);
    }


  }  // *** end of jpdf.diagnostics.LogPanel ***
