/*
 * Abstract ModelElement base whose property map must be an InheritablePropertyMap. Parent,
 * children, instance flag and child counter are all reached through typed methods on that map
 * rather than string-keyed lookups. getProperties casts the stored map, so any map installed on a
 * subclass must be an InheritablePropertyMap or every accessor here throws ClassCastException.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.InheritablePropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public abstract class Inheritable extends ModelElement {

  static final long serialVersionUID = 9186944949915306497L;

  public Inheritable() {
  }

  @Override
  protected PropertyMap createPropertyMap() {
    return (new InheritablePropertyMap());
  }

  @Override
  protected boolean isCorrectType(PropertyMap properties) {
    return (properties instanceof InheritablePropertyMap);
  }

  @Override
  public InheritablePropertyMap getProperties() {
    // The narrowed return type lets the accessors below call the map's typed methods directly.
    return (InheritablePropertyMap)_properties;
  }

  @Override
  protected void addProperties() {
    // Registers no extra named entries; inheritance data is reached only through the typed map
    // methods.
    super.addProperties();
  }

  public Inheritable(boolean createProperties) {
    super(createProperties);
  }

  public Inheritable(Identifier id) {
    super(id);
  }

  public Inheritable(Identifier id, ObjectModel om) {
    super(id, om);
  }

  public Inheritable(Identifier id, PropertyMap propMap) {
    super(id, propMap);
  }

  public Identifier getParent() {
    return getProperties().getParent();
  }

  public void setParent(Identifier id) {
    getProperties().setParent(id);
  }

  public List<Identifier> getChildren() {
    return getProperties().getChildren();
  }

  public void setChildren(List<Identifier> children) {
    getProperties().setChildren(children);
  }

  public Boolean getIsInstance() {
    return getProperties().getIsInstance();
  }

  public void setIsInstance(Boolean val) {
    getProperties().setIsInstance(val);
  }

  public Integer getChildCounter() {
    return getProperties().getChildCounter();
  }

  public void setChildCounter(Integer counter) {
    getProperties().setChildCounter(counter);
  }

}
