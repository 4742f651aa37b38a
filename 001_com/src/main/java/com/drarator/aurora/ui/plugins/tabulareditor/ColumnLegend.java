/*
 * Builds a Swing legend panel that lists each distinct property category of one lookup type's
 * column definitions, with a small colored square per category. Colors are assigned once for all
 * categories across every list in the column map, so a category keeps the same color whichever
 * lookup type is shown. update rebuilds only the rows for another lookup type and keeps the
 * existing colors. getColor(String) hands those same colors to other code, falling back to black
 * for a category it has not seen.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColumnLegend extends JPanel {

    private static final long serialVersionUID = -6787662286598339749L;
    /**
     * Seven base colors. Indexes past the seventh reuse them in a brighter shade (see
     * getColor(int)).
     */
    private static final Color[] COLORS = new Color[]{
        new Color(0.3f, 0.3f, 1), new Color(1, 0.8f, 0.3f), new Color(1, 0.3f, 0.3f),
        new Color(0.3f, 1, 1), new Color(0.3f, 1, 0.3f), new Color(1, 0.3f, 1),
        new Color(0.8f, 1, 0.3f)
    };
    private final Map<String, List<ColumnDefinition>> _columnMap;
    private final Map<String, Color> _colorMap = new HashMap<String, Color>();

    public ColumnLegend(String lookupType, Map<String, List<ColumnDefinition>> columnMap) {
        _columnMap = columnMap;
        initColorMap();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder("Legend"));
        setOpaque(false);
        initGui(lookupType);
    }

    public void update(String lookupType) {
        removeAll();
        initGui(lookupType);
        revalidate();
    }

    /**
     * Walks every definition list in map iteration order and gives each new category the next
     * index, which is the current map size. A category that appears in several lists keeps its
     * first color.
     */
    public void initColorMap() {
        _colorMap.clear();
        for (List<ColumnDefinition> definitions : _columnMap.values()) {
            for (ColumnDefinition definition : definitions) {
                if (!_colorMap.containsKey(definition.getPropertyCategory())) {
                    Color color = getColor(_colorMap.size());
                    _colorMap.put(definition.getPropertyCategory(), color);
                }
            }
        }
    }

    public Color getColor(String propertyCategory) {
        Color color = _colorMap.get(propertyCategory);
        if (color == null) {
            color = Color.black;
        }
        return color;
    }

    private void initGui(String lookupType) {
        removeAll();
        for (String category : getCategories(lookupType)) {
            Box row = Box.createHorizontalBox();
            // A category not seen by initColorMap yields null here, whereas the public getColor
            // returns black.
            Color color = _colorMap.get(category);

            JPanel colorBox = new JPanel();
            colorBox.setMaximumSize(new Dimension(6, 6));
            colorBox.setPreferredSize(new Dimension(6, 6));
            colorBox.setBackground(color);
            row.add(colorBox);

            row.add(Box.createHorizontalStrut(3));
            row.add(new JLabel(category));
            row.add(Box.createHorizontalGlue());
            add(row);
            add(Box.createVerticalStrut(5));
        }

        setBorder(BorderFactory.createTitledBorder("Legend"));
        setOpaque(false);
    }

    private Collection<String> getCategories(String lookupType) {
        // Keeps categories in first-seen order without duplicates. An unknown lookup type gives an
        // empty legend.
        LinkedHashSet<String> categories = new LinkedHashSet<String>();
        List<ColumnDefinition> definitions = _columnMap.get(lookupType);
        if (definitions != null) {
            for (ColumnDefinition definition : definitions) {
                categories.add(definition.getPropertyCategory());
            }
            return categories;
        }
        else {
            return categories;
        }
    }

    /**
     * Index 9 picks COLORS[9 % 7 = 2] and brightens it once (9 / 7 = 1). Index 15 picks COLORS[1]
     * and brightens it twice.
     */
    private Color getColor(int index) {
        Color base = COLORS[index % COLORS.length];
        int round = index / COLORS.length;
        for (int i = 0; i < round; i++) {
            base = base.brighter();
        }
        return base;
    }
}
