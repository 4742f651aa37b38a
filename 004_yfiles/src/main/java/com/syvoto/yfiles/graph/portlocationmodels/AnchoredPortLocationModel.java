/*
 * Resolves port locations to fixed points stored in parameters, ignoring the port and its owner.
 * createParameter wraps a PointD in an AnchoredPointParameter, while createDynamicParameter wraps
 * an IPoint in a DynamicAnchoredParameter. getLocation dispatches on which of the two parameter
 * types it receives. Both parameter types return themselves from clone, accept any owner, and
 * write themselves to GraphML as a markup extension built from their point.
 */
package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.platform.AnchoredParameterExtension;
import com.syvoto.yfiles.markup.platform.DynamicAnchoredParameterExtension;

/**
 * An {@link IPortLocationModel} that anchors a port at an absolute location.
 */
@Deprecated
@SingletonSerialization
@Internal
@Obfuscation(
    stripAfterObfuscation = false,
    exclude = true,
    applyToMembers = false)
public final class AnchoredPortLocationModel implements
    IPortLocationModel {

  /**
   * Gets the default instance of this port locations model.
   */
  @GraphML(name = "Instance")
  @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true)
  public static final AnchoredPortLocationModel INSTANCE = new AnchoredPortLocationModel();

  /**
   * The same as {@link #INSTANCE}.
   */
  public static final AnchoredPortLocationModel ử = INSTANCE;

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> lookup) {
    // Always null, so this model offers no extra services through lookup.
    return null;
  }

  @Override
  public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    if (parameter instanceof DynamicAnchoredParameter) {
      // The IPoint is converted on every call, so the result reflects the point's coordinates at
      // call time rather than at parameter creation.
      return PointExtensions.toPointD(((DynamicAnchoredParameter) parameter).point);
    } else if (parameter instanceof AnchoredPointParameter) {
      return ((AnchoredPointParameter) parameter).point;
    }
    // Any other parameter, including null or one from another model, falls back to the origin,
    // because instanceof is false for both checks.
    return PointD.ORIGIN;
  }

  private static final class DynamicAnchoredParameter
      implements IPortLocationModelParameter, IMarkupExtensionConverter {

    private final IPortLocationModel model;
    final IPoint point;

    public DynamicAnchoredParameter(IPortLocationModel model, IPoint point) {
      this.model = model;
      this.point = point;
    }

    @Override
    public final DynamicAnchoredParameter clone() {
      // Copies share the same IPoint reference; the field is final, so a clone can never be
      // repointed independently.
      return this;
    }

    @Override
    public final IPortLocationModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(IPortOwner owner) {
      // Returns true regardless of the owner, so a port of any owner may use this parameter.
      return true;
    }

    @Override
    public final boolean canConvert(IWriteContext context, Object value) {
      return true;
    }

    @Override
    public final MarkupExtension convert(IWriteContext context, Object value) {
      // The extension receives the IPoint object itself, not a snapshot of its coordinates.
      return new DynamicAnchoredParameterExtension(point);
    }
  }

  private static final class AnchoredPointParameter
      implements IPortLocationModelParameter, IMarkupExtensionConverter {

    private final IPortLocationModel model;
    /**
     * Package-visible and not final; getLocation returns whatever this field holds when it is
     * called.
     */
    PointD point;

    public AnchoredPointParameter(IPortLocationModel model, PointD point) {
      this.model = model;
      this.point = point;
    }

    @Override
    public final AnchoredPointParameter clone() {
      // Because clone returns this, any reassignment of point shows through every copy.
      return this;
    }

    @Override
    public final IPortLocationModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(IPortOwner owner) {
      return true;
    }

    @Override
    public final boolean canConvert(IWriteContext context, Object value) {
      return true;
    }

    @Override
    public final MarkupExtension convert(IWriteContext context, Object value) {
      return new AnchoredParameterExtension(point);
    }
  }

  @Override
  public final IPortLocationModelParameter createParameter(IPortOwner ignored, PointD absolutePoint) {
    // The owner is discarded, so the same absolute point yields an equivalent parameter for any
    // owner.
    return createParameter(absolutePoint);
  }

  public final IPortLocationModelParameter createParameter(PointD absolutePoint) {
    return new AnchoredPointParameter(this, absolutePoint);
  }

  public final IPortLocationModelParameter createDynamicParameter(IPoint anchoredPoint) {
    return new DynamicAnchoredParameter(this, anchoredPoint);
  }

  /**
   * Same as {@link #createDynamicParameter(IPoint)}.
   */
  public final IPortLocationModelParameter ą(IPoint anchoredPoint) {
    return createDynamicParameter(anchoredPoint);
  }

  @Override
  public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    // No context services are exposed for ports located by this model.
    return ILookup.EMPTY;
  }
}
