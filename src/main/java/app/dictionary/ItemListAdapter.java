/*
 * Shows TenseEntry items as title and body rows in a RecyclerView. onCreateViewHolder inflates
 * each row, and onBindViewHolder delegates to bind. bind fills in the texts and connects the
 * action button to the listener, or hides the button when no listener was given. It also colours
 * the body black or white according to darkText.
 */
package app.dictionary;

import res.IdRes;
import res.LayoutRes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class ItemListAdapter extends RecyclerView.Adapter {
    private final List items;
    private final EntryClickListener listener;
    private final boolean darkText;

    public ItemListAdapter(List itemList, Context context, boolean darkText, EntryClickListener listener) {
        this.items = itemList;
        this.listener = listener;
        this.darkText = darkText;
    }

    /**
     * Looks up the entry by the position captured when the row was bound.
     */
    private void onActionClicked(int position, View view) {
        TenseEntry entry = (TenseEntry) this.items.get(position);
        this.listener.onEntrySelected(entry);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView bodyView;
        final ImageButton actionButton;

        ItemViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(IdRes.itemTitle);
            this.bodyView = view.findViewById(IdRes.itemBody);
            // This initial colour is replaced on every bind according to darkText.
            this.bodyView.setTextColor(Color.BLACK);
            this.actionButton = view.findViewById(IdRes.speakButton);
        }
    }

    public void bind(ItemViewHolder holder, int position) {
        TenseEntry entry = (TenseEntry) this.items.get(position);
        holder.titleView.setText(entry.title);
        holder.bodyView.setText(entry.body);

        if (this.listener != null) {
            // A new listener is set on every bind, so a recycled row reports its current position.
            holder.actionButton.setOnClickListener((v) ->
                    this.onActionClicked(position, v));
        } else {
            // INVISIBLE keeps the button's space so that rows stay aligned.
            holder.actionButton.setVisibility(View.INVISIBLE);
        }

        if (this.darkText) {
            holder.bodyView.setTextColor(Color.BLACK);
        } else {
            holder.bodyView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.listItem, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bind((ItemViewHolder) holder, position);
    }
}
