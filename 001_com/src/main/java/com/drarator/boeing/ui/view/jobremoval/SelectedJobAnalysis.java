/*
 * Base for an analysis in which the user selects activities in a dialog built on the CMP import
 * dialog. showSelectedActAnalyzer gives every instance activity a temporary import property set to
 * true and lays the dialog's PERT plot out like the top active PERT tab. It then shows the dialog
 * and calls the subclass's finalize action or the cancel action. Teardown follows in either case,
 * removing the import property from all activities and deleting any constraints the assessment
 * still lists as created.
 */
package com.drarator.boeing.ui.view.jobremoval;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportDialog;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportProperties;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessmentData;
import com.drarator.boeing.ui.integrations.cmpimport.ProspectiveContentSpecialColumnDefinitions;
import com.drarator.boeing.ui.integrations.cmpimport.ProspectiveContentTabularModel;
import com.drarator.boeing.ui.integrations.cmpimport.ProspectiveContentTabularView;

import java.awt.geom.Point2D;
import java.util.Collection;

public abstract class SelectedJobAnalysis implements CmpImportProperties {
	protected final SchedulingGuiDataModel _dataModel;

	public SelectedJobAnalysis(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
	}

	public void showSelectedActAnalyzer() {
		setUpModel();
		PertPlotPlugin parent = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PertPlotPlugin.class, false, true);
		CmpImportDialog dialog = buildAnalysisDialog(getExplanatoryText());
		configurePertPlot(parent, dialog.getPertPlugin());
		dialog.showDialog();
		// isDoImport is read after showDialog returns. Teardown follows whichever branch runs, so
		// subclasses must use the import flags and created constraints inside their action.
		if (dialog.isDoImport()) {
			takeFinalizeAction(dialog);
		} else {
			takeCancelAction(dialog);
		}
		tearDownModel(dialog.getConstraintAssessmentData());
	}

	/**
	 * Null by default and passed unchanged to the dialog. Subclasses override it along with the
	 * selection column name and category used by AnalysisSelectionDialog.
	 */
	protected String getExplanatoryText() {
		return null;
	}

	protected CmpImportDialog buildAnalysisDialog(String explanation) {
		return new AnalysisSelectionDialog(_dataModel, explanation);
	}

	protected String getSelectionPropertyName() {
		return "select";
	}

	protected String getSelectionPropertyCategory() {
		return "Analysis";
	}

	protected abstract void takeFinalizeAction(CmpImportDialog dialog);

	/**
	 * Cancelling leaves the model to the teardown, which deletes every constraint still listed as
	 * created.
	 */
	protected void takeCancelAction(CmpImportDialog dialog) {
		// default to nothing
	}

	/**
	 * With no parent tab, the child keeps its own layout. Otherwise entities are matched by unique
	 * name, and for each location qualifier of the matching parent entity the position is copied.
	 * The parent's current flows are then set on the child.
	 */
	private void configurePertPlot(PertPlotPlugin parent, PertPlotPlugin child) {
		PertPlotLogic childLogic = child.getPlotLogic();
		if (parent != null) {
			PertPlotLogic parentLogic = parent.getPlotLogic();
			Collection<PlotEntity> entities = childLogic.getEntities();
			for (PlotEntity childEntity : entities) {
				PertPlotEntity childPertEntity = (PertPlotEntity) childEntity;
				PertPlotEntity parentPertEntity = parentLogic.lookupEntity(childPertEntity.getUniqueName());
				if (parentPertEntity != null) {
					for (Object locationQualifier : parentPertEntity.getLocationQualifiers()) {
						Point2D location = parentPertEntity.getLocation(locationQualifier);
						childPertEntity.setPosition(locationQualifier, location.getX(), location.getY());
						PolylineTable table = parentPertEntity.getPolylineTable(locationQualifier, false);
						// Only non-empty parent tables are carried over, as a new PolylineTable,
						// so an empty one leaves the child's own table in place.
						if (!table.isEmpty()) {
							childPertEntity.putPolylineTable(locationQualifier, new PolylineTable(table));
						}
					}
				}
			}
			childLogic.setCurrentFlows(parentLogic.getCurrentFlows());
		}
	}
	

	private void setUpModel() {
		addImportParams();
	}
	
	private void tearDownModel(ConstraintAssessmentData constraintAssessmentData) {
		removeImportParams(constraintAssessmentData);
	}

	private void addImportParams() {
		for (Identifier activityId : _dataModel.getAllActivityIds()) {
			ActivityWrapper activity = _dataModel.getActivity(activityId);
			// Activities whose isInstance is null or false get no import property.
			if (Boolean.TRUE.equals(activity.isInstance())) {
				addImportParams(activity, true);
			}
		}
	}

	private void addImportParams(GuiModelElementWrapper act, boolean selForImportVal) {
		ElementProperty selectedProperty = new ElementProperty("import", "Boolean", false, selForImportVal);
		selectedProperty.setFlag(3, true);
		act.addProperty(selectedProperty);
	}

	/**
	 * Runs over all activities, not only instances, and expects assessment data for each id.
	 */
	private void removeImportParams(ConstraintAssessmentData constraintAssessmentData) {
		for (Identifier activityId : _dataModel.getAllActivityIds()) {
			ActivityWrapper activity = _dataModel.getActivity(activityId);
			ConstraintAssessmentData.ActivityData activityData = constraintAssessmentData.getActivityData(activityId);
			removeImportParams(activity, activityData);
		}
	}

	private void removeImportParams(GuiModelElementWrapper act, ConstraintAssessmentData.ActivityData activityData) {
		act.removeProperty("import");
		if (activityData._createdConstraints != null) {
			for (Identifier createdId : activityData._createdConstraints) {
				_dataModel.removeConstraint(createdId);
			}
		}
		// Nulling the list means a second teardown pass removes nothing more.
		activityData._createdConstraints = null;
	}
	
	/**
	 * The nested anonymous subclasses route the selected column's name and category to the outer
	 * analysis. For example, mass removal gives retain and Deletion Properties, and the defaults
	 * are select and Analysis.
	 */
	public class AnalysisSelectionDialog extends CmpImportDialog {
		public AnalysisSelectionDialog(SchedulingGuiDataModel dataModel, String explanationalText) {
			super(dataModel, explanationalText);
		}

		protected ProspectiveContentTabularView createTabularView(SchedulingGuiDataModel dataModel) {
			return new ProspectiveContentTabularView(dataModel) {
				protected TabularEditorModel createModel() {
					return new ProspectiveContentTabularModel(_dataModel, this, _defaultPrefsProvider) {
						protected TabularSpecialColumnDefinitions createCustomColumnDefiner() {
							return new ProspectiveContentSpecialColumnDefinitions(_dataModel, this) {
								protected String getSelectedColumnName() {
									return SelectedJobAnalysis.this.getSelectionPropertyName();
								}

								protected String getSelectedCategory() {
									return SelectedJobAnalysis.this.getSelectionPropertyCategory();
								}
							};
						}
					};
				}
			};
		}
	}
}
