package priritec.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import priritec.gui.constant.FontConstant;
import priritec.gui.constant.UserInterfaceConstant;
import priritec.gui.utility.WindowUtility;
import priritec.system.manage.BasicApplicationManager;

/**
 * This dialog is used to signal the user that an application or process is
 * doing work and is not idle.  It shows an icon and a progress bar, with
 * optional components above and below them.  Note that if using the dialog
 * only as a barrier (some other process is doing work), then the dialog
 * doesn't have to be modal, just do a <code>setVisible(false)</code> on the
 * dialog.
 */
public class ProcessStatusDisplayDialog extends BasicDialog
{
  private JProgressBar progressBar = null;
    
  public ProcessStatusDisplayDialog( String title, int width, int screenOffset,
                                     Icon icon )
  {
    // Modeless, without top or bottom components, decorated, and shown right away.
    this(null, title, width, screenOffset,
         icon, false, null,  null, false, true);
  }

    /**
     *  This constructor should be used when no change to the original behavior of
     *  this class is required.  It shows the dialog on its own thread automatically
     *  if modal.
     *  @param title is the String to display in the label.
     *  @param width represents the width the dialog is to have.
     *  @param screenOffset represents the offset from the top of the screen the
     *          dialog is to show up at.  This is useful when showing a dialog in
     *          a series of vertically stacked dialogs and only one dialog will be
     *          visible at one time.  A value of 0 causes the dialog to be displayed
     *          in relation to its owner.
     *  @param icon is the Icon to display in the dialog.
     *  @param isModal designates whether the dialog is to block the calling
     *          thread or not.  A true paramter results in a blocked thread.
     */
  public ProcessStatusDisplayDialog( String title, int width, int screenOffset,
                                     Icon icon, boolean isModal )
  {
      // Indicate that both the top and bottom components are absent by
      // passing in two null values.
    this(null, title, width, screenOffset,
         icon, isModal, null, null, false, true);
  }

    /**
     *  This constructor is provided for advanced usage of this class.
     *  @param title is the String to display in the label.
     *  @param width represents the width the dialog is to have.
     *  @param screenOffset represents the offset from the top of the screen the
     *          dialog is to show up at.  A value of 0 causes the dialog to be
     *          displayed in relation to its owner.
     *  @param icon is the Icon to display in the dialog.
     *  @param isModal designates whether the dialog is to block the calling
     *          thread or not.  A true paramter results in a blocked thread.
     *  @param bottomComponent is the component to add to the bottom of
     *          the layout, or null for none.
     *  @param isUndecorated designates whether the window is to be undecorated.
     *          The constant <code>UserInterfaceConstant.DIALOG_DECORATION_HEIGHT</code>
     *          is used to compensate for the height of the decoration, if the
     *          window is decorated.
     *  @param showOnThread If set to true, then the dialog is shown, on a
     *          separate thread if it is modal.
     */
  protected ProcessStatusDisplayDialog( String title, int width, int screenOffset,
                                        Icon icon, boolean isModal,
                                        JComponent bottomComponent,
                                        boolean isUndecorated, boolean showOnThread )
  {
    // No owner and no top component.
    this(null, title, width, screenOffset,
         icon, isModal, null, bottomComponent, isUndecorated, showOnThread);
  }

    /**
     *  This constructor is provided for advanced usage of this class.
     *  @param owner is the parent frame to place the dialog over, or null.
     *  @param title is the String to display in the label.
     *  @param width represents the width the dialog is to have.
     *  @param screenOffset represents the offset from the top of the screen the
     *          dialog is to show up at.  A value of 0 causes the dialog to be
     *          displayed in relation to its owner.
     *  @param icon is the Icon to display in the dialog.
     *  @param isModal designates whether the dialog is to block the calling
     *          thread or not.  A true paramter results in a blocked thread.
     *  @param topComponent is the component to add to the top of
     *          the layout, or null for none.
     *  @param bottomComponent is the component to add to the bottom of
     *          the layout, or null for none.
     *  @param isUndecorated designates whether the window is to be undecorated.
     *          The constant <code>UserInterfaceConstant.DIALOG_DECORATION_HEIGHT</code>
     *          is used to compensate for the height of the decoration, if the
     *          window is decorated.
     *  @param showOnThread If set to true, then the dialog is shown, on a
     *          separate thread if it is modal.
     */
  protected ProcessStatusDisplayDialog( JFrame owner, String title,
                                        int width, int screenOffset, 
                                        Icon icon, boolean isModal,
                                        JComponent topComponent,
                                        JComponent bottomComponent,
                                        boolean isUndecorated, boolean showOnThread )
  {
      // A modal dialog does nothing on close; a modeless one is disposed.
      // The size is passed as null so the base class does not set it; it is
      // set in initializeContents().
    super(owner, title, null, isModal,
          (isModal) ? JDialog.DO_NOTHING_ON_CLOSE : JDialog.DISPOSE_ON_CLOSE);

      // Place all layout and component code in one place for convenience.
    initializeContents(width, screenOffset, icon, topComponent, bottomComponent, isUndecorated);

      // Make the dialog visible.
    if ( showOnThread )
    {
      showOnThreadIfModal();
    }
  }

    /**
     * This method sets the message shown in the progress bar.
     * @param message is the text to display.
     */
  public void displayProgressMessage( String message )
  {
    getProgressBar().setString(message);
  }
  
    /**
     * This method updates the progress bar of the dialog.
     * @param percentCompleted is the number to increment the progress bar by.
     */
  public void incrementProgress( String message, int percentCompleted )
  {
    // Adds to the current value; JProgressBar keeps the value within 0 to 100, so going past 100
    // shows 100.
    int percentage = getProgressBar().getValue() + percentCompleted;
    
    updateProgress(message, percentage);
  }
  
    /**
     * This method updates the progress bar of the dialog.
     * @param percentCompleted is the value to set the progress bar to.
     */
  public void updateProgress( String message, int percentCompleted )
  {
    JProgressBar bar = getProgressBar();
    
    // The bar starts indeterminate; the first numeric update turns that off so the value becomes
    // visible.
    if ( bar.isIndeterminate() )
    {
      bar.setIndeterminate(false);
    }
    bar.setValue(percentCompleted);
    bar.setString(message);
  }
  
    /**
     * This method was overridden to not add an escape key.  Even though that
     * is possible by subclassing, it is better to avoid the possibility of
     * unfinished processes being put into a corrupted state by allowing a
     * not permanent popup to leave.
     */
  protected void addEscapeAction( InputMap inputMap, ActionMap actionMap )
  {
  }
  
    /**
     * Adds no print action by default.
     */
  protected void addPrintAction( InputMap inputMap, ActionMap actionMap )
  {
  }
  
    /**
     * Return the pixels of padding to set BorderLayout gaps.  Otherwise,
     * use the default of 4.
     */
  protected int getLayoutGap( )
  {
    // Also used as the height added for each top or bottom component, so changing it changes the
    // dialog height.
    return( 4 );
  }
  
  protected JProgressBar getProgressBar( )
  {
    return( this.progressBar );
  }

  private JProgressBar createProgressBar( )
  {
      // Set the minimum and maximum to clean up any problems later.
    this.progressBar = new JProgressBar(0 /* horizontal */, 0 /* minVal */, 100 /* maxVal */);
    
    this.progressBar.setFont(FontConstant.BOLD_DIALOG_FONT);
    this.progressBar.setStringPainted(true);
    this.progressBar.setIndeterminate(true);
      
    return( this.progressBar );
  }
  
  private JPanel createIconPanel( Icon icon )
  {
    JPanel iconPanel = new JPanel();
    JLabel iconLabel = new JLabel(icon);
      
    iconPanel.setLayout(new BorderLayout());
    iconPanel.add(iconLabel, BorderLayout.CENTER);
      
    return( iconPanel );
  }
  
    /**
     *  This is a private function for intializing the components
     *  and layout of the dialog.
     */
  private void initializeContents( int width, int offset, Icon icon,
                                   JComponent topComponent,
                                   JComponent bottomComponent, boolean isUndecorated )
  {
    // Subclasses may override the gap; it is read once here and used for both sizing and layout.
    final int LAYOUT_GAP = getLayoutGap();
    Container contentPane = getContentPane();
    
    int height = 0;
      
        // Initialize a dialog from scratch with the top and bottom
        // components placed appropriately.  Note that when changing
        // component heights, it is important to recalulate the height
        // of the window.
    if ( isUndecorated )
    {
      try
      {
        // setUndecorated fails if the dialog is already displayable; then the flag is reset so
        // decoration height is still counted.
        setUndecorated(true);
      }
      catch ( Exception undecoratedEx )
      {
        BasicApplicationManager.handleError(undecoratedEx, false);
          // do not pass on the exception.  The dialog stays decorated.
        isUndecorated = false;
      }
    }
    
      // Initialize all variables used to size the dialog.
    height = icon.getIconHeight() +
             (isUndecorated ? 0 : UserInterfaceConstant.DIALOG_DECORATION_HEIGHT);

    if ( topComponent != null )
    {
      // Height grows by the gap plus the preferred height: a 32-pixel icon, a 20-pixel top
      // component and a gap of 4 give 56, plus decoration if decorated.
      height += LAYOUT_GAP + topComponent.getPreferredSize().height;
    }
    if ( bottomComponent != null )
    {
      height += LAYOUT_GAP + bottomComponent.getPreferredSize().height;
    }
      
      // Setup the layout of the content pane.
    contentPane.setLayout(new BorderLayout(LAYOUT_GAP, LAYOUT_GAP));
    ((JComponent)contentPane).setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      
      // We can finally set the size properly.
    setSize(width, height);
    // Zero places the dialog relative to its owner; any other value is a vertical screen offset.
    if ( offset == 0 )
    {
        // Set the dialog to display in relation to its owner.
      WindowUtility.setNewWindowLocation(getOwner(), this);
    }
    else
    {
        // Set the dialog to display at the given vertical screen offset.
      WindowUtility.setNewWindowLocation(this, offset);
    }
      
      
      // Add all of the components to the content pane.  Only add the
      // components that are non-null.
    contentPane.add(createIconPanel(icon), BorderLayout.WEST);
    // Creating the bar here sets the field, so getProgressBar() returns null until this has run.
    contentPane.add(createProgressBar(), BorderLayout.CENTER);
    if ( topComponent != null )
    {
      contentPane.add(topComponent, BorderLayout.NORTH);
    }
    if ( bottomComponent != null )
    {
      contentPane.add(bottomComponent, BorderLayout.SOUTH);
    }
  }
}
