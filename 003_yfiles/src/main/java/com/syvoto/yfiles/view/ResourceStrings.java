/*
 * Holds package-private string and number constants, most of them stored in a shifted form and
 * made readable by decodeString when the class is initialized. Each constant is computed once, in
 * declaration order, and then shared as a static final value. decodeString is the only method and
 * keeps no state.
 */
package com.syvoto.yfiles.view;

final class ResourceStrings {

  /**
   * The constructor is private because the class only provides its static constants and is never
   * instantiated.
   */
  private ResourceStrings(){}
  /**
   * Each messageNN field is decoded once during class initialization. decodeString is static, so
   * these initializers can call it even though it is declared below the fields.
   */
  static final String message01=decodeString("Hmuzkhc khbdmrd udqrhnm.");
  static final String message02=decodeString("Khbdmrd czsz hr hmuzkhc. Hs vzr oqnazakx lnchehdc.");
  static final String message03=decodeString("Z qdftkzq khbdmrd bzmmns ad trdc vhsg zm duzktzshnm khaqzqx.");
  static final String message04=decodeString("Zm duzktzshnm khbdmrd bzmmns ad trdc vhsg z mnm-duzktzshnm khaqzqx.");
  static final String message05=decodeString("tmkhlhsdc");
  static final String message06=decodeString("mn dwohqzshnm czsd");
  static final String message07=decodeString("Sghr khbdmrd hr mns uzkhc enq xEhkdr enq Izuz (Rvhmf)");
  static final String message08=decodeString("Khbdmrd hr uzkhc.");
  static final String message09=decodeString("Hmuzkhc khbdmrd enqlzs.");
  static final String message10=decodeString("Hmuzkhc zrrdlakx rhfmzstqd enq sghr khbdmrd");
  static final String message11=decodeString("Mn khbdmrd czsz entmc!");
  static final String message12=decodeString("Sghr khbdmrd cndr mns zkknv NtsNeAqnvrdq rdrrhnmr.");
  static final String message13=decodeString("Sghr khbdmrd cndr mns zkknv ehkdrxrsdl rdrrhnmr.");
  static final String message14=decodeString("Xntq khbdmrd hr mns uzkhc enq sgd cnlzhm {9}. Zkknvdc cnlzhm(r): {0}.");
  static final String message15=decodeString("Sghr khbdmrd cndr mns zkknv bnmmdbshnmr eqnl knbzkgnrs");
  static final String message16=decodeString("xEhkdr enq Izuz (Rvhmf) {9} Cdudknodq Khbdmrd");
  static final String message17=decodeString("Xntq xEhkdr enq Izuz (Rvhmf) khbdmrd gzr dwohqdc.");
  static final String message18=decodeString("Khbdmrd hr uzkhc. {9} {0} qdlzhmhmf.");
  static final String message19=decodeString("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne xEhkdr enq Izuz (Rvhmf).");
  static final String message20=decodeString("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne xEhkdr enq Izuz (Rvhmf). Rtarbqhoshnm dwohqdc");
  static final String message21=decodeString("nnaZkknvdc");
  static final String message22=decodeString("knbzkgnrs");
  static final String message23=decodeString("ehkdRxrsdlZkknvdc");
  static final String message24=decodeString("xEhkdr enq Izuz (Rvhmf)");
  static final String message25=decodeString("xEhkdr enq Izuz");
  static final String message26=decodeString("cnlzhmr");
  static final String message27=decodeString("cnlzhm");
  static final String message28=decodeString("khbdmrd");
  static final String message29=decodeString("chrsqhatshnm");
  static final String message30=decodeString("jdx");
  static final String message31=decodeString("oqnctbs");
  static final String message32=decodeString("vzsdqlzqj");
  static final String message33=decodeString("dwohqdr");
  static final String message34=decodeString("czxr");
  static final String message35=decodeString("czx");
  static final String message36=decodeString("udqrhnm");
  static final String message37=decodeString("czsd");
  static final String message38=decodeString("rtarbqhoshnm");
  static final String message39=decodeString("sxod");
  static final String message40=decodeString("ozbjzfd");
  static final String message41=decodeString("khbdmrdehkdudqrhnm");
  static final String message42=decodeString("otakhbJdxSnjdm");
  static final String message43=decodeString("rhmfkdcdudknodq");
  static final String message44=decodeString("oqnidbs");
  static final String message45=decodeString("oqnlnshnm");
  static final String message46=decodeString("duzk");
  static final String message47=decodeString("rhsd");
  static final String message48=decodeString("chrsqhatshnm");
  static final String message49=decodeString("khbdmrd-dwohqzshnm-czsd");
  static final String message50=decodeString("khbdmrd-czxr-qdlzhmhmf");
  static final String message51=decodeString("gsso://ja.xvnqjr.bnl/khbdmrdEzhktqd.gslk");
  static final String message52=decodeString("bnl.xvnqjr.xehkdr.izuz.cdudknoldmskhbdmrd.wlk");
  static final String message53=decodeString("bnl.xvnqjr.xehkdr.izuz.khbdmrd.wlk");
  static final String message54=decodeString("sgqnv mdv Dqqnq(\"{9}\");");
  static final String message55=decodeString("xVnqjr_JmnvkdcfdAzrd");
  static final String message56=decodeString("Uhqstzk_Qnns");
  static final String message57=decodeString("KhmjAtssnm");
  static final String message58=decodeString("BzmbdkAtssnm");
  static final String message59=decodeString("Gdzcdq");
  static final String message60=decodeString("Lnqd Hmenqlzshnm...");
  static final String message61=decodeString("Bzmbdk");
  static final String message62=decodeString("Khbdmrd Oqnakdl");
  static final String message63=decodeString("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq xEhkdr VOE: {9} xEhkdr etmbshnmzkhsx mns zuzhkzakd.");
  static final String message64=decodeString("Sdws0");
  /**
   * Unlike the message fields, these two strings and the doubles below are stored as written and
   * do not pass through decodeString.
   */
  static final String scrambledText="agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###";
  static final String digitText="103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309";
  static final double numberOne=1.0;
  static final String message65=decodeString("2.5");
  static final double numberThreeSix=3.6;
  /**
   * decodeString returns null for a null argument, so this constant is null, not an empty string.
   */
  static final String message66=decodeString(null);
  static final String message67=decodeString("bnlokdsd");
  static final String message68=decodeString("01/93/1912");
  static final String message69=decodeString("xEhkdr Khbdmrd Dqqnq");
  static final String message70=decodeString("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq xEhkdr enq Izuz (Rvhmf):");
  static final String message71=decodeString("xEhkdr etmbshnmzkhsx mns zuzhkzakd.");

  /**
   * Moves each character one step forward within its class. Digits 0 to 8 become the next digit
   * and 9 wraps to 0. Letters A to Y and a to y become the next letter of the same case, and Z and
   * z wrap to A and a. Every other character, such as spaces, punctuation and braces, is copied
   * unchanged, so the result always has the same length as the input. For example, the input "Yz9
   * !" gives "Za0 !".
   */
  static private String decodeString(final String str) {
    // A null input yields null instead of throwing, as used for message66.
    if (str == null) {
      return null;
    }
    // The capacity is the input length because each input character produces exactly one output
    // character.
    final StringBuilder ret = new StringBuilder(str.length());
    for (final char c : str.toCharArray()) {
      // The wrap cases for 9, Z and z are tested before the ranges below, which stop short of them
      // with a strict less-than. That way the shift never leaves the digit or letter range.
      if (c == '9') {
        ret.append('0');
      }
      else if (c >= '0' && c < '9') {
        ret.append((char) (c + 1));
      }
      else if (c == 'Z') {
        ret.append('A');
      }
      else if (c == 'z') {
        ret.append('a');
      }
      else if (c >= 'A' && c < 'Z') {
        ret.append((char) (c + 1));
      }
      else if (c >= 'a' && c < 'z') {
        ret.append((char) (c + 1));
      }
      else {
        // Anything outside 0-9, A-Z and a-z, including non-ASCII characters, passes through
        // unchanged.
        ret.append(c);
      }
    }
    return ret.toString();
  }
}
