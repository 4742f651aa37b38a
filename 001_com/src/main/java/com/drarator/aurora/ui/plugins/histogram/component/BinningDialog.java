package com.drarator.aurora.ui.plugins.histogram.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Pops up a dialog that controls the binning function of a histogram.
 */
public class BinningDialog extends HighlightedDialog {
    
    /** Granularity combo box. */
    JComboBox _granCombo;
    
    /** Button group. */
    ButtonGroup _binGroup;
    
    /** Map of name to binning function. */
    Map<String, BinningFunction> _binFnMap;
    
    /** Map of name to granularity function. */
    Map<String, GranularityFunction> _granFnMap;
    
    /** Plot logic. */
    HistogramPlotLogic _logic;
    
    /** Histogram plot background. */
    HistogramPlotBackground _background;
    
    /** Previous X position. */
    private static int _x = -1;
    /** Previous Y position. */
    private static int _y = -1;
    
    /** Default dialog width. */
    private static final int DEFAULT_WIDTH  = 300;
    /** Default dialog height. */
    private static final int DEFAULT_HEIGHT = 225;
    
    /**
     * Snapshot of the logic's functions taken before init(). Selections are pushed to the logic as
     * soon as they change, so Cancel restores these values.
     */
    private final GranularityFunction _storedGranFn;
    private final BinningFunction _storedBinFn;
    
    /**
     * Creates a new binning dialog.
     * 
     * @param logic Logic for this plot.
     * @param bg  Plot background.
     */
    protected BinningDialog(HistogramPlotLogic logic, HistogramPlotBackground bg) {
        super(GuiFacade.getMainWindow(), "Select granularity");
        _logic = logic;
        _background = bg;
        _binFnMap = new HashMap<String, BinningFunction>();
        _granFnMap = new HashMap<String, GranularityFunction>();
        _storedGranFn = logic.getGranularityFunction();
        _storedBinFn = logic.getBinningFunction();
        init();
    }
    
    /**
     * Shows this dialog.
     * 
     * @param logic Logic for this plot.
     * @param bg  Plot background.
     */
    public static void showDialog(HistogramPlotLogic logic, HistogramPlotBackground bg) {
        BinningDialog d = new BinningDialog(logic, bg);
        // set position
        if (_x == -1 && _y == -1) {
            JFrame mainWindow = GuiFacade.getMainWindow();
            // Centers the dialog on the main window. For example, a window at x=100 that is 900
            // wide gives 100 + (900 - 300) / 2 = 400.
            _x = mainWindow.getX() + (mainWindow.getWidth() - DEFAULT_WIDTH) / 2;
            _y = mainWindow.getY() + (mainWindow.getHeight() - DEFAULT_HEIGHT) / 2;
        }
        d.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        d.setLocation(_x, _y);
        d.setResizable(false);
        d.setVisible(true);
    }
    
    /**
     * Initializes dialog.
     */
    protected void init() {
        JPanel p = new JPanel(new BorderLayout(5,5));
        p.add(getGranularityPanel(), BorderLayout.NORTH);
        p.add(getFunctionPanel(), BorderLayout.CENTER);
        p.add(getButtonPanel(), BorderLayout.SOUTH);

        setContentPane(p);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                rememberPosition();
            }
        });
    }
    
    /**
     * Creates the granularity panel.
     * 
     * @return Granularity panel.
     */
    protected JPanel getGranularityPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        _granCombo = new JComboBox();
        // "Off" is never put in _granFnMap, so selecting it makes getGranularityFunction return
        // null.
        _granCombo.addItem("Off");
        for (GranularityFunction fn: GranularityFunction.FUNCTIONS) {
            _granCombo.addItem(fn.toString());
            _granFnMap.put(fn.toString(), fn);
        }
        // set the selection
        // if the logic is disabled, we should default to "Off"
        if (_logic.getGranularityFunction() != null) {
            _granCombo.setSelectedItem(_logic.getGranularityFunction().toString());
        }
        // create action listener that enables/disables other panel
        _granCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Binning radio buttons are usable only while a granularity other than "Off"
                    // is selected.
                    boolean enabled = !e.getItem().equals("Off");
                    // enumerate other panel and enable or disable them
                    Enumeration<AbstractButton> en = _binGroup.getElements();
                    while (en.hasMoreElements()) {
                        AbstractButton b = en.nextElement();
                        b.setEnabled(enabled);
                    }
                    
                    // Changes go straight to the logic and trigger a rebuild. Only Cancel undoes
                    // them.
                    _logic.setGranularityFunction(getGranularityFunction());
                    _logic.setBinningFunction(getBinningFunction());
                    _logic.requestRebuild();
                }
            }
        });
        p.add(_granCombo);
        p.setBorder(BorderFactory.createTitledBorder("Granularity"));
        return p;
    }
    
    /**
     * Returns panel with controls for choosing binning functions.
     * 
     * @return Panel with controls for choosing binning functions.
     */
    protected JPanel getFunctionPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        _binGroup = new ButtonGroup();
        // Makes sure at most one button gets the default selection.
        boolean first = true;
        for (BinningFunction fn : BinningFunction.FUNCTIONS) {
            JRadioButton rb = new JRadioButton(fn.toString());
            rb.setActionCommand(fn.toString());
            _binGroup.add(rb);
            // set the selection
            // if the logic is disabled, we should disable all
            if (_logic.getGranularityFunction() == null) {
                rb.setEnabled(false);
            }
            // set selected if this is the selected function
            if (_logic.getBinningFunction() != null &&
                fn.toString().equals(_logic.getBinningFunction().toString())) {
                rb.setSelected(true);
            }
            // if no function is selected, select the first one on the list
            else if (first && _logic.getBinningFunction() == null) {
                rb.setSelected(true);
                _logic.setBinningFunction(fn);
                first = false;
            }
            rb.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    _logic.setGranularityFunction(getGranularityFunction());
                    _logic.setBinningFunction(getBinningFunction());
                    _logic.requestRebuild();
                    _background.repaint();
                }
            });
            p.add(rb);
            // Keyed by toString(), so functions whose names are equal share one entry and the last
            // one wins.
            _binFnMap.put(fn.toString(), fn);
        }
        p.setBorder(BorderFactory.createTitledBorder("Function"));
        return p;
    }
    
    /**
     * Returns a panel with controls for closing the dialog.
     * 
     * @return Panel with button controls.
     */
    protected JPanel getButtonPanel() {
        JPanel outerP = new JPanel();
        JPanel p = new JPanel(new GridLayout(1, 2, 5, 5));
        JButton okButton = new JButton("OK");
        p.add(okButton);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // OK keeps the changes already applied to the logic and only remembers the
                // position.
                rememberPosition();
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _logic.setGranularityFunction(_storedGranFn);
                _logic.setBinningFunction(_storedBinFn);
                _logic.requestRebuild();
                rememberPosition();
                dispose();
            }
        });
        p.add(cancelButton);
        outerP.add(p);
        return outerP;
    }
    
    /**
     * Returns currently selected granularity function.
     * 
     * @return Selected granularity function, <code>null</code> if turned off.
     */
    public GranularityFunction getGranularityFunction() {
        // The lookup key is the displayed name. "Off" gives null.
        return _granFnMap.get(_granCombo.getSelectedItem());
    }
    
    /**
     * Returns currently selected binning function.
     * 
     * @return Selected binning function.
     */
    public BinningFunction getBinningFunction() {
        // The selected button's action command is the function's toString(), set when the button
        // was created.
        return _binFnMap.get(_binGroup.getSelection().getActionCommand());
    }
    
    /**
     * Remembers the current position of this dialog.
     */
    private void rememberPosition() {
        _x = getX();
        _y = getY();
    }
}
