/*
 * Builds the "Classify" popup menu: one item per classification in the registry, a separator, then
 * an "Add New..." item. Each item's label is HTML that shows how many selected elements already
 * carry that classification, using the counts map the caller passes in. Picking an item hands its
 * classification to the caller's callback. "Add New..." first asks for a name, registers it with
 * the registry and then hands the new classification to the same callback.
 */
package com.drarator.aurora.ui.view.classification;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.classification.Classification;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ClassificationMenuBuilder
{
    private final ClassificationRegistry _registry;

    public ClassificationMenuBuilder(ClassificationRegistry registry)
    {
        _registry = registry;
    }

    /**
     * Classifications that have no entry in selectionCounts get a plain label. The counts map is
     * only read and never changed.
     */
    public JMenu buildMenu(Map<Classification, Integer> selectionCounts, final Function<Classification, Void> callback)
    {
        final JMenu menu = new JMenu("Classify");
        
        for (final Classification classification : _registry.getClassifications())
        {
            Integer selectionCount = selectionCounts.get(classification);
            // Singleton means every counted element shares this one classification, so the whole
            // label is bold. For example, counts {A:3} gives A the label "<b>A (3)</b>".
            boolean singleton = (selectionCount != null && selectionCounts.size() == 1);
            StringBuilder buttonText = new StringBuilder();
            buttonText.append("<html>");
            if (singleton) buttonText.append("<b>");
            buttonText.append(classification);
            // The count is left out only when the singleton count is exactly 1: {A:1} gives
            // "<b>A</b>". When counts are split, only the count is bold: {A:2, B:1} gives A the
            // label "A <b>(2)</b>".
            if (selectionCount != null && ! (singleton && selectionCount == 1))
            {
                if (! singleton) buttonText.append("<b>");
                buttonText.append(" (");
                buttonText.append(selectionCount);
                buttonText.append(")");
                if (! singleton) buttonText.append("</b>");
            }
            if (singleton) buttonText.append("</b>");
            buttonText.append("</html>");
            JMenuItem item = new JMenuItem(buttonText.toString());
            
            // add a listener
            item.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The classification is captured per loop pass, so each item reports its own
                    // value. The callback's Void result is ignored.
                    callback.apply(classification);
                }
            });
            
            menu.add(item);
        }
        
        menu.addSeparator();
        
        // add an item for a custom classification
        final JMenuItem customItem = new JMenuItem("Add New...");
        customItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The input dialog returns null when the user cancels, so nothing is added in that
                // case.
                String newName = JOptionPane.showInputDialog(menu, "Enter the new classification");
                if (newName != null)
                {
                    // The new classification is added to the registry before the callback sees it.
                    Classification newClass = _registry.addClassification(newName);
                    callback.apply(newClass);
                }
            }
        });
        menu.add(customItem);
        
        return menu;
    }
}
