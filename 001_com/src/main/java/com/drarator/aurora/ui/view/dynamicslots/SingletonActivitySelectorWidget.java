/*
 * Holds a single activity Identifier, shown by name in a label. An edit button opens an activity
 * selection dialog, and a clear button sets the value to null. One MyWidgetControl handles both
 * buttons and the label's popup menu. setContext supplies the data model and owning element the
 * dialog is opened with, and setConstraint decides whether the dialog is told to offer flow
 * activities. Names are looked up through GuiFacade's global data model.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class SingletonActivitySelectorWidget extends EditorWidget {

    private final JLabel _nameDisplay;
    private final JButton _editBtn;
    private final JButton _clearBtn;
    protected Identifier _id;
    protected GuiModelElementWrapper _element = null;
    private boolean _flowActivities = false;
    protected SchedulingGuiDataModel _dataModel;

    /**
     * One listener for all controls: mouse events on the label open the element's popup menu, and
     * action events come from the two buttons.
     */
    private class MyWidgetControl extends MouseAdapter implements ActionListener {

        private final NavigableElementHelper _navElHelper = new NavigableElementHelper();

        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it.
            if (e.isPopupTrigger()) {
                maybeShowPopupMenu(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopupMenu(e);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == _editBtn) {
                queryUserForActivity();
            } else {
                // The previous id is kept in _oldValue before clearing, then the change is
                // reported and the label emptied.
                _oldValue = _id;
                _id = null;
                tryValueChanged();
                updateText();
            }
        }

        private void maybeShowPopupMenu(MouseEvent e) {

            // No popup is shown while nothing is selected.
            if (_id == null)
                return;

            GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(_id);
            _navElHelper.setElement(el);
            Point pt = e.getPoint();
            // The menu opens at the click point within the label.
            _navElHelper.getPopupMenu().show(_nameDisplay, pt.x, pt.y);
        }

    }



    public SingletonActivitySelectorWidget() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.gray,1));
        _nameDisplay = new JLabel();
        _nameDisplay.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.gray));
        add(_nameDisplay);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        _editBtn = new JButton(PlotGuiUtil.EDIT_ICON);
        _clearBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
        toolBar.add(_editBtn);
        toolBar.add(_clearBtn);
        add(toolBar, BorderLayout.EAST);

        MyWidgetControl control = new MyWidgetControl();
        _nameDisplay.addMouseListener(control);
        _editBtn.addActionListener(control);
        _clearBtn.addActionListener(control);
    }

    @Override
    public void setValue(Object value) {
        // A value loaded from outside is also recorded as _oldValue, and nothing is reported.
        _id = (Identifier) value;
        _oldValue = _id;
        updateText();
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _nameDisplay;
    }

    @Override
    public Object getValue() throws Exception {
        return _id;
    }

    @Override
    public void setEditable(boolean editable) {
        _editBtn.setEnabled(editable);
        _clearBtn.setEnabled(editable);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public void setContext(Object context) {
        if (context instanceof ElContext) {
            _dataModel = ((ElContext)context).getDataModel();
            _element = ((ElContext)context).getElement();
        }
    }

    @Override
    public void setConstraint(String constraint) {
        // Only the exact string FlowActivities turns the flag on; any other value, null included,
        // turns it off.
        _flowActivities = "FlowActivities".equals(constraint);
    }

    private void updateText() {
        if (_id != null) {
            // The id has to resolve to an element in the global model, whose toString is shown.
            String text = GuiFacade.getGuiDataModel().getElement(_id).toString();
            _nameDisplay.setText(text);
        } else {
            _nameDisplay.setText(null);
        }
    }

    protected void queryUserForActivity() {
        // _oldValue is updated even when the dialog is cancelled, which leaves it equal to the
        // unchanged _id.
        _oldValue = _id;
        ActivitySelectionManager asm = new ActivitySelectionManager();
        boolean singleSelection = true;
        // Get the current value of the element
        List<GuiModelElementWrapper> initialSelection = getInitialSelection();
        List<GuiModelElementWrapper> elements = asm.showSelectionDialog(_element, _flowActivities,
                _dataModel, singleSelection,
                initialSelection);
        // A null or empty result, as from a cancelled dialog, keeps the value; otherwise only the
        // first element counts and its unique name becomes the new id.
        if (elements != null && !elements.isEmpty()) {
            _id = elements.get(0).getUniqueName();
            tryValueChanged();
            updateText();
        }

    }

    private List<GuiModelElementWrapper> getInitialSelection() {

        // The dialog is preselected with the current element, or given null when there is none.
        if (_id != null) {
            List<GuiModelElementWrapper> elements = new ArrayList<>();
            elements.add(GuiFacade.getGuiDataModel().getElement(_id));
            return elements;
        } else
            return null;
    }
}
