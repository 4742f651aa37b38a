package priritec.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import priritec.gui.component.button.ButtonPanelFactory;
import priritec.gui.constant.StringConstant;
import priritec.system.manage.BasicApplicationManager;

/**
 * This is a standard action dialog.  The concept behind the dialog is that
 * it provides <b>Ok</b> and <b>Cancel</b>, and optionally an <b>Apply</b>
 * button.  Although no dialog is universal, the general idea is that the
 * opening of the dialog should reflect the settings (i.e. data must be
 * fetched before the dialog is opened).
 */
abstract public class AbstractBasicActionDialog extends BasicDialog
{
  protected class ButtonEventListener implements ActionListener
  {
      /**
       * This is the implementation of <code>ActionListener.actionPeformed()</code>.
       * The method takes the appropriate action once the button is known
       *
       */
    public void actionPerformed(ActionEvent theEvent)
    {
      JButton theButton = (JButton)theEvent.getSource();
      String theButtonText = theButton.getText();
      
      try
      {
        // Reference comparison: the label must be the same String object passed as the action
        // text, which holds for the constants used here.
        if ( theButtonText == getActionButtonText() )
        {
          performButtonAction(true);
        }
        else if ( theButtonText == StringConstant.APPLY )
        {
          performButtonAction(false);
        }
        else if ( theButtonText == StringConstant.CANCEL )
        {
          // Cancel closes the dialog without touching the pressed flags, so
          // isActionButtonPressed() stays false unless an earlier action succeeded.
          remove();
        }
        else
        {
          String theMsg = "Not Implemented: " + theButtonText;
          BasicApplicationManager.handleError(new Exception(theMsg));
        }
      }
      catch ( Throwable theThrowable )
      {
        // Any failure in a handler, including a runtime error, is reported here instead of
        // reaching the event thread.
        BasicApplicationManager.handleError(theThrowable);
      }
    }
  }

  private boolean actionButtonPressed = false;
  private boolean applyButtonPressed = false;
  /**
   * Defaults to the Ok label, so an Ok button is recognised even when no action text was set.
   */
  private String actionButtonText = StringConstant.OK;
  
  public AbstractBasicActionDialog(
      Frame   owner, String title, Dimension size, boolean modal )
  {
    super(owner, title, size, modal, WindowConstants.DISPOSE_ON_CLOSE);
  }
  
  public AbstractBasicActionDialog(
      Dialog  owner, String title, Dimension size, boolean modal )
  {
    super(owner, title, size, modal, WindowConstants.DISPOSE_ON_CLOSE);
  }
  
  public boolean isActionButtonPressed( )
  {
      // Use this method to detect whether or not
      // the dialog was canceled.
    return( this.actionButtonPressed );
  }

  public boolean isApplyButtonPressed( )
  {
      // Use this method to detect whether or not the
      // apply button was pressed.
    return( this.applyButtonPressed );
  }

  protected void addDialogContents(
    JComponent dialogContentsPanel, JPanel buttonPanel )
  {
    Container contentPane = getContentPane();
      
    contentPane.add(dialogContentsPanel, BorderLayout.CENTER);
    if ( buttonPanel != null )
    {
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }
  }

  /**
   *
   * A single button panel can create with only one button, which is dynamically
   * named (labelled).
   *
   */
  protected JPanel createActionButtonPanel( String actionButtonText )
  {
    JPanel fixedButtonPanel = new JPanel();
    JButton actionButton = new JButton(actionButtonText);
      
    fixedButtonPanel.add(actionButton);
    actionButton.addActionListener(new ButtonEventListener());
    // Must store the same String used as the label, because the listener matches buttons by
    // reference.
    setActionButtonText(actionButtonText);
      
    return( fixedButtonPanel );
  }

    /**
     * Creates an action - "Cancel" button panel.
     */
  protected JPanel createActionCancelButtonPanel(String actionButtonText)
  {
      // Set the label first - it can be used for
      // things like action command, etc.
    setActionButtonText(actionButtonText);
      
    // The text is stored before the panel is built, so the listener can match the new button's
    // label.
    return ButtonPanelFactory.buildDialogButtonPanel(
             new ButtonEventListener(), actionButtonText, isResizable());
  }
    /**
     * Creates a button panel that Establishes an event listener to the
     * buttons.  Only buttons that are specified will be included.
     * Setting a boolean to true includes the button.
     */
  protected JPanel createButtonPanel(boolean wantOkButton,
                                     boolean wantCancelButton,
                                     boolean wantApplyButton)
  {
    return ButtonPanelFactory.buildDialogButtonPanel(
                   new ButtonEventListener(),
                   wantOkButton, wantCancelButton, wantApplyButton, isResizable());
  }
  
    /**
     * Creates a button panel that establishes an event listener to the
     * buttons.  Only the buttons which are to be included are true.
     * Setting a boolean to true includes the button.  These buttons
     * will all be of the size passed in.
     */
  protected JPanel createButtonPanel(Dimension size,
                                     boolean wantOkButton,
                                     boolean wantCancelButton,
                                     boolean wantApplyButton)
  {
    return ButtonPanelFactory.buildDialogButtonPanel(
            new ButtonEventListener(),
            size, wantOkButton, wantCancelButton, wantApplyButton, isResizable());
  }

  protected JPanel createOkButtonPanel( )
  {
    return( createActionButtonPanel(StringConstant.OK) );
  }
  
    /**
     * Creates an "OK" - "Cancel" button panel.
     */
  protected JPanel createOkCancelButtonPanel()
  {
    return ButtonPanelFactory.buildDialogButtonPanel(new ButtonEventListener(),
                                                     isResizable());
  }
  
    /**
     * Creates an "OK" - "Cancel" button panel with buttons of the given size.
     */
  protected JPanel createOkCancelButtonPanel( Dimension buttonSize )
  {
    return ButtonPanelFactory.buildDialogButtonPanel(new ButtonEventListener(),
                                                     buttonSize,
                                                     isResizable());
  }
  
  /**
   * Return true to keep the pressed flags set; false clears both, so callers see the dialog as not
   * confirmed.
   */
  protected abstract boolean handleActionButtonPress( );
  
  protected void performButtonAction( boolean wasActionButton )
  {
    boolean actionSuccess = false;
      
      // Update the states that may be checked before and after the operation.
      // If the operation is successful, then the states are left unchanged.
      // They are reset if the operation was not successful.
    setActionButtonPressed(wasActionButton);
    // Exactly one flag is set while the handler runs, so the handler can tell Apply from the
    // action button.
    setApplyButtonPressed( ! wasActionButton );
    actionSuccess = handleActionButtonPress();
    if ( ! actionSuccess )
    {
      setActionButtonPressed(false);
      setApplyButtonPressed(false);
    }
  }

  protected void setActionButtonPressed( boolean isPressed )
  {
    this.actionButtonPressed = isPressed;
  }
  
  protected void setApplyButtonPressed( boolean applyIsPressed )
  {
    this.applyButtonPressed = applyIsPressed;
  }

  private String getActionButtonText( )
  {
    return( this.actionButtonText );
  }
  
  private void setActionButtonText( String actionButtonText )
  {
    this.actionButtonText = actionButtonText;
  }    
}
