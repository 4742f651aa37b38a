/*
 * Keeps a registry that maps each element type to a directory of user-defined attributes, each
 * with a name, a persistence flag, allowed values and a restrict flag. updateAttributeInfo merges
 * another registry of attributes in use into this one. It drops transient attributes that are no
 * longer used and adds the names it has not seen yet. Each of the three levels writes itself
 * through Externalizable. The outer registry and the directory copy their maps through
 * MasterCloner, and the info class copies its own fields.
 */
package com.drarator.aurora.model.elements.properties;

import com.google.common.base.Joiner;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAttributesByType implements Externalizable, Cloneable {
  private static final long serialVersionUID = -7584800900531332983L;

  /**
   * Maps attribute name to its info for one element type.
   */
  public static class UserAttributeDirectory implements Externalizable {
    private static final long serialVersionUID = -7584800900531332984L;
    Map<String, UserAttributeInfo> _userAttributes = new HashMap<>();

    public String toString() {
      return Joiner.on("; ").join(_userAttributes.values());
    }

    public UserAttributeInfo getDetailsForAttribute(String attribute) {
      return _userAttributes.get(attribute);
    }

    /**
     * Returns the map's live key set, not a copy, so removing a name from it also removes the
     * entry.
     */
    public Set<String> getAttributeNames() {
      return _userAttributes.keySet();
    }

    /**
     * Builds a new set, so callers can change it without affecting the directory.
     */
    public Set<String> getPersistentAttributeNames() {
      Set<String> persistentAttributes = new HashSet<>(_userAttributes.size());
      for (Map.Entry<String, UserAttributeInfo> entry : _userAttributes.entrySet()) {
        if (entry.getValue().isPersistent()) persistentAttributes.add(entry.getKey());
      }
      return persistentAttributes;
    }

    public void updateAttribute(UserAttributeInfo attributeInfo) {
      _userAttributes.put(attributeInfo._attributeName, attributeInfo);
    }

    public void removeAttribute(String attribute) {
      _userAttributes.remove(attribute);
    }

    /**
     * Creates a transient entry with an empty value list and replaces any entry already held under
     * that name.
     */
    public UserAttributeInfo addAttribute(String attribute) {
      UserAttributeInfo newAttribute = new UserAttributeInfo(attribute);
      _userAttributes.put(attribute, newAttribute);
      return newAttribute;
    }

    public void addAttribute(UserAttributeInfo attribute) {
      _userAttributes.put(attribute.getAttributeName(), attribute);
    }

    public Map<String, UserAttributeInfo> getUserAttributes() {
      return _userAttributes;
    }

    public void setUserAttributes(Map<String, UserAttributeInfo> userAttributes) {
      _userAttributes = userAttributes;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
      out.writeObject(_userAttributes);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      _userAttributes = (Map<String, UserAttributeInfo>) in.readObject();
    }

    /**
     * The copy gets its own map through MasterCloner instead of sharing this one.
     */
    public UserAttributeDirectory clone() {
      UserAttributeDirectory copy = new UserAttributeDirectory();
      copy._userAttributes = MasterCloner.clone(_userAttributes);
      return copy;
    }
  };


  public static class UserAttributeInfo implements Externalizable {
    private static final long serialVersionUID = -7584800900531332985L;
    protected String _attributeName;
    protected boolean _persistent;
    /**
     * Starts as an empty list because readExternal and clone add into it instead of assigning it.
     */
    protected List<String> _supportedValues = new ArrayList<>();
    protected boolean _restrictToSupported = false;

    public UserAttributeInfo() {
    }

    public UserAttributeInfo(String attribute) {
      this._attributeName = attribute;
      this._persistent = false;
    }

    @Override
    public String toString() {
      return _attributeName + (_persistent ? " (persistent)" : " (transient)") + ((_supportedValues != null && _supportedValues.size() > 0) ? (": " + Joiner.on(",").join(_supportedValues)) : "");
    }

    public String getAttributeName() {
      return _attributeName;
    }

    public void setAttributeName(String attributeName) {
      this._attributeName = attributeName;
    }

    public boolean isPersistent() {
      return _persistent;
    }

    public void setPersistent(boolean persistent) {
      this._persistent = persistent;
    }

    public boolean isRestrictToSupported() {
      return _restrictToSupported;
    }

    public void setRestrictToSupported(boolean restrictToSupported) {
      _restrictToSupported = restrictToSupported;
    }


    public List<String> getSupportedValues() {
      return _supportedValues;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
      out.writeObject(_attributeName);
      out.writeBoolean(_persistent);
      out.writeObject(_supportedValues);

      // The restrict flag is left out when FileManager.SAVE_FOR_PREV_REV is set and the target
      // previous version compares at or before the version given here. The stream then has the
      // older layout that ends after the supported values.
      boolean skipRestrict = FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "58");
      if (!skipRestrict) out.writeBoolean(_restrictToSupported);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      _attributeName = (String) in.readObject();
      _persistent = in.readBoolean();
      try {
        // Values read from the stream are appended to the existing list, and each element is cast
        // to String.
        List<?> supportedValues = (List<?>) in.readObject();
        if (supportedValues != null)
          supportedValues.forEach(sv -> {
            _supportedValues.add((String) sv);
          });
        // If the stream ends before this boolean, the exception is swallowed. _restrictToSupported
        // keeps its default of false, and the fields read before it stay set.
        _restrictToSupported = in.readBoolean();
      } catch (Exception e) {
        // streams written by older versions may lack the later fields
      }
    }

    public UserAttributeInfo clone() {
      UserAttributeInfo copy = new UserAttributeInfo(_attributeName);
      copy._persistent = _persistent;
      // Copies the contents into the copy's own fresh list, so adding to one list never shows in
      // the other.
      copy._supportedValues.addAll(_supportedValues);
      copy._restrictToSupported = _restrictToSupported;
      return copy;
    }
  }

  /**
   * Maps element type to its attribute directory.
   */
  Map<String, UserAttributeDirectory> _attributeInfoByType = new HashMap<>(5);

  public String toString() {
    StringBuilder str = new StringBuilder();
    _attributeInfoByType.entrySet().stream().forEach(entry -> {
      str.append(entry.getKey() + ": " + entry.getValue() + "\n");
    });
    return str.toString();
  }

  /**
   * For example, the official "Task" type holds a (persistent), b (transient) and c (transient),
   * and the argument holds c and d. After the merge, b is removed, a and c keep their settings,
   * and d is added as transient. A type found only in the argument gets a new directory. A type
   * found only here loses all its transient attributes, and its directory stays even if it ends up
   * empty.
   */
  public void updateAttributeInfo(UserAttributesByType attributesInUse) {
    // first merge lists
    Set<String> allTypes = new HashSet<>(_attributeInfoByType.keySet());
    allTypes.addAll(attributesInUse._attributeInfoByType.keySet());

    for (String type : allTypes) {
      UserAttributeDirectory typeAttributesOfficial = _attributeInfoByType.get(type);
      UserAttributeDirectory typeAttributesActive = attributesInUse._attributeInfoByType.get(type);

      // A type missing from the argument counts as having no active attributes.
      Set<String> activeAttributes = typeAttributesActive == null ? new HashSet<>(0) : typeAttributesActive.getAttributeNames();

      if (typeAttributesOfficial != null) {
        // Iterates over a copy of the names because removing from the map while iterating its live
        // key set would throw ConcurrentModificationException.
        for (String officialAttribute : new ArrayList<>(typeAttributesOfficial.getAttributeNames())) {
          UserAttributeInfo attributeInfo = typeAttributesOfficial.getDetailsForAttribute(officialAttribute);
          if (!attributeInfo.isPersistent() && !activeAttributes.contains(officialAttribute))
            typeAttributesOfficial._userAttributes.remove(officialAttribute);
        }
      }

      // A directory is created only when there is something to add. With no active attributes the
      // directory may still be null here, but the loop below then never runs, so it is never
      // dereferenced.
      if (activeAttributes.size() > 0 && typeAttributesOfficial == null) {
        typeAttributesOfficial = new UserAttributeDirectory();
        _attributeInfoByType.put(type, typeAttributesOfficial);
      }

      // Entries already present keep their flags and values. Only missing names are added, with
      // default settings.
      for (String activeAttribute : activeAttributes) {
        UserAttributeInfo attributeInfo = typeAttributesOfficial.getDetailsForAttribute(activeAttribute);
        if (attributeInfo == null) {
          // not already in the official list
          typeAttributesOfficial.addAttribute(activeAttribute);
        }
      }
    }

  }


  /**
   * Returns a live view, so removing a type here removes it from the registry.
   */
  public Set<String> getSupportedTypes() {
    return _attributeInfoByType.keySet();
  }

  public Map<String, UserAttributeDirectory> getAttributeInfoByType() {
    return _attributeInfoByType;
  }

  public void setAttributeInfoByType(Map<String, UserAttributeDirectory> attributeInfoByType) {
    this._attributeInfoByType = attributeInfoByType;
  }


  public UserAttributeDirectory getUserAttributesForType(String type) {
    return _attributeInfoByType.get(type);
  }

  public void setUserAttributeForType(String type, UserAttributeDirectory attributes) {
    _attributeInfoByType.put(type, attributes);
  }


  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(_attributeInfoByType);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    _attributeInfoByType = (Map<String, UserAttributeDirectory>) in.readObject();
  }

  /**
   * The copy gets its own map through MasterCloner instead of sharing this one.
   */
  public UserAttributesByType clone() {
    UserAttributesByType copy = new UserAttributesByType();
    copy._attributeInfoByType = MasterCloner.clone(_attributeInfoByType);
    return copy;
  }

  /**
   * Pairs an element type with an attribute name to identify one attribute.
   */
  protected static class UserAttributesByTypeId {
    protected String _type;
    protected String _attributeName;

    public UserAttributesByTypeId() {
    }

    public UserAttributesByTypeId(String type, String attributeName) {
      _type = type;
      _attributeName = attributeName;
    }

    public String getType() {
      return _type;
    }

    public String getAttributeName() {
      return _attributeName;
    }

    /**
     * Looks up the model id from the current database interface on each call instead of storing
     * it. It returns null when no interface is available.
     */
    public Long getModelId() {
      DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
      if (dbi != null) return dbi.getCurrentModelId();
      else return null;
    }
    ;
  }

}
