/*
 * Registers property editors on a configurator for reading and writing an edge label's placement,
 * preferred placement, distance, auto-rotation and auto-flip, interleaved with inherited helper
 * registrations that share one LabelLookup. Each property is a ValueAdapter whose Ă reads a value
 * from the label and whose ā writes it back; labels are found through findLabel. Writes that
 * change the label model build a fresh model instance, with the copy overloads or the x helpers,
 * and install it. They then either restore the saved distance and byte position or refit the model
 * parameter to the label's previous box.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.B.P_2;
import com.syvoto.A.I_2;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.G._A;
import y.G.eA;
import y.G.rA;
import y.J.GB;
import y.J.SA;

public class EdgeLabelConfigurator extends D_2<SA> {
  /**
   * The single LabelLookup created here is passed to every inherited helper call, while each
   * inline ValueAdapter builds its own LabelLookup in its constructor.
   */
  protected void ā(com.syvoto.A.X.U altConfigurator, I_2 resources) {
    LabelLookup labelLookup = new LabelLookup();
    ă(altConfigurator, resources, labelLookup);
    ā(altConfigurator, resources, labelLookup);
    Ĉ(altConfigurator, resources, labelLookup);
    Ċ(altConfigurator, resources, labelLookup);

    altConfigurator.Ă(
        new com.syvoto.A.X.U("placement", com.syvoto.A.a.C_2.ā(
            resources,
            new ValueAdapter<m>
                ("placement", m.class) {
                  // JA models always report the same fixed pair. Auto-rotating models, where x.Ą
                  // is true, are measured on their counterpart model from x.Ă. Every other model
                  // reports its own position.
                  public m Ă(@NotNull SA target) {
                    y.G.d model = target.getLabelModel();
                    byte initialPosition = x.ā(model);
                    if (target.getLabelModel() instanceof y.J.JA) {
                      return new m(
                          (byte) 126, (byte) 99);
                    } else if (x.Ą(model)) {
                      y.G.d free = x.Ă(model);
                      Object mParam = x.ā(
                          target,
                          free,
                          target.getOrientedBox());
                      // The measurement runs on a clone, so fitting the parameter under the
                      // counterpart model leaves the real label's model and parameter untouched.
                      SA labelCopy = (SA) target.clone();
                      labelCopy.setLabelModel(free, mParam);
                      return new m(
                          initialPosition,
                          labelCopy.getPosition());
                    } else {
                      return new m(
                          initialPosition,
                          target.getPosition());
                    }
                  }

                  // Mirrors the reader: a label that currently auto-rotates is switched to the
                  // counterpart of the requested model. This keeps its rotation setting across a
                  // placement change, because the reader measured such labels on that counterpart.
                  void ā(@NotNull SA setter, @NotNull m parameter) {
                    y.G.d currentModel = setter.getLabelModel();
                    y.G.d newModel = x.ā(parameter.getModel());
                    if (x.Ą(currentModel)) {
                      newModel = x.Ă(newModel);
                    }

                    applyPlacement(setter, newModel, parameter.getPosition());
                  }
                })));

    altConfigurator.Ă(
        new com.syvoto.A.X.U("preferredPlacement", com.syvoto.A.a.C_2.ā
            (resources,
                new ValueAdapter<Q>("preferredPlacement",
                    Q.class) {
                  // A missing descriptor becomes a default Q, so the editor always gets a value.
                  public Q Ă(@NotNull SA target) {
                    y.G.A_2 ppd = target.getPreferredPlacementDescriptor();
                    if (ppd != null) {
                      return new Q(ppd);
                    }
                    return new Q();
                  }

                  void ā(@NotNull SA setter, @NotNull Q parameter) {
                    y.G.A_2 old = setter.getPreferredPlacementDescriptor();
                    // The descriptor is replaced only when parameter.Ą accepts the old one. The
                    // new descriptor is derived from the old one by Ć, not built from scratch.
                    if (parameter.Ą(old)) {
                      y.G.A_2 n = parameter
                          .Ć(old);
                      setter.setPreferredPlacementDescriptor(n);
                    }
                  }
                })));
    ą(altConfigurator, resources, labelLookup);

    altConfigurator.Ă(
        new com.syvoto.A.X.U
            ("distance", com.syvoto.A.a.C_2.ā
                (resources,
                    new ValueAdapter<Double>
                        ("distance", Double.class) {
                      public Double Ă(@NotNull SA target) {
                        return target.getDistance();
                      }

                      // The location is saved before anything changes. A fresh copy of the model
                      // is installed with the current parameter, the distance is set, and then the
                      // parameter is chosen anew from the saved location's ā() and Ă() values, so
                      // the label is refitted near its previous spot.
                      void ā(@NotNull SA setter, @NotNull Double parameter) {
                        y.I.O location = setter.getLocation();
                        setter.setLabelModel(
                            copyLabelModel(setter.getLabelModel()),
                            setter.getModelParameter());
                        setter.setDistance(parameter);
                        setter.setModelParameter(
                            setter.getBestModelParameterForLocation(
                                location.ā(),
                                location.Ă()));
                      }

                      // Only the five listed model types are copied. Any other model instance is
                      // handed back and installed again unchanged.
                      private y.G.d copyLabelModel(y.G.d model) {
                        if (model instanceof y.G.m) {
                          return EdgeLabelConfigurator.copy((y.G.m) model);
                        } else if (model instanceof y.G.SA) {
                          return EdgeLabelConfigurator.copy((y.G.SA) model);
                        } else if (model instanceof rA) {
                          return EdgeLabelConfigurator.copy((rA) model);
                        } else if (model instanceof eA) {
                          return EdgeLabelConfigurator.copy((eA) model);
                        } else if (model instanceof GB) {
                          return copy((GB) model);
                        }
                        return model;
                      }
                    })));
    Ą(altConfigurator, resources, labelLookup);
    Ă(altConfigurator, resources, labelLookup);
    ĉ(altConfigurator, resources, labelLookup);
    ć(altConfigurator, resources, labelLookup);
    Ć(altConfigurator, resources, labelLookup);
    ċ(altConfigurator, resources, labelLookup);

    com.syvoto.A.J.D_2 isEdgeSelection = 
        new com.syvoto.A.J.D_2() {
          public boolean ā(
              @NotNull com.syvoto.A.J.M selection) {
            // True only when every target yields a label and no label uses an _A model; an empty
            // selection gives true. A single failing target stops the loop.
            boolean potentialPick = true;
            for (com.syvoto.A.a.O target : selection.ā()) {
              SA label = EdgeLabelConfigurator
                  .findLabel(target);
              if (label == null) {
                potentialPick = false;
                break;
              }
              y.G.d labelModel = label
                  .getLabelModel();
              if (labelModel instanceof _A) {
                potentialPick = false;
                break;
              }
            }
            return potentialPick;
          }
        };
    altConfigurator.Ă(
        new com.syvoto.A.X.U("autoRotation", com.syvoto.A.a.C_2.ā(
            resources,
            isEdgeSelection,
            new ValueAdapter<Boolean>(
                "autoRotation",
                boolean.class) {
              // Rotation is read from the model through x.Ą, the same test the writer compares
              // against.
              public Boolean Ă(@NotNull SA target) {
                return x
                    .Ą(target.getLabelModel());
              }

              void ā(@NotNull SA setter, @NotNull Boolean parameter) {
                y.G.d labelModel = setter.getLabelModel();
                // The model variant is switched only when it does not rotate as requested; _A
                // models are left unchanged.
                if (!(labelModel instanceof _A) && x.Ą(labelModel) != parameter.booleanValue()) {
                  EdgeLabelConfigurator
                      .mirrorLabelModel(setter);
                }
              }
            })));

    altConfigurator.Ă(
        new com.syvoto.A.X.U("autoFlip", com.syvoto.A.a.C_2.ā(
            resources,
            new ValueAdapter<Boolean>(
                "autoFlip", boolean.class) {
              // Auto-flip is stored as the label's configuration name, and either of two names
              // counts as enabled.
              public Boolean Ă(@NotNull SA target) {
                String configuration = target
                    .getConfiguration();
                return "AutoFlippingLabel".equals(configuration) || "com.syvoto.bpmn.MessageLabel.autoFlip".equals(configuration);
              }

              void ā(@NotNull SA setter, @NotNull Boolean parameter) {
                // Enabling turns a null configuration into AutoFlippingLabel and the MessageLabel
                // name into its autoFlip variant. Disabling reverses both, and any other
                // configuration is left as it is.
                if (parameter.booleanValue()) {
                  String configuration = setter
                      .getConfiguration();
                  if (null == configuration) {
                    configuration = "AutoFlippingLabel";
                    setter.setConfiguration(configuration);
                  }

                  // This check sees the value possibly set just above, but AutoFlippingLabel never
                  // equals the MessageLabel name, so at most one branch changes the configuration.
                  if ("com.syvoto.bpmn.MessageLabel"
                      .equals(configuration)) {
                    configuration = "com.syvoto.bpmn.MessageLabel.autoFlip";
                    setter.setConfiguration(configuration);
                  }
                } else {
                  String configuration = setter
                      .getConfiguration();
                  if ("AutoFlippingLabel"
                      .equals(configuration)) {
                    configuration = null;
                    setter.setConfiguration(configuration);
                  }

                  if ("com.syvoto.bpmn.MessageLabel.autoFlip"
                      .equals(configuration)) {
                    configuration = "com.syvoto.bpmn.MessageLabel";
                    setter.setConfiguration(configuration);
                  }
                }
              }
            })));
    Ă(altConfigurator, resources);
  }

  private static void applyPlacement(
      SA target,
      y.G.d validLabelModel,
      byte newPosition) {
    // The distance is captured before the model is swapped and written back afterwards in both
    // branches.
    double distance = target.getDistance();
    // Models accepted by x.ă take their default parameter from ā() plus the requested byte
    // position. Every other model gets the parameter that best fits the label's current oriented
    // box.
    if (x.ă(
        validLabelModel)) {
      target.setLabelModel(validLabelModel, validLabelModel
          .ā());
      target.setPosition(newPosition);
      target.setDistance(distance);
    } else {
      y.I.O oldLabelPosition;
      y.I.N box = target.getOrientedBox();
      // When a label goes from an auto-rotating model to an _A model, an unrotated box is fitted
      // instead. For example, a 40 by 20 oriented box becomes new N(0, 0, 40, 20), and box.Ą is
      // then given the ā and Ą values of the old box's ǒ point.
      if ((validLabelModel instanceof _A)
          && x.Ą(
          target.getLabelModel())) {
        oldLabelPosition = box.ǒ();
        box = new y.I.N(
            0.0, 0.0,
            box.getWidth(),
            box
                .getHeight());
        box.Ą(oldLabelPosition.ā,
            oldLabelPosition.Ą);
      }

      target.setLabelModel(validLabelModel, validLabelModel
          .ā());
      target.setModelParameter(
          target.getBestModelParameterForBounds(box));
      target.setDistance(distance);
    }
  }

  // Switches the label between its rotating and non-rotating model variant.
  private static void mirrorLabelModel(SA target) {
    // JA models are flipped in place on a copy, keeping the current model parameter and marking
    // the offset dirty. Other models are swapped for their x.Ă counterpart. When x.Ă returns the
    // same instance, the label is left untouched.
    y.G.d modelInputs = target.getLabelModel();
    if (modelInputs instanceof y.J.JA) {
      y.J.JA copy = copy((y.J.JA) modelInputs);
      copy.setAutoRotation(!copy.isAutoRotation());
      target.setLabelModel(copy, target.getModelParameter());
      target.setOffsetDirty();
    } else {
      // The box is saved before the model changes so that it can be used to refit the parameter
      // afterwards.
      y.I.N box = target.getOrientedBox();
      y.G.d nodeLabelModel = x
          .Ă(modelInputs);
      if (nodeLabelModel != modelInputs) {
        byte position = target.getPosition();
        double distance = target.getDistance();
        target.setLabelModel(nodeLabelModel, nodeLabelModel
            .ā());
        target.setDistance(distance);
        if (x.ă(
            nodeLabelModel)) {
          target.setPosition(position);
        } else {
          target.setModelParameter(target.getBestModelParameterForBounds(box));
        }
      }
    }
  }

  /**
   * Builds a new instance with the same mask, distance, source and target ratios and relative
   * flag, so later changes do not reach the label's previous model.
   */
  private static y.G.m copy(y.G.m labelModel) {
    y.G.m result = new y.G.m(labelModel.getMask());
    result.setDistance(labelModel.getDistance());
    result.Ă(labelModel.getSourceRatio(), labelModel.getTargetRatio());
    result.setRelative(labelModel.isRelative());
    return result;
  }

  private static y.G.SA copy(y.G.SA labelModel) {
    y.G.SA result = new y.G.SA(labelModel.getMode());
    result.setDistance(labelModel.getDistance());
    return result;
  }

  private static rA copy(rA labelModel) {
    rA result = new rA(labelModel.getMask());
    result.setDistance(labelModel.getDistance());
    result.setAngle(labelModel.getAngle());
    result.setAutoFlip(labelModel.isAutoFlip());
    result.setRelative(labelModel.isRelative());
    return result;
  }

  private static eA copy(eA labelModel) {
    eA result = new eA(labelModel.getMode());
    result.setDistance(labelModel.getDistance());
    result.setAngle(labelModel.getAngle());
    result.setAutoFlip(labelModel.isAutoFlip());
    result.setRelative(labelModel.isRelative());
    return result;
  }

  private static GB copy(GB labelModel) {
    GB result = new GB();
    result.setRatio(labelModel.getRatio());
    result.setDistance(labelModel.getDistance());
    result.setSide(labelModel.getSide());
    result.setAngle(labelModel.getAngle());
    result.setAutoRotation(labelModel.isAutoRotation());
    return result;
  }

  /**
   * Used by mirrorLabelModel, which then inverts autoRotation on the copy, not on the installed
   * model.
   */
  private static y.J.JA copy(y.J.JA labelModel) {
    y.J.JA result = new y.J.JA();
    result.setAutoRotation(labelModel.isAutoRotation());
    result.setDistance(labelModel.getDistance());
    result.setRatio(labelModel.getRatio());
    return result;
  }

  /**
   * A label found directly on the target wins. Otherwise the edge realizer's getLabel() is used,
   * but only when labelCount is above zero; null means neither source yielded a label.
   */
  static SA findLabel(com.syvoto.A.a.O target) {
    SA topLabel = target.ā(SA.class);
    if (topLabel != null) {
      return topLabel;
    }
    y.J.y_2 realizer = target
        .ā(y.J.y_2.class);
    if (realizer != null && realizer.labelCount() > 0) {
      return realizer.getLabel();
    }

    return null;
  }

  /**
   * Builds a lookup holding the resources and a selection predicate, and wraps it in a new
   * configurator with the given name. Unlike isEdgeSelection, this predicate accepts _A models; it
   * only requires every target to have a label, and an empty selection passes.
   */
  com.syvoto.A.X.U ā(String name, I_2 resources) {
    com.syvoto.A.X.B.A_2 lookup = new com.syvoto.A.X.B.A_2();
    lookup.ą(I_2.class, resources);
    com.syvoto.A.J.D_2 isEdgeLabelSelection =
        new com.syvoto.A.J.D_2() {
          public boolean ā(
              @NotNull final com.syvoto.A.J.M selection) {
            for (com.syvoto.A.a.O target : selection.ā()) {
              SA label = EdgeLabelConfigurator
                  .findLabel(target);
              if (null == label) {
                return false;
              }
            }
            return true;
          }
        };

    lookup.ą(com.syvoto.A.J.D_2.class,
        isEdgeLabelSelection);
    com.syvoto.A.X.U altConfigurator =
        new com.syvoto.A.X.U(name, lookup);
    return altConfigurator;
  }

  /**
   * Each adapter is bound to the label type SA and gets its own LabelLookup to locate the label it
   * reads and writes.
   */
  protected static abstract class ValueAdapter<T>
      extends W<T, SA> {
    protected ValueAdapter(
        @NotNull @NonNls String name,
        @NotNull Class<? extends T> type) {
      super(name, type, new LabelLookup());
    }
  }

  private final static class LabelLookup
      implements W.A_2<SA> {
    public SA Ă(@NotNull com.syvoto.A.a.O target) {
      return EdgeLabelConfigurator.findLabel(target);
    }

    /**
     * Throws IllegalStateException when the target offers no y_2 realizer instead of returning
     * null; otherwise the label comes from P_2.ā on that realizer.
     */
    public SA ā(@NotNull com.syvoto.A.a.O target) {
      y.J.y_2 realizer = target
          .ā(y.J.y_2.class);
      if (realizer == null) {
        throw new IllegalStateException("No EdgeRealizer found in lookup");
      }
      return P_2.ā(realizer);
    }
  }
}
