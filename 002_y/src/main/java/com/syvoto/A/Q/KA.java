package com.syvoto.A.Q;

import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Panel with a list of elements and buttons to add, copy, delete and move elements. How new and
 * copied elements are made is left to subclasses.
 */
public abstract class KA {
  /**
   * The model of the list.
   */
  protected final y_2 ā;
  /**
   * The list.
   */
  protected final JList ą;

  /**
   * Slots: 0 add, 1 copy, 2 delete, 3 move up, 4 move down.
   */
  private final Action[] actions = new Action[5];
  private final boolean[] actionBits;
  private final List<Action> extraActions = new ArrayList<Action>();
  private JPanel panel;

  /**
   * @param actionBits whether the <code>i</code>th action gets a button; must have at least five
   * entries.
   */
  protected KA(@NotNull y_2 model, @NotNull boolean[] actionBits) {
    // buildPanel reads actionBits[0] to actionBits[4], so a shorter array is refused here and not
    // at layout time.
    if (actionBits.length < actions.length) {
      throw new IllegalArgumentException("Length of array actionBits is to small.");
    }
    this.ā = model;
    // The array is kept as passed, so later changes to it show up in the next panel built.
    this.actionBits = actionBits;
    this.ą = new JList(model);
    ą.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // updateActionStates uses every slot of actions, so the actions have to exist first.
    createActions();
    updateActionStates();
    ą.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Adjusting events are skipped, so the states are updated once when the selection settles.
        if (!e.getValueIsAdjusting()) {
          updateActionStates();
        }
      }
    });
    // Adding or removing elements can change which moves are possible without changing the
    // selected index.
    model.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        updateActionStates();
      }

      public void intervalRemoved(ListDataEvent e) {
        updateActionStates();
      }

      public void contentsChanged(ListDataEvent e) {
        updateActionStates();
      }
    });
  }

  /**
   * Called by the add action.
   */
  protected abstract void Ă(ActionEvent trigger);

  /**
   * Called by the copy action, with an element selected.
   */
  protected abstract void ā(ActionEvent trigger);

  /**
   * Inserts the element directly after the given index, or at the end if the index is -1, and
   * selects it.
   */
  protected void ā(int index, Object element) {
    // With 5 elements, index 2 inserts at 3; index -1 or 7 appends at 5.
    final int position = index < 0 || index >= ā.getSize() ? ā.getSize() : index + 1;
    ā.ā(position, element);
    ą.setSelectedIndex(position);
    ą.ensureIndexIsVisible(position);
  }

  /**
   * Adds a button for the given action after the buttons of the standard actions.
   */
  public void ā(@NotNull Action action) {
    extraActions.add(action);
    // The next call of ā() builds the panel again, with the default vertical layout.
    panel = null;
  }

  /**
   * Builds a new panel with the buttons along the given axis and the given gap.
   */
  public void Ă(int axis, int gap) {
    // A panel returned earlier is not changed; only later calls of ā() return the new one.
    buildPanel(axis, gap);
  }

  /**
   * Returns the panel; without an earlier call of Ă(int, int) the buttons are stacked vertically.
   */
  public JComponent ā() {
    if (panel == null) {
      buildPanel(BoxLayout.PAGE_AXIS, 2);
    }
    return panel;
  }

  private void delete(int index) {
    if (index < 0 || index >= ā.getSize()) {
      return;
    }
    ā.Ă(index);
    // The element that moved into the position is selected, or the new last one.
    final int selection = Math.min(index, ā.getSize() - 1);
    ą.setSelectedIndex(selection);
  }

  private void move(int index, int target) {
    // Moving the first element up or the last one down does nothing.
    if (index < 0 || target < 0 || index >= ā.getSize() || target >= ā.getSize()) {
      return;
    }
    // Targets are always next to the index, so swapping and shifting come to the same order.
    ā.ā(index, target);
    ą.setSelectedIndex(target);
  }

  /**
   * Add is always possible; copy and delete need a selection; up needs one above it and down one
   * below it.
   */
  private void updateActionStates() {
    final int selectedIndex = ą.getSelectedIndex();
    actions[0].setEnabled(true);
    actions[1].setEnabled(selectedIndex >= 0);
    actions[2].setEnabled(selectedIndex >= 0);
    actions[3].setEnabled(selectedIndex > 0);
    actions[4].setEnabled(selectedIndex >= 0 && selectedIndex < ā.getSize() - 1);
  }

  private void createActions() {
    actions[0] = new AbstractAction("AddEntryAction") {
      public void actionPerformed(ActionEvent e) {
        Ă(e);
      }
    };
    actions[1] = new AbstractAction("CopyEntryAction") {
      public void actionPerformed(ActionEvent e) {
        // The copy hook is promised a selected element, even when the action fires without one.
        if (ą.getSelectedIndex() >= 0) {
          ā(e);
        }
      }
    };
    actions[2] = new AbstractAction("DeleteEntryAction") {
      public void actionPerformed(ActionEvent e) {
        delete(ą.getSelectedIndex());
      }
    };
    actions[3] = new AbstractAction("MoveEntryUpAction") {
      public void actionPerformed(ActionEvent e) {
        move(ą.getSelectedIndex(), ą.getSelectedIndex() - 1);
      }
    };
    actions[4] = new AbstractAction("MoveEntryDownAction") {
      public void actionPerformed(ActionEvent e) {
        move(ą.getSelectedIndex(), ą.getSelectedIndex() + 1);
      }
    };
  }

  private void buildPanel(int axis, int gap) {
    final JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, axis));
    boolean first = true;
    // Standard buttons come in slot order, then the extra ones in the order they were added.
    for (int i = 0; i < actions.length; i++) {
      if (actionBits[i]) {
        first = addButton(buttonPanel, actions[i], gap, first);
      }
    }
    for (Action action : extraActions) {
      first = addButton(buttonPanel, action, gap, first);
    }
    // horizontal button rows go above the list, vertical ones beside it
    final String position = axis == BoxLayout.LINE_AXIS || axis == BoxLayout.X_AXIS
        ? BorderLayout.PAGE_START : BorderLayout.LINE_END;
    // The gap also separates the buttons from the list.
    panel = new JPanel(new BorderLayout(gap, gap));
    panel.add(buttonPanel, position);
    panel.add(new JScrollPane(ą), BorderLayout.CENTER);
  }

  private static boolean addButton(JPanel buttonPanel, Action action, int gap, boolean first) {
    // Gaps only between buttons, none in front of the first.
    if (!first) {
      // A square area of gap by gap works along either axis.
      buttonPanel.add(Box.createRigidArea(new Dimension(gap, gap)));
    }
    final JideButton button = new JideButton(action);
    // Buttons show their icon only, the name stays as tool tip.
    button.setToolTipText((String) action.getValue(Action.NAME));
    button.setText(null);
    buttonPanel.add(button);
    // Every button after this one gets a gap in front of it.
    return false;
  }
}
