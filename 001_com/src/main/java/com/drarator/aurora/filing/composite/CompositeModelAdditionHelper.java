package com.drarator.aurora.filing.composite;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.cmpimport.CmpBasisFileLoader;
import com.drarator.boeing.analysis.comparison.cmpimport.CreationCoordinator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Imports one model at a time into the composite, accumulating created elements across imports so
 * they can reach the GUI in a single batch.
 */
public class CompositeModelAdditionHelper extends CmpBasisFileLoader
{
	public static final String TRIGGER_MSG = "AddToComposite";
    /**
     * Shared across every coordinator built by this helper; per-type lists of elements created
     * across all imports since the last reset.
     */
    Map<String, List<ModelElement>> _compositeGuiCreationMap = new HashMap<String, List<ModelElement>>();
    /**
     * Running total of created elements reported by the coordinators, sent with the final batch.
     */
    int _totCreated = 0;

	public CompositeModelAdditionHelper(DomainModel primaryModel, Dispatcher dispatcher)
	{
		super(primaryModel, dispatcher, TRIGGER_MSG);
	}

	//--------------------------------------------------------------------------
	// FUNC: reset
	//--------------------------------------------------------------------------
	/**
	 *  Public function
	 *  <p>
	 *  Clears the accumulated composite creation map and created-element count.
	 */
	public void reset()
	{
		_compositeGuiCreationMap.clear();
        _totCreated = 0;
	}

    public CompositeCreationCoordinator getCreationCoordinator()
    {
        // The cast holds because createCreationCoordinator here always returns a
        // CompositeCreationCoordinator; a subclass overriding it must keep that type.
        return (CompositeCreationCoordinator) createCreationCoordinator();
    }
		
	//--------------------------------------------------------------------------
	// FUNC: importModelContent
	//--------------------------------------------------------------------------
	/**
	 *  Public function
	 *  <p>
	 *  Imports the model content into the secondary domain model, then creates
	 *  the selected elements in the real (composite) domain model.
	 *  This function also allows for translating properties of Activities from
	 *  the imported model to the composite model using the provided
	 *  {@code postGen} parameter.
	 *  <p>
	 *  @param	loadMethod File strategy for loading the activity
	 *  @param	postImportAction Optional postImportAction passed to importModelContentToSecondary
     *  @param postGen Optional post-generation action
	 *
	 *  @see	{@link #deriveLoadMethod}
	 *  @see	{@link #importModelContentToSecondary}
	 *  @see	{@link #getAllActivityInstancesForIncoming()}
   *  @see {@link #createElementsFromSelectedBasis(List)}
	 */
	public void importModelContent(SecondaryDomainModelManager.DomainLoadMethod loadMethod,
	        CompositeModelBuilder.PostSingleImportAction postImportAction,
	        CompositeModelBuilder.PostGenerationAction postGen)
	{
		// On a failed import nothing is created and postGen is not called.
		boolean success = importModelContentToSecondary(loadMethod, postImportAction);
	    if (!success) {
	        return;
	    }

        // Create an instance of the activities on the secondary import namespace
        // from the original schedule and add them (and their translated properties)
        // to the composite schedule
        List<Identifier> iids = getAllActivityInstancesForIncoming();
        Map<String, List<ModelElement>> createdEls = createElementsFromSelectedBasis(iids);

        if (postGen != null)
        {
            postGen.performPostGenerationAction((SchedulingDomainModel) getRealDomainModel(), getSecondaryDomainModel(), createdEls);
        }
		
	}

    // Create an instance of the activities on the secondary import namespace
    // from the original schedule and add them (and their translated properties)
    // to the composite schedule
    public Map<String, List<ModelElement>> createElementsFromSelectedBasis(List<Identifier> activitiesToCreate)
    {
        // get the map to translate the basis namespace to the real namespace
        HashMap<Identifier, Identifier> oldIdToNewIdTranslationMap = buildOldIdToNewIdTranslationMap();

        // call the shared routine to handle the creation logic
        CreationCoordinator creator = createCreationCoordinator();
        // Elements are created in the real model from the secondary model, with identifiers
        // remapped through the translation map.
        Map<String, List<ModelElement>> createdEls = creator.create(getSecondaryDomainModel(), getRealDomainModel(), activitiesToCreate, oldIdToNewIdTranslationMap);
        return createdEls;
    }

    protected CreationCoordinator createCreationCoordinator()
    {
        // Each call returns a new coordinator, but all of them share the helper's accumulation map
        // and count.
        return new CompositeCreationCoordinator(false);
    }

    //--------------------------------------------------------------------------
    // FUNC: getMatchingLogic
    //--------------------------------------------------------------------------
    /**
     *  Returns the logic used to match entities during the add to composite import.
     */
    protected CmpBasisFileLoader.TypeMatchInfo[] getMatchingLogic()
    {
        // Specify how instances of given "types" should be matched to existing
        // elements.  This provides a 'type name' as well
        // as an attribute name that should be used to match the elements.
        CmpBasisFileLoader.TypeMatchInfo[] matchingLogic =
        {
                new CmpBasisFileLoader.TypeMatchInfo("resource", "name", true),
                new CmpBasisFileLoader.TypeMatchInfo("resource_set", "name", false),
                new CmpBasisFileLoader.TypeMatchInfo("calendar", "name", false),
                new CmpBasisFileLoader.TypeMatchInfo("holiday_set", "name", false),
        };
        return matchingLogic;
    }


    public class CompositeCreationCoordinator extends CreationCoordinator
    {

        protected CompositeCreationCoordinator(boolean checkMultishipSwitch)
        {
            super(checkMultishipSwitch);
        }

        // We want to batch send all new elements to the GUI, since the lag-time
        // is huge otherwise.  Note that the assumption here is that this is a "Composite"
        // model being loaded.
        @Override
        protected void sendNewElementsToGui(int numCreated)
        {
            // Overrides the immediate per-import GUI send: elements are only accumulated here and
            // are sent later by sendAllElementsToGui.
            _totCreated += numCreated;
            addElementsToCompositeCreationMap();
        }

        protected void addElementsToCompositeCreationMap()
        {
            // Merges this coordinator's per-type lists into the shared map, creating a list for a
            // type on its first appearance.
            for (String type : _guiCreationMap.keySet())
            {
                List<ModelElement> listForType = _compositeGuiCreationMap.get(type);
                if (listForType == null)
                {
                    listForType = new LinkedList<ModelElement>();
                    _compositeGuiCreationMap.put(type, listForType);
                }

                // OK, now add the new stuff
                List<ModelElement> newElList = _guiCreationMap.get(type);
                if (newElList != listForType)
                {
                    listForType.addAll(newElList);
                }
            }
        }

        public void sendAllElementsToGui()
        {
            // Points the base map at the accumulated map so the base send delivers every element
            // from all imports at once with the running total.
            _guiCreationMap = _compositeGuiCreationMap;
            super.sendNewElementsToGui(_totCreated);
        }

        // Make a note of the resulting element in the composite gui creation map
        @Override
        public void addElementsToCreationMap(String type, Collection<ModelElement> els)
        {
            // Set this here so that we don't have to always load it every time this gets called
            _guiCreationMap = _compositeGuiCreationMap;
            super.addElementsToCreationMap(type, els);
        }
    }


}
