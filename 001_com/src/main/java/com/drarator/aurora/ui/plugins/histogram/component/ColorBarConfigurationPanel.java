/*
 * Lets the user reorder the fill colors of a histogram's criteria rules, which set the order of
 * color bands in each bar. The constructor collects each "fill color" transform together with its
 * rule's coordinator name. It sorts the entries with the plot's stored sorter and shows them in a
 * JList whose model reverses the list. Up and down buttons move the selected entry. Accepting
 * turns the current order into a ColorSorter rank map stored on the plot logic, and cancelling
 * re-sorts from the stored sorter.
 */
package com.drarator.aurora.ui.plugins.histogram.component;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * A panel that allows the user to configure the order of color bands within a histogram bar.
 */
public class ColorBarConfigurationPanel extends PluginConfigurationPanel {
    
    private static final long serialVersionUID = 6321615724449773943L;
    
    /**
     * Entries are kept in rank order, rank 0 first; the list model shows them reversed, so rank 0
     * is the bottom row.
     */
    private final List<ColorListEntry> _colors = new ArrayList<ColorListEntry>();
    private final JList _colorList;
    private final ColorListModel _colorListModel;
    
    /**
     * Orders colors by a rank map. Ranked colors come before unranked ones, and two unranked
     * colors are ordered by their packed ARGB ints. Being Externalizable, it is written as just
     * its map.
     */
    public static class ColorSorter implements Comparator<Color>, Externalizable {
        private static final long serialVersionUID = -8769764813140394222L;
        
        private Map<Color, Integer> _orderMap = new HashMap<Color, Integer>();
        
        @Override
        public int compare(Color o1, Color o2) {
            // With the map {red=0, blue=1}, compare(blue, red) gives 1, so red sorts first; a
            // color missing from the map sorts after both.
            if (_orderMap.containsKey(o1) && _orderMap.containsKey(o2)) {
                return _orderMap.get(o1).compareTo(_orderMap.get(o2));
            } else if (_orderMap.containsKey(o1)) {
                return -1;
            } else if (_orderMap.containsKey(o2)) {
                return 1;
            } 
            return o1.getRGB() - o2.getRGB();
        }
        
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // Only the rank map is written, as one object, which is the form readExternal reads
            // back.
            out.writeObject(_orderMap);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _orderMap = (Map<Color, Integer>)in.readObject();
        }
    }
    
    public ColorBarConfigurationPanel(HistogramPlotLogic plotLogic) {
        super();
        
        // Each "fill color" transform of each rule adds one entry named after the rule's criteria
        // coordinator; a rule with two such transforms gives two entries.
        for (CriteriaRule rule : plotLogic.getCriteriaModel().getRules()) {
            for (CriteriaTransform transform : rule.getTransforms()) {
                if ("fill color".equals(transform.getTransform())) {
                    // The value of a "fill color" transform is cast to Color; any other type would
                    // throw ClassCastException.
                    Color color = (Color)transform.getValue();
                    _colors.add(new ColorListEntry(color, rule.getCriteriaCoordinator().toString()));
                }
            }
        }
        
        // The list is sorted before the model exists, so the JList starts in the stored order.
        sortColorList(plotLogic.getColorBarSorter());
        
        _colorListModel = new ColorListModel();
        _colorList = new JList(_colorListModel);
        _colorList.setCellRenderer(new ColorListRenderer());
        
        JButton upButton = new JButton(PlotGuiUtil.UP_ARROW_ICON);
        JButton downButton = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
        
        upButton.setPreferredSize(new Dimension(32, 32));
        downButton.setPreferredSize(new Dimension(32, 32));
        
        upButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selected = _colorList.getSelectedIndex();
                
                // An index of -1 means nothing is selected, so the button does nothing.
                if (selected != -1) {
                    _colorListModel.moveUp(selected);
                }
            }
        });
        
        downButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selected = _colorList.getSelectedIndex();
                
                if (selected != -1) {
                    _colorListModel.moveDown(selected);
                }
            }
        });
        
        JPanel buttonPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.CENTER));
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);
        
        setLayout(new BorderLayout());
        add(new JScrollPane(_colorList), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.EAST);
    }
    
    /**
     * Ranks each color by its current position: first entry 0, next 1, and so on. If two entries
     * share a color, the later put wins, so that color gets the higher rank.
     */
    private ColorSorter buildColorSorter() {
        ColorSorter newSorter = new ColorSorter();
        int i = 0;
        for (ColorListEntry colorEntry : _colors) {
            newSorter._orderMap.put(colorEntry._color, i++);
        }
        return newSorter;
    }
    
    private void sortColorList(final Comparator<Color> colorSorter) {
        // If the plot has no sorter yet, an empty ColorSorter is used, which orders purely by ARGB
        // value.
        final Comparator<Color> sorter = (colorSorter == null) ? new ColorSorter() : colorSorter;
        
        // Collections.sort is stable, so entries whose colors compare equal keep the order in
        // which they were collected.
        Collections.sort(_colors, new Comparator<ColorListEntry>() {
            @Override
            public int compare(ColorListEntry o1, ColorListEntry o2) {
                return sorter.compare(o1._color, o2._color);
            }
        });
    }
    
    @Override
    public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
        // The sorter captures the order at the moment of accepting; the plot logic is then asked
        // to rebuild so the new band order is used.
        ColorSorter newSorter = buildColorSorter();
        
        ((HistogramPlotPlugin)plugin).getPlotLogic().setColorBarSorter(newSorter);
        ((HistogramPlotPlugin)plugin).getPlotLogic().requestRebuild();
    }
    
    @Override
    public void cancelChanges(AuroraTab plugin) {
        sortColorList(((HistogramPlotPlugin)plugin).getPlotLogic().getColorBarSorter());
    }
    
    @Override
    public String getConfigurationPanelName() {
        return "Color Band Ordering";
    }
    
    /**
     * Shows _colors reversed: display index i maps to list index size-1-i, so with 4 entries
     * display row 0 is _colors[3].
     */
    private class ColorListModel extends AbstractListModel {
        
        private static final long serialVersionUID = 3828710051552277174L;
        
        private int convertIndex(int index) {
            return getSize() - index - 1;
        }
        
        @Override
        public Object getElementAt(int index) {
            return _colors.get(convertIndex(index));
        }
        
        @Override
        public int getSize() {
            return _colors.size();
        }
        
        /**
         * Moving down on screen moves the entry toward the front of _colors. With 4 entries and
         * display row 1, newIndex is 2 and the converted indexes are 2 and 1, so _colors[2] moves
         * to position 1 and the selection follows to row 2. On the bottom row newIndex equals
         * index, and the entry is removed and reinserted in place.
         */
        public void moveDown(int index) {
            int newIndex = Math.min(index + 1, getSize() - 1);
            
            int convertedIndex = convertIndex(index);
            int convertedNewIndex = convertIndex(newIndex);
            
            ColorListEntry entry = _colors.remove(convertedIndex);
            _colors.add(convertedNewIndex, entry);
            
            fireContentsChanged(this, convertedNewIndex, convertedNewIndex);
            _colorList.setSelectedIndex(newIndex);
        }
        
        /**
         * Mirror of moveDown: row 0 clamps to itself; otherwise the entry moves one step toward
         * the end of _colors.
         */
        public void moveUp(int index) {
            int newIndex = Math.max(0, index - 1);
            
            int convertedIndex = convertIndex(index);
            int convertedNewIndex = convertIndex(newIndex);
            
            ColorListEntry entry = _colors.remove(convertedIndex);
            _colors.add(convertedNewIndex, entry);
            
            fireContentsChanged(this, convertedNewIndex, convertedNewIndex);
            _colorList.setSelectedIndex(newIndex);
        }
    }
    
    /**
     * Pairs a band color with the display name taken from its rule's criteria coordinator.
     */
    private static class ColorListEntry {

        private final String _name;
        private final Color _color;
        
        public ColorListEntry(Color color, String name) {
            super();
            _color = color;
            _name = name;
        }
    }
    
    private class ColorListRenderer extends JLabel implements ListCellRenderer {
        
        private static final long serialVersionUID = 5021307594026798923L;
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ColorListEntry colorEntry = (ColorListEntry)value;
            setText(colorEntry._name);
            setBackground(colorEntry._color);
            
            // Picks readable text: if red+green+blue is under 350 the background counts as dark
            // and the text is white. Pure red (255) gets white text, while yellow (510) gets
            // black.
            Color foreground = ((colorEntry._color.getRed() + colorEntry._color.getGreen() + colorEntry._color.getBlue()) < 350) ? Color.white : Color.black;
            
            setForeground(foreground);
            setOpaque(true);
            
            Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            
            // A selected row is marked by a raised bevel around the padding, because the
            // background already shows the band color.
            setBorder(isSelected ? 
                      BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), emptyBorder) :
                      emptyBorder);

            // The same label is reconfigured and returned for every cell.
            return this;
        }
    }
}
