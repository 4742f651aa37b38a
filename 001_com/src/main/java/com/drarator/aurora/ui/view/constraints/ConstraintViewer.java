/*
 * Builds a Swing panel that shows and edits one or more constraints, reading every displayed value
 * from the first constraint in the list and sending edits back as dispatcher messages. init() must
 * be called after construction: it stacks the subclass's edit panel, a core-properties sheet built
 * from a list the factory instance may adjust and, for constraints that already have an id, a
 * history panel plus a review button. Each widget the sheet creates is kept in a map keyed by
 * property name. Value changes, focus loss and action events all lead to sendEditMessage, which
 * turns that map into attribute-value pairs.
 */
package com.drarator.aurora.ui.view.constraints;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.ui.view.dynamicslots.embedded.PropertySheetComponentFactory;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class ConstraintViewer extends RoleManagedPanel
{
	private static final long serialVersionUID = -629989081655629187L;
	/**
	 * The constructor reads index 0, so this list must hold at least one constraint.
	 */
	protected final List<ConstraintWrapper> _constraints;
	/**
	 * Source of every property descriptor, history label and the identifier sent in edit messages;
	 * the other constraints only feed getFirstElements and getSecondElements.
	 */
	protected final ConstraintWrapper _firstConstraint;
	private final EditConstraintAction _editAction;
	protected SchedulingGuiDataModel _dataModel;
	/**
	 * When false, sendEditMessage does nothing, so edits stay in the widgets.
	 */
	protected final boolean _sendUpdates;
	protected final ConstraintViewEditPanel _viewEditPanel;

	/**
	 * Null until init runs, and stays null when the core property list is empty; setEnabled uses
	 * it to tell whether any widgets exist.
	 */
	protected CustomPropertySheet _corePropertiesSheet;
	protected HistoryPanelManager _historyPanelManager;
	
	/**
	 * Keeps one label per history property in step with the first constraint: labels are filled
	 * once when built, then refreshed whenever its change handler reports a property that has a
	 * label.
	 */
	protected class HistoryPanelManager implements DataChangeListener
	{
		protected JPanel _panel;
		protected Map<String, JLabel> _infoLabelMap;
		
		protected HistoryPanelManager()
		{
			_infoLabelMap = new HashMap<>();
			
			JPanel innerHistory = new JPanel(new MigLayout());
			List<String> histProps = getHistoryProperties();
			
			for(String prop : histProps)
			{
				JLabel label = new JLabel();
				_infoLabelMap.put(prop, label);
				updatePropertyLabel(prop);
				innerHistory.add(new JLabel(prop + ":"));
				innerHistory.add(label, "wrap");
			}
			
			_panel = new JPanel(new BorderLayout());
			_panel.setBorder(BorderFactory.createTitledBorder("History"));
			_panel.add(innerHistory, BorderLayout.CENTER);	
			
			// This registration is undone only by end(), which unregisterComponents calls; without
			// that the listener stays attached to the constraint.
			_firstConstraint.getChangeHandler().addDataChangeListener(this);
		}
		
		public JPanel getPanel()
		{
			return _panel;
		}
		
		@Override
		public void changedState(DataChangeEvent change)
		{
			String propertyName = change.getPropertyName();
			// Events that carry no property name are ignored and refresh no label.
			if(propertyName != null)
			{
				updatePropertyLabel(propertyName);
			}
		}

		public void end()
		{
			_firstConstraint.getChangeHandler().removeDataChangeListener(this);
		}
		
		protected void updatePropertyLabel(String propName)
		{
			JLabel label = _infoLabelMap.get(propName);
			// Changes to properties that are not in the history list have no label and are
			// skipped.
			if(label == null)
			{
				return;
			}
			
			String strVal = getStrVal(propName);
			
			label.setText(strVal);
		}
		
		protected String getStrVal(String propName)
		{
			Object value = _firstConstraint.getPropertyValue(propName);
			// A missing value gives a fixed text for the two date properties and "unknown" for all
			// others.
			if(value == null)
			{
				if("last updated on".equals(propName) || "last reviewed on".equals(propName))
				{
					return "before July 2021";
				}
				else
				{
					return "unknown";	
				}
			}
			
			// Calendar values are shown in their standardFormat text; any other type uses
			// toString.
			if(value instanceof ShaiCalendar)
			{
				return ((ShaiCalendar) value).standardFormat();
			}
			
			return value.toString();
			
		}
	}
	
	/**
	 * Filled by the row-creation listener in init; getAVList and setEnabled iterate it.
	 */
	protected Map<String, EditorWidget> _widgetMap = new HashMap<>();
	
	public ConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		super(minUserLevel);
		
		_viewEditPanel = viewEditPanel;
		_dataModel = dataModel;
		_constraints = constraints;
		_firstConstraint = _constraints.get(0);
		_sendUpdates = sendUpdates;
		_editAction = new EditConstraintAction();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		if(_corePropertiesSheet != null)
		{
			// Read-only core properties stay uneditable whatever the enabled state, matching how
			// init set them up.
			_widgetMap.forEach((attribute, widget) -> 
			{
				if(isReadOnlyCoreProperty(attribute))
				{
					return;
				}
				widget.setEditable(enabled);
			});
		}
	}
	
	@Override
	public void unregisterComponents()
	{
		super.unregisterComponents();
		if(_historyPanelManager != null)
		{
			_historyPanelManager.end();
		}
	}
	
	/**
	 * Uses a hash set, so two constraints on the same first element give one id and the order is
	 * not kept.
	 */
	public Collection<Identifier> getFirstElements()
	{
		Set<Identifier> set = Sets.newHashSet();
		for(ConstraintWrapper constraint : _constraints)
		{
			set.add(constraint.getFirstElement());
		}
		return set;
	}
	
	public Collection<Identifier> getSecondElements()
	{
		Set<Identifier> set = Sets.newHashSet();
		for(ConstraintWrapper constraint : _constraints)
		{
			set.add(constraint.getSecondElement());
		}
		return set;
	}
	
	/**
	 * Produces one pair per widget in _widgetMap, in the map's iteration order. A widget whose
	 * getValue throws is left out instead of failing the whole list, so the result can hold fewer
	 * pairs than there are widgets; null values are kept.
	 */
	public List<AttributeValue> getAVList()
	{
		List<AttributeValue> avList = Lists.newArrayList();
		_widgetMap.forEach((attribute, widget) ->
		{
			Object value = null;
			try
			{
				value = widget.getValue();
			}
			catch(Exception exc)
			{
				return;
			}
			
			AttributeValue av = new AttributeValue(attribute, value);
			avList.add(av);
		});
		return avList;
	}
	
	/**
	 * init calls this before building the core properties, so any field the subclass sets here is
	 * in place from then on.
	 */
	protected abstract Component getEditPanel();
	
	protected List<String> getCoreProperties()
	{
		// The factory instance may add, remove or reorder these four defaults; an empty result
		// makes init skip the property sheet entirely.
		List<String> defaultList = Lists.newArrayList("note", "bridging constraint", "active", "importance");
		List<String> finList = ConstraintViewerFactory.getInstance().updateCoreConstraintPropertyList(defaultList);
		return finList;
	}
	
	protected List<String> getHistoryProperties()
	{
		// The factory instance may adjust this list; each remaining name gets one label row in the
		// history panel.
		List<String> defaultList = Lists.newArrayList("last updated by", "last updated on", "last reviewed by", "last reviewed on");
		List<String> finList = ConstraintViewerFactory.getInstance().updateConstraintHistoryPropertyList(defaultList);
		return finList;
	}
	
	protected boolean isReadOnlyCoreProperty(String propertyName)
	{
		return "bridging constraint".equals(propertyName);
	}
	
	public void init()
	{
		// An id value of 0 marks a constraint that has not been saved yet, which gets no history
		// panel and no review button.
		boolean isBeingCreated = (_firstConstraint.getId().getLongValue() == 0);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
		JPanel editPanel = new JPanel(new BorderLayout());
		editPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		editPanel.add(getEditPanel());
		add(editPanel);
	
		List<String> coreProperties = getCoreProperties();
		if(coreProperties.size() > 0)
		{
			CustomPropertySheet.PropertySheetConfiguration psConfig = new CustomPropertySheet.PropertySheetConfiguration();
			
			for(String prop : coreProperties)
			{
				psConfig.addProperty(_firstConstraint.getProperty(prop));
			}
			
			PropertySheetComponentFactory pscFactory = createPropertySheetComponentFactory();
			_corePropertiesSheet = new CustomPropertySheet(psConfig, pscFactory);
			// The factory gets its back-reference to the sheet only after the sheet exists, since
			// the sheet's constructor needs the factory.
			pscFactory.setPropertySheet(_corePropertiesSheet);
			
			_corePropertiesSheet.setBorder(BorderFactory.createTitledBorder("Core Properties"));
			add(_corePropertiesSheet);
		}
		else
		{
			_corePropertiesSheet = null;
		}
		
		if(!isBeingCreated)
		{
			_historyPanelManager = new HistoryPanelManager();
			add(_historyPanelManager.getPanel());
			add(new JButton(new MarkConstraintReviewedAction(_firstConstraint.getId())));
		}
		
		if(_corePropertiesSheet != null)
		{
			// Every row the sheet creates is recorded in _widgetMap and given a tooltip; read-only
			// rows are locked, editable ones are placed under role management and wired to send
			// edits.
			_corePropertiesSheet.addRowCreationListener((elProp, label, widget) ->
			{
				String attribute = elProp.getName();
				
				_widgetMap.put(attribute, widget);
				String toolTipText = getToolTipText(attribute);
				label.setToolTipText(toolTipText);
				widget.setToolTipText(toolTipText);
				
				if(isReadOnlyCoreProperty(attribute))
				{
					widget.setEditable(false);
				}
				else
				{
					registerComponent(widget);

					// Each change sends the full attribute list, not just the changed value.
					widget.setValueChangeListener(newValue -> 
					{
						sendEditMessage();
					});					
				}

			});
			
			_corePropertiesSheet.setEmbeddedObject(null);
		}
	}
	
	protected PropertySheetComponentFactory createPropertySheetComponentFactory()
	{
		return new ConstraintPropertySheetComponentFactory(_minUserLevel);
	}
	
	/**
	 * Dispatches one message carrying all given ids; it does not touch the view, so history labels
	 * change only if the change handler later reports the review properties.
	 */
	public static class MarkConstraintReviewedAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		List<Identifier> _constraintIds;
		
		public MarkConstraintReviewedAction(Identifier constraintId)
		{
			// Wraps the single id in a fixed-size list.
			this(Arrays.asList(constraintId));
		}
		
		public MarkConstraintReviewedAction(List<Identifier> constraintIds)
		{
			super("Mark Constraint as Reviewed");
			_constraintIds = constraintIds;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			AuroraMessage msg = new AuroraMessage("MarkConstraintReviewedMsg");
			msg.setField("IDs", _constraintIds);
			GuiFacade.getDispatcher().sendMessage(msg);
		}
	}
	
	public JPanel createLabeledPanel(JComponent component, String labelString)
	{
		JPanel labelledPanel = new JPanel(new FlowLayout());
		JLabel label = new JLabel(labelString);
		labelledPanel.add(label);
		labelledPanel.add(component);
		return labelledPanel;
	}
	
	protected String getToolTipText(String propertyName)
	{
		if("importance".equals(propertyName))
		{
			return "An importance of <.9 is considered to be preference";
		}
		
		return null;
	}
	
	public Identifier getConstraintId()
	{
		return _firstConstraint.getUniqueName();
	}
	
	/**
	 * These register methods attach the shared EditConstraintAction, so focus loss or an action
	 * event on the component sends an edit message.
	 */
	public void registerFocusListener(Component c)
	{
		if ( _editAction != null )
		{
			c.addFocusListener(_editAction);
		}
	}

	public void registerActionListener(JTextField c)
	{
		if ( _editAction != null )
		{
			c.addActionListener(_editAction);
		}
	}
	
	public void registerActionListener(JComboBox<?> c)
	{
		if ( _editAction != null )
		{
			c.addActionListener(_editAction);
		}
	}

	public void registerActionListener(AbstractButton c)
	{
		if ( _editAction != null )
		{
			c.addActionListener(_editAction);
		}
	}

	protected void forceSendUpdate()
	{
		if ( _editAction != null )
		{
			// EditConstraintAction ignores its event argument, so a null event just sends an edit
			// message now.
			_editAction.actionPerformed(null);
		}
	}
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void notifyConstraintsCreated(Collection<? extends GuiModelElementWrapper> startElements, Collection<? extends GuiModelElementWrapper> finishElements)
	{
	}

	protected void sendEditMessage()
	{
		if ( _sendUpdates )
		{
			// The message carries the first constraint's unique name and the current getAVList
			// result.
			AuroraMessage editMessage = new AuroraMessage("GuiEditConstraint");
			editMessage.setField("constraint", getConstraintId());
			editMessage.setField("slotsChangedArray", getAVList());
			GuiFacade.getDispatcher().sendMessage(editMessage);
		}
	}

	/**
	 * Focus loss and action events both send an edit message; gaining focus does nothing.
	 */
	protected class EditConstraintAction implements ActionListener, FocusListener
	{
		@Override
		public void focusGained(FocusEvent e)
		{
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			sendEditMessage();
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			sendEditMessage();
		}
	}
}
