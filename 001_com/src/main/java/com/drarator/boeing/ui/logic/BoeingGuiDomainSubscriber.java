/*
 * Connects domain messages to the scheduling GUI by creating, in the constructor, one anonymous
 * DomainSubscriber per message name with the shared message handler. Most handlers pull typed
 * fields from the message and either update the data model or fill and show a singleton report
 * dialog. The buffer incursion handlers choose the per-flow or the single-chain dialog from
 * _multiFlowCCPM, which setConfigInfo sets from configuration. The two tree-message overrides add
 * this program's long-running operations to the base lists that disable and re-enable the tree.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.GuiDomainSubscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.compression.TaskCompressionInfo;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.ui.view.compression.CompressedScheduleDialog;
import com.drarator.boeing.ui.view.preferences.MilestoneBufferSettings;
import com.drarator.boeing.ui.view.reports.BufferConsumptionReportDialog;
import com.drarator.boeing.ui.view.reports.BufferReportDialog;
import com.drarator.boeing.ui.view.reports.FeedingBufferReportDialog;
import com.drarator.boeing.ui.view.reports.JobsBehindReportDialog;
import com.drarator.boeing.ui.view.reports.PerFlowBufferReportDialog;
import com.drarator.boeing.ui.view.reports.PerFlowPriorityReportDialog;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class BoeingGuiDomainSubscriber extends GuiDomainSubscriber
{
	public BoeingGuiDomainSubscriber(final SchedulingGuiDataModel dataModel,
			final GuiMessageHandler messageHandler)
	{
		super(dataModel, messageHandler);
		//capacity plan data
		new DomainSubscriber("DomainInsertDeltaCapacityRoutine", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// Delta capacity routines go through the same data-model calls as other routines;
				// the trailing string labels which plan kind is being created.
				_dataModel.createCapacityRoutine((Identifier)msg.getField("uniqueName"), 
						(PropertyMap)msg.getField("attributes"), "delta capacity plan");
				return true;
			}
		};
		new DomainSubscriber("DomainRemoveDeltaCapacityRoutine", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				_dataModel.removeCapacityRoutine((Identifier)msg.getField("name"), 
						"delta capacity plan");
				return false;
			}
		};
		//compression messages
		new DomainSubscriber("CompressionMessage", messageHandler)
		{
			// Kept across messages so that a later UpdateInfo message can refresh the dialog
			// opened by the last ShowCompressedScheduleDialog message.
			CompressedScheduleDialog _dlg;
			
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				final String msgName = msg.getMsgName();
				@SuppressWarnings("unchecked")
				final List<TaskCompressionInfo> tasks = 
					(List<TaskCompressionInfo>)msg.getField("tasks");
				// Each show message builds a new dialog and replaces the held one; an UpdateInfo
				// message that arrives before any show message finds _dlg null and is ignored.
				if ("ShowCompressedScheduleDialog".equals(msgName))
				{
					_dlg = new CompressedScheduleDialog();
					_dlg.display(tasks);
				}
				else if (_dlg != null && "UpdateInfo".equals(msgName))
					_dlg.updateInfo(tasks);
				return true;
			}
		};
		//incursion messages
		new DomainSubscriber("ClearBufferIncursionData", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// The flag is read when the message arrives, not when the subscriber is built, so
				// a later setConfigInfo call still takes effect here.
				if (_multiFlowCCPM)
				{
					PerFlowBufferReportDialog dlg = PerFlowBufferReportDialog.getInstance();
					dlg.clearData();
				}
				return true;
			}
		};
		new DomainSubscriber("SendBufferIncursionData", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// With no GUI the message is accepted but no dialog singleton is touched.
				if (!GuiFacade.hasGui()) return true;
				@SuppressWarnings("unchecked")
				List<BufferReportDialog.BufferIncursionReportInfo> data =
						(List<BufferReportDialog.BufferIncursionReportInfo>)msg.getField("data");
				// An empty list leaves the data already in the dialog unchanged instead of
				// clearing it.
				if (!data.isEmpty())
				{
					Double remain = (Double)msg.getField("remain");
					if (_multiFlowCCPM)
					{
						// In multi-flow mode data and remaining critical chain are stored per flow
						// identifier, so each flow's message updates only its own entry.
						Identifier flow = (Identifier)msg.getField("flow");
						PerFlowBufferReportDialog dlg = PerFlowBufferReportDialog.getInstance();
						dlg.setData(flow, data);
						dlg.setRemainingCriticalChain(flow, remain);
					}
					else
					{
						BufferReportDialog dlg = BufferReportDialog.getInstance();
						dlg.setData(data);
						dlg.setRemainingCriticalChain(remain);
					}
				}
				return true;
			}
		};
		new DomainSubscriber("ShowBufferIncursionReport", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				if (!GuiFacade.hasGui()) return true;
				// A failure field replaces the report: the user sees the warning text and no
				// report dialog opens.
				if (msg.hasField("FailureMessage"))
				{
					final String message = (String)msg.getField("FailureMessage");
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, 
							"Buffer Incursion Report Error", JOptionPane.WARNING_MESSAGE);
				}
				else if (_multiFlowCCPM)
				{
					PerFlowBufferReportDialog dlg = PerFlowBufferReportDialog.getInstance();
					dlg.display();
				}
				else
				{
					BufferReportDialog dlg = BufferReportDialog.getInstance();
					dlg.display();
				}
				return true;
			}
		};
		//buffer progress 
		new DomainSubscriber("SendBufferProgressData", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				@SuppressWarnings("unchecked")
				List<FeedingBufferReportDialog.BufferProgressReportInfo> data =
						(List<FeedingBufferReportDialog.BufferProgressReportInfo>)msg.getField("data");
				// As with incursion data, an empty list leaves the dialog's current data as it is.
				if (!data.isEmpty())
				{
					FeedingBufferReportDialog dlg = FeedingBufferReportDialog.getInstance();
					dlg.setData(data);
				}
				return true;
			}
		};
		new DomainSubscriber("ShowBufferProgressReport", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				if (!GuiFacade.hasGui()) return true;
				if (msg.hasField("FailureMessage"))
				{
					final String message = (String)msg.getField("FailureMessage");
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, 
							"Buffer Progress Report Error", JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					FeedingBufferReportDialog dlg = FeedingBufferReportDialog.getInstance();
					dlg.display();
				}
				return true;
			}
		};
		
		new DomainSubscriber("ShowJobsBehindReport", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				@SuppressWarnings("unchecked")
				Vector<Vector<?>> data = (Vector<Vector<?>>)msg.getField("data");
				Boolean showWarningVal = (Boolean)msg.getField("showWarningOnClose");
				// A missing showWarningOnClose field counts as false, so a message without it
				// opens the report with no close warning.
				boolean showWarning = showWarningVal == null ? false : showWarningVal;
				String warningOnOpen = (String)msg.getField("warningOnOpen");
				JobsBehindReportDialog dlg = JobsBehindReportDialog.getInstance();
				dlg.setData(data);
				dlg.display(warningOnOpen, showWarning);
				return true;	
			}
		};
		
		//flow priority
		new DomainSubscriber("ShowPriorityReport", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				PerFlowPriorityReportDialog dlg = PerFlowPriorityReportDialog.getInstance();
				dlg.setData();
				// Display defaults to true: with no display field the dialog is shown, and with
				// display set to false only the data is refreshed.
				boolean displayDialog = !msg.isField("display") || (Boolean)msg.getField("display");
				if (displayDialog) dlg.display();
				return true;
			}
		};
		
		//flow consumption
		new DomainSubscriber("ShowConsumptionReport", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				BufferConsumptionReportDialog dlg = 
					BufferConsumptionReportDialog.getInstance();
				dlg.setData();
				dlg.display();
				return true;
			}
		};
		
		//milestone buffer
		new DomainSubscriber("ShowMilestoneBufferSettings", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				@SuppressWarnings("unchecked")
				Vector<CriticalChainActivity> criticalChainActivities = 
					(Vector<CriticalChainActivity>)msg.getField("criticalChainActivities");
				// The activity list goes straight to the static settings entry point, and no
				// data-model state is changed here.
				MilestoneBufferSettings.insertMilestoneBuffer(criticalChainActivities);
				return true;
			}
		};
		
		//snapshots
		new DomainSubscriber("UpdateSnapshotList", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				@SuppressWarnings("unchecked")
				List<SnapshotName> names = (List<SnapshotName>)msg.getField("snapshot names");
				_dataModel.setSnapshotNames(names);
				return true;
			}
		};
		//compound edits
		new DomainSubscriber("InsertBuffers", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// InsertBuffers and DoneInsertingBuffers mark the start and end of one compound
				// edit on the shared hub.
				GuiFacade.getCompoundEditMessagingHub().compoundEditStarting(msg);
				return true;
			}
		};
		new DomainSubscriber("DoneInsertingBuffers", messageHandler)
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				GuiFacade.getCompoundEditMessagingHub().compoundEditCompleted(msg);
				return true;
			}
		};
		
		//limitations
		if (RoleManager.getInstance().isAuroraViewer())
		{
			new DomainSubscriber("ImportFromMSProjectFileComplete", messageHandler)
			{
				@Override
				public boolean receiveMsg(AuroraMessage msg)
				{
					AuroraViewerLimiter.maybeShowActivityLimit(GuiFacade.getMainWindow());
					return true;
				}
			};
		}
	}

	@Override
	protected String[] getTreeDisablingMessages()
	{
		// The base messages are kept and these are appended; most are start messages whose
		// completion counterpart is in getTreeEnablingMessages, such as RunJobsBehindAnalysis and
		// RunJobsBehindAnalysisComplete.
		return AuroraUtil.extendArray(super.getTreeDisablingMessages(), new String[]
        {
				"StartCmadInfoExtraction",
				"DoneResourceCheck",
				"CmpImport_FromGui_CreateSelectedElements",
				"GuiReplyUnmatchedElements",
				"StartMultishipMultiplication",
				"StartMultishipClearMsg",
				"StartMassJobRemoval",
				"RunJobsBehindAnalysis",
				"Baseline_Sched_Msg",
				"CreateStableSched",
				"MonteCarloMultirunStartMsg",
				"SensitivityAnalysisMultirunStartMsg",
				"RunFlowAnalysisMultilineMultirunMsg",
				"RateReadinessMultiLineMultirunMsg",
				"CompressionIterationStarting",
				"TriggerCompositeBuildMsg"
        });
	}

	@Override
	protected String[] getTreeEnablingMessages()
	{
		// Completion messages appended to the base list; each is expected to follow a disabling
		// message so the tree becomes usable again.
		return AuroraUtil.extendArray(super.getTreeEnablingMessages(),
				new String[]
		        {
						"DoneDestroyingExistingComplexProps",
						"CompleteCmadInfoExtraction",
						"CmpImport_CreationComplete",
						"DomainReplyMergeFromDB",
						"CompleteMultishipMultiplication",
						"CompleteMultishipClearMsg",
						"CompleteMassJobRemoval",
						"RunJobsBehindAnalysisComplete",
						"DoneSettingBaseline_Msg",
						"MonteCarloMultirunEndMsg",
						"SensitivityAnalysisMultirunEndMsg",
						"RunFlowAnalysisMultilineMultirunEndMsg",
						"RunRateReadinessMultiLineMultirunEndMsg",
						"CompressionIterationEnding",
						"CompleteCompositeBuildMsg"
		        }
		);
	}

	@Override
	public void setConfigInfo(ConfigObject config)
	{
		super.setConfigInfo(config);
		// A null config leaves the flag as it was, and a missing parameter becomes false through
		// Boolean.TRUE.equals.
		if (config != null)
			_multiFlowCCPM = Boolean.TRUE.equals(config.getBooleanParam("MultiFlowCCPM"));
	}

	/**
	 * False until configuration says otherwise, which selects the single-chain buffer report
	 * dialogs.
	 */
	protected boolean _multiFlowCCPM = false;
}
