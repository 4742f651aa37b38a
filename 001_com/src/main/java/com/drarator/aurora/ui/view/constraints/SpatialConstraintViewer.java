/*
 * Edits a spatial constraint as one of three exclusive choices: distance, adjacent or same
 * location. A number field next to the distance choice is enabled only when distance is selected.
 * getEditPanel creates the radio buttons with this viewer as their item listener, then setButton
 * selects the stored choice while the _building flag is raised. After construction, each radio
 * change toggles the field and, when the field ends up disabled, forces an update. getAVList turns
 * the selection back into "spatialConstraintValue", plus "distanceValue" for distance.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SpatialConstraintWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.AttributeValue;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Viewer for spatial constraints.
 * 
 */
public class SpatialConstraintViewer extends ConstraintViewer implements ItemListener
{
    // -----------------------------------------------------------------------
    // Members.

    private static final long serialVersionUID = 7820892081584697544L;

    protected JRadioButton _distanceButton;
    protected JRadioButton _adjacentButton;
    protected JRadioButton _sameLocationButton;
    protected NumberField _scDistance;
    /**
     * True only while getEditPanel is building the panel; itemStateChanged reads it to hold back
     * updates.
     */
    boolean _building = false;

    // -----------------------------------------------------------------------
    /**
     * @param viewEditPanel ConstraintViewEditPanel.
     * @param constraint List(ConstraintWrapper).
     * @param dataModel SchedulingGuiDataModel.
     * @param minUserLevel UserLevel.
     * @param sendUpdates boolean.
     */
    public SpatialConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraint,
            SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
    {
        super(viewEditPanel, constraint, dataModel, minUserLevel, sendUpdates);
    }

    // -----------------------------------------------------------------------
    // Methods.

    /**
     * Add the edit components for this constraint to the panel.
     */
    @Override
    protected Component getEditPanel()
    {
        Box p = Box.createVerticalBox();
        // Raised before any button exists, because the setSelected calls in setButton fire
        // itemStateChanged.
        _building = true;
        ButtonGroup spatialGroup = new ButtonGroup();

        this._distanceButton = GuiUtil.createRadioButton("Distance", this);
        this.registerComponent(_distanceButton);
        spatialGroup.add(_distanceButton);
        JPanel distancePanel = new JPanel();
        distancePanel.add(_distanceButton);
        this._scDistance = new NumberField(4, false, false);
        this.registerComponent(_scDistance);
        // The field starts disabled; setButton enables it again only when the stored value is
        // "distance".
        RoleManager.getInstance().setConditionallyEnabled(_scDistance, false);
        this.registerFocusListener(_scDistance);
        distancePanel.add(_scDistance);
        p.add(distancePanel);

        this._adjacentButton = GuiUtil.createRadioButton("Adjacent", this);
        this.registerComponent(_adjacentButton);
        spatialGroup.add(_adjacentButton);
        p.add(_adjacentButton);

        this._sameLocationButton = GuiUtil.createRadioButton("Same Location", this);
        this.registerComponent(_sameLocationButton);
        spatialGroup.add(_sameLocationButton);
        p.add(_sameLocationButton);

        // Must run before _building is cleared, so that selecting the stored button sends no
        // update.
        setButton();
        _building = false;

        return p;
    }

    /**
     * Event listener for the radioButtons. Enables/Disables the NumberField
     * based on what radioButton is selected and sends an update when the
     * distance field is not in use.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {

        // Only the distance choice enables the field; adjacent and same location both disable it.
        if (_adjacentButton.isSelected())
            RoleManager.getInstance().setConditionallyEnabled(_scDistance, false);
        else if (_distanceButton.isSelected())
            RoleManager.getInstance().setConditionallyEnabled(_scDistance, true);
        else if (_sameLocationButton.isSelected())
            RoleManager.getInstance().setConditionallyEnabled(_scDistance, false);

        _scDistance.repaint();

        // Don't send updates while the panel is being built. When the distance
        // field is enabled, its registered focus listener sends the update.
        if (!_building && !_scDistance.isEnabled())
            forceSendUpdate();

    }

    /**
     * @return List(AttributeValue)
     */
    @Override
    public List<AttributeValue> getAVList()
    {
        List<AttributeValue> list = super.getAVList();
        // Returns null if no button is selected, in which case the attribute carries a null value.
        String scValue = getSpatialConstraintFromButton();
        AttributeValue scAv = new AttributeValue("spatialConstraintValue", scValue);
        list.add(scAv);
        // The distance is only reported for the distance choice. An empty field yields 0.0; for
        // example, getNumber returns null, so distanceDouble is 0.
        if ("distance".equals(scValue))
        {
            Number distNumber = _scDistance.getNumber();
            Double distanceDouble = new Double(distNumber != null ? distNumber.doubleValue() : 0);
            AttributeValue distanceAv = new AttributeValue("distanceValue", distanceDouble);
            list.add(distanceAv);
        }
        return list;
    }

    /**
     * Sets the radioButton for the corresponding spatialConstraintValue
     * 
     */
    private void setButton()
    {
        SpatialConstraintWrapper constraint = (SpatialConstraintWrapper) _firstConstraint;
        String value = constraint.getSpatialConstraintValue();

        // The field is disabled first so that only the distance branch turns it back on.
        RoleManager.getInstance().setConditionallyEnabled(_scDistance, false);
        if ("adjacent".equals(value))
            _adjacentButton.setSelected(true);
        else if ("distance".equals(value))
        {
            _distanceButton.setSelected(true);
            RoleManager.getInstance().setConditionallyEnabled(_scDistance, true);
            _scDistance.setNumber(constraint.getDistance());
        } else
            _sameLocationButton.setSelected(true);
    }

    /**
     * Gets the value from the radioButtons.
     * 
     * @return String.
     */
    private String getSpatialConstraintFromButton()
    {
        // These strings must match those that setButton compares against. "same location" is not
        // compared there and is only reached through the else branch.
        if (_adjacentButton.isSelected())
            return "adjacent";
        if (_distanceButton.isSelected())
            return "distance";
        if (_sameLocationButton.isSelected())
            return "same location";
        return null;
    }
}
