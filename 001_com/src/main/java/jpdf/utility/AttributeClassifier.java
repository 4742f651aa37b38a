/*
 * Groups print attribute categories into four fixed lists (page decoration, page format, print
 * destination and general options) and copies one list's categories from one attribute set to
 * another. copyAttributes makes the target mirror the source for exactly the listed categories and
 * leaves every other category in the target untouched.
 */
package jpdf.utility;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobPriority;
import javax.print.attribute.standard.JobSheets;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.Sides;

import jpdf.attribute.CoverPage;
import jpdf.attribute.FileDestinationType;
import jpdf.attribute.HeaderFooterDateFormat;
import jpdf.attribute.HeaderFooterTimeFormat;
import jpdf.attribute.OffsetBottom;
import jpdf.attribute.OffsetLeft;
import jpdf.attribute.OffsetRight;
import jpdf.attribute.OffsetTop;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageFooterIncludedAttribute;
import jpdf.attribute.PageFooterLine;
import jpdf.attribute.PageFrame;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.attribute.PageHeaderIncludedAttribute;
import jpdf.attribute.PageHeaderLine;
import jpdf.attribute.RequestDestinationFile;
import jpdf.attribute.RequestFileDestination;
import jpdf.attribute.RequestMediaSize;
import jpdf.attribute.RequestMediaSizeName;

public class AttributeClassifier
  {
  /**
   * All members are static; the private constructor keeps the class from being instantiated.
   */
  private AttributeClassifier(){}
  
  // Copies each listed attribute category from the source set to the target set;
  // categories missing from the source are removed from the target.
  public static void copyAttributes(AttributeSet theSourceAttributeSet, Class[] theAttributeClassList,
    AttributeSet theTargetAttributeSet)
    {
      Attribute theAttribute = null;

      for (int ii = 0; ii < theAttributeClassList.length; ii++)
        {
          // The lookup is by category class, so for each listed class at most one attribute is
          // found.
          theAttribute = theSourceAttributeSet.get(theAttributeClassList[ii]);

          if (theAttribute != null)
            {
              // AttributeSet.add replaces any attribute the target already holds in the same
              // category.
              theTargetAttributeSet.add(theAttribute);
            }
          else
            {
              // Removing keeps a stale value out of the target: if the source lacks PageFrame but
              // the target has one, the target loses it, while an OffsetLeft in the source
              // overwrites the target's.
              theTargetAttributeSet.remove(theAttributeClassList[ii]);
            }
        }
    }
  
  //
  // These methods return the Class[] arrays for the AttributeSetSynchronizer class.
  //
  public static Class[] getPageDecorationAttributeClasses()
    {
      // Each getter builds a new array on every call, so a caller may change the returned array
      // without affecting later calls.
      return new Class[]{
        // Page Decoration that should be on every page:
        OffsetLeft.class,
        OffsetRight.class,        
        OffsetTop.class,
        OffsetBottom.class,        
        PageFooterAttribute.class,
        PageFooterIncludedAttribute.class,
        PageFooterLine.class,
        PageHeaderAttribute.class,
        PageHeaderIncludedAttribute.class,
        PageHeaderLine.class,
        HeaderFooterDateFormat.class,        
        HeaderFooterTimeFormat.class,
        PageFrame.class};
    }
  
  public static Class[] getPageFormatAttributeClasses()
    {
      // MediaPrintableArea sits here with Media and orientation, so copying this list moves the
      // margins computed by AttributeSetFactory along with the paper size they were computed for.
      return new Class[]{
        // Page format related attributes.
        Media.class,
        MediaPrintableArea.class,
        OrientationRequested.class,
        RequestMediaSize.class,
        RequestMediaSizeName.class};
    }
  
  public static Class[] getPrintDestinationAttributeClasses()
    {
      return new Class[]{
        // These attributes specify where the print job output should be sent.
        Destination.class,
        FileDestinationType.class,
        RequestDestinationFile.class,
        RequestFileDestination.class};
    }
  
  public static Class[] getPrintOptionsAttributeClasses()
    {
      return new Class[]{
        // These attributes are general printing options.
        Chromaticity.class,
        CoverPage.class,
        JobPriority.class,
        JobSheets.class,
        PrintQuality.class,
        RequestingUserName.class,
        Sides.class};
    }
  }
