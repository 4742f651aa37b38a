package com.drarator.boeing.ui.view.workassignments;

import java.awt.Component;

//---------------------------------------------------------------------

public interface I_WorkAssignmentEditor
{
	//---------------------------------------------------------------------

	public void showDialog( Component parent );
}
