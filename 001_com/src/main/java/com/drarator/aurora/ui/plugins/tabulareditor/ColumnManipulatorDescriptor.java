/*
 * Describes one kind of column manipulator: which columns it fits, how it is built, and its key.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import java.awt.Component;

public interface ColumnManipulatorDescriptor {

    boolean isApplicable(ColumnDefinition columnDef);

    ColumnManipulator createManipulator(ColumnDefinition columnDef, TabularEditorModel model, Component parent);

    String getKey();
}
