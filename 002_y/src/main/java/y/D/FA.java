/*
 * Renders list and table cells. Each non-null value is replaced with a text looked up through a
 * resolver, under a key built from the item and the value, and the result is passed to a table or
 * list delegate. Lookups are cached per key for the renderer's lifetime, and the attached editor
 * decides whether the delegates draw as enabled.
 */
package y.D;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer that replaces values by resolved texts before delegating
 * to {@link q} or {@link jA}.
 */
final class FA  implements ListCellRenderer, TableCellRenderer, w.R {
    private _A resolver;
    private final q tableRenderer;
    private final jA listRenderer;
    /**
     * Maps full lookup keys to the text shown; entries are never removed, so a resolver result is
     * fetched only once per key.
     */
    private final Map cache;
    private final String prefix;
    private K editor;

    public FA(final AA item, final _A r) {
        this.resolver = r;
        this.tableRenderer = new q();
        this.listRenderer = new jA();
        this.cache = new HashMap();
        // Every lookup key starts with this item-specific text followed by .VALUE.; for example,
        // the value RED gives P.VALUE.RED when DA.ā(item) gives P.
        this.prefix = new StringBuffer().append(DA.ā(item)).append(".VALUE.").toString();
    }

    public Component getTableCellRendererComponent(
            final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column) {

        final Object renderValue;
        if (value != null && resolver != null) {
            renderValue = prefixed(value.toString());
        } else {
            renderValue = value;
        }
        tableRenderer.getTableCellRendererComponent(table, renderValue, isSelected, hasFocus, row, column);
        // Follows the editor's enabled flag unless AA.Ř is set, which forces enabled; without an
        // editor the cell is always enabled.
        if (editor != null) {
            tableRenderer.setEnabled(editor.Ċ());
            if (AA.Ř) {
                tableRenderer.setEnabled(true);
            }
        } else {
            tableRenderer.setEnabled(true);
        }
        return tableRenderer;
    }

    public Component getListCellRendererComponent(
            final JList list,
            final Object value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
        final Object renderValue;
        if (value != null && resolver != null) {
            renderValue = prefixed(value.toString());
        } else {
            renderValue = value;
        }
        listRenderer.getListCellRendererComponent(list, renderValue, index, isSelected, cellHasFocus);
        if (editor != null) {
            listRenderer.setEnabled(editor.Ċ());
            if (AA.Ř) {
                listRenderer.setEnabled(true);
            }
        } else {
            listRenderer.setEnabled(true);
        }
        return listRenderer;
    }

    /**
     * A resolver that answers with the key itself, or with null, counts as not found, and the raw
     * value is cached and shown instead.
     */
    private String prefixed(String value) {
        final String id = new StringBuffer().append(prefix).append(value).toString();
        String translated = (String) cache.get(id);
        if (translated == null) {
            if (resolver != null) {
                translated = resolver.ă(id);
                if (translated != null) {
                    // resolver returns id if it can't find as value
                    if (translated.equals(id)) {
                        translated = value;
                    }
                    cache.put(id, translated);
                } else {
                    cache.put(id, value);
                    translated = value;
                }
            } else {
                translated = value;
            }
        }
        return translated;
    }

    /**
     * Passes the editor on to each delegate that also accepts one.
     */
    public void Ą(K editor) {
        this.editor = editor;
        if (listRenderer instanceof w.R) {
            ((w.R)listRenderer).Ą(editor);
        }
        if (tableRenderer instanceof w.R) {
            ((w.R)tableRenderer).Ą(editor);
        }
    }

    public K Ŏ() {
        return editor;
    }
}
