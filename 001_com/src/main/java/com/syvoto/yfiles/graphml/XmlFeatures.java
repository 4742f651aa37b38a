package com.syvoto.yfiles.graphml;

/**
 * Switches for optional behaviour of the XML writing that apply to all writers created after a
 * change. All are off by default.
 */
public enum XmlFeatures
{
  /**
   * Whether the parent element of a CDATA section is marked with <code>xml:space="preserve"</code>,
   * so that readers keep the leading and trailing spaces of the section.
   */
  PRESERVE_CDATA_SPACE;

  /**
   * Volatile, so a change made on one thread is seen by writers created on others; the switch is
   * global.
   */
  private volatile boolean enabled;

  /**
   * Whether the feature is switched on.
   */
  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Switches the feature on or off.
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
