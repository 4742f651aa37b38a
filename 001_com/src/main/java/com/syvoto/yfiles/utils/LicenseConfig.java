package com.syvoto.yfiles.utils;

/**
 * A singelton providing options related to licensing of the yFiles library.
 */
public class LicenseConfig
{
  /**
   * Holds the license text directly; stays null until a caller sets it.
   */
  private String licenseString;
  private String licensePath;
  private ClassLoader licenseClassLoader;

  /**
   * The sole instance of this object.
   */
  public static final LicenseConfig INSTANCE = new LicenseConfig();

  public String getLicenseString()
  {
    return licenseString;
  }

  public void setLicenseString(String value)
  {
    licenseString = value;
  }

  public String getLicensePath()
  {
    return licensePath;
  }

  public void setLicensePath(String value)
  {
    licensePath = value;
  }

  public ClassLoader getLicenseClassLoader()
  {
    return licenseClassLoader;
  }

  public void setLicenseClassLoader(ClassLoader value)
  {
    licenseClassLoader = value;
  }

  /**
   * The class loader defaults to the one that loaded this class; a caller may replace it,
   * including with null.
   */
  private LicenseConfig()
  {
    this.licenseClassLoader = getClass().getClassLoader();
  }

}
