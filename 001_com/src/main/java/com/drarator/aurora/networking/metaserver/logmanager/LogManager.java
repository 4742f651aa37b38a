package com.drarator.aurora.networking.metaserver.logmanager;

import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.dynamicslots.EnabledDateTimeWidget;
import com.drarator.aurora.ui.view.helpers.ShaiCalendarTableCellRenderer;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Swing window for finding log files in one folder by name, content, log type and date range, then
 * opening or deleting them. Its own saved search patterns are kept in PREFS_FILE in the working
 * directory.
 */
public class LogManager extends JFrame implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Log kinds are told apart by file name only. getType tries them in declaration order and
	 * takes the first match, so a name matching two prefixes gets the earlier type.
	 */
	public static enum LogType{ 
		ActiveMQ {
			@Override
			boolean isOfType(String filename) {
				if (filename == null)
					return false;
				String[] tokens = filename.split(" ");
				// Only the first space-separated word is checked, so "xAQ 01.02.2020 10.30.txt" is
				// ActiveMQ, but "xAQ.log" is not, because its first word ends in ".log".
				return tokens[0].endsWith("AQ");
			}
		},
		LevelLoader {
			@Override
			boolean isOfType(String filename) {
				if (filename == null)
					return false;
				return filename.startsWith("LLH");
			}
		},
		MetaServer {
			@Override
			boolean isOfType(String filename) {
				if (filename == null)
					return false;
				// The trailing space keeps names such as "MSG..." out of this type.
				return filename.startsWith("MS ");
			}
		},
		Other {
			@Override
			boolean isOfType(String filename) {
				//an other file is some file we don't know what else to do with.
				//therefore, if it is not any recognized file, then return true.
				boolean ret = true;
				// Other is the complement of every other type. It is skipped here to avoid
				// recursing into itself. A null name matches no other type, so it counts as Other.
				for (LogType type : values())
					if (!Other.equals(type) && type.isOfType(filename))
					{
						ret = false;
						break;
					}
				return ret;
			}
		},
		Server {
			@Override
			boolean isOfType(String filename) {
				if (filename == null)
					return false;
				return filename.startsWith("SERVER");
			}},
		VAI {
			@Override
			boolean isOfType(String filename) {
				if (filename == null)
					return false;
				return filename.startsWith("VAI");
			}
		};

		/**
		 * Never returns null. Anything that no specific type recognises falls back to Other.
		 */
		static LogType getType(String filename)
		{
			LogType ret = Other;
			for (LogType type : values())
				if (!Other.equals(type) && type.isOfType(filename))
				{
					ret = type;
					break;
				}
			return ret;
		}
		
		abstract boolean isOfType(String filename);
	}

	protected static final String PREFS_FILE = "log_manager_prefs.txt";

	/**
	 * Not final. initGui reads these values to size and centre the window and to place the split
	 * divider.
	 */
	protected static int WINDOW_WIDTH = 745;
	protected static int WINDOW_HEIGHT= 600;

	//Controls for the File Search jp
	protected ResultInfoTableModel _resultModel;
	protected JTable _resultTable;
	protected JButton _openBtn;
	protected JButton _deleteBtn;
	protected JList _typeList;
	protected JTextField _txtSearchFolder;
	protected JTextField _txtFileName;
	protected JTextField _txtFileContents;

	//dates
	protected EnabledDateTimeWidget _createdAfter;
	protected EnabledDateTimeWidget _createdBefore;
	protected EnabledDateTimeWidget _activityAfter;
	protected EnabledDateTimeWidget _activityBefore;	

	protected String searchedFolder;

	protected Set<String> _savedFilenames;
	protected Set<String> _savedFileContents;



	/**
	 * Saved searches must load before initGui, because the "..." dialogs built there read the two
	 * saved sets.
	 */
	public LogManager()
	{
		//set filename and file contents data if any
		loadSavedSearches();

		//build the gui
		initGui();

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				_txtFileName.requestFocusInWindow();
			}
		});

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}



	/**
	 * Always replaces both sets with fresh sorted sets, so they stay non-null even when the file
	 * is missing or unreadable. A read error leaves whatever lines were read before it.
	 */
	protected void loadSavedSearches() {

		_savedFilenames = new TreeSet<String>();
		_savedFileContents= new TreeSet<String>();

		// prefs file
		File prefsFile = new File(PREFS_FILE);
		if (prefsFile.exists())
		{
			// read each line.  any line starting with # is a comment. be wary of leading whitespace
			// any blank lines signal the end of the file name search pattern saved list
			// and the start of the file text search pattern saved list
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(prefsFile)));
				// The order of the two calls matters. The first list runs up to the first blank
				// line after its content, and the second list continues from that same reader
				// position.
				loadSavedList(_savedFilenames, br);
				loadSavedList(_savedFileContents, br);
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads saved patterns from the reader's current position to the next non-comment blank line.
	 * @param savedSet  where the pattern is saved to in memory
	 * @param br  where to get the lines from the file
	 */
	protected void loadSavedList(Set<String> savedSet, BufferedReader br) {
		// Blank lines are skipped only before the first entry. After that, a blank line ends the
		// list, so several blank lines between the sections are allowed. End of file also ends the
		// list.
		String line = readLine(br, true);
		while (line != null && !"".equals(line))
		{
			savedSet.add(line);
			line = readLine(br, false);
		}
	}

	/**
	 * Reads a (next non-comment) line from the reader
	 * @param br  the buffered reader to read from
	 * @param ignoreBlankLines  is true for the first read, false for all subsequent reads.
	 */
	protected String readLine(BufferedReader br, boolean ignoreBlankLines)  {
		String ret = null;
		try {
			//skip comment lines and leading blank lines
			ret = br.readLine();
			// Only lines whose first character is # count as comments. Lines are kept as read,
			// without trimming, so "  #x" or a line of spaces is stored as a pattern.
			while(ret != null && ((ignoreBlankLines && "".equals(ret)) || ret.startsWith("#")))
				ret = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	protected void initGui() {

		setTitle("Log Manager");

		//window contents
		JSplitPane contentPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getFilterPanel(), getResultPanel());
		contentPane.setDividerLocation(WINDOW_HEIGHT/2);		
		setContentPane(contentPane);

		//window size
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);

		//set location to center of screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - getWidth())/2, (screen.height - getHeight())/2);

		setIconImages(SchedulingGui.AURORA_ICONS);
	}

	/**
	 * @return jp with result table and open/delete ... buttons
	 */
	private JPanel getResultPanel() {
		JPanel resultPanel = new JPanel(new BorderLayout());

		//create file table
		_resultModel = new ResultInfoTableModel(new ArrayList<ResultInfo>());
		TableSorter sorter = new TableSorter(_resultModel);
		_resultTable = new JTable(sorter);
		sorter.setTableHeader(_resultTable.getTableHeader());

		_resultTable.setDefaultRenderer(ShaiCalendar.class, new ShaiCalendarTableCellRenderer());
		_resultTable.getSelectionModel().addListSelectionListener(this);
		_resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && _resultTable.getSelectedRow() != -1)
					openSelectedFile();
			}
		});

		//add file table to a scroll pane
		JScrollPane scrollPane = new JScrollPane(_resultTable);
		resultPanel.add(scrollPane, BorderLayout.CENTER);

		//add open delete buttons
		JPanel buttonPanel = new JPanel();

		_openBtn = new JButton("Open");
		_openBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openSelectedFile();
			}
		});
		_openBtn.setEnabled(false);

		_deleteBtn = new JButton("Delete");
		_deleteBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelectedFiles();
			}
		});
		_deleteBtn.setEnabled(false);

		buttonPanel.add(_openBtn);
		buttonPanel.add(_deleteBtn);
		resultPanel.add(buttonPanel, BorderLayout.SOUTH);		

		resultPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		return resultPanel;
	}

	/**
	 * Sizes each column to fit the wider of its header and its widest cell, plus 2 pixels of
	 * padding on the cell. This walks every row, so the cost grows with the number of results.
	 */
	private void setColumnWidths()
	{
		TableColumn column= null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		TableCellRenderer headerRenderer =_resultTable.getTableHeader().getDefaultRenderer();
		int totalWidth = 0;

		for (int i = 0; i < _resultModel.getColumnCount(); i++)
		{
			column = _resultTable.getColumnModel().getColumn(i);

			comp = headerRenderer.getTableCellRendererComponent(
					_resultTable, column.getHeaderValue(),
					false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			cellWidth = 0;
			for (int j = 0; j < _resultModel.getRowCount(); j++) {
				// The row passed is always 0 and the value is read by model index. Only the width
				// is used, so row-specific rendering is ignored.
				comp = _resultTable.getDefaultRenderer(_resultModel.getColumnClass(i)).
						getTableCellRendererComponent(_resultTable,
								_resultModel.getValueAt(j, i), false, false, 0, i);
				cellWidth = Math.max(cellWidth, comp.getPreferredSize().width);
			}

			int width = Math.max(headerWidth, cellWidth + 2);
			column.setPreferredWidth(width);
			totalWidth += width;
		}

		//set the jtable's preferred size
		if (totalWidth < 385)
		{
			_resultTable.setPreferredSize(null);
			int height = _resultTable.getPreferredSize().height;
			_resultTable.setPreferredSize(new Dimension(385, height));
		}
		else
			_resultTable.setPreferredSize(null);
	}

	/**
	 * Deletes the selected files from the table models and the actual file system
	 */
	protected void deleteSelectedFiles()
	{
		//confirmation dialog
		int choice = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected files?",
				"Delete Confirmation", JOptionPane.YES_NO_OPTION);

		if (choice == JOptionPane.YES_OPTION)
		{
			//get a *sorted* list of row numbers
			int[] selectedRows = _resultTable.getSelectedRows();
			List<Integer> sortedRows = new ArrayList<Integer>();
			for (int rowIndex : selectedRows)
				sortedRows.add(rowIndex);
			Collections.sort(sortedRows);
			Collections.reverse(sortedRows);

			// for each row number, remove the file and the table row
			TableSorter model = (TableSorter)_resultTable.getModel();
			for (int row : sortedRows)
			{
				// Each view row is converted to a model index before removal, because the sorter
				// may show rows in a different order.
				deleteFile((String)model.getValueAt(row, 0));
				((ResultInfoTableModel)model.getTableModel()).removeRow(model.modelIndex(row));
			}
		}
	
	}

	protected void deleteFile(String filename) {
		// Paths are resolved against the folder of the last search, not the current text field.
		// The result of delete() is ignored, so the row is removed even when the file stays on
		// disk.
		File f = new File(searchedFolder + File.separator + filename);
		f.delete();
	}

	protected void openSelectedFile() {
		openFile((String)_resultTable.getModel().getValueAt(_resultTable.getSelectedRow(), 0));
	}

	protected void openFile(String filename)
	{
		List<String> cmdLine = new ArrayList<String>();
		// Files open in notepad.exe, so opening only works where that program can be found. A
		// failure to start is only printed.
		cmdLine.add("notepad.exe");
		cmdLine.add(searchedFolder + File.separator + filename);

		ProcessBuilder processBuilder = new ProcessBuilder(cmdLine);
		try {
			processBuilder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return The search panel with search settings components
	 */
	private JPanel getFilterPanel() {

		//file attributes panel
		JPanel filePanel = new JPanel(new SpringLayout());

		{
			//folder line
			filePanel.add(new JLabel("Search Folder:"));
			JPanel pnlFolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
			_txtSearchFolder = new JTextField(30);
			_txtSearchFolder.setText(System.getProperty("user.dir"));
			pnlFolder.add(_txtSearchFolder);
			JButton btnBrowseFolders = new JButton(new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					selectSearchFolder();
				}});
			btnBrowseFolders.setText("...");
			pnlFolder.add(btnBrowseFolders);
			filePanel.add(pnlFolder);

			//filename line
			filePanel.add(new JLabel("File name contains:"));
			_txtFileName= new JTextField(30);
			JPanel spaceHelper1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			spaceHelper1.add(_txtFileName);
			JButton btnFileNameDialog = new JButton(new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					launchSavedDialog(_savedFilenames, _txtFileName);
				}});
			btnFileNameDialog.setText("...");
			spaceHelper1.add(btnFileNameDialog);
			filePanel.add(spaceHelper1);

			//file contents line
			filePanel.add(new JLabel("File content contains:"));
			_txtFileContents= new JTextField(30);
			JPanel spaceHelper2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			spaceHelper2.add(_txtFileContents);
			JButton btnFileContentsDialog = new JButton(new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					launchSavedDialog(_savedFileContents, _txtFileContents);
				}});
			btnFileContentsDialog.setText("...");
			spaceHelper2.add(btnFileContentsDialog);
			filePanel.add(spaceHelper2);

			//type line
			JPanel typePanel = new JPanel();
			typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.Y_AXIS));

			JPanel spacingHelp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel lbl = new JLabel("Log Type:");
			spacingHelp.add(lbl);
			typePanel.add(spacingHelp);

			// With nothing selected, every type passes. Selecting several types matches any of
			// them.
			_typeList = new JList<LogType>(LogType.values());
			_typeList.setBorder(BorderFactory.createEtchedBorder());

			typePanel.add(_typeList);
			typePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			filePanel.add(typePanel);

			//empty cell
			filePanel.add(new JPanel());

			//search button
			JButton searchBtn = new JButton("Search");
			searchBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					search();
				}
			});
			JPanel borderHaver = new JPanel();
			borderHaver.add(searchBtn);
			borderHaver.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
			filePanel.add(borderHaver);

			// empty cell
			filePanel.add(new JPanel());

			// Ten cells are added above, as label/field pairs plus two empty fillers, to fill this
			// 5x2 grid. Adding or removing a cell means changing the row count.
			SpringUtilities.makeCompactGrid(filePanel, 5, 2, 0, 0, 0, 0);
		}

		//date range panel
		JPanel datePanel = new JPanel(new SpringLayout());

		{
			ShaiCalendar now = new ShaiCalendar();
			// By default, both date ranges cover the last day. Each widget's getDate may return
			// null, which meetsDateReqs treats as no bound.
			ShaiCalendar yesterday = now.getRelativeDay(-1.0, true);

			//created after
			datePanel.add(new JLabel("Created after:"));
			_createdAfter= new EnabledDateTimeWidget(yesterday);
			JPanel spaceHelper3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			spaceHelper3.add(_createdAfter);
			datePanel.add(spaceHelper3);

			//created before
			datePanel.add(new JLabel("Created before:"));
			_createdBefore= new EnabledDateTimeWidget(now);
			JPanel spaceHelper4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			spaceHelper4.add(_createdBefore);
			datePanel.add(spaceHelper4);

			//activity after
			datePanel.add(new JLabel("Activity after:"));
			_activityAfter= new EnabledDateTimeWidget(yesterday);
			JPanel spaceHelper5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			spaceHelper5.add(_activityAfter);
			datePanel.add(spaceHelper5);

			//activity before
			datePanel.add(new JLabel("Activity before:"));
			_activityBefore= new EnabledDateTimeWidget(now);
			JPanel spaceHelper6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			spaceHelper6.add(_activityBefore);
			datePanel.add(spaceHelper6);

			// Eight cells are added above for this 4x2 grid.
			SpringUtilities.makeCompactGrid(datePanel, 4, 2, 0, 0, 0, 0);
			datePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		}

		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filterPanel.add(filePanel);
		filterPanel.add(datePanel);

		filterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		return filterPanel;
	}



	/**
	 * The dialog is shown and then read straight away, so setVisible must block, as it does for a
	 * modal dialog. Any change is saved to disk before the field is updated.
	 */
	protected void launchSavedDialog(Set<String> savedItems, JTextField field) {
		SavedSearchItemDialog dialog = new SavedSearchItemDialog(this, savedItems, field.getText());
		dialog.setVisible(true);
		if (dialog.somethingChanged())
			saveSearches();
		if (dialog.didUserSelect())
			field.setText(dialog.getSelectedText());
	}



	/**
	 * Writes the format that loadSavedSearches expects: a # header, the names, one blank line,
	 * then the contents. A saved pattern that is empty or starts with # would not survive a
	 * reload.
	 */
	protected void saveSearches() {

		try {
			PrintWriter writer = new PrintWriter(new FileWriter(PREFS_FILE));
			writer.println("#Saved file name searchers are first, followed by one or more blank lines, then saved file contents searches.");

			for (String s : _savedFilenames)
				writer.println(s);
			writer.println();
			for (String s : _savedFileContents)
				writer.println(s);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	protected void search() {
		File searchDir = new File(_txtSearchFolder.getText());
		// if it is a valid folder
		if (searchDir.isDirectory())
		{
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Stored as an absolute path, because delete and open later rebuild file paths from
			// it.
			searchedFolder = searchDir.getAbsolutePath();
			List<ResultInfo> infos = new ArrayList<ResultInfo>();
			// go through every file in the folder and save the results of files that pass the filter
			for (File f : searchDir.listFiles())
			{
				// the prefsfile should be ignored
				if (! PREFS_FILE.equals(f.getName()))
				{
					ResultInfo info = new ResultInfo(f);
					if (passesFilter(info))
						infos.add(info);
				}
			}
			_resultModel.resetData(infos);

			setColumnWidths();
			
			setCursor(Cursor.getDefaultCursor());
		}
		// else complain
		else
			JOptionPane.showMessageDialog(this, "Please select a valid folder to search.",
					"Invalid search folder", JOptionPane.WARNING_MESSAGE);
	}


	private boolean passesFilter(ResultInfo info) {
		// The filters run cheapest first, so the file is read for content only when all the other
		// checks pass.
		if (meetsTypeReq(info) && meetsFileNameReq(info) && meetsDateReqs(info) && meetsContentReqs(info))
			return true;
		return false;
	}


	private boolean meetsContentReqs(ResultInfo info) {
		File f = info.getFile();

		String searchText = _txtFileContents.getText().toUpperCase();

		// if no search text, then no filter
		if (searchText.equals(""))
			return true;

		boolean ret = false;

		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			String line = null;
			// ready() can stop the loop before end of file on some streams, which would skip any
			// remaining lines. The reader is not closed if readLine throws.
			while (reader.ready() && (line = reader.readLine())!= null)
				// upper case ignores case and makes all letters upper case
				if (line.toUpperCase().contains(searchText))
				{
					ret = true;
					break;
				}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		return ret;
	}



	private boolean meetsDateReqs(ResultInfo info) {
		ShaiCalendar fileCreated = info.getCreatedDate();
		// created after
		ShaiCalendar createdAfter = _createdAfter.getDate();
		// if there is a request, and the file created is before the request
		if (createdAfter != null && createdAfter.after(fileCreated))
			// the file doesn't pass the requirements
			return false;

		// created before
		ShaiCalendar createdBefore = _createdBefore.getDate();
		// if there is a request, and the file created is after the request
		if (createdBefore != null && createdBefore.before(fileCreated))
			// the file doesnt pass the requirements
			return false;

		// go through similar steps for file activity and activity date range...
		ShaiCalendar fileModified = info.getModifiedDate();
		// activity after
		ShaiCalendar activityAfter = _activityAfter.getDate();
		// if there is a request, and the file modified is before the request
		if (activityAfter != null && activityAfter.after(fileModified))
			// the file doesn't pass the requirements
			return false;

		// activity before
		ShaiCalendar activityBefore = _activityBefore.getDate();
		// if there is a request, and the file modified is after the request
		if (activityBefore != null && activityBefore.before(fileModified))
			// the file doesnt pass the requirements
			return false;

		// passed the tests
		return true;
	}



	private boolean meetsFileNameReq(ResultInfo info) {
		String searchText = _txtFileName.getText().toUpperCase();

		// if no search text, then no filter
		if (searchText.equals(""))
			return true;

		// compare the upper case of the search text with the upper case of the file name
		// upper case ignores case and makes all letters upper case
		String origName = info.getFilename().toUpperCase();
		// The search text is used as a regular expression. For example, "A.B" also matches "AXB",
		// and an invalid pattern such as "[" throws.
		String replaced = origName.replaceFirst(searchText, "");
		// if the search text is contained in the file name, something will have been replaced
		// if nothing was replaced, then the file will not be displayed
		return !origName.equals(replaced);
	}



	private boolean meetsTypeReq(ResultInfo info) {

		// if no types are selected, then no filter for the type (log type)
		if (_typeList.getSelectedIndices().length == 0)
			return true;

		// get the file type
		LogType type = info.getType();

		// check all of the selected log types
		for (Object selected : _typeList.getSelectedValues())
			// if there is a match, the file passes the type requirement
			if (type.equals(selected))
				return true;

		// no match, so fails the requirements
		return false;
	}

	protected void selectSearchFolder() {
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			_txtSearchFolder.setText(fc.getSelectedFile().toString());
		}		
	}

	// listening to selectionevents on the result table
	@Override
	public void valueChanged(ListSelectionEvent e) {
		int index = _resultTable.getSelectedRow();
		if (index == -1) //no selection, disable open and delete buttons
		{
			_openBtn.setEnabled(false);
			_deleteBtn.setEnabled(false);
		}
		else
		{
			// Open works on a single file, so it is enabled only for one selected row. Delete
			// accepts any number of rows.
			if (_resultTable.getSelectedRows().length == 1)
				_openBtn.setEnabled(true);

			_deleteBtn.setEnabled(true);
		}		
	}

	public static void main(String[] args)
	{
		try {
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogManager manager = new LogManager();
		manager.setVisible(true);
	}



}
