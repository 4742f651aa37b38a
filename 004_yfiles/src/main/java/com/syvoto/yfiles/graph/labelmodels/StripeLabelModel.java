package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.platform.StripeLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.List;

/**
 * A label model defining the positioning of a label at a {@link IStripe}.
 * <p>
 * The label model offers four distinct positions for labels: 
 * <ul>
 * <li> {@link #NORTH}, at the top of the stripe </li>
 * <li> {@link #EAST}, at the right </li>
 * <li> {@link #SOUTH}, at the bottom </li>
 * <li> {@link #WEST}, at the left </li>
 * </ul>
 * The distance of the label center from the respective side of the stripe is the inset of that
 * side (or the stripe's size if the inset is not positive) multiplied by the ratio.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class StripeLabelModel implements ILabelModel, ILabelModelParameterProvider
{
  @GraphML(name = "North")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH;

  @GraphML(name = "South")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH;

  @GraphML(name = "East")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter EAST;

  @GraphML(name = "West")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter WEST;

  static {
    SharedStripeLabelModel sharedLabelModel = new SharedStripeLabelModel();
    NORTH = new PositionParameter(sharedLabelModel, Position.NORTH);
    EAST = new PositionParameter(sharedLabelModel, Position.EAST);
    SOUTH = new PositionParameter(sharedLabelModel, Position.SOUTH);
    WEST = new PositionParameter(sharedLabelModel, Position.WEST);
  }

  private StripeLabelModel.StripeOffsetParameter offsetParameter =
          new StripeLabelModel.StripeOffsetParameter(this, 0, 0, 0, 0, 0, 0, 0, 0, 0);

  private boolean usingActualInsets;
  private double ratio = 0.5;

  /**
   * Initializes a new instance of this class with the default settings.
   */
  public StripeLabelModel() {
  }

  /**
   * Specifies whether the actual insets of the stripe should be used instead of its insets when
   * calculating the resulting label layout.
   */
  @DefaultValue(booleanValue=false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="UseActualInsets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isUsingActualInsetsEnabled() {
    return usingActualInsets;
  }

  /**
   * @see #isUsingActualInsetsEnabled 
   */
  @DefaultValue(booleanValue=false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setUsingActualInsetsEnabled(boolean value) {
    usingActualInsets = value;
  }

  /**
   * Gets the ratio for the label alignment. 
   * The default value is 0.5.
   * @see #setRatio(double) 
   */
  @DefaultValue(doubleValue=0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getRatio() {
    return ratio;
  }

  /**
   * Sets the ratio for the label alignment.
   * @param value The new value.
   * @see #getRatio() 
   */
  @DefaultValue(doubleValue=0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setRatio(double value) {
    ratio = value;
  }

  /**
   * Calculates the geometry for a label that should be placed at the provided stripe according
   * to the given model parameters.
   * @param label The label whose preferred size will be considered.
   * @param parameter The label model parameter to use.
   * @return The geometry including the anchor location and layout orientation vectors of the label.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    PositionParameter sparameter = (PositionParameter) parameter;
    ILabelOwner owner = label.getOwner();
    // use the owner directly if it is a stripe, otherwise look the stripe up
    IStripe stripe = owner instanceof IStripe ? (IStripe) owner : LookupExtensions.safeLookup(IStripe.class, owner);
    // Either set of insets can be chosen; a side whose inset is zero or negative falls back to the
    // full stripe width or height below, so a label never gets centered on the border itself.
    InsetsD insets = isUsingActualInsetsEnabled() ? StripeExtensions.getActualInsets(stripe) : stripe.getInsets();
    switch (sparameter.position) {
      case NORTH:
        // The anchor is the top center of the stripe moved down by inset times ratio. With top
        // inset 30 and ratio 0.5 the label center sits 15 below the top edge.
        this.offsetParameter.configure(0.5, 0, 0,
                ((insets.top <= 0) ? stripe.getLayout().getHeight() : insets.top) * getRatio(), 0.5, 0.5, 0, 0, 0);
        break;
      case EAST:
        // The anchor sits at the right edge's middle and is moved left. The angle of pi/2 turns
        // the label so that its up vector points to +x and the text reads downwards along the
        // side.
        this.offsetParameter.configure(1, 0.5, -((insets.right <= 0) ? stripe.getLayout().getWidth() : insets.right) * getRatio(), 0,
                0.5, 0.5, 0, 0, Math.PI / 2);
        break;
      case SOUTH:
        // The offset is negative so the center moves up from the bottom edge. If the bottom inset
        // is 0 and the stripe is 200 high, the center sits 100 above the bottom when the ratio is
        // 0.5.
        this.offsetParameter.configure(0.5, 1, 0, -((insets.bottom <= 0) ? stripe.getLayout().getHeight() : insets.bottom) * getRatio(), 0.5, 0.5, 0, 0,
                0);
        break;
      case WEST:
        // The angle of -pi/2 makes the up vector point to -x, so the text reads upwards along the
        // left side.
        this.offsetParameter.configure(0, 0.5, ((insets.left <= 0) ? stripe.getLayout().getWidth() : insets.left) * getRatio(), 0, 0.5, 0.5, 0, 0,
                -Math.PI / 2);
        break;
    }

    // The initial size is only a placeholder. place either overwrites the anchor, size and up
    // vector, or sets the size to -1 when the owner is not a stripe.
    OrientedRectangle result = new OrientedRectangle(0, 0, 10, 10);
    // offsetParameter is a single mutable instance that is reconfigured on every call, so
    // concurrent calls on the same model would interfere with each other.
    this.offsetParameter.place(this, label, result);
    return result;
  }

  /**
   * Creates a default parameter to use with this model.
   * @return An ILabelModelParameter.
   */
  @Override
  public ILabelModelParameter createDefaultParameter() {
    return new PositionParameter(this, Position.NORTH);
  }

  /**
   * Returns the lookup context for the given label and parameter.
   * <p/>
   * This implementation returns {@link ILookup#EMPTY} except for parameters whose model is this
   * instance.
   */
  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    // Only parameters created by this exact instance get the internal descriptor lookup.
    // Parameters of the shared model compared against another instance get EMPTY.
    return (parameter.getModel() == this) ?
            LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : ILookup.EMPTY;
  }


  /**
   * Creates a model parameter with a given position alignment.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new PositionParameter(this, position);
  }

  /**
   * Same as {@link #createParameter(Position)}.
   */
  public final ILabelModelParameter ā(Position position) {
    return createParameter(position);
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return type.cast(this);
    } else if (type == ILabelModelParameterFinder.class) {
      return type.cast(DefaultLabelModelParameterFinder.INSTANCE);
    } else if (type == ILabelCandidateDescriptor.class) {
      return LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP.lookup(type);
    }

    return null;
  }

  @Override
  public IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // The cast throws if a model of another type is passed. The parameters are created through
    // that model, so the shared model returns its static singletons.
    StripeLabelModel stripeModel = (StripeLabelModel) model;
    List<ILabelModelParameter> parameters = new ArrayList<ILabelModelParameter>();
    parameters.add(stripeModel.createParameter(Position.NORTH));
    parameters.add(stripeModel.createParameter(Position.SOUTH));
    parameters.add(stripeModel.createParameter(Position.EAST));
    parameters.add(stripeModel.createParameter(Position.WEST));
    return Bridge.wrapIterable(parameters);
  }

  /**
   * An ILabelModelParameter to use with the {@link StripeLabelModel}.
   * @see StripeLabelModel#createParameter
   */
  @SingletonSerialization(StripeLabelModel.class)
  private static class PositionParameter implements ILabelModelParameter, IMarkupExtensionConverter
  {
    private final StripeLabelModel model;
    final Position position;

    public PositionParameter(StripeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    @Override
    final public ILabelModel getModel() {
      return model;
    }

    @Override
    final public boolean supports(ILabel label) {
      return model.offsetParameter.supports(label);
    }

    @SuppressWarnings("unchecked")
    @Override
    final public PositionParameter clone() {
      // The instance is returned instead of a copy. Both fields are final, so sharing it is
      // equivalent to copying it.
      return this;
    }

    @Override
    public String toString() {
      return this.position.toString();
    }

    @Override
    final public boolean canConvert(IWriteContext context, Object item) {
      // Every item is accepted. Writing stores the position together with the owning model.
      return true;
    }

    @Override
    final public MarkupExtension convert(IWriteContext context, Object item) {
      return new StripeLabelModelParameterExtension(position, model);
    }
  }

  /**
   * The valid position values for alignment on a stripe's layout.
   * 
   * @see StripeLabelModel
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
  public enum Position
  {
    @GraphML(name = "North")
    NORTH(0),
    @GraphML(name = "East")
    EAST(1),
    @GraphML(name = "South")
    SOUTH(2),
    @GraphML(name = "West")
    WEST(3);

    private final int value;

    Position(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }

    /**
     * The search goes by the explicit value, not by the Java ordinal. The two only coincide while
     * the declaration order matches the numbers. EAST is 1 even though NORTH, EAST, SOUTH, WEST
     * are declared in that order.
     */
    public static final Position fromOrdinal(int ordinal) {
      for (Position o : Position.values()) {
        if (ordinal == o.value) {
          return o;
        }
      }
      // Any value outside 0 to 3 cannot be mapped and fails here.
      throw new IllegalArgumentException("Enum has no value " + ordinal);
    }
  }

  /**
   * A read-only {@link StripeLabelModel} used by the static parameter instances.
   */
  private static class SharedStripeLabelModel extends StripeLabelModel {

    @GraphML(name = "UseActualInsets")
    @Override
    public boolean isUsingActualInsetsEnabled() {
      return super.isUsingActualInsetsEnabled();
    }

    @GraphML(name = "UseActualInsets")
    @Override
    public void setUsingActualInsetsEnabled(boolean value) {
      // The static NORTH/EAST/SOUTH/WEST parameters share this model, so a change would affect
      // every label that uses them.
      throw new IllegalStateException("Cannot change the insets of the shared static instance.");
    }

    @Override
    public double getRatio() {
      return super.getRatio();
    }

    @Override
    public void setRatio(double value) {
      throw new IllegalStateException("Cannot change the ratio of the shared static instance.");
    }

    @Override
    public ILabelModelParameter createDefaultParameter() {
      return NORTH;
    }

    @Override
    public ILabelModelParameter createParameter(Position position) {
      switch (position) {
        case NORTH:
        // Every value not listed maps to NORTH, just like createDefaultParameter.
        default:
          return NORTH;
        case EAST:
          return EAST;
        case SOUTH:
          return SOUTH;
        case WEST:
          return WEST;
      }
    }
  }

  /**
   * A parameter that allows specification of an offset relative to the corners of the stripe
   * and the top vector for the layout.
   */
  private static class StripeOffsetParameter extends AbstractStripeParameter<StripeLabelModel>
  {
    // The label's transform is described by translations from bounds' corners and vector to define the label's top:
    private double xRatio;
    private double yRatio;
    private double xOffset;
    private double yOffset;
    private double pivotXRatio;
    private double pivotYRatio;
    private double pivotXOffset;
    private double pivotYOffset;
    // up vector
    private double upY;
    private double upX;

    /**
     * Creates a new instance based on the given configuration.
     */
    public StripeOffsetParameter(
            StripeLabelModel model, double xRatio, double yRatio, double xOffset, double yOffset,
            double pivotXRatio, double pivotYRatio, double pivotXOffset, double pivotYOffset,
            double orientationAngle) {
      super(model);
      configure(xRatio, yRatio, xOffset, yOffset, pivotXRatio, pivotYRatio, pivotXOffset, pivotYOffset, orientationAngle);
    }

    /**
     * Configuration method.
     */
    final void configure(
            double xRatio, double yRatio, double xOffset, double yOffset, double pivotXRatio, double pivotYRatio,
            double pivotXOffset, double pivotYOffset, double orientationAngle) {
      this.xRatio = xRatio;
      this.yRatio = yRatio;
      this.xOffset = xOffset;
      this.yOffset = yOffset;
      this.pivotXRatio = pivotXRatio;
      // The value is stored inverted because place measures the pivot along the up vector, from
      // the bottom edge of the label upward.
      this.pivotYRatio = 1 - pivotYRatio;
      this.pivotXOffset = pivotXOffset;
      this.pivotYOffset = pivotYOffset;
      // An angle of 0 gives up vector (0,-1), which is the screen's up direction in y-down
      // coordinates. An angle of pi/2 gives (1,0).
      this.upY = -Math.cos(orientationAngle);
      this.upX = Math.sin(orientationAngle);
    }

    @Override
    public void place(StripeLabelModel model, ILabel label, IMutableOrientedRectangle geometry) {
      ILabelOwner owner = label.getOwner();
      IStripe stripe = owner instanceof IStripe ? (IStripe) owner : null;
      if (stripe != null) {
        IRectangle layout = stripe.getLayout();
        double cx = layout.getX() + layout.getWidth() * xRatio + xOffset;
        double cy = layout.getY() + layout.getHeight() * yRatio + yOffset;
        SizeD labelSize = label.getPreferredSize();
        double labelWidth = labelSize.width;
        double labelHeight = labelSize.height;
        // The pivot is expressed in label coordinates. With a 40x20 label and ratios of 0.5, px is
        // -20 and py is 10, which points to the label center.
        double px = -labelWidth * pivotXRatio - pivotXOffset;
        double py = labelHeight * pivotYRatio - pivotYOffset;
        // The pivot is rotated by the up vector and subtracted from the anchor point, so the
        // rotated label's pivot lands on (cx, cy) and the anchor ends up at its lower left corner.
        double rx = cx - px * upY - py * upX;
        double ry = cy - py * upY + px * upX;
        geometry.setAnchorX(rx);
        geometry.setAnchorY(ry);
        geometry.setWidth(labelWidth);
        geometry.setHeight(labelHeight);
        geometry.setUpVector(upX, upY);
      } else {
        // invalid result
        geometry.setWidth(-1);
        geometry.setHeight(-1);
      }
    }

    @Override
    public boolean supports(ILabel label) {
      // This is stricter than getGeometry, which also looks up a stripe from other owners. place
      // still requires the owner itself to be a stripe.
      return label.getOwner() instanceof IStripe;
    }
  }
}
