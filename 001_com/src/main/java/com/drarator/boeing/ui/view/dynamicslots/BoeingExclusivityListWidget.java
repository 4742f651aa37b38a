/*
 * Editor for a list of Exclusivity values, each shown as its own BoeingExclusivityWidget row in a
 * vertically scrolling panel above Add and Remove buttons. setValue copies the incoming list. Row
 * edits replace the element at the row's index and report a change through tryValueChanged, and
 * getValue returns the internal copy, which is null rather than empty. Every structural change
 * rebuilds all rows, so each row's index matches its list position. Remove deletes the row that
 * held focus just before the Remove button was focused, or the last row when focus came from
 * elsewhere.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.boeing.model.exclusivity.Exclusivity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class BoeingExclusivityListWidget extends EditorWidget {
    private static final long serialVersionUID = -1616752708728024226L;

    private JPanel displayPanel;
    private JScrollPane scrollPane;

    /**
     * Internal copy of the edited value; null stands for no entries, and removing the final entry
     * sets it back to null.
     */
    private List<Exclusivity> exclusivityList;

    private boolean editable = true;

    private ExclusivityRemover exclusivityRemover = new ExclusivityRemover();

    public BoeingExclusivityListWidget() {
        super();

        initializeGui();
    }

    private void initializeGui() {
        this.setLayout(new BorderLayout());

        displayPanel = new JPanel();
        displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));

        // The wrapper keeps the rows stacked at the top and lets the scroll pane size them to the
        // viewport width.
        JComponent scrollablePane = new ScrollablePane(displayPanel);

        scrollPane = new JScrollPane(scrollablePane);

        JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remove();
            }
        });
        // The remover records which row was focused at the moment the button takes focus, before
        // its click is handled.
        removeButton.addFocusListener(exclusivityRemover);

        addButton.setFont(GuiUtil.SMALL_DEFAULT_FONT);
        removeButton.setFont(GuiUtil.SMALL_DEFAULT_FONT);

        JPanel buttonPanel = new JPanel();

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        this.add(scrollPane, BorderLayout.NORTH);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // A fixed preferred height of 75 pixels shows a few rows at a time; further rows scroll.
        scrollPane.setPreferredSize(new Dimension(100, 75));
    }

    private void add() {
        // Creates the list lazily, so an empty widget can still accept its first entry.
        if (exclusivityList == null)
            exclusivityList = new ArrayList<Exclusivity>();

        exclusivityList.add(new Exclusivity());

        updateDisplay();
    }

    private void remove() {
        exclusivityRemover.remove();
    }

    private void updateDisplay() {
        // Rows are rebuilt from scratch each time, so the index given to each listener equals the
        // position of its Exclusivity both in the list and among displayPanel's children.
        displayPanel.removeAll();

        if (exclusivityList != null) {
            int index = 0;

            //add a new sub-editor for each exclusivity
            for (Exclusivity exclusivity : exclusivityList) {
                BoeingExclusivityWidget widget = new BoeingExclusivityWidget(false);
                widget.setValue(exclusivity);
                widget.setValueChangeListener(new ListElementChangeListener(index));
                widget.setEditable(editable);

                displayPanel.add(widget);

                index++;
            }
        }

        displayPanel.revalidate();
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return scrollPane;
    }

    @Override
    public Object getValue() throws Exception {
        return exclusivityList;
    }

    @Override
    public void setEditable(boolean editable) {
        // Stored so that rows created by later rebuilds get the flag; the immediate rebuild
        // applies it to the current rows.
        this.editable = editable;
        updateDisplay();
    }

    @Override
    public void setValue(Object o) {
        // The old value is recorded even when the display is not rebuilt.
        _oldValue = o;

        // Skips the rebuild when the same list or an equal one is set, keeping the existing row
        // widgets.
        if (exclusivityList != o && (exclusivityList == null || !exclusivityList.equals(o))) {
            // Copies into a new ArrayList, so adding and removing rows does not change the
            // caller's list.
            if (o != null)
                exclusivityList = new ArrayList<Exclusivity>((List) o);
            else
                exclusivityList = null;

            updateDisplay();
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    private class ListElementChangeListener implements ValueChangeListener {
        private final int index;

        public ListElementChangeListener(int index) {
            this.index = index;
        }

        public void valueChanged(Object newValue) {
            // Replaces the element in place; the index is fixed when the row is created and stays
            // valid until the next rebuild.
            exclusivityList.set(index, (Exclusivity) newValue);

            BoeingExclusivityListWidget.this.tryValueChanged();
        }
    }

    /**
     * Scrollable wrapper whose content tracks the viewport width but not its height, so it only
     * scrolls vertically.
     */
    private class ScrollablePane extends JPanel implements Scrollable {
        private static final long serialVersionUID = 1009955554399845054L;

        private final JComponent innerComponent;

        public ScrollablePane(JComponent innerComponent) {
            super(new BorderLayout());

            this.innerComponent = innerComponent;

            add(innerComponent, BorderLayout.NORTH);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return innerComponent.getPreferredSize();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Scrolling moves by the height of the first row, or by 10 pixels when there are no
            // rows.
            if (innerComponent.getComponentCount() > 0)
                return innerComponent.getComponent(0).getHeight();
            else
                return 10;
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }
    }

    private class ExclusivityRemover extends FocusAdapter {
        //the index to remove, or null to remove the last index
        private Integer indexToRemove;

        @Override
        public void focusGained(FocusEvent e) {
            // Reset first, so focus coming from outside any row means the last row will be
            // removed.
            indexToRemove = null;

            Component prevFocusedComponent = e.getOppositeComponent();

            if (prevFocusedComponent != null) {
                // Finds the row containing the previously focused component; its position among
                // displayPanel's children is its list index because rows are added in list order.
                Container ancestor = SwingUtilities.getAncestorOfClass(BoeingExclusivityWidget.class, prevFocusedComponent);

                if (ancestor != null)
                    indexToRemove = Arrays.asList(displayPanel.getComponents()).indexOf(ancestor);
            }
        }

        private void remove() {
            if (exclusivityList != null && !exclusivityList.isEmpty()) {
                // With three rows and focus last in row 1, the first click removes index 1; the
                // button keeps focus, so a second click removes the last of the remaining two.
                int index = indexToRemove != null ? indexToRemove : exclusivityList.size() - 1;

                exclusivityList.remove(index);

                if (exclusivityList.isEmpty())
                    exclusivityList = null;

                // Cleared so that a repeated click without a new focus change removes the last
                // row.
                indexToRemove = null;
                updateDisplay();
            }

            // Called even when the list was already empty or null.
            tryValueChanged();
        }
    }
}
