package com.syvoto.yfiles.A.D;

/**
 * Classifies the BPMN node type codes that the BPMN type handler stores for the layouter under
 * "com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY": 1 event, 2 gateway, 3
 * activity, 7 start event, 8 sub-process, 9 end event, 10 annotation, 11 other artifact, 12 pool,
 * 0 unknown.
 */
public class D_2
{
	/**
	 * Only the codes these checks use get names; gateway, annotation, artifact and pool codes fall
	 * through to false.
	 */
	private static final int EVENT = 1;
	private static final int ACTIVITY = 3;
	private static final int START_EVENT = 7;
	private static final int SUB_PROCESS = 8;
	private static final int END_EVENT = 9;

	private D_2()
	{
	}

	/**
	 * Checks whether the code denotes an activity, i.e. a task or a sub-process.
	 */
	public static boolean ā(final int type)
	{
		// Code 8 passes here, so a sub-process counts as an activity.
		return type == ACTIVITY || type == SUB_PROCESS;
	}

	/**
	 * Checks whether the code denotes an event of any kind.
	 */
	public static boolean Ą(final int type)
	{
		// Gateways (2) are not events.
		return type == EVENT || type == START_EVENT || type == END_EVENT;
	}
}
