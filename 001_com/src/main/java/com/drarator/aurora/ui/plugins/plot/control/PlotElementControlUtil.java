package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.util.AttributeValue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Utility class providing static helper methods for plot element controls.
 * This class offers methods to retrieve plot elements from mouse events,
 * propagate mouse events through the component hierarchy,
 * and handle GUI-related tasks such as sending edit messages and retrieving selected elements.
 */
public class PlotElementControlUtil
{
  /**
   * Retrieves the PlotElement source that generated the given MouseEvent.
   * If the source of the event is a PlotElement, it is returned directly;
   * if the source implements PlotElementSource, this method retrieves and returns
   * the associated PlotElement. Returns null if neither is the case.
   * 
   * @param me The MouseEvent whose source is to be examined
   * @return The PlotElement source, or null if not found
   */
  public static PlotElement getSourceElement(MouseEvent me)
  {
    Object source = me.getSource();    
    if (source instanceof PlotElement)
      return (PlotElement) source;
    if (source instanceof PlotElementSource)
      return ((PlotElementSource) source).getPlotElement();
    return null;
  }

  /**
   * Propagates a MouseEvent to the grandparent of the source component, allowing events
   * to pass through the component hierarchy if the original target does not handle them.
   * This is useful when a mouse event should be processed by an ancestor component.
   * 
   * @param me The MouseEvent to propagate
   */
  public static void fallThrough(MouseEvent me)
  {
    // The event is sent two levels up, skipping the direct parent; the source must therefore be a
    // Component with a grandparent, or a cast or null pointer exception follows.
    Component parent = ((Component) me.getSource()).getParent();
    parent = parent.getParent();
      
    // Coordinates are converted into the grandparent's space, so a point at (3, 4) on an element
    // placed at (100, 50) in the grandparent arrives there as (103, 54).
    Point p = SwingUtilities.convertPoint(((Component) me.getSource()), me.getX(), me.getY(), parent);
      
    // A new event is built with the grandparent as its source, because re-dispatching the original
    // would still report the element as source.
    MouseEvent newMe = new MouseEvent(parent,    	
                                      me.getID(),
                                      me.getWhen(),
                                      me.getModifiersEx(),
                                      p.x, p.y,
                                      me.getClickCount(),
                                      me.isPopupTrigger(),
                                      me.getButton());
      
    parent.dispatchEvent(newMe);    
  }

  /**
   * Sends an edit message containing information about changes made to a GUI model element.
   * The message is dispatched through the GUI dispatcher to notify listeners
   * of the edit activity, specifying details such as the element ID and modified slots.
   * 
   * @param el The GUI model element that was edited
   * @param slotsChanged A list of AttributeValue objects representing the slots that were changed
   */
  public static void sendEditMessage(GuiModelElementWrapper el, List<AttributeValue> slotsChanged)
  {
    // Three entries are stored, so an initial capacity of 4 is enough for them.
    Map<String, Object> data = new HashMap<>(4);
    data.put(EditRule.ID_PROP, el.getUniqueName());
    data.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);
    data.put(EditRule.EDIT_CONTEXT_PROP, "user edit");
    
    AuroraMessage msg = new AuroraMessage("GuiEditActivity", data);
    GuiFacade.getDispatcher().sendMessage(msg);
  }

  /**
   * Retrieves the set of selected GUI model elements from a given selection model.
   * This method iterates over all selected PlotElement instances in the model,
   * extracts their associated GUI model elements, and returns them as a set.
   * 
   * @param selectionModel The plot selection model from which to retrieve selected elements
   * @return A set of selected GUI model elements
   */
  public static Set<GuiModelElementWrapper> getSelectedElements(PlotSelectionModel selectionModel)
  {
    // Elements without an entity or without a GUI model element are skipped, so the result may be
    // smaller than the selection and is empty for an empty selection; duplicates collapse in the
    // set.
    Set<GuiModelElementWrapper> selectedElements = new HashSet<GuiModelElementWrapper>();
    for (PlotElement selElement : selectionModel.getSelectedElements())
      if ((selElement.getEntity() != null) && (selElement.getEntity().getGuiModelElement() != null))      
        selectedElements.add(selElement.getEntity().getGuiModelElement());
    return selectedElements;
  }
}
