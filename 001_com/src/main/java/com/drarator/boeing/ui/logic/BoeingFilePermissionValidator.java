/*
 * Decides whether saving a model may replace approved execution models already stored for the same
 * control station and line number pairs. isApprovedFileReplacementAcceptable gathers each such
 * stored model through the database interface and grades how far its position info overlaps the
 * new model's. A stored model that is the one being saved is marked for replacement. The rest go
 * to an overlap dialog unless auto-overwrite settles them. The gathered list stays readable
 * through its getter and is cleared at the start of each check. A second lookup keeps only the
 * first stored model per pair and backs two yes/no dialogs: one listing replaced schedules, one
 * warning of orphaned control stations.
 */
package com.drarator.boeing.ui.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.database.CsLnPos;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RegulatedApprovalFilePermissionValidator;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.database.merge.ModelOverlapInfo;
import com.drarator.boeing.database.merge.OverlapInfo;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.ui.view.menu.ModelOverlapDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingFilePermissionValidator extends RegulatedApprovalFilePermissionValidator {
	/**
	 * This class sets only REPLACE_OLD itself. It also reads REPLACE_OLD as a model's default
	 * response when deciding on auto-overwrite.
	 */
	public enum OverlapResponse {
		REPLACE_OLD,
		REPLACE_OLD_BY_CS_POS,
		MAKE_NEW_AUTH_PER_IP,
		LEAVE_OLD_AUTH_PER_IP,
		NO_OP;
	}
	
	
	private static final Logger LOGGER = LoggerFactory.getLogger(BoeingFilePermissionValidator.class);

	private static final Logger logger = LoggerFactory
			.getLogger(BoeingFilePermissionValidator.class);

	/**
	 * Holds the result of the latest replacement check. It is null before the first check, and
	 * stays null when gathering the models throws.
	 */
	private List<ModelOverlapInfo> _overlappingModelInfo;
	/**
	 * When true, stored models last saved by the current user whose default response is
	 * REPLACE_OLD are left out of the dialog.
	 */
	protected boolean _autoOverwriteTidyModels = false;

	public BoeingFilePermissionValidator(SchedulingGuiDataModel dataModel,
			DatabaseInterfaceDelegator dbInterface) {
		super(dataModel, dbInterface, false);
	}

	public boolean autoOverwriteTidyModels() {
		return _autoOverwriteTidyModels;
	}
	public void setAutoOverwriteTidyModels(boolean autoOverwriteTidyModels) {
		_autoOverwriteTidyModels = autoOverwriteTidyModels;
	}

	public List<ModelOverlapInfo> getOverlappingModelInfo() {
		return _overlappingModelInfo;
	}

	@Override
	protected boolean checkApprovedExecutionConflict(ModelInfo info) {
		return true;
	}

	@Override
	protected boolean isApprovedFileReplacementAcceptable(String filename,
			FileInfo newFileInfo) {
		// Only model files go through the overlap check; any other file info is accepted at once.
		if (!(newFileInfo instanceof ModelInfo)) {
			return true;
		}
		ModelInfo info = (ModelInfo) newFileInfo;

		System.out.println("Clearing overlapping model info");
		_overlappingModelInfo = null;
		boolean ok = true;
		try {
			_overlappingModelInfo = getAssociatedApprovedExecutionModels(info, true);
			
			// A matching model that is the model being saved is simply replaced. With
			// auto-overwrite on, models last saved by the current user whose default
			// response is to replace are not put to the user either.
			List<ModelOverlapInfo> modelsToQuery = new ArrayList<ModelOverlapInfo>(_overlappingModelInfo.size());
			for (ModelOverlapInfo model : _overlappingModelInfo) {
				if (model.getOtherModel().getModelId().equals(info.getModelId())) {
					model.setResponse(OverlapResponse.REPLACE_OLD);
				} else if (_autoOverwriteTidyModels && 
						GuiFacade.getUsername().equals(model.getOtherModel().getLastSavedBy()) &&
						OverlapResponse.REPLACE_OLD.equals(model.getDefaultResponse())) {
					// Such a model is neither shown in the dialog nor given a response here.
					System.out.println("Attempting automatic overwrite");
				} else {
					modelsToQuery.add(model);
				}
			}
			// The dialog opens only when at least one model needs a decision; otherwise ok stays
			// true. When it does open, its continueReplace result becomes the answer.
			if (modelsToQuery.size() > 0) {
				ModelOverlapDialog overlapDialog = new ModelOverlapDialog(modelsToQuery);
				overlapDialog.pack();
				GuiUtil.setCenteredLocation(overlapDialog);
				overlapDialog.setVisible(true);
				ok = overlapDialog.continueReplace();
			}
		}
		catch (Exception e) {
			// Any failure, whether in the database lookup or the dialog, refuses the replacement
			// instead of propagating.
			LOGGER.error("Unexpected exception", e);
			ok = false;
		}

		if (ok) {
			// Runs only after the overlap step approved, so a refusal there skips this second
			// confirmation.
			if (!confirmApprovedExecutionMissingControlStations(info)) {
				return false;
			}
		}

		return ok;
	}

	/**
	 * Lists each replaced control station and line number pair in an HTML message and asks yes or
	 * no. ok stays true when nothing would be replaced, and any exception counts as a refusal.
	 */
	private boolean confirmApprovedExecutionReplaceOld(ModelInfo info) {
		boolean ok = true;
		try {
			List<ControlStationLineNumberPacket> toReplace = getAssociatedApprovedExecutionModelsOld(
					info, true);
			if (!toReplace.isEmpty()) {
				StringBuilder msg = new StringBuilder();
				msg.append("<html>Saving will replace approved execution schedules:<br>");
				for (ControlStationLineNumberPacket packet : toReplace) {
					msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;");
					msg.append(packet.toString());
				}
				msg.append("<br><br>Continue with replace?</html>");

				int choice = JOptionPane.showConfirmDialog(
						GuiFacade.getMainWindow(), msg.toString(),
						"Confirm Replace", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// In Swing, OK_OPTION and YES_OPTION share the value 0, so choosing Yes counts as
				// consent.
				ok = (choice == JOptionPane.OK_OPTION);
			}
		}
		catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
			ok = false;
		}

		return ok;
	}

	private boolean confirmApprovedExecutionMissingControlStations(ModelInfo info) {
		return true;
	}

	/*
	 * Asks the user to confirm a replace that would leave control stations of
	 * the overwritten models orphaned.
	 */
	private boolean confirmApprovedExecutionMissingControlStationsOld(
			ModelInfo info) {
		// Starting at true means no dialog is shown, and the replace goes ahead, when nothing is
		// unmatched.
		boolean ok = true;
		try {
			List<ControlStationLineNumberPacket> toReplace = getAssociatedApprovedExecutionModelsOld(
					info, true);
			// This is all the csLineNumbers that are going to be overwritten
			Set<ControlStationLineNumberPacket> overwrittenList =
					new HashSet<ControlStationLineNumberPacket>();
			// Expands each replaced model into one packet per control station and line number pair
			// it holds. The set drops packets that compare equal.
			for (ControlStationLineNumberPacket packet:toReplace) {
			  Set<CsLn> cslns = packet._info.getControlStationLineNumbers().keySet();
				if (cslns != null) {
					for (CsLn csln:cslns) {
						overwrittenList.add(new ControlStationLineNumberPacket(packet._info, csln));
					}
				}
			}
			
			// This is the csLineNumbers that are going to be written if we go ahead with 
			// the overwrite
			Set<CsLn> overwrittingCslns = info.getControlStationLineNumbers().keySet();  
			List<ControlStationLineNumberPacket> unmatched =
					new ArrayList<ControlStationLineNumberPacket>();
			
			// A packet stays unmatched unless Objects.equal reports it equal to one of the pairs
			// the new model will write. A null pair set leaves every packet unmatched.
			for (ControlStationLineNumberPacket overwritten : overwrittenList) {
				boolean matched = false;
				if (overwrittingCslns != null) {
					for (CsLn overwrittingCsln:overwrittingCslns) {
						if (Objects.equal(overwritten, overwrittingCsln)) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					unmatched.add(overwritten);
				}
			}
			
			if (!unmatched.isEmpty()) {
				StringBuilder msg = new StringBuilder();
				msg.append("<html>Attempting to overwrite models that contain control stations<br>");
				msg.append("which are not represented in this model. This is not a well-supported <br>");
				msg.append("case and might be a mistake. Continuing will leave the following control<br>");
				msg.append("stations orphaned (changed to \"post-execution\" with no \"execution\"<br>");
				msg.append("control stations to replace them):<br>");
				for (ControlStationLineNumberPacket packet : unmatched) {
					msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;");
					msg.append(packet.toString());
				}
				msg.append("<br><br>Continue with replace?</html>");

				int choice = JOptionPane.showConfirmDialog(
						GuiFacade.getMainWindow(), msg.toString(),
						"Orphaning Control Stations", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				ok = (choice == JOptionPane.OK_OPTION);
			}
		}
		catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
			ok = false;
		}

		return ok;
	}
	
	/**
	 * Queries the database once per control station and line number pair of the new model, for
	 * models approved as execution, and skips null pairs with a warning. A model returned for
	 * several pairs is graded only the first time, judged by ModelInfo equality. Models with no
	 * overlap are dropped, so each entry is a distinct stored model with some overlap.
	 */
	private List<ModelOverlapInfo> getAssociatedApprovedExecutionModels(ModelInfo info,
			boolean includeSubject)
			throws Exception {
		System.out.println("Getting approved execution model info");
		Set<ModelInfo> matchSet = new HashSet<ModelInfo>();
		List<ModelOverlapInfo> overlappingModels = new ArrayList<ModelOverlapInfo>();
		Set<CsLn> cslns = info.getControlStationLineNumbers().keySet(); 
		for (CsLn csLn : cslns) {
			if(csLn == null) {
				logger.warn("Skipping null control station - line number pair");
				continue;
			}
			String controlStation = csLn.getControlStation();
			String lineNumber = VelocityGarroVik.safeConvert(csLn.getSecond());
			System.out.println("Getting models for " + controlStation + ", " + lineNumber);
			List<ModelInfo> potentialModels = _dbInterface.getAssociatedModels(
					controlStation, lineNumber, "approved",
					"execution");
			for (ModelInfo otherModel : potentialModels) {
				if (matchSet.contains(otherModel))
					continue;

				matchSet.add(otherModel);

				OverlapInfo overlap = evaluateOverlap(info, otherModel);
				if (OverlapInfo.OverlapType.NONE.equals(overlap.getOverlapType())) {
					continue;
				}
				System.out.println("Adding model " + otherModel + ", " + overlap);
				overlappingModels.add(new ModelOverlapInfo(otherModel, overlap));
			}
		}
		
		return overlappingModels;
	}
	
	/**
	 * Grades by the position entries the two models share, in this order. New {a,b,c} against old
	 * {a,b,c} is PERFECT_OVERLAP. Against old {b,c} it shares all of old, so
	 * NEW_COVERS_ALL_OF_OLD. New {a,b} against old {b,c} shares only {b}, so
	 * NEW_COVERS_SOME_OF_OLD. Nothing shared is NONE. Because the perfect test comes first, two
	 * empty sets grade as PERFECT_OVERLAP.
	 */
	private OverlapInfo evaluateOverlap(ModelInfo newModel, ModelInfo otherModel) {
		Set<CsLnPos> csLnInfoNew = newModel.getCsLnPosInfo();
		Set<CsLnPos> csLnInfoOld = otherModel.getCsLnPosInfo();
		
		// Copying the new model's set before retainAll leaves both models' own sets unchanged.
		Set<CsLnPos> intersection = new HashSet<CsLnPos>(csLnInfoNew);
		intersection.retainAll(csLnInfoOld);
		
		// OVerlap type can be NONE, PERFECT_OVERLAP, NEW_COVERS_SOME_OF_OLD,
		// NEW_COVERS_ALL_OF_OLD
		OverlapInfo.OverlapType type = null;
		
		if ((csLnInfoNew.size() == csLnInfoOld.size()) && (intersection.size() == csLnInfoNew.size())) {
			type = OverlapInfo.OverlapType.PERFECT_OVERLAP;
		} else if (intersection.size() == 0) {
			type = OverlapInfo.OverlapType.NONE;
		} else if (intersection.size() == csLnInfoOld.size()) {
			type = OverlapInfo.OverlapType.NEW_COVERS_ALL_OF_OLD;
		} else {
			type = OverlapInfo.OverlapType.NEW_COVERS_SOME_OF_OLD;
		}
		
		return new OverlapInfo(type, intersection);
	}

	/**
	 * Keeps only the first stored model per pair, so the same model can appear once for each pair
	 * it covers. When includeSubject is false, a pair is skipped if its first model has the id of
	 * the model being saved.
	 */
	private List<ControlStationLineNumberPacket> getAssociatedApprovedExecutionModelsOld(ModelInfo info,
			boolean includeSubject)
			throws Exception {
		Long infoId = info.getModelId();
		List<ControlStationLineNumberPacket> ret = new ArrayList<ControlStationLineNumberPacket>();
		Set<CsLn> cslns = info.getControlStationLineNumbers().keySet(); 
		for (CsLn csln : cslns) {
			String csString = csln.getControlStation();
			
			String lnString = null;
			Integer ln = csln.getSecond();
			// A null line number reaches the database lookup as a null string.
			if (ln != null) {
				lnString = ln.toString();
			}

			List<ModelInfo> models = _dbInterface.getAssociatedModels(
					csString, lnString, "approved",
					"execution");

			if (!models.isEmpty()) {
				// We currently have a model in the database with this control
				// station and line number, approved as execution.
				ModelInfo candidate = models.get(0);

				if (!includeSubject && infoId.equals(candidate.getModelId()))
					continue;

				ret.add(new ControlStationLineNumberPacket(candidate, csln));
			}
		}

		return ret;
	}
}
