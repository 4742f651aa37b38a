/*
 * Builds print request attribute sets that carry an orientation, a media size name and a
 * MediaPrintableArea derived from page margins. Every overload ends in the eight-argument inch
 * version of buildDerivative. Millimetre variants convert with PrintUtility.convertToInches, and
 * single-margin variants repeat one value for all four sides. buildFromDefaultAttributeSet starts
 * from the PrintManager default service and attributes, and buildNew starts from an empty set on
 * that service. buildFromPrintServiceDefaults works on its own and collects the default value of
 * each request attribute category the service supports.
 */
package jpdf.utility;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import jpdf.manage.PrintManager;
import jpdf.manage.PrintServiceRegistry;

public class AttributeSetFactory
  {
  /**
   * The margin applied to all four sides by buildFromDefaultAttributeSet(boolean).
   */
  public static final float DEFAULT_MARGIN_INCHES = 0.5F;
  
  private AttributeSetFactory(){}
  
  public static PrintRequestAttributeSet buildDerivative(PrintService thePrintService,
    PrintRequestAttributeSet theOriginalAttributeSet,
    MediaSizeName theMediaSizeName,
    OrientationRequested theOrientation,
    int theMarginMillimeters)
    {
      // Converted once and then passed for top, left, bottom and right alike.
      float theMarginInches = PrintUtility.convertToInches(theMarginMillimeters);
      
      return buildDerivative(thePrintService,
                             theOriginalAttributeSet,
                             theMediaSizeName,
                             theOrientation,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches);
    }
    
  /**
   * Repeats one inch margin for all four sides.
   */
  public static PrintRequestAttributeSet buildDerivative(PrintService thePrintService,
    PrintRequestAttributeSet theOriginalAttributeSet,
    MediaSizeName theMediaSizeName,
    OrientationRequested theOrientation,
    float theMarginInches)
    { 
      return buildDerivative(thePrintService,
                             theOriginalAttributeSet,
                             theMediaSizeName,
                             theOrientation,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches);
    }   

  /**
   * Each millimetre margin is converted separately, so the four sides may differ.
   */
  public static PrintRequestAttributeSet buildDerivative(PrintService thePrintService,
    PrintRequestAttributeSet theOriginalAttributeSet,
    MediaSizeName theMediaSizeName,
    OrientationRequested theOrientation,
    int theTopMarginMillimeters,
    int theLeftMarginMillimeters,
    int theBottomMarginMillimeters,
    int theRightMarginMillimeters)
    {
        return buildDerivative(thePrintService,
                               theOriginalAttributeSet,
                               theMediaSizeName,
                               theOrientation,
                               PrintUtility.convertToInches(theTopMarginMillimeters),
                               PrintUtility.convertToInches(theLeftMarginMillimeters),
                               PrintUtility.convertToInches(theBottomMarginMillimeters),
                               PrintUtility.convertToInches(theRightMarginMillimeters));
    }

  public static PrintRequestAttributeSet buildDerivative(PrintService thePrintService,
    PrintRequestAttributeSet theOriginalAttributeSet,
    MediaSizeName theMediaSizeName,
    OrientationRequested theOrientation,
    float theTopMarginInches,
    float theLeftMarginInches,
    float theBottomMarginInches,
    float theRightMarginInches)
    {
      // Starts as the caller's own set: when the service does not support orientation, that same
      // object is returned unchanged, with no media or printable area added.
      PrintRequestAttributeSet thePrintRequestAttributes = theOriginalAttributeSet;
      
      MediaSize theMediaSize = null;
      MediaPrintableArea thePrintableArea = null;  
      float theMediaWidthInches = 0.0F, theMediaHeightInches = 0.0F;      
      Class theMediaSizeNameCategory = null;
      
      // Check if this PrintService supports the orientation attribute.
      if(thePrintService.isAttributeCategorySupported(OrientationRequested.class))
        {
          // From here on only a copy is changed, so this branch never modifies the caller's
          // original set.
          thePrintRequestAttributes = new HashPrintRequestAttributeSet(theOriginalAttributeSet);
          
          // Set to our orientation.
          thePrintRequestAttributes.add(theOrientation);

          // If a MediaSizeName is specified, set it.
          if(theMediaSizeName != null)
            {
              // An explicit name is added to the copy and also drives the printable area below.
              thePrintRequestAttributes.add(theMediaSizeName);
            }
          else
            {                
              // Otherwise, get the value that was already set.
              theMediaSizeNameCategory = MediaSizeName.A.getCategory();              
              // MediaSizeName.A.getCategory() is the Media category, which can also hold a media
              // tray or media name; the instanceof test treats those as no size name.
              Attribute theMedia = thePrintRequestAttributes.get(theMediaSizeNameCategory);
              theMediaSizeName = (theMedia instanceof MediaSizeName) ? (MediaSizeName)theMedia : null;
              
              if(theMediaSizeName == null)
                {
                  // Or, there isn't a MediaSizeName set.  Use a default.
                  Object theDefaultMedia = thePrintService.getDefaultAttributeValue(theMediaSizeNameCategory);
                  // The service default is filtered the same way; if it is not a MediaSizeName
                  // either, orientation is still added but no printable area is.
                  theMediaSizeName = (theDefaultMedia instanceof MediaSizeName) ? (MediaSizeName)theDefaultMedia : null;
                }
            }
          
          // If we have a MediaSizeName with a known size...
          if(theMediaSizeName != null && MediaSize.getMediaSizeForName(theMediaSizeName) != null)
            {
              // Width and height are taken from the named size as given, before any orientation
              // swap; names with no known size are skipped above.
              theMediaSize = MediaSize.getMediaSizeForName(theMediaSizeName);                
              
              // Get the media sizes in inches.
              theMediaWidthInches = theMediaSize.getX(MediaSize.INCH);
              // For NA_LETTER these are 8.5 and 11 inches.
              theMediaHeightInches = theMediaSize.getY(MediaSize.INCH);
              
              // Only PORTRAIT takes this branch; LANDSCAPE and both reverse orientations take the
              // landscape branch.
              if(theOrientation == OrientationRequested.PORTRAIT)
                {
                  // Create a portrait printable area with the margins applied.
                  theMediaWidthInches = theMediaWidthInches - (theLeftMarginInches + theRightMarginInches);
                  // With all margins 0.5 on NA_LETTER this gives an area at (0.5, 0.5) of 7.5 by
                  // 10 inches.
                  theMediaHeightInches = theMediaHeightInches - (theTopMarginInches + theBottomMarginInches);
                  // MediaPrintableArea throws IllegalArgumentException for a negative origin or
                  // for a width or height of zero or less. In either branch, a negative margin or
                  // margins that add up to the media size or more fail at this constructor.
                  thePrintableArea = new MediaPrintableArea(theLeftMarginInches,
                                                            theTopMarginInches,
                                                            theMediaWidthInches,
                                                            theMediaHeightInches,
                                                            MediaPrintableArea.INCH);
                }
              else
                {    
                  // Create a landscape printable area with the margins applied.
                  theMediaWidthInches = theMediaWidthInches - (theTopMarginInches + theBottomMarginInches);
                  // Here the top and bottom margins shrink the width, the left and right margins
                  // shrink the height, and the origin is (top, right). Example: NA_LETTER with top
                  // 1, left 0.5, bottom 1 and right 0.25 gives an area at (1, 0.25) of 6.5 by
                  // 10.25 inches.
                  theMediaHeightInches = theMediaHeightInches - (theLeftMarginInches + theRightMarginInches);
                  thePrintableArea = new MediaPrintableArea(theTopMarginInches,
                                                            theRightMarginInches,
                                                            theMediaWidthInches,
                                                            theMediaHeightInches,
                                                            MediaPrintableArea.INCH);           
                }

              // Add our printable area.
              thePrintRequestAttributes.add(thePrintableArea);
            }           
        }       

      // This is either the caller's untouched set or the modified copy, so callers must use the
      // returned set rather than assume the original changed.
      return thePrintRequestAttributes;    
    }   

    /**
     * With a null media size name, the size comes from the PrintManager default attributes or,
     * failing that, from the service default.
     */
    public static PrintRequestAttributeSet buildFromDefaultAttributeSet(boolean isLandscape)
    { 
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             PrintManager.getDefaultPrintAttributes(),
                             null,
                             theOrientation,
                             DEFAULT_MARGIN_INCHES);
    }
  
  /**
   * Works like the boolean-only variant but uses a uniform margin in millimetres instead of the
   * 0.5 inch default.
   */
  public static PrintRequestAttributeSet buildFromDefaultAttributeSet(boolean isLandscape, int theMarginMillimeters)
    { 
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             PrintManager.getDefaultPrintAttributes(),
                             null,
                             theOrientation,
                             PrintUtility.convertToInches(theMarginMillimeters));
    }


   /**
    * The margin is already in inches and is passed straight through.
    */
   public static PrintRequestAttributeSet buildFromDefaultAttributeSet(boolean isLandscape, float theMarginInches)
    { 
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             PrintManager.getDefaultPrintAttributes(),
                             null,
                             theOrientation,
                             theMarginInches);
    }
    
  /**
   * The given media size name overrides any size in the default attributes; null falls back as in
   * the other variants.
   */
  public static PrintRequestAttributeSet buildFromDefaultAttributeSet(boolean isLandscape,
    MediaSizeName theMediaSizeName,
    int theMarginMillimeters)
    {
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             PrintManager.getDefaultPrintAttributes(),
                             theMediaSizeName,
                             theOrientation,
                             PrintUtility.convertToInches(theMarginMillimeters));
    }

  public static PrintRequestAttributeSet buildFromDefaultAttributeSet(boolean isLandscape,
    MediaSizeName theMediaSizeName,
    float theMarginInches)
    {
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             PrintManager.getDefaultPrintAttributes(),
                             theMediaSizeName,
                             theOrientation,
                             theMarginInches);
    }    

  /**
   * The service here comes from PrintServiceRegistry.lookupDefaultPrintService, whereas the other
   * builders use PrintManager.getDefaultPrintService.
   */
  public static PrintRequestAttributeSet buildFromPrintServiceDefaults()
    {
      return buildFromPrintServiceDefaults(PrintServiceRegistry.lookupDefaultPrintService());
    }
  
  public static PrintRequestAttributeSet buildFromPrintServiceDefaults(PrintService thePrintService)
    { 
      // A fresh set filled only from the service; no orientation, margins or printable area are
      // computed.
      PrintRequestAttributeSet thePrintAttributes = new HashPrintRequestAttributeSet();
      
      Class[] theSupportedCatagories = null;
      Object theAttributeValue = null;
      
      // Get all attribute categories supported by this print service.
      theSupportedCatagories = thePrintService.getSupportedAttributeCategories();  
      
      // For each supported attribute category.
      for(int ii = 0 ; ii < theSupportedCatagories.length ; ii++)
        {
          // If it is a PrintRequestAttribute.
          if(PrintRequestAttribute.class.isAssignableFrom(theSupportedCatagories[ii]))
            {
              // Get the default value.
              theAttributeValue = thePrintService.getDefaultAttributeValue(theSupportedCatagories[ii]);
              
              // If this is a valid value, add it to our attribute set.
              if(theAttributeValue != null)
                {
                  // Only categories that are PrintRequestAttribute subclasses reach this point,
                  // and categories with no default value are skipped.
                  thePrintAttributes.add((Attribute)theAttributeValue);
                }
            }
        }
      
      // Empty if the service supports no request attribute categories or has no defaults for them.
      return thePrintAttributes;                
    }
  
  /**
   * Starts from an empty set, so a null media size name can only be resolved from the service
   * default. If the service does not support orientation, the empty set itself comes back.
   */
  public static PrintRequestAttributeSet buildNew(
    boolean isLandscape,
    MediaSizeName theMediaSizeName,
    int theMarginMillimeters)
    { 
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      float theMarginInches = PrintUtility.convertToInches(theMarginMillimeters);
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             new HashPrintRequestAttributeSet(),
                             theMediaSizeName,
                             theOrientation,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches);
    }
    
  /**
   * Same as the millimetre variant, with the margin already in inches.
   */
  public static PrintRequestAttributeSet buildNew(
    boolean isLandscape,
    MediaSizeName theMediaSizeName,
    float theMarginInches)
    {
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             new HashPrintRequestAttributeSet(),
                             theMediaSizeName,
                             theOrientation,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches,
                             theMarginInches);
    }
    
  /**
   * Each side is converted separately, so the four margins may differ.
   */
  public static PrintRequestAttributeSet buildNew(
    boolean isLandscape,
    MediaSizeName theMediaSizeName,
    int theTopMarginMillimeters,
    int theLeftMarginMillimeters,
    int theBottomMarginMillimeters,
    int theRightMarginMillimeters)
    {
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             new HashPrintRequestAttributeSet(),
                             theMediaSizeName,
                             theOrientation,
                             PrintUtility.convertToInches(theTopMarginMillimeters),
                             PrintUtility.convertToInches(theLeftMarginMillimeters),
                             PrintUtility.convertToInches(theBottomMarginMillimeters), 
                             PrintUtility.convertToInches(theRightMarginMillimeters));
    }

  /**
   * There is no conversion; the four inch margins go straight to buildDerivative in top, left,
   * bottom, right order.
   */
  public static PrintRequestAttributeSet buildNew(
    boolean isLandscape,
    MediaSizeName theMediaSizeName,
    float theTopMarginInches,
    float theLeftMarginInches,
    float theBottomMarginInches,
    float theRightMarginInches)
    {
      OrientationRequested theOrientation = isLandscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;
      
      return buildDerivative(PrintManager.getDefaultPrintService(),
                             new HashPrintRequestAttributeSet(),
                             theMediaSizeName,
                             theOrientation,
                             theTopMarginInches,
                             theLeftMarginInches,
                             theBottomMarginInches,
                             theRightMarginInches);
    }
  }
