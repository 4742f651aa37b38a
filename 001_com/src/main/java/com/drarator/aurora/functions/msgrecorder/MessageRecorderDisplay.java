/*
 * Swing side of the message recorder: it builds a menu that toggles recording, replays a recorded
 * message file, lists a file's messages as text and saves a recording. Apart from the text
 * listing, it does none of this work itself; it sends ENABLE_MSG, REPLAY_MSG, SAVE_MSG and
 * NEXT_MSG messages through the core dispatcher for the other side to act on. The fields _enabled,
 * _msgFilePath and _step carry state from the menu and dialog listeners to the message built after
 * the dialog returns. In step mode a small floating window sends NEXT_MSG with "next" true for
 * each message, or false to quit, and closes itself when it receives a false NEXT_MSG.
 */
package com.drarator.aurora.functions.msgrecorder;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class MessageRecorderDisplay implements MessageRecorderInterface, ActionListener
{
    /**
     * Core dispatcher set in initialize; every outgoing message and the quit button's subscription
     * go through it.
     */
    protected Dispatcher                 _dispatcher;
    protected SchedulingGuiDataModel     _guiDataModel;
    /**
     * Recording state as this side sees it; starts true, is flipped by the menu toggle, and its
     * new value is sent in each ENABLE_MSG.
     */
    protected boolean                    _enabled;
    private static final String          MENU_TITLE = "Message Recorder";
    private static final String          MENU_REPLAY = "Replay sequence";
    private static final String          MENU_SHOW = "Show text list";
    private static final String          MENU_SAVE = "Save message file";
    protected JMenu                      _theMenu;
    /**
     * File to replay, set when the text field loses focus or by the Browse chooser. It is never
     * cleared, so a replay dialog confirmed without touching the field sends the previous path, or
     * null the first time.
     */
    private String                       _msgFilePath;
    /**
     * Step-mode choice from the replay dialog's checkbox, read once the dialog returns.
     */
    private boolean                      _step;

    //_______________________________________________________________

    public MessageRecorderDisplay()
    {
        initialize();
    }
    
    /**
     * Besides fetching the dispatcher, this sets _enabled back to true locally; no ENABLE_MSG is
     * sent for that.
     */
    public void initialize()
    {
        _dispatcher = MessagingFacade.coreDispatcher();
        // we're enabled on creation.
        _enabled = true;
    }
    
    //_______________________________________________________________

    /**    Set the reference to the DataModel
     */
    public void setGuiDataModel(SchedulingGuiDataModel dataModel)
    {
        _guiDataModel = dataModel;
    }

    //_______________________________________________________________

    /**    Get our part of the application menu.
     */
    public JMenu getMenu()
    {
        // Each call builds a fresh menu and replaces _theMenu; the toggle item's label comes from
        // the current _enabled, so it names the action a click will take.
        _theMenu = GuiUtil.createMenu(MENU_TITLE);
        ActionListener enabledListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // toggle recording mode
                _enabled = !_enabled;
                // and set the menu item appropriately
                JMenuItem menuItem = (JMenuItem)ae.getSource();
                menuItem.setText((_enabled?"Disable":"Enable"));
                // send a message to the other half to tell it to set _enabled
                Map<String, Object> data = new HashMap<String, Object>(1, 1f);
                data.put("enable", _enabled);
                // The toggle only changes local state and the label; the recorder side learns the
                // new state only from this message.
                _dispatcher.acceptMsg(new AuroraMessage(ENABLE_MSG, data));
            }
        };
        if (_enabled)
        {
            _theMenu.add(GuiUtil.createMenuItem("Disable", enabledListener));
        }
        else
        {
            _theMenu.add(GuiUtil.createMenuItem("Enable", enabledListener));
        }
        // The other three items share this object as listener, and actionPerformed tells them
        // apart by comparing the action command with the same constants used as labels.
        _theMenu.add(GuiUtil.createMenuItem(MENU_REPLAY, this));
        _theMenu.add(GuiUtil.createMenuItem(MENU_SHOW, this));
        _theMenu.add(GuiUtil.createMenuItem(MENU_SAVE, this));
        return _theMenu;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }
    
    //_______________________________________________________________

    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand().equals(MENU_REPLAY))
        {
            // Reset before each dialog because the dialog's new checkbox starts unchecked; without
            // this, a previous step choice would carry over unseen.
            _step = false;
            // The fields set by the dialog's listeners are read after this returns, so the message
            // carries what was entered in the dialog.
            final boolean ret = GuiUtil.showDialog(createReplayPanel());
            if (ret)
            {
                // send the replay message
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("step", _step);
                data.put("fileName", _msgFilePath);
                _dispatcher.acceptMsg(new AuroraMessage(REPLAY_MSG, data));
                // in step mode, show the next/quit window
                if (_step)
                {
                    // The step window is opened only after the replay request has been sent.
                    JWindow window = createStepWindow();
                    window.setVisible(true);
                }
            }
        }
        else if (ae.getActionCommand().equals(MENU_SHOW))
        {
            // Unlike the other items, this one sends no message; the chosen file is read and shown
            // here.
            final JFileChooser chooser = new JFileChooser();
            MsgFileFilter filter = new MsgFileFilter();
            chooser.setFileFilter(filter);
            chooser.setCurrentDirectory(new File("./"));
            int result = chooser.showOpenDialog((JMenuItem)ae.getSource());
            if (result == JFileChooser.APPROVE_OPTION)
            {
                GuiUtil.showDialog(createShowPanel(chooser.getSelectedFile()));
            }
        }
        else if (ae.getActionCommand().equals(MENU_SAVE))
        {
            final JFileChooser chooser = new JFileChooser();
            MsgFileFilter filter = new MsgFileFilter();
            chooser.setFileFilter(filter);
            chooser.setCurrentDirectory(new File("./"));
            int result = chooser.showOpenDialog((JMenuItem)ae.getSource());
            if (result == JFileChooser.APPROVE_OPTION)
            {
                // The chosen File object itself, not a path string, goes in the "file" field;
                // writing it is left to whoever receives SAVE_MSG.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("file", chooser.getSelectedFile());
                _dispatcher.acceptMsg(new AuroraMessage(SAVE_MSG, data));
            }
        }
    }

    //_______________________________________________________________

    //_______________________________________________________________
    // Creates the panel content
    private JPanel createReplayPanel()
    {
        JPanel subPanel0 = new JPanel();
        JLabel label = new JLabel("Enter message file:");
        subPanel0.add(label);

        JPanel subPanel1 = new JPanel();
        final JTextField field = new JTextField(20);
        field.setEditable(true);
        // The typed path reaches _msgFilePath only when the field loses focus, not on each
        // keystroke.
        field.addFocusListener
        (
            new FocusAdapter()
            {
                public void focusLost(FocusEvent fe)
                {
                    JTextField f = (JTextField)fe.getSource();
                    _msgFilePath = f.getText();
                }
            }
        );
        // Opens a chooser at the typed path, or at the working directory when the field is empty;
        // an approved pick is written to both _msgFilePath and the field so they agree.
        class BrowseAction extends AbstractAction
        {
        	private static final long serialVersionUID = 1L;
			private final JTextField _parent;
            BrowseAction(JTextField parent, String command)
            {
                super(command);
                _parent = parent;
            }
            public void actionPerformed(ActionEvent ae)
            {
                final JFileChooser chooser = new JFileChooser();
                MsgFileFilter filter = new MsgFileFilter();
                chooser.setFileFilter(filter);
                String str = _parent.getText();
                if (str == null || str.length() == 0)
                {
                    str = "./";
                }
                // JFileChooser uses the parent directory when given a path to a file, so a
                // previously chosen file opens the chooser in its folder.
                chooser.setCurrentDirectory(new File(str));
                int result = chooser.showOpenDialog(_parent);
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    // Stored as an absolute path, so the replay does not depend on the receiver's
                    // working directory.
                    _msgFilePath = chooser.getSelectedFile().getAbsoluteFile().toString();
                    _parent.setText(_msgFilePath);
                }
            }
        }
        JButton button = GuiUtil.createButton(new BrowseAction(field, "Browse"));
        subPanel1.add(field);
        subPanel1.add(button);
        
        JPanel subPanel2 = new JPanel();
        AbstractAction step = new AbstractAction("Step through messages one at a time")
        {
        	private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent ae)
            {
                // Fires on every click, so _step always holds the checkbox's latest state.
                _step = ((JCheckBox)ae.getSource()).isSelected();
            }
        };
        JCheckBox checkbox = new JCheckBox(step);
        subPanel2.add(checkbox);
        
        JPanel panel = new JPanel();
        panel.add(subPanel0);
        panel.add(subPanel1);
        panel.add(subPanel2);
        panel.setPreferredSize(new Dimension(400, 200));
        return panel;
    }

    //_______________________________________________________________

    //_______________________________________________________________
    // Creates the panel content
    private JPanel createShowPanel(File file)
    {
        // Reads AuroraMessage objects one after another from a Java serialization stream and
        // appends each one's toString as a line.
        JTextArea area = new JTextArea(10, 50);
        area.setEditable(false);
        //  create a scrolling pane to contain it
        JScrollPane pane = new JScrollPane(area);
        pane.setPreferredSize(new Dimension(500, 200));
        try
        {
            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            AuroraMessage msg = null;
            // Reading ends at a null object or, more usually, when the stream runs out and
            // EOFException is thrown and ignored; any other exception also just stops reading.
            // Either way, the lines already appended stay in the area.
            do
            {
                msg = (AuroraMessage)in.readObject();
                if (msg != null)
                {
                    area.append(new StringBuilder(msg.toString()).append("\n").toString());
                }
            }
            while (msg != null);
            in.close();
        }
        catch (EOFException eofe)
        {
            ;
        }
        catch (Exception e)
        {
            e.toString();
        }
        JPanel panel = new JPanel();
        // The panel is five pixels taller than the scroll pane it holds.
        panel.setPreferredSize(new Dimension(500, 205));
        panel.add(pane);
        return panel;
    }

    //_______________________________________________________________

    //_______________________________________________________________
    // Creates the next/quit window for step mode.
    private JWindow createStepWindow()
    {
        // get the coordinates of the Main Window for later
        final JFrame mainWindow = GuiFacade.getMainWindow();
        // The window is owned by the main frame rather than being a free-standing top-level
        // window.
        final JWindow window = new JWindow(mainWindow); 
        window.setSize(new Dimension(100, 80));
        // Make the window draggable by setting a mouse listener
        class MyMouseListener extends MouseAdapter implements MouseMotionListener
        {
            /**
             * _location is the press point in window coordinates. On drag, the event point is
             * shifted by the window's screen position minus that press point, which yields the new
             * window origin. Example: window at (300,200), pressed at (10,10), dragged to (25,14)
             * gives (315,204).
             */
            private final JWindow _parent;
            private Point           _location;
            public MyMouseListener(JWindow parent)
            {
                _parent = parent;
            }
            public void mouseDragged(MouseEvent me)
            {
                Point p = _parent.getLocation();
                me.translatePoint(p.x - _location.x, p.y - _location.y);
                _parent.setLocation(me.getPoint());
            }
            public void mouseMoved(MouseEvent me)
            {
                ;
            }
            public void mousePressed(MouseEvent me)
            {
                // Dragging relies on this having run first, since mouseDragged reads _location; a
                // drag is always preceded by a press.
                _location = me.getPoint();
            }
        }
        MyMouseListener l = new MyMouseListener(window);
        window.addMouseMotionListener(l);
        window.addMouseListener(l);
        Point p = mainWindow.getLocation();
        // Opens 100 pixels right and down from the main frame's top-left corner.
        window.setLocation(new Point(p.x + 100, p.y + 100));
        AbstractAction next = new AbstractAction("Next Message")
        {
        	private static final long serialVersionUID = 1L;

			// Each click asks the replayer for one more message.
			public void actionPerformed(ActionEvent ae)
            {
                Map<String, Object> data = new HashMap<String, Object>(1, 1f);
                data.put("next", Boolean.TRUE);
                _dispatcher.acceptMsg(new AuroraMessage(NEXT_MSG, data));
            }
        };
        // Subscribes itself in its constructor, so it sees every NEXT_MSG on the dispatcher, its
        // own included. Any false one, whoever sends it, closes the window, while true ones are
        // ignored.
        class QuitAction extends AbstractAction implements Subscriber
        {
        	private static final long serialVersionUID = 1L;
			private final JWindow _parent;
            public QuitAction(JWindow parent, String command)
            {
                super(command);
                _parent = parent;
                _dispatcher.subscribe(this, NEXT_MSG);
            }
            /**
             * Quit does not dispose the window directly; the window closes when this false
             * NEXT_MSG comes back through receiveMsg.
             */
            public void actionPerformed(ActionEvent ae)
            {
                Map<String, Object> data = new HashMap<String, Object>(1, 1f);
                data.put("next", Boolean.FALSE);
                _dispatcher.acceptMsg(new AuroraMessage(NEXT_MSG, data));
            }
            public boolean receiveMsg(AuroraMessage msg)
            {
                // if a NextMessage with "next" = false is received, get rid of the window
                if (msg.getMsgName().equals(NEXT_MSG))
                {
                    // Unboxing assumes every NEXT_MSG carries a Boolean "next" field, as both
                    // buttons here send.
                    if ( ! (Boolean)msg.getField("next"))
                    {
                        _parent.dispose();
                    }
                }
                return true;
            }
        }
        // Constructing the action also registers its subscription, before the window is shown.
        QuitAction quit = new QuitAction(window, "Quit");
        final JButton nextButton = GuiUtil.createButton(next);
        nextButton.setPreferredSize(new Dimension(80, 30));
        final JButton quitButton = GuiUtil.createButton(quit);
        quitButton.setPreferredSize(new Dimension(80, 30));
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(90, 70));
        panel.setBorder(GuiUtil.createBorder());
        panel.add(nextButton);
        panel.add(quitButton);
        // The window is returned hidden; the caller makes it visible after the replay message is
        // sent.
        window.getContentPane().add(panel);
        return window;
    }

}
