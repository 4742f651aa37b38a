package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobSheets;
import javax.swing.JCheckBox;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

/**
 * <code>PrintOptionsControllerPanel</code> supplying a controller for the
 * {@link javax.print.attribute.standard.JobSheets JobSheets} print attribute.
 * When checked, the attribute is set to {@link JobSheets#STANDARD JobSheets.STANDARD};
 * when unchecked, the attribute is removed from the attribute set.
 *
 * <p>The check-box is disabled until a <code>PrintService</code> is selected;
 * it is then enabled only if the selected <code>PrintService</code> supports
 * the <code>JobSheets</code> attribute category.
 */
public class BannerPagePanel
    extends AbstractPrintOptionsControllerPanel
    implements PrintServiceSelectionObserver {

    /**
     * Starts disabled and becomes enabled only through selectedPrintService.
     */
    private JCheckBox bannerPageCheckBox = null;

    /**
     * The constructor passes "Banner Page" as the value of the
     * <code>theName</code> parameter.
     *
     * @param theBorderLayoutConstraint the {@link java.awt.BorderLayout
     *                                  BorderLayout} constraint for this panel's contents; possible
     *                                  values are {@link BorderLayout#CENTER BorderLayout.CENTER},
     *                                  {@link BorderLayout#NORTH BorderLayout.NORTH},
     *                                  {@link BorderLayout#EAST BorderLayout.EAST},
     *                                  {@link BorderLayout#SOUTH BorderLayout.SOUTH}, and
     *                                  {@link BorderLayout#WEST BorderLayout.WEST} (if <code>null</code>
     *                                  is passed, this value defaults to <code>BorderLayout.CENTER</code>.
     *
     */
    public BannerPagePanel(String theBorderLayoutConstraint) {
        // A null locale is passed on; it is not used by the receiving constructor.
        this(null, "Banner Page", theBorderLayoutConstraint);
    } /* Constructor BannerPagePanel(String) */

    /**
     * The constructor passes the localized "bannerPage" string as the value of the
     * <code>theName</code> parameter.
     *
     * @param theLocale the locale; not used by this panel.
     *
     * @param theBorderLayoutConstraint the {@link java.awt.BorderLayout
     *                                  BorderLayout} constraint for this panel's contents; possible
     *                                  values are {@link BorderLayout#CENTER BorderLayout.CENTER},
     *                                  {@link BorderLayout#NORTH BorderLayout.NORTH},
     *                                  {@link BorderLayout#EAST BorderLayout.EAST},
     *                                  {@link BorderLayout#SOUTH BorderLayout.SOUTH}, and
     *                                  {@link BorderLayout#WEST BorderLayout.WEST} (if <code>null</code>
     *                                  is passed, this value defaults to <code>BorderLayout.CENTER</code>.
     *
     */
    public BannerPagePanel(Locale theLocale, String theBorderLayoutConstraint) {
        this(theLocale,
             ResourceAdministrator.getLocalizedString("bannerPage"),
             theBorderLayoutConstraint);
    } /* Constructor BannerPagePanel(Locale, String) */

    /**
     * The constructor.
     *
     * @param theName the name identifying this object in
     *                {@link PrintOptions print options elements}, that is, it is the value
     *                passed in a method call on {@link PrintInfoHolder PrintInfoHolder} or
     *                {@link PrintOptionsController PrintOptionsController} when it identifies
     *                itself as the source of the method call.
     *
     * @param theBorderLayoutConstraint the {@link java.awt.BorderLayout
     *                                  BorderLayout} constraint for this panel's contents; possible
     *                                  values are {@link BorderLayout#CENTER BorderLayout.CENTER},
     *                                  {@link BorderLayout#NORTH BorderLayout.NORTH},
     *                                  {@link BorderLayout#EAST BorderLayout.EAST},
     *                                  {@link BorderLayout#SOUTH BorderLayout.SOUTH}, and
     *                                  {@link BorderLayout#WEST BorderLayout.WEST} (if <code>null</code>
     *                                  is passed, this value defaults to <code>BorderLayout.CENTER</code>.
     *
     */
    public BannerPagePanel(String theName, String theBorderLayoutConstraint) {
        this(null, theName, theBorderLayoutConstraint);
    } /* Constructor BannerPagePanel(String, String) */

    /**
     * The constructor.
     *
     * @param theLocale the locale; not used by this panel.
     *
     * @param theName the name identifying this object in
     *                {@link PrintOptions print options elements}, that is, it is the value
     *                passed in a method call on {@link PrintInfoHolder PrintInfoHolder} or
     *                {@link PrintOptionsController PrintOptionsController} when it identifies
     *                itself as the source of the method call.
     *
     * @param theBorderLayoutConstraint the {@link java.awt.BorderLayout
     *                                  BorderLayout} constraint for this panel's contents; possible
     *                                  values are {@link BorderLayout#CENTER BorderLayout.CENTER},
     *                                  {@link BorderLayout#NORTH BorderLayout.NORTH},
     *                                  {@link BorderLayout#EAST BorderLayout.EAST},
     *                                  {@link BorderLayout#SOUTH BorderLayout.SOUTH}, and
     *                                  {@link BorderLayout#WEST BorderLayout.WEST} (if <code>null</code>
     *                                  is passed, this value defaults to <code>BorderLayout.CENTER</code>.
     *
     */
    public BannerPagePanel(Locale theLocale, String theName, String theBorderLayoutConstraint) {
        // The locale argument is never read; only the name and layout constraint are used.
        super(theName);
        initializeContents(theName, theBorderLayoutConstraint);
    } /* Constructor BannerPagePanel(Locale, String, String) */

    /**
     * Initializes the check-box to denote unchecked or checked depending
     * on whether the corresponding print attribute has value
     * {@link JobSheets#NONE JobSheets.NONE} or
     * anything else.
     *
     * @param theInfoHolder the print info holder object.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        JobSheets theJobSheetsAttribute = null;

        theJobSheetsAttribute = (JobSheets) thePrintRequestAttributeSet.get(JobSheets.class);

        if (theJobSheetsAttribute != null) {
            // Any value other than NONE, not just STANDARD, checks the box; without a JobSheets
            // attribute the box stays as it was.
            getBannerPageCheckBox().setSelected(! theJobSheetsAttribute.equals(JobSheets.NONE));
        }

        // register this object as a selection observer to receive notifications
        //  when the print service selection changes
        theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
    } /* Method initializePrintOptions(PrintInfoHolder) */

    /**
     * Enables/disables the check-box depending upon whether
     * the <code>JobSheets</code> print attribute is supported
     * by the selected <code>PrintService</code>.
     *
     * @param theInfoHolder the print info holder object.
     */
    @Override
    public void selectedPrintService(PrintInfoHolder theInfoHolder) {
        // Assumes a service is selected when notified; a null service would throw here.
        PrintService thePrintService = theInfoHolder.getSelectedPrintService();
        boolean isBannerPageSupported = false;

        isBannerPageSupported = thePrintService.isAttributeCategorySupported(JobSheets.class);

        getBannerPageCheckBox().setEnabled(isBannerPageSupported);
    } /* Method selectedPrintService(PrintInfoHolder) */

    /**
     * Updates the {@link javax.print.attribute.standard.JobSheets JobSheets}
     * print attribute according to the current state of the associated check-box.
     *
     * <p><b>This always returns <code>true</code> for this panel.</b>
     *
     * @param theInfoHolder the print info holder object.
     *
     * @return <code>true</code>.
     */
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = 
            theInfoHolder.getAttributeSet();

        // Unchecking removes the attribute rather than adding NONE, leaving the choice to the
        // service default.
        if (getBannerPageCheckBox().isSelected()) {
            // hard-coded to STANDARD
            thePrintRequestAttributeSet.add(JobSheets.STANDARD);
        } else {
            thePrintRequestAttributeSet.remove(JobSheets.class);
        }

        return true;
    } /* Method updatePrintOptions(PrintInfoHolder) */

    private JCheckBox createBannerPageCheckBox(String theCheckBoxText) {
        bannerPageCheckBox = new JCheckBox(theCheckBoxText);
        // Enabling before a service is known could let the user set an option the eventual service
        // does not support.
        bannerPageCheckBox.setEnabled(false); // disable until selectedPrintService
                                              //  can enable/disable appropriately
        return bannerPageCheckBox;
    } /* Method createBannerPageCheckBox(String) */

    private JCheckBox getBannerPageCheckBox() {
        return bannerPageCheckBox;
    } /* Method getBannerPageCheckBox() */

    private void initializeContents(String theCheckBoxText,
                                    String theBorderLayoutConstraint) {
        // A null constraint is handled by BorderLayout itself, which places the check-box in
        // CENTER.
        setLayout(new BorderLayout());
        add(createBannerPageCheckBox(theCheckBoxText), theBorderLayoutConstraint);
    } /* Method initializeContents(String, String) */

} /* Class BannerPagePanel */
