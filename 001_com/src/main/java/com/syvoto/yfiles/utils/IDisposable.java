package com.syvoto.yfiles.utils;

/**
 * An object that holds on to something, e.g. listener registrations, until it is disposed of.
 */
public interface IDisposable
{
  /**
   * Releases what this object holds. The object must not be used afterwards.
   */
  void dispose();
}
