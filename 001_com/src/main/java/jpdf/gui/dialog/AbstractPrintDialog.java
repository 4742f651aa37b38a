/*
 * Provides a base print dialog that edits a working copy of a print request attribute set and
 * copies it back into the caller's set only when the inputs are applied. Each constructor waits
 * for media preload, then initializeDialogState picks the print service and attribute set and
 * seeds the PrintInfoHolder with a clone, initializeDialogContents builds the options panel and
 * button panel, and initializeDialogDisplay fills the controls from the holder. DialogState moves
 * from initializing to awaiting input when the window opens, to processing input during
 * applyInputsToAttributeSet, and to dismissed when the window closes. Button alignment, help
 * button, centering and the attribute set observer are static, so they are shared by every dialog.
 */
package jpdf.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Fidelity;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import jpdf.ability.AttributeSetUpdateObserver;
import jpdf.ability.Unscalable;
import jpdf.attribute.CloneableValueAttribute;
import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InitializableDisplay;
import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.gui.PrintServiceSelector;
import jpdf.gui.PrintServiceSetter;
import jpdf.gui.PrintableAreaUpdateObserver;
import jpdf.gui.PrintableViewer;
import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.controller.ScaleFactorPanel;
import jpdf.gui.preview.ViewWindow;
import jpdf.help.PrintableHelpButton;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;
import jpdf.printable.ResetablePrintable;
import jpdf.utility.PrintUtility;

import priritec.gui.constant.ButtonConstant;
import priritec.gui.dialog.AbstractBasicActionDialog;
import priritec.gui.layout.HelpRowLayout;
import priritec.gui.layout.RowLayout;
import priritec.gui.utility.FontScaler;
import priritec.gui.utility.UniqueMnemonicGenerator;
import priritec.gui.utility.WindowUtility;

public abstract class AbstractPrintDialog extends AbstractBasicActionDialog
{

   /**
    * Class {@link DialogState} represents the state of the dialog.
    * Use this class's methods to monitor the state of the dialog.
    */

	public static class DialogState
	{
		/**
		 * Starts as initializing; only the enclosing dialog changes it, through setState from
		 * DialogStateListener and applyInputsToAttributeSet.
		 */
		private int state = STATE_INITIALIZING;
		
		public boolean isInitilizing()
		{
			boolean toReturn = false;
			
			if(state == STATE_INITIALIZING)
			{
				toReturn = true;
			}
			
			return toReturn;
		}
		
		public boolean isAwaitingInput()
		{
			boolean toReturn = false;
			
			if(state == STATE_AWAITING_INPUT)
			{
				toReturn = true;
			}
			
			return toReturn;
		}
		
		public boolean isProcessingInput()
		{
			boolean toReturn = false;
			
			if(state == STATE_PROCESSING_INPUT)
			{
				toReturn = true;
			}
			
			return toReturn;
		}
		
		public boolean isDismissed()
		{
			boolean toReturn = false;
			
			if(state == STATE_DISMISSED)
			{
				toReturn = true;
			}
			
			return toReturn;
		}
		
		/**
		 * Private, but the enclosing top-level class can still call it, so outside code can read
		 * the state but cannot change it.
		 */
		private void setState(int theState)
		{
			state = theState;
		}
	}
	
   /**
    * This class represents dialog buttons.
    */

   private class DialogButton extends JButton
   {
   
      protected DialogButton(String theButtonText)
      {
      
         super(theButtonText);
         // All dialog buttons share one scaled preferred size, computed once in the static
         // initializer.
         setPreferredSize(BUTTON_SIZE);
   
         // The check runs on the finished subclass instance, so ActionButton, ApplyButton and
         // CancelButton, which implement ActionListener, register themselves and handle their own
         // clicks.
         if(this instanceof ActionListener)
         {
            addActionListener((ActionListener) this);
         }
      }
      
      /**
       * Used by addButton(String, ActionListener, int) for buttons whose behavior is supplied by
       * the caller instead of by a subclass.
       */
      protected DialogButton(String theButtonText, ActionListener theActionListener)
      {
      
         super(theButtonText);
         setPreferredSize(BUTTON_SIZE);
         addActionListener(theActionListener);
      }
   }

   /**
    * This class represents an action button in the button panel of the dialog.
    * It implements {@link ActionListener} so that the action need not be defined anywhere else.
    * It delegates the action to {@link AbstractPrintDialog#performButtonAction(boolean) AbstractPrintDialog.performButtonAction(boolean)}
   **/

   protected class ActionButton extends DialogButton implements ActionListener
   {
   
      protected ActionButton(String theButtonText)
      {
      
         super(theButtonText);
      }
   
      public void actionPerformed(ActionEvent theEvent)
      {
      
         try
         {
            // Passes true, where ApplyButton passes false, so performButtonAction can tell the
            // action button from the apply button.
            performButtonAction(true);
         }catch(Throwable theThrowable)
         {
            // Any failure, including runtime errors, goes to PrintManager instead of escaping into
            // the Swing event thread.
            PrintManager.handleException(theThrowable);
         }
      }
   }

   /**
    * Class {@link ApplyButton} represents a button whose action is to apply the
    * settings of the dialog's controllers to its print request attribute set.
   **/

   protected class ApplyButton extends DialogButton implements ActionListener
   {
      /**
       * Optional extra listener run after the inputs are applied; null means nothing is chained.
       */
      private final ActionListener CHAINED_ACTION_LISTENER;
      
      protected ApplyButton(String theButtonText, ActionListener theChainedActionListener)
      {
      
         super(theButtonText);
         CHAINED_ACTION_LISTENER = theChainedActionListener;
      }
   
      public void actionPerformed(ActionEvent theEvent)
      {
      
         try
         {
            performButtonAction(false);
            
            // The chained listener is reached only if performButtonAction returned without
            // throwing.
            if(CHAINED_ACTION_LISTENER != null)
            {
               CHAINED_ACTION_LISTENER.actionPerformed(theEvent);
            }
         }catch(Throwable theThrowable)
         {
            PrintManager.handleException(theThrowable);
         }
      }
   }

   /**
    * This class represents a cancel button on the dialog.
   **/

   protected class CancelButton extends DialogButton implements ActionListener
   {
   
      protected CancelButton(String theButtonText)
      {
      
         super(theButtonText);
      }
   
      public void actionPerformed(ActionEvent theEvent)
      {
      
         try
         {
            // Closes the dialog without applying inputs, so the caller's attribute set is left as
            // it was.
            AbstractPrintDialog.this.remove();
         }catch(Throwable theThrowable)
         {
            PrintManager.handleException(theThrowable);
         }
      }
   }
   
   /**
    * This class represents the lower button panel of the dialog.
    * Other button panels may also inherit from it.
   **/

   public static class ButtonPanel extends JPanel
   {
   }

   private class PreviewPageDownAction extends AbstractAction
   {
      public void actionPerformed(ActionEvent theEvent)
      {
      	// The owner is checked again at key-press time; the action is only bound when the owner is
      	// a ViewWindow, so the check normally passes.
      	Window theOwnerWindow = AbstractPrintDialog.this.getOwner();
      	
      	if(theOwnerWindow instanceof ViewWindow)
      	{
	         ((ViewWindow) theOwnerWindow).navigateToNext();
      	}
      }
   }
   
   private class PreviewPageUpAction extends AbstractAction
   {
      public void actionPerformed(ActionEvent theEvent)
      {      
      	Window theOwnerWindow = AbstractPrintDialog.this.getOwner();
      	
      	if(theOwnerWindow instanceof ViewWindow)
      	{
	         ((ViewWindow) theOwnerWindow).navigateToPrevious();
      	}
      }
   }
   
   /**
    * This class listens to the window event of the dialog to update the state of the dialog.
   **/

	private static class DialogStateListener extends WindowAdapter
	{  
	  /**
	   * Registered only on AbstractPrintDialog instances in initializeDialogState, which makes the
	   * cast on the event source hold.
	   */
	  public void windowOpened(WindowEvent theEvent)
	  {
	  	AbstractPrintDialog theDialog = (AbstractPrintDialog) theEvent.getSource();
	  	
	  	// A subclass that implements InitializableDisplay gets its display hook once the window is
	  	// actually shown, before the dialog reports that it awaits input.
	  	if(theDialog instanceof InitializableDisplay)
	  	{
	  		((InitializableDisplay) theDialog).initializeDisplay();
	  	}
	  	
      theDialog.STATE.setState(STATE_AWAITING_INPUT);
	  }
	  
	  public void windowClosed(WindowEvent theEvent)
	  {
	  	AbstractPrintDialog theDialog = (AbstractPrintDialog) theEvent.getSource();
      // The printable is fetched before the state changes, and a ResetablePrintable is reset after
      // the dialog is marked dismissed, so the preview does not keep the dialog's settings.
      Printable theViewPrintable = theDialog.getViewPrintable();
	  	
	  	theDialog.STATE.setState(STATE_DISMISSED);
	  	
	  	if(theViewPrintable instanceof ResetablePrintable)
	  	{
   		((ResetablePrintable) theViewPrintable).reset();
   	}
	  }
	}
   
   /**
    * A class listens to the one selected print service and update the title bar of
    * this dialog to show which print service is selected so far.
   **/

   private class PrintServiceTitleSetter implements PrintServiceSelectionObserver
   {
      private final String BASE_TITLE ;
      
      /**
       * The base title is built once from the title at construction time; for a dialog titled
       * "Print" it becomes "Print " plus the localized "printTo" text plus a space, and every
       * selection then appends the service name to that fixed base.
       */
      private PrintServiceTitleSetter()
      {
         BASE_TITLE = new StringBuilder(String.valueOf(AbstractPrintDialog.this.getTitle())).append(" ").append(ResourceAdministrator.getLocalizedString("printTo")).append(" ").toString();
         // Sets the title straight away from the current selection, so it is correct before the
         // first selection event arrives.
         setDialogTitle(AbstractPrintDialog.this.getPrintServiceSetter().getSelectedPrintService());
      }

      public void selectedPrintService(PrintInfoHolder theInfoHolder)
      {
         setDialogTitle(theInfoHolder.getSelectedPrintService());
      }
      
      private void setDialogTitle(PrintService theSelectedPrintService)
      {
         // String.valueOf guards against a null base title by turning it into the text "null".
         AbstractPrintDialog.this.setTitle(new StringBuilder(String.valueOf(BASE_TITLE)).append(theSelectedPrintService.getName()).toString());
      }
   }
   
   /**
    * Width 90 scaled by FontScaler.WIDTH_FACTOR and truncated by the int cast; with a factor of
    * 1.25, 90 times 1.25 is 112.5, which gives 112 pixels.
    */
   private static final Dimension BUTTON_SIZE; 

   private static final int STATE_INITIALIZING = 0;
   private static final int STATE_AWAITING_INPUT = 1;
   private static final int STATE_PROCESSING_INPUT = 2;
   private static final int STATE_DISMISSED = 3;

   /**
    * Static, so a single observer receives updates from every dialog in the application.
    */
   private static AttributeSetUpdateObserver attributeSetUpdateObserver = null;
   /**
    * Only 0, 2 or 4 are stored, as setButtonAlignment enforces; it is read when a button panel is
    * created, so a change affects only panels built afterwards.
    */
   private static int buttonAlignment = 0;
   private static boolean toDisplayHelpButton = false;
   private static boolean toCenterOnScreen = false;
   
   /**
    * May be null; a null locale makes button and help titles use fixed English text instead of
    * localized strings.
    */
   protected final Locale DIALOG_LOCALE;
   
   /**
    * Holds the working copy of the attribute set, the doc flavor, the print service setter and the
    * selected service; the controls read and write this object, not the caller's set.
    */
   private final PrintInfoHolder INFO_HOLDER;
   /**
    * Looked up once from the container panel and may be null, which
    * informPrintableAreaUpdateObserver checks for.
    */
   private final PrintableAreaUpdateObserver PRINTABLE_AREA_UPDATE_OBSERVER;
   private final DialogState STATE = new DialogState();

   /**
    * The caller's attribute set, or a default one; it changes only when applyInputsToAttributeSet
    * copies the working set into it.
    */
   private PrintRequestAttributeSet printRequestAttributeSet = null;
   private AbstractPrintOptionsContainerPanel printOptionsContainerPanel = null;
   /**
    * Defaults to true, so a successful apply also makes the chosen service the PrintManager
    * default.
    */
   private boolean toUpdateDefaultPrintService = true;
   private boolean displayingPrintServiceInTitleBar = false;
       
   static
   {
      BUTTON_SIZE = new Dimension();
      BUTTON_SIZE.width = (int) (90.0f * FontScaler.WIDTH_FACTOR);
      BUTTON_SIZE.height = (int) (ButtonConstant.STANDARD_TEXT_BUTTON_HEIGHT * FontScaler.HEIGHT_FACTOR);
   }
   
   public AbstractPrintDialog(Frame theOwner, String theTitle, Dimension theSize, Locale theLocale,
                              PrintRequestAttributeSet thePrintRequestAttributeSet, PrintService theSelectedPrintService,
                              DocFlavor theDocFlavor, AbstractPrintOptionsContainerPanel thePrintOptionsContainerPanel,
                              Object theAdditionalInfoObject)
   {
   
      super(theOwner, theTitle, theSize, true);
      
      // Created first and given STATE, so the holder can see the dialog state; the initialization
      // steps that follow all read this holder.
      INFO_HOLDER = new PrintInfoHolder(theAdditionalInfoObject, STATE);
      DIALOG_LOCALE = theLocale;
      PRINTABLE_AREA_UPDATE_OBSERVER = (PrintableAreaUpdateObserver) 
            thePrintOptionsContainerPanel.getPrintOptionsController(PrintableAreaUpdateObserver.class);

      // Blocks until media preloading finishes, before any controls are filled from the print
      // service.
      PrintManager.waitForMediaPreload();
      // State must be set up first, because contents and display both use the container panel and
      // the holder values stored here.
      initializeDialogState(thePrintRequestAttributeSet, theSelectedPrintService, theDocFlavor, thePrintOptionsContainerPanel);
      initializeDialogContents(theLocale, thePrintOptionsContainerPanel);
      // Runs last, once the button panel and options panel are in the content pane.
      initializeDialogDisplay();
   }
   
   
   public AbstractPrintDialog(Dialog theOwner, String theTitle, Dimension theSize, Locale theLocale,
                              PrintRequestAttributeSet thePrintRequestAttributeSet, PrintService theSelectedPrintService,
                              DocFlavor theDocFlavor, AbstractPrintOptionsContainerPanel thePrintOptionsContainerPanel,
                              Object theAdditionalInfoObject)
   {
   
      // Same construction sequence as the Frame constructor, for dialogs owned by another dialog.
      super(theOwner, theTitle, theSize, true);
      
      INFO_HOLDER = new PrintInfoHolder(theAdditionalInfoObject, STATE);
      DIALOG_LOCALE = theLocale;
      PRINTABLE_AREA_UPDATE_OBSERVER = (PrintableAreaUpdateObserver) 
            thePrintOptionsContainerPanel.getPrintOptionsController(PrintableAreaUpdateObserver.class);

      PrintManager.waitForMediaPreload();
      initializeDialogState(thePrintRequestAttributeSet, theSelectedPrintService, theDocFlavor, thePrintOptionsContainerPanel);
      initializeDialogContents(theLocale, thePrintOptionsContainerPanel);
      initializeDialogDisplay();
   
   }

   /**
    * Returns null without adding anything when the content pane has no ButtonPanel.
    */
   public JButton addApplyButton(String theButtonText, ActionListener theActionListener)
   {
   
      ButtonPanel theButtonPanel = getButtonPanel();
      JButton theButton = null;
      
      if(theButtonPanel != null)
      {
         // The chained listener runs only after the inputs have been applied successfully without
         // throwing.
         theButton = new ApplyButton(theButtonText, theActionListener);
         theButtonPanel.add(theButton);
      }
      
      return theButton;
   }
   
   public JButton addButton(String theButtonText, ActionListener theActionListener, int theButtonGap)
   {
   
      ButtonPanel theButtonPanel = getButtonPanel();
      JButton theButton = null;
      
      if(theButtonPanel != null)
      {
         theButton = new DialogButton(theButtonText, theActionListener);
         theButtonPanel.add(theButton);
         
         // The gap applies to the whole panel's layout, not just this button; a negative value
         // leaves the current gap unchanged.
         if(theButtonGap >= 0)
         {
            ((RowLayout) theButtonPanel.getLayout()).setHorizontalGap(theButtonGap);
         }
      }
      
      return theButton;
   }
   
   public void addButton(JButton theButton, boolean isToAddFirst)
   {
   
      ButtonPanel theButtonPanel = getButtonPanel();
      
      if(theButtonPanel != null)
      {
         if(isToAddFirst)
         {
            // Index 0 places the button before the action and cancel buttons; otherwise it goes
            // after them.
            theButtonPanel.add(theButton, 0);
         }
         else
         {
            theButtonPanel.add(theButton);
         }
      }
   }
   
   public void addPreviewNavigationActions()
   {
   	JRootPane theRootPane = getRootPane();
   	// Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Alt+PageDown and
   	// Alt+PageUp work whichever control in the dialog has focus.
   	InputMap theInputMap = theRootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
   	ActionMap theActionMap = theRootPane.getActionMap();
   	String theActionName = null;
   	
   	// Setup print preview navigation if the dialog can do so.
   	if(getOwner() instanceof ViewWindow)
   	{
   		theActionName = "previewPageDown";
   		theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.ALT_MASK), theActionName);
   		theActionMap.put(theActionName, new PreviewPageDownAction());
   		
   		theActionName = "previewPageUp";
   		theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.ALT_MASK), theActionName);
   		theActionMap.put(theActionName, new PreviewPageUpAction());
   	}
   }
   
   /**
    * Returns whether the attribute set is actually updated.
   **/
   
   public boolean applyInputsToAttributeSet()
   {
      // The working set in the holder is the source; the caller's set is the target that gets
      // overwritten.
      PrintRequestAttributeSet theInputAttributeSet = INFO_HOLDER.getAttributeSet();
      PrintRequestAttributeSet theTargetAttributeSet = getPrintRequestAttributeSet();
      Fidelity theFidelityAttribute = null;
      boolean isToProceed = false;
      
      // Controls can see the processing state through the holder while they push their values.
      STATE.setState(STATE_PROCESSING_INPUT);
      
      try
      {
         // Controllers write their values into the holder; false or an InputDataException leaves
         // isToProceed false, so nothing is copied.
         isToProceed = getPrintOptionsContainerPanel().updatePrintOptions(INFO_HOLDER);
      }catch(InputDataException theEx)
      {
         AbstractPrintOptionsPanel.handleInputDataException(theEx);
      }

      if(isToProceed)
      {
         // Fidelity is read after the controllers update the set, so it reflects the user's
         // current choice.
         theFidelityAttribute = (Fidelity) theInputAttributeSet.get(Fidelity.class);
               
         // If fidelity is true, make sure everything in the attribute set is supported.
         
         if(Fidelity.FIDELITY_TRUE.equals(theFidelityAttribute))
         {
            // Attributes that the selected service and doc flavor do not support are removed from
            // the working set before it is copied.
            PrintUtility.removeUnsupportedAttributes(INFO_HOLDER.getSelectedPrintService(), INFO_HOLDER.getDocFlavor(), theInputAttributeSet);
         }
         
         // Copy the new attributes.
         
         theTargetAttributeSet.clear();
         theTargetAttributeSet.addAll(theInputAttributeSet);
         
         if(isToUpdateDefaultPrintService())
         {
            // The default service is changed only when the inputs were accepted and updating the
            // default is enabled.
            PrintManager.setDefaultPrintService(getPrintService());
         }
      }
      
      // Returns to awaiting input whether or not the inputs were accepted.
      STATE.setState(STATE_AWAITING_INPUT);

      // The observer is told even when nothing was copied, and it then receives the unchanged
      // target set.
      informAttributeUpdateUpdateObsever(theTargetAttributeSet);
      return isToProceed;
   }
   
   public void displayPrintServiceInTitleBar()
   {
      // The flag stops a second setter from being added; a second setter would capture a title
      // that already contains a service name and append another one.
      if(!isDisplayingPrintServiceInTitleBar())
      {
         getPrintServiceSetter().addSelectionObserver(new PrintServiceTitleSetter());
         displayingPrintServiceInTitleBar = true;
      }
   }
   
   public static AttributeSetUpdateObserver getAttributeSetUpdateObserver()
   {
      return attributeSetUpdateObserver;
   }
   
   public DialogState getDialogState()
   {
   	return STATE;
   }

   public PrintInfoHolder getPrintInfoHolder()
   {
      return INFO_HOLDER;
   }

   public PrintRequestAttributeSet getPrintRequestAttributeSet()
   {
      
      return printRequestAttributeSet;
   }
   
   /**
    * Unlike getSelectedPrintService, this returns the holder's service whether or not the action
    * button was pressed.
    */
   public PrintService getPrintService()
   {
   	return INFO_HOLDER.getSelectedPrintService();
   }
   
   /**
    * This method returns the selected PrintService.
    * In this class, the default implementation checks to see whether the action button is pressed. If
    * the action button is pressed, we fire off a call to the getSelectedPrintService() method of
    * the PrintServiceSetter implementation used in this Dialog.  
    * It returns null if the action button is not pressed or if no PrintService was selected.
   **/
   
   public PrintService getSelectedPrintService()
   {
   	PrintServiceSetter thePrintServiceSetter = null;
   	PrintService theSelectedPrintService = null;
   	
   	if(isActionButtonPressed())
   	{
   		thePrintServiceSetter = getPrintServiceSetter();

   		if(thePrintServiceSetter != null)
   		{
   			theSelectedPrintService = thePrintServiceSetter.getSelectedPrintService(); 
   		}
   	}
   	
   	return theSelectedPrintService;
   }

   public Printable getViewPrintable()
   {
      // Returns null when the container panel has no printable viewer or the viewer has no
      // printable.
      PrintableViewer thePrintableViewer = null;
      Printable thePrintable = null;

      thePrintableViewer = getPrintOptionsContainerPanel().getPrintableViewer();
      
      if(thePrintableViewer != null)
      {
         thePrintable = thePrintableViewer.getPrintable();
      }
      
      return thePrintable;
   }
   
   public void informPrintableAreaUpdateObserver()
   {
      if(PRINTABLE_AREA_UPDATE_OBSERVER != null)
      {
         // Gives the observer the holder, so it reads the current working attributes and service.
         PRINTABLE_AREA_UPDATE_OBSERVER.updatedPrintableArea(INFO_HOLDER);
      }
   }
   
   public static boolean isToCenterOnScreen()
   {
   	return toCenterOnScreen;
   }
   
   public static boolean isToDisplayHelpButton()
   {
   	return toDisplayHelpButton;
   }
   
   public boolean isToUpdateDefaultPrintService()
   {
      return toUpdateDefaultPrintService;
   }

  /**
   * Sets the text on the dialog's action button. If the action button is not found, this method returns
   * immediately.
  **/

   public void setActionButtonText(String theText)
   {
      ActionButton theActionButton = getActionButton();
      
      if(theActionButton != null)
      {
         theActionButton.setText(theText);
      }
   }
   
   public void setAllControllersEnabled(boolean isEnabled)
   {
      getPrintOptionsContainerPanel().setAllControllersEnabled(isEnabled, false);
   }

   public static void setAttributeSetUpdateObserver(AttributeSetUpdateObserver theObserver)
   {
      attributeSetUpdateObserver = theObserver;
   }

  /**
   * Sets the alignment of the buttons at the bottom of this dialog.
   * Values other than 4 and 2 fall back to 0.
  **/

   public static void setButtonAlignment(int theAlignement)
   {
      // Any other value, for example 3, is stored as 0.
      if(theAlignement == 4)
      {
         buttonAlignment = 4;
      }
      else if(theAlignement == 2)
      {
         buttonAlignment = 2;
      }
      else
      {
         buttonAlignment = 0;
      }
   }
   
   public void setControllerEnabled(Class theControllerClass, boolean isEnabled)
   {
      PrintOptionsController theController = null;

      // Controllers are looked up by class and cast to Component, so every controller is expected
      // to be a Swing component.
      theController = getPrintOptionsContainerPanel().getPrintOptionsController(theControllerClass);
      
      if(theController != null)
      {
         ((Component) theController).setEnabled(isEnabled);
      }
   }
   
   public void setControllerVisible(Class theControllerClass, boolean isVisible)
   {
      PrintOptionsController theController = null;

      theController = getPrintOptionsContainerPanel().getPrintOptionsController(theControllerClass);
      
      if(theController != null)
      {
         ((Component) theController).setVisible(isVisible);
      }  	
   }
   
   public void setScaleControlsVisible(boolean isVisible)
   {
      PrintOptionsController theController = null;
      Container theParentContainer = null;
      
      // The scale panel itself is not hidden; the search climbs from its parent to the nearest
      // ancestor with a TitledBorder, so the whole titled group, title included, is hidden or
      // shown.
      theController = getPrintOptionsContainerPanel().getPrintOptionsController(ScaleFactorPanel.class);

      if(theController != null)
      {
      	theParentContainer = ((Container) theController).getParent();
      	
	      while(theParentContainer != null)
	      {
	      	if(((JComponent) theParentContainer).getBorder() instanceof TitledBorder)
	      	{
		      	theParentContainer.setVisible(isVisible);
		      	// Stops at the first titled ancestor, so outer titled groups keep their
		      	// visibility; if none is found nothing changes.
		      	break;
	      	}
	      	
	      	theParentContainer = theParentContainer.getParent();
	      }
      }
   }
   
  /**
   * @param  isToCenterOnScreen Specifies whether the dialog should be centered on the screen
  **/

   public static void setToCenterOnScreen(boolean isToCenterOnScreen)
   {
   	toCenterOnScreen = isToCenterOnScreen;
   }
   
  /**
   * @param  isToDisplay is true if the dialog should display the help button.
   *         The default value is false.
  **/

   public static void setToDisplayHelpButton(boolean isToDisplay)
   {
   	toDisplayHelpButton = isToDisplay;
   }

  /**
   * Sets whether to update the PrintManager default PrintService with the selected one.
   *    @param isToUpdate is true if the PrintService should be updated.
   *           The default value is true.
  **/
  
   public void setToUpdateDefaultPrintService(boolean isToUpdate)
   {
      toUpdateDefaultPrintService = isToUpdate;
   }
   
   public void setViewPrintable(Printable thePrintable)
   {
      PrintableViewer thePrintableViewer = null;

      thePrintableViewer = getPrintOptionsContainerPanel().getPrintableViewer();
      
      if(thePrintableViewer != null)
      {
         // The printable is set on the viewer first; then it receives the working attribute set so
         // the preview reflects unapplied settings.
         thePrintableViewer.setPrintable(thePrintable);
         
         if(thePrintable instanceof AttributeSetPrintable)
         {
            ((AttributeSetPrintable) thePrintable).setAttributeSet(getPrintRequestAttributeSetClone());
         }
         
         // Scale controls are only hidden here, never shown again, when a later printable is
         // scalable.
         if(thePrintable instanceof Unscalable)
         {
         	setScaleControlsVisible(false);
         }
      }
   }
   
   public void show()
   {
   	if(isToDisplayHelpButton())
   	{
   		// The help button is added every time the dialog is shown while the static help setting is
   		// on.
   		addHelpButton();
   	}
   	
   	if(isToCenterOnScreen())
   	{
   		// Centers on the screen; the else branch positions the dialog relative to its owner.
   		WindowUtility.setNewWindowLocation(this);   		
   	}
   	else
   	{
   		WindowUtility.setNewWindowLocation(getOwner(), this);
   	}
   	
   	super.show();
   }
   
   /**
    * Same as show but keeps the current window location.
    */
   public void showInPlace()
   {
   	if(isToDisplayHelpButton())
   	{
   		addHelpButton();
   	}
   	
   	super.show();
   }
   
   protected void addDialogContents(JComponent theCenterComponent, ButtonPanel theButtonPanel)
   {
   
      // The button panel goes in the SOUTH area as a direct child of the content pane, which is
      // where getButtonPanel looks for it.
      Container theContentPane = getContentPane();
      
      theContentPane.add(theCenterComponent, BorderLayout.CENTER);
      theContentPane.add(theButtonPanel, BorderLayout.SOUTH);
   }
   
   protected void addHelpButton()
   {
      PrintableHelpButton theButton = null;
      String theHelpTitle = null;
      // Help preview is disallowed when the dialog is itself opened from a preview window.
      boolean isPreviewAllowed = !(getOwner() instanceof ViewWindow);
      
      if(DIALOG_LOCALE == null)
      {
         theHelpTitle = new StringBuilder(String.valueOf(getTitle())).append(" - Help Information").toString();
      }
      else
      {
         theHelpTitle = new StringBuilder(String.valueOf(getTitle())).append(" - ").append(ResourceAdministrator.getLocalizedString("help")).toString();
      }

      // The dialog's runtime class and the subclass suffix together identify the help content for
      // each dialog type.
      theButton = PrintableHelpButton.createHelpButton( getClass(), getHelpButtonSuffix(), 
                         DIALOG_LOCALE, theHelpTitle, isPreviewAllowed);
      addButton(theButton, false);
   }
   
   protected ButtonPanel createButtonPanel(String theActionButtonText, String theCancelButtonText)
   {
      return createButtonPanel(theActionButtonText, theCancelButtonText, getButtonAlignment());
   }
   
   protected ButtonPanel createButtonPanelOkCancel(Locale theLocale)
   {
      String theOkButtonText = null;
      String theCancelButtonText = null;
      
      // The locale only decides whether localized strings are looked up; a null locale gives fixed
      // English text.
      if(theLocale == null)
      {
         theOkButtonText = "OK";
         theCancelButtonText = "Cancel";
      }
      else
      {
         theOkButtonText = ResourceAdministrator.getLocalizedString("button.ok");
         theCancelButtonText = ResourceAdministrator.getLocalizedString("button.cancel");
      }
      
      return createButtonPanel(theOkButtonText, theCancelButtonText, getButtonAlignment());
   }
   
   protected ButtonPanel createButtonPanelPrintCancel(Locale theLocale)
   {
   	String thePrintButtonText = null;
      String theCancelButtonText = null;
      
      if(theLocale == null)
      {
         thePrintButtonText = "Print";
         theCancelButtonText = "Cancel";
      }
      else
      {
         thePrintButtonText = ResourceAdministrator.getLocalizedString("button.print");
         theCancelButtonText = ResourceAdministrator.getLocalizedString("button.cancel");
      }
      
      return createButtonPanel(thePrintButtonText, theCancelButtonText, getButtonAlignment());
   }

  /**
   * Returns an empty attribute set; subclasses may override this to supply defaults.
  **/

   protected PrintRequestAttributeSet createDefaultAttributeSet(PrintService thePrintService)
   {
      // The print service argument is ignored here; initializeDialogState calls this only when the
      // caller passed no attribute set.
      PrintRequestAttributeSet theDefault = new HashPrintRequestAttributeSet();
      
      return theDefault;
   }
   
  /**
   * Returns the action button on this dialog.
   * If there is no button panel or if the action button is not found, this
   * method returns <code>null</code>.
  **/

   protected ActionButton getActionButton()
   {
      ButtonPanel theButtonPanel = getButtonPanel();
      Component[] theComponentList = null;
      ActionButton theActionButton = null;

      if(theButtonPanel != null)
      {
         theComponentList = theButtonPanel.getComponents();
         
         // Returns the first ActionButton found; other buttons in the panel are skipped.
         for(int ii = 0; ii < theComponentList.length; ii++)
         {
            if(theComponentList[ii] instanceof ActionButton)
            {
               theActionButton = (ActionButton) theComponentList[ii];
               break;
            }
         }
      }
      
      return theActionButton;
   }
   
  /**
   * @return null if no button panel is found.
  **/

   protected ButtonPanel getButtonPanel()
   {
      // Searches only the direct children of the content pane, so a ButtonPanel nested deeper is
      // not found.
      Component[] theComponentList = getContentPane().getComponents();
      ButtonPanel thePanel = null;

      for(int ii = 0; ii < theComponentList.length; ii++)
      {
         if(theComponentList[ii] instanceof ButtonPanel)
         {
            thePanel = (ButtonPanel) theComponentList[ii];
            break;
         }
      }
      
      return thePanel;
   }
   
  /**
   * You override this method to provide your subclass with the suffix used
   * to construct the name of your help file. 
   * By default, this method returns <code>null</code>. 
  **/

   protected String getHelpButtonSuffix()
   {
   	return null;
   }
   
   protected AbstractPrintOptionsContainerPanel getPrintOptionsContainerPanel()
   {
      return printOptionsContainerPanel;
   }
   
  /**
   * This method returns the nth option controller of the dialog. The order of the controllers
   * is the same as the controller order of the panel.
   * <p>
   * NOTE: if you use other container panels, the index is NOT meaningful to you.
   * 
   * Please refer to the documentation of specific AbstractPrintOptionsContainerPanel to learn
   * the controller order in a container panel. 
   * 
  **/

   protected PrintOptionsController getPrintOptionsController(int theIndex)
   {
      // The index goes straight into the controller array, so a value outside its range throws
      // ArrayIndexOutOfBoundsException.
      return getPrintOptionsContainerPanel().getPrintOptionsControllerList()[theIndex];
   }

   protected PrintRequestAttributeSet getPrintRequestAttributeSetClone()
   {
      // Returns the holder's working set, which initializeDialogState seeded with the clone, not
      // the caller's set.
      return INFO_HOLDER.getAttributeSet();
   }

   /**
   Returns the PrintServiceSetter implementing class used in this dialog.
   **/
   protected PrintServiceSetter getPrintServiceSetter()
   {
   	return INFO_HOLDER.getPrintServiceSetter();
   }
   
   protected boolean handleActionButtonPress()
   {
   	// Inputs are applied first; the dialog is closed only when they were accepted and the action
   	// button is the one pressed.
   	boolean isToProceed = applyInputsToAttributeSet();
   	
   	if(isToProceed)
   	{
   		if(isActionButtonPressed())
   		{
   			remove();
   		}
   	}
   	
      return isToProceed;
   }

   protected void initializeDialogContents(Locale theLocale, AbstractPrintOptionsContainerPanel theContentPanel)
   {
      // The default contents are the options panel with Print and Cancel buttons; subclasses can
      // override this to use other buttons.
      addDialogContents(theContentPanel, createButtonPanelPrintCancel(theLocale));
   }
   
  /**
   * Sets all components to display their values based on this Dialog's PrintInfoHolder. 
   * The PrintServiceSelector list is initialized first and the selection observers are
   * informed last.
  **/

   protected void initializeDialogDisplay()
   {
   	PrintServiceSetter thePrintServiceSetter = getPrintServiceSetter();
   	
   	// The selection list is filled for the holder's doc flavor before the options are initialized,
   	// so the controllers see a populated service list.
   	if(thePrintServiceSetter instanceof PrintServiceSelector)
   	{
   		((PrintServiceSelector) thePrintServiceSetter).initializeSelectionList(INFO_HOLDER.getDocFlavor());
   	}
      
      getPrintOptionsContainerPanel().initializePrintOptions(INFO_HOLDER);
   
   	// Observers such as PrintServiceTitleSetter are informed last, once every control holds its
   	// initial value.
   	thePrintServiceSetter.informSelectionObservers();
   }

  /**
   * Sets mnemonics within this dialog.
   * By default, this methods sets mnemonics on the button panel and the panel that holds
   * the {@link PrintOptionsController}s.
  **/

   protected void setUniqueMnemonics(int theCapacity)
   {
      // One generator serves both panels, so the capacity covers all of their components and
      // button mnemonics do not clash with controller mnemonics.
      UniqueMnemonicGenerator theMnemonicGenerator = new UniqueMnemonicGenerator(theCapacity);

      theMnemonicGenerator.setPanelMnemonics(getButtonPanel());
      theMnemonicGenerator.setPanelMnemonics(getPrintOptionsContainerPanel());
   }

   private PrintRequestAttributeSet createAttributeSetClone(PrintService thePrintService,
                                                            PrintRequestAttributeSet theOriginal)
   {
      PrintRequestAttributeSet theClone = new HashPrintRequestAttributeSet();
      // Works on the array from toArray, so replacing an entry does not change the original set.
      Attribute[] theAttributeList = theOriginal.toArray();
         
      for(int ii = 0; ii < theAttributeList.length; ii++)
      {
         if(theAttributeList[ii] instanceof CloneableValueAttribute)
         {
            // CloneableValueAttribute values are copied so that editing them in the dialog leaves
            // the caller's attributes untouched until applied; other attributes are added as the
            // same objects.
            theAttributeList[ii] = ((CloneableValueAttribute) theAttributeList[ii]).cloneAttribute();
         }
         
         theClone.add(theAttributeList[ii]);
      }
      
      return theClone;
   }
   
  /**
   * @return    a panel of two buttons: one for doing an event
   *            and another one for exiting the dialog.
  **/

   private ButtonPanel createButtonPanel(String theActionButtonText, String theCancelButtonText, int theAlignment)
   {
   
      ButtonPanel thePanel = new ButtonPanel();

      // The empty border gives 5 pixels on the left, bottom and right and none on top.
      thePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
      // The panel uses the static alignment passed in and a gap of 12 between buttons.
      thePanel.setLayout(new HelpRowLayout(theAlignment, 12));
      thePanel.add(new ActionButton(theActionButtonText));
      thePanel.add(new CancelButton(theCancelButtonText));
         
      return thePanel;
   }
   
   private static int getButtonAlignment()
   {
      return buttonAlignment;
   }
   
   private void informAttributeUpdateUpdateObsever(AttributeSet theAttributeSet)
   {
      AttributeSetUpdateObserver theObserver = getAttributeSetUpdateObserver();
      
      if(theObserver != null)
      {
         // Passes this dialog so one shared observer can tell which dialog applied the set.
         theObserver.updatedAttributeSet(theAttributeSet, this);
      }
   }
   
   private void initializeDialogState(PrintRequestAttributeSet thePrintRequestAttributeSet,
                                      PrintService theSelectedPrintService, DocFlavor theDocFlavor,
                                      AbstractPrintOptionsContainerPanel thePrintOptionsContainerPanel)
   {
   
      if(theSelectedPrintService == null)
      {
         // A null service falls back to the PrintManager default, before the default attribute set
         // is built for it.
         theSelectedPrintService = PrintManager.getDefaultPrintService();
      }
   
      if(thePrintRequestAttributeSet == null)
      {
         thePrintRequestAttributeSet = createDefaultAttributeSet(theSelectedPrintService);
      }
      
      // The caller's set, or the new default, is stored as the apply target, while the holder
      // receives a separate clone below.
      printRequestAttributeSet = thePrintRequestAttributeSet;
      printOptionsContainerPanel = thePrintOptionsContainerPanel;
      
      // The local variable now points to the clone, so the controls edit only the working copy.
      thePrintRequestAttributeSet = createAttributeSetClone(theSelectedPrintService, thePrintRequestAttributeSet);
      
      INFO_HOLDER.setValues(thePrintRequestAttributeSet, theDocFlavor, 
                            thePrintOptionsContainerPanel.getPrintServiceSetter(), 
                            theSelectedPrintService
                            );
      
      // Registered here so state tracking and printable reset cover every dialog, whatever the
      // subclass.
      addWindowListener(new DialogStateListener());
   }
   
   private boolean isDisplayingPrintServiceInTitleBar()
   {
      return displayingPrintServiceInTitleBar;
   }
}
