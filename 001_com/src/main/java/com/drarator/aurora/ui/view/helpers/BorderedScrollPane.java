package com.drarator.aurora.ui.view.helpers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A scroll pane that supports row and column footers in addition to the
 * usual row and column headers.
 */
public class BorderedScrollPane extends JScrollPane implements
        BorderedScrollPaneConstants
{
    private static final long serialVersionUID = 1L;
    protected JViewport _rowFooter;
    protected JViewport _columnFooter;
    
    /**
     * Demo component that paints a dotted grid, or fills its clip when _bFill is set.
     */
    private static class GridComponent extends JComponent
    {
        private static final long serialVersionUID = 1L;
        private final int _gridX;
        private int _gridY;
        private boolean _bFill;
        
        public GridComponent(int gridSize)
        {
            this._gridY = gridSize;
            this._gridX = gridSize;
        }
        
        @Override
        protected void paintComponent(Graphics graphics)
        {
            Rectangle clip = graphics.getClipBounds();
            if (_bFill)
            {
                graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
                return;
            }
            // Starting at the clip origin rounded down to a grid multiple keeps dots aligned
            // however the clip falls; clip x 130 with grid 50 starts at 100.
            for (int x = (clip.x / _gridX) * _gridX; x < clip.x + clip.width; x += _gridX)
            {
                for (int y = (clip.y / _gridY) * _gridY; y < clip.y
                        + clip.height; y += _gridY)
                {
                    // Draw a short dash at each grid point
                    graphics.drawLine(x, y, x + 1, y);
                }
            }
        }
    }
    
    public BorderedScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
        // Set up a layout manager that also places the footers
        BorderedScrollPaneLayout spl = new BorderedScrollPaneLayout();
        setLayout(spl);
        spl.syncWithScrollPane(this);
        // Set up the UI for the scroll pane.
        setUI(BorderedScrollPaneUI.createUI(this));
    }
    
    public BorderedScrollPane(Component view)
    {
        this(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    public BorderedScrollPane(int vsbPolicy, int hsbPolicy)
    {
        this(null, vsbPolicy, hsbPolicy);
    }
    
    public BorderedScrollPane()
    {
        this(null, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    /**
     * Demo: an 800 by 800 grid with headers and footers on all four sides inside a 500 by 500
     * frame.
     */
    public static void main(String[] args)
    {
        GridComponent mainComponent = new GridComponent(50);
        mainComponent.setPreferredSize(new Dimension(800, 800));
        GridComponent[] headers = new GridComponent[4];
        for (int ii = 0; ii < headers.length; ++ii)
        {
            // Indices 0 and 1 are the row header and footer (60 pixels wide),
            // 2 and 3 the column header and footer (60 pixels high).
            headers[ii] = new GridComponent(25);
            // The two side components are 60 wide and 800 high; the top and bottom ones are 800
            // wide and 60 high.
            headers[ii].setPreferredSize(new Dimension(
                    ii > 1 ? 800 : 60, ii > 1 ? 60 : 800));
        }
        BorderedScrollPane bsp = new BorderedScrollPane(mainComponent,
                BorderedScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                BorderedScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        bsp.setRowHeaderView(headers[0]);
        bsp.setRowFooterView(headers[1]);
        bsp.setColumnHeaderView(headers[2]);
        bsp.setColumnFooterView(headers[3]);
        bsp.getViewport().setBackground(Color.white);
        JFrame frame = new JFrame();
        frame.getContentPane().add(bsp);
        frame.setSize(500, 500);
        frame.setVisible(true);
    }
    
    /**
     * Returns the <code>JViewport</code> object that is the row footer.
     * 
     * @return a <code>JViewport</code> object that is the row footer
     * @see #setRowFooter
     */
    public JViewport getRowFooter()
    {
        return _rowFooter;
    }
    
    /**
     * Replaces the row footer, removing the old one if no new one is given,
     * and fires a property change event.
     *
     * Pass <code>null</code> to remove the row footer without replacing it.
     *
     * @param rowFooter
     *            the new row footer to be used; if <code>null</code>, invokes
     *            <code>remove()</code> on the old row footer
     * @see #getRowFooter
     */
    public void setRowFooter(JViewport rowFooter)
    {
        JViewport old = getRowFooter();
        // The field is set before add, so the layout sees the new footer when it is added.
        this._rowFooter = rowFooter;
        if (rowFooter != null)
        {
            add(rowFooter, ROW_FOOTER);
        }
        else if (old != null)
        {
            remove(old);
        }
        // Unlike setColumnFooter, this does not revalidate or repaint.
        firePropertyChange(ROW_FOOTER, old, rowFooter);
    }
    
    /**
     * Creates a row footer if needed and sets its view.
     *
     * @param view
     *            the component to display as the row footer
     * @see #setRowFooter
     */
    public void setRowFooterView(Component view)
    {
        // Reuses the existing viewport, so repeated calls only swap the view.
        if (getRowFooter() == null)
        {
            setRowFooter(createViewport());
        }
        getRowFooter().setView(view);
    }
    
    /**
     * Returns the <code>JViewport</code> object that is the column footer.
     *
     * @return a <code>JViewport</code> object that is the column footer
     * @see #setColumnFooter
     */
    public JViewport getColumnFooter()
    {
        return _columnFooter;
    }
    
    /**
     * Replaces the column footer, removing the old one if no new one is given,
     * fires a property change event and revalidates the pane.
     *
     * Pass <code>null</code> to remove the column footer without replacing it.
     *
     * @param columnFooter
     *            the new column footer to be used; if <code>null</code>, invokes
     *            <code>remove()</code> on the old column footer
     * @see #getColumnFooter
     */
    public void setColumnFooter(JViewport columnFooter)
    {
        JViewport old = getColumnFooter();
        this._columnFooter = columnFooter;
        if (columnFooter != null)
        {
            // A new footer is added without removing the old one first.
            add(columnFooter, COLUMN_FOOTER);
        }
        else if (old != null)
        {
            remove(old);
        }
        firePropertyChange(COLUMN_FOOTER, old, columnFooter);
        revalidate();
        repaint();
    }
    
    /**
     * Creates a column footer if needed and sets its view.
     *
     * @param view
     *            the component to display as the column footer
     * @see #setColumnFooter
     */
    public void setColumnFooterView(Component view)
    {
        if (getColumnFooter() == null)
        {
            setColumnFooter(createViewport());
        }
        getColumnFooter().setView(view);
    }
    
    /**
     * Returns a string representation of this <code>JScrollPane</code>,
     * including its footers. Intended for debugging only.
     *
     * @return a string representation of this <code>JScrollPane</code>.
     */
    @Override
    protected String paramString()
    {
        String colFooterString = (_columnFooter != null ?
                _columnFooter.toString() : "");
        String rowFooterString = (_rowFooter != null ?
                _rowFooter.toString() : "");
        return super.paramString() + ",rowFooter=" + rowFooterString +
                ",columnFooter=" + colFooterString;
    }
}
