/*
 * Runs key-statistics comparisons in response to dispatcher messages and posts the results back as
 * a ShowKeyStatisticsComparisonResults message. The constructor subscribes two handlers: one
 * records which converted file name an original file name was delivered under, and the other
 * starts a run for a list of sources. runComparison puts the current model first, then for each
 * source chooses how to load it (database, converted file, snapshot or none), gathers
 * KeyModelStatistics through an importer and stores them under that source. A file source can only
 * be loaded after the file-mapping message for its path has arrived.
 */
package com.drarator.boeing.analysis.comparison.summary;

import com.google.common.collect.Lists;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyStatisticsComparisonManager {

	public static final String RUN_COMPARISON = "RunKeyStatisticsComparison";
	public static final String COMPARISON_SOURCE_PARAM = "comparison sources";

	public static final String QUEUE_COMPARISON_SOURCE = "QueueFileComparisonSourceMsg";
	public static final String FILENAME_PARAM = FileManager.FILENAME_PARAM;
	public static final String ORIGINAL_NAME_PARAM = "original filename";

	protected DomainModel _primaryModel;

	protected Dispatcher _dispatcher;

	/**
	 * Maps original file paths to the paths the files were delivered under; FileTransferMessenger
	 * fills it, and runComparison reads it when loading a file source.
	 */
	protected Map<String, String> _filenameConvMap = new HashMap();

	public KeyStatisticsComparisonManager(DomainModel primaryModel, Dispatcher dispatcher) {
		_primaryModel = primaryModel;
		_dispatcher = dispatcher;

		dispatcher.subscribe(new Messenger(), RUN_COMPARISON);
		dispatcher.subscribe(new FileTransferMessenger(), QUEUE_COMPARISON_SOURCE);
	}

	public void runComparison(List<KeyStatisticsComparison.ComparisonSource> sources) {
		// The list is copied so the insert below leaves the caller's list unchanged, and the
		// current model always ends up first in the ordered sources.
		sources = Lists.newArrayList(sources);
		sources.add(0, new KeyStatisticsComparison.CurrModelComparisonSource());
		System.out.println("Running statistics comparison on " + sources);

		KeyStatisticsComparison comparisonResults = new KeyStatisticsComparison();
		comparisonResults.setOrderedSources(sources);

		for (KeyStatisticsComparison.ComparisonSource source : sources) {
			// A fresh importer for each source keeps a model loaded for one source out of the
			// next, because its secondary-model flag starts false.
			KeyStatisticsImporter analysisHelper = new KeyStatisticsImporter(_primaryModel, _dispatcher);

			boolean loadModel = false;
			SecondaryDomainModelManager.DomainLoadMethod loadMethod = null;
			if (KeyStatisticsComparison.SourceType.DB.equals(source.getSourceType())) {
				loadMethod = new SecondaryDomainModelManager.DbDomainLoadMethod();
				ModelInfo modelInfo = ((KeyStatisticsComparison.DbComparisonSource) source).getModelInfo();
				// Selects the model on the shared database interface before loading, and nothing
				// here restores the previous setting afterwards.
				CoreFacade.getDatabaseInterface().setCurrentModelId(modelInfo.getModelId());
				loadModel = true;
			} else if (KeyStatisticsComparison.SourceType.FILE.equals(source.getSourceType())) {
				KeyStatisticsComparison.FileComparisonSource fileSource = (KeyStatisticsComparison.FileComparisonSource) source;
				String origFilepath = fileSource.getFilePath();

				// The model is read from the converted path recorded for this file, not from the
				// original path, with the "sca" argument.
				String loadFilepath = _filenameConvMap.get(origFilepath);
				System.out.println(origFilepath + "->" + loadFilepath);

				loadMethod = new SecondaryDomainModelManager.FileDomainLoadMethod(loadFilepath, "sca");

				loadModel = true;
			} else if (KeyStatisticsComparison.SourceType.SNAPSHOT.equals(source.getSourceType())) {
				// Snapshot sources use a snapshot-specific importer and skip loadModelContent, so
				// that importer's analyzeModelStatistics gathers the figures.
				SnapshotKeyStatisticsImporter snapshotAanalysisHelper = new SnapshotKeyStatisticsImporter(_primaryModel, _dispatcher);
				snapshotAanalysisHelper.setTargetSnapshot(((KeyStatisticsComparison.SnapshotComparisonSource) source).getSnapshotName());
				analysisHelper = snapshotAanalysisHelper;

				loadModel = false;
			} else if (source instanceof KeyStatisticsComparison.CurrModelComparisonSource) {
				loadModel = false;
			}

			if (loadModel && loadMethod != null) {
				analysisHelper.loadModelContent(loadMethod);
			}
			KeyModelStatistics statistics = analysisHelper.analyzeModelStatistics();
			comparisonResults.setStatistics(source, statistics);
		}

		// Every source is processed before anything is sent, so a single message carries the whole
		// comparison.
		AuroraMessage resultsMsg = new AuroraMessage("ShowKeyStatisticsComparisonResults");
		resultsMsg.setField("results", comparisonResults);
		_dispatcher.acceptMsg(resultsMsg);
	}

	protected class Messenger implements Subscriber {

		public Messenger() {}

		public boolean receiveMsg(AuroraMessage msg) {
			// Expects a list of ComparisonSource under COMPARISON_SOURCE_PARAM; the unchecked cast
			// leaves any wrong element type to surface inside runComparison.
			List<KeyStatisticsComparison.ComparisonSource> sources =
					(List) msg.getField(COMPARISON_SOURCE_PARAM);
			runComparison(sources);
			return true;
		}
	}

	protected class FileTransferMessenger implements Subscriber {

		public FileTransferMessenger() {}

		public boolean receiveMsg(AuroraMessage msg) {
			String originalFilename = (String) msg.getField(ORIGINAL_NAME_PARAM);
			String convertedFilename = (String) msg.getField(FILENAME_PARAM);
			_filenameConvMap.put(originalFilename, convertedFilename);
			return true;
		}
	}
}
