/*
 * Supplies an edge label editor with model choices, their allowed positions and resource keys for
 * both. It extends the built-in models 0 to 6 with a custom model 127 and a SmartFree model. ć
 * lists the selectable models with SmartFree first, ā(Byte) gives the positions allowed for a
 * model, and the two maps give the display keys.
 */
package com.syvoto.A.B.F;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import y.J.SA;

/**
 * Special model chooser that adds an additional "SmartFree" option to the label model choices.
 */
public class EdgeLabelModelChooser extends c {
  /**
   * Id of the SmartFree choice; it differs from the built-in keys 0 to 6 and from the custom key
   * 127.
   */
  static final byte SMART_FREE_MODEL = (byte) 0x7E;

  public EdgeLabelModelChooser(byte model, byte position) {
    super(model, position);
  }

  @Override
  public boolean Ć() {
    return false;
  }

  @NotNull
  @Override
  public Collection<Byte> ć() {
    LinkedList<Byte> byteCollection = new LinkedList<Byte>(modelNames().keySet());
    // addFirst puts SmartFree ahead of the built-in models; the custom key 127 is named in ā() but
    // is not in this list.
    byteCollection.addFirst(SMART_FREE_MODEL);
    return byteCollection;
  }

  @Override
  public byte[] ā(Byte model) {
    // 127 is the custom model
    if (127 == model) {
      // The custom model allows only position 127, which positionNames keys as
      // "edgeLabelPosition.Undefined".
      return new byte[]{127};
    }
    if (SMART_FREE_MODEL == model) {
      // SmartFree allows only position 99, the "edgeLabelPosition.Anywhere" key.
      return new byte[]{99};
    }
    return SA.getModelPositions(model);
  }

  @Override
  public Map<Byte, String> ā() {
    // modelNames() builds a new map on each call, so these additions do not reach the list built
    // in ć.
    Map<Byte, String> modelNames = modelNames();
    modelNames.put((byte) 127, "edgeLabelModel.Custom");
    modelNames.put(SMART_FREE_MODEL, "edgeLabelModel.SmartFree");
    return modelNames;
  }

  @Override
  public Map<Byte, String> ą() {
    return positionNames();
  }

  private static Map<Byte, String> modelNames() {
    // LinkedHashMap keeps insertion order, so entries stay in the order written here (1 before 0),
    // not sorted by key.
    Map<Byte, String> map = new LinkedHashMap<Byte, String>(11);
    map.put((byte) 1, "edgeLabelModel.Centered");
    map.put((byte) 0, "edgeLabelModel.TwoPos");
    map.put((byte) 2, "edgeLabelModel.SixPos");
    map.put((byte) 3, "edgeLabelModel.ThreeCenter");
    map.put((byte) 4, "edgeLabelModel.Free");
    map.put((byte) 5, "edgeLabelModel.CenterSlider");
    map.put((byte) 6, "edgeLabelModel.SideSlider");
    return map;
  }

  private static Map<Byte, String> positionNames() {
    Map<Byte, String> map = new LinkedHashMap<Byte, String>(11);
    map.put((byte) 10, "edgeLabelPosition.Head");
    map.put((byte) 11, "edgeLabelPosition.Tail");
    map.put((byte) 12, "edgeLabelPosition.Center");
    map.put((byte) 13, "edgeLabelPosition.SourceHead");
    map.put((byte) 14, "edgeLabelPosition.TargetHead");
    map.put((byte) 15, "edgeLabelPosition.SourceTail");
    map.put((byte) 16, "edgeLabelPosition.TargetTail");
    map.put((byte) 99, "edgeLabelPosition.Anywhere");
    map.put((byte) 19, "edgeLabelPosition.CenterRatio");
    map.put((byte) 20, "edgeLabelPosition.TailRatio");
    map.put((byte) 21, "edgeLabelPosition.HeadRatio");
    map.put((byte) 24, "edgeLabelPosition.Dynamic");
    map.put((byte) 17, "edgeLabelPosition.SourceCenter");
    map.put((byte) 18, "edgeLabelPosition.TargetCenter");
    map.put((byte) 127, "edgeLabelPosition.Undefined");
    return map;
  }
}
