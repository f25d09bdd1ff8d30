/*
 * Picks the Random source: an SdkRandom when the Android SDK level is unknown or at least 34,
 * otherwise whatever the parent RandomProvider returns. The level is read by reflection once, in
 * the nested holder's static initializer, when SDK_INT is first touched.
 */
package compat;

import kotlin.random.Random;

public class RandomCompat extends platform.RandomProvider {
    // true when the SDK level is unknown or at least minSdk
    private final boolean sdkIsNullOrAtLeast(int minSdk) {
        Integer realSdkVersion = SdkVersion.SDK_INT;
        return realSdkVersion == null || realSdkVersion.intValue() >= minSdk;
    }

    @Override
    public Random random() {
        return this.sdkIsNullOrAtLeast(34) ? new sdkrandom.SdkRandom() : super.random();
    }
    private static final class SdkVersion {
        public final static SdkVersion INSTANCE = new SdkVersion();
        public final static Integer SDK_INT;

        static {
            Integer sdkInt;
            try {
                Class versionClass = Class.forName("android.os.Build$VERSION");
                Object sdkIntField = versionClass.getField("SDK_INT").get(null);
                sdkInt = sdkIntField instanceof Integer ? (Integer) sdkIntField : null;
            }
            catch (Throwable ignore) {
                sdkInt = null;
            }
            // Zero, negative, non-Integer or unreadable values all end up null, which random()
            // treats as new enough.
            SDK_INT = sdkInt != null && sdkInt > 0 ? sdkInt : null;
        }

    }
}
