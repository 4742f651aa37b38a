/*
 * Wraps one user attribute's info together with an element type and exposes it as flat bean
 * properties, so that the supported-values list becomes a single semicolon-separated string. The
 * setters create the wrapped info when none exists yet, while the getters read straight from it.
 * Setting an empty supported-values string changes nothing.
 */
package com.drarator.aurora.model.elements.properties;

import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAttributeReporitoryEntry_DB implements Serializable {
  protected String _elementType;
  protected UserAttributesByType.UserAttributeInfo _attributeInfo;

  public UserAttributeReporitoryEntry_DB() {
  }

  public UserAttributeReporitoryEntry_DB(String elementType, UserAttributesByType.UserAttributeInfo attributeInfo) {
    _elementType = elementType;
    _attributeInfo = attributeInfo;
  }


  public UserAttributesByType.UserAttributeInfo getAttributeInfo() {
    return _attributeInfo;
  }

  public String getElementType() {
    return _elementType;
  }

  public void setElementType(String type) {
    _elementType = type;
  }


  public String getAttributeName() {
    return _attributeInfo._attributeName;
  }

  public void setAttributeName(String attributeName) {
    if (_attributeInfo == null) {
      _attributeInfo = new UserAttributesByType.UserAttributeInfo();
    }
    _attributeInfo.setAttributeName(attributeName);
    ;
  }

  public boolean isPersistent() {
    return _attributeInfo._persistent;
  }

  public void setPersistent(boolean persistent) {
    if (_attributeInfo == null) {
      _attributeInfo = new UserAttributesByType.UserAttributeInfo();
    }
    _attributeInfo.setPersistent(persistent);
    ;
  }

  /**
   * Joins the list with ";", so ["low","high"] becomes "low;high". A null or empty list gives "".
   */
  public String getSupportedValues() {
    List<String> supportedValues = _attributeInfo.getSupportedValues();
    if (supportedValues == null || supportedValues.isEmpty()) return "";
    return Joiner.on(";").join(supportedValues);
  }

  /**
   * A null or empty string returns before anything is touched, so values already held stay as they
   * are instead of being cleared.
   */
  public void setSupportedValues(String supportedValues) {
    if (supportedValues == null || "".equals(supportedValues)) {
      return;
    }

    if (_attributeInfo == null) {
      _attributeInfo = new UserAttributesByType.UserAttributeInfo();
    }

    // Splitting "low;high" gives [low, high]. String.split drops trailing empty pieces, so "low;;"
    // gives only [low].
    String[] supportedValueArray = supportedValues.split(";");
    // The result of Arrays.asList is copied into an ArrayList because asList is fixed-size, and
    // later code such as readExternal and clone appends to this list.
    _attributeInfo._supportedValues = new ArrayList<String>(Arrays.asList(supportedValueArray));
  }
}
