/*
 * Runs once when the class initializes: it loads license XML, runs it through an ordered chain of
 * checks and stores the outcome as one LicenseStatus that getLicense hands out. The checks run in
 * a fixed order (version, signature, product and edition; then expiry; then release; then runtime
 * and host), and they share one message holder that each check overwrites. The first failing check
 * yields an INVALID status whose message and reason are both that holder's text. A
 * RuntimeException thrown anywhere in the chain gives INVALID with BC.đ, and a missing license
 * gives INVALID with BC.ă.
 */
package com.syvoto.yfiles.graph;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Deprecated
@com.syvoto.yfiles.utils.Internal
final class LicenseCheck {

  /**
   * Both the expiry date and the release date, as well as the BC.Ĭ cutoff, must be in this
   * month/day/year pattern; a date parsed this way falls at midnight local time.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
  /**
   * 24 · 60 · 60 · 1000 = 86,400,000 milliseconds.
   */
  private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
  private static LicenseStatus license;
  private static final String ENCODING = "UTF-8";

  static {
    initialize();
  }

  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  static final LicenseStatus getLicense() {
    return license;
  }

  /**
   * Takes the license's name value and fills in two placeholders, returning null when the name is
   * absent. The BC.ŀ placeholder gets the day count: BC.ē when KA.Ă flags the expiry date, "0"
   * when the license has expired or the date does not parse, otherwise the count itself, so an
   * expiry three days ahead gives "3". The BC.Ģ placeholder gets the expiry date, or BC.Ċ in its
   * place.
   */
  private static String expandTemplate(LicenseData licenseData) {
    String result = licenseData.getName();
    if (result != null) {
      String expiryDate = licenseData.getExpiryDate();
      if (result.indexOf("${" + BC.ŀ + "}") >= 0) {
        String daysLeft = BC.ē;
        if (!com.syvoto.yfiles.utils.KA.Ă(expiryDate)) {
          daysLeft = "0";
          try {
            final int days = daysUntil(expiryDate);
            if (days > 0) {
              daysLeft = String.valueOf(days);
            }
          } catch (ParseException pex) {
            // ignore
          }
        }
        // Uses replaceAll, so the placeholder braces and dollar sign are escaped to match them
        // literally in the regex.
        result = result.replaceAll("\\$\\{" + BC.ŀ + "\\}", daysLeft);
      }
      if (result.indexOf("${" + BC.Ģ + "}") >= 0) {
        final String replacement = com.syvoto.yfiles.utils.KA.Ă(expiryDate) ? BC.Ċ : expiryDate;
        result = result.replaceAll("\\$\\{" + BC.Ģ + "\\}", replacement);
      }
    }
    return result;
  }

  private static boolean checkVersion(final LicenseData licenseData, com.syvoto.yfiles.utils.w<String> message) {
    final String version = licenseData.getVersion();
    try {
      // The version passes only when it is not flagged by KA.Ă and V.ā against JA.ā() yields
      // exactly 1.0. A version that does not parse reaches the catch below and gets BC.ň, the same
      // message as a bad signature, instead of BC.Ă.
      if (com.syvoto.yfiles.utils.KA.Ă(version) || com.syvoto.yfiles.utils.V.ā(version, com.syvoto.yfiles.utils.JA.ā()) != 1.0d) {
        message.ą = BC.Ă;
        return false;
      }
    } catch (NumberFormatException e) {
      message.ą = BC.ň;
      return false;
    }
    // The signature is checked only after the version has passed, so a license with the wrong
    // version reports the version message even when its signature is also bad.
    if (!licenseData.verifySignature()) {
      message.ą = BC.ň;
      return false;
    }
    if (!com.syvoto.yfiles.utils.KA.ā(licenseData.getProductType(), BC.ŋ) && !com.syvoto.yfiles.utils.KA.ā(licenseData.getProductType(), BC.ġ)) {
      message.ą = BC.Ą;
      return false;
    }

    if (!com.syvoto.yfiles.utils.KA.ā(licenseData.getEdition(), BC.ď)) {
      message.ą = BC.Ą;
      return false;
    }

    // This success text is only provisional, since every later step in initialize overwrites the
    // holder.
    message.ą = BC.Ė;
    return true;
  }

  /**
   * The return value is reversed compared with the other checks: true means the license has
   * expired and must be rejected. False covers three cases: days remaining (the message is
   * formatted from BC.Ē with the count and BC.ŉ for exactly one day, otherwise BC.ī), an expiry
   * date that does not parse (BC.đ), and no expiry date at all (BC.Ė).
   */
  private static boolean checkExpiry(final LicenseData licenseData, com.syvoto.yfiles.utils.w<String> message) {
    String expiry = BC.ī;
    final String stringExpiryDate = licenseData.getExpiryDate();
    if (null != stringExpiryDate) {
      try {
        int daysLeft = daysUntil(stringExpiryDate);
        if (daysLeft <= 0) {
          message.ą = BC.ę;
          return true;
        }
        if (daysLeft == 1) {
          expiry = BC.ŉ;
        }
        message.ą = com.syvoto.yfiles.utils.KA.ā(BC.Ē, new Object[]{daysLeft, expiry});
        return false;
      } catch (ParseException e) {
        message.ą = BC.đ;

      }
    } else {
      message.ą = BC.Ė;
    }

    return false;
  }

  /**
   * Rounds a future difference up to whole days, but truncates a past one toward zero. So 36 hours
   * ahead gives 1 + 1 = 2, exactly 48 hours ahead gives 2, and 12 hours past gives 0 (which
   * checkExpiry treats as expired), while 36 hours past gives -1.
   */
  private static int daysUntil(final String date) throws ParseException {
    final long diff = DATE_FORMAT.parse(date).getTime() - System.currentTimeMillis();
    if (diff > 0) {
      return (int) (diff / MILLIS_PER_DAY + (diff % MILLIS_PER_DAY == 0 ? 0 : 1));
    } else {
      return (int) (diff / MILLIS_PER_DAY);
    }
  }

  /**
   * A missing framework version fails at once. When BC.ı is set, only an exact match against it
   * counts and no other rule applies. Otherwise the first two dot-separated parts are parsed; for
   * example "3.5.2" becomes "3.5". Versions that V.ā does not rank below 3.6 pass, and lower ones
   * need a release date strictly after BC.Ĭ.
   */
  private static boolean checkRelease(final LicenseData licenseData, com.syvoto.yfiles.utils.w<String> message) {
    final String frameworkVersion = licenseData.getFrameworkVersion();
    final String releaseDate = licenseData.getReleaseDate();
    if (com.syvoto.yfiles.utils.KA.Ă(frameworkVersion)) {
      message.ą = BC.đ;
      return false;
    }
    if (!com.syvoto.yfiles.utils.KA.Ă(BC.ı)) {
      if (!com.syvoto.yfiles.utils.KA.ā(BC.ı, frameworkVersion)) {
        message.ą = BC.İ;
        return false;
      } else {
        message.ą = BC.Ė;
        return true;
      }
    }

    final String[] parts = com.syvoto.yfiles.utils.KA.ā(frameworkVersion, '.');
    // A version without a dot fails here; non-numeric parts throw NumberFormatException, which the
    // RuntimeException branch turns into BC.đ.
    if (parts.length < 2) {
      message.ą = BC.đ;
      return false;
    }
    try {
      final int major = Integer.parseInt(parts[0]);
      final int minor = Integer.parseInt(parts[1]);
      final double v = com.syvoto.yfiles.utils.V.ā(major + "." + minor, com.syvoto.yfiles.utils.JA.ā());
      // The test is written as a negation, so a NaN from V.ā also passes.
      if (!(v < 3.6)) {
        message.ą = BC.Ė;
        return true;
      }
      if (com.syvoto.yfiles.utils.KA.Ă(releaseDate)) {
        message.ą = BC.İ;
        return false;
      }
      // after() is strict, so a release date equal to the BC.Ĭ cutoff fails with BC.Ć.
      if (!DATE_FORMAT.parse(releaseDate).after(DATE_FORMAT.parse(BC.Ĭ))) {
        message.ą = BC.Ć;
        return false;
      }

      message.ą = BC.Ė;
      return true;
    } catch (RuntimeException e) {
      message.ą = BC.đ;
    } catch (ParseException e) {
      message.ą = BC.đ;
    }
    return false;
  }

  @Nonnull
  private static LicenseType resolveType(final LicenseData licenseData, com.syvoto.yfiles.utils.w<String> message) {
    // The holder is cleared so that, when the type is valid, it holds only what the host check
    // adds.
    message.ą = "";
    LicenseType t = LicenseType.DEVELOPER;
    final String runtime = licenseData.getRuntime();
    if (runtime != null) {
      // Boolean.parseBoolean accepts "true" in any letter case; every other text, like an absent
      // value, leaves DEVELOPER.
      t = Boolean.parseBoolean(runtime) ? LicenseType.RUNTIME : LicenseType.DEVELOPER;
    }
    return applyHostCheck(licenseData.getHost(), t, message);
  }

  @Nonnull
  private static LicenseType applyHostCheck(final String host, @Nonnull LicenseType type, com.syvoto.yfiles.utils.w<String> message) {
    // A host that KA.ā matches to BC.ł forces INVALID, whatever runtime flag was set.
    if (com.syvoto.yfiles.utils.KA.ā(host, BC.ł)) {
      type = LicenseType.INVALID;
      message.ą = BC.Ĝ;
    }
    return type;
  }

  /**
   * Only element children are collected, so text and comment nodes are skipped; a null node gives
   * an empty list, which lets load cope with a document that failed to open.
   */
  private static Iterable<Element> childElements(Node n) {
    List<Element> result = new ArrayList<Element>();
    if (n != null) {
      for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          result.add((Element) child);
        }
      }
    }
    return result;
  }

  private static void initialize() {
    final LicenseData licenseData = LicenseData.load();
    if (licenseData != null) {
      try {
        final com.syvoto.yfiles.utils.w<String> message = new com.syvoto.yfiles.utils.w<String>();
        if (!checkVersion(licenseData, message)) {
          license =
              new LicenseStatus(LicenseType.INVALID, message.ą, message.ą, licenseData.getSignatureHex(), licenseData.getExpiryDate());
          // toString is called only for its side effect: it prints the message of an invalid
          // status to standard error.
          license.toString();
          return;
        }
        if (checkExpiry(licenseData, message)) {
          license =
              new LicenseStatus(LicenseType.INVALID, message.ą, message.ą, licenseData.getSignatureHex(), licenseData.getExpiryDate());
          license.toString();
          return;
        }
        if (!checkRelease(licenseData, message)) {
          license =
              new LicenseStatus(LicenseType.INVALID, message.ą, message.ą, licenseData.getSignatureHex(), licenseData.getExpiryDate());
          license.toString();
          return;
        }
        final LicenseType t = resolveType(licenseData, message);

        if (t == LicenseType.INVALID) {
          license =
              new LicenseStatus(LicenseType.INVALID, message.ą, message.ą, licenseData.getSignatureHex(), licenseData.getExpiryDate());
          license.toString();
          return;
        }
        final String customer = expandTemplate(licenseData);
        // On success the reason carries the expanded name, which is null when the license has no
        // name item.
        license = new LicenseStatus(t, BC.Ė, customer, licenseData.getSignatureHex(), licenseData.getExpiryDate());
        license.toString();
        return;
      } catch (RuntimeException e) {
        license =
            new LicenseStatus(LicenseType.INVALID, BC.đ, BC.đ, licenseData.getSignatureHex(), licenseData.getExpiryDate());
        license.toString();
        return;
      }
    } else {
      String message;
      final String text = message = BC.ă;
      license = new LicenseStatus(LicenseType.INVALID, text, message, null, null);
      license.toString();
    }
  }

  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  enum LicenseType {
    /**
     * Codes are 2, -41 and 41; fromCode finds them by linear search and throws
     * IllegalArgumentException for any other value.
     */
    INVALID(2), DEVELOPER(41 * -1), RUNTIME(41);
    private final int code;

    private LicenseType(final int code) {
      this.code = code;
    }

    int getCode() {
      return code;
    }

    final static LicenseType fromCode(final int code) {
      for (LicenseType t : LicenseType.values()) {
        if (code == t.code) {
          return t;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + code);
    }
  }

  /**
   * Holds the license as a small tree: load builds one root Section whose direct children are
   * Property items. getValue looks only at those direct children and returns the first match, so a
   * duplicate name is shadowed by its earlier twin.
   */
  static final class LicenseData {

    private final Section root;

    private LicenseData(Section root) {
      this.root = root;
    }

    private Item findItem(String name) {
      for (Item i : this.root.items) {
        if (com.syvoto.yfiles.utils.KA.ā(i.getName(), name)) {
          return i;
        }
      }
      return null;
    }

    final String getValue(String name) {
      final Item item = findItem(name);
      return item != null ? textOf(item) : null;
    }

    private String textOf(Item item) {
      if (item instanceof Property) {
        return ((Property) item).getValue();
      }
      return null;
    }

    /**
     * Returns the texts of every child of the named Section whose name matches; a missing item, or
     * one that is not a Section, gives an empty array instead of null.
     */
    final String[] getValues(String sectionName, String itemName) {
      final Item item = findItem(sectionName);
      if ((item != null) && (item instanceof Section)) {
        final Section section = (Section) item;
        final List<String> result = new ArrayList<String>();
        for (Item module : section.items) {
          if (com.syvoto.yfiles.utils.KA.ā(module.getName(), itemName)) {
            String text = textOf(module);
            if (text != null) {
              result.add(text);
            }
          }
        }
        return result.toArray(new String[result.size()]);
      }
      return new String[0];
    }

    final String getFrameworkVersion() {
      return getValue(BC.ć);
    }

    final String getVersion() {
      return getValue(BC.Ď);
    }

    final String getHost() {
      return getValue(BC.Į);
    }

    final String getProductType() {
      return getValue(BC.ą);
    }

    final String getEdition() {
      return getValue(BC.Ĵ);
    }

    final String getExpiryDate() {
      return getValue(BC.ĺ);
    }

    final String[] getModules() {
      return getValues(BC.ĝ, BC.ņ);
    }

    final String getRuntime() {
      return getValue(BC.Ņ);
    }

    final String getSerial() {
      return getValue(BC.ė);
    }

    final String getCustomer() {
      return getValue(BC.č);
    }

    final String getNotice() {
      return getValue(BC.Ļ);
    }

    final String getReleaseDate() {
      return getValue(BC.Ĥ);
    }

    final String getAuthor() {
      return getValue(BC.ĉ);
    }

    final String getName() {
      return getValue(BC.Ĩ);
    }

    final String getLabel() {
      return getValue(BC.Ğ);
    }

    final String getSignatureHex() {
      // The result is lowercased, and the same lowercased text is used both to verify the
      // signature and as the status key.
      final String sig = getValue(BC.Ī);
      return sig != null ? sig.toLowerCase() : null;
    }

    /**
     * Reads the hex signature as an integer: each character goes through V.ā with the HEX_NUMBER
     * format and is added in base 16, so "1f" gives 1·16 + 15 = 31. It then raises that integer to
     * 65537 modulo the key. The result must equal the SHA-1 digest of the payload, read as an
     * unsigned big-endian integer. No padding is stripped, so only an exact match passes; an
     * absent signature, a missing algorithm or a missing encoding all give false.
     */
    final boolean verifySignature() {
      final String signature = getSignatureHex();
      if (signature != null) {
        final String sigData = buildPayload();
        // signature hex digits as a number
        BigInteger digest = BigInteger.ZERO;
        BigInteger base16 = new BigInteger("16");
        for (char ch : signature.toCharArray()) {
          digest = digest.multiply(base16).add(BigInteger.valueOf(com.syvoto.yfiles.utils.V.ā(Character.toString(ch),
                                                                                               com.syvoto.yfiles.utils.H.HEX_NUMBER)));
        }
        // RSA public key
        final BigInteger modulus = new BigInteger(
                       "103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309");
        final BigInteger exponent = new BigInteger("65537");

        final BigInteger signatureDigest = digest.modPow(exponent, modulus);

        try {
          MessageDigest md = MessageDigest.getInstance("SHA-1");
          md.update(sigData.getBytes(ENCODING));
          byte[] digestBytes = md.digest();
          BigInteger base256 = new BigInteger("256");
          BigInteger digestBigInt = BigInteger.ZERO;
          for (byte b : digestBytes) {
            // Masking with 0xFF adds each byte as 0..255, so byte -1 adds 255 instead of a
            // negative number.
            digestBigInt = digestBigInt.multiply(base256).add(BigInteger.valueOf(b & 0xFF));
          }
          return digestBigInt.equals(signatureDigest);
        } catch (NoSuchAlgorithmException e) {
          return false;
        } catch (UnsupportedEncodingException e) {
          return false;
        }
      }
      return false;
    }

    /**
     * The payload is a fixed prefix followed by a tag serialization of the tree, taken in document
     * order, so reordering, renaming or editing any element changes the digest.
     */
    private String buildPayload() {
      final StringBuilder sb = new StringBuilder(1024);
      sb.append("agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###");
      appendItem(root, sb);
      return sb.toString();
    }

    /**
     * Each property becomes "<name>value</name>" and each section wraps its children the same way;
     * the signature item is left out because it cannot sign itself.
     */
    private void appendItem(Item section, StringBuilder string) {
      if (com.syvoto.yfiles.utils.KA.ā(section.getName(), BC.Ī))
        return;
      string.append('<').append(section.getName()).append('>');
      if (section instanceof Property) {
        string.append(((Property) section).getValue());
      } else {
        for (Item item : ((Section) section).items) {
          appendItem(item, string);
        }
      }
      string.append("</").append(section.getName()).append('>');
    }

    /**
     * Uses the first top-level element whose local name KA.ā matches to BC.Đ, and turns each child
     * element into a Property holding its full text content, so deeper nesting is flattened into
     * text. Returns null when no document opens or no element matches.
     */
    static final LicenseData load() {
      Document document = openDocument();
      for (Element element : childElements(document)) {
        if (!com.syvoto.yfiles.utils.KA.ā(element.getLocalName(), BC.Đ)) {
          continue;
        }
        Section section = new Section(BC.Đ);
        for (Element child : childElements(element)) {
          String name = child.getLocalName();
          String value = child.getTextContent();
          final Property prop = new Property(name, value);
          section.items.add(prop);
        }
        return new LicenseData(section);
      }
      return null;
    }

    private static Document openDocument() {
      InputStream is = null;
      // The XML string from OA.ă.ă() takes precedence; the class loader is tried only when that
      // string is absent or cannot be encoded.
      String licenseXml = com.syvoto.yfiles.utils.OA.ă.ă();
      if (!com.syvoto.yfiles.utils.KA.Ă(licenseXml)) {
        try {
          is = new ByteArrayInputStream(licenseXml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
          is = null;
        }
      }

      ClassLoader classLoader = com.syvoto.yfiles.utils.OA.ă.ā();
      if (is == null && classLoader != null) {
        // Resources are tried in order: the path configured through OA.ă.Ă(), then BC.ċ, then
        // BC.ě; the first that exists is used.
        String path = com.syvoto.yfiles.utils.OA.ă.Ă();
        if (path != null) {
          is = classLoader.getResourceAsStream(path);
        }
        if (is == null) {
          is = classLoader.getResourceAsStream(BC.ċ);
        }
        if (is == null) {
          is = classLoader.getResourceAsStream(BC.ě);
        }
      }

      if (is != null) {
        try {
          // Any parse failure gives null, which load turns into a missing-license result.
          return com.syvoto.yfiles.utils.I.ā(is);
        } catch (Exception e) {
          return null;
        }
      }
      return null;
    }

    static class Section extends Item {
      ArrayList<Item> items = new ArrayList<Item>();

      Section(final String name) {
        super(name);
      }
    }

    static class Property extends Item {
      private String value;

      Property(final String name, String value) {
        super(name);
        setValue(value);
      }

      final String getValue() {
        return value;
      }

      private final void setValue(String value) {
        this.value = value;
      }
    }

    static abstract class Item {
      private String name;

      protected Item(final String name) {
        setName(name);
      }

      final String getName() {
        return name;
      }

      private final void setName(String name) {
        this.name = name;
      }
    }
  }

  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  static final class LicenseStatus {
    private final String message;
    private final LicenseType type;
    private final String reason;
    /**
     * Shared by every status: after the first construction it stays RUNTIME, which is what makes
     * every later status INVALID.
     */
    private static LicenseType lastType = LicenseType.INVALID;
    private final String key;
    private final String expiry;

    @Deprecated
    @Nonnull
    @com.syvoto.yfiles.utils.Internal
    final LicenseType getType() {
      return type;
    }

    LicenseStatus(@Nonnull LicenseType type, String message, String reason, String key,
                  String expiry) {
      // only the first status created keeps the given type, later ones are invalid
      this.type = lastType != LicenseType.RUNTIME ? type : LicenseType.INVALID;
      this.message = message;
      this.reason = reason;
      lastType = LicenseType.RUNTIME;
      this.key = key;
      this.expiry = expiry;
    }

    @Deprecated
    @com.syvoto.yfiles.utils.Internal
    final String getMessage() {
      return message;
    }

    @Deprecated
    @com.syvoto.yfiles.utils.Internal
    final String getReason() {
      return reason;
    }

    final String getKey() {
      return key;
    }

    final String getExpiry() {
      return expiry;
    }

    @Override
    public String toString() {
      // The message is printed on a new thread only when the status is invalid and KA.Ă does not
      // flag the message; the method always returns an empty string, so a status in string
      // concatenation adds nothing.
      if (LicenseType.INVALID == type && !com.syvoto.yfiles.utils.KA.Ă(message)) {
        new Thread(() -> System.err.println(message)).start();
      }
      return "";
    }

  }
}
