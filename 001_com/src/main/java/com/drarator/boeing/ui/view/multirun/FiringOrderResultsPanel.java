/*
 * Shows the steps of a firing order as an editable two-column table of line number and model, with
 * start and end line fields above it. Pressing Apply, or Enter in either field, validates the
 * range and rebuilds the steps from the definition's pattern configuration through the shared
 * FiringOrderState. The panel listens to that state's steps property and redraws the whole table
 * whenever the step list is replaced. The table model and cell editor fetch the definition from
 * the state on each access, so they follow whatever definition the state holds at that moment.
 * Subclasses can swap the table model and the step-building logic through the protected hooks.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Provider;
import com.drarator.boeing.model.elements.properties.FiringOrderConfiguration;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * Panel showing the firing order steps. 
 */
public class FiringOrderResultsPanel extends JPanel implements PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;

    /**
     * Seeded from the definition's start and end lines; their text is only read and checked when
     * Apply runs.
     */
    private JTextField _startLineField;
    private JTextField _endLineField;

    protected JTable _resultsTable;
    protected JPanel _subpanelNorth;
    protected FiringOrderState _firingOrderState;

	public FiringOrderResultsPanel(FiringOrderState firingOrderState, String shortHint, String longHint) {
        super(new BorderLayout());

        _firingOrderState = firingOrderState;

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final String title = "Firing Order";
        JLabel titleLabel = new JLabel(title);

        longHint = DialogUtils.enforceMaxWidthOnWrappableText(longHint, 500);
        JPanel hintPanel = DialogUtils.initHintPanel(shortHint, longHint, title);

        // Sets the width of the fields in columns; it does not limit how many characters can be
        // typed.
        final int MAX_CHARS = 5;
        _startLineField = new JTextField("" + _firingOrderState.getFiringOrderDefinition().getStartLine(), MAX_CHARS);
        ApplyAction applyAction = new ApplyAction();
        _startLineField.addActionListener(applyAction);
        _endLineField = new JTextField("" + _firingOrderState.getFiringOrderDefinition().getEndLine(), MAX_CHARS);
        _endLineField.addActionListener(applyAction);
       
        final ResultsTableModel tableModel = initResultsTableModel();
        _resultsTable = new JTable(tableModel);
        // Not stored in a field; its completePaste override refreshes the model after each paste
        // into this table.
        new ReportClipboardAdapter(_resultsTable, tableModel);
        TextUtils.adjustFont(_resultsTable, true, false);
        // The editor gets a provider rather than the definition itself, so it reads the state's
        // current field each time, including after revertState has replaced it.
        getModelColumn().setCellEditor(new ModelColumnEditor(new Provider<FiringOrderDefinition>() {
            @Override
            public FiringOrderDefinition get() {
                return _firingOrderState._firingOrderDefinition;
            }
        }));

        JScrollPane resultsTableScrollPane = new JScrollPane(_resultsTable);
        resultsTableScrollPane.getViewport().setBackground(Color.white);

        // layout
        TextUtils.adjustFont(titleLabel, true, true);
        JPanel northPanel = new JPanel(new BorderLayout(0, 5));
        northPanel.add(titleLabel, BorderLayout.NORTH);
        northPanel.add(hintPanel, BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);

        JPanel subpanel = new JPanel(new BorderLayout());
        _subpanelNorth = new JPanel(new MigLayout("nogrid"));

        _subpanelNorth.add(new JLabel("Start line:"));
        _subpanelNorth.add(_startLineField);
        _subpanelNorth.add(new JLabel("End line:"));
        _subpanelNorth.add(_endLineField);
        _subpanelNorth.add(new JButton(applyAction));
        TextUtils.adjustFontOfPanelChildren(_subpanelNorth, true, false);

        subpanel.add(_subpanelNorth, BorderLayout.NORTH);
        subpanel.add(resultsTableScrollPane);
        add(subpanel);
        
        // Only STEPS changes refresh the table; a PATTERNS change alone does not redraw it.
        _firingOrderState.addPropertyChangeListener(FiringOrderState.STEPS_PROPERTY, this);
    }
	
	/**
	 * Fires a full data-changed event, because setSteps replaces the whole list at once rather
	 * than single rows.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
        ((ResultsTableModel)_resultsTable.getModel()).fireTableDataChanged();
	}

	/**
	 * Called from the constructor before _resultsTable exists; an override runs before its own
	 * subclass's fields are initialized, so it must not depend on them.
	 */
	protected ResultsTableModel initResultsTableModel() {
		return new ResultsTableModel(_firingOrderState);
	}

	/**
	 * Finds the column by its header name; JTable.getColumn throws IllegalArgumentException if no
	 * column is named "Model", so a replacement table model must keep that column or this must be
	 * overridden.
	 */
	protected TableColumn getModelColumn() {
		return _resultsTable.getColumn(ModelColumn.COLUMN_NAME);
	}
	
    private class ApplyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private ApplyAction() {
            super("Apply");
            final String toolTip =
                "Generate the specified line number range, priming model specification based on the pattern above (if any). Resets the Firing Order table.";
            putValue(Action.SHORT_DESCRIPTION, DialogUtils.enforceMaxWidthOnWrappableText(toolTip, 300));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Window window = SwingUtilities.getWindowAncestor(FiringOrderResultsPanel.this);
            String startLineStr = _startLineField.getText();
            // A null result ends the action; 1 is the lowest value passed for both fields.
            Integer startLine = GuiUtil.verifyIntegerInput(startLineStr, 1, window, "Start line");
            if (startLine == null) {
                return;
            }

            String endLineStr = _endLineField.getText();
            Integer endLine = GuiUtil.verifyIntegerInput(endLineStr, 1, window, "End line");
            if (endLine == null) {
                return;
            }

            // Equal values are allowed: start 5 and end 5 give a one-line range, while start 7 and
            // end 5 are rejected here.
            if (endLine < startLine) {
                String message = "End line must be greater than or equal to start line";
                JOptionPane.showMessageDialog(window, message, "Input Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The steps are replaced first, which fires STEPS and redraws the table, and only then
            // are the new start and end lines stored in the definition.
            recalculateStepsFromPatterns(startLine, endLine);
            _firingOrderState.getFiringOrderDefinition().setStartLine(startLine);
            _firingOrderState.getFiringOrderDefinition().setEndLine(endLine);
        }
    }

    /**
     * Protected so subclasses can change how steps are produced or stored.
     */
    protected void recalculateStepsFromPatterns(Integer startLine, Integer endLine) {
        _firingOrderState.setSteps(buildStepsFromPatterns(startLine, endLine));
    }

    protected List<FiringOrderStep> buildStepsFromPatterns(Integer startLine, Integer endLine) {
        // The definition's pattern configuration generates a configuration for the range
        // start..end, and its firing order list becomes the new steps.
        FiringOrderConfiguration<FiringOrderStep> firingOrderConfig = _firingOrderState.getFiringOrderDefinition().getPatternConfiguration().generateFiringOrder(startLine, endLine);
		return firingOrderConfig.getFiringOrder();
	}

	/**
	 * Clipboard adapter that refreshes the table model after a paste.  
	 */
    private class ReportClipboardAdapter extends BasicClipboardAdapter {
        /**
         * Kept to fire the refresh once a paste completes.
         */
        AuroraTableModel<?> _model;

        public ReportClipboardAdapter(JTable table, AuroraTableModel<?> model) {
            super(table);
            _model = model;
        }

        @Override
        protected void startPaste(boolean disableProgress) {
            // Only delegates; the refresh happens in completePaste.
            super.startPaste(disableProgress);
        }

        @Override
        protected void completePaste(boolean disableProgress) {
            super.completePaste(disableProgress);
            // A full data-changed event makes the table show every value the paste wrote through
            // the columns' setValue.
            _model.fireTableDataChanged();
        }
    }

    protected static class ResultsTableModel extends AuroraTableModel<FiringOrderStep> {
        private static final long serialVersionUID = 1L;

        public ResultsTableModel(final FiringOrderState firingOrderState) {
            // The provider re-reads the definition from the state on every call, so rows always
            // come from the state's current definition and step list.
            super(new Provider<List<FiringOrderStep>>() {
                @Override
                public List<FiringOrderStep> get() {
                    return firingOrderState.getFiringOrderDefinition().getSteps();
                }
            });
        }
        
		@Override
		protected List<AuroraTableColumn<FiringOrderStep>> initColumns() {
			List<AuroraTableColumn<FiringOrderStep>> columns = Lists.newArrayList();
            columns.add(new LineNumberColumn());
            columns.add(new ModelColumn());
            return columns;
		}
    }

    private static class LineNumberColumn extends AuroraTableModel.AuroraTableColumn<FiringOrderStep> {

        @Override
        public String getColumnName() {
            return "Line Number";
        }

        @Override
        public Object getValue(FiringOrderStep firingOrderStep) {
            // A null row shows an empty cell.
            if (firingOrderStep == null) {
                return null;
            }
            return firingOrderStep.getLineNumber();
        }

        @Override
        public boolean isEditable(FiringOrderStep firingOrderStep) {
            return true;
        }

        @Override
        public void setValue(FiringOrderStep firingOrderStep, Object value) {
            // Edited text arrives as a String; blank text is turned into null before the integer
            // check.
            String strLine = (String)value;
            if ("".equals(strLine.trim())) {
                strLine = null;
            }

            // Text that AuroraUtil.isInteger rejects stores -1; for example "12" stores 12 and
            // "abc" stores -1.
            int lineNumber = -1;
            if (AuroraUtil.isInteger(strLine)) {
                lineNumber = Integer.parseInt(strLine);
            }
            firingOrderStep.setLineNumber(lineNumber);
        }
    }

    private static class ModelColumn extends AuroraTableModel.AuroraTableColumn<FiringOrderStep> {
        /**
         * getModelColumn uses this same name to find the column in the table.
         */
        private static final String COLUMN_NAME = "Model";
        
        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        public Object getValue(FiringOrderStep firingOrderStep) {
            return firingOrderStep.getModel();
        }

        @Override
        public boolean isEditable(FiringOrderStep firingOrderStep) {
            return true;
        }

        @Override
        public void setValue(FiringOrderStep firingOrderStep, Object value) {
            // Blank text clears the model to null; any other text is stored exactly as typed,
            // without trimming.
            String model = (String)value;
            if ("".equals(model.trim())) {
                model = null;
            }
            
            firingOrderStep.setModel(model);
        }
    }

}
