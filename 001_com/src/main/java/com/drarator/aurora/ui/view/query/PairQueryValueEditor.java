/*
 * Edits a query value that is a Pair using two linked combo boxes placed side by side in one
 * panel. setValues loads the distinct first halves into the left box and records, for each first,
 * the sorted seconds seen with it. Choosing a first then fills the right box with just those
 * seconds. A selection in the right box is wrapped as a PairPropertyHusk and passed to the item
 * listeners registered on this editor, with the editor as the event source.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.SteppedComboBox;
import com.drarator.aurora.util.Pair;

import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("unchecked")
public class PairQueryValueEditor
    implements QueryValueEditor, ItemSelectable
{
  /**
   * The property name and type are used only to label each PairPropertyHusk this editor builds.
   */
  public PairQueryValueEditor(String propertyName, TypeMultiplicity propertyType)
  {
    _propertyName = propertyName;
    _propertyType = propertyType;
    _panel = new JPanel(new GridLayout(1, 2));
    _firstBox = new SteppedComboBox();
    _secondBox = new SteppedComboBox();
    _panel.add(_firstBox);
    _panel.add(_secondBox);
    _firstBox.addItemListener(new FirstItemListener());
    _secondBox.addItemListener(new SecondItemListener());
  }

  @Override
  public void addItemListener(ItemListener listener)
  {
    synchronized (_listeners)
    {
      _listeners.add(listener);
    }
  }

  @Override
  public void removeItemListener(ItemListener listener)
  {
    synchronized (_listeners)
    {
      _listeners.remove(listener);
    }
  }

  @Override
  public JComponent getComponent()
  {
    return _panel;
  }

  @Override
  public PropertyHusk getSelectedValue()
  {
    return new PairPropertyHusk(_propertyName, _propertyType, new Pair(
        _firstBox.getSelectedItem(), _secondBox.getSelectedItem()));
  }

  @Override
  public Object[] getSelectedObjects()
  {
    // Unlike getSelectedValue, this returns the bare Pair as the single element ItemSelectable
    // expects; either half is null when its box has no selection.
    return new Object[] { new Pair(_firstBox.getSelectedItem(),
        _secondBox.getSelectedItem())};
  }

  @Override
  public void setEditable(boolean editable)
  {
    _firstBox.setEditable(editable);
    _secondBox.setEditable(editable);
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    _firstBox.setEnabled(enabled);
    _secondBox.setEnabled(enabled);
  }

  @Override
  public void addMouseListener(MouseListener listener)
  {
    _firstBox.addMouseListener(listener);
    _secondBox.addMouseListener(listener);
  }

  @Override
  public void removeMouseListener(MouseListener listener)
  {
    _firstBox.removeMouseListener(listener);
    _secondBox.removeMouseListener(listener);
  }

  @Override
  public void setSelectedValue(PropertyHusk selectedValue)
  {
    // A null husk, or a husk holding no pair, clears both boxes.
    Pair pair = (selectedValue == null ? null : (Pair)(selectedValue.getValue()));
    if (pair == null)
    {
      _firstBox.setSelectedItem(null);
      _secondBox.setSelectedItem(null);
    }
    else
    {
      // Each half is set only when it differs both by reference and by equals. The first is set
      // before the second because selecting a first rebuilds the second box's model.
      Object oldFirst = _firstBox.getSelectedItem();
      Object newFirst = pair.getFirst();
      if (oldFirst != newFirst  && (oldFirst == null || !oldFirst.equals(newFirst)))
      {
        _firstBox.setSelectedItem(newFirst);
      }
      Object oldSecond = _secondBox.getSelectedItem();
      Object newSecond = pair.getSecond();
      if (oldSecond != newSecond  && (oldSecond == null || !oldSecond.equals(newSecond)))
      {
        _secondBox.setSelectedItem(newSecond);
      }
    }
  }

  @Override
  public void setValues(Iterator<PropertyHusk> values)
  {
    // Example: values (A,2), (A,1), (B,null) put [A, B] in the first box and map A to [1, 2]. B
    // gets no entry, so choosing B empties the second box. Pairs with a null first are dropped.
    _possibleValueMap.clear();
    Set<Object> firsts = new HashSet<Object>();
    Map<Object, Set<Object>> tempMap = new HashMap<Object, Set<Object>>();
    while (values.hasNext())
    {
      Pair pair = (Pair)values.next().getValue();
      if (pair != null && pair.getFirst() != null)
      {
        firsts.add(pair.getFirst());
        if (pair.getSecond() != null)
        {
          Set<Object> possibleValues = tempMap.get(pair.getFirst());
          if (possibleValues == null)
          {
            possibleValues = new HashSet<Object>();
            tempMap.put(pair.getFirst(), possibleValues);
          }
          possibleValues.add(pair.getSecond());
        }
      }
    }
    for (Map.Entry<Object, Set<Object>> entry : tempMap.entrySet())
    {
      Object[] secondArray = null;
      if (entry.getValue() != null)
      {
        secondArray = entry.getValue().toArray();
        // Arrays.sort needs these seconds, like the firsts below, to be mutually Comparable, or it
        // throws ClassCastException.
        Arrays.sort(secondArray);
        _possibleValueMap.put(entry.getKey(), secondArray);
      }
    }
    Object[] firstArray = firsts.toArray();
    Arrays.sort(firstArray);
    _firstBox.setModel(new DefaultComboBoxModel(firstArray));
    // Starts with no first selected. The second box keeps its old model until the next first
    // selection replaces it.
    _firstBox.setSelectedIndex(-1);
  }

  @Override
  public boolean equals(Object o)
  {
    if (o != null && o instanceof PairQueryValueEditor)
    {
      return true;
    }
    return false;
  }

  private final JPanel _panel;
  private final JComboBox _firstBox;
  private final SteppedComboBox _secondBox;
  private final List<ItemListener> _listeners = new ArrayList<ItemListener>();
  private final Map<Object, Object[]> _possibleValueMap = new HashMap<Object, Object[]>();
  private final String _propertyName;
  private final TypeMultiplicity _propertyType;

  private class FirstItemListener
      implements ItemListener
  {
    FirstItemListener()
    {
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
      // Only SELECTED is handled, because a change of choice also fires DESELECTED for the old
      // item.
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        Object[] possibleValues = _possibleValueMap.get(_firstBox.getSelectedItem());
        Object previouslySelected = _secondBox.getSelectedItem();
        if (possibleValues == null)
        {
          _secondBox.setModel(new DefaultComboBoxModel());
        }
        else
        {
          _secondBox.setModel(new DefaultComboBoxModel(possibleValues));
        }
        // The prior second is reselected so it survives when the new first also offers it; a
        // non-editable JComboBox ignores an item that is not in its list.
        _secondBox.reset();
        _secondBox.setSelectedItem(previouslySelected);
      }
    }
  }

  private class SecondItemListener
      implements ItemListener
  {
    SecondItemListener()
    {
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
      // Only second-box selections reach this editor's listeners. A first-box change notifies them
      // only if it leads to a second-box selection.
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        PropertyHusk value = new PairPropertyHusk(_propertyName, _propertyType,
            new Pair(_firstBox.getSelectedItem(), _secondBox.getSelectedItem()));
        // The event carries the husk as its item and the editor as its source, so listeners never
        // see the inner combo boxes.
        ItemEvent newEvent = new ItemEvent(PairQueryValueEditor.this, e.getID(),
            value, e.getStateChange());
        synchronized (_listeners)
        {
          for (ItemListener listener : _listeners)
          {
            listener.itemStateChanged(newEvent);
          }
        }
      }
    }
  }
}
