/*
 * Callback through which ItemListAdapter reports the entry whose action button was tapped.
 */
package app.dictionary;

public interface EntryClickListener {
    void onEntrySelected(TenseEntry entry);
}
