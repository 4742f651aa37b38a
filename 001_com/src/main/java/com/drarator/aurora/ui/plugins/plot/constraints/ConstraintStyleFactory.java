/*
 * Turns a constraint's description into a colour and a list of strokes for drawing its link in the
 * scheduling plot. createConstraintStyle reads the grayscale and flag-assignment properties from
 * the current plot definition, then picks a base colour from the active flag, the relation or the
 * constraint type. It lightens or desaturates that colour on request and attaches strokes chosen
 * from the type, relation, qualifier and the active, preference and bridging flags. The strokes
 * are static instances built once and shared by every style. ConstraintInfo and its subclasses
 * carry these inputs and also produce readable text for them.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ConstraintStyleFactory {
	/**
	 * Supplies colours by relation name, and for same-resource constraints by type name.
	 */
	private final ConstraintDisplayConfiguration constraintConfiguration;
	/**
	 * Asked for the plot definition on every call, so property changes affect the next style
	 * built.
	 */
	private final SchedulingPlotDisplayLogic _displayLogic;

	public ConstraintStyleFactory(ConstraintDisplayConfiguration constraintConfiguration, SchedulingPlotDisplayLogic displayLogic) {
		this.constraintConfiguration = constraintConfiguration;
		_displayLogic = displayLogic;
	}

	public ConstraintStyle createConstraintStyle(ConstraintInfo cInfo) {
		// With no active flag, flag-assignment mode gives black here.
		return createConstraintStyle(cInfo, false, false, false, null);
	}
	
	public ConstraintStyle createConstraintStyle(ConstraintInfo cInfo, boolean shouldHighlight, boolean shouldDeemphasize, boolean shouldDesaturate, String activeFlag) {
		PlotDefinition plotDefinition = _displayLogic.getPlotDefinition();
		
		
		// Unboxed directly, so this property has to be present in the plot definition.
		boolean grayscaleMode = (Boolean) plotDefinition.getProperty("grayscale mode");
		
		// determine base color
		//------------------------------------------
		Color color = determineBaseColor(plotDefinition, cInfo, grayscaleMode, activeFlag);
		
		// adjust color if needed
		//------------------------------------------
		color = adjustColor(color, shouldDeemphasize, shouldDesaturate);
		
		
		// create style object
		//------------------------------------------
		ConstraintStyle cStyle = new ConstraintStyle(color);
		
		
		// determine strokes
		//------------------------------------------
		List<Stroke> strokeList = determineStrokes(cInfo, grayscaleMode, shouldHighlight);
		
		
		// store stroke(s) with style object
		for (Stroke stroke : strokeList) {
			// Strokes keep the order chosen, and ConstraintStyleLabel paints them in that order,
			// so later strokes draw over earlier ones.
			cStyle._strokes.add(stroke);
		}
		
		return cStyle;
	}

	/**
	 * Checks run in priority order: grayscale mode beats flag mode, which beats any type-based
	 * colour.
	 */
	private Color determineBaseColor(PlotDefinition plotDefinition, ConstraintInfo cInfo, boolean grayscaleMode, String activeFlag) {
		if (grayscaleMode) {
			return Color.gray;
		}
		
		// Unlike grayscale mode, this property may be absent, and null counts as off.
		Boolean bool = (Boolean) plotDefinition.getProperty("flag assignment mode");
		if (bool != null) {
			boolean flagAssignmentMode = bool.booleanValue();
			if (flagAssignmentMode) {
                if (activeFlag != null) {
                    // Only the names "constraint flag 1" to "constraint flag 5" have colours in
                    // FlaggedConstraintInfo's map.
                    Color flagColor = FlaggedConstraintInfo.getColorForFlag(activeFlag);
                    return flagColor;
                }
                else {
                    // In flag mode, a constraint with no active flag is black whatever its type.
                    return Color.black;
                }
            }
		}
		
		if ("temporalConstraintType".equals(cInfo._type)) {
			// The cast relies on _type having been set by the TemporalConstraintInfo constructor.
			TemporalConstraintInfo tcInfo = (TemporalConstraintInfo)cInfo;
			String relation = tcInfo.relation;
			return constraintConfiguration.getColorForRelation(relation);
		}
		else if ("otherConstraintType".equals(cInfo._type)) {
			DummyConstraintInfo dInfo = (DummyConstraintInfo)cInfo;
			String relation = dInfo.relation;
			return constraintConfiguration.getColorForRelation(relation);
		}
		else if ("sameResourceConstraintType".equals(cInfo._type)){
			// Looked up by the type name itself; when the configuration has no entry, the code
			// falls through to the fixed same-resource colour.
			Color srColor = constraintConfiguration.getColorForRelation(cInfo._type);
			if (srColor != null){
				return srColor;
			}
		}
		
		// Reached for other types, a null type, or a same-resource type with no configured colour.
		return this.getColorBasedOnType(cInfo._type);
	}
	private Color adjustColor(Color color, boolean shouldDeemphasize, boolean shouldDesaturate) {
		if (shouldDeemphasize) {
			// Raises each channel to at least 0x40 (64), so black (0,0,0) becomes (64,64,64) and
			// red (255,0,0) becomes (255,64,64); channels already above 64 keep their value.
			color = new Color(Math.max(color.getRed(), 0x40), Math.max(color.getGreen(), 0x40),
					Math.max(color.getBlue(), 0x40));
		}
		if (shouldDesaturate) {
			// Runs after the floor, so a faded colour can also be desaturated.
			color = PlotElement.desaturate(color);
		}
		
		return color;
	}

	/**
	 * Selects the strokes used to draw a constraint; subclasses may override this.
	 */
	protected List<Stroke> determineStrokes(ConstraintInfo cInfo, boolean grayscaleMode, boolean shouldHighlight) {
            
            // In grayscale mode a null type gives DOTTED, which returns one dotted stroke and
            // skips the active, preference and bridging rules below.
            StrokeType strokeType = determineStrokeType(cInfo, grayscaleMode);
            if (strokeType == StrokeType.DOTTED)
            {
                Stroke stroke;
                if (shouldHighlight) {
                    stroke = DOTTED_HIGHLIGHTED_STROKE;
                }
                else {
                    stroke = DOTTED_STROKE;
                }
                // Arrays.asList gives a fixed-size list; createConstraintStyle only iterates it.
                return Arrays.asList(stroke);
            }

            List<Stroke> strokes = new ArrayList<Stroke>();


		// Each branch adds one stroke, except an active preference, which adds two: a dash stroke
		// and a dot stroke over the same line.
		if (strokeType == StrokeType.DEFAULT)
		{
			if (cInfo._isActive)
			{
				if (!cInfo._isPreference)
				{
					strokes.add(shouldHighlight ? DEFAULT_HIGHLIGHT_STROKE : DEFAULT_STROKE);
					
				}
				else
				{
					strokes.addAll(shouldHighlight ? DASHES_AND_DOTS_HIGHLIGHTED_STROKES : DASHES_AND_DOTS_STROKES);
				}
			}
			else
			{
				strokes.add(shouldHighlight ? FINE_DASHED_HIGHLIGHTED_STROKE : FINE_DASHED_STROKE);
			}
		}
		else
		{
			if (cInfo._isActive)
			{
				if (!cInfo._isPreference)
				{
					strokes.add(shouldHighlight ? DOUBLE_LINE_HIGHLIGHTED_STROKE : DOUBLE_LINE_STROKE);
				}
				else
				{
					strokes.add(shouldHighlight ? DOUBLE_DASH_HIGHLIGHTED_STROKE : DOUBLE_DASH_STROKE);
				}
			}
			else
			{
				strokes.add(shouldHighlight ? FINE_DOUBLE_DASH_HIGHLIGHTED_STROKE : FINE_DOUBLE_DASH_STROKE);
			}
		}
		
		// Bridging adds larger dots on top; e.g. an active, highlighted, bridging temporal "FS"
		// constraint with qualifier "EQ" gets DOUBLE_LINE_HIGHLIGHTED_STROKE and then
		// LARGER_DOTS_HIGHLIGHTED_STROKE.
		if (cInfo._isBridging)
		{
			strokes.add(shouldHighlight ? LARGER_DOTS_HIGHLIGHTED_STROKE : LARGER_DOTS_STROKE);
		}
		return strokes;
	}

    /**
     * Fixed colours per type from ConstraintProperties; a null or unlisted type gives black.
     */
    private Color getColorBasedOnType(String cType) {
        if("capacityChangeConstraintType".equals(cType)){
            return ConstraintProperties.CapacityChangeConstraintProperties.COLOR;
        }
        else if ("sameResourceConstraintType".equals(cType)){
            return ConstraintProperties.SameResourceConstraintProperties.COLOR;
        }
        else if ("spatialConstraintType".equals(cType)){
            return ConstraintProperties.SpatialConstraintProperties.COLOR;
        }
        else {
            return Color.black;
        }
    }

	private static BasicStroke dashedStroke(float weight) {
		// Pattern 11 on, 4 off, 2 on, 4 off: a long dash followed by a short one.
		return dashedStroke(weight, new float[] { 11, 4, 2, 4 });
	}

	private static List<Stroke> dashesAndDotsStrokes(float dashWeight, float dotWeight) {
		// Both patterns repeat every 23 units. Starting the dot pattern 8 units into its cycle
		// puts its first dot 14 units along, inside the dash pattern's gap from 9 to 23, so dashes
		// and dots alternate.
		Stroke dash = dashedStroke(dashWeight, new float[] { 9, 14 });
		Stroke dot = dottedStroke(dotWeight, new float[] { 1, 22 }, 8);

		return Lists.newArrayList(dash, dot);
	}

	private static BasicStroke lightDashedStroke(float weight) {
		// Pattern 6 on, 4 off, 3 on, 4 off: shorter dashes than dashedStroke.
		return dashedStroke(weight, new float[] { 6, 4, 3, 4 });
	}

	private static BasicStroke dashedStroke(float weight, float[] pattern) {
		// Butt caps keep each dash exactly as long as its pattern entry.
		return new BasicStroke(weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, pattern, 0.0f);
	}

	private static BasicStroke dottedStroke(float weight) {
		return dottedStroke(weight, new float[] { 1, 8 });
	}

	private static BasicStroke dottedStroke(float weight, float[] pattern) {
		return dottedStroke(weight, pattern, 0);
	}

	private static BasicStroke dottedStroke(float weight, float[] pattern, float dash_phase) {
		// Round caps turn each 1-unit dash into a dot roughly as wide as the stroke.
		return new BasicStroke(weight, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 1.0f, pattern, dash_phase);
	}

	/**
	 * Built once when the class loads and shared by every style created.
	 */
	public static final Stroke DEFAULT_STROKE = new BasicStroke(1.0f);
	static final Stroke DEFAULT_HIGHLIGHT_STROKE = new BasicStroke(2.0f);
	public static final List<Stroke> DASHES_AND_DOTS_STROKES = dashesAndDotsStrokes(1.0f, 2.0f);
	public static final Stroke FINE_DASHED_STROKE = lightDashedStroke(1.0f);

	private static final List<Stroke> DASHES_AND_DOTS_HIGHLIGHTED_STROKES = dashesAndDotsStrokes(2.0f, 3.0f);
	private static final Stroke FINE_DASHED_HIGHLIGHTED_STROKE = lightDashedStroke(2.0f);

	/**
	 * Each double variant pairs a wider outer stroke with a 2-wide inner one; highlighting widens
	 * only the outer stroke, from 4 to 6.
	 */
	public static final Stroke DOUBLE_LINE_STROKE = new CompoundStroke(new BasicStroke(4.0f), new BasicStroke(2.0f),
			BasicStroke.JOIN_ROUND);
	private static final Stroke DOUBLE_LINE_HIGHLIGHTED_STROKE = new CompoundStroke(new BasicStroke(6.0f),
			new BasicStroke(2.0f), BasicStroke.JOIN_ROUND);
	private static final Stroke DOUBLE_DASH_STROKE = new CompoundStroke(dashedStroke(4.0f), new BasicStroke(2.0f),
			BasicStroke.JOIN_ROUND);
	private static final Stroke FINE_DOUBLE_DASH_STROKE = new CompoundStroke(lightDashedStroke(4.0f),
			new BasicStroke(2.0f), BasicStroke.JOIN_ROUND);
	private static final Stroke DOUBLE_DASH_HIGHLIGHTED_STROKE = new CompoundStroke(dashedStroke(6.0f),
			new BasicStroke(2.0f), BasicStroke.JOIN_ROUND);
	private static final Stroke FINE_DOUBLE_DASH_HIGHLIGHTED_STROKE = new CompoundStroke(lightDashedStroke(6.0f),
			new BasicStroke(2.0f), BasicStroke.JOIN_ROUND);

	public static final Stroke DOTTED_STROKE = dottedStroke(2.0f);
	public static final Stroke DOTTED_HIGHLIGHTED_STROKE = dottedStroke(4.0f);

	/**
	 * A dot every 15 units; phase 10 puts the first dot 5 units along the line.
	 */
	public static final Stroke LARGER_DOTS_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 1, 14 }, 10);
	private static final Stroke LARGER_DOTS_HIGHLIGHTED_STROKE = new BasicStroke(5.0f, BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 1, 14 }, 10);

	/**
	 * Only a temporal constraint can be DOUBLE, when its relation is neither "CC" nor "XC" and its
	 * qualifier is "EQ". E.g. "FS" with "EQ" gives DOUBLE, while "CC" with "EQ" gives DEFAULT.
	 */
	private StrokeType determineStrokeType(ConstraintInfo cInfo, boolean grayscaleMode) {
		if (cInfo._type == null)
		{
			// A null type is DOTTED in grayscale mode and DEFAULT otherwise; other types never
			// reach DOTTED.
			return grayscaleMode ? StrokeType.DOTTED : StrokeType.DEFAULT;
		}
		
		if ("temporalConstraintType".equals(cInfo._type))
		{
			TemporalConstraintInfo tcInfo = (TemporalConstraintInfo)cInfo;
			String relation = tcInfo.relation;
			boolean isConcurrent = "CC".equals(relation) ||	"XC".equals(relation);
			// non-concurrent relations qualified with "EQ" are drawn as a double line
			if (!isConcurrent)
			{
				String qualifier = tcInfo.qualifier;
				boolean qEquals = "EQ".equals(qualifier);
				if (qEquals)
				{
					return StrokeType.DOUBLE;
				}
			}
		}

		return StrokeType.DEFAULT;
	}

	private enum StrokeType {
		DEFAULT, DOUBLE, DOTTED
	}

	/**
	 * _strokes starts empty and is filled by createConstraintStyle after construction.
	 */
	public static class ConstraintStyle {		
		public ConstraintStyle(Color color) {
			_color = color;
		}

		public Color _color;
		public List<Stroke> _strokes = new ArrayList<Stroke>();
	}

	public static class ConstraintInfo {
		public ConstraintInfo(String type, boolean isActive, boolean isBridging, boolean isPreference) {
			_type = type;
			_isActive = isActive;
			_isBridging = isBridging;
			_isPreference = isPreference;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof ConstraintInfo) {
				ConstraintInfo c = (ConstraintInfo) o;
				return Objects.equals(_type, c._type) &&
                        _isActive == c._isActive &&
                        _isBridging == c._isBridging &&
						_isPreference == c._isPreference;
			} else {
				return false;
			}
		}
		
		/**
		 * Spells out every flag after the display type, set or not, and marks a null type.
		 */
		public String getUniqueName() {
			StringBuilder sb = new StringBuilder();
			sb.append(getDisplayType() + " ");
			sb.append(_isActive ? "active, " : "not active, ");
			sb.append(_isBridging ? "bridging" : "not bridging");
			sb.append(_isPreference ? "preference" : "precedence");
			
			if (_type == null) {
				sb.append(" (null type)");
			}
			
			return sb.toString();
		}

		@Override
		public String toString() {
			// Lists only the flags that differ from active, non-bridging precedence, so such a
			// constraint prints just its display type.
			StringBuilder sBuilder = new StringBuilder(getDisplayType());
			if (!_isActive) {
				sBuilder.append(", inactive");
			}
			if (_isBridging) {
				sBuilder.append(", bridging");
			}
			
			if (_isPreference) {
				sBuilder.append(", preference");
			}
			return sBuilder.toString();
		}
		
		protected String getDisplayType() {
			// Shows the raw type, e.g. "<Unknown: spatialConstraintType>"; subclasses override
			// this.
			return String.format("<Unknown: %s>", _type);
		}

		public String _type;
		public boolean _isActive;
		public boolean _isBridging;
		public boolean _isPreference;
	}

	public static class TemporalConstraintInfo extends ConstraintInfo {
		public TemporalConstraintInfo(boolean isActive, boolean isBridging, String relation, String qualifier,
                                      Double importance) {
			// An importance below 0.9 makes the constraint a preference; null or 0.9 and above do
			// not. E.g. 0.5 gives a preference and 0.9 does not.
			super("temporalConstraintType", isActive, isBridging, importance != null && importance < 0.9);
			this.relation = relation;
			this.qualifier = qualifier;
			this.importance = importance;
		}

		@Override
		protected String getDisplayType() {
			StringBuilder sb = new StringBuilder("Temporal");
			if ("CC".equals(relation)) {
				sb.append(", concurrent");
			} else if ("XC".equals(relation)) {
				sb.append(", non-concurrent");
			} else {
				// The first letter of the relation picks the left word and the second letter picks
				// the right; codes other than the four pairs of S and F read as start.
				boolean QisFinish = "FS".equals(relation) || "FF".equals(relation);
				sb.append(QisFinish ? ", finish" : ", start");
				
				boolean TisEquals = "EQ".equals(qualifier);
				sb.append(TisEquals ? "=" : "-");
				
				boolean TisFinish = "SF".equals(relation) || "FF".equals(relation);
				sb.append(TisFinish ? "finish" : "start");
			}
			return sb.toString();
		}

		public String relation;
		public String qualifier;
		public Double importance;
	}

	public static class DummyConstraintInfo extends ConstraintInfo {

		public DummyConstraintInfo(boolean isActive, boolean isBridging, String relation, Double importance) {
			// This type makes determineBaseColor colour the constraint by its relation.
			super("otherConstraintType", isActive, isBridging, importance!=null&&importance<0.9);
			this.relation = relation;
		}
		
		@Override
		public String getDisplayType() {
			// The relation string itself is the display text.
			return relation;
		}
		
		public String relation;
	}
	
	public static class SameResourceConstraintInfo extends ConstraintInfo {

		public SameResourceConstraintInfo(boolean isActive, boolean isBridging, Double importance) {
			// Has no relation, so its colour comes from the configuration under the type name, or
			// from the fixed same-resource colour.
			super("sameResourceConstraintType", isActive, isBridging, importance!=null&&importance<0.9);
		}
		
		@Override
		public String getDisplayType() {
			return "Same Resource";
		}
		
	}

}
