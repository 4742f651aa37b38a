package com.syvoto.yfiles.view;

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
import java.util.Date;

import javax.annotation.Nonnull;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Validates the license that is provided via the {@link LicenseConfig}.
 *
 */
@Internal @Deprecated
final class LicenseValidator {
  /**
   * SimpleDateFormat keeps parse state in the instance, so this shared formatter is used only from
   * static code. The pattern is month/day/year, so "03/04/2025" is 4 March, not 3 April.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
  private static final long MILLIS_PER_DAY = 1000L * 60L * 60L * 24L;

  /**
   * Set once by the static initializer and then handed out unchanged by getResult().
   */
  private static LicenseValidator.LicenseResult result;

  private final static String ENCODING = "UTF-8";

  static {
    // Load license info
    result = initialize();
  }

  /**
   * Gets the result of the license check
   */
  @Deprecated @Internal
  final static LicenseResult getResult() {
    // Already filled in, because the static initializer runs before any static method can be
    // called.
    return result;
  }

  /**
   * Substitute the expiration information in the message string
   */
  private static String buildLicenseText(final LicenseSource src) {
    // The product-code entry is the text template. When it is null there is nothing to substitute,
    // and null is returned.
    String details = src.getProductCode();
    if (details != null) {
      String expDate = src.getExpiryDate();
      // A days placeholder is replaced by the number of whole days left, rounded up. A past date,
      // today's date or an unparsable date gives "0". A missing date gives a fixed text.
      if (details.indexOf("${" + ResourceStrings.message50 + "}") > 0) {
        String expDays = ResourceStrings.message05;
        if (!StringExtensions.isNullOrEmpty(expDate)) {
          expDays = "0";
          int days = 0;
          try {
            days = daysUntil(expDate);
          }
          catch (ParseException ignored) {
          }
          if (days > 0) {
            expDays = String.valueOf(days);
          }
        }
        details = details.replaceAll("\\$\\{" + ResourceStrings.message50 + "\\}", expDays);
      }
      // A date placeholder is replaced by the raw expiry string from the license file, or by a
      // fixed text when there is none.
      if (details.indexOf("${" + ResourceStrings.message49 + "}") > 0) {
        String key = "\\$\\{" + ResourceStrings.message49 + "\\}";
        String value = StringExtensions.isNullOrEmpty(expDate) ? ResourceStrings.message06 : expDate;
        details = details.replaceAll(key, value);
      }
    }
    return details;
  }

  /**
   * Each check that fails sets its own message and stops. The edition and status checks run only
   * once the key parses as exactly 1.0 and the signature matches. On success the message is reset
   * to the common OK text.
   */
  private static boolean checkLicenseVersion(final LicenseSource src, final ObjectReference<String> message) {
    String version = src.getLicenseKey();
    if (StringExtensions.isNullOrEmpty(version)) {
      message.value = ResourceStrings.message01;
      return false;
    }
    try {
      // Parsed with the invariant locale, so "1.0" is read the same way under any default locale.
      double ver = NumberExtensions.parseDouble(version, LocaleHelper.getInvariantLocale());
      if (ver != 1.0D) {
        message.value = ResourceStrings.message01;
        return false;
      }
    }
    catch (NumberFormatException nfx) {
      message.value = ResourceStrings.message02;
      return false;
    }
    if (!src.isSignatureValid()) {
      message.value = ResourceStrings.message02;
      return false;
    }
    // Only the two known editions are accepted, both require a matching status
    if (!StringExtensions.equals(src.getEdition(), ResourceStrings.message24)
        && !StringExtensions.equals(src.getEdition(), ResourceStrings.message25)) {
      message.value = ResourceStrings.message07;
      return false;
    }
    if (!StringExtensions.equals(src.getStatus(), ResourceStrings.message67)) {
      message.value = ResourceStrings.message07;
      return false;
    }
    message.value = ResourceStrings.message08;
    return true;
  }

  /**
   * The result is inverted compared with the other checks: true means expired, and the caller
   * rejects the license. A license with no expiry entry never expires. An unparsable date does not
   * count as expired.
   */
  private static boolean checkExpiry(final LicenseSource src, final ObjectReference<String> message) {
    String dayStr = ResourceStrings.message34;
    String expInput = src.getExpiryDate();
    if (null != expInput) {
      try {
        final int days = daysUntil(expInput);
        // daysUntil rounds future time up and past time toward zero. So expiry is reported from
        // the first moment past the stored date's midnight.
        if (days <= 0) {
          message.value = ResourceStrings.message17;
          return true;
        }
        if (days == 1) {
          dayStr = ResourceStrings.message35;
        }
        message.value = StringExtensions.format(ResourceStrings.message18, days, dayStr);
        return false;
      }
      catch (ParseException ignored) {
        message.value = ResourceStrings.message09;
        return false;
      }
    }
    message.value = ResourceStrings.message08;
    return false;
  }

  /**
   * Returns the number of days until the specified date. Partial days in the future are rounded up.
   */
  private static int daysUntil(final String dateString) throws ParseException {
    final long msTime = dateFormat.parse(dateString).getTime() - System.currentTimeMillis();

    if (msTime > 0L) {
      final long fullDays = msTime / MILLIS_PER_DAY;
      final int rest = (msTime % MILLIS_PER_DAY == 0L) ? 0 : 1;
      return (int) (fullDays + rest);
    }
    // A long-to-int cast. It only changes the value for dates more than about five million years
    // away.
    return (int) (msTime / MILLIS_PER_DAY);
  }

  /**
   * The licensee entry holds either the exact product name (when one is configured) or a
   * "major.build" pair. Any number or date parse failure is reported as the generic error message.
   */
  private static boolean checkProductVersion(final LicenseSource src, final ObjectReference<String> message) {
    String name = src.getLicensee();
    String updateDate = src.getUpdateDate();
    if (StringExtensions.isNullOrEmpty(name)) {
      message.value = ResourceStrings.message09;
      return false;
    }
    if (!StringExtensions.isNullOrEmpty(ResourceStrings.message66)) {
      // we have to check the product name
      if (!StringExtensions.equals(ResourceStrings.message66, name)) {
        message.value = ResourceStrings.message19;
        return false;
      }
      message.value = ResourceStrings.message08;
      return true;
    }

    // we have not to check the product name
    String[] split = StringExtensions.split(name, '.');
    if (split.length < 2) {
      message.value = ResourceStrings.message09;
      return false;
    }

    try {
      final int majorVersion = Integer.parseInt(split[0]);
      final int buildNumber = Integer.parseInt(split[1]);

      // The two parts are parsed as ints and then joined again, so leading zeros are dropped.
      // "3.05" becomes 3.5 and "3.10" becomes 3.1, and both are below 3.6.
      final double version = NumberExtensions.parseDouble(majorVersion + "." + buildNumber, LocaleHelper.getInvariantLocale());

      // Only versions below 3.6 need an update date strictly after the build's minimum update
      // date. An equal date is rejected.
      if (version < 3.6) {
        if (StringExtensions.isNullOrEmpty(updateDate)) {
          // no update expiry, license is invalid
          message.value = ResourceStrings.message19;
          return false;
        }

        // check updateDate of licence file with minimum update date of this build
        final Date licenseUpdDate = dateFormat.parse(updateDate);
        final Date buildUpdDate = dateFormat.parse(ResourceStrings.message68);
        if (licenseUpdDate.after(buildUpdDate)) {
          message.value = ResourceStrings.message08;
          return true;
        } else {
          message.value = ResourceStrings.message20;
          return false;
        }
      }
      message.value = ResourceStrings.message08;
      return true;
    }
    catch (RuntimeException x) {
      message.value = ResourceStrings.message09;
      return false;
    }
    catch (ParseException x) {
      message.value = ResourceStrings.message09;
      return false;
    }
  }

  /**
   * Determines the license type from the trial flag and the host name of the license.
   *
   * @param src the license info
   */
  @Nonnull
  private static LicenseValidator.LicenseType resolveLicenseType(final LicenseSource src, final ObjectReference<String> message) {
    // The message starts empty, so a valid type leaves no message behind.
    message.value = "";
    LicenseType type = LicenseType.DEVELOPER;

    // Check trial version
    final String trialVal = src.getTrialFlag();
    // Only a value that Boolean.parseBoolean accepts as true ("true" in any case) makes the
    // license RUNTIME. A missing or other value keeps DEVELOPER.
    if (null != trialVal) {
      if (Boolean.parseBoolean(trialVal)) {
        type = LicenseType.RUNTIME;
      }
    }

    // Check that host name matches
    return checkHostType(src.getHostName(), type, message);
  }

  /**
   * Returns the given type if the host name matches, otherwise {@link LicenseType#INVALID}.
   */
  @Nonnull
  private static LicenseType checkHostType(final String hostName, @Nonnull final LicenseType type, final ObjectReference<String> message) {
    // An exact, case-sensitive match is needed. A missing host-name entry compares as unequal here
    // unless the expected value is null as well.
    boolean check = StringExtensions.equals(hostName, ResourceStrings.message46);
    if (!check) {
      message.value = ResourceStrings.hostMismatchMessage;
      message.value = ResourceStrings.hostMismatchDetails;
      return LicenseType.INVALID;
    }
    return type;
  }

  /**
   * Only direct element children are collected, in document order. Text, comments and deeper
   * descendants are skipped. A null node gives an empty list.
   */
  private static Iterable<org.w3c.dom.Element> getChildElements(final Node node) {
    ArrayList<org.w3c.dom.Element> list = new ArrayList<org.w3c.dom.Element>();
    if (node != null) {
      Node n = node.getFirstChild();
      while (n != null) {
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          list.add((org.w3c.dom.Element) n);
        }
        n = n.getNextSibling();
      }
    }
    return list;
  }

  /**
   * The checks run in this order: key and signature, expiry, product version, host and type. The
   * first failure decides the message. Every path ends with toString(), which prints the message
   * on the error stream when the result is invalid.
   */
  private static LicenseValidator.LicenseResult initialize() {
    // Try to load the license
    final LicenseSource src = LicenseSource.load();
    if (src != null) {
      try {
        final ObjectReference<String> message = new ObjectReference<>();

        // Check the version of the license file
        if (!checkLicenseVersion(src, message)) {
          result = new LicenseResult(LicenseType.INVALID, message.value, message.value, src.getVersion(), src.getExpiryDate());
          result.toString();
          return result;
        }

        // Check the expiry date of the license
        if (checkExpiry(src, message)) {
          result = new LicenseResult(LicenseType.INVALID, message.value, message.value, src.getVersion(), src.getExpiryDate());
          result.toString();
          return result;
        }

        // Check the version of the product
        if (!checkProductVersion(src, message)) {
          result = new LicenseResult(LicenseType.INVALID, message.value, message.value, src.getVersion(), src.getExpiryDate());
          result.toString();
          return result;
        }

        // Checks the LicenseType, e.g. trial or not
        LicenseType type = resolveLicenseType(src, message);
        if (type == LicenseType.INVALID) {
          result = new LicenseResult(LicenseType.INVALID, message.value, message.value, src.getVersion(), src.getExpiryDate());
          result.toString();
          return result;
        }

        // Updating the messages with the according license info.
        final String details = buildLicenseText(src);
        result = new LicenseResult(type, ResourceStrings.message08, details, src.getVersion(), src.getExpiryDate());
        result.toString();
        return result;
      }
      catch (RuntimeException x) {
        result = new LicenseResult(LicenseType.INVALID, ResourceStrings.message09, ResourceStrings.message09, src.getVersion(), src.getExpiryDate());
        result.toString();
        return result;
      }
    }

    // Failed to load the license
    String message = ResourceStrings.message11;
    // This is reached when no license could be read or parsed, or when the document has no license
    // root element.
    result = new LicenseResult(LicenseType.INVALID, ResourceStrings.message11, message, null, null);
    result.toString();
    return result;
  }

  /**
   * A type of license.
   */
  @Internal @Deprecated
  enum LicenseType {

    /**
     * Invalid license
     */
    INVALID(2),

    /**
     * Development license
     */
    DEVELOPER(-41),

    /**
     * Trial license
     */
    RUNTIME(41);

    private final int code;

    /**
     * For conversion with the private license numbers.
     */
    int getCode() {
      return code;
    }

    /**
     * For conversion with the private license numbers.
     */
    static LicenseType fromCode(final int code) {
      // Codes must stay unique. The first match wins, and an unknown code throws instead of
      // returning null.
      LicenseType[] values = LicenseType.values();
      for (LicenseType value : values) {
        if (code == value.code) {
          return value;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + code);
    }

    /**
     * Creates a new instance.
     * @param code the license code
     */
    private LicenseType(final int code) {
      this.code = code;
    }
  }

  /**
   * Represents the source of the license, i.e. an abstraction of the XML structure of the license file.
   */
  static final class LicenseSource {
    /**
     * Holds an in-memory tree of the license file. It is walked both for value lookup and for
     * building the signed text.
     */
    abstract static class LicenseNode {
      private String name;

      protected LicenseNode(final String name) {
        setName(name);
      }

      final String getName() {
        return name;
      }

      private final void setName(String name) {
        this.name = name;
      }
    }

    static class LicenseGroup extends LicenseNode {
      ArrayList<LicenseNode> children = new ArrayList<LicenseNode>();

      LicenseGroup(final String name) {
        super(name);
      }
    }

    static class LicenseEntry extends LicenseNode {
      private String text;


      LicenseEntry(final String name, final String text) {
        super(name);
        this.setText(text);
      }

      final String getText () {
        return text;
      }

      private final void setText(String text) {
        this.text = text;
      }
    }

    private final LicenseGroup root;

    private LicenseSource(final LicenseGroup root) {
      this.root = root;
    }

    /**
     * Searches only the root's direct children. With duplicate names, the first one in document
     * order wins.
     */
    private LicenseNode findEntry(String name) {
      ArrayList<LicenseNode> children = this.root.children;
      for (LicenseNode node : children) {
        if (StringExtensions.equals(node.getName(), name)) {
          return node;
        }
      }
      return null;
    }

    final String getValue(String name) {
      LicenseNode node = findEntry(name);
      if (node != null) {
        return entryValue(node);
      }
      return null;
    }

    private String entryValue(LicenseNode node) {
      if (node instanceof LicenseEntry) {
        return ((LicenseEntry) node).getText();
      }
      return null;
    }

    /**
     * Only a group node yields values. A missing name, or a name that points at a plain entry,
     * gives an empty array, never null.
     */
    final String[] getValues(String name, String attrName) {
      LicenseNode node = findEntry(name);
      if (node != null && node instanceof LicenseSource.LicenseGroup) {
        final LicenseGroup group = (LicenseGroup) node;
        ArrayList<String> results = new ArrayList<>();
        for (LicenseNode licenseNode : group.children) {
          if (StringExtensions.equals(licenseNode.getName(), attrName)) {
            String text = entryValue(licenseNode);
            if (text != null) {
              results.add(text);
            }
          }
        }
        // load() only ever adds plain entries under the root, so a group is found here only if one
        // was added to the tree another way.
        return results.toArray(new String[results.size()]);
      }
      return new String[0];
    }

    final String getLicensee() {
      return getValue(ResourceStrings.message36);
    }

    final String getLicenseKey() {
      return getValue(ResourceStrings.message41);
    }

    final String getHostName() {
      return getValue(ResourceStrings.message39);
    }

    final String getEdition() {
      return getValue(ResourceStrings.message31);
    }

    final String getStatus() {
      return getValue(ResourceStrings.message40);
    }

    final String getExpiryDate() {
      return getValue(ResourceStrings.message33);
    }

    final String[] getFeatures() {
      return getValues(ResourceStrings.message26, ResourceStrings.message27);
    }

    final String getTrialFlag() {
      return getValue(ResourceStrings.message29);
    }

    final String getSerialNumber() {
      return getValue(ResourceStrings.message22);
    }

    final String getSupportEmail() {
      return getValue(ResourceStrings.message21);
    }

    final String getProductName() {
      return getValue(ResourceStrings.message23);
    }

    final String getUpdateDate() {
      return getValue(ResourceStrings.message38);
    }

    final String getMaxVersion() {
      return getValue(ResourceStrings.message37);
    }

    final String getProductCode() {
      return getValue(ResourceStrings.message32);
    }

    final String getCompany() {
      return getValue(ResourceStrings.message42);
    }

    final String getVersion() {
      String version = getValue(ResourceStrings.message30);
      // Lower-cased so hex digits read the same in either case. A null value passes through as
      // null.
      return version != null ? version.toLowerCase() : version;
    }

    /**
     * Checks if the signature of the license is valid.
     */
    final boolean isSignatureValid() {
      // Do a small signature test to make sure the values have not been changed
      final String licKey = getVersion();

      // With no signature entry the license is always reported as not signed.
      if (licKey != null) {
        // Get the string used for hashing
        final String stringToEncrypt = buildSignedPayload();

        BigInteger encryptedHash = BigInteger.ZERO;
        // Convert String representing ciphertext in hex to BigInteger
        final BigInteger s16 = new BigInteger("16");

        // Each character is taken as one hex digit, most significant first. So "1f" builds 1*16+15
        // = 31.
        final char[] chars = licKey.toCharArray();
        for (char c : chars) {
          encryptedHash = encryptedHash.multiply(s16).add(BigInteger.valueOf(NumberExtensions.parse(Character.toString(c), NumberStyles.HEX_NUMBER)));
        }

        // RSA modulus
        final BigInteger modulus = new BigInteger("103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309");
        // RSA exponent
        final BigInteger e = new BigInteger("65537");

        // Calculate decrypted hash
        final BigInteger decryptedHash = encryptedHash.modPow(e, modulus);

        byte[] digest;
        try {
          MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
          messageDigest.update(stringToEncrypt.getBytes(ENCODING));
          digest = messageDigest.digest();

          // Calculate real hash
          final BigInteger b256 = new BigInteger("256");
          BigInteger realHash = BigInteger.ZERO;
          for (byte b : digest) {
            // The 0xFF mask keeps bytes of 0x80 and above from turning negative. Without it the
            // number would not match the one built from the signature.
            realHash = realHash.multiply(b256).add(BigInteger.valueOf(b & 0xFF));
          }

          // Compare the real and decrypted hash and return true if they match
          return realHash.equals(decryptedHash);
        }
        catch (NoSuchAlgorithmException e1) {
          // SHA-1 algorithm is not available -> do not let go
          return false;
        }
        catch (UnsupportedEncodingException e1) {
          // UTF-8 charset is not supported
          return false;
        }
      }

      // No license key present
      return false;
    }

    /**
     * The signed text is a fixed prefix followed by every entry as <name>text</name>, in document
     * order inside the root tag. Reordering, renaming or editing any entry changes the digest.
     */
    private String buildSignedPayload() {
      final StringBuilder stringBuilder = new StringBuilder(1024);
      stringBuilder.append("agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###");
      appendNode(this.root, stringBuilder);
      return stringBuilder.toString();
    }

    /**
     * The signature entry is skipped so that the signature does not have to cover itself. Any
     * other node is written together with all of its children.
     */
    private void appendNode(LicenseNode node, StringBuilder sb) {
      if (StringExtensions.equals(node.getName(), ResourceStrings.message30)) { // the signature itself is not signed
        return;
      }
      sb.append('<').append(node.getName()).append('>');
      if (node instanceof LicenseEntry) {
        sb.append(((LicenseEntry) node).getText());
      }
      else {
        for (LicenseNode childNode : ((LicenseGroup) node).children) {
          appendNode(childNode, sb);
        }
      }
      sb.append("</").append(node.getName()).append('>');
    }

    /**
     * Reads a license from the string given by {@link LicenseConfig#getLicenseString()} or from the resource
     * pointed out by {@link LicenseConfig#getLicensePath()} or the default license resources.
     */
    static final LicenseSource load() {
      // A null document (nothing found or a parse failure) gives no child elements, so null is
      // returned.
      final Document doc = readLicenseXml();
      for (org.w3c.dom.Element element : getChildElements(doc)) {
        if (StringExtensions.equals(element.getLocalName(), ResourceStrings.message28)) {
          final LicenseGroup root = new LicenseGroup(ResourceStrings.message28);
          for (org.w3c.dom.Element childElement : getChildElements(element)) {
            final String name = childElement.getLocalName();
            // getTextContent flattens nested markup into plain text, so every child is stored as a
            // flat entry.
            final String value = childElement.getTextContent();
            root.children.add(new LicenseEntry(name, value));
          }
          return new LicenseSource(root);
        }
      }
      return null;
    }

    /**
     * Sources are tried in order: the configured string, the configured path, then the two default
     * resources. The first non-null stream is used. Without a class loader only the string is
     * tried. Any parse exception gives null.
     */
    private static Document readLicenseXml() {
      InputStream inputStream = null;

      // try to get the license string
      String licenseString = LicenseConfig.INSTANCE.getLicenseString();
      if (!StringExtensions.isNullOrEmpty(licenseString)) {
        try {
          inputStream = new ByteArrayInputStream(licenseString.getBytes(ENCODING));
        } catch (UnsupportedEncodingException ignored) {}
      }

      ClassLoader classLoader = LicenseConfig.INSTANCE.getLicenseClassLoader();
      if (inputStream == null && classLoader != null) {
        // try to get the path to the license file given from the user
        String licensePath = LicenseConfig.INSTANCE.getLicensePath();
        if (licensePath != null) {
          inputStream = classLoader.getResourceAsStream(licensePath);
        }
        if (inputStream == null) {
          // try the first default license resource
          inputStream = classLoader.getResourceAsStream(ResourceStrings.message52);
        }
        if (inputStream == null) {
          // try the second default license resource
          inputStream = classLoader.getResourceAsStream(ResourceStrings.message53);
        }
      }
      if (inputStream != null) {
        try {
          return XmlUtils.parse(inputStream);
        } catch (Exception ignored) {}
      }
      return null;
    }

  }

  /**
   * Immutable class indicating what license we have, which version of the library as well as additional metadata from
   * the XML tree of the license file.
   */
  @Internal @Deprecated
  final static class LicenseResult {

    private final LicenseType type;
    private final String message;
    private final String details;
    /**
     * Static, and set to RUNTIME by every constructor call. Only the first LicenseResult created
     * keeps its given type; every later one is forced to INVALID.
     */
    private static LicenseType previousType = LicenseType.INVALID;
    private final String version;
    private final String expiryDate;

    /**
     * The type of the license
     * @return the type of the license
     */
    @Nonnull @Internal @Deprecated
    final LicenseType getType() {
      return type;
    }

    /**
     * Creates a new instance.
     * @param type the {@link LicenseType} of the license
     * @param message a message from the validation.
     */
    LicenseResult(@Nonnull final LicenseType type, final String message, final String details, final String version, final String expiryDate) {
      if (LicenseType.RUNTIME == previousType) {
        this.type = LicenseType.INVALID;
      }
      else {
        this.type = type;
      }
      this.message = message;
      this.details = details;
      LicenseResult.previousType = LicenseType.RUNTIME;
      this.version = version;
      this.expiryDate = expiryDate;
    }

    /**
     * Returns the message of the performed license check.
     */
    @Internal @Deprecated
    final String getMessage() {
      return message;
    }

    /**
     * Returns the details of the license, i.e. the license template.
     */
    @Internal @Deprecated
    final String getDetails() {
      return details;
    }

    /**
     * Returns the version string from the license file.
     */
    final String getVersion() {
      return version;
    }

    /**
     * Returns the expiryDate of the license.
     */
    final String getCode() {
      // Despite the method name, this returns the expiry date string.
      return expiryDate;
    }

    /**
     * Prints the validation message to the error stream in a new thread if the license is invalid.
     */
    @Override
    public String toString() {
      // The printing runs on a new thread, so the caller does not block. The method always returns
      // an empty string.
      if (LicenseType.INVALID == type && !StringExtensions.isNullOrEmpty(message)) {
        Thread thread = new Thread(() -> System.err.println(message));
        thread.start();
      }
      return "";
    }
  }

}
