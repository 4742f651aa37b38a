/*
 * Edits a CmadImportDefinition through editor widgets whose listeners write each changed value
 * into the definition by parameter name. The construct editor factories build integer, double,
 * text and enumeration widgets; the instance variants attach a DefinitionUpdateWidgetListener,
 * while the static ones take any listener. The program selector also reports each choice to the
 * ProgramChangeResponseMgr passed to the constructor and records it in the current file's
 * FileInfo. Available programs come from RoleManager, and the default prefers the open file's
 * program when the user may access it.
 */
package com.drarator.boeing.ui.integrations.cmad;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.EnumerationWidget;
import com.drarator.aurora.ui.view.dynamicslots.IntegerFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.TextFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel which allows for the editing of a CMAD import
 * definition.
 */
public class CmadImportDefinitionPanel extends JPanel
{
    /**
     * The field initializer has already made a plain definition; it is replaced here by
     * createImportDefinitions, so an override decides the definition type before any widget
     * listener writes to it.
     */
    public CmadImportDefinitionPanel(CmadImportMessageManager.ProgramChangeResponseMgr progUpdateMgr) 
    {
        _importDefinition = createImportDefinitions();
        _programChangeMgr = progUpdateMgr;
    }
    
    protected void finalizeConfiguration() 
    {
    }

    protected CmadImportDefinition createImportDefinitions()
    {
        return new CmadImportDefinition();
    }
    
    /**
     * Sets the import definitions to the indicated definition. Can be useful
     * if the parent dialog wants to load/save import definitions. Does force
     * a reload (or reset) of the panel's graphics and configurations to reflect the
     * new definitions.
     * 
     * @param importDefinition the new definition
     */
    public void setImportDefinitions(CmadImportDefinition importDefinition) 
    {
        // Listeners created earlier write to whatever _importDefinition holds when they fire, so
        // after this swap they update the new definition.
        _importDefinition = importDefinition;
        refreshGraphicsFromDefinition();
    }
    
    protected CmadImportDefinition getImportDefinitions()
    {
        return _importDefinition;
    }

    protected JPanel generateProgramWidget() 
    {
        // Options come joined with semicolons and manual entry is off, so only listed programs can
        // be chosen.
        EditorWidget program = constructEnumerationEditor("program", getProgramOptions(), false);
        ProgramUpdatedListener updateListener = new ProgramUpdatedListener();
        program.setValueChangeListener(updateListener);
        String defaultProgram = getDefaultProgram();
        // A program already held by the definition wins over the computed default; without one the
        // default may be null when no programs are accessible.
        if (getImportDefinitions().getProgram() != null)
            defaultProgram = getImportDefinitions().getProgram();
        System.out.println("Setting program to " + defaultProgram);
        program.setValue(defaultProgram);
        // Called directly so the definition, the change manager and FileInfo receive the starting
        // program without relying on setValue to fire the listener.
        updateListener.valueChanged(defaultProgram);
		// The widget is registered under "program" only when a map exists, so
		// verifySingleInput("program") can find it only then.
		if (_widgetMap != null)
			_widgetMap.put("program", program);
		JPanel huskedWidget = generateLabelledObject("Program/Model", program);
        return huskedWidget;
	}

	protected String getProgramOptions()
	{
		// Joins the accessible programs with semicolons and no trailing separator: ["A","B"] gives
		// "A;B", and a null list gives "".
		List<String> programOptions = RoleManager.getInstance().getAccessiblePrograms();
		if (programOptions == null)
		    return "";
		StringBuilder options = new StringBuilder();
		boolean first = true;
		Iterator<String> itr = programOptions.iterator();
		while (itr.hasNext())
		{
			if (!first)
				options.append(";");
			else 
				first = false;
			options.append(itr.next());
		}
		String allOptions = options.toString();
		System.out.println("Program Options: " + allOptions);
		return allOptions;
	}
	
    /**
     * Returns the file's program when it is non-null and accessible; otherwise null if no programs
     * are accessible, else the first one. Example: options [X, Y] with file program null gives X
     * and writes X into the file; file program Z gives X and leaves Z in place.
     */
    public static String getDefaultProgram() 
    {
        FileInfo info =  ((BoeingGuiDataModel) GuiFacade.getGuiDataModel()).getFileInfo();
		List programOptions = RoleManager.getInstance().getAccessiblePrograms();
		if (info != null) {
		    String program = info.getProgram();
		    if (program != null && programOptions != null && programOptions.contains(program))
		        return program;
		}
		if (programOptions == null || programOptions.size() == 0) 
		    return null;
		String defaultProgram = (String) programOptions.get(0);
		if (info != null) {
		    String program = info.getProgram();
		    // Only a missing program is filled in; a file whose program is set but not accessible
		    // keeps it.
		    if (program == null)
		        info.setProgram(defaultProgram);
		}
		return defaultProgram;
	}

    /**
	 * Verifies the input for a single widget
	 */
	protected boolean verifySingleInput(String widgetName) 
	{
	    // A name with no widget yields null here, the following getValue call throws, and the
	    // catch turns that into false, as it does for any exception from getValue; a null or empty
	    // value also fails.
	    EditorWidget widget = _widgetMap.get(widgetName);
	    try {
	        if (widget.getValue() == null || widget.getValue().equals(""))
	            return false;
	    } catch (Exception e) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Accepts everything; this is the check OkAction in the dialog consults before closing.
	 */
	public boolean verifyInput() {
        return true;
    }

    public void refreshGraphicsFromDefinition() 
    {
        // do Nothing - meant to be overridden
    }


    protected void initGraphics() 
    {
        // do nothing - meant to be overwritten
    }

    public EditorWidget constructIntegerEditor(String paramName, Integer defaultValue) 
    {
        return constructIntegerEditor(paramName, defaultValue, new DefinitionUpdateWidgetListener(paramName));
    }
    
    public static EditorWidget constructIntegerEditor(String paramName, Integer defaultValue, ValueChangeListener listener) 
    {
        // The listener is attached before the default value is set, the reverse of the double and
        // text editors.
        IntegerFieldWidget newWidget = new IntegerFieldWidget(4, false);
        newWidget.setValueChangeListener(listener);
        newWidget.setValue(defaultValue);
        return newWidget;
    }
    
    public static EditorWidget constructDoubleEditor(String paramName, Double defaultValue, ValueChangeListener listener)
    {
        DoubleFieldWidget newWidget = new DoubleFieldWidget(8, false);
        // Here the value is set before the listener is attached.
        newWidget.setValue(defaultValue);
        newWidget.setValueChangeListener(listener);
        return newWidget;
    }
    
    public static TextFieldWidget constructStringEditor(String paramName, String defaultValue, ValueChangeListener listener) 
    {
        TextFieldWidget newWidget = new TextFieldWidget();
        newWidget.setValue(defaultValue);
        newWidget.setValueChangeListener(listener);
        return newWidget;
    }
    
    public EditorWidget constructEnumerationEditor(String paramName, List<String> enumOptions, boolean acceptEdits)
    {
        return constructEnumerationEditor(paramName, enumOptions, acceptEdits, new DefinitionUpdateWidgetListener(paramName));
    }
    
    public static EditorWidget constructEnumerationEditor(String paramName, List<String> enumOptions, boolean acceptEdits, ValueChangeListener listener)
    {
        return constructEnumerationEditor(paramName, compileEnumConstraint(enumOptions), acceptEdits, listener);
    }
    
    public EditorWidget constructEnumerationEditor(String paramName, String enumOptions, boolean acceptEdits)
    {
        return constructEnumerationEditor(paramName, enumOptions, acceptEdits, new DefinitionUpdateWidgetListener(paramName));
    }
    
    public static EditorWidget constructEnumerationEditor(String paramName, String enumOptions, boolean acceptEdits, ValueChangeListener listener)
    {
        EnumerationWidget newWidget = new EnumerationWidget();
        newWidget.setManualEntryAccepted(acceptEdits);
        // Options are wrapped as Enumeration[...] for the widget's type; null options give
        // Enumeration[].
        TypeMultiplicity enumType = new TypeMultiplicity(String.format("Enumeration[%s]", enumOptions == null ? "" : enumOptions), false);
        newWidget.setType(enumType);
        // The value starts empty; callers such as generateProgramWidget set it afterward.
        newWidget.setValue(null);
        newWidget.setValueChangeListener(listener);
        return newWidget;
    }
    
    /**
     * Unlike getProgramOptions, the result always ends with a semicolon: ["A","B"] gives "A;B;",
     * an empty list gives ";" and null gives "".
     */
    public static String compileEnumConstraint(List<String> options) 
    {
        if (options == null)
            return "";
        String constraint = "";
        Iterator<String> itr = options.iterator();
        while (itr.hasNext()) 
        {
            if (constraint.length() > 0)
                constraint += ";";
            constraint += itr.next();   
        }
        constraint += ";";
        return constraint;
    }

    public static JPanel generateLabelledObject(String label, Component object) 
    {
        return generateLabelledObject(label, object, null);
    }
    
    /**
     * Label and component sit side by side in a default JPanel; the tooltip goes only on the
     * label.
     */
    public static JPanel generateLabelledObject(String label, Component object, String tooltip) 
    {
        JPanel subPanel = new JPanel();
        JLabel jlabel = new JLabel(label);
        if (tooltip != null)
            jlabel.setToolTipText(tooltip);
        subPanel.add(jlabel);
        subPanel.add(object);
        return subPanel;
    }

    public HashMap<String, EditorWidget> getWidgetMap() {
        return _widgetMap;
    }

    /**
     * Requires a non-null _widgetMap.
     */
    public void addWidgetToMap(String prop, EditorWidget widget) {
        _widgetMap.put(prop, widget);
    }

    public class DefinitionUpdateWidgetListener implements ValueChangeListener
    {
        String _definitionName;
        
        public DefinitionUpdateWidgetListener(String definitionName) 
        {
            _definitionName = definitionName;
        }

        /**
         * Forwards every value, null included, to the definition under the name given at
         * construction.
         */
        public void valueChanged(Object newValue) 
        {
            _importDefinition.updateDefinitionByName(_definitionName, newValue);
        }
    }
    
    public class StringToIntegerUpdateWidgetListener extends DefinitionUpdateWidgetListener
    {
        public StringToIntegerUpdateWidgetListener(String definitionName) {
            super(definitionName);
        }

        public void valueChanged(Object newValue) 
        {
            // Only strings are converted: "" becomes null and "42" becomes 42, while a non-numeric
            // string makes parseInt throw NumberFormatException; other values, such as an Integer,
            // pass through unchanged.
            if (newValue instanceof String)  
            {
                Object val = (newValue == null || "".equals(newValue)) ? null : Integer.parseInt((String) newValue);
                super.valueChanged(val);
            } else 
                super.valueChanged(newValue);
        }
    }

    protected class ProgramUpdatedListener extends DefinitionUpdateWidgetListener
    {
        public ProgramUpdatedListener() {
            super("program");
        }
        
        public void valueChanged(Object newValue) 
        {
            // The definition is updated first, then the change manager. "" is reported as null
            // without touching FileInfo; any other value, null included, is reported and written
            // to FileInfo, and it must be a String or the cast fails.
            super.valueChanged(newValue);
            if ("".equals(newValue))
                _programChangeMgr.notifyProgramChange(null);
            else {
                _programChangeMgr.notifyProgramChange((String) newValue);
                setProgramInFileInfo((String) newValue);
            }
        }
    }

    /**
     * Does nothing when the data model has no current FileInfo.
     */
    protected static void setProgramInFileInfo(String program) {
        FileInfo info = ((BoeingGuiDataModel) GuiFacade.getGuiDataModel()).getFileInfo();
        if (info != null)
            info.setProgram(program);
    }
    

    /**
     * Maps parameter names to their widgets for verifySingleInput and for callers of getWidgetMap.
     */
    protected HashMap<String, EditorWidget> _widgetMap;
    protected CmadImportDefinition _importDefinition = new CmadImportDefinition();
    protected CmadImportMessageManager.ProgramChangeResponseMgr _programChangeMgr;
}
