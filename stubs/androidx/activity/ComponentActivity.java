// Stand-in for androidx.activity.ComponentActivity (AndroidX is not served here): adds the back-press dispatcher and the activity-result API on top of Activity.startActivityForResult/onActivityResult.
package androidx.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.function.BiConsumer;

public class ComponentActivity extends androidx.core.app.ComponentActivity {
    // Launchers get request codes 0x10000, 0x10001, ... in registration order, so they stay the same
    // when the activity is created again.
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final OnBackPressedDispatcher mOnBackPressedDispatcher =
            new OnBackPressedDispatcher(() -> ComponentActivity.super.onBackPressed());
    private final HashMap<Integer, BiConsumer<Integer, Intent>> mResultHandlers = new HashMap<>();
    private int mNextRequestCode = FIRST_REQUEST_CODE;

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return mOnBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        mOnBackPressedDispatcher.onBackPressed();
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        final int requestCode = mNextRequestCode++;
        mResultHandlers.put(requestCode,
                (resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                if (!mResultHandlers.containsKey(requestCode))
                    throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher");
                // Starts the Intent at once, whereas AndroidX first asks the contract for a
                // synchronous result, which these contracts lack.
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }

            @Override
            public void unregister() {
                mResultHandlers.remove(requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = mResultHandlers.get(requestCode);
        // Delivers the result immediately, where AndroidX keeps it pending until the registering
        // lifecycle is started.
        if (handler != null)
            handler.accept(resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
