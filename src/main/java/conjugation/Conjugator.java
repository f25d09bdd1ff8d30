package conjugation;

import android.util.Log;

import java.util.List;
import java.util.TreeMap;

public abstract class Conjugator
{
	/**
	 * Shared by every call and cleared at the start of each, so calls must not overlap across
	 * threads.
	 */
	static final StringBuilder buffer = new StringBuilder(64);

		
	/**
	* @param table comma separated format strings, one per form.
	* @param pronouns unused.
	* @param present first argument for the format strings
	* @param past second argument for the format strings
	* @param exceptions exceptions found for this table, or null if none.
	* @param forms keys used to look up the exceptions.
	* @param prefixes pronouns or other prefixes per form; a null entry skips the form unless an exception exists.
	* @param plain if true, add things without any pronouns, and '/' becomes '|'.
	* @param lettersOnly if true, return null when the result has no letter.
	* @param dashIfMissing if true, write "-" for a skipped form.
	*/
	
	static String formatTable 
	(
		String table, 
		String pronouns, 
		String present, 
		String past, 
		TreeMap exceptions,
		String [] forms,
		String [] prefixes, 
		String [] suffixes,
		boolean rtlPrefix,
		int offset, 
		boolean plain, 
		boolean lettersOnly,
		boolean dashIfMissing
	)
	{
		return formatTableWithSuffix(table, pronouns, present, past, exceptions, forms, prefixes, suffixes, rtlPrefix, offset, plain, lettersOnly, dashIfMissing, null);
	}
	
	
	static String formatTableWithSuffix 
	(
		String table, 
		String pronouns, 
		String present, 
		String past,
		TreeMap exceptions,
		String [] forms,
		String [] prefixes, 
		String [] suffixes, 
		boolean rtlPrefix, 
		int offset, 
		boolean plain, 
		boolean lettersOnly,
		boolean dashIfMissing,
		String extraSuffix
	)
	{
		buffer.setLength(0);
		
		int offsetForms = 0;

		int lastComma = 0;
		
		do 
		{
			// Prefixes and suffixes are read at offset plus the form index, forms at the form
			// index alone. Each array needs an entry for every comma-separated segment.
			String prefix = prefixes[offsetForms + offset];
			
			// Each comma-separated segment of the table is one form; an empty table gives one
			// empty segment.
			int nextComma = table.indexOf(',', lastComma);
			
			String segment;
			
			if (nextComma == -1)
			{
				segment = table.substring(lastComma);
			} 
			else 
			{
				segment = table.substring(lastComma, nextComma);
			}
	
			String exception = null;
			
			if (exceptions != null)
			{
				String key = forms[offsetForms];
				exception = (String) exceptions.get(key);
			}
			
			// An exception replaces the table entry even when the prefix is null; an empty
			// exception prints "-".
			if (exception != null)
			{
				if (!exception.isEmpty())
				{
					String style = " / "; // replaces '/' between alternative forms
					
					if (!plain && prefix != null && !prefix.isEmpty())
					{
						if (rtlPrefix)
						{
							buffer.append(prefix).append(' ');
						}
						else
						{
							// Without rtlPrefix the prefix follows each alternative: "a/b" with
							// prefix "io" becomes "a io / b io ".
							style = prefix + " / ";
						}
					}
										
					if (plain)
					{
						buffer.append(exception.replace("/", "|"));
					}
					else
					{
						buffer.append(exception.replace("/", style));
					}

					if (!plain && !rtlPrefix && prefix != null && !prefix.isEmpty())
					{
						buffer.append(prefix).append(' ');
					}
				}
				else
				{
					buffer.append("-");						
				}
				
				buffer.append('\n');					
			}
			else if (prefix != null)
			{
				if (!plain && suffixes != null)
				{
					String suffix = suffixes[offsetForms + offset];
					
					if (suffix != null)
					{
						segment += suffix;
					}
				}
				
				if (extraSuffix != null)
				{
					segment += extraSuffix;
				}		
				
				String style = " / "; // replaces '/' between alternative forms
				
				if (!plain && !prefix.isEmpty())
				{
					if (rtlPrefix)
					{
						buffer.append(prefix).append(' ');
					}
					else
					{
						style = prefix + " / ";
					}
				}
									
				if (plain)
				{
					// Suffixes are appended before formatting, so they may hold format specifiers
					// too; present and past are the two arguments.
					buffer.append(String.format(segment, present, past).replace("/", "|"));
				}
				else
				{						
					buffer.append(String.format(segment, present, past).replace("/", style));
				}

				if (!plain && !rtlPrefix && !prefix.isEmpty())
				{
					buffer.append(prefix).append(' ');
				}
			
				buffer.append('\n');					
			}
			else if (dashIfMissing)
			{
				buffer.append('-').append('\n');
			}
			
			// The last segment has no trailing comma and ends the loop.
			if (nextComma == -1) 
			{
				break;
			}

			lastComma = nextComma + 1;
			offsetForms++;
		} 
		while (true);			
		
		if (lettersOnly)
		{
			for (int i = 0; i < buffer.length(); i++)
			{
				char c = buffer.charAt(i);
				
				// Any char at or above 'A' counts as a letter, including '|', '_' and all
				// non-ASCII chars.
				if (c >= 'A')
				{
					return buffer.toString();
				}
			}

			return null;
		}
		else
		{
			return buffer.toString();
		}
	}
	
	public abstract String [] getTenses(String modifier);	
	
	public abstract List conjugate(String verb, String modifier, boolean plain);	
	
	/**
	 * Matching ignores case; any other language logs a warning and returns null.
	 */
	public static Conjugator forLanguage(String language)
	{
		Conjugator conjugator;
		
		if (language.equalsIgnoreCase("es"))
		{
			conjugator = SpanishConjugator.getInstance();
		}
		else if (language.equalsIgnoreCase("fr"))
		{
			conjugator = FrenchConjugator.getInstance();
		}
		else if (language.equalsIgnoreCase("it"))
		{
			conjugator = ItalianConjugator.getInstance();
		}
		else if (language.equalsIgnoreCase("pt"))
		{
			conjugator = PortugueseConjugator.getInstance();
		}
		else if (language.equalsIgnoreCase("de"))
		{
			conjugator = GermanConjugator.getInstance();
		}
		else 
		{
			Log.w("Conjugator", "getInstance(), invalid language: " + language);
			conjugator = null;
		}

		return conjugator;
	}
	
	
	/**
	 * The index in names of the modifier's first '|'-separated piece (the verb class), or -1,
	 * also for a null modifier.
	 */
	static int indexOfClass(String modifier, String [] names)
	{
		if (modifier != null)
		{
			String verbClass = modifier.split("\\|")[0].trim();
			
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].equals(verbClass))
				{
					return i;
				}
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Null gives an empty array and "" gives one empty string. Empty fields are kept, so "a,,b"
	 * gives three entries.
	 */
	static String [] splitCommaList(String s)
	{
		if (s == null)
		{
			return new String[0];
		}
		
		// Commas are counted first so the array is sized exactly: commas plus one.
		int n = 1;
		
		for (int k = 0; k < s.length(); k++)
		{
			if (s.charAt(k) == ',')
			{
				n++;
			}
		}
		
		String t [] = new String[n];
		int i = 0;
		int start = 0;
		int comma = s.indexOf(',');
		
		while (comma != -1)
		{
			t[i++] = s.substring(start, comma);
			start = comma + 1;
			comma = s.indexOf(',', start);
		}
		
		t[i] = s.substring(start);
		
		return t;
	}		
}
