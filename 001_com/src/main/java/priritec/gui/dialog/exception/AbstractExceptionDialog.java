package priritec.gui.dialog.exception;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;

import javax.print.attribute.AttributeSet;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jpdf.manage.PrintManager;
import jpdf.printer.ExceptionTracePrinter;
import jpdf.utility.PageDecorationUtility;
import jpdf.utility.PageDecorator;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.component.StandardBorderFactory;
import priritec.gui.component.button.AbstractButtonPanel;
import priritec.gui.constant.FontConstant;
import priritec.gui.dialog.BasicDialog;
import priritec.gui.manage.BasicUserNotificationManager;
import priritec.gui.utility.UIUtility;
import priritec.gui.utility.WindowUtility;
import priritec.system.manage.ApplicationException;
import priritec.system.manage.BasicApplicationManager;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.Diagnostic;
import priritec.system.utility.StringUtility;
import priritec.system.utility.SystemUtility;

import sun.print.ProxyGraphics2D;

/**
 *  Super-class of all the exception dialogs used by a typical GUI application.
 *
 *
 */

public abstract class AbstractExceptionDialog extends BasicDialog implements PageDecorator {


//Inner Classes

  /**
   * On pressing this button, the error information gets copied to the clipboard.
   */

  private class CopyErrorButton extends JButton implements ActionListener {


    //Constructor

    private CopyErrorButton() {
      // The label is wrapped in HTML so that long localized text can wrap onto a second centered
      // line.
      super("<HTML><CENTER>" + COPY + "</CENTER></HTML>");
      setToolTipText(COPY_TOOLTIP);
      addActionListener(this);
    }


    //ActionListener Interface

    /**
     * Copies the error information to the clipboard.
     */

    public void actionPerformed(ActionEvent theEvent) {
      String theStatusMsg = null;

      if (copyToClipboard(buildErrorInformationString())) {
        theStatusMsg = BasicLocalizationManager.getLocalizedString("exDialog.copyError.msgOk");
      } else {
        theStatusMsg = BasicLocalizationManager.getLocalizedString("exDialog.copyError.msgFail");
      }
      setStatusText(theStatusMsg);
    }


    //Other Methods

    private boolean copyToClipboard(String theString) {
      Clipboard       theClipboard   = null;
      boolean         isSuccessful   = false;

      // Any failure, including a missing system clipboard in a headless or restricted environment,
      // is reported as false rather than thrown.
      try {
        theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means the dialog is not told when the clipboard contents are replaced.
        theClipboard.setContents(new StringSelection(theString), null);
        isSuccessful = true;
      } catch (Throwable e) {
        isSuccessful = false;
      }
      return isSuccessful;
    }

  }


  /**
   * On pressing this button, the error information gets printed to the default printer.
   */

  private class PrintErrorButton extends JButton implements ActionListener {


    //Constructor

    private PrintErrorButton() {
      super("<HTML><CENTER>" + PRINT + "</CENTER></HTML>");
      setToolTipText(PRINT_TOOLTIP);
      addActionListener(this);
    }


    //ActionListener Interface

    /**
     * Immediately prints the error information.
     */

    public void actionPerformed(ActionEvent theEvent) {
      String theStatusMsg = null;

      // The wait cursor is reset right after the call on the same thread. The reset is skipped if
      // printTrace throws.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ExceptionTracePrinter.printTrace(getDisplayThrowable(), getTitle(), AbstractExceptionDialog.this);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      theStatusMsg = BasicLocalizationManager.getLocalizedString("exDialog.printError.msg");
      // The status names the default print service. It is set after printTrace returns and does
      // not depend on its outcome.
      setStatusText(theStatusMsg + " " + PrintManager.getDefaultPrintService().getName());
    }

  }


  /**
   * Exception Dialog button for aborting the application.
   */

  private class AbortButton extends JButton implements ActionListener {


    //Constructor

    private AbortButton() {
      super("<HTML><CENTER>" + ABORT + "</CENTER></HTML>");
      setToolTipText(ABORT_TOOLTIP);
      addActionListener(this);
    }


    //ActionListener Interface

    /**
     * Aborts the application
     */

    public void actionPerformed(ActionEvent theEvent) {
      // The dialog is removed before the abort, so it is not left on screen while the application
      // shuts down.
      AbstractExceptionDialog.this.remove();
      BasicApplicationManager.abort("AbstractExceptionDialog", DISPLAY_THROWABLE, "User Requested Abort", true);
    }

  }


  /**
   * This button closes this dialog.
   */

  private class CloseButton extends JButton implements ActionListener {


    //Constructor

    private CloseButton() {
      super("<HTML><CENTER>" + CLOSE + "</CENTER></HTML>");
      setToolTipText(CLOSE_TOOLTIP);
      addActionListener(this);
    }


    //ActionListener Interface

    /**
     * Removes this dialog
     */

    public void actionPerformed(ActionEvent theEvent) {
      AbstractExceptionDialog.this.remove();
    }

  }


  /**
   * Displays the selected exception.
   */

  private class ExceptionSelectionListener implements ActionListener {

    /**
     * Displays the selected exception.
     */
    public void actionPerformed(ActionEvent theEvent) {
      JComboBox     theComboBox           = (JComboBox)theEvent.getSource();
      // The combo items are the Throwable objects themselves, so the selected item casts directly.
      Throwable     theSelectedException  = (Throwable)theComboBox.getSelectedItem();

      writeExceptionTrace(theSelectedException);
    }

  }


  //Class Variables

  /**
   * Optional text placed before the copied error information.
   */

  private static String errorInformationPrefix = null;

  /**
   * Displayed in the Print button.
   */

  protected final String PRINT;
  protected final String COPY;
  protected final String ABORT;
  protected final String CLOSE;


  //Instance Constants

  private final String PRINT_TOOLTIP;
  private final String COPY_TOOLTIP;
  private final String ABORT_TOOLTIP;
  private final String CLOSE_TOOLTIP;
  private final String CAUSED_BY;
  private final String CAUSAL_CHAIN;


  /**
   * Height of the header block printed on the first page.
   */

  private final static int PRINT_HEADER_HEIGHT = 50;


  //Instance Variables

  private final Throwable DISPLAY_THROWABLE;

  /**
   * Displays the stack trace information.
   */

  private JTextArea traceTextArea = null;

  /**
   * Displays status messages of the dialog.
   */

  private JLabel statusLabel = null;



//Static Methods

  /**
   * Builds the appropriate icon to display for the specified Throwable
   * @param theThrowable The Throwable to be examined
   * @return The appropriate icon
   */

  public static Icon buildThrowableIcon(Throwable theThrowable) {
    String	theIconKey  = null;

    // A Diagnostic warning gets the warning icon. Every other throwable, including a null one,
    // gets the error icon.
    if (theThrowable instanceof Diagnostic) {
      if (((Diagnostic)theThrowable).isWarning()) {
        theIconKey = "OptionPane.warningIcon";
      } else {
        //Diagnostics that are not warnings are shown as errors
        theIconKey = "OptionPane.errorIcon";
      }
    } else {
      theIconKey = "OptionPane.errorIcon";
    }
    return UIManager.getIcon(theIconKey);
  }


  /**
   * Gets the error information prefix.
   * @return The error information prefix or null if none exists.
   */

  public static String getErrorInformationPrefix() {
    return errorInformationPrefix;
  }



//Construction

  public AbstractExceptionDialog(Frame theParent, Throwable theThrowable) {
    this(theParent, theThrowable, getThrowableTitle(theThrowable));
  }


  public AbstractExceptionDialog(Frame theParent, Throwable theThrowable, String theTitle) {
    // The title must be computed before super is called. The one-argument-shorter constructor
    // therefore computes it through the static getThrowableTitle.
    super(theParent, theTitle, null, true, 2);
    DISPLAY_THROWABLE = theThrowable;

    //Try to obtain localized messages.  If not successful, use defaults.
    String	thePrintLabel     = null;
    String	thePrintTooltip   = null;
    String	theCopyLabel      = null;
    String	theCopyTooltip    = null;
    String	theAbortLabel     = null;
    String	theAbortTooltip   = null;
    String	theCloseLabel     = null;
    String	theCloseTooltip   = null;
    String  theCausedByLabel  = null;
    String  theCausalChainLabel = null;

    // One try block covers all lookups, so a failure in any single lookup reverts every label to
    // its English default, never a mix of the two.
    try {
      thePrintLabel       = BasicLocalizationManager.getLocalizedString("exDialog.printError");
      thePrintTooltip     = BasicLocalizationManager.getLocalizedString("exDialog.printError.tooltip");
      theCopyLabel        = BasicLocalizationManager.getLocalizedString("exDialog.copyError");
      theCopyTooltip      = BasicLocalizationManager.getLocalizedString("exDialog.copyError.tooltip");
      theAbortLabel       = BasicLocalizationManager.getLocalizedString("exDialog.abort");
      theAbortTooltip     = BasicLocalizationManager.getLocalizedString("exDialog.abort.tooltip");
      theCloseLabel       = BasicLocalizationManager.getLocalizedString("exDialog.close");
      theCloseTooltip     = BasicLocalizationManager.getLocalizedString("exDialog.close.tooltip");
      // The "caused by" label is upper-cased here, so the localized resource can be in any case.
      theCausedByLabel    = BasicLocalizationManager.getLocalizedString("causedBy").toUpperCase();
      theCausalChainLabel = BasicLocalizationManager.getLocalizedString("exDialog.msg.causalChain");
    } catch (Throwable theEx) {
      //Revert to default labels and tooltips
      thePrintLabel       = "Print Error";
      thePrintTooltip     = "Prints the error information to the default printer.";
      theCopyLabel        = "Copy Error";
      theCopyTooltip      = "Copies the error information to the clipboard.";
      theAbortLabel       = "Abort";
      theAbortTooltip     = "Aborts the application.";
      theCloseLabel       = "Close";
      theCloseTooltip     = "Closes this dialog.";
      theCausedByLabel    = "CAUSED BY";
      theCausalChainLabel = "Causal Chain";
    }

    //Store labels and tooltips in final instance variables
    PRINT         = thePrintLabel;
    PRINT_TOOLTIP = thePrintTooltip;
    COPY          = theCopyLabel;
    COPY_TOOLTIP  = theCopyTooltip;
    ABORT         = theAbortLabel;
    ABORT_TOOLTIP = theAbortTooltip;
    CLOSE         = theCloseLabel;
    CLOSE_TOOLTIP = theCloseTooltip;
    CAUSED_BY     = theCausedByLabel;
    CAUSAL_CHAIN  = theCausalChainLabel;
  }



  //Other Methods

  /**
   * Appends the specified trace string to the stack trace text area.
   * @param theTraceString The trace string to append.
   */

  public void appendTraceString(String theTraceString) {
    getTraceTextArea().append(theTraceString + '\n');
  }


  /**
   * Packs the dialog, limits its size to 85% of the screen size and then positions it.
   */

  public void pack() {
    boolean         isVisible             = isVisible();
    Dimension       theDialogSize         = null;
    Dimension       theScreenSize         = UIUtility.getScreenSize();
    // A limit of 85% of the screen: a 1920x1080 screen gives at most 1632x918.
    final int       theMaxWidth           = (int)(theScreenSize.width * 0.85);
    final int       theMaxHeight          = (int)(theScreenSize.height * 0.85);
    int             theDialogWidth        = 0;
    int             theDialogHeight       = 0;
    boolean         isWidthTruncated      = false;
    boolean         isHeightTruncated     = false;

    // The dialog is hidden during the pack and resize, so the intermediate size is not shown. It
    // is made visible again only if it was visible on entry.
    if (isVisible) {
      setVisible(false);
    }
    super.pack();
    theDialogSize = getSize();
    theDialogWidth = theDialogSize.width;
    theDialogHeight = theDialogSize.height;

    //Don't allow the width or height to exceed the limits
    if (theDialogWidth > theMaxWidth) {
      theDialogWidth = theMaxWidth;
      isWidthTruncated = true;
    }
    if (theDialogHeight > theMaxHeight) {
      theDialogHeight = theMaxHeight;
      isHeightTruncated = true;
    }

    //If truncation occurred, set the new size
    if (isWidthTruncated || isHeightTruncated) {
      //Add a fixed margin to the other dimension of a truncated one
      if (isWidthTruncated) {
        // When one dimension is cut, 20 pixels are added to the other, likely to make room for a
        // scroll bar. This can push that dimension up to 20 pixels past its own 85% limit.
        theDialogHeight += 20;
      }
      if (isHeightTruncated) {
        theDialogWidth += 20;
      }
      setSize(theDialogWidth, theDialogHeight);
    }

    WindowUtility.setNewWindowLocation(this);
    if (isVisible) {
      setVisible(true);
    }
  }


  /**
   * Prints the default page decorations and, on the first page, the throwable header.
   * @param the2DGraphics The printing context
   * @param thePageFormat The page format/attributes
   * @param theTitle Any title to include above the header of each page of output
   * @param thePageIndex The current page index
   * @param theAttributeSet The print attributes
   * @param theDefaultFont The font preference specified by the user
   * @param theDefaultPageDecorator The decorator that prints the default decorations
   */

  public void printPageDecorations(Graphics2D the2DGraphics, PageFormat thePageFormat, String theTitle,
    int thePageIndex, AttributeSet theAttributeSet, Font theDefaultFont, PageDecorator theDefaultPageDecorator) {

    // The default decorations are printed first with a null nested decorator, so the default one
    // cannot call back into this dialog. The header printed afterwards draws over them.
    theDefaultPageDecorator.printPageDecorations(the2DGraphics, thePageFormat, theTitle, thePageIndex, theAttributeSet,
      theDefaultFont, null);

    // Only the first page (index 0) carries the throwable header. Later pages get only the default
    // decorations.
    if (thePageIndex == 0) {
      //Print the throwable header on the first page
      printFirstPageHeader(the2DGraphics, thePageFormat, theDefaultFont);
    }
  }


  /**
   * Sets the error information prefix.
   * @param thePrefix The new error information prefix or null if none exists.
   */

  public static void setErrorInformationPrefix(String thePrefix) {
    errorInformationPrefix = thePrefix;
  }



//Protected Methods

  /**
   * Builds the message to display for the throwable, preferring the detailed explanation of a Diagnostic.
   * @return The resulting message, guaranteed NOT null.
   */

  protected String buildExceptionMessage(Throwable theThrowable) {
    String        theMsg                  = null;
    String        theDetailedExplanation  = null;

    // The detailed explanation of a Diagnostic wins over getMessage. The message is used only when
    // the explanation is null.
    if (theThrowable instanceof Diagnostic) {
      theDetailedExplanation = ((Diagnostic)theThrowable).getDetailedExplanation();
      if (theDetailedExplanation == null) {
        //Cannot use detailed explanation - use message
        theMsg = theThrowable.getMessage();
      } else {
        theMsg = theDetailedExplanation;
      }
    } else {
      theMsg = theThrowable.getMessage();
    }
    // A null message becomes an empty string, so callers never receive null.
    if (theMsg == null) {
      theMsg = "";
    }
    return theMsg;
  }


  /**
   * Builds a label that contains an icon.
   */

  protected JLabel buildIconLabel(Icon theIcon, int theMargin) {
    JLabel  theLabel  = new JLabel(theIcon);

    // A zero or negative margin leaves the label without a border.
    if (theMargin > 0) {
      theLabel.setBorder(StandardBorderFactory.buildMarginBorder(theMargin));
    }
    return theLabel;
  }


  /**
   * Creates the button panel.
   */

  protected JPanel createButtonPanel() {
    return createButtonPanel(true);
  }


  /**
   * Creates the button panel.
   */

  protected JPanel createButtonPanel(boolean isAbortButtonIncluded) {
    // All buttons share one width, 10 pixels wider than the default button size, whatever their
    // labels are.
    final int       FIXED_BUTTON_WIDTH    =  AbstractButtonPanel.DEFAULT_BUTTON_SIZE.width + 10;

    JPanel          theButtonPanel        = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
    Dimension       theButtonSize         = null;
    JButton[]       theButtonList         = null;
    int             theMaxWidth           = 0;
    int             thePreferredWidth     = 0;

    if (isAbortButtonIncluded) {
      theButtonList = new JButton[4];
      theButtonList[0] = new CopyErrorButton();
      theButtonList[1] = new PrintErrorButton();
      theButtonList[2] = new AbortButton();
      theButtonList[3] = new CloseButton();
    } else {
      theButtonList = new JButton[3];
      theButtonList[0] = new CopyErrorButton();
      theButtonList[1] = new PrintErrorButton();
      theButtonList[2] = new CloseButton();
    }

    //Size each button to the max following a scan thru the buttons' preferred widths
    for (int ii = 0; ii < theButtonList.length; ii++) {
      thePreferredWidth = theButtonList[ii].getPreferredSize().width;
      if (thePreferredWidth > theMaxWidth) {
        theMaxWidth = thePreferredWidth;
      }
    }
    // When any label is wider than the fixed width, the HTML label wraps. Every button is then
    // made 12 pixels taller to fit a second line, rather than wider.
    if (theMaxWidth > FIXED_BUTTON_WIDTH) {
      theButtonSize = new Dimension(FIXED_BUTTON_WIDTH, AbstractButtonPanel.DEFAULT_BUTTON_SIZE.height + 12);
    } else {
      theButtonSize = new Dimension(FIXED_BUTTON_WIDTH, AbstractButtonPanel.DEFAULT_BUTTON_SIZE.height);
    }
    for (int ii = 0; ii < theButtonList.length; ii++) {
      theButtonList[ii].setPreferredSize(theButtonSize);
      theButtonPanel.add(theButtonList[ii]);
    }

    return theButtonPanel;
  }


  /**
   * Creates the info panel which contains the type of label and the message.
   * @param theThrowable The throwable
   */

  protected JPanel createExceptionInfoPanel(Throwable theThrowable) {
    String        theExceptionType  = null;

    // The trailing space is part of the type text shown in the label.
    theExceptionType = ApplicationException.getThrowableType(theThrowable) + " ";
    return createExceptionInfoPanel(theExceptionType, buildExceptionMessage(theThrowable));
  }


  /**
   * Creates the info panel which contains the type of label and the message.
   * @param theExceptionType The label for the exception type
   * @param theExceptionMessage The exception message
   */

  protected JPanel createExceptionInfoPanel(String theExceptionType, String theExceptionMessage) {
    JPanel    theInfoPanel          = new JPanel();
    JPanel    theTopSubpanel        = new JPanel();
    JPanel    theBottonSubpanel     = new JPanel();
    JLabel      theLabel            = null;
    String      theLabelText        = null;
    boolean     isFormattedWithHtml = false;

    theInfoPanel.setLayout(new BorderLayout(7, 7));
    theTopSubpanel.setLayout(new BorderLayout(7, 7));
    theBottonSubpanel.setLayout(new BorderLayout());

    //West label (Type:)
    theLabelText = BasicLocalizationManager.getLocalizedString("type", "Type") + ": " + theExceptionType;
    theLabel = new JLabel(theLabelText);
    theLabel.setFont(FontConstant.SMALL_FONT);
    theTopSubpanel.add(theLabel, BorderLayout.WEST);
    //East label (Time:)
    theLabelText = BasicLocalizationManager.getLocalizedString("time", "Time") + ": " +
      DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date());
    theLabel = new JLabel(theLabelText);
    theLabel.setFont(FontConstant.SMALL_FONT);
    theTopSubpanel.add(theLabel, BorderLayout.EAST);

    //If the message is formatted with HTML, display it as an HTML label
    if (theExceptionMessage != null) {
      // A message containing both '<' and '>' anywhere is treated as HTML. Plain text with
      // comparison signs is also rendered as HTML.
      isFormattedWithHtml = ((theExceptionMessage.indexOf('<') >= 0) && (theExceptionMessage.indexOf('>') >= 0));
    }
    if (isFormattedWithHtml) {
      theBottonSubpanel.add(new JLabel("<HTML>" + theExceptionMessage + "</HTML>"), BorderLayout.WEST);
    } else {
      //The exception message
      theBottonSubpanel.add(createMessageTextArea(theExceptionMessage), BorderLayout.WEST);
    }

    theInfoPanel.add(theTopSubpanel, BorderLayout.NORTH);
    theInfoPanel.add(theBottonSubpanel, BorderLayout.CENTER);

    return theInfoPanel;
  }


  /**
   * Creates the exception selection panel which holds the combo box and its label.
   * @param theThrowable The starting throwable.
   * @return The resulting panel.
   */

  protected JPanel createExceptionSelectionPanel(Throwable theThrowable) {
    JPanel            thePanel        = new JPanel();
    JComboBox         theComboBox     = new JComboBox();
    int               theChainLength  = 0;

    // Each throwable is inserted at index 0 while the cause chain is walked. This leaves the root
    // cause first and the displayed throwable last in the combo box.
    while (theThrowable != null) {
      theComboBox.insertItemAt(theThrowable, 0);
      theThrowable = theThrowable.getCause();
    }
    theChainLength = theComboBox.getItemCount();
    // A null throwable gives zero items and a chain of one gives one item. Both cases hide the
    // panel rather than show a selector with nothing to choose.
    if (theChainLength <= 1) {
      //Only one throwable - do not display the combo box
      thePanel.setVisible(false);
    } else {
      //Put the combo box in a panel with a label on the left side.
      thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.X_AXIS));
      thePanel.add(new JLabel("  " + CAUSAL_CHAIN + ": "));
      thePanel.add(theComboBox);
      // The last index is the outermost throwable, so the throwable passed in is preselected. This
      // runs before the listener is added, so no selection event fires here.
      theComboBox.setSelectedIndex(theChainLength - 1);
      theComboBox.addActionListener(new ExceptionSelectionListener());
    }
    return thePanel;
  }


  /**
   * Creates the status label that reports that an error has occurred.
   */

  protected JLabel createStatusLabel() {
    String  theStatusMsg  = null;

    theStatusMsg = BasicLocalizationManager.getLocalizedString("exDialog.msg.errorOccurred", "An error has occurred.");
    statusLabel = new JLabel(theStatusMsg);
    statusLabel.setForeground(Color.BLUE);
    statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
    statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    return statusLabel;
  }


  /**
   * Gets the throwable being displayed.
   * @return The associated Throwable
   */

  protected Throwable getDisplayThrowable() {
    return DISPLAY_THROWABLE;
  }


  protected JLabel getStatusLabel() {
    return statusLabel;
  }


  /**
   * Gets the text area used for displaying the stack trace information.
   */

  protected JTextArea getTraceTextArea() {
    // The text area is created lazily on first access, so the append and write methods work before
    // any layout code has asked for it.
    if (traceTextArea == null) {
      traceTextArea = new JTextArea();
      traceTextArea.setFont(FontConstant.DEFAULT_FIXED_FONT);
      traceTextArea.setForeground(Color.black);
      traceTextArea.setBackground(new Color(0xf4, 0xe9, 0xe9));
      traceTextArea.setEditable(false);
      traceTextArea.setOpaque(true);
    }
    return traceTextArea;
  }


  /**
   * Prints the throwable's type and message as a header block at the top of the first page,
   * then clips the graphics to the area below the header.
   * @param the2DGraphics The printing context
   * @param thePageFormat The format of the current page printed to
   * @param theNotationFont The font specified by the user preferences
   */

  protected void printFirstPageHeader(Graphics2D the2DGraphics, PageFormat thePageFormat, Font theNotationFont) {
    FontMetrics       theFontMetrics    = the2DGraphics.getFontMetrics(theNotationFont);
    Rectangle         theClipRegion     = the2DGraphics.getClipBounds();
    Throwable         theThrowable      = getDisplayThrowable();
    String            theType           = ApplicationException.getThrowableType(theThrowable);
    String            theMsg            = null;
    Icon              theIcon           = buildThrowableIcon(theThrowable);
    int               theFontHeight     = theFontMetrics.getHeight();
    int               theBlockStartYPos = theClipRegion.y + 2;
    //Last row of the header block
    int               theBlockEndYPos   = theBlockStartYPos + PRINT_HEADER_HEIGHT - 1;
    // The text starts 10 pixels to the right of the icon's width, so the icon painted at x + 5 and
    // the text do not overlap.
    int               theTextXOffset    = theClipRegion.x + theIcon.getIconWidth() + 10;
    // This is the baseline of the first text line, three pixels below the block top plus one font
    // height, because drawString positions text by its baseline, not its top.
    int               theTextYOffset    = theBlockStartYPos + 3 + theFontHeight;

    // Only an exact ProxyGraphics2D gets the reduced rendering; a subclass of it takes the full
    // branch because the class is compared with ==, not instanceof.
    if (the2DGraphics.getClass() == ProxyGraphics2D.class) {
      //Proxy graphics: fill the clip region and paint only the icon
      the2DGraphics.setColor(Color.LIGHT_GRAY);
      the2DGraphics.fill(theClipRegion);
      theIcon.paintIcon(null, the2DGraphics, theClipRegion.x, theClipRegion.y);
    } else {
      PageDecorationUtility.printHorizontalBlockAt(the2DGraphics, thePageFormat, Color.LIGHT_GRAY, theBlockStartYPos,
        PRINT_HEADER_HEIGHT);

      //Mark the edges of the header print block
      the2DGraphics.setColor(Color.RED);
      PageDecorationUtility.printHorizontalLineAt(the2DGraphics, thePageFormat, null, null, theBlockStartYPos);
      PageDecorationUtility.printHorizontalLineAt(the2DGraphics, thePageFormat, null, null, theBlockEndYPos);

      //Write out the header text
      theIcon.paintIcon(null, the2DGraphics, theClipRegion.x + 5, theBlockStartYPos + 6);
      the2DGraphics.setColor(Color.BLACK);
      theMsg = BasicLocalizationManager.getLocalizedString("type", "Type") + ": " + theType;
      the2DGraphics.drawString(theMsg, theTextXOffset, theTextYOffset);
      theTextYOffset += theFontHeight + 3;
      the2DGraphics.setFont(theNotationFont.deriveFont(Font.BOLD, 12f));
      theMsg = buildExceptionMessage(theThrowable);
      // buildExceptionMessage never returns null, so this check always passes.
      if (theMsg != null) {
        the2DGraphics.drawString(theMsg, theTextXOffset, theTextYOffset);
      }
    }
    //Even if there's nothing to print, skip a block for the header
    the2DGraphics.clipRect(theClipRegion.x, theBlockEndYPos, theClipRegion.width, theClipRegion.height - PRINT_HEADER_HEIGHT);
  }


  /**
   * Sets the text of the status label, if one exists.
   */

  protected void setStatusText(String theText) {
    JLabel  theStatusLabel  = getStatusLabel();

    // The status label exists only once createStatusLabel has run. Until then, status updates from
    // the buttons are silently dropped.
    if (theStatusLabel != null) {
      theStatusLabel.setText(theText);
    }
  }


  /**
   * Writes the specified exception's trace information to the text area.
   * @param theThrowable The exception to be traced.
   */

  protected void writeExceptionTrace(Throwable theThrowable) {
    getTraceTextArea().setText(SystemUtility.getThrowableStackTrace(theThrowable));
  }


  /**
   * Writes the specified exception's trace information and the traces of its causes to the text area.
   * @param theThrowable The exception to be traced.
   */

  protected void writeExceptionTraceWithCause(Throwable theThrowable) {
    JTextArea     theTraceTextArea        = getTraceTextArea();

    // The throwable's toString line heads its own trace, and each cause below follows the same
    // layout with a CAUSED BY prefix. This matches the text copied to the clipboard, without the
    // system header.
    theTraceTextArea.setText(theThrowable + "\n" + "---------------------------------------------------------------\n"
      + SystemUtility.getThrowableStackTrace(theThrowable));
    theThrowable = theThrowable.getCause();
    while (theThrowable != null) {
      theTraceTextArea.append("\n " + CAUSED_BY + ": " + theThrowable + "\n"
        + "---------------------------------------------------------------\n" +
        SystemUtility.getThrowableStackTrace(theThrowable));
      theThrowable = theThrowable.getCause();
    }
  }



//Private Methods

  private String buildErrorInformationHeaderString() {
    StringBuffer    theBuffer         = new StringBuffer(256);
    String          theInfoPrefix     = getErrorInformationPrefix();

    // The prefix and its separator line appear only when a prefix has been set. It is a static
    // value shared by every exception dialog.
    if (theInfoPrefix != null) {
      theBuffer.append(theInfoPrefix + "\n==============================================\n");
    }
    theBuffer.append(
      "Operating System: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + '\n' +
      "    Java Runtime: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + '\n' +
      "            Time: " + new java.util.Date() + "\n\n");
    return theBuffer.toString();
  }


  private String buildErrorInformationString() {
    StringBuffer    theBuffer         = new StringBuffer(2048);
    Throwable       theThrowable      = DISPLAY_THROWABLE;

    theBuffer.append(buildErrorInformationHeaderString());
    // DISPLAY_THROWABLE is dereferenced for its cause, so copying requires a non-null throwable.
    theBuffer.append(theThrowable + "\n" + "---------------------------------------------------------------\n"
      + SystemUtility.getThrowableStackTrace(theThrowable));
    theThrowable = theThrowable.getCause();
    while (theThrowable != null) {
      theBuffer.append("\n " + CAUSED_BY + ": " + theThrowable + "\n"
        + "---------------------------------------------------------------\n" +
        SystemUtility.getThrowableStackTrace(theThrowable));
      theThrowable = theThrowable.getCause();
    }
    return theBuffer.toString();
  }


  private JTextArea createMessageTextArea(String theMsg) {
    JTextArea       theTextArea   = null;

    // Long messages are broken at 120 characters, so the text area does not force the dialog to an
    // excessive width.
    theTextArea = new JTextArea(StringUtility.breakString(theMsg, 120));
    theTextArea.setFont(FontConstant.BOLD_DIALOG_FONT);
    theTextArea.setEditable(false);
    theTextArea.setOpaque(false);
    return theTextArea;
  }


  void display(Frame theParent) {
    BasicUserNotificationManager.soundErrorTone();
    if (theParent != null) {
      // The parent's wait cursor is reset before the modal dialog blocks, so the user does not see
      // a busy cursor over the error.
      if (theParent instanceof WaitCursorable) {
        ((WaitCursorable)theParent).setDefaultCursor();
      }
      // The parent is repainted only on the event dispatch thread.
      if (SwingUtilities.isEventDispatchThread()) {
        theParent.repaint();
      }
    }
    setVisible(true);
  }


  private static String getThrowableTitle(Throwable theThrowable) {
    String        theTitle    = null;

    // An ApplicationException supplies its own title. Anything else gets the localized generic
    // system exception title.
    if (theThrowable instanceof ApplicationException) {
      theTitle = ((ApplicationException)theThrowable).getTitle();
    } else {
      theTitle = BasicLocalizationManager.getLocalizedString("exDialog.title.systemEx", "System Exception");
    }
    return theTitle;
  }


}
