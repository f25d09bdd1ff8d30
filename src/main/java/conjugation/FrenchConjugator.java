/*
 * Generates every tense of a regular French verb from a stem and fixed ending tables, returned as
 * TenseEntry rows with one form per line. conjugate parses the modifier into group, stem,
 * auxiliary and participle, then walks the simple tenses. It inserts the compound tenses, built
 * from avoir or être, after the conditional and after the imperfect subjunctive, and ends with the
 * imperative. getTenses lists the same titles in the same order, so the two must change together.
 * The class keeps no per-call state, and getInstance hands out one shared instance.
 */
package conjugation;

import app.dictionary.TenseEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds French conjugation tables for regular verbs from an infinitive and a '|'-separated
 * modifier. The first piece is the group: "er" (parler), "ir" (finir, with -iss-) or "re"
 * (vendre). Later pieces: a stem without '=' (otherwise the infinitive minus its ending),
 * "aux=être" for verbs conjugated with être, "part=" for another past participle, and
 * "pronominal" anywhere (also implied by an infinitive starting with "se " or "s'"). Every ending
 * table lists the six persons 1s, 2s, 3s, 1p, 2p, 3p, separated by commas.
 */
public final class FrenchConjugator extends Conjugator
{
	private final static String[] pronouns = {"je", "tu", "il", "nous", "vous", "ils"};

	private final static String[] reflexivePronouns = {"me", "te", "se", "nous", "vous", "se"};

	/**
	 * The imperative has three persons: 2s, 1p and 2p.
	 */
	private final static String[] imperativePronouns = {"-toi", "-nous", "-vous"};

	/**
	 * Indexes every ending table and auxiliary table. Indexes 3 to 9 are the simple tenses.
	 */
	private final static String[] tenseNames =
	{
		"Infinitif", "Participe présent", "Participe passé",
		"Présent", "Imparfait", "Passé simple", "Futur simple", "Conditionnel présent",
		"Subjonctif présent", "Subjonctif imparfait", "Impératif"
	};

	/**
	 * One compound tense for each simple tense 3 to 9: the auxiliary in that tense and the past
	 * participle.
	 */
	private final static String[] compoundNames =
	{
		"Passé composé", "Plus-que-parfait", "Passé antérieur", "Futur antérieur", "Conditionnel passé",
		"Subjonctif passé", "Subjonctif plus-que-parfait"
	};

	/**
	 * The group's position here selects its row of endings, and join tests it as 0 for er and 2
	 * for re.
	 */
	private final static String[] groups = {"er", "ir", "re"};

	/**
	 * Per group, indexed like tenseNames: infinitive, present participle and past participle
	 * endings, the seven simple tenses, then the imperative. An empty ending stays empty, except
	 * the "re" 3s, which takes a "t" after a stem not ending in d (il rompt).
	 */
	private final static String[][] endings =
	{
		{
			"er", "ant", "é",
			"e,es,e,ons,ez,ent",
			"ais,ais,ait,ions,iez,aient",
			"ai,as,a,âmes,âtes,èrent",
			"erai,eras,era,erons,erez,eront",
			"erais,erais,erait,erions,eriez,eraient",
			"e,es,e,ions,iez,ent",
			"asse,asses,ât,assions,assiez,assent",
			"e,ons,ez"
		},
		{
			"ir", "issant", "i",
			"is,is,it,issons,issez,issent",
			"issais,issais,issait,issions,issiez,issaient",
			"is,is,it,îmes,îtes,irent",
			"irai,iras,ira,irons,irez,iront",
			"irais,irais,irait,irions,iriez,iraient",
			"isse,isses,isse,issions,issiez,issent",
			"isse,isses,ît,issions,issiez,issent",
			"is,issons,issez"
		},
		{
			"re", "ant", "u",
			"s,s,,ons,ez,ent",
			"ais,ais,ait,ions,iez,aient",
			"is,is,it,îmes,îtes,irent",
			"rai,ras,ra,rons,rez,ront",
			"rais,rais,rait,rions,riez,raient",
			"e,es,e,ions,iez,ent",
			"isse,isses,ît,issions,issiez,issent",
			"s,ons,ez"
		}
	};

	/**
	 * Full forms of avoir and être, indexed like tenseNames up to 9.
	 */
	private final static String[] avoirForms =
	{
		"avoir", "ayant", "eu",
		"ai,as,a,avons,avez,ont",
		"avais,avais,avait,avions,aviez,avaient",
		"eus,eus,eut,eûmes,eûtes,eurent",
		"aurai,auras,aura,aurons,aurez,auront",
		"aurais,aurais,aurait,aurions,auriez,auraient",
		"aie,aies,ait,ayons,ayez,aient",
		"eusse,eusses,eût,eussions,eussiez,eussent"
	};

	private final static String[] etreForms =
	{
		"être", "étant", "été",
		"suis,es,est,sommes,êtes,sont",
		"étais,étais,était,étions,étiez,étaient",
		"fus,fus,fut,fûmes,fûtes,furent",
		"serai,seras,sera,serons,serez,seront",
		"serais,serais,serait,serions,seriez,seraient",
		"sois,sois,soit,soyons,soyez,soient",
		"fusse,fusses,fût,fussions,fussiez,fussent"
	};

	private static FrenchConjugator instance = null;

	private FrenchConjugator()
	{
	}

	/**
	 * Creates the single instance lazily; synchronized so that two threads cannot both create one.
	 */
	public static synchronized FrenchConjugator getInstance()
	{
		if (instance == null)
			instance = new FrenchConjugator();

		return instance;
	}

	/**
	 * Stem plus ending. In the "er" group c becomes ç and g takes an e before a or o (nous
	 * commençons, nous mangeons).
	 */
	private static String join(final int group, final String stem, String ending)
	{
		// Only endings starting with a, â or o trigger the change: "commenc" + "ons" gives
		// "commençons" and "mang" + "ons" gives "mangeons", while "ez" leaves both as they are.
		if (group == 0 && !ending.isEmpty() && "aâo".indexOf(ending.charAt(0)) != -1)
		{
			if (stem.endsWith("c"))
				return stem.substring(0, stem.length()-1)+'ç'+ending;

			if (stem.endsWith("g"))
				return stem+'e'+ending;
		}

		// Only the re third person singular ending is empty: "vend" stays "vend" (il vend) but
		// "romp" becomes "rompt".
		if (group == 2 && ending.isEmpty() && !stem.endsWith("d"))
			ending = "t";

		return stem+ending;
	}

	/**
	 * Puts word before next, elided before a vowel or h when it is je, me, te, se or que: "j'aime",
	 * "s'amuser", "qu'il".
	 */
	private static String elide(final String word, final String next)
	{
		// The length and final-e test catches exactly je, me, te, se and que among the words
		// passed here; nous and vous have four letters and keep their space.
		if (word.length() <= 3 && word.endsWith("e") && !next.isEmpty() && "aâàeéèêëiîïoôuûùyh".indexOf(next.charAt(0)) != -1)
			return word.substring(0, word.length()-1)+'\''+next;

		return word+' '+next;
	}

	/**
	 * One line per person: "que" for the subjunctive, the subject pronoun, the reflexive pronoun,
	 * then the form. Plain output has the form alone.
	 */
	private static String table(final String[] forms, final boolean reflexive, final boolean subjunctive, final boolean plain)
	{
		final StringBuilder sb = new StringBuilder(128);

		for (int i = 0; i < 6; i++)
		{
			String line = forms[i];

			if (!plain)
			{
				// Pronouns are added innermost first, so "lave" becomes "me lave", then "je me
				// lave", then "que je me lave".
				if (reflexive)
					line = elide(reflexivePronouns[i], line);

				line = elide(pronouns[i], line);

				if (subjunctive)
					line = elide("que", line);
			}

			sb.append(line).append('\n');
		}

		return sb.toString();
	}

	/**
	 * Returns null for an unknown group, a null infinitive, or an infinitive without the group's
	 * ending when the modifier gives no stem. Otherwise the entries are in getTenses order.
	 */
	@Override
	public List conjugate(final String infinitive, final String modifier, final boolean plain)
	{
		// A -1 group returns null before the rest of the modifier is read.
		final int group = indexOfClass(modifier, groups);

		if (group == -1 || infinitive == null)
			return null;

		final String[] ending = endings[group];
		String verb = infinitive.trim();
		boolean reflexive = modifier.contains("pronominal");

		if (verb.startsWith("se ") || verb.startsWith("s'") || verb.startsWith("s’"))
		{
			reflexive = true;
			// Index 1 is 'e' only for "se ", so "se laver" drops 3 characters and "s'amuser" or
			// "s’amuser" drops 2, leaving "laver" and "amuser".
			verb = verb.substring(verb.charAt(1) == 'e' ? 3 : 2).trim();
		}

		String stem = null;
		String part = null;
		// Pronominal verbs always take être; aux=être can also turn it on, but nothing turns it
		// off.
		boolean etre = reflexive;
		final String[] pieces = modifier.split("\\|");

		// Piece 0 is the group and is skipped; only the first bare piece becomes the stem, and
		// "pronominal" is excluded because it was read above.
		for (int i = 1; i < pieces.length; i++)
		{
			final String piece = pieces[i].trim();

			if (piece.startsWith("part="))
				part = piece.substring(5);
			else if (piece.equals("aux=être") || piece.equals("aux=etre"))
				etre = true;
			else if (stem == null && !piece.isEmpty() && !piece.contains("=") && !piece.equals("pronominal"))
				stem = piece;
		}

		if (stem == null)
		{
			if (!verb.endsWith(ending[0]))
				return null;

			// "finir" in the ir group gives stem "fin"; when the modifier supplies a stem, the
			// infinitive's ending is never checked.
			stem = verb.substring(0, verb.length()-ending[0].length());
		}

		if (part == null)
			part = join(group, stem, ending[2]);

		// With être the participle agrees with the subject, shown here in the masculine.
		final String plural = etre && !part.endsWith("s") ? part+"s" : part;
		final String[] aux = etre ? etreForms : avoirForms;
		final List list = new ArrayList();

		// Infinitive row: the simple form and the compound built on the auxiliary's infinitive,
		// such as "parler" with "avoir parlé", or "se laver" with "s'être lavé".
		String simple = join(group, stem, ending[0]), compound = aux[0]+' '+part;

		if (reflexive)
		{
			simple = elide("se", simple);
			compound = elide("se", compound);
		}

		list.add(new TenseEntry(tenseNames[0], simple+'\n'+compound+'\n'));

		simple = join(group, stem, ending[1]);
		compound = aux[1]+' '+part;

		if (reflexive)
		{
			simple = elide("se", simple);
			compound = elide("se", compound);
		}

		list.add(new TenseEntry(tenseNames[1], simple+'\n'+compound+'\n'));
		list.add(new TenseEntry(tenseNames[2], part+'\n'));

		// One buffer is reused for every tense; table turns it into a string before the next tense
		// overwrites it.
		final String[] forms = new String[6];

		for (int t = 3; t < 10; t++)
		{
			final String[] personEndings = splitCommaList(ending[t]);

			for (int i = 0; i < 6; i++)
				forms[i] = join(group, stem, personEndings[i]);

			list.add(new TenseEntry(tenseNames[t], table(forms, reflexive, t >= 8, plain)));

			// The compound tenses follow the last simple tense of each mood.
			if (t == 7 || t == 9)
			{
				// After tense 7 the auxiliary's tenses 3..7 give the five indicative and
				// conditional compounds; after tense 9 its tenses 8..9 give the two subjunctive
				// ones, each titled compoundNames[c-3].
				for (int c = (t == 7 ? 3 : 8); c <= t; c++)
				{
					final String[] auxForms = splitCommaList(aux[c]);

					// Persons 0..2 take the singular participle and 3..5 the plural, as in "je
					// suis allé" but "nous sommes allés"; with avoir both are the same.
					for (int i = 0; i < 6; i++)
						forms[i] = auxForms[i]+' '+(i < 3 ? part : plural);

					list.add(new TenseEntry(compoundNames[c-3], table(forms, reflexive, c >= 8, plain)));
				}
			}
		}

		final String[] imperative = splitCommaList(ending[10]);
		final StringBuilder sb = new StringBuilder(64);

		// The imperative bypasses table, so it has no subject pronoun; unless plain, reflexive
		// verbs get a hyphenated pronoun, as in "lave-toi", "lavons-nous", "lavez-vous".
		for (int i = 0; i < 3; i++)
		{
			sb.append(join(group, stem, imperative[i]));

			if (reflexive && !plain)
				sb.append(imperativePronouns[i]);

			sb.append('\n');
		}

		list.add(new TenseEntry(tenseNames[10], sb.toString()));

		return list;
	}

	/**
	 * Null for an unknown group, which makes the screen finish. The order matches conjugate.
	 */
	@Override
	public String[] getTenses(final String modifier)
	{
		// Only the group is checked, so every known group gives the same 18 titles.
		if (indexOfClass(modifier, groups) == -1)
			return null;

		final List<String> list = new ArrayList<>();

		for (int t = 0; t < tenseNames.length; t++)
		{
			list.add(tenseNames[t]);

			// The compound titles go in at the same points as in conjugate, which keeps each title
			// aligned with its entry.
			if (t == 7 || t == 9)
				for (int c = (t == 7 ? 3 : 8); c <= t; c++)
					list.add(compoundNames[c-3]);
		}

		return list.toArray(new String[0]);
	}
}
