package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.constraints.ConstraintViewEditPanel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * UI wrapper around a Constraint model element that adds the "new this session" flag, an edit
 * dialog and the constraint message names.
 */
public abstract class ConstraintWrapper extends InheritableWrapper implements ConstraintProperties
{
	protected static final int MAX_COLUMNS = 12;
	
	public static final String NEW_THIS_SESSION = "new this session";
	
	protected transient boolean _isNewThisSession;
	
	/**
	 * The flag is set only when "last updated on" is set and lies less than 30000 ms (30 seconds)
	 * from the time of construction; a null timestamp leaves it false.
	 */
	public ConstraintWrapper(Constraint constraint, DisplayedButtonManager buttonMgr)
	{
		super(constraint, buttonMgr);
		
		_isNewThisSession = false;
		
		ShaiCalendar lastModified = constraint.getPropertyValue("last updated on");
		
		if (lastModified != null)
		{
			ShaiCalendar timeNow = new ShaiCalendar();
			
			double dayDiff = lastModified.getDayDifference(timeNow);
			
			// The day difference is checked first, so the millisecond difference is only taken for
			// timestamps less than one day apart.
			if (dayDiff < 1)
			{
				long milliDiff = lastModified.getMilliDifference(timeNow);
				
				// modified within the last 30 seconds
				if (milliDiff < 30000L)
				{
					_isNewThisSession = true;
				}
			}
		}
	}
	
	/**
	 * "new this session" is answered from the transient flag rather than the model; every other
	 * name goes to the superclass.
	 */
	@Override
	public <T> T getPropertyValue(String name)
	{
		if (NEW_THIS_SESSION.equals(name))
		{
			return (T)Boolean.valueOf(_isNewThisSession);
		}
		
		return super.getPropertyValue(name);
	}
	
	@Override
	public Constraint getModelElement()
	{
		return (Constraint)_modelElement;
	}
	
	/**
	 * This is a shortcut function for getModelElement().getFirstElement().
	 * @return The first element of this constraint.
	 */
	public Identifier getFirstElement()
	{
		return getModelElement().getFirstElement();
	}
	
	/**
	 * This is a shortcut function for getModelElement().getSecondElement().
	 * @return The second element of this constraint.
	 */
	public Identifier getSecondElement()
	{
		return getModelElement().getSecondElement();
	}
	
	/**
	 * This is a shortcut function for getModelElement().getOtherElement(Identifier).
	 * @return The element of this constraint other than the given one.
	 */
	public Identifier getOtherElement(Identifier element)
	{
		return getModelElement().getOtherElement(element);
	}
	
	/**
	 * This is a shortcut function for getModelElement().getFirstElement().equals().
	 * @return True if the given identifier matches the first element of this constraint.
	 */
	public boolean isFirstElement(Identifier element)
	{
		return getFirstElement().equals(element);
	}
	
	/**
	 * This is a shortcut function for getModelElement().getSecondElement().equals().
	 * @return True if the given identifier matches the second element of this constraint.
	 */
	public boolean isSecondElement(Identifier element)
	{
		return getSecondElement().equals(element);
	}
	
	/**
	 * This indicates whether this is a bridging constraint.
	 * @return True if this is a bridging constraint.
	 */
	public boolean isBridgingConstraint()
	{
		return ((Constraint)_modelElement).isBridgingConstraint();
	}
	
	/**
	 * This sets whether this is a bridging constraint.
	 * @param bridgingConstraint True if this is a bridging constraint.  Otherwise false.
	 */
	public void setIsBridgingConstraint(boolean bridgingConstraint)
	{
		((Constraint)_modelElement).setIsBridgingConstraint(bridgingConstraint);
	}
	
	public boolean isActive()
	{
		return ((Constraint)_modelElement).isActive();
	}
	
	public void setActive(boolean active)
	{
		((Constraint)_modelElement).setActive(active);
	}
	
	public String getConstraintType()
	{
		return getModelElement().getConstraintType();
	}
	
	
	public void setConstraintType(String constraintType)
	{
		getModelElement().setConstraintType(constraintType);
	}
	
	/**
	 * Joins "justification" and note with a newline, justification first; returns null only when
	 * both are null, otherwise whichever one is set.
	 */
	public String getNote()
	{
		String note = getModelElement().getNote();
		String justification = getModelElement().getPropertyValue("justification");
		
		if ((note == null) && (justification == null))
		{
			return null;
		}
		
		if (note == null)
		{
			return justification;
		}
		
		if (justification == null)
		{
			return note;
		}
		
		return justification + "\n" + note;
	}
	
	public Double getImportance()
	{
		return getModelElement().getImportance();
	}
	
	/**
	 * Returns the kind of relation that this constraint has between times of two elements.
	 * @return kind of relation the first element has with the second element.
	 */
	public String getRelationString()
	{
		return getModelElement().getRelationString();
	}
	
	@Override
	public boolean doubleClick(SchedulingGuiDataModel dataModel, MouseEvent me)
	{

		return showEditPanel(dataModel, (Component)me.getSource());
	}
	
	/**
	 * Returns false without opening anything when getViewEditPanel gives null, which is always the
	 * case for DummyConstraintWrapper.
	 */
	public boolean showEditPanel(SchedulingGuiDataModel dataModel, final Component component)
	{
		final HighlightedDialog dialog;
		final ConstraintViewEditPanel editPanel;
		AbstractAction close;
		JPanel mainPanel;
		JPanel buttonPanel;
		
		editPanel = getViewEditPanel(dataModel, UserAuthority.UserLevel.REGULAR_USER);
		
		if (editPanel == null)
		{
			return false;
		}
		
		// With no source component the main window is the owner; otherwise the dialog is owned by
		// the component's window.
		Window window;
		
		if (component == null)
		{
			window = GuiFacade.getMainWindow();
		}
		else
		{
			window = SwingUtilities.getWindowAncestor(component);
		}
		
		// The dialog is modeless (false), so setVisible returns at once and this method returns
		// true while the dialog is still open.
		dialog = new HighlightedDialog(window, false);
		
		close = new AbstractAction("Close")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		};
		
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
		
		mainPanel.add(editPanel);
		
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(new JButton(close));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		dialog.setContentPane(mainPanel);
		
		// Called after the content pane is set, so the button panel is included with the edit
		// panel.
		HighlightedDialog.makeChildrenMatch(mainPanel);
		
		dialog.pack();
		// The dialog is placed relative to the main GUI, not relative to its owner window.
		dialog.setLocationRelativeTo(GuiFacade.getGui());
		dialog.setTitle("Edit Constraint");
		dialog.addWindowListener(new CloseEditDialogListener(editPanel));
		dialog.setVisible(true);
		
		return true;
	}
	
	public ConstraintViewEditPanel getViewEditPanel(SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel)
	{
		return new ConstraintViewEditPanel(this, dataModel, minUserLevel, true);
	}
	
	/**
	 * Unregisters the edit panel's components on both closing and closed, because dispose() from
	 * the Close button fires only windowClosed, while the title bar close fires windowClosing.
	 */
	private class CloseEditDialogListener extends WindowAdapter
	{
		private final ConstraintViewEditPanel _editPanel;
		
		private CloseEditDialogListener(ConstraintViewEditPanel editPanel)
		{
			_editPanel = editPanel;
		}
		
		@Override
		public void windowClosing(WindowEvent e)
		{
			_editPanel.unregisterComponents();
		}
		
		@Override
		public void windowClosed(WindowEvent e)
		{
			_editPanel.unregisterComponents();
		}
	}
	
	/**
	 * Row count for text wrapped at MAX_COLUMNS; 25 characters give 25 / 12 + 1 = 3 rows, and an
	 * exact multiple such as 24 also gives 3, one more than it fills.
	 */
	protected int calculateRows(String text)
	{
		return (((text.length() / MAX_COLUMNS) + 1) );
	}
	
	/**
	 * Width in columns, capped at MAX_COLUMNS; 5 characters give 5 and 40 give 12.
	 */
	protected int calculateColumns(String text)
	{
		return Math.min(text.length(), MAX_COLUMNS);
	}
	
	public boolean isTemporal()
	{
		return (getModelElement() instanceof TemporalConstraint);
	}
	
	@Override
	public String getSlotAddedMessage()
	{
		return "GuiAddConstraintProperty";
	}
	
	@Override
	public String getSlotRemovedMessage()
	{
		return "GuiDestroyConstraintProperty";
	}
	
	@Override
	public String getEditMessage()
	{
		return "GuiEditConstraint";
	}
	
	@Override
	public String getDeleteMessage()
	{
		return "GuiDestroyConstraint";
	}
	
	@Override
	public Icon getIcon()
	{
		return SchedulingGuiUtil.CONSTRAINT_ICON;
	}
}
