/*
 * Holds the optimization settings, the list of resources that can be optimized, and a snapshot of
 * their starting quantities, and notifies registered listeners of changes. initTargetResources
 * must run before any status notification, run or revert, because it creates the target and
 * snapshot lists and then publishes iteration 0. setParameters stores the settings, and
 * runOptimization republishes the current quantities and then tells each listener to start.
 * revertQuantities replays the snapshot back to the data model as edit messages. Listeners receive
 * every event in the order they were added.
 */
package com.drarator.aurora.ui.view.optimization;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageDataChangeHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceOptimizer {
  private static final Logger LOGGER = LoggerFactory.getLogger(ResourceOptimizer.class);

  // Constructor
  public ResourceOptimizer(SchedulingGuiDataModel dataModel) {
    _dataModel = dataModel;
  }

  /**
   * Overwrites all five settings together; until this is called the field defaults apply.
   */
  public void setParameters(int maxIter, double minUnit, boolean useStepSearch, boolean usePreviousRun,
      boolean useShiftOpt) {
    _maxIteration = maxIter;
    _minUnit = minUnit;
    _useStepSearch = useStepSearch;
    _usePreviousRun = usePreviousRun;
    _useShiftOpt = useShiftOpt;
  }

  /**
   * Publishes iteration 0 with freshly read quantities and unknown success, then calls
   * startOptimization on each listener; it performs no iterations itself.
   */
  public void runOptimization() {
    // Reset the UI display
    notifyOptimizationStatus(0, null, false);
    
    for (OptimizationListener listener : _listeners)
      listener.startOptimization();
  }

  /**
   * Every hook is an empty default, so a subclass overrides only the events it needs.
   */
  public abstract static class OptimizationListener {
    protected void startOptimization() { }
    
    protected void setOptimizationStatus(ResourceWrapper rsrc, double[][] currQuants, Boolean successful) { }
    
    protected void setOptimizationMessage(int iterUsed, boolean isOptimized) { }
    
    protected void setOptimizationResults() { }
    
    protected void setOptimizationComplete() { }
  }
  
  public void addOptimizationListener(OptimizationListener listener) {
    _listeners.add(listener);
  }

  /*****************************************************************************************/
  // TARGET RESOURCE RELATED QUANTITIES and METHODS
  /*****************************************************************************************/
  public class TargetResource {
    protected ResourceWrapper _target;

    public TargetResource(ResourceWrapper target) {
      _target = target;
    }

    /**
     * Defaults to true, so every viable target is included until it is switched off.
     */
    protected boolean _optimize = true;

    /**
     * One row per capacity routine and one cell per shift quantity, or a 1x1 array holding the
     * plain resource quantity when there is no plan.
     */
    protected double[][] _quantities;

    protected double[][] _minSuccess;

    protected double[][] _maxFailure;

    protected Boolean _successful;

    protected double _upperBound = 0.0;

    protected double _lowerBound = 0.0;

    protected double _minUnit = 0.0;

    public void setOptimize(boolean b) { _optimize = b; }
    public boolean isOptimize() { return _optimize; }

    public double[][] getQuantities() { return _quantities; }

    public double[][] getMinSuccess() { return _minSuccess; }

    public double[][] getMaxFailure() { return _maxFailure; }

    public String getName() { return _target.getDescriptiveName(); }

    public Boolean isSuccessful() { return _successful; }

    /**
     * Stores the given array itself and updates the bounds by comparing sums of all cells. For
     * example, successes totalling 12 and then 10 leave the 10 array as min success, and failures
     * totalling 6 and then 8 leave the 8 array as max failure. A null result changes neither
     * bound.
     */
    public void setQuantities(double[][] quantities, Boolean successful) {
      _quantities = quantities;
      _successful = successful;

      if (successful != null) {
        if (successful) {
          // min success is the smallest value that is successful
          if (_minSuccess == null || calcTotal(_minSuccess) > calcTotal(quantities))
            _minSuccess = quantities;
        } else {
          // max failure is the largest value that is NOT successful
          if (_maxFailure == null || calcTotal(_maxFailure) < calcTotal(quantities))
            _maxFailure = quantities;
        }
      }
    }

    /**
     * Adds every cell across all rows, so empty rows count as 0.
     */
    private double calcTotal(double[][] array) {
      double total=0.0;
      for (double[] row : array) {
        for (double value : row) {
          total += value;
        }
      }
      return total;
    }

    /**
     * Reads the data model each time and replaces the array without touching the success or
     * failure bounds. For example, two routines with 3 and 2 shifts give rows of length 3 and 2.
     */
    public void initQuantities() {
      
      List<CapacityRoutineWrapper> routines = _target.getCapacityPlan(_dataModel);
      
      if (routines.isEmpty()) {  // If no capacity plan, just use single quantity value
        
        _quantities = new double[][] {{ _target.getQuantity() }};
        
      } else {      // Use capacity plan quantities
        
        // Null routines get an empty row, so rows stay aligned with the routines of the plan.
        _quantities = new double[routines.size()][];
        
        int i = 0;
        for (CapacityRoutineWrapper routine : routines) {
          // The row index still advances for a null routine, so row i always matches routine i.
          if (routine == null) { _quantities[i++] = new double[0]; continue; }    // Empty row for nulls
          List<Double> shiftQuantities = routine.getShiftQuantities();
          _quantities[i] = new double[shiftQuantities.size()];
          int j = 0;
          for (Double d : shiftQuantities) {
            _quantities[i][j] = d;
            j++;
          }
          i++;
        }
      }
    }

    /**
     * Sends the stored quantities back as edit messages. When synchronous is true, each message
     * goes through a MessageDataChangeHelper built on the dispatcher and the target's change
     * handler; otherwise it goes directly through the GUI dispatcher. It gives up with a logged
     * error if the shape no longer fits the current plan.
     */
    protected void revertQuantity(boolean synchronous) {
      
      // Get current capacity plan for this target
      List<CapacityRoutineWrapper> capacityPlan = _target.getCapacityPlan(_dataModel);
      
      if (capacityPlan.isEmpty()) {  // If no capacity plan, just use single quantity value
        
        // Error check: Make sure the dimensions match between revert array and capacity plan array
        if (!(_quantities.length == 1 && _quantities[0].length == 1)) {
          LOGGER.error("Saved capacity plan does not match current plan.  Unable to revert.");
          return;
        }
        
        List<AttributeValue> slotsChanged =
            Arrays.asList(new AttributeValue("quantity", _quantities[0][0]));
        
        AuroraMessage msg = new AuroraMessage(_target.getEditMessage());
        msg.setField("name", _target.getUniqueName());
        msg.setField("slotsChangedArray", slotsChanged);
        
        if (synchronous) {
          MessageDataChangeHelper messageHelper =
              new MessageDataChangeHelper(GuiFacade.getDispatcher().getDispatcher(),
                  _target.getChangeHandler(), "quantity");
          messageHelper.sendMessage(msg);
        } else {
          GuiFacade.getDispatcher().sendMessage(msg);
        }
        
      } else {   // Revert capacity plan
        
        // Error check: Make sure the dimensions match between revert array and capacity plan array
        if (_quantities.length != capacityPlan.size()) {
          LOGGER.error("Saved capacity plan does not match current plan.  Unable to revert.");
          return;
        }
        
        for (int i = 0; i < _quantities.length; i++) {
          CapacityRoutineWrapper routine = capacityPlan.get(i);
          // Skipping nulls leaves i unchanged, so the remaining rows still line up with their
          // routines.
          if (routine == null) continue;    // Skip nulls
          List<Double> shiftQuantities = new ArrayList<Double>(_quantities[i].length);
          
          for (double quantity : _quantities[i])  shiftQuantities.add(quantity);
          
          List<AttributeValue> slotsChanged =
              Arrays.asList(new AttributeValue("shift quantities", shiftQuantities));
          
          AuroraMessage msg = new AuroraMessage(routine.getEditMessage());
          msg.setField("name", routine.getUniqueName());
          msg.setField("slotsChangedArray", slotsChanged);
          
          if (synchronous) {
            MessageDataChangeHelper messageHelper =
                new MessageDataChangeHelper(GuiFacade.getDispatcher().getDispatcher(),
                    routine.getChangeHandler(), "shift quantities");
            messageHelper.sendMessage(msg);
          } else {
            GuiFacade.getDispatcher().sendMessage(msg);
          }
        }
      }
    }
  }// End TargetResource class

  /*****************************************************************************************/
  // NOTIFICATION METHODS
  /*****************************************************************************************/
  protected void notifyOptimizationStatus(int iterUsed, Boolean successful, boolean isOptimized) {

    // The message goes out first, then each target reloads its quantities from the data model and
    // is published with the given success value.
    notifyOptimizationMessage(iterUsed, isOptimized);
    for (TargetResource rInfo : _targetResources) {
      rInfo.initQuantities();
      notifyOptimizationStatus(rInfo._target, rInfo.getQuantities(), successful);
    }
  }

  protected void notifyOptimizationStatus(ResourceWrapper rsrc, double[][] quantities, Boolean successful) {
    for (OptimizationListener listener : _listeners)
      listener.setOptimizationStatus(rsrc, quantities, successful);
  }

  protected void notifyOptimizationMessage(int iterUsed, boolean isOptimized) {
    for (OptimizationListener listener : _listeners)
      listener.setOptimizationMessage(iterUsed, isOptimized);
  }

  protected void notifyOptimizationComplete() {
    for (OptimizationListener listener : _listeners)
      listener.setOptimizationComplete();
  }

  /*****************************************************************************************/
  // General Methods
  /*****************************************************************************************/
  /**
   * This method initializes TargetResource list of resources
   */
  public void initTargetResources() {

    // Builds two parallel TargetResource objects for each viable resource. The live one is
    // reloaded on every notification, while the saved one captures quantities once, here, as the
    // point revert returns to. Calling this again replaces that snapshot with the current state.
    List<Identifier> resources = _dataModel.getResourceList();

    this._targetMap = new HashMap<Identifier, TargetResource>();
    this._targetResources = new ArrayList<TargetResource>();
    _savedQuantities = new ArrayList<TargetResource>();

    for (Identifier rID : resources) {
      ResourceWrapper rsrc = _dataModel.getResource(rID);

      if (isViableTarget(rsrc)) {

        TargetResource target = new TargetResource(rsrc);
        _targetResources.add(target);
        _targetMap.put(rID, target);

        TargetResource savedTarget = new TargetResource(rsrc);
        savedTarget.initQuantities();
        _savedQuantities.add(savedTarget);
      }
    }

    notifyOptimizationStatus(0, null, false);
  }

  /**
   * Returns the list of TargetResources for this optimization.
   */
  public List<TargetResource> getTargetResources() { return _targetResources; }

  /**
   * Returns the TargetResource wrapping the resource with the given Identifier.
   */
  protected TargetResource getTargetResource(Identifier id) { return _targetMap.get(id); }

  /**
   * Determines whether this resource should be included in the TargetResource list.
   */
  protected boolean isViableTarget(ResourceWrapper resource) {
    // Only instances whose "optimizable" property is Boolean true qualify; a missing property
    // counts as false.
    if (!resource.isInstance()) return false;
    Boolean optimizable = (Boolean) resource.getPropertyValue("optimizable");
    if (optimizable == null) return false;
    return optimizable;
  }

  /**
   * Returns a list of the unique names of the resources to optimize.
   */
  protected List<Identifier> getResourcesToOptimize() {
  
    // Collects the unique names of targets whose optimize flag is still set, in target-list order.
    List<Identifier> ids = new ArrayList<Identifier>();
  
    for (TargetResource target : _targetResources)
      if (target.isOptimize())
        ids.add(target._target.getUniqueName());
  
    return ids;
  }

  /**
   * Restores each snapshot and then publishes its saved quantities with unknown success, so
   * displays show the restored values.
   */
  public void revertQuantities(boolean synchronous) {
    for (TargetResource savedResource : _savedQuantities) {
      savedResource.revertQuantity(synchronous);
      notifyOptimizationStatus(savedResource._target, savedResource._quantities, null);
    }
  }

  /*****************************************************************************************/
  // ALGORITHM RUN METHODS
  /*****************************************************************************************/
  public int getMaxIteration() { return _maxIteration; }

  public double getMinUnit() { return _minUnit; }

  public boolean usePreviousRun() { return _usePreviousRun; }

  public boolean useStepSearch() { return _useStepSearch; }

  public boolean useShiftOptimization() { return _useShiftOpt; }
  
  public List<String> getAllPriorityMethods() {
    return _dataModel.getScheduleSettings().getAllPriorityMethods();
  }
  
  /*****************************************************************************************/
  // INSTANCE FIELDS
  /*****************************************************************************************/
  protected ArrayList<OptimizationListener> _listeners = new ArrayList<OptimizationListener>();

  protected SchedulingGuiDataModel _dataModel;

  protected List<TargetResource> _targetResources;
  protected Map<Identifier, TargetResource> _targetMap;

  protected List<TargetResource> _savedQuantities;

  /**
   * Defaults of 25 iterations, a minimum unit of 1, step search on, previous run off and shift
   * optimization on, kept until setParameters is called.
   */
  protected int _maxIteration = ResourceOptimizationConstants.DEFAULT_MAX_ITER;
  protected double _minUnit = ResourceOptimizationConstants.DEFAULT_MIN_UNIT;
  protected boolean _useStepSearch = true;
  protected boolean _usePreviousRun = false;
  protected boolean _useShiftOpt = true;

  protected List<Identifier> _optRsrcID;

}// End class ResourceOptimizer
