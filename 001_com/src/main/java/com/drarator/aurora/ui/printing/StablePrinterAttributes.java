/*
 * Keeps a printer-independent copy of print request attributes that can be written to a stream,
 * read back, and turned into an attribute set for a given print service. The constructor also
 * records the media attribute's string form. readExternal marks each attribute whose stored data
 * failed to load. interpretPrintAttributes then uses those marks to rebuild media by matching the
 * recorded string against the printer's supported media. writeExternal and readExternal must keep
 * the same order: the map, the count, then a name and a partition for each slot.
 */
package com.drarator.aurora.ui.printing;

import com.drarator.aurora.util.AuroraUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * This class stores standard printing attributes that do not depend on the
 * printers
 * 
 */
public class StablePrinterAttributes implements Externalizable
{
  private static final long serialVersionUID        = 2058532482174755350L;

  public static final String  MEDIA_ATTRIBUTE          = "media";
  /**
   * Names of attributes whose string form is recorded at construction so they can be rebuilt
   * against another printer; only media is listed.
   */
  public static final String[] CRITICAL_PROPERTIES      = new String[] { MEDIA_ATTRIBUTE };

  Attribute[]                                _standardAttributes;
  Map<String, ReconstitutablePrintAttribute> _reconstitutableAttributes;

  /**
   * Names of attributes whose partition reported exceptions in readExternal. It is set up by the
   * field initializer, because Externalizable reading runs the public no-arg constructor.
   */
  transient Set<String>                _failedLoadAttributes = new HashSet<String>();

  public StablePrinterAttributes()
  {
    super();
  }

  public StablePrinterAttributes(Attribute[] standardAttributes)
  {
    super();

    _standardAttributes = standardAttributes;

    _reconstitutableAttributes = new HashMap<String, ReconstitutablePrintAttribute>();

    for (String criticalProp : CRITICAL_PROPERTIES)
    {
      Attribute attribute = findAttribute(standardAttributes, criticalProp);
      // A critical attribute absent from the array is not recorded, so a later failed media load
      // has nothing to match against.
      if (attribute != null)
        _reconstitutableAttributes.put(criticalProp, new ReconstitutablePrintAttribute(criticalProp, attribute.toString()));
    }

  }

  /**
   * Returns the first attribute whose name matches, or null if none does; null entries in the
   * array are skipped.
   */
  protected Attribute findAttribute(Attribute[] attributes, String attName)
  {
    for (Attribute attribute : attributes)
    {
      // attName must be non-null, since equals is called on it.
      if (attribute != null && attName.equals(attribute.getName()))
        return attribute;
    }

    return null;
  }

  public PrintRequestAttributeSet interpretPrintAttributes(PrintService printService)
  {
    HashPrintRequestAttributeSet outAttributes = new HashPrintRequestAttributeSet();
    for (Attribute attribute : _standardAttributes)
    {
      if (attribute != null)
        outAttributes.add(attribute);
    }

    // Media is rebuilt only when its stored form failed to load. Adding it replaces any media
    // value already in the set, because an attribute set holds one value per category.
    if (printService != null && _failedLoadAttributes.contains(MEDIA_ATTRIBUTE))
    {
      Attribute mediaAttribute = getMediaAttribute(printService, _reconstitutableAttributes.get(MEDIA_ATTRIBUTE));
      if (mediaAttribute != null)
        outAttributes.add(mediaAttribute);
    }

    return outAttributes;
  }

  public Attribute getMediaAttribute(PrintService printService, ReconstitutablePrintAttribute mediaAttribute)
  {
    if (mediaAttribute == null)
      return null;

    // A null result means the printer reports no media values, so no match is possible.
    Media[] supportedMedia = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
    if (supportedMedia == null)
      return null;

    Media bestMatch = null;

    // go through the list of supported media and return the one that matches
    for (Media media : supportedMedia)
    {
      // Only named sizes are compared; other Media kinds such as trays are skipped.
      if (!(media instanceof MediaSizeName))
        continue;

      MediaSizeName msn = (MediaSizeName) media;
      MediaSize ms = MediaSize.getMediaSizeForName(msn);
      // These size lookups are skipped if a media name has no known MediaSize.
      if (ms != null)
      {
        ms.getX(MediaSize.INCH);
        ms.getY(MediaSize.INCH);
      }

      // The first supported media whose string form equals the recorded one wins; a recorded value
      // of iso-a4 matches the printer's entry that prints as iso-a4.
      if (media.toString().equals(mediaAttribute._strVal))
        return media;

    }

    return bestMatch;
  }

  /** Externalizable implementation */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeObject(_reconstitutableAttributes);
    out.writeInt(_standardAttributes.length);
    for (Attribute attribute : _standardAttributes)
    {
      // The name is written even for null entries, so readExternal reads one name per slot and can
      // tag a failed slot by name.
      out.writeObject(attribute == null ? null : attribute.getName());
      AuroraUtil.writeToExceptionSafePartition(out, attribute, null);
    }
  }

  /** Externalizable implementation */
  @Override
  @SuppressWarnings("unchecked")
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    _reconstitutableAttributes = (Map<String, ReconstitutablePrintAttribute>) in.readObject();

    int numAttributes = in.readInt();
    _standardAttributes = new Attribute[numAttributes];

    String prevAttributeName = null;
    for (int ii = 0; ii < numAttributes; ii++)
    {
      String attributeName = null;
      try
      {
        attributeName = (String) in.readObject();
      }
      catch (Exception e)
      {
        // Logs the last name read successfully, to show where the stream broke, then rethrows so
        // the load fails.
        System.out.println("Problem loading printer attributes; previous attribute=" + prevAttributeName);
        throw e;
      }
      List<Throwable> caughtExceptions = new ArrayList<Throwable>();
      // Exceptions inside the partition are collected rather than thrown, so one bad attribute
      // does not stop the rest from loading. Its name is recorded for interpretPrintAttributes.
      _standardAttributes[ii] = (Attribute) AuroraUtil.readFromExceptionSafePartition(in, null, caughtExceptions);
      if (caughtExceptions.size() > 0)
        _failedLoadAttributes.add(attributeName);

      prevAttributeName = attributeName;
    }

  }

  /**
   * This is a class to store information about the printing attributes that can be used to
   * rebuild it. For instance, the Media attribute depends on what printers are installed and
   * constructing it from the toString will not function except within the same printers and
   * format as the one it was interpreted against.
   */
  public static class ReconstitutablePrintAttribute implements Externalizable
  {
    private static final long serialVersionUID = 2018324949201340693L;

    String _attributeName;
    /**
     * Recorded toString of the attribute, compared against supported media strings in
     * getMediaAttribute.
     */
    String _strVal;

    public ReconstitutablePrintAttribute()
    {
      super();
    }

    public ReconstitutablePrintAttribute(String attributeName, String strVal)
    {
      super();
      _attributeName = attributeName;
      _strVal = strVal;
    }

    /** Externalizable implementation */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
      // Name is written before value, and readExternal must read them in the same order.
      out.writeObject(_attributeName);
      out.writeObject(_strVal);
    }

    /** Externalizable implementation */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
      _attributeName = (String) in.readObject();
      _strVal = (String) in.readObject();
    }

  }

}
