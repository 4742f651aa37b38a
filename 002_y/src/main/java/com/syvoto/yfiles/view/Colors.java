package com.syvoto.yfiles.view;

import java.awt.Color;

/**
 * The named colors of the CSS color specification, plus {@link #TRANSPARENT}.
 */
public final class Colors
{
  /**
   * The class only holds constants and is never instantiated.
   */
  private Colors() {
  }

  /** The color #F0F8FF. */
  public static final Color ALICE_BLUE = new Color(240, 248, 255);
  /** The color #FAEBD7. */
  public static final Color ANTIQUE_WHITE = new Color(250, 235, 215);
  /** The color #00FFFF. */
  public static final Color AQUA = new Color(0, 255, 255);
  /** The color #7FFFD4. */
  public static final Color AQUAMARINE = new Color(127, 255, 212);
  /** The color #F0FFFF. */
  public static final Color AZURE = new Color(240, 255, 255);
  /** The color #F5F5DC. */
  public static final Color BEIGE = new Color(245, 245, 220);
  /** The color #FFE4C4. */
  public static final Color BISQUE = new Color(255, 228, 196);
  /** The color #000000. */
  public static final Color BLACK = new Color(0, 0, 0);
  /** The color #FFEBCD. */
  public static final Color BLANCHED_ALMOND = new Color(255, 235, 205);
  /** The color #0000FF. */
  public static final Color BLUE = new Color(0, 0, 255);
  /** The color #8A2BE2. */
  public static final Color BLUE_VIOLET = new Color(138, 43, 226);
  /** The color #A52A2A. */
  public static final Color BROWN = new Color(165, 42, 42);
  /** The color #DEB887. */
  public static final Color BURLY_WOOD = new Color(222, 184, 135);
  /** The color #5F9EA0. */
  public static final Color CADET_BLUE = new Color(95, 158, 160);
  /** The color #7FFF00. */
  public static final Color CHARTREUSE = new Color(127, 255, 0);
  /** The color #D2691E. */
  public static final Color CHOCOLATE = new Color(210, 105, 30);
  /** The color #FF7F50. */
  public static final Color CORAL = new Color(255, 127, 80);
  /** The color #6495ED. */
  public static final Color CORNFLOWER_BLUE = new Color(100, 149, 237);
  /** The color #FFF8DC. */
  public static final Color CORNSILK = new Color(255, 248, 220);
  /** The color #DC143C. */
  public static final Color CRIMSON = new Color(220, 20, 60);
  /** The color #00FFFF. */
  public static final Color CYAN = new Color(0, 255, 255);
  /** The color #00008B. */
  public static final Color DARK_BLUE = new Color(0, 0, 139);
  /** The color #008B8B. */
  public static final Color DARK_CYAN = new Color(0, 139, 139);
  /** The color #B8860B. */
  public static final Color DARK_GOLDENROD = new Color(184, 134, 11);
  /** The color #A9A9A9. */
  public static final Color DARK_GRAY = new Color(169, 169, 169);
  /** The color #006400. */
  public static final Color DARK_GREEN = new Color(0, 100, 0);
  /** The color #BDB76B. */
  public static final Color DARK_KHAKI = new Color(189, 183, 107);
  /** The color #8B008B. */
  public static final Color DARK_MAGENTA = new Color(139, 0, 139);
  /** The color #556B2F. */
  public static final Color DARK_OLIVE_GREEN = new Color(85, 107, 47);
  /** The color #FF8C00. */
  public static final Color DARK_ORANGE = new Color(255, 140, 0);
  /** The color #9932CC. */
  public static final Color DARK_ORCHID = new Color(153, 50, 204);
  /** The color #8B0000. */
  public static final Color DARK_RED = new Color(139, 0, 0);
  /** The color #E9967A. */
  public static final Color DARK_SALMON = new Color(233, 150, 122);
  /** The color #8FBC8F. */
  public static final Color DARK_SEA_GREEN = new Color(143, 188, 143);
  /** The color #483D8B. */
  public static final Color DARK_SLATE_BLUE = new Color(72, 61, 139);
  /** The color #2F4F4F. */
  public static final Color DARK_SLATE_GRAY = new Color(47, 79, 79);
  /** The color #00CED1. */
  public static final Color DARK_TURQUOISE = new Color(0, 206, 209);
  /** The color #9400D3. */
  public static final Color DARK_VIOLET = new Color(148, 0, 211);
  /** The color #FF1493. */
  public static final Color DEEP_PINK = new Color(255, 20, 147);
  /** The color #00BFFF. */
  public static final Color DEEP_SKY_BLUE = new Color(0, 191, 255);
  /** The color #696969. */
  public static final Color DIM_GRAY = new Color(105, 105, 105);
  /** The color #1E90FF. */
  public static final Color DODGER_BLUE = new Color(30, 144, 255);
  /** The color #B22222. */
  public static final Color FIREBRICK = new Color(178, 34, 34);
  /** The color #FFFAF0. */
  public static final Color FLORAL_WHITE = new Color(255, 250, 240);
  /** The color #228B22. */
  public static final Color FOREST_GREEN = new Color(34, 139, 34);
  /** The color #FF00FF. */
  public static final Color FUCHSIA = new Color(255, 0, 255);
  /** The color #DCDCDC. */
  public static final Color GAINSBORO = new Color(220, 220, 220);
  /** The color #F8F8FF. */
  public static final Color GHOST_WHITE = new Color(248, 248, 255);
  /** The color #FFD700. */
  public static final Color GOLD = new Color(255, 215, 0);
  /** The color #DAA520. */
  public static final Color GOLDENROD = new Color(218, 165, 32);
  /** The color #808080. */
  public static final Color GRAY = new Color(128, 128, 128);
  /** The color #008000. */
  public static final Color GREEN = new Color(0, 128, 0);
  /** The color #ADFF2F. */
  public static final Color GREEN_YELLOW = new Color(173, 255, 47);
  /** The color #F0FFF0. */
  public static final Color HONEYDEW = new Color(240, 255, 240);
  /** The color #FF69B4. */
  public static final Color HOT_PINK = new Color(255, 105, 180);
  /** The color #CD5C5C. */
  public static final Color INDIAN_RED = new Color(205, 92, 92);
  /** The color #4B0082. */
  public static final Color INDIGO = new Color(75, 0, 130);
  /** The color #FFFFF0. */
  public static final Color IVORY = new Color(255, 255, 240);
  /** The color #F0E68C. */
  public static final Color KHAKI = new Color(240, 230, 140);
  /** The color #E6E6FA. */
  public static final Color LAVENDER = new Color(230, 230, 250);
  /** The color #FFF0F5. */
  public static final Color LAVENDER_BLUSH = new Color(255, 240, 245);
  /** The color #7CFC00. */
  public static final Color LAWN_GREEN = new Color(124, 252, 0);
  /** The color #FFFACD. */
  public static final Color LEMON_CHIFFON = new Color(255, 250, 205);
  /** The color #ADD8E6. */
  public static final Color LIGHT_BLUE = new Color(173, 216, 230);
  /** The color #F08080. */
  public static final Color LIGHT_CORAL = new Color(240, 128, 128);
  /** The color #E0FFFF. */
  public static final Color LIGHT_CYAN = new Color(224, 255, 255);
  /** The color #FAFAD2. */
  public static final Color LIGHT_GOLDENROD_YELLOW = new Color(250, 250, 210);
  /** The color #D3D3D3. */
  public static final Color LIGHT_GRAY = new Color(211, 211, 211);
  /** The color #90EE90. */
  public static final Color LIGHT_GREEN = new Color(144, 238, 144);
  /** The color #FFB6C1. */
  public static final Color LIGHT_PINK = new Color(255, 182, 193);
  /** The color #FFA07A. */
  public static final Color LIGHT_SALMON = new Color(255, 160, 122);
  /** The color #20B2AA. */
  public static final Color LIGHT_SEA_GREEN = new Color(32, 178, 170);
  /** The color #87CEFA. */
  public static final Color LIGHT_SKY_BLUE = new Color(135, 206, 250);
  /** The color #778899. */
  public static final Color LIGHT_SLATE_GRAY = new Color(119, 136, 153);
  /** The color #B0C4DE. */
  public static final Color LIGHT_STEEL_BLUE = new Color(176, 196, 222);
  /** The color #FFFFE0. */
  public static final Color LIGHT_YELLOW = new Color(255, 255, 224);
  /** The color #00FF00. */
  public static final Color LIME = new Color(0, 255, 0);
  /** The color #32CD32. */
  public static final Color LIME_GREEN = new Color(50, 205, 50);
  /** The color #FAF0E6. */
  public static final Color LINEN = new Color(250, 240, 230);
  /** The color #FF00FF. */
  public static final Color MAGENTA = new Color(255, 0, 255);
  /** The color #800000. */
  public static final Color MAROON = new Color(128, 0, 0);
  /** The color #66CDAA. */
  public static final Color MEDIUM_AQUAMARINE = new Color(102, 205, 170);
  /** The color #0000CD. */
  public static final Color MEDIUM_BLUE = new Color(0, 0, 205);
  /** The color #BA55D3. */
  public static final Color MEDIUM_ORCHID = new Color(186, 85, 211);
  /** The color #9370DB. */
  public static final Color MEDIUM_PURPLE = new Color(147, 112, 219);
  /** The color #3CB371. */
  public static final Color MEDIUM_SEA_GREEN = new Color(60, 179, 113);
  /** The color #7B68EE. */
  public static final Color MEDIUM_SLATE_BLUE = new Color(123, 104, 238);
  /** The color #00FA9A. */
  public static final Color MEDIUM_SPRING_GREEN = new Color(0, 250, 154);
  /** The color #48D1CC. */
  public static final Color MEDIUM_TURQUOISE = new Color(72, 209, 204);
  /** The color #C71585. */
  public static final Color MEDIUM_VIOLET_RED = new Color(199, 21, 133);
  /** The color #191970. */
  public static final Color MIDNIGHT_BLUE = new Color(25, 25, 112);
  /** The color #F5FFFA. */
  public static final Color MINT_CREAM = new Color(245, 255, 250);
  /** The color #FFE4E1. */
  public static final Color MISTY_ROSE = new Color(255, 228, 225);
  /** The color #FFE4B5. */
  public static final Color MOCCASIN = new Color(255, 228, 181);
  /** The color #FFDEAD. */
  public static final Color NAVAJO_WHITE = new Color(255, 222, 173);
  /** The color #000080. */
  public static final Color NAVY = new Color(0, 0, 128);
  /** The color #FDF5E6. */
  public static final Color OLD_LACE = new Color(253, 245, 230);
  /** The color #808000. */
  public static final Color OLIVE = new Color(128, 128, 0);
  /** The color #6B8E23. */
  public static final Color OLIVE_DRAB = new Color(107, 142, 35);
  /** The color #FFA500. */
  public static final Color ORANGE = new Color(255, 165, 0);
  /** The color #FF4500. */
  public static final Color ORANGE_RED = new Color(255, 69, 0);
  /** The color #DA70D6. */
  public static final Color ORCHID = new Color(218, 112, 214);
  /** The color #EEE8AA. */
  public static final Color PALE_GOLDENROD = new Color(238, 232, 170);
  /** The color #98FB98. */
  public static final Color PALE_GREEN = new Color(152, 251, 152);
  /** The color #AFEEEE. */
  public static final Color PALE_TURQUOISE = new Color(175, 238, 238);
  /** The color #DB7093. */
  public static final Color PALE_VIOLET_RED = new Color(219, 112, 147);
  /** The color #FFEFD5. */
  public static final Color PAPAYA_WHIP = new Color(255, 239, 213);
  /** The color #FFDAB9. */
  public static final Color PEACH_PUFF = new Color(255, 218, 185);
  /** The color #CD853F. */
  public static final Color PERU = new Color(205, 133, 63);
  /** The color #FFC0CB. */
  public static final Color PINK = new Color(255, 192, 203);
  /** The color #DDA0DD. */
  public static final Color PLUM = new Color(221, 160, 221);
  /** The color #B0E0E6. */
  public static final Color POWDER_BLUE = new Color(176, 224, 230);
  /** The color #800080. */
  public static final Color PURPLE = new Color(128, 0, 128);
  /** The color #FF0000. */
  public static final Color RED = new Color(255, 0, 0);
  /** The color #BC8F8F. */
  public static final Color ROSY_BROWN = new Color(188, 143, 143);
  /** The color #4169E1. */
  public static final Color ROYAL_BLUE = new Color(65, 105, 225);
  /** The color #8B4513. */
  public static final Color SADDLE_BROWN = new Color(139, 69, 19);
  /** The color #FA8072. */
  public static final Color SALMON = new Color(250, 128, 114);
  /** The color #F4A460. */
  public static final Color SANDY_BROWN = new Color(244, 164, 96);
  /** The color #2E8B57. */
  public static final Color SEA_GREEN = new Color(46, 139, 87);
  /** The color #FFF5EE. */
  public static final Color SEA_SHELL = new Color(255, 245, 238);
  /** The color #A0522D. */
  public static final Color SIENNA = new Color(160, 82, 45);
  /** The color #C0C0C0. */
  public static final Color SILVER = new Color(192, 192, 192);
  /** The color #87CEEB. */
  public static final Color SKY_BLUE = new Color(135, 206, 235);
  /** The color #6A5ACD. */
  public static final Color SLATE_BLUE = new Color(106, 90, 205);
  /** The color #708090. */
  public static final Color SLATE_GRAY = new Color(112, 128, 144);
  /** The color #FFFAFA. */
  public static final Color SNOW = new Color(255, 250, 250);
  /** The color #00FF7F. */
  public static final Color SPRING_GREEN = new Color(0, 255, 127);
  /** The color #4682B4. */
  public static final Color STEEL_BLUE = new Color(70, 130, 180);
  /** The color #D2B48C. */
  public static final Color TAN = new Color(210, 180, 140);
  /** The color #008080. */
  public static final Color TEAL = new Color(0, 128, 128);
  /** The color #D8BFD8. */
  public static final Color THISTLE = new Color(216, 191, 216);
  /** The color #FF6347. */
  public static final Color TOMATO = new Color(255, 99, 71);
  /** Fully transparent white. */
  public static final Color TRANSPARENT = new Color(255, 255, 255, 0);
  /** The color #40E0D0. */
  public static final Color TURQUOISE = new Color(64, 224, 208);
  /** The color #EE82EE. */
  public static final Color VIOLET = new Color(238, 130, 238);
  /** The color #F5DEB3. */
  public static final Color WHEAT = new Color(245, 222, 179);
  /** The color #FFFFFF. */
  public static final Color WHITE = new Color(255, 255, 255);
  /** The color #F5F5F5. */
  public static final Color WHITE_SMOKE = new Color(245, 245, 245);
  /** The color #FFFF00. */
  public static final Color YELLOW = new Color(255, 255, 0);
  /** The color #9ACD32. */
  public static final Color YELLOW_GREEN = new Color(154, 205, 50);
}
