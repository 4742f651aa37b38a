package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;

import java.util.Map;
import java.util.Set;

/**
 * Arranges elements in a plot. Generally this is used to both:
 * 
 * <li> Make the plot easier to read. (Practically - to make it readable.)
 * <li> Provide an initial position for elements that don't have one already.
 * 
 * <p>Generally speaking there will be multiple Arranger implementations that
 * will have the same input and output formats, so one can be easily swapped
 * out automatically.
 */
public interface Arranger 
{
	//------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------
	
	public static final String CANCEL_ARRANGE_MSG = "GuiCancelArrangement";
	
    //------------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------------
	
	/**
	 * Arranges the given plot.
	 * 
	 * @param identifiers any additional information about what needs to be arranged. For example, the flows to arrange.
	 * @param nodes list of nodes in the plot. 
	 * @param useCache whether or not to use the freshest cached results available
	 * @param constraintCriteria any constraint criteria that must be followed, limiting the arrangements that can be made.
	 * @param groupingCriteria if the arrangements must be partitioned at certain points, this is the way to define them. May be null.
	 * @return optional cache that can be used for faster arranging next time.
	 */
	public Object arrange(Set<Object> identifiers, ArrangeableCollection nodes, boolean useCache, ArrangerConstraintCriteria constraintCriteria, ArrangerGroupingCriteria groupingCriteria);
	
	/**
	 * Checks if a cache exists, based on the given information.
	 */
	public boolean hasCache(Set<Object> identifiers);
	
	/**
	 * Adds a listener to the arrange process, in order to receive progress
	 * information.
	 * 
	 * @param listener the listener
	 */
	public void addArrangeListener(ArrangeListener listener);
	
	/**
	 * Removes an arrange listener. If not previously added, nothing happens.
	 */
	public void removeArrangeListener(ArrangeListener listener);
	
	/**
	 * Fires an arrange update.
	 * 
	 * @param description description of the current step
	 * @param module the progress module being updated
	 * @param percentComplete percent of the module completed
	 */
	public void fireArrangeUpdate(String description, int module, int percentComplete);
	
	
	/**
	 * Check if there is an outstanding request to cancel the arrange process.
	 * This should be checked at points during the arrangement process when it is
	 * safe to terminate arrangement.
	 * 
	 * @return whether or not the user requested to cancel the arrangement.
	 */
	public boolean isCanceled();
	
	/**
	 * Gets the modules of progress this Arranger provides updates for, along
	 * with the relative weights of each module (how long the module takes
	 * compared to other modules).
	 * 
	 * @return a map whose keys are modules, and whose values represents the relative weight. The sum of these values should be near 100 (but will be normalized if not).
	 */
	public Map<Integer,Integer> getProgressModules();
}
