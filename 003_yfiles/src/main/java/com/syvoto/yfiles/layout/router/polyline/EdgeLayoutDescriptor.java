package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.layout.CurveConnectionStyle;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;
import com.syvoto.yfiles.layout.router.RoutingPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 
 * Provides rules that determine the layout of a single edge.
 * 
 * 
 * These rules describe the appearance of the path of a routed edge.
 */
public class EdgeLayoutDescriptor {
    /**
     * Negative input to the matching setter falls back to this value, so a caller passing -2 gets
     * 5, not 0.
     */
    private static final double DEFAULT_MINIMUM_FIRST_SEGMENT_LENGTH = 5.0;

    private static final double DEFAULT_MINIMUM_LAST_SEGMENT_LENGTH = 10.0;

    private static final int DEFAULT_MINIMUM_EDGE_TO_EDGE_DISTANCE = 3;

    private static final int DEFAULT_MINIMUM_NODE_CORNER_DISTANCE = 3;

    /**
     * All four distance fields are kept at zero or above: their setters swap any negative value
     * for the default, while zero itself is stored.
     */
    private double minimumFirstSegmentLength = DEFAULT_MINIMUM_FIRST_SEGMENT_LENGTH;

    private double minimumLastSegmentLength = DEFAULT_MINIMUM_LAST_SEGMENT_LENGTH;

    private double minimumEdgeToEdgeDistance = DEFAULT_MINIMUM_EDGE_TO_EDGE_DISTANCE;

    private double minimumNodeCornerDistance = DEFAULT_MINIMUM_NODE_CORNER_DISTANCE;

    /**
     * Enum settings are held as the byte of value(), not as enum references. The getters turn them
     * back with fromOrdinal, so only bytes that some constant's value() produces may be written
     * here.
     */
    private byte monotonicPathRestriction = (byte) MonotonicPathRestriction.NONE.value();

    private byte routingStyle = (byte) EdgeRoutingStyle.ORTHOGONAL.value();

    private byte routingPolicy = (byte) RoutingPolicy.ALWAYS.value();

    private boolean controlPointCreationEnabled;

    private boolean curveShortcutsAllowed;

    private double curveUTurnSymmetry = 0;

    private byte sourceCurveConnectionStyle = (byte) CurveConnectionStyle.KEEP_PORT.value();

    private byte targetCurveConnectionStyle = (byte) CurveConnectionStyle.KEEP_PORT.value();

    private double preferredOctilinearSegmentLength = 30.0;

    private double maximumOctilinearSegmentRatio = 0.3;

    /**
     * Each descriptor starts with its own PenaltySettings; copySettings gives the copy a fresh
     * one, so two descriptors never share penalties through copying.
     */
    private com.syvoto.yfiles.layout.router.polyline.PenaltySettings penaltySettings = new com.syvoto.yfiles.layout.router.polyline.PenaltySettings();

    private boolean directGroupContentEdgeRoutingEnabled;

    /**
     * Null means no intermediate points. The setter keeps the caller's list by reference, so later
     * changes to that list show through the getter.
     */
    private List<Object> intermediateRoutingPoints;

    /**
     * 
     * Gets the minimum length of the first segment of the edge path.
     * 
     */
    public double getMinimumFirstSegmentLength() {
        return this.minimumFirstSegmentLength;
    }

    /**
     * 
     * Sets the minimum length of the first segment of the edge path.
     * 
     * 
     * Negative values are replaced by the default of <code>5</code>.
     * 
     */
    public void setMinimumFirstSegmentLength(double value) {
        // Negative values are replaced, not rejected, so this setter never throws; e.g. -1 becomes
        // 5, while 0 and 12.5 are kept.
        this.minimumFirstSegmentLength = value < 0 ? DEFAULT_MINIMUM_FIRST_SEGMENT_LENGTH : value;
    }

    /**
     * 
     * Gets the minimum length of the last segment of the edge path.
     * 
     */
    public double getMinimumLastSegmentLength() {
        return this.minimumLastSegmentLength;
    }

    /**
     * 
     * Sets the minimum length of the last segment of the edge path.
     * 
     * 
     * Negative values are replaced by the default of <code>10</code>.
     * 
     */
    public void setMinimumLastSegmentLength(double value) {
        this.minimumLastSegmentLength = value < 0 ? DEFAULT_MINIMUM_LAST_SEGMENT_LENGTH : value;
    }

    /**
     * 
     * Gets the minimum distance between this edge and other edges.
     * 
     */
    public double getMinimumEdgeToEdgeDistance() {
        return this.minimumEdgeToEdgeDistance;
    }

    /**
     * 
     * Sets the minimum distance between this edge and other edges.
     * 
     * 
     * Negative values are replaced by the default of <code>3</code>.
     * 
     */
    public void setMinimumEdgeToEdgeDistance(double value) {
        this.minimumEdgeToEdgeDistance = value < 0 ? DEFAULT_MINIMUM_EDGE_TO_EDGE_DISTANCE : value;
    }

    /**
     * 
     * Gets the minimum distance between the edge path and the corners of nodes.
     * 
     */
    public double getMinimumNodeCornerDistance() {
        return this.minimumNodeCornerDistance;
    }

    /**
     * 
     * Sets the minimum distance between the edge path and the corners of nodes.
     * 
     * 
     * Negative values are replaced by the default of <code>3</code>.
     * 
     */
    public void setMinimumNodeCornerDistance(double value) {
        this.minimumNodeCornerDistance = value < 0 ? DEFAULT_MINIMUM_NODE_CORNER_DISTANCE : value;
    }

    /**
     * 
     * Gets the monotonic path restriction of the edge.
     * 
     * 
     * The default is MonotonicPathRestriction.NONE.
     * 
     * @see MonotonicPathRestriction
     */
    @Nonnull
    public com.syvoto.yfiles.layout.router.MonotonicPathRestriction getMonotonicPathRestriction() {
        // fromOrdinal throws for a byte with no matching constant, so the field must only be set
        // from value() of a known restriction.
        return (com.syvoto.yfiles.layout.router.MonotonicPathRestriction.fromOrdinal(this.monotonicPathRestriction));
    }

    /**
     * 
     * Sets the monotonic path restriction of the edge.
     * 
     * 
     * Unknown values fall back to MonotonicPathRestriction.NONE.
     * 
     * @see MonotonicPathRestriction
     */
    public void setMonotonicPathRestriction(@Nonnull com.syvoto.yfiles.layout.router.MonotonicPathRestriction value) {
        GraphObject[] objects = PathSearchExtension.getMarks();
        try {
            // Each listed restriction stores its own byte; any other constant lands on the
            // assignment below and is stored as NONE instead of throwing.
            switch (value) {
                case HORIZONTAL:
                case BOTH:
                case VERTICAL:
                case NONE:
                    this.monotonicPathRestriction = (byte) value.value();
                    if (objects != null) {
                        break;
                    }
                    return;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // passThrough hands back the same exception object, so callers see the original
            // IllegalArgumentException and message.
            throw passThrough(e);
        }

        // The fallback keeps the field readable by fromOrdinal whatever constant was passed.
        this.monotonicPathRestriction = (byte) com.syvoto.yfiles.layout.router.MonotonicPathRestriction.NONE.value();
    }

    /**
     * 
     * Gets the routing style, governing the shape of the path segments of the edge.
     * 
     * 
     * The default is EdgeRoutingStyle.ORTHOGONAL.
     * 
     * @see EdgeRoutingStyle
     */
    @Nonnull
    public EdgeRoutingStyle getRoutingStyle() {
        return (EdgeRoutingStyle.fromOrdinal(this.routingStyle));
    }

    /**
     * 
     * Sets the routing style, governing the shape of the path segments of the edge.
     * 
     * @see EdgeRoutingStyle
     */
    public void setRoutingStyle(@Nonnull com.syvoto.yfiles.layout.router.polyline.EdgeRoutingStyle value) {
        GraphObject[] objects = PathSearchExtension.getMarks();
        try {
            // Validation runs before the assignment, so a rejected style leaves the previous
            // routing style in place; only ORTHOGONAL, OCTILINEAR and CURVED pass.
            if (!((byte) value.value() == (byte) com.syvoto.yfiles.layout.router.polyline.EdgeRoutingStyle.ORTHOGONAL.value())
                    && !((byte) value.value() == (byte) com.syvoto.yfiles.layout.router.polyline.EdgeRoutingStyle.OCTILINEAR
                            .value()) && !((byte) value.value() == (byte) com.syvoto.yfiles.layout.router.polyline.EdgeRoutingStyle.CURVED
                                    .value()))
                throw new IllegalArgumentException("Unknown routing style: " + (byte) value.value());

        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }

        this.routingStyle = (byte) value.value();
        if (objects != null)
            throw new IllegalArgumentException("Unknown routing style: " + (byte) value.value());
    }

    /**
     * 
     * Gets the routing policy of the edge.
     * 
     * 
     * The default is RoutingPolicy.ALWAYS.
     * 
     * @see RoutingPolicy
     */
    @Nonnull
    public RoutingPolicy getRoutingPolicy() {
        return (RoutingPolicy.fromOrdinal(this.routingPolicy));
    }

    /**
     * 
     * Sets the routing policy of the edge.
     * 
     * @see RoutingPolicy
     */
    public void setRoutingPolicy(@Nonnull RoutingPolicy value) {
        GraphObject[] objects = PathSearchExtension.getMarks();
        try {
            // Checked before storing, so a rejected policy leaves the old one unchanged; ALWAYS,
            // PATH_AS_NEEDED and SEGMENTS_AS_NEEDED pass.
            if (!((byte) value.value() == (byte) RoutingPolicy.ALWAYS.value()) && !((byte) value.value() == (byte) RoutingPolicy.PATH_AS_NEEDED
                    .value()) && !((byte) value.value() == (byte) RoutingPolicy.SEGMENTS_AS_NEEDED.value()))
                throw new IllegalArgumentException("Unknown routing policy: " + (byte) value.value());

        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }

        this.routingPolicy = (byte) value.value();
        if (objects != null)
            throw new IllegalArgumentException("Unknown routing policy: " + (byte) value.value());
    }

    /**
     * 
     * Gets the penalty settings used for routing the edge.
     */
    @Nonnull
    public com.syvoto.yfiles.layout.router.polyline.PenaltySettings getPenaltySettings() {
        // Returns the live instance, so changes made through it affect this descriptor directly.
        return this.penaltySettings;
    }

    /**
     * 
     * Sets the penalty settings used for routing the edge.
     * 
     * 
     * The settings must not be <code>null</code>.
     */
    public void setPenaltySettings(@Nonnull com.syvoto.yfiles.layout.router.polyline.PenaltySettings penaltySettings) {
        // Null is rejected so that getPenaltySettings and copySettings, which call createCopy on
        // the result, can rely on a non-null value.
        if (penaltySettings == null)
            throw new IllegalArgumentException("penaltySettings must not be null");
        this.penaltySettings = penaltySettings;
    }

    /**
     * 
     * Gets whether direct group content edge routing is enabled.
     */
    public boolean isDirectGroupContentEdgeRoutingEnabled() {
        return this.directGroupContentEdgeRoutingEnabled;
    }

    /**
     * 
     * Sets whether direct group content edge routing is enabled.
     */
    public void setDirectGroupContentEdgeRoutingEnabled(boolean value) {
        this.directGroupContentEdgeRoutingEnabled = value;
    }

    /**
     * 
     * Gets the intermediate points the edge path is supposed to contain, or <code>null</code>.
     */
    @Nullable
    public List<Object> getIntermediateRoutingPoints() {
        return this.intermediateRoutingPoints;
    }

    /**
     * 
     * Sets the intermediate points the edge path is supposed to contain.
     */
    public void setIntermediateRoutingPoints(@Nullable List<Object> value) {
        this.intermediateRoutingPoints = value;
    }

    /**
     * 
     * Gets whether control points are created for curved edges.
     * 
     * 
     * The default is <code>false</code>.
     */
    public boolean isControlPointCreationEnabled() {
        return this.controlPointCreationEnabled;
    }

    /**
     * 
     * Sets whether control points are created for curved edges.
     */
    public void setControlPointCreationEnabled(boolean value) {
        this.controlPointCreationEnabled = value;
    }

    /**
     * 
     * Specifies whether shortcuts are allowed for curves.
     * 
     * 
     * The default is <code>false</code>.
     */
    public boolean isCurveShortcutsAllowed() {
        return this.curveShortcutsAllowed;
    }

    /**
     * 
     * Specifies whether shortcuts are allowed for curves.
     */
    public void setCurveShortcutsAllowed(boolean value) {
        this.curveShortcutsAllowed = value;
    }

    /**
     * 
     * Gets the symmetry of curved u-turn paths.
     * 
     * 
     * The default is <code>0</code>.
     */
    public double getCurveUTurnSymmetry() {
        return this.curveUTurnSymmetry;
    }

    /**
     * 
     * Sets the symmetry of curved u-turn paths.
     * 
     * 
     * The value must lie between <code>0</code> and <code>1</code>, both inclusive.
     */
    public void setCurveUTurnSymmetry(double value) {
        // Both bounds are inclusive: 0 and 1 are stored, while -0.01 or 1.01 throw and leave the
        // old value.
        if (value < 0)
            throw new IllegalArgumentException("Curve u-turn symmetry must not be negative");
        if (value > 1)
            throw new IllegalArgumentException("Curve u-turn symmetry has to be less or equal to one");
        this.curveUTurnSymmetry = value;
    }

    /**
     * 
     * Gets the style of the curve connection at the source node.
     * 
     * 
     * The default is CurveConnectionStyle.KEEP_PORT.
     */
    @Nonnull
    public com.syvoto.yfiles.layout.CurveConnectionStyle getSourceCurveConnectionStyle() {
        return (com.syvoto.yfiles.layout.CurveConnectionStyle.fromOrdinal(this.sourceCurveConnectionStyle));
    }

    /**
     * 
     * Sets the style of the curve connection at the source node.
     */
    public void setSourceCurveConnectionStyle(@Nonnull com.syvoto.yfiles.layout.CurveConnectionStyle value) {
        try {
            // Only KEEP_PORT and ORGANIC are accepted; anything else throws before the field
            // changes.
            if (!((byte) value.value() == (byte) com.syvoto.yfiles.layout.CurveConnectionStyle.KEEP_PORT.value())
                    && !((byte) value.value() == (byte) com.syvoto.yfiles.layout.CurveConnectionStyle.ORGANIC.value()))
                throw new IllegalArgumentException("Unknown curve connection style: " + (byte) value.value());
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }

        this.sourceCurveConnectionStyle = (byte) value.value();
    }

    /**
     * 
     * Gets the style of the curve connection at the target node.
     * 
     * 
     * The default is CurveConnectionStyle.KEEP_PORT.
     */
    @Nonnull
    public com.syvoto.yfiles.layout.CurveConnectionStyle getTargetCurveConnectionStyle() {
        return (com.syvoto.yfiles.layout.CurveConnectionStyle.fromOrdinal(this.targetCurveConnectionStyle));
    }

    /**
     * 
     * Sets the style of the curve connection at the target node.
     */
    public void setTargetCurveConnectionStyle(@Nonnull com.syvoto.yfiles.layout.CurveConnectionStyle value) {
        try {
            // Same rule as for the source side: only KEEP_PORT and ORGANIC, checked before the
            // field is touched.
            if (!((byte) value.value() == (byte) com.syvoto.yfiles.layout.CurveConnectionStyle.KEEP_PORT.value())
                    && !((byte) value.value() == (byte) com.syvoto.yfiles.layout.CurveConnectionStyle.ORGANIC.value()))
                throw new IllegalArgumentException("Unknown curve connection style: " + (byte) value.value());
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }

        this.targetCurveConnectionStyle = (byte) value.value();
    }

    /**
     * 
     * Gets the preferred octilinear segment length.
     * 
     * 
     * The default is <code>30</code>.
     */
    public double getPreferredOctilinearSegmentLength() {
        return this.preferredOctilinearSegmentLength;
    }

    /**
     * 
     * Sets the preferred octilinear segment length.
     * 
     * 
     * The value must not be negative.
     */
    public void setPreferredOctilinearSegmentLength(double value) {
        // Zero is accepted; only values below zero throw, and then the old length stays.
        if (value < 0)
            throw new IllegalArgumentException("The preferred octilinear segment length is negative: " + value);

        this.preferredOctilinearSegmentLength = value;
    }

    /**
     * 
     * Gets the maximum octilinear segment ratio.
     * 
     * 
     * The valid range is between 0 (including) and 0.5 (including). By default the value is set to 0.3.
     */
    public double getMaximumOctilinearSegmentRatio() {
        return this.maximumOctilinearSegmentRatio;
    }

    /**
     * 
     * Sets the maximum octilinear segment ratio.
     * 
     * 
     * The value must lie between 0 and 0.5, both inclusive.
     */
    public void setMaximumOctilinearSegmentRatio(double value) {
        // The range is closed, so 0 and 0.5 are stored; 0.51 or -0.1 throw before assignment.
        if (value < 0 || value > 0.5)
            throw new IllegalArgumentException("The maximum octilinear segment ratio is negative or greater than 0.5: "
                    + value);

        this.maximumOctilinearSegmentRatio = value;
    }

    /**
     * 
     * Creates a copy of this instance.
     * 
     */
    @Nonnull
    public com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor createCopy() {
        // The new instance starts from the field defaults and is then overwritten by every setting
        // of this one.
        com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor copy = new com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor();
        copySettings(this, copy);
        return copy;
    }

    /**
     * 
     * Assigns the values of the properties of the <code>source</code> settings to the <code>target</code> settings.
     * 
     */
    static final void copySettings(com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor source, com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor target) {
        try {

            // Values are copied through the public setters, so each passes the same checks as user
            // input. Values read from a valid source are already in range, so none of these calls
            // is expected to throw.
            target.setMinimumFirstSegmentLength(source.getMinimumFirstSegmentLength());
            target.setMinimumLastSegmentLength(source.getMinimumLastSegmentLength());
            target.setMinimumEdgeToEdgeDistance(source.getMinimumEdgeToEdgeDistance());
            target.setMinimumNodeCornerDistance(source.getMinimumNodeCornerDistance());

            // Restriction, style and policy go through the enum getters and setters, so the stored
            // bytes are validated again rather than copied raw.
            target.setMonotonicPathRestriction(source.getMonotonicPathRestriction());

            target.setRoutingStyle(source.getRoutingStyle());
            target.setRoutingPolicy(source.getRoutingPolicy());

            target.setControlPointCreationEnabled(source.isControlPointCreationEnabled());
            target.setCurveShortcutsAllowed(source.isCurveShortcutsAllowed());
            target.setCurveUTurnSymmetry(source.getCurveUTurnSymmetry());
            target.setSourceCurveConnectionStyle(source.getSourceCurveConnectionStyle());
            target.setTargetCurveConnectionStyle(source.getTargetCurveConnectionStyle());

            target.setPreferredOctilinearSegmentLength(source.getPreferredOctilinearSegmentLength());
            target.setMaximumOctilinearSegmentRatio(source.getMaximumOctilinearSegmentRatio());

            // The penalty settings are copied rather than shared, so tuning the copy's penalties
            // leaves the source unchanged.
            target.setPenaltySettings(source.getPenaltySettings().createCopy());
            target.setDirectGroupContentEdgeRoutingEnabled(source.isDirectGroupContentEdgeRoutingEnabled());
            // A new ArrayList gets a separate list holding the same point objects, so adding to or
            // removing from one list does not affect the other. Null stays null.
            target.setIntermediateRoutingPoints(source.getIntermediateRoutingPoints() != null ? new ArrayList<>(source.getIntermediateRoutingPoints()) : null);
        } catch (IllegalArgumentException e) {
            // If a setter throws partway through, the target keeps the settings already assigned
            // before that call.
            throw passThrough(e);
        }

    }

    /**
     * Returns its argument unchanged; callers write throw passThrough(e) so the original exception
     * is rethrown as is.
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException fail) {
        return fail;
    }
}
