/*
 * Converts label model parameters to and from trees of nested HashMap<String, Object> entries, and
 * back into parameters. Serializing records the model's name and then walks the readable
 * properties through a PropertyRegistry, reading them from the parameter's markup extension when
 * one exists. Nested models, parameters, descriptors and read-only collections recurse into nested
 * maps or lists, while points and insets become invariant-locale strings. Deserializing switches
 * on the stored model name, builds that model, applies the optional "Model" map to its properties
 * and calls the model's factory methods with values from the parameter map. Each public entry
 * point creates one PropertyRegistry and passes it through the whole recursion; names outside the
 * switch raise DeserializationNotSupportedException.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.InsetsDValueSerializer;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointDValueSerializer;
import com.syvoto.yfiles.graph.labelmodels.BezierEdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.BezierEdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.CompositeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.DescriptorWrapperLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreePortLabelModel;
import com.syvoto.yfiles.graph.labelmodels.GenericLabelModel;
import com.syvoto.yfiles.graph.labelmodels.GroupNodeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InsideOutsidePortLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.labelmodels.LabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.NodeLabelModelStripeLabelModelAdapter;
import com.syvoto.yfiles.graph.labelmodels.PlaceAlongEdge;
import com.syvoto.yfiles.graph.labelmodels.SandwichLabelModel;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.StretchStripeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.StripeLabelModel;
import com.syvoto.yfiles.graphml.DeserializationNotSupportedException;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.Property;
import com.syvoto.yfiles.graphml.PropertyRegistry;
import com.syvoto.yfiles.markup.common.AnchoredLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.CompositeLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.FixedLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelParameterPair;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.LocaleHelper;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public final class LabelModelParameterSerializer {
  private LabelModelParameterSerializer() {
  }

  /**
   * Key under which toMap stores the model name; createParameter also accepts the lower-case
   * legacy key so that maps written with it still load.
   */
  private static final String modelNameKey = "ModelName";
  private static final String legacyModelNameKey = "modelName";

  /**
   * Serializes the parameter with a fresh PropertyRegistry, so descriptor lookups are shared only
   * within this one call.
   */
  @Nonnull
  public static final HashMap<String, Object> serializeParameter(@Nonnull ILabelModelParameter parameter) {
    return toMap(parameter, new PropertyRegistry());
  }

  @Nonnull
  private static HashMap<String, Object> toMap(@Nonnull ILabelModelParameter parameter, PropertyRegistry typeHelper) {
    HashMap<String, Object> result = new HashMap<>();

    // A model whose direct superclass is itself an ILabelModel is recorded under the superclass
    // name. For example, an anonymous or custom subclass of ExteriorLabelModel is written as
    // "ExteriorLabelModel", which createParameter can rebuild. Otherwise the model's own simple
    // name is used.
    String modelName = parameter.getModel().getClass().getSuperclass() != null && ILabelModel.class.isAssignableFrom(parameter.getModel().getClass().getSuperclass()) ? parameter.getModel().getClass().getSuperclass().getSimpleName() : parameter.getModel().getClass().getSimpleName();
    result.put(modelNameKey, modelName);

    // Composite parameters bypass the generic property walk: the map must list one parameter per
    // child model plus the index of the active one, which putCompositeEntries builds.
    if ("CompositeLabelModel".equals(modelName)) {
      putCompositeEntries(parameter, result, typeHelper);
      return result;
    }

    fillProperties(parameter, result, typeHelper);
    return result;
  }

  /**
   * Writes the properties of parameter into result, recursing for nested values. The parameter
   * argument may be any object (descriptor, model, collection item), not only a label model
   * parameter.
   */
  private static void fillProperties(Object parameter, HashMap<String, Object> result, PropertyRegistry typeHelper) {
    MarkupExtension markupExtension = getMarkupExtension(parameter, typeHelper);
    // When a converter yields an extension, the properties are read from the extension instead of
    // the object. The extension's class also tells anchored from fixed placement, which
    // createParameter reads back as "Anchored" for FreeLabelModel.
    if (markupExtension != null) {
      parameter = markupExtension;
      if (markupExtension instanceof AnchoredLabelModelParameterExtension) {
        result.put("Anchored", true);
      } else if (markupExtension instanceof FixedLabelModelParameterExtension) {
        result.put("Anchored", false);
      }
    }
    for (Property property : typeHelper.getProperties(parameter)) {
      Type propertyType = property.getType();
      Class propertyClass = propertyType instanceof Class ? (Class)propertyType : null;
      boolean useReflection = false;
      // Only readable properties that are writable or read-only collections are serialized
      if (!property.isReadable() || (!property.isWritable() && (!(useReflection = isCollectionType(propertyType))))) {
        continue;
      }

      Object out;
      Object value = property.getValue(parameter);
      if (useReflection) {
        // read-only collection: serialize each contained item
        List<HashMap<String, Object>> serializedEntries = new ArrayList<>();
        // A read-only collection whose value is not Iterable, including null, is written as an
        // empty list rather than skipped.
        Iterable<Object> iterable = value instanceof Iterable ? (Iterable<Object>) value : null;
        if (iterable != null) {

          // try to serialize all contained items
          for (Object element : iterable) {
            HashMap<String, Object> entry;
            // Items that are parameters get a full toMap with their model name so createParameter
            // can rebuild them; other items become plain property maps.
            if (element instanceof ILabelModelParameter) {
              entry = toMap((ILabelModelParameter)element, typeHelper);
            } else {
              entry = new HashMap<>();
              fillProperties(element, entry, typeHelper);
            }
            serializedEntries.add(entry);
          }
        }
        out = serializedEntries;
      } else {
        // Conversions are tried in order: model, parameter, point, insets and candidate
        // descriptor; anything else is stored as is. Null models and descriptors stay null, and a
        // parameter-typed value that is not a parameter becomes null. Point values are cast to
        // PointD before formatting. The check uses the declared property class only, so a property
        // typed as Object is always stored raw.
        out = propertyClass != null && ILabelModel.class.isAssignableFrom(propertyClass)
            ? value == null ? null : createAndFillHashMap(value, typeHelper)
            : propertyClass != null && ILabelModelParameter.class.isAssignableFrom(propertyClass)
                ? value instanceof ILabelModelParameter ? toMap((ILabelModelParameter) value, typeHelper) : null
                : propertyClass != null && IPoint.class.isAssignableFrom(propertyClass)
                    ? pointToString((PointD) value)
                    : propertyClass != null && InsetsD.class.isAssignableFrom(propertyClass)
                        ? insetsSerializer.convertToString((InsetsD) value, LocaleHelper.getInvariantLocale(), null)
                        : propertyClass != null && ILabelCandidateDescriptor.class.isAssignableFrom(propertyClass)
                            ? value == null ? null : createAndFillHashMap(value, typeHelper)
                            : value;
      }

      // Keys are the property names exactly as the registry reports them, which is what
      // applyProperties later matches against when reading a "Model" map.
      result.put(property.getName(), out);
    }
  }

  static final boolean isCollectionType(Type propertyType) {
    return Property.isCollectionCore(propertyType);
  }

  /**
   * Uses the invariant locale so the decimal separator does not depend on the JVM default locale;
   * stringToPoint parses with the same locale.
   */
  static final Object pointToString(@Nonnull PointD value) {
    return pointSerializer.convertToString(value, LocaleHelper.getInvariantLocale(), null);
  }

  /**
   Determines whether the given instance has an associated markup extension converter and,
   if so, provides the markup extension for the given instance.
   This will in particular determine the appropriate parameter instance in case the given
   one is a parameter provider.
   @return The markup extension created by the converter, or null if the instance has no converter
   or the conversion fails.
   */
  static final MarkupExtension getMarkupExtension(@Nonnull Object parameter, @Nonnull PropertyRegistry typeHelper) {
    // Any throwable from the converter is swallowed and reported as null, so callers fall back to
    // the object's own properties.
    IMarkupExtensionConverter converter = findMarkupExtensionConverter(parameter, typeHelper);

    if (converter != null) {
      try {
        return converter.convert(null, parameter);
      } catch (Throwable e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * An object that is its own converter takes precedence over the converter registered for its
   * class in the type descriptor.
   */
  private static IMarkupExtensionConverter findMarkupExtensionConverter(Object instance, PropertyRegistry typeHelper) {

    IMarkupExtensionConverter converter = instance instanceof IMarkupExtensionConverter ? (IMarkupExtensionConverter)instance : null;
    if (converter != null) {
      return converter;
    }

    return typeHelper.getTypeDescriptor(instance.getClass()).getMarkupExtensionConverter();

  }

  /**
   * Serializes a nested model or descriptor into its own map; no model name is stored here, unlike
   * toMap.
   */
  private static HashMap<String, Object> createAndFillHashMap(Object value, PropertyRegistry typeHelper) {
    HashMap<String, Object> map = new HashMap<>();
    fillProperties(value, map, typeHelper);
    return map;
  }

  /**
   * Rebuilds the composite layout as a list with one entry per child model. For example, with
   * child models [A, B, C] and an active parameter whose model is B, "Parameters" holds [default
   * of A, active parameter, default of C] and "Index" is 1.
   */
  private static void putCompositeEntries(ILabelModelParameter parameter, HashMap<String, Object> result, PropertyRegistry typeHelper) {
    List<ILabelModel> models = ((CompositeLabelModel) parameter.getModel()).getLabelModels();

    int index = 0;

    // The cast assumes the converter for a composite parameter yields a
    // CompositeLabelModelParameterExtension; the inner parameter it exposes is the one actually in
    // use.
    CompositeLabelModelParameterExtension extension1 = (CompositeLabelModelParameterExtension) getMarkupExtension(parameter, typeHelper);
    ILabelModelParameter modelParameter = extension1.getParameter();
    List<HashMap<String, Object>> parameters = new ArrayList<>();

    // The active parameter is serialized once and the same map is used both in the list and under
    // "Parameter".
    HashMap<String, Object> resultParameter = toMap(modelParameter, typeHelper);
    for (int i = 0; i < models.size(); i++) {
      // Matching is by identity. If no child model matches, index stays 0; if the same model
      // instance appears twice, the last match sets the index.
      if (modelParameter.getModel() == models.get(i)) {
        index = i;
        parameters.add(resultParameter);
        continue;
      }
      // Non-active children are represented by their default parameter, because only their model
      // is needed to rebuild the composite.
      parameters.add(toMap(models.get(i).createDefaultParameter(), typeHelper));
    }

    HashMap<String, Object> model = new HashMap<>();
    result.put("Model", model);
    model.put("Parameters", parameters);
    result.put("Index", index);
    result.put("Parameter", resultParameter);
  }

  /**
   * Reconstructs a parameter from a map shaped like the output of serializeParameter. Failures of
   * any kind surface as DeserializationNotSupportedException.
   */
  @Nonnull
  public static final ILabelModelParameter deserializeParameter(@Nonnull HashMap<String, Object> data) throws DeserializationNotSupportedException {
    return createParameter(data, new PropertyRegistry());
  }

  @Nonnull
  private static ILabelModelParameter createParameter(@Nonnull HashMap<String, Object> hashMap, PropertyRegistry typeHelper) throws DeserializationNotSupportedException {
    try {
      // A missing name key throws from getValue. A key present with a null value makes the switch
      // throw NullPointerException, which the catch below wraps.
      String modelName = (String)getValue(hashMap, modelNameKey, legacyModelNameKey);
      // The "Model" entry is optional; it is null when absent or not a map, and applyProperties
      // ignores a null map.
      HashMap<String, Object> modelHashMap = getMap(hashMap, "Model");
      switch (modelName) {
        case "BezierEdgePathLabelModel":
          BezierEdgePathLabelModel bezierEdgePathLabelModel1 = new BezierEdgePathLabelModel();
          applyProperties(bezierEdgePathLabelModel1, modelHashMap, typeHelper);
          // Each value must be stored as the exact boxed type: getDouble on an Integer 1 fails
          // with ClassCastException, which becomes a DeserializationNotSupportedException.
          return bezierEdgePathLabelModel1.createParameter(
                  getDouble(hashMap, "Ratio"),
                  getDouble(hashMap, "Distance"),
                  getBoolean(hashMap, "Absolute"));
        case "BezierEdgeSegmentLabelModel":
          BezierEdgeSegmentLabelModel bezierEdgeSegmentLabelModel = new BezierEdgeSegmentLabelModel();
          applyProperties(bezierEdgeSegmentLabelModel, modelHashMap, typeHelper);
          double segmentRatio = getDouble(hashMap, "SegmentRatio");
          int segmentIndex = getInt(hashMap, "SegmentIndex");
          double edgeSegmentDistance = getDouble(hashMap, "Distance");
          PlaceAlongEdge placeAlongEdge = (PlaceAlongEdge) getValue(hashMap, "PlaceAlongEdge", null);
          // Only AT_SOURCE picks the source-based factory; AT_TARGET, AT_CENTER and a null value
          // all fall to the target-based one.
          if (placeAlongEdge == PlaceAlongEdge.AT_SOURCE) {
            return bezierEdgeSegmentLabelModel.createParameterFromSource(segmentIndex, segmentRatio, edgeSegmentDistance);
          }
          return bezierEdgeSegmentLabelModel.createParameterFromTarget(segmentIndex, segmentRatio, edgeSegmentDistance);
        case "DescriptorWrapperLabelModel":
          DescriptorWrapperLabelModel descriptorWrapperLabelModel = new DescriptorWrapperLabelModel();
          // The descriptor is applied only when the model map exists and holds a nested map under
          // "Descriptor".
          HashMap<String, Object> descriptorHashMap = modelHashMap != null ? getMap(modelHashMap, "Descriptor") : null;
          if (descriptorHashMap != null) {
            LabelCandidateDescriptor descriptor = new LabelCandidateDescriptor();
            applyProperties(descriptor, descriptorHashMap, typeHelper);
            descriptorWrapperLabelModel.setDescriptor(descriptor);
          }
          // The wrapper uses the parameters of its inner model as they are, so the nested
          // parameter is returned and its model becomes the inner model.
          ILabelModelParameter innerParameter = createParameter((HashMap<String, Object>)getValue(hashMap, "Parameter", null), typeHelper);
          descriptorWrapperLabelModel.setInnerModel(innerParameter.getModel());
          return innerParameter;
        case "CompositeLabelModel":
          CompositeLabelModel compositeLabelModel1 = new CompositeLabelModel();
          CompositeLabelModelParameterExtension extension1 = new CompositeLabelModelParameterExtension();
          extension1.setModel(compositeLabelModel1);
          // The active parameter is deserialized first so that its model instance, not a copy,
          // sits at the stored index in the composite's child list.
          extension1.setParameter(createParameter((HashMap<String, Object>)getValue(hashMap, "Parameter", null), typeHelper));
          // Unboxing a missing "Index" throws NullPointerException, which is wrapped below.
          int labelModelIndex = (Integer) hashMap.get("Index");
          if (modelHashMap != null) {
            ArrayList<Object> subParameters = (ArrayList<Object>) modelHashMap.get("Parameters");
            // Children are added in list order so their positions match the indices written by
            // putCompositeEntries; without a model map the composite is left with no children.
            for (int i = 0; i < subParameters.size(); i++) {
              ILabelModelParameter subParameter = i == labelModelIndex ? extension1.getParameter()
                  : createParameter((HashMap<String, Object>) subParameters.get(i), typeHelper);
              compositeLabelModel1.getLabelModels().add(subParameter.getModel());
            }
          }
          // The extension assembles the final composite parameter from the model and the active
          // inner parameter.
          return (ILabelModelParameter)extension1.provideValue(null);
        case "EdgeSegmentLabelModel":
          EdgeSegmentLabelModel edgeSegmentLabelModel = new EdgeSegmentLabelModel();
          applyProperties(edgeSegmentLabelModel, modelHashMap, typeHelper);
          // These entries are read with plain map lookups and casts, so a missing or wrongly typed
          // value fails with a runtime exception that the catch wraps.
          double ratio = (double) hashMap.get("SegmentRatio");
          int segment = (int) hashMap.get("SegmentIndex");
          EdgeSides sides = (EdgeSides) hashMap.get("SideOfEdge");
          PlaceAlongEdge pae = (PlaceAlongEdge) hashMap.get("PlaceAlongEdge");
          // A null PlaceAlongEdge makes this switch throw NullPointerException; a value outside
          // the three cases breaks out to the final exception.
          switch (pae) {
            case AT_SOURCE:
              return edgeSegmentLabelModel.createParameterFromSource(segment, ratio, sides);
            case AT_TARGET:
              return edgeSegmentLabelModel.createParameterFromTarget(segment, ratio, sides);
            case AT_CENTER:
              return edgeSegmentLabelModel.createParameterFromCenter(ratio, sides);
          }
          break;
        case "EdgePathLabelModel":
          EdgePathLabelModel edgePathLabelModel = new EdgePathLabelModel();
          applyProperties(edgePathLabelModel, modelHashMap, typeHelper);
          return edgePathLabelModel.createRatioParameter((double) hashMap.get("SegmentRatio"), (EdgeSides) hashMap.get("SideOfEdge"));
        case "ExteriorLabelModel":
          // Without a model map the shared model behind the NORTH constant is reused, so
          // applyProperties, which returns at once on null, never changes that shared instance. A
          // fresh model is made only when there are properties to apply.
          ExteriorLabelModel exteriorLabelModel = modelHashMap == null
              ? (ExteriorLabelModel) ExteriorLabelModel.NORTH.getModel()
              : new ExteriorLabelModel();
          applyProperties(exteriorLabelModel, modelHashMap, typeHelper);
          return exteriorLabelModel.createParameter((ExteriorLabelModel.Position) hashMap.get("Position"));
        case "FreeEdgeLabelModel":
          // Same sharing rule as above: the singleton is used only when no properties will be set
          // on it.
          FreeEdgeLabelModel freeEdgeLabelModel = modelHashMap == null
              ? FreeEdgeLabelModel.INSTANCE
              : new FreeEdgeLabelModel();
          applyProperties(freeEdgeLabelModel, modelHashMap, typeHelper);
          return freeEdgeLabelModel.createEdgeAnchored((double) hashMap.get("Ratio"),
              (double) hashMap.get("Distance"),
              (double) hashMap.get("Angle"));
        case "FreeLabelModel":
          // "Anchored" is written by fillProperties from the markup extension type; true selects
          // an anchored parameter, false an absolute one at the same location and angle.
          boolean anchored = (boolean) hashMap.get("Anchored");
          if (anchored) {
            return FreeLabelModel.INSTANCE.createAnchored(
                stringToPoint(hashMap.get("AnchorLocation")),
                (double) hashMap.get("Angle"));
          }
          return FreeLabelModel.INSTANCE.createAbsolute(
              stringToPoint(hashMap.get("AnchorLocation")),
              (double) hashMap.get("Angle"));
        case "FreeNodeLabelModel":
          // All four vectors are stored as invariant-locale point strings and parsed back with
          // stringToPoint.
          return FreeNodeLabelModel.INSTANCE.createParameter(
              stringToPoint(hashMap.get("LayoutRatio")),
              stringToPoint(hashMap.get("LayoutOffset")),
              stringToPoint(hashMap.get("LabelRatio")),
              stringToPoint(hashMap.get("LabelOffset")),
              (double) hashMap.get("Angle"));
        case "FreePortLabelModel":
          return FreePortLabelModel.INSTANCE.createParameter(
              stringToPoint(hashMap.get("LocationOffset")),
              stringToPoint(hashMap.get("LabelRatio")),
              stringToPoint(hashMap.get("LabelOffset")),
              (double) hashMap.get("Angle"));
        case "GenericLabelModel":
          GenericLabelModelExtension genericLabelModel = new GenericLabelModelExtension();
          if (modelHashMap != null) {
            // Each entry is either a complete parameter map, recognised by a model name key, or a
            // pair map with a "Parameter" and an optional "Descriptor".
            ArrayList pairs = genericLabelModel.getParameters();
            Iterable<HashMap<String, Object>> parameters = (Iterable<HashMap<String, Object>>) getValue(modelHashMap, "Parameters", null);
            for (HashMap<String, Object> subParameter : parameters) {
              if (subParameter.containsKey(modelNameKey) || subParameter.containsKey(legacyModelNameKey)) {
                pairs.add(createParameter(subParameter, typeHelper));
              } else {
                // parameter paired with an optional candidate descriptor
                ILabelModelParameter parameter = createParameter((HashMap<String, Object>) getValue(subParameter, "Parameter", null), typeHelper);
                HashMap<String, Object> subDescriptorHashMap = getMap(subParameter, "Descriptor");
                LabelCandidateDescriptor descriptor = null;
                if (subDescriptorHashMap != null) {
                  descriptor = new LabelCandidateDescriptor();
                  applyProperties(descriptor, subDescriptorHashMap, typeHelper);
                }
                GenericLabelModelParameterPair castSubParameter = new GenericLabelModelParameterPair();
                castSubParameter.setParameter(parameter);
                castSubParameter.setDescriptor(descriptor);
                pairs.add(castSubParameter);
              }
            }
            // The default index is only set when a model map is present; entries are added before
            // it so the index refers to the filled list.
            genericLabelModel.setDefault(getInt(modelHashMap, "Default"));
          }
          // The stored "Index" picks one of the rebuilt parameters from the generic model created
          // by the extension.
          return ((GenericLabelModel) genericLabelModel.provideValue(null)).getParameter((Integer) hashMap.get("Index"));
        case "GroupNodeLabelModel":
          GroupNodeLabelModel groupNodeLabelModel = new GroupNodeLabelModel();
          applyProperties(groupNodeLabelModel, modelHashMap, typeHelper);
          // True maps to createDefaultParameter and false to createTabBackgroundParameter.
          boolean placeOnTab = (boolean) hashMap.get("PlaceOnTab");
          if (placeOnTab) {
            return groupNodeLabelModel.createDefaultParameter();
          }
          return groupNodeLabelModel.createTabBackgroundParameter();
        case "InsideOutsidePortLabelModel":
          InsideOutsidePortLabelModel portLabelModel = new InsideOutsidePortLabelModel();
          applyProperties(portLabelModel, modelHashMap, typeHelper);
          // Unboxing a missing "Outside" throws NullPointerException, wrapped by the catch below.
          if ((boolean) hashMap.get("Outside")) {
            return portLabelModel.createOutsideParameter();
          }
          return portLabelModel.createInsideParameter();
        case "InteriorLabelModel":
          InteriorLabelModel interiorLabelModel = modelHashMap == null
              ? (InteriorLabelModel) InteriorLabelModel.NORTH.getModel()
              : new InteriorLabelModel();
          applyProperties(interiorLabelModel, modelHashMap, typeHelper);
          return interiorLabelModel.createParameter((InteriorLabelModel.Position) hashMap.get("Position"));
        case "InteriorStretchLabelModel":
          InteriorStretchLabelModel interiorStretchLabelModel = modelHashMap == null
              ? (InteriorStretchLabelModel) InteriorStretchLabelModel.NORTH.getModel()
              : new InteriorStretchLabelModel();
          applyProperties(interiorStretchLabelModel, modelHashMap, typeHelper);
          return interiorStretchLabelModel.createParameter((InteriorStretchLabelModel.Position) hashMap.get("Position"));
        case "NinePositionsEdgeLabelModel":
          // Reuses the model behind CENTER_CENTERED when no model map is given, under the same
          // rule as the other shared models.
          NinePositionsEdgeLabelModel ninePositionsEdgeLabelModel = modelHashMap == null
              ? (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.getModel()
              : new NinePositionsEdgeLabelModel();
          applyProperties(ninePositionsEdgeLabelModel, modelHashMap, typeHelper);
          return ninePositionsEdgeLabelModel.createParameter((NinePositionsEdgeLabelModel.Position) getValue(hashMap, "Position", null));
        case "NodeLabelModelStripeLabelModelAdapter":
          // The adapter is a singleton, so only the wrapped node label parameter is stored and
          // rebuilt here.
          ILabelModelParameter nodeLabelModelParameter = createParameter((HashMap<String, Object>) getValue(hashMap, "WrappedParameter", null), typeHelper);
          return NodeLabelModelStripeLabelModelAdapter.INSTANCE.createParameter(nodeLabelModelParameter);
        case "SandwichLabelModel":
          SandwichLabelModel sandwichLabelModel = modelHashMap == null
              ? (SandwichLabelModel) SandwichLabelModel.NORTH.getModel()
              : new SandwichLabelModel();
          applyProperties(sandwichLabelModel, modelHashMap, typeHelper);
          ExteriorLabelModel.Position position = (ExteriorLabelModel.Position) hashMap.get("Position");
          // Only NORTH maps to the north parameter; any other position, including null, gives the
          // south parameter.
          if (position == ExteriorLabelModel.Position.NORTH) {
            return sandwichLabelModel.createNorthParameter();
          }
          return sandwichLabelModel.createSouthParameter();
        case "SmartEdgeLabelModel":
          SmartEdgeLabelModel smartEdgeLabelModel = new SmartEdgeLabelModel();
          applyProperties(smartEdgeLabelModel, modelHashMap, typeHelper);
          double smartEdgeRatio = getDouble(hashMap, "SegmentRatio");
          int smartEdgeSegmentIndex = getInt(hashMap, "SegmentIndex");
          double distance = getDouble(hashMap, "Distance");
          SliderParameterLocation location = (SliderParameterLocation) getValue(hashMap, "Location", null);
          // Calling equals on the constant makes a null location choose the target-based factory.
          // Note the factory argument order: segment index, distance, ratio.
          if (SliderParameterLocation.FROM_SOURCE.equals(location)) {
            return smartEdgeLabelModel.createParameterFromSource(smartEdgeSegmentIndex, distance, smartEdgeRatio);
          }
          return smartEdgeLabelModel.createParameterFromTarget(smartEdgeSegmentIndex, distance, smartEdgeRatio);
        case "StretchStripeLabelModel":
          StretchStripeLabelModel stretchStripeLabelModel = modelHashMap == null
              ? (StretchStripeLabelModel) StretchStripeLabelModel.NORTH.getModel()
              : new StretchStripeLabelModel();
          applyProperties(stretchStripeLabelModel, modelHashMap, typeHelper);
          return stretchStripeLabelModel.createParameter((StretchStripeLabelModel.Position) getValue(hashMap, "Position", null));
        case "StripeLabelModel":
          StripeLabelModel stripeLabelModel = modelHashMap == null
              ? (StripeLabelModel) StripeLabelModel.NORTH.getModel()
              : new StripeLabelModel();
          applyProperties(stripeLabelModel, modelHashMap, typeHelper);
          return stripeLabelModel.createParameter((StripeLabelModel.Position) getValue(hashMap, "Position", null));
      }
    } catch (DeserializationNotSupportedException dnse) {
      // Nested failures are rethrown with their message kept, so the innermost cause such as a
      // missing key stays visible.
      throw new DeserializationNotSupportedException("Parameter could not be deserialized. " + dnse.getMessage() + " Only library types are supported.", dnse);
    } catch (RuntimeException re) {
      throw new DeserializationNotSupportedException("Parameter could not be deserialized. Only library types are supported.", re);
    }
    // Reached for a model name no case handles, or when the EdgeSegmentLabelModel switch breaks
    // out.
    throw new DeserializationNotSupportedException("Parameter could not be deserialized. Only library types are supported.");
  }

  /**
   * Looks up key first and legacyKey only if key is absent; a null legacyKey disables the
   * fallback. The error names the primary key.
   */
  static final Object getValue(HashMap<String, Object> map, String key, String legacyKey) throws DeserializationNotSupportedException {
    ObjectReference<Object> value = new ObjectReference<>();
    if (MapExtensions.tryGetValue(map, key, value) ||
        (legacyKey != null && MapExtensions.tryGetValue(map, legacyKey, value))) {
      return value.value;
    }
    throw new DeserializationNotSupportedException("Key not found: " + key);
  }

  /**
   * The cast unboxes, so a stored null throws NullPointerException and another boxed type throws
   * ClassCastException.
   */
  static final boolean getBoolean(HashMap<String, Object> map, String key) throws DeserializationNotSupportedException {
    return (boolean) getValue(map, key, null);
  }

  static final double getDouble(HashMap<String, Object> map, String key) throws DeserializationNotSupportedException {
    return (double) getValue(map, key, null);
  }

  static final int getInt(HashMap<String, Object> map, String key) throws DeserializationNotSupportedException {
    return (int) getValue(map, key, null);
  }

  /**
   * Unlike getValue this never throws: an absent key or a value that is not a HashMap both yield
   * null.
   */
  static final HashMap<String, Object> getMap(HashMap<String, Object> map, String key) {
    ObjectReference<Object> value = new ObjectReference<>();
    if(!MapExtensions.tryGetValue(map, key, value) || !(value.value instanceof HashMap)) {
      return null;
    }
    return (HashMap<String, Object>)value.value;
  }

  @Nonnull
  static final PointD stringToPoint(Object value) {
    // Values must already be strings; a stored PointD would fail this cast.
    String s = (String) value;
    return pointSerializer.convertFromString(s, LocaleHelper.getInvariantLocale(), null);
  }

  @Nonnull
  private static InsetsD stringToInsets(Object value) {
    String s = (String) value;
    return insetsSerializer.convertFromString(s, LocaleHelper.getInvariantLocale(), null);
  }

  /**
   * Sets each entry on instance through the property with the same name. Keys without a matching
   * property are ignored, and entries are applied in HashMap iteration order, which is
   * unspecified.
   */
  static final void applyProperties(Object instance, HashMap<String, Object> modelHashMap, PropertyRegistry typeHelper) {
    if (modelHashMap == null) {
      return;
    }

    for(Map.Entry<String,Object> entry : modelHashMap.entrySet()) {
      Property property = typeHelper.findPropertyOf(instance, entry.getKey());
      if (property == null) {
        continue;
      }
      Type type = property.getType();
      // Point and insets properties arrive as strings written by fillProperties and are parsed
      // back; every other value is handed to the setter unchanged.
      if(type instanceof Class && PointD.class.isAssignableFrom((Class<?>)type)) {
        property.setValue(instance, stringToPoint(entry.getValue()));
      } else {
        if(type instanceof Class && InsetsD.class.isAssignableFrom((Class<?>)type)) {
          property.setValue(instance, stringToInsets(entry.getValue()));
        } else {
          property.setValue(instance, entry.getValue());
        }
      }
    }
  }

  /**
   * Shared stateless converters; declaring them last is harmless because the static methods only
   * run after class initialization has finished.
   */
  private static final PointDValueSerializer pointSerializer = new PointDValueSerializer();
  private static final InsetsDValueSerializer insetsSerializer = new InsetsDValueSerializer();
}
