// Stand-in for androidx.fragment.app.FragmentManager (AndroidX is not served here): a FragmentActivity's fragments, back stack and results; runs transactions on the main looper, builds <fragment> tags, follows the activity's lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity mActivity;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecPending = this::executePendingTransactions;
    private final Map<String, Bundle> mResults = new LinkedHashMap<>();
    private final Map<String, Object[]> mResultListeners = new HashMap<>();
    private final Map<Integer, Bundle> mLayoutStates = new HashMap<>();
    private int mState = Fragment.INITIALIZING;
    private int mNextBackStackIndex;
    private boolean mExecuting, mDestroyed;

    final OnBackPressedCallback mOnBackPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            executePendingTransactions();
            popBackStackImmediate();
        }
    };

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        // Returns false on a nested call here; the library throws IllegalStateException when
        // transactions are already executing.
        if (mExecuting)
            return false;
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty() && !mDestroyed) {
                mPending.remove(0).run();
                didSomething = true;
            }
        } finally {
            mExecuting = false;
            mPending.clear();
            mHandler.removeCallbacks(mExecPending);
        }
        return didSomething;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--)
            if (mAdded.get(i).mFragmentId == id)
                return mAdded.get(i);
        for (Fragment f : mActive)
            if (f.mFragmentId == id)
                return f;
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null)
            return null;
        for (int i = mAdded.size() - 1; i >= 0; i--)
            if (tag.equals(mAdded.get(i).mTag))
                return mAdded.get(i);
        for (Fragment f : mActive)
            if (tag.equals(f.mTag))
                return f;
        return null;
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (mBackStack.isEmpty())
            return false;
        FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
        for (int i = t.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.mOps.get(i);
            if (op.cmd == FragmentTransaction.OP_ADD)
                removeFragment(op.fragment, false);
            else if (!mAdded.contains(op.fragment))
                addFragment(op.fragment);
        }
        mOnBackPressedCallback.setEnabled(!mBackStack.isEmpty());
        return true;
    }

    public void setFragmentResult(String requestKey, Bundle result) {
        mResults.put(requestKey, result);
        deliverResults();
    }

    public void setFragmentResultListener(String requestKey, LifecycleOwner lifecycleOwner,
                                          FragmentResultListener listener) {
        mResultListeners.put(requestKey, new Object[] {lifecycleOwner, listener});
        deliverResults();
    }

    // Results wait until the listener's owner is started, as with the real lifecycle-aware listener.
    private void deliverResults() {
        for (String key : new ArrayList<>(mResults.keySet())) {
            Object[] entry = mResultListeners.get(key);
            if (entry == null || !mResults.containsKey(key))
                continue;
            // A non-fragment owner is judged by this manager's state here, not by its own
            // lifecycle as the library does.
            boolean started = entry[0] instanceof Fragment ? ((Fragment) entry[0]).mState >= Fragment.STARTED
                    : mState >= Fragment.STARTED;
            if (started)
                ((FragmentResultListener) entry[1]).onFragmentResult(key, mResults.remove(key));
        }
    }

    int enqueue(FragmentTransaction t) {
        enqueue(() -> execute(t));
        return t.mAddToBackStack ? mNextBackStackIndex++ : -1;
    }

    private void enqueue(Runnable action) {
        // Nothing here checks for saved state; the library's commit (unlike
        // commitAllowingStateLoss) throws IllegalStateException after onSaveInstanceState or once
        // the manager is destroyed.
        if (mDestroyed)
            return;
        mPending.add(action);
        if (!mExecuting) {
            mHandler.removeCallbacks(mExecPending);
            mHandler.post(mExecPending);
        }
    }

    void execute(FragmentTransaction t) {
        ArrayList<FragmentTransaction.Op> ops = new ArrayList<>();
        for (FragmentTransaction.Op op : t.mOps) {
            if (op.cmd == FragmentTransaction.OP_REPLACE) {
                for (Fragment old : new ArrayList<>(mAdded))
                    if (old.mContainerId == op.fragment.mContainerId && old != op.fragment)
                        ops.add(new FragmentTransaction.Op(FragmentTransaction.OP_REMOVE, old));
                // Becomes an add even when the fragment is already in that container, so
                // addFragment then throws; the library keeps such a fragment in place and drops
                // the add.
                op.cmd = FragmentTransaction.OP_ADD;
            }
            ops.add(op);
        }
        t.mOps = ops;
        for (FragmentTransaction.Op op : ops) {
            if (op.cmd == FragmentTransaction.OP_ADD)
                addFragment(op.fragment);
            else
                removeFragment(op.fragment, t.mAddToBackStack);
        }
        if (t.mAddToBackStack)
            mBackStack.add(t);
        mOnBackPressedCallback.setEnabled(!mBackStack.isEmpty());
    }

    private void addFragment(Fragment f) {
        if (mAdded.contains(f))
            throw new IllegalStateException("Fragment already added: " + f);
        if (f.mFragmentManager != null && f.mFragmentManager != this)
            throw new IllegalStateException("Fragment " + f + " is already attached to a FragmentManager.");
        f.mFragmentManager = this;
        mAdded.add(f);
        if (!mActive.contains(f))
            mActive.add(f);
        moveToState(f, targetState(f));
    }

    // A fragment removed by a back-stack transaction keeps its instance (state CREATED) for the pop.
    private void removeFragment(Fragment f, boolean keep) {
        mAdded.remove(f);
        moveToState(f, keep ? Math.min(mState, Fragment.CREATED) : Fragment.INITIALIZING);
    }

    private int targetState(Fragment f) {
        if (!mAdded.contains(f))
            return Math.min(mState, Fragment.CREATED);
        if (f.mFromLayout && !mDestroyed)
            return Math.max(mState, Fragment.VIEW_CREATED);
        return mState;
    }

    void dispatch(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mActive))
            moveToState(f, targetState(f));
        if (state >= Fragment.STARTED)
            deliverResults();
    }

    void dispatchDestroy() {
        mDestroyed = true;
        mPending.clear();
        mHandler.removeCallbacks(mExecPending);
        dispatch(Fragment.INITIALIZING);
        mResultListeners.clear();
    }

    private void moveToState(Fragment f, int newState) {
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = mActivity;
                    f.onAttach(mActivity);
                    f.onCreate(f.mSavedState);
                    break;
                case Fragment.CREATED:
                    ViewGroup container = f.mContainer;
                    if (!f.mFromLayout && f.mContainerId != 0) {
                        container = mActivity.findViewById(f.mContainerId);
                        if (container == null && f.mSavedState == null) // a restored one may lose its container
                            throw new IllegalArgumentException("No view found for id 0x"
                                    + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                    }
                    f.performCreateView(container);
                    f.mSavedState = null;
                    break;
                case Fragment.VIEW_CREATED:
                    f.performStart();
                    break;
                default:
                    f.onResume();
            }
            f.mState++;
            if (f.mState == Fragment.STARTED)
                deliverResults();
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mFragmentManager = null;
                    mActive.remove(f);
                    mResultListeners.values().removeIf(entry -> entry[0] == f);
            }
            f.mState--;
        }
    }

    // Called by FragmentActivity for a <fragment android:name="..."/> (or class="...") layout tag.
    View onCreateView(View parent, Context context, AttributeSet attrs) {
        String className = attrs.getAttributeValue(null, "class");
        if (className == null)
            className = attrs.getAttributeValue(ANDROID_NS, "name");
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        int containerId = parent != null ? parent.getId() : View.NO_ID;
        if (id == View.NO_ID && tag == null && containerId == View.NO_ID)
            throw new IllegalArgumentException(attrs.getPositionDescription()
                    + ": Must specify unique android:id, android:tag, or have a parent with an id for " + className);
        // A new instance every time, given only the saved bundle for its id; the library first
        // reuses a restored fragment found by id, then tag, then container id.
        Fragment f = instantiate(context.getClassLoader(), className);
        f.mFromLayout = true;
        f.mFragmentId = id != View.NO_ID ? id : containerId;
        f.mContainerId = containerId;
        f.mTag = tag;
        f.mContainer = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        f.mSavedState = mLayoutStates.remove(f.mFragmentId);
        addFragment(f);
        if (f.mView == null)
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        if (id != View.NO_ID)
            f.mView.setId(id);
        if (f.mView.getTag() == null)
            f.mView.setTag(tag);
        return f.mView;
    }

    static Fragment instantiate(ClassLoader loader, String className) {
        try {
            return (Fragment) Class.forName(className, false, loader).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A plain RuntimeException here; the library throws Fragment.InstantiationException, a
            // RuntimeException subclass.
            throw new RuntimeException("Unable to instantiate fragment " + className
                    + ": make sure class name exists, is public, and has an empty constructor that is public", e);
        }
    }

    // Added fragments, then those only the back stack holds, are kept as class, ids, tag, arguments and
    // their onSaveInstanceState bundle; layout fragments keep only their bundle, handed to the instance
    // the layout creates again. Each back-stack transaction is kept as (op, fragment index) pairs.
    Bundle saveState() {
        executePendingTransactions();
        ArrayList<Fragment> saved = new ArrayList<>(mAdded);
        for (FragmentTransaction t : mBackStack)
            for (FragmentTransaction.Op op : t.mOps)
                if (!saved.contains(op.fragment))
                    saved.add(op.fragment);
        ArrayList<Bundle> list = new ArrayList<>();
        for (Fragment f : saved) {
            Bundle state = new Bundle();
            // Only the fragment's own bundle is kept; the library also saves the fragment's view
            // hierarchy state and restores it on the recreated view.
            f.onSaveInstanceState(state);
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putInt("id", f.mFragmentId);
            b.putInt("container", f.mContainerId);
            b.putString("tag", f.mTag);
            b.putBoolean("fromLayout", f.mFromLayout);
            b.putBundle("arguments", f.mArguments);
            b.putBundle("state", state);
            b.putInt("target", saved.indexOf(f.mTarget));
            list.add(b);
        }
        Bundle out = new Bundle();
        out.putParcelableArrayList("fragments", list);
        out.putInt("added", mAdded.size());
        for (int i = 0; i < mBackStack.size(); i++) {
            ArrayList<FragmentTransaction.Op> ops = mBackStack.get(i).mOps;
            int[] pairs = new int[ops.size() * 2];
            for (int j = 0; j < ops.size(); j++) {
                pairs[2 * j] = ops.get(j).cmd;
                pairs[2 * j + 1] = saved.indexOf(ops.get(j).fragment);
            }
            out.putIntArray("backStack" + i, pairs);
        }
        return out;
    }

    void restoreState(Bundle in) {
        ArrayList<Bundle> list = in == null ? null : in.getParcelableArrayList("fragments");
        if (list == null)
            return;
        ArrayList<Fragment> restored = new ArrayList<>();
        for (Bundle b : list) {
            if (b.getBoolean("fromLayout")) {
                mLayoutStates.put(b.getInt("id"), b.getBundle("state"));
                restored.add(null);
                continue;
            }
            Fragment f = instantiate(mActivity.getClassLoader(), b.getString("class"));
            restored.add(f);
            f.mFragmentId = b.getInt("id");
            f.mContainerId = b.getInt("container");
            f.mTag = b.getString("tag");
            f.mArguments = b.getBundle("arguments");
            f.mSavedState = b.getBundle("state");
            if (restored.size() <= in.getInt("added")) {
                addFragment(f);
            } else {
                f.mFragmentManager = this;
                mActive.add(f);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            int target = list.get(i).getInt("target");
            if (restored.get(i) != null && target >= 0)
                restored.get(i).mTarget = restored.get(target);
        }
        for (int i = 0; in.containsKey("backStack" + i); i++) {
            int[] pairs = in.getIntArray("backStack" + i);
            FragmentTransaction t = new FragmentTransaction(this);
            t.mAddToBackStack = true;
            for (int j = 0; j < pairs.length; j += 2)
                t.mOps.add(new FragmentTransaction.Op(pairs[j], restored.get(pairs[j + 1])));
            mBackStack.add(t);
        }
        mOnBackPressedCallback.setEnabled(!mBackStack.isEmpty());
    }
}
