/*
 * Gathers file-filter criteria in a modal dialog shared by the whole application and turns them
 * into a FileFilter. Callers get the single instance from getInstance and call showDialog, which
 * blocks until OK, Cancel or the window is closed. They then check getCancelled and read
 * getFilter. getFilter maps blank text fields and the "Any" choices to null and passes both dates.
 * It returns the base filter itself when filtering is unchecked or when the built
 * InfoBasedFileFilter reports it would filter nothing more. Subclasses can change the name caption
 * and the filter class through getNameLabel and createFilter.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EnabledDateTimeWidget;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.properties.BoeingGlobalInfoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;

public class FileInfoFilterDialog extends JDialog
{
    private static final long serialVersionUID = -7624965879220484939L;

    protected FileFilter baseFilter;
    protected JTextField nameField;
    protected JTextField descriptionField;
    protected JTextField programField;
    protected EnabledDateTimeWidget modifiedAfter;
    protected EnabledDateTimeWidget modifiedBefore;
    protected JTextField controlStationField;
    protected JTextField lineNumberField;
    protected JComboBox cboStatus;
    protected JComboBox cboType;

    protected JButton okayButton;
    protected JButton cancelButton;
    protected JCheckBox filterCheckBox;

    protected JPanel optionsPanel;

    /**
     * False only after OK was pressed. showDialog resets it to true before each showing.
     */
    protected boolean cancelled;

    /**
     * Created on first use and kept afterwards, so field values and checkbox state carry over
     * between showings.
     */
    protected static FileInfoFilterDialog singleton;

    /**
     * Only the first call's baseFilter is used; later calls return the existing dialog and ignore
     * their argument.
     */
    public static FileInfoFilterDialog getInstance(FileFilter baseFilter)
    {
        if (singleton == null)
        {
            singleton = new FileInfoFilterDialog(baseFilter);
        }

        return singleton;
    }

    protected FileInfoFilterDialog(FileFilter baseFilter)
    {
        // Modal and owned by the main window, so showDialog's setVisible call blocks the caller
        // until the dialog is disposed.
        super(GuiFacade.getMainWindow(), "Filter Files", true);
        this.baseFilter = baseFilter;

        // Starts as cancelled, so reading getCancelled before any OK press reports a cancel.
        cancelled = true;

        // Components must exist before addComponents lays them out and addListeners attaches to
        // them, so these calls keep this order.
        initComponents();

        setSize(new Dimension(335, 450));
        setResizable(true);
        addComponents();
        addListeners();

        // pack() resizes the window to the preferred size of its contents, after the fixed size
        // set above.
        pack();
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                // windowOpened fires only the first time the window is shown, so the name field
                // gets focus on that first showing.
                nameField.requestFocusInWindow();
            }
        });
    }

    protected void initComponents()
    {
        nameField = new JTextField(21);
        descriptionField = new JTextField(21);
        programField = new JTextField(21);
        controlStationField = new JTextField(8);
        lineNumberField = new JTextField(8);

        // The date bounds default to the day before construction up to construction time. Because
        // the dialog is kept, these defaults do not move forward on later showings.
        ShaiCalendar now = new ShaiCalendar();
        ShaiCalendar yesterday = now.getRelativeDay(-1, true);

        modifiedAfter = new EnabledDateTimeWidget(yesterday);
        modifiedBefore = new EnabledDateTimeWidget(now);

        cboStatus = new JComboBox();
        // "Any" at index 0 is the no-condition choice, which getFilter turns into null. The type
        // box below follows the same rule.
        cboStatus.addItem("Any");
        for (String option : BoeingGlobalInfoProperties.StatusOptions.OPTIONS)
        {
            cboStatus.addItem(option);
        }
        cboStatus.setSelectedIndex(0);

        cboType = new JComboBox();
        cboType.addItem("Any");
        for (String option : BoeingGlobalInfoProperties.TypeOptions.OPTIONS)
        {
            cboType.addItem(option);
        }
        cboType.setSelectedIndex(0);

        okayButton = new JButton("OK");
        cancelButton = new JButton("Cancel");
    }

    protected void addComponents()
    {
        JPanel contentPane = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Each text field and combo box sits in a left-aligned FlowLayout panel, which keeps it at
        // its preferred size inside its grid cell.
        optionsPanel = new JPanel(new SpringLayout());
        filterCheckBox = new JCheckBox("Use filtering");

        checkPanel.add(filterCheckBox);
        mainPanel.add(checkPanel, BorderLayout.NORTH);
        mainPanel.add(optionsPanel, BorderLayout.CENTER);

        optionsPanel.add(new JLabel(getNameLabel()));
        JPanel spaceHelper = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper.add(nameField);
        optionsPanel.add(spaceHelper);

        optionsPanel.add(new JLabel("Description contains:"));
        JPanel spaceHelper5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper5.add(descriptionField);
        optionsPanel.add(spaceHelper5);

        optionsPanel.add(new JLabel("Program contains:"));
        JPanel spaceHelper6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper6.add(programField);
        optionsPanel.add(spaceHelper6);

        optionsPanel.add(new JLabel("Modified after:"));
        optionsPanel.add(modifiedAfter);
        optionsPanel.add(new JLabel("Modified before:"));
        optionsPanel.add(modifiedBefore);

        optionsPanel.add(new JLabel("Status:"));
        JPanel spaceHelper3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper3.add(cboStatus);
        optionsPanel.add(spaceHelper3);

        optionsPanel.add(new JLabel("Type:"));
        JPanel spaceHelper4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper4.add(cboType);
        optionsPanel.add(spaceHelper4);

        optionsPanel.add(new JLabel("Control station:"));
        JPanel spaceHelper1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper1.add(controlStationField);
        optionsPanel.add(spaceHelper1);
        optionsPanel.add(new JLabel("Line number:"));
        JPanel spaceHelper2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        spaceHelper2.add(lineNumberField);
        optionsPanel.add(spaceHelper2);

        // Nine rows of two must match the nine label/component pairs added above, so adding or
        // removing a pair means changing the row count.
        SpringUtilities.makeCompactGrid(optionsPanel, 9, 2, 0, 0, 5, 0);

        JPanel donePanel = new JPanel();
        donePanel.add(okayButton);
        donePanel.add(cancelButton);

        mainPanel.setBorder(BorderFactory.createTitledBorder("Filter Options"));
        donePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(donePanel, BorderLayout.SOUTH);

        // Options start disabled to match the unchecked Use filtering box; the checkbox listener
        // toggles them.
        GuiUtil.recursiveSetEnabled(optionsPanel, false);

        this.setContentPane(contentPane);
    }

    /**
     * Caption for the first field; a subclass may override it.
     */
    protected String getNameLabel()
    {
        return "File name contains:";
    }

    protected void addListeners()
    {
        filterCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (filterCheckBox.isSelected())
                {
                    GuiUtil.recursiveSetEnabled(optionsPanel, true);
                }
                else
                {
                    GuiUtil.recursiveSetEnabled(optionsPanel, false);
                }
            }
        });

        okayButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // dispose() closes the modal dialog, which returns control from showDialog's
                // setVisible call.
                cancelled = false;
                FileInfoFilterDialog.this.dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelled = true;
                FileInfoFilterDialog.this.dispose();
            }
        });
    }

    public void showDialog()
    {
        okayButton.setEnabled(false);
        okayButton.setEnabled(true);
        cancelButton.setEnabled(false);
        cancelButton.setEnabled(true);
        // OK becomes the default button, so Enter in a field accepts the dialog.
        this.getRootPane().setDefaultButton(okayButton);
        Point mainLocation = GuiFacade.getMainWindow().getLocation();
        Dimension mainSize = GuiFacade.getMainWindow().getSize();
        // Centers the dialog on the main window using integer division. A main window at (100, 50)
        // sized 1000x800 and a 335x450 dialog give (100 + 665/2, 50 + 350/2) = (432, 225).
        this.setLocation(mainLocation.x + (mainSize.width - this.getWidth()) / 2,
                mainLocation.y + (mainSize.height - this.getHeight()) / 2);
        // Reset before showing so that closing the window without pressing a button still reports
        // cancelled.
        cancelled = true;
        this.setVisible(true);
        // The dialog is modal, so setVisible(true) blocks until the dialog is closed.
    }

    public boolean getCancelled()
    {
        return cancelled;
    }

    /**
     * Reads the widgets as they are now, whether or not the dialog has been shown or was
     * cancelled.
     */
    public FileFilter getFilter()
    {
        if (!filterCheckBox.isSelected())
        {
            return baseFilter;
        }

        String targetName = null;
        String targetDescription = null;
        String targetProgram = null;
        // Unlike the text fields, the dates are passed on without an emptiness check.
        ShaiCalendar targetAfter = modifiedAfter.getDate();
        ShaiCalendar targetBefore = modifiedBefore.getDate();
        String targetCS = null;
        String targetLN = null;
        String targetStatus = null;
        String targetType = null;

        String selectedName = nameField.getText();

        // Empty text means no condition on that field and stays null. Non-empty text is used
        // exactly as typed, and the other text fields below follow the same rule.
        if (selectedName != null && !"".equals(selectedName))
        {
            targetName = selectedName;
        }

        String selectedDescription = descriptionField.getText();

        if (selectedDescription != null && !"".equals(selectedDescription))
        {
            targetDescription = selectedDescription;
        }

        String selectedProgram = programField.getText();

        if (selectedProgram != null && !"".equals(selectedProgram))
        {
            targetProgram = selectedProgram;
        }

        String selectedCS = controlStationField.getText();

        if (selectedCS != null && !"".equals(selectedCS))
        {
            targetCS = selectedCS;
        }

        String selectedLN = lineNumberField.getText();

        if (selectedLN != null && !"".equals(selectedLN))
        {
            targetLN = selectedLN;
        }

        Object selectedStatus = cboStatus.getSelectedItem();

        // The literal "Any" means no condition; any other choice is passed on as its string.
        if (selectedStatus != null && !selectedStatus.equals("Any"))
        {
            targetStatus = selectedStatus.toString();
        }

        Object selectedType = cboType.getSelectedItem();

        if (selectedType != null && !selectedType.equals("Any"))
        {
            targetType = selectedType.toString();
        }

        InfoBasedFileFilter ret = createFilter(baseFilter, targetName, targetDescription, targetProgram, targetAfter, targetBefore, targetCS,
                targetLN, targetStatus, targetType);
        // When the criteria would filter nothing beyond the base filter, the base filter itself is
        // returned instead of the wrapper.
        if (ret.doesNotFilterFurther())
        {
            return baseFilter;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Factory hook so a subclass can return its own InfoBasedFileFilter subclass. getFilter calls
     * it with all criteria, with null ones meaning no condition.
     */
    protected InfoBasedFileFilter createFilter(FileFilter baseFilter, String targetName, String targetDescription, String targetProgram,
            ShaiCalendar targetModifiedAfter, ShaiCalendar targetModifiedBefore, String targetControlStation, String targetLineNumber,
            String targetStatus, String targetType)
    {
        return new InfoBasedFileFilter(baseFilter, targetName, targetDescription, targetProgram, targetModifiedAfter, targetModifiedBefore,
                targetControlStation, targetLineNumber, targetStatus, targetType);
    }
}
