/*
 * Fills a file-information panel with a detail grid of counts read from an AuroraViewerFileInfo:
 * jobs, resources, zero-duration jobs, each kind of start/finish constraint, and constraints with
 * offsets. getDetailPane builds the grid and creates the labels, and setValues later writes the
 * counts into them. Every label is blanked when no info is present. The description and CSLN panes
 * are returned as null, and setPreferredSize is overridden with no body.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.filing.filer.AuroraViewerFileInfo;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AuroraViewerFileInfoPanel extends FileInfoPanel
{
    private JLabel _numZeroDurationJobsLabel;
    private JLabel _numFinishStartConstraintsLabel;
    private JLabel _numStartStartConstraintsLabel;
    private JLabel _numFinishFinishConstraintsLabel;
    private JLabel _numStartFinishConstraintsLabel;
    private JLabel _numConstraintsWithOffsetsLabel;

    public AuroraViewerFileInfoPanel()
    {
        super(false);
    }

    @Override
    protected JComponent getDescriptionPane()
    {
        return null;
    }

    @Override
    protected JComponent getDetailPane()
    {
        // Two columns with a 20-pixel gap, wrapping after every second component, so each row
        // pairs a caption with its value.
        JPanel detailPane = new JPanel(new MigLayout("wrap 2", "[]20[]"));
        this.addDetailRows(detailPane);
        detailPane.setBorder(BorderFactory.createTitledBorder("Details"));
        return detailPane;
    }

    @Override
    protected int addDetailRows(JPanel panel)
    {
        // rowCount advances once per row, so the returned total, 8 here, is the number of rows
        // added.
        int rowCount = 0;
        // The job and resource count labels are inherited fields and are filled in here alongside
        // the labels this class declares.
        _jobCountLabel = addLabel(panel, "# of Jobs:", rowCount++);
        _resourceCountLabel = addLabel(panel, "# of Resources:", rowCount++);
        _numZeroDurationJobsLabel = addLabel(panel, "# of Zero Duration Jobs:", rowCount++);
        _numFinishStartConstraintsLabel = addLabel(panel, "# of F-S Constraints:", rowCount++);
        _numStartStartConstraintsLabel = addLabel(panel, "# of S-S Constraints:", rowCount++);
        _numFinishFinishConstraintsLabel = addLabel(panel, "# of F-F Constraints:", rowCount++);
        _numStartFinishConstraintsLabel = addLabel(panel, "# of S-F constraints:", rowCount++);
        _numConstraintsWithOffsetsLabel = addLabel(panel, "# of Constraints with Offsets:", rowCount++);
        return rowCount;
    }

    @Override
    protected JComponent getCSLNPane()
    {
        return null;
    }

    @Override
    protected void setPreferredSize()
    {
    }

    @Override
    protected void setValues()
    {
        super.setValues();
        // The inherited _info must be an AuroraViewerFileInfo or null; any other type throws
        // ClassCastException here.
        AuroraViewerFileInfo info = (AuroraViewerFileInfo) _info;
        setValue(_numZeroDurationJobsLabel, info == null ? null : info.getNumZeroDurationJobs());
        setValue(_numFinishStartConstraintsLabel, info == null ? null : info.getNumFinishStartConstraints());
        setValue(_numStartStartConstraintsLabel, info == null ? null : info.getNumStartStartConstraints());
        setValue(_numFinishFinishConstraintsLabel, info == null ? null : info.getNumFinishFinishConstraints());
        setValue(_numStartFinishConstraintsLabel, info == null ? null : info.getNumStartFinishConstraints());
        setValue(_numConstraintsWithOffsetsLabel, info == null ? null : info.getNumConstraintsWithOffsets());
    }

    private void setValue(JLabel label, Integer value)
    {
        // Labels stay null until addDetailRows has run, so writes made before the grid exists are
        // skipped. A null count shows as an empty string.
        if (label != null)
        {
            label.setText(value == null ? "" : Integer.toString(value));
        }
    }

}
