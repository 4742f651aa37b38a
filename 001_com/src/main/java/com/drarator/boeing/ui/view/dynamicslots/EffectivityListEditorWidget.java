/*
 * A pair-list editor fixed to integer range pairs. Whatever constraint is passed in is ignored.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.PairListEditorWidget2;

public class EffectivityListEditorWidget extends PairListEditorWidget2 {
    private static final long serialVersionUID = 1L;

    @Override
    public void setConstraint(String constraint) {
        // Always uses the fixed start/end integer constraint.
        super.setConstraint("Integer--range start,Integer--range end");
    }
}
