/*
 * Converts a label model parameter into a nested HashMap of plain values and rebuilds a parameter
 * from such a map. serialize records the model's simple class name under ModelName, then either
 * writes the composite layout or walks the members of the parameter's markup extension (or of the
 * object itself), recursing into nested models and parameters and converting points and insets.
 * deserialize switches on that name, builds the matching model, applies the optional nested Model
 * map onto it, and calls a factory method with values read from the top-level map, recursing for
 * nested parameter maps. Each public call creates one M and threads it through every recursive
 * call. Any failure while reading is rethrown as E.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.P;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.BezierEdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.BezierEdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.CompositeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.DescriptorWrapperLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.F;
import com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreePortLabelModel;
import com.syvoto.yfiles.graph.labelmodels.GroupNodeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InsideOutsidePortLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.LabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.NodeLabelModelStripeLabelModelAdapter;
import com.syvoto.yfiles.graph.labelmodels.O;
import com.syvoto.yfiles.graph.labelmodels.PlaceAlongEdge;
import com.syvoto.yfiles.graph.labelmodels.SandwichLabelModel;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.StretchStripeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.StripeLabelModel;
import com.syvoto.yfiles.graphml.E;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.M;
import com.syvoto.yfiles.graphml.eA;
import com.syvoto.yfiles.markup.common.AnchoredLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.CompositeLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.FixedLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelParameterPair;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.JA;
import com.syvoto.yfiles.utils.w;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class provides serialization and deserialization functionality for label model parameters.
 */
public final class W {

  /**
   * Key under which serialize stores the model name. deserialize reads it first and falls back to
   * the lower-case legacy spelling, and the GenericLabelModel branch checks both spellings to tell
   * a full parameter map from a parameter/descriptor pair.
   */
  private static final String MODEL_NAME_KEY = "ModelName";
  private static final String MODEL_NAME_KEY_LEGACY = "modelName";

  /**
   * Single shared instance behind serializePoint and deserializePoint, and through them behind the
   * PointD handling in applyProperties.
   */
  private static final P POINT_SERIALIZER = new P();

  /**
   * Shared by the InsetsD branch of serializeProperties and by deserializeInsets, so insets are
   * written and read back by the same object.
   */
  private static final com.syvoto.yfiles.geometry.W INSETS_SERIALIZER = new com.syvoto.yfiles.geometry.W();

  /**
   * All members are static, so the class is never instantiated.
   */
  private W() {
  }

  /**
   * Serializes the given parameter to a map.
   * @param labelModel the specified parameter to serialize
   * @return a (serialized) map for the given parameter
   */
  @Nonnull
  public static HashMap<String, Object> serialize(@Nonnull ILabelModelParameter labelModel) {
    // A fresh M is created here and passed down through every nested serialize and
    // serializeProperties call of this conversion.
    return serialize(labelModel, new M());
  }

  /**
   * Recursive core of serialization: nested parameters come back through here, so the returned map
   * can hold further maps and lists of maps, each with its own ModelName.
   */
  @Nonnull
  private static HashMap<String, Object> serialize(@Nonnull ILabelModelParameter labelModel, M m) {
    HashMap<String, Object> properties = new HashMap<String, Object>();
    Class<?> type = labelModel.getModel().getClass();

    // A direct subclass of a ILabelModel subclass is written under its superclass's simple name, so
    // deserialize maps it to the built-in case and the subclass's own state is not restored. Only
    // one level is checked: a subclass of a subclass keeps its own name and later fails with "Only
    // library types are supported".
    String modelName = type.getSuperclass() != null && ILabelModel.class.isAssignableFrom(type.getSuperclass())
        ? type.getSuperclass().getSimpleName() // user subclassed from one of the built-in models
        : type.getSimpleName();
    properties.put(MODEL_NAME_KEY, modelName);

    // The test uses the resolved name, so a direct subclass of CompositeLabelModel also takes this
    // path, where serializeComposite casts the model to CompositeLabelModel.
    if ("CompositeLabelModel".equals(modelName)) {
      //we need to serialize all inner models of a composite
      //and the currently active one
      serializeComposite(labelModel, properties, m);
    } else {
      serializeProperties(labelModel, properties, m);
    }
    return properties;
  }

  /**
   * Fills targetMap from the members of the object's markup extension when findExtension yields
   * one, otherwise from the object itself. Members are read from that chosen object, so with an
   * extension present the map reflects the extension's values, not those of source. Recurses into
   * itself for nested models and plain list items, and into serialize for nested parameters,
   * always with the same m.
   */
  private static void serializeProperties(Object source, HashMap<String, Object> targetMap, M m) {
    MarkupExtension extension = findExtension(source, m);

    Object targetObject = source;
    if (extension != null) {
      targetObject = extension;
      // Only these two extension types add the Anchored flag. The FreeLabelModel branch of
      // deserialize requires this flag to choose between its two factory calls.
      if (extension instanceof AnchoredLabelModelParameterExtension) {
        targetMap.put("Anchored", true);
      } else if (extension instanceof FixedLabelModelParameterExtension) {
        targetMap.put("Anchored", false);
      }
    }


    // Each eA yielded for the chosen object is examined once, and its value is read from that same
    // object.
    for (eA memberInfo : m.ā(targetObject)) {
      Type memberType = memberInfo.ā();
      Class<?> memberClass = memberType instanceof Class<?> ? (Class<?>)memberType : null;

      // skip
      // - all non-properties, and
      // - write-only properties

      if (!memberInfo.Ď()) {
        continue;
      }
      // A member that fails ď() is still written when isPropertyType accepts its type, and it is
      // then treated as a collection. When ď() is true the member is never treated as a
      // collection, whatever its type.
      boolean collectionMember = !memberInfo.ď() && isPropertyType(memberType);
      if (memberInfo.ď() || collectionMember) {
        Object memberValue = memberInfo.ā(targetObject);
        Object targetValue;
        if (collectionMember) {
          List<Object> subModels = new ArrayList<Object>();
          targetValue = subModels;
          // A value that is not Iterable, including null, yields an empty list rather than null.
          Iterable<?> values = memberValue instanceof Iterable<?> ? (Iterable<?>) memberValue : null;
          if (values != null) {
            for (Object subModel : values) {
              HashMap<String, Object> properties;
              // Parameter items become full maps with ModelName via serialize. Any other item gets
              // only its member values and no model-name key, which is how the GenericLabelModel
              // branch of deserialize tells the two apart.
              if (subModel instanceof ILabelModelParameter) {
                properties = serialize((ILabelModelParameter) subModel, m);
              } else {
                properties = new HashMap<String, Object>();
                serializeProperties(subModel, properties, m);
              }
              subModels.add(properties);
            }
          }
        } else if (memberClass != null && ILabelModel.class.isAssignableFrom(memberClass)) {
          targetValue = memberValue == null ? null : new HashMap<String, Object>();
          if (memberValue != null) {
            serializeProperties(memberValue, (HashMap<String, Object>) targetValue, m);
          }
        } else if (memberClass != null && ILabelModelParameter.class.isAssignableFrom(memberClass)) {
          // A nested parameter recurses through serialize, so its map is self-describing and can
          // be read back by a recursive deserialize call.
          ILabelModelParameter subModel = memberValue instanceof ILabelModelParameter ? (ILabelModelParameter) memberValue : null;
          targetValue = subModel == null ? null : serialize(subModel, m);
        } else if (memberClass != null && V.class.isAssignableFrom(memberClass)) {
          targetValue = serializePoint((PointD) memberValue);
        } else if (memberClass != null && InsetsD.class.isAssignableFrom(memberClass)) {
          InsetsD memberInsets = (InsetsD) memberValue;
          // Insets are stored in converted form and are turned back by deserializeInsets when
          // applyProperties meets an InsetsD member.
          targetValue = INSETS_SERIALIZER.ā(memberInsets, JA.ā(), null);
        } else if (memberClass != null && O.class.isAssignableFrom(memberClass)) {
          targetValue = memberValue == null ? null : new HashMap<String, Object>();
          if (memberValue != null) {
            serializeProperties(memberValue, (HashMap<String, Object>) targetValue, m);
          }
        } else {
          // Any other value is stored as the same reference without conversion. deserialize later
          // casts such values directly, for example to Double or to a Position enum.
          targetValue = memberValue;
        }
        // The key comes from memberInfo.Ċ(). Because this is a HashMap, a later member with the
        // same key replaces the earlier entry.
        targetMap.put(memberInfo.Ċ(), targetValue);
      }
    }
  }

  /**
   * Delegates to the static eA.ā check. serializeProperties uses it to pick the members that it
   * writes as lists.
   */
  static final boolean isPropertyType(Type memberType) {
    return eA.ā(memberType);
  }

  /**
   * The counterpart of deserializePoint. Both use the shared POINT_SERIALIZER with the same JA.ā()
   * argument.
   */
  static final Object serializePoint(@Nonnull PointD point) {
    return POINT_SERIALIZER.ā(point, JA.ā(), null);
  }

  /**
   * Returns null when no converter is found, or when convert throws anything, including an Error.
   * serializeProperties treats both cases as having no extension and falls back to the raw object.
   */
  static final MarkupExtension findExtension(@Nonnull Object source, @Nonnull M m) {
    IMarkupExtensionConverter serializer = findSerializer(source, m);
    if (serializer != null) {
      try {
        return serializer.convert(null, source);
      } catch (Throwable ignored) {
        // conversion failed, report no extension
      }
    }
    return null;
  }

  private static IMarkupExtensionConverter findSerializer(Object source, M m) {
    // An object that is itself an IMarkupExtensionConverter is used directly, so the lookup in M is skipped.
    IMarkupExtensionConverter serializer = source instanceof IMarkupExtensionConverter ? (IMarkupExtensionConverter) source : null;
    if (serializer != null) {
      return serializer;
    }
    Class<?> type = source.getClass();
    // Otherwise the lookup goes by the runtime class. A null converter from here is handled by
    // findExtension.
    return m.ā(type).Ć();
  }

  /**
   * Writes Model.Parameters with one map per inner model in list order, plus Index and Parameter
   * for the active one. Inner models other than the active one are saved through
   * createDefaultParameter, so only the active parameter's placement survives. Example: models [A,
   * B, C] with the active parameter on B give Parameters [default of A, active map, default of C],
   * Index 1, and Parameter holding the very same map object as Parameters[1].
   */
  private static void serializeComposite(ILabelModelParameter labelModel, HashMap<String, Object> properties, M m) {
    CompositeLabelModel compositeModel = (CompositeLabelModel) labelModel.getModel();
    List<?> modelList = compositeModel.getLabelModels();
    CompositeLabelModelParameterExtension compositeParameter = (CompositeLabelModelParameterExtension) findExtension(labelModel, m);
    ILabelModelParameter activeParameter = compositeParameter.getParameter();
    List<Object> innerModels = new ArrayList<Object>();
    int activeIndex = 0;
    // Serialized once and reused, so Parameter and the matching list entry are the same map
    // instance.
    HashMap<String, Object> activeProperties = serialize(activeParameter, m);
    for (int i = 0; i < modelList.size(); i++) {
      // Matching is by reference. If no listed model is the active parameter's model, Index stays
      // 0 while Parameters[0] still holds the first model's default map.
      if (activeParameter.getModel() == modelList.get(i)) {
        activeIndex = i;
        innerModels.add(activeProperties);
      } else {
        innerModels.add(serialize(((ILabelModel) modelList.get(i)).createDefaultParameter(), m));
      }
    }

    HashMap<String, Object> modelWrapper = new HashMap<String, Object>();
    properties.put("Model", modelWrapper);
    modelWrapper.put("Parameters", innerModels);
    properties.put("Index", activeIndex);
    properties.put("Parameter", activeProperties);
  }

  /**
   * Deserializes a label model parameter contained in a map.
   * @param properties the properties of the label model parameter
   * @return the created label model parameter
   * @throws E if an error occurs
   */
  @Nonnull
  public static ILabelModelParameter deserialize(@Nonnull HashMap<String, Object> properties) throws E {
    // A fresh M is created here and shared by every nested deserialize and applyProperties call.
    return deserialize(properties, new M());
  }

  /**
   * Recursive core of deserialization. The optional Model map is applied onto a newly built model.
   * For several model kinds, a missing map means the model is taken from a predefined constant or
   * INSTANCE instead. Any E or RuntimeException raised inside, such as a ClassCastException or
   * NullPointerException from a missing or mistyped entry, is rethrown as E with the cause kept.
   */
  @Nonnull
  private static ILabelModelParameter deserialize(@Nonnull HashMap<String, Object> properties, M m) throws E {
    ILabelModelParameter parameter = null;
    boolean supportedModel = true;
    try {
      // ModelName is required: getValue throws E when neither spelling is present. A null name
      // makes the switch throw NullPointerException, which is wrapped as well.
      String modelName = (String) getValue(properties, MODEL_NAME_KEY, MODEL_NAME_KEY_LEGACY);
      // Optional: getMapValue gives null when the key is absent or its value is not a HashMap.
      HashMap<String, Object> modelWrapper = getMapValue(properties, "Model");
      switch (modelName) {
        case "BezierEdgePathLabelModel": {
          BezierEdgePathLabelModel model = new BezierEdgePathLabelModel();
          // applyProperties returns at once for a null map, so the new model keeps its defaults.
          applyProperties(model, modelWrapper, m);
          // The typed getters throw E naming the missing key, unlike the direct properties.get
          // casts used in several later branches.
          parameter = model.ā(getDouble(properties, "Ratio"), getDouble(properties, "Distance"), getBoolean(properties, "Absolute"));
        }
        break;
        case "BezierEdgeSegmentLabelModel": {
          BezierEdgeSegmentLabelModel model = new BezierEdgeSegmentLabelModel();
          applyProperties(model, modelWrapper, m);
          double segmentRatio = getDouble(properties, "SegmentRatio");
          int segmentIndex = getInt(properties, "SegmentIndex");
          double distance = getDouble(properties, "Distance");
          // The key must exist, but its value may be null. Anything other than AT_SOURCE, null
          // included, takes the second factory call.
          PlaceAlongEdge placeAlongEdge = (PlaceAlongEdge) getValue(properties, "PlaceAlongEdge", null);
          if (placeAlongEdge == PlaceAlongEdge.AT_SOURCE) {
            parameter = model.Ă(segmentIndex, segmentRatio, distance);
          } else {
            parameter = model.ā(segmentIndex, segmentRatio, distance);
          }
        }
        break;
        case "DescriptorWrapperLabelModel": {
          DescriptorWrapperLabelModel model = new DescriptorWrapperLabelModel();
          // A descriptor is applied only when a Model map exists and holds a HashMap under
          // Descriptor.
          HashMap<String, Object> descriptorValues = modelWrapper != null ? getMapValue(modelWrapper, "Descriptor") : null;
          if (descriptorValues != null) {
            LabelCandidateDescriptor descriptor = new LabelCandidateDescriptor();
            applyProperties(descriptor, descriptorValues, m);
            model.setDescriptor(descriptor);
          }
          // The wrapper uses the parameters of its inner model as they are, so the nested
          // parameter is returned and its model becomes the inner model.
          parameter = deserialize((HashMap<String, Object>) getValue(properties, "Parameter", null), m);
          model.setInnerModel(parameter.ā());
        }
        break;
        // Mirrors serializeComposite. Parameter is restored first and becomes the active
        // parameter, and Index marks which entry of Model.Parameters it stands for. That entry's
        // model is therefore taken from the restored active parameter rather than rebuilt from its
        // duplicate map.
        case "CompositeLabelModel": {
          CompositeLabelModel model = new CompositeLabelModel();
          CompositeLabelModelParameterExtension compositeParameter = new CompositeLabelModelParameterExtension();
          compositeParameter.setModel(model);
          compositeParameter.setParameter(deserialize((HashMap<String, Object>) getValue(properties, "Parameter", null), m));
          // Read by cast and unboxing, so a missing Index surfaces as a wrapped
          // NullPointerException rather than a 'Key not found' E.
          int activeIndex = (Integer) properties.get("Index");
          if (modelWrapper != null) {
            @SuppressWarnings("unchecked")
            ArrayList<HashMap<String, Object>> innerModels = (ArrayList<HashMap<String, Object>>) modelWrapper.get("Parameters");

            // Inner models are appended in stored order, so list positions match the serialized
            // Index.
            for (int i = 0; i < innerModels.size(); i++) {
              ILabelModelParameter innerParameter;
              if (i == activeIndex) {
                // reuse the parameter that is already set on the
                // CompositeLabelModelParameterExtension
                innerParameter = compositeParameter.getParameter();
              } else {
                innerParameter = deserialize(innerModels.get(i), m);
              }
              model.getLabelModels().add(innerParameter.getModel());
            }
          }
          // The result comes from the extension, which holds both the model built above and the
          // active parameter.
          parameter = (ILabelModelParameter) compositeParameter.provideValue(null);
        }
        break;
        case "EdgeSegmentLabelModel": {
          EdgeSegmentLabelModel model = new EdgeSegmentLabelModel();
          applyProperties(model, modelWrapper, m);
          // These reads use properties.get with casts. A missing SegmentRatio or SegmentIndex
          // fails on unboxing, and a missing PlaceAlongEdge fails at the switch. Both errors are
          // wrapped into E.
          double segmentRatio = (Double) properties.get("SegmentRatio");
          int segmentIndex = (Integer) properties.get("SegmentIndex");
          EdgeSides sideOfEdge = (EdgeSides) properties.get("SideOfEdge");
          PlaceAlongEdge placeAlongEdge = (PlaceAlongEdge) properties.get("PlaceAlongEdge");
          // Any constant not listed here clears supportedModel, which makes the method throw E
          // after the try block.
          switch (placeAlongEdge) {
            case AT_CENTER:
              parameter = model.Ă(segmentRatio, sideOfEdge);
              break;
            case AT_SOURCE:
              parameter = model.Ă(segmentIndex, segmentRatio, sideOfEdge);
              break;
            case AT_TARGET:
              parameter = model.ā(segmentIndex, segmentRatio, sideOfEdge);
              break;
            default:
              supportedModel = false;
              break;
          }
        }
        break;
        case "EdgePathLabelModel": {
          EdgePathLabelModel model = new EdgePathLabelModel();
          applyProperties(model, modelWrapper, m);
          parameter = model.ā((Double) properties.get("SegmentRatio"), (EdgeSides) properties.get("SideOfEdge"));
        }
        break;
        case "ExteriorLabelModel": {
          ExteriorLabelModel model;
          // Without a Model map, the model is whatever NORTH.ā() returns, cast to
          // ExteriorLabelModel, not a new instance. With a map, a new model is configured from it.
          // The Interior, InteriorStretch, NinePositions, Sandwich, StretchStripe and Stripe
          // branches follow the same pattern.
          if (modelWrapper == null) {
            model = (ExteriorLabelModel) ExteriorLabelModel.NORTH.ā();
          } else {
            model = new ExteriorLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          parameter = model.ā((ExteriorLabelModel.Position) properties.get("Position"));
        }
        break;
        case "FreeEdgeLabelModel": {
          FreeEdgeLabelModel model;
          if (modelWrapper == null) {
            // The shared INSTANCE is used when there is no Model map, so no properties are applied
            // to it.
            model = FreeEdgeLabelModel.INSTANCE;
          } else {
            model = new FreeEdgeLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          parameter = model.Ą((Double) properties.get("Ratio"), (Double) properties.get("Distance"), (Double) properties.get("Angle"));
        }
        break;
        case "FreeLabelModel": {
          // Requires the Anchored flag written by serializeProperties. A missing flag fails on
          // unboxing and is wrapped into E.
          if ((Boolean) properties.get("Anchored")) {
            // No Model map is read here: the shared INSTANCE is always used. AnchorLocation must
            // be stored as a String for deserializePoint.
            parameter = FreeLabelModel.INSTANCE.ā(deserializePoint(properties.get("AnchorLocation")), ((Double) properties.get("Angle"))
                .doubleValue());
          } else {
            parameter = FreeLabelModel.INSTANCE.Ė(deserializePoint(properties.get("AnchorLocation")), (Double) properties.get("Angle"));
          }
        }
        break;
        case "FreeNodeLabelModel": {
          // All four points and the angle are required. None of them is optional, and no Model map
          // is applied.
          parameter = FreeNodeLabelModel.INSTANCE.Ă(deserializePoint(properties.get("LayoutRatio")), deserializePoint(properties.get("LayoutOffset")),
              deserializePoint(properties.get("LabelRatio")), deserializePoint(properties.get("LabelOffset")), ((Double) properties.get("Angle"))
                                                                                                                   .doubleValue());
        }
        break;
        case "FreePortLabelModel": {
          parameter = FreePortLabelModel.INSTANCE.ă(deserializePoint(properties.get("LocationOffset")), deserializePoint(properties.get("LabelRatio")),
              deserializePoint(properties.get("LabelOffset")), (Double) properties.get("Angle"));
        }
        break;
        // Each entry of Model.Parameters is either a full parameter map, recognised by a
        // model-name key and deserialized directly, or a pair map holding Parameter and an
        // optional Descriptor, which is wrapped into a GenericLabelModelParameterPair. Both kinds
        // are added in stored order. The result is what model.ĩ returns for Index.
        case "GenericLabelModel": {
          GenericLabelModelExtension compositeParameter = new GenericLabelModelExtension();
          F model;
          if (modelWrapper == null) {
            model = (F) compositeParameter.provideValue(null);
          } else {
            ArrayList<Object> adaptedList = compositeParameter.getParameters();

            // Parameters is required once a Model map exists: getValue throws E when it is
            // missing.
            for (HashMap<String, Object> innerModelProperties : (Iterable<HashMap<String, Object>>) getValue(modelWrapper, "Parameters", null)) {
              if (innerModelProperties.containsKey(MODEL_NAME_KEY) || innerModelProperties.containsKey(MODEL_NAME_KEY_LEGACY)) {
                adaptedList.add(deserialize(innerModelProperties, m));
              } else {
                ILabelModelParameter innerParameter = deserialize((HashMap<String, Object>) getValue(innerModelProperties, "Parameter", null), m);
                HashMap<String, Object> descriptorProperties = getMapValue(innerModelProperties, "Descriptor");
                LabelCandidateDescriptor candidateDescriptor = null;
                if (descriptorProperties != null) {
                  candidateDescriptor = new LabelCandidateDescriptor();
                  applyProperties(candidateDescriptor, descriptorProperties, m);
                }
                GenericLabelModelParameterPair genericLabelModelParameterPair = new GenericLabelModelParameterPair();
                genericLabelModelParameterPair.setParameter(innerParameter);
                genericLabelModelParameterPair.setDescriptor(candidateDescriptor);
                adaptedList.add(genericLabelModelParameterPair);
              }
            }
            // Default is required in the Model map, and a missing entry throws E naming the key.
            compositeParameter.setDefault(getInt(modelWrapper, "Default"));
            model = (F) compositeParameter.provideValue(null);
          }
          int activeIndex = (Integer) properties.get("Index");
          parameter = model.ĩ(activeIndex);
        }
        break;
        case "GroupNodeLabelModel": {
          GroupNodeLabelModel model = new GroupNodeLabelModel();
          applyProperties(model, modelWrapper, m);
          // PlaceOnTab must be present. True selects the model's default parameter, false selects
          // ছ().
          boolean groupNodeLabelPlaceOnTab = (Boolean) properties.get("PlaceOnTab");
          if (groupNodeLabelPlaceOnTab) {
            parameter = model.createDefaultParameter();
          } else {
            parameter = model.ছ();
          }
        }
        break;
        case "InsideOutsidePortLabelModel": {
          InsideOutsidePortLabelModel model = new InsideOutsidePortLabelModel();
          applyProperties(model, modelWrapper, m);
          // Outside must be present, and a missing entry fails on unboxing.
          boolean groupNodeLabelPlaceOnTab = (Boolean) properties.get("Outside");
          if (groupNodeLabelPlaceOnTab) {
            parameter = model.গ();
          } else {
            parameter = model.ঘ();
          }
        }
        break;
        case "InteriorLabelModel": {
          InteriorLabelModel model;
          if (modelWrapper == null) {
            model = (InteriorLabelModel) InteriorLabelModel.NORTH.ā();
          } else {
            model = new InteriorLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          parameter = model.ā((InteriorLabelModel.Position) properties.get("Position"));
        }
        break;
        case "InteriorStretchLabelModel": {
          InteriorStretchLabelModel model;
          if (modelWrapper == null) {
            model = (InteriorStretchLabelModel) InteriorStretchLabelModel.NORTH.ā();
          } else {
            model = new InteriorStretchLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          parameter = model.ā((InteriorStretchLabelModel.Position) properties.get("Position"));
        }
        break;
        case "NinePositionsEdgeLabelModel": {
          NinePositionsEdgeLabelModel model;
          if (modelWrapper == null) {
            model = (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.ā();
          } else {
            model = new NinePositionsEdgeLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          // getValue makes the key required, but a stored null value is passed to ā unchanged.
          parameter = model.ā((NinePositionsEdgeLabelModel.Position) getValue(properties, "Position", null));
        }
        break;
        case "NodeLabelModelStripeLabelModelAdapter": {
          // No Model map is used. WrappedParameter is required and restored recursively before
          // being handed to the shared adapter instance.
          ILabelModelParameter wrappedParameter = deserialize((HashMap<String, Object>) getValue(properties, "WrappedParameter", null), m);
          parameter = NodeLabelModelStripeLabelModelAdapter.INSTANCE.ć(wrappedParameter);
        }
        break;
        case "SandwichLabelModel": {
          SandwichLabelModel model;
          if (modelWrapper == null) {
            model = (SandwichLabelModel) SandwichLabelModel.NORTH.ā();
          } else {
            model = new SandwichLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          // Only NORTH is checked. Any other position, or a null value, takes the second call.
          if ((ExteriorLabelModel.Position) properties.get("Position") == ExteriorLabelModel.Position.NORTH) {
            parameter = model.চ();
          } else {
            parameter = model.ঙ();
          }
        }
        break;
        case "SmartEdgeLabelModel": {
          SmartEdgeLabelModel model = new SmartEdgeLabelModel();
          applyProperties(model, modelWrapper, m);
          double segmentRatio = getDouble(properties, "SegmentRatio");
          int segmentIndex = getInt(properties, "SegmentIndex");
          double offset = getDouble(properties, "Distance");
          SliderParameterLocation sliderLocation = (SliderParameterLocation) getValue(properties, "Location", null);
          // Calling equals on the constant lets a null Location take the else branch without a
          // NullPointerException.
          if (SliderParameterLocation.FROM_SOURCE.equals(sliderLocation)) {
            parameter = model.Ą(segmentIndex, offset, segmentRatio);
          } else {
            parameter = model.ă(segmentIndex, offset, segmentRatio);
          }
        }
        break;
        case "StretchStripeLabelModel": {
          StretchStripeLabelModel model;
          if (modelWrapper == null) {
            model = (StretchStripeLabelModel) StretchStripeLabelModel.NORTH.ā();
          } else {
            model = new StretchStripeLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          parameter = model.ā((StretchStripeLabelModel.Position) getValue(properties, "Position", null));
        }
        break;
        case "StripeLabelModel": {
          StripeLabelModel model;
          if (modelWrapper == null) {
            model = (StripeLabelModel) StripeLabelModel.NORTH.ā();
          } else {
            model = new StripeLabelModel();
            applyProperties(model, modelWrapper, m);
          }
          parameter = model.ā((StripeLabelModel.Position) getValue(properties, "Position", null));
        }
        break;
        default:
          // Any name not listed clears the flag, so the method throws E after the try block
          // instead of returning null.
          supportedModel = false;
          break;
      }
    } catch (E e) {
      // The inner message is kept in the new E, and the original is attached as the cause.
      throw new E("Parameter could not be deserialized. " + e.getMessage() + " Only library types are supported.", e);
    } catch (RuntimeException e) {
      throw new E("Parameter could not be deserialized. Only library types are supported.", e);
    }
    // This check sits outside the try block, so its E is not caught and rewrapped by the handlers
    // above.
    if (!supportedModel) {
      throw new E("Parameter could not be deserialized. Only library types are supported.");
    }
    return parameter;
  }

  /**
   * Looks up key first, then legacyKey when one is given. If g.ā reports neither, it throws E
   * naming only the primary key.
   */
  static final Object getValue(HashMap<String, Object> properties, String key, String legacyKey) throws E {
    com.syvoto.yfiles.utils.w<Object> valueHolder = new w<Object>();
    if (com.syvoto.yfiles.utils.g.ā(properties, key, valueHolder)) {
      return valueHolder.ą;
    } else if (legacyKey != null && com.syvoto.yfiles.utils.g.ā(properties, legacyKey, valueHolder)) {
      return valueHolder.ą;
    } else {
      throw new E("Key not found: " + key);
    }
  }

  /**
   * The value is cast and unboxed. A value of another type, for example an Integer stored under a
   * key read as Double, throws ClassCastException, and deserialize wraps that into E.
   */
  static final boolean getBoolean(HashMap<String, Object> properties, String key) throws E {
    return (Boolean) getValue(properties, key, null);
  }

  static final double getDouble(HashMap<String, Object> properties, String key) throws E {
    return (Double) getValue(properties, key, null);
  }

  static final int getInt(HashMap<String, Object> properties, String key) throws E {
    return (Integer) getValue(properties, key, null);
  }

  /**
   * Used for optional entries. It returns null, never throwing, when the key is absent or its
   * value is not a HashMap.
   */
  static final HashMap<String, Object> getMapValue(HashMap<String, Object> properties, String key) {
    w<Object> holder = new w<Object>();
    if (!com.syvoto.yfiles.utils.g.ā(properties, key, holder)) {
      return null;
    }
    return holder.ą instanceof HashMap<?, ?> ? (HashMap<String, Object>) holder.ą : null;
  }

  /**
   * The stored value is cast to String before conversion, so a point kept as any other type fails
   * with ClassCastException.
   */
  @Nonnull
  static final PointD deserializePoint(Object value) {
    return POINT_SERIALIZER.ā((String) value, JA.ā(), null);
  }

  /**
   * Counterpart of the InsetsD branch in serializeProperties. Only applyProperties calls it.
   */
  @Nonnull
  private static InsetsD deserializeInsets(Object value) {
    return INSETS_SERIALIZER.ā((String) value, JA.ā(), null);
  }

  /**
   * Writes each map entry onto the matching member of source found through m. Entries without a
   * matching member are skipped silently. PointD and InsetsD members are converted back from their
   * stored string form, while all other members receive the raw value, so nested maps are not
   * turned back into objects here.
   */
  static final void applyProperties(Object source, HashMap<String, Object> properties, M m) {
    if (properties == null) {
      return;
    }
    Object targetObject = source;
    for (Map.Entry<String, Object> property : properties.entrySet()) {
      eA memberInfo = m.ā(targetObject, property.getKey());

      if (memberInfo != null) {
        Type memberType = memberInfo.ā();
        if (memberType instanceof Class<?> && PointD.class.isAssignableFrom((Class<?>) memberType)) {
          memberInfo.ā(targetObject, deserializePoint(property.getValue()));
        } else if (memberType instanceof Class<?> && InsetsD.class.isAssignableFrom((Class<?>) memberType)) {
          memberInfo.ā(targetObject, deserializeInsets(property.getValue()));
        } else {
          memberInfo.ā(targetObject, property.getValue());
        }
      }
    }
  }
}
