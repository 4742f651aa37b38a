/*
 * Static Swing helpers shared across the UI: fonts and icons loaded when the class initializes,
 * factories for borders, buttons, menus and modal dialogs, walks over component trees, colour
 * arithmetic, text wrapping and HTML building, table and list sizing, input checks, and a few
 * entry points into the scheduling model (calendar list, user attributes, PERT chart launch).
 * Icons made by createMultiImageIcon and loadIconFromUrl are registered with DisplayScaleManager
 * so they follow display scaling. The modal dialog helpers block in setVisible and only then read
 * a flag that the OK action set, so their result is meaningful only after the dialog closes.
 * Shared mutable state is limited to the image-export flag, which goes through synchronized
 * accessors, the lazily created thread pool, and one reusable JLabel used to measure HTML.
 */
package com.drarator.aurora.ui.view;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.trees.CalendarTreeData;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.XAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.view.buttons.ButtonsHelper;
import com.drarator.aurora.ui.view.buttons.DefaultButtonsHelper;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.filter.predicates.IsInElementSet;
import com.drarator.aurora.ui.view.help.HelpOptionActionTrigger;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.SelectionListPanel;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FilterLogicHelper;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.PairPropertyHusk;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryRelationDescriptor;
import com.drarator.aurora.ui.view.table.TableColumnFitter;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.ui.view.trees.GuiTree;
import com.drarator.aurora.ui.view.trees.OgmaTreeCellRenderer;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.displayscale.DisplayScaleManager;
import com.drarator.boeing.ui.view.displayscale.DisplayScaleUtils;
import com.drarator.boeing.ui.view.displayscale.ResizableIcon;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dialog.ModalityType;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.View;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDateComponentFactory;
import net.sourceforge.jdatepicker.JDatePicker;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

public class GuiUtil {
	/**
	 * These font fields are public and not final, so reassigning one changes what later callers
	 * read, while components already built keep the Font they were given.
	 */
	public static Font SMALL_DEFAULT_FONT = new Font("Sans Serif", Font.PLAIN, 10);
	public static Font SMALL_DEFAULT_BOLD_FONT = new Font("Sans Serif", Font.BOLD, 10);
	public static Font DEFAULT_FONT = new Font("Sans Serif", Font.PLAIN, 11);
	public static Font DEFAULT_BOLD_FONT = new Font("Sans Serif", Font.BOLD, 11);
	public static Font LARGE_DEFAULT_FONT = new Font("Sans Serif", Font.PLAIN, 16);
	public static Font LARGE_DEFAULT_BOLD_FONT = new Font("Sans Serif", Font.BOLD, 16);

	public static Font DEFAULT_TIMELINE_FONT = new Font("Tahoma", Font.PLAIN, 11);

	/**
	 * Read and written only through the synchronized isImageExportInProgress and
	 * setImageExportInProgress, so every access locks on GuiUtil.class.
	 */
	private static boolean imageExportOperationInProgress = false; // signals
																	// that an
																	// image
																	// export
																	// operation
																	// is in
																	// progress

	public static final String DEFAULT_STRING = "DEFAULTLENGTHSTRING";

	public static final Dimension BUTTON_SIZE = new Dimension(30, 20);
	/**
	 * A single renderer instance shared by every tree that uses this default.
	 */
	public static final TreeCellRenderer DEFAULT_TREE_CELL_RENDERER = new OgmaTreeCellRenderer();

	/**
	 * These icons load during class initialization in declaration order; loadIcon resolves each
	 * relative path against GuiUtil's package, and createMultiImageIcon first looks for a set of
	 * scaled images.
	 */
	public static final Icon HELP_ICON = loadIcon("icons/help.gif");
	public static final Icon SAVE_ICON = createMultiImageIcon("icons/disk_blue.png");
	public static final Icon COPY_ICON = createMultiImageIcon("icons/copy.png");
	public static final Icon PASTE_ICON = createMultiImageIcon("icons/paste.png");
	public static final Icon PRINT_ICON = createMultiImageIcon("icons/printer.png");
	public static final Icon DELETE_ICON = loadIcon("icons/delete.gif");
	public static final Icon CLEAR_CONTENTS_ICON = loadIcon("icons/clear_contents.png");
	public static final Icon NEW_ICON = createMultiImageIcon("icons/document_new.png");
	public static final Icon OPEN_ICON = createMultiImageIcon("icons/folder_document.png");
	public static final Icon REOPEN_ICON = createMultiImageIcon("icons/folder_out.png");
	public static final Icon EXPORT_TO_GIF_ICON = createMultiImageIcon("icons/photo_portrait.png");
	public static final Icon IMPORT_ICON = createMultiImageIcon("icons/import1.png");
	public static final Icon EXPORT_ICON = createMultiImageIcon("icons/export1.png");
	public static final Icon CALENDAR_ICON = createMultiImageIcon("icons/calendar.png");
	public static final Icon TABLE_ICON = loadIcon("icons/tiny_table.png");
	public static final Icon PIN_ICON = loadIcon("icons/pin.gif");
	public static final Icon DOCUMENT_TEXT_ICON = createMultiImageIcon("icons/document_text.png");
	public static final Icon DOCUMENT_VIEW_ICON = createMultiImageIcon("icons/document_view.png");
	public static final Icon DOCUMENT_OUT_ICON = createMultiImageIcon("icons/document_out.png");
	public static final Icon DOCUMENT_OUT_ICON2 = loadIcon("icons/document_out_double.png");
	public static final Icon DOCUMENT_IN_ICON = createMultiImageIcon("icons/document_into2.png");
	public static final Icon GARBAGE_ICON = createMultiImageIcon("icons/garbage.png");
	public static final Icon REFRESH_ICON = createMultiImageIcon("icons/refresh.png");
	public static final Icon REFRESH_ICON_GREEN = createMultiImageIcon("icons/refresh2.png");
	public static final Icon UP_ARROW = loadIcon("icons/up.gif");
	public static final Icon DOWN_ARROW = loadIcon("icons/down.gif");
	public static final Icon RIGHT_ARROW = createMultiImageIcon("icons/arrow_right_blue.png");
	public static final Icon POINTED_DOWN_ARROW = loadIcon("icons/down_arrow_3.png");
	public static final Icon NAVIGATE_LEFT = createMultiImageIcon("icons/navigate_left.png");
	public static final Icon NAVIGATE_RIGHT = createMultiImageIcon("icons/navigate_right.png");
	public static final Icon USERS_ICON = createMultiImageIcon("icons/users1.png");

	public static final Icon CMAD_ALWAYS_UPDATE = loadIcon("icons/cmad_always_update.png");
	public static final Icon CMAD_UPDATE_ON_NEW = loadIcon("icons/cmad_update_on_new.png");
	public static final Icon CMAD_ALWAYS_BACKLOAD = loadIcon("icons/cmad_always_backload.png");
	public static final Icon CMAD_BACKLOAD_ON_NEW = loadIcon("icons/cmad_backload_on_new.png");
	public static final Icon CMAD_REFRESH = loadIcon("icons/cmad_refresh.png");

	public static final Icon LEFT_ICON_BW = loadIcon("icons/nav_left_BW.png");
	public static final Icon RIGHT_ICON_BW = loadIcon("icons/nav_right_BW.png");

	public static final Icon RESTORE_DEFAULTS_ICON = loadIcon("icons/restore_defaults.png");
	
	public static final Icon SELECT_ALL_ICON = loadIcon("icons/select_all.png");
	public static final Icon SELECT_NONE_ICON = loadIcon("icons/select_none.png");
	public static final Icon SELECT_INVERSE_ICON = loadIcon("icons/select_inverse.png");
	
	public static final Icon ARROW_DOWN_MENU = loadIcon("icons/arrow_down_menu.png");
	public static final Icon WRENCH_SMALL_ICON = loadIcon("icons/wrench_small.png");
	
	public static final Icon PLUS_TINY_ICON = loadIcon("icons/plus_tiny.png");
	
	public static final Icon REPLACE_ICON = createMultiImageIcon("icons/replace2.png");	
	
	public static final Icon FOLDER_ICON = createMultiImageIcon("icons/folder.png");
	public static final Icon FOLDER_CLOSED_ICON = createMultiImageIcon("icons/folder_closed.png");
	
	public static final Icon WINDOW_SPLIT_VERTICAL_ICON = createMultiImageIcon("icons/window_split_ver.png");
	public static final Icon WINDOW_SPLIT_HORIZONTAL_ICON = createMultiImageIcon("icons/window_split_hor.png");
	
	/**
	 * A compile-time constant, so PRINT_STROKE further down can use it even though it is declared
	 * later.
	 */
	public static final float PRINT_STROKE_WIDTH = 1.0f;

	private GuiUtil() {
	}

	/**
	 * Created on the first getThreadPool call and reused by every later call.
	 */
	private static ExecutorService _threadPool = null;

	/**
	 * The path is resolved with GuiUtil.class.getResource, so a path without a leading slash such
	 * as "icons/help.gif" is looked up beside this class's package.
	 */
	public static Icon loadIcon(String location) {
		return loadIcon(location, GuiUtil.class);
	}

	/**
	 * Class.getResource returns null for a missing resource; loadIconFromUrl then catches whatever
	 * the ImageIcon constructor throws and hands back null.
	 */
	public static Icon loadIcon(String location, Class<?> referenceCls) {
		return loadIconFromUrl(referenceCls.getResource(location));
	}

	public static Icon createMultiImageIcon(String location) {
		return createMultiImageIcon(location, GuiUtil.class);
	}

	/**
	 * DisplayScaleUtils.getIconMap returns null when no multi-image set exists for the path; both
	 * branches end with the icon registered with DisplayScaleManager, here directly and in the
	 * fallback inside loadIconFromUrl.
	 */
	public static Icon createMultiImageIcon(String location, Class<?> referenceCls) {
		//First try to load a multi-image icon
		Map<Integer, Icon> iconMap = DisplayScaleUtils.getIconMap(location, referenceCls);
		
		//Fallback: if no multi-image icon available, load a standard icon
		if (iconMap != null) {
			ResizableIcon icon = new ResizableIcon(iconMap);
			DisplayScaleManager.INSTANCE.registerIcon(icon);
			return icon;	
		} else {			
			return loadIcon(location, referenceCls);			
		}				
	}

	private static boolean isJava9_OrHigher() {
		double minJavaVersion9 = 53;
		if (Double.valueOf(System.getProperty("java.class.version"))>=minJavaVersion9) {
			return true;
		}
		return false;
	}

	/**
	 * Failures while building the ImageIcon are printed to System.out and produce null; only a
	 * non-null icon is registered for display scaling.
	 */
	public static Icon loadIconFromUrl(URL location) {
		Icon icon = null;
		try {
			icon = new ImageIcon(location);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		if (icon != null) {			
			DisplayScaleManager.INSTANCE.registerIcon(icon);			
		}
		return icon;
	}

	public static ExecutorService getThreadPool() {
		if (_threadPool == null) {
			_threadPool = Executors.newCachedThreadPool();
		}
		return _threadPool;
	}

	public static final BasicStroke PRINT_STROKE = new BasicStroke(PRINT_STROKE_WIDTH);

	public static final Color COLOR_ENABLED = Color.white;
	/**
	 * Read from the look-and-feel defaults once, when GuiUtil initializes; a later look-and-feel
	 * switch does not update it.
	 */
	public static final Color COLOR_DISABLED = UIManager.getColor("Button.background");

	public static final int WINDOW_MARGIN = 10;

	public static final int SUB_WINDOW_OFFSET_Y = 38;
	public static final int SUB_WINDOW_OFFSET_X = 10;

	/**
	 * Needs the main window to exist. Example: main window at (100,50) sized 800x600 gives a far
	 * corner of (900,650), minus WINDOW_MARGIN 10 gives (890,640); each coordinate is raised to
	 * the screen origin if the margin would put it in front of it.
	 */
	public static Point getSubWindowMax() {
		JFrame parentWindow = GuiFacade.getMainWindow();
		Point parentBase = parentWindow.getLocation();
		Dimension parentDim = parentWindow.getSize();

		Point pureMax = new Point(parentBase.x + parentDim.width, parentBase.y + parentDim.height);
		Rectangle screenBounds = parentWindow.getGraphicsConfiguration().getBounds();

		int maxX = Math.max(screenBounds.x, pureMax.x - WINDOW_MARGIN);
		int maxY = Math.max(screenBounds.y, pureMax.y - WINDOW_MARGIN);

		return new Point(maxX, maxY);
	}

	/**
	 * Only ever shrinks the dialog, because each far edge takes the smaller of its current value
	 * and the limit. Example: dialog at (500,300) sized 600x500 reaches (1100,800); with a limit
	 * of (890,640) its new size is 390x340, and a dialog already inside the limit keeps its size.
	 */
	public static void limitWindowSize(JDialog dialog) {
		Point subWinMax = getSubWindowMax();

		Dimension size = dialog.getSize();
		Point pos = dialog.getLocation();
		Point currMax = new Point(pos.x + size.width, pos.y + size.height);

		int targetX = Math.min(subWinMax.x, currMax.x);
		int targetY = Math.min(subWinMax.y, currMax.y);

		dialog.setSize(targetX - pos.x, targetY - pos.y);
	}

	/**
	 * Installs a new TableRowSorter on the table, replacing any sorter it had; the caller must add
	 * the returned panel to the UI, since the text field inside it drives the filter.
	 */
	public static JPanel getFilterForTable(JTable table) {
		TableModel model = table.getModel();
		final TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(model);
		final JTextField jtFilter = new JTextField();
		table.setRowSorter(rowSorter);

		JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(new JLabel("Filter:"), BorderLayout.WEST);
		filterPanel.add(jtFilter, BorderLayout.CENTER);
		// The filter text is used as a case-insensitive regex, so metacharacters keep their regex
		// meaning, and an invalid pattern keeps the current filter.
		jtFilter.getDocument().addDocumentListener(new DocumentListener() {
			// Kept identical to removeUpdate, so typing and deleting refilter the same way; a
			// change to one handler must be copied to the other. RowFilter.regexFilter without
			// column indices matches a row when any column matches.
			public void insertUpdate(DocumentEvent e) {
				String text = jtFilter.getText();
				// Whitespace-only text counts as empty and clears the filter, so every row shows
				// again.
				if (text.trim().length() == 0) {
					rowSorter.setRowFilter(null);
				} else {
					try {
						rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
					} catch (PatternSyntaxException ex) {
						// An incomplete pattern keeps the current filter until the text is valid.
					}
				}
			}

			public void removeUpdate(DocumentEvent e) {
				String text = jtFilter.getText();
				if (text.trim().length() == 0) {
					rowSorter.setRowFilter(null);
				} else {
					try {
						rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
					} catch (PatternSyntaxException ex) {
						// An incomplete pattern keeps the current filter until the text is valid.
					}
				}
			}

			public void changedUpdate(DocumentEvent e) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
		});

		return filterPanel;
	}

	/**
	 * The title sits on a 2-pixel empty border, so the panel gets a label and a small inset but no
	 * drawn line.
	 */
	public static TitledBorder createTitledBorder(String name) {
		TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), name);
		title.setTitlePosition(TitledBorder.LEFT);
		title.setTitleFont(DEFAULT_FONT);
		title.setTitleColor(Color.black);

		return title;
	}

	public static Border createBorder() {
		return BorderFactory.createEmptyBorder(2, 2, 2, 2);
	}

	public static Border createEmptyBorder(int size) {
		return BorderFactory.createEmptyBorder(size, size, size, size);
	}

	public static Border createBorder(String title) {
		return BorderFactory.createTitledBorder(createBorder(), title);
	}

	/**
	 * Same as createTitledBorder except the underlying empty border has zero insets.
	 */
	public static TitledBorder createPlainTitledBorder(String name) {
		TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), name);
		title.setTitlePosition(TitledBorder.LEFT);
		title.setTitleFont(DEFAULT_FONT);
		title.setTitleColor(Color.black);

		return title;
	}

	/**
	 * Derived from a fresh JLabel when GuiUtil initializes, so it reflects the look-and-feel
	 * active at that moment.
	 */
	private static final Font STANDARD_FONT = new JLabel().getFont().deriveFont(Font.BOLD);
	private static final Border BASE_BORDER = new LineBorder(Color.lightGray, 1, true);

	/**
	 * The two zeros are TitledBorder.DEFAULT_JUSTIFICATION and TitledBorder.DEFAULT_POSITION; the
	 * bold font and light-gray rounded line come from the fields above.
	 */
	public static Border createBoldTitledBorder(String title) {
		return BorderFactory.createTitledBorder(BASE_BORDER, title, 0, 0, STANDARD_FONT, Color.black);
	}

	public static JRadioButton createRadioButton(String name, ItemListener listener) {
		JRadioButton button = new JRadioButton(name);

		if (listener != null) {
			button.addItemListener(listener);
		}

		return button;
	}

	/**
	 * The action does nothing, so the button only shows the name until the caller adds its own
	 * listeners.
	 */
	public static JButton createButton(String name) {
		@SuppressWarnings("serial")
		AbstractAction action = new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
				// this space intentionally blank
			}
		};
		return createButton(action);
	}

	public static JButton createButton(Action action) {
		return createButton(action, 1.0f);
	}

	/**
	 * The font is recomputed inside updateUI so the scaled size survives look-and-feel changes
	 * that reset component fonts. Example: fontRatio 0.8 with an 11-point Button.font gives
	 * round(8.8) = 9 points; the size is always a whole number of points.
	 */
	public static JButton createButton(final Action action, final float fontRatio) {
		@SuppressWarnings("serial")
		JButton button = new JButton(action) {
			@Override
			public void updateUI() {
				super.updateUI();

				Font buttonFont = UIManager.getDefaults().getFont("Button.font");
				float smallSize = Math.round(fontRatio * buttonFont.getSize2D());
				setFont(buttonFont.deriveFont(smallSize));
			}
		};
		// Narrow margins keep buttons compact, which matters for the two-column grids built by
		// createButtonPanel.
		button.setMargin(new Insets(1, 2, 1, 2));

		return button;
	}

	public static JComboBox createComboBox(String[] options, ItemListener listener) {
		JComboBox comboBox = new JComboBox(options);
		if (listener != null) {
			comboBox.addItemListener(listener);
		}

		return comboBox;
	}

	public static JMenu createMenu(String title) {
		// One space is padded on each side of the title to widen the menu's clickable area.
		JMenu menu = new JMenu(" " + title + " ");
		return menu;
	}

	public static JMenu createMenu(String title, char accel) {
		JMenu menu = new JMenu(" " + title + " ");
		// The character '0' is the marker for no mnemonic, so the digit zero itself cannot be set
		// as a mnemonic here.
		if (accel != '0') {
			menu.setMnemonic(accel);
		}
		return menu;
	}

	public static JMenuItem createMenuItem(String title, ActionListener action, char accel) {
		JMenuItem menuItem = createMenuItem(title, action);
		if (accel != '0') {
			// The char widens to an int key code for KeyStroke.getKeyStroke(int, int, boolean), so
			// uppercase letters and digits map to their own keys with Ctrl held; '0' again means
			// no accelerator.
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accel, InputEvent.CTRL_MASK, false));
		}

		return menuItem;
	}

	public static JMenuItem createMenuItem(Action action) {
		return createMenuItem(action, null);
	}

	public static JMenuItem createMenuItem(Action action, String help) {
		return createMenuItem(action, '0', help);
	}

	public static JMenuItem createMenuItem(Action action, char accel) {
		return createMenuItem(action, accel, null);
	}

	/**
	 * Every item built through this path gets its action wrapped in HelpOptionActionTrigger, so
	 * the menu item runs the wrapper rather than the raw action.
	 */
	public static JMenuItem createMenuItem(Action action, char accel, String help) {
		Action wrappedAction = createHelpWrapper(action);

		JMenuItem menuItem = new JMenuItem(wrappedAction);

		if (accel != '0') {
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accel, InputEvent.CTRL_MASK, false));
		}

		return menuItem;
	}

	/**
	 * With a null listener the item is a bare JMenuItem that has no help wrapper and does nothing
	 * when clicked.
	 */
	public static JMenuItem createMenuItem(String title, ActionListener action) {
		if (action != null) {
			Action wrappedAction = createHelpWrapper(action, title);
			return createMenuItem(wrappedAction, '0');
		} else {
			JMenuItem menuItem = new JMenuItem(title);

			return menuItem;
		}
	}

	public static Action createHelpWrapper(Action action) {
		// Only AbstractAction instances give their NAME value as the title; any other Action
		// implementation is wrapped with an empty title.
		String title = (action instanceof AbstractAction) ? (String) ((AbstractAction) action).getValue(Action.NAME) : "";

		Action helpOrRunAction = new HelpOptionActionTrigger(action, title);
		return helpOrRunAction;
	}

	public static Action createHelpWrapper(ActionListener action, String title) {
		Action helpOrRunAction = new HelpOptionActionTrigger(action, title);
		return helpOrRunAction;
	}

	public static JCheckBoxMenuItem createCheckboxMenuItem(String title, boolean state) {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(title);
		menuItem.setState(state);

		return menuItem;
	}

	public static JCheckBoxMenuItem createCheckboxMenuItem(String title, boolean initState, ActionListener action,
			ButtonGroup group) {
		// The listener is added before setState, but setState fires only item and change events,
		// not action events, so the initial state does not trigger the action.
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(title);

		if (action != null) {
			menuItem.addActionListener(action);
		}

		menuItem.setState(initState);

		if (group != null) {
			group.add(menuItem);
		}

		return menuItem;
	}

	public static JCheckBoxMenuItem createCheckboxMenuItem(String title, boolean initState, ItemListener itemListener,
			ButtonGroup group) {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(title);

		// The item listener is added after setSelected, so setting the initial state does not
		// notify it.
		menuItem.setSelected(initState);

		if (itemListener != null) {
			menuItem.addItemListener(itemListener);
		}

		if (group != null) {
			group.add(menuItem);
		}

		return menuItem;
	}

	/**
	 * Add items to the parent JMenu in a compact way - will make a JMenu with
	 * sub-menus if needed, to ensure items will fit on the screen
	 * 
	 * @param menu
	 * @param items
	 */
	public static void buildCompactMenu(JMenu menu, List<JMenuItem> items) {
		// The height budget is 80% of the primary screen height, for example 864 pixels on a
		// 1080-pixel screen.
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int maxMenuHeight = (int)Math.round(0.80 * screenHeight);
		
		buildCompactMenu(menu, items, maxMenuHeight);			
	}

	/**
	 * Add items to the parent JMenu in a compact way - will make a JMenu with
	 * sub-menus if needed, to ensure items will fit on the screen
	 * 
	 * @param menu
	 * @param items
	 * @param maxMenuHeight
	 */
	public static void buildCompactMenu(JMenu menu, List<JMenuItem> items, int maxMenuHeight) {
		// Fills the given menu until the next item plus a "More" entry would exceed maxMenuHeight,
		// then adds a "More" submenu and keeps filling that, so long lists become a chain of
		// nested submenus. Example: limit 100, items and "More" each 20 high: items 1 to 4 fit
		// (the fourth reaches exactly 100, which is allowed), item 5 would need 120, so it starts
		// a new "More". An empty list adds nothing.
		int totalMenuHeight = 0;

		// This menu is built only to measure how tall a "More" entry is; the submenus actually
		// added are created inside the loop.
		JMenu moreMenu = new JMenu("More");
		int moreMenuHeight = moreMenu.getPreferredSize().height;

		JMenu currentMenu = menu;
		
		for (JMenuItem item : items) {
			int itemHeight = item.getPreferredSize().height;
			int possibleMenuHeight = totalMenuHeight + itemHeight + moreMenuHeight;			
			if (possibleMenuHeight > maxMenuHeight) {
				JMenu more = new JMenu("More");
				currentMenu.add(more);
				currentMenu = more;
				totalMenuHeight = 0;
			}
			currentMenu.add(item);
			totalMenuHeight += itemHeight;
		}
		
		
	}
	
	public static void buildCompactPopupMenu(JPopupMenu menu, List<JMenuItem> items) {
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int maxMenuHeight = (int)Math.round(0.80 * screenHeight);
		buildCompactPopupMenu(menu, items, maxMenuHeight);			
	}

	
	/**
	 * Top-level items are accepted only while the total stays strictly below the limit, so with
	 * the same sizes as in buildCompactMenu only three items fit before the fourth moves on. The
	 * rest of the list, a subList view of items, goes into one "More" menu laid out by
	 * buildCompactMenu, which nests further as needed.
	 */
	public static void buildCompactPopupMenu(JPopupMenu menu, List<JMenuItem> items, int maxMenuHeight) {
		int totalMenuHeight = 0;
		int i = 0;
		JMenu moreMenu = new JMenu("More");
		int moreMenuHeight = moreMenu.getPreferredSize().height;
		boolean flag = true;
		while (flag && i < items.size()) {
			JMenuItem item = items.get(i);			
			int itemHeight = item.getPreferredSize().height;
			int possibleMenuHeight = totalMenuHeight + itemHeight + moreMenuHeight;
			if (possibleMenuHeight < maxMenuHeight) {
				menu.add(item);
				totalMenuHeight += itemHeight;
				i++;
			}
			else {
				flag = false;	
			}			
		}
		if (i < items.size()) {
			List<JMenuItem> restOfList = items.subList(i, items.size());
			buildCompactMenu(moreMenu, restOfList, maxMenuHeight);
			menu.add(moreMenu);
		}		
		
	}
	
	public static JPanel createButtonPanel(Action[] actions) {
		return createButtonPanel(actions, null);
	}

	public static JPanel createButtonPanel(Action[] actions, String[] tips) {
		// Lays the actions out two per row. Example: 5 actions give ceil(2.5) = 3 rows, and the
		// last cell stays null so the grid panel shows an empty placeholder there. When tips is
		// given it must have at least as many entries as actions.
		int rows = (int) Math.ceil(actions.length / 2.0);

		Action[][] actionArray = new Action[rows][2];
		String[][] tipsArray = (tips == null) ? null : new String[rows][2];

		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < 2; i++) {
				int pos = j * 2 + i;

				if (pos < actions.length) {
					actionArray[j][i] = actions[pos];
					if (tipsArray != null) {
						if (tips != null) {
							tipsArray[j][i] = tips[pos];
						}
					}
				} else {
					actionArray[j][i] = null;
					if (tipsArray != null) {
						tipsArray[j][i] = null;
					}
				}
			}
		}

		return createButtonPanel(actionArray, tipsArray);
	}

	/**
	 * Shows the message centred in a modal dialog with only an OK button; it returns true only
	 * when OK was clicked.
	 */
	public static boolean showDialog(String title, String alert) {
		JLabel label = new JLabel(alert);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(label);

		return showDialog(title, panel, false, Dialog.ModalityType.APPLICATION_MODAL);
	}

	public static boolean showDialog(Component c) {
		return showDialog("", c, true, Dialog.ModalityType.APPLICATION_MODAL);
	}

	public static boolean showDialog(Component c, boolean showCancel) {
		return showDialog("", c, showCancel, Dialog.ModalityType.APPLICATION_MODAL);
	}

	/**
	 * DefaultButtonsHelper decides the button texts and whether a Cancel button appears.
	 */
	public static boolean showDialog(String title, Component content, boolean showCancel, ModalityType modality) {
		return showDialog(title, content, modality, new DefaultButtonsHelper(showCancel));

	}

	public static boolean showDialog(String title, Component content, ModalityType modality, ButtonsHelper buttonsHelper) {
		return showDialog(title, content, modality, buttonsHelper, null);
	}

	/**
	 * With no parent given, DialogManager supplies one. The call blocks while a modal dialog is
	 * visible and then returns whether OK was clicked; with a modeless modality setVisible returns
	 * at once, so the result is false.
	 */
	public static boolean showDialog(String title, Component content, ModalityType modality, ButtonsHelper buttonsHelper, Window parent) {
		if (parent == null) {
			parent = DialogManager.getInstance().requestDialogParent();
		}

		final JDialog dialog = new HighlightedDialog(parent, title, modality);

		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(content);
		wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(wrapper, BorderLayout.CENTER);

		// A one-element array lets the anonymous action write the result while the enclosing
		// method reads it after setVisible returns.
		final boolean[] returnValue = new boolean[1];

		@SuppressWarnings("serial")
		JButton closeButton = new JButton(new AbstractAction(buttonsHelper.getOkButtonText()) {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before the dialog may close and is never cleared, so once OK has
				// been clicked the call returns true even if the dialog is later closed another
				// way.
				returnValue[0] = true;

				if (buttonsHelper.shouldCloseDialogOnOkClick()) {
					dialog.dispose();
				}

				// Runs after dispose when the helper asks for closing, so the callback sees the
				// dialog already gone.
				buttonsHelper.okButtonClicked();
			}
		});

		MigLayout spacerLayout = new MigLayout("center");
		if (buttonsHelper.shouldIncludeCancelButton()) {
			// "sg" places both columns in one MigLayout size group, so OK and Cancel get the same
			// width.
			spacerLayout.setColumnConstraints("[sg,fill][sg,fill]");
		}

		JPanel spacer = new JPanel(spacerLayout);
		spacer.add(closeButton);

		if (buttonsHelper.shouldIncludeCancelButton()) {
			@SuppressWarnings("serial")
			JButton cancelButton = new JButton(new AbstractAction(buttonsHelper.getCancelButtonText()) {
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();
				}
			});
			spacer.add(cancelButton);
		}

		contentPane.add(spacer, BorderLayout.SOUTH);

		dialog.setContentPane(contentPane);
		// Making OK the default button lets Enter trigger it.
		dialog.getRootPane().setDefaultButton(closeButton);

		dialog.pack();

		// The dialog is kept 40 pixels smaller than its parent in each direction, or within the
		// screen when there is no parent. Example: a 300-pixel-wide parent and a dialog that packs
		// to 500 gives 260.
		int maxWidth = (parent != null) ? parent.getWidth() - 40 : Toolkit.getDefaultToolkit().getScreenSize().width;
		int width = Math.min(dialog.getWidth(), maxWidth);
		int maxHeight = (parent != null) ? parent.getHeight() - 40 : Toolkit.getDefaultToolkit().getScreenSize().height;
		int height = Math.min(dialog.getHeight(), maxHeight);

		// Very small or negative results, from a parent narrower than 40 pixels for instance, are
		// raised to a 10-pixel minimum.
		if (width < 10) {
			System.out.println("Overriding default width (" + width + ")");
			width = 10;
		}

		if (height < 10) {
			System.out.println("Overriding default heigh (" + height + ")");
			height = 10;
		}

		dialog.setSize(width, height);

		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);

		return returnValue[0];
	}

	/*
	 * Put the dialog somewhere in the middle of the GuiFacade.getMainWindow()'s
	 * bounds
	 */
	public static void setCenteredLocation(JDialog dialog) {
		// Without a main window the dialog goes to a fixed position. Otherwise its centre is
		// placed on the main window's centre, so call this after the dialog is sized. Example:
		// main window at (0,0) sized 1000x800 and dialog 400x300 gives (300,250); each coordinate
		// is clamped to at least 0.
		if (GuiFacade.getMainWindow() == null) {
			dialog.setLocation(new Point(400, 100));
			return;
		}
		Point p = GuiFacade.getMainWindow().getLocation();
		Dimension d = GuiFacade.getMainWindow().getSize();
		Dimension size = dialog.getSize();

		int x = Math.max(p.x + d.width / 2 - size.width / 2, 0);
		int y = Math.max(p.y + d.height / 2 - size.height / 2, 0);
		Point friendOfP = new Point(x, y);
		dialog.setLocation(friendOfP);
	}

	public static List<GuiModelElementWrapper> createTreeSelectionWindow(String title, TreePanelData treeData,
			boolean singleSelection) {
		return createTreeSelectionWindow(title, treeData, singleSelection, null);
	}

	public static List<GuiModelElementWrapper> createTreeSelectionWindow(String title, TreePanelData treeData,
			boolean singleSelection, List<GuiModelElementWrapper> initialSelection) {
		return createTreeSelectionWindow(title, treeData, "OK", "Cancel", singleSelection, true, initialSelection);
	}

	public static List<GuiModelElementWrapper> createTreeSelectionWindow(String title, TreePanelData treeData,
			String okButtonName, String cancelButtonName, boolean singleSelection, boolean filter,
			List<GuiModelElementWrapper> initialSelection) {
		return createTreeSelectionWindow(title, treeData, okButtonName, cancelButtonName, singleSelection, filter,
				initialSelection, null);
	}

	/*
	 * filter: allow filtering in tree selection
	 */
	public static List<GuiModelElementWrapper> createTreeSelectionWindow(String title, TreePanelData treeData,
			String okButtonName, String cancelButtonName, boolean singleSelection, boolean filter,
			List<GuiModelElementWrapper> initialSelection, JPanel hintPanel) {
		// The modal dialog has a fixed 400x500 size and a fixed position at (200,200); a
		// double-click in the tree runs the same OkAction as the OK button. The result is null
		// when the dialog was cancelled or closed, unlike createListSelectionWindow, which returns
		// an empty list.
		HighlightedDialog dialog = new HighlightedDialog(GuiFacade.getMainWindow(), title, true);
		dialog.getContentPane().setLayout(new BorderLayout());

		SelectionTreePanel<GuiModelElementWrapper> selectionPanel = SelectionTreePanel.builder(treeData,
				GuiModelElementWrapper.class).setSingleSelection(singleSelection).setSortAlpha(true).setFilter(filter)
				.build();

		if (initialSelection != null) {
			selectionPanel.setSelection(initialSelection);
		}

		dialog.getContentPane().add(selectionPanel, BorderLayout.CENTER);
		if (hintPanel != null) {
			dialog.getContentPane().add(hintPanel, BorderLayout.NORTH);
		}

		dialog.setSize(new Dimension(400, 500));

		OkAction okAction = new OkAction(dialog, okButtonName);
		CancelAction cancel = new CancelAction(dialog, cancelButtonName);

		selectionPanel.setDoubleClickAction(okAction);

		JButton button1 = new JButton(okAction);
		JButton button2 = new JButton(cancel);

		JPanel spacer = new JPanel(new GridLayout(1, 2, 10, 10));
		spacer.add(button1);
		spacer.add(button2);
		spacer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(spacer, BorderLayout.SOUTH);
		dialog.setLocation(200, 200);
		dialog.highlightContents();
		dialog.setVisible(true);

		List<GuiModelElementWrapper> results = null;
		if (okAction.pressedOk()) {
			results = selectionPanel.getSelectedAll();
		}

		return results;
	}

	public static List<GuiModelElementWrapper> createListSelectionWindow(String title,
			List<? extends GuiModelElementWrapper> dataElemsList,
			List<? extends GuiModelElementWrapper> selectedElemsList) {
		// The lists are copied into GuiModelElementWrapper arrays for the generic overload; a null
		// selection list stays null.
		GuiModelElementWrapper[] dataElems = new GuiModelElementWrapper[dataElemsList.size()];
		System.arraycopy(dataElemsList.toArray(), 0, dataElems, 0, dataElemsList.size());

		GuiModelElementWrapper[] selectedElems = null;

		if (selectedElemsList != null) {
			selectedElems = new GuiModelElementWrapper[selectedElemsList.size()];
			System.arraycopy(selectedElemsList.toArray(), 0, selectedElems, 0, selectedElemsList.size());
		}

		return createListSelectionWindow(title, dataElems, selectedElems);
	}

	/**
	 * Blocks until the modal dialog closes and returns an empty list, not null, when OK was not
	 * pressed.
	 */
	public static <T> List<T> createListSelectionWindow(String title, T[] dataElems, T[] selectedElems) {
		HighlightedDialog dialog = new HighlightedDialog(GuiFacade.getMainWindow(), title, true);
		dialog.getContentPane().setLayout(new BorderLayout());

		SelectionListPanel<T> selectionPanel = new SelectionListPanel<T>(dataElems, selectedElems);

		dialog.getContentPane().add(selectionPanel, BorderLayout.CENTER);
		dialog.setSize(new Dimension(400, 500));

		OkAction okAction = new OkAction(dialog);
		CancelAction cancel = new CancelAction(dialog);

		JButton button1 = createButton(okAction);
		JButton button2 = createButton(cancel);

		JPanel spacer = new JPanel(new GridLayout(1, 2, 10, 10));
		spacer.add(button1);
		spacer.add(button2);
		spacer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(spacer, BorderLayout.SOUTH);
		dialog.setLocation(200, 200);
		dialog.highlightContents();
		dialog.setVisible(true);

		List<T> results;
		if (okAction.pressedOk()) {
			results = selectionPanel.getSelected();
		} else {
			results = new ArrayList<T>();
		}

		return results;
	}

	public static JPanel createButtonPanel(Action[][] actions) {
		return createButtonPanel(actions, null);
	}

	/**
	 * The column count comes from the first row, so every row must be at least that long; a null
	 * action leaves an empty JPanel so later buttons keep their grid positions. Buttons use a 0.8
	 * font ratio, and tips, when given, must match the actions' shape.
	 */
	public static JPanel createButtonPanel(Action[][] actions, String[][] tips) {
		int rows = actions.length;
		int cols = actions[0].length;

		JPanel panel = new JPanel(new GridLayout(rows, cols));

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				Action action = actions[i][j];

				if (action != null) {
					JButton button = createButton(action, 0.8f);
					if (tips != null) {
						button.setToolTipText(tips[i][j]);
					}
					panel.add(button);
				} else {
					panel.add(new JPanel());
				}
			}
		}

		return panel;
	}

	public static GuiTree createTree(TreePanelData td) {
		return new GuiTree(td);
	}

	/**
	 * Measures with DEFAULT_FONT using an identity transform with antialiasing and fractional
	 * metrics, then adds 15 pixels to each side as padding. Example: text measuring 60x13 gives
	 * 75x28.
	 */
	public static Dimension calculateStringSize(String text) {
		FontRenderContext frc = new FontRenderContext(null, true, true);
		Rectangle2D defaultSize = DEFAULT_FONT.getStringBounds(text, frc);
		Dimension orig = defaultSize.getBounds().getSize();

		return new Dimension((int) orig.getWidth() + 15, (int) orig.getHeight() + 15);
	}

	public static void recursiveSetEnabled(Component c, boolean enabled) {
		recursiveSetEnabled(c, enabled, true);
	}

	public static void recursiveSetEnabled(Component c, boolean enabled, boolean scrollPanesToo) {
		// When scrollPanesToo is false the scroll pane and its scrollbars keep their state; only
		// the viewport's view is toggled, and its own children are not visited.
		if (c instanceof JScrollPane && !scrollPanesToo) {
			((JScrollPane) c).getViewport().getView().setEnabled(enabled);
		} else {
			c.setEnabled(enabled);

			if (c instanceof Container) {
				for (Component subc : ((Container) c).getComponents()) {
					recursiveSetEnabled(subc, enabled, scrollPanesToo);
				}
			}
		}
	}

	/**
	 * The root component is coloured too, and then every descendant, depth first.
	 */
	public static void recursiveSetBackground(Component c, Color color) {
		c.setBackground(color);

		if (c instanceof Container) {
			for (Component subc : ((Container) c).getComponents()) {
				recursiveSetBackground(subc, color);
			}
		}
	}

	public static <T extends Component> List<T> recursiveGetComponents(Component c, Class<T> cls) {
		List<T> result = Lists.newArrayList();
		recursiveGetComponents(c, cls, result);
		return result;
	}

	/**
	 * Pre-order and depth first, so the root comes first if it matches; the unchecked cast is
	 * guarded by cls.isInstance.
	 */
	public static <T extends Component> void recursiveGetComponents(Component c, Class<T> cls, List<T> result) {
		if (cls.isInstance(c)) {
			result.add((T) c);
		}

		if (c instanceof Container) {
			for (Component subc : ((Container) c).getComponents()) {
				recursiveGetComponents(subc, cls, result);
			}
		}
	}

	public static List<Component> recursiveGetComponents(Component component) {
		List<Component> result = Lists.newArrayList();
		recursiveGetComponents(component, result);
		return result;
	}

	/**
	 * Adds the component itself before its descendants, depth first.
	 */
	public static void recursiveGetComponents(Component component, List<Component> result) {
		result.add(component);
		if (component instanceof Container) {
			Container container = (Container) component;
			for (Component subc : container.getComponents()) {
				recursiveGetComponents(subc, result);
			}
		}
	}

	/**
	 * ratio is the weight of color1. Example: ratio 0.25 with pure red and pure blue gives (0.25,
	 * 0, 0.75). Alpha is dropped, and a ratio outside 0 to 1 can push a channel out of range,
	 * which the Color constructor rejects.
	 */
	public static Color blendColors(Color color1, Color color2, float ratio) {
		float[] rgb1 = new float[3];
		color1.getColorComponents(rgb1);
		float[] rgb2 = new float[3];
		color2.getColorComponents(rgb2);

		float inverse = 1 - ratio;
		float red = rgb1[0] * ratio + rgb2[0] * inverse;
		float green = rgb1[1] * ratio + rgb2[1] * inverse;
		float blue = rgb1[2] * ratio + rgb2[2] * inverse;

		return new Color(red, green, blue);
	}

	// blends two colors into a neutralish gray-ish color
	public static Color combineColors(Color color1, Color color2) {
		if (color1 == null) {
			return color2;
		}

		if (color2 == null) {
			return color1;
		}

		// Luminance is divided by 255 to give a 0 to 1 scale, so 0.5 is mid brightness.
		double lum1 = GuiUtil.calculateLuminance(color1) / 255;
		double lum2 = GuiUtil.calculateLuminance(color2) / 255;

		// if both are bright, do a combine that keeps colors prominent,
		// otherwise do the xor

		if (lum1 >= 0.5 && lum2 >= 0.5) {
			// A bitwise AND of the two ARGB values. Example: white with yellow (255,255,0) keeps
			// yellow. new Color(int) ignores the alpha bits, so the result is opaque.
			return new Color(color1.getRGB() & color2.getRGB());
		} else {
			// A bitwise XOR of the ARGB values. Example: red has luminance about 0.3, so red XOR
			// (0,0,128) gives (255,0,128).
			return new Color(color1.getRGB() ^ color2.getRGB());
		}
	}

	/**
	 * Weighted sum on the 0 to 255 scale: white gives 255, black 0, pure green about 150.
	 */
	public static double calculateLuminance(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		return 0.299 * r + 0.587 * g + 0.114 * b;
	}

	public static Color createTransparentColor(Color base, int alpha) {
		return new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
	}

	/**
	 * Integer division rounds down: x 10 and width 5 give (10+15)/2 = 12.
	 */
	public static int getRectangleMiddleX(Rectangle r) {
		int x1 = r.x;
		int x2 = x1 + r.width;
		return (x1 + x2) / 2;
	}

	public static int getRectangleMiddleY(Rectangle r) {
		int y1 = r.y;
		int y2 = y1 + r.height;
		return (y1 + y2) / 2;
	}

	public static void expandAll(JTree tree) {
		expandAll(tree, true);
	}

	public static void expandAll(JTree tree, boolean expand) {
		Object root = tree.getModel().getRoot();
		expandAll(tree, new TreePath(root), expand);
	}

	/**
	 * Children are handled before their parent, so when collapsing the deepest paths close first
	 * and the parents close last. Nodes must implement TreeNode because of the cast. JTree ignores
	 * expandPath on leaves, so expanding leaf paths has no effect.
	 */
	public static void expandAll(JTree tree, TreePath parent, boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		}

		if (expand) {
			tree.expandPath(parent);
		} else {
			boolean isRoot = parent.getLastPathComponent() == tree.getModel().getRoot();
			// The root is collapsed only when it is visible, so a hidden root keeps its top level
			// shown.
			if (!isRoot || tree.isRootVisible()) {
				tree.collapsePath(parent);
			}
		}
	}

	public static void setWaitCursor() {
		JFrame window = GuiFacade.getMainWindow();

		if (window != null) {
			// The glass pane is shown together with the wait cursor; setDefaultCursor undoes the
			// two steps in reverse order. Both do nothing when there is no main window.
			window.getGlassPane().setVisible(true);
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public static void setDefaultCursor() {
		JFrame window = GuiFacade.getMainWindow();

		if (window != null) {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			window.getGlassPane().setVisible(false);
		}
	}

	/**
	 * Resize a JTable's columns to fit their contents
	 * 
	 * @param table
	 *            JTable to format
	 * @return total width of table
	 */
	public static int setPreferredColumnWidths(JTable table) {
		return setPreferredColumnWidths(table, 0);
	}

	/**
	 * Resize a JTable's columns to fit their contents
	 * 
	 * @param table
	 *            JTable to format
	 * @param minTotalWidth
	 *            minimum total width for all columns (optional: use 0 for no
	 *            minimum)
	 * @return total width of all JTable columns
	 */
	public static int setPreferredColumnWidths(JTable table, int minTotalWidth) {
		return setPreferredColumnWidths(table, minTotalWidth, 0);
	}

	/**
	 * Resize a JTable's columns to fit their contents
	 * 
	 * @param table
	 *            JTable to format
	 * @param minTotalWidth
	 *            minimum total width for all columns (optional: use 0 for no
	 *            minimum)
	 * @param minColWidth
	 *            minimum width for each column (optional: use 0 for no minimum)
	 * @return total width of all JTable columns
	 */
	public static int setPreferredColumnWidths(JTable table, int minTotalWidth, int minColWidth) {
		// TableColumnFitter does all the measuring and returns the total width.
		return new TableColumnFitter(table, minTotalWidth, minColWidth).fitColumns();
	}

	/**
	 * Resize a JTable's rows to fit the most content as well as possible
	 * 
	 * @param table
	 *            JTable to format
	 */
	public static void setPreferredRowHeights(JTable table) {
		int defaultRowHeight = table.getRowHeight();

		// Rows and columns come from the view, so row indices follow sorting and filtering.
		for (int row = 0; row < table.getRowCount(); row++) {
			// Each row starts from the table's default height, so rows can only grow, never
			// shrink, below it.
			int rowHeight = defaultRowHeight;

			for (int col = 0; col < table.getColumnCount(); col++) {
				Object val = table.getValueAt(row, col);

				TableCellRenderer renderer = table.getCellRenderer(row, col);
				Component component = renderer.getTableCellRendererComponent(table, val, false, false, row, col);
				table.prepareRenderer(renderer, row, col);

				int height = component.getPreferredSize().height;

				if (height > rowHeight) {
					rowHeight = height;
				}
			}

			table.setRowHeight(row, rowHeight);
		}
	}

	/**
	 * Set the number of visible rows to be displayed for a JTable
	 * 
	 * @param table
	 *            JTable to format
	 * @param numRows
	 *            the number of rows
	 */
	public static void setVisibleRowCount(JTable table, int numRows) {
		Dimension prefSize = table.getPreferredScrollableViewportSize();
		// Uses the table's single default row height, so rows given their own height through
		// setRowHeight(row, h) are not taken into account. Example: 10 rows at 16 pixels give a
		// viewport 160 high; the preferred width is kept.
		int height = numRows * table.getRowHeight();

		table.setPreferredScrollableViewportSize(new Dimension(prefSize.width, height));
	}

	public static JTextArea getPackableMultilineLabelComponent(String message, int width) {
		JTextArea textArea = getMultilineLabelComponent(message);
		// A fixed width with an unlimited height lets the wrapping text area compute its preferred
		// height for that width before the dialog is packed.
		textArea.setSize(new Dimension(width, Integer.MAX_VALUE));
		return textArea;
	}

	public static JTextArea getMultilineLabelComponent(String message) {
		// Styled to look like a JLabel, transparent and read-only with the label font, but able to
		// wrap at word boundaries.
		JTextArea textArea = new JTextArea(message);
		textArea.setEditable(false);

		JLabel dummy = new JLabel();
		textArea.setOpaque(false);
		textArea.setBackground(dummy.getBackground());
		textArea.setFont(dummy.getFont());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		return textArea;
	}

	/*
	 * the width for line-breaking word wrap html text, as displayed in a
	 * JTextArea
	 */
	public static String getPackableMultilineText(String text, int width) {
		// Swing's HTML renderer wraps the text inside a table of the given width. The text is
		// inserted as it is, so characters that matter in HTML need toHTMLSafeString first.
		return String.format("<html><table width=%s><tr><td>%s</td></tr></table></html>", width, text);
	}

	/**
	 * Recompute the fixed cell width for a {@code JList} (to be run after data
	 * filtering)
	 */
	public static void revalidateJListIfNecessary(JList jList) {
		ListModel listModel = jList.getModel();

		// find the required maximum width for the cell renderer
		int widestCellWidth = 0;
		// The renderer is asked for each element with no selection or focus, and its preferred
		// width is read at once because renderers usually return the same component on every call.
		for (int i = 0; i < listModel.getSize(); i++) {
			Object item = listModel.getElementAt(i);
			Component comp = jList.getCellRenderer().getListCellRendererComponent(jList, item, i, false, false);

			Dimension d = comp.getPreferredSize();
			if (d.width > widestCellWidth) {
				widestCellWidth = d.width;
			}
		}

		// The fixed cell width is only raised above the list's current preferred width, never
		// lowered.
		if (widestCellWidth > jList.getPreferredSize().width) {
			jList.setFixedCellWidth(widestCellWidth);
		}
	}

	public static boolean isPrintOperationInProgress() {
		// True only when printing is enabled in the GUI and AuroraPrintManager reports a job
		// running.
		boolean printEnabled = GuiFacade.getGui().isPrintingEnabled();
		if (printEnabled && AuroraPrintManager.isPrintOperationInProgress()) {
			return true;
		}

		return false;
	}

	public synchronized static boolean isImageExportInProgress() {
		return imageExportOperationInProgress;
	}

	public synchronized static void setImageExportInProgress(boolean inProgress) {
		imageExportOperationInProgress = inProgress;
	}

	/*
	 * Parse the input as a non-negative integer. Returns an array holding only
	 * false if the input is invalid, otherwise an array holding true and the
	 * parsed integer.
	 */
	public static Object[] runNonNegativeIntegerValidation(String str) {
		// Example: "42" gives {true, 42}, while "-1" and "abc" give {false}. Integer.parseInt does
		// not trim, so " 5" also fails. Callers must check element 0 before reading element 1.
		int i;

		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException exc) {
			System.err.println("Input was invalid (not an integer)");
			return new Object[] { false };
		}

		if (i < 0) {
			System.err.println("Input was invalid (less than zero)");
			return new Object[] { false };
		}

		return new Object[] { true, i };
	}

	// For each separate dialog instance, make an OkAction and a CancelAction
	public static class OkAction extends AbstractAction {
		/**
		 * One OkAction serves one dialog: it records the OK click and closes that dialog.
		 */
		JDialog _dialog;
		/**
		 * Stays false when the dialog is closed from the window frame or by the Cancel action, so
		 * pressedOk tells only whether this action ran.
		 */
		boolean _okPressed;

		public OkAction(JDialog dialog) {
			super("OK");
			_okPressed = false;
			_dialog = dialog;
		}

		public OkAction(JDialog dialog, String name) {
			super(name);
			_okPressed = false;
			_dialog = dialog;
		}

		public void actionPerformed(ActionEvent e) {
			_okPressed = true;
			_dialog.dispose();
		}

		/**
		 * Meaningful after the modal dialog's setVisible call has returned.
		 */
		public boolean pressedOk() {
			return _okPressed;
		}
	}

	public static class CancelAction extends AbstractAction {
		JDialog _dialog;

		public CancelAction(JDialog dialog) {
			super("Cancel");
			_dialog = dialog;
		}

		public CancelAction(JDialog dialog, String buttonText) {
			super(buttonText);
			_dialog = dialog;
		}

		public void actionPerformed(ActionEvent e) {
			_dialog.dispose();
		}
	}

	/**
	 * A GUI Icon which is composed of a number of sub-icons
	 */
	public static class CompositeIcon implements Icon {
		private final List<Icon> _icons;

		public CompositeIcon(Icon[] icons) {
			// The array is copied into a new ArrayList, so addIcon and removeIcon change this icon
			// and not the caller's array.
			_icons = new ArrayList<>(Arrays.asList(icons));
		}

		/**
		 * Sub-icons are painted left to right, each shifted by the total width of the ones before
		 * it, all sharing the same top y.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			int shift = 0;
			for (Icon icon : _icons) {
				icon.paintIcon(c, g, x + shift, y);
				shift += icon.getIconWidth();
			}
		}

		public int getIconWidth() {
			int width = 0;
			for (Icon icon : _icons) {
				width += icon.getIconWidth();
			}
			return width;
		}

		/**
		 * The height is the tallest sub-icon. Example: a 16x16 icon followed by an 8x24 icon gives
		 * a 24x24 composite.
		 */
		public int getIconHeight() {
			int height = 0;
			for (Icon icon : _icons) {
				int h = icon.getIconHeight();
				if (h > height) {
					height = h;
				}
			}
			return height;
		}

		public void addIcon(Icon icon) {
			_icons.add(icon);
		}

		public void removeIcon(int index) {
			_icons.remove(index);
		}

		/**
		 * Returns the live list, so changes through it alter what gets painted.
		 */
		public List<Icon> getIcons() {
			return _icons;
		}
	}

	/**
	 * A Swing icon which is only a blank space of a given width and height 1
	 */
	public static class SpacerIcon implements Icon {
		private final int _width;

		public SpacerIcon(int width) {
			_width = width;
		}

		public int getIconHeight() {
			return 1;
		}

		public int getIconWidth() {
			return _width;
		}

		/**
		 * Painting nothing leaves a transparent gap of the given width.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Do nothing for now
		}
	}

	/** wrap a plain text tool tip into HTML, for multi-line wrapping */
	public static String wrapToolTipText(String text) {
		// Null and empty text come back unchanged, without the html wrapper.
		if ((text == null) || ("".equals(text))) {
			return text;
		}

		// Existing newlines become <br> before wrapping, and wrap is given "<br>" as its
		// separator, so those breaks count as line ends and lines are measured from them.
		text = text.replace("\n", "<br>");

		final int lineWidth = 50;
		// Lines are aimed at 50 characters; a single word longer than that is kept whole on its
		// own line.
		text = wrap(text, lineWidth, "<br>", false);// last argument: whether to
													// wrap long words

		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(text);
		sb.append("</html>");

		return sb.toString();
	}

	/*
	 * Split the string into lines of at most wrapLength characters, breaking at
	 * spaces or at existing line separators where possible.
	 */
	public static List<String> split(String str, int wrapLength, String newLineStr, boolean wrapLongWords) {
		if (str == null) {
			return null;
		}

		if (newLineStr == null) {
			newLineStr = System.getProperty("line.separator");
		}

		if (wrapLength < 1) {
			wrapLength = 1;
		}

		final int inputLineLength = str.length();
		int offset = 0;
		final List<String> wrappedLine = new ArrayList<>();

		// The loop runs only while more than wrapLength characters remain; the shorter tail is
		// added after the loop.
		while (inputLineLength - offset > wrapLength) {
			// Leading spaces at the start of a new line are skipped one at a time, so no line
			// starts with a space.
			if (str.charAt(offset) == ' ') {
				offset++;
				continue;
			}

			int spaceToWrapAt[] = getLineWrapInfo(str, wrapLength, newLineStr, offset);
			int index = spaceToWrapAt[0];
			// lastIndexOf can find a space from an earlier line, before offset; that case means no
			// break point exists in this line and falls through to the long-word handling.
			if (index >= offset) {
				wrappedLine.add(str.substring(offset, index));
				int parameter = spaceToWrapAt[1];
				offset = index + parameter;
			}
			// only getting here when a seriously long word exists (long than
			// wrapLength)
			else {
				// Example with wrapLength 3 and "abcdefgh ij": no space exists within the first 3
				// characters. With wrapLongWords the text is cut every 3 characters; without it
				// the whole word up to the next space, "abcdefgh", becomes a line and "ij"
				// follows.
				if (wrapLongWords) {
					wrappedLine.add(str.substring(offset, wrapLength + offset));
					offset += wrapLength;
				} else {
					index = str.indexOf(' ', wrapLength + offset);
					if (index >= 0) {
						wrappedLine.add(str.substring(offset, index));
						offset = index + 1;
					} else {
						wrappedLine.add(str.substring(offset));
						offset = inputLineLength;
					}
				}
			}
		}

		// Whatever is left in line is short enough to just pass through
		if (offset != inputLineLength) {
			wrappedLine.add(str.substring(offset));
		}

		return wrappedLine;
	}

	public static String wrap(String str, int wrapLength, String newLineStr, boolean wrapLongWords) {
		if (str == null) {
			return null;
		}

		if (newLineStr == null) {
			newLineStr = System.getProperty("line.separator");
		}

		// Joins the lines from split with the separator; for null text this returns before split
		// is called.
		return Joiner.on(newLineStr).join(split(str, wrapLength, newLineStr, wrapLongWords));
	}

	/**
	 * Find the index at which the line should be wrapped (a line separator or
	 * the last space within the wrap length) and how many characters to skip
	 * past it.
	 */
	private static int[] getLineWrapInfo(String str, int wrapLength, String newLineStr, int offset) {
		// A line separator within the wrap range wins over a space. Otherwise the last space at or
		// before offset plus wrapLength is used. The second element is how many characters to skip
		// past the break: the separator's length, 1 for a space, or 0 when no space exists, in
		// which case the index is -1.
		int index1 = str.indexOf(newLineStr, offset);
		int index2 = str.lastIndexOf(' ', wrapLength + offset);

		int index;
		int parameter;

		if ((index1 != -1) && (index1 < wrapLength + offset)) {
			index = index1;
			parameter = newLineStr.length();
		} else {
			index = index2;
			parameter = (index2 != -1) ? 1 : 0;
		}

		return new int[] { index, parameter };
	}

	/**
	 * From a 2D String array of cell data, build a table of a 1px surface area
	 * with constant width and background color.
	 * 
	 * @param cellData
	 *            2D String array of cell data, formatted by row (i.e. first cell
	 *            is the 0-0 position, the second cell is the 0-1 position, and
	 *            the (n+1)th cell begins row 1.
	 * @param tableWidth
	 *            constant width of the table
	 * @param backgroundColor
	 *            color of the HTML table
	 * @param hasHeaderColumn
	 *            whether or not the resulting table will contain a static header
	 *            column
	 * @return HTML table containing the given cell data
	 */
	public static String getOnePixelHtmlTable(String[][] cellData, int tableWidth, Color backgroundColor,
			boolean hasHeaderColumn) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");

		// Table style
		sb.append("<head><style type=\"text/css\">");
		String format = "table {width: %spx} td, th {background-color: #%s}";
		// getRGB returns ARGB, so the hex string starts with the alpha byte. Example: opaque light
		// gray gives "ffc0c0c0", and dropping the first two characters leaves "c0c0c0". This
		// relies on an alpha of 16 or more, so the string has eight digits.
		String rgb = Integer.toHexString(backgroundColor.getRGB());
		String bgColor = rgb.substring(2, rgb.length());
		sb.append(String.format(format, tableWidth, bgColor));
		sb.append("</style></head>");

		// Build the table
		sb.append("<body><div style=\"background-color: gray\">");
		sb.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"1\">");

		for (String[] row : cellData) {
			sb.append("<tr>");

			for (int col = 0; col < row.length; col++) {
				String cell = row[col];
				// With hasHeaderColumn, the first cell of each row is right-aligned to act as a
				// row label. Cell text is written as it is, not escaped.
				if ((col == 0) && hasHeaderColumn) {
					sb.append("<td align=right>");
				} else {
					sb.append("<td>");
				}
				sb.append(cell);
				sb.append("</td>");
			}

			sb.append("</tr>");
		}

		sb.append("</div></body>");
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Replace and &, <, and > characters so the string will not mess up any HTML
	 * that the string might be part of. Defaults to replacing ampersand and
	 * less/greater than.
	 * 
	 * @param str
	 */
	public static String toHTMLSafeString(String str) {
		return toHTMLSafeString(str, true, true);
	}

	/**
	 * Replace and &, <, and > characters so the string will not mess up any HTML
	 * that the string might be part of.
	 * 
	 * @param str
	 * @param replaceAmpersand
	 * @param replaceLessGreater
	 */
	public static String toHTMLSafeString(String str, boolean replaceAmpersand, boolean replaceLessGreater) {
		if (str == null) {
			return null;
		}

		// Ampersands must be replaced before < and >, otherwise the & in the newly inserted &lt;
		// and &gt; would itself be escaped again.
		if (replaceAmpersand) {
			// replaceAll takes a regular expression, but &, < and > have no special meaning there
			// and the replacements contain no $ or backslash, so they work as plain text
			// replacements.
			str = str.replaceAll("&", "&amp;");
		}

		if (replaceLessGreater) {
			str = str.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}

		return str;
	}

	/**
	 * Creates a JDialog under the assumption that its first argument is either a
	 * Frame or a Dialog
	 */
	@Deprecated
	public static JDialog createDialog(Class<? extends JDialog> dialogCls, Object... dialogArgs) {
		// Any reflection failure is printed and turns into null.
		try {
			return doCreateDialog(dialogCls, dialogArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Deprecated
	private static JDialog doCreateDialog(Class<? extends JDialog> dialogCls, Object... dialogArgs) throws Exception {
		// Create parameter types array
		Class[] parameterTypes = new Class[dialogArgs.length];
		for (int i = 0; i < dialogArgs.length; i++) {
			parameterTypes[i] = dialogArgs[i].getClass();
		}

		// Overwrite first argument with more generic version (assuming it is
		// a Frame or Dialog)
		if (dialogArgs[0] instanceof Frame) {
			parameterTypes[0] = Frame.class;
			return dialogCls.getConstructor(parameterTypes).newInstance(dialogArgs);
		} else if (dialogArgs[0] instanceof Dialog) {
			parameterTypes[0] = Dialog.class;
			return dialogCls.getConstructor(parameterTypes).newInstance(dialogArgs);
		} else {
			return null;
		}
	}

	public static Date zeroOutDate(Date date) {
		return ShaiCalendar.getRoundedCalendar(new ShaiCalendar(date)).getTime();
	}

	public static void paintScaledText(Graphics2D g2, String text, Font font, Rectangle bounds,
			boolean maintainAspectRatio, boolean rotate90DegreesClockwise) {
		// Glyphs are built at 150 points so their shapes have fine detail before the transform
		// scales them into the box.
		font = font.deriveFont(150f); // Scale-independent size
		// The clipped copy of the Graphics keeps the translate, rotate and scale below from
		// leaking to the caller, and it is disposed at the end.
		g2 = (Graphics2D) g2.create(bounds.x, bounds.y, bounds.width, bounds.height);

		if (rotate90DegreesClockwise) {
			// Moving the origin to the right edge and then turning a quarter turn makes text run
			// top to bottom; bounds swaps width and height to match the rotated space.
			g2.translate(bounds.width, 0);
			g2.rotate(Math.PI / 2);
			bounds = new Rectangle(0, 0, bounds.height, bounds.width);
		}

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		GlyphVector glyphVector = font.createGlyphVector(g2.getFontRenderContext(), text);
		Rectangle2D textBounds = glyphVector.getVisualBounds();
		// Example: a 100x20 box and text measuring 400x100 give scaleX 0.25 and scaleY 0.2;
		// keeping the aspect ratio uses 0.2 for both.
		double scaleX = bounds.width / textBounds.getWidth();
		double scaleY = bounds.height / textBounds.getHeight();

		if (maintainAspectRatio) {
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}

		g2.scale(scaleX, scaleY);

		// The offsets are in text units after scaling and centre the text. In the example the box
		// is 500x100 text units, so xOffset is (500-400)/2 = 50 and yOffset is 0.
		double xOffset = bounds.width / scaleX - textBounds.getWidth();
		double yOffset = bounds.height / scaleY - textBounds.getHeight();
		xOffset /= 2;
		yOffset /= 2;

		// Subtracting the visual bounds' origin, whose y is negative above the baseline, places
		// the glyphs' top-left at the centring offset.
		g2.translate(xOffset - textBounds.getX(), yOffset - textBounds.getY());
		g2.drawGlyphVector(glyphVector, 0, 0);
		g2.dispose();
	}

	public static void createRolloverEffect(AbstractButton button) {
		// The button's background is painted only while the mouse is over it.
		button.setContentAreaFilled(false);
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				AbstractButton b = (AbstractButton) e.getSource();
				b.setContentAreaFilled(true);
			}

			public void mouseExited(MouseEvent e) {
				AbstractButton b = (AbstractButton) e.getSource();
				b.setContentAreaFilled(false);
			}
		});
	}

	public static String capitalizeFirstOfEachWord(String str) {
		if (str == null) {
			return null;
		}

		// Splits on single spaces, so double spaces leave empty tokens that come back unchanged
		// and the spacing survives; String.split drops trailing empty tokens, so "a b " becomes "A
		// B".
		return Arrays.stream(str.split(" ")).map(GuiUtil::capitalizeFirstLetter).collect(Collectors.joining(" "));
	}

	public static String capitalizeFirstLetter(String str) {
		return capitalizeFirstLetter(str, false);
	}

	/**
	 * Example: "hELLO" gives "Hello" with lowercaseTheRest and "HELLO" without. Case mapping uses
	 * the default locale.
	 */
	public static String capitalizeFirstLetter(String str, boolean lowercaseTheRest) {
		if (str == null) {
			return null;
		}

		if (str.length() == 0) {
			return str;
		}

		if (lowercaseTheRest) {
			return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
		} else {
			return str.substring(0, 1).toUpperCase() + str.substring(1);
		}
	}

	/**
	 * With lowercaseTheRest the whole string ends up lowercase.
	 */
	public static String lowercaseFirstLetter(String str, boolean lowercaseTheRest) {
		if (str == null) {
			return null;
		}

		if (str.length() == 0) {
			return str;
		}

		if (lowercaseTheRest) {
			return str.substring(0, 1).toLowerCase() + str.substring(1).toLowerCase();
		} else {
			return str.substring(0, 1).toLowerCase() + str.substring(1);
		}
	}

	private static class RecursiveComponentTraversal implements Iterable<Component> {
		private final Component _parent;

		/**
		 * Walks the tree breadth first: the parent, then its children, then theirs. A container's
		 * children are read when that container is returned by next, not when the iterator is
		 * made.
		 */
		private static class RecursiveComponentIterator implements Iterator<Component> {
			private final LinkedList<Component> _queue = Lists.newLinkedList();

			public RecursiveComponentIterator(Component parent) {
				_queue.add(parent);
			}

			public boolean hasNext() {
				return !_queue.isEmpty();
			}

			public Component next() {
				Component first = _queue.removeFirst();
				if (first instanceof Container) {
					_queue.addAll(Arrays.asList(((Container) first).getComponents()));
				}
				return first;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		}

		public RecursiveComponentTraversal(Component parent) {
			_parent = parent;
		}

		public Iterator<Component> iterator() {
			return new RecursiveComponentIterator(_parent);
		}
	}

	/**
	 * Lazy: each call to iterator() starts a new walk from parent, and the parent itself is the
	 * first element.
	 */
	public static Iterable<Component> subcomponents(Component parent) {
		return new RecursiveComponentTraversal(parent);
	}

	/**
	 * The listener goes on the container and on every descendant, each one once; Swing delivers a
	 * mouse event to the deepest component that has mouse listeners, so a listener on the top
	 * container alone would miss clicks that land on children with their own listeners.
	 */
	public static void registerMouseListenerRec(Container container, MouseListener listener) {
		container.addMouseListener(listener);

		for (Component component : container.getComponents()) {
			if (component instanceof Container) {
				registerMouseListenerRec((Container) component, listener);
			} else {
				component.addMouseListener(listener);
			}
		}
	}

	public static void adjustPasteActionForExcelTransfers(final JTextField textField) {
		// The original paste action is captured before the action map entry is replaced, and the
		// new action delegates to it.
		final Action pasteAction = textField.getActionMap().get("paste");
		textField.getActionMap().put("paste", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Trim surrounding whitespace from the clipboard text before pasting
				String clipboardText = GuiUtil.getClipboard();
				if (clipboardText != null) {
					String newText = clipboardText.trim();
					if (!newText.equals(clipboardText)) {
						// Writes the trimmed text back to the system clipboard, so the clipboard
						// itself loses its surrounding whitespace as well as this paste.
						GuiUtil.setClipboard(newText);
					}
				}

				pasteAction.actionPerformed(e);
			}

		});
	}

	/**
	 * Converts an array of indices of variable length into a matrix of intervals,
	 * such that [[0 2 3 4 8] -> [[0 0] [2 4] [8 8]].
	 */
	public static int[][] convertIndicesToIntervals(int[] indices) {
		// Sorts the caller's array in place. Example: [5,3,4,9] becomes [3,4,5,9] and gives
		// [[3,5],[9,9]]; duplicates stay in the current interval, and an empty array gives an
		// empty result.
		Arrays.sort(indices);
		List<int[]> intervals = Lists.newArrayList();
		int currentStart = -1;
		int currentEnd = -1;

		for (int index : indices) {
			// -1 in both bounds marks that no interval has started yet.
			if ((currentStart == -1) && (currentEnd == -1)) {
				currentStart = index;
				currentEnd = index;
			}
			if (index > currentEnd + 1) {
				if ((currentStart != -1) && (currentEnd != -1)) {
					intervals.add(new int[] { currentStart, currentEnd });
				}

				currentStart = index;
			}
			currentEnd = index;
		}
		// Handle the last set
		if ((currentStart != -1) && (currentEnd != -1)) {
			intervals.add(new int[] { currentStart, currentEnd });
		}
		return intervals.toArray(new int[intervals.size()][]);
	}

	public static Pair<Date, Date> getDateRangeToDraw(Graphics g, TemporalAxisLogic logic) {
		// Needs a clip on the Graphics, since getClipBounds returns null without one. The right
		// pixel is capped at the axis size and the resulting date at the axis end date.
		Rectangle clipBounds = g.getClipBounds();
		Date start = logic.getAxisLocation(clipBounds.x);
		Date last = logic.getAxisLocation(Math.min(logic.getSize(), clipBounds.x + clipBounds.width));
		if (last.after(logic.getEndDate())) {
			last = logic.getEndDate();
		}

		return new Pair<Date, Date>(start, last);
	}

	public static void leftAlignTableCellRenderer(JTable table, Object columnIdentifier) {
		// JTable.getColumn throws IllegalArgumentException when no column has this identifier.
		TableColumn tableColumn = table.getColumn(columnIdentifier);

		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		tableColumn.setCellRenderer(cellRenderer);
	}

	public interface OptionPaneButtonClickHandler {
		/**
		 * Returning true accepts the click and closes the dialog; returning false keeps it open.
		 */
		public boolean handleButtonClick(int buttonValue);
	}

	public static int showOptionPane(
			final JOptionPane optionPane,
			Component parentComp,
			String title,
			final OptionPaneButtonClickHandler buttonClickHandler) {
		// The dialog is owned by the window containing parentComp and is application modal, so the
		// call blocks until the dialog is disposed.
		final Window dialogParent = SwingUtilities.getWindowAncestor(parentComp);
		final JDialog dialog = new JDialog(dialogParent, title, ModalityType.APPLICATION_MODAL);
		dialog.setContentPane(optionPane);

		optionPane.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if (JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())) {
					Object newValue = e.getNewValue();
					// Only Integer values, the standard option values, reach the handler; other
					// values are ignored.
					if (newValue instanceof Integer) {
						if (buttonClickHandler.handleButtonClick((Integer) newValue)) {
							dialog.dispose();
						} else {
							// breaking - user didn't pass some check, so don't
							// let them click the button
							optionPane.setValue(e.getOldValue());
						}
					}
				}
			}

		});

		dialog.pack();
		dialog.setLocationRelativeTo(dialogParent);
		dialog.setVisible(true);

		Object val = optionPane.getValue();
		// Closing the dialog from its frame leaves the value uninitialized, which maps to -1;
		// otherwise the accepted button value is returned.
		return JOptionPane.UNINITIALIZED_VALUE.equals(val) ? -1 : (Integer) val;
	}

	public static Window getParentWindow(Component component) {
		Window window = SwingUtilities.getWindowAncestor(component);
		if (window == null) {
			// This component may be in a popup menu
			JPopupMenu popupMenu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
			if (popupMenu != null) {
				// Here, the popup menu's parent is the component that
				// originally invoked it.
				window = SwingUtilities.getWindowAncestor(popupMenu.getInvoker());
			}
		}
		return window;
	}

	@Deprecated
	public static JDatePicker createDatePicker(Supplier<ShaiCalendar> calendarSupplier, Consumer<ShaiCalendar> calendarConsumer) {
		final ShaiCalendar calendar = calendarSupplier.get();
		return createDatePicker(calendar, calendarConsumer);
	}

	@Deprecated
	public static JDatePicker createDatePicker(ShaiCalendar initialCalendarValue, Consumer<ShaiCalendar> calendarConsumer) {
		final JDatePicker datePicker = createDatePicker(initialCalendarValue);
		// Fires on each picker action, handing the consumer null when the date was cleared.
		datePicker.addActionListener(evt -> {
			final ShaiCalendar newCalendar = getDatePickerValue(datePicker);
			calendarConsumer.accept(newCalendar);
		});
		return datePicker;
	}

	public static ShaiCalendar getDatePickerValue(JDatePicker datePicker) {
		final Date newDate = (Date) datePicker.getModel().getValue();
		// An empty picker gives null rather than a calendar.
		final ShaiCalendar newCalendar = newDate != null ? new ShaiCalendar(newDate) : null;
		return newCalendar;
	}

	@Deprecated
	public static JDatePicker createDatePicker(ShaiCalendar initialCalendarValue) {
		// A null calendar starts the picker with no date selected.
		final Date initialDateValue = initialCalendarValue != null ? initialCalendarValue.getTime() : null;
		final UtilDateModel dateModel = new UtilDateModel(initialDateValue);
		final JDatePicker datePicker = JDateComponentFactory.createJDatePicker(dateModel);
		return datePicker;
	}

	public static Integer verifyIntegerInput(
			String toParse,
			int min,
			Component errorDialogParent,
			String inputDescription) {
		// A failed parse leaves parsed null so the check below reports it. Example with min 1: "7"
		// gives 7, while "0", "" or "x" show a modal error saying the field must be a whole number
		// at least 1, and give null.
		Integer parsed = null;
		try {
			parsed = Integer.parseInt(toParse);
		} catch (NumberFormatException e) {
		}

		if (parsed == null || parsed < min) {
			final String message = String.format("%s must be a whole number greater than or equal to %s", inputDescription, min);
			String title = "Input Error";
			JOptionPane.showMessageDialog(errorDialogParent, message, title, JOptionPane.ERROR_MESSAGE);
			parsed = null;
		}

		return parsed;
	}

	public static Double verifyDoubleInput(
			String toParse,
			double min,
			Component errorDialogParent,
			String inputDescription) {
		Double parsed = null;
		try {
			parsed = Double.parseDouble(toParse);
		} catch (NumberFormatException e) {
		}

		if (parsed == null || parsed < min) {
			// min is formatted with %s, so a minimum of 0 appears as "0.0" in the message.
			final String message = String.format("%s must be a number greater than or equal to %s", inputDescription, min);
			String title = "Input Error";
			JOptionPane.showMessageDialog(errorDialogParent, message, title, JOptionPane.ERROR_MESSAGE);
			parsed = null;
		}

		return parsed;
	}

	public static void maybeShortenWindow(Window window) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Limits the height to 90% of the screen, for example 972 on a 1080-pixel screen; the
		// width is kept, and a shorter window is left alone.
		int maxHeight = Math.round(screenSize.height * 0.9f);
		if (window.getHeight() > maxHeight) {
			window.setSize(window.getWidth(), maxHeight);
		}
	}

	public static int getScreenWidth() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		return screenSize.width;
	}

	public static void linkActionEnabledStateToTableSelection(final AbstractAction action, final JTable table, boolean runNow) {
		final Runnable enabler = new Runnable() {
			public void run() {
				// Enabled exactly while at least one row is selected.
				action.setEnabled(table.getSelectedRow() != -1);
			}
		};

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				enabler.run();
			}

		});

		// The listener fires only on later selection changes, so runNow brings the action in line
		// with the current selection straight away.
		if (runNow) {
			enabler.run();
		}
	}

	public static void linkActionEnabledStateToListSelection(final AbstractAction action, final JList<?> list, boolean runNow) {
		final Runnable enabler = new Runnable() {
			public void run() {
				action.setEnabled(list.getSelectedIndex() != -1);
			}
		};

		list.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				enabler.run();
			}

		});

		if (runNow) {
			enabler.run();
		}
	}

	private static String getClipboard() {
		// Returns the clipboard text only when it offers a string flavor; a missing flavor or a
		// read failure gives null.
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

		try {
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String text = (String) t.getTransferData(DataFlavor.stringFlavor);
				return text;
			} else {
				return null;
			}
		} catch (UnsupportedFlavorException | IOException e) {
			return null;
		}
	}

	private static void setClipboard(String str) {
		StringSelection ss = new StringSelection(str);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
	}

	public static void createButtonGroup(JRadioButton... radioButtons) {
		// The group is not returned; ButtonGroup.add stores it in each button's model, which keeps
		// the buttons mutually exclusive.
		ButtonGroup buttonGroup = new ButtonGroup();
		for (JRadioButton radioButton : radioButtons) {
			buttonGroup.add(radioButton);
		}
	}

	public static void addUiComponentWithLabel(JPanel panel, String labelText, Component component) {
		// The label copies the component's tool tip as it is now; a tool tip set later is not
		// copied.
		JLabel label = new JLabel(labelText + ":");
		if (component instanceof JComponent) {
			label.setToolTipText(((JComponent) component).getToolTipText());
		}
		panel.add(label);
		panel.add(component);
	}

	/**
	 * Collects distinct attribute names, with null stored as an empty string, and sorts them in
	 * natural String order.
	 */
	public static List<String> getAllUserAttributeNamesSorted(FlowTreeData treeData) {
		Set<String> userAttrSet = new HashSet<>();
		for (PropertyHusk propHusk : getAllUserAttributeProperties(treeData)) {
			// Each property is expected to be a PairPropertyHusk whose value is a Pair of
			// attribute name and value.
			PairPropertyHusk ppHusk = (PairPropertyHusk) propHusk;
			Pair<?, ?> pair = (Pair<?, ?>) ppHusk.getValue();
			String userAtt = (String) pair.getFirst();
			if (userAtt == null) {
				userAtt = "";
			}
			userAttrSet.add(userAtt);
		}
		List<String> userAttrList = new ArrayList<>(userAttrSet);
		Collections.sort(userAttrList);
		return userAttrList;
	}

	/**
	 * Maps each attribute name to its values in the order met, keeping duplicates; properties with
	 * a null name are skipped.
	 */
	public static Map<String, List<String>> getUserAttributeMap(SimpleTreeData treeData) {
		Map<String, List<String>> userAttrMap = new HashMap<>();
		for (PropertyHusk propHusk : getAllUserAttributeProperties(treeData)) {
			PairPropertyHusk ppHusk = (PairPropertyHusk) propHusk;
			Pair<?, ?> pair = (Pair<?, ?>) ppHusk.getValue();
			String userAttrName = (String) pair.getFirst();
			if (userAttrName == null) {
				continue;
			}

			String userAttrValue = (String) pair.getSecond();

			if (!userAttrMap.containsKey(userAttrName)) {
				userAttrMap.put(userAttrName, new ArrayList<>());
			}

			userAttrMap.get(userAttrName).add(userAttrValue);
		}
		return userAttrMap;
	}

	/**
	 * Uses the "QueryFilter" context and its USER_ATTRIBUTES_EQUALS relation to collect the
	 * user-attribute properties in the tree data. FlowTreeData values are accepted here, so
	 * FlowTreeData is a SimpleTreeData.
	 */
	private static Collection<PropertyHusk> getAllUserAttributeProperties(SimpleTreeData treeData) {
		FiltrationContext context = FiltrationContextFactory.create("QueryFilter");
		FilterInfo filterInfo = new PassiveFilterInfo(treeData, new CriteriaCoordinator());
		String propName = "user attributes";
		QueryRelationDescriptor relationType = context.lookupRelation("USER_ATTRIBUTES_EQUALS");

		Collection<PropertyHusk> propHusks = FilterLogicHelper.getPropertyHusks(filterInfo, context, propName, relationType);
		return propHusks;

	}

	/**
	 * Does nothing when the platform's Desktop cannot browse.
	 */
	public static void launchExternalUrl(String url) {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			URI uri = null;

			// Text starting with "http", including "https", is parsed as a URL; anything else is
			// treated as a file path, and a relative path resolves against the working directory.
			if (url.startsWith("http")) {
				try {
					URL convUrl = new URL(url);
					uri = convUrl.toURI();
				} catch (Exception e) {
					CentralExceptionHandler.forClient().handleException(e);
				}
			} else {
				File file = new File(url);
				uri = file.toURI();
			}

			// A malformed URL has already been reported to CentralExceptionHandler, so nothing is
			// opened.
			if (uri == null) {
				return;
			}

			try {
				desktop.browse(uri);
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
	}

	public static <T> JComboBox<T> createEditableComboBoxForTableCellEditor() {
		JComboBox<T> comboBox = new JComboBox<T>();
		configureEditableComboBoxForTableCellEditor(comboBox);
		return comboBox;
	}

	public static <T> void configureEditableComboBoxForTableCellEditor(final JComboBox<T> comboBox) {
		comboBox.setEditable(true);

		// JComboBoxes enter a deselected state when the value is changed, and
		// so the table expecting a selected value will get nothing, so ensure
		// the combo box never goes into the deselected state when writing the
		// value
		comboBox.getEditor().addActionListener(evt -> {
			Object item = comboBox.getEditor().getItem();
			// The editor's item is pushed into the selection only when it differs, so committing
			// the same value again fires no extra selection events.
			if ((item != null) && (!item.equals(comboBox.getSelectedItem()))) {
				comboBox.setSelectedItem(item);
			}
		});
	}

	public static JToolBar findPluginSubToolBar(AuroraTab plugin, String labelText) {
		// Expects each Box in the plugin's toolbar to hold a JToolBar at index 0 and a JLabel at
		// index 1; any other layout fails the casts. Returns the first sub-toolbar whose label
		// matches exactly, or null.
		for (Component c : plugin.getToolBar().getComponents()) {
			if (c instanceof Box) {
				Box box = (Box) c;
				JToolBar subToolBar = (JToolBar) box.getComponent(0);
				JLabel label = (JLabel) box.getComponent(1);
				if (labelText.equals(label.getText())) {
					return subToolBar;
				}
			}
		}
		return null;
	}

	public static List<SchedulingCalendarWrapper> getAllCalendars() {
		List<SchedulingCalendarWrapper> calendars = new ArrayList<>();
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		CalendarTreeData calendarData = dataModel.getCalendarTreeData();
		Object rootObj = calendarData.getTreeModel().getRoot();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) rootObj;
		// The list starts with the root's calendar and then its direct children; grandchildren are
		// not visited.
		calendars.add((SchedulingCalendarWrapper) root.getUserObject());
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(i);
			calendars.add((SchedulingCalendarWrapper) childNode.getUserObject());
		}

		return calendars;
	}

	public static void launchPertForActivities(
			Set<Identifier> activities,
			String activitySetDescription) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

		// Builds the activity filter that the new chart will use through the plugin initializer
		// set below.
		Predicate<GuiModelElementWrapper> inSetPredicate = new IsInElementSet<>(activitySetDescription, activities);

		@SuppressWarnings("rawtypes")
		PlotPredicateBuilder.PlotCompoundPredicate compoundPredicate = new PlotPredicateBuilder.PlotCompoundPredicate<>();
		compoundPredicate.setPreliminaryFilter(inSetPredicate);
		@SuppressWarnings("rawtypes")
		FilteredActivitiesPlotDecorator<GuiModelElementWrapper> filter = new FilteredActivitiesPlotDecorator<>(
				dataModel,
				compoundPredicate,
				true);
		ConfigObject configObject = GuiFacade.getGui().getConfigurations();
		// The filter reaches the new plot plugin through a temporary configuration parameter: it
		// must not exist before, since the assert expects that when assertions are on, it is set
		// just before addNewPlot and removed once the chart exists.
		assert !configObject.hasParam("plugin initializer");
		configObject.setParam(
				"plugin initializer",
				new AbstractPlotPlugin.PlotFilteringPluginInitializationHelper(filter));
		SchedulingPlotPlugin chart = (SchedulingPlotPlugin) GuiFacade.getSchedulingGui().addNewPlot("PERT Chart", dataModel);
		// The tab is retitled only when a description is given and the chart sits in an
		// AuroraTabbedPane.
		if (activitySetDescription != null) {
			AuroraTabbedPane tabs = AuroraTabbedPane.getAuroraTabs(chart);
			if (tabs != null) {
				tabs.setTabTitle(chart, activitySetDescription);
			}
		}

		configObject.removeParam("plugin initializer");
	}

	public static void updateFontForXAxisDisplayWithFullTicks(XAxisDisplay xAxisDisplay, Font font) {
		xAxisDisplay.setFont(font);
		// The minor axis and the ticks both take one font line height, so they grow with the font.
		int layerSize = xAxisDisplay.getFontMetrics(font).getHeight();
		xAxisDisplay.setMinorAxisSize(layerSize);
		xAxisDisplay.setTickSize(layerSize);
	}

	/**
	 * One label shared by every getPreferredSize call; each call overwrites its text.
	 */
	private static final JLabel RESIZER = new JLabel();

	/**
	 * The text must be HTML, since the label stores its HTML view under BasicHTML.propertyKey only
	 * for HTML text. With width true the width is fixed at prefSize and the height follows from
	 * wrapping; otherwise the height is fixed. Both spans are rounded up to whole pixels.
	 */
	public static Dimension getPreferredSize(String html, boolean width, int prefSize) {
		RESIZER.setText(html);
		View view = (View) RESIZER.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
		view.setSize(width ? prefSize : 0, width ? 0 : prefSize);
		float w = view.getPreferredSpan(View.X_AXIS);
		float h = view.getPreferredSpan(View.Y_AXIS);
		return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
	}
	
	/**
	 * Only grows the window toward its preferred size and never shrinks it; setSize is called only
	 * when a dimension actually changed.
	 */
	public static void makeWindowBiggerToMatchPreferredSize(Window window, boolean makeWider, boolean makeTaller) {
		Dimension size = window.getSize();
		Dimension preferredSize = window.getPreferredSize();
		boolean sizeChanged = false;
		
		if (makeWider && size.width < preferredSize.width) {
			size.width = preferredSize.width;
			sizeChanged = true;
		}
		
		if (makeTaller && size.height < preferredSize.height) {
			size.height = preferredSize.height;
			sizeChanged = true;
		}
		
		if (sizeChanged) {
			window.setSize(size);
		}
	}

}
