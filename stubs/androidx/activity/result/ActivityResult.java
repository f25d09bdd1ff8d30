// Stand-in for androidx.activity.result.ActivityResult (AndroidX is not served here): the result code and data Intent an activity returned.
package androidx.activity.result;

import android.content.Intent;

/**
 * Not Parcelable, unlike the AndroidX class.
 */
public final class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }
}
