package y.G.C.A;

/**
 * Wrapper class for settings related to layout of a backbone structure
 *
 */
public class BackboneSettings {

 
  private y.I.R regionA;
  private y.I.R regionB;
  
  private double minSegmentLength;
  
  private boolean enabled;
  private boolean active;

  /**
   * Creates settings with default values.
   */
  public BackboneSettings() {
    // Regions start null, and both enabled and active default to true.
    this.minSegmentLength = 100.0;
    this.enabled = true;
    this.active = true;
  }
  
  
  /**
   * @return the first region
   */
  public y.I.R getRegionA() {
    return this.regionA;
  }

  
  /**
   * Defines the first region.
   * @param regionA the first region
   */
  public void setRegionA(y.I.R regionA) {
    this.regionA = regionA;
  }

  
  /**
   * @return the second region
   */
  public y.I.R getRegionB() {
    return this.regionB;
  }

  /**
   * Package-private, unlike ā(y.I.R), so callers outside this package can read region B but not
   * set it.
   */
  void setRegionB(y.I.R regionB) {
    this.regionB = regionB;
  }


  /**
   * @return minimum length of a backbone segment
   */
  public double getMinSegmentLength() {
    return this.minSegmentLength;
  }
  

  /**
   * <p>Sets the minimum length of a backbone segment. Default is 100 units.</p>
   * 
   * <p>Values less than one unit are rejected.</p>
   *  
   * @param minLength minium length of a single backbone segment 
   */
  public void setMinSegmentLength(double minLength) {
    // A value of exactly 1 is accepted; below 1 throws and keeps the previous length.
    if (minLength < 1) {
      throw new IllegalArgumentException("Invalid minimum backbone segment length: " + minLength);
    }
    this.minSegmentLength = minLength;
  }


  /**
   * @return <code>true</code> if the backbone settings are enabled.
   */
  public boolean isEnabled() {
    return this.enabled;
  }


  /**
   * Enables or disables the backbone settings.
   */ 
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Independent of enabled; neither setter changes the other flag.
   */
  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
  
  
  
  
}
