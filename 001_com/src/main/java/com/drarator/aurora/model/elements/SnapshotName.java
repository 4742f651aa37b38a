/*
 * Names a saved snapshot by display name, date and a unique id derived from the two, and
 * serializes itself in a form that can also read an older layout. NONE is a placeholder with no
 * date and no id. equals and hashCode use all three fields, so two names with the same text and
 * date but different ids are not equal.
 */
package com.drarator.aurora.model.elements;

import com.google.common.base.Objects;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OptionalDataException;

public class SnapshotName implements Externalizable {
  private static final long serialVersionUID = 6325470987435L;
  public static final String NULL_ID = null;
  public static final SnapshotName NONE = new SnapshotName("None",null,NULL_ID);
  private String _name;
  private String _uniqueId;
  private ShaiCalendar _date;

  public SnapshotName () {}
  
  private SnapshotName(String name, ShaiCalendar date, String uniqueId) {
    _name = name;
    _date = date;
    _uniqueId = uniqueId;
  }

  public SnapshotName(String name, ShaiCalendar date) {
    // The id is the name, an underscore and the date in epoch milliseconds: name Plan at 1000 ms
    // gives Plan_1000. A null date throws NullPointerException here.
    this(name,date,name + "_" + date.getTimeInMillis());
  }
  
  public ShaiCalendar getDate() {
    return _date;
  }
  
  public void setDate(ShaiCalendar date) {
	  _date = date;
  }
  
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getUniqueId() {
    return _uniqueId;
  }

  public boolean equals(Object o)
  {
    if ( o instanceof SnapshotName )
    {
      SnapshotName sn = (SnapshotName)o;
      if ( !Objects.equal(_name, sn._name) || !Objects.equal(_date, sn._date) || !Objects.equal(_uniqueId, sn._uniqueId))
        return false;
    }
    else
      return false;

    return true;
  }

  @Override
  public int hashCode() {
        return Objects.hashCode(_name, _date, _uniqueId);
  }

  public String toString() {
	  // Without a date only the name is shown, as for NONE.
	  return _date == null ? _name : _name + " - " + _date.format("MM/dd/yyyy HH:mm");
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    // The order name, id, date must match readExternal, which tells the layouts apart by the type
    // of the second object read.
    out.writeObject(_name);
    out.writeObject(_uniqueId);
    out.writeObject(_date);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { 
    _name = (String) in.readObject();
    // Older streams wrote the date directly after the name. When a calendar follows the name, the
    // id is rebuilt the same way as in the public constructor; when a null date follows it, as
    // for the placeholder, nothing more was written and the id stays null.
    Object discriminator = in.readObject();
    if ( discriminator instanceof ShaiCalendar )
    {
      _date = (ShaiCalendar)discriminator;
      _uniqueId = _name + "_" + _date.getTimeInMillis();
    }
    else
    {
      _uniqueId = (String)discriminator;
      try
      {
        _date = (ShaiCalendar)in.readObject();
      }
      catch ( OptionalDataException e )
      {
        // The OptionalDataException is swallowed only when the second object was null and the
        // stream reached end of data; every other case rethrows.
        if ( discriminator != null || !e.eof )
          throw e;
      }
    }
  }
}
