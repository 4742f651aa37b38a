/*
 * Builds a palette of node and edge templates for biological process diagrams, and supplies the
 * shape painters those templates are drawn with. The main method first registers one painter map
 * per configuration string on the shared realizer factory. It then builds template realizers with
 * createSimpleNode, createComplexNode, createCompartment and createArrow and adds each to one
 * entry. Styles travel as flat key/value varargs: the factory keys shape the template, and other
 * keys become style properties that the painters read back through getStyleInt. MultimerShape
 * painters draw stacked copies shifted diagonally, and they enlarge hit tests, bounds and resize
 * handles by (count-1)*offset.
 */
package com.syvoto.A.X;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.AA;
import y.J.LA;
import y.J.TA;
import y.J.UA;
import y.J.aB;
import y.J.gA;
import y.J.vA;
import y.J.wB;
import y.J.y_2;

/**
 * Palette entries and node shape factories for SBGN diagrams.
 */
public class N extends __ {
  /**
   * Configuration identifiers. Each is a key in the shared factory registry, is set on a template
   * realizer, and is compared against by the classification helpers and isRadiusStyle.
   */
  static final String PERTURBING_AGENT = "com.syvoto.sbgn.PerturbingAgent";
  static final String COMPARTMENT = "com.syvoto.sbgn.Compartment";
  static final String COMPLEX = "com.syvoto.sbgn.Complex";
  static final String EMPTY_SET = "com.syvoto.sbgn.EmptySet";
  static final String UNIT_OF_INFORMATION = "com.syvoto.sbgn.UnitOfInformation";
  static final String MACROMOLECULE = "com.syvoto.sbgn.Macromolecule";
  static final String NUCLEIC_ACID_FEATURE = "com.syvoto.sbgn.NucleicAcidFeature";
  static final String OPERATOR = "com.syvoto.sbgn.Operator";
  static final String PHENOTYPE = "com.syvoto.sbgn.Phenotype";
  static final String PROCESS = "com.syvoto.sbgn.Process";
  static final String SIMPLE_CHEMICAL = "com.syvoto.sbgn.SimpleChemical";
  static final String STATE_VARIABLE = "com.syvoto.sbgn.StateVariable";
  static final String SUBMAP = "com.syvoto.sbgn.Submap";
  static final String TAG = "com.syvoto.sbgn.Tag";
  static final String UNSPECIFIED_ENTITY = "com.syvoto.sbgn.UnspecifiedEntity";

  /**
   * Style property keys stored on realizers. Unknown keys passed to the template builders land
   * here, and the painters read them back when outlining, hit testing and sizing.
   */
  static final String STYLE_INVERSE = "com.syvoto.sbgn.style.inverse";
  static final String STYLE_MCOUNT = "com.syvoto.sbgn.style.mcount";
  static final String STYLE_MOFFSET = "com.syvoto.sbgn.style.moffset";
  static final String STYLE_RADIUS = "com.syvoto.sbgn.style.radius";
  static final String STYLE_RADIUS_X = "com.syvoto.sbgn.style.radiusX";
  static final String STYLE_RADIUS_Y = "com.syvoto.sbgn.style.radiusY";

  /**
   * Used by getOffset when STYLE_MOFFSET is absent or unparseable. Each extra multimer copy is
   * shifted this far right and down.
   */
  static final int DEFAULT_OFFSET = 6; // default multimer offset
  static final int ZERO = 0;
  /**
   * With the default count of 1, multimer painters fall back to a single plain shape.
   * getMultimerCount also clamps any smaller value up to 1.
   */
  static final int DEFAULT_MCOUNT = 1; // default multimer count
  static final int ZERO_OFFSET = 0;
  /**
   * Applies only when STYLE_RADIUS is missing. MacromoleculeShape still clips it to half the width
   * and to a fraction of the height.
   */
  static final int DEFAULT_RADIUS = 12; // default corner radius used in macromolecule/nucleic acid feature shapes
  static final int DEFAULT_RADIUS_X = 15; // default horizontal corner cut used in complex shape
  static final int DEFAULT_RADIUS_Y = 15; // default vertical corner cut used in complex shape
  /**
   * Slanted painters compute shift = min(0.25*w, 0.25*h). For a 60x30 tag that is min(15, 7.5) =
   * 7.5.
   */
  static final double CORNER_RATIO = 0.25; // slant of paralleogram-like shapes

  /**
   * createSimpleNode consumes the *_KEY factory keys and never stores them as style properties.
   * createComplexNode consumes only INFO_TEXT_KEY.
   */
  private static final String ADD_LABEL_KEY = "com.syvoto.sbgn.factory.addLabel"; // key for factory configuration
  private static final String INFO_TEXT_KEY = "com.syvoto.sbgn.factory.infoText"; // key for factory configuration
  private static final String LABEL_INSETS_KEY = "com.syvoto.sbgn.factory.labelInsets";
  private static final String LABEL_TEXT_KEY = "com.syvoto.sbgn.factory.labelText"; // key for factory configuration
  private static final String SIZE_KEY = "com.syvoto.sbgn.factory.size";
  private static final String FONT_NAME_KEY = "com.syvoto.sbgn.factory.fontName";
  private static final String FONT_SIZE_KEY = "com.syvoto.sbgn.factory.fontSize";

  /**
   * Registers the shape factories and creates the palette entries
   * for all SBGN node and edge types.
   */
  @Override
  @NotNull
  public X ā(@NonNls @NotNull final String id, @NotNull final Map<String, Object> key2value) {
    // Painters must exist before any template is drawn. Each registration returns early for a
    // configuration already in the registry, so repeated calls leave the first registration in
    // place.
    registerFactories();
    // The prefix is prepended to every entry key to form the palette ids.
    String prefix = ą((String) key2value.get("namePrefix"));
    U entry = new U(id);

    //each item in the tab needs to be distinctively identifiable

    //unspecified entity
    ā(entry, prefix, UNSPECIFIED_ENTITY, createSimpleNode(UNSPECIFIED_ENTITY));

    //simple chemical
    addIconEntry(entry, prefix, SIMPLE_CHEMICAL, createSimpleNode(SIMPLE_CHEMICAL,
        SIZE_KEY, new y.I.K(40, 40)));
    // STYLE_MCOUNT 2 is not a factory key, so it becomes a style property. RoundRectShape then
    // draws two copies offset by DEFAULT_OFFSET, and INFO_TEXT_KEY adds an "N:2" label above the
    // node.
    addIconEntry(entry, prefix, SIMPLE_CHEMICAL + "Multimer", createSimpleNode(SIMPLE_CHEMICAL,
        STYLE_MCOUNT, 2, SIZE_KEY, new y.I.K(40, 40), INFO_TEXT_KEY, "N:2"));

    //macromolecule
    int defaultRadius = 10;
    // The radius of 10 is stored as STYLE_RADIUS, overriding the painter's fallback of
    // DEFAULT_RADIUS (12).
    ā(entry, prefix, MACROMOLECULE, createSimpleNode(MACROMOLECULE,
        STYLE_RADIUS,defaultRadius));
    ā(entry, prefix, MACROMOLECULE + "Multimer", createSimpleNode(MACROMOLECULE,
        STYLE_MCOUNT, 2, INFO_TEXT_KEY, "N:2", STYLE_RADIUS,defaultRadius));

    //nucleic acid feature
    ā(entry, prefix, NUCLEIC_ACID_FEATURE, createSimpleNode(NUCLEIC_ACID_FEATURE,
        STYLE_RADIUS,defaultRadius));
    ā(entry, prefix, NUCLEIC_ACID_FEATURE + "Multimer", createSimpleNode(NUCLEIC_ACID_FEATURE,
        STYLE_MCOUNT, 2, INFO_TEXT_KEY, "N:2", STYLE_RADIUS,defaultRadius));

    //perturbing agent
    ā(entry, prefix, PERTURBING_AGENT, createSimpleNode(PERTURBING_AGENT));

    //empty set
    addIconEntry(entry, prefix, EMPTY_SET, createSimpleNode(EMPTY_SET,
        SIZE_KEY, new y.I.K(36, 36), ADD_LABEL_KEY, Boolean.FALSE));

    //complex
    int complexRadius = 12;
    // The two radii become style properties that ComplexShape reads. They are clipped to 0.4 of
    // the width and height, so on an 80x80 node min(12, 32) = 12 is used.
    addIconEntry(entry, prefix, COMPLEX, createComplexNode(STYLE_RADIUS_X, complexRadius,
        STYLE_RADIUS_Y, complexRadius));
    addIconEntry(entry, prefix, COMPLEX + "Multimer", createComplexNode(STYLE_MCOUNT, 2, INFO_TEXT_KEY, "N:2",
        STYLE_RADIUS_X, complexRadius, STYLE_RADIUS_Y, complexRadius));

    //unit of information
    y.I.K smallSize = new y.I.K(25, 15);
    // Small 25x15 nodes with font size 10. ADD_LABEL_KEY false leaves the label text unset.
    ā(entry, prefix, UNIT_OF_INFORMATION, createSimpleNode(UNIT_OF_INFORMATION,
        ADD_LABEL_KEY, Boolean.FALSE, FONT_SIZE_KEY, 10, SIZE_KEY, smallSize));

    //state variable
    ā(entry, prefix, STATE_VARIABLE, createSimpleNode(STATE_VARIABLE,
        ADD_LABEL_KEY, Boolean.FALSE, FONT_SIZE_KEY, 10, SIZE_KEY, smallSize));

    //phenotype
    ā(entry, prefix, PHENOTYPE, createSimpleNode(PHENOTYPE));

    //submap
    addIconEntry(entry, prefix, SUBMAP, createSimpleNode(SUBMAP, SIZE_KEY, new y.I.K(80,80)));

    //tag
    y.I.K tagSize = new y.I.K(60, 30);
    ā(entry, prefix, TAG, createSimpleNode(TAG, SIZE_KEY, tagSize));
    // STYLE_INVERSE true makes TagShape point to the right instead of the left.
    ā(entry, prefix, TAG + "Inverse", createSimpleNode(TAG, STYLE_INVERSE, Boolean.TRUE, SIZE_KEY, tagSize));

    //compartment
    addIconEntry(entry, prefix, COMPARTMENT, createCompartment());

    //process nodes
    Insets insets = new Insets(0, 0, 0, 0);
    // All three process variants share the 18x18 size, font size 14 and zero insets. The plain one
    // has no text, and the other two differ only in their fixed label text.
    y.I.K processSize = new y.I.K(18, 18);
    addIconEntry(entry, prefix, PROCESS, createSimpleNode(PROCESS, ADD_LABEL_KEY, Boolean.FALSE, SIZE_KEY, processSize, FONT_SIZE_KEY, 14, LABEL_INSETS_KEY, insets));
    addIconEntry(entry, prefix, PROCESS + "Omitted", createSimpleNode(PROCESS, LABEL_TEXT_KEY, "\\\\", SIZE_KEY, processSize, FONT_SIZE_KEY, 14, LABEL_INSETS_KEY, insets));
    addIconEntry(entry, prefix, PROCESS + "Uncertain", createSimpleNode(PROCESS, LABEL_TEXT_KEY, "?", SIZE_KEY, processSize, FONT_SIZE_KEY, 14, LABEL_INSETS_KEY, insets));

    //operator nodes
    y.I.K opSize = new y.I.K(30, 30);
    // Operators are 30x30 and drawn as circles by OperatorShape. The label text carries the
    // operator symbol.
    addIconEntry(entry, prefix, OPERATOR + ".And", createSimpleNode(OPERATOR, LABEL_TEXT_KEY, "AND", SIZE_KEY, opSize, LABEL_INSETS_KEY, insets));
    addIconEntry(entry, prefix, OPERATOR + ".Or", createSimpleNode(OPERATOR, LABEL_TEXT_KEY, "OR", SIZE_KEY, opSize, LABEL_INSETS_KEY, insets));
    addIconEntry(entry, prefix, OPERATOR + ".Not", createSimpleNode(OPERATOR, LABEL_TEXT_KEY, "NOT", SIZE_KEY, opSize, LABEL_INSETS_KEY, insets));
    // This symbol uses a monospaced font at size 18 instead of the default font.
    addIconEntry(entry, prefix, OPERATOR + ".Equivalence", createSimpleNode(OPERATOR, LABEL_TEXT_KEY, "\u2261", SIZE_KEY, opSize, FONT_NAME_KEY, "Monospaced", FONT_SIZE_KEY, 18, LABEL_INSETS_KEY, insets));

    //edges
    ā(entry, prefix, "com.syvoto.sbgn.Consumption", createArrow(y.J.E.ģ));
    // Each edge template differs only in its target arrow shape; createArrow leaves the source
    // arrow at the edge realizer's default.
    ā(entry, prefix, "com.syvoto.sbgn.Production", createArrow(y.J.E.Į));
    ā(entry, prefix, "com.syvoto.sbgn.Stimulation", createArrow(y.J.E.ġ));
    ā(entry, prefix, "com.syvoto.sbgn.Catalysis", createArrow(y.J.E.ı));
    ā(entry, prefix, "com.syvoto.sbgn.NecessaryStimulation", createArrow(y.J.E.ĕ));
    ā(entry, prefix, "com.syvoto.sbgn.Inhibition", createArrow(y.J.E.ĩ));
    ā(entry, prefix, "com.syvoto.sbgn.Modulation", createArrow(y.J.E.ċ));

    if (X.ĕ != 0) {
      y.A.E.ĉ++;
    }

    // The entry now holds every template added above under its prefixed id.
    return entry;
  }

  //The following static utility methods can be useful within various
  //places, like interactors, shapes, serializers, etc.

  /**
   * Returns true if the given edge has a source arrow of type 1 and
   * a target arrow of type 1 or 3.
   */
  public static boolean ā(gA g2d, y.A.J e) {
    // The result is true only when the source arrow type is 1 and the target arrow type is 1 or 3.
    // Any other combination returns false.
    y_2 r1 = g2d.ę(e);
    if (r1.getSourceArrow().getType() != 1) {
      return false;
    }
    if (r1.getTargetArrow().getType() != 1) {
      if (r1.getTargetArrow().getType() != 3) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether the given node is an operator.
   * Operators are identified by their configuration.
   */
  public static boolean Ă(gA g2d, y.A.V v) {
    LA r2d = g2d.Ģ(v);
    // The empty default makes non-TA realizers compare unequal. Calling equals on the constant
    // also means a null configuration simply yields false.
    String configuration="";
    if (r2d instanceof TA) {
      configuration = ((TA) r2d).getConfiguration();
    }
    return OPERATOR.equals(configuration);
  }

  /**
   * Returns whether the given node is a process.
   * Processes are identified by their configuration.
   */
  public static boolean ā(gA g2d, y.A.V v) {
    LA r2d = g2d.Ģ(v);
    String configuration="";
    if (r2d instanceof TA) {
      configuration = ((TA) r2d).getConfiguration();
    }
    return PROCESS.equals(configuration);
  }

  /**
   * Returns whether the given node is a complex.
   * Complexes are identified by the configuration of their delegate realizer.
   */
  public static boolean ă(gA g2d, y.A.V v) {
    y.J.A.A_2 gni = g2d.getModelFactory();
    // With no model factory, the method returns false without inspecting the node's realizer.
    if (gni == null) {
      return false;
    }

    String configuration = "";
    // The node's realizer is passed through e.ĉ first, and only the result's configuration is
    // checked. Both the plain and the "Multimer" complex names are accepted.
    LA r2d = e.ĉ(g2d.Ģ(v));
    if (r2d instanceof TA) {
      configuration = ((TA)r2d).getConfiguration();
    }
    return COMPLEX.equals(configuration) || (COMPLEX + "Multimer").equals(configuration);
  }

  /**
   * Returns whether a given configuration has a multimer factory.
   * @param configuration the configuration to lookup
   * @return <code>true</code> if the configuration has a multimer factory,
   *         <code>false</code> otherwise
   */
  static boolean isMultimerType(String configuration) {
    // Looks up the entry registered under TA.K for the configuration. That entry is a
    // MultimerShape for macromolecule, nucleic acid feature, simple chemical, state variable and
    // complex, and null or another painter otherwise.
    Object factory = TA.getFactory().ā(
        configuration, TA.K.class);
    return factory instanceof MultimerShape;
  }

  /** Returns whether the given style key and configuration pair refers to one of the radius styles. */
  static boolean isRadiusStyle(String configuration, String styleKey) {
    // Complexes take separate horizontal and vertical radii, macromolecules and nucleic acid
    // features take one radius, and every other configuration has no radius style.
    if (COMPLEX.equals(configuration)) {
      return STYLE_RADIUS_X.equals(styleKey) || STYLE_RADIUS_Y.equals(styleKey);
    } else if (MACROMOLECULE.equals(configuration) || NUCLEIC_ACID_FEATURE.equals(configuration)) {
      return STYLE_RADIUS.equals(styleKey);
    }
    return false;
  }

  /** Returns the int value of the given style key, a default value or the min value. */
  static int getStyleIntAtLeast(LA realizer, String key, int def, int min) {
    // Clamps after parsing. For example, a stored STYLE_MCOUNT of 0 or -3 becomes 1 when min is 1.
    int value = getStyleInt(realizer, key, def);
    return Math.max(min, value);
  }

  /** Returns the int value of the given style key or a default value. */
  private static int getStyleInt(LA realizer, String key, int def) {
    // The default survives when the realizer is not a TA, the property is missing, or the string
    // fails to parse.
    int value = def;
    if (realizer instanceof TA) {
      Object prop = ((TA) realizer).getStyleProperty(key);
      // Numbers are truncated by intValue, so 2.7 becomes 2. Other objects go through toString and
      // parseInt, so "3" gives 3 while "3.5" throws and silently keeps the default.
      if (prop instanceof Number) {
        value = ((Number) prop).intValue();
      } else if (prop != null) {
        try {
          value = Integer.parseInt(prop.toString());
        } catch (NumberFormatException ignored) {
        }
      }
    }
    return value;
  }

  /** Sets the int value of the given style key to the given value. */
  static void setStyleInt(LA realizer, String key, int value) {
    // Realizers that are not TA are ignored without error. The int is stored boxed as an Integer,
    // which getStyleInt reads back through its Number branch.
    if (realizer instanceof TA) {
      ((TA) realizer).setStyleProperty(key, value);
    }
  }

  /**
   * Creates a realizer for the given configuration with a default size of 80x40,
   * white fill and the label text "LABEL". The styles are given as key/value pairs.
   * @return a new realizer.
   */
  private static LA createSimpleNode(@NotNull String configuration, Object... styles) {
    // A fresh TA per call, so every palette entry owns its template. Fill is white with no second
    // fill colour.
    TA rp = new TA(configuration);
    rp.setFillColor(Color.WHITE);
    rp.setFillColor2(null);

    // set style
    y.I.K size = new y.I.K(80, 40);
    // Defaults apply when the matching key is absent: 80x40, label shown with text "LABEL", no
    // info label, and the label's own font and insets.
    boolean addLabel = true;
    String labelText = "LABEL";
    String infoText = null;
    String fontName = null;
    Number fontSize = null;
    Insets insets = null;
    // The styles are read as pairs in order, so a repeated key takes its last value. A
    // single-element array is ignored. Known keys are cast to fixed types (Boolean, String,
    // Number, Insets, y.I.K), and any non-key must be a String.
    if (styles != null && styles.length > 1) {
      for (int i = 0; i < styles.length; i += 2) {
        if (ADD_LABEL_KEY.equals(styles[i])){
          addLabel = (Boolean) styles[i+1];
        } else if (FONT_NAME_KEY.equals(styles[i])){
          fontName = (String) styles[i+1];
        } else if (FONT_SIZE_KEY.equals(styles[i])) {
          fontSize = (Number) styles[i + 1];
        } else if (INFO_TEXT_KEY.equals(styles[i])) {
          infoText = (String) styles[i + 1];
        } else if (LABEL_INSETS_KEY.equals(styles[i])) {
          insets = (Insets) styles[i + 1];
        } else if (LABEL_TEXT_KEY.equals(styles[i])) {
          labelText = (String) styles[i + 1];
        } else if (SIZE_KEY.equals(styles[i])) {
          size = (y.I.K) styles[i + 1];
        } else {
          // Any key not consumed here becomes a style property on the realizer. This is how
          // STYLE_MCOUNT, STYLE_RADIUS and STYLE_INVERSE reach the painters.
          rp.setStyleProperty((String) styles[i], styles[i + 1]);
        }
      }
    }

    // Size is applied after the loop, so the position of SIZE_KEY among the styles does not
    // matter.
    rp.setSize(size.ƿ(), size.ǀ());

    aB label = rp.getLabel();

    UA model = new UA();
    label.setLabelModel(model, model.ā(0));
    // When addLabel is false the text is left unset, which is used for empty set, unit of
    // information, state variable and the plain process.
    if (addLabel) {
      label.setText(labelText);
    }
    if (insets != null) {
      label.setInsets(insets);
    }
    if (fontName != null) {
      label.setFontName(fontName);
    }
    if (fontSize != null) {
      label.setFontSize(fontSize.intValue());
    }
    // The info label is created after the main label is configured, so it is added as an
    // additional label rather than replacing the first.
    if (infoText != null) {
      addInfoLabel(rp, infoText);
    }

    return rp;
  }

  /**
   * Adds a second label above the node with a white background, a black border and font size 10.
   * It then widens the horizontal insets by 2 on each side, falling back to y.J.Y.Ħ when the label
   * reports no insets.
   */
  private static void addInfoLabel(LA rp, String infoText) {
    UA model;
    aB label;
    model = new UA();
    // create the details label
    label = rp.createNodeLabel();
    rp.addLabel(label);
    // place it at the top outside of the node
    label.setLabelModel(model, model.ā(0, -0.5, 0, 0, 0, 0, 0, -1));
    label.setBackgroundColor(Color.WHITE);
    label.setLineColor(Color.BLACK);
    // add the details as text
    label.setText(infoText);
    label.setFontSize(10);
    Insets insets = label.getInsets();
    if (insets == null) {
      insets = y.J.Y.Ħ;
    }
    // A new Insets is built instead of changing the fields of the one obtained, so the fallback
    // constant keeps its values.
    label.setInsets(new Insets(insets.top, insets.left + 2, insets.bottom, insets.right + 2));
  }

  /**
   * Creates the compartment realizer: an open and a closed group realizer of size 80x80
   * with white fill and the label text "LABEL".
   * @return a new compartment realizer.
   */
  private static LA createCompartment() {
    // The open group realizer is fully configured first because rp2 is copied from it. Open and
    // closed sizes are both 80x80.
    final y.J.A.K rp1 = new y.J.A.K();
    rp1.setShapeType((byte) 1);
    rp1.setSize(80, 80);
    rp1.setClosedWidth(80);
    rp1.setClosedHeight(80);
    rp1.setGroupClosed(false);
    rp1.setFillColor(Color.WHITE);
    rp1.setFillColor2(null);
    rp1.setLineColor(Color.BLACK);
    rp1.setLineType(vA.ĉ);

    aB label = rp1.getLabel();
    // The label first takes over the values of a new default label, then gets its model, position
    // and text.
    label.adoptValues(new aB());
    label.setModel((byte) 1);
    label.setPosition((byte) 102);
    label.setText("LABEL");

    // Copying after setup means the closed state starts from the same size, colours and label,
    // with only the group-closed flag changed.
    LA rp2 = rp1.createCopy();
    ((y.J.A.K) rp2).setGroupClosed(true);

    y.J.A.D_2 compartmentRealizer = new y.J.A.D_2();
    compartmentRealizer.addRealizer(rp1);
    compartmentRealizer.addRealizer(rp2);
    // Both states are held by one realizer, and the open realizer is set as the delegate.
    compartmentRealizer.setRealizerDelegate(rp1);
    return compartmentRealizer;
  }

  /**
   * Creates the complex realizer: an open and a closed group realizer of size 80x80
   * with white fill and the label text "LABEL". The styles are given as key/value pairs.
   * @return a new complex realizer.
   */
  private static LA createComplexNode(Object... styles) {
    // The configuration is set to COMPLEX so that the map installed by registerComplexFactory
    // supplies its painter and label model.
    y.J.A.T rp1 = new y.J.A.T();
    rp1.setConfiguration(COMPLEX);
    rp1.setSize(80, 80);
    rp1.setClosedWidth(80);
    rp1.setClosedHeight(80);
    rp1.setFillColor(Color.WHITE);
    rp1.setFillColor2(null);
    rp1.setGroupClosed(false);
    // Minimal insets of 10, 10, 15, 10 are set here, and the label sits at distance 8.
    rp1.setMinimalInsets(new y.I.S(10, 10, 15, 10));

    aB label = rp1.getLabel();
    label.setModel((byte) 1);
    label.setPosition((byte) 102);
    label.setDistance(8);
    label.setText("LABEL");

    String infoText = null;
    // Only INFO_TEXT_KEY is consumed. Every other pair, including STYLE_MCOUNT and the radius
    // keys, becomes a style property, so the *_KEY factory keys would be stored as plain
    // properties here.
    if (styles != null && styles.length > 1) {
      for (int i = 0; i < styles.length; i += 2) {
        if (INFO_TEXT_KEY.equals(styles[i])){
          infoText = (String) styles[i+1];
        } else {
          rp1.setStyleProperty((String) styles[i], styles[i + 1]);
        }
      }
    }
    // Styles and the info label are applied to rp1 before createCopy, so the closed copy is made
    // from the fully configured realizer.
    if (infoText != null) {
      addInfoLabel(rp1, infoText);
    }

    LA rp2 = rp1.createCopy();
    ((y.J.A.T) rp2).setGroupClosed(true);

    y.J.A.D_2 complexRealizer = new y.J.A.D_2();
    complexRealizer.addRealizer(rp1);
    complexRealizer.addRealizer(rp2);
    complexRealizer.setRealizerDelegate(rp1);

    return complexRealizer;
  }

  private static y_2 createArrow(y.J.E targetShape) {
    // Only the target arrow is set on the new edge realizer.
    AA r = new AA();
    r.setTargetArrow(targetShape);
    return r;
  }

  /**
   * Registers the shape factories for all SBGN node configurations.
   */
  private static void registerFactories() {
    // Four configurations are registered with multimer true: macromolecule, nucleic acid feature,
    // simple chemical and state variable, whose painters extend MultimerShape. The complex uses
    // its own map built in registerComplexFactory.
    registerFactory(PERTURBING_AGENT, new PerturbingAgentShape(), false);
    registerComplexFactory();
    registerFactory(EMPTY_SET, new EmptySetShape(), false);
    // Unit of information, process and submap all use RectangleShape, each with its own instance.
    registerFactory(UNIT_OF_INFORMATION, new RectangleShape(), false);
    registerFactory(MACROMOLECULE, new MacromoleculeShape(false), true);
    registerFactory(NUCLEIC_ACID_FEATURE, new MacromoleculeShape(true), true);
    registerFactory(OPERATOR, new OperatorShape(), false);
    registerFactory(PHENOTYPE, new PhenotypeShape(), false);
    registerFactory(PROCESS, new RectangleShape(), false);
    registerFactory(SIMPLE_CHEMICAL, new RoundRectShape(), true);
    registerFactory(STATE_VARIABLE, new RoundRectShape(), true);
    registerFactory(SUBMAP, new RectangleShape(), false);
    registerFactory(TAG, new TagShape(), false);
    registerFactory(UNSPECIFIED_ENTITY, new EllipseShape(), false);
  }

  /**
   * Registers a new realizer factory for the given configuration.
   * @param configuration the configuration to register
   * @param shape the shape painter to use
   * @param multimer whether the shape also handles multimer bounds
   */
  private static void registerFactory(String configuration, TA.L shape, boolean multimer) {
    // gets the realizer factory
    TA.P factory = TA.getFactory();
    // register only once
    if (factory.ă().contains(configuration)) {
      // The first registration wins, so a configuration already known keeps its earlier painter
      // map.
      return;
    }
    // create map
    Map map = factory.Ă();
    // put shapes and label factory
    map.put(TA.L.class, shape);
    // The one painter object is stored under both TA.L and TA.K. Every configuration also gets a
    // new InfoLabelFactory under TA.I.
    map.put(TA.K.class, shape);
    // label factory
    map.put(TA.I.class, new InfoLabelFactory());
    // Multimer painters implement TA.J, so they are also stored under TA.J and TA.D_2 for the
    // registry to use them in those roles.
    if (multimer) {
      map.put(TA.J.class, shape);
      map.put(TA.D_2.class, shape);
    }
    // register configuration using the created map
    factory.Ă(configuration, map);
  }

  /**
   * Registers the realizer factory for the complex.
   */
  private static void registerComplexFactory() {
    // The shape and its label model are created before the registry check, so they are discarded
    // when COMPLEX is already registered.
    final ComplexShape shape = new ComplexShape();
    final ComplexLabelModel model = new ComplexLabelModel(shape);
    final TA.P factory = TA.getFactory();
    // register only once
    if (factory.ă().contains(COMPLEX)) {
      return;
    }
    // create map
    Map map = y.J.A.T.createDefaultConfigurationMap();
    // put shape related stuff
    map.remove(TA.M.class);
    map.remove(TA.N.class);
    map.put(TA.L.class, model);
    map.put(TA.K.class, shape);
    map.put(TA.J.class, shape);
    map.put(TA.M.class, model);
    map.put(TA.D_2.class, shape);
    // register configuration using the created map
    factory.Ă(COMPLEX, map);
  }

  // label factory for the default labels of the registered configurations
  private static final class InfoLabelFactory implements TA.I {
    /**
     * Each call returns a new label using model index 0 and vertical text position 2. No label is
     * shared between realizers.
     */
    @Override
    public aB ā(LA realizer) {
      UA model;
      aB label;
      model = new UA();
      label = new aB();
      label.setLabelModel(model, model.ā(0));
      label.setVerticalTextPosition((byte) 2);
      return label;
    }
  }

  /**
   * Adds a new palette entry for a realizer. Computes an image for the realizer.
   *
   * @param nodes the entry to add the new entry to
   * @param namePrefix the prefix of the new entry's id
   * @param key identifies the entry in the node map
   * @param value the realizer to use for this new entry
   */
  private static void addIconEntry(@NotNull final X nodes, @NotNull final String namePrefix, @NotNull final String key, @NotNull LA value) {
    // The icon side comes from the larger dimension, rounded up. An 80x40 template gives img_size
    // 80, and the painter is created at 160x80.
    final double width = value.getWidth();
    final double height = value.getHeight();
    final int img_size = (int) Math.ceil(Math.max(width, height));

    final String nodeId = namePrefix + key;

    com.syvoto.A.B.M.D_2 icon = new com.syvoto.A.B.M.D_2(value);

    com.syvoto.A.B.S.M painter = new com.syvoto.A.B.S.M(
        value, 2 * img_size, img_size);
    // The painter's realizer is reset to the template's own width and height after construction.
    painter.getRealizer().setSize(width, height);
    icon.ā(Icon.class, painter);

    // The id is the prefix followed by the key, matching the ids used by the entries added
    // directly through ā.
    nodes.Ă(new U(nodeId, icon));
  }

  /** Label configuration for the complex shape. */
  private final static class ComplexLabelModel extends y.J.A.C_2 {

    ComplexLabelModel(ComplexShape shape) {
      super(shape);
    }

    /** override to adapt model parameters for complex label */
    @Override
    protected aB Ĝ(LA realizer) {
      // Adjusts the label produced by the superclass: insets become zero, model 1, position 101
      // and distance 0.
      final aB label = super.Ĝ(realizer);
      label.setInsets(new Insets(0, 0, 0, 0));
      label.setModel((byte) 1);
      label.setPosition((byte) 101);
      label.setDistance(0);
      return label;
    }
  }

  /** Painter for the ellipse shape. */
  private final static class EllipseShape extends BaseShape {
    private EllipseShape() {
    }

    @Override
    Shape outline(LA realizer) {
      // The ellipse fills the full node bounds, so non-square nodes draw as ovals.
      return new Ellipse2D.Double(realizer.getX(), realizer.getY(), realizer.getWidth(), realizer.getHeight());
    }
  }

  /** Painter for the tag shape. */
  private final static class TagShape extends BaseShape {
    private TagShape() {
    }

    @Override
    Shape outline(LA realizer) {
      double x = realizer.getX();
      double y = realizer.getY();
      double w = realizer.getWidth();
      double h = realizer.getHeight();
      // For the default 60x30 tag, shift is 7.5: the point sits 7.5 in from the flat side's end at
      // mid-height.
      double shift = Math.min(CORNER_RATIO * w, CORNER_RATIO * h);
      Path2D.Double shape = new Path2D.Double();
      // The inverse outline puts the point on the right edge at mid-height. The normal outline
      // below puts it on the left edge.
      if (isInverse(realizer)) {
        shape.moveTo(x, y);
        shape.lineTo(x + w - shift, y);
        shape.lineTo(x + w, y + 0.5 * h);
        shape.lineTo(x + w - shift, y + h);
        shape.lineTo(x, y + h);
        shape.closePath();
        if ( X.ĕ == 0 ) {
          return shape;
        }
      }
      shape.moveTo(x + shift, y);
      shape.lineTo(x + w, y);
      shape.lineTo(x + w, y + h);
      shape.lineTo(x + shift, y + h);
      shape.lineTo(x, y + 0.5 * h);
      shape.closePath();
      return shape;
    }

    /** Returns whether the style of the realizer results in an inversed shape. */
    private static boolean isInverse(LA realizer) {
      // Accepts a Boolean directly or parses a string, where only "true" in any case gives true.
      // Missing, null or other values give false.
      if (realizer instanceof TA) {
        Object prop = ((TA)realizer).getStyleProperty(STYLE_INVERSE);
        if (prop instanceof Boolean) {
          return (Boolean) prop;
        } else if (prop != null) {
          return Boolean.parseBoolean(prop.toString());
        }
      }
      return false;
    }
  }

  /** Painter for the rectangle shape. */
  private final static class RectangleShape extends BaseShape {
    private RectangleShape() {
    }

    @Override
    Shape outline(LA realizer) {
      return new Rectangle2D.Double(realizer.getX(), realizer.getY(), realizer.getWidth(), realizer.getHeight());
    }
  }

  /** Painter for the phenotype shape. */
  private final static class PhenotypeShape extends BaseShape {
    private PhenotypeShape() {
    }

    @Override
    Shape outline(LA realizer) {
      double x = realizer.getX();
      double y = realizer.getY();
      double w = realizer.getWidth();
      double h = realizer.getHeight();
      // A hexagon pointed at mid-height on both sides. For 80x40, shift = min(20, 10) = 10.
      double shift = Math.min(CORNER_RATIO * w, CORNER_RATIO * h);
      Path2D.Double shape = new Path2D.Double();
      shape.moveTo(x + shift, y);
      shape.lineTo(x + w - shift, y);
      shape.lineTo(x + w, y + h * 0.5);
      shape.lineTo(x + w - shift, y + h);
      shape.lineTo(x + shift, y + h);
      shape.lineTo(x, y + h * 0.5);
      shape.closePath();
      return shape;
    }
  }

  /** Painter for the perturbing agent shape. */
  private final static class PerturbingAgentShape extends BaseShape {
    private PerturbingAgentShape() {
    }

    @Override
    Shape outline(LA realizer) {
      double x = realizer.getX();
      double y = realizer.getY();
      double w = realizer.getWidth();
      double h = realizer.getHeight();
      // The right vertex at mid-height is moved inward by shift and the left one outward from x by
      // shift, cutting a notch into each side of the rectangle.
      double mid = y + 0.5 * h;
      double shift = Math.min(CORNER_RATIO * w, CORNER_RATIO * h);
      Path2D.Double shape = new Path2D.Double();
      shape.moveTo(x, y);
      shape.lineTo(x + w, y);
      shape.lineTo(x + w - shift, mid);
      shape.lineTo(x + w, y + h);
      shape.lineTo(x, y + h);
      shape.lineTo(x + shift, mid);
      shape.closePath();
      return shape;
    }
  }

  /** Painter for the operator shape. */
  private final static class OperatorShape extends BaseShape {
    private OperatorShape() {
    }

    @Override
    Shape outline(LA realizer) {
      final double w = realizer.getWidth();
      final double h = realizer.getHeight();
      // A circle of diameter min(w, h) centred in the bounds. A 30x20 node gives d = 20, starting
      // 5 in from the left.
      final double d = Math.min(w, h);
      final double r = 0.5 * d;
      return new Ellipse2D.Double(realizer.getX() + 0.5 * w - r, realizer.getY() + 0.5 * h - r, d, d);
    }
  }

  /** Painter for the empty set shape. */
  private final static class EmptySetShape extends BaseShape {
    private EmptySetShape() {
    }

    @Override
    protected void ā(LA realizer, Graphics2D gfx, boolean sh) {
      Shape outline = outline(realizer);
      // Fills and outlines the circle, then draws a diagonal from its bounding box's bottom-left
      // to top-right corner. The cast relies on outline returning an Ellipse2D.
      if(ć(realizer, gfx)) {
        gfx.fill(outline);
      }
      if(Ĉ(realizer, gfx)) {
        gfx.draw(outline);
        RectangularShape ellipse = (RectangularShape)outline;
        double x = ellipse.getX();
        double y = ellipse.getY();
        double width = ellipse.getWidth();
        double height = ellipse.getHeight();
        gfx.draw(new Line2D.Double(x,y + height, x + width, y));
      }
    }

    @Override
    Shape outline(LA realizer) {
      final double w = realizer.getWidth();
      final double h = realizer.getHeight();
      final double d = Math.min(w, h);
      final double r = 0.5 * d;
      return new Ellipse2D.Double(realizer.getX() + 0.5 * w - r, realizer.getY() + 0.5 * h - r, d, d);
    }
  }

  /** Painter for the round rectangular shape. */
  private final static class RoundRectShape extends MultimerShape {
    private RoundRectShape() {
    }

    @Override
    Shape createShape(LA realizer, double x, double y, double w, double h) {
      // For 40x40 the arc is 40, giving a circle. For the 25x15 state variable it is min(50, 15) =
      // 15, so the short sides are fully rounded.
      double m = Math.min(w * 2, h); // arc height (and width)
      return new RoundRectangle2D.Double(x, y, w, h, m, m);
    }
  }

  /** Painter for the macromolecule rectangle shape. */
  private final static class MacromoleculeShape extends MultimerShape {
    final boolean nucleic;

    MacromoleculeShape(boolean nucleic) {
      this.nucleic = nucleic;
    }

    @Override
    Shape createShape(LA realizer, double x, double y, double w, double h) {
      // The corner radius is the style value (at least 0), clipped to min(0.5*w, h) for nucleic
      // acid features and min(0.5*w, 0.5*h) for macromolecules. For 80x40 with radius 10, m is 10.
      double lowYFactor = nucleic ? 1 : 2 / 4.0;
      double m = Math.min(getStyleIntAtLeast(
          realizer, STYLE_RADIUS, DEFAULT_RADIUS, 0), Math.min(0.5 * w, lowYFactor * h));
      Path2D.Double shape = new Path2D.Double();
      // The nucleic acid outline has a flat top and rounds only the two bottom corners. The
      // macromolecule outline rounds all four corners.
      if (nucleic) {
        shape.moveTo(x, y);
        shape.lineTo(x + w, y);
        shape.lineTo(x + w, y + h - m);
        shape.quadTo(x + w, y + h, x + w - m, y + h);
        shape.lineTo(x + m, y + h);
        shape.quadTo(x, y + h, x, y + h - m);
        shape.closePath();
        if (X.ĕ == 0) {
          return shape;
        }
      }
      shape.moveTo(x, y + m);
      shape.quadTo(x, y, x + m, y);
      shape.lineTo(x + w - m, y);
      shape.quadTo(x + w, y, x + w, y + m);
      shape.lineTo(x + w, y + h - m);
      shape.quadTo(x + w, y + h, x + w - m, y + h);
      shape.lineTo(x + m, y + h);
      shape.quadTo(x, y + h, x, y + h - m);
      shape.closePath();
      return shape;
    }
  }

  /** Painter for the complex shape. */
  private final static class ComplexShape extends MultimerShape {
    private ComplexShape() {
    }

    @Override
    Shape createShape(LA realizer, double x, double y, double w, double h) {
      // Both factors are 0.4, so corner cuts never exceed 40% of the width or height.
      double dx1 = 0.4;
      double dx2 = 2 / 5.0;
      // For an 80x80 complex with radii 12, mx1 = min(12, 32) = 12 and mx2 = 12, giving an octagon
      // with 12-unit corner cuts.
      double mx1 = Math.min(getStyleIntAtLeast(
          realizer, STYLE_RADIUS_X, DEFAULT_RADIUS_X, 0), dx1 * w);
      double mx2 = Math.min(getStyleIntAtLeast(
          realizer, STYLE_RADIUS_Y, DEFAULT_RADIUS_Y, 0), dx2 * h);
      Path2D.Double shape = new Path2D.Double();
      // add eight-point
      shape.moveTo(x + mx1, y);
      shape.lineTo(x + w - mx1, y);
      shape.lineTo(x + w, y + mx2);
      shape.lineTo(x + w, y + h - mx2);
      shape.lineTo(x + w - mx1, y + h);
      shape.lineTo(x + mx1, y + h);
      shape.lineTo(x, y + h - mx2);
      shape.lineTo(x, y + mx2);
      shape.closePath();
      return shape;
    }
  }

  /**
   * Painter for a shape with multimer offset.
   */
  private static abstract class MultimerShape extends BaseShape implements TA.J, com.syvoto.A.B.S.B_2 {

    private MultimerShape() {
    }

    @Override
    public boolean ā(LA realizer, double x, double y) {
      Shape shape = createShape(realizer,
          realizer.getX(), realizer.getY(), realizer.getWidth(), realizer.getHeight());
      if (shape.contains(x, y)) {
        return true;
      }
      int multimerCount = getMultimerCount(realizer);
      double multimerOffet = getOffset(realizer);
      boolean multimerHit;
      if (multimerCount > 1 && multimerOffet > 0.0) {
        for (int i = 1; i < multimerCount; i++) {
          multimerHit = shape.contains(
              x - i * multimerOffet, y - i * multimerOffet);
          if (multimerHit) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Returns 8 when the node is not selected or no handle is under (w, h). Otherwise the box
     * tested is extended right and down by (count-1)*offset, matching the handles painted by ċ.
     */
    public byte Ć(LA realizer, double w, double h) {
      if (realizer.isSelected()) { // draw node handles for selected nodes
        int offs = getMultimerCount(realizer);
        double offset = getOffset(realizer);
        double x = realizer.getX();
        double y = realizer.getY();
        if (offs > 1 && offset > 0.0) {
          double rh = (offs - 1) * offset;
          return resizeHandleAt(w, h, x, y, realizer.getWidth() + rh, realizer.getHeight() + rh);
        } else {
          return resizeHandleAt(w, h, x, y, realizer.getWidth(), realizer.getHeight());
        }
      } else {
        return 8;
      }
    }

    static byte resizeHandleAt(
        final double w, final double h,
        final double x, final double y,
        final double width, final double height) {
      // Points more than 6 units outside the box to the left or top, or more than 7 outside to the
      // right or bottom, miss. Points inside the box also return 8.
      if (w < x - (6) || w > x + width + (7) || h < y - (6) || h > y + height + (7)) {
        return 8;
      } else if (w >= x && w <= x + width && h >= y && h <= y + height) {
        return 8;
      } else {
        // Codes follow the margin region: 0, 1 and 2 for the top-left, top-middle and top-right
        // margins; 3, 4 and 5 for the bottom; 6 and 7 for the left and right middles. Middle
        // handles need to be within 3 units of the side's centre.
        if (w > x + width) {
          if (h < y) {
            return 2;
          } else if (h > y + height) {
            return 5;
          } else if (h >= y + height * 0.5 - 3 && h < y + height * 0.5 + 3) {
            return 7;
          }
        } else if (w < x) {
          if (h < y) {
            return 0;
          } else if (h > y + height) {
            return 3;
          } else if (h >= y + height * 0.5 - 3 && h < y + height * 0.5 + 3) {
            return 6;
          }
        } else if (w > x + width * 0.5 - 3 && w < x + width * 0.5 + 3) {
          if (h > y + height) {
            return 4;
          } else if (h < y) {
            return 1;
          }
        }
      }
      return 8;
    }

    /**
     * Copies are shifted only by positive offsets, so the node grows only toward larger x and y.
     * Two extents are therefore 0 and the other two equal the offset extent.
     */
    public double Ĺ(LA realizer) {return 0;}

    public double Ļ(LA realizer) {return 0;}

    public double ĸ(LA realizer) {
      return getOffsetExtent(realizer);
    }

    public double ĺ(LA realizer) {
      return getOffsetExtent(realizer);
    }

    /**
     * The node bounds including copies are merged first, then every label's and port's rectangle
     * is added to the same box.
     */
    public void Ă(LA realizer, Rectangle2D box) {
      unionBounds(realizer, box);
      unionLabels(realizer, box);
      unionPorts(realizer, box);
    }

    static void unionBounds(LA realizer, Rectangle2D box) {
      // unions bounds
      double offset = getOffsetExtent(realizer);
      double nodeX = realizer.getX();
      double nodeY = realizer.getY();
      double nodeW = realizer.getWidth() + offset;
      double nodeH = realizer.getHeight() + offset;
      // A box with non-positive width is treated as empty and replaced. A node at (0,0) of 80x40
      // with 3 copies at offset 6 gives 92x52.
      if (box.getWidth() <= 0) {
        box.setFrame(nodeX, nodeY, nodeW, nodeH);
      } else {
        double x2 = box.getX();
        double y2 = box.getY();
        double minX = Math.min(nodeX, x2);
        double minY = Math.min(nodeY, y2);
        box.setFrame(minX, minY,
            Math.max(nodeX + nodeW, x2 + box.getWidth()) - minX,
            Math.max(nodeY + nodeH, y2 + box.getHeight()) - minY);
      }
    }

    static void unionLabels(LA realizer, Rectangle2D box) {
      final int labelCount = realizer.labelCount();
      for (int i = 0; i < labelCount; ++i) {
        realizer.getLabel(i).calcUnionRect(box);
      }
    }

    static void unionPorts(LA realizer, Rectangle2D box) {
      final int portCount = realizer.portCount();
      for (int i = 0; i < portCount; ++i) {
        realizer.getPort(i).calcUnionRect(box);
      }
    }

    private static double getOffsetExtent(LA realizer) {
      final int multimerCount = getMultimerCount(realizer);
      final double multimerOffset = getOffset(realizer);
      // Count 3 with offset 6 gives 12. A count of 1 or an offset of 0 gives 0.
      return multimerCount > 1 && multimerOffset > 0 ? (multimerCount - 1) * multimerOffset : 0;
    }

    /**
     * The union of all copies is filled. Then each rear copy's outline is drawn minus the part
     * covered by the copy in front of it, and finally the front shape's outline is drawn.
     */
    protected void ā(LA realizer, Graphics2D gfx, boolean sh) {
      int multimerCount = getMultimerCount(realizer);
      double multimerOffset = getOffset(realizer);
      if(multimerCount > 1 && multimerOffset > 0) {
        if(ć(realizer, gfx)) {
          gfx.fill(outline(realizer));
        }
        //also draw outline for multimers
        if (!Ĉ(realizer, gfx)) {
          return;
        }
        // paint shifted outlines
        final double x = realizer.getX(), y = realizer.getY();
        final double w = realizer.getWidth(), h = realizer.getHeight();
        Area first = multimerArea(realizer, x, y, w, h, 1);
        // The area of copies 0 and 1 minus copy 0 leaves the visible rim of copy 1. Drawing it
        // shifted by k*offset gives the rim of copy k+1.
        Area outlines = multimerArea(realizer, x, y, w, h, 2);
        outlines.subtract(first);
        // cache orig transform and translate
        AffineTransform orig = gfx.getTransform();
        // Tracing count 3 with offset 6: the graphics is moved to (12,12), then each iteration
        // first steps back by 6, drawing at (6,6) and then at (0,0).
        double curX = (multimerCount - 1) * multimerOffset;
        double curY = (multimerCount - 1) * multimerOffset;
        gfx.translate(curX, curY);
        // draw from back to front
        for (int i = multimerCount; i-- > 1; ) {
          gfx.translate(-multimerOffset, -multimerOffset);
          gfx.draw(outlines);
          if (X.ĕ != 0) {
            break;
          }
        }
        // The original transform is restored so the front outline and any later painting are not
        // shifted.
        gfx.setTransform(orig);
        gfx.draw(first);
      } else {
        super.ā(realizer, gfx, sh);
      }
    }

    protected void ċ(LA realizer, Graphics2D gfx) {
      final int multimerCount = getMultimerCount(realizer);
      final double multimerOffset = getOffset(realizer);
      if (multimerCount > 1 && multimerOffset > 0) {
        // Multimer handles appear only for selected nodes, and only when wB.ą accepts the
        // graphics.
        if (!realizer.isSelected() || !wB.ą(gfx)) {
          return;
        }
        // The eight 5x5 squares sit just outside the enlarged box. Their left and top squares span
        // 6 to 1 units outside, and their right and bottom squares 2 to 7 outside, matching the
        // margins resizeHandleAt accepts.
        final double sh = (multimerCount - 1) * multimerOffset;
        final double nx = realizer.getX(), ny = realizer.getY();
        final double w = realizer.getWidth() + sh;
        final double h = realizer.getHeight() + sh;
        final double ww = 0.5 * w;
        final double hh = 0.5 * h;
        // draw shifted handles
        Rectangle2D.Double handle = new Rectangle2D.Double(0,0,5,5);
        // The current colour is saved and restored after filling the handles in the hot spot
        // colour.
        Color originalColor = gfx.getColor();
        gfx.setColor(LA.getHotSpotColor());
        handle.x = nx - 6;
        handle.y = ny - 6;
        gfx.fill(handle);
        handle.x = nx - 6;
        handle.y = ny + hh - 2;
        gfx.fill(handle);
        handle.x = nx - 6;
        handle.y = ny  + h + 2;
        gfx.fill(handle);
        handle.x = nx + ww - 2;
        handle.y = ny - 6;
        gfx.fill(handle);
        handle.x = nx + ww - 2;
        handle.y = ny + h + 2;
        gfx.fill(handle);
        handle.x = nx + w + 2;
        handle.y = ny - 6;
        gfx.fill(handle);
        handle.x = nx + w + 2;
        handle.y = ny + hh - 2;
        gfx.fill(handle);
        handle.x = nx + w + 2;
        handle.y = ny  + h + 2;
        gfx.fill(handle);
        gfx.setColor(originalColor);
      } else {
        super.ċ(realizer, gfx);
      }
    }

    /**
     * For multimers the outline is the union of all copies, so BaseShape's fill and the empty
     * set's drawing see the full stacked area.
     */
    Shape outline(LA realizer) {
      int multimers = getMultimerCount(realizer);
      double multimerOffset = getOffset(realizer);
      double x = realizer.getX();
      double y = realizer.getY();
      double w = realizer.getWidth();
      double h = realizer.getHeight();
      return (multimers > 1 && multimerOffset > 0)
          ? multimerArea(realizer, x, y, w, h, multimers)
          : createShape(realizer, x, y, w, h);
    }

    /**
     * Uses DEFAULT_MCOUNT when the style is absent and never returns less than 1.
     */
    private static int getMultimerCount(LA realizer) {
      return getStyleIntAtLeast(realizer, STYLE_MCOUNT, DEFAULT_MCOUNT, 1);
    }

    /**
     * Uses DEFAULT_OFFSET when the style is absent and never returns less than 0. The value is
     * integral because it comes from getStyleIntAtLeast, so "2.5" falls back to 6.
     */
    private static double getOffset(LA realizer) {
      return getStyleIntAtLeast(realizer, STYLE_MOFFSET, DEFAULT_OFFSET, ZERO);
    }

    /**
     * Builds the union of copies 0 to multimers-1, copy i translated by (i*offset, i*offset). The
     * returned Area is new on every call.
     */
    private Area multimerArea(LA realizer, double x, double y, double w, double h, int multimers) {
      double modOffset = getOffset(realizer);
      Area outline = new Area(createShape(realizer, x, y, w, h));
      Area outlines = new Area(outline);
      for (int i = 1; i < multimers; ++i) {
        double curX = i * modOffset;
        double curY = i * modOffset;
        AffineTransform transform = new AffineTransform();
        transform.translate(curX, curY);
        outlines.add(outline.createTransformedArea(transform));
        if (X.ĕ != 0) {
          break;
        }
      }
      return outlines;
    }

    /** Returns the outline of a single shape in the given bounds. */
    abstract Shape createShape(LA realizer, double x, double y, double w, double h);
  }

  /**
   * Subclasses supply only outline in absolute coordinates taken from the realizer. Painting,
   * paint selection and hit testing all derive from that outline.
   */
  private abstract static class BaseShape extends y.J.G implements TA.K {

    /**
     * The outline is computed at most once, only when filling or drawing is actually enabled
     * through ć or Ĉ.
     */
    protected void ā(final LA realizer, final Graphics2D gfx, final boolean sh) {
      Shape outline = null;
      if (ć(realizer, gfx)) {
        if (outline == null) {
          outline = outline(realizer);
        }
        gfx.fill(outline);
      }
      if (Ĉ(realizer, gfx)) {
        if (outline == null) {
          outline = outline(realizer);
        }
        gfx.draw(outline);
      }
    }

    /**
     * With both a fill and a line colour, the paint is a cyclic gradient between them from the
     * node's top-left to its bottom-right corner. With only a fill it is the solid fill, and with
     * no fill it is null.
     */
    protected Paint Ą(LA realizer, boolean sh) {
      final Color fillColor = Ć(realizer, sh);
      if (fillColor != null) {
        final Color lineColor = Ĉ(realizer, sh);
        if (lineColor != null) {
          // return a cyclic gradient between both colors
          final double x = realizer.getX(), y = realizer.getY();
          return new GradientPaint(
              (float) x, (float) y, fillColor,
              (float) (x + realizer.getWidth()),
              (float) (y + realizer.getHeight()), lineColor,
              true);
        }
        return fillColor;
      }
      return null;
    }

    /**
     * A point counts as a hit only when it lies inside the outline. Multimer painters override
     * this to test their shifted copies too.
     */
    public boolean ā(LA realizer, double w, double h) {
      // simple hit detection using outline and contains
      return outline(realizer).contains(w, h);
    }

    /**
     * Must return a new shape positioned at the realizer's current x and y, since hit tests
     * compare against absolute coordinates.
     */
    abstract Shape outline(LA realizer);
  }

}
