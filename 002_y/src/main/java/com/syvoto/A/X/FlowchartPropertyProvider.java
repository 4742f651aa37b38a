/*
 * Builds a property tree for the current selection. The root applies only when every selected item
 * is a registered flowchart node, and it has a shadow flag child and an orientation choice child.
 * Both properties read and write the node through realizer and the palette's static helpers.
 * Orientation is translated between the palette's bytes and the option strings below, and the
 * orientation child is further limited to selections made only of annotation nodes.
 */
package com.syvoto.A.X;

import com.syvoto.A.I_2;
import com.syvoto.A.J.D_2;
import com.syvoto.A.J.M;
import com.syvoto.A.J.Q;
import com.syvoto.A.J.R;
import com.syvoto.A.J.E.A_2;
import com.syvoto.A.J.E.B_2;
import com.syvoto.A.a.C_2;
import com.syvoto.A.a.O;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.TA;

/**
 * Supplies the shadow and orientation properties for selected flowchart nodes.
 */
public class FlowchartPropertyProvider implements com.syvoto.A.G.G.A_2 {
  /**
   * Option strings for orientation; orientationName and orientationValue map them to bytes as AUTO
   * 0, DOWN 1, RIGHT 2, TOP 3 and LEFT 4.
   */
  public static final String ORIENTATION_LEFT="PROPERTY_ORIENTATION_VALUE_LEFT"; 
  public static final String ORIENTATION_RIGHT="PROPERTY_ORIENTATION_VALUE_RIGHT"; 
  public static final String ORIENTATION_DOWN="PROPERTY_ORIENTATION_VALUE_DOWN"; 
  public static final String ORIENTATION_TOP="PROPERTY_ORIENTATION_VALUE_TOP"; 
  public static final String ORIENTATION_AUTO="PROPERTY_ORIENTATION_VALUE_AUTO"; 


  public
  @NotNull
  X ā(@NonNls @NotNull String id, @NotNull Map<String, Object> parameters) {
    final String baseName = (String) parameters.get("baseName");
    // The property accessor is looked up by this name, so a missing baseName is rejected before
    // anything is built.
    if (baseName == null) throw new IllegalStateException("No basename found");

    I_2 accessor = com.syvoto.A.M.D_2.ā().Ă(baseName);

    // Fails as soon as one selected item lacks an LA, is not a TA or has an unregistered
    // configuration; an empty selection passes.
    D_2 isFlowchartNode = new D_2() {
      public boolean ā(@NotNull M selection) {
        int flag = X.ĕ;
        for(O wrapper: selection.ā()){
          LA node = wrapper.ā(LA.class);
          if(node == null || !(node instanceof TA)){
            return false;
          }

          if (!FlowchartPalette.isRegistered(((TA) node).getConfiguration())) {
            return false;
          }
          if (flag != 0) break;
        }
        return true;
      }
    };

    // Stricter than isFlowchartNode: each selected item must also have the annotation
    // configuration.
    D_2 isFlowchartAnnotationAware = new D_2() {
      public boolean ā(@NotNull M selection) {
        int flag = X.ĕ;
        for(O wrapper: selection.ā()){
          LA node = wrapper.ā(LA.class);
          if(node == null){
            return false;
          } else if (!(node instanceof TA) || !FlowchartPalette.isRegistered(((TA) node).getConfiguration())
              || !"com.syvoto.flowchart.annotation".equals(((TA) node).getConfiguration())) {
            return false;
          }
          if (flag != 0) break;
        }
        return true;
      }
    };

    U root = new U(id, C_2.ā(accessor, isFlowchartNode));
//Shadow property
    root.Ă(new U("Flowchart.Shadow", C_2.ā(accessor, new R<Boolean>("Flowchart.Shadow", Boolean.class) {
      @NotNull
      public A_2<Boolean> ā() {
        return new A_2<Boolean>() {
          public Boolean ā(@NotNull O wrapper) {
            return FlowchartPalette.isShadow(realizer(wrapper));
          }
        };
      }

      public B_2<Boolean> ă() {
        return new B_2<Boolean>() {
          // setShadow takes a primitive boolean, so a null value fails on unboxing.
          public void ā(@NotNull O wrapper, Boolean value) {
            FlowchartPalette.setShadow(realizer(wrapper), value);
          }
        };
      }
    })));

//Orientation property
    R<String> orientation = new R<String>("Flowchart.Orientation", String.class) {
      @NotNull
      public A_2<String> ā() {
        return new A_2<String>() {
          public String ā(@NotNull O wrapper) {
            return orientationName(FlowchartPalette.getOrientation(realizer(wrapper)));
          }
        };
      }

      public B_2<String> ă() {
        return new B_2<String>() {
          public void ā(@NotNull O wrapper, String value) {
            FlowchartPalette.setOrientation(realizer(wrapper), orientationValue(value));
          }
        };
      }
    };
    // This order is the order of the choices offered for orientation.
    List list= new ArrayList();
    list.add(ORIENTATION_AUTO);
    list.add(ORIENTATION_LEFT);
    list.add(ORIENTATION_RIGHT);
    list.add(ORIENTATION_DOWN);
    list.add(ORIENTATION_TOP);
    fillOptions(list,orientation);

    Q setEnabled = new Q(accessor);
    root.Ă(new U("Flowchart.Orientation", C_2.ā(isFlowchartAnnotationAware, orientation, setEnabled)));

    return root;
  }

  /**
   * Every getter and setter here goes through this; an item without a TA makes it throw
   * IllegalStateException.
   */
  protected
  @NotNull
  TA realizer(@NotNull O item) {
    LA node = item.ā(LA.class);
    if (node instanceof TA) return (TA) node;
    throw new IllegalStateException("No valid realizer found in lookup");
  }

  protected void fillOptions(List list, R<String> property) {
    int flag = X.ĕ;
    // Each option is the toString of the matching list entry, in list order.
    String[] options=new String[list.size()];
    int index=0; 

    for(Object obj: list) {
      options[index++]=obj.toString();
      if (flag != 0) return;
    }

    property.ā(options);
  }

  /**
   * Unknown bytes fall back to LEFT, the same as the palette's default of 4, so for example 7
   * shows as left.
   */
  private String orientationName(Byte orientation) {
    if (orientation.byteValue()==3) return ORIENTATION_TOP;
    if (orientation.byteValue()==1) return ORIENTATION_DOWN;
    if (orientation.byteValue()==4) return ORIENTATION_LEFT;
    if (orientation.byteValue()==2) return ORIENTATION_RIGHT;
    if (orientation.byteValue()==0) return ORIENTATION_AUTO;
    return ORIENTATION_LEFT;
  }
  
  /**
   * Unknown or null strings give 4, which orientationName turns back into LEFT.
   */
  private Byte orientationValue(String orientation) {
    if (ORIENTATION_TOP.equals(orientation)) return (byte) 3;
    if (ORIENTATION_DOWN.equals(orientation)) return (byte) 1;
    if (ORIENTATION_LEFT.equals(orientation)) return (byte) 4;
    if (ORIENTATION_RIGHT.equals(orientation)) return (byte) 2;
    if (ORIENTATION_AUTO.equals(orientation)) return (byte) 0;
    return (byte) 4;
  }
}
