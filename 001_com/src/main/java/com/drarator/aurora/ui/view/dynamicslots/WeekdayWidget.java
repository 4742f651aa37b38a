/*
 * Enumeration editor fixed to the "days" constraint that rejects typed entries and reports its
 * value with abbreviated weekday names expanded to full ones.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class WeekdayWidget extends EnumerationWidget {
    
    public WeekdayWidget() {
        setConstraint("days");
        setManualEntryAccepted(false);
    }
    
    protected void setConstraint(String constraint) {
        super.setConstraint("days");    // Always use the "days" constraint, whatever constraint is passed in
    }
    
    public Object getValue() throws Exception {
        String value = (String) super.getValue();
        value = getLongWeekdayName(value);
        return value;
    }
    
    /**
     * Both "Thurs" and "Thur" are recognised. Any other text is returned unchanged, including full
     * names, other spellings and null, so "Tues" becomes "Tuesday" but "Tue" stays "Tue".
     */
    public static String getLongWeekdayName(String name) {
        if ("Mon".equals(name)) {name = "Monday";}
        else if ("Tues".equals(name)) {name = "Tuesday";}
        else if ("Wed".equals(name)) {name = "Wednesday";}
        else if ("Thurs".equals(name)) {name = "Thursday";}
        else if ("Thur".equals(name)) {name = "Thursday";}
        else if ("Fri".equals(name)) {name = "Friday";}
        else if ("Sat".equals(name)) {name = "Saturday";}
        else if ("Sun".equals(name)) {name = "Sunday";}

        else if ("*".equals(name)) {name = "";}   // wildcards map to an empty name
        else if ("**".equals(name)) {name = "";}
        
        return name;
    }


}
