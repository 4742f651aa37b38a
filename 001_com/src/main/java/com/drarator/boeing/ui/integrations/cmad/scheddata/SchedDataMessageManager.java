/*
 * Subscriber that drives baseline schedule-data import. An INIT message makes it build, place,
 * size and show a SchedDataImportDialog. The dialog's Import action then calls setSelections and
 * then performImport, which sends the PERFORM message with the chosen stations, their line numbers
 * and the program. performImport reads _selections, so setSelections must come first.
 */
package com.drarator.boeing.ui.integrations.cmad.scheddata;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class SchedDataMessageManager implements Subscriber
{
	protected GuiMessageHandler _dispatcher;
	protected Map<Integer, Boolean> _selections;
	
	public static final String INIT_SCHED_DATA_IMPORT = "InitSchedDataImportMsg";
	public static final String PERFORM_SCHED_DATA_IMPORT = "PerformSchedDataImportMsg";
	public static final String SELECTED_CS_PARAM = "control stations";
	public static final String SELECTED_LN_PARAM = "line numbers";
	public static final String PROGRAM_PARAM = "program";
	
	public static final String COMPLETE_SCHED_DATA_IMPORT = "CompleteSchedDataImportMsg";
	
	public SchedDataMessageManager(GuiMessageHandler dispatcher)
		{
		_dispatcher = dispatcher;
		// Each instance registers itself for the INIT message as soon as it is created.
		subscribe();
		}
	
	protected void subscribe()
		{
		_dispatcher.subscribeToMessage(INIT_SCHED_DATA_IMPORT, this);
		}
	
	protected void setSelections(Map<Integer, Boolean> selections)
		{
		_selections = selections;
		}
	
	protected void performImport(String program, Map<String, Integer> csLnMap)
		{
		List<String> targetControlStations = new LinkedList<String>();
		List<Integer> targetLineNumbers = new LinkedList<Integer>();
		// HashMap order is unspecified, but both lists grow together, so index i in each refers to
		// the same station. For example, selections {12:true, 15:false} and line map {"12":4} give
		// stations ["12"] and lines [4].
		for (Integer cs : _selections.keySet())
			{
			Boolean selected = _selections.get(cs);
			if (selected)
				{
				targetControlStations.add(cs.toString());
				// The lookup uses the number's decimal string; if no entry matches, a null is
				// added as that station's line number.
				Integer csLine = csLnMap.get(cs.toString());
				targetLineNumbers.add(csLine);
				}
			}
		System.out.println("Importing baseline dates for "+targetControlStations);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(SELECTED_CS_PARAM, targetControlStations);
		params.put(SELECTED_LN_PARAM, targetLineNumbers);
		params.put(PROGRAM_PARAM, program);
		sendMessage(new AuroraMessage(PERFORM_SCHED_DATA_IMPORT, params));
		}
	
	public void sendMessage(AuroraMessage msg)
		{
		_dispatcher.sendMessage(msg);
		}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg)
		{
		// Any message delivered here opens a new dialog without reading the message; only the INIT
		// message is subscribed.
		SchedDataImportDialog importDialog = new SchedDataImportDialog(this);
		
		JFrame mainWindow = GuiFacade.getMainWindow();
		// Places the dialog a small fixed offset from the main window's top-left corner.
		importDialog.setLocation(mainWindow.getX()+10, mainWindow.getY()+38);
		Point maxXY = GuiUtil.getSubWindowMax();
		Point loc = importDialog.getLocation();
		// Shrinks width and height so the dialog's far corner stays within
		// GuiUtil.getSubWindowMax. For example, at x=110 with a maximum x of 900, a
		// 1000-pixel-wide dialog is cut to 790.
		importDialog.setSize(new Dimension(Math.min(importDialog.getWidth(), maxXY.x - loc.x), Math.min(importDialog.getHeight(), maxXY.y - loc.y)));
	    
		importDialog.setVisible(true);
		
		return true;
		}

}
