/*
 * Carries one overview-table row's outcome: its IP, chosen and discarded control station, chosen
 * property map and change origin. ActivityOverviewTable builds these objects. readExternal reads
 * the five fields in the exact order writeExternal writes them, so the two methods must change
 * together.
 */
package com.drarator.boeing.ui.view.verification;

import com.drarator.aurora.model.GenericPropertyMap;
import com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ActivityResultData implements Externalizable{

  String ip;
  String selectedCs;
  String discardedCs;
  GenericPropertyMap selectedData;
  ORIGIN changeOrigin;
  
  /**
   * Externalizable needs a public no-argument constructor to create the instance before
   * readExternal fills it.
   */
  public ActivityResultData(){
    ip = null;
    selectedCs = null;
    discardedCs = null;
    selectedData = null;
    changeOrigin = null;
  }
  
  public ActivityResultData( String ip, String selectedCs, GenericPropertyMap dataSelection, ORIGIN changeOrigin ){
    this.ip = ip;
    this.selectedCs = selectedCs;
    this.discardedCs = null;
    this.selectedData = dataSelection;
    this.changeOrigin = changeOrigin;
  }

  public ActivityResultData( String ip, String selectedCs, String discardedCs, GenericPropertyMap dataSelection, ORIGIN changeOrigin ){
    this( ip, selectedCs, dataSelection, changeOrigin );
    // The discarded CS is set after delegating, because the four-argument constructor sets it to
    // null.
    this.discardedCs = discardedCs;
  }

  public String getIp() {
    return ip;
  }

  public String getSelectedCs() {
    return selectedCs;
  }

  public String getDiscardedCs() {
    return discardedCs;
  }

  public GenericPropertyMap getSelectedData() {
    return selectedData;
  }

  public ORIGIN getChangeOrigin() {
    return changeOrigin;
  }
  
  public void setChangeOrigin(ORIGIN newOrigin){
    changeOrigin = newOrigin;
  }
  
  /* (non-Javadoc)
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    ip = (String)in.readObject();
    // The control station fields go through convertToString, so a stream holding a non-String
    // still loads. For example, an Integer 12 becomes "12".
    selectedCs = convertToString(in.readObject());
    discardedCs = convertToString(in.readObject());
    selectedData = (GenericPropertyMap)in.readObject();
    changeOrigin = (ORIGIN)in.readObject();
  }

  /**
   * Null stays null, Strings pass unchanged, and anything else becomes its toString.
   */
  protected  String convertToString( Object obj ) {
    if ( obj == null ) return null;
    if ( obj instanceof String ) {
      return (String)obj;
    }
    return obj.toString();
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal( ObjectOutput out ) throws IOException {
    out.writeObject(ip);
    out.writeObject(selectedCs);
    out.writeObject(discardedCs);
    out.writeObject(selectedData);
    out.writeObject(changeOrigin);
  }
}
