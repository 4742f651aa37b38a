/*
 * Shows scaled previews of the pages a Printable draws, in a grid inside a scroll pane, with a
 * tool bar to print, change the page format and zoom. The outer panel holds the shared state: page
 * format, first page index, columns, page count and zoom. The inner Pages component reads that
 * state on every layout and paint, so every setter ends in Pages.changed() to refresh both the
 * preferred size and the picture. Fitting derives the zoom from the viewport extent, so it has an
 * effect only after layout; a resize listener refits while fitOnResize is on.
 */
package y.J;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * A print preview: the pages a {@link Printable} prints with a page format, shown side by side in
 * rows, with a tool bar that prints, changes the page format and zooms. The tool bar sits in a
 * panel at the top (the first child of this component). The names of the tool bar actions are
 * looked up by key ({@link #ā(String)}).
 */
public class zA extends JPanel {
  /** Key of the print action. */
  public static final String PRINT_ACTION = "PRINT_ACTION";
  /** Key of the page format action. */
  public static final String PAGE_FORMAT_ACTION = "PAGE_FORMAT_ACTION";
  /** Key of the zoom in action. */
  public static final String ZOOM_IN_ACTION = "ZOOM_IN_ACTION";
  /** Key of the zoom out action. */
  public static final String ZOOM_OUT_ACTION = "ZOOM_OUT_ACTION";
  /** Key of the action that fits the pages into the view. */
  public static final String FIT_ACTION = "FIT_ACTION";

  /** Space between the pages and around them, in pixels. */
  private static final int GAP = 10;

  private final PrinterJob printerJob;
  private final Printable printable;
  private PageFormat pageFormat;
  /**
   * Index passed to the Printable for the top-left sheet; page i of the grid is printed as
   * firstPage + i.
   */
  private int firstPage;
  /**
   * Kept at 1 or more by both the constructor and ā(int, int, int), so the divisions and modulo by
   * columns in layout and painting never divide by zero.
   */
  private int columns;
  /**
   * The constructor keeps this at 1 or more, but ā(int, int, int) can set it to 0, which paints no
   * sheets.
   */
  private int pageCount;
  /**
   * Scale from page-format units to pixels; setZoom is the only writer after this initial value
   * and clamps it to 0.05..8.
   */
  private double zoom = 0.5;
  private boolean fitOnResize = true;

  private final JToolBar toolBar = new JToolBar();
  private final Pages pages = new Pages();
  /**
   * Pages is the scroll pane's view, so its preferred size decides when scroll bars appear.
   */
  private final JScrollPane scrollPane = new JScrollPane(pages);

  /**
   * Creates a preview that shows <code>columns * rows</code> pages, starting with the first one,
   * <code>columns</code> of them side by side.
   */
  public zA(final PrinterJob printerJob, final Printable printable, final int columns,
      final int rows, final PageFormat pageFormat) {
    super(new BorderLayout());
    this.printerJob = printerJob;
    this.printable = printable;
    this.pageFormat = pageFormat;
    this.columns = Math.max(1, columns);
    // For example 2 columns and 3 rows give 6 pages; a product of 0 or less still shows one page.
    this.pageCount = Math.max(1, columns * rows);

    toolBar.setFloatable(false);
    toolBar.add(new JButton(configured(new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        print();
      }
    }, PRINT_ACTION)));
    toolBar.add(new JButton(configured(new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        // PrinterJob.pageDialog returns the format it was given when the user cancels, so a cancel
        // still repaints but keeps the same format.
        ā(zA.this.printerJob.pageDialog(zA.this.pageFormat));
      }
    }, PAGE_FORMAT_ACTION)));
    toolBar.add(new JButton(configured(new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        // Each step multiplies by 1.25, for example 0.5 → 0.625; setZoom stops it at 8.
        setZoom(zoom * 1.25);
      }
    }, ZOOM_IN_ACTION)));
    toolBar.add(new JButton(configured(new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        setZoom(zoom / 1.25);
      }
    }, ZOOM_OUT_ACTION)));
    toolBar.add(new JButton(configured(new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        ă();
      }
    }, FIT_ACTION)));
    // A left-aligned FlowLayout with no gaps keeps the tool bar at its preferred width on the left
    // instead of stretching it across the north area.
    final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    top.add(toolBar);
    add(top, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().setBackground(Color.GRAY);
    addComponentListener(new ComponentAdapter() {
      public void componentResized(final ComponentEvent e) {
        // Every resize refits while this is on, so a zoom set with the buttons lasts only until
        // the next resize.
        if (fitOnResize) {
          ă();
        }
      }
    });
  }

  /**
   * Because the constructor calls this, an override of ā(String) runs before a subclass's own
   * field initializers.
   */
  private Action configured(final Action action, final String nameKey) {
    ā(action, nameKey);
    return action;
  }

  /** Returns the text for the key; this base gives the key itself. */
  protected String ā(final String key) {
    return key;
  }

  /**
   * Prepares an action for the tool bar: its name is the text for the key, its action command key
   * the key itself.
   */
  public void ā(final Action action, final String nameKey) {
    action.putValue(Action.NAME, ā(nameKey));
    // The command key keeps the raw key, so listeners can tell the actions apart whatever display
    // text ā(String) returns.
    action.putValue(Action.ACTION_COMMAND_KEY, nameKey);
  }

  /** Adds a component (such as a button) to the tool bar. */
  public void ā(final JComponent component) {
    toolBar.add(component);
    // The tool bar may already be showing, so it must be laid out again for a new component to
    // appear.
    toolBar.revalidate();
  }

  /** Sets whether the pages are fitted into the view whenever this component changes its size. */
  public void setFitOnResize(final boolean fitOnResize) {
    this.fitOnResize = fitOnResize;
  }

  /** Returns the page format the pages are shown with. */
  public PageFormat getPageFormat() {
    return pageFormat;
  }

  /** Sets the page format the pages are shown with. */
  public void ā(final PageFormat pageFormat) {
    this.pageFormat = pageFormat;
    pages.changed();
  }

  /**
   * Shows <code>count</code> pages starting with the page of index <code>first</code>,
   * <code>columns</code> of them side by side.
   */
  public void ā(final int first, final int columns, final int count) {
    // Negative values are clamped rather than rejected: first below 0 becomes 0, columns below 1
    // become 1, and count below 0 becomes 0.
    this.firstPage = Math.max(0, first);
    this.columns = Math.max(1, columns);
    this.pageCount = Math.max(0, count);
    pages.changed();
  }

  /** Fits the pages into the visible area. */
  public void ă() {
    // Worked example: an 800x600 viewport, a 612x792 page, 2 columns and 4 pages give zx = (800 -
    // 30) / 1224 ≈ 0.63 and zy = (600 - 30) / 1584 ≈ 0.36, so the zoom becomes 0.36.
    final Dimension visible = scrollPane.getViewport().getExtentSize();
    // Rows are rounded up, for example 5 pages in 2 columns need 3 rows; with 0 pages one row is
    // still reserved.
    final int rows = Math.max(1, (pageCount + columns - 1) / columns);
    // With fewer pages than columns, only the used columns count, for example 1 page in 3 columns
    // fits one sheet across.
    final int shown = Math.min(columns, Math.max(1, pageCount));
    final double pw = pageFormat.getWidth() * shown;
    final double ph = pageFormat.getHeight() * rows;
    // Before the first layout the extent is 0 and the zoom is left unchanged; a viewport smaller
    // than the gaps gives a negative zoom, which setZoom raises to 0.05.
    if (visible.width <= 0 || visible.height <= 0 || pw <= 0 || ph <= 0) {
      return;
    }
    final double zx = (visible.width - GAP * (shown + 1)) / pw;
    final double zy = (visible.height - GAP * (rows + 1)) / ph;
    setZoom(Math.min(zx, zy));
  }

  private void setZoom(final double zoom) {
    this.zoom = Math.max(0.05, Math.min(8, zoom));
    pages.changed();
  }

  private void print() {
    // The current preview format is handed to the job, so the printed pages use the same format as
    // the preview.
    printerJob.setPrintable(printable, pageFormat);
    // printDialog returns false when the user cancels, and then nothing is printed.
    if (printerJob.printDialog()) {
      try {
        printerJob.print();
      } catch (PrinterException e) {
        // The failure is passed to y.E.R.ā as text and is not rethrown, so the preview stays
        // usable.
        y.E.R.ā((Object) ("printing failed: " + e));
      }
    }
  }

  /** Paints the pages, each on a white sheet. */
  private final class Pages extends JComponent {
    void changed() {
      // Revalidate is needed because the preferred size depends on the zoom and the page count;
      // repaint alone would leave the scroll range stale.
      revalidate();
      repaint();
    }

    private int pageWidth() {
      // Rounded up so that the sheet covers the whole scaled page, for example 612 × 0.36 = 220.32
      // → 221.
      return (int) Math.ceil(pageFormat.getWidth() * zoom);
    }

    private int pageHeight() {
      return (int) Math.ceil(pageFormat.getHeight() * zoom);
    }

    public Dimension getPreferredSize() {
      final int rows = Math.max(1, (pageCount + columns - 1) / columns);
      final int shown = Math.min(columns, Math.max(1, pageCount));
      // For example 2 sheets 221 pixels wide give 10 + 2 × (221 + 10) = 472 pixels.
      return new Dimension(GAP + shown * (pageWidth() + GAP), GAP + rows * (pageHeight() + GAP));
    }

    protected void paintComponent(final Graphics g) {
      final Graphics2D gfx = (Graphics2D) g;
      gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      final int w = pageWidth();
      final int h = pageHeight();
      for (int i = 0; i < pageCount; i++) {
        // Sheets are placed row by row: page i sits in column i % columns and row i / columns.
        final int x = GAP + (i % columns) * (w + GAP);
        final int y = GAP + (i / columns) * (h + GAP);
        gfx.setColor(Color.WHITE);
        gfx.fillRect(x, y, w, h);
        gfx.setColor(Color.DARK_GRAY);
        gfx.drawRect(x, y, w, h);
        // The child graphics is translated to the sheet corner and clipped to the sheet, so the
        // Printable draws from (0, 0) and cannot paint over neighbouring sheets.
        final Graphics2D page = (Graphics2D) gfx.create(x, y, w, h);
        try {
          // The scale comes after the translation, so page coordinates map to zoomed pixels inside
          // the sheet.
          page.transform(AffineTransform.getScaleInstance(zoom, zoom));
          page.setColor(Color.BLACK);
          // The return value is not checked, so an index the Printable reports as absent still
          // shows an empty sheet.
          printable.print(page, pageFormat, firstPage + i);
        } catch (PrinterException e) {
          // a page that cannot be printed stays blank
          page.setColor(Color.RED);
          // String.valueOf turns a null message into the text "null" instead of failing inside the
          // catch block.
          page.drawString(String.valueOf(e.getMessage()), 10, 20);
        } finally {
          // Released in finally, so each sheet's graphics copy is freed even when print throws.
          page.dispose();
        }
      }
    }
  }
}
