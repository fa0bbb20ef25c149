/*
 * Lazily creates one shared instance of each database helper and hands it out. Each getter uses
 * double-checked locking on the helper's own class object, so the first caller builds the helper
 * and later callers receive that same object.
 */
package one.widebox.wbinventory.db;

public class DaoManager {

    private static ProductHelper productHelper;
    private static ProductEPCHelper productEPCHelper;
    private static ProductEPCLocalHelper productEPCLocalHelper;
    private static AppHelper appHelper;
    private static LocationHelper locationHelper;

    /**
     * Private, so access goes through the static getters.
     */
    private DaoManager() {

    }

    public static ProductEPCHelper getProductEPCHelper() {
        // The outer check skips locking once the helper exists. The inner check, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (productEPCHelper == null) {
            // Each getter locks a different class object, so creating one helper never waits on
            // another.
            synchronized (ProductEPCHelper.class) {
                if (productEPCHelper == null) {
                    productEPCHelper = new ProductEPCHelper();
                }
            }
        }
        return productEPCHelper;
    }

    public static ProductHelper getProductHelper() {
        if (productHelper == null) {
            synchronized (ProductHelper.class) {
                if (productHelper == null) {
                    productHelper = new ProductHelper();
                }
            }
        }
        return productHelper;
    }

    public static AppHelper getAppHelper() {
        if (appHelper == null) {
            synchronized (AppHelper.class) {
                if (appHelper == null) {
                    appHelper = new AppHelper();
                }
            }
        }
        return appHelper;
    }

    public static ProductEPCLocalHelper getProductEPCLocalHelper() {
        if (productEPCLocalHelper == null) {
            synchronized (ProductEPCLocalHelper.class) {
                if (productEPCLocalHelper == null) {
                    productEPCLocalHelper = new ProductEPCLocalHelper();
                }
            }
        }
        return productEPCLocalHelper;
    }

    public static LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            synchronized (LocationHelper.class) {
                if (locationHelper == null) {
                    locationHelper = new LocationHelper();
                }
            }
        }
        return locationHelper;
    }

}
