/*
 * Loads a license description when the class is first initialized, runs ordered checks on it, and
 * stores the outcome in the static result field that getLicenseInfo returns. The static
 * initializer calls initialize, which gets a LicenseSource from load: loadDocument finds and
 * parses an XML document, and load flattens the root element's child elements into name/text
 * leaves. initialize then runs checkVersion, checkDaysRemaining, checkRelease and getType in that
 * order, passing one shared w<String> whose ą field carries the latest status text. The first
 * failing step produces an INVALID LicenseInfo and ends the method. On success, expandTemplate
 * supplies the detail text. Each stored result has toString called, which may print its message to
 * standard error.
 */
package com.syvoto.yfiles.view;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Deprecated
@com.syvoto.yfiles.utils.Internal
final class LicenseChecker {

  /**
   * Shared month/day/year parser used by daysUntil for expiry strings and by checkRelease for
   * release and cutoff dates.
   */
  private static final java.text.SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("MM/dd/yyyy");
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
   */
  private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
  /**
   * Every branch of initialize assigns this field before returning, so it is set once the class
   * has been initialized.
   */
  private static LicenseInfo result;
  private static final String UTF_8 = "UTF-8";

  /**
   * Returns information about the currently used license.
   * @return Information about the currently used license.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  static final LicenseInfo getLicenseInfo() {return result;}


  static
  {
    // Runs the whole check once, when the class is initialized.
    initialize();
  }

  /**
   * Returns the license's template text with the days and date placeholders filled in, or null
   * when the license has no template; the result becomes the detail of a successful LicenseInfo.
   */
  private static String expandTemplate( LicenseSource license) {
    String result = license.getTemplate();
    if (result != null) {
      String expiry = license.getExpiry();

      // A days placeholder becomes DAYS_DEFAULT, or the count from daysUntil when the KA.Ă test on
      // the expiry fails; an unparsable, past or same-day expiry yields "0" rather than a negative
      // number.
      if (result.indexOf("${" + LicenseStrings.DAYS_KEY + "}") >= 0) {
        String s = LicenseStrings.DAYS_DEFAULT;
        if (!com.syvoto.yfiles.utils.KA.Ă(expiry)) {
          int days = 0;
          s = "0";
          try {
            days = daysUntil(expiry);
          } catch (java.text.ParseException ignored) {
          }
          if (days > 0) {
            s = String.valueOf(days);
          }
        }
        // The placeholder is regex-escaped because replaceAll treats its first argument as a
        // pattern.
        result = result.replaceAll("\\$\\{" + LicenseStrings.DAYS_KEY + "\\}", s);
      }

      if (result.indexOf("${" + LicenseStrings.DATE_KEY + "}") >= 0) {
        String s = expiry;
        // The date placeholder falls back to NO_DATE when the KA.Ă test on the expiry holds.
        if (com.syvoto.yfiles.utils.KA.Ă(s)) {
          s = LicenseStrings.NO_DATE;
        }
        result = result.replaceAll("\\$\\{" + LicenseStrings.DATE_KEY + "\\}", s);
      }
    }
    return result;
  }

  /**
   * Applies four gates in order (version, signature, edition, type). The first gate that fails
   * writes its status into message.ą and returns false; STATUS_OK and true are set only when all
   * four pass.
   */
  private static boolean checkVersion( LicenseSource license, com.syvoto.yfiles.utils.w<String> message) {
    try {
      String sVersion = license.getVersion();
      if (com.syvoto.yfiles.utils.KA.Ă(sVersion) || com.syvoto.yfiles.utils.V.ā(sVersion, com.syvoto.yfiles.utils.JA.ā()) != (double) 1.0) {
        
          message.ą = LicenseStrings.STATUS_VERSION_MISMATCH;
        return false;
      }
    } catch (NumberFormatException ignored) {
      message.ą = LicenseStrings.STATUS_MISSING;
      return false;
    }

    // The signature is verified only after the version gate has passed.
    if (!license.verifySignature()) {
      
        message.ą = LicenseStrings.STATUS_MISSING;
      return false;
    }

    // The edition is accepted when it matches either of the two allowed edition strings.
    if (!com.syvoto.yfiles.utils.KA.ā(license.getEdition(), LicenseStrings.EDITION_A) &&
            !com.syvoto.yfiles.utils.KA.ā(license.getEdition(), LicenseStrings.EDITION_B)) {
      
        message.ą = LicenseStrings.STATUS_EDITION_MISMATCH;
      return false;
    }

    if (!com.syvoto.yfiles.utils.KA.ā(license.getType(), LicenseStrings.EXPECTED_TYPE)) {
      
        // A type mismatch reuses the edition-mismatch status.
        message.ą = LicenseStrings.STATUS_EDITION_MISMATCH;
      return false;
    }

    message.ą = LicenseStrings.STATUS_OK;
    return true;
  }

  /**
   * Returns true only when the license has expired, which initialize treats as failure. A null
   * expiry means no limit, so the method returns false with STATUS_OK.
   */
  private static boolean checkDaysRemaining(LicenseSource license, com.syvoto.yfiles.utils.w<String> message) {
    String m = LicenseStrings.STATUS_UNKNOWN;
    String exp = license.getExpiry();

    if (null == exp) {
      message.ą = LicenseStrings.STATUS_OK;
      return false;
    }

    try{
      int days = daysUntil(exp);
      // A zero or negative day count means the expiry has been reached.
      if(days <= 0) {
        message.ą = LicenseStrings.STATUS_OK_LIMIT;
        return true;
      }

      // The second format argument is ONE_DAY for exactly one remaining day and STATUS_UNKNOWN
      // otherwise.
      if (days == 1) {m = LicenseStrings.ONE_DAY;}
      message.ą = com.syvoto.yfiles.utils.KA.ā(LicenseStrings.DAYS_MESSAGE_FORMAT, new Object[]{Integer.valueOf(days), m});
      return false;
    } catch (java.text.ParseException ignored) {
      // An unparsable expiry sets STATUS_ERROR but returns false, so initialize goes on to the
      // next check.
      message.ą = LicenseStrings.STATUS_ERROR;
      return false;
    }
  }

  /**
   * Counts whole days from now to the start of the parsed date.
   */
  private static int daysUntil(String dateStr) throws java.text.ParseException {
    java.util.Date doomsday = DATE_FORMAT.parse(dateStr);
    long remainingMS = doomsday.getTime() - System.currentTimeMillis();
    if(remainingMS > 0) {
      // A positive remainder rounds up: with 36 hours left, 1 full day plus a partial day gives 2.
      return (int) (remainingMS / MILLIS_PER_DAY + (remainingMS % MILLIS_PER_DAY == 0 ? 0 : 1));
    }
    else {
      // A past date truncates toward zero: 36 hours ago gives -1, and 12 hours ago gives 0.
      return  (int) (remainingMS / MILLIS_PER_DAY);
    }
  }

  /**
   * Checks the product id against PRODUCT_NAME or, failing that, against a version-and-release
   * rule. Every exit writes a status into message.ą.
   */
  private static boolean checkRelease( LicenseSource license, com.syvoto.yfiles.utils.w<String> message) {
    String productId = license.getProduct();
    String releaseDate = license.getRelease();

    try{
      if(com.syvoto.yfiles.utils.KA.Ă(productId)) {
        message.ą = LicenseStrings.STATUS_ERROR;
        return false;
      }

      // When PRODUCT_NAME fails the KA.Ă test, the id must match it, and the method returns at one
      // of these two branches. The numeric rule below is reached only when that test on
      // PRODUCT_NAME holds.
      if (!com.syvoto.yfiles.utils.KA.Ă(LicenseStrings.PRODUCT_NAME)
              && !com.syvoto.yfiles.utils.KA.ā(LicenseStrings.PRODUCT_NAME, productId)) {
        
          message.ą = LicenseStrings.STATUS_NOT_SUPPORTED;
        return false;
      }
      else if (!com.syvoto.yfiles.utils.KA.Ă(LicenseStrings.PRODUCT_NAME)) {
        message.ą = LicenseStrings.STATUS_OK;
        return true;
      }

      // The id is split on '.' and must have at least two parts. A non-numeric part makes parseInt
      // throw a NumberFormatException, which the RuntimeException handler turns into STATUS_ERROR.
      java.lang.String[] versions = com.syvoto.yfiles.utils.KA.ā(productId, '.');
      if(versions.length < 2) {
        message.ą = LicenseStrings.STATUS_ERROR;
        return false;
      }

      int major = Integer.parseInt(versions[0]);
      int minor = Integer.parseInt(versions[1]);
      // Rebuilds the value from the two integers only, so "3.5.2" is passed on as "3.5".
      double version = com.syvoto.yfiles.utils.V.ā(major + "." + minor, com.syvoto.yfiles.utils.JA.ā());
      // Below 3.6 a release date is required. It must fall strictly after CUTOFF_DATE, so a
      // release on the cutoff itself gets STATUS_EXPIRED.
      if(version < 3.6) {
        if(com.syvoto.yfiles.utils.KA.Ă(releaseDate)) {
          message.ą = LicenseStrings.STATUS_NOT_SUPPORTED;
          return false;
        }
        if(DATE_FORMAT.parse(releaseDate).after(DATE_FORMAT.parse(LicenseStrings.CUTOFF_DATE))) {
          message.ą = LicenseStrings.STATUS_OK;
          return true;
        }
        message.ą = LicenseStrings.STATUS_EXPIRED;
        return false;
      }
      message.ą = LicenseStrings.STATUS_OK;
      return true;
    }
    catch (RuntimeException ignored) {
      message.ą = LicenseStrings.STATUS_ERROR;
      return false;
    }
    catch (java.text.ParseException ignored) {
      message.ą = LicenseStrings.STATUS_ERROR;
      return false;
    }
  }

  @javax.annotation.Nonnull
  private static LicenseType getType( LicenseSource license, com.syvoto.yfiles.utils.w<String> message) {
    // The message is cleared first, so a type that is not INVALID leaves message.ą empty.
    message.ą = "";
    LicenseType result = LicenseType.DEVELOPER;

    String developerMode = license.getDeveloper();
    // Boolean.parseBoolean accepts "true" in any letter case; every other value keeps the
    // DEVELOPER default.
    if(developerMode != null && Boolean.parseBoolean(developerMode))
    {
      result = LicenseType.RUNTIME;
    }

    // The host check runs last and can override either type with INVALID.
    result = checkHost(license.getHost(), result, message);
    return result;
  }

  @javax.annotation.Nonnull
  private static LicenseType checkHost(String host, @javax.annotation.Nonnull LicenseType result, com.syvoto.yfiles.utils.w<String> message) {
    // A host that matches LOCAL_HOST under KA.ā turns the result INVALID with STATUS_INVALID_HOST;
    // otherwise the type passes through unchanged.
    if(com.syvoto.yfiles.utils.KA.ā(host, LicenseStrings.LOCAL_HOST)) {
      result = LicenseType.INVALID;
      message.ą = LicenseStrings.STATUS_INVALID_HOST;
    }
    return result;
  }

  /**
   * Collects only the direct element children, in document order. A null parent gives an empty
   * list, so load works unchanged when no document was found.
   */
  private static Iterable<Element> children(Node parent) {
    java.util.ArrayList<Element> result = new java.util.ArrayList<Element>();
    if(parent == null) {return result;}

    Node obj = parent.getFirstChild();
    while (obj != null) {
      // only get the element nodes
      if(obj.getNodeType() == Node.ELEMENT_NODE) {
        result.add((Element)obj);
      }
      obj = obj.getNextSibling();
    }
    return result;
  }

  private static void initialize() {
    LicenseSource license = LicenseSource.load();

    if (license != null) {
      try {
        com.syvoto.yfiles.utils.w<String> message = new com.syvoto.yfiles.utils.w<String>();
        // Each else-if runs only if the checks before it passed, so the message from the first
        // failure is the one stored.
        if (!checkVersion( license, message))
        {
          // On these failures the same status text serves as both message and detail.
          result = new LicenseInfo(LicenseType.INVALID, message.ą, message.ą, license.getHash(), license.getExpiry());
          result.toString();
          return;
        }
        else if (checkDaysRemaining( license, message))
        {
          result = new LicenseInfo(LicenseType.INVALID, message.ą, message.ą, license.getHash(), license.getExpiry());
          result.toString();
          return;
        }
        else if (!checkRelease( license, message))
        {
          result = new LicenseInfo(LicenseType.INVALID, message.ą, message.ą, license.getHash(), license.getExpiry());
          result.toString();
          return;
        }
        else
        {
          LicenseType type = getType(license, message);
          if(type == LicenseType.INVALID)
          {
          result = new LicenseInfo(LicenseType.INVALID, message.ą, message.ą, license.getHash(), license.getExpiry());
          result.toString();
          return;
          }
          else{
            // The detail is the expanded template, which may be null when the license has no
            // template.
            String detailedMessage = expandTemplate( license);
          result = new LicenseInfo(type, LicenseStrings.STATUS_OK, detailedMessage, license.getHash(), license.getExpiry());
          // toString is called for its side effect: an INVALID result with a message prints it to
          // standard error.
          result.toString();
          return;
          }
        }
      } catch (RuntimeException ignored) {
        // Any RuntimeException from a check gives STATUS_ERROR, keeping whatever hash and expiry
        // the source has.
        result = new LicenseInfo(LicenseType.INVALID, LicenseStrings.STATUS_ERROR, LicenseStrings.STATUS_ERROR, license.getHash(), license.getExpiry());
        result.toString();
        return;
      }
    } else {
      //no license found
    result = new LicenseInfo(LicenseType.INVALID, LicenseStrings.UNKNOWN_STATUS, LicenseStrings.UNKNOWN_STATUS, null, null);
      result.toString();
      return;
    }
  }

  /**
   * Wraps the root Group built by load and reads named values from its direct children.
   */
  static final class LicenseSource {
    private final Group root;

    private LicenseSource( Group root) {
      this.root = root;
    }

    /**
     * Linear scan that returns the first child whose name matches under KA.ā; later duplicates are
     * ignored, and null is returned when nothing matches.
     */
    private Item findItem( String name) {
      for(Item item : this.root.children)
      {
        if(com.syvoto.yfiles.utils.KA.ā(item.getName(), name)) {return item;}
      }
      return null;
    }

    /**
     * Yields null both when the name is absent and when the item is a Group.
     */
    final String getValue( String name) {
      Item item = findItem(name);
      return item != null ? textOf(item) : null;
    }

    private String textOf( Item item) {
      return (item instanceof Leaf) ? ((Leaf)item).getValue() : null;

    }

    /**
     * Gathers the non-null texts of the named group's children whose name matches itemTag. If the
     * name is missing or names a leaf, the result is an empty array.
     */
    final String[] getValues( String name, String itemTag) {
      Item obj = findItem(name);
      if (obj == null || !(obj instanceof Group)) {return new String[0];}

      Group group = (Group)obj;
      ArrayList<String> result = new ArrayList<String>();
      for(Item subItem : group.children) {
        if(com.syvoto.yfiles.utils.KA.ā(subItem.getName(), itemTag))
        {
          String val = textOf(subItem);
          if(val != null)
          {
            result.add(val);
          }
        }
        if(CanvasComponent.Ἰ)break;
      }
      return (String[])result.toArray(new String[result.size()]);
    }

    final String getProduct() {
      return getValue(LicenseStrings.KEY_PRODUCT);
    }

    final String getVersion() {
      return getValue(LicenseStrings.KEY_VERSION);
    }

    final String getHost() {
      return getValue(LicenseStrings.KEY_HOST);
    }

    final String getEdition() {
      return getValue(LicenseStrings.KEY_EDITION);
    }

    final String getType() {
      return getValue(LicenseStrings.KEY_TYPE);
    }

    final String getExpiry() {
      return getValue(LicenseStrings.KEY_EXPIRY);
    }
    final String[] getLicenses() {
      return getValues(LicenseStrings.KEY_LICENSE_LIST, LicenseStrings.KEY_LICENSE_ITEM);
    }
    final String getDeveloper() {
      return getValue(LicenseStrings.KEY_DEVELOPER);
    }

    final String getAlt1() {
      return getValue(LicenseStrings.KEY_ALT_1);
    }

    final String getAlt2() {
      return getValue(LicenseStrings.KEY_ALT_2);
    }

    final String getAlt3() {
      return getValue(LicenseStrings.KEY_ALT_3);
    }

    final String getRelease() {
      return getValue(LicenseStrings.KEY_RELEASE);
    }

    final String getAlt4() {
      return getValue(LicenseStrings.KEY_ALT_4);
    }

    final String getTemplate() {
      return getValue(LicenseStrings.KEY_TEMPLATE);
    }

    final String getAlt5() {
      return getValue(LicenseStrings.KEY_ALT_5);
    }

    final String getHash() {
      String val = getValue(LicenseStrings.KEY_HASH);
      // Lower-cased before being stored in LicenseInfo and parsed by verifySignature.
      return val != null ? val.toLowerCase() : val;
    }

    /**
     * Builds an integer from the hash one character at a time (value = value * 16 + V.ā of the
     * character), raises it to the exponent modulo the constant, and compares the result with the
     * SHA-1 digest of signatureSource.
     */
    final boolean verifySignature() {
      String givenSignature = getHash();
      if(givenSignature == null) {return false;}

      // compute actual
      String signatureSource = signatureSource();

      java.math.BigInteger delta = java.math.BigInteger.ZERO;
      java.math.BigInteger base = new java.math.BigInteger("16");
      for (char c : givenSignature.toCharArray()) {
        String sc = Character.toString(c);
        delta = delta.multiply(base).add(java.math.BigInteger.valueOf(com.syvoto.yfiles.utils.V.ā(sc, com.syvoto.yfiles.utils.H.HEX_NUMBER)));
      }
      java.math.BigInteger m = new java.math.BigInteger("103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309");
      java.math.BigInteger e = new java.math.BigInteger("65537");
      delta = delta.modPow(e, m);
      try {
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
        md.update(signatureSource.getBytes(UTF_8));
        byte[] digestBytes = md.digest();
        java.math.BigInteger factor = new java.math.BigInteger("256");
        java.math.BigInteger digest = java.math.BigInteger.ZERO;
        for (byte digestByte : digestBytes) {
          // Reads the digest as an unsigned big-endian number; & 255 maps a signed byte of -1 to
          // 255, so the bytes 0x01, 0xFF give 1 * 256 + 255 = 511.
          digest = digest.multiply(factor).add(java.math.BigInteger.valueOf(digestByte & 255));
        }
        return digest.equals(delta);
      } catch (java.security.NoSuchAlgorithmException ignored) {/*ignored*/ } catch (java.io.UnsupportedEncodingException ignored) {/*ignored*/}
      return false;
    }

    private String signatureSource() {

      // The signed text is a fixed prefix followed by the serialized root.
      StringBuilder propString = new StringBuilder(1024);
      propString.append("agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###");
      appendItem(this.root, propString);
      return propString.toString();
    }

    private void appendItem( Item item, StringBuilder buffer) {

      // The hash item is skipped because it holds the signature itself and cannot be part of the
      // text it signs.
      if(com.syvoto.yfiles.utils.KA.ā(item.getName(), LicenseStrings.KEY_HASH)) {return;}

      // Each item is written as <name>content</name>, recursing into groups. A root R with a leaf
      // a = "1" becomes <R><a>1</a></R>. A null leaf value is appended by StringBuilder as "null".
      buffer.append('<').append(item.getName()).append('>');
      if (item instanceof Leaf) {
        buffer.append(((Leaf)item).getValue());
      }
      else {
        for (Item sub : ((Group) item).children) {
          appendItem(sub, buffer);
        }
      }
      buffer.append("</").append(item.getName()).append('>');
    }

      /**
       * Uses the first top-level element whose local name matches ROOT_ELEMENT. Each of its direct
       * element children becomes a Leaf holding that child's full text content, so any nesting is
       * flattened to text.
       */
      static final LicenseSource load() {
        for(Element node : children(loadDocument())){
          if(com.syvoto.yfiles.utils.KA.ā(node.getLocalName(), LicenseStrings.ROOT_ELEMENT))
          {
            Group result = new Group(LicenseStrings.ROOT_ELEMENT);
            for(Element item : children(node)) {
              result.children.add(new Leaf(item.getLocalName(),item.getTextContent()));
            }
            return new LicenseSource(result);
          }
        }
        return null;
        }


    /**
     * Tries sources in order: the string from OA.ă.ă() encoded as UTF-8, then class-loader
     * resources named by OA.ă.Ă(), then RESOURCE_PATH, then FALLBACK_RESOURCE_PATH.
     */
    private static Document loadDocument() {
      InputStream inStr = null;

      try {
        String fn = com.syvoto.yfiles.utils.OA.ă.ă();
        if(!com.syvoto.yfiles.utils.KA.Ă(fn))
        {
          inStr = new java.io.ByteArrayInputStream(fn.getBytes(UTF_8));
        }
      } catch (java.io.UnsupportedEncodingException ignored) {}

      ClassLoader classLoader = com.syvoto.yfiles.utils.OA.ă.ā();
      if(inStr == null && classLoader != null)
      {
        String name = com.syvoto.yfiles.utils.OA.ă.Ă();
        if(name != null) {inStr = classLoader.getResourceAsStream(name);}
        if(inStr == null) {inStr = classLoader.getResourceAsStream(LicenseStrings.RESOURCE_PATH);}
        if(inStr == null) {inStr = classLoader.getResourceAsStream(LicenseStrings.FALLBACK_RESOURCE_PATH);}
      }
      if(null == inStr) {return null;}

      Document doc;
      try {

        // Any parse exception yields null, which load then reports as no license.
        doc = com.syvoto.yfiles.utils.I.ā(inStr);
      } catch (Exception ignore){
        doc = null;
      }
      return doc;
    }
    static class Group extends Item {
      ArrayList<Item> children = new ArrayList<Item>();

      Group(String name) {
        super(name);
      }
    }
    static class Leaf extends Item {
      private String value;

      Leaf(String name, String value) {
        super(name);
        setValue(value);
      }

      final String getValue() {
        return value;
      }
      private final void setValue(String value){
        this.value = value;
      }
    }

    abstract static class Item {
      private String name;


      protected Item(String name) {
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

  /**
   * Each constant carries an int code: 2, -41 or 41.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  enum LicenseType {
    //invalid license
    INVALID(2),

    //license valid, but developer mode
    DEVELOPER(-41),

    //valid license
    RUNTIME(41);

    private final int value;

    LicenseType(int value) {
      this.value = value;
    }

    int getValue() {
      return value;
    }

    /**
     * Linear lookup by code; a code outside the three throws IllegalArgumentException.
     */
    final static LicenseType fromValue(int value) {
      for (LicenseType enm : values()) {
        if (value == enm.value) {
          return enm;
        }
        if (CanvasComponent.Ἰ) break;
      }
      throw new IllegalArgumentException("Enum has no value " + value);
    }
  }

  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  final static class LicenseInfo {
    private final LicenseType type;
    private final String message;
    private final String detail;

    private final String hash;
    private final String expiry;

    /**
     * Shared by all instances. It starts as INVALID and every constructor sets it to RUNTIME, so
     * only the first LicenseInfo built keeps the type it was given, and each later one becomes
     * INVALID.
     */
    private static LicenseType lastType = LicenseType.INVALID;

    LicenseInfo(@javax.annotation.Nonnull LicenseType type, String message, String detail, String hash, String expiry) {
      // map to invalid if there is more than one active license instance
      this.type = (lastType != LicenseType.RUNTIME) ? type : LicenseType.INVALID;
      this.message = message;
      this.detail = detail;

      lastType = LicenseType.RUNTIME;

      this.hash = hash;
      this.expiry = expiry;
    }

    @Deprecated
    @javax.annotation.Nonnull
    @com.syvoto.yfiles.utils.Internal final LicenseType getType() {
      return type;
    }

    @Deprecated
    @com.syvoto.yfiles.utils.Internal final String getMessage() {
      return message;
    }

    @Deprecated
    @com.syvoto.yfiles.utils.Internal final String getDetail() {
      return detail;
    }

    final String getHash() {
      return hash;
    }

    final String getExpiry() {
      return expiry;
    }

    /**
     * Always returns an empty string. It starts a thread that prints the message to standard error
     * only when the type is INVALID and the KA.Ă test on the message fails.
     */
    @Override
    public String toString() {
      // do not print anything in development mode or during regular production mode
      if (LicenseType.INVALID == type && !com.syvoto.yfiles.utils.KA.Ă(message)) {
        new Thread(()->System.err.println(message)).start();
      }
      return "";
    }
  }

}
