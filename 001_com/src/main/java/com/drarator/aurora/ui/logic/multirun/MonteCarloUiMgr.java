/*
 * Shows the results of a Monte Carlo multirun in a modeless dialog with tabs. When the results
 * hold more than one line, a composite tab merges the run results of the lines the user picks.
 * LineSelectionHelper builds a checkbox table. LineSource reads the checked lines from that table,
 * and CompositeLineSelectionListener pools those lines into a CompositeMultirunResults and swaps
 * it into the composite panel. A resource-load report tab is added in both layouts.
 */
package com.drarator.aurora.ui.logic.multirun;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloAnalysisResults;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloMultirun;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.multirun.montecarlo.MonteCarloResultUi;
import com.drarator.aurora.ui.view.table.selectable.SelectableTableHelper;
import com.drarator.aurora.ui.view.table.selectable.SelectableTableModel;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MonteCarloUiMgr extends MultirunUiMgr<MonteCarloAnalysisResults> {

	public static final String REOPEN_MSG = "ReopenLastMCMsg";
	/**
	 * Static, so it hides the inherited instance field of the same name; the base class's reopen
	 * handling reads and writes its own field, not this one.
	 */
	protected static MonteCarloAnalysisResults _recentResults;
	


	public MonteCarloUiMgr() {
		super("MonteCarloMultirunEndMsg", "Monte Carlo", REOPEN_MSG);
	}

	/**
	 * Returns the results most recently shown by any instance, or null before the first
	 * showResults call.
	 */
	public static MonteCarloAnalysisResults getRecentResults() {
		return _recentResults;
	}

	
	@Override
	protected void registerReopen() {
		// The call to super registers the standard reopen entry under REOPEN_MSG. The code below
		// then adds a second reopen menu entry for the resource report, so both entries appear the
		// first time results arrive.
		super.registerReopen();
		
		//create a reusable report
		new MonteCarloResourceUsageReport(GuiFacade.getGuiDataModel(), true);
		
		//register it for reopening
		AuroraMessage reopenAdd = new AuroraMessage("RegisterReopenReport");
		reopenAdd.setField("menu text", "Reopen MC Resource Results");
		reopenAdd.setField("trigger message", MonteCarloResourceUsageReport.REOPEN_MSG);
		GuiFacade.getDispatcher().sendMessage(reopenAdd);
	}
	
	@Override
	protected void showResults(MonteCarloAnalysisResults results) {

		// Set on every display, reopen included, so getRecentResults tracks the latest dialog.
		_recentResults = results;
		JDialog dialog=new JDialog(GuiFacade.getMainWindow(), Dialog.ModalityType.MODELESS);
		// Raw cast: the per-line results are treated as a map from line number (possibly null) to
		// that line's run results.
		dialog.getContentPane().add(buildContentPane((Map) results.getPerLineResults()));
		
		dialog.pack();
		dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		GuiUtil.limitWindowSize(dialog);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		
	}

	protected JPanel buildContentPane(Map<Integer, DefaultMultirunResults<DefaultRunResult>> monteCarloResults) {
		List<Integer> lineNumbers = new ArrayList<Integer>(monteCarloResults.keySet()); 

		
		JPanel contentPane = new JPanel(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		contentPane.add(tabs, BorderLayout.CENTER);
		
		JPanel resourceReport = createResourceUsageReport();
		
		// Any count other than one, zero included, takes the composite layout. Tab order is then
		// composite, resource load, then one tab per line.
		if(lineNumbers.size() != 1){
			JPanel compositeView = buildCompositeView(monteCarloResults);
			tabs.addTab("Flow Time Statistics - Multi-Line Composite", compositeView);
			
			tabs.add(resourceReport, "Resource Load");
			
			// Per-line tabs follow the comparator's order; a null key is titled "none".
			Collections.sort(lineNumbers, new MonteCarloMultirun.NullSafeIntegerCmp(false));
			for(Integer lineNumber : lineNumbers){
				String lineStr = lineNumber == null? "none" : lineNumber.toString();
				String title = "Flow Time Statistics - Line "+lineStr;
				tabs.addTab(title, new MonteCarloResultUi(monteCarloResults.get(lineNumber)));
			}
			
		}else {
			// With exactly one line no composite is needed; its only entry is shown directly,
			// ahead of the resource tab.
			tabs.add(new MonteCarloResultUi(monteCarloResults.get(lineNumbers.get(0))), "Flow Time Statistics");
			tabs.add(resourceReport, "Resource Load");
		}

		return contentPane;
	}

	protected JPanel createResourceUsageReport(){
		// Each dialog gets its own report built with the flag false, unlike the one created in
		// registerReopen.
		MonteCarloResourceUsageReport usageReport = new MonteCarloResourceUsageReport(GuiFacade.getGuiDataModel(), false);
		return usageReport.buildReportPanelForEmbedding();
	}
	
	/**
	 * The layout has a control strip (button plus label) above a result area that
	 * CompositeLineSelectionListener refills each time the selection changes.
	 */
	protected JPanel buildCompositeView(Map<Integer, DefaultMultirunResults<DefaultRunResult>> monteCarloResults) {

		JPanel outerHusk = new JPanel(new BorderLayout());
		
		JPanel controlHusk = new JPanel();
		outerHusk.add(controlHusk, BorderLayout.NORTH);
		
		JPanel resultHusk = new JPanel(new BorderLayout());
		outerHusk.add(resultHusk, BorderLayout.CENTER);
		
		LineSource lineSource = new LineSource(new ArrayList<Integer>(monteCarloResults.keySet()));
		
		CompositeLineSelectionListener lineSelListener = new CompositeLineSelectionListener(lineSource, monteCarloResults,resultHusk);
		
		LineSelectionHelper selHelper = new LineSelectionHelper();
		final JPanel tablePanel = selHelper.buildLineSelectionPanel(monteCarloResults);
		// Must run before the first actionPerformed, because LineSource.getSelectedLines reads
		// this model.
		lineSource.setSource(selHelper._model);
		
		final JLabel currentLines = new JLabel("Selected Lines: All");
		
		// The same tablePanel is shown each time the button is pressed, so checkbox state carries
		// over between openings.
		JButton selButton = new JButton(new AbstractAction("Select Lines") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Repeats until the user cancels or confirms a non-empty selection. An empty
				// selection brings a warning and reopens the dialog. Only CANCEL_OPTION leaves
				// without applying; any other result, such as closing the window, is handled like
				// OK.
				while(true){	
					int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), tablePanel, "Select Lines to Include", JOptionPane.OK_CANCEL_OPTION);
					
					if(JOptionPane.CANCEL_OPTION == result){
						break;
					}else if(! selHelper._model.getSelectedRows().isEmpty()){
						currentLines.setText("Selected Lines: "+getSelectedLineText(selHelper._model.getSelectedRows(), selHelper._model));
						lineSelListener.actionPerformed(null);
						break;
					}else{
						JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "Please select at least one line.", "No Lines Selected", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		
		controlHusk.add(selButton);
		controlHusk.add(currentLines);
		
		// Builds the first composite from the initial selection. This has to happen before
		// setDividerLocation, which casts the husk's first child to MonteCarloResultUi.
		lineSelListener.actionPerformed(null);
		Point subMax = GuiUtil.getSubWindowMax();
		// Half the maximum sub-window height, floored at 100 pixels: a maximum of 900 gives 450,
		// and a maximum of 150 gives 75, raised to 100.
		int graphHeight = (int) Math.round(subMax.getY() / 2.0d);
		if(graphHeight < 100){
			graphHeight = 100;
		}
		lineSelListener.setDividerLocation(graphHeight);
		
		
		return outerHusk;
	}
	
	/**
	 * 
	 * @param selLines - can't be empty
	 */
	protected String getSelectedLineText(List<Integer> selLines, LineSelectionModel model) {
		// Returns "All" when every row is selected. Otherwise it sorts the given list in place and
		// merges consecutive numbers into ranges. For example, 1,2,3,5,7,8 forms the chunks (1,3),
		// (5,5), (7,8) and prints "1-3, 5, 7-8".
		if(model.getAllRows().size() == selLines.size()){
			return "All";
		}
		
		List<Pair<Integer,Integer>> chunks = new ArrayList<Pair<Integer, Integer>>();
		Pair<Integer, Integer> currChunk = null;
		
		Collections.sort(selLines, new MonteCarloMultirun.NullSafeIntegerCmp(false));
		
		for(Integer line: selLines){
			// A null line always opens its own chunk, and a chunk ending in null is never
			// extended, so null prints alone as "none".
			if( (currChunk == null)|| line == null || currChunk.second == null || ((currChunk.second+1) != line)){
				currChunk = new Pair<Integer, Integer>(line, line);
				chunks.add(currChunk);
			}else{
				currChunk.setSecond(line);
			}
		}
		
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for(Pair<Integer, Integer> chunk: chunks){
			if(isFirst){
				isFirst = false;
			}else{
				builder.append(", ");
			}
			
			// A single-number chunk prints as one value; Objects.equals also matches the null
			// chunk (null, null).
			if(Objects.equals(chunk.first, chunk.second)){
				builder.append(chunk.first == null ? "none" : chunk.first);
			}else{
				builder.append(chunk.first+"-"+chunk.second);
			}
		}
		
		return builder.toString();
	}	
	
	/**
	 * Builds the selection table from the sorted line numbers and keeps its model in _model for
	 * the button handler and LineSource.
	 */
	protected class LineSelectionHelper{
		LineSelectionModel _model;
		
		public JPanel buildLineSelectionPanel(Map<Integer, DefaultMultirunResults<DefaultRunResult>> monteCarloResults) {
			List<Integer> lineNumbers = new ArrayList<Integer>(monteCarloResults.keySet());
			Collections.sort(lineNumbers, new MonteCarloMultirun.NullSafeIntegerCmp(false));
			
			List<LineRow> selRows = new ArrayList<LineRow>(lineNumbers.size());
			for(Integer line : lineNumbers){
				selRows.add(new LineRow(line));
			}
			
			_model = new LineSelectionModel(selRows);
			SelectableTableHelper<Integer> tableHelper = new SelectableTableHelper<Integer>(_model);
			JPanel panel = tableHelper.createTablePanel();
			return panel;
		}
	}

	/**
	 * The table has two columns: column 0 is a Boolean checkbox, the only editable cell, and
	 * column 1 is the Integer line number.
	 */
	protected class LineSelectionModel extends SelectableTableModel<Integer>{

		public LineSelectionModel(List<LineRow> allRows) {
			super((List)allRows);
		}

		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex == 0){
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public int getColumnCount() {
			return 2;
		}
		
		@Override
		public String getColumnName(int column) {
			if(column == 0) return "Selected";
			if(column == 1) return "Line";
			return "?";
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == 0) return Boolean.class;
			if(columnIndex == 1) return Integer.class;
			return super.getColumnClass(columnIndex);
		}
		
		/**
		 * Any column index other than 0 or 1 yields null.
		 */
		@Override
		protected Object getValue(SelectableTableModel.SelectableRow<Integer> row, int columnIndex) {
			if(columnIndex == 0){
				return row.isSelected();
			}else if(columnIndex == 1){
				return row.getData();
			}
			
			return null;
		}
		
	}
	
	/**
	 * Each line row is created with true as the second constructor argument. This matches the
	 * initial "Selected Lines: All" label.
	 */
	protected class LineRow extends SelectableTableModel.SelectableRow<Integer>{

		public LineRow(Integer data) {
			super(data, true);
		}
	}
	
	/**
	 * Gives read access to the checked lines. setSource must be called before getSelectedLines, or
	 * _selModel is null.
	 */
	protected class LineSource{
		List<Integer> _possibleLines;
		LineSelectionModel _selModel;
		
		protected LineSource(List<Integer> possibleLines) {
			_possibleLines = possibleLines;
		}
		
		protected void setSource(LineSelectionModel selModel){
			_selModel = selModel;
		}
		
		/**
		 * Copying into a HashSet removes duplicate entries; iteration order is not sorted.
		 */
		protected Set<Integer> getSelectedLines() {
			Set<Integer> selLines = new HashSet<Integer>();
			selLines.addAll(_selModel.getSelectedRows());
			return selLines;
		}
	}
	
	/**
	 * Rebuilds the composite each time it is triggered. It is called directly with a null event,
	 * both at setup and after a confirmed selection, and it keeps the user's divider position.
	 */
	protected class CompositeLineSelectionListener implements ActionListener{
		protected Map<Integer, DefaultMultirunResults<DefaultRunResult>> _monteCarloResults;
		protected JPanel _huskPanel;
		protected LineSource _lineSource;
		
		protected CompositeLineSelectionListener(LineSource lineSource, Map<Integer, DefaultMultirunResults<DefaultRunResult>> monteCarloResults, JPanel huskPanel){
			_monteCarloResults = monteCarloResults;
			_huskPanel = huskPanel;			
			_lineSource = lineSource;
		}
		
		/**
		 * Assumes actionPerformed has already run, so the husk holds a MonteCarloResultUi at index
		 * 0.
		 */
		protected void setDividerLocation(int location){
			MonteCarloResultUi currUi = (MonteCarloResultUi) _huskPanel.getComponent(0);
			currUi.setDividerLocation(location);
		}
		

		@Override
		public void actionPerformed(ActionEvent e) {
			// For each selected line, all of that line's run results are appended into one pooled
			// result set.
			Set<Integer> selLines = _lineSource.getSelectedLines();
			
			//build the composite
			CompositeMultirunResults compositeResults = new CompositeMultirunResults(selLines);
			for (Integer line : selLines) {
				compositeResults.addResults(_monteCarloResults.get(line));
			}
			
			//show the composite, keeping the divider location
			int dividerLocation = 0;
			// A divider location of 0 stands for "none yet" and is not restored, so the first
			// build keeps the new panel's default.
			if(_huskPanel.getComponentCount() > 0){
				MonteCarloResultUi currUi = (MonteCarloResultUi) _huskPanel.getComponent(0);
				dividerLocation = currUi.getDividerLocation();
			}
			_huskPanel.removeAll();
			_huskPanel.add(new MonteCarloResultUi(compositeResults), BorderLayout.CENTER);
			_huskPanel.invalidate();
			
			// Sets the divider after invalidate and before validate, so the following layout pass
			// uses it.
			if(dividerLocation != 0){
				MonteCarloResultUi currUi = (MonteCarloResultUi) _huskPanel.getComponent(0);
				currUi.setDividerLocation(dividerLocation);
			}
			
			_huskPanel.validate();
			
		}
		
	}
	
	/**
	 * Pools the run results of several lines. Its context text estimates runs per line from the
	 * pooled count.
	 */
	protected class CompositeMultirunResults extends DefaultMultirunResults<DefaultRunResult>{

		Set<Integer> _selLines;

		protected CompositeMultirunResults(Set<Integer> selLines) {
			_results = new ArrayList<DefaultRunResult>();
			_selLines = selLines;
		}
		
		@Override
		public String getContext() {
			if(_selLines == null || _selLines.isEmpty()) return "(no lines selected)";
			// Rounds pooled results divided by line count: 3 lines with 100 results each gives 300
			// results, so the text is "(100 runs of 3 lines)".
			int runs = (int) Math.round((_results.size() * 1.0d)/_selLines.size());
			return "("+runs+" runs of "+_selLines.size()+" lines)";
		}
		
		@Override
		protected DefaultRunResult createRunResult(int runNumber) {
			return null;
		}
		
		/**
		 * Goes through addResult for each entry rather than sharing the source's list.
		 */
		protected void addResults(DefaultMultirunResults<DefaultRunResult> source){
			for(DefaultRunResult result: source.getResults()){
				addResult(result);
			}
		}
		
		
	}
}
