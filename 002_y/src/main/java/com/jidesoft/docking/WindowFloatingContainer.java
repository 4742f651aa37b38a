/*
 * A floating top-level window that holds dockable frames, built on a resizable window and tied to
 * a docking manager and a floating-container manager. Each full constructor stores both managers
 * and then runs initWindowFloatingContainer, which adds the listeners and assigns a dock ID.
 * Activation and deactivation events go to the floating-container manager. Closing the window,
 * pressing Alt+F4, or running the close action all reach doHideFloatingFrame, which records one
 * undo step and fires each eligible frame's close action. The border and visibility updates follow
 * the docking manager's decoration setting.
 */
package com.jidesoft.docking;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.Resizable;
import com.jidesoft.swing.ResizableWindow;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

public class WindowFloatingContainer extends ResizableWindow implements FloatingContainer {

    private final DockingManager dockingManager;
    final FloatingContainer.FloatingContainerManager floatingContainerManager;
    /**
     * Starts at 0, but resetDockID runs during construction and replaces it with -1 or an ID
     * looked up through the docking manager.
     */
    private int dockID = 0;

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Frame owner) throws HeadlessException {
        super(owner);
        this.dockingManager = dockingManager;
        this.floatingContainerManager = floatingContainerManager;
        // Runs after both manager fields are assigned, because the listeners and resetDockID read
        // them.
        initWindowFloatingContainer();
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainerManager floatingContainerManager, Frame owner, String title) throws HeadlessException {
        this(dockingManager, floatingContainerManager, owner, title, false);
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Frame owner, String title, boolean undecorated) throws HeadlessException {
        super(owner);
        this.dockingManager = dockingManager;
        this.floatingContainerManager = floatingContainerManager;
        initWindowFloatingContainer();
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Dialog owner) throws HeadlessException {
        super(owner);
        this.dockingManager = dockingManager;
        this.floatingContainerManager = floatingContainerManager;
        initWindowFloatingContainer();
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Dialog owner, String title) throws HeadlessException {
        this(dockingManager, floatingContainerManager, owner, title, false);
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Dialog owner, String title, boolean undecorated) throws HeadlessException {
        super(owner);
        this.dockingManager = dockingManager;
        this.floatingContainerManager = floatingContainerManager;
        initWindowFloatingContainer();
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Window owner) throws HeadlessException {
        super(owner);
        this.dockingManager = dockingManager;
        this.floatingContainerManager = floatingContainerManager;
        initWindowFloatingContainer();
    }

    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Window owner, String title) throws HeadlessException {
        this(dockingManager, floatingContainerManager, owner, title, false);
    }

    @SuppressWarnings("UnusedParameters")
    public WindowFloatingContainer(DockingManager dockingManager, FloatingContainer.FloatingContainerManager floatingContainerManager, Window owner, String title, boolean undecorated) throws HeadlessException {
        super(owner);
        this.dockingManager = dockingManager;
        this.floatingContainerManager = floatingContainerManager;
        initWindowFloatingContainer();
    }

    @Override
    protected void initComponents() {
        setName("Window");
        // The window is focusable and a focus cycle root so it can own keyboard focus, which the
        // Alt+F4 listener needs: that listener ignores key events unless the window is the focus
        // owner.
        setFocusableWindowState(true);
        setFocusCycleRoot(true);
        setRoutingKeyStrokes(true);

        super.initComponents();
    }

    protected void initWindowFloatingContainer() {
        // Listeners and key bindings are added first, then the dock ID is assigned from the
        // docking manager.
        initListeners();
        initKeyBindings();
        resetDockID();
    }

    protected void initListeners() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                super.windowActivated(e);
                // For example, clicking from one floating window to another sends nothing to the
                // manager, while activation coming from the main frame or from no window does
                // notify it.
                if ((e.getOppositeWindow() instanceof FloatingContainer) || floatingContainerManager == null) {
                    // don't change the floating container manager if previous active window is another floating container
                    return;
                }
                floatingContainerManager.floatingFrameActivated(e);
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                super.windowDeactivated(e);
                // With no floating-container manager there is no one to notify, so the event is
                // dropped.
                if (floatingContainerManager == null) {
                    return;
                }
                floatingContainerManager.floatingFrameDeactivated(e);
            }

            // Closing the window hides the frames inside it.
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                doHideFloatingFrame();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                super.windowClosed(e);
                // Both closing and closed run the hide path; on a second run, frames that already
                // report hidden are skipped by the isHidden check.
                doHideFloatingFrame();
            }
        });
    }

    protected void initKeyBindings() {
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (!isFocusOwner())
                    return;

                // Only F4 with Alt held gets past this check; any other key, or F4 alone, returns
                // without consuming the event.
                if (e.getKeyCode() == KeyEvent.VK_F4) {
                    if (!e.isAltDown()) {
                        return;
                    }
                }
                else {
                    return;
                }

                doHideFloatingFrame();
                // Consumed so the keystroke is not processed further once the frames are hidden.
                e.consume();
            }
        });
    }

    // Hides the hidable DockableFrames inside this window through their close actions.
    protected void doHideFloatingFrame() {
        if (getDockingManager() == null) {
            return;
        }
        // Nothing is hidden unless the docking manager allows hiding, and nothing happens at all
        // without a manager.
        if (getDockingManager().isHidable()) {   // only when hiding is allowed
            List<String> framesToBeHidden = new ArrayList<String>();
            String activeFrameKey = getDockingManager().getActiveFrameKey();
            DockableFrame activeFrame = getDockingManager().getFrame(activeFrameKey);
            // The active frame is queued first, so its close action fires before the others. For
            // example, with frames A, B and C inside this window and C active, the order is C, A,
            // B.
            if (activeFrame != null && SwingUtilities.isDescendingFrom(activeFrame, this)) {
                if (!activeFrame.isHidden() && activeFrame.isHidable()) {
                    if (!activeFrame.shouldVetoHiding()) {
                        if (!framesToBeHidden.contains(activeFrame.getKey())) {
                            framesToBeHidden.add(activeFrame.getKey());
                        }
                    }
                }
            }

            List<String> allFrameNames = getDockingManager().getAllFrameNames();
            for (String key : allFrameNames) {
                DockableFrame frame = getDockingManager().getFrame(key);
                // Only frames nested inside this window count. Hidden frames, frames that are not
                // hidable, and frames that veto hiding are skipped, and the contains check keeps
                // the already queued active frame from being added twice.
                if (frame != null && SwingUtilities.isDescendingFrom(frame, this)) {
                    if (!frame.isHidden()) {
                        if (frame.isHidable()) {
                            if (!frame.shouldVetoHiding()) {
                                if (!framesToBeHidden.contains(key)) {
                                    framesToBeHidden.add(key);
                                }
                            }
                        }
                    }
                }
            }
            if (framesToBeHidden.size() > 0) {
                // One undo step covers the whole batch and is recorded before any frame changes.
                // When no frame qualifies, no undo step is added.
                getDockingManager().addUndo(getDockingManager().getResourceString("Undo.hide"));
            }
            for (String key : framesToBeHidden) {
                DockableFrame frame = getDockingManager().getFrame(key);

                if (frame != null) {

                    if (frame.getCloseAction() != null ) {

                        // A frame whose close action is missing or disabled stays visible, even
                        // though it was counted for the undo step.
                        if (frame.getCloseAction().isEnabled()) {

                            // The event's source is this window, and its command string marks the
                            // hide as coming from the parent container.
                            ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "hiddenByParentContainer");
                            frame.getCloseAction().actionPerformed(actionEvent);
                        }
                    }
                }
            }
        }
    }

    public Component getRoutingComponent() {
        // Key strokes routed out of this window go to the docking manager's main container.
        return dockingManager.getMainContainer();
    }

    public boolean hasTitleBar() {
        // Without look-and-feel window decorations there is no title bar; otherwise any root-pane
        // decoration style other than NONE counts as one.
        if (!UIManager.getLookAndFeel().getSupportsWindowDecorations())
            return false;
        int style = this.getRootPane().getWindowDecorationStyle();
        if (style != JRootPane.NONE) {
            return true;
        }
        return false;
    }

    @Override
    public Rectangle getInitialBounds(Rectangle bounds) {
        // Requested bounds are used as given, with no adjustment.
        return bounds;
    }

    public void updateUndecorated() {
        boolean isVisible = isVisible();
        // The window is hidden while its border changes and is shown again only under the
        // conditions below.
        setVisible(false);

        // The outer border comes from the tabbed-pane UI default when the decoration check passes,
        // or is an empty border otherwise.
        if (b.shouldUseDecoratedFloatingContainer(getDockingManager(), getContentPane())) {
            Border border = UIDefaultsLookup.getBorder("JideTabbedPane.border");
            b.a(getContentPane(), border);
        }
        else {
            Border border = new BorderUIResource(BorderFactory.createEmptyBorder());
            b.a(getContentPane(), border);
        }

        boolean showing = getDockingManager().getMainContainer().isShowing();
        // If the main container is not showing, the window stays hidden whatever its earlier
        // state.
        if (!showing) {
            return;
        }
        // For example, a window that was hidden stays hidden when decorated floating containers
        // are in use, but is shown when they are not.
        if (!isVisible && getDockingManager().isUseDecoratedFloatingContainer()) {
            return;
        }

        setVisible(true);
    }

    public void updateBorders() {
        // The outer and inner borders are chosen as a pair: tabbed-pane and frame borders in the
        // decorated case, or an empty border with the floating-frame border otherwise.
        if (b.shouldUseDecoratedFloatingContainer(getDockingManager(), getContentPane())) {
            Border border = UIDefaultsLookup.getBorder("JideTabbedPane.border");
            b.a(getContentPane(), border);
            Border insideBorder = UIDefaultsLookup.getBorder("DockableFrame.border");
            b.b(getContentPane(), insideBorder);
        }
        else {
            Border border = new BorderUIResource(BorderFactory.createEmptyBorder());
            b.a(getContentPane(), border);
            Border insideBorder = UIDefaultsLookup.getBorder("DockableFrame.floatingBorder");
            b.b(getContentPane(), insideBorder);
        }
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    @Override
    public Component asComponent() {
        return this;
    }

    @Override
    public void hideItselfIfEmpty() {
        // A null or empty list hides the window; a non-empty list leaves visibility as it is, so
        // this method never shows the window.
        List allDockers = b.b(getContentPane());
        if (allDockers == null || allDockers.size() == 0) {
            setVisible(false);
        }
    }

    @Override
    public int getDockID() {
        return dockID;
    }

    @Override
    public void setDockID(int dockID) {
        this.dockID = dockID;
    }

    @Override
    public void resetDockID() {
        // Set to -1 first, so getDockID passes -1 to the lookup below; with no docking manager the
        // ID stays -1.
        dockID = -1;
        if (dockingManager == null) {
            return;
        }
        dockID = a.getInstance(dockingManager).getID(getDockID());
    }

    /**
     * Checks if this Window is undecorated.
     *
     * @return <code>true</code> if this Window is undecorated; <code>false</code> otherwise.
     */
    public boolean isUndecorated() {
        // Reports false in every case, whatever undecorated argument was passed to the
        // constructor.
        return false;
    }

    protected class CloseFloatingDockableFrameAction extends AbstractAction {
        @SuppressWarnings("ConstantConditions")
        public CloseFloatingDockableFrameAction() {
            // The label comes from the docking manager's resource strings, or from the
            // default-locale resource bundle when there is no manager.
            super(getDockingManager() != null ?
                    getDockingManager().getResourceString("DockableFrameTitlePane.closeText") :
                    e.getResourceBundle(Locale.getDefault()).getString("DockableFrameTitlePane.closeText"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Follows the same hide path as closing the window or pressing Alt+F4.
            doHideFloatingFrame();
        }
    }

    @Override
    public void updateTitle() {
    }

    @Override
    public void setResizable(boolean resizable) {
        // True makes every corner resizable; false makes none of them resizable.
        getResizable().setResizableCorners(resizable ? Resizable.ALL : Resizable.NONE);
    }

    @Override
    protected void beginResizing() {
        // The undo step is recorded before the superclass starts resizing, so it comes before any
        // size change.
        getDockingManager().addUndo(getDockingManager().getResourceString("Undo.resizing"));
        super.beginResizing();
    }

}
