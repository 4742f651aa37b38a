/*
 * Builds a panel that shows the first elements of one or more constraints above a downward arrow,
 * their second elements below it, and then a constraint viewer made by ConstraintViewerFactory.
 * init builds everything from _constraints, and reinit throws it away and rebuilds it whenever
 * that list or the constraints in it change. Temporal constraints get a flip button. Depending on
 * _sendUpdates, a flip either sends a "GuiFlipTemporalConstraint" message and rebuilds from the
 * constraint named in the reply, or swaps the elements locally and rebuilds. Clicking an element
 * name selects that element or opens its popup menu.
 */
package com.drarator.aurora.ui.view.constraints;

import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.model.rules.FlipTemporalConstraint;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with widgets allowing one to view/edit
 * the relation between constrained elements.
 */
@SuppressWarnings("rawtypes")
public class ConstraintViewEditPanel
    extends RoleManagedPanel
    implements Scrollable {

    private static final long serialVersionUID = -3127970429346186975L;

    private static final String ACTIVE_FLIP_BTN_TOOLTIP = "Reverse constraint such that the previous predecessor is now the successor and vice versa";
    private static final String INACTIVE_FLIP_BTN_TOOLTIP = "You cannot reverse this constraint type";

    /**
     * Enumeration describing different ways of flipping a temporal constraint.
     */
    protected enum FlipBehavior {
        /**
         * Only swaps first and second. The button always uses this value; the other one
         * additionally inverts relation, qualifier and offset in place, or sets "invert relation"
         * to true in the outgoing message.
         */
        SWAP_TASKS_ONLY,
        SWAP_TASKS_AND_INVERT_RELATION;
    }

    /**
     * Recreated on every init; both flip paths read from it (the constraint id and the
     * attribute/value list), so they rely on the latest viewer.
     */
    private ConstraintViewer _constraintViewer;
    /**
     * Replaced by the flip-reply callback with a one-element list; the rest of the code only
     * iterates it.
     */
    private List<ConstraintWrapper> _constraints;
    private final SchedulingGuiDataModel _dataModel;
    private JButton _flipBtn;
    /**
     * Selects the message-based flip over the in-place flip, and is also handed to the viewer.
     */
    private final boolean _sendUpdates;

    public ConstraintViewEditPanel(List<ConstraintWrapper> constraints, SchedulingGuiDataModel dataModel,
        UserAuthority.UserLevel minUserLevel, boolean sendUpdates) {
        super(minUserLevel);

        this._constraints = constraints;
        this._dataModel = dataModel;
        this._sendUpdates = sendUpdates;
        // init must run last because it reads _constraints, _dataModel and _sendUpdates.
        this.init();
    }

    /**
     * init always creates the button disabled, so callers must call this again after every reinit
     * to re-enable it.
     */
    public void setFlipButtonActive(boolean active) {
        if (active) {
            this._flipBtn.setEnabled(true);
            this._flipBtn.setToolTipText(ACTIVE_FLIP_BTN_TOOLTIP);
        }
        else {
            this._flipBtn.setEnabled(false);
            this._flipBtn.setToolTipText(INACTIVE_FLIP_BTN_TOOLTIP);
        }
    }

    public ConstraintViewEditPanel(ConstraintWrapper constraint, SchedulingGuiDataModel dataModel,
        UserAuthority.UserLevel minUserLevel, boolean sendUpdates) {
        // Arrays.asList gives a fixed-size list, which this panel only iterates or replaces.
        this(Arrays.asList(constraint), dataModel, minUserLevel, sendUpdates);
    }

    public void reinit() {
        // removeAll drops the old viewer and flip button before init creates new ones; revalidate
        // then lays out the fresh components.
        this.removeAll();
        this.init();
        this.revalidate();
        HighlightedDialog.makeChildrenMatch(this);
    }

    private void init() {
        this.setLayout(new BorderLayout());

        // HACK: without this list, I'd have to keep track of what items
        // showed up.
        final Set<Identifier> firstElList = Sets.newHashSet();
        final Set<Identifier> secondElList = Sets.newHashSet();
        boolean isTemporalConstraint = true;
        // The sets remove duplicates: three constraints A→B, A→C and A→D show A once on top and B,
        // C, D below.
        for (ConstraintWrapper constraint : this._constraints) {
            firstElList.add(constraint.getFirstElement());
            secondElList.add(constraint.getSecondElement());
            // &= keeps the flag true only if every constraint's type equals
            // "temporalConstraintType"; an empty list leaves it true.
            isTemporalConstraint &= "temporalConstraintType".equals(constraint.getConstraintType());
        }

        final JPanel firstPanel = this.constructElNameView(firstElList, _dataModel, true);
        final JPanel secondPanel = this.constructElNameView(secondElList, _dataModel, false);
        
        // Direction Indicator
        final JLabel dirIndicator = new JLabel(PlotGuiUtil.DOWN_ARROW_ICON);

        // Flip button
        this._flipBtn = null;
        // Starts disabled until setFlipButtonActive(true) is called; non-temporal panels get a
        // 20-pixel strut in its toolbar slot instead.
        if (isTemporalConstraint) {
            this._flipBtn = new JButton(GuiUtil.REPLACE_ICON);
            this._flipBtn.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ConstraintViewEditPanel.this.flipConstraints(FlipBehavior.SWAP_TASKS_ONLY);
                }
            });
            this._flipBtn.setToolTipText(ACTIVE_FLIP_BTN_TOOLTIP);
            this._flipBtn.setEnabled(false);
        }
        if (this._flipBtn != null) {
            // Goes through the override below, so the button is disabled whenever any constraint
            // is implicit.
            this.registerComponent(this._flipBtn);
        }

        // One centred column with no grid; each "wrap" starts a new row, stacking first names, the
        // arrow toolbar and second names.
        final JPanel northPanel = new JPanel(new MigLayout("insets 0, fill, nogrid", "[center]"));
        northPanel.add(firstPanel, "wrap");

        final JToolBar toolbar = new JToolBar();
        toolbar.add(Box.createHorizontalStrut(20));
        toolbar.add(dirIndicator);
        toolbar.add((this._flipBtn != null ? this._flipBtn : Box.createHorizontalStrut(20)));
        toolbar.setFloatable(false);

        northPanel.add(toolbar, "wrap");
        northPanel.add(secondPanel);
        this.add(northPanel, BorderLayout.NORTH);

        this._constraintViewer = ConstraintViewerFactory
            .CreateConstraintViewer(this, this._constraints, _dataModel, _minUserLevel, this._sendUpdates);
        // The viewer is initialised before registration, so the implicit check below applies to it
        // as built.
        this._constraintViewer.init();
        this.registerComponent(this._constraintViewer);

        // Without a constraint, BorderLayout places the viewer in the centre, below the name
        // block.
        this.add(this._constraintViewer);
    }

    @Override
    public void registerComponent(Component c) {
        super.registerComponent(c);

        // if any of the constraints are implicit, disable the component.
        boolean hasImplicit = false;
        // One implicit constraint disables every component registered here. Null entries are
        // skipped, and the "is implicit" property is read as a Boolean.
        for (ConstraintWrapper constraint : this._constraints) {
            if ((constraint != null) &&
                ((Boolean) constraint.getPropertyValue("is implicit"))) {
                hasImplicit = true;
            }
        }

        if (hasImplicit) {
            c.setEnabled(false);
        }

    }

    public ConstraintViewer getConstraintViewer() {
        return _constraintViewer;
    }

    private JPanel constructElNameView(final Set<Identifier> elementIdList, 
        final SchedulingGuiDataModel dataModel, boolean first) {

        final JPanel panel = new JPanel(new FlowLayout());
        for (Identifier elementId : elementIdList) {
            final GuiModelElementWrapper element = dataModel.getElement(elementId);
            // When building the second row, a null id is shown as the literal text "null"; in
            // every other case the wrapper's toString is shown.
            String elName = (!first && (elementId == null) ? "null" : element.toString());
            panel.add(constructElNameView(elName, element));
        }
        return panel;
    }
    
    protected Component constructElNameView(String elName, final GuiModelElementWrapper counterpart) {
        final JTextPane textPane = new JTextPane();
        final StyledDocument doc = textPane.getStyledDocument();

        // set the styling of the TextPane
        final MutableAttributeSet standard = new SimpleAttributeSet();
        StyleConstants.setAlignment(standard, StyleConstants.ALIGN_CENTER);
        StyleConstants.setFontFamily(standard,GuiUtil.DEFAULT_FONT.getFamily());
        StyleConstants.setFontSize(standard,14);
        StyleConstants.setBold(standard,true);
        // Paragraph attributes are set before the text, so the single paragraph is centred, bold
        // and 14 pt in the default font family.
        doc.setParagraphAttributes(0, 0, standard, true);

        // put the text in and style it all
        textPane.setText(elName);
        textPane.setEditable(false);
        // A null background makes the pane show its parent's background, so the name reads as a
        // label.
        textPane.setBackground(null);

        // add a way to select the element when clicked
        textPane.addMouseListener(new ElementDisplayMouseListener(textPane, counterpart));
        return textPane;
    }

    protected void flipConstraints(FlipBehavior flipBehavior) {
        // With updates on, the domain side performs the flip and the panel waits for the reply;
        // otherwise the wrappers are edited directly.
        if (this._sendUpdates) {
            this.sendFlipConstraintMsg(flipBehavior);
        }
        else {
            this.flipConstraintsInPlace(flipBehavior);
        }
    }

    private void sendFlipConstraintMsg(FlipBehavior behavior) {
        AuroraMessage flipMsg = new AuroraMessage("GuiFlipTemporalConstraint");
        // Only the viewer's constraint id is sent, however many constraints the panel holds.
        flipMsg.setField("id", this._constraintViewer.getConstraintId());
        flipMsg.setField("invert relation", (behavior == FlipBehavior.SWAP_TASKS_AND_INVERT_RELATION));

        PublishSubscriber pubsub = GuiFacade.getDispatcher().asPubSub();
        // Here's the callback where I do stuff when I get the message back.
        new MessageCallbackHelper(pubsub, "DomainTemporalConstraintFlipped", new Callback<AuroraMessage>() {
            @Override
            public void callback(AuroraMessage o) {
                Identifier newConstraintId = (Identifier) o.getField("id");
                // fetch the constraint.
                ConstraintWrapper constraint = ConstraintViewEditPanel.this._dataModel.getConstraint(newConstraintId);
                // After a message-based flip the panel shows just this one constraint, even if it
                // held several before.
                ConstraintViewEditPanel.this._constraints = Arrays.asList(constraint);
                ConstraintViewEditPanel.this.reinit();
            }
        })
        .sendMessage(flipMsg);
    }

    private void flipConstraintsInPlace(FlipBehavior flipBehavior) {

        // These values are read once from the viewer, so every constraint in the list is inverted
        // from the same relation, qualifier and offset.
        List<AttributeValue> avList = this._constraintViewer.getAVList();
        String relation = (String) AttributeValue.findValue(avList, "relation");
        String qualifier = (String) AttributeValue.findValue(avList, "qualifier");
        Double offset = (Double) AttributeValue.findValue(avList, "offset");
        for (ConstraintWrapper constraint : this._constraints) {

            Identifier firstId = constraint.getFirstElement();
            Identifier secondId = constraint.getSecondElement();

            // Swaps the endpoints: first=A, second=B becomes first=B, second=A.
            constraint.setPropertyValue("first", secondId);
            constraint.setPropertyValue("second", firstId);
            if (constraint instanceof TemporalConstraintWrapper) {
                TemporalConstraintWrapper tconstraint = (TemporalConstraintWrapper) constraint;
                // Inversion happens only for temporal wrappers and only with the inverting
                // behaviour; otherwise only the endpoints move.
                if (flipBehavior == FlipBehavior.SWAP_TASKS_AND_INVERT_RELATION) {
                    tconstraint.setPropertyValue("relation", FlipTemporalConstraint.invertRelation(relation));
                    tconstraint.setPropertyValue("qualifier", FlipTemporalConstraint.invertQualifier(qualifier));
                    tconstraint.setPropertyValue("offset", FlipTemporalConstraint.invertOffset(offset));
                }
            }
        }
        // Rebuilding redraws the swapped names and also recreates the flip button in its disabled
        // state.
        this.reinit();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
       // Tracking the viewport width keeps the panel from scrolling sideways; height is not
       // tracked, so a tall panel scrolls vertically.
       return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
       return false;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
       return this.getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
       // One pixel per unit scroll step and ten per block step, in both orientations.
       return 1;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
       return 10;
    }

    @SuppressWarnings("unused")
    protected class ElementDisplayMouseListener
        extends MouseAdapter {

        private final JTextPane _textPane;
        private final NavigableElementHelper _navHelper;

        public ElementDisplayMouseListener(JTextPane textPane, GuiModelElementWrapper element) {
            this._textPane = textPane;
            this._navHelper = new NavigableElementHelper(element);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // The popup trigger is checked on press, release and click, because platforms report
            // it on different events.
            if (e.isPopupTrigger()) {
                this._navHelper.getPopupMenu().show((Component)e.getSource(), e.getX(), e.getY());
            }
            else if (SwingUtilities.isLeftMouseButton(e)) {
                // A left click that is not a popup trigger selects the element through the helper.
                this._navHelper.selectElementBestAvailable((Component)e.getSource());
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            ((Component)e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            MutableAttributeSet standard = new SimpleAttributeSet();
            StyleConstants.setUnderline(standard, true);
            // Passing false merges the underline into the existing paragraph attributes, keeping
            // the centring, bold and font size.
            _textPane.setParagraphAttributes(standard, false);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            ((Component)e.getSource()).setCursor(Cursor.getDefaultCursor());
            MutableAttributeSet standard = new SimpleAttributeSet();
            StyleConstants.setUnderline(standard, false);
            // Clears only the underline added on entry; the other paragraph styling stays in
            // place.
            _textPane.setParagraphAttributes(standard, false);
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                this._navHelper.getPopupMenu().show((Component)e.getSource(), e.getX(), e.getY());
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                this._navHelper.getPopupMenu().show((Component)e.getSource(), e.getX(), e.getY());
            }
        }
    }



}
