package wellefen.dictionary.backend;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.dictionary.DetailsFragment;

import app.ui.AppUtils;
import app.ui.ColorThemes;
import ui.FastScroller;

import fastscroll.DimenIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import wellefen.dictionary.DictionaryBase;
import wellefen.dictionary.SelectColors;

/**
 * A {@link Fragment} that displays items in a list.
 * Activities containing these need to implement interface FlexListener.
 */
public final class FlexListFragment extends Fragment {
    /**
     * Interface for communication between this fragment and the parent
     * activity. This needs to be implemented by parent activities.
     */
    public interface FlexListener {
        /**
         * Loads items to the list, in order to be displayed.
         */
        void loadItems(ArrayList<String> items);

        /**
         * Callback when an item is removed.
         * This callback is invoked for each checked item when deleting the
         * checked items.
         */
        void onItemRemoved(String item);

        /**
         * Returns whether list items react to long clicks.
         *
         * @param inSplitScreen whether the app is currently in dual-pane mode
         * @return true if the list items are selectable, false otherwise
         */
        boolean canSelectItems(boolean inSplitScreen);

        /**
         * Notify activity that an item has been long clicked or its info icon
         * has been clicked.
         *
         * @param item List entry
         * @return true if the long press consumed the event, false otherwise
         */
        boolean onItemLongClick(String item);

        /**
         * Callback to apply the chosen action to a checked item.
         */
        void onCheckedItemsAction(
                String item,
                ArrayList<Integer> checked,
                ArrayList<Integer> unchecked);

        /**
         * @return layout ID for list items
         */
        int getItemLayoutId(boolean inSplitScreen);

        /**
         * @return color resource for the detail view background
         */
        int getBackgroundColorRes();

        /**
         * @return true if items should include language information, false otherwise
         */
        boolean isShowingLanguage();
    }

    /**
     * Its adapter is always a FlexListAdapter installed by reloadItems. The public accessors below
     * cast to that type, so they need reloadItems to have run first.
     */
    private RecyclerView recyclerView;
    /**
     * Assigned in onAttach by a cast. Every callback in this class goes through it, so it must be set
     * before reloadItems builds an adapter.
     */
    private FlexListener listener;

    /* split screen? */
    private Boolean mTwoPane;

    // contains items to be displayed. Each entry is formatted like:
    // "<lang ISO code>|<key>|<timestamp>" (timestamp optional)
    private final ArrayList<String> items = new ArrayList<>();
    // currently selected (item in detail view)
    private String selectedItem = null;

    // light / dark theme
    private boolean darkTheme;

    // whether we launched the search activity
    private boolean launchedSearch;

    /**
     * Fixed patterns with Locale.US, so the output does not follow the device locale. All three
     * use the default time zone. The dateFormat day string is also what the "is it today" test
     * compares.
     */
    private static final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat timeFormat12 = new SimpleDateFormat("h:mm a", Locale.US);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    // custom RecyclerView adapter
    class FlexListAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        // data to be displayed by this adapter
        private final List<String> items;
        // resource ID for items
        private final int itemLayoutRes;
        // display language name?
        private final boolean showLanguage;
        // react to long clicks on items?
        final boolean showCheckboxes;
        // whether we're in 24-hour format
        final boolean is24Hour;
        // keys of all checked items
        private final HashSet<String> checkedKeys = new HashSet<>();

        /**
         * The click listener is always set, but the long-click listener only when showCheckboxes
         * is true. So onLongClick is reached only when the listener allowed selection.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, // ensures onClick works
                           View.OnLongClickListener { // ensures onLongClick works
            private final TextView titleView;
            private final TextView descriptionView; // info
            private final TextView timeView;
            // today's date
            private final String todayDate = FlexListFragment.dateFormat.format(new Date());
            // selection checkbox
            private final CheckBox checkBox;
            // "more" button
            private final ImageView infoButton;
            // key of the bound entry
            String itemKey;

            ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                titleView = itemView.findViewById(ViewIds.word);
                titleView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                checkBox = itemView.findViewById(ViewIds.checkbox);
                if (showCheckboxes) {
                    itemView.setOnLongClickListener(this);
                }
                // The info button, description and time views are optional in an item layout. Each
                // use checks for null.
                infoButton = itemView.findViewById(ViewIds.button_info);

                descriptionView = itemView.findViewById(ViewIds.description);
                timeView = itemView.findViewById(ViewIds.time);
            }

            // Binds this view holder to the given entry.
            void bind(String listItem) {
                // The full entry, timestamp included, is what checkedKeys stores and what indexOf
                // later compares. It must equal the list string exactly.
                itemKey = listItem;
                // Every entry needs at least one '|': with none, split is -1 and substring(0, -1)
                // throws. Example: "de|Haus|123" gives lang "de", word "Haus" and remainder "123".
                int split = listItem.indexOf('|');
                // language ISO code
                String lang = listItem.substring(0, split);
                // the word
                String word;
                // find timestamp
                int nextSplit = listItem.indexOf('|', split+1);
                if (nextSplit == -1) {
                    word = listItem.substring(split+1);
                } else {
                    word = listItem.substring(split+1, nextSplit);
                }
                // secondary user table (entry info)
                if (DictionaryBase.database == null) {
                    // Created lazily and kept in a static field. The first bind of any list opens
                    // it, and every list shares it.
                    DictionaryBase.database = new UserDB(FlexListFragment.this.getActivity());
                }
                if (descriptionView != null) {
                    UserDB database = DictionaryBase.database;
                    if (database != null) {
                        String description = database.getNote(lang, word);
                        if (description != null) {
                            descriptionView.setText(description);
                        } else {
                            descriptionView.setText(null);
                        }
                    }
                }
                // insert date
                if (timeView != null && nextSplit != -1) {
                    String remainder = listItem.substring(nextSplit+1);
                    // The segment after the second '|' must be decimal digits. Anything else makes
                    // parseLong throw NumberFormatException, which nothing here catches.
                    long ts = Long.parseLong(remainder);
                    // The stored value is in seconds and Date takes milliseconds, e.g. 123 becomes
                    // 123000.
                    Date date = new Date(ts*1000);
                    // Formatted day strings are compared, not instants, so any time on the same
                    // calendar day in the default zone counts as today. todayDate is captured once
                    // per holder, when it is created.
                    String entryDate = FlexListFragment.dateFormat.format(date);
                    // show time, if entry is from today, else date
                    if (entryDate.equals(todayDate)) {
                        SimpleDateFormat timeFormat;
                        if (FlexListAdapter.this.is24Hour) {
                            timeFormat = timeFormat24;
                        } else {
                            timeFormat = timeFormat12;
                        }
                        timeView.setText(timeFormat.format(date));
                    } else {
                        timeView.setText(entryDate);
                    }

                }
                // list element text: optionally append language name
                String item;
                // Example: word "Haus" becomes "Haus [<language name>]". getDisplayLanguage names
                // the language in the default locale.
                if (FlexListAdapter.this.showLanguage) {
                    String language = AppUtils.parseLocale(lang).getDisplayLanguage();
                    item = word + " [" + language + "]";
                } else {
                    item = word;
                }
                titleView.setText(item);
            }

            @Override
            public void onClick(View v) {
                // A NO_POSITION result is only logged, so the click has no effect.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    FlexListFragment.this.onItemClicked(position);
                } else {
                    Log.d("FlexListFragment", "onClick, getBindingAdapterPosition() returned NO_POSITION");
                }
            }

            @Override
            public boolean onLongClick(View v) {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Reads the fragment's list by position. This works because reloadItems built
                    // the adapter on that same list.
                    String key = FlexListFragment.this.items.get(position);
                    return FlexListFragment.this.listener.onItemLongClick(key);
                } else {
                    Log.d("FlexListFragment", "onLongClick, getBindingAdapterPosition() returned NO_POSITION");
                    return false;
                }
            }
        } // end ItemViewHolder

        // called when the "info" icon in the list is clicked
        private void onInfoIconClicked(ItemViewHolder holder, View view) {
            // Uses the key from the last bind. The listener's boolean result is ignored here.
            String itemKey = holder.itemKey;
            // notify activity
            FlexListFragment.this.listener.onItemLongClick(itemKey);
        }

        // called when checkbox is clicked
        private void onCheckboxClicked(ItemViewHolder holder, View view) {
            // The click has already toggled the checkbox, so this reads the new state. Keys are
            // full entry strings, so each entry is one selection.
            if (((CheckBox) view).isChecked()) {
                // selected
                checkedKeys.add(holder.itemKey);
            } else {
                // unselected
                checkedKeys.remove(holder.itemKey);
            }
        }

        // the constructor
        FlexListAdapter(Context context, List<String> listItems) {
            // listener and mTwoPane must already be set: mTwoPane is unboxed, and a null value
            // throws NullPointerException. Every new adapter starts with an empty checked set.
            inflater = LayoutInflater.from(context);
            itemLayoutRes = FlexListFragment.this.listener.getItemLayoutId(FlexListFragment.this.mTwoPane);
            showLanguage = FlexListFragment.this.listener.isShowingLanguage();
            showCheckboxes = FlexListFragment.this.listener.canSelectItems(FlexListFragment.this.mTwoPane);
            items = listItems;
            // Read once per adapter, so a change of the device clock format only shows after the
            // next reloadItems.
            is24Hour = DateFormat.is24HourFormat(context);
        }

        /**
         * Carries out an action on all currently checked items.
         *
         * @param action MenuItem id of the action, or -1 to remove the items
         * @return null on success or a notification message, on failure
         */
        public String applyCheckedItemsAction(Integer action, ArrayList<String> names,
                                       ArrayList<String> checkedNames,
                                       Bundle bundle,
                                       HashMap<String, Integer> menuItemIds) {
            // With nothing checked, the listener is never called and the message is returned.
            if (checkedKeys.isEmpty()) {
                return FlexListFragment.this.getString(StringIds.err_no_entries_selected);
            } else {
                // iterate over checked
                Iterator<String> iterator = checkedKeys.iterator();

                // checked menu items
                ArrayList<String> stringMenuIds = bundle.getStringArrayList("checked_checkboxes");
                // Removes names before mapping identifiers to menu ids. The bundle must hold both
                // lists: a missing one is null and removeAll would throw. An identifier absent
                // from menuItemIds adds null to the list.
                stringMenuIds.removeAll(names);
                ArrayList<Integer> checked = new ArrayList<>();
                for (String menuIdentifier : stringMenuIds) {
                    checked.add(menuItemIds.get(menuIdentifier));
                }

                // unchecked menu items
                ArrayList<String> stringUncheckedIds = bundle.getStringArrayList("unchecked_checkboxes");
                stringUncheckedIds.removeAll(checkedNames);
                ArrayList<Integer> unchecked = new ArrayList<>();
                for (String menuIdentifier : stringUncheckedIds) {
                    unchecked.add(menuItemIds.get(menuIdentifier));
                }

                // whether we're removing items
                boolean actionRemove = false;
                // A null action keeps the items, and -1 always removes them. Any other id removes
                // them only when contains finds it among the unchecked ids.
                if (action != null) {
                    if (action == -1) {
                        actionRemove = true;
                    } else {
                        actionRemove = unchecked.contains(action);
                    }
                }

                // iterate over checked items
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Removing through the iterator avoids ConcurrentModificationException. After
                    // the loop checkedKeys is empty, even for keys that were not found.
                    iterator.remove();
                    // Exact string match. A key whose entry has left the list is only logged, with
                    // no listener call.
                    int itemPos = items.indexOf(key);
                    if (itemPos != -1) {
                        // notify the activity
                        FlexListFragment.this.listener.onCheckedItemsAction(key, checked, unchecked);
                        // The listener sees the key before the entry is removed. The index is used
                        // at once, before the next indexOf.
                        if (actionRemove) {
                            items.remove(itemPos);
                            // refresh list display
                            notifyItemRemoved(itemPos);
                        } else {
                            // at least update state
                            notifyItemChanged(itemPos);
                        }
                    } else {
                        Log.e("FlexListFragment", "error, key " + key + " not found!");
                    }
                }

                return null;
            }
        }

        /**
         * Deletes all checked items.
         *
         * @return a notification message
         */
        public String deleteCheckedItems() {
            // Separates an empty list from a list with nothing checked, so the message fits the
            // case.
            if (checkedKeys.isEmpty()) {
                if (!items.isEmpty()) {
                    return FlexListFragment.this.getString(StringIds.err_no_entries_selected);
                } else {
                    return FlexListFragment.this.getString(StringIds.err_list_empty);
                }
            } else {
                // iterate over checked
                Iterator<String> iterator = checkedKeys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Unlike applyCheckedItemsAction, the listener is told before the lookup, so
                    // it is called even for keys no longer in the list.
                    FlexListFragment.this.listener.onItemRemoved(key);
                    iterator.remove();
                    int itemPos = items.indexOf(key);
                    if (itemPos != -1) {
                        items.remove(itemPos);
                        // refresh list display
                        notifyItemRemoved(itemPos);
                    } else {
                        Log.e("FlexListFragment", "error, key " + key + " not found!");
                    }
                }

                return FlexListFragment.this.getString(StringIds.msg_deleted);
            }
        }

        public HashSet<String> getCheckedKeys() {
            // Returns the live set, so changes by a caller change the selection. A new set comes
            // with each adapter that reloadItems builds.
            return checkedKeys;
        }

        public int getCheckedCount() {
            return checkedKeys.size();
        }

        // binds view holder to list item at the given position
        public void bindItem(ItemViewHolder holder, int position) {
            String listItem = items.get(position);
            holder.bind(listItem);
            CheckBox checkBox = holder.checkBox;
            // The checkbox is set from checkedKeys on every bind, because a recycled holder still
            // shows the state of its previous row.
            if (checkBox != null) {
                // apply selection state to checkbox
                checkBox.setChecked(checkedKeys.contains(listItem));
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(itemLayoutRes, parent, false);
            FlexListAdapter.ItemViewHolder viewHolder = new ItemViewHolder(view);
            // The item layout must contain ViewIds.checkbox, because this listener is attached
            // without a null check. The lambdas capture the holder, so clicks use its current
            // itemKey.
            viewHolder.checkBox.setOnClickListener(
                    (View v) -> FlexListAdapter.this.onCheckboxClicked(viewHolder, v));
            View infoButton = viewHolder.infoButton;
            if (infoButton != null) {
                infoButton.setOnClickListener((View v) -> {
                    // the info icon has been clicked
                    FlexListAdapter.this.onInfoIconClicked(viewHolder, v);
                });
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // bind item to its respective ViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            bindItem((ItemViewHolder) holder, position);
        }
    } // end FlexListAdapter

    // find the index at which the item key starts with the given substring
    private int findItemPosition(String key) {
        int ret = -1;
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            // Prefix match: a selection stored without its timestamp, like "de|Haus", finds
            // "de|Haus|123". The first match wins, and the result is -1 when nothing matches.
            if (item.startsWith(key)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    // Reload list items and update view.
    public void reloadItems() {
        // Filled in place, so the new adapter and onLongClick share this one list. Building a new
        // adapter also clears every check.
        items.clear();
        listener.loadItems(items);
        FlexListAdapter adapter = new FlexListAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    public String applyCheckedItemsAction(Integer action, ArrayList<String> names,
                                          ArrayList<String> checkedNames,
                                          Bundle bundle,
                                          HashMap<String, Integer> menuItemIds) {
        // Only valid once reloadItems has installed an adapter; before that getAdapter() returns
        // null.
        return ((FlexListAdapter) recyclerView.getAdapter()).applyCheckedItemsAction(action, names,
                checkedNames, bundle, menuItemIds);
    }

    public String deleteCheckedItems() {
        return ((FlexListAdapter) recyclerView.getAdapter()).deleteCheckedItems();
    }

    public HashSet<String> getCheckedKeys() {
        return ((FlexListAdapter) recyclerView.getAdapter()).getCheckedKeys();
    }

    public int getCheckedCount() {
        return ((FlexListAdapter) recyclerView.getAdapter()).getCheckedCount();
    }

    // Show entry detail fragment (only in dual-pane mode).
    // @param isSelective passed on to the detail fragment
    public void showDetail(String key, boolean isSelective) {
        // mTwoPane is unboxed here, so this must not run before onResume assigns it. Outside dual-pane
        // mode the call does nothing.
        if (mTwoPane) {
            if (key != null) {
                // item is formatted like "<lang code>|<key>" or "<lang code>|<key>|<info>"
                int pipe = key.indexOf('|');
                // get last delimiter (optional sub-key)
                int lastPipe = key.lastIndexOf('|');
                // The trailing segment is dropped only when there are two pipes: "de|Haus|123"
                // becomes "de|Haus", while "de|Haus" stays. A null key passes through unchanged.
                if (lastPipe != -1 && lastPipe != pipe) {
                    // we have a sub key
                    key = key.substring(0, lastPipe);
                }
            }

            // update if the fragment already exists
            Fragment fragment = (DetailsFragment) getParentFragmentManager().findFragmentById(ViewIds.detail_fragment);
            // A new DetailsFragment is added by transaction only when none is present or its getView()
            // is null. Otherwise the existing one is updated in place.
            if (fragment == null || fragment.getView() == null) {
                int bgColor = getResources().getColor(listener.getBackgroundColorRes(), null);
                DetailsFragment detailsFragment =
                        DetailsFragment.newInstance(key, isSelective, bgColor);

                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(ViewIds.detail_fragment, detailsFragment);
                fragmentTransaction.commit();
            } else {
                DetailsFragment.updateContent(getActivity(), fragment.getView(), key, isSelective);
            }
        }
    }

    /**
     * Launch a search activity to perform a dictionary lookup, or update
     * {@link DetailsFragment} in two-pane mode.
     */
    private void onItemClicked(int position) {
        final Activity parentActivity = getActivity();
        // parent must not be null, also our index in the table list must be in bounds
        if (parentActivity != null) {
            try {
                // A stale position and an entry without '|' both raise subclasses of
                // IndexOutOfBoundsException, which the catch below logs.
                String listItem = items.get(position);
                // item is formatted like "<lang code>|<key>|<info>"
                int pipe = listItem.indexOf('|');
                // ISO code of language to be searched
                String langCode = listItem.substring(0, pipe);
                int start = pipe + 1;
                String subKey;
                int lastPipe = listItem.indexOf('|', start);
                if (lastPipe == -1) {
                    subKey = listItem.substring(start);
                } else {
                    subKey = listItem.substring(start, lastPipe);
                }
                // selectedItem leaves out the timestamp, e.g. "de|Haus|123" gives "de|Haus".
                // findItemPosition can then match it by prefix after a reload.
                if (lastPipe != -1) {
                    selectedItem = listItem.substring(0, lastPipe);
                } else {
                    selectedItem = listItem;
                }
                // whether we are currently in two-pane mode
                if (mTwoPane) {
                    // notify activity
                    returnResult(selectedItem);
                    // perform search and show results
                    showDetail(listItem, true);
                } else {
                    // perform search and show results
                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                    intent.putExtra("language", langCode);
                    intent.putExtra("query", subKey);
                    intent.putExtra("up_finish", true);
                    // Restricts the search intent to this app's own package.
                    intent.setPackage(parentActivity.getPackageName());
                    // indicate that we launched the search activity, in order to update
                    // entry selection when resumed
                    launchedSearch = true;
                    // in multi-window mode, open the search in a new task next to this one
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && parentActivity.isInMultiWindowMode()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                    }
                    startActivity(intent);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e("FlexListFragment", "onListItemClick", e);
            }
        } else {
            Log.w("FlexListFragment", "Parent activity null!");
        }
    }

    // List item was clicked, notify parent from selective mode.
    private void returnResult(String selectedItem) {
        Intent returnIntent = new Intent();
        // The same stripping as in showDetail. An input that already lacks a timestamp, like
        // "de|Haus", is passed through.
        int split = selectedItem.indexOf('|');
        // get last delimiter (optional sub-key)
        int lastPipe = selectedItem.lastIndexOf('|');
        String key;
        if (lastPipe != -1 && lastPipe != split) {
            // contains sub key
            key = selectedItem.substring(0, lastPipe);
        } else {
            key = selectedItem;
        }

        returnIntent.putExtra("key", key);
        // The result code is RESULT_FIRST_USER + 1, i.e. 2, and the receiver must check for that
        // value.
        getActivity().setResult(Activity.RESULT_FIRST_USER + 1, returnIntent);
    }

    /*************** fragment lifecycle ***************/

    /** Called when context first becomes available. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The parent must implement FlexListener. A failed cast is rethrown with a message
            // saying so.
            listener = (FlexListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity()
                    + " must implement FlexListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTwoPane is null only after onViewCreated resets it, so this branch runs once per created
        // view. The pane state must be read before reloadItems, which needs it.
        if (mTwoPane == null) {
            // check split-screen state
            View detailView = getActivity().findViewById(ViewIds.detail_fragment);
            // Two-pane only when the detail container exists and is visible.
            mTwoPane = detailView != null && detailView.getVisibility() == View.VISIBLE;
            reloadItems();

            if (mTwoPane) {
                // select currently selected list item
                if (selectedItem != null) {
                    // A stored selection still in the list is shown and reported back. One that
                    // has gone is cleared, so the first item is shown instead.
                    final int itemPos = findItemPosition(selectedItem);
                    if (itemPos != -1) {
                        showDetail(selectedItem, true);
                        returnResult(selectedItem);
                    } else {
                        selectedItem = null;
                    }
                }
                // otherwise,.. select first item (detail view is empty)
                if (selectedItem == null && !items.isEmpty()) {
                    // The first item opens with isSelective false, and no result is returned for
                    // it.
                    showDetail(items.get(0), false);
                }
            }
        } else if (launchedSearch) {
            // Cleared first, so the reload and scroll happen once per launch.
            launchedSearch = false;
            reloadItems();
            // update list scroll position
            if (selectedItem != null) {
                final int itemPos = findItemPosition(selectedItem);
                if (itemPos != -1) {
                    if (mTwoPane) {
                        showDetail(selectedItem, true);
                    }
                    recyclerView.scrollToPosition(itemPos);
                } else {
                    selectedItem = null;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Assumes a non-null bundle. A null selection is stored as null and read back as null by
        // onViewCreated.
        savedInstanceState.putString("selectedItem", selectedItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mTwoPane is reset below, so the pane check and reload in onResume run again for every new
        // view.
        super.onViewCreated(view, savedInstanceState);
        // initialize
        mTwoPane = null;
        // set color theme
        int colorIndex = SelectColors.getThemeIndex(PreferenceManager.getDefaultSharedPreferences(getActivity()), getResources());
        // whether theme is dark or light
        darkTheme = ColorThemes.isDark(ColorThemes.themeColors[colorIndex][0]);
        // initialize/restore state
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getString("selectedItem");
        } else {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // preselect the item passed by the caller
                String key = intent.getStringExtra("key");
                if (key != null) {
                    // A caller-supplied key also sets launchedSearch. A later onResume pass, with
                    // mTwoPane already set, then reloads and scrolls to that key.
                    launchedSearch = true;
                    selectedItem = key;
                }
            }
        }
    }

    // Creates the view of this component.
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        recyclerView = (RecyclerView) inflater.inflate(LayoutIds.list_items,
                container, false);
        // set dividers between list items
        DividerItemDecoration ivDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(ivDecoration);

        // scrollbar drawables
        StateListDrawable scrollBarThumb = (StateListDrawable) ContextCompat.getDrawable(getContext(), DrawableIds.scrollbar_thumb);
        StateListDrawable scrollBarThumbOverlay = (StateListDrawable) ContextCompat.getDrawable(getContext(), DrawableIds.scrollbar_thumb_overlay);
        // The casts require StateListDrawable resources. The fast scroller is created only when
        // both resolve; otherwise the list works without it.
        if (scrollBarThumb != null && scrollBarThumbOverlay != null) {
            // initialize fast scroller
            new FastScroller(recyclerView, scrollBarThumb, scrollBarThumbOverlay, scrollBarThumb,
                    scrollBarThumbOverlay,
                    getResources().getDimensionPixelSize(DimenIds.fastscroll_bar_width),
                    getResources().getDimensionPixelSize(DimenIds.fastscroll_min),
                    getResources().getDimensionPixelSize(DimenIds.fastscroll_margin));
        }

        return recyclerView;
    }
}
