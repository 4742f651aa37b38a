/*
 * Scheduling version of the domain model: it supplies a SchedulingObjectModel, a pair of curators
 * and a reconstitution helper, and gives typed access to the main element kinds.
 * initializeSubsystem registers this model with the UniqueIdManager and builds the helper.
 * updateLoad and sendDataDump both use that helper, so initializeSubsystem must run before either
 * of them. After each load, updateLoad makes sure the object model is the scheduling subtype,
 * points both curators at it, and then reconstitutes the model.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.curator.AppModelCurator;
import com.drarator.aurora.model.curator.ModelCurator;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.UniqueIdManager;
import com.drarator.aurora.util.ConfigObject;

import java.util.List;

/**
 * Represents a specific, domain-understanding model for the Scheduling 
 * Engine
 */
public class SchedulingDomainModel extends DomainModel {

    static final long serialVersionUID = 8429320947620106259L;
    
    /**
     * Assigned only in initializeSubsystem, so it stays null until that method has run.
     */
    protected DomainModelReconstitutionHelper _reconstitutionHelper;
    

    public SchedulingDomainModel() {
        super();
    }


    @Override
    public void initializeSubsystem(ConfigObject config, Dispatcher dispatcher) {
        super.initializeSubsystem(config, dispatcher);
        
        // tell the unique id manager which model to go by
        UniqueIdManager.getUniqueIdManager().setDataModel(this);
        
        // The default factory ignores the dispatcher and passes only this model and the config to
        // the helper.
        _reconstitutionHelper = createReconstitutionHelper(dispatcher, config);
    }
    
    
    /**
     * Overridable hook so that subclasses can supply their own helper.
     */
    protected DomainModelReconstitutionHelper createReconstitutionHelper(Dispatcher dispatcher, ConfigObject config) {
        return new DomainModelReconstitutionHelper(this, config);
    }
    
    
    public DomainModelReconstitutionHelper getReconstitutionHelper() {
        return _reconstitutionHelper;
    }
    
    @Override
    protected void makeObjectModel() {
        _objectModel = new SchedulingObjectModel();
    }


    @Override
    protected void makeCurator(ObjectModel curatedModel, ConfigObject config) {
        // The main curator gets a FileActivityManager. The app curator is built from the main
        // curator and gets a DBFileActivityManager, so _curator must be assigned before
        // createAppModelCurator is called.
        _curator = createModelCurator(curatedModel, config);
        _curator.setActivityManager(new FileActivityManager());
        
        _appCurator = createAppModelCurator(_curator, curatedModel, config);
        _appCurator.setActivityManager(new DBFileActivityManager());
    } 


    protected ModelCurator createModelCurator(ObjectModel curatedModel, ConfigObject config) {
        return new SchedulingModelCurator(curatedModel, config);
    }

    
    protected ModelCurator createAppModelCurator(ModelCurator modelCurator, ObjectModel curatedModel, ConfigObject config) {
        return new AppModelCurator(modelCurator, curatedModel, config); 
    }
    
    
    public List<Activity> getActivities() {
        // Each getter asks the object model for the elements stored under a type key. The element
        // type comes only from the generic parameter and is not checked here.
        return _objectModel.<Activity>getElementsOfType("activity");
    }

    public List<SchedulingCalendar> getCalendars() {
        return _objectModel.<SchedulingCalendar>getElementsOfType("calendar");
    }

    public List<Resource> getResources() {
        return _objectModel.<Resource>getElementsOfType("resource");
    }

    public List<Flow> getFlows() {
        return _objectModel.<Flow>getElementsOfType("flow");
    }
    
    public List<Constraint> getConstraints() {
        return _objectModel.<Constraint>getElementsOfType("constraint");
    }

    
    protected void verifyObjectModelType() {
        // A plain ObjectModel, for example one produced by a load, is rebuilt from its elements as
        // a SchedulingObjectModel. A model that is already the scheduling subtype is left
        // unchanged.
        if (!(_objectModel instanceof SchedulingObjectModel)) {
            SchedulingObjectModel temp = new SchedulingObjectModel(_objectModel);
            _objectModel = temp;
        }
    }


    @Override
    protected void updateLoad(boolean isDatabaseLoad) {
        // This must come first because it may replace _objectModel. The curators are then rebound
        // to the current instance so they do not keep the old one.
        verifyObjectModelType();
        _objectModel.completeLoad();
        _curator.setCuratedModel(_objectModel);
        _appCurator.setCuratedModel(_objectModel);
        
        _reconstitutionHelper.reconstituteModel(isDatabaseLoad, false, null);
    }
    
    
    @Override
    public void sendDataDump(String target, Object supplementalDumpInfo) {
        // Delegates the dump entirely to the reconstitution helper.
        _reconstitutionHelper.sendModelToGui(target, supplementalDumpInfo);
    }

} // end SchedulingDomainModel class
