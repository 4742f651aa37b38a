/*
 * Holds string and numeric constants for the package, none of them used inside this class. Every
 * constant whose name starts with shifted is built once, when the class loads, by passing a
 * literal through shiftCharacters, so the stored value differs from the literal in the source. The
 * remaining constants (encodedText, largeNumberText and the two doubles) are kept exactly as
 * written.
 */
package com.syvoto.yfiles.graphml;

/**
 * Final, with a private constructor, so it is never instantiated and only serves as a holder for
 * static constants.
 */
final class GraphMlStrings {

  private GraphMlStrings() {
  }

  /**
   * Maps each character on its own, so the result has the same length as the input: ASCII digits
   * step up one and wrap inside 0-9, ASCII letters step up one and wrap inside their own case, and
   * everything else is copied unchanged, including spaces, punctuation and non-ASCII letters. For
   * example, "Az9 b!" becomes "Ba0 c!". A null input gives null rather than an exception.
   */
  private static String shiftCharacters(String text) {
    // shifts every digit and letter by one position, wrapping '9', 'Z' and 'z' around

    if (text == null) {
      return null;
    }

    // Capacity equals the input length because each character yields exactly one output character.
    StringBuilder shifted = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      // The wrap characters need their own branches because the range tests below use a strict
      // upper bound; adding one to '9' would give ':' instead of '0'.
      if (c == '9') {
        shifted.append('0');
      } else if (c >= '0' && c < '9') {
        shifted.append((char) (c + 1));
      } else if (c == 'Z') {
        shifted.append('A');
      } else if (c == 'z') {
        shifted.append('a');
      } else if (c >= 'A' && c < 'Z') {
        shifted.append((char) (c + 1));
      } else if (c >= 'a' && c < 'z') {
        shifted.append((char) (c + 1));
      } else {
        shifted.append(c);
      }
    }
    return shifted.toString();
  }

  /**
   * Static initializers run in source order when the class loads, and calling the static helper
   * here is valid because methods need no initialized fields; each value is computed once and then
   * shared.
   */
  static final String shiftedText1 = shiftCharacters("Hmuzkhc khbdmrd udqrhnm.");
  static final String shiftedText2 = shiftCharacters("Khbdmrd czsz hr hmuzkhc. Hs vzr oqnazakx lnchehdc.");
  static final String shiftedText3 = shiftCharacters("Z qdftkzq khbdmrd bzmmns ad trdc vhsg zm duzktzshnm khaqzqx.");
  static final String shiftedText4 = shiftCharacters("Zm duzktzshnm khbdmrd bzmmns ad trdc vhsg z mnm-duzktzshnm khaqzqx.");
  static final String shiftedText5 = shiftCharacters("tmkhlhsdc");
  static final String shiftedText6 = shiftCharacters("mn dwohqzshnm czsd");
  static final String shiftedText7 = shiftCharacters("Sghr khbdmrd hr mns uzkhc enq xEhkdr enq Izuz (Rvhmf)");
  static final String shiftedText8 = shiftCharacters("Khbdmrd hr uzkhc.");
  static final String shiftedText9 = shiftCharacters("Hmuzkhc khbdmrd enqlzs.");
  static final String shiftedText10 = shiftCharacters("Hmuzkhc zrrdlakx rhfmzstqd enq sghr khbdmrd");
  static final String shiftedText11 = shiftCharacters("Mn khbdmrd czsz entmc!");
  static final String shiftedText12 = shiftCharacters("Sghr khbdmrd cndr mns zkknv NtsNeAqnvrdq rdrrhnmr.");
  static final String shiftedText13 = shiftCharacters("Sghr khbdmrd cndr mns zkknv ehkdrxrsdl rdrrhnmr.");
  static final String shiftedText14 = shiftCharacters("Xntq khbdmrd hr mns uzkhc enq sgd cnlzhm {9}. Zkknvdc cnlzhm(r): {0}.");
  static final String shiftedText15 = shiftCharacters("Sghr khbdmrd cndr mns zkknv bnmmdbshnmr eqnl knbzkgnrs");
  static final String shiftedText16 = shiftCharacters("xEhkdr enq Izuz (Rvhmf) {9} Cdudknodq Khbdmrd");
  static final String shiftedText17 = shiftCharacters("Xntq xEhkdr enq Izuz (Rvhmf) khbdmrd gzr dwohqdc.");
  static final String shiftedText18 = shiftCharacters("Khbdmrd hr uzkhc. {9} {0} qdlzhmhmf.");
  static final String shiftedText19 = shiftCharacters("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne xEhkdr enq Izuz (Rvhmf).");
  static final String shiftedText20 = shiftCharacters("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne xEhkdr enq Izuz (Rvhmf). Rtarbqhoshnm dwohqdc");
  static final String shiftedText21 = shiftCharacters("nnaZkknvdc");
  static final String shiftedText22 = shiftCharacters("knbzkgnrs");
  static final String shiftedText23 = shiftCharacters("ehkdRxrsdlZkknvdc");
  static final String shiftedText24 = shiftCharacters("xEhkdr enq Izuz (Rvhmf)");
  static final String shiftedText25 = shiftCharacters("xEhkdr enq Izuz");
  static final String shiftedText26 = shiftCharacters("cnlzhmr");
  static final String shiftedText27 = shiftCharacters("cnlzhm");
  static final String shiftedText28 = shiftCharacters("khbdmrd");
  static final String shiftedText29 = shiftCharacters("chrsqhatshnm");
  static final String shiftedText30 = shiftCharacters("jdx");
  static final String shiftedText31 = shiftCharacters("oqnctbs");
  static final String shiftedText32 = shiftCharacters("vzsdqlzqj");
  static final String shiftedText33 = shiftCharacters("dwohqdr");
  static final String shiftedText34 = shiftCharacters("czxr");
  static final String shiftedText35 = shiftCharacters("czx");
  static final String shiftedText36 = shiftCharacters("udqrhnm");
  static final String shiftedText37 = shiftCharacters("czsd");
  static final String shiftedText38 = shiftCharacters("rtarbqhoshnm");
  static final String shiftedText39 = shiftCharacters("sxod");
  static final String shiftedText40 = shiftCharacters("ozbjzfd");
  static final String shiftedText41 = shiftCharacters("khbdmrdehkdudqrhnm");
  static final String shiftedText42 = shiftCharacters("otakhbJdxSnjdm");
  static final String shiftedText43 = shiftCharacters("rhmfkdcdudknodq");
  static final String shiftedText44 = shiftCharacters("oqnidbs");
  static final String shiftedText45 = shiftCharacters("oqnlnshnm");
  static final String shiftedText46 = shiftCharacters("duzk");
  static final String shiftedText47 = shiftCharacters("rhsd");
  static final String shiftedText48 = shiftCharacters("chrsqhatshnm");
  static final String shiftedText49 = shiftCharacters("khbdmrd-dwohqzshnm-czsd");
  static final String shiftedText50 = shiftCharacters("khbdmrd-czxr-qdlzhmhmf");
  static final String shiftedText51 = shiftCharacters("gsso://ja.xvnqjr.bnl/khbdmrdEzhktqd.gslk");
  static final String shiftedText52 = shiftCharacters("bnl.xvnqjr.xehkdr.izuz.cdudknoldmskhbdmrd.wlk");
  static final String shiftedText53 = shiftCharacters("bnl.xvnqjr.xehkdr.izuz.khbdmrd.wlk");

  /**
   * The escaped quotes, parentheses and semicolon come through the shift unchanged; only the
   * letters and the digit inside the braces move.
   */
  static final String shiftedText54 = shiftCharacters("sgqnv mdv Dqqnq(\"{9}\");");
  static final String shiftedText55 = shiftCharacters("xVnqjr_JmnvkdcfdAzrd");
  static final String shiftedText56 = shiftCharacters("Uhqstzk_Qnns");
  static final String shiftedText57 = shiftCharacters("KhmjAtssnm");
  static final String shiftedText58 = shiftCharacters("BzmbdkAtssnm");
  static final String shiftedText59 = shiftCharacters("Gdzcdq");
  static final String shiftedText60 = shiftCharacters("Lnqd Hmenqlzshnm...");
  static final String shiftedText61 = shiftCharacters("Bzmbdk");
  static final String shiftedText62 = shiftCharacters("Khbdmrd Oqnakdl");
  static final String shiftedText63 = shiftCharacters("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq xEhkdr VOE: {9} xEhkdr etmbshnmzkhsx mns zuzhkzakd.");
  static final String shiftedText64 = shiftCharacters("Sdws0");
  /**
   * Stored verbatim, not passed through shiftCharacters.
   */
  static final String encodedText = "agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###";
  /**
   * Kept as a decimal string; nothing in this class parses it into a number.
   */
  static final String largeNumberText = "103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309";
  /**
   * A plain numeric constant with no transformation applied.
   */
  static final double doubleOne = 1.0;
  static final String shiftedText65 = shiftCharacters("2.5");
  static final double doubleThreePointSix = 3.6;
  /**
   * Always null, because shiftCharacters returns null for a null argument.
   */
  static final String shiftedNull = shiftCharacters(null);
  static final String shiftedText66 = shiftCharacters("bnlokdsd");
  /**
   * The slashes stay in place while each digit moves up by one, with any 9 wrapping to 0.
   */
  static final String shiftedText67 = shiftCharacters("01/93/1912");
  static final String shiftedText68 = shiftCharacters("xEhkdr Khbdmrd Dqqnq");
  static final String shiftedText69 = shiftCharacters("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq xEhkdr enq Izuz (Rvhmf):");
  static final String shiftedText70 = shiftCharacters("xEhkdr etmbshnmzkhsx mns zuzhkzakd.");
}
