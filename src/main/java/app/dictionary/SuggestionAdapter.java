package app.dictionary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import wellefen.dictionary.DictionaryBase;

public final class SuggestionAdapter
extends CursorAdapter implements Filterable
{
	private final DictionaryBase dictionary;
	private final boolean lightText;
	private final ContentResolver resolver;
	private final boolean greyBackground;
	
	public SuggestionAdapter(DictionaryBase activity, boolean light, boolean dark)
	{
		// Starts with no cursor and no auto-requery; rows arrive only through cursors returned by
		// runQueryOnBackgroundThread.
		super(activity, null, false);
		dictionary = activity;
		lightText = light;
		resolver = activity.getContentResolver();
		greyBackground = dark;
	}
		
	/**
	* Override this method to perform a query as the user types (for instance).
	*/
	@Override public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{	
		Cursor cursor;
				
		if (constraint != null)
		{
			// The authority depends on the current language, so each query goes to that language's
			// provider, with the typed text as the only selection argument.
			String s = constraint.toString();
		
			// Search suggestions.
			String url = "content://wellefen.pack.lang." + DictionaryBase.currentLanguage(dictionary.preferences, dictionary) + ".DictionaryProvider/search_suggest_query";
			
			cursor = resolver.query (
				Uri.parse (url), 
				null, 
				null, 
				new String[] {s}, /* selection values */
				null);
		}
		else
		{
			// Null input runs no query and yields a null cursor.
			cursor = null;
		}
		
		return cursor;
	}
		
	/**
	* Override this method to bind the data to the view.
	*/
	@Override public void bindView(View view, @SuppressWarnings("unused") Context context, Cursor cursor)
	{
		((TextView) view).setText(cursor.getString(1));
	}
	
	/**
	* Override this method to create the view.
	*/
	@Override public View newView (Context context, Cursor cursor, ViewGroup parent)
	{
		View v = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		TextView t = (TextView) v;
		// Column 1 holds the suggestion text; bindView and convertToString read the same column.
		String text = cursor.getString(1);
		t.setText(text);
		
		// A grey background takes precedence, so lightText applies only without it.
		if (greyBackground)
		{
			t.setBackgroundColor(Color.DKGRAY);
		}
		else
		{
			if (lightText) t.setTextColor(Color.WHITE);
		}
	
		return v;
	}	
	
	/**
	* Returns a text to insert in the edittext before the cursor, when the item is selected.
	*/
	@Override public String convertToString(Cursor cursor)
	{
		return cursor.getString(1);
	}
}
