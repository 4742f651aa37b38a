package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * A helper class to provide all named colors as {@link Pen}s for reuse.
 */
@Obfuscation(
        stripAfterObfuscation = false,
        applyToMembers = false,
        exclude = true
)
final class Pens {
  /**
   * The constructor is private and never called, so this class only serves its static pens and no
   * instance can exist.
   */
  private Pens() {
  }

  /**
   * Builds one pen for a color and freezes it. Every pen in this class is built here and handed
   * out as a single shared instance, so none may be left changeable.
   */
  private static Pen createFrozenPen(final Paint paint) {
    Pen pen = new Pen(paint);
    // Freezing must happen before the pen is published in a static field. Every getter returns
    // this same object to all callers, so a change made by one caller would show up in every
    // drawing that uses the named pen.
    pen.freeze();
    // Once frozen, the pen is returned and stored in a static final field. The field and the
    // object are created once, when the class is initialized, in the order the fields are
    // declared.
    return pen;
  }

  /**
   * Represents the aliceblue CSS Color Name.
   * @see Colors#ALICE_BLUE
   */
  private static final Pen aliceBluePen = createFrozenPen(Colors.ALICE_BLUE);
  /**
   * Represents the antiquewhite CSS Color Name.
   * @see Colors#ANTIQUE_WHITE
   */
  private static final Pen antiqueWhitePen = createFrozenPen(Colors.ANTIQUE_WHITE);
  /**
   * Represents the aqua CSS Color Name.
   * @see Colors#AQUA
   */
  private static final Pen aquaPen = createFrozenPen(Colors.AQUA);
  /**
   * Represents the aquamarine CSS Color Name.
   * @see Colors#AQUAMARINE
   */
  private static final Pen aquamarinePen = createFrozenPen(Colors.AQUAMARINE);
  /**
   * Represents the azure CSS Color Name.
   * @see Colors#AZURE
   */
  private static final Pen azurePen = createFrozenPen(Colors.AZURE);
  /**
   * Represents the beige CSS Color Name.
   * @see Colors#BEIGE
   */
  private static final Pen beigePen = createFrozenPen(Colors.BEIGE);
  /**
   * Represents the bisque CSS Color Name.
   * @see Colors#BISQUE
   */
  private static final Pen bisquePen = createFrozenPen(Colors.BISQUE);
  /**
   * Represents the black CSS Color Name.
   * @see Colors#BLACK
   */
  private static final Pen blackPen = createFrozenPen(Colors.BLACK);
  /**
   * Represents the blanchedalmond CSS Color Name.
   * @see Colors#BLANCHED_ALMOND
   */
  private static final Pen blanchedAlmondPen = createFrozenPen(Colors.BLANCHED_ALMOND);
  /**
   * Represents the blue CSS Color Name.
   * @see Colors#BLUE
   */
  private static final Pen bluePen = createFrozenPen(Colors.BLUE);
  /**
   * Represents the blueviolet CSS Color Name.
   * @see Colors#BLUE_VIOLET
   */
  private static final Pen blueVioletPen = createFrozenPen(Colors.BLUE_VIOLET);
  /**
   * Represents the brown CSS Color Name.
   * @see Colors#BROWN
   */
  private static final Pen brownPen = createFrozenPen(Colors.BROWN);
  /**
   * Represents the burlywood CSS Color Name.
   * @see Colors#BURLY_WOOD
   */
  private static final Pen burlyWoodPen = createFrozenPen(Colors.BURLY_WOOD);
  /**
   * Represents the cadetblue CSS Color Name.
   * @see Colors#CADET_BLUE
   */
  private static final Pen cadetBluePen = createFrozenPen(Colors.CADET_BLUE);
  /**
   * Represents the chartreuse CSS Color Name.
   * @see Colors#CHARTREUSE
   */
  private static final Pen chartreusePen = createFrozenPen(Colors.CHARTREUSE);
  /**
   * Represents the chocolate CSS Color Name.
   * @see Colors#CHOCOLATE
   */
  private static final Pen chocolatePen = createFrozenPen(Colors.CHOCOLATE);
  /**
   * Represents the coral CSS Color Name.
   * @see Colors#CORAL
   */
  private static final Pen coralPen = createFrozenPen(Colors.CORAL);
  /**
   * Represents the cornflowerblue CSS Color Name.
   * @see Colors#CORNFLOWER_BLUE
   */
  private static final Pen cornflowerBluePen = createFrozenPen(Colors.CORNFLOWER_BLUE);
  /**
   * Represents the cornsilk CSS Color Name.
   * @see Colors#CORNSILK
   */
  private static final Pen cornsilkPen = createFrozenPen(Colors.CORNSILK);
  /**
   * Represents the crimson CSS Color Name.
   * @see Colors#CRIMSON
   */
  private static final Pen crimsonPen = createFrozenPen(Colors.CRIMSON);
  /**
   * Represents the cyan CSS Color Name.
   * @see Colors#CYAN
   */
  private static final Pen cyanPen = createFrozenPen(Colors.CYAN);
  /**
   * Represents the darkblue CSS Color Name.
   * @see Colors#DARK_BLUE
   */
  private static final Pen darkBluePen = createFrozenPen(Colors.DARK_BLUE);
  /**
   * Represents the darkcyan CSS Color Name.
   * @see Colors#DARK_CYAN
   */
  private static final Pen darkCyanPen = createFrozenPen(Colors.DARK_CYAN);
  /**
   * Represents the darkgoldenrod CSS Color Name.
   * @see Colors#DARK_GOLDENROD
   */
  private static final Pen darkGoldenrodPen = createFrozenPen(Colors.DARK_GOLDENROD);
  /**
   * Represents the darkgray CSS Color Name.
   * @see Colors#DARK_GRAY
   */
  private static final Pen darkGrayPen = createFrozenPen(Colors.DARK_GRAY);
  /**
   * Represents the darkgreen CSS Color Name.
   * @see Colors#DARK_GREEN
   */
  private static final Pen darkGreenPen = createFrozenPen(Colors.DARK_GREEN);
  /**
   * Represents the darkKhaki CSS Color Name.
   * @see Colors#DARK_KHAKI
   */
  private static final Pen darkKhakiPen = createFrozenPen(Colors.DARK_KHAKI);
  /**
   * Represents the darkmagenta CSS Color Name.
   * @see Colors#DARK_MAGENTA
   */
  private static final Pen darkMagentaPen = createFrozenPen(Colors.DARK_MAGENTA);
  /**
   * Represents the darkolivegreen CSS Color Name.
   * @see Colors#DARK_OLIVE_GREEN
   */
  private static final Pen darkOliveGreenPen = createFrozenPen(Colors.DARK_OLIVE_GREEN);
  /**
   * Represents the darkorange CSS Color Name.
   * @see Colors#DARK_ORANGE
   */
  private static final Pen darkOrangePen = createFrozenPen(Colors.DARK_ORANGE);
  /**
   * Represents the darkorchid CSS Color Name.
   * @see Colors#DARK_ORCHID
   */
  private static final Pen darkOrchidPen = createFrozenPen(Colors.DARK_ORCHID);
  /**
   * Represents the darkred CSS Color Name.
   * @see Colors#DARK_RED
   */
  private static final Pen darkRedPen = createFrozenPen(Colors.DARK_RED);
  /**
   * Represents the darksalmon CSS Color Name.
   * @see Colors#DARK_SALMON
   */
  private static final Pen darkSalmonPen = createFrozenPen(Colors.DARK_SALMON);
  /**
   * Represents the darkseagreen CSS Color Name.
   * @see Colors#DARK_SEA_GREEN
   */
  private static final Pen darkSeaGreenPen = createFrozenPen(Colors.DARK_SEA_GREEN);
  /**
   * Represents the darkslateblue CSS Color Name.
   * @see Colors#DARK_SLATE_BLUE
   */
  private static final Pen darkSlateBluePen = createFrozenPen(Colors.DARK_SLATE_BLUE);
  /**
   * Represents the darkslategray CSS Color Name.
   * @see Colors#DARK_SLATE_GRAY
   */
  private static final Pen darkSlateGrayPen = createFrozenPen(Colors.DARK_SLATE_GRAY);
  /**
   * Represents the darkturquoise CSS Color Name.
   * @see Colors#DARK_TURQUOISE
   */
  private static final Pen darkTurquoisePen = createFrozenPen(Colors.DARK_TURQUOISE);
  /**
   * Represents the darkviolet CSS Color Name.
   * @see Colors#DARK_VIOLET
   */
  private static final Pen darkVioletPen = createFrozenPen(Colors.DARK_VIOLET);
  /**
   * Represents the deeppink CSS Color Name.
   * @see Colors#DEEP_PINK
   */
  private static final Pen deepPinkPen = createFrozenPen(Colors.DEEP_PINK);
  /**
   * Represents the deepskyblue CSS Color Name.
   * @see Colors#DEEP_SKY_BLUE
   */
  private static final Pen deepSkyBluePen = createFrozenPen(Colors.DEEP_SKY_BLUE);
  /**
   * Represents the dimgray CSS Color Name.
   * @see Colors#DIM_GRAY
   */
  private static final Pen dimGrayPen = createFrozenPen(Colors.DIM_GRAY);
  /**
   * Represents the dodgerblue CSS Color Name.
   * @see Colors#DODGER_BLUE
   */
  private static final Pen dodgerBluePen = createFrozenPen(Colors.DODGER_BLUE);
  /**
   * Represents the firebrick CSS Color Name.
   * @see Colors#FIREBRICK
   */
  private static final Pen firebrickPen = createFrozenPen(Colors.FIREBRICK);
  /**
   * Represents the floralwhite CSS Color Name.
   * @see Colors#FLORAL_WHITE
   */
  private static final Pen floralWhitePen = createFrozenPen(Colors.FLORAL_WHITE);
  /**
   * Represents the forestgreen CSS Color Name.
   * @see Colors#FOREST_GREEN
   */
  private static final Pen forestGreenPen = createFrozenPen(Colors.FOREST_GREEN);
  /**
   * Represents the fuchsia CSS Color Name.
   * @see Colors#FUCHSIA
   */
  private static final Pen fuchsiaPen = createFrozenPen(Colors.FUCHSIA);
  /**
   * Represents the gainsboro CSS Color Name.
   * @see Colors#GAINSBORO
   */
  private static final Pen gainsboroPen = createFrozenPen(Colors.GAINSBORO);
  /**
   * Represents the ghostwhite CSS Color Name.
   * @see Colors#GHOST_WHITE
   */
  private static final Pen ghostWhitePen = createFrozenPen(Colors.GHOST_WHITE);
  /**
   * Represents the gold CSS Color Name.
   * @see Colors#GOLD
   */
  private static final Pen goldPen = createFrozenPen(Colors.GOLD);
  /**
   * Represents the goldenrod CSS Color Name.
   * @see Colors#GOLDENROD
   */
  private static final Pen goldenrodPen = createFrozenPen(Colors.GOLDENROD);
  /**
   * Represents the gray CSS Color Name.
   * @see Colors#GRAY
   */
  private static final Pen grayPen = createFrozenPen(Colors.GRAY);
  /**
   * Represents the green CSS Color Name.
   * @see Colors#GREEN
   */
  private static final Pen greenPen = createFrozenPen(Colors.GREEN);
  /**
   * Represents the greenyellow CSS Color Name.
   * @see Colors#GREEN_YELLOW
   */
  private static final Pen greenYellowPen = createFrozenPen(Colors.GREEN_YELLOW);
  /**
   * Represents the honeydew CSS Color Name.
   * @see Colors#HONEYDEW
   */
  private static final Pen honeydewPen = createFrozenPen(Colors.HONEYDEW);
  /**
   * Represents the hotpink CSS Color Name.
   * @see Colors#HOT_PINK
   */
  private static final Pen hotPinkPen = createFrozenPen(Colors.HOT_PINK);
  /**
   * Represents the indianred CSS Color Name.
   * @see Colors#INDIAN_RED
   */
  private static final Pen indianRedPen = createFrozenPen(Colors.INDIAN_RED);
  /**
   * Represents the indigo CSS Color Name.
   * @see Colors#INDIGO
   */
  private static final Pen indigoPen = createFrozenPen(Colors.INDIGO);
  /**
   * Represents the ivory CSS Color Name.
   * @see Colors#IVORY
   */
  private static final Pen ivoryPen = createFrozenPen(Colors.IVORY);
  /**
   * Represents the khaki CSS Color Name.
   * @see Colors#KHAKI
   */
  private static final Pen khakiPen = createFrozenPen(Colors.KHAKI);
  /**
   * Represents the lavender CSS Color Name.
   * @see Colors#LAVENDER
   */
  private static final Pen lavenderPen = createFrozenPen(Colors.LAVENDER);
  /**
   * Represents the lavenderblush CSS Color Name.
   * @see Colors#LAVENDER_BLUSH
   */
  private static final Pen lavenderBlushPen = createFrozenPen(Colors.LAVENDER_BLUSH);
  /**
   * Represents the lawngreen CSS Color Name.
   * @see Colors#LAWN_GREEN
   */
  private static final Pen lawnGreenPen = createFrozenPen(Colors.LAWN_GREEN);
  /**
   * Represents the lemonchiffon CSS Color Name.
   * @see Colors#LEMON_CHIFFON
   */
  private static final Pen lemonChiffonPen = createFrozenPen(Colors.LEMON_CHIFFON);
  /**
   * Represents the lightblue CSS Color Name.
   * @see Colors#LIGHT_BLUE
   */
  private static final Pen lightBluePen = createFrozenPen(Colors.LIGHT_BLUE);
  /**
   * Represents the lightcoral CSS Color Name.
   * @see Colors#LIGHT_CORAL
   */
  private static final Pen lightCoralPen = createFrozenPen(Colors.LIGHT_CORAL);
  /**
   * Represents the lightcyan CSS Color Name.
   * @see Colors#LIGHT_CYAN
   */
  private static final Pen lightCyanPen = createFrozenPen(Colors.LIGHT_CYAN);
  /**
   * Represents the lightgoldenrodyellow CSS Color Name.
   * @see Colors#LIGHT_GOLDENROD_YELLOW
   */
  private static final Pen lightGoldenrodYellowPen = createFrozenPen(Colors.LIGHT_GOLDENROD_YELLOW);
  /**
   * Represents the lightgray CSS Color Name.
   * @see Colors#LIGHT_GRAY
   */
  private static final Pen lightGrayPen = createFrozenPen(Colors.LIGHT_GRAY);
  /**
   * Represents the lightgreen CSS Color Name.
   * @see Colors#LIGHT_GREEN
   */
  private static final Pen lightGreenPen = createFrozenPen(Colors.LIGHT_GREEN);
  /**
   * Represents the lightpink CSS Color Name.
   * @see Colors#LIGHT_PINK
   */
  private static final Pen lightPinkPen = createFrozenPen(Colors.LIGHT_PINK);
  /**
   * Represents the lightsalmon CSS Color Name.
   * @see Colors#LIGHT_SALMON
   */
  private static final Pen lightSalmonPen = createFrozenPen(Colors.LIGHT_SALMON);
  /**
   * Represents the lightseagreen CSS Color Name.
   * @see Colors#LIGHT_SEA_GREEN
   */
  private static final Pen lightSeaGreenPen = createFrozenPen(Colors.LIGHT_SEA_GREEN);
  /**
   * Represents the lightskyblue CSS Color Name.
   * @see Colors#LIGHT_SKY_BLUE
   */
  private static final Pen lightSkyBluePen = createFrozenPen(Colors.LIGHT_SKY_BLUE);
  /**
   * Represents the lightslategray CSS Color Name.
   * @see Colors#LIGHT_SLATE_GRAY
   */
  private static final Pen lightSlateGrayPen = createFrozenPen(Colors.LIGHT_SLATE_GRAY);
  /**
   * Represents the lightsteelblue CSS Color Name.
   * @see Colors#LIGHT_STEEL_BLUE
   */
  private static final Pen lightSteelBluePen = createFrozenPen(Colors.LIGHT_STEEL_BLUE);
  /**
   * Represents the lightyellow CSS Color Name.
   * @see Colors#LIGHT_YELLOW
   */
  private static final Pen lightYellowPen = createFrozenPen(Colors.LIGHT_YELLOW);
  /**
   * Represents the lime CSS Color Name.
   * @see Colors#LIME
   */
  private static final Pen limePen = createFrozenPen(Colors.LIME);
  /**
   * Represents the limegreen CSS Color Name.
   * @see Colors#LIME_GREEN
   */
  private static final Pen limeGreenPen = createFrozenPen(Colors.LIME_GREEN);
  /**
   * Represents the linen CSS Color Name.
   * @see Colors#LINEN
   */
  private static final Pen linenPen = createFrozenPen(Colors.LINEN);
  /**
   * Represents the magenta CSS Color Name.
   * @see Colors#MAGENTA
   */
  private static final Pen magentaPen = createFrozenPen(Colors.MAGENTA);
  /**
   * Represents the maroon CSS Color Name.
   * @see Colors#MAROON
   */
  private static final Pen maroonPen = createFrozenPen(Colors.MAROON);
  /**
   * Represents the mediumaquamarine CSS Color Name.
   * @see Colors#MEDIUM_AQUAMARINE
   */
  private static final Pen mediumAquamarinePen = createFrozenPen(Colors.MEDIUM_AQUAMARINE);
  /**
   * Represents the mediumblue CSS Color Name.
   * @see Colors#MEDIUM_BLUE
   */
  private static final Pen mediumBluePen = createFrozenPen(Colors.MEDIUM_BLUE);
  /**
   * Represents the mediumorchid CSS Color Name.
   * @see Colors#MEDIUM_ORCHID
   */
  private static final Pen mediumOrchidPen = createFrozenPen(Colors.MEDIUM_ORCHID);
  /**
   * Represents the mediumpurple CSS Color Name.
   * @see Colors#MEDIUM_PURPLE
   */
  private static final Pen mediumPurplePen = createFrozenPen(Colors.MEDIUM_PURPLE);
  /**
   * Represents the mediumseagreen CSS Color Name.
   * @see Colors#MEDIUM_SEA_GREEN
   */
  private static final Pen mediumSeaGreenPen = createFrozenPen(Colors.MEDIUM_SEA_GREEN);
  /**
   * Represents the mediumslateblue CSS Color Name.
   * @see Colors#MEDIUM_SLATE_BLUE
   */
  private static final Pen mediumSlateBluePen = createFrozenPen(Colors.MEDIUM_SLATE_BLUE);
  /**
   * Represents the mediumspringgreen CSS Color Name.
   * @see Colors#MEDIUM_SPRING_GREEN
   */
  private static final Pen mediumSpringGreenPen = createFrozenPen(Colors.MEDIUM_SPRING_GREEN);
  /**
   * Represents the mediumturquoise CSS Color Name.
   * @see Colors#MEDIUM_TURQUOISE
   */
  private static final Pen mediumTurquoisePen = createFrozenPen(Colors.MEDIUM_TURQUOISE);
  /**
   * Represents the mediumvioletred CSS Color Name.
   * @see Colors#MEDIUM_VIOLET_RED
   */
  private static final Pen mediumVioletRedPen = createFrozenPen(Colors.MEDIUM_VIOLET_RED);
  /**
   * Represents the midnightblue CSS Color Name.
   * @see Colors#MIDNIGHT_BLUE
   */
  private static final Pen midnightBluePen = createFrozenPen(Colors.MIDNIGHT_BLUE);
  /**
   * Represents the mintcream CSS Color Name.
   * @see Colors#MINT_CREAM
   */
  private static final Pen mintCreamPen = createFrozenPen(Colors.MINT_CREAM);
  /**
   * Represents the mistyrose CSS Color Name.
   * @see Colors#MISTY_ROSE
   */
  private static final Pen mistyRosePen = createFrozenPen(Colors.MISTY_ROSE);
  /**
   * Represents the moccasin CSS Color Name.
   * @see Colors#MOCCASIN
   */
  private static final Pen moccasinPen = createFrozenPen(Colors.MOCCASIN);
  /**
   * Represents the navajowhite CSS Color Name.
   * @see Colors#NAVAJO_WHITE
   */
  private static final Pen navajoWhitePen = createFrozenPen(Colors.NAVAJO_WHITE);
  /**
   * Represents the navy CSS Color Name.
   * @see Colors#NAVY
   */
  private static final Pen navyPen = createFrozenPen(Colors.NAVY);
  /**
   * Represents the oldlace CSS Color Name.
   * @see Colors#OLD_LACE
   */
  private static final Pen oldLacePen = createFrozenPen(Colors.OLD_LACE);
  /**
   * Represents the olive CSS Color Name.
   * @see Colors#OLIVE
   */
  private static final Pen olivePen = createFrozenPen(Colors.OLIVE);
  /**
   * Represents the olivedrab CSS Color Name.
   * @see Colors#OLIVE_DRAB
   */
  private static final Pen oliveDrabPen = createFrozenPen(Colors.OLIVE_DRAB);
  /**
   * Represents the orange CSS Color Name.
   * @see Colors#ORANGE
   */
  private static final Pen orangePen = createFrozenPen(Colors.ORANGE);
  /**
   * Represents the orangered CSS Color Name.
   * @see Colors#ORANGE_RED
   */
  private static final Pen orangeRedPen = createFrozenPen(Colors.ORANGE_RED);
  /**
   * Represents the orchid CSS Color Name.
   * @see Colors#ORCHID
   */
  private static final Pen orchidPen = createFrozenPen(Colors.ORCHID);
  /**
   * Represents the palegoldenrod CSS Color Name.
   * @see Colors#PALE_GOLDENROD
   */
  private static final Pen paleGoldenrodPen = createFrozenPen(Colors.PALE_GOLDENROD);
  /**
   * Represents the palegreen CSS Color Name.
   * @see Colors#PALE_GREEN
   */
  private static final Pen paleGreenPen = createFrozenPen(Colors.PALE_GREEN);
  /**
   * Represents the paleturquoise CSS Color Name.
   * @see Colors#PALE_TURQUOISE
   */
  private static final Pen paleTurquoisePen = createFrozenPen(Colors.PALE_TURQUOISE);
  /**
   * Represents the palevioletred CSS Color Name.
   * @see Colors#PALE_VIOLET_RED
   */
  private static final Pen paleVioletRedPen = createFrozenPen(Colors.PALE_VIOLET_RED);
  /**
   * Represents the papayawhip CSS Color Name.
   * @see Colors#PAPAYA_WHIP
   */
  private static final Pen papayaWhipPen = createFrozenPen(Colors.PAPAYA_WHIP);
  /**
   * Represents the peachpuff CSS Color Name.
   * @see Colors#PEACH_PUFF
   */
  private static final Pen peachPuffPen = createFrozenPen(Colors.PEACH_PUFF);
  /**
   * Represents the peru CSS Color Name.
   * @see Colors#PERU
   */
  private static final Pen peruPen = createFrozenPen(Colors.PERU);
  /**
   * Represents the pink CSS Color Name.
   * @see Colors#PINK
   */
  private static final Pen pinkPen = createFrozenPen(Colors.PINK);
  /**
   * Represents the plum CSS Color Name.
   * @see Colors#PLUM
   */
  private static final Pen plumPen = createFrozenPen(Colors.PLUM);
  /**
   * Represents the powderblue CSS Color Name.
   * @see Colors#POWDER_BLUE
   */
  private static final Pen powderBluePen = createFrozenPen(Colors.POWDER_BLUE);
  /**
   * Represents the purple CSS Color Name.
   * @see Colors#PURPLE
   */
  private static final Pen purplePen = createFrozenPen(Colors.PURPLE);
  /**
   * Represents the red CSS Color Name.
   * @see Colors#RED
   */
  private static final Pen redPen = createFrozenPen(Colors.RED);
  /**
   * Represents the rosybrown CSS Color Name.
   * @see Colors#ROSY_BROWN
   */
  private static final Pen rosyBrownPen = createFrozenPen(Colors.ROSY_BROWN);
  /**
   * Represents the royalblue CSS Color Name.
   * @see Colors#ROYAL_BLUE
   */
  private static final Pen royalBluePen = createFrozenPen(Colors.ROYAL_BLUE);
  /**
   * Represents the saddlebrown CSS Color Name.
   * @see Colors#SADDLE_BROWN
   */
  private static final Pen saddleBrownPen = createFrozenPen(Colors.SADDLE_BROWN);
  /**
   * Represents the salmon CSS Color Name.
   * @see Colors#SALMON
   */
  private static final Pen salmonPen = createFrozenPen(Colors.SALMON);
  /**
   * Represents the sandybrown CSS Color Name.
   * @see Colors#SANDY_BROWN
   */
  private static final Pen sandyBrownPen = createFrozenPen(Colors.SANDY_BROWN);
  /**
   * Represents the seagreen CSS Color Name.
   * @see Colors#SEA_GREEN
   */
  private static final Pen seaGreenPen = createFrozenPen(Colors.SEA_GREEN);
  /**
   * Represents the seashell CSS Color Name.
   * @see Colors#SEA_SHELL
   */
  private static final Pen seaShellPen = createFrozenPen(Colors.SEA_SHELL);
  /**
   * Represents the sienna CSS Color Name.
   * @see Colors#SIENNA
   */
  private static final Pen siennaPen = createFrozenPen(Colors.SIENNA);
  /**
   * Represents the silver CSS Color Name.
   * @see Colors#SILVER
   */
  private static final Pen silverPen = createFrozenPen(Colors.SILVER);
  /**
   * Represents the skyblue CSS Color Name.
   * @see Colors#SKY_BLUE
   */
  private static final Pen skyBluePen = createFrozenPen(Colors.SKY_BLUE);
  /**
   * Represents the slateblue CSS Color Name.
   * @see Colors#SLATE_BLUE
   */
  private static final Pen slateBluePen = createFrozenPen(Colors.SLATE_BLUE);
  /**
   * Represents the slategray CSS Color Name.
   * @see Colors#SLATE_GRAY
   */
  private static final Pen slateGrayPen = createFrozenPen(Colors.SLATE_GRAY);
  /**
   * Represents the snow CSS Color Name.
   * @see Colors#SNOW
   */
  private static final Pen snowPen = createFrozenPen(Colors.SNOW);
  /**
   * Represents the springgreen CSS Color Name.
   * @see Colors#SPRING_GREEN
   */
  private static final Pen springGreenPen = createFrozenPen(Colors.SPRING_GREEN);
  /**
   * Represents the steelblue CSS Color Name.
   * @see Colors#STEEL_BLUE
   */
  private static final Pen steelBluePen = createFrozenPen(Colors.STEEL_BLUE);
  /**
   * Represents the tan CSS Color Name.
   * @see Colors#TAN
   */
  private static final Pen tanPen = createFrozenPen(Colors.TAN);
  /**
   * Represents the teal CSS Color Name.
   * @see Colors#TEAL
   */
  private static final Pen tealPen = createFrozenPen(Colors.TEAL);
  /**
   * Represents the thistle CSS Color Name.
   * @see Colors#THISTLE
   */
  private static final Pen thistlePen = createFrozenPen(Colors.THISTLE);
  /**
   * Represents the tomato CSS Color Name.
   * @see Colors#TOMATO
   */
  private static final Pen tomatoPen = createFrozenPen(Colors.TOMATO);
  /**
   * Represents the transparent CSS Color Name.
   * @see Colors#TRANSPARENT
   */
  private static final Pen transparentPen = createFrozenPen(Colors.TRANSPARENT);
  /**
   * Represents the turquoise CSS Color Name.
   * @see Colors#TURQUOISE
   */
  private static final Pen turquoisePen = createFrozenPen(Colors.TURQUOISE);
  /**
   * Represents the violet CSS Color Name.
   * @see Colors#VIOLET
   */
  private static final Pen violetPen = createFrozenPen(Colors.VIOLET);
  /**
   * Represents the wheat CSS Color Name.
   * @see Colors#WHEAT
   */
  private static final Pen wheatPen = createFrozenPen(Colors.WHEAT);
  /**
   * Represents the white CSS Color Name.
   * @see Colors#WHITE
   */
  private static final Pen whitePen = createFrozenPen(Colors.WHITE);
  /**
   * Represents the whitesmoke CSS Color Name.
   * @see Colors#WHITE_SMOKE
   */
  private static final Pen whiteSmokePen = createFrozenPen(Colors.WHITE_SMOKE);
  /**
   * Represents the yellow CSS Color Name.
   * @see Colors#YELLOW
   */
  private static final Pen yellowPen = createFrozenPen(Colors.YELLOW);
  /**
   * Represents the yellowgreen CSS Color Name.
   * @see Colors#YELLOW_GREEN
   */
  private static final Pen yellowGreenPen = createFrozenPen(Colors.YELLOW_GREEN);

  /**
   * Returns the shared frozen aliceblue pen. Each call returns the same object, never a new one,
   * so callers can compare with == but must not try to modify it. A pen with other settings has to
   * be built separately.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAliceBlue() {
    // The field is assigned once during class initialization from a new Pen, so the @Nonnull
    // promise holds for every call after the class has loaded.
    return aliceBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAntiqueWhite() {
    return antiqueWhitePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAqua() {
    // Returns the shared frozen aqua pen. It is a distinct object from the cyan pen even though
    // CSS gives both names the same color.
    return aquaPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAquamarine() {
    return aquamarinePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAzure() {
    return azurePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBeige() {
    return beigePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBisque() {
    return bisquePen;
  }

  /**
   * Returns the shared frozen black pen. This is likely a common default stroke, and every caller
   * gets this one object, so freezing it matters most here.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlack() {
    return blackPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlanchedAlmond() {
    return blanchedAlmondPen;
  }

  /**
   * Returns the shared frozen blue pen. It is the same instance for all callers and frozen before
   * it is first published.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlue() {
    return bluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlueViolet() {
    return blueVioletPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBrown() {
    return brownPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBurlyWood() {
    return burlyWoodPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCadetBlue() {
    return cadetBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getChartreuse() {
    return chartreusePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getChocolate() {
    return chocolatePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCoral() {
    return coralPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCornflowerBlue() {
    return cornflowerBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCornsilk() {
    return cornsilkPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCrimson() {
    return crimsonPen;
  }

  /**
   * Returns the shared frozen cyan pen. In the CSS named colors, cyan and aqua are the same color,
   * but this class keeps them in two separate fields. The two getters therefore return different
   * objects, and == between them is false even though they paint alike.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCyan() {
    return cyanPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkBlue() {
    return darkBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkCyan() {
    return darkCyanPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkGoldenrod() {
    return darkGoldenrodPen;
  }

  /**
   * Returns the shared frozen darkgray pen. Under the CSS color names, darkgray is lighter than
   * gray, so picking a pen by the word "dark" alone can give the opposite of what is expected.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkGray() {
    return darkGrayPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkGreen() {
    return darkGreenPen;
  }

  /**
   * Returns the shared frozen darkkhaki pen. Its field's doc names the color with mixed case, but
   * it maps to Colors.DARK_KHAKI like every other entry.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkKhaki() {
    return darkKhakiPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkMagenta() {
    return darkMagentaPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkOliveGreen() {
    return darkOliveGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkOrange() {
    return darkOrangePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkOrchid() {
    return darkOrchidPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkRed() {
    return darkRedPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSalmon() {
    return darkSalmonPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSeaGreen() {
    return darkSeaGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSlateBlue() {
    return darkSlateBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSlateGray() {
    return darkSlateGrayPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkTurquoise() {
    return darkTurquoisePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkViolet() {
    return darkVioletPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDeepPink() {
    return deepPinkPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDeepSkyBlue() {
    return deepSkyBluePen;
  }

  /**
   * Returns the shared frozen dimgray pen. Among the gray pens, it is the darkest CSS gray.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDimGray() {
    return dimGrayPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDodgerBlue() {
    return dodgerBluePen;
  }

  /**
   * Returns the shared frozen firebrick pen. Every call returns the same frozen object.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getFirebrick() {
    return firebrickPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getFloralWhite() {
    return floralWhitePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getForestGreen() {
    return forestGreenPen;
  }

  /**
   * Returns the shared frozen fuchsia pen. It is a separate instance from the magenta pen although
   * the colors match by name in CSS.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getFuchsia() {
    return fuchsiaPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGainsboro() {
    return gainsboroPen;
  }

  /**
   * Returns the shared frozen ghostwhite pen. Many near-white names here, such as snow, ivory and
   * floralwhite, are separate colors with separate pen instances.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGhostWhite() {
    return ghostWhitePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGold() {
    return goldPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGoldenrod() {
    return goldenrodPen;
  }

  /**
   * Returns the shared frozen gray pen. It is darker than the darkgray pen under the CSS color
   * names it follows.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGray() {
    return grayPen;
  }

  /**
   * Returns the shared frozen green pen. CSS green is a mid-dark green, and the full-intensity
   * green is named lime. Use getLime for the brighter one.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGreen() {
    return greenPen;
  }

  /**
   * Returns the shared frozen greenyellow pen. Do not confuse it with getYellowGreen, which maps
   * to a different color constant.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGreenYellow() {
    return greenYellowPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getHoneydew() {
    return honeydewPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getHotPink() {
    return hotPinkPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getIndianRed() {
    return indianRedPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getIndigo() {
    return indigoPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getIvory() {
    return ivoryPen;
  }

  /**
   * Returns the shared frozen khaki pen. The matching dark variant is returned by getDarkKhaki and
   * is a separate frozen instance.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getKhaki() {
    return khakiPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLavender() {
    return lavenderPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLavenderBlush() {
    return lavenderBlushPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLawnGreen() {
    return lawnGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLemonChiffon() {
    return lemonChiffonPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightBlue() {
    return lightBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightCoral() {
    return lightCoralPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightCyan() {
    return lightCyanPen;
  }

  /**
   * Returns the shared frozen lightgoldenrodyellow pen. It is built from
   * Colors.LIGHT_GOLDENROD_YELLOW once, at class initialization.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightGoldenrodYellow() {
    return lightGoldenrodYellowPen;
  }

  /**
   * Returns the shared frozen lightgray pen. It is a separate frozen object from the gray,
   * darkgray, silver and dimgray pens.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightGray() {
    return lightGrayPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightGreen() {
    return lightGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightPink() {
    return lightPinkPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSalmon() {
    return lightSalmonPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSeaGreen() {
    return lightSeaGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSkyBlue() {
    return lightSkyBluePen;
  }

  /**
   * Returns the shared frozen lightslategray pen. Like all getters here, it only reads a static
   * field, so it is cheap to call repeatedly and needs no caching on the caller's side.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSlateGray() {
    return lightSlateGrayPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSteelBlue() {
    return lightSteelBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightYellow() {
    return lightYellowPen;
  }

  /**
   * Returns the shared frozen lime pen. This is the bright green of the CSS names, distinct from
   * the pen returned by getGreen.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLime() {
    return limePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLimeGreen() {
    return limeGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLinen() {
    return linenPen;
  }

  /**
   * Returns the shared frozen magenta pen. CSS defines magenta and fuchsia as the same color, yet
   * the two fields hold two distinct pen objects, so compare them by color rather than by
   * identity.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMagenta() {
    return magentaPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMaroon() {
    return maroonPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumAquamarine() {
    return mediumAquamarinePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumBlue() {
    return mediumBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumOrchid() {
    return mediumOrchidPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumPurple() {
    return mediumPurplePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumSeaGreen() {
    return mediumSeaGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumSlateBlue() {
    return mediumSlateBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumSpringGreen() {
    return mediumSpringGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumTurquoise() {
    return mediumTurquoisePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumVioletRed() {
    return mediumVioletRedPen;
  }

  /**
   * Returns the shared frozen midnightblue pen. It is built once from Colors.MIDNIGHT_BLUE and
   * never rebuilt.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMidnightBlue() {
    return midnightBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMintCream() {
    return mintCreamPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMistyRose() {
    return mistyRosePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMoccasin() {
    return moccasinPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getNavajoWhite() {
    return navajoWhitePen;
  }

  /**
   * Returns the shared frozen navy pen. It is a single frozen instance that is shared across all
   * callers.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getNavy() {
    return navyPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOldLace() {
    return oldLacePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOlive() {
    return olivePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOliveDrab() {
    return oliveDrabPen;
  }

  /**
   * Returns the shared frozen orange pen. Its darker relative is returned by getDarkOrange, and
   * orangered by getOrangeRed, each as its own frozen instance.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOrange() {
    return orangePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOrangeRed() {
    return orangeRedPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOrchid() {
    return orchidPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleGoldenrod() {
    return paleGoldenrodPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleGreen() {
    return paleGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleTurquoise() {
    return paleTurquoisePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleVioletRed() {
    return paleVioletRedPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPapayaWhip() {
    return papayaWhipPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPeachPuff() {
    return peachPuffPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPeru() {
    return peruPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPink() {
    return pinkPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPlum() {
    return plumPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPowderBlue() {
    return powderBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPurple() {
    return purplePen;
  }

  /**
   * Returns the shared frozen red pen. Every call returns the same object, and since it is frozen,
   * any caller-side change must go to a new pen instead.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getRed() {
    return redPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getRosyBrown() {
    return rosyBrownPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getRoyalBlue() {
    return royalBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSaddleBrown() {
    return saddleBrownPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSalmon() {
    return salmonPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSandyBrown() {
    return sandyBrownPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSeaGreen() {
    return seaGreenPen;
  }

  /**
   * Returns the shared frozen seashell pen. The field and getter use the spelling SeaShell, while
   * the CSS name is the single word seashell.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSeaShell() {
    return seaShellPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSienna() {
    return siennaPen;
  }

  /**
   * Returns the shared frozen silver pen. CSS silver is lighter than the lightgray pen's darkgray
   * counterpart. Each has its own instance.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSilver() {
    return silverPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSkyBlue() {
    return skyBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSlateBlue() {
    return slateBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSlateGray() {
    return slateGrayPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSnow() {
    return snowPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSpringGreen() {
    return springGreenPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSteelBlue() {
    return steelBluePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTan() {
    return tanPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTeal() {
    return tealPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getThistle() {
    return thistlePen;
  }

  /**
   * Returns the shared frozen tomato pen. It is the same object on every call.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTomato() {
    return tomatoPen;
  }

  /**
   * Returns the shared frozen transparent pen. It is a real, non-null pen, so code that checks for
   * a null pen to skip stroking will still stroke with it. The stroke simply paints nothing
   * visible.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTransparent() {
    return transparentPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTurquoise() {
    return turquoisePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getViolet() {
    return violetPen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getWheat() {
    return wheatPen;
  }

  /**
   * Returns the shared frozen white pen. Like every pen here, it is created eagerly with the
   * class, whether or not it is ever requested.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getWhite() {
    return whitePen;
  }

  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getWhiteSmoke() {
    return whiteSmokePen;
  }

  /**
   * Returns the shared frozen yellow pen. The last getters follow the same rule: one frozen object
   * per color, created at class load and never replaced, because every field is final.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getYellow() {
    return yellowPen;
  }

  /**
   * Returns the shared frozen yellowgreen pen. It is distinct from the greenyellow pen returned by
   * getGreenYellow. The two names swap word order and denote different CSS colors.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getYellowGreen() {
    return yellowGreenPen;
  }
}
