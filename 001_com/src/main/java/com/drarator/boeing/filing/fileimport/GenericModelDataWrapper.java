package com.drarator.boeing.filing.fileimport;

import com.drarator.aurora.domain.api.boeing.BoeingAuroraInterface;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingGlobalInfoElement;
import com.drarator.boeing.model.elements.ElementUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides an interface to the domain model through either
 * the BoeingAuroraInterface, the DomainModel or the SchedulingRuleActionHandler.
 * The access functions are the same -- this class allows those methods to
 * exist with the same signature, and to return the correct information in
 * the absence of a BoeingAuroraInterface.
 * 
 * This class does NOT support the full interface.
 * 
 * @see BoeingAuroraInterface
 * @see SchedulingRuleActionHandler
 * 
 */
public class GenericModelDataWrapper
{
    /**
     * Constructor for GenericModelDataWrapper.
     * 
     * @param baInterface the associated BoeingAuroraInterface
     */
    public GenericModelDataWrapper(BoeingAuroraInterface baInterface)
    {
        _baInterface = baInterface;
        _domainModel = null;
        _rah = null;
    }

    /**
     * Constructor for GenericModelDataWrapper.
     * 
     * @param domainModel the associated domain model
     */
    public GenericModelDataWrapper(DomainModel domainModel)
    {
        _baInterface = null;
        _domainModel = domainModel;
        _rah = null;
    }
    
    /**
     * Constructor for GenericModelDataWrapper.
     * 
     * @param rah the RuleActionHandler associated with the execution path
     */
    public GenericModelDataWrapper(SchedulingRuleActionHandler rah)
    {
        _baInterface = null;
        _domainModel = null;
        _rah = rah;
    }
    
    public ActivityCSHistory getActivityHistory()
    {
        ModelElement gie = null;

        // Exactly one source is set per instance and the branches test them in this order; when
        // neither the interface nor the domain model is set, the rule action handler is assumed
        // non-null.
        if(_baInterface != null)
        {
            System.out.println("GenericModelDataWrapper: retrieving ActivityHistory from BoeingAuroraInterface.");
            return (ActivityCSHistory)_baInterface.getGlobalValue("activityCSHistory");
        }
        else if(_domainModel != null)
        {
            // In the domain model the global info element is stored under the unknown identifier,
            // so that ID is the lookup key here.
            gie = _domainModel.getModelElement(Identifier.UNKNOWN_ID);
            if(gie == null)
            {
                System.out.println("!!!! GenericModelDataWrapper: global info element at ID -1 does not exist (in DomainModel) !!!!");
                return null;
            }
            if(gie instanceof BoeingGlobalInfoElement)
            {
                return ((BoeingGlobalInfoElement)gie).getActivityCSHistory();
            }
            else
            {
                System.out.println("!!!! GenericModelDataWrapper: global info element exists (in DomainModel), but has type " + gie.getClass().toString());
                return null;                
            }
        }
        else
        {
            try
            {
                // A null global is only logged, and the cast of null then returns null; a global
                // of another type would throw ClassCastException, which the catch below turns into
                // null.
                Object global = _rah.getGlobal("activityCSHistory");
                if(global == null)
                {
                    System.out.println("!!!! GenericModelDataWrapper: global info element does not exist (in RuleActionHandler) !!!!" );
                }
                return (ActivityCSHistory)global;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                System.out.println("!!!! GenericModelDataWrapper: exception when retrieving global info element from RuleActionHandler !!!!");
                return null;
            }
        }
    }

    
    /**
     * Gets the <code>ModelElement</code> corresponding to
     * the given Identifier from the appropriate source.
     * 
     * @param id the Identifier
     * @return ModelElement the element
     * @see BoeingAuroraInterface#getElement
     */
    public ModelElement getElement(Identifier id)
    {
        if(_baInterface != null)
        {
            return _baInterface.getElement(id);
        }
        else if(_domainModel != null)
        {
            return _domainModel.getModelElement(id);
        }
        else
        {
            try
            {
                return _rah.getElement(id);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
    }
    
    
    /** Gets the value of the property from the appropriate
     * model element.
     * 
     * @param id the Identifier of the element
     * @param propName the name of the property
     * @return the value of the property
     */
    public Object getProperty(Identifier id, String propName)
    {
        if(_baInterface != null)
        {
            return _baInterface.getProperty(id, propName);
        }
        else if(_domainModel != null)
        {
            // This goes through getElement, which takes the domain model branch because no
            // interface is set here.
            ModelElement elem = getElement(id);
            if(elem != null)
            {
                return elem.getProperty(propName);
            }
            else
                return null;
        }
        else
        {
            try
            {
                return _rah.getPropertyValueSingle(id, propName);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Gets a list of all the activity instances.
     * 
     * @return List, of Identifiers for all activity instances
     */
    public List<Identifier> getAllActivityInstances()
    {
        if(_baInterface != null)
        {
            return _baInterface.getAllActivityInstances();
        }
        else if(_domainModel != null)
        {
            // The domain model hands back elements, so they are reduced to their identifiers to
            // match what the other two sources return.
            List<ModelElement> actList = _domainModel.getElementsOfType("activity");
            List<Identifier> idList = new ArrayList<Identifier>();
            for(ModelElement elem : actList)
            {
                idList.add(elem.getId());
            }
            return idList;
        }
        else
        {
            try
            {
                // Failures from the handler yield null rather than an empty list, so callers must
                // check for null.
                return _rah.getActivityInstances();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Gets the flow corresponding to the given line number and control station.
     * 
     * @param controlStation the control station number to match
     * @param lineNumber the line number to match
     * @return BoeingFlow
     */
    public BoeingFlow getFlow(String controlStation, String lineNumber)
    {
      // When the interface finds no matching flow, null is returned; the search below serves only
      // the domain model and the rule action handler.
      if(_baInterface != null)
      {
        List<BoeingFlow> flows = _baInterface.getMatchingFlows(controlStation, lineNumber);
        // Where several flows match, the first one the interface returns wins.
        if(flows.size() >= 1)
          return flows.get(0);
        return null;
      }

      List<ModelElement> flowElementList = null;

      if(_domainModel != null)
      {
        flowElementList = _domainModel.getElementsOfType("flow");
      }
      else
      {
        // This branch is not wrapped in try/catch, unlike the other handler calls in this class.
        flowElementList = _rah.getObjectModel().getElementsOfType("flow");
      }      
      // Only the control station is used to pick a flow here; the line number only matters on the
      // interface path.
      return ElementUtilities.findFlow(controlStation, flowElementList);
    }

    
    /**
     * Gets the Activity for the given ID from the object model.
     * 
     * @param id the Identifier corresponding to an Activity
     * @return the activity
     */
    public Activity getActivity(Identifier id)
    {
        if(_baInterface != null)
        {
            return _baInterface.getActivity(id);
        }
        else if(_domainModel != null)
        {
            ModelElement elem = _domainModel.getModelElement(id);
            // A plain Activity that is not a BoeingActivity is rejected on this path, while the
            // handler path below still returns it.
            if (elem instanceof BoeingActivity)
            {
            	return (BoeingActivity)elem;
            }
            else
            {
            	System.err.println("Error: GenericModelDataWrapper.getActivity: DomainModel return an Activity instead of a BoeingActivity.");
            	return null;
            }
        }
        else
        {
            try
            {
                ModelElement elem = _rah.getElement(id);
                if (elem instanceof BoeingActivity)
                {
                  return (BoeingActivity)elem;
                }
                else
                {
                	System.err.println("Error: GenericModelDataWrapper.getActivity: DomainModel return an Activity instead of a BoeingActivity.");
                	// If elem is not an Activity at all, this cast throws and the catch returns
                	// null.
                	return (Activity)elem;
                }              
              
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }        
    }

    /**
     * Caches the BoeingAuroraInterface
     */
    BoeingAuroraInterface _baInterface;
    
    /**
     * Caches the DomainModel.
     */
    DomainModel _domainModel;
    
    /**
     * Caches the RuleActionHandler.
     */
    SchedulingRuleActionHandler _rah;
}
