package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.actions.SetFlagAction;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds the "Set Flag" context submenu: for each flag property the selected elements share, one
 * submenu with "Set" and "Clear" entries that write the flag to all of them (see
 * {@link SetFlagAction}). Flag properties are the user-editable, single-valued Boolean properties
 * whose name contains "flag".
 */
public class SetFlagSubmenuBuilder {

    private static final String FLAG = "flag";

    private SetFlagSubmenuBuilder() {
    }

    /**
     * Returns the submenu; it has no items when the elements share no flag property.
     */
    public static JMenu buildSubmenu(Collection<GuiModelElementWrapper> elements) {
        JMenu menu = new JMenu("Set Flag");
        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
        for (String realProperty : getCommonFlagProperties(elements)) {
            // The submenu shows the translated name. The action gets both the display name and the
            // real property name.
            String displayProperty = translator.getDisplay(realProperty);
            JMenu flagMenu = new JMenu(displayProperty);
            // The Set and Clear entries act on the same elements collection.
            JMenuItem setItem = new JMenuItem(new SetFlagAction(elements, displayProperty, realProperty, true));
            setItem.setText("Set");
            JMenuItem clearItem = new JMenuItem(new SetFlagAction(elements, displayProperty, realProperty, false));
            clearItem.setText("Clear");
            flagMenu.add(setItem);
            flagMenu.add(clearItem);
            menu.add(flagMenu);
        }
        return menu;
    }

    /**
     * Returns the display (translated) names of the element's flag properties, sorted.
     */
    public static List<String> getTranslatedFlagProperties(GuiModelElementWrapper element) {
        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
        List<String> translated = new ArrayList<String>();
        for (String realProperty : getFlagProperties(element)) {
            translated.add(translator.getDisplay(realProperty));
        }
        Collections.sort(translated);
        return translated;
    }

    /**
     * Returns the real names of the element's flag properties, sorted.
     */
    private static List<String> getFlagProperties(GuiModelElementWrapper element) {
        List<String> flags = new ArrayList<String>();
        for (ElementProperty property : element.getProperties().getProperties().values()) {
            if (isFlagProperty(property)) {
                flags.add(property.getName());
            }
        }
        // Sorted by real name, so the submenu follows real-name order. getTranslatedFlagProperties
        // instead sorts the translated names.
        Collections.sort(flags);
        return flags;
    }

    /**
     * Returns the flag properties every element has, sorted.
     */
    private static List<String> getCommonFlagProperties(Collection<GuiModelElementWrapper> elements) {
        Iterator<GuiModelElementWrapper> it = elements.iterator();
        if (!it.hasNext()) {
            // With no elements there is nothing in common, so the submenu stays empty.
            return Collections.emptyList();
        }
        // Starts with the first element's flags, a fresh list kept in sorted order. Each later
        // element removes the flags it lacks. The loop stops early once nothing is left.
        List<String> common = getFlagProperties(it.next());
        while (it.hasNext() && !common.isEmpty()) {
            common.retainAll(getFlagProperties(it.next()));
        }
        return common;
    }

    private static boolean isFlagProperty(ElementProperty property) {
        // Aggregate properties never count, nor do properties whose type is not exactly "Boolean",
        // even when they are named like a flag.
        if (property == null || property.isAggregate() || !"Boolean".equals(property.getType())) {
            return false;
        }
        // The name test ignores case, so "FLAG_X" and "isFlagged" both match.
        if (property.getName() == null || !property.getName().toLowerCase().contains(FLAG)) {
            return false;
        }
        return property.getFlag(ElementProperty.FLAG_USER_EDITABLE);
    }
}
