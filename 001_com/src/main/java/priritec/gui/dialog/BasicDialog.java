package priritec.gui.dialog;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.component.StandardBorderFactory;
import priritec.gui.utility.WindowUtility;
import priritec.system.manage.BasicResourceManager;

public class BasicDialog extends JDialog implements WaitCursorable
{
  /**
   * Shared by all dialogs; it closes whichever dialog raised the event, using that dialog's close
   * rule.
   */
  private static class WindowEventListener extends WindowAdapter
  {
    public void windowClosing(WindowEvent event)
    {
      BasicDialog dialog = (BasicDialog)event.getSource();
      
      dialog.remove();
    }
  }
  
  private class EscapeAction extends AbstractAction
  {
      /**
       * This is the implementation of <code>ActionListener.actionPeformed()</code>.
       */
    public void actionPerformed(ActionEvent event)
    {
      remove();
    }
  }

    /**
     * This class manages the standard actions to perform key board events.
     */
  private static class KeyboardActionInfo
  {
    private AbstractAction action = null;
    private KeyStroke keyStroke = null;
    private String name = null;
     
    private KeyboardActionInfo(
        String name, KeyStroke key, AbstractAction action )
    {
      this.name = name;
      this.keyStroke = key;
      this.action = action;
    }
  }
  
      /**
     * This listener is shared among all instances of
     * <code>BasicDialog</code>.
     */
  private static final WindowEventListener WINDOW_LISTENER =
      new WindowEventListener();
  /**
   * Shared by all dialogs; entries added after a dialog is built do not reach that dialog's key
   * maps.
   */
  private static final Vector STANDARD_KEYBOARD_ACTION_LIST = new Vector(5);
  
  public BasicDialog(
      Frame       owner, String title, Dimension size, boolean modal,
      int defaultCloseOperation )
  {
      // This should be used unless the parent object is
      // known to be a dialog.
    super(owner, title, modal);
    initializeContents(owner, size, defaultCloseOperation);
  }
  
  public BasicDialog(
      Dialog      owner, String title, Dimension size, boolean modal,
      int defaultCloseOperation )
  {
    super(owner, title, modal);
    initializeContents(owner, size, defaultCloseOperation);
  }
  
  /**
   * Call before any dialog is constructed, since each dialog copies the list only once, in its
   * constructor.
   */
  public static void addStandardKeyboardAction(
    String name, KeyStroke key, AbstractAction action )
  {
      // This is public so that child classes can add their own
      // actions.  This should be called from the static init
      // portion of the class.
    STANDARD_KEYBOARD_ACTION_LIST.add(new KeyboardActionInfo(name, key, action));
  }

    /**
     * This method removes (or hides) the dialog.  Unless the dialog's default
     * close operation is set to hide on close, this method ends up calling
     * dispose().  Otherwise, setVisible() is called with a false value.
     */
  public void remove()
  {
    // Any close operation other than hide-on-close, including do-nothing, leads to dispose().
    final boolean IS_TO_DISPOSE = (getDefaultCloseOperation() !=
                                   WindowConstants.HIDE_ON_CLOSE);

    if ( IS_TO_DISPOSE )
    {
      dispose();
    }
    else
    {
      setVisible(false);
    }
  }
  
  public void setDefaultCursor( )
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    // Hides the glass pane shown by setWaitCursor(), so mouse input reaches the dialog again.
    getGlassPane().setVisible(false);
  }
  
  /**
   * One dialog-wide cursor state with no nesting: a second call followed by one setDefaultCursor()
   * restores the normal cursor.
   */
  public void setWaitCursor( )
  {
      // Note that this can be much improved by simply storing the current component
      // with a reference (like a stack), and having calls from multiple threads.
    getGlassPane().setVisible(true);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
    /**
     * This method displays the dialog later on the event dispatch thread.
     * The goal is to return control right away, so that
     * the program flow is not halted to process the dialog.
     */
  public void showOnThread( )
  {
    final Runnable showRunnable = new Runnable( )
    {
      public void run( )
      {
        BasicDialog.this.setVisible(true);
      }
    };
    
    // Returns at once; for a modal dialog the blocking setVisible(true) then runs on the event
    // thread instead of the caller.
    SwingUtilities.invokeLater(showRunnable);
  }
  
    /**
     * This method displays the dialog on a separate thread if
     * is is modal.
     */
  public void showOnThreadIfModal( )
  {
    // A modeless dialog does not block, so it is shown at once on the caller's thread.
    if ( isModal() )
    {
      showOnThread();
    }
    else
    {
      setVisible(true);
    }
  }
              
    /** 
     * Adds the escape action into the root pane tables.
     */
  protected void addEscapeAction(
     InputMap inputMap, ActionMap actionMap )
  {
    String escapeName = "escapeExit"; 
      
      // Handle the escape key (exit dialog)
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeName);
    actionMap.put(escapeName, new EscapeAction( ));
  }

    /** 
     * Adds the standard actions into the root pane tables.
     */
  protected void addStandardKeyboardActions(
     InputMap inputMap, ActionMap actionMap )
  {
    KeyboardActionInfo actionInfo = null;
    final int ACTION_COUNT = STANDARD_KEYBOARD_ACTION_LIST.size();
      
    for ( int ii = 0; ii < ACTION_COUNT; ii++ )
    {
      actionInfo = (KeyboardActionInfo)STANDARD_KEYBOARD_ACTION_LIST.elementAt(ii);
      inputMap.put(actionInfo.keyStroke, actionInfo.name);
      // An action with the same name as an earlier one replaces it in the action map.
      actionMap.put(actionInfo.name, actionInfo.action);
    }
  }

  protected void setBorder( Border border )
  {
    ((JComponent)getContentPane()).setBorder(border);
  }
  
    /**
     * This sets a uniform margin.
     * @param margin - the width of the margin to use.
     */
  protected void setMargin( int margin )
  {
    setBorder(StandardBorderFactory.buildMarginBorder(margin));
  }
  
    /**
     * This sets the margins.
     * @param marginTopSide - the width of the margin to use at the top,
     * left and right sides.
     * @param marginBottomSide - the width of the margin to use at the bottom.
     */
  protected void setMargin( int marginTopSide, int marginBottomSide )
  {
    setMargin(marginTopSide, marginTopSide, marginBottomSide, marginTopSide);
  }
  
    /**
     * This sets a margin for each side of the panel.
     * @param marginTop - the width of the top margin to use.
     * @param marginLeft - the width of the left margin to use.
     * @param marginBottom - the width of the bottom margin to use.
     * @param marginRight - the width of the right margin to use.
     */
  protected void setMargin( int marginTop, int marginLeft, int marginBottom,
                            int marginRight )
  {
    setBorder(StandardBorderFactory.buildMarginBorder(
      marginTop, marginLeft, marginBottom, marginRight));
  }

  /**
   * Called from both constructors before any subclass fields are set, so overridden hooks such as
   * addEscapeAction() must not depend on them.
   */
  private void initializeContents( Window owner, Dimension size,
                                   int defaultCloseOperation )
  {
    JRootPane rootPane = getRootPane();
    final InputMap INPUT_MAP = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    final ActionMap ACTION_MAP = rootPane.getActionMap();
        
    if ( size != null )
    {
      // Positioning is done only when a size is given, because placement depends on the window
      // size.
      setSize(size);
      WindowUtility.setNewWindowLocation(owner, this);
    }
    setDefaultCloseOperation(defaultCloseOperation);
    setResizable(false);    // This may be overridden.
      
      // Set the common icon in order to use a common resource,
      // instead of specifying a separate icon for every dialog.
    if (owner == null && getOwner() instanceof Frame )
    {
      ((Frame)getOwner()).setIconImage(
           BasicResourceManager.getApplicationIconImage());
    }
      
      // Attach the window close listener to all dialogs, unless
      // they do nothing on close.
    if ( defaultCloseOperation != WindowConstants.DO_NOTHING_ON_CLOSE )
    {
      // Do-nothing dialogs get no closing listener, so the window close button has no effect on
      // them.
      addWindowListener(WINDOW_LISTENER);
    }
      
      // Add common actions by default.
    addStandardKeyboardActions(INPUT_MAP, ACTION_MAP);
    // Added after the standard actions, so Escape keeps this binding even if a standard action
    // also used it.
    addEscapeAction(INPUT_MAP, ACTION_MAP);
    
      // Don't let the root pane have any focus.  This should
      // always allow imput maps and actions to be keyed within the
      // dialog.
    rootPane.setFocusable(false);
  }
}
