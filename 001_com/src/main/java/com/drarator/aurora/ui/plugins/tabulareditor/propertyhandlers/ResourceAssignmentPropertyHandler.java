package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This property handler is used to read off <b>and only read off</b> the
 * resources assigned to an activity element. Note that it does this <b>without
 * taking into account either the resource quantities or the resource
 * efficiencies</b>. Namely, if a resource occurs twice in the same activity, it
 * will only appear once in the resources set value.<br>
 * This handler can also be used to limit the kinds of resources it shows, by
 * limiting the resource type to a certain value. For instance, if you only want
 * workers used, even if they occur together with machines, you would want to
 * indicate type "Worker". Prefix matching will be applied on the resource
 * type.
 * 
 */
public class ResourceAssignmentPropertyHandler implements TabularPropertyHandler<List<Identifier>>
{
   /**
    * String that matched assigned resources must start with, or null to match
    * anything.
    */
   protected String _allowedType;

   /**
    * Basic constructor setting up the handler to look at all types of resource
    * assignments. Override the predicate {@link #includeResource(Identifier)}
    * to perform more sophisticated evaluations.
    */
   public ResourceAssignmentPropertyHandler()
   {
   }

   /**
    * Basic constructor that sets the resource type to filter on.
    * 
    * @param targetType String indicating the target type of resource to filter
    *        on, or "null" to match anything.
    */
   public ResourceAssignmentPropertyHandler(String targetType)
   {
      _allowedType = targetType;
   }

   /**
    * Helper predicate test that determines if the given resource ID will be
    * included in the results set. The default implementation checks the type of
    * resource versus what we've been configured with, however overrides can
    * provide their own criteria.
    * 
    * 
    * @param rsrcId Identifier containing the resource ID to check for
    * @return boolean indicating whether to include the resource bound to this
    *         ID in the results set (true) or not (false).
    */
   protected boolean includeResource(Identifier rsrcId)
   {
      // A null filter includes every resource without looking it up in the data model.
      if (_allowedType == null)
         return true;
      ResourceWrapper resource = GuiFacade.getGuiDataModel().getResource(rsrcId);
      // A resource that cannot be resolved is excluded once a type filter is set.
      if (resource == null)
         return false;
      String type = resource.getPropertyValue("resource type");
      if (type != null)
      {
         // This is a case-sensitive prefix match, with a whole-string case-insensitive match as a
         // fallback. For example, the filter "Worker" matches "WorkerSenior" and "worker", but not
         // "workerSenior".
         if (type.startsWith(_allowedType))
            return true;
         else
            return _allowedType.equalsIgnoreCase(type);
      }
      // A resource without a type never passes a non-null filter.
      return false;
   }

   public String getHandledProperty()
   {
      return "resource assignments";
   }

   public List<Identifier> getValue(GuiModelElementWrapper element)
   {
      if (element == null || !element.hasProperty("resource assignments"))
         return null;
      else
      {
         // The property is assumed to hold a list of ResourceAssignment.
         List<ResourceAssignment> assignments = element.getPropertyValue("resource assignments");
         if (assignments == null)
            return null;
         // not that we need to extract the resource IDs first, reduce them
         // (possible multiple occurrences), and add to results set.
         Set<Identifier> identifiers = new HashSet<Identifier>();
         // Assignments with a null quantity or a quantity of zero or less are skipped. Duplicates
         // collapse in the set, so two assignments of R, with quantities 2 and 3, give R once.
         for (ResourceAssignment assignment : assignments)
         {
            // do not add null or empty quantity assigned resources
            if (assignment.getQuantity() != null && assignment.getQuantity() > 0)
               identifiers.add(assignment.getResourceId());
         }

         // filter first, but after we've made sure we have a result set
         List<Identifier> idList = new ArrayList<Identifier>(identifiers.size());
         // The result order follows the HashSet and is not stable between calls.
         for (Identifier id : identifiers)
         {
            if (includeResource(id))
               idList.add(id);
         }

         // This may be an empty list, which differs from the null returned when the property is
         // missing.
         return idList;
      }
   }

   public boolean isEditable(GuiModelElementWrapper element)
   {
      // this is a read-only cell type
      return false;
   }

   // left intentionally empty
   public void setValue(GuiModelElementWrapper element, List<Identifier> value)
   {
   }

   // left intentionally empty
   public void beginBatchElementChange()
   {
   }

   // left intentionally empty
   public void completeBatchElementChange()
   {
   }

   public TypeMultiplicity getValueType()
   {
      // This is a multi-valued Resource column.
      return new TypeMultiplicity("Resource", true);
   }

}
