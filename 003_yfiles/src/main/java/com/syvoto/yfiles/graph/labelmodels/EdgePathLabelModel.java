package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.MultiConsumer5;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.EdgePathLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.DoubleReference;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * A label model that allows to position an edge label anywhere along the
 edge's path and rotate the label to a given angle.
 * @see EdgeSegmentLabelModel
 */
@GraphML(name = "EdgePathLabelModel")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgePathLabelModel implements ILabelModel, ILabelModelParameterProvider, ILabelModelParameterFinder {
    /**
     * Shift applied in createParameter to candidates lying exactly at a segment's start or end.
     * For example, a path position of 0.5 reported with a segment ratio of 1.0 becomes 0.4999.
     */
    private static final double epsilon = 0.0001;

    /**
     * Initializes a new instance of the {@link EdgePathLabelModel}
     class with an
     {@link #getAngle()} of 0, an {@link #isAutoRotationEnabled()} of true, a
     {@link #getDistance()} of 0, an {@link #getOffset()} of 0 and
     {@link #getSideOfEdge()} of {@link EdgeSides#ON_EDGE}, {@link EdgeSides#LEFT_OF_EDGE} and {@link EdgeSides#RIGHT_OF_EDGE}.
     */
    public EdgePathLabelModel(){
        // The default allowed sides are combined flags: ON_EDGE(1) | LEFT_OF_EDGE(2) |
        // RIGHT_OF_EDGE(4), which gives 7.
        this(0.0, 0.0, 0.0, true, EdgeSides.ON_EDGE.or(EdgeSides.LEFT_OF_EDGE).or(EdgeSides.RIGHT_OF_EDGE));
    }

    /**
     * Initializes a new instance of the EdgePathLabelModel.
     * @param distance The distance of the label from the path.
     * @param offset The offset of the label.
     * @param angle The rotation angle of the label.
     * @param autoRotationEnabled Whether the label should automatically rotate to the direction of the edge.
     * @param sides A flag indicating which sides of the edge the label can be on.
     * @see #isAutoRotationEnabled()
     * @see #getDistance()
     * @see #getAngle()
     * @see #getOffset()
     */
    public EdgePathLabelModel(double distance, double offset, double angle, boolean autoRotationEnabled, @Nonnull EdgeSides sides){
        setDistance(distance);
        setOffset(offset);
        setAngle(angle);
        setAutoRotationEnabled(autoRotationEnabled);
        setSideOfEdge(sides);
    }

    /**
     * This may hold combined flags, unlike RatioParameter.sides, which must be a single value.
     */
    private EdgeSides sideOfEdge = null;

    /**
     * Returns the flags indicating which sides of the edge the label is allowed to be.
     This property specifies which {@link EdgeSides} values can be used by this
     model.
     * @return the flags indicating which sides of the edge the label is allowed to be.
     * @see EdgeSides
     * @see EdgeSides#ON_EDGE
     * @see EdgeSides#LEFT_OF_EDGE
     * @see EdgeSides#RIGHT_OF_EDGE
     * @see EdgeSides#ABOVE_EDGE
     * @see EdgeSides#BELOW_EDGE
     * @see #createRatioParameter(double,com.syvoto.yfiles.graph.labelmodels.EdgeSides)
     */
    @DefaultValue(stringValue = "ON_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE", classValue = EdgeSides.class)
    @Nonnull
    @GraphML(name = "SideOfEdge")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final EdgeSides getSideOfEdge(){
        return sideOfEdge;
    }

    /**
     * Sets the flags indicating which sides of the edge the label is allowed to be.
     This property specifies which {@link EdgeSides} values can be used by this
     model.
     * @param value the flags indicating which sides of the edge the label is allowed to be.
     * @see EdgeSides
     * @see EdgeSides#ON_EDGE
     * @see EdgeSides#LEFT_OF_EDGE
     * @see EdgeSides#RIGHT_OF_EDGE
     * @see EdgeSides#ABOVE_EDGE
     * @see EdgeSides#BELOW_EDGE
     * @see #createRatioParameter(double,com.syvoto.yfiles.graph.labelmodels.EdgeSides)
     */
    @DefaultValue(stringValue = "ON_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE", classValue = EdgeSides.class)
    @GraphML(name = "SideOfEdge")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setSideOfEdge(@Nonnull EdgeSides value){
        this.sideOfEdge = value;
    }

    private double distance;

    /**
     * Returns the distance of the label from the edge.
     * @see EdgeSegmentLabelModel#getDistance()
     */
    @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @GraphML(name = "Distance")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final double getDistance(){
        return distance;
    }

    /**
     * Sets the distance of the label from the edge.
     * @see EdgeSegmentLabelModel#getDistance()
     */
    @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @GraphML(name = "Distance")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setDistance(double value){
        this.distance = value;
    }

    private double offset;

    /**
     * Returns the additional offset of the label.
     * @see EdgeSegmentLabelModel#getOffset()
     */
    @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @GraphML(name = "Offset")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final double getOffset(){
        return offset;
    }

    /**
     * Sets the additional offset of the label.
     * @see EdgeSegmentLabelModel#getOffset()
     */
    @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @GraphML(name = "Offset")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setOffset(double value){
        this.offset = value;
    }

    private boolean autoRotationEnabled;

    /**
     * Returns whether the label should automatically rotate to the direction of the edge.
     * @see #getAngle()
     */
    @DefaultValue(booleanValue = true,valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "AutoRotationEnabled")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final boolean isAutoRotationEnabled(){
        return autoRotationEnabled;
    }

    /**
     * Sets whether the label should automatically rotate to the direction of the edge.
     * @see #getAngle()
     */
    @DefaultValue(booleanValue = true,valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "AutoRotationEnabled")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setAutoRotationEnabled(boolean value){
        this.autoRotationEnabled = value;
    }

    private double angle;

    /**
     * Returns the angle to rotate the label by.
     * @see #isAutoRotationEnabled()
     */
    @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @GraphML(name = "Angle")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final double getAngle(){
        return angle;
    }

    /**
     * Sets the angle to rotate the label by.
     * @see #isAutoRotationEnabled()
     */
    @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @GraphML(name = "Angle")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setAngle(double value){
        this.angle = value;
    }

    /**
     * Optionally provide some services.
     * @return An instance to a {@link ILabelModelParameterProvider}
     or a {@link ILabelModelParameterFinder} or null.
     */
    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type){
        // Types are compared by identity, so requesting a subtype or supertype of these interfaces
        // returns null.
        if (type == ILabelModelParameterProvider.class){
            return (TLookup)this;
        }
        if (type == ILabelModelParameterFinder.class){
            return (TLookup)this;
        }
        return null;
    }

    /**
     * Returns the context for the given {@link ILabel} and {@link ILabelModelParameter}.
     * @param label The label to use context for.
     * @param parameter The parameter to use context for.
     * @return Always {@link ILookup#EMPTY}.
     */
    @Override
    public final ILookup getContext(ILabel label, ILabelModelParameter parameter){
        return ILookup.EMPTY;
    }

    /**
     * Creates the default parameter that places the label at the middle of the edge path.
     * @return The default parameter.
     */
    @Override
    public final ILabelModelParameter createDefaultParameter(){
        // RatioParameter needs a single side, so the combined sideOfEdge flags are reduced with
        // toSingleSide.
        return new RatioParameter(this, 0.5d, EdgeSegmentLabelModel.toSingleSide(getSideOfEdge()));
    }

    /**
     * Creates an {@link ILabelModelParameter} instance for this model that places the label on the edge at the given relative location.
     * @param ratio The relative location of the label. Usually, ratio is in [0.0, 1.0]
     * @return The parameter for the label model.
     */
    @Nonnull
    public final ILabelModelParameter createRatioParameter(double ratio){
        return createRatioParameter(ratio, EdgeSides.ON_EDGE);
    }

    /**
     * Creates an {@link ILabelModelParameter} instance for this model that places the label at the given relative location with the given side of the edge.
     * @param ratio The relative location of the label. Usually, ratio is in [0.0, 1.0]
     * @param sides The side of the edge. Note that this method assumes that sides is no combined flag value of
     {@link EdgeSides}, but only a single enum value such as {@link EdgeSides#ON_EDGE}.
     * @return The parameter for the label model.
     */
    @Nonnull
    public final ILabelModelParameter createRatioParameter(double ratio, @Nonnull EdgeSides sides){
        // Only the five single values pass this check. A combined value such as
        // ON_EDGE|LEFT_OF_EDGE (ordinal 3) is rejected before any parameter is created.
        if (EdgeSides.ON_EDGE.equals(sides)||EdgeSides.LEFT_OF_EDGE.equals(sides)||EdgeSides.RIGHT_OF_EDGE.equals(sides)||EdgeSides.ABOVE_EDGE.equals(sides)||EdgeSides.BELOW_EDGE.equals(sides)){
        } else throw ExceptionHelper.createIllegalArgumentException("Side of edge must be a single enum value", "sideOfEdge");
        return new RatioParameter(this, ratio, sides);
    }


    /**
     * Calculates the geometry of the given edge label at the position along the edge path
     * that corresponds to the given parameter.
     * If the parameter was not created by this model, the default parameter is used.
     * @param label The edge label for which the geometry should be calculated.
     * @param layoutParameter The parameter to use.
     * @return The geometry of the label.
     */
    @Override
    public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter layoutParameter){
        // Parameters from another model are not rejected. They fall back to the default, which is
        // the middle of the path.
        RatioParameter parameter = layoutParameter instanceof RatioParameter ? (RatioParameter)layoutParameter : (RatioParameter)createDefaultParameter();
        // The cast assumes the label owner is an edge. A label on any other owner fails here with
        // a ClassCastException.
        IEdge edge = (IEdge)label.getOwner();
        PointD[] pathPoints = EdgeSegmentLabelModel.getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
        // The zero-length test only applies to exactly two points. A longer path whose points all
        // coincide goes on to the segment computation below.
        if (pathPoints.length < 2 || pathPoints.length == 2 && pathPoints[0].distanceTo(pathPoints[pathPoints.length - 1]) < 0.0001){
            // fewer than two path points or a zero length edge -- place label at the source -- we ignore the ratio value
            OrientedRectangle layout = new OrientedRectangle(0d, 0d, label.getPreferredSize().width, label.getPreferredSize().height, 0d, -1d);
            layout.setAngle(getAngle());
            if (pathPoints.length < 2){
                // align the top left of the label's bounds with the top left of the source port's bounds
                RectD actualBounds = OrientedRectangleExtensions.getBounds(layout);
                RectD portBounds = EdgeSegmentLabelModel.getPortBounds(edge.getSourcePort());
                // This centers the label so its bounds' top left meets the port's top left. For a
                // port at (10, 20) and label bounds of 40 x 16, the center is (30, 28).
                OrientedRectangleExtensions.setCenter(layout, new PointD(portBounds.x+actualBounds.width*0.5d, portBounds.y+actualBounds.height*0.5d));
            }else {
                OrientedRectangleExtensions.setCenter(layout, pathPoints[0]);
            }
            return layout;
        }
        // The path-wide ratio is mapped to a segment index plus a ratio local to that segment.
        EdgeSegmentLabelModel.SegmentPosition t = EdgeSegmentLabelModel.getSegmentPosition(pathPoints, parameter.ratio);
        int edgeSegment = t.getSegmentIndex();
        double edgeRatio = t.getSegmentRatio();
        EdgeSegmentLabelModel.PathSegment segment = EdgeSegmentLabelModel.getPathSegment(pathPoints, edgeSegment);
        // The first and last segment flags let the segment geometry handle the path ends
        // differently from inner segments.
        return EdgeSegmentLabelModel.calculateGeometry(new EdgeSegmentLabelModel.SegmentParameter(segment, edgeRatio, this.getDistance(), this.getOffset(), parameter.getSides(), this.getAngle(), this.isAutoRotationEnabled(), edgeSegment == 0, edgeSegment >= pathPoints.length - 2, label));
    }

    /**
     * Provides parameters for placing the given label at different positions.
     * @param label The edge label for which the parameter should be calculated.
     * @param model The label model for the candidate parameter.
     * @return An enumeration of parameters for the edge label.
     */
    @Override
    public final IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model){
        // Candidates from the shared segment logic are routed through createParameterId, so each
        // becomes a RatioParameter of this model.
        EdgeSegmentLabelModel.ParameterFactory wrappedFactory = wrapParameterFactory(this, createParameterId);
        return Bridge.wrapIterable(EdgeSegmentLabelModel.createParameters(this.getDistance(), this.getOffset(), this.getSideOfEdge(), this.getAngle(), this.isAutoRotationEnabled(), wrappedFactory, label, model));
    }

    static EdgeSegmentLabelModel.ParameterFactory wrapParameterFactory(final EdgePathLabelModel model, final MethodId methodId){
        return new EdgeSegmentLabelModel.ParameterFactory(){
            @Override
            public ILabelModelParameter create(int segment, double segmentRatio, double distance, EdgeSides sides, PlaceAlongEdge placeAlongEdge){
                // Any other method id throws, so this factory serves only createParameter.
                if(methodId == createParameterId){
                    return model.createParameter(segment, segmentRatio, distance, sides, placeAlongEdge);
                }else{
                    throw new IllegalArgumentException();
                }
            }
        };
    }

    static final MethodId createParameterId = MethodId.create("com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel#CreateParameter(int,double,double,com.syvoto.yfiles.graph.labelmodels.EdgeSides,com.syvoto.yfiles.graph.labelmodels.PlaceAlongEdge)");

    /**
     * Here `ratio` is local to the segment and only decides the epsilon nudge. `position` is what
     * the RatioParameter stores.
     */
    private ILabelModelParameter createParameter(int segment, double ratio, double position, @Nonnull EdgeSides sides, @Nonnull PlaceAlongEdge placeAlongEdge){
        if (ratio == 0.0d){
            position += EdgePathLabelModel.epsilon;
        }
        if (ratio == 1.0d){
            position -= EdgePathLabelModel.epsilon;
        }
        return new RatioParameter(this, position, sides);
    }


    /**
     * Finds the parameter that places the label at the position along the edge path that best matches the given geometry.
     * @param label The label for which the parameter should be looked for.
     * @param model The label model for the candidate parameter.
     * @param rectangle The desired geometry of the label.
     * @return The best parameter for the given geometry, or the default parameter if no position was found.
     * @throws IllegalArgumentException if the label is no edge label or the model is no {@link EdgePathLabelModel}.
     */
    @Override
    public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle rectangle){
        if (!(label.getOwner() instanceof IEdge)){
            throw new IllegalArgumentException("EdgePathLabelModel.findBestParameter() can only handle edge labels.");
        }
        if (!(model instanceof EdgePathLabelModel)){
            throw new IllegalArgumentException("EdgePathLabelModel.findBestParameter() can only handle EdgePathLabelModel.");
        }

        EdgePathLabelModel epm = (EdgePathLabelModel)model;

        // These are reference holders because the anonymous callbacks below must update them. base
        // accumulates the lengths of the segments visited so far.
        final DoubleReference base = new DoubleReference(0.0d);
        final DoubleReference position = new DoubleReference(0.0d);
        final DoubleReference ratio = new DoubleReference(0.0d);
        final ObjectReference side = new ObjectReference(EdgeSides.ON_EDGE);

        // A temporary segment model copies this model's settings, not those of epm, and performs
        // the geometric search.
        EdgeSegmentLabelModel sm = new EdgeSegmentLabelModel();
        sm.setAngle(this.getAngle());
        sm.setAutoRotationEnabled(this.isAutoRotationEnabled());
        sm.setDistance(this.getDistance());
        sm.setOffset(this.getOffset());
        sm.setSideOfEdge(this.getSideOfEdge());
        // The first callback records the projected position within a segment. The second adds each
        // visited segment's length to base.
        if(sm.findPosition(label, rectangle, new MultiConsumer5<EdgeSegmentLabelModel.PathSegment, Double, EdgeSides, Integer, Integer>(){@Override public void accept(EdgeSegmentLabelModel.PathSegment pathSegment, Double t, EdgeSides value, Integer index, Integer count) {EdgePathLabelModel.this.updatePosition(pathSegment, t, value, index, count, position, base, ratio, side);}}, new Consumer<EdgeSegmentLabelModel.PathSegment>(){@Override public void accept(EdgeSegmentLabelModel.PathSegment segment) {base.value += segment.getLength();}})){
            // some position was found
            if (!(ratio.value < 0d || 1d < ratio.value)){
                // This converts the absolute position into a path-wide ratio. With base 200 and
                // position 50, the ratio is 0.25.
                ratio.value = position.value / base.value;
            }
            // The side is whichever value the last updatePosition call stored.
            return epm.createRatioParameter(ratio.value, (EdgeSides)side.value);
        }
        // default
        return epm.createDefaultParameter();
    }

    /**
     * This is called for a candidate segment. index and count decide whether clamping applies:
     * index > 0 for the start, index < count - 2 for the end.
     */
    private void updatePosition(EdgeSegmentLabelModel.PathSegment pathSegment, double t, EdgeSides value, int index, int count, DoubleReference position, DoubleReference base, DoubleReference ratio, ObjectReference side){
        // before the segment start: clamp to 0 unless this is the first segment
        if (t < 0d){
            ratio.value = index > 0 ? 0d : t;
            // Position is measured along the whole path. With base 100, a segment length of 40 and
            // a ratio of 0.5, the position is 120.
            position.value = base.value + pathSegment.getLength() * ratio.value;
            side.value = value;
            return;
        }

        // beyond the segment end: clamp to 0.9999 unless this is the last segment
        if (t <= 0.9999){
            // Values in [0, 0.9999] are kept as they are.
            ratio.value = t;
        }else{
            ratio.value = index < count - 2 ? 0.9999 : t;
        }
        position.value = base.value + pathSegment.getLength() * ratio.value;
        side.value = value;
    }

    /**
     * This stores a single side and a ratio along the entire path, not along one segment.
     */
    private static final class RatioParameter implements ILabelModelParameter,IMarkupExtensionConverter,Cloneable{
        private double ratio;
        private EdgeSides sides = null;
        private ILabelModel model;

        /**
         * Initializes a new instance of the {@link com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel.RatioParameter} class.
         * @param model The model to create the parameter for.
         * @param ratio The ratio of where the label should be placed along the edge.
         * @param sides The side of the segment where the label should be placed. Note that only a single enum value such as  {@link EdgeSides#ON_EDGE} is allowed.
         */
        public RatioParameter(@Nonnull EdgePathLabelModel model, double ratio, @Nonnull EdgeSides sides){
            setModel(model);
            setRatio(ratio);
            setSides(sides);
        }

        /**
         * The ratio of this parameter.
         * @return The ratio of position along the edge path where the label should be placed.
         */
        public final double getRatio(){
            return ratio;
        }


        private final void setRatio(double value){
            this.ratio = value;
        }

        /**
         * The side of the segment where the label should be placed.
         * @return Returns the side of the edge where this parameter places the label.
         */
        @Nonnull
        public final EdgeSides getSides(){
            return sides;
        }

        private final void setSides(@Nonnull EdgeSides value){
            this.sides = value;
        }

        /**
         * The model instance that created this parameter.
         * @return The {@link ILabelModel} instance that created this parameter.
         */
        @Override
        public final ILabelModel getModel(){
            return model;
        }

        private final void setModel(ILabelModel value){
            this.model = value;
        }

        /**
         * Clones this instance.
         * @return a cloned object which is a separate instance but equal to this instance.
         */
        @Override
        public final EdgePathLabelModel.RatioParameter clone(){
            try{
                // This is a shallow copy, so the clone shares the same model instance.
                return (EdgePathLabelModel.RatioParameter)super.clone();
            } catch(CloneNotSupportedException ex){
                throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
            }
        }

        /**
         * Determines if this {@link RatioParameter} instance supports the given label.
         * This implementation returns true if the owner of the label is of {@link IEdge} type.
         * @param label The potential owner of this parameter.
         * @return true if this instance supports the given label.
         */
        @Override
        public final boolean supports(ILabel label){
            return label.getOwner() instanceof IEdge;
        }

        @Override
        public final boolean canConvert(IWriteContext context, Object instance){
            // Every instance is written to GraphML through EdgePathLabelModelParameterExtension.
            return true;
        }

        @Override
        public final MarkupExtension convert(IWriteContext context, Object instance){
            return new EdgePathLabelModelParameterExtension(getSides(), getRatio(), getModel());
        }
    }

    /**
     * Same as {@link #createRatioParameter(double, EdgeSides)}.
     */
    @Nonnull
    public final ILabelModelParameter ā(double ratio, @Nonnull EdgeSides sides) {
        return createRatioParameter(ratio, sides);
    }
}
