/*
 * Dialog that hosts a CriteriaCoordinatorEditor for one filter. The editor is built by a
 * CriteriaEditorComponentFactory from the given FilterInfo and FiltrationContext. Construction
 * runs init, which stores the inputs, creates the editor and Close button, lays them out and
 * registers a window listener. Both the Close button and closing the window call the editor's
 * closing method; Close also disposes the dialog. Subclasses may override initComponents and
 * layoutComponents, which both run inside the constructor.
 */
package com.drarator.aurora.ui.view.query.integrated;

import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog that allows defining a filter
 */
public class FilterDefinitionDialog extends PositionMemoryDialog
{
    private static final long serialVersionUID = 1L;
    protected CriteriaCoordinatorEditor _defPanel;
    protected FiltrationContext _context;
    protected JButton _okButton;
    private final CriteriaEditorComponentFactory _queryViewFactory;
    private FilterInfo _filterInfo;

    public FilterDefinitionDialog(Window owner, String title, FilterInfo filterInfo, FiltrationContext context,
                    CriteriaEditorComponentFactory queryViewFactory,
                    boolean modal, int defaultWidth, int defaultHeight, Rectangle savedBounds)
                    throws HeadlessException
    {
        // The factory has to be stored before init, because initComponents reads it. Since init
        // runs inside this constructor, a subclass override of initComponents sees its own fields
        // not yet initialized.
        super(owner, title, modal, defaultWidth, defaultHeight, savedBounds);
        _queryViewFactory = queryViewFactory;
        init(filterInfo, context);
    }

    public FilterDefinitionDialog(Window owner, String title, FilterInfo filterInfo,
                    FiltrationContext context, CriteriaEditorComponentFactory queryViewFactory,
                    boolean modal) throws HeadlessException
    {
        // Defaults to an 800 by 600 size and an empty saved-bounds rectangle.
        this(owner, title, filterInfo, context, queryViewFactory, modal, 800, 600, new Rectangle());
    }

    public FilterDefinitionDialog(Window owner, String title, FilterInfo filterInfo, FiltrationContext context,
                    boolean modal, int defaultWidth, int defaultHeight, Rectangle savedBounds)
                    throws HeadlessException
    {
        // Without an explicit factory, a DefaultCriteriaEditorComponentFactory with the
        // filter-active check box turned on is used; its setter returns the factory, so it can be
        // passed inline.
        this(owner, title, filterInfo, context,
            new DefaultCriteriaEditorComponentFactory().setShowFilterActiveCheckBox(true),
                        modal, defaultWidth, defaultHeight, savedBounds);
    }

    public FilterDefinitionDialog(Window owner, String title, FilterInfo filterInfo, FiltrationContext context,
                    boolean modal) throws HeadlessException
    {
        this(owner, title, filterInfo, context, modal, 800, 600, new Rectangle());
    }

    public CriteriaCoordinatorEditor getQueryDefinitionPanel()
    {
        return _defPanel;
    }

    private void init(FilterInfo filterInfo, FiltrationContext context)
    {
        // These must be set before initGraphics, because initComponents hands them to the factory.
        _filterInfo = filterInfo;
        _context = context;
        initGraphics();
        // Closing from the window frame runs the same closing hook as the Close button, so both
        // ways out notify the editor.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                acceptChanges();
            }
        });
    }

    private void initGraphics()
    {
        initComponents();
        // layoutComponents needs _defPanel and _okButton, so initComponents must run first.
        setContentPane(layoutComponents());
    }

    protected void initComponents()
    {
        _defPanel = _queryViewFactory.createQueryPanel(_filterInfo, _context);

        _okButton = new JButton("Close");
        _okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // closing runs while the dialog is still alive. dispose fires windowClosed rather
                // than windowClosing, so the listener does not call closing a second time.
                acceptChanges();
                dispose();
            }
        });
    }

    protected JComponent layoutComponents()
    {
        JPanel content = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel();
        buttons.add(_okButton);
        content.add(_defPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        return content;
    }

    private void acceptChanges()
    {
        // Goes through the getter, so a subclass that overrides getQueryDefinitionPanel changes
        // which editor is notified.
        getQueryDefinitionPanel().closing();
    }
}
