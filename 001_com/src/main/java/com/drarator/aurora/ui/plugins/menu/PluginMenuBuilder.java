package com.drarator.aurora.ui.plugins.menu;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class used to build the menu and toolbar for a plugin.
 * 
 */
public class PluginMenuBuilder {

    /**
     * Logs commands that no ordering category claims.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PluginMenuBuilder.class);

    /** Special category that will skip items instead of displaying them */
    public static final String SKIP_CATEGORY = "Remove";

    /**
     * One component per key; adding a component with a key already present replaces the older one.
     */
    private final Map<String, PluginMenuComponent> _commands = Maps.newHashMap();

    private boolean _menuEnabled = true;
    /**
     * Keys whose enabled state is the reverse of _menuEnabled.
     */
    private final Set<String> _enabledExceptions = Sets.newHashSet();

    /**
     * Adds the specified component to this builder. It will replace any old
     * items with the same key.
     */
    public void add(PluginMenuComponent command) {
        _commands.put(command.getKey(), command);
    }

    /**
     * Removes and returns the item associated with key.
     * 
     * @param key
     *            the key to remove
     * @return the value that was removed or null if there is not a
     *         PluginMenuComponent associated with the key.
     */
    public PluginMenuComponent remove(String key) {
        return _commands.remove(key);
    }

    /**
     * Sets whether or not components should be enabled by default when the
     * menu or toolbar is built.
     */
    public void setMenuEnabled(boolean enabled) {
        _menuEnabled = enabled;
    }

    /**
     * Sets the key as an "exception" to the menu enabled setting. Menu
     * components with this title will be enabled if the menu is disabled and
     * disabled if the menu is enabled. E.g.
     * 
     * setMenuEnabled(false);
     * setMenuEnabledException("Item 1");
     * setMenuEnabledException("Item 2");
     * 
     * Will disable all items except Item 1 and Item 2.
     */
    public void setMenuEnabledException(String title) {
        _enabledExceptions.add(title);
    }

    /**
     * Helper that arranges the commands in this builder in the order specified
     * by the ordering.
     * 
     * @return an iterable of the commands where the category name and ordered
     * collection of MenuCommands are returned. Any categories with no commands
     * are not present in the iterable.
     */
    private Iterable<OrderedSection> organizeCommands(PluginMenuOrdering ordering) {
        // Uncategorized commands (e.g. commands that were not found in the
        // ordering) will be put at the end
        Set<PluginMenuComponent> uncategorized = Sets.newHashSet(_commands.values());

        List<OrderedSection> organized = Lists.newArrayList();

        for (PluginMenuOrdering.Category category : ordering.getCategories()) {
            List<PluginMenuComponent> ordered = Lists.newArrayList();
            // Category keys with no registered command are skipped, so an ordering may list keys
            // this plugin lacks.
            for (String key : category.ordering) {
                PluginMenuComponent command = _commands.get(key);
                if (command != null) {
                    ordered.add(command);
                    // Any claimed command leaves the uncategorized pool, including those in the
                    // skipped category, which is how SKIP_CATEGORY hides them.
                    uncategorized.remove(command);
                }
            }
            // Empty categories and SKIP_CATEGORY are left out of the result.
            if (!ordered.isEmpty() && !SKIP_CATEGORY.equals(category.name)) {
                organized.add(new OrderedSection(category.name, ordered));
            }
        }

        for (PluginMenuComponent command : uncategorized) {
            // Reads the first toolbar component's tooltip; a command with no toolbar components
            // logs a null tooltip.
            JComponent firstToolBarComponent = Iterables.getFirst(command.getToolBarComponents(), null);
            LOGGER.info("Uncategorized menu command \"{}\": {}", command.getKey(), firstToolBarComponent == null ? null : firstToolBarComponent.getToolTipText());
        }
        if (!uncategorized.isEmpty()) {
            // Leftover commands come from a HashSet, so their order in this section is not fixed.
            organized.add(new OrderedSection("Uncategorized", uncategorized));
        }

        return organized;
    }

    /**
     * Creates a toolbar from this builder.
     * 
     * @param ordering
     *            the ordering to use for the toolbar
     * @return the toolbar
     */
    public JToolBar buildToolBar(PluginMenuOrdering ordering) {
        JToolBar toolbar = new JToolBar();

        for (OrderedSection section : organizeCommands(ordering)) {
            // A separator goes only between sections, never before the first one.
            if (toolbar.getComponentCount() > 0) {
                toolbar.addSeparator();
            }
            JToolBar subtoolbar = addSubToolbar(toolbar, section.title);
            for (PluginMenuComponent command : section.commands) {
                // Enabled state comes from the builder's rule, not from the component's current
                // state.
                boolean isEnabled = isComponentEnabled(command.getKey());

                for (JComponent tbComp : command.getToolBarComponents()) {
                    subtoolbar.add(tbComp);

                    tbComp.setEnabled(isEnabled);
                    if (tbComp instanceof JButton) {
                    }
                }
            }
        }

        return toolbar;

    }

    /**
     * Puts a non-floating rollover toolbar over a centred title label and adds the pair to the
     * parent as one unit.
     */
    public static JToolBar addSubToolbar(JToolBar toolbar, String title) {
        JToolBar subtoolbar = new JToolBar();
        subtoolbar.setRollover(true);
        subtoolbar.setFloatable(false);

        JLabel label = new JLabel(title, SwingConstants.CENTER);
        label.setAlignmentX(0.5F);
        label.setFont(GuiUtil.SMALL_DEFAULT_FONT);

        Box wrapper = Box.createVerticalBox();
        wrapper.add(subtoolbar);
        wrapper.add(label);

        toolbar.add(wrapper);
        return subtoolbar;
    }

    /**
     * Creates a menu from this builder.
     * 
     * @param ordering
     *            the ordering to use for the menu
     * @return the menu
     */
    public JMenu buildMenu(PluginMenuOrdering ordering) {
        JMenu menu = new JMenu();

        for (OrderedSection section : organizeCommands(ordering)) {

            int sectionItemCount = 0;
            for (PluginMenuComponent command : section.commands) {
                // Commands with only toolbar components add no menu items, so a section holding
                // only those gets no label and no separator.
                sectionItemCount += Iterables.size(command.getMenuItems());
            }
            if (sectionItemCount > 0) {
                if (menu.getMenuComponentCount() > 0) {
                    menu.addSeparator();
                }
                JLabel sectionLabel = new JLabel(section.title);
                sectionLabel.setFont(GuiUtil.SMALL_DEFAULT_FONT);
                Box box = Box.createHorizontalBox();
                box.add(Box.createHorizontalGlue());
                box.add(sectionLabel);
                box.add(Box.createHorizontalGlue());
                menu.add(box);

                for (PluginMenuComponent command : section.commands) {
                    boolean isEnabled = isComponentEnabled(command.getKey());
                    for (JMenuItem menuItem : command.getMenuItems()) {
                        menu.add(menuItem);
                        menuItem.setEnabled(isEnabled);
                    }
                }
            }
        }

        return menu;
    }

    private static void setDisabledIcon(AbstractButton button) {
        Icon icon = button.getIcon();
        if (icon != null) {
            button.setDisabledIcon(getDisabledIcon(icon));
        }
    }

    /**
     * Paints the icon into an RGB image and grays it. The icon must have a width and height above
     * zero, or the image cannot be created.
     */
    private static Icon getDisabledIcon(Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);

        icon.paintIcon(null, image.getGraphics(), 0, 0);
        Image disabledImage = GrayFilter.createDisabledImage(image);
        ImageIcon disabledIcon = new ImageIcon();
        disabledIcon.setImage(disabledImage);
        return disabledIcon;
    }

    private boolean isComponentEnabled(String title) {
        // Exclusive OR: When menu is enabled the key should disabled if it the
        // key is an exception. When the menu is disabled the key should be
        // enabled only if the key is an exception.
        return _menuEnabled ^ _enabledExceptions.contains(title);
    }

    /**
     * A section title paired with its commands in display order.
     */
    private static class OrderedSection {
        public String title;
        public Collection<PluginMenuComponent> commands;

        public OrderedSection(String title, Collection<PluginMenuComponent> commands) {
            this.title = title;
            this.commands = commands;
        }
    }
}
