/*
 * Lays out global property components in a center panel, with a small arrow button on the right
 * that opens a popup listing them. addGlobalProperty puts a property in the list and the panel,
 * adds a popup entry for it, then initializes it with the shared data model. removeGlobalProperty
 * takes it out of the list and the panel and calls terminate. Each popup entry shows or hides its
 * property's component.
 */
package com.drarator.aurora.ui.view.globaldisplay;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class GlobalPropertyDisplay extends JPanel
{
    private static final long serialVersionUID = 3275641994726168409L;
    
    protected List<I_GlobalProperty> _propertyList = new ArrayList<I_GlobalProperty>();
    protected SchedulingGuiDataModel _dataModel;
    protected JPanel _propertyPanel;
    protected JPopupMenu _filterPopup;
    protected JButton _filterButton;
    
    public GlobalPropertyDisplay(SchedulingGuiDataModel dataModel)
    {
        super();
        _dataModel = dataModel;
        initGui();
    }
    
    protected void initGui()
    {
        _propertyPanel = new JPanel();
        _filterPopup = new JPopupMenu();
        // Fixed at 24 by 18 pixels so the arrow button stays small beside the properties.
        _filterButton = new JButton(GuiUtil.POINTED_DOWN_ARROW);
        _filterButton.setPreferredSize(new Dimension(24, 18));
        _filterButton.setToolTipText("Display Global Properties");
        _filterButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Opens the popup at offset 0,0, the button's top-left corner.
                _filterPopup.show(_filterButton, 0, 0);
            }
        });
        this.setLayout(new BorderLayout());
        this.add(_propertyPanel, BorderLayout.CENTER);
        this.add(_filterButton, BorderLayout.EAST);
    }
    
    public void addGlobalProperty(I_GlobalProperty property)
    {
        _propertyList.add(property);
        _propertyPanel.add(property.getDisplayComponent());
        _filterPopup.add(new TogglePropertyAction(property));
        // Initialization comes last, after the component, list entry and popup entry exist.
        property.initialize(_dataModel);
    }
    
    public void removeGlobalProperty(I_GlobalProperty property)
    {
        _propertyList.remove(property);
        _propertyPanel.remove(property.getDisplayComponent());
        property.terminate();
    }
    
    /**
     * A popup entry titled with the property's name. It keeps its own visible flag, seeded from
     * the component's visibility when the entry is built. Each trigger flips the flag, applies it
     * to the component and refreshes the icon, so the pin icon marks properties currently shown.
     */
    protected class TogglePropertyAction extends AbstractAction
    {
        private static final long serialVersionUID = -1928604158834083484L;
        protected I_GlobalProperty _property;
        protected boolean _visible;
        
        public TogglePropertyAction(I_GlobalProperty property)
        {
            super(property.getPropertyName());
            _property = property;
            _visible = property.getDisplayComponent().isVisible();
            updateIcon();
        }
        
        /**
         * The pin icon is set only while visible and cleared otherwise; both descriptions repeat
         * the property name.
         */
        protected void updateIcon()
        {
            if (_visible)
                putValue(SMALL_ICON, GuiUtil.PIN_ICON);
            else
                putValue(SMALL_ICON, null);
            putValue(SHORT_DESCRIPTION, _property.getPropertyName());
            putValue(LONG_DESCRIPTION, _property.getPropertyName());
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            _visible = !_visible;
            _property.getDisplayComponent().setVisible(_visible);
            updateIcon();
        }
    }
    
}
