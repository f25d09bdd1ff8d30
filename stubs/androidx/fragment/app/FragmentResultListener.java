// Stand-in for androidx.fragment.app.FragmentResultListener (AndroidX is not served here): receives a result a fragment set with FragmentManager.setFragmentResult.
package androidx.fragment.app;

import android.os.Bundle;

public interface FragmentResultListener {
    void onFragmentResult(String requestKey, Bundle result);
}
