package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Internal;

import java.nio.charset.Charset;

/** 
 Holds all options which are available to configure
 an 
 {@link XmlWriter}.
*/
@Deprecated
@Internal
public class XmlWriterSettings {
  
  /** 
   A flag indicating whether pretty printing
   is switched on.
  */
  private boolean indentingEnabled;
  
  /**
   * Output defaults to UTF-8 unless setEncoding replaces it.
   */
  private Charset encoding = Charset.forName("UTF-8");
  
  /**
   * Pretty printing is off unless enabled; the XmlWriter constructors always set it explicitly.
   */
  public void setIndentingEnabled(final boolean value) {
    this.indentingEnabled = value;
  }
  
  boolean isIndentingEnabled() {
    return this.indentingEnabled;
  }
  
  /** 
   Sets the encoding to use for the written output.
  */
  public void setEncoding(final Charset value) {
    this.encoding = value;
  }
  
  Charset getEncoding() {
    return this.encoding;
  }
}
