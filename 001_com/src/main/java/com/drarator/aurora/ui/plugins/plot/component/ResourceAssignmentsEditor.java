package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog listing the resource option elements referenced by an element's resource
 * assignments, letting the user enter new quantities per resource and sending them as one edit
 * message.
 */
public class ResourceAssignmentsEditor extends HighlightedDialog
    implements Subscriber, ListSelectionListener, ActionListener
{
    private static final long serialVersionUID = 1L;

    
    private final JList _resourceList; // The list to be shown on the left panel
    private final SchedulingGuiDataModel _dataModel;
    /**
     * One entry per distinct resource option element, in first-seen order; list index matches the
     * row index of _resourceList set in display().
     */
    private List<RoeMapping> _roeMappings;
    private final JPanel _rightPanel;
    private final JScrollPane _rightScrollPane;

    private ResourceOptionElementWrapper _curRoe;
    /**
     * Parallel to _resources: entry i of each belongs to grid row i, and actionPerformed relies on
     * that pairing.
     */
    private final List<JTextField> _textFields = new ArrayList<JTextField>(); // List of the text fields shown on the right panel
    private final List<ResourceWrapper> _resources = new ArrayList<ResourceWrapper>(); // List of the resources shown on the right panel
    private final GuiModelElementWrapper _dataModelElement;

    /**
     * Constructor of the ResourceAssignmentsEditor
     * @param element The selected GuiModel GuiModelElementWrapper
     */
	public ResourceAssignmentsEditor(final GuiModelElementWrapper element, final SchedulingGuiDataModel dataModel)
    {    
		super(GuiFacade.getMainWindow(), true);
		
		_dataModel = dataModel; 
		_dataModelElement = element;
		initMappings();

		setTitle("Resource Assignments for " + _dataModelElement.getDescriptiveName());

		// Form the main sections of the Resource Editor
		final Box mainBox = Box.createHorizontalBox();
		
		// Put the elements on the left panel into a JList
		_resourceList = new JList();
		_resourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_resourceList.addListSelectionListener(this);
		_resourceList.setFont(GuiUtil.DEFAULT_FONT);

		// Set up the main left panel
		final JPanel titlePanel = new JPanel();
	titlePanel.setBorder(GuiUtil.createTitledBorder("Resource Options"));
		final JScrollPane scrollPane = new JScrollPane(_resourceList);
		scrollPane.setPreferredSize(new Dimension(120, 325));
		titlePanel.add(scrollPane);
		mainBox.add(titlePanel);

		// Set up the right panel
		_rightPanel = new JPanel();
		_rightScrollPane = new JScrollPane(_rightPanel);
		_rightScrollPane.setPreferredSize(new Dimension(480, 160));
		mainBox.add(_rightScrollPane);

		getContentPane().add(mainBox);

		this.highlightContents(); // Highlight all components of the editor
		this.setSize(600, 400); // Set the size of the editor
		this.setResizable(false);

    }

    private void initMappings()
    {
        // Assumes the property holds a non-null list of ResourceAssignment; an empty list yields
        // no options and an empty left list.
        List<ResourceAssignment> rsrcAssns = (List<ResourceAssignment>)_dataModelElement.getPropertyValue("resource assignments");

        // Discover what set of RoE objects are associated with this element
        _roeMappings = new ArrayList<RoeMapping>();

        Identifier nullId = Identifier.UNKNOWN_ID;
        for (ResourceAssignment ra : rsrcAssns)
        {
            Identifier roeId = ra.getResourceOptionElementId();
             // Assignments without a resource option element are skipped, so they never appear in
             // the editor.
             if (!roeId.equals(nullId))
            {
                RoeMapping roeMapping = findRoeMapping(roeId);
                if (roeMapping == null)
                {
                    // Creating the mapping only when none exists groups several assignments
                    // sharing one option element into a single row.
                    _roeMappings.add(roeMapping = new RoeMapping(roeId));
                }
                roeMapping.add(ra);
            }
        }
    }

    /**
     * Called whenever the value of the selection changes.
     * @param e the event that characterizes the change.
     */
    @Override
    public void valueChanged(final ListSelectionEvent e)
    {
    	int numRows = 1;
        // With single selection the minimum index is the selected row; -1 means nothing is
        // selected.
        int selected = _resourceList.getMinSelectionIndex();

        if (selected >= 0)
        {
            List<ResourceWrapper> allRsrcs = new ArrayList<ResourceWrapper>();

            // Identify the RoE that we are concerned with.
            //
            RoeMapping roeMapping = _roeMappings.get(selected);

            // Store it for later use.
            _curRoe = roeMapping.getResourceOptionElement();

            // Identify the resource or resource set.
            //
            GuiModelElementWrapper curr =  _dataModel.getElement(_curRoe.getResourceOrSet());

			// A resource set was selected, get the resources
            if (!curr.getElementType().equals("resource"))
            {
                // Anything whose type is not "resource" is cast to a resource set, so any other
                // element type here would throw ClassCastException.
                ResourceSetWrapper rs = (ResourceSetWrapper)curr;
                Identifier [] ids = rs.getResources();
                for (int i = 0; i < ids.length; i++)
                {
                    allRsrcs.add((ResourceWrapper) _dataModel.getElement(ids[i]));
                }
            }
            // A resource was selected, store it for later use
            else
            {
                allRsrcs.add((ResourceWrapper) curr);
            }

            // Get the resource assignments that are associated witht the RoE that
            // was selected.
            List<ResourceAssignment> rsrcAssns = roeMapping.getRsrcAssns();

            // Clear some related lists.
            _textFields.clear();
            _resources.clear();
            // The right panel is rebuilt from scratch on every selection change, so stale fields
            // from the previous option do not linger.
            _rightPanel.removeAll();

            // One header row, one row per resource, one button row; e.g. a set of 3 resources
            // gives 5 rows.
            numRows = allRsrcs.size()+2;
            _rightPanel.setLayout(new GridLayout(numRows, 3)); // Create the right panel so that the text fields can be added to it

            // Put the Resource labels and text fields into the right panel
            addComponentToGrid(new JLabel("Resource"));
            addComponentToGrid(new JLabel("Quantity Assigned"));
            addComponentToGrid(new JLabel("New Quantity"));

            // Fill out the rows.
            //
        for (int i = 0; i < allRsrcs.size(); i++)
            {
                ResourceWrapper rsrc = allRsrcs.get(i);

                // Build description of the RoE.
                //
                String buffer = rsrc.getDescriptiveName();

                // Locate the current value for the quantity for this resource/resource set in the RoE.
                // Note: we are only editing the "Quantity" (not duration, demand factor, etc...).
                //
                double quantityUsed = 0.0;
                // Only the first assignment for the resource is used; a null quantity is shown as
                // 0.0.
                for (int j = 0; j < rsrcAssns.size(); j++)
                {
                    ResourceAssignment rsrcAssn = rsrcAssns.get(j);
                    if (rsrcAssn.getResourceId().equals(rsrc.getUniqueName()))
                    {
                        if (rsrcAssn.getQuantity() != null)
                        {
                            quantityUsed = rsrcAssn.getQuantity();
                        }
                        // Stops at the first match even when its quantity is null.
                        break;
                    }
                }

                JLabel label = new JLabel(buffer);
                addComponentToGrid(label);

                label = new JLabel(String.valueOf(quantityUsed));
                addComponentToGrid(label);

                final JTextField txtQuantity = new JTextField("", 4);
                addComponentToGrid(txtQuantity);

                _textFields.add(txtQuantity);
                _resources.add(rsrc);
            }
        }
        else
        {
            // When the selection is cleared, the button row is still added below the old grid and
            // numRows stays 1.
            _curRoe = null;
        }

        final JButton button = new JButton("Re-Assign");
        button.addActionListener(this);
        addComponentToGrid(new JLabel());
        addComponentToGrid(new JLabel());
        addComponentToGrid(button);

        // Cause the size of the editor to update to fit the number of elements
        _rightPanel.setPreferredSize(new Dimension(400, numRows*35));

        // Check status of the window and force a display update
        _rightPanel.invalidate();
        // Forces the new grid to lay out and the scroll pane to recompute its scroll range for the
        // changed preferred size.
        _rightPanel.validate();
        _rightPanel.revalidate();
        _rightScrollPane.revalidate();
    }

    /**
     * Wraps a component in its own panel and adds it to the next cell of the right panel's grid
     * @param comp The component to add
     */
    public void addComponentToGrid(JComponent comp)
	{
		final JPanel tmpPanel = new JPanel();
		tmpPanel.add(comp);
		_rightPanel.add(tmpPanel);
	}

    /**
     * Displays the resource assignment editor
     */
    public void display()
    {
        String[] resources = new String[_roeMappings.size()];
        for(int i =0; i < _roeMappings.size(); i++)
        {
        	ResourceOptionElementWrapper roe = _roeMappings.get(i).getResourceOptionElement();
        	GuiModelElementWrapper dme =  _dataModel.getElement(roe.getResourceOrSet());
        	resources[i] = dme.getDescriptiveName(); 
        }
        _resourceList.setListData(resources);

        Dimension parentSize = GuiFacade.getMainWindow().getSize();
        final Dimension mySize = this.getSize();
        // Centres relative to the main window's size only, not its screen position.
        this.setLocation((parentSize.width - mySize.width)/2, (parentSize.height - mySize.height)/2);

        // Blocks here until the modal dialog is closed.
        this.setVisible(true);
    }

    /**
     * Action listener for the Re-Assign button
     * @param e ActionEvent (button press)
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
    	List<ResourceAssignment> newRsrcAssns = new ArrayList<ResourceAssignment>();
    	for(int i = 0; i < _textFields.size(); i++)
    	{
    		JTextField curTextField = _textFields.get(i);
        String text = curTextField.getText();

	    	// Blank fields leave that resource out of the new assignment list.
	    	if (!text.equals(""))
	    	{
            double newQuantity;
	    		try
	    		{
              newQuantity = Double.parseDouble(text);
	    		}
	    		catch (Exception ex)
	    		{
	    			// Invalid value entered
	    			Toolkit.getDefaultToolkit().beep();

	    			// Give the focus back to the text field
	    			curTextField.requestFocus();
	    			// Any unparsable entry beeps and aborts the whole submission, so no message is
	    			// sent until every field parses.
	    			return;
	    		}

              // Zero or negative quantities are dropped silently rather than rejected.
              if (newQuantity > 0)
              {
            	    // Get the start, end date from one of the original rsrc assns. We use this
            	    // start, end date for the new RA too.
            	    //
                  RoeMapping tmpRoeMapping = _roeMappings.get(0);
                  // Dates and spatial flag always come from the first assignment of the first
                  // mapping, not the selected one; this throws if that mapping has no assignments.
                  ResourceAssignment tmpRsrcAssn = tmpRoeMapping.getRsrcAssns().get(0);
                  ShaiCalendar startDate = tmpRsrcAssn.getStartDate();
                  ShaiCalendar endDate = tmpRsrcAssn.getEndDate();
                  Boolean isSpatial = tmpRsrcAssn.isSpatial();

                  // Index i works because _textFields and _resources were filled in the same loop.
                  Identifier rsrcId = _resources.get(i).getUniqueName();

                  newRsrcAssns.add(new ResourceAssignment(rsrcId,
            		                             _curRoe.getUniqueName(),
            		                             startDate,
            		                             endDate,
            		                             Double.valueOf(newQuantity),
            		                             Double.valueOf(0.0),
            		                             isSpatial,
            		                             _dataModelElement.getUniqueName()));
              }
	    	}
    	}

        // Generate a message that aggregates all of the resource assignment additions.
        //
        Map<String,Object> data = new HashMap<String,Object>();
        data.put("name", _dataModelElement.getUniqueName());
        data.put("assignments", newRsrcAssns);
        // Passed through unchanged as the "setter" value of the message payload.
        data.put("setter", 6);

        AuroraMessage editMessage = new AuroraMessage("GuiEditResourceAssignments", data);
        GuiFacade.getDispatcher().sendMessage(editMessage);
    }

    /**
     * Receives the message to be processed
     * @param msg AuroraMessage to be processed
     */
    @Override
    public boolean receiveMsg(final AuroraMessage msg)
    {
        // Accepts every message without acting on it.
        return true;
    }

    /**
     * Finds the RoeMapping that is associated with a given id, in a list of RoeMapping objects
     * @param id The id referencing a RoeMapping that we're looking for
     * @return a RoeMapping object matching the given id, or null if it is not found in the list
     */
    private RoeMapping findRoeMapping(final Identifier id)
    {
        for (int i = 0; i < _roeMappings.size(); i++)
        {
            RoeMapping tmp = _roeMappings.get(i);
            // Uses the one-argument equals(Identifier) overload below, not Object.equals.
            if (tmp.equals(id))
            {
                return tmp;
            }
        }
        return null;
    }
    
    /**
     * Groups the resource assignments that belong to one resource option element
     */
    private class RoeMapping 
    {
        List<ResourceAssignment> _rsrcAssns = new ArrayList<ResourceAssignment>();
        ResourceOptionElementWrapper _roe;
        
        /**
         * Constructor for class RoeMapping
         * @param id ID
         */
        public RoeMapping(final Identifier id)
        {
        	_roe = (ResourceOptionElementWrapper) _dataModel.getElement(id);
        }
        
        /**
         * Returns the ResourceOptionElementWrapper variable 
         * @return ResourceOptionElementWrapper
         */
        public ResourceOptionElementWrapper getResourceOptionElement() 
        { 
        	return _roe; 
        }

        /**
         * Returns the list of ResourceAssignments belonging to a Roe Mapping
         * @return A list of ResourceAssignments
         */
        public List<ResourceAssignment> getRsrcAssns() 
        { 
        	return _rsrcAssns; 
        }

        /**
         * Checks whether this mapping's resource option element has the given id
         * @param id The id to compare with
         * @return true if the ids are equal, false otherwise
         */
        public boolean equals(final Identifier id)      
        { 
        	return _roe.getUniqueName().equals(id); 
        }

        /**
         * Adds a Resource Assignment object to the list
         * @param oneRsrcAssn The ResourceAssignment to be added to the list
         */
        public void add(final ResourceAssignment oneRsrcAssn) 
        { 
        	_rsrcAssns.add(oneRsrcAssn); 
        }
    }
}
