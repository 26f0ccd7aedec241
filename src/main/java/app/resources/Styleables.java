/*
 * Attribute arrays for styleable lookups, each paired with an index constant giving that
 * attribute's position within its array.
 */
package app.resources;

public final class Styleables {

    public static final int[] DialogFragmentNavigator = {android.R.attr.name};
    /**
     * Index 0 because the name attribute is the only array entry.
     */
    public static final int DialogFragmentNavigator_android_name = 0;

    public static final int[] FragmentNavigator = {android.R.attr.name};
    public static final int FragmentNavigator_android_name = 0;

    public static final int[] NavHostFragment = {2130969035};
    public static final int NavHostFragment_defaultNavHost = 0;
}
