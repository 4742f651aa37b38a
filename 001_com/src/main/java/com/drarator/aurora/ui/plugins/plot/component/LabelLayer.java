package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * A layer of the {@link PlotPanel} that is in charge of the labels that are
 * displayed outside the plot elements themselves.
 * <br/>
 * For every visible {@link PlotElement}, each label whose
 * {@link LabelConfiguration#isOutsideElement()} returns true is painted
 * relative to the element's bounds. Labels that are displayed inside the
 * elements are ignored by this layer.
 */
public class LabelLayer extends JComponent {

    PlotPanel _panel;

    public LabelLayer(PlotPanel panel) {
        _panel = panel;
    }

    @Override
    public void paintComponent(Graphics g) {

        com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic logic = _panel.getLogic().getDisplayLogic();

        // No display logic means nothing to place labels against, so nothing is painted.
        if (logic == null) return;
        
        // Outside labels are gathered once per paint, not once per element.
        List outerLabelList = new ArrayList();
        	for (LabelConfiguration label : logic.getLabelManager().getLabels()) {
        		if (label.isOutsideElement()) outerLabelList.add(label);
        	}
        
        int outerLabelCount = outerLabelList.size();
        LabelConfiguration[] outerLabels = new LabelConfiguration[outerLabelCount];
        
        for (int i = 0; i < outerLabelCount; i++) {
            outerLabels[i] = (LabelConfiguration) outerLabelList.get(i);
        }

        Collection<PlotElement> plotElements = _panel.getPlotElements();
        Iterator<PlotElement> it = plotElements.iterator();

        while (it.hasNext()) {

            PlotElement pe = it.next();

            // Hidden elements get no outer labels.
            if (pe.isVisible()) {

                for (LabelConfiguration curr : outerLabels) {

                    paintOutsideLabel(pe, curr, g);
                }

            }
        }
    }

    protected void paintOutsideLabel(PlotElement pe, LabelConfiguration label, Graphics g) {

        Rectangle elRect = pe.getBounds();
        // LabelPainter draws relative to the element's origin, so the context is moved to it.
        g.translate(elRect.x, elRect.y);
        
        LabelPainter painter = new LabelPainter(pe);
        painter.drawOuterLabel(g, label);

        // Undoing the translation is required; otherwise the next element's offset would be added
        // to this one's.
        g.translate(-elRect.x, -elRect.y);
    }
}
