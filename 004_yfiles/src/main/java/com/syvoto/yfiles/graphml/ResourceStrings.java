/*
 * Holds package-wide constants. Most of them are built during class initialization by passing an
 * encoded literal through decodeText, so the readable text never appears in the source. Two long
 * literals are stored raw, and three numeric defaults are plain doubles. decodeText is static and
 * reads no field, so the order of the field initializers does not matter. PenValueSerializer uses
 * defaultThickness to decide whether a pen can be written as just a color, and as the thickness of
 * pens read back from a color.
 */
package com.syvoto.yfiles.graphml;

/**
 * Shared string constants, most of them stored in an encoded form
 * that {@link #decodeText(String)} turns back into plain text.
 */
final class ResourceStrings {

  /**
   * Each constant is decoded once, when the class is first used; searching the source for its
   * decoded text will not find this line.
   */
  static final String message1 = decodeText("Hmuzkhc khbdmrd hmenqlzshnm"); //$NON-NLS-1$
  static final String message2 = decodeText("Khbdmrd bzmmns ad trdc vhsg duzktzshnm udqrhnm"); //$NON-NLS-1$

  static final String message3 = decodeText("Duzktzshnm khbdmrd bzmmns ad trdc vhsg etkk udqrhnm"); //$NON-NLS-1$


  static final String word1 = decodeText("tmkhlhsdc"); //$NON-NLS-1$
  static final String message4 = decodeText("mn dwohqzshnm czsd"); //$NON-NLS-1$

  static final String message5 = decodeText("Sghr khbdmrd hr mns uzkhc enq xEhkdr enq Izuz"); //$NON-NLS-1$
  static final String message6 = decodeText("Khbdmrd hr uzkhc"); //$NON-NLS-1$
  static final String message7 = decodeText("Hmuzkhc khbdmrd enqlzs");
  static final String message8 = decodeText("Mn khbdmrd ehkd entmc!"); //$NON-NLS-1$
  static final String message9 = decodeText("Sghr khbdmrd cndr mns zkknv NtsNeAqnvrdq rdrrhnmr"); //$NON-NLS-1$
  static final String message10 = decodeText("Sghr khbdmrd cndr mns zkknv ehkdrxrsdl rdrrhnmr"); //$NON-NLS-1$
  /**
   * Brace placeholders survive decoding, but the digit inside them is shifted like any other
   * digit, so the index written here is not the index after decoding.
   */
  static final String messageFormat1 = decodeText("Xntq khbdmrd hr mns uzkhc enq sgd cnlzhm {9}. Zkknvdc cnlzhm(r): {0}."); //$NON-NLS-1$
  static final String message11 = decodeText("Sghr khbdmrd cndr mns zkknv bnmmdbshnmr eqnl knbzkgnrs"); //$NON-NLS-1$
  static final String messageFormat2 = decodeText("xEhkdr Izuz {9} Cdudknodq Khbdmrd"); //$NON-NLS-1$
  static final String message12 = decodeText("Xntq xEhkdr enq Izuz khbdmrd gzr dwohqdc."); //$NON-NLS-1$
  static final String messageFormat3 = decodeText("Khbdmrd hr uzkhc. {9} {0} qdlzhmhmf."); //$NON-NLS-1$
  static final String message13 = decodeText("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne xEhkdr enq Izuz."); //$NON-NLS-1$
  static final String message14 = decodeText("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne xEhkdr enq Izuz. Rtarbqhoshnm dwohqdc"); //$NON-NLS-1$
  static final String word2 = decodeText("nnaZkknvdc"); //$NON-NLS-1$
  static final String word3 = decodeText("knbzkgnrs"); //$NON-NLS-1$
  static final String word4 = decodeText("ehkdRxrsdlZkknvdc"); //$NON-NLS-1$
  static final String message15 = decodeText("xEhkdr enq Izuz");
  static final String word5 = decodeText("cnlzhmr");
  static final String word6 = decodeText("cnlzhm");
  static final String word7 = decodeText("khbdmrd");
  static final String word8 = decodeText("chrsqhatshnm");
  static final String word9 = decodeText("jdx");
  static final String word10 = decodeText("oqnctbs");
  static final String word11 = decodeText("vzsdqlzqj");
  static final String word12 = decodeText("dwohqdr");
  static final String word13 = decodeText("czxr");
  static final String word14 = decodeText("czx");
  static final String word15 = decodeText("udqrhnm");
  static final String word16 = decodeText("czsd");
  static final String word17 = decodeText("rtarbqhoshnm");
  static final String word18 = decodeText("sxod");
  static final String word19 = decodeText("ozbjzfd");
  static final String word20 = decodeText("khbdmrdehkdudqrhnm");
  static final String word21 = decodeText("rhmfkdcdudknodq");
  static final String word22 = decodeText("oqnidbs");
  static final String word23 = decodeText("oqnlnshnm");
  static final String word24 = decodeText("duzk");
  static final String word25 = decodeText("rhsd");
  static final String word26 = decodeText("chrsqhatshnm");
  static final String hyphenatedWord1 = decodeText("khbdmrd-dwohqzshnm-czsd");
  static final String hyphenatedWord2 = decodeText("khbdmrd-czxr-qdlzhmhmf");
  /**
   * Characters such as ':', '/', '.', '-' and '_' pass through decodeText unchanged, so separators
   * keep their positions in the decoded text.
   */
  static final String encodedLink = decodeText("gsso://ja.xvnqjr.bnl/khbdmrdEzhktqd.gslk");
  static final String dottedName1 = decodeText("bnl.xvnqjr.xehkdr.izuz.cdudknoldmskhbdmrd.wlk");
  static final String dottedName2 = decodeText("bnl.xvnqjr.xehkdr.izuz.khbdmrd.wlk");
  static final String codeFormat = decodeText("sgqnv mdv Dqqnq(\"{9}\");");
  static final String word27 = decodeText("xVnqjr_JmnvkdcfdAzrd"); //$NON-NLS-1$

  /**
   * Stored exactly as written; this literal is not passed through decodeText.
   */
  final static String scrambledText =
      "agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###"; //$NON-NLS-1$

  /**
   * Also raw, a long run of decimal digits kept as a String; nothing in this class parses it.
   */
  final static String numericKeyText =
      "103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309"; //$NON-NLS-1$


  static final String dottedDigits = decodeText("2.9.9.3");
  static final double defaultMiterLimit = 3.0;

  /**
   * Changing this value changes which pens PenValueSerializer may write in short color form, and
   * the thickness of pens it reads from a color.
   */
  static final double defaultThickness = 1.0;

  /**
   * decodeText returns null for null input, so nullText is null rather than an empty string.
   */
  static final String nullText = decodeText(null);
  static final String word28 = decodeText("bnlokdsd");
  static final String slashedDigits = decodeText("93/93/1905");

  static final String message16 = decodeText("xEhkdr Khbdmrd Dqqnq");
  static final String message17 = decodeText("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq xEhkdr enq Izuz.");

  static final String message18 = decodeText("xEhkdr etmbshnmzkhsx mns zuzhkzakd.");


  /**
   * The private constructor prevents instances; the class only holds statics.
   */
  private ResourceStrings(){}

  /**
   * Shifts every digit and ASCII letter one step forward, wrapping
   * '9' to '0', 'Z' to 'A' and 'z' to 'a'; other characters stay.
   */
  private static String decodeText(String text) {
    // Checked before text.length(), which would otherwise throw on null.
    if(text == null) return null;
    int length = text.length();
    // The output is always as long as the input, because each char maps to exactly one char, so
    // this capacity never has to grow.
    StringBuilder sb = new StringBuilder(length);
    for (char c : text.toCharArray()) {
      // '9' is special-cased because c+1 would give ':'; for example, "a9Z" decodes to "b0A".
      if(c == '9') {
        sb.append('0');
      } else if(c>='0'&&c<'9') {
        sb.append((char)(c+1));
      } else if(c=='Z') {
        sb.append('A');
      } else if(c=='z') {
        sb.append('a');
      } else if(c>='A'&&c<'Z') {
        sb.append((char)(c+1));
      } else if(c>='a'&&c<'z') {
        sb.append((char)(c+1));
      } else {
        // Spaces, punctuation, non-ASCII letters and all other characters are copied unchanged.
        sb.append(c);
      }
    }
    return sb.toString();
  }

}
