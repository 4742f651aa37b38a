/*
 * Holds version status entries in a string-keyed map, such as the version code and the basis for
 * activity flow dates. Each write also stamps a fresh last-updated time. initCurrentVersionState
 * fills in the defaults and the current version code. Equality compares the whole map.
 * Serialization writes the map as a single object.
 */
package com.drarator.aurora.model.elements.properties;

import com.google.common.base.Objects;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class VersionInfo implements Externalizable, Cloneable {
  private static final long serialVersionUID = -7395594185135246807L;

  public static final String CURR_VERSION = "10-8-2020 base version";

  public static final String LAST_UPDATED_DATE = "last updated date";
  public static final String VERSION_CODE = "current version";
  public static final String ACTIVITY_FLOW_DATE_BASIS = "activity flow date basis";

  public static final String INDEX_FROM_0 = "index from 0";
  public static final String INDEX_FROM_1 = "index from 1";

  Map<String, Object> _status = new HashMap<String, Object>();

  /**
   * Compares the whole status map, including the LAST_UPDATED_DATE entry that every write
   * replaces.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof VersionInfo)) return false;
    VersionInfo other = (VersionInfo) obj;

    if (!Objects.equal(_status, other._status)) return false;

    return true;
  }


  /**
   * Makes two writes, so the timestamp is refreshed twice. It returns this so that it can be
   * chained after the constructor.
   */
  public VersionInfo initCurrentVersionState() {
    setVersionStatus(ACTIVITY_FLOW_DATE_BASIS, INDEX_FROM_1);

    updateVersionCode();

    return this;
  }


  public void updateVersionCode() {
    setVersionStatus(VERSION_CODE, CURR_VERSION);
  }


  /**
   * The cast is unchecked, so a wrong type parameter fails only where the caller assigns the
   * result. A missing key gives null.
   */
  public <T> T getVersionStatus(String parameter) {
    return (T) _status.get(parameter);
  }

  /**
   * The timestamp is written after the value, so setting LAST_UPDATED_DATE directly is immediately
   * overwritten by a new ShaiCalendar.
   */
  public void setVersionStatus(String parameter, Object value) {
    _status.put(parameter, value);
    _status.put(LAST_UPDATED_DATE, new ShaiCalendar());
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(_status);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    _status = (Map<String, Object>) in.readObject();
  }

  @Override
  public String toString() {
    // On an instance with no entries this prints "null, updated null".
    return getVersionStatus(VERSION_CODE) + ", updated " + getVersionStatus(LAST_UPDATED_DATE);
  }

  /**
   * The copy gets its own map through MasterCloner, so later writes to one instance do not change
   * the other.
   */
  public VersionInfo clone() {
    VersionInfo copy = new VersionInfo();
    copy._status = MasterCloner.clone(_status);
    return copy;
  }
}
