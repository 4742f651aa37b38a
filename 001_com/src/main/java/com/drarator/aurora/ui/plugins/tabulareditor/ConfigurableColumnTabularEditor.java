/*
 * Exposes an editor with configurable columns: its element-type configurations, per-type column
 * definition lists, tree data and primary table model.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;

import java.util.List;
import java.util.Map;

public interface ConfigurableColumnTabularEditor {

    ElementTypeConfiguration getCurrentTypeConfiguration();

    ElementTypeConfiguration getTypeConfiguration(String typeName);

    ElementTypeConfiguration[] getSupportedElementTypes();

    boolean getElementIsInstance();

    /**
     * Accepts values of any List subtype, while getColumnMap's values are typed as
     * HibernateListWrapper.
     */
    void setColumnMap(Map<String, ? extends List<ColumnDefinition>> columnMap);

    Map<String, HibernateListWrapper<ColumnDefinition>> getColumnMap();

    SimpleTreeData getRelevantTreeData(boolean fullTree);

    TabularEditorModel getPrimaryTableModel();
}
