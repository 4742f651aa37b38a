/*
 * Receives label events: one LabelConfiguration added, removed or selected, a whole list changed,
 * and completion of changes.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import java.util.List;

public interface LabelChangeListener {
    void labelAdded(LabelConfiguration label);
    void labelRemoved(LabelConfiguration label);
    void labelSelected(LabelConfiguration label);
    void labelsChanged(List<LabelConfiguration> labels);
    void completeLabelChanges();
}
