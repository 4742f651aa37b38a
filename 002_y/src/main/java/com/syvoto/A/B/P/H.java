/*
 * Builds print previews, print settings dialogs and print jobs for the graph shown by a
 * GraphViewBase view. The two entry points, Ă and ā, each report a PrinterException and stop when
 * no print service exists; Ă opens the settings dialog, while ā builds a resizable preview dialog.
 * Settings keeps the general, title and footer options and copies them into an IB printable in
 * updatePrintable; Preview keeps the page format options and the preview component. Both option
 * sets are saved and loaded under PRINT_OPTIONS through saveOptions and loadOptions. The page
 * format, printer job, Settings and Preview are created lazily and shared through the outer
 * instance's fields.
 */
package com.syvoto.A.B.P;

import com.syvoto.A.B.F.IA;
import com.syvoto.A.B.J.GraphViewBase;
import com.syvoto.A.I_2;
import com.syvoto.A.T_2;
import com.syvoto.A.t;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;

import y.D.AA;
import y.D.LA;
import y.D.PA;
import y.D.YA;
import y.D._A;
import y.D.eA;
import y.D.j;
import y.D.sA;
import y.J.IB;
import y.J.wB;
import y.J.zA;

/**
 * Print preview and print settings support for the context's current graph.
 */
public class H implements com.syvoto.A.f.A_2 {

  /**
   * Asked for its view each time a printable is created, so every preview or print uses the graph
   * shown at that moment.
   */
  private final GraphViewBase<?> context;
  /**
   * Null until the first getPageFormat call, which takes the job's default page; it is later
   * replaced by setPageFormat, showPageSetup, print's validatePage and the fallback in
   * Preview.init.
   */
  private PageFormat pageFormat;
  private Preview preview;
  /**
   * Last result of lookupPrintServices, which getPrinterJob compares element by element, order
   * included, to decide whether cachedJob can be reused.
   */
  private PrintService[] cachedServices;
  private Settings settings;

  /**
   * Key under which both option sets are persisted, and also the name given to each sA instance.
   */
  static final String PRINT_OPTIONS = "PRINT_OPTIONS";

  /**
   * Creates a new print support instance that works on the context's current graph.
   */
  public H(@NotNull GraphViewBase<?> context) {
    super();
    this.context = context;
  }

  @NotNull
  private Preview getPreview() {
    // Creating Preview runs its initOptions, which calls getPageFormat and may therefore create
    // the printer job.
    if (preview == null) {
      preview = new Preview();
    }
    return preview;
  }

  @NotNull
  private Settings getSettings() {
    if (settings == null) {
      settings = new Settings();
    }
    return settings;
  }

  private PrinterJob cachedJob;

  @NotNull
  private PrinterJob getPrinterJob() {
    final PrintService[] services = PrinterJob.lookupPrintServices();
    // a new job is only created when the available print services have changed
    if (!Arrays.equals(cachedServices, services) || cachedJob == null) {
      cachedServices = services;
      cachedJob = PrinterJob.getPrinterJob();
    }
    return cachedJob;
  }

  @NotNull
  private PageFormat getPageFormat() {
    if (pageFormat == null) {
      // The default page is taken only once, so a later change of print services does not reset a
      // format that has already been chosen.
      pageFormat = getPrinterJob().defaultPage();
    }
    return pageFormat;
  }

  private y.J.U getGraph() {
    return context.getView();
  }

  @Override
  public void Ă() {
    // With no print service, the error goes to the application's error handler and no dialog
    // opens.
    if (PrinterJob.lookupPrintServices().length == 0) {
      com.syvoto.A.a.M.ĩ().ā(t.class).ā(new PrinterException("No printer service " + "available. " +
          "Please check the printer configuration."));
      return;
    }
    final Settings settings = getSettings();
    // setPrintable also runs updatePrintable, so a fresh printable already carries the stored
    // options before the dialog shows.
    settings.setPrintable(createPrintable(getGraph()));
    settings.showSettingsDialog();
  }

  @Override
  public void ā() {
    if (PrinterJob.lookupPrintServices().length == 0) {
      com.syvoto.A.a.M.ĩ().ā(t.class).ā(new PrinterException("No printer service " + "available. " +
          "Please check the printer configuration."));
      return;
    }
    // loadOptions creates Settings and Preview if needed and applies the stored page options to
    // the page format, so init builds the component with the persisted format.
    loadOptions();
    final Preview preview = getPreview();
    preview.init(createPrintable(getGraph()));

    // init creates a new PreviewComponent on every call, so each preview dialog has its own
    // component.
    final zA component = preview.getComponent();

    final T_2 dialogs = T_2.ā();
    final I_2 resources = com.syvoto.A.f.B_2.ĝ();
    final String closeLabelText = resources.ā("PrintPreview.CloseAction.name");
    final JButton closeButton = new JButton(closeLabelText);
    dialogs.setDefaultButton(closeButton);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(closeButton);

    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(component, BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    final JDialog dialog = dialogs.ā(resources.ā("PrintPreview.title"), true);

    closeButton.addActionListener(new CloseDialogListener(dialog));
    // Disposing on close makes windowClosed fire after windowClosing, which is why the window
    // listener removes itself after the first of the two events.
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // When the dialog closes, the listener copies the preview's page format back into this
    // instance and persists it.
    dialog.addWindowListener(new PreviewWindowListener(preview));

    dialog.setContentPane(panel);
    dialog.setResizable(true);
    dialog.pack();
    component.ă();
    dialogs.ā(dialog);
  }

  /**
   * Stores the format and then writes both option sets, so the Preview options record the new page
   * settings.
   */
  void setPageFormat(PageFormat pageFormat) {
    this.pageFormat = pageFormat;
    saveOptions();
  }

  private static IB createPrintable(@NotNull y.J.U graph) {
    return new IB(graph);
  }

  /**
   * Walks up the parent chain to the first enclosing Window; it throws IllegalArgumentException
   * when the component is not yet inside any window, for example before the dialog content is set.
   */
  @NotNull
  private static Window findParentWindow(@NotNull final zA component) {
    boolean flag = M.Ă;
    Container parentWindow = component.getParent();
    while (parentWindow != null) {
      if (parentWindow instanceof Window) {
        return (Window) parentWindow;
      }
      parentWindow = parentWindow.getParent();
      if (flag) {
        break;
      }
    }
    throw new IllegalArgumentException("No parent window found");
  }

  /**
   * Gets the current user print options and stores them in the application options.
   */
  private void saveOptions() {
    // Settings options are written first, then storeOptions copies the current page format into
    // the Preview option set and writes that under the same key.
    com.syvoto.A.B.N.B_2.ā(PRINT_OPTIONS, getSettings().options);
    getPreview().storeOptions();
  }

  /**
   * Loads the user print options from the application options.
   */
  private void loadOptions() {
    // The Settings options are read first, then applyOptions reads the Preview option set and
    // pushes its values into the shared page format.
    com.syvoto.A.B.N.B_2.Ă(PRINT_OPTIONS, getSettings().options);
    getPreview().applyOptions();
  }

  /**
   * A new cookie is built on each call; it serves both as the options' resources and as the source
   * for the preview's label resolver.
   */
  static YA createCookie() {
    final YA cookie = new YA();
    cookie.Ć("com.syvoto.yfx.yfiles.cookie.GraphPrint");
    return cookie;
  }

  /**
   * Installs a newly created cookie each time, so the storage is set up again before every
   * settings dialog opens.
   */
  static void applyCookie(final sA storage) {
    final YA cookie = createCookie();
    storage.setResources(cookie);
    storage.Ɓ().ā(cookie);
  }

  /**
   * Preview component whose preferred width is at least 400 with a 2:3 width to height ratio, and
   * whose labels are looked up through ResourceNameResolver.
   */
  private static final class PreviewComponent extends zA {
    private I_2 resolver;

    PreviewComponent(final PrinterJob printerJob, final Printable printable,
                     final int horizontalPages, final int verticalPages, final PageFormat pageFormat) {
      super(printerJob, printable, horizontalPages, verticalPages, pageFormat);
      setFitOnResize(false);
      applyDefaultSize();
    }

    @Override
    protected String ā(final String key) {
      return getResolver().ā(key);
    }

    @Override
    public void ā(final JComponent component) {
      // An added control may widen the computed preferred size, so the default size is worked out
      // again afterwards.
      super.ā(component);
      applyDefaultSize();
    }

    @Override
    public void ā(final Action action, final String nameKey) {
      super.ā(action, nameKey);
      final Object actionName = action.getValue(Action.NAME);
      action.putValue(Action.NAME, nameKey);
      com.syvoto.A.L.P.ā().Ă(action, com.syvoto.A.a.C_2.ā, getResolver());

      if (action.getValue(Action.SMALL_ICON) == null) {
        // No icon: restore the original name
        action.putValue(Action.NAME, actionName);
        if (!M.Ă) {
          return;
        }
      }
      // Icon present: clear the name
      action.putValue(Action.NAME, null);
    }

    /**
     * Maps the command keys of the button actions directly inside container to their buttons, then
     * puts each replacement on the button with the same key; when two buttons share a key the
     * later one wins, and replacements with no match are ignored.
     */
    void replaceActions(final Container container, Action... replacement) {
      boolean flag = M.Ă;
      if (replacement == null || replacement.length == 0) {
        return;
      }
      final Map<Object, AbstractButton> actionsByCommandKey = new HashMap<>();
      for (int i = 0, n = container.getComponentCount(); i < n; i++) {
        final Component component = container.getComponent(i);
        if (component instanceof AbstractButton) {
          final AbstractButton button = (AbstractButton) component;
          final Action action = button.getAction();
          if (action != null) {
            final Object commandKey = action.getValue(Action.ACTION_COMMAND_KEY);
            if (commandKey != null) {
              actionsByCommandKey.put(commandKey, button);
            }
          }
        }
        if (flag) {
          break;
        }
      }

      for (Action replacementAction : replacement) {
        final Object commandKey = replacementAction.getValue(Action.ACTION_COMMAND_KEY);
        final AbstractButton button = actionsByCommandKey.get(commandKey);
        if (button != null) {
          button.setAction(replacementAction);
        }
        if (flag) {
          break;
        }
      }
    }

    /**
     * The resolver is created on first use and then kept, so the cookie is built only once per
     * component.
     */
    private I_2 getResolver() {
      if (resolver == null) {
        resolver = new ResourceNameResolver(H.createCookie());
      }
      return resolver;
    }

    private void applyDefaultSize() {
      setMinimumWidth(400);
    }

    /**
     * Clearing an explicit preferred size makes getPreferredSize return the computed size; the
     * height uses integer division, so w=400 gives 200*3=600 and w=401 also gives 600.
     */
    private void setMinimumWidth(final int width) {
      if (isPreferredSizeSet()) {
        setPreferredSize(null);
      }
      final int w = Math.max(width, getPreferredSize().width);
      final int h = w / 2 * 3;
      setPreferredSize(new Dimension(w, h));
    }

  }

  /**
   * Resolves labels from the cookie and falls back to the key itself when the lookup returns null
   * or throws.
   */
  private static final class ResourceNameResolver implements I_2 {

    final _A cookie;

    ResourceNameResolver(_A cookie) {
      this.cookie = cookie;
    }

    @NotNull
    public String ā(@NotNull final String key) {
      try {
        final String name = cookie.ă(mapKey(key));
        return name != null ? name : key;
      } catch (Exception e) {
        return key;
      }
    }

    /**
     * Examples: "ZOOM_TO_FIT" becomes "ZOOM.VALUE.ZOOM_TO_FIT", "PRINT_ACTION.NAME" becomes
     * "PRINT_ACTION.name", and any other key is returned unchanged.
     */
    private static String mapKey(String key) {
      if ("ZOOM_TO_FIT".equals(key) || "ZOOM_TO_FIT_WIDTH".equals(key)) {
        return "ZOOM.VALUE." + key;
      }

      if (key != null && key.endsWith(".NAME")) {
        return key.substring(0, key.length() - 5) + ".name";
      }

      return key;
    }

  }

  /**
   * Rejects any change to a null value; it is attached to the poster row and column fields and to
   * the font size fields, so those fields cannot be cleared.
   */
  private static final class RevertVetoListener implements VetoableChangeListener {
    public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
      if (evt.getNewValue() == null) {
        throw new PropertyVetoException("Revert", evt);
      }
    }
  }

  private static final class CloseDialogListener implements ActionListener {
    private final JDialog dialog;

    CloseDialogListener(final JDialog dialog) {
      this.dialog = dialog;
    }

    /**
     * dispose also fires windowClosed, so the preview listener persists the page format when this
     * button is used too.
     */
    public void actionPerformed(final ActionEvent ae) {
      dialog.setVisible(false);
      dialog.dispose();
    }
  }

  private static final class PrintAction extends AbstractAction {
    private final Settings settings;

    PrintAction(Settings settings) {
      this.settings = settings;
    }

    public void actionPerformed(ActionEvent e) {
      settings.print();
    }

  }

  private static final class PageSetupAction extends AbstractAction {
    private final Preview preview;

    PageSetupAction(Preview preview) {
      this.preview = preview;
    }

    public void actionPerformed(ActionEvent e) {
      preview.showPageSetup();
    }

  }

  /**
   * An inner class so that it can call setPageFormat on the owning instance.
   */
  private final class PreviewWindowListener extends WindowAdapter {
    final Preview preview;

    PreviewWindowListener(Preview preview) {
      super();
      this.preview = preview;
    }

    public void windowClosing(WindowEvent e) {
      handleEvent(e);
    }

    public void windowClosed(WindowEvent e) {
      handleEvent(e);
    }

    private void handleEvent(WindowEvent e) {
      // Removing itself first means that closing followed by closed saves the page format only
      // once.
      e.getWindow().removeWindowListener(this);
      final PageFormat pageFormat = preview.getComponent().getPageFormat();
      H.this.setPageFormat(pageFormat);
    }

  }

  /**
   * Holds Settings only weakly; once that object is gone, the callback does nothing.
   */
  private static final class WeakSettingsCallback implements com.syvoto.A.Q.C.F {
    final WeakReference<Settings> settingsRef;

    WeakSettingsCallback(Settings settings) {
      super();
      settingsRef = new WeakReference<>(settings);
    }

    public void ā() {
      final Settings settings = settingsRef.get();
      if (settings != null) {
        settings.print();
      }
    }

  }

  /**
   * Page format side of the preview: its own option set in a FORMAT section, plus the preview
   * component built by init.
   */
  private class Preview {
    private static final String FORMAT = "FORMAT";
    private static final String ORIENTATION = "ORIENTATION";
    private static final String SIZE_WIDTH = "SIZE_WIDTH";
    private static final String SIZE_HEIGHT = "SIZE_HEIGHT";
    private static final String AREA_X = "AREA_X";
    private static final String AREA_Y = "AREA_Y";
    private static final String AREA_WIDTH = "AREA_WIDTH";
    private static final String AREA_HEIGHT = "AREA_HEIGHT";
    private PreviewComponent component;
    private sA options;

    private Preview() {
      super();
      initOptions();
    }

    /**
     * Fills the option set from the current page format, so the values first offered match the
     * printer job's default page.
     */
    private void initOptions() {
      options = new sA(PRINT_OPTIONS);
      options.Ė(FORMAT);
      final Paper paper = H.this.getPageFormat().getPaper();
      final PageFormat pageFormat = H.this.getPageFormat();
      options.ā(ORIENTATION, pageFormat.getOrientation());
      options.ā(SIZE_WIDTH, paper.getWidth());
      options.ā(SIZE_HEIGHT, paper.getHeight());
      options.ā(AREA_X, paper.getImageableX());
      options.ā(AREA_Y, paper.getImageableY());
      options.ā(AREA_WIDTH, paper.getImageableWidth());
      options.ā(AREA_HEIGHT, paper.getImageableHeight());
    }

    /**
     * Loads the stored values, then writes them into a Paper taken from the page format and sets
     * that Paper again, because PageFormat.getPaper returns a copy.
     */
    private void applyOptions() {
      com.syvoto.A.B.N.B_2.Ă(PRINT_OPTIONS, options);
      final Paper paper = H.this.getPageFormat().getPaper();
      options.Ė(FORMAT);
      // setOrientation accepts only the three PageFormat orientation constants; if it throws, the
      // paper values are skipped as well and the format stays as it was.
      try {
        final PageFormat pageFormat = H.this.getPageFormat();
        pageFormat.setOrientation(options.Ĕ(ORIENTATION));
        paper.setSize(options.ě(SIZE_WIDTH), options.ě(SIZE_HEIGHT));
        paper.setImageableArea(options.ě(AREA_X), options.ě(AREA_Y),
            options.ě(AREA_WIDTH), options.ě(AREA_HEIGHT));
        // The field can be read directly here because getPageFormat, called just above, has
        // already made it non-null.
        H.this.pageFormat.setPaper(paper);
      } catch (IllegalArgumentException ignored) {
        // should paper dimensions be initialized with illegal values
      }
    }

    /**
     * Copies the current orientation, paper size and imageable area into the option set, then
     * persists it.
     */
    private void storeOptions() {
      options.Ė(FORMAT);
      final Paper paper = H.this.getPageFormat().getPaper();
      options.ă(ORIENTATION, Integer.valueOf(H.this.getPageFormat().getOrientation()));
      options.ă(SIZE_WIDTH, Double.valueOf(paper.getWidth()));
      options.ă(SIZE_HEIGHT, Double.valueOf(paper.getHeight()));
      options.ă(AREA_X, Double.valueOf(paper.getImageableX()));
      options.ă(AREA_Y, Double.valueOf(paper.getImageableY()));
      options.ă(AREA_WIDTH, Double.valueOf(paper.getImageableWidth()));
      options.ă(AREA_HEIGHT, Double.valueOf(paper.getImageableHeight()));
      com.syvoto.A.B.N.B_2.ā(PRINT_OPTIONS, options);
    }

    zA getComponent() {
      return component;
    }

    /**
     * Builds a component showing one page across and one page down; if the constructor throws
     * ArrayIndexOutOfBoundsException with the current format, it tries again with a fresh default
     * page, which also replaces the shared pageFormat.
     */
    void init(@NotNull IB printable) {
      final Settings settings = H.this.getSettings();
      settings.setPrintable(printable);
      final PrinterJob printerJob = H.this.getPrinterJob();
      try {
        component = new PreviewComponent(printerJob, printable, 1, 1,
            H.this.getPageFormat());
      } catch (ArrayIndexOutOfBoundsException aiooe) {
        pageFormat = H.this.getPrinterJob().defaultPage();
        component = new PreviewComponent(printerJob, printable, 1, 1, pageFormat);
      }

      // Replace the preview's page setup and print actions
      final Action pageSetupAction = new PageSetupAction(this);
      // These calls register the replacement actions; replaceActions further down swaps them onto
      // the existing toolbar buttons by command key.
      component.ā(pageSetupAction, "PAGE_FORMAT_ACTION");

      final Action printAction = new PrintAction(settings);
      component.ā(printAction, "PRINT_ACTION");

      final Action printSettingsAction = createPrintSettingsAction();
      final JButton printSettingsButton = new JButton(printSettingsAction);
      component.ā(printSettingsAction, "PRINT_SETTINGS_ACTION");
      component.ā(printSettingsButton);

      // The parent of the added button is the container that holds the preview's other buttons, so
      // it is scanned for matching command keys.
      component.replaceActions(printSettingsButton.getParent(), pageSetupAction, printAction);

      ((JComponent) ((Container) component.getComponent(0)).getComponent(0))
              .setBorder(BorderFactory.createEmptyBorder());
      ((JComponent) component.getComponent(0)).setBorder(BorderFactory.createEmptyBorder());
      refresh();
    }

    void refresh() {
      IB printable = H.this.getSettings().getPrintable();
      component.ā(0, printable.ĉ(), printable.ĉ() * printable.ć());
      component.ă();
    }

    /**
     * PrinterJob.pageDialog returns the format it was given when the user cancels, so cancelling
     * keeps the current format; the new format is persisted only when the dialog closes.
     */
    void showPageSetup() {
      H.this.pageFormat = H.this
              .getPrinterJob().pageDialog(H.this.getPageFormat());
      component.ā(H.this.pageFormat);
    }

    /**
     * The action reloads options and opens the settings dialog over the preview window; on
     * confirm, the callback rebuilds the printable from the options, saves them and refreshes the
     * preview.
     */
    private Action createPrintSettingsAction() {
      return new AbstractAction("GraphPrintOptions") {
        public void actionPerformed(ActionEvent ae) {
          final com.syvoto.A.Q.C.F callback = new com.syvoto.A.Q.C.F() {
            public void ā() {
              getSettings().updatePrintable();
              saveOptions();
              refresh();
            }
          };
          loadOptions();
          final sA storage = getSettings().getOptions();
          applyCookie(storage);
          T_2.ā().ā(storage, callback,
              new com.syvoto.A.Q.C.B_2(false, true),
              findParentWindow(component));
        }
      };
    }
  }

  /**
   * General, title and footer print options, plus the printable they are applied to.
   */
  private class Settings {
    private static final String SCALE_TYPE = "SCALE_TYPE";
    private static final String SCALE_FACTOR = "SCALE_FACTOR";
    private static final String CLIP_AREA = "CLIP_AREA";
    private static final String ADD_POSTER_COORDS = "ADD_POSTER_COORDS";
    private static final String POSTER_COLUMNS = "POSTER_COLUMNS";
    private static final String POSTER_ROWS = "POSTER_ROWS";
    private static final String CENTER_ON_PAGE = "CENTER_ON_PAGE";
    private static final String TITLEBAR_COLOR = "TITLEBAR_COLOR";
    private static final String TITLE_COLOR = "TITLE_COLOR";
    private static final String TITLE_FONT_NAME = "TITLE_FONT_NAME";
    private static final String TITLE_FONT_SIZE = "TITLE_FONT_SIZE";
    private static final String TITLE_TEXT = "TITLE_TEXT";
    private static final String TITLE_ON_EACH_PAGE = "TITLE_ON_EACH_PAGE";
    private static final String FOOTERBAR_COLOR = "FOOTERBAR_COLOR";
    private static final String FOOTER_TEXT = "FOOTER_TEXT";
    private static final String FOOTER_COLOR = "FOOTER_COLOR";
    private static final String FOOTER_FONT_SIZE = "FOOTER_FONT_SIZE";
    private static final String FOOTER_FONT_NAME = "FOOTER_FONT_NAME";
    private static final String FOOTER_ON_EACH_PAGE = "FOOTER_ON_EACH_PAGE";

    private static final String GRAPH = "GRAPH";
    private static final String VIEW = "VIEW";
    private static final String AUTO = "AUTO";
    protected IB printable;
    protected sA options;

    private Settings() {
      super();
      initOptions();
    }

    void initOptions() {
      final boolean flag = M.Ă;
      options = new sA(PRINT_OPTIONS);
      options.ā("basename", "com.syvoto.yfx.yfiles.PrintSettings");

      options.Ė("GENERAL");
      final String[] clipAreas = { VIEW, GRAPH };
      // The clip area choices are VIEW and GRAPH with GRAPH (index 1) as the default; the scale
      // type defaults to AUTO (index 0).
      options.ā(CLIP_AREA, clipAreas, 1);
      final String[] types = { AUTO, "USERDEFINED" };
      options.ā(SCALE_TYPE, types, 0);
      final AA scaleFactor = options.ā(SCALE_FACTOR, 1.0d);
      scaleFactor.ā(j.Ƒ, Double.valueOf(0.01d));
      final VetoableChangeListener listener = new RevertVetoListener();
      final AA rows = options.ā(POSTER_ROWS, 1);
      rows.ā(eA.ơ, Integer.valueOf(1));
      rows.Ă(AA.ş, listener);

      final AA columns = options.ā(POSTER_COLUMNS, 1);
      columns.ā(eA.ơ, Integer.valueOf(1));
      columns.Ă(AA.ş, listener);
      options.ă(ADD_POSTER_COORDS, false);
      options.ă(CENTER_ON_PAGE, true);

      final LA deps = new LA(options);
      deps.ā(SCALE_TYPE, "USERDEFINED", SCALE_FACTOR);
      deps.ā(SCALE_TYPE, AUTO, POSTER_COLUMNS);
      deps.ā(SCALE_TYPE, AUTO, POSTER_ROWS);

      final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      options.Ė("TITLE");
      options.Ă(TITLE_TEXT, "");
      options.ā(TITLEBAR_COLOR, Color.lightGray, true);
      options.ā(TITLE_COLOR, Color.black, true);
      final AA aa = options.ā(TITLE_FONT_SIZE, 20);
      aa.ā(eA.ơ, Integer.valueOf(2));
      aa.Ă(AA.ş, listener);

      // Font names are offered from the local graphics environment's font families, with "Dialog"
      // as the default.
      options.ā(TITLE_FONT_NAME, env.getAvailableFontFamilyNames(), "Dialog", null);
      options.ă(TITLE_ON_EACH_PAGE, false);

      options.Ė("FOOTER");
      options.Ă(FOOTER_TEXT, "");
      options.ā(FOOTERBAR_COLOR, Color.lightGray, true);
      options.ā(FOOTER_COLOR, Color.black, true);

      final AA aa2 = options.ā(FOOTER_FONT_SIZE, 10);
      aa2.ā(eA.ơ, Integer.valueOf(2));
      aa2.Ă(AA.ş, listener);

      options.ā(FOOTER_FONT_NAME, env.getAvailableFontFamilyNames(), "Dialog", null);
      options.ă(FOOTER_ON_EACH_PAGE, false);
      options.setEditorFactory(new PA());
      applyCookie(options);
      if (flag) {
        y.A.E.ĉ++;
      }
    }

    /**
     * The options are applied at once, so a new printable never runs with its own defaults.
     */
    void setPrintable(IB printable) {
      this.printable = printable;
      updatePrintable();
    }

    void showSettingsDialog() {
      // The callback prints through Settings only while the Settings object is still reachable.
      final com.syvoto.A.Q.C.F callback = new WeakSettingsCallback(this);
      loadOptions();
      applyCookie(options);
      T_2.ā().ā(options, callback,
          new com.syvoto.A.Q.C.B_2(false, true), null);
    }

    /**
     * Fits the page format to the printer, rebuilds the printable, persists the options, and
     * prints only if the user confirms the print dialog; any exception goes to the application's
     * error handler.
     */
    void print() {
      final PrinterJob printerJob = H.this.getPrinterJob();
      pageFormat = printerJob.validatePage(H.this.getPageFormat());
      updatePrintable();
      saveOptions();
      printerJob.setPrintable(printable, pageFormat);
      try {
        if (printerJob.printDialog())
          printerJob.print();
      } catch (Exception e) {
        com.syvoto.A.a.M.ĩ().ā(t.class).ā(e);
      }
    }

    IB getPrintable() {
      return printable;
    }

    sA getOptions() {
      return options;
    }

    /**
     * Requires a printable set through setPrintable first, because every line here dereferences
     * it.
     */
    void updatePrintable() {
      final boolean flag = M.Ă;
      applyHints(printable.ă());
      printable.Ă(options.Ĕ(POSTER_ROWS));
      printable.ā(options.Ĕ(POSTER_COLUMNS));
      printable.ā(options.Ę(ADD_POSTER_COORDS));
      clip:
      {
        // Maps the clip area choice to a byte mode: GRAPH gives 1, VIEW gives 0 and any other
        // value gives 2.
        if (GRAPH.equals(options.đ(CLIP_AREA))) {
          printable.Ă((byte) 1);
          if (!flag) {
            break clip;
          }
        }
        if (VIEW.equals(options.đ(CLIP_AREA))) {
          printable.Ă((byte) 0);
          if (flag) {
            printable.Ă((byte) 2);
          }
        } else {
          printable.Ă((byte) 2);
        }
      }
      // The factor is always passed on; with AUTO the scale mode is 0, otherwise it is 1 and a
      // size derived from the page format is also set.
      printable.ā(options.ě(SCALE_FACTOR));
      scale:
      {
        if (AUTO.equals(options.đ(SCALE_TYPE))) {
          printable.ă((byte) 0);
          if (!flag) {
            break scale;
          }
        }
        printable.ă((byte) 1);
        final Dimension size = printable
                .ā(H.this.getPageFormat());
        printable.ā(size.width);
        printable.Ă(size.height);
      }
      printable.Ă(options.Ę(CENTER_ON_PAGE));

      IB.F title;
      // TITLE_ON_EACH_PAGE chooses between two title types; the footer below is chosen the same
      // way through FOOTER_ON_EACH_PAGE.
      if (options.Ę(TITLE_ON_EACH_PAGE)) {
        title = new IB.B_2();
      } else {
        title = new IB.J();
      }
      title.ā(options.ē(TITLE_TEXT));
      title.Ć((Color) options.đ(TITLEBAR_COLOR));
      title.ą((Color) options.đ(TITLE_COLOR));
      // Title and footer fonts are always plain, with the chosen family name and point size.
      final Font titleFont = new Font(options.ē(TITLE_FONT_NAME), Font.PLAIN,
              options.Ĕ(TITLE_FONT_SIZE));
      title.ā(titleFont);
      printable.ā((IB.I) title);

      IB.H footer;
      if (options.Ę(FOOTER_ON_EACH_PAGE)) {
        footer = new IB.D_2();
      } else {
        footer = new IB.A_2();
      }
      footer.ā(options.ē(FOOTER_TEXT));
      footer.ć((Color) options.đ(FOOTERBAR_COLOR));
      footer.ą((Color) options.đ(FOOTER_COLOR));
      final Font footerFont = new Font(options.ē(FOOTER_FONT_NAME), Font.PLAIN,
          options.Ĕ(FOOTER_FONT_SIZE));
      footer.ā(footerFont);
      printable.ā((IB.C_2) footer);
      if (y.A.E.ĉ != 0) {
        M.Ă = !flag;
      }
    }

    /**
     * Adjusts the printable's rendering hints in place, starting by removing the fractional
     * metrics hint.
     */
    private void applyHints(@NotNull RenderingHints hints) {
      hints.remove(RenderingHints.KEY_FRACTIONALMETRICS);
      hints.put(B.A.B.F.Đ, B.A.B.F.č);
      if (IA.ā() == 2) {
        hints.remove(wB.Ć);
        if (!M.Ă) {
          return;
        }
      }
      hints.put(wB.Ć, wB.ă);
    }

  }

}
