package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Maintains the list of Labels to be displayed. It contains the methods to access
 * the labels, and maintains a list of listeners who will be notified of
 * changes to the labels
 */
public class LabelManager extends HibernateRoot implements Externalizable {
  private static final long serialVersionUID = 4962534722087445657L;
  private final List<LabelChangeListener> _listeners = new ArrayList<LabelChangeListener>();
  private final PlotLabelFunctionModel _functionModel;
  private LinkedList<LabelConfiguration> _labels = new LinkedList<LabelConfiguration>();
  private LinkedList<LabelConfiguration> _cancelLabels;
  private LabelConfiguration _selected;
  private LabelConfiguration _cancelSelected;
  private PlotLabelFunction _tooltipFn;
  private PlotLabelFunction _cancelTooltipFn;
  private Object _tooltipFnRep;
  private String _name;
  private String _userName;

  /** Construct a new, empty LabelManager. */
  public LabelManager ()
  {
    _functionModel = PlotLabelFunctionModel.getModel();
  }

  /**
   * Copy constructor: each label is deep-copied and re-parented to this manager, while listeners
   * and the selection are not carried over.
   */
  public LabelManager(LabelManager model)
  {
    this();
    _name = model._name;
    _userName = model._userName;
    for (LabelConfiguration label : model._labels) {
      LabelConfiguration copy = new LabelConfiguration(label);
      copy._manager = this;
      _labels.add(copy);
    }
    _tooltipFn = model._tooltipFn;
    _tooltipFnRep = model._tooltipFnRep;
  }

  public List<LabelConfiguration> getLabels() {
    return _labels;
  }

  private void setLabels(List<LabelConfiguration> labels) {
    //keep linked list semantics.
    _labels = new LinkedList<LabelConfiguration>(labels);
  }

  public LabelConfiguration getSelected(){
    return _selected;
  }

  /**
   * Moving the selected label to the end of the list makes it paint last, so it appears above any
   * labels it overlaps.
   */
  public void setSelected(LabelConfiguration l){
    _selected = l;
    //Change order of labels so selected is last
    if(l != null) {
      _labels.remove(l);
      _labels.addLast(l);
    }
    for(LabelChangeListener listener : _listeners){
      listener.labelSelected(l);
    }
  }

  public boolean isSelected(LabelConfiguration l){
    if(l == _selected) return true;
    return false;
  }
  
  /** Add a new label configuration to the plot, and notify listeners */
  public void addLabel(LabelConfiguration label){
    // A newly added label becomes the selection, but unlike setSelected it is not moved; it is
    // already last.
    _labels.add(label);
    _selected = label;
    for(LabelChangeListener listener : _listeners){
      listener.labelAdded(label);
      listener.labelSelected(label);
    }
  }
  
  /** Remove a label configuration from the plot, and notify listeners. */
  public void removeLabel(LabelConfiguration label){
    _labels.remove(label);
    for(LabelChangeListener listener : _listeners){
      listener.labelRemoved(label);
      // Listeners are told the selection was cleared; the selected field itself is cleared after
      // all listeners are notified.
      if(label == _selected){
        listener.labelSelected(null);
      }
    }
    if(label == _selected) _selected = null;
  }
  
  /** Remove all labels from the plot, and notify listeners */
  public void clearLabels(){
    _labels.clear();
    _selected = null;
    for(LabelChangeListener listener : _listeners){
      listener.labelRemoved(null);
      listener.labelSelected(null);
    }
  }
  
  /** Add a listener to be notified when changes to labels are made */
  public void addLabelChangeListener(LabelChangeListener listener){
    _listeners.add(listener);
    //Initialize listener settings
    for(LabelConfiguration label : _labels){
      listener.labelAdded(label);
    }
    listener.labelSelected(getSelected());
  }

  /** Remove a listener */
  public void removeLabelChangeListener(LabelChangeListener listener){
    _listeners.remove(listener);
  }

  public void sendLabelChanged(LabelConfiguration label) {
    for(LabelChangeListener listener : _listeners){
      // Sends a one-element list holding only the changed label.
      listener.labelsChanged(Arrays.asList(label));
    }
  }

  public PlotLabelFunctionModel getFunctionModel() {
    return _functionModel;
  }

  public PlotLabelFunction getTooltipFn() {
    return _tooltipFn;
  }

  public void setTooltipFn(PlotLabelFunction fn) {
    _tooltipFn = fn;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getUserName() {
    return _userName;
  }

  public void setUserName(String username) {
    _userName = username;
  }

  /**
   * Establish if the given property affects the display of labels, and thus if
   * labels must be resolved again.
   * @param propertyName - property to check
   * @return true if the property is used by one of the label functions.
   */
  public boolean propertyAffectsLabels(String propertyName){
    for(LabelConfiguration label : _labels){
      try{
        for(PlotLabelFunction function : label.getFunctions()){
          if(function != null && function.functionAppliesTo(propertyName)){
            return true;
          }
        }
      }catch(FunctionException ex){
        /* Fail silently */
      }
    }
    return false;
  }

  /** Set the cancel point to hold the label information */
  void setCancelPoint(){
    _cancelLabels = new LinkedList<LabelConfiguration>();
    _cancelSelected = null;
    for(LabelConfiguration label : _labels){
      LabelConfiguration copy = new LabelConfiguration(label);
      // The cancel copy of the selected label is saved so the selection can be restored together
      // with the labels.
      if(isSelected(label)) _cancelSelected = copy;
      _cancelLabels.add(copy);
    }
    _cancelTooltipFn = _tooltipFn;
  }

  /** Go back to the saved point */
  void gotoCancelPoint(){
    assert(_cancelLabels != null);
    // The snapshot list itself becomes the live list, so a cancel point can be used only once;
    // setCancelPoint must be called again first.
    _labels = _cancelLabels;
    _cancelLabels = null;
    _selected = _cancelSelected;
    _cancelSelected = null;
    _tooltipFn = _cancelTooltipFn;
    _cancelTooltipFn = null;
    for(LabelChangeListener listener : _listeners){
      listener.labelsChanged(_labels);
      listener.labelSelected(_selected);
    }
  }

  /** Notify labelChange listeners that the label changes have been finalized */
  void finalizeChanges(){
    for(LabelChangeListener listener : _listeners){
      listener.completeLabelChanges();
    }
  }

  /**
   * Transfer the listeners associated with this model to another, in case this
   * model is being replaced.
   * Listener list will be empty after this call.
   * @param newManager - manager receiving the listeners
   */
  public void transferLabelChangeListeners(LabelManager newManager){
    for(LabelChangeListener listener : _listeners){
      // Adding each listener also replays the new manager's labels and selection to it.
      newManager.addLabelChangeListener(listener);
    }
    _listeners.clear();
  }

  private void setTooltipFnRepresentative(Object representative)
  {
    _tooltipFn = null;
    _tooltipFnRep = representative;
    // The tooltip is stored either as a function object or as a function name, which is looked up
    // in the function model; if the lookup fails the tooltip stays null while the stored value is
    // kept.
    if (representative instanceof PlotLabelFunction)
      _tooltipFn = (PlotLabelFunction) representative;
    else {
      try {
        if (_functionModel != null) {
          _tooltipFn = _functionModel.lookupFunction((String) representative);
        }
      }
      catch (FunctionException ex) {
        ex.printStackTrace();
      }
    }
  }

  // custom and user attribute functions are stored as objects, others by function name
  private Object getTooltipFnRepresentative()
  {
    if (_tooltipFn != null) {
      // These two function types carry their own state, so they are written as objects; other
      // functions are written by name only.
      if (_tooltipFn instanceof CustomLabelFunction || _tooltipFn instanceof UserAttributeLabelFunction) return _tooltipFn;
      else return _tooltipFn.getFunctionName();
    }
    else return _tooltipFnRep;
  }


  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeObject(_name);
    out.writeObject(_userName);
    // The field order here must match the read order in readExternal.
    out.writeObject(_labels);
    out.writeObject(getTooltipFnRepresentative());
  }

  @SuppressWarnings("unchecked")
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    _name = (String) in.readObject();
    _userName = (String) in.readObject();
    _labels = (LinkedList<LabelConfiguration>) in.readObject();
    // An older or empty stream may hold a null list, so an empty list is used instead.
    if (_labels == null) _labels = new LinkedList<LabelConfiguration>();
    setTooltipFnRepresentative(in.readObject());
  }
}
