/*
 * Validates a license XML document once, during class initialization, and caches the outcome as a
 * LicenseInfo that getLicenseInfo returns. The static initializer loads the document from the
 * class path or the canvas resources. It then runs the checks in a fixed order: signature, product
 * and format version; expiry; version; license type. The first failing check stops the chain and
 * records an INVALID result with that check's message, which toString prints to standard error.
 * When every check passes, the result carries a detail text built from the document's own message
 * element. Each check reports its reason through one ObjectReference out-parameter shared across
 * the calls.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.annotations.Internal;
import com.syvoto.yfiles.graphml.XmlExtensions;
import com.syvoto.yfiles.graphml.XmlName;
import com.syvoto.yfiles.utils.LocaleHelper;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.NumberStyles;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.view.CanvasResources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Deprecated
@Internal
final class LicenseChecker {

  /**
   * Each constant wraps a fixed int code. fromValue maps a code back to its constant and throws
   * IllegalArgumentException for any other number, e.g. fromValue(41) yields RUNTIME and
   * fromValue(0) throws.
   */
  @Deprecated
  @Internal
  enum LicenseType {
    INVALID(2),

    DEVELOPER(-41),

    RUNTIME(41);

    private final int value;

    LicenseType(int n) {
      this.value = n;
    }

    int getValue() {
      return value;
    }

    static final LicenseType fromValue(int n) {
      for (LicenseType e : values()) {
        if (n == e.value) {
          return e;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + n);
    }
  }

  /**
   * Information about a license that is checked.
   */
  @Deprecated
  @Internal
  static final class LicenseInfo {

    private final LicenseType type;
    private final String message;
    private final String detail;
    /**
     * Shared by all instances: it starts as INVALID and becomes RUNTIME once the first constructor
     * call finishes.
     */
    private static LicenseType previousType = LicenseType.INVALID;

    @Deprecated
    @Internal
    final LicenseType getType() {
      return type;
    }

    LicenseInfo(LicenseType type, String message, String detail) {
      // Only the first LicenseInfo built keeps the type passed in; any later construction in the
      // same class loader gets INVALID, whatever its argument, because the constructor sets
      // previousType on its first run.
      this.type = (previousType != LicenseType.RUNTIME) ? type : LicenseType.INVALID;
      this.message = message;
      this.detail = detail;

      // flag that we already have been here once!
      previousType = LicenseType.RUNTIME;
    }

    /**
     * Returns the validation message.
     */
    @Deprecated
    @Internal
    final String getMessage() {
      return message;
    }

    /**
     * Returns more detailed information about the result of the validation.
     */
    @Deprecated
    @Internal
    final String getDetail() {
      return detail;
    }

    /**
     * Prints the validation message to system error on a separate thread.
     * Always returns empty string.
     */
    @Override
    public String toString() {
      // print out a warning on standard error if necessary
      if (!isMessageSuppressed()) {
        // Nothing is printed for a null or empty message, and the printing happens on a newly
        // started thread rather than the calling one.
        if (!StringExtensions.isNullOrEmpty(message)) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              System.err.println(message);
            }
          }).start();
        }
      }
      // The static initializer ignores this value and calls toString only for its printing side
      // effect.
      return "";
    }
  }

  /**
   * One shared, non-thread-safe SimpleDateFormat is used by daysUntil and checkVersion, which are
   * reached from the static initializer.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

  /**
   * The result of checking the license document.
   */
  private static LicenseInfo licenseInfo;

  static {
    // A null document means no resource was found or it failed to parse; the else branch reports
    // that case as a missing license.
    Document licenseDocument = loadLicenseDocument();
    if (licenseDocument != null) {
      try {
        ObjectReference<String> message = new ObjectReference<>();
        // The do/while(false) runs once, so each failed check can break out and skip the remaining
        // checks.
        do {
          if (!checkProductInfo(licenseDocument, message)) {
            licenseInfo = new LicenseInfo(
                LicenseType.INVALID,
                message.getValue(),
                message.getValue());
            licenseInfo.toString();
            break;
          }
          // Unlike the checks around it, checkExpiry returns true on failure, i.e. when the expiry
          // date is zero or fewer days ahead.
          if (checkExpiry(licenseDocument, message)) {
            licenseInfo = new LicenseInfo(
                LicenseType.INVALID,
                message.getValue(),
                message.getValue());
            licenseInfo.toString();
            break;
          }
          if (!checkVersion(licenseDocument, message)) {
            licenseInfo = new LicenseInfo(
                LicenseType.INVALID,
                message.getValue(),
                message.getValue());
            licenseInfo.toString();
            break;
          }
          // readLicenseType signals rejection with INVALID rather than a boolean.
          LicenseType type = readLicenseType(licenseDocument, message);
          if (type == LicenseType.INVALID) {
            licenseInfo = new LicenseInfo(
                LicenseType.INVALID,
                message.getValue(),
                message.getValue());
            licenseInfo.toString();
            break;
          }
          // Reached only when every check passes. The detail is the document's message with its
          // placeholders filled in, and it is null if the document has no message element.
          String msg = formatMessage(licenseDocument, type);
          licenseInfo = new LicenseInfo(type, LicenseConstants.MSG_VALID, msg);
        } while (false);
      } catch (RuntimeException e) {
        // Any RuntimeException thrown by the checks becomes a malformed-license result instead of
        // failing class initialization.
        licenseInfo = new LicenseInfo(
            LicenseType.INVALID,
            LicenseConstants.MSG_MALFORMED,
            LicenseConstants.MSG_MALFORMED);
        licenseInfo.toString();
      }
    } else {
      licenseInfo = new LicenseInfo(
          LicenseType.INVALID,
          LicenseConstants.MSG_MISSING_LICENSE,
          LicenseConstants.MSG_MISSING_LICENSE);
      licenseInfo.toString();
    }
  }

  /**
   * Calculates the message to be shown about the license state.
   */
  private static String formatMessage(Node licenseDocument, LicenseType type) {
    // Takes the first message child of the first license element that has one. The expiry text is
    // found the same way, and both placeholders are then substituted.
    String message = null;
    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.MESSAGE_TAG)) {
            message = child.getTextContent();
            break;
          }
        }
        if (message != null) {
          break;
        }
      }
    }
    if (message != null) {
      String dateString = null;
      for (Element element : XmlExtensions.elements(licenseDocument)) {
        if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
          for (Element child : XmlExtensions.elements(element)) {
            if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.EXPIRY_TAG)) {
              dateString = child.getTextContent();
              break;
            }
          }
          if (dateString != null) {
            break;
          }
        }
      }
      // Substitution happens only when the placeholder is found at an index greater than zero.
      if (message.indexOf("${" + LicenseConstants.DAYS_PLACEHOLDER + "}") > 0) {
        // Days text is ZERO_DAYS when there is no expiry text. Otherwise it is the rounded-up day
        // count if positive, else "0", which also covers an unparsable date; e.g. an expiry 36
        // hours ahead gives "2".
        String days = LicenseConstants.ZERO_DAYS;
        if (!StringExtensions.isNullOrEmpty(dateString)) {
          days = "0";
          int computedDays = 0;
          try {
            computedDays = daysUntil(dateString);
          } catch (ParseException expected) {
          }
          if (computedDays > 0) {
            days = String.valueOf(computedDays);
          }
        }
        message = message.replaceAll("\\$\\{" + LicenseConstants.DAYS_PLACEHOLDER + "\\}", days);
      }
      if (message.indexOf("${" + LicenseConstants.DATE_PLACEHOLDER + "}") > 0) {
        String pattern = "\\$\\{" + LicenseConstants.DATE_PLACEHOLDER + "\\}";
        // Falls back to DEFAULT_DATE when the document has no expiry text or that text is empty.
        String replacement = dateString;
        if (StringExtensions.isNullOrEmpty(replacement)) {
          replacement = LicenseConstants.DEFAULT_DATE;
        }
        message = message.replaceAll(pattern, replacement);
      }
    }
    return message;
  }

  @Deprecated
  @Internal
  static final boolean isMessageSuppressed() {
    // Always false, so toString prints every non-empty message.
    return false;
  }

  /**
   * Gets the license type and validation message of the license document that ships with the library.
   */
  @Deprecated
  @Internal
  static final LicenseInfo getLicenseInfo() {
    return licenseInfo;
  }

  /**
   * Checks the signature, the product and the format version of the license document.
   * @param licenseDocument The XML license document.
   * @param message Contains the reason if any.
   */
  private static boolean checkProductInfo(Document licenseDocument, ObjectReference<String> message) {
    // The signature is checked before anything else, so a document whose signature does not match
    // reports an invalid signature, not a product mismatch.
    if (!verifySignature(licenseDocument)) {
      message.value = LicenseConstants.MSG_INVALID_SIGNATURE;
      return false;
    }
    String product = null;
    // Uses the first product child under the first license element that has one. A missing product
    // leaves null, which fails the comparison below.
    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.PRODUCT_TAG)) {
            product = child.getTextContent();
            break;
          }
        }
        if (product != null) {
          break;
        }
      }
    }
    if (!StringExtensions.equals(product, LicenseConstants.PRODUCT_NAME)) {
      message.value = LicenseConstants.MSG_PRODUCT_MISMATCH;
      return false;
    }
    // The format version element is looked up on the document element and is optional; when it is
    // absent, the format and marker checks are skipped.
    Element formatVersionElement = XmlExtensions.element(licenseDocument.getDocumentElement(),
        XmlName.convertFrom(LicenseConstants.FORMAT_VERSION_NAME));
    if (formatVersionElement != null) {
      String formatVersion = formatVersionElement.getTextContent();
      try {
        // Only text that parses to exactly 1.0 in the invariant locale passes, e.g. "1" or "1.0".
        // Text such as "1.1", or text that fails to parse, is treated as an invalid signature.
        if (StringExtensions.isNullOrEmpty(formatVersion)
            || NumberExtensions.parseDouble(formatVersion, LocaleHelper.getInvariantLocale()) != 1.0) {
          message.value = LicenseConstants.MSG_INVALID_SIGNATURE;
          return false;
        }
        // When a format version is present, the marker element must also exist and hold the
        // expected text; otherwise the result is a product mismatch.
        Element markerElement = XmlExtensions.element(licenseDocument.getDocumentElement(),
            XmlName.convertFrom(LicenseConstants.FORMAT_MARKER_NAME));
        if (markerElement == null
            || !StringExtensions.equals(markerElement.getTextContent(), LicenseConstants.FORMAT_MARKER_VALUE)) {
          message.value = LicenseConstants.MSG_PRODUCT_MISMATCH;
          return false;
        }
      } catch (ParseException e) {
        message.value = LicenseConstants.MSG_INVALID_SIGNATURE;
        return false;
      }
    }
    message.value = LicenseConstants.MSG_VALID;
    return true;
  }

  /**
   * Builds a string out of all important parts of a license document
   * and returns it.
   */
  private static StringBuilder buildCanonicalXml(Document licenseDocument) {
    // The canonical text is a fixed prefix followed by the serialized root element. The
    // signature's hash covers exactly this string, so changing the prefix or the traversal changes
    // what every signature must match.
    Element root = licenseDocument.getDocumentElement();
    // Initial capacity of 1024 characters, which the builder grows as needed.
    StringBuilder sb = new StringBuilder(1 << 10);
    sb.append("agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###");
    appendCanonicalXml(root, sb);
    return sb;
  }

  /**
   * Traverses an element and all of its children and appends their node values
   * to a StringBuilder.
   */
  private static void appendCanonicalXml(Element element, StringBuilder sb) {
    // Elements named key are left out of the canonical text, together with their whole subtrees.
    if (XmlName.equals(XmlExtensions.getXmlName(element), XmlName.convertFrom("key"))) {
      return;
    }
    sb.append('<').append(XmlExtensions.getXmlName(element)).append('>');
    // Each element is written as <name>...</name> using its XmlName's string form, and attributes
    // are never written. A leaf contributes its text content. An element with child elements
    // contributes only those children, so text lying between child elements is left out.
    boolean hasTextContent = true;
    for (Element e : XmlExtensions.elements(element)) {
      hasTextContent = false;
      appendCanonicalXml(e, sb);
    }
    if (hasTextContent) {
      sb.append(element.getTextContent());
    }
    sb.append("</").append(XmlExtensions.getXmlName(element)).append('>');
  }

  /**
   * Verifies the SHA1 fingerprint of the license content against the signature inside a license file.
   */
  private static boolean verifySignature(Document licenseDocument) {
    // Hashes the canonical text with SHA-1 and compares the digest, as an integer, with the
    // signature raised to 65537 modulo a fixed modulus, as in textbook RSA verification.
    String message = buildCanonicalXml(licenseDocument).toString();
    Element signatureElement = null;
    // Uses the first signature child under a license element; without one, verification fails.
    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.SIGNATURE_TAG)) {
            signatureElement = child;
            break;
          }
        }
        if (signatureElement != null) {
          break;
        }
      }
    }
    if (signatureElement != null) {
      String signValue = signatureElement.getTextContent();
      BigInteger signInt = BigInteger.ZERO;
      BigInteger base = new BigInteger("16");
      // Reads the signature as a hexadecimal number, one character at a time: "1f" gives
      // (0*16+1)*16+15 = 31.
      for (char c : signValue.toCharArray()) {
        signInt = signInt.multiply(base).add(BigInteger.valueOf(NumberExtensions.parse(Character.toString(c), NumberStyles.HEX_NUMBER)));
      }
      BigInteger modulus = new BigInteger("103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309");
      BigInteger exponent = new BigInteger("65537");
      BigInteger g = signInt.modPow(exponent, modulus);
      try {
        MessageDigest sha1Checker = MessageDigest.getInstance("SHA-1");
        sha1Checker.update(message.getBytes("utf8"));
        byte[] digest = sha1Checker.digest();
        BigInteger fingerPrint = BigInteger.ZERO;
        BigInteger base256 = new BigInteger("256");
        // Digest bytes are read big-endian and unsigned through b & 0xff, so byte -1 counts as
        // 255. The 20-byte SHA-1 digest becomes a non-negative integer below 2^160.
        for (byte b : digest) {
          fingerPrint = fingerPrint.multiply(base256).add(BigInteger.valueOf((b & 0xff)));
        }
        // Passes only if the value recovered from the signature equals the digest integer exactly.
        return fingerPrint.equals(g);
      } catch (NoSuchAlgorithmException expected) {
      } catch (UnsupportedEncodingException expected) {
      }
    }
    // Reached when there is no signature element, or when SHA-1 or UTF-8 is unavailable; all of
    // these count as invalid.
    return false;
  }

  /**
   * Checks the expiry date of the license and returns a value that indicates if the expiry date is valid.
   * @param licenseDocument The XML license document.
   * @param message Contains the reason if any.
   */
  private static boolean checkExpiry(Document licenseDocument, ObjectReference<String> message) {
    // Returns true when the license must be rejected and false otherwise. The message holds either
    // the failure or a remaining-time text.
    String unit = LicenseConstants.PRODUCT_LABEL;
    String  dateString = null;
    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.EXPIRY_TAG)) {
            dateString = child.getTextContent();
            break;
          }
        }
        if (dateString != null) {
          break;
        }
      }
    }
    if (null != dateString) {
      try {
        int days = daysUntil(dateString);
        // A date zero or fewer days ahead fails. A date 12 hours ahead rounds up to 1 day and
        // passes, using the singular label.
        if (days <= 0) {
          message.value = LicenseConstants.MSG_NOT_YET_VALID;
          return true;
        }

        if (days == 1) {
          unit = LicenseConstants.PRODUCT_LABEL_SINGULAR;
        }
        // For a date 10 days ahead, the message is EXPIRED_FORMAT filled with 10 and
        // PRODUCT_LABEL.
        message.value = StringExtensions.format(LicenseConstants.EXPIRED_FORMAT, days, unit);
        return false;
      } catch (ParseException e) {
        // An unparsable date sets the malformed message but still returns false, so the
        // initializer goes on to the version check.
        message.value = LicenseConstants.MSG_MALFORMED;
        return false;
      }
    } else {
      // no expiry date set => OK
      message.value = LicenseConstants.MSG_VALID;
      // With no expiry element the check passes.
      return false;
    }

  }

  /**
   * Calculates the number of days until a given date is due
   */
  private static int daysUntil(String dateString) throws ParseException {
    // The date is parsed as MM/dd/yyyy at midnight in the default time zone. The difference from
    // now is rounded up to whole days, so 1 ms ahead counts as 1 and 23 hours past counts as 0.
    Date expiry = dateFormat.parse(dateString);
    long milliseconds = expiry.getTime() - System.currentTimeMillis();
    int days = (int) Math.ceil((double) milliseconds / 1000 / 60 / 60 / 24);
    return days;
  }

  /** 
   * Checks whether the version of the license file is OK.
   */
  private static boolean checkVersion(Node licenseDocument, ObjectReference<String> message) {
    // Scans the children of every license element. Unlike the other lookups, a later version or
    // release-date element overwrites an earlier one.
    String version = null;
    String releaseDate = null;
    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.VERSION_TAG)) {
            version = child.getTextContent();
          }
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.RELEASE_DATE_TAG)) {
            releaseDate = child.getTextContent();
          }
        }
      }
    }

    if (StringExtensions.isNullOrEmpty(version)) {
      message.value = LicenseConstants.MSG_MALFORMED;
      return false;
    }

    // When a required version is configured, only an exact string match passes, and the numeric
    // rules below are skipped.
    if (!StringExtensions.isNullOrEmpty(LicenseConstants.REQUIRED_VERSION)) {
      if (StringExtensions.equals(LicenseConstants.REQUIRED_VERSION, version)) {
        message.value = LicenseConstants.MSG_VALID;
        return true;
      } else {
        message.value = LicenseConstants.MSG_VERSION_MISMATCH;
        return false;
      }
    }

    // Accept all versions from 3.0 on.
    // Older versions need a release date after the cutoff date.
    String[] parts = StringExtensions.split(version, '.');
    // At least a major and a minor part are required; e.g. "2.4.1" yields 2 and 4.
    if (parts.length < 2) {
      message.value = LicenseConstants.MSG_MALFORMED;
      return false;
    }
    try {
      int major = NumberExtensions.parse(parts[0]);
      int minor = NumberExtensions.parse(parts[1]);
      // Major and minor are joined back into a decimal: "2.4" becomes 2.4, "3.0" becomes 3.0 and
      // passes, and "2.10" becomes 2.1.
      double value = NumberExtensions.parseDouble(major + "." + minor, LocaleHelper.getInvariantLocale());
      // Versions below 3 need a release date strictly after CUTOFF_DATE; a missing release date
      // counts as a version mismatch.
      if (value < 3) {
        if (StringExtensions.isNullOrEmpty(releaseDate)) {
          message.value = LicenseConstants.MSG_VERSION_MISMATCH;
          return false;
        }
        Date releaseDateParsed = dateFormat.parse(releaseDate);
        Date validSince = dateFormat.parse(LicenseConstants.CUTOFF_DATE);
        if (releaseDateParsed.after(validSince)) {
          message.value = LicenseConstants.MSG_VALID;
          return true;
        } else {
          message.value = LicenseConstants.MSG_RELEASE_TOO_OLD;
          return false;
        }
      }
      message.value = LicenseConstants.MSG_VALID;
      return true;
    } catch (RuntimeException expected) {
      // NumberFormatException
      message.value = LicenseConstants.MSG_MALFORMED;
      // Number errors in the version parts and date parse errors both report a malformed license.
      return false;
    } catch (ParseException expected) {
      message.value = LicenseConstants.MSG_MALFORMED;
      return false;
    }
  }

  /**
   * Checks the type of the license file.
   * @param licenseDocument The XML license document.
   */
  private static LicenseType readLicenseType(Node licenseDocument, ObjectReference<String> message) {
    // The message starts empty, so a successful result carries no reason.
    message.value = "";

    // This default applies when the document has no development element.
    LicenseType type = LicenseType.DEVELOPER;

    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.DEVELOPMENT_TAG)) {
            // A development text of "true", in any letter case, yields RUNTIME and anything else
            // yields DEVELOPER; the last such element wins.
            if (Boolean.parseBoolean(child.getTextContent())) {
              type = LicenseType.RUNTIME;
            } else {
              type = LicenseType.DEVELOPER;
            }
          }
        }
      }
    }

    // This second pass runs after the development flag is settled, so a type entry can override
    // the type it produced.
    for (Element element : XmlExtensions.elements(licenseDocument)) {
      if (StringExtensions.equals(XmlExtensions.getXmlName(element).getLocalName(), LicenseConstants.LICENSE_TAG)) {
        for (Element child : XmlExtensions.elements(element)) {
          if (StringExtensions.equals(XmlExtensions.getXmlName(child).getLocalName(), LicenseConstants.TYPE_TAG)) {
            String entry = child.getTextContent();
            // these type names keep the type read so far
            if (!StringExtensions.equals(entry, LicenseConstants.TYPE_NAME_DEVELOPER)
                && !StringExtensions.equals(entry, LicenseConstants.TYPE_NAME_EVALUATION)
                && !StringExtensions.equals(entry, LicenseConstants.REQUIRED_TYPE_NAME)
                && !StringExtensions.equals(entry, LicenseConstants.TYPE_NAME_TRIAL)) {
              // Any entry outside the four accepted names and the runtime name is rejected at once
              // as INVALID with the invalid-signature message.
              if (!StringExtensions.equals(entry, LicenseConstants.TYPE_NAME_RUNTIME)) {
                message.value = LicenseConstants.MSG_INVALID_SIGNATURE;
                return LicenseType.INVALID;
              }
              type = LicenseType.RUNTIME;
            }
            // Every type entry, including the accepted names, must finally equal
            // REQUIRED_TYPE_NAME, or validateType returns INVALID.
            type = validateType(entry, type, message);
          }
        }
      }
    }
    return type;
  }

  /**
   * Returns the incoming type unchanged for the required name. For any other entry it returns
   * INVALID and leaves the support message in the reference.
   */
  private static LicenseType validateType(String entry, LicenseType type, ObjectReference<String> message) {
    if (!LicenseConstants.REQUIRED_TYPE_NAME.equals(entry)) {
      // only the required license type is accepted
      type = LicenseType.INVALID;
      message.value = LicenseConstants.MSG_TYPE_MISMATCH;
      message.value = LicenseConstants.MSG_SEE_SUPPORT;
    }
    return type;
  }

  /**
   * Opens the license document from the class path or, if it is not found there,
   * from the canvas resources.
   */
  private static Document loadLicenseDocument() {
    // Looks first at the class-path root under the primary name, then under the fallback name.
    InputStream resourceStream = LicenseConstants.class.getResourceAsStream("/" + LicenseConstants.PRIMARY_RESOURCE);
    if (resourceStream == null) {
      resourceStream = LicenseConstants.class.getResourceAsStream("/" + LicenseConstants.FALLBACK_RESOURCE);
    }
    if (resourceStream == null) {
      String resourceText = null;
      // With no class-path resource, the canvas resource map is searched in the same order. Its
      // value is taken as XML text and encoded as UTF-8.
      if (CanvasResources.getResources().containsKey(LicenseConstants.PRIMARY_RESOURCE)) {
        resourceText = (String) CanvasResources.getResources().get(LicenseConstants.PRIMARY_RESOURCE);
      } else if (CanvasResources.getResources().containsKey(LicenseConstants.FALLBACK_RESOURCE)) {
        resourceText = (String) CanvasResources.getResources().get(LicenseConstants.FALLBACK_RESOURCE);
      }
      if (!StringExtensions.isNullOrEmpty(resourceText)) {
        try {
          resourceStream = new ByteArrayInputStream(resourceText.getBytes("UTF8"));
        } catch (UnsupportedEncodingException ignored) {
        }
      }
    }

    if (resourceStream == null) {
      return null;
    }
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // Empty strings for the external DTD and schema access properties keep the parser from
      // loading any external DTD or schema.
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
      return factory.newDocumentBuilder().parse(resourceStream);
    } catch (Exception ignored) {
      // Any configuration or parse failure yields null, which the initializer reports as a missing
      // license.
      return null;
    }
  }
}
