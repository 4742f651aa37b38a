/*
 * A Swing panel that shows the metadata of a scheduling file and, when built for saving, lets the
 * user edit some of it: description, program, time zone, status, type, and a table of
 * control-station/line-number pairs with their positions. The constructor stores the mode, chooser
 * and helper first, because init and its pane factories read them. init then builds the panes and
 * fills them through setValues, which copies a FileInfo into whichever widgets exist. As a
 * PropertyChangeListener, the panel reacts to file-selection events by loading the chosen file's
 * info or falling back to the default info. Status and type edits are checked by change logic and
 * queued as SetGlobalValue messages, which go out only when finalizeInfo is called.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FileLockingHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.stringparser.FlowTimeParser;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.EmbeddedEnumerationWidget;
import com.drarator.aurora.ui.view.dynamicslots.EnumerationWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.timezone.TimeZoneDescriptor;
import com.drarator.aurora.util.timezone.TimeZoneManager;
import com.drarator.boeing.model.elements.properties.BoeingGlobalInfoProperties;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.ui.logic.FileInfoChangeLogic;
import com.drarator.boeing.ui.logic.StatusChangeLogic;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.logic.TypeChangeLogic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Registered as a PropertyChangeListener, it reacts only to the two selected-file property names
 * checked in propertyChange; other events are ignored.
 */
public class FileInfoPanel extends JPanel implements PropertyChangeListener {
	
	private static final long serialVersionUID = -4442589209303022335L;

	/**
	 * Orders CsLn pairs for the Ship Info table. The first part is compared with
	 * RobustLogicalStringComparator, and ties are broken on the integer second part. A null pair
	 * sorts before any pair, but a null second part sorts after any number.
	 */
	protected class CSLNComparator implements Comparator<CsLn> {
    	
        RobustLogicalStringComparator _strHelper = new RobustLogicalStringComparator();
        

        /**
         * The same reference, including two nulls, compares equal. A null argument on either side
         * is ordered before the other one.
         */
        public int compare(CsLn o1, CsLn o2) {
            if (o1 == o2) {
                return 0;
            }
            else if (o1 == null) {
                return -1;
            }
            else if (o2 == null) {
                return 1;
            }
            
            int csSort = _strHelper.compare(o1.getFirst(), o2.getFirst());
            if (csSort == 0) {
            	// Ties on the first part fall through to the integer comparison below. For
            	// example, ("A",3) against ("A",7) yields -4, so 3 comes first.
            	return compare(o1.getSecond(), o2.getSecond());
            }
            else {
            	return csSort;
            }
        }
        
        /**
         * Nulls sort last here. For example, ("A",3) against ("A",null) returns -1, placing the
         * numbered line before the blank one.
         */
        private int compare(Integer num1, Integer num2) {
        	if (num1 == null && num2 == null) {
        		return 0;
        	}
        	else if (num1 == null && num2 != null) {
        		return 1;
        	}
        	else if (num1 != null && num2 == null) {
        		return -1;
        	}
        	else {
        		return num1 - num2;
        	}
        }
    }

    /**
     * Month/day/year with 24-hour time, used only for the "Last modified" label after the time has
     * been converted to the file's time zone.
     */
    private final DateFormat _dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    /**
     * True when the panel is used for saving. It makes the description, program, time zone and
     * enumeration widgets editable, and it decides whether switching to the database changes the
     * save destination or the load source.
     */
    protected final boolean _saving;

    /**
     * The info currently shown. It may be null, in which case setValues blanks every field.
     */
    protected FileInfo _info;

    /**
     * Info of the file that is currently open. setInfo compares against it by reference to choose
     * "Current File", and propertyChange restores it when the selection is cleared or matches the
     * open file.
     */
    protected FileInfo _defaultInfo;

    protected JTextPane _descPane;

    protected JTextField _programField;
    /**
     * Created only when GuiFacade supplies a TimeZoneManager, so it can be null even after init.
     */
    protected JComboBox _timeZoneSelector;

    protected EnumerationWidget _fileStatusLabel;
    
    protected EnumerationWidget _fileTypeLabel;
    
    protected JLabel _lastModifiedLabel;

    protected JLabel _modifiedByLabel;

    protected JLabel _scheduledLabel;
    
    protected JLabel _flowTimeLabel;
    
    protected JLabel _jobCountLabel;
    
    protected JLabel _resourceCountLabel;
    
    /**
     * Created only when a file chooser was given. setStatusLabelValue, and therefore setInfo once
     * a default info is set, needs it to exist.
     */
    protected JLabel _statusLabel;
    
    private JLabel _isLockedLabel;
    private JLabel _lockedByLabel;
    
    /**
     * Backs the Ship Info table. setValues replaces its whole data vector with rows from
     * getCSLNForTable.
     */
    protected DefaultTableModel _tableModel;

    /**
     * Filled in init: two columns for one particular configured domain, three for every other
     * domain.
     */
    protected Vector<String> _columnNames;
    
    protected CSLNComparator _comparator;

    /**
     * Created on first use; null means nothing is pending. dispatchMessages sends it and resets it
     * to null.
     */
    protected List<AuroraMessage> _messageQueue;
    
    /**
     * A null chooser makes the panel independent: no status pane and no database switch button are
     * built.
     */
    protected JFileChooser _fileChooser;
    
    /**
     * Cleared by switchToDatabaseSource just before it cancels the chooser. Callers read it
     * through isViable to tell that cancel apart from an ordinary one.
     */
    protected boolean _viable = true;
    
    protected FileActionHelper _fileActionHelper;
    
    protected JButton _switchSourceBtn;
    
    /**
     * Builds the widgets right away by passing doInit as true.
     */
    public FileInfoPanel(boolean editable, JFileChooser fileChooser, FileActionHelper fileActionHelper) {
    	this(editable, fileChooser, true, fileActionHelper);
    }

    /**
     * With doInit false, every widget stays null until init is called, and the null checks in the
     * getters and in setValues cover that gap. The three fields must be set before init runs,
     * because getStatusPane and the widget factories read them.
     */
    protected FileInfoPanel(boolean editable, JFileChooser fileChooser, boolean doInit, FileActionHelper fileActionHelper) {
        _saving = editable;
        _fileChooser = fileChooser;
        _fileActionHelper = fileActionHelper;
        
        if (doInit) {
        	init();
        }
    }
    
    /**
     * Has no chooser and no action helper, so the panel is independent and shows no status row.
     */
    public FileInfoPanel(boolean editable) {
    	this(editable, true);
    }
    
    protected FileInfoPanel(boolean editable, boolean doInit) {
    	this(editable, null, doInit, null);
    }
    
    public boolean isSaving() {
        return _saving;
    }
    
    public FileInfo getInfo() {
        return _info;
    }
    
    /**
     * Starts from a clone of the shown info, or from an empty FileInfo when none is shown. It then
     * overwrites the five user-editable values from the widgets. The program, time zone, status
     * and type come back null when their widgets are missing, while the description comes back as
     * "".
     */
    public FileInfo getUpdatedFileInfo() {
        FileInfo info = _info == null ? new FileInfo() : (FileInfo)_info.clone();
        info.setDescription(getDescriptionFieldValue());
        // This stores whatever item the combo box has selected, which setValues sets to a
        // descriptor's descriptive name.
        info.setTimeZone(getTimeZone());
        info.setProgram(getProgramFieldValue());
        info.setFileStatus(getFileStatus());
        info.setFileType(getFileType());
        
        return info;
    }
    
    public boolean isViable() {
    	return _viable;
    }
    
    public void setViable(boolean viable) {
    	_viable = viable;
    }
    
    /**
     * The status text is updated only when a default info exists. A null info clears it; otherwise
     * reference identity with the default decides between "Current File" and "Selected File".
     * Every field is refreshed afterwards, whatever the status text.
     */
    public void setInfo(FileInfo info) {
        _info = info;
        
        if (getDefaultInfo() != null) {
            if (info == null) {
                setStatusLabelValue("");
            }
            else if (getDefaultInfo() == info) {
                setStatusLabelValue("Current File");
            }
            else {
                setStatusLabelValue("Selected File");
            }
        }
        
        setValues();
    }
    
    public FileInfo getDefaultInfo() {
        return _defaultInfo;
    }
    
    public void setDefaultInfo(FileInfo info) {
        _defaultInfo = info;
    }
    
    public String getDescriptionFieldValue() {
        // Returns an empty string rather than null when no description pane was built, so
        // getUpdatedFileInfo always stores text.
        if (_descPane == null) {
            return "";
        }
        
        return _descPane.getText();
    }
    
    public String getProgramFieldValue() {
        if (_programField == null) {
            return null;
        }
        
        return _programField.getText();
    }
    
    /**
     * Requires the program field; setValues guards this call with a null check.
     */
    protected void setProgramFieldValue(String programValue) {
        _programField.setText(programValue);
    }
    
    public String getFileStatus() {
        return getEnumValue(_fileStatusLabel);
    }
    
    /**
     * Requires the status widget to have been built by addDetailRows.
     */
    public void setFileStatus(String status) {
        _fileStatusLabel.setValue(status);
    }
    
    public String getFileType() {
        return getEnumValue(_fileTypeLabel);
    }
    
    public void setFileChooser(JFileChooser chooser) {
        _fileChooser = chooser;
    }
    
    protected boolean isIndependent() {
        if (_fileChooser == null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public String getTimeZone() {
        if (_timeZoneSelector == null) {
            return null;
        }
        else {
            return (String) _timeZoneSelector.getSelectedItem();
        }
    }
    
    /**
     * Yields null when the widget is missing or holds no value. Any exception from the widget is
     * printed and also treated as null, so callers never see it thrown.
     */
    protected String getEnumValue(EnumerationWidget widget) {
        try {
            if (widget == null || widget.getValue() == null) {
                return null;
            }
            
            return widget.getValue().toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public void setStatusLabelValue(String value) {
        _statusLabel.setText(value);
    }
    
    /**
     * Wraps this panel with an OK button below it in a "File Info" dialog owned by the main GUI
     * window. The OK button only disposes the dialog; it does not call finalizeInfo, so queued
     * edits are not sent from here.
     */
    public void showDialog() {
    	setPreferredSize();
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        buttonPanel.add(okButton);
        
        JPanel outer = new JPanel(new BorderLayout());
        outer.add(this, BorderLayout.NORTH);
        outer.add(buttonPanel, BorderLayout.SOUTH);

        JFrame window = GuiFacade.getGui();
        final HighlightedDialog dia = new HighlightedDialog(window, "File Info", true);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dia.dispose();
            }
        });

        dia.setContentPane(outer);
        dia.pack();
        // Centers the dialog over the main window. For example, a window at x=100 that is 800
        // wide, with a 300-wide dialog, gives x = 100 + (800-300)/2 = 350; y is worked out the
        // same way.
        dia.setLocation(
                        (window.getX()
                                        + (window.getWidth() - dia.getWidth())
                                        / 2),
                        (window.getY()
                                        + (window.getHeight() - dia.getHeight())
                                        / 2));
        dia.setVisible(true);
    }
    
    protected void setPreferredSize() {
    	// Fixed preferred size of 235 by 405 pixels, applied before the dialog is packed.
    	setPreferredSize(new Dimension(235, 405));
    }
    
    /**
     * The comparator, column names and table model must exist before the panes are built, because
     * getCSLNPane wraps _tableModel and setValues uses all three. The status pane goes north and
     * the stacked panes go in the center; setValues then shows whatever info is already set.
     */
    public void init() {
        _comparator = new CSLNComparator();

        _columnNames = new Vector<String>();
        
        if (ConfigObject.DOMAIN.equals("Lear")) {
            _columnNames.add("Model Number");
            _columnNames.add("Unit Number");
        }
        else {
            _columnNames.add("Control Station");
            _columnNames.add("Line Number");
            _columnNames.add("Position");
        }
        _tableModel = new DefaultTableModel();

        setLayout(new BorderLayout());
        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        
        // Subclasses may return null from any pane factory; that pane is then simply left out of
        // the vertical stack.
        JComponent descriptionPane = getDescriptionPane();
        if (descriptionPane != null) {
        	main.add(descriptionPane);
        }
        
        JComponent detailPane = getDetailPane();
        if (detailPane != null) {
        	main.add(detailPane);
        }
        
        JComponent cslnPane = getCSLNPane();
        if (cslnPane != null) {
        	main.add(cslnPane);
        }
        
        add(getStatusPane(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);

        setValues();
    }
    
    /**
     * Returns an empty panel when the panel is independent, so the north slot always gets a
     * component.
     */
    private Component getStatusPane() {
    	JPanel statusPanel = new JPanel(new BorderLayout());
    	if (!isIndependent()) {
    		_statusLabel = new JLabel();
    		
    		// Uses the look-and-feel titled-border color when one is defined, so the status text
    		// matches the section titles; otherwise the label keeps its default color.
    		Color color = UIManager.getColor("TitledBorder.titleColor");
            if (color != null) {
            	_statusLabel.setForeground(color);
            }
            Font boldFont = _statusLabel.getFont().deriveFont(Font.BOLD);
            _statusLabel.setFont(boldFont);
            
            // The database switch button exists only when the menu bar's SHOW_DB_OPTIONS flag is
            // set.
            if (SchedulingMenuBar.SHOW_DB_OPTIONS) {
            	_switchSourceBtn = new JButton(getSwitchText());
            	_switchSourceBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						switchToDatabaseSource();
					}
            	});
            	
            	// A role without database access still sees the button, but it is disabled and
            	// carries an explanatory tooltip.
            	if (!RoleManager.getInstance().hasDatabaseAccess()) {
            		_switchSourceBtn.setEnabled(false);
            		_switchSourceBtn.setToolTipText("Your role is not configured to have database access");
            	}
            	else {
            		GuiFacade.isDatabaseAvailable();
            	}
            	
            	// Subclasses can return false to keep the button out of this panel while it is
            	// still built and wired.
            	if (addSwitchSourceButtonToStatusPanel()) {
            		statusPanel.add(_switchSourceBtn, BorderLayout.EAST);
            	}
            	
            	if (_fileActionHelper != null) {
            		_fileActionHelper.isDbAvailable();
            	}
            }
            
            statusPanel.add(_statusLabel, BorderLayout.WEST);
            statusPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    	}
    	return statusPanel;
    }
    
    protected boolean addSwitchSourceButtonToStatusPanel() {
    	return true;
    }
    
    /**
     * If the database is not known to be available, asks the user whether to try connecting. A
     * null result means no reply, false means not available, and true marks the database
     * available. The flag is checked again afterwards, so both failure paths stop here. On
     * success, the save destination or the load source preference is set to DATABASE, _viable is
     * cleared and the chooser is cancelled, which needs _fileChooser to be non-null.
     */
    protected void switchToDatabaseSource() {
    	if (!GuiFacade.isDatabaseAvailable()) {
    		int yesNo = JOptionPane.showConfirmDialog(GuiUtil.getParentWindow(this),
    				"The database was not available when you started your session.\n" +
    				"Would you like to try to connect?", "Try to Connect to DB?",
    				JOptionPane.YES_NO_OPTION);
    		// Only an explicit No stops here. Closing the confirm dialog returns CLOSED_OPTION, so
    		// the connection attempt still goes ahead.
    		if (JOptionPane.NO_OPTION == yesNo) {
    			return;
    		}
    		
    		Boolean isDbAvailable = tryConnectToDb();
    		if (isDbAvailable == null) {
    			JOptionPane.showMessageDialog(GuiUtil.getParentWindow(this),
         		    	"The MetaServer did not reply to the database handshake request in a timely fashion.\n" +
         		    	"Aurora will assume the DB still isn't available.",
         			"DB Update Failure", JOptionPane.INFORMATION_MESSAGE);
    		}
    		else if (!isDbAvailable) {
    			JOptionPane.showMessageDialog(GuiUtil.getParentWindow(this), "The database is not available.",
                		"DB Update Failure", JOptionPane.INFORMATION_MESSAGE);
    		}
    		else {
    			GuiFacade.setDatabaseAvailability(true);
    		}
    		
    		if (!GuiFacade.isDatabaseAvailable()) {
    			return;
    		}
    	}
    	
    	SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
    	if (_saving) {
    		prefs.setSaveDestination(SelectedPreferences.IoStrategy.DATABASE);
    	}
    	else {
    		prefs.setLoadSource(SelectedPreferences.IoStrategy.DATABASE);
    	}
    	
    	_viable = false;
    	_fileChooser.cancelSelection();
    }
    
    /**
     * @return The result of checking DB access
     * (or null if no result was obtained)
     */
    protected Boolean tryConnectToDb() {
    	Map<String, Object> dbInfo = GuiFacade.getDatabaseInterface().tryConnectToDB();
    	if (dbInfo == null) {
    		return null;
    	}
    	
    	Boolean isAvailable = (Boolean)dbInfo.get("db_access_status");
        if (isAvailable != null && isAvailable) {
        	System.out.println("Sending updated DB info to server");
         	AuroraMessage updateDbInfoMsg = new AuroraMessage("UpdateDbConnInfo", dbInfo);
         	GuiFacade.getDispatcher().sendMessage(updateDbInfoMsg);
	    }
        
        return isAvailable;
    }
    
    /**
     * Button caption; subclasses can override it.
     */
    protected String getSwitchText() {
    	return "Database View";
    }
    
    /**
     * In view mode the text pane is read-only, borderless and uses the parent background, under a
     * plain titled border. In save mode the scroll pane's own border is kept inside the titled
     * border.
     */
    protected JComponent getDescriptionPane() {
    	_descPane = new JTextPane();
        JScrollPane descScrollPane = new JScrollPane(_descPane);
        if (!_saving) {
            _descPane.setBorder(null);
            _descPane.setBackground(null);
            _descPane.setEditable(false);
            
            descScrollPane.setBorder(BorderFactory.createTitledBorder("Description"));
            
        }
        else {
        	descScrollPane.setBorder(BorderFactory.createCompoundBorder(
        			BorderFactory.createTitledBorder(
                            "Description"), descScrollPane.getBorder()));
        }
        
        descScrollPane.setPreferredSize(new Dimension(200, 90));
        
        return descScrollPane;
    }
    
    /**
     * A two-column label/value grid. The row count returned by addDetailRows must equal the number
     * of label/value pairs actually added, because makeCompactGrid lays out rows times 2
     * components.
     */
    protected JComponent getDetailPane() {
    	JPanel husk = new JPanel(new SpringLayout());
        
        int rows = addDetailRows(husk);
        SpringUtilities.makeCompactGrid(husk, rows, 2, 5, 5, 5, 5);
        
        husk.setBorder(BorderFactory.createTitledBorder("Details"));
        
        return husk;
    }
    
    /**
     * The table is disabled, so it only displays data; its rows come from _tableModel, which init
     * creates before this call.
     */
    protected JComponent getCSLNPane() {
    	final JTable table = new JTable(_tableModel);
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(200, 101));
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                                "Ship Info"), scrollPane.getBorder()));
        
        return scrollPane;
    }
    
    /**
     * Every row adds exactly two components, a name label and a value component, and counts itself
     * once. That gives 11 rows, or 12 when a TimeZoneManager supplies the time zone row.
     */
    protected int addDetailRows(JPanel panel) {
    	int rowCount = 0;
    	
    	JComponent programComponent = createProgramField(_saving);
        panel.add(new JLabel(getProgramLabel()));
        panel.add(programComponent);
        rowCount++;
        
        TimeZoneManager zoneManager = GuiFacade.getTimeZoneManager();
        if (zoneManager != null) {
        	// Disabled unless saving, so the viewer can see the zone but not change it.
        	_timeZoneSelector = new JComboBox(zoneManager.getPossibleDescriptors());
            panel.add(new JLabel("Time Zone:"));
            panel.add(_timeZoneSelector);
            rowCount++;
            
            _timeZoneSelector.setEnabled(_saving);
        }
        
        // The post-increment passes the current row index and then advances the count that is
        // returned to getDetailPane.
        _scheduledLabel = addLabel(panel, "Scheduled:", rowCount++);
        _flowTimeLabel = addLabel(panel, "Flow Time:", rowCount++);
        _jobCountLabel = addLabel(panel, "# of Jobs:", rowCount++);
        _resourceCountLabel = addLabel(panel, "# of Resources:", rowCount++);
        
        // The enumeration type string is formed as "Enumeration[...]" around the status options
        // constant; the type row below is built the same way from the type options.
        TypeMultiplicity statusEnumType = new TypeMultiplicity(
        		String.format("Enumeration[%s]", BoeingGlobalInfoProperties.StatusOptions.OPTION_STRING), false);
        _fileStatusLabel = addEnumeration(panel, "Status:", "file status",
        		statusEnumType, rowCount++);
        // addEnumeration installs a plain queuing listener; this call then installs a
        // StatusChangeWidget on the same widget, which checks each change before queuing it.
        setInfoListener(_fileStatusLabel, new StatusChangeWidget(_fileStatusLabel));
        
        TypeMultiplicity typeEnumType = new TypeMultiplicity(
        		String.format("Enumeration[%s]", BoeingGlobalInfoProperties.TypeOptions.OPTION_STRING), false);
        _fileTypeLabel = addEnumeration(panel, "Type:", "file type",
        		typeEnumType, rowCount++);
        setInfoListener(_fileTypeLabel, new TypeChangeWidget(_fileTypeLabel));
        
        _lastModifiedLabel = addLabel(panel, "Last modified:", rowCount++);
        _modifiedByLabel = addLabel(panel, "Modified by:", rowCount++);
        
        _isLockedLabel = addLabel(panel, "Locked:", rowCount++);
        _lockedByLabel = addLabel(panel, "Locked by:", rowCount++);
    	
    	return rowCount;
    }
    
    /**
     * Enabled only in save mode, so viewers cannot type into it.
     */
    protected JComponent createProgramField(boolean saving) {
        _programField = new JTextField(10);
        _programField.setEnabled(_saving);
        
        return _programField;
    }
    
    protected String getProgramLabel() {
    	return "Program:";
    }
    
    protected void setInfoListener(EditorWidget widget, FileCatChangeWidget listener) {
        widget.setValueChangeListener(listener);
    }
    
    /**
     * The value label is added right after its name label, which keeps the pair on one grid row.
     */
    protected JLabel addLabel(JPanel panel, String labelName, int row) {
        addLabel(panel, labelName);
        JLabel label = new JLabel();
        panel.add(label);
        
        return label;
    }
    
    
    /**
     * The widget starts with a listener that queues a SetGlobalValue for propName on every change.
     * It is editable only in save mode.
     */
    protected EnumerationWidget addEnumeration(JPanel panel, String labelName, String propName,
    		TypeMultiplicity enumType, int row) {
    	EnumerationWidget widget = new EmbeddedEnumerationWidget();
    	widget.setValueChangeListener(new EditGlobalEnumAction(propName, widget));
    	widget.setType(enumType);
    	widget.setEditable(_saving);
        
        addLabel(panel, labelName);
        panel.add(widget);
        
        return widget;
    }
    
    /**
     * The list is created lazily, so a null queue and an empty one mean the same thing to
     * dispatchMessages.
     */
    protected void addMessageToQueue(AuroraMessage message) {
        if (_messageQueue == null) {
            _messageQueue = new ArrayList<AuroraMessage>();
        }
        
        _messageQueue.add(message);
    }
    
    /**
     * Edits are only queued until this runs; nothing else in this class sends them.
     */
    public void finalizeInfo() {
        dispatchMessages();
    }
    
    /**
     * Messages go out in the order they were queued. The queue is then reset, so a second call
     * sends nothing.
     */
    protected void dispatchMessages() {
        if (_messageQueue == null) {
            return;
        }
        
        GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
        
        for (AuroraMessage message : _messageQueue) {
            dispatcher.sendMessage(message);
        }
        
        _messageQueue = null;
    }
    
    protected void addLabel(JPanel panel, String labelName) {
        panel.add(new JLabel(labelName));
    }

    /**
     * Every widget is null-checked because subclasses may skip panes or call this before init. A
     * null _info blanks each field and empties the table while keeping the column headers.
     */
    protected void setValues() {
        if (_info != null) {
            if (_descPane != null) _descPane.setText(_info.getDescription());
            if (_fileStatusLabel != null) _fileStatusLabel.setValue(_info.getFileStatus());
            if (_fileTypeLabel != null) _fileTypeLabel.setValue(_info.getFileType());
            Date modified = _info.getLastSavedTime();
            
            // The stored last-saved time is converted to the file's time zone by the feedback
            // tracker before formatting; a null time leaves the label text null.
            modified = TitularFileFeedbackTracker.getSingleton()
            		.getDateConvertedToFileTimeZone(modified);
            
            String dateString = modified == null ? null : _dateFormat.format(modified);
            if (_lastModifiedLabel != null) _lastModifiedLabel.setText(dateString);
            
            
            String lastSavedId = _info.getLastSavedById();
            if (_modifiedByLabel != null) _modifiedByLabel.setText(lastSavedId);
            // "Yes" whenever some locker id is recorded; the id itself goes in the next row.
            if (_isLockedLabel != null) _isLockedLabel.setText(_info.getLockedById() != null ? "Yes" : "No");
            if (_lockedByLabel != null) _lockedByLabel.setText(_info.getLockedById());
            
            // A null scheduled flag shows as blank rather than "No".
            String scheduled = _info.isScheduled() == null ? "" : (_info.isScheduled().booleanValue() ? "Yes" : "No");
            if (_scheduledLabel != null) _scheduledLabel.setText(scheduled);
            
            String flowTime = _info.getFlowTime() == null ? "" : new FlowTimeParser().format(_info.getFlowTime(), null);
            if (_flowTimeLabel != null) _flowTimeLabel.setText(flowTime);
            
            String jobCount = _info.getJobCount() == null ? "" : Integer.toString(_info.getJobCount().intValue());
            if (_jobCountLabel != null) _jobCountLabel.setText(jobCount);
            
            String resourceCount = _info.getResourceCount() == null ? "" : Integer.toString(_info.getResourceCount().intValue());
            if (_resourceCountLabel != null) _resourceCountLabel.setText(resourceCount);
            
            if (_tableModel != null) _tableModel.setDataVector(getCSLNForTable(_info), _columnNames);
            if (_programField != null) setProgramFieldValue(_info.getProgram());
            
            TimeZoneManager zoneManager = GuiFacade.getTimeZoneManager();
            if (_timeZoneSelector != null && zoneManager != null) {
                // When no descriptor matches the stored zone, a warning is printed and the
                // selection is cleared.
                TimeZoneDescriptor descriptor = zoneManager.getTimeZoneDescriptor(_info.getTimeZone());
                if (descriptor == null) {
                	System.out.println("WARNING: could not find descriptor for " + _info.getTimeZone());
                }
                _timeZoneSelector.setSelectedItem(
                		descriptor == null ? null : descriptor.getDescriptiveName());
            }
        }
        else {
            if (_descPane != null) _descPane.setText("");
            if (_fileStatusLabel != null) _fileStatusLabel.setValue(null);
            if (_fileTypeLabel != null) _fileTypeLabel.setValue(null);
            if (_lastModifiedLabel != null) _lastModifiedLabel.setText("");
            if (_modifiedByLabel != null) _modifiedByLabel.setText("");
            if (_isLockedLabel != null) _isLockedLabel.setText("");
            if (_lockedByLabel != null) _lockedByLabel.setText("");
            if (_scheduledLabel != null) _scheduledLabel.setText("");
            if (_flowTimeLabel != null) _flowTimeLabel.setText("");
            if (_jobCountLabel != null) _jobCountLabel.setText("");
            if (_resourceCountLabel != null) _resourceCountLabel.setText("");
            if (_tableModel != null) _tableModel.setDataVector(new Vector(), _columnNames);
            if (_programField != null) setProgramFieldValue("");
            if (_timeZoneSelector != null) _timeZoneSelector.setSelectedItem(null);
        }
        
        // Deferred to the event queue, so the scroll to the top of the description runs after the
        // text change has been processed.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
            	if (_descPane != null) {
            		_descPane.scrollRectToVisible(
            				new Rectangle(new Point(0, 0)));
            	}
            }
        });
    }
    
    /**
     * Builds one table row per position under each non-null pair, in comparator order. For
     * example, the pair ("B",2) with positions {"3", null} turns into the list ["", "3"] and gives
     * rows (B,2,"") and (B,2,3). A null second part is shown as the text "null".
     */
    private Vector<Vector<String>> getCSLNForTable(FileInfo info) {
        Vector<Vector<String>> ret = new Vector<Vector<String>>();
        
        // The TreeSet keeps only one of any two pairs that the comparator ranks equal.
        SortedSet<CsLn> sortedCSLNs = new TreeSet<CsLn>(_comparator);
        Map<CsLn, Set<String>> csLns = info.getControlStationLineNumbers();
        sortedCSLNs.addAll(csLns.keySet());
        
        for (CsLn csln : sortedCSLNs) {
            if (csln == null) continue;
            
            List<String> positions = new ArrayList<String>(csLns.get(csln));
            // The positions come from a set, so there is at most one null; it is replaced by an
            // empty string that sorts first.
            if (positions.contains(null)) {
            	positions.remove(null);
            	positions.add("");
            }
            Collections.sort(positions);
            
            // A pair with no positions still gets one row with a blank position.
            if (positions.size() == 0) positions.add("");
            
            for (String position : positions) {
            	Vector<String> row = new Vector<String>();
            	row.add(csln.getFirst() + "");
            	row.add(csln.getSecond() + "");
            	row.add(position);
            	
            	ret.add(row);
            }
        }
    
        return ret;
    }

    /**
     * For the two selection properties: if the selection is the open, non-default file, identified
     * by its name and a parent path equal to the projects directory, the default info is shown
     * instead of reloading from disk. A null selection also shows the default info. A missing file
     * leaves the display as it was; otherwise the info is loaded and given its lock holder.
     */
    public void propertyChange(PropertyChangeEvent evt) {
    	if ("SelectedFileChangedProperty".equals(evt.getPropertyName()) ||
    			"SelectedFilesChangedProperty".equals(evt.getPropertyName())) {
    		File file = (File)evt.getNewValue();
            if (
            		!SchedulingFileManager.isDefaultFileOpen() && 
            		SchedulingFileManager.getCurrentFilename() != null
            ) {
            	if (
			    		(file != null) &&
						SchedulingFileManager.getCurrentFilename().equals(file.getName()) &&
			    		SchedulingFileManager.getProjectsDirectory() != null &&
			    		SchedulingFileManager.getProjectsDirectory().equals(file.getParent())
			    ) {
			    	// The reference check avoids refreshing every field when the default is
			    	// already shown.
			    	if (getInfo() != getDefaultInfo()) {
			    		setInfo(getDefaultInfo());
			    	}
			    	return;
			    }
            }

    		if (file == null) {
    			setInfo(getDefaultInfo());
    		}
    		else if(!file.exists()) {
    			return;
    		}
    		else {
    			FileInfo summary = FileInfoLoader.loadFileInfo(file);
    			
    			// The first entry of the lock info list is used as the locker id; a null list
    			// means the file is not locked.
    			List<String> lockInfoList = FileLockingHelper.getInstance().getInfoForLockedFile(file.getAbsolutePath());
    			// When loading fails and returns null, the previous info stays on screen.
    			if (summary != null) {
    				summary.setLockedById(lockInfoList != null ? lockInfoList.get(0) : null);
    				setInfo(summary);
    			}
    		}
    	}
    }
    
    /**
     * Queues a SetGlobalValue message naming the property and the widget's current value. The
     * value is read from the widget, not from the newValue argument.
     */
    protected class EditGlobalEnumAction implements ValueChangeListener {
        String _targetProp;
        EnumerationWidget _widget;
        
        public EditGlobalEnumAction(String targetProp, EnumerationWidget widget) {
            _targetProp = targetProp;
            _widget = widget;
        }
        
        public void valueChanged(Object newValue) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("prop", _targetProp);
            params.put("value", getEnumValue(_widget));
            
            addMessageToQueue(new AuroraMessage("SetGlobalValue", params));
        }
    }
    
    /**
     * _changeLogic is built during construction through the subclass's createChangeLogic.
     * valueChanged queues the edit only when that logic accepts it.
     */
    protected abstract class FileCatChangeWidget extends EditGlobalEnumAction {
        
        FileInfoChangeLogic _changeLogic = createChangeLogic();

    	public FileCatChangeWidget(String category, EnumerationWidget widget) {
    		super(category, widget);
    	}
    	
    	
    	protected abstract FileInfoChangeLogic createChangeLogic();
    	
    	protected abstract EnumerationWidget getWidget();
    	
    	public void valueChanged(Object newValue) {
            // The change is always checked against the current file status, even for type changes,
            // and with no loaded info the current status is taken as none.
            FileInfoChangeLogic.LogicCheckResult result = _changeLogic.isChangeValid(
            		_info == null ? null : _info.getFileStatus(), (String)newValue);
            // Accepted changes are queued by the parent listener. Rejected ones show a warning
            // naming the property and its reason, and the widget is reset so it no longer shows
            // the refused value.
            if (result.checkPassed()) {
            	super.valueChanged(newValue);
            }
            else {
                JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                		"Could not accept " + _targetProp + " change: " + "\n" + result.getMessage(),
                		"Error setting " + _targetProp,
                		JOptionPane.WARNING_MESSAGE);
                
                getWidget().resetValue();
            }
        }
    }
    
    /**
     * Checks status changes with StatusChangeLogic and resets _fileStatusLabel when a change is
     * refused.
     */
    protected class StatusChangeWidget extends FileCatChangeWidget {
    	
        public StatusChangeWidget(EnumerationWidget widget) {
            super("file status", widget);
        }
        
        @Override
        protected FileInfoChangeLogic createChangeLogic() {
            return new StatusChangeLogic();
        }
        
        @Override
    	protected EnumerationWidget getWidget() {
    		return _fileStatusLabel;
    	}
    }
    
    /**
     * Checks type changes with TypeChangeLogic and resets _fileTypeLabel when a change is refused.
     */
    protected class TypeChangeWidget extends FileCatChangeWidget {
    	
    	public TypeChangeWidget(EnumerationWidget widget) {
    		super("file type", widget);
    	}
    	
    	@Override
    	protected FileInfoChangeLogic createChangeLogic() {
    		return new TypeChangeLogic();
    	}
    	
    	@Override
    	protected EnumerationWidget getWidget() {
    		return _fileTypeLabel;
    	}
    }
}
