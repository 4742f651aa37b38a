/*
 * Loads a license as XML from a configured string or a class-loader resource, checks it in a fixed
 * sequence, and caches the outcome as a LicenseInfo in INSTANCE, all from the static initializer.
 * LicenseData.load flattens the matching element's children into name/value pairs. initialize then
 * runs validateLicense (active flag, signature over those pairs, edition and mode),
 * checkExpiration, checkVersion and resolveType in that order, and stops at the first failure.
 * Each check writes its message into one shared ObjectReference, which initialize reads right
 * after that check. On success the detail is the text from buildLicenseText, and getInfo hands out
 * the cached result.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.LicenseConfig;
import com.syvoto.yfiles.utils.LocaleHelper;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.NumberStyles;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Checks the license resources for errors and provides access to the cached license data.
 * @deprecated Intended for internal use only.
 */
@Deprecated
@Internal
final class LicenseChecker {
  /**
   * Parses dates as month, day and four-digit year separated by slashes, giving midnight in the
   * default time zone; shared by daysUntil and checkVersion.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
  /**
   * 86,400,000 ms; the int product stays below Integer.MAX_VALUE before it is widened to long.
   */
  private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

  /**
   * Assigned by initialize on each of its return paths, so after class initialization getInfo
   * returns a non-null value.
   */
  private static LicenseInfo INSTANCE;
  private static final String ENCODING = "UTF-8";

  @Deprecated
  @Internal
  static final LicenseInfo getInfo() {
    return INSTANCE;
  }

  /**
   * Fills placeholders in the template and returns null when there is no template. ${fc.mc}
   * becomes a day count and ${fc.ib} becomes the expiry string, or fc.k when there is no expiry.
   */
  private static String buildLicenseText(LicenseData licenseData) {
    String licenseText = licenseData.getTemplate();
    if (licenseText != null) {
      String expiry = licenseData.getExpiry();

      // Without an expiry the placeholder gets fc.t. With one it gets the rounded-up day count, or
      // "0" when the date is past or cannot be parsed; for example, 2.3 days left gives "3".
      if (licenseText.indexOf("${" + fc.mc + "}") > 0) {
        String days = fc.t;
        if (!StringExtensions.isNullOrEmpty(expiry)) {
          days = "0";
          int daysUntil = 0;
          try {
            daysUntil = daysUntil(expiry);
          } catch (ParseException e) {
            daysUntil = 0;
          }
          if (daysUntil > 0) {
            days = String.valueOf(daysUntil);
          }
        }
        // replaceAll takes a regex, so the dollar sign and braces are escaped to match the
        // placeholder literally, and each occurrence is replaced.
        licenseText = licenseText.replaceAll("\\$\\{" + fc.mc + "\\}", days);
      }

      if (licenseText.indexOf("${" + fc.ib + "}") > 0) {
        licenseText =
            licenseText.replaceAll("\\$\\{" + fc.ib + "\\}",
                StringExtensions.isNullOrEmpty(expiry) ? fc.k : expiry);
      }
    }
    return licenseText;
  }

  /**
   * Stops at the first failed check and leaves that check's message in msgRef. The active flag
   * must parse as the number 1, so "1" and "1.0" pass while "0", "" or null fail with fc.c and
   * non-numeric text fails with fc.uc. Next the signature must verify, then the edition and mode
   * must match. On success msgRef holds fc.w.
   */
  private static boolean validateLicense(final LicenseData licenseData,
      ObjectReference<String> msgRef) {
    try {
      if (StringExtensions.isNullOrEmpty(licenseData.getActiveFlag())
          || NumberExtensions.parseDouble(licenseData.getActiveFlag(),
              LocaleHelper.getInvariantLocale()) != 1) {
        msgRef.value = fc.c;
        return false;
      }
    } catch (NumberFormatException e) {
      msgRef.value = fc.uc;
      return false;
    }
    if (!licenseData.verifySignature()) {
      // this means that we read an invalid license file
      msgRef.value = fc.uc;
      return false;
    }
    // verify compatibility with edition and deployment mode
    if (!StringExtensions.equals(licenseData.getEdition(), fc.xc)
        && !StringExtensions.equals(licenseData.getEdition(), fc.hb)
        || !StringExtensions.equals(licenseData.getMode(), fc.p)) {
      // Because && binds tighter than ||, this rejects when the edition is neither fc.xc nor
      // fc.hb, or when the mode is not fc.p, whatever the edition.
      msgRef.value = fc.e;
      return false;
    }
    msgRef.value = fc.w;
    return true;
  }

  /**
   * Returns true only for an expired license, so the caller stops only on true. An unparseable
   * date returns false with fc.r, and a missing expiry returns false with fc.w. For 5 days left
   * the message is format(fc.s, 5, fc.rb); for exactly 1 day the unit becomes fc.vc.
   */
  private static boolean checkExpiration(LicenseData licenseData, ObjectReference<String> msgRef) {
    String unit = fc.rb;
    String expiry = licenseData.getExpiry();
    if (null != expiry) {
      try {
        int days = daysUntil(expiry);
        // Zero counts as expired: daysUntil rounds any positive span up to at least 1, so 0 or
        // less means the expiry moment has been reached or passed.
        if (days <= 0) {
          msgRef.value = fc.z;
          return true;
        }
        if (days == 1) {
          unit = fc.vc;
        }
        msgRef.value = StringExtensions.format(fc.s, days, unit);
        return false;
      } catch (ParseException e) {
        msgRef.value = fc.r;
        return false;
      }
    }
    msgRef.value = fc.w;
    return false;
  }

  /**
   * Whole days from now until the parsed date. Positive spans round up: 1.2 days gives 2, and
   * exactly 3 days gives 3. Other spans truncate toward zero: -1.5 days gives -1, and -0.5 days
   * gives 0.
   */
  private static int daysUntil(String expiry) throws ParseException {
    long millis = dateFormat.parse(expiry).getTime() - System.currentTimeMillis();
    if (millis > 0) {
      // always round up
      return (int) (millis / MILLIS_PER_DAY + (millis % MILLIS_PER_DAY == 0 ? 0 : 1));
    }
    return (int) (millis / MILLIS_PER_DAY);
  }

  /**
   * A missing version fails with fc.r. When fc.xb is non-empty the version must equal it exactly.
   * Otherwise the version needs at least two integer components. Versions 3.6 and up pass. Older
   * ones pass only when the value from getCompany, parsed as a date, is after fc.sb.
   */
  private static boolean checkVersion(LicenseData licenseData, ObjectReference<String> msgRef) {
    String version = licenseData.getVersion();
    final String expiry = licenseData.getCompany();
    if (StringExtensions.isNullOrEmpty(version)) {
      msgRef.value = fc.r;
      return false;
    }
    if (!StringExtensions.isNullOrEmpty(fc.xb)) {
      if (!StringExtensions.equals(fc.xb, version)) {
        msgRef.value = fc.wb;
        return false;
      }
      msgRef.value = fc.w;
      return true;
    }
    String[] components = StringExtensions.split(version, '.');

    if (components.length < 2) {
      msgRef.value = fc.r;
      return false;
    }
    try {
      final int major = Integer.parseInt(components[0]);
      final int minor = Integer.parseInt(components[1]);
      // Rebuilds major.minor as a double for the comparison; "3.5.2" gives components 3 and 5, so
      // existing is 3.5 and takes the older-version branch.
      double existing =
          NumberExtensions.parseDouble(major + "." + minor, LocaleHelper.getInvariantLocale());

      if (existing < 3.6) {
        if (StringExtensions.isNullOrEmpty(expiry)) {
          msgRef.value = fc.wb;
          return false;
        }
        if (dateFormat.parse(expiry).after(dateFormat.parse(fc.sb))) {
          msgRef.value = fc.w;
          return true;
        }
        msgRef.value = fc.g;
        return false;
      }
      msgRef.value = fc.w;
      return true;
    } catch (RuntimeException e) {
      msgRef.value = fc.r;
      return false;
    } catch (ParseException e) {
      msgRef.value = fc.r;
      return false;
    }
  }

  /**
   * Clears msgRef, then starts from DEVELOPER. The level becomes RUNTIME only when the runtime
   * flag is "true" in any letter case; any other non-null text keeps DEVELOPER. The type check may
   * then replace the level.
   */
  @Nonnull
  private static LicenseLevel resolveType(LicenseData licenseData, ObjectReference<String> msgRef) {
    msgRef.value = "";
    LicenseLevel licenseType = LicenseLevel.DEVELOPER;
    String runtime = licenseData.getRuntimeFlag();
    if (runtime != null) {
      licenseType =
          Boolean.parseBoolean(runtime) ? LicenseLevel.RUNTIME : LicenseLevel.DEVELOPER;
    }
    return applyHostCheck(licenseData.getType(), licenseType, msgRef);
  }

  /**
   * Returns INVALID with msgRef left at fc.ec when the license type is not fc.oc; otherwise it
   * returns the given level and leaves msgRef untouched.
   */
  @Nonnull
  private static LicenseLevel applyHostCheck(final String licenseType,
      @Nonnull LicenseLevel level, ObjectReference<String> msgRef) {
    if ((!StringExtensions.equals(licenseType, fc.oc))) {
      level = LicenseLevel.INVALID;
      msgRef.value = fc.cb;
      msgRef.value = fc.ec;
    }
    return level;
  }

  /**
   * Keeps only element children, in document order, and skips text and comment nodes. A null node
   * gives an empty list, so load needs no null check when the document could not be parsed.
   */
  private static Iterable<Element> childElements(Node node) {
    final ArrayList<Element> result = new ArrayList<Element>();
    if (node != null) {
      for (Node current = node.getFirstChild(); current != null; current =
          current.getNextSibling()) {
        if (current.getNodeType() == Node.ELEMENT_NODE) {
          result.add((Element) current);
        }
      }
    }
    return result;
  }

  /**
   * Each failed step stores an INVALID LicenseInfo whose message and detail are both that step's
   * msgRef text, along with the key and expiry. Calling toString then prints a non-empty message
   * to standard error on a new thread.
   */
  private static void initialize() {
    LicenseData licenseData = LicenseData.load();
    if (licenseData != null) {
      try {
        ObjectReference<String> msgRef = new ObjectReference<String>();
        if (!validateLicense(licenseData, msgRef)) {
          INSTANCE =
              new LicenseInfo(LicenseLevel.INVALID, msgRef.value, msgRef.value,
                  licenseData.getHexKey(), licenseData.getExpiry());
          INSTANCE.toString();
          return;
        }

        // Each check overwrites msgRef, so the message is used right after its own check and
        // before the next check runs.
        boolean expired = checkExpiration(licenseData, msgRef);
        if (expired) {
          INSTANCE =
              new LicenseInfo(LicenseLevel.INVALID, msgRef.value, msgRef.value,
                  licenseData.getHexKey(), licenseData.getExpiry());
          INSTANCE.toString();
          return;
        }

        boolean versionOk = checkVersion(licenseData, msgRef);
        if (!versionOk) {
          INSTANCE =
              new LicenseInfo(LicenseLevel.INVALID, msgRef.value, msgRef.value,
                  licenseData.getHexKey(), licenseData.getExpiry());
          INSTANCE.toString();
          return;
        }

        // resolveType clears msgRef, so on success its text is empty and the stored message is
        // fc.w instead.
        LicenseLevel licenseType = resolveType(licenseData, msgRef);
        if (licenseType == LicenseLevel.INVALID) {
          INSTANCE =
              new LicenseInfo(LicenseLevel.INVALID, msgRef.value, msgRef.value,
                  licenseData.getHexKey(), licenseData.getExpiry());
          INSTANCE.toString();
          return;
        }
        // license is okay.

        String licenseText = buildLicenseText(licenseData);
        INSTANCE =
            new LicenseInfo(licenseType, fc.w, licenseText, licenseData.getHexKey(),
                licenseData.getExpiry());
        INSTANCE.toString();
      } catch (RuntimeException e) {
        INSTANCE =
            new LicenseInfo(LicenseLevel.INVALID, fc.r, fc.r, licenseData.getHexKey(),
                licenseData.getExpiry());
        INSTANCE.toString();
      }
    } else {
      // Reached when no license document could be read or it has no element named fc.q.
      final String errorMessage = fc.d;
      INSTANCE = new LicenseInfo(LicenseLevel.INVALID, errorMessage, errorMessage, null, null);
      INSTANCE.toString();
    }
  }

  /**
   * Each level carries an int code that fromCode maps back to the level.
   */
  @Deprecated
  @Internal
  enum LicenseLevel {
    INVALID(2),   DEVELOPER(-41),   RUNTIME(41);

    private final int code;

    LicenseLevel(int c) {
      code = c;
    }

    int getCode() {
      return code;
    }

    /**
     * Linear scan over the constants; an unmatched code such as 0 throws IllegalArgumentException.
     */
    static final LicenseLevel fromCode(int c) {
      for (LicenseLevel t : LicenseLevel.values()) {
        if (c == t.code) {
          return t;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + c);
    }
  }

  /**
   * Holds the license as a root group of named string values and reads fields by name.
   */
  static final class LicenseData {
    static class LicenseNode {
      private String name;

      protected LicenseNode(String n) {
        setName(n);
      }

      final String getName() {
        return name;
      }

      private final void setName(String value) {
        name = value;
      }

    }

    static class LicenseValue extends LicenseNode {
      private String value;

      LicenseValue(String n, String v) {
        super(n);
        setValue(v);
      }

      final String getValue() {
        return value;
      }

      private final void setValue(String valu) {
        value = valu;
      }


    }

    static class LicenseGroup extends LicenseNode {
      ArrayList<LicenseNode> children = new ArrayList<LicenseNode>();

      LicenseGroup(String n) {
        super(n);
      }

    }

    private final LicenseGroup root;

    private LicenseData(LicenseGroup root) {
      this.root = root;
    }

    /**
     * Searches only the root's direct children and returns the first match, so a duplicated field
     * name yields its first value.
     */
    private LicenseNode findNode(String name) {
      for (LicenseNode node : root.children) {
        if (StringExtensions.equals(node.getName(), name)) {
          return node;
        }
      }
      return null;
    }

    final String getValue(String nodeName) {
      LicenseNode node = findNode(nodeName);
      if (node != null) {
        return nodeValue(node);
      }
      return null;
    }

    private String nodeValue(LicenseNode node) {
      if (node instanceof LicenseValue) {
        return ((LicenseValue) node).getValue();
      }
      return null;
    }

    /**
     * Collects the non-null values of children named valueName inside the group named nodeName.
     * Returns an empty array when that node is missing or is not a group.
     */
    final String[] getValues(String nodeName, String valueName) {
      LicenseNode node = findNode(nodeName);
      if (node != null && node instanceof LicenseGroup) {
        LicenseGroup group = (LicenseGroup) node;
        ArrayList<String> items = new ArrayList<String>();
        for (LicenseNode child : group.children) {
          if (StringExtensions.equals(child.getName(), valueName)) {
            String valueCandidate = nodeValue(child);
            if (valueCandidate != null) {
              items.add(valueCandidate);
            }
          }
        }
        return items.toArray(new String[items.size()]);
      }
      return new String[0];
    }

    final String getVersion() {
      return getValue(fc.h);
    }

    final String getProduct() {
      return getValue(fc.j);
    }

    final String getRuntimeFlag() {
      return getValue(fc.rc);
    }

    final String getActiveFlag() {
      return getValue(fc.o);
    }

    final String getEdition() {
      return getValue(fc.f);
    }

    final String getType() {
      return getValue(fc.ub);
    }

    final String getMode() {
      return getValue(fc.ac);
    }

    final String getExpiry() {
      return getValue(fc.gc);
    }

    final String[] getFeatures() {
      return getValues(fc.db, fc.sc);
    }

    final String getSerial() {
      return getValue(fc.n);
    }

    final String getIssueDate() {
      return getValue(fc.hc);
    }

    final String getCompany() {
      return getValue(fc.kb);
    }

    final String getName() {
      return getValue(fc.x);
    }

    final String getLabel() {
      return getValue(fc.eb);
    }

    final String getTemplate() {
      return getValue(fc.ob);
    }

    /**
     * Lower-cased so that upper- and lower-case hex digits give the same key string.
     */
    final String getHexKey() {
      String val = getValue(fc.qb);
      if (val != null) {
        val = val.toLowerCase();
      }
      return val;
    }

    /**
     * Reads the hex key as a big integer, raises it to 65537 modulo the fixed modulus, and
     * compares the result with the SHA-1 digest of buildSignedContent read as an unsigned
     * big-endian number. Returns false when there is no key, on a mismatch, or when SHA-1 or UTF-8
     * is unavailable.
     */
    final boolean verifySignature() {

      final String digest = getHexKey();

      if (digest != null) {
        final String plain = buildSignedContent();

        BigInteger c = BigInteger.ZERO;
        BigInteger base = new BigInteger("16");
        // Horner's rule in base 16: for the key "1f", c = (0*16+1)*16+15 = 31.
        for (char ch : digest.toCharArray()) {
          c =
              c.multiply(base).add(
                  BigInteger
                      .valueOf(NumberExtensions.parse(Character.toString(ch), NumberStyles.HEX_NUMBER)));
        }

        final BigInteger modulus = new BigInteger("103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309");
        c = c.modPow(new BigInteger("65537"), modulus);

        try {
          final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
          sha1.update(plain.getBytes("UTF-8"));
          byte[] signatureBytes = sha1.digest();
          BigInteger d = BigInteger.ZERO;
          BigInteger base256 = new BigInteger("256");
          for (byte b : signatureBytes) {
            // b & 0xff maps signed bytes to 0..255, so byte -1 adds 255; leading zero bytes add
            // nothing.
            d = d.multiply(base256).add(BigInteger.valueOf(b & 0xff));
          }
          return d.equals(c);

        } catch (NoSuchAlgorithmException e1) {
          return false;
        } catch (UnsupportedEncodingException e2) {
          return false;
        }

      }
      return false;
    }

    /**
     * The signed text is a fixed prefix followed by the tree written as tags. A value node v
     * holding 5 adds <v>5</v>, and the root wraps all of its children.
     */
    private String buildSignedContent() {
      StringBuilder sb = new StringBuilder(1024);
      sb.append("agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###");
      appendNode(root, sb);
      return sb.toString();
    }

    private void appendNode(LicenseNode node, StringBuilder sb) {
      // The key node is skipped, so the key is not part of the content it signs.
      if (StringExtensions.equals(node.getName(), fc.qb)) {
        return;
      }
      sb.append('<').append(node.getName()).append('>');
      if (node instanceof LicenseValue) {
        sb.append(((LicenseValue) node).getValue());
      } else {
        // Every node that is not a LicenseValue is treated as a LicenseGroup, the only other kind
        // load builds.
        LicenseGroup group = (LicenseGroup) node;
        for (LicenseNode childNode : group.children) {
          appendNode(childNode, sb);
        }
      }
      sb.append("</").append(node.getName()).append('>');
    }

    /**
     * Uses the first top-level element whose local name is fc.q. It copies each of that element's
     * child elements as a flat value keyed by local name, holding the child's full text content.
     * Returns null when the document is missing or has no such element.
     */
    static final LicenseData load() {
      for (Element child : childElements(openLicenseDocument())) {
        if (!StringExtensions.equals(child.getLocalName(), fc.q)) {
          continue;
        }

        LicenseGroup root = new LicenseGroup(fc.q);
        for (Element node : childElements(child)) {
          String name = node.getLocalName();
          String textValue = node.getTextContent();
          root.children.add(new LicenseValue(name, textValue));
        }
        return new LicenseData(root);
      }
      return null;
    }

    /**
     * Sources are tried in order: the configured license string encoded as UTF-8, then, through
     * the configured class loader, the configured path, fc.l and fc.bb. A parse exception returns
     * null.
     */
    private static Document openLicenseDocument() {
      InputStream inputStream = null;

      final String licenseString = LicenseConfig.INSTANCE.getLicenseString();
      if (!StringExtensions.isNullOrEmpty(licenseString)) {
        try {
          inputStream = new ByteArrayInputStream(licenseString.getBytes(LicenseChecker.ENCODING));
        } catch (UnsupportedEncodingException e) {
          // ignore
        }
      }

      ClassLoader classLoader = LicenseConfig.INSTANCE.getLicenseClassLoader();

      if (inputStream == null && classLoader != null) {
        String resName = LicenseConfig.INSTANCE.getLicensePath();

        if (resName != null) {
          inputStream = classLoader.getResourceAsStream(resName);
        }
        if (inputStream == null) {
          inputStream = classLoader.getResourceAsStream(fc.l);
        }
        if (inputStream == null) {
          inputStream = classLoader.getResourceAsStream(fc.bb);
        }
      }

      if (inputStream != null) {
        try {
          return XmlUtils.parse(inputStream);
        } catch (Exception e) {
          return null;
        }
      }
      return null;
    }
  }

  /**
   * Holds the license information.
   * @deprecated Intended for internal use only.
   */
  @Deprecated
  @Internal
  static final class LicenseInfo {
    private final String message;
    private final LicenseLevel type;
    private final String detail;
    /**
     * Static and shared by every instance; the first construction sets it to RUNTIME.
     */
    private static LicenseLevel lastType = LicenseLevel.INVALID;
    private final String key;
    private final String expiry;

    /**
     * Returns the license type.
     * @deprecated Intended for internal use only.
     */
    @Deprecated
    @Nonnull
    @Internal
    final LicenseLevel getType() {
      return type;
    }

    LicenseInfo(@Nonnull LicenseLevel type, String message, String detail, String key,
        String expiry) {
      // Any instance built after the first gets INVALID, whatever level was passed in.
      if (lastType == LicenseLevel.RUNTIME) {
        type = LicenseLevel.INVALID;
      }
      this.type = type;
      this.message = message;
      this.detail = detail;
      lastType = LicenseLevel.RUNTIME;
      this.key = key;
      this.expiry = expiry;
    }

    /**
     * Returns the license message.
     * @deprecated Intended for internal use only.
     */
    @Deprecated
    @Internal
    final String getMessage() {
      return message;
    }

    /**
     * Returns the license detail.
     * @deprecated Intended for internal use only.
     */
    @Deprecated
    @Internal
    final String getDetail() {
      return detail;
    }

    /**
     * Returns the license key.
     */
    final String getKey() {
      return key;
    }

    /**
     * Returns the license expiration date.
     */
    final String getCode() {
      // Returns the expiry string passed at construction.
      return expiry;
    }

    /**
     * Called for its side effect: for an INVALID level with a non-empty message it starts a thread
     * that prints the message to standard error. It returns "" in every case.
     */
    @Override
    public String toString() {
      if (LicenseLevel.INVALID == type) {
        if (!StringExtensions.isNullOrEmpty(message)) {
          Thread reportThread = new Thread(() -> System.err.println(message));
          reportThread.start();
        }
      }
      return "";
    }
  }

  static {
    initialize();
  }
}
// class LicenseChecker
