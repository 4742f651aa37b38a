/*
 * Shows a named date in a label and refreshes it whenever a subscribed message arrives. initialize
 * keeps the data model and subscribes to the file manager's load-complete and new-complete
 * messages, and terminate removes those same two subscriptions. On each message, shouldUpdate
 * decides whether to react; the subclass's updateDate then sets _date and _validDate, and
 * updateDisplay renders them. updateDate must run first, because updateDisplay reads the flag and
 * date it sets.
 */
package com.drarator.aurora.ui.view.globaldisplay;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class DateProperty implements I_GlobalProperty, Subscriber
{
    protected JLabel _label = new JLabel();
    protected Date _date;
    /**
     * Starts false, so the label stays blank until a first update finds a date.
     */
    protected boolean _validDate = false;
    protected SchedulingGuiDataModel _dataModel;
    
    @Override
    public void initialize(SchedulingGuiDataModel dataModel)
    {
        _dataModel = dataModel;
        GuiFacade.getDispatcher().subscribeToMessage(FileManager.COMPLETE_LOAD, this);
        GuiFacade.getDispatcher().subscribeToMessage(FileManager.COMPLETE_NEW, this);
    }
    
    @Override
    public void terminate()
    {
        GuiFacade.getDispatcher().unsubscribeToMessage(this, FileManager.COMPLETE_LOAD);
        GuiFacade.getDispatcher().unsubscribeToMessage(this, FileManager.COMPLETE_NEW);
    }
    
    @Override
    public JComponent getDisplayComponent()
    {
        return _label;
    }
    
    protected void updateDisplay()
    {
        if (_validDate)
        {
            _label.setText(getPropertyName() + ": " + new ShaiCalendar(_date).standardFormat());
            // A shown date gets a 10-pixel left gap; a blank label gets an empty border so it
            // takes no space.
            _label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        }
        else
        {
            _label.setText("");
            _label.setBorder(BorderFactory.createEmptyBorder());
        }
        _label.validate();
    }
    
    protected abstract void updateDate();
    
    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        if (shouldUpdate(msg))
        {
            updateDate();
            updateDisplay();
        }
        return true;
    }
    
    /**
     * The default reacts to every message; subclasses narrow this.
     */
    protected boolean shouldUpdate(AuroraMessage msg)
    {
        return true;
    }
    
}
