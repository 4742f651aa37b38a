/*
 * Shows a modal checklist of property display names and lets the user tick which ones are visible,
 * writing each change straight into the caller's set of real property names. The constructor turns
 * the given names into sorted, de-duplicated display labels through the terminology translator,
 * then builds the toolbar, the list and the OK button. The list model, renderer and mouse listener
 * all read the same displayProperties list and selected set. They map each label back with getReal
 * before testing or changing the set, so the set holds real names while the list shows display
 * names.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Simple dialog for selecting which properties are shown in the
 * tabular editor
 */
public class VisiblePropertiesDialog extends PositionMemoryDialog
{
    /**
     * Created in init; the bulk actions and the click listener repaint it after changing the set,
     * because the list model itself fires no change events.
     */
    private JList checkList;
    private List<String> displayProperties;
    /**
     * The caller's own set, not a copy, so every toggle here is seen by the caller; it holds real
     * property names, never display labels.
     */
    private Set<String> selected;
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 400;
    /**
     * Static, so one Rectangle is shared by every instance of this dialog and handed to the
     * superclass constructor.
     */
    private static final Rectangle savedBounds = new Rectangle();
    private final TranslationMap translator;

    public VisiblePropertiesDialog(Frame owner,
                                   String title,
                                   Collection<String> propertyNames,
                                   Set<String> selectedPropeties)
    {
        super(owner,
              title,
              true,
              VisiblePropertiesDialog.DEFAULT_WIDTH,
              VisiblePropertiesDialog.DEFAULT_HEIGHT,
              savedBounds);
        // The translator must exist before setProperties, which translates each name, and
        // setProperties must run before init, whose list model reads displayProperties.
        translator = GuiFacade.getTerminologyManager().getTranslator();
        setProperties(propertyNames, selectedPropeties);
        init();
    }

    private void init()
    {
        this.setLayout(new BorderLayout());
        JToolBar toolb = new JToolBar();
        toolb.setRollover(true);
        toolb.setFloatable(false);
        JButton all = new JButton("All");
        all.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selectAll();
            }
        });
        JButton none = new JButton("None");
        none.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selectNone();
            }
        });
        JButton inverse = new JButton("Inverse");
        inverse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selectInverse();
            }
        });
        toolb.add(all);
        toolb.add(none);
        toolb.add(inverse);
        checkList = new JList(new CheckListModel());
        checkList.setCellRenderer(new CheckListRenderer());
        checkList.addMouseListener(new CheckListListener());

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only closes the dialog; there is nothing to commit, because every action has
                // already changed the selected set.
                VisiblePropertiesDialog.this.dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);

        getContentPane().add(toolb, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(checkList),
                             BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        HighlightedDialog.makeChildrenMatch(this.getContentPane());
    }

    private void setProperties(Collection<String> propertyNames,
                               Set<String> selectedProperties)
    {
        displayProperties
                = new ArrayList<String>(propertyNames.size());
        for (String propertyName : propertyNames)
        {
            displayProperties.add(translator.getDisplay(propertyName));
        }
        // Sorting puts equal labels next to each other, which the loop below relies on, since it
        // only compares each label with the one before it.
        Collections.sort(this.displayProperties);

        // remove duplicates (properties with the same display name)

        String previous = null;
        // For example [Name, Cost, Cost] sorts to [Cost, Cost, Name]; the second Cost equals
        // previous and is removed, leaving [Cost, Name]. Real names that share a label thus become
        // one row, toggled through whatever getReal returns for that label.
        Iterator<String> iterator = displayProperties.iterator();
        while(iterator.hasNext())
        {
            String current = iterator.next();

            if(previous != null && previous.equals(current))
            {
                iterator.remove();
            }
            previous = current;
        }

        selected = selectedProperties;
    }

    private void selectAll()
    {
        for (String prop : displayProperties)
        {
            selected.add(translator.getReal(prop));
        }
        checkList.repaint();
    }

    /**
     * Removes only the real names of listed properties; any other entries already in the set stay.
     */
    private void selectNone()
    {
        for (String prop : displayProperties)
        {
            selected.remove(translator.getReal(prop));
        }
        checkList.repaint();
    }

    private void selectInverse()
    {
        for (String prop : displayProperties)
        {
            selectInverse(translator.getReal(prop));
        }
        checkList.repaint();
    }

    private void selectInverse(String prop)
    {
        if (selected.contains(prop))
        {
            selected.remove(prop);
        }
        else
        {
            selected.add(prop);
        }
    }

    /**
     * Read-only view of displayProperties; it fires no change events, and the list is not changed
     * after setProperties, so none are needed.
     */
    class CheckListModel extends AbstractListModel
    {
        @Override
        public Object getElementAt(int index)
        {
            return displayProperties.get(index);
        }

        @Override
        public int getSize()
        {
            return displayProperties.size();
        }
    }

    class CheckListRenderer extends DefaultListCellRenderer
    {
        JCheckBox box = new JCheckBox();
        JPanel panel = new JPanel();

        public CheckListRenderer()
        {
            panel.setLayout(new BorderLayout());
            panel.add(box, BorderLayout.WEST);
            // The renderer adds itself, a label, beside the checkbox, and the panel rather than
            // the label is returned as the cell component.
            panel.add(this, BorderLayout.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // Passing false for isSelected keeps the list's selection highlight off, so the
            // checkbox alone shows whether a property is visible; the box then copies the label's
            // resulting background.
            super.getListCellRendererComponent(list, value, index, false, cellHasFocus);
            String real = translator.getReal((String)value);
            box.setSelected(selected.contains(real));
            box.setBackground(this.getBackground());
            return panel;
        }
    }

    class CheckListListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            int i = checkList.locationToIndex(e.getPoint());
            // locationToIndex gives -1 for an empty list; the range check drops such clicks before
            // the get call.
            if (i < 0 || i >= displayProperties.size())
            {
                return;
            }
            String prop = displayProperties.get(i);
            selectInverse(translator.getReal(prop));
            checkList.repaint();
        }
    }

}
