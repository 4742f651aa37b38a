/*
 * Keeps a list of registered attribute sets so that, for each group of attribute categories it was
 * given, they all hold the same values. When an observed set reports an update, each group's
 * categories are copied from it to every other registered set, and categories it lacks are
 * removed. Newly registered and transient sets are filled from the first registered set, which
 * serves as the reference.
 */
package jpdf.utility;

import java.util.ArrayList;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;

import jpdf.ability.AttributeSetUpdateObserver;

public class AttributeSetSynchronizer implements AttributeSetUpdateObserver
  {  
  /**
   * Order matters: index 0 is the reference copied into new sets. The list only grows and is never
   * empty after construction.
   */
  private final ArrayList SYNCHRONIZED_ATTRIBUTE_SET_LIST = new ArrayList();
  /**
   * Each row is one category list, such as those from AttributeClassifier; the caller's array is
   * kept as given, not copied.
   */
  private final Class[][] SYNCHRONIZED_ATTRIBUTES;
  
  public AttributeSetSynchronizer(AttributeSet[] theSynchronizedAttributeSets,
    Class[][] theSynchronizedAttributeClasses)
    {
      // An empty set list would leave no reference set for getFirstSynchronizedAttributeSet, and
      // an empty category row would copy nothing.
      if(theSynchronizedAttributeSets.length == 0)
        {
          String theMsg = "The array of Synchronized Attribute Sets cannot be empty.";
          throw new IllegalArgumentException(theMsg);
        }
      
      if(theSynchronizedAttributeClasses.length == 0)
        {
          String theMsg = "The array of Synchronized Attribute Classes cannot be empty.";
          throw new IllegalArgumentException(theMsg);
        }
      
      for(int ii = 0 ; ii < theSynchronizedAttributeClasses.length ; ii++)
        {
          if(theSynchronizedAttributeClasses[ii].length == 0)
            {
              String theMsg = "The array of Synchronized Attribute Classes cannot contain an empty array.";
              throw new IllegalArgumentException(theMsg);
            }
        }
      
      for(int ii = 0 ; ii < theSynchronizedAttributeSets.length ; ii++)
        {
          SYNCHRONIZED_ATTRIBUTE_SET_LIST.add(theSynchronizedAttributeSets[ii]);
        }
      
      SYNCHRONIZED_ATTRIBUTES = theSynchronizedAttributeClasses;
    }
  
  /**
   * Fills the given set from the reference without registering it, so later updates do not reach
   * it.
   */
  public void addSynchronizedAttributes(AttributeSet theAttributeSet)
    {
      synchronize(getFirstSynchronizedAttributeSet(), theAttributeSet);
    }
  
  public void addSynchronizedAttributeSet(AttributeSet theAttributeSet)
    {
      // The set is appended without a duplicate check; a set registered twice has each update
      // copied into it twice.
      SYNCHRONIZED_ATTRIBUTE_SET_LIST.add(theAttributeSet);
      
      synchronize(getFirstSynchronizedAttributeSet(), theAttributeSet);
    }

  public PrintRequestAttributeSet createSynchronizedAttributeSet()
    {
      PrintRequestAttributeSet theAttributeSet = new HashPrintRequestAttributeSet();
      
      addSynchronizedAttributeSet(theAttributeSet);
      
      return theAttributeSet;
    }
    
  /**
   * The factory-built media, orientation and printable area survive only outside the synchronized
   * groups. If the page format group is synchronized, the reference set's values replace them and
   * any category the reference lacks is removed.
   */
  public PrintRequestAttributeSet createSynchronizedAttributeSet(boolean isLandscape, MediaSizeName theMediaSizeName, float theMarginInches)
    {
      PrintRequestAttributeSet theAttributeSet = null;
      
      theAttributeSet = AttributeSetFactory.buildNew(isLandscape,theMediaSizeName,theMarginInches);       
      
      addSynchronizedAttributeSet(theAttributeSet);
      
      return theAttributeSet;
    }
    
  public PrintRequestAttributeSet createSynchronizedAttributeSet(boolean isLandscape, MediaSizeName theMediaSizeName, int theMarginMillimeters)
    {
      PrintRequestAttributeSet theAttributeSet = null;
      
      theAttributeSet = AttributeSetFactory.buildNew(isLandscape,theMediaSizeName,theMarginMillimeters);       
      
      addSynchronizedAttributeSet(theAttributeSet);
      
      return theAttributeSet;
    }
    
  /**
   * Works like createSynchronizedAttributeSet() but leaves the set unregistered, so it is a
   * one-time snapshot of the reference.
   */
  public PrintRequestAttributeSet createTransientAttributeSet()
    {
      PrintRequestAttributeSet theAttributeSet = new HashPrintRequestAttributeSet();
      
      addSynchronizedAttributes(theAttributeSet);
      
      return theAttributeSet;
    }
  
  /*******************************************************************************************
  ;
  ; The following methods are the AttributeSetUpdateObserver implementation, i.e. callbacks ...
  ;
  ********************************************************************************************/
  
  @Override
  public void updatedAttributeSet(AttributeSet theUpdatedAttributeSet, Object theUpdater)
    {
      // The updater argument is not used; only the updated set is the source.
      synchronizeWith(theUpdatedAttributeSet);
    }

  /**********************************************************************************
  ;
  ; The following methods are private helper methods
  ;
  **********************************************************************************/  
  
  private AttributeSet getFirstSynchronizedAttributeSet()
    {      
      // This cannot fail on an empty list, because the constructor requires at least one set and
      // nothing is ever removed.
      return (AttributeSet)SYNCHRONIZED_ATTRIBUTE_SET_LIST.get(0);
    }
  
  private void synchronize(AttributeSet theUpdatedAttributeSet, AttributeSet theSynchronizedAttributeSet)
    {
      // Groups are copied in order; a category listed in more than one group is copied again with
      // the same value.
      for(int jj = 0; jj < SYNCHRONIZED_ATTRIBUTES.length; jj++)
        {
          AttributeClassifier.copyAttributes(theUpdatedAttributeSet,
                                         SYNCHRONIZED_ATTRIBUTES[jj],
                                         theSynchronizedAttributeSet);            
        }
    }
  
  private void synchronizeWith(AttributeSet theUpdatedAttributeSet)
    {
      AttributeSet theSynchronizedAttributeSet = null;
      int theAttributeSetCount = SYNCHRONIZED_ATTRIBUTE_SET_LIST.size();
      
      for(int ii = 0 ; ii < theAttributeSetCount ; ii++)
        {
          theSynchronizedAttributeSet = (AttributeSet)SYNCHRONIZED_ATTRIBUTE_SET_LIST.get(ii);
          
          // If this is not the attribute set that initiated this update.
          if(theSynchronizedAttributeSet != theUpdatedAttributeSet)
            {
              synchronize(theUpdatedAttributeSet, theSynchronizedAttributeSet);
            }
        }
    }
  }
