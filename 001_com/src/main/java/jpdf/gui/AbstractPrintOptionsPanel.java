/*
 * Supplies the shared base for print-option panels shown in a print dialog: each panel is its own
 * display component and is named at construction. Static helpers walk a Swing component tree in
 * child order, descending into nested containers, to focus the first input, to read or set the
 * preferred width of the first label, and to enable or disable inputs. A validation failure
 * reported as InputDataException is shown by painting the offending field, focusing it and showing
 * a message, with a one-shot focus listener that restores its colours. Other helpers set a wait
 * cursor on the top-level window and fetch the PrintInfoHolder from an enclosing
 * AbstractPrintDialog.
 */
package jpdf.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import jpdf.gui.dialog.AbstractPrintDialog;

import priritec.gui.ability.InputFocusable;
import priritec.gui.ability.WaitCursorable;
import priritec.gui.manage.BasicUserNotificationManager;

/*
 
In this class,
The "Controller" classes are actually the initial "View"s that are displayed on the
PrintDialog. The Component returned from the:
		getDisplayComponent()
method returns this controller as a JComponent to be placed on the dialog so
that the user can update the print options so that the print job can be adjusted.

 */

public abstract class AbstractPrintOptionsPanel extends JPanel
												implements PrintOptionsController {
	protected static final int DEFAULT_HORIZONTAL_GAP = 7;
	protected static final int DEFAULT_VERTICAL_GAP = 7;
	protected static final int DEFAULT_CONTENT_OFFSET = 3;
	protected static final int DEFAULT_LABEL_CONTROL_GAP = 4;
	/**
	 * Seven-pixel padding on all four sides, built from the default gaps above.
	 */
	protected static final Border EMPTY_BORDER =
		BorderFactory.createEmptyBorder(	DEFAULT_VERTICAL_GAP,
											DEFAULT_HORIZONTAL_GAP,
											DEFAULT_VERTICAL_GAP,
											DEFAULT_HORIZONTAL_GAP);
	
	/**
	 * Placeholder returned by buildEmptyControllerPanel: it reads nothing from and writes nothing
	 * to the PrintInfoHolder, its update returns true unconditionally, and isEmptyControllerPanel
	 * recognises it by type.
	 */
	private static class EmptyControllerPanel extends AbstractPrintOptionsPanel {
		
		public EmptyControllerPanel(String theName) {
			super(theName);
		}
		
		public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
			/* empty */
		}
		
		public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
			return true;
		}
	}
	
	/**
	 * Constructing this listener at once saves the component's colours and repaints it with a
	 * yellow background and red text; the first focus loss after it is registered restores the
	 * saved colours and removes the listener, so each highlight is undone only once.
	 */
	static class ErrorComponentFocusListener extends FocusAdapter {
		private final Color ORIGINAL_BACKGROUND;
		private final Color ORIGINAL_FOREGROUND;
		
		public ErrorComponentFocusListener(Component theErrorComponent) {
			ORIGINAL_BACKGROUND = theErrorComponent.getBackground();
			ORIGINAL_FOREGROUND = theErrorComponent.getForeground();
			theErrorComponent.setBackground(Color.YELLOW);
			theErrorComponent.setForeground(Color.RED);
		}
		
		public void focusLost(FocusEvent theEvent) {
			Component theErrorComponent = (Component) theEvent.getSource();
			
			theErrorComponent.setBackground(ORIGINAL_BACKGROUND);
			theErrorComponent.setForeground(ORIGINAL_FOREGROUND);
			theErrorComponent.removeFocusListener(this);
		}
	}
	
	
	public AbstractPrintOptionsPanel(String theName) {
		super();
		
		this.setName(theName);
	}
	
	
	public static PrintOptionsController buildEmptyControllerPanel(
													String theName) {
		return new EmptyControllerPanel(theName);
	}
	
	
	public boolean focusOnFirstInputComponent() {
		return focusOnFirstInputComponent(this);
	}
	
	/**
	 * Searches depth-first in child order and stops at the first requestFocus call, returning
	 * true; that reports a request was made, not that focus arrived. Disabled components are
	 * skipped along with everything inside them. An enabled JPanel or Box takes focus itself when
	 * it is InputFocusable, otherwise its children are searched; scroll panes and viewports are
	 * only searched through; labels are passed over; any other focusable component gets the focus.
	 * Returns false when nothing qualifies, including for an empty container.
	 */
	public static boolean focusOnFirstInputComponent(Container theContainer) {
		Component[] theComponentList = theContainer.getComponents();
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii].isEnabled()) {
				if ((theComponentList[ii] instanceof JPanel) ||
					(theComponentList[ii] instanceof Box)) {
					if (theComponentList[ii] instanceof InputFocusable) {
						(theComponentList[ii]).requestFocus();
						return true;
					}
					
					if (AbstractPrintOptionsPanel.focusOnFirstInputComponent((Container) theComponentList[ii])) {
						return true;
					}
				} else if ((theComponentList[ii] instanceof JScrollPane) ||
							(theComponentList[ii] instanceof JViewport)) {
					if (AbstractPrintOptionsPanel.focusOnFirstInputComponent((Container) theComponentList[ii])) {
						return true;
					}
				} else if (! (theComponentList[ii] instanceof JLabel)) {
					if ((theComponentList[ii]).isFocusable()) {
						(theComponentList[ii]).requestFocus();
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	
	public JComponent getDisplayComponent() {
		return this;
	}
	
	
	/**
	 * Returns the preferred width of the first JLabel found depth-first through nested JPanels,
	 * plus 2, or -1 when there is none; a child panel whose search gives -1 is passed over and the
	 * next child tried. The static overload also adds 2, so each nesting level adds 2 more: an
	 * 80-pixel label directly here gives 82, one inside a child panel gives 84. A zero-width label
	 * yields 0 and also ends the search.
	 */
	public int getLabelPreferredWidth() {
		Component[] theComponentList = this.getComponents();
		int thePreferredWidth = -1;
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof JLabel) {
				thePreferredWidth =
					(int) ((JLabel) (theComponentList[ii])).getPreferredSize().getWidth();
				break;
			} else if (theComponentList[ii] instanceof JPanel) {
				thePreferredWidth =
					AbstractPrintOptionsPanel.getLabelPreferredWidth(
																	(JPanel) (theComponentList[ii]));
				
				if (thePreferredWidth >= 0) {
					break;
				}
			}
		}
		
		if (thePreferredWidth > 0) {
			thePreferredWidth += 2;
		}
		return thePreferredWidth;
	}
	
	/**
	 * Same search and plus-2 rule as the instance method, applied to the given panel and
	 * recursively to its nested panels.
	 */
	public static int getLabelPreferredWidth(JPanel theContainerPanel) {
		Component[] theComponentList = theContainerPanel.getComponents();
		int thePreferredWidth = -1;
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof JLabel) {
				thePreferredWidth =
					(int) ((JLabel) (theComponentList[ii])).getPreferredSize().getWidth();
				break;
			} else if (theComponentList[ii] instanceof JPanel) {
				thePreferredWidth =
								getLabelPreferredWidth((JPanel) (theComponentList[ii]));
				
				if (thePreferredWidth >= 0) {
					break;
				}
			}
		}
		
		if (thePreferredWidth > 0) {
			thePreferredWidth += 2;
		}
		return thePreferredWidth;
	}
	
	/**
	 * Building the listener paints the component; focus is then requested and the message shown,
	 * and the listener is attached last, so the colours are reset by the first focus loss after
	 * the message call returns.
	 */
	public static void handleInputDataException(InputDataException theEx) {
		ErrorComponentFocusListener theErrorFocusListener = null;
		
		theErrorFocusListener =
			new ErrorComponentFocusListener(theEx.INPUT_COMPONENT);
		theEx.INPUT_COMPONENT.requestFocus();
		
		BasicUserNotificationManager.displayErrorMessage(theEx.TITLE,
														theEx.getMessage(),
														false);
		
		theEx.INPUT_COMPONENT.addFocusListener(theErrorFocusListener);
	}
	
	public boolean isEmptyControllerPanel() {
		return (this instanceof EmptyControllerPanel);
	}
	
	/**
	 * Swing's setEnabled does not reach child components, so the change is cascaded to the inputs
	 * through setInputEnabled.
	 */
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		
		AbstractPrintOptionsPanel.setInputEnabled(this, isEnabled);
	}
	
	/**
	 * Resizes the same label getLabelPreferredWidth measures, using the same depth-first search
	 * and keeping its current preferred height; once a preferred size is set it stays fixed, so
	 * later text changes no longer resize the label.
	 */
	public void setLabelPreferredWidth(int thePreferredWidth) {
		Component[] theComponentList = this.getComponents();
		Dimension thePreferredSize = null;
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof JLabel) {
				thePreferredSize =
					((JLabel) (theComponentList[ii])).getPreferredSize();
				thePreferredSize.width = thePreferredWidth;
				((JLabel) (theComponentList[ii])).setPreferredSize(thePreferredSize);
				break;
			} else if (theComponentList[ii] instanceof JPanel) {
				if (AbstractPrintOptionsPanel.setLabelPreferredWidth(
											(JPanel) (theComponentList[ii]),
											thePreferredWidth)) {
					break;
				}
			}
		}
	}
	
	/**
	 * Returns true once a label was resized, which stops the search in every enclosing call; false
	 * means no JLabel was found in this subtree.
	 */
	public static boolean setLabelPreferredWidth(	JPanel theContainerPanel,
													int thePreferredWidth) {
		Component[] theComponentList = theContainerPanel.getComponents();
		Dimension thePreferredSize = null;
		boolean isWidthSet = false;
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof JLabel) {
				thePreferredSize =
					((JLabel) (theComponentList[ii])).getPreferredSize();
				thePreferredSize.width = thePreferredWidth;
				((JLabel) (theComponentList[ii])).setPreferredSize(thePreferredSize);
				isWidthSet = true;
				break;
			} else if (theComponentList[ii] instanceof JPanel) {
				isWidthSet =
					AbstractPrintOptionsPanel.setLabelPreferredWidth(
											
																(JPanel) (theComponentList[ii]),
																thePreferredWidth);
				
				if (isWidthSet) {
					break;
				}
			}
		}
		
		return isWidthSet;
	}
	
	/**
	 * Reads the current preferred size and pins it with only the height replaced, so the width is
	 * frozen at its present value too.
	 */
	public static void setPreferredHeight(JComponent theComponent,
												int thePreferredHeight) {
		Dimension thePreferredSize =
						theComponent.getPreferredSize();
		
		thePreferredSize.height = thePreferredHeight;
		theComponent.setPreferredSize(thePreferredSize);
	}
	
	/**
	 * Counterpart of setPreferredHeight: the width is replaced and the height frozen at its
	 * present value.
	 */
	public static void setPreferredWidth(JComponent theComponent,
												int thePreferredWidth) {
		Dimension thePreferredSize =
						theComponent.getPreferredSize();
		
		thePreferredSize.width = thePreferredWidth;
		theComponent.setPreferredSize(thePreferredSize);
	}
	
	
	/**
	 * Displays a "wait" cursor over the Top Level container that is current
	 * "WaitCursorable" (means displays "wait" cursor).
	 * 
	 * @return The "WaitCursorable" component whose "wait" cursor was set or null if none.
	 * 
	 */
	protected WaitCursorable displayWaitCursor() {
		WaitCursorable theWaitCursorable = null;
		Container theTopLevelContainer = null;
		
		// getTopLevelAncestor gives null while the panel is not in a window, which fails the
		// instanceof test and yields null; nothing here restores the default cursor, so the caller
		// must.
		theTopLevelContainer = this.getTopLevelAncestor();
		
		if (theTopLevelContainer instanceof WaitCursorable) {
			theWaitCursorable = (WaitCursorable) theTopLevelContainer;
			theWaitCursorable.setWaitCursor();
		}
		
		return theWaitCursorable;
	}
	
	/**
	 * Displays a "wait" cursor over the Top Level container that is current
	 * "WaitCursorable" (means displays "wait" cursor). A separate thread is
	 * then spawned to revert to the default cursor some time later.
	 * 
	 * @return The "WaitCursorable" component whose "wait" cursor was set or null if none.
	 * 
	 */
	protected WaitCursorable displayWaitCursor(int theWaitSeconds) {
		//This would have to be set anyway for method further down to use, so we
		//  do it here for clarity.
		final int WAIT_SECONDS = theWaitSeconds;
		Container theTopLevelContainer = null;
		Thread theRunThread = null;
		final WaitCursorable WAIT_CURSORABLE;
				
		theTopLevelContainer = this.getTopLevelAncestor();
		
		if (theTopLevelContainer instanceof WaitCursorable) {
			
			//Initialize variable declared above
			WAIT_CURSORABLE = (WaitCursorable) theTopLevelContainer;
			WAIT_CURSORABLE.setWaitCursor();
				
			Runnable theCursorRunnable = new Runnable() {
				public void run() {
					
					try {
						// The wait is in milliseconds, so 3 seconds becomes a 3000 ms sleep; an
						// interrupt ends it early, and setDefaultCursor is then called from this
						// background thread either way.
						Thread.sleep(WAIT_SECONDS * 1000);
					} catch (InterruptedException ex) {
						/* nothing */
					}
					
					WAIT_CURSORABLE.setDefaultCursor();					
				}
			};
			
			theRunThread = new Thread(theCursorRunnable);
			theRunThread.setPriority(Thread.MIN_PRIORITY);
			// The thread is started and not joined, so the method returns as soon as the wait
			// cursor is set while the revert happens later.
			theRunThread.start();
			
		} else {
			WAIT_CURSORABLE = null;
		}
		
		return WAIT_CURSORABLE;
	}
	
	/**
	 * Returns null unless the panel sits inside an AbstractPrintDialog, for example before it has
	 * been added to one.
	 */
	protected PrintInfoHolder getPrintInfoHolder() {
		PrintInfoHolder theInfoHolder = null;
		Window theContainingWindow =
			SwingUtilities.getWindowAncestor(this);
		
		if (theContainingWindow instanceof AbstractPrintDialog) {
			theInfoHolder =
					((AbstractPrintDialog) theContainingWindow).getPrintInfoHolder();
		}
		
		return theInfoHolder;
	}
	
	/**
	 * Walks the tree in child order: a JScrollPane is not itself toggled but the contents of its
	 * viewport are; a JLabel is toggled only when it labels another component, so plain text
	 * labels keep their state; every other component is toggled, and JPanel and Box children are
	 * also descended into.
	 */
	protected static void setInputEnabled(	Container theContainer,
											boolean isEnabled) {
		Component[] theComponents = theContainer.getComponents();
		
		for (int ii = 0; ii < theComponents.length; ii++) {
			if (theComponents[ii] instanceof JScrollPane) {
				setInputEnabled(
						((JScrollPane) (theComponents[ii])).getViewport(),
						isEnabled);
			} else if (theComponents[ii] instanceof JLabel) {
				if (((JLabel) (theComponents[ii])).getLabelFor() != null) {
					theComponents[ii].setEnabled(isEnabled);
				}
				/* else (without a "labelFor") still a label */
			} else {
				theComponents[ii].setEnabled(isEnabled);
				if (	(theComponents[ii] instanceof JPanel) ||
						(theComponents[ii] instanceof Box)) {
					setInputEnabled((Container) (theComponents[ii]), isEnabled);
				}
			}
		}
	}
}
