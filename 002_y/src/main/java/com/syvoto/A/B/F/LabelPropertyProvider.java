/*
 * Adds a label's property nodes to a layer, calling inherited helpers and adding its own
 * "placement", "size", "configuration" and "distance" nodes. Each node's property is a
 * PropertyBase with its own LabelLookup. Through the static Ă(lookup), that lookup finds the aB
 * label either directly or as the first label of an LA realizer. Ă(label) reads a value and
 * ā(label, value) writes it. Nodes are added in the order of the calls in ā.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.B.P_2;
import com.syvoto.A.I_2;

import java.util.LinkedHashMap;

import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.G.LabelPositionModel;
import y.J.LA;
import y.J.UA;
import y.J.aB;

/**
 * Property provider that provides the simple label properties.
 */
public class LabelPropertyProvider extends D_2<aB> {
  protected void ā(com.syvoto.A.X.U layer, final I_2 implementor) {
    // One LabelLookup is shared by the inherited helper calls, while each PropertyBase below makes
    // its own.
    LabelLookup lookup = new LabelLookup();
    ă(layer, implementor, lookup);
    ā(layer, implementor, lookup);
    Ĉ(layer, implementor, lookup);
    Ċ(layer, implementor, lookup);

    //placement
    PropertyBase<a> propPlacement = new PropertyBase<a>("placement", a.class) {
      protected a Ă(@NotNull aB label) {
        // A label using a UA model is reported as SmartFree with the fixed position 114, not its
        // stored model and position bytes.
        if (label.getLabelModel() instanceof UA) {
          return new a(EdgeLabelModelChooser.SMART_FREE_MODEL, (byte) 114);
        }
        return new a(label.getModel(), label.getPosition());
      }

      @Override
      void ā(@NotNull aB label, @NotNull a placement) {
        // assume that a smart free label model is being used
        if (placement.getModel() == EdgeLabelModelChooser.SMART_FREE_MODEL) {
          // store the distance that was previously used
          y.I.N box = label.getOrientedBox();
          UA labelModel = new UA();
          labelModel.setDistance(label.getDistance());
          label.setLabelModel(labelModel, labelModel.ā());
          label.setModelParameter(label.getBestModelParameterForBounds(box));
        } else {
          // any model other than smart free model is used...
          label.setModel(placement.getModel());
          label.setPosition(placement.getPosition());
        }
      }
    };

    layer.Ă(new com.syvoto.A.X.U("placement", com.syvoto.A.a.C_2.ā(implementor, propPlacement)));

    //autosizeLabel
    final LinkedHashMap<Byte, String> fieldLabelTypeTexts = new LinkedHashMap<Byte, String>();
    fieldLabelTypeTexts.put((byte)0, "autosize.content");
    fieldLabelTypeTexts.put((byte)3, "autosize.node_size");
    fieldLabelTypeTexts.put((byte)2, "autosize.node_height");
    fieldLabelTypeTexts.put((byte)1, "autosize.node_width");
    Byte[] autosizeTypes = fieldLabelTypeTexts.keySet().toArray(new Byte[fieldLabelTypeTexts.size()]);

    PropertyBase<Byte> propFldAutosizeLabel = new PropertyBase<Byte>("size", Byte.class, autosizeTypes) {
      protected Byte Ă(@NotNull aB label) {
        return label.getAutoSizePolicy();
      }

      @Override
      void ā(@NotNull aB label, @NotNull Byte value) {
        label.setAutoSizePolicy(value);
      }
    };

    com.syvoto.A.X.B.A_2 repAutosizeLabel = new com.syvoto.A.X.B.A_2();
    repAutosizeLabel.ą(com.syvoto.A.J.E.class, propFldAutosizeLabel);
    repAutosizeLabel.ą(I_2.class, implementor);
    // One renderer object serves both list and table rendering for this node.
    z customRenderer = new z(fieldLabelTypeTexts, implementor);
    repAutosizeLabel.ą(ListCellRenderer.class, customRenderer);
    repAutosizeLabel.ą(TableCellRenderer.class, customRenderer);
    layer.Ă(new com.syvoto.A.X.U("size", repAutosizeLabel));

    //configuration
    final LinkedHashMap<String, String> fieldLabelTexts = new LinkedHashMap<String, String>();
    fieldLabelTexts.put("Standard", "label.configuration.standard");
    fieldLabelTexts.put("CroppingLabel", "label.configuration.cropping");

    String[] values = fieldLabelTexts.keySet().toArray(new String[fieldLabelTexts.size()]);
    PropertyBase<String> propFldLabel = new PropertyBase<String>("configuration", String.class, values) {
      protected String Ă(@NotNull aB label) {
        String tag = label.getConfiguration();
        // A null configuration is shown as "Standard", and the setter stores "Standard" as null,
        // so the two map onto each other.
        return tag == null ? "Standard" : tag;
      }

      @Override
      void ā(@NotNull aB label, @NotNull String value) {
        if ("Standard".equals(value)) {
          label.setConfiguration(null);
        } else {
          label.setConfiguration(value);
        }
      }
    };

    com.syvoto.A.X.B.A_2 repFldLabel = new com.syvoto.A.X.B.A_2();
    repFldLabel.ą(com.syvoto.A.J.E.class, propFldLabel);
    repFldLabel.ą(I_2.class, implementor);
    customRenderer = new z(fieldLabelTexts, implementor);
    repFldLabel.ą(ListCellRenderer.class, customRenderer);
    repFldLabel.ą(TableCellRenderer.class, customRenderer);

    layer.Ă(new com.syvoto.A.X.U("configuration", repFldLabel));

    ą(layer, implementor, lookup);

    layer.Ă(new com.syvoto.A.X.U("distance",
        com.syvoto.A.a.C_2.ā(implementor, new PropertyBase<Double>("distance", Double.class) {
          protected Double Ă(@NotNull aB label) {
            return readDistance(label);
          }

          double readDistance(@NotNull aB label) {
            y.G.k model = label.getLabelModel();
            // With a UA model the distance is read from the model, otherwise from the label.
            return model instanceof UA ? ((UA) model).getDistance() : label.getDistance();
          }

          @Override
          void ā(@NotNull aB label, @NotNull Double value) {
            // The model is replaced by a fresh copy that keeps the current model parameter. The
            // distance is then written to both label and model, so a UA model and the label hold
            // the same value.
            label.setLabelModel(convertModel(label.getLabelModel()), label.getModelParameter());
            applyDistance(label, value);
          }

          void applyDistance(@NotNull aB label, double distance) {
            label.setDistance(distance);
            y.G.k model = label.getLabelModel();
            if (model instanceof UA) {
              ((UA) model).setDistance(distance);
            }
          }

          private y.G.k convertModel(y.G.k model) {
            if (model instanceof UA) {
              // A UA copy keeps only the distance, and a LabelPositionModel copy is built from
              // source.ă() and source.Ą(). Any other model is kept as is.
              return LabelPropertyProvider.Ă((UA) model);
            } else if (model instanceof LabelPositionModel) {
              return LabelPropertyProvider.Ă((LabelPositionModel) model);
            } else {
              // already the correct model type
              return model;
            }
          }
        })));

    Ą(layer, implementor, lookup);
    Ă(layer, implementor, lookup);
    ĉ(layer, implementor, lookup);
    ć(layer, implementor, lookup);
    Ć(layer, implementor, lookup);

    ċ(layer, implementor, lookup);

    Ă(layer, implementor);
  }

  static private LabelPositionModel Ă(LabelPositionModel source) {
    LabelPositionModel result = new LabelPositionModel(source.ă());
    result.ā(source.Ą());
    return result;
  }

  static private UA Ă(UA source) {
    UA result = new UA();
    result.setDistance(source.getDistance());
    return result;
  }

  /**
   * Prefers an aB in the lookup and otherwise takes the first label of an LA realizer; returns
   * null when neither exists.
   */
  static aB Ă(com.syvoto.A.a.O lookup) {
    aB label = lookup.ā(aB.class);
    if (label != null) {
      return label;
    }
    LA nodeRealizer = lookup.ā(LA.class);
    // The labelCount check keeps getLabel from being called on a realizer with no labels.
    if (nodeRealizer != null && nodeRealizer.labelCount() > 0) {
      return nodeRealizer.getLabel();
    }
    return null;
  }

  /**
   * The node's repository holds only the implementor, with no property.
   */
  com.syvoto.A.X.U ā(String key, I_2 implementor) {
    com.syvoto.A.X.B.A_2 result = new com.syvoto.A.X.B.A_2();
    result.ą(I_2.class, implementor);
    return new com.syvoto.A.X.U(key, result);
  }

  /**
   * Each instance gets a new LabelLookup, so properties share no lookup state.
   */
  protected static abstract class PropertyBase<T> extends W<T, aB> {
    protected PropertyBase(final @NonNls @NotNull String name, final @NotNull Class<? extends T> targetClazz) {
      super(name, targetClazz, new LabelLookup());
    }

    PropertyBase(final @NonNls @NotNull String name, final @NotNull Class<T> targetClazz, final @Nullable T[] possibleValues) {
      super(name, targetClazz, possibleValues, new LabelLookup());
    }
  }

  private static final class LabelLookup implements W.A_2<aB> {
    public aB Ă(@NotNull com.syvoto.A.a.O lookup) {
      return LabelPropertyProvider.Ă(lookup);
    }

    /**
     * Unlike Ă, this requires an LA realizer in the lookup and throws without one.
     */
    public aB ā(@NotNull com.syvoto.A.a.O lookup) {
      final LA realizer = lookup.ā(LA.class);
      if (realizer == null) {
        throw new IllegalStateException("No NodeRealizer found in lookup");
      }
      return P_2.ā(realizer);
    }
  }
}
