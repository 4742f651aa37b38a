/*
 * Shows one non-modal dialog, created on first use and then reused, with a table row per buffer:
 * incursion, percent complete of the buffer sizing chain, and the current and next hot potato
 * jobs, plus a label for the remaining critical chain percentage. Callers pass a list of
 * BufferIncursionReportInfo to setData. setData clears the table, turns each entry into display
 * text through addBufferStatus and getJobText by looking identifiers up in the GUI data model, and
 * reapplies the column widths. setRemainingCriticalChain fills the label, and display centres the
 * dialog and shows it. The table reads a read-only model through a sorter, and Double columns are
 * drawn with two decimals.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class BufferReportDialog extends HighlightedDialog {

	private static final String COLUMN_HEADER_BUFFER = "Buffer";
	private static final String COLUMN_HEADER_INCURSION = "Incursion(%)";
	private static final String COLUMN_HEADER_COMPLETE = "<html>% Complete of<br>Buffer Sizing Chain";
	private static final String COLUMN_HEADER_HOTPOTATO = "Hot Potato";
	private static final String COLUMN_HEADER_NEXTHOTPOTATO = "Next Hot Potato";

	/**
	 * Header, width and class arrays are parallel and indexed by model column, so they must keep
	 * the same length: setData sets one width per COLUMN_WIDTH entry and getColumnClass maps types
	 * by index.
	 */
	private static final String[] COLUMN_HEADERS = new String[] { 
		COLUMN_HEADER_BUFFER, 
		COLUMN_HEADER_INCURSION, 
		COLUMN_HEADER_COMPLETE,
		COLUMN_HEADER_HOTPOTATO, 
		COLUMN_HEADER_NEXTHOTPOTATO };
	private static final int[] COLUMN_WIDTH = new int[] { 100, 100, 120, 180, 180 };

	private static final Class<?>[] COLUMN_CLASSES =  new Class<?>[] {
		String.class, 
		Double.class, 
		Double.class,
		String.class,
		String.class };

	private JTable table;
	private BufferReportModel tableModel;
	private JLabel remainingCriticalChainDisplay;

	private static BufferReportDialog instance;

	/**
	 * Creates the dialog on the first call and returns that same instance on every later call, so
	 * all callers share one table and one label.
	 */
	public static BufferReportDialog getInstance() {
		if (instance == null) {
			instance = new BufferReportDialog();
		}
		return instance;
	}

	protected BufferReportDialog() {
		super(GuiFacade.getMainWindow(), "Buffer Incursion Report", false);
		// Disposing only releases the window; the instance stays referenced by the static field,
		// so display can show it again.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initGUI();
	}

	public void reset() {
		// Removes rows from last to first so each removal does not shift the indices still to be
		// visited.
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			tableModel.removeRow(i);
		}
		remainingCriticalChainDisplay.setText("");
	}

	/**
	 * Serializable carrier for one buffer row; addBufferStatus reads only the buffer, incursion,
	 * percent complete and the two hot-potato identifiers, so the two chain lengths are held but
	 * not shown by this dialog.
	 */
	public static class BufferIncursionReportInfo implements Serializable {
		public static final long serialVersionUID = 11;

		Identifier _bufferId;
		Double _incursion; 										// null signals N/A
		Double _percentComplete;								// null signals N/A
		Identifier _hotPotato;									// null signals no eligible hot potato
		Identifier _nextHotPotato;								// null signals N/A

		Double _completeChainLength;
		Double _sizingChainLength;

		@Override
		public String toString() {
			return _bufferId + ": "
					+ "incursion=" + _incursion + "; "
					+ "% complete=" + _percentComplete + "; "
					+ "hot potato=" + _hotPotato + "; "
					+ "hot potato succ=" + _nextHotPotato;
		}

		public Identifier getBufferId() {
			return _bufferId;
		}

		public void setBufferId(Identifier bufferId) {
			_bufferId = bufferId;
		}

		public Double getIncursion() {
			return _incursion;
		}


		public void setIncursion(Double incursion) {
			_incursion = incursion;
		}


		public Double getPercentComplete() {
			return _percentComplete;
		}


		public void setPercentComplete(Double percentComplete) {
			_percentComplete = percentComplete;
		}


		public Identifier getHotPotato() {
			return _hotPotato;
		}


		public void setHotPotato(Identifier hotPotato) {
			_hotPotato = hotPotato;
		}


		public Identifier getNextHotPotato() {
			return _nextHotPotato;
		}


		public void setNextHotPotato(Identifier nextHotPotato) {
			_nextHotPotato = nextHotPotato;
		}


		public Double getCompleteChainLength() {
			return _completeChainLength;
		}


		public void setCompleteChainLength(Double completeChainLength) {
			_completeChainLength = completeChainLength;
		}


		public Double getSizingChainLength() {
			return _sizingChainLength;
		}


		public void setSizingChainLength(Double sizingChainLength) {
			_sizingChainLength = sizingChainLength;
		}
	}

	public void setData(List<BufferIncursionReportInfo> newData) {
		// Clears old rows and the remaining-chain label first, so each call fully replaces the
		// previous report; an empty list leaves an empty table.
		reset();

		for (BufferIncursionReportInfo row : newData) {
			addBufferStatus(row);
		}

		// Widths are reapplied on every call; with auto-resize off they fix each column's width,
		// and a wider total brings a horizontal scroll bar.
		for (int i = 0; i < COLUMN_WIDTH.length; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTH[i]);
		}
	}

	public void display() {
		// Position and size are set only while the dialog is hidden, so calling display on a
		// visible dialog leaves it where the user moved it.
		if (!isVisible()) {
			int w = 725;
			int h = 500;

			// Position dialog in the centre of mainWindow
			Rectangle parentBounds;
			// Without a main window the whole screen is used as the area to centre in.
			if (GuiFacade.getMainWindow() == null) {
				parentBounds = new Rectangle(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width,
						Toolkit.getDefaultToolkit().getScreenSize().height);
			}
			else {
				parentBounds = GuiFacade.getMainWindow().getBounds();
			}
			// Centres a 725 by 500 box: for a parent at (100, 50) sized 1200 by 800, x = 100 + 475
			// / 2 = 337 and y = 50 + 300 / 2 = 200; a parent smaller than the dialog gives a
			// negative offset and the dialog overhangs it.
			this.setBounds(parentBounds.x + ((parentBounds.width - w) / 2), parentBounds.y + ((parentBounds.height - h) / 2), w, h);

			setVisible(true);
		}
	}

	public void addBufferStatus(BufferIncursionReportInfo bufferIncursionInfo) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

		// A buffer not found in the data model is shown as "?", and a found one shows its IP
		// Number property, which may be null and then gives an empty cell.
		GuiModelElementWrapper bufferEl = dataModel.getElement(bufferIncursionInfo.getBufferId());
		String bufferId = bufferEl == null ? "?" : (String) bufferEl.getPropertyValue("IP Number");
		Double percentComplete = bufferIncursionInfo.getPercentComplete();
		// Passing true turns a missing hot potato or successor into a null cell rather than "?".
		String hotPotato = getJobText(dataModel, bufferIncursionInfo.getHotPotato(), true);
		String successor = getJobText(dataModel, bufferIncursionInfo.getNextHotPotato(), true);

		// Values go in COLUMN_HEADERS order; incursion and percent complete stay Double so they
		// are typed as numbers and drawn by the Double renderer, with null shown blank.
		tableModel.addRow(new Object[] { 
				bufferId,
				bufferIncursionInfo.getIncursion(),
				percentComplete,
				hotPotato,
				successor });
	}
	
	/**
	 * Builds a job label from its IP Number and name properties, treating null or whitespace-only
	 * values as absent: IP "A12" with name "Drill" gives "A12: Drill", a blank IP gives "Drill", a
	 * blank name gives "A12", and both blank fall back to the identifier's text. A null identifier
	 * yields null when optional and "?" otherwise, and an identifier not in the data model yields
	 * "?".
	 */
	protected String getJobText(SchedulingGuiDataModel dataModel, Identifier jobId, boolean optional) {
		if (jobId == null) {
			if (optional) return null;
			return "?";
		}
		GuiModelElementWrapper jobEl = dataModel.getElement(jobId);
		if (jobEl == null) return "?";
		
		String jobIp = (String) jobEl.getPropertyValue("IP Number");
		String jobName = (String) jobEl.getPropertyValue("name");

		boolean hasIp = !(jobIp == null || "".equals(jobIp.trim()));
		boolean hasName = !(jobName == null || "".equals(jobName.trim()));
		if (!hasIp && !hasName) {
			return jobId.toString();
		}
		if (!hasIp) {
			return jobName;
		}
		if (!hasName) {
			return jobIp;
		}
		return jobIp + ": " + jobName;
	}

	public void setRemainingCriticalChain(double remain) {
		// Shows the value with two decimals, so 12.3 becomes "12.30"; reset clears it back to
		// empty.
		remainingCriticalChainDisplay.setText(String.format("%.2f", remain));
	}

	private void initGUI() {
		// The model starts with no rows and is given the column classes so the two numeric columns
		// report Double.
		tableModel = new BufferReportModel(COLUMN_HEADERS, 0);
		tableModel.setColumnClasses(COLUMN_CLASSES);
		TableSorter sorter = new TableSorter(tableModel);
		
		// Header tooltip: converts the mouse x to a view column and then to its model index, so
		// the explanation stays on the % Complete column even after columns are dragged into
		// another order; every other column, and a point outside all columns, gets no tooltip.
		table = new JTable(sorter) {
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					public String getToolTipText(MouseEvent e) {
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						if (index != -1) {
							int realIndex = columnModel.getColumn(index).getModelIndex();
							if (realIndex == 2) {
								return "<html>% Complete of Buffer Sizing Chain displays<br>"
										+ "the duration percentage of buffer activities,<br>"
										+ "that constituted the original longest sub-chain<br>"
										+ "used to determine the length of the feeding<br>"
										+ "buffer, that have been completed.";
							}
							else {
								return null;
							}
						}
						else {
							return null;
						}
					}
				};
			}
		};
		table.setRowHeight(25);
		// Auto-resize off keeps the preferred widths from setData instead of squeezing columns to
		// fit the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setDefaultRenderer(Double.class, new BufferIncursionCellRenderer());
		
		sorter.setTableHeader(table.getTableHeader());
		// A 32-pixel header height leaves room for the two-line HTML title of the % Complete
		// column.
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 32));

		JScrollPane scroll = new JScrollPane(table);
		scroll.setAlignmentX(javax.swing.JComponent.LEFT_ALIGNMENT);

		JPanel tablePanel = new JPanel(new BorderLayout());		
		tablePanel.add(scroll, "Center");
		// The export action receives the table's model, which is the sorter wrapping tableModel.
		tablePanel.add(TabularReport.getToolBar(table, "Buffer Report", new ExportAction(table.getModel())), "North");
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel.add(new JLabel("Remaining Critical Chain (%): "));
		remainingCriticalChainDisplay = new JLabel();
		panel.add(remainingCriticalChainDisplay);

		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel2.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
		// Stacks the table panel, the remaining-chain row and a further empty row vertically;
		// highlightContents runs only after every component has been added.
		BoxLayout layout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
		getContentPane().setLayout(layout);
		getContentPane().add(tablePanel);
		getContentPane().add(panel);
		getContentPane().add(panel2);

		highlightContents();
	}

	/**
	 * Read-only table model whose column types come from a settable array: before setColumnClasses
	 * it falls back to DefaultTableModel's own answer, and an index outside the array reports
	 * String.
	 */
	protected static class BufferReportModel extends DefaultTableModel {

		Class<?>[] _columnClasses;

		public BufferReportModel(Object[] columnNames, int numRows) {
			super(columnNames, numRows);
		}

		public boolean isCellEditable(int row, int col) { return false; }

		public Class<?> getColumnClass(int columnIndex) {
			if (_columnClasses == null) {
				return super.getColumnClass(columnIndex);
			}
			else if (columnIndex >= 0 && columnIndex < _columnClasses.length) {
				return _columnClasses[columnIndex];
			}
			else {
				return String.class;
			}
		}

		public void setColumnClasses(Class<?>[] columnClasses) {
			_columnClasses = columnClasses;
		}
	}

	/**
	 * Renderer registered for Double columns: null shows as an empty cell and any other value is
	 * formatted with two decimals, so 3.14159 shows as 3.14.
	 */
	protected static class BufferIncursionCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value == null) {
				value = "";
			}
			else {
				value = String.format("%.2f", (Double) value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	}
}
