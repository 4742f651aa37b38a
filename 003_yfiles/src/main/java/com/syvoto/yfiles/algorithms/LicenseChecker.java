package com.syvoto.yfiles.algorithms;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Checks the validity of the yFiles license.
 */
@Deprecated
@Internal
final class LicenseChecker
{

  /**
   * Format of the dates stored in the license.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");

  /**
   * <p>
   * The value is <tt>86400000L</tt>.
   * </p>
   */
  private static final long MILLIS_PER_DAY = 86400000L;

  /**
   * The license status of the product.
   */
  private static LicenseStatus status = null;

  // initialize the status field
  static
  {
    // Runs once when the class loads, so status is fixed from then on; a license configured after
    // that point is not read again.
    initialize();
  }

  /**
   * <p>
   * Returns the license status for the running product.
   * </p>
   */
  @Deprecated
  @Internal
  static final LicenseStatus getStatus()
  {
    // Every normal path through initialize assigns status, so this is not null once the class is
    // initialized.
    return status;
  }

  /**
   * Encoding used for the license text.
   */
  private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

  /**
   * The level of a license.
   * 
   */
  @Deprecated
  @Internal
  enum LicenseLevel
  {

    /**
     * Invalid license
     */
    INVALID(2),

    /**
     * Developer license.
     */
    DEVELOPER(-41),

    /**
     * Runtime license.
     */
    RUNTIME(41);

    private final int value;

    LicenseLevel(int value)
    {
      this.value = value;
    }

    int getValue()
    {
      return value;
    }

    /**
     * Returns the enum constant of this type with the specified value. The <code>value</code> passed
     * in must <b>exactly</b> match a value of this enum. Constants can also be called directly. This
     * method enables the conversion of serialized values into enum constants.
     */
    static final LicenseLevel fromValue(int theValue)
    {
      // Linear scan over the three constants.
      for (LicenseLevel e : values()) {
        if (theValue == e.value) {
          return e;
        }
      }
      // An unknown value throws instead of mapping to INVALID.
      throw new IllegalArgumentException("Enum has no value " + theValue);
    }

  }

  /**
   * Represents the content of the license file.
   */
  static final class LicenseDocument
  {

    /**
     * The root of the license XML tree.
     */
    private final LicenseGroup root;

    private LicenseDocument(final LicenseGroup theRoot)
    {
      this.root = theRoot;
    }

    /**
     * Returns the child node with the given name.
     *
     * @param name the node name
     * @return the node or <code>null</code> if no child with that name exists.
     */
    private LicenseNode findNode(final String name)
    {
      // Only direct children of the root are searched, and the first match wins; later entries
      // with the same name are ignored.
      for (LicenseNode node : root.children) {
        if (StringExtensions.equals(node.getName(), name)) {
          return node;
        }
      }
      return null;
    }

    /**
     * Returns the value of the child node with the given name.
     *
     * @param name the child name
     * @return the value of the child node
     */
    final String getChildValue(final String name)
    {
      final LicenseNode node = findNode(name);
      if (node != null) {
        return getLeafValue(node);
      }
      return null;
    }

    /**
     * Returns the value of a leaf node or <code>null</code> if the node is not a leaf.
     */
    private String getLeafValue(final LicenseNode node)
    {
      if (node instanceof LicenseEntry) {
        return ((LicenseEntry) node).getValue();
      }
      return null;
    }

    /**
     * Returns the values of the child nodes with the given name within the group named
     * <code>parentName</code>.
     */
    final String[] getChildValues(final String parentName, final String childName)
    {
      final LicenseNode node = findNode(parentName);
      if (node != null && node instanceof LicenseGroup) {
        LicenseGroup group = (LicenseGroup) node;
        ArrayList<String> entries = new ArrayList<String>();
        for (LicenseNode child : group.children) {
          if (StringExtensions.equals(child.getName(), childName)) {
            final String value = getLeafValue(child);
            if (value != null) {
              entries.add(value);
            }
          }
        }
        return entries.toArray(new String[entries.size()]);
      }
      // Never returns null: a missing name, or a name that belongs to a leaf, gives an empty
      // array.
      return new String[0];
    }

    final String getVersion()
    {
      return getChildValue(LicenseTexts.KEY_VERSION);
    }

    final String getFlag()
    {
      return getChildValue(LicenseTexts.KEY_FLAG);
    }

    final String getEdition()
    {
      return getChildValue(LicenseTexts.KEY_EDITION);
    }

    final String getType()
    {
      return getChildValue(LicenseTexts.KEY_TYPE);
    }

    final String getCategory()
    {
      return getChildValue(LicenseTexts.KEY_CATEGORY);
    }

    final String getExpiryDate()
    {
      return getChildValue(LicenseTexts.KEY_EXPIRY_DATE);
    }

    final String[] getTags()
    {
      return getChildValues(LicenseTexts.KEY_TAGS, LicenseTexts.KEY_TAG);
    }

    final String getRuntimeFlag()
    {
      return getChildValue(LicenseTexts.KEY_RUNTIME);
    }

    final String getOwner()
    {
      return getChildValue(LicenseTexts.KEY_OWNER);
    }

    final String getNotice()
    {
      return getChildValue(LicenseTexts.KEY_NOTICE);
    }

    final String getRegion()
    {
      return getChildValue(LicenseTexts.KEY_REGION);
    }

    final String getCustomer()
    {
      return getChildValue(LicenseTexts.KEY_CUSTOMER);
    }

    final String getProductName()
    {
      return getChildValue(LicenseTexts.KEY_PRODUCT_NAME);
    }

    final String getTemplate()
    {
      return getChildValue(LicenseTexts.KEY_TEMPLATE);
    }

    final String getMessage()
    {
      return getChildValue(LicenseTexts.KEY_MESSAGE);
    }

    final String getSignature()
    {
      String signature = getChildValue(LicenseTexts.KEY_SIGNATURE);
      if (signature != null) {
        // Lowercasing makes the value returned here, and the one stored in LicenseStatus, the same
        // whichever hex case the file used.
        signature = signature.toLowerCase();
      }
      return signature;
    }

    /**
     * Check the authenticity of a license XML file based on the digital RSA signature over
     * the SHA-1 digest of its contents.
     */
    final boolean verifySignature()
    {
      final String signature = getSignature();
      if (signature != null) {
          // The payload is rebuilt from the parsed tree, not from the raw file, so XML whitespace,
          // attributes and comments do not affect the check, but entry order and text content do.
          String expression = buildSignedPayload();
          // signature as integer
          BigInteger sigInt = BigInteger.ZERO;
          BigInteger sixteen = new BigInteger("16");
          // Each character is one hex digit, accumulated most significant first: "1f" gives
          // 1*16+15 = 31.
          for (final char ch : signature.toCharArray()) {
              sigInt = sigInt.multiply(sixteen).add(BigInteger.valueOf(NumberExtensions.parse(Character.toString(ch), NumberStyles.HEX_NUMBER)));
          }
          // RSA modulus
          BigInteger rsaN =
                  new BigInteger("103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309");
          // RSA public exponent
          BigInteger rsaE = new BigInteger("65537");
          // decrypt the signature
          BigInteger decrypted = sigInt.modPow(rsaE, rsaN);
          // The signature raised to rsaE mod rsaN must equal the bare 20-byte SHA-1 digest read as
          // an unsigned integer; nothing else may surround the digest.
          try {
              // create the SHA-1 digest
              MessageDigest digest = MessageDigest.getInstance("SHA-1");
              digest.update(expression.getBytes(ENCODING));
              byte[] digestBytes = digest.digest();
              // the digest as integer
              BigInteger check = BigInteger.ZERO;
              BigInteger twoHundredFiftySix = new BigInteger("256");
              for (final byte b : digestBytes) {
                  // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 adds 255;
                  // bytes are taken big-endian.
                  check = check.multiply(twoHundredFiftySix).add(BigInteger.valueOf(0xFF & b));
              }
              // and compare...
              return check.equals(decrypted);
          } catch (NoSuchAlgorithmException e) {
              // SHA-1 and UTF-8 are required on every Java platform, so these branches are not
              // expected to run; if they did, the license would fail instead of throwing.
              return false;
          } catch (UnsupportedEncodingException e) {
              return false;
          }
      } else {
          return false;
      }
    }

    /**
     * Builds the expression needed to verify the authenticity of the xml contents based on the
     * digital signature.
     */
    private String buildSignedPayload()
    {
      StringBuilder sTmp = new StringBuilder(1024);
      // salt
      sTmp.append("agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###");
      // The fixed prefix and the tag layout below are part of the signed text, so they must stay
      // byte-for-byte unchanged or every issued signature stops matching.
      appendNode(root, sTmp);
      return sTmp.toString();
    }

    /**
     * Appends a license node to the given string builder.
     */
    private void appendNode(final LicenseNode node, final StringBuilder sb)
    {
      // The signature entry is left out entirely, tags included, because it cannot cover itself.
      // Every other node, the root too, is written as <name>value</name> with no escaping and no
      // whitespace.
      if (StringExtensions.equals(node.getName(), LicenseTexts.KEY_SIGNATURE)) {
        // signature node does not reveal its content for signature computation
        return;
      }
      sb.append('<').append(node.getName()).append('>');
      if (node instanceof LicenseEntry) {
        sb.append(((LicenseEntry) node).getValue());
      } else {
        // The cast relies on LicenseEntry and LicenseGroup being the only node kinds.
        final LicenseGroup group = (LicenseGroup) node;
        for (final LicenseNode child : group.children) {
          appendNode(child, sb);
        }
      }
      sb.append("</").append(node.getName()).append('>');
    }

    /**
     * Loads the license XML file into a document object.
     */
    static LicenseDocument load()
    {
      Document document = parseLicenseXml();
      LicenseDocument result = null;
      if (document != null) {
        // Only the first root element with the expected local name is used. Its element children
        // become flat entries, so a nested element turns into a single entry holding its
        // concatenated text.
        for (Element e : childElements(document)) {
          String elementName = e.getLocalName();
          if (StringExtensions.equals(elementName, LicenseTexts.ROOT_ELEMENT)) {
            final LicenseGroup root = new LicenseGroup(LicenseTexts.ROOT_ELEMENT);
            for (Element entry : childElements(e)) {
              final String name = entry.getLocalName();
              final String value = entry.getTextContent();
              root.children.add(new LicenseEntry(name, value));
            }
            return new LicenseDocument(root);
          }
        }
      }
      // null when nothing was parsed or no matching root exists; initialize reports that as no
      // license.
      return result;
    }

    /**
     * Parses the license XML file to a document.
     */
    private static Document parseLicenseXml()
    {
      InputStream inputStream = null;
      // Sources are tried in order: the license string, then the configured path, then the two
      // default resources. The first stream found is used even if it later fails to parse; no
      // other source is tried then.
      String licenseString = LicenseConfig.INSTANCE.getLicenseString();
      if (!StringExtensions.isNullOrEmpty(licenseString)) {
        try {
          inputStream = new ByteArrayInputStream(licenseString.getBytes(ENCODING));
        } catch (UnsupportedEncodingException e) {
          // ignore
        }
      }
      ClassLoader classLoader = LicenseConfig.INSTANCE.getLicenseClassLoader();
      // Without a class loader, only the license string is consulted.
      if (inputStream == null && classLoader != null) {
        final String path = LicenseConfig.INSTANCE.getLicensePath();
        if (path != null) {
          inputStream = classLoader.getResourceAsStream(path);
        }
        if (inputStream == null) {
          inputStream = classLoader.getResourceAsStream(LicenseTexts.LICENSE_RESOURCE);
        }
        if (inputStream == null) {
          inputStream = classLoader.getResourceAsStream(LicenseTexts.ALTERNATIVE_LICENSE_RESOURCE);
        }
      }
      if (inputStream == null) {
        return null;
      }
      try {
        return XmlUtils.parse(inputStream);
      } catch (Exception e) {
        return null;
      }
    }

    static class LicenseGroup extends LicenseNode
    {
      ArrayList<LicenseNode> children = new ArrayList<LicenseNode>();

      LicenseGroup(String theName)
      {
        super(theName);
      }
    }

    static class LicenseEntry extends LicenseNode
    {
      private String value;

      LicenseEntry(String theName, String theValue)
      {
        super(theName);
        setValue(theValue);
      }

      final String getValue()
      {
        return value;
      }

      private final void setValue(String value)
      {
        this.value = value;
      }
    }

    abstract static class LicenseNode
    {
      private String name;

      protected LicenseNode(String theName)
      {
        setName(theName);
      }

      final String getName()
      {
        return name;
      }

      private final void setName(String theName)
      {
        this.name = theName;
      }
    }
  }

  /**
   * Provides access to the license status of the product.
   */
  @Deprecated
  @Internal
  static final class LicenseStatus
  {

    /**
     * Contains the information if the license is valid.
     */
    private final LicenseLevel level;

    /**
     * Contains the messages generated by the license check
     */
    private final String message;

    /**
     * Contains additional text
     */
    private final String text;

    /**
     * Set to RUNTIME once the first status has been created; every later status is invalid.
     */
    private static LicenseLevel lastLevel = LicenseLevel.INVALID;

    /**
     * Signature stored in the license
     */
    private final String signature;

    /**
     * License expiry date.
     */
    private final String expiry;

    /**
     * Returns information about the current license status.
     */
    @Nonnull
    @Deprecated
    @Internal
    final LicenseLevel getValue()
    {
      return level;
    }

    /**
     * Creates a new instance of this status with specific level and message.
     */
    LicenseStatus(@Nonnull LicenseLevel level, String message, String text, String signature, String expiry)
    {
      // lastLevel is read before it is set below, so only the first status constructed keeps the
      // level passed in; any later one is forced to INVALID. Each path through initialize
      // constructs exactly one status.
      this.level = (lastLevel == LicenseLevel.RUNTIME) ? LicenseLevel.INVALID : level;
      this.message = message;
      this.text = text;
      lastLevel = LicenseLevel.RUNTIME;
      this.signature = signature;
      this.expiry = expiry;
    }

    /**
     * The general message about the license checker like an error message if the license is not valid.
     */
    @Deprecated
    @Internal
    final String getMessage()
    {
      return message;
    }

    /**
     * Contains additional text.
     */
    @Deprecated
    @Internal
    final String getText()
    {
      return text;
    }

    /**
     * Signature stored in the license.
     */
    final String getSignature()
    {
      return signature;
    }

    /**
     * License expiry date.
     */
    final String getExpiry()
    {
      return expiry;
    }

    @Override
    public String toString()
    {
      if (LicenseLevel.INVALID == level && !StringExtensions.isNullOrEmpty(message)) {
        // Only an invalid status with a message prints it, on a new thread, and every call prints
        // again. The return value is always empty; initialize calls this only for the printing.
        new Thread(() -> System.err.println(message)).start();
      }
      String result = "";
      return result;
    }

  }

  /**
   * Checks if a flag is set to 1 and returns a human-readable description.
   *
   * @return 'true' if everything is valid
   */
  private static boolean checkFlags(LicenseDocument document, ObjectReference<String> messageRef)
  {
    // Checks run in a fixed order that decides the message: a file without the flag reports the
    // flag message before its signature is looked at.
    String flag = document.getFlag();
    try {
      // Flag is not set or does not equal 1
      if (StringExtensions.isNullOrEmpty(flag)
          || NumberExtensions.parseDouble(flag, LocaleHelper.getInvariantLocale()) != 1.0) {
        messageRef.value = LicenseTexts.MSG_FLAG_NOT_SET;
        return false;
      }
    } catch (NumberFormatException e) {
      // A flag that is not a number reports the invalid-signature message.
      messageRef.value = LicenseTexts.MSG_INVALID_SIGNATURE;
      return false;
    }
    if (!document.verifySignature()) {
      messageRef.value = LicenseTexts.MSG_INVALID_SIGNATURE;
      return false;
    }
    // license type must be one of the accepted types
    if (!(StringExtensions.equals(document.getType(), LicenseTexts.LICENSE_TYPE))) {
      if (!(StringExtensions.equals(document.getType(), LicenseTexts.ALTERNATIVE_LICENSE_TYPE))) {
        messageRef.value = LicenseTexts.MSG_WRONG_PRODUCT_TYPE;
        return false;
      }
    }
    if (!StringExtensions.equals(document.getCategory(), LicenseTexts.EXPECTED_CATEGORY)) {
      messageRef.value = LicenseTexts.MSG_WRONG_PRODUCT_TYPE;
      return false;
    }
    messageRef.value = LicenseTexts.MSG_VALID;
    return true;
  }

  /**
   * Checks if a trial license date is expired.
   *
   * @return 'true' if the license is expired.
   */
  private static boolean checkExpiry(LicenseDocument document, ObjectReference<String> messageRef)
  {
    // Plural by default; only exactly one day left switches to the singular.
    String dateString = LicenseTexts.DAYS_WORD;
    String expiryDate = document.getExpiryDate();
    // no expiry date: not expired
    if (null == expiryDate) {
      messageRef.value = LicenseTexts.MSG_VALID;
      return false;
    }
    try {
      // The date parses to midnight at the start of that day in the default time zone, so the
      // license counts as expired from the first moment of that day. With 12 hours left, daysUntil
      // returns 1.
      int daysLeft = daysUntil(expiryDate);
      if (daysLeft > 0) {
        if (daysLeft == 1) {
          dateString = LicenseTexts.DAY_WORD;
        }
        messageRef.value = StringExtensions.format(LicenseTexts.MSG_DAYS_LEFT_FORMAT, daysLeft, dateString);
        return false;
      }
      messageRef.value = LicenseTexts.MSG_EXPIRED;
      return true;
    } catch (ParseException e) {
      messageRef.value = LicenseTexts.MSG_CORRUPT;
      return false;
    }
  }

  /**
   * Returns the days until the given date string.
   */
  private static int daysUntil(String dateString) throws ParseException
  {
    // DATE_FORMAT is a shared SimpleDateFormat, which is not thread-safe; every caller here runs
    // from the static initializer.
    long currentTime = System.currentTimeMillis();
    Date expiryDate = DATE_FORMAT.parse(dateString);
    long daysLeftMillis = expiryDate.getTime() - currentTime;
    // Past or present times truncate toward zero: 1.5 days overdue gives -1, and under a day
    // overdue gives 0. Both count as expired.
    if (daysLeftMillis <= 0) {
      return (int) (daysLeftMillis / MILLIS_PER_DAY);
    }
    // Future times round up: 36 hours left gives 2.
    long daysLeft = daysLeftMillis / MILLIS_PER_DAY;
    if (daysLeftMillis % MILLIS_PER_DAY != 0) {
      daysLeft += 1;
    }
    return (int) daysLeft;
  }

  /**
   * Validates the version and customer license attributes.
   *
   * @return 'true' if everything is valid
   */
  private static boolean checkVersion(LicenseDocument document, ObjectReference<String> messageRef)
  {
    final String licVersion = document.getVersion();
    final String customer = document.getCustomer();
    if (StringExtensions.isNullOrEmpty(licVersion)) {
      messageRef.value = LicenseTexts.MSG_CORRUPT;
      return false;
    } else {
      // A non-empty REQUIRED_VERSION requires an exact string match, so "3.6" does not match
      // "3.6.0". Otherwise only major.minor is compared.
      if (!StringExtensions.isNullOrEmpty(LicenseTexts.REQUIRED_VERSION)) {
        // license must match exactly this version
        if (!StringExtensions.equals(LicenseTexts.REQUIRED_VERSION, licVersion)) {
          messageRef.value = LicenseTexts.MSG_WRONG_VERSION;
          return false;
        } else {
          messageRef.value = LicenseTexts.MSG_VALID;
          return true;
        }
      } else {
        final String[] sVers = StringExtensions.split(licVersion, '.');
        if (sVers.length < 2) {
          messageRef.value = LicenseTexts.MSG_CORRUPT;
          return false;
        }
        try {
          final int major = Integer.parseInt(sVers[0]);
          final int minor = Integer.parseInt(sVers[1]);
          // "3.5.2" becomes 3.5. A two-digit minor such as 10 reads as 3.1 in this comparison.
          final double version =
              NumberExtensions.parseDouble(major + "." + minor, LocaleHelper.getInvariantLocale());
          // check previous version (3.5 and earlier).
          if (version < 3.6) {
            // Older licenses pass only with a customer entry that parses as a date after the
            // cutoff; a missing one is reported as the wrong version.
            if (!StringExtensions.isNullOrEmpty(customer)) {
              if (DATE_FORMAT.parse(customer).after(DATE_FORMAT.parse(LicenseTexts.UPGRADE_CUTOFF_DATE))) {
                messageRef.value = LicenseTexts.MSG_VALID;
                return true;
              } else {
                messageRef.value = LicenseTexts.MSG_OUTDATED_LICENSE;
                return false;
              }
            } else {
              messageRef.value = LicenseTexts.MSG_WRONG_VERSION;
              return false;
            }
          }
          // this version is allowed
          messageRef.value = LicenseTexts.MSG_VALID;
          return true;
        } catch (RuntimeException e) {
          messageRef.value = LicenseTexts.MSG_CORRUPT;
          return false;
        } catch (ParseException e) {
          messageRef.value = LicenseTexts.MSG_CORRUPT;
          return false;
        }
      }
    }
  }

  /**
   * Returns the {@link LicenseLevel} for the current environment.
   */
  @Nonnull
  private static LicenseLevel resolveLevel(LicenseDocument document, ObjectReference<String> messageRef)
  {
    messageRef.value = "";
    LicenseLevel level = LicenseLevel.DEVELOPER;
    String flag = document.getRuntimeFlag();
    // A missing runtime entry means developer. Any value other than "true", ignoring case, also
    // gives developer.
    if (flag != null) {
      level = Boolean.parseBoolean(flag) ? LicenseLevel.RUNTIME : LicenseLevel.DEVELOPER;
    }
    // The edition check can still lower the level to INVALID.
    return checkProduct(document.getEdition(), level, messageRef);
  }

  /**
   * Checks if the correct product is in use for the current license file.
   */
  @Nonnull
  private static LicenseLevel checkProduct(final String lProduct, @Nonnull LicenseLevel level,
      ObjectReference<String> messageRef)
  {
    if (!StringExtensions.equals(lProduct, LicenseTexts.EXPECTED_EDITION)) {
      level = LicenseLevel.INVALID;
      messageRef.value = LicenseTexts.MSG_WRONG_EDITION;
      messageRef.value = LicenseTexts.MSG_WRONG_EDITION_DETAIL;
    }
    return level;
  }

  /**
   * Returns all Elements that are children of the given Node.
   */
  private static Iterable<Element> childElements(Node node)
  {
    ArrayList<Element> list = new ArrayList<Element>();
    // Returns only direct element children, in document order; text, comments and other node types
    // are skipped. A null node gives an empty list.
    if (node != null) {
      Node next = node.getFirstChild();
      while (next != null) {
        if (next.getNodeType() == Node.ELEMENT_NODE) {
          list.add((Element) next);
        }
        next = next.getNextSibling();
      }
    }
    return list;
  }

  /**
   * Initializes the license status. This method is called once at startup, the license status can
   * be queried by calling {@link #getStatus()}.
   */
  private static void initialize()
  {
    // Checks stop at the first failure in this order: flags and signature, expiry, version, level.
    // The failing message becomes both message and text of the status.
    LicenseDocument document = LicenseDocument.load();
    if (document != null) {
      try {
        ObjectReference<String> messageRef = new ObjectReference<String>();
        if (!checkFlags(document, messageRef)) {
          status = new LicenseStatus(LicenseLevel.INVALID, messageRef.value, messageRef.value, document.getSignature(),
              document.getExpiryDate());
          status.toString();
          return;
        }
        if (checkExpiry(document, messageRef)) {
          status = new LicenseStatus(LicenseLevel.INVALID, messageRef.value, messageRef.value, document.getSignature(),
              document.getExpiryDate());
          status.toString();
          return;
        }
        if (!checkVersion(document, messageRef)) {
          status = new LicenseStatus(LicenseLevel.INVALID, messageRef.value, messageRef.value, document.getSignature(),
              document.getExpiryDate());
          status.toString();
          return;
        }
        // The edition is checked last, so a mismatch is reported only for a license that passed
        // everything else.
        LicenseLevel level = resolveLevel(document, messageRef);
        if (level == LicenseLevel.INVALID) {
          status = new LicenseStatus(LicenseLevel.INVALID, messageRef.value, messageRef.value, document.getSignature(),
              document.getExpiryDate());
          status.toString();
          return;
        }
        // Only the valid path gets the expanded template as its text.
        String tmpl = expandTemplate(document);
        status = new LicenseStatus(level, LicenseTexts.MSG_VALID, tmpl, document.getSignature(), document.getExpiryDate());
        status.toString();
      } catch (RuntimeException e) {
        status = new LicenseStatus(LicenseLevel.INVALID, LicenseTexts.MSG_CORRUPT, LicenseTexts.MSG_CORRUPT, document.getSignature(),
            document.getExpiryDate());
        status.toString();
      }
    } else {
      String txt = LicenseTexts.MSG_NO_LICENSE;
      // Without a document there is no signature or expiry to record.
      status = new LicenseStatus(LicenseLevel.INVALID, txt, txt, null, null);
      status.toString();
    }

  }

  /**
   * Replaces the days-left and expiry-date placeholders of the license template with dynamic text.
   */
  private static String expandTemplate(LicenseDocument document)
  {
    String template = document.getTemplate();
    String expiryDate;
    if (template != null) {
      expiryDate = document.getExpiryDate();
      // Placeholders have the form ${key}. replaceAll treats "$" and "\" in the inserted text as
      // special.
      if (template.indexOf("${" + LicenseTexts.DAYS_LEFT_KEY + "}") > 0) {
        String text = LicenseTexts.NO_EXPIRY_DAYS_TEXT;
        if (!StringExtensions.isNullOrEmpty(expiryDate)) {
          // A date that fails to parse, or one that has passed, shows "0".
          text = "0";
          int daysLeft = 0;
          try {
            daysLeft = daysUntil(expiryDate);
          } catch (ParseException e1) {
            // ignore.
          }
          if (daysLeft > 0) {
            text = String.valueOf(daysLeft);
          }
        }
        template = template.replaceAll("\\$\\{" + LicenseTexts.DAYS_LEFT_KEY + "\\}", text);
      }
      if (template.indexOf("${" + LicenseTexts.EXPIRY_DATE_KEY + "}") > 0) {
        if (StringExtensions.isNullOrEmpty(expiryDate)) {
          expiryDate = LicenseTexts.NO_EXPIRY_DATE_TEXT;
        }
        template = template.replaceAll("\\$\\{" + LicenseTexts.EXPIRY_DATE_KEY + "\\}", expiryDate);
      }
    }
    return template;
  }
}
