// Stand-in for androidx.appcompat.widget.SearchView (AndroidX is not served here): a LinearLayout with
// a search button and a framework AutoCompleteTextView (id search_src_text) that filters through the
// suggestions CursorAdapter and sends ACTION_SEARCH to the searchable activity, or nothing without one.
package androidx.appcompat.widget;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.CollapsibleActionView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

/**
 * Lacks the setOnQueryTextListener, getQuery and setIconified of the AndroidX widget, so a submit
 * always goes to the search activity or nowhere.
 */
public class SearchView extends LinearLayoutCompat implements CollapsibleActionView {
    private final SearchAutoComplete query;
    private final ImageView searchButton;
    private SearchableInfo searchable;
    private CursorAdapter suggestionsAdapter;
    private OnFocusChangeListener queryFocusListener;
    private OnSuggestionListener suggestionListener;
    private boolean iconifiedByDefault = true;
    private boolean clearingFocus;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        query = new SearchAutoComplete(context);
        searchButton = new ImageView(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        // Shows the field and focuses it, but unlike AndroidX it does not raise the soft keyboard.
        searchButton.setOnClickListener(v -> {
            showField(true);
            query.requestFocus();
        });
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        query.setId(androidx.appcompat.R.id.search_src_text);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            // Submits on key-up or on an IME action with no key event, where AndroidX submits on
            // any editor action.
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) submitQuery();
            return true;
        });
        query.setOnFocusChangeListener((v, hasFocus) -> {
            if (queryFocusListener != null) queryFocusListener.onFocusChange(this, hasFocus);
        });
        query.setOnItemClickListener((parent, view, position, id) -> {
            // An unhandled click puts the adapter's string for the row into the field and submits
            // it, whereas AndroidX launches an intent built from the suggestion cursor's columns.
            if (suggestionListener == null || !suggestionListener.onSuggestionClick(position))
                setQuery(suggestionsAdapter.convertToString((Cursor) suggestionsAdapter.getItem(position)), true);
        });
        query.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (suggestionListener != null) suggestionListener.onSuggestionSelect(position);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addView(query, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        showField(!iconifiedByDefault);
    }

    private void showField(boolean show) {
        searchButton.setVisibility(show ? GONE : VISIBLE);
        query.setVisibility(show ? VISIBLE : GONE);
    }

    private void submitQuery() {
        CharSequence text = query.getText();
        if (TextUtils.getTrimmedLength(text) > 0) {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SearchManager.QUERY, text.toString());
            ComponentName target = searchable != null ? searchable.getSearchActivity() : declaredSearchActivity();
            if (target == null) return;
            intent.setComponent(target);
            getContext().startActivity(intent);
            query.dismissDropDown();
        }
    }

    // Robolectric's SearchManager gives no SearchableInfo: the activity is its own search activity when
    // the manifest gives it searchable meta-data, as a device reads it; otherwise nothing is searchable.
    private ComponentName declaredSearchActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof Activity)) return null;
        ComponentName name = ((Activity) context).getComponentName();
        try {
            Bundle meta = context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey("android.app.searchable") ? name : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void setQuery(CharSequence text, boolean submit) {
        query.setText(text);
        if (text != null) query.setSelection(query.length());
        if (submit && !TextUtils.isEmpty(text)) submitQuery();
    }

    public void setSearchableInfo(SearchableInfo info) {
        searchable = info;
        if (info != null) {
            query.setThreshold(info.getSuggestThreshold());
            if (info.getHintId() != 0) query.setHint(getContext().getText(info.getHintId()));
        }
    }

    public void setIconifiedByDefault(boolean iconify) {
        iconifiedByDefault = iconify;
        showField(!iconify);
    }

    public void setOnQueryTextFocusChangeListener(OnFocusChangeListener listener) {
        queryFocusListener = listener;
    }

    public void setSuggestionsAdapter(CursorAdapter adapter) {
        suggestionsAdapter = adapter;
        query.setAdapter(adapter);
    }

    public CursorAdapter getSuggestionsAdapter() {
        return suggestionsAdapter;
    }

    public void setOnSuggestionListener(OnSuggestionListener listener) {
        suggestionListener = listener;
    }

    // Like the real widget: while focus is being cleared, the field does not take it back.
    @Override public void clearFocus() {
        clearingFocus = true;
        super.clearFocus();
        query.clearFocus();
        clearingFocus = false;
    }

    @Override public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return !clearingFocus && super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override public void onActionViewExpanded() {
        showField(true);
        query.requestFocus();
    }

    @Override public void onActionViewCollapsed() {
        setQuery("", false);
        clearFocus();
        showField(!iconifiedByDefault);
    }

    // Like the real widget: an open field takes its preferred width (320dp) unless told exactly.
    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(widthSpec);
        if (query.getVisibility() == VISIBLE && mode != MeasureSpec.EXACTLY) {
            int preferred = Math.round(320 * getResources().getDisplayMetrics().density);
            int width = mode == MeasureSpec.AT_MOST ? Math.min(preferred, MeasureSpec.getSize(widthSpec)) : preferred;
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public interface OnSuggestionListener {
        boolean onSuggestionSelect(int position);

        boolean onSuggestionClick(int position);
    }

    public static class SearchAutoComplete extends AutoCompleteTextView {

        public SearchAutoComplete(Context context) {
            super(context, null, android.R.attr.autoCompleteTextViewStyle);
        }

        // A chosen suggestion does not replace the text; the SearchView acts on the click.
        @Override protected void replaceText(CharSequence text) {
        }
    }
}
