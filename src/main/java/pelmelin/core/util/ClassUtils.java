/*
 * Reports whether the support-library MenuBuilder class can be loaded, looking it up by reflection
 * once and caching the answer.
 */
package pelmelin.core.util;

public class ClassUtils {

    /**
     * Null means the class has not been looked up yet.
     */
    private static Boolean sSupportsMenuBuilder;

    public static boolean supportsMenuBuilder() {
        if (sSupportsMenuBuilder == null) {
            try {
                Class.forName("android.support.v7.internal.view.menu.MenuBuilder");
                sSupportsMenuBuilder = true;
            } catch (NoClassDefFoundError | ClassNotFoundException ncdfe) {
                sSupportsMenuBuilder = false;
            }
        }

        return sSupportsMenuBuilder;
    }

}
