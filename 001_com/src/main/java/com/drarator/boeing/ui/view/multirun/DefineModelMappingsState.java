/*
 * Holds the model-mapping settings shared by the multirun panels and reports changes through
 * PropertyChangeSupport under four property names. It keeps the definition mode, the chosen folder
 * and an ordered list of model-to-file mappings. It also derives the set of models used by the
 * selected steps from a SelectedStepsState it listens to. Steps passed to notifyStepsChanged also
 * report their MODEL changes to it, and every event it receives recomputes that set. Only mode,
 * folder and mappings are externalized, so a deserialized instance needs setSelectedStepsState
 * before any method that reads selected steps.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DefineModelMappingsState implements PropertyChangeListener, Externalizable
{
    private static final long serialVersionUID = 1L;

    enum DefinitionMode
    {
        SPECIFY_MODEL_FILE_PAIRS, SPECIFY_FOLDER
    }

    /**
     * Pairs one model name with its file source; a null file info means no file is mapped.
     * writeExternal and readExternal must keep the same field order.
     */
    static class ModelMapping implements Externalizable
    {
        private static final long serialVersionUID = 1L;

        private String _model;
        private Pair<SelectedPreferences.IoStrategy, String> _fileInfo;

        /**
         * Externalizable deserialization needs this public no-arg constructor; readExternal then
         * fills the fields.
         */
        public ModelMapping()
        {
        }

        ModelMapping(String model, Pair<SelectedPreferences.IoStrategy, String> fileInfo)
        {
            _model = model;
            _fileInfo = fileInfo;
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_model);
            out.writeObject(_fileInfo);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _model = (String)in.readObject();
            _fileInfo = (Pair<SelectedPreferences.IoStrategy, String>)in.readObject();
        }

        String getModel()
        {
            return _model;
        }

        void setModel(String model)
        {
            _model = model;
        }

        Pair<SelectedPreferences.IoStrategy, String> getFileInfo()
        {
            return _fileInfo;
        }

        void setFileInfo(Pair<SelectedPreferences.IoStrategy, String> fileInfo)
        {
            _fileInfo = fileInfo;
        }
    }

    /**
     * The panel subscribes to DEFINITION_MODE by name; the folder card receives all four and
     * switches on these exact strings.
     */
    static final String DEFINITION_MODE_PROPERTY = "DEFINITION_MODE";
    static final String FOLDER_PROPERTY = "FOLDER";
    static final String MODEL_MAPPINGS_PROPERTY = "MODEL_MAPPINGS";
    static final String MODELS_FOR_SELECTED_STEPS_PROPERTY = "MODELS_FOR_SELECTED_STEPS";

    private SelectedStepsState _selectedStepsState;

    private DefinitionMode _definitionMode = DefinitionMode.SPECIFY_MODEL_FILE_PAIRS;
    private List<ModelMapping> _modelMappings = Lists.newArrayList();
    private File _folder;
    /**
     * The same set instance is cleared and refilled, never replaced, so a reference from
     * getModelsForSelectedSteps stays current.
     */
    private Set<String> _modelsForSelectedSteps = Sets.newHashSet();

    private PropertyChangeSupport _propertyChangeSupport;

    /**
     * Used by deserialization; _selectedStepsState stays null until setSelectedStepsState is
     * called.
     */
    @SuppressWarnings("UnusedDeclaration")
    public DefineModelMappingsState()
    {
        _propertyChangeSupport = new PropertyChangeSupport(this);
    }

    DefineModelMappingsState(SelectedStepsState selectedStepsState)
    {
        // Runs first so the change support exists before setSelectedStepsState fires its first
        // event.
        this();
        setSelectedStepsState(selectedStepsState);
    }

    /**
     * Any event from the selected-steps state or from a step's MODEL property triggers a full
     * recompute, whatever the property name.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        refreshModelsForSelectedSteps();
    }

    /**
     * The derived model set is not written; it is rebuilt from the selected steps once
     * setSelectedStepsState is called.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_definitionMode);
        out.writeObject(_folder);
        out.writeObject(_modelMappings);
    }

    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Fields are assigned directly, so no change events fire on read.
        _definitionMode = (DefinitionMode)in.readObject();
        _folder = (File)in.readObject();
        _modelMappings = (List<ModelMapping>)in.readObject();
    }

    /**
     * Goes through the setters so listeners on this instance are notified. The mappings are copied
     * into this instance's own list, but the ModelMapping objects themselves are shared with the
     * source.
     */
    void copyFrom(DefineModelMappingsState defineModelMappingsState)
    {
        setDefinitionMode(defineModelMappingsState.getDefinitionMode());
        setFolder(defineModelMappingsState.getFolder());
        setModelMappings(defineModelMappingsState.getModelMappings());
    }

    /**
     * Recomputes the derived set before subscribing, so the first result does not wait for a
     * change event.
     */
    void setSelectedStepsState(SelectedStepsState selectedStepsState)
    {
        _selectedStepsState = selectedStepsState;
        refreshModelsForSelectedSteps();
        _selectedStepsState.addPropertyChangeListener(this);
    }

    void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    void notifyStepsChanged(List<FiringOrderStep> newSteps)
    {
        for (FiringOrderStep step : newSteps)
            step.addPropertyChangeListener("MODEL", this);
        refreshModelsForSelectedSteps();
    }

    DefinitionMode getDefinitionMode()
    {
        return _definitionMode;
    }

    void setDefinitionMode(DefinitionMode definitionMode)
    {
        DefinitionMode oldDefinitionMode = _definitionMode;
        _definitionMode = definitionMode;
        _propertyChangeSupport.firePropertyChange(DEFINITION_MODE_PROPERTY, oldDefinitionMode, _definitionMode);
    }

    /**
     * Returns the live list; changes made through it fire no event, unlike addModelMapping and
     * clearModelMappings.
     */
    List<ModelMapping> getModelMappings()
    {
        return _modelMappings;
    }

    private void setModelMappings(final List<ModelMapping> modelMappings)
    {
        changeModelMappings(new Runnable()
        {
            public void run()
            {
                _modelMappings.clear();
                _modelMappings.addAll(modelMappings);
            }
        });
    }

    void addModelMapping(final ModelMapping modelMapping)
    {
        changeModelMappings(new Runnable()
        {
            public void run()
            {
                _modelMappings.add(modelMapping);
            }
        });
    }

    void clearModelMappings()
    {
        changeModelMappings(new Runnable()
        {
            public void run()
            {
                _modelMappings.clear();
            }
        });
    }

    /**
     * The snapshot is required because the list is mutated in place. Passing the same list as old
     * and new values would make them equal, and PropertyChangeSupport does not fire for equal
     * values. Even with the copy, an unchanged list fires nothing: clearing an already empty list
     * compares [] with [].
     */
    private void changeModelMappings(Runnable changeFn)
    {
        List<ModelMapping> oldModelMappings = Lists.newArrayList(_modelMappings);
        changeFn.run();
        _propertyChangeSupport.firePropertyChange(MODEL_MAPPINGS_PROPERTY, oldModelMappings, _modelMappings);
    }

    File getFolder()
    {
        return _folder;
    }

    void setFolder(File folder)
    {
        File oldFolder = _folder;
        _folder = folder;
        _propertyChangeSupport.firePropertyChange(FOLDER_PROPERTY, oldFolder, _folder);
    }

    Set<String> getModelsForSelectedSteps()
    {
        return _modelsForSelectedSteps;
    }

    /**
     * Steps without a model are skipped. A model counts as unmapped when it has no entry or its
     * entry's file info is null; for example, steps using A and B with only A mapped give {B}.
     */
    Set<String> getModelsWithNoMapping()
    {
        Set<String> modelsWithNoMapping = Sets.newHashSet();
        Map<String, Pair<SelectedPreferences.IoStrategy, String>> modelMappings = getModelMappingsAsMap();
        for (FiringOrderStep firingOrderStep : _selectedStepsState.getSelectedSteps())
        {
            String model = firingOrderStep.getModel();
            if (model != null && modelMappings.get(model) == null)
                modelsWithNoMapping.add(model);
        }
        return modelsWithNoMapping;
    }

    /**
     * A model with several entries keeps the file info of the last one in list order.
     */
    Map<String, Pair<SelectedPreferences.IoStrategy, String>> getModelMappingsAsMap()
    {
        Map<String, Pair<SelectedPreferences.IoStrategy, String>> mappings = new HashMap<>();
        for (ModelMapping mapping : _modelMappings)
            mappings.put(mapping._model, mapping._fileInfo);
        return mappings;
    }

    /**
     * Unlike getModelsWithNoMapping, a step with a null model adds null to the set. The event
     * fires only when the refilled set differs from the snapshot.
     */
    private void refreshModelsForSelectedSteps()
    {
        Set<String> oldModelsForSelectedSteps = Sets.newHashSet(_modelsForSelectedSteps);
        _modelsForSelectedSteps.clear();
        for (FiringOrderStep firingOrderStep : _selectedStepsState.getSelectedSteps())
        {
            _modelsForSelectedSteps.add(firingOrderStep.getModel());
        }
        _propertyChangeSupport.firePropertyChange(MODELS_FOR_SELECTED_STEPS_PROPERTY, oldModelsForSelectedSteps, _modelsForSelectedSteps);
    }
}
