package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.drarator.boeing.interfaces.cmad.areas.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the control station table: the control stations the row imports by (its basis) and
 * the positions chosen within them. An empty position list stands for all positions of the
 * stations.
 */
class ImportByGroupOption {
    /**
     * Both lists start empty and are filled in place, so neither is ever null.
     */
    List<String> _basisList = new ArrayList<>();
    List<Position> _positionList = new ArrayList<>();
}
