/*
 * Provides fixed string constants, each made once at class initialization by running decode over a
 * letter-shifted literal. STRING_07 to STRING_10 prepend the separately decoded PREFIX, which
 * gives the same text as decoding the joined literal because decode leaves dots as they are.
 */
package com.syvoto.A.B;

public class PluginKeys {

  /**
   * The private constructor keeps the class from being instantiated from outside; it only holds
   * constants.
   */
  private PluginKeys() {}

  public static final String STRING_01 = decode("z.npevmf.OofCmjdlLbzpvuHboemfs");
  public static final String STRING_02 = decode("z.mbzpvu.tnbsu.SnbsuLbzpvufs");
  public static final String STRING_03 = decode("/sftpvsdft/zfe/efnp/qmvhjot/");
  public static final String STRING_04 = decode("qmvhjo-jogp.uyu");
  /**
   * PREFIX has to stay above its first use, as a static initializer cannot read a later-declared
   * field by its simple name.
   */
  private static final String PREFIX = decode("qmvhjo.fydfqujpo.nfttbhf.");
  public static final String STRING_05 = decode("qmvhjo.sfusjfwf.sfnpuf");
  public static final String STRING_06 = decode("qmvhjo.difdl.sfnpuf");
  public static final String STRING_07 = PREFIX + decode("sfnpuf.njttjoh");
  public static final String STRING_08 = PREFIX + decode("sfnpuf.jodpnqbujcmf");
  public static final String STRING_09 = PREFIX + decode("qmvhjo.njttjoh");
  public static final String STRING_10 = PREFIX + decode("qmvhjo.jodpnqbujcmf");
  public static final String STRING_11 = decode("qmvhjo.wfstjpo");
  public static final String STRING_12 = decode("qmvhjo.bddfqufe");
  public static final String STRING_13 = decode("qmvhjo.je");
  public static final String STRING_14 = decode("qmvhjo.wfstjpo.zfe.njo");
  public static final String STRING_15 = decode("qmvhjo.wfstjpo.zfe.nby");
  public static final String STRING_16 = decode("qmvhjo.gjmf.obnf");
  public static final String STRING_17 = decode("qmvhjo.gjmf.tjaf");
  static final String STRING_18 = decode("qmvhjot/pofdmjdlmbzpvu-jogp.uyu");
  static final String STRING_19 = decode("pofdmjdlmbzpvu-jogp.uyu");
  static final String STRING_20 = decode("qmvhjot");
  static final String STRING_21 = decode("pofdmjdlmbzpvu.kbs");
  public static final String STRING_22 = decode("dpoofduTjnfpvu");
  public static final String STRING_23 = decode("difdlRfbeTjnfpvu");
  public static final String STRING_24 = decode("sfusjfwfRfbeTjnfpvu");

  /** decode a string whose lower case letters were each shifted forward by one; other characters are kept.
   */
  private static String decode(String str) {
    // Output length equals input length, one character out per character in, so the builder is
    // sized once; a null input throws NullPointerException here.
    StringBuilder decoded = new StringBuilder(str.length());
    for(int i = 0, len = str.length(); i < len; i++) {
      char current = str.charAt(i);
      if (('a' <= current) && (current <= 'z')) {
        // Shifts back by one with wraparound: 'b' gives (26+1-1)%26 = 0, so 'a', and 'a' gives
        // (26+0-1)%26 = 25, so 'z'; the added 26 keeps the operand from going negative.
        decoded.append((char)((26 + (current - 'a') - 1) % 26 + 'a'));
      }
      else {
        // Uppercase letters, digits, dots, slashes and dashes pass through unchanged.
        decoded.append(current);
      }
    }
      return decoded.toString();
  }
}
