/*
 * Collects per-source statistics for one comparison run: an ordered list fixes the display order
 * of the sources, while a map links each source to its KeyModelStatistics. Each source records
 * where a model comes from: a saved snapshot, a database model, a file or the current model. The
 * subclasses that carry an origin rename the source from that origin when it is assigned.
 * ComparisonSource overrides neither equals nor hashCode, so the map matches sources by identity,
 * and callers must pass the same instances they used in setStatistics.
 */
package com.drarator.boeing.analysis.comparison.summary;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.model.elements.SnapshotName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyStatisticsComparison implements Serializable {

	protected List<ComparisonSource> _orderedSources = new ArrayList();

	protected Map<ComparisonSource, KeyModelStatistics> _comparison = new HashMap();

	public KeyStatisticsComparison() {}

	public List<ComparisonSource> getOrderedSources() {
		return _orderedSources;
	}

	public void setOrderedSources(List<ComparisonSource> orderedSources) {
		_orderedSources = orderedSources;
	}

	public Map<ComparisonSource, KeyModelStatistics> getComparison() {
		return _comparison;
	}

	public void setComparison(Map<ComparisonSource, KeyModelStatistics> comparison) {
		_comparison = comparison;
	}

	public KeyModelStatistics getStatistics(ComparisonSource source) {
		return _comparison.get(source);
	}

	public void setStatistics(ComparisonSource source, KeyModelStatistics statistics) {
		_comparison.put(source, statistics);
	}

	/**
	 * toString gives the lower-case label rather than the constant name, e.g. DB prints as
	 * database.
	 */
	public enum SourceType {
		SNAPSHOT("snapshot"), DB("database"), FILE("file");

		private final String text;

		private SourceType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return this.text;
		}
	}

	/**
	 * Defines a source that can be compared to another
	 */
	public static class ComparisonSource implements Serializable {

		/**
		 * Shared by all instances, and each construction takes the next value, so default names
		 * run source 0, source 1 and so on, even for subclasses that overwrite the name
		 * afterwards.
		 */
		static int SOURCE_ID_COUNTER = 0;

		SourceType _sourceType;

		String _name = "source " + SOURCE_ID_COUNTER++;

		public SourceType getSourceType() {
			return _sourceType;
		}

		public void setSourceType(SourceType sourceType) {
			_sourceType = sourceType;
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

	}

	public static class CurrModelComparisonSource extends ComparisonSource {

		public CurrModelComparisonSource() {
			// No source type is set, so getSourceType returns null and the comparison manager has
			// to recognise this source by its class.
			_name = "Current";
		}
	}

	public static class FileComparisonSource extends ComparisonSource {

		String _filePath;

		public FileComparisonSource() {
			this.setSourceType(SourceType.FILE);
		}

		public String getFilePath() {
			return _filePath;
		}

		public void setFilePath(String filePath) {
			_filePath = filePath;

			// Only the last path segment becomes the name, e.g. dir/plan.sca gives the name
			// plan.sca.
			File file = new File(filePath);
			setName(file.getName());
		}

	}

	public static class DbComparisonSource extends ComparisonSource {

		ModelInfo _modelInfo;

		public DbComparisonSource() {
			this.setSourceType(SourceType.DB);
		}

		public ModelInfo getModelInfo() {
			return _modelInfo;
		}

		public void setModelInfo(ModelInfo modelInfo) {
			_modelInfo = modelInfo;

			// The name is read from the argument at once, so passing null throws here instead of
			// failing later.
			setName(_modelInfo.getName());
		}
	}

	public static class SnapshotComparisonSource extends ComparisonSource {

		SnapshotName _snapshotName;

		public SnapshotComparisonSource() {
			this.setSourceType(SourceType.SNAPSHOT);
		}

		public SnapshotName getSnapshotName() {
			return _snapshotName;
		}

		public void setSnapshotName(SnapshotName snapshotName) {
			_snapshotName = snapshotName;

			setName(_snapshotName.getName());
		}
	}
}
