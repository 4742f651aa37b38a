package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An identifier that can be used as a key in a map.  Caches its display name the first time it is requested.
 *
 */
public class SchedulableMapKey implements Externalizable {
  static final long serialVersionUID = -7824517459918528921L;
  private static final Logger LOGGER = LoggerFactory.getLogger(SchedulableMapKey.class);

  protected Identifier _id;
  protected String _stringRep;   // Cached display name

  public SchedulableMapKey() {
    // For Externalizable
  }

  public SchedulableMapKey(Identifier identifier) {
    setIdentifier(identifier);
  }

  public void setIdentifier(Identifier identifier) {
    _id = identifier;
  }

  @Override
  public int hashCode() {
    // Hashing and equality use only _id, so keys with the same identifier match in a map whatever
    // their cached names are.
    return _id.hashCode();
  }

  @Override
  public boolean equals(Object o) {

    // Both sides need a non-null _id; a key made with the no-argument constructor and not yet read
    // throws here.
    if (o != null && o instanceof SchedulableMapKey) {
      if (_id.equals(((SchedulableMapKey) o)._id)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String toString() {
    if (_stringRep == null) {
      _stringRep = calculateName();   // The first time toString is called, it calculates and freezes the name.
    }
    // When no name could be found the identifier's own string is returned, and the lookup is tried
    // again on the next call.
    return _stringRep == null ? _id.toString() : _stringRep;
  }

  // Calculate the string representation of this identifier
  protected String calculateName() {
    String stringRep = null;
    // If the lookup throws, the error is logged and the fallback name is used.
    SchedulingGuiDataModel dataModel = DefaultDefinitions.getInstance().getOgmaDataModel();
    try {
      if (dataModel == null)
        stringRep = null; // No model was set
      else {
        GuiModelElementWrapper element = dataModel.getElement(_id);
        stringRep = element != null ? element.toString() : null;
      }
    }
    catch (Exception ex) {
      LOGGER.error("Unexpected exception", ex);
    }
    return stringRep;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Only the identifier is written; the cached name is rebuilt after reading.
    out.writeObject(_id);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException, ClassCastException {
    _id = (Identifier) in.readObject();
  }
}
