/*
 * Caches three font weights loaded from the app's assets in static fields, so each weight's file
 * is read only the first time its getter runs and is then reused for every later caller and
 * context.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Each face is loaded from assets once through its method, then read from its field.
 */
public class Fonts {
    /**
     * These fields are public but stay null until the matching getter has run once.
     */
    public static Typeface mavenRegular, mavenMedium, mavenBold;

    public static Typeface mavenRegular(Context context) {
        if (mavenRegular == null) mavenRegular = load(context, "regular");
        return mavenRegular;
    }

    public static Typeface mavenMedium(Context context) {
        if (mavenMedium == null) mavenMedium = load(context, "medium");
        return mavenMedium;
    }

    public static Typeface mavenBold(Context context) {
        if (mavenBold == null) mavenBold = load(context, "bold");
        return mavenBold;
    }

    private static Typeface load(Context context, String weight) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/maven_pro_" + weight + ".ttf");
    }
}
