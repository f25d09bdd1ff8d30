// Stand-in for androidx.fragment.app.ListFragment (AndroidX is not served here): a fragment whose view is a framework ListView; item clicks go to onListItemClick.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListAdapter mAdapter;
    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ListView is the whole view. androidx wraps the list in a frame with a progress
        // indicator and an empty-text view.
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null)
            mList.setAdapter(adapter);
    }

    public ListView getListView() {
        ensureList();
        return mList;
    }

    private void ensureList() {
        if (mList != null)
            return;
        View root = getView();
        if (root == null)
            throw new IllegalStateException("Content view not yet created");
        mList = root instanceof ListView ? (ListView) root : root.findViewById(android.R.id.list);
        if (mList == null)
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        mList.setOnItemClickListener((parent, v, position, id) -> onListItemClick(mList, v, position, id));
        if (mAdapter != null)
            mList.setAdapter(mAdapter);
    }

    @Override
    void performDestroyView() {
        mList = null;
        super.performDestroyView();
    }
}
