package jpdf;

/**
 * This class contains the constant data for JPDF.
 */
public class JpdfConstant {
    
    /**
     * Constant for version string.
     */
    public static final String  VERSION_NO = "1.6.0";

    /**
     * Constant for copyright notice.
     */
    public static final String  COPYRIGHT_NOTICE = "Copyright \u00a9 2003-2007 Acme Docs Ltd.";

    /**
     * Constant for copyright notice.
     */
    public static final String  COPYRIGHT_RIGHTS_RESERVED = "All rights reserved.";

    /**
     * Constant for web URL.
     */
    public static final String  WEB_SITE_URL = "www.acmedocs.example";
}
