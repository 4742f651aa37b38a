/*
 * Shows one element's properties as a vertical column of read-only text fields inside a scroll
 * pane, rebuilt on each setElement call. The unique id and class come first, then every property
 * except name in case-insensitive alphabetical order. Aggregate properties holding a List are
 * expanded into one field per item.
 */
package com.drarator.aurora.ui.plugins.debug;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ElementDisplay extends JPanel {
    private static final long serialVersionUID = -867340365003120079L;
    private static final Dimension SIZE = new Dimension(500, 800);
    /**
     * Upper bound in pixels for the value-driven part of a field's width; a wide title can still
     * make a field wider.
     */
    private static final int FIELD_WIDTH = 300;
    
    private JScrollPane scrollPane;
    private Box mainBox;
    
    public ElementDisplay() {
        super();
        setBorder(GuiUtil.createTitledBorder("Properties"));
        setPreferredSize(SIZE);
    }
    
    public void setElement(Identifier id, String className, PropertyMap properties) {
        setLayout(new BorderLayout());
        // The box is built on first use and cleared afterwards, and the scroll pane wraps it only
        // once, so repeated calls replace the content instead of stacking panels.
        if (mainBox == null) {
            mainBox = Box.createVerticalBox();
        } else {
            mainBox.removeAll();
        }
        
        // Expects the map to contain a name property, whose value goes into the border title
        // rather than into a field.
        setBorder(GuiUtil.createTitledBorder("Properties: " + properties.get("name").getValue()));
        mainBox.add(createViewer("unique id ", id));
        mainBox.add(createViewer("class", className));
        
        List<String> alphaPropNames = new ArrayList<>(properties.getPropertySet());
        // Case-insensitive order places Alpha before beta, where natural String order would not.
        Collections.sort(alphaPropNames, String.CASE_INSENSITIVE_ORDER);
        
        for (String propertyName : alphaPropNames) {
            if (propertyName.equals("name")) continue;  // already covered it
            ElementProperty property = properties.get(propertyName);
            mainBox.add(createViewer(property));
        }
                
        if (scrollPane == null) {
            scrollPane = new JScrollPane(mainBox);
            scrollPane.getVerticalScrollBar().setUnitIncrement(30);
            add(scrollPane, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
    
    /**
     * Width is the larger of title width plus 40 and value width plus 30 capped at FIELD_WIDTH; a
     * 50-pixel title with a 400-pixel value gives max(90, 300) = 300. A null value shows as the
     * text null.
     */
    private Component createViewer(String title, Object value) {
        JPanel spacer = new JPanel();
        spacer.setBorder(GuiUtil.createTitledBorder(title));
        String valueString = value != null ? value.toString() : "null";
        int titleWidth = GuiUtil.calculateStringSize(title).width + 40;
        int valueWidth = GuiUtil.calculateStringSize(valueString).width + 30;
        valueWidth = valueWidth < FIELD_WIDTH ? valueWidth : FIELD_WIDTH;
        Dimension spacerSize = new Dimension(titleWidth > valueWidth ? titleWidth : valueWidth, 80);
        spacer.setPreferredSize(spacerSize);
        
        // add the text box
        JTextField textBox = new JTextField(valueString);
        textBox.setFont(GuiUtil.DEFAULT_FONT);
        textBox.setEditable(false);
        // Matching the selection colors to the normal ones keeps selected text looking unselected.
        textBox.setSelectionColor(textBox.getBackground());
        textBox.setSelectedTextColor(textBox.getForeground());
        JScrollPane pane = new JScrollPane(textBox);
        pane.setPreferredSize(new Dimension(spacerSize.width - 20, 45));
        spacer.add(pane);
        
        // The wrapping panel's default FlowLayout keeps spacer at its preferred size inside the
        // vertical box.
        JPanel outerPanel = new JPanel();
        outerPanel.add(spacer);
        return outerPanel;
    }
    
    private Component createViewer(ElementProperty ep) {
        // A missing property shows as a plain label, and a non-aggregate gets a single field.
        if (ep == null) {
            return new JLabel("null");
        }
        String title = ep.getName();
        if (!ep.isAggregate()) {
            return createViewer(title, ep.getValue());
        }
        // handle aggregates
        if (!(ep.getValue() instanceof List)) {
            if (ep.getValue() != null) System.out.println("WARNING: expected aggregate, got something else: " + ep.toString());
            return new JLabel(ep.toString());
        }
        List<?> list = (List<?>)ep.getValue();
        if (list == null) return createViewer(title + " aggregate", null);
        // An empty list gets a single field reading empty.
        if (list.isEmpty()) return createViewer(title + " aggregate", "empty");
        Box mainBox = Box.createVerticalBox();
        int count = 0;
        // Item fields are titled with the property name and a running index from 0, such as tags 0
        // and tags 1.
        for (Object value : list) {
            mainBox.add(createViewer(title + " " + count++, value));
        }
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(GuiUtil.createTitledBorder(title + " aggregate"));
        mainPanel.add(mainBox);
        return mainPanel;
    }
    
    
}
