/*
 * Builds Spanish conjugation tables for display. The public conjugate parses a '|'-separated
 * modifier, picks an ending table and stem, and fills a TreeMap of per-person forms keyed by tense
 * codes such as "i.p.1s". It then hands everything to buildTenses, which returns TenseEntry
 * objects in a fixed order: simple tenses, four compound indicative tenses, two subjunctives, two
 * compound subjunctives, then the imperative. Person tables go through formatTable and haber-based
 * compounds through formatLines. getTenses lists tense names in the same order, and the pronoun
 * arrays decide which persons appear.
 */
package conjugation;

import app.dictionary.TenseEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class SpanishConjugator extends Conjugator
{
	/**
	 * Pronoun arrays hold six entries in the order 1s, 2s, 3s, 1p, 2p, 3p. A null entry makes
	 * formatLines skip that person entirely and makes conjugate skip storing stem-changed forms
	 * for it. An empty string keeps the person but prints no pronoun.
	 */
	private final static String[] emptyPronouns =
	{
		"", "", "", "", "", ""
	};

	/**
	 * Used for impersonal verbs whose impersonal value is anything but "singular": only the third
	 * person singular and plural survive, both without a pronoun.
	 */
	private final static String[] pluralImpersonalPronouns =
	{
		null, null, "", null, null, ""
	};

	/**
	 * Used when the modifier has impersonal=singular; only the third person singular is kept.
	 */
	private final static String[] singularImpersonalPronouns =
	{
		null, null, "", null, null, null
	};

	/**
	 * Used for pronominal verbs, so non-plain output of the compound tenses reads "me he lavado",
	 * "te has lavado", and so on.
	 */
	private final static String[] reflexivePronouns =
	{
		"me", "te", "se", "nos", "os", "se"
	};

	/**
	 * Reflexive counterpart of pluralImpersonalPronouns: only third persons remain, each preceded
	 * by "se".
	 */
	private final static String[] reflexivePronounsImpersonalPlural =
	{
		null, null, "se", null, null, "se"
	};

	/**
	 * Reflexive counterpart of singularImpersonalPronouns, keeping only the third person singular
	 * with "se".
	 */
	private final static String[] reflexivePronounsImpersonalSingular =
	{
		null, null, "se", null, null, null
	};

	/**
	 * Index positions are shared with every ending table and with tenseKeys: 0 to 2 are the
	 * non-finite forms, 3 to 7 the indicative tenses, 8 and 9 the subjunctives, and 10 the
	 * imperative. buildTenses reads entries by these numbers, so reordering breaks the mapping.
	 */
	private final static String[] tenseNames =
	{
		"Infinitivo", "Gerundio", "Participio",
		"Presente indicativo", "Pretérito imperfecto", "Pretérito indefinido", "Futuro", "Condicional",
		"Presente subjuntivo", "Pretérito imperfecto subjuntivo", "Imperativo"
	};

	/**
	 * Order matches the rows of participleForms, which buildTenses walks with the same index.
	 */
	private final static String[] compoundTenseNames =
	{
		"Pretérito perfecto", "Pretérito pluscuamperfecto", "Futuro perfecto", "Condicional perfecto"
	};

	/**
	 * Order matches the rows of subjunctiveParticipleForms.
	 */
	private final static String[] compoundSubjunctiveNames =
	{
		"Pretérito perfecto subjuntivo", "Pretérito pluscuamperfecto subjuntivo"
	};

	/**
	 * Rows align with tenseNames and are the keys of the changes map. A code reads mood, tense,
	 * then person, so "s.pi.2p" is the second person plural of the imperfect subjunctive. The
	 * imperative row has five keys because it has no first person singular, so its index 0 is
	 * "im.2s". Of the infinitive and gerund rows, buildTenses only reads "ger".
	 */
	private final static String[][] tenseKeys =
	{
		{"inf", "infp"},
		{"ger", "gerp"},
		{"par"},
		{"i.p.1s", "i.p.2s", "i.p.3s", "i.p.1p", "i.p.2p", "i.p.3p"},
		{"i.pi.1s", "i.pi.2s", "i.pi.3s", "i.pi.1p", "i.pi.2p", "i.pi.3p"},
		{"i.pp.1s", "i.pp.2s", "i.pp.3s", "i.pp.1p", "i.pp.2p", "i.pp.3p"},
		{"i.f.1s", "i.f.2s", "i.f.3s", "i.f.1p", "i.f.2p", "i.f.3p"},
		{"i.c.1s", "i.c.2s", "i.c.3s", "i.c.1p", "i.c.2p", "i.c.3p"},
		{"s.p.1s", "s.p.2s", "s.p.3s", "s.p.1p", "s.p.2p", "s.p.3p"},
		{"s.pi.1s", "s.pi.2s", "s.pi.3s", "s.pi.1p", "s.pi.2p", "s.pi.3p"},
		{"im.2s", "im.3s", "im.1p", "im.2p", "im.3p"}
	};

	/**
	 * Each entry is a comma-separated list of six person forms with "%1$s" for the stem and "%2$s"
	 * for the second stem. A '/' separates alternative forms, and the accented alternative after
	 * it uses "%2$s". For example, "%1$sas/%2$sás" with "habl" twice gives "hablas/hablás". With a
	 * changed first stem "piens" and "pens" it gives "piensas/pensás". Index 2 is empty because
	 * the participle is passed in separately.
	 */
	private final static String[] arEndings =
	{
		"%1$sar",
		"%1$sando",
		"",
		"%1$so,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$saba,%1$sabas,%1$saba,%1$sábamos,%1$sabais,%1$saban",
		"%1$sé,%1$saste,%1$só,%1$samos,%1$sasteis,%1$saron",
		"%1$saré,%1$sarás,%1$sará,%1$saremos,%1$saréis,%1$sarán",
		"%1$saría,%1$sarías,%1$saría,%1$saríamos,%1$saríais,%1$sarían",
		"%1$se,%1$ses/%2$sés,%1$se,%1$semos,%1$séis,%1$sen",
		"%1$sara/%1$sase,%1$saras/%1$sases,%1$sara/%1$sase,%1$sáramos/%1$sásemos,%1$sarais/%1$saseis,%1$saran/%1$sasen",
		"%1$sa/%2$sá,%1$se,%1$semos,%1$sad,%1$sen"
	};

	/**
	 * Same layout as arEndings for -er verbs; "com" yields "como", "comes/comés" and so on.
	 */
	private final static String[] erEndings =
	{
		"%1$ser",
		"%1$siendo",
		"",
		"%1$so,%1$ses/%2$sés,%1$se,%1$semos,%1$séis,%1$sen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$sió,%1$simos,%1$sisteis,%1$sieron",
		"%1$seré,%1$serás,%1$será,%1$seremos,%1$seréis,%1$serán",
		"%1$sería,%1$serías,%1$sería,%1$seríamos,%1$seríais,%1$serían",
		"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
		"%1$se/%2$sé,%1$sa,%1$samos,%1$sed,%1$san"
	};

	/**
	 * Same layout for -ir verbs; the accented alternative of the second person present is
	 * "%2$sís", as in "vives/vivís".
	 */
	private final static String[] irEndings =
	{
		"%1$sir",
		"%1$siendo",
		"",
		"%1$so,%1$ses/%2$sís,%1$se,%1$simos,%1$sís,%1$sen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$sió,%1$simos,%1$sisteis,%1$sieron",
		"%1$siré,%1$sirás,%1$sirá,%1$siremos,%1$siréis,%1$sirán",
		"%1$siría,%1$sirías,%1$siría,%1$siríamos,%1$siríais,%1$sirían",
		"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
		"%1$se/%2$sí,%1$sa,%1$samos,%1$sid,%1$san"
	};

	/**
	 * Returned by buildTenses whenever onlyIrregular is set, so that path allocates nothing; the
	 * one instance is shared by all such calls.
	 */
	private static final List emptyList = new ArrayList();

	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static SpanishConjugator instance = null;

	private SpanishConjugator()
	{
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; every later call
	 * returns the same object.
	 */
	public static synchronized SpanishConjugator getInstance()
	{
		if (instance == null)
			instance = new SpanishConjugator();

		return instance;
	}

	/**
	 * Turns one comma-separated compound template into display lines, one per person whose pronoun
	 * entry is non-null. For example, "he $pp,has $pp,…" with part "hablado", emptyPronouns and plain
	 * false gives "he hablado\nhas hablado\n…". With reflexivePronouns the first line becomes "me
	 * he hablado". The pronouns array needs at least as many entries as the template has
	 * comma-separated forms, or the index runs past its end.
	 */
	private static String formatLines(final String forms, final String stem, final String part, final String[] pronouns, final boolean plain)
	{
		// The buffer is shared across calls, so it is emptied first to keep text from an earlier
		// call out of this result.
		buffer.setLength(0);

		int idx1 = 0;
		int idx2 = forms.indexOf(',');
		int pronounIndex = 0;
		String form;

		// Each pass takes one comma-separated form. On the last form, idx1 takes the -1 from idx2
		// and ends the loop. For "a,b": first "a" (idx1 becomes 2, idx2 becomes -1), then "b"
		// (idx1 becomes -1). An empty template still yields one empty form.
		while (idx1 != -1)
		{
			if (idx2 != -1)
			{
				form = forms.substring(idx1, idx2);
				idx1 = idx2 + 1;
				idx2 = forms.indexOf(',', idx1);
			}
			else
			{
				form = forms.substring(idx1);
				idx1 = idx2;
			}

			// Null persons are skipped, but pronounIndex still advances below, so the forms that
			// follow stay lined up with their pronouns.
			if (pronouns[pronounIndex] != null)
			{
				// In plain output no pronoun is ever written, not even a reflexive one.
				if (!plain && !pronouns[pronounIndex].isEmpty())
					buffer.append(pronouns[pronounIndex]).append(" ");

				// A '/' marks alternative forms of the same person. Plain output keeps them as "a|b",
				// otherwise they become "a / b".
				if (plain)
					buffer.append(form.replace("$pp", part).replace("/", "|"));
				else
					buffer.append(form.replace("$pp", part).replace("/", " / "));

				buffer.append('\n');
			}

			// Advances once per form whatever the pronoun entry, which is why a template with more
			// than six forms would run past a six-entry pronoun array.
			pronounIndex++;
		}

		return buffer.toString();
	}

	/**
	 * Assembles the TenseEntry list for one verb from an ending table whose slots follow
	 * tenseNames. stem fills "%1$s", part is the past participle, and changes carries per-key
	 * forms. changes may be null and may be created or extended here, so callers should not reuse
	 * the map afterwards. The imperative is added only when impersonal is null, which matches the
	 * check in getTenses. A reflexive flag adds "se" to the infinitive and gerund and reshapes two
	 * imperative forms.
	 */
	private static List buildTenses(final String[] endings, final String infinitive, final String stem, final String part, TreeMap changes, final boolean reflexive, final String impersonal, final String[] pronouns, final boolean plain, final boolean onlyIrregular)
	{
		// Skips all work when only irregular output is requested; the result is then empty
		// regardless of the verb.
		if (onlyIrregular)
			return emptyList;

		final List list = new ArrayList();

		// Infinitivo:
		String simple = endings[0].replace("%1$s", stem), compound;

		// For "hablar" with part "hablado", a reflexive verb gives "hablarse\nhaberse hablado" and
		// a non-reflexive one gives "hablar\nhaber hablado". The trailing newline is added when
		// the entry is created.
		if (reflexive)
			compound = simple+"se\nhaberse "+part;
		else
			compound = simple+"\nhaber "+part;

		// Entries end with '\n' like the multi-line tables produced by formatLines.
		list.add(new TenseEntry(tenseNames[0], compound+'\n'));

		// Gerundio:
		simple = endings[1].replace("%1$s", stem);

		// A "ger" value from the modifier replaces the computed gerund, for example an irregular
		// gerund supplied by the dictionary. Without changes the template form "%1$sando" with
		// "habl" gives "hablando".
		if (changes != null)
		{
			String tempStr = (String) changes.get(tenseKeys[1][0]);

			if (tempStr != null)
				simple = tempStr;
		}

		// The reflexive suffix goes on after any override, so an override must not already include
		// "se".
		if (reflexive)
			simple = simple+"se";

		// The compound gerund uses habiendo, or habiéndose for reflexives, with the participle on
		// the next line.
		if (reflexive)
			compound = simple+"\nhabiéndose "+part+'\n';
		else
			compound = simple+"\nhabiendo "+part+'\n';

		list.add(new TenseEntry(tenseNames[1], compound));

		// Participio:
		list.add(new TenseEntry(tenseNames[2], part+'\n'));

		TenseEntry newTense;

		// Presente indicativo / Pretérito imperfecto / Pretérito indefinido / Futuro / Condicional:
		for (int i = 3; i < 8; i++)
		{
			// Indices 3 to 7 are the five simple indicative tenses. Each gets its template row,
			// its key row from tenseKeys and the changes map, so the forms stored by conjugate
			// under keys such as "i.p.1s" travel with the matching template.
			newTense = new TenseEntry(tenseNames[i], formatTable(endings[i], infinitive, stem, stem, changes, tenseKeys[i], pronouns, null, true, 0, plain, false, false));
			list.add(newTense);
		}

		// Compound:
		for (int i = 0; i < participleForms.length; i++)
		{
			// Compound indicative tenses are built purely from participleForms and the participle;
			// changes and the verb's endings play no part here.
			list.add(new TenseEntry(compoundTenseNames[i], formatLines(participleForms[i], stem, part, pronouns, plain)));
		}

		// Presente subjuntivo / Pretérito imperfecto subjuntivo:
		for (int i = 8; i < 10; i++)
		{
			// Present and imperfect subjunctive, built the same way as the indicative loop.
			newTense = new TenseEntry(tenseNames[i], formatTable(endings[i], infinitive, stem, stem, changes, tenseKeys[i], pronouns, null, true, 0, plain, false, false));
			list.add(newTense);
		}

		// Compound:
		for (int i = 0; i < subjunctiveParticipleForms.length; i++)
		{
			// The two compound subjunctive tenses follow the simple subjunctives in the list,
			// matching the order getTenses reports.
			list.add(new TenseEntry(compoundSubjunctiveNames[i], formatLines(subjunctiveParticipleForms[i], stem, part, pronouns, plain)));
		}

		// Imperativo:
		if (impersonal == null)
		{
			// Use Presente subjuntivo forms for the Imperativo where none is given:
			if (changes != null)
			{
				// Fills im.3s, im.1p and im.3p from the matching present subjunctive entries, but
				// only where no imperative entry exists. The map passed in by conjugate is changed
				// in place.
				final String tempStr3s = (String) changes.get("s.p.3s");

				if (tempStr3s != null)
				{
					if (changes.get("im.3s") == null)
						changes.put("im.3s", tempStr3s);
				}

				final String tempStr1p = (String) changes.get("s.p.1p");

				if (tempStr1p != null)
				{
					if (changes.get("im.1p") == null)
						changes.put("im.1p", tempStr1p);
				}

				final String tempStr3p = (String) changes.get("s.p.3p");

				if (tempStr3p != null)
				{
					if (changes.get("im.3p") == null)
						changes.put("im.3p", tempStr3p);
				}
			}

			// For pronominal verbs the first person plural and second person plural imperatives
			// lose their final letter. With stem "habl", "%1$semos" gives "hablemos", stored as
			// "hablemo" under im.1p, and "%1$sad" gives "hablad", stored as "habla" under im.2p.
			// Only templates ending in "s" or "d" are touched.
			if (reflexive)
			{
				final String[] imperative = splitCommaList(endings[10]);

				if (imperative[2].endsWith("s"))
				{
					if (changes == null)
						changes = new TreeMap();

					// An existing im.1p entry, including one just copied from the subjunctive
					// above, is trimmed in preference to the template form.
					String tempStr = (String) changes.get("im.1p");

					if (tempStr == null)
						tempStr = String.format(imperative[2], stem, stem);

					// tenseKeys[10][2] is "im.1p", because the imperative key row starts at the
					// second person singular.
					changes.put(tenseKeys[10][2], tempStr.substring(0, tempStr.length()-1));
				}

				if (imperative[3].endsWith("d"))
				{
					if (changes == null)
						changes = new TreeMap();

					// Unlike im.1p, im.2p is always rebuilt from the template, so any earlier
					// im.2p entry is replaced.
					final String tempStr = String.format(imperative[3], stem, stem);
					changes.put(tenseKeys[10][3], tempStr.substring(0, tempStr.length()-1));
				}
			}

			// The imperative uses the same call shape as the other tenses but with different
			// values for the two settings after the null argument.
			newTense = new TenseEntry(tenseNames[10], formatTable(endings[10], infinitive, stem, stem, changes, tenseKeys[10], pronouns, null, false, 1, plain, false, false));
			list.add(newTense);
		}

		// Holds 16 entries in tenseNames order with compounds interleaved, or 15 when impersonal
		// drops the imperative.
		return list;
	}

	/**
	 * Entry point for callers; always asks for the full table, not the irregular-only variant.
	 */
	@Override
	public List conjugate(final String infinitive, final String modifier, final boolean plain)
	{
		return conjugate(infinitive, modifier, plain, false);
	}

	/**
	 * Parses the modifier and dispatches to one verb class. Element 0 after splitting on '|' names
	 * the ending class, such as "ar", "car" or "-ie-ue-.ar". Later elements without '=' are stems,
	 * the first being accent_stem, and key=value elements become entries in changes. Whole-word
	 * irregular verbs are matched on the infinitive first and prefix-compound irregulars on the
	 * start of the modifier. Returns null for a null modifier or an "imppron" modifier. An unknown
	 * ending class returns null in irregular-only mode and otherwise throws. infinitive must not
	 * be null.
	 */
	private static List conjugate(final String infinitive, final String modifier, final boolean plain, final boolean onlyIrregular)
	{
		// A verb without modifier data cannot be classified, so no table is produced.
		if (modifier == null)
			return null;

		// Split on a literal '|'; the backslashes are needed because split takes a regular
		// expression.
		final String[] modifiers = modifier.split("\\|");
		TreeMap changes = new TreeMap();
		String impersonal = null;
		String preterite;
		String subjunctive;
		String imperative;
		String[] splittedStrings;

		// Parse the key=value parts:
		for (final String mod : modifiers)
		{
			// Elements without '=' are stems and are gathered by the second loop further down.
			final int idx = mod.indexOf('=');
			if (idx == -1)
				continue;

			final String key = mod.substring(0, idx).trim();
			String value = mod.substring(idx+1).trim();

			// Markup is removed from values: "<b>[dije]</b>" becomes "dije". Brackets are only
			// stripped when the value also contained a '<'.
			if (value.contains("<"))
			{
				// Remove "<...>"
				value = value.replaceAll("<.+?>", "").replace("[", "").replace("]", "");
			}

			// Every key except "notas" is stored, so tense codes, part, nexo and impersonal all
			// land in changes; the later branches only read the tense codes.
			if (!key.equals("notas"))
				changes.put(key, value);

			if (key.equals("impersonal"))
				impersonal = value;
		}

		// A plain substring test, so "pronominal" anywhere in the modifier, even inside a note,
		// marks the verb as reflexive.
		final boolean reflexive = modifier.contains("pronominal");

		final String[] pronouns;

		// The pronoun set chosen here decides both which persons are shown and which persons the
		// stem-change branches write into changes.
		if (reflexive)
		{
			if (impersonal == null)
				pronouns = reflexivePronouns;
			else if (impersonal.equals("singular"))
				pronouns = reflexivePronounsImpersonalSingular;
			else
				pronouns = reflexivePronounsImpersonalPlural;
		}
		else
		{
			if (impersonal == null)
				pronouns = emptyPronouns;
			else if (impersonal.equals("singular"))
				pronouns = singularImpersonalPronouns;
			else
				pronouns = pluralImpersonalPronouns;
		}

		// Irregular verbs:
		if (infinitive.equals("andar"))
		{
			// andar conjugates as a regular -ar verb with stem "and", except for the preterite and
			// imperfect subjunctive. All six forms of those two are written over any values from
			// the modifier.
			preterite = "anduve,anduviste,anduvo,anduvimos,anduvisteis,anduvieron";
			splittedStrings = splitCommaList(preterite);

			for (int i = 0; i < 6; i++)
			{
				changes.put(tenseKeys[5][i], splittedStrings[i]);
			}

			subjunctive = "anduviera/anduviese,anduvieras/anduvieses,anduviera/anduviese,anduviéramos/anduviésemos,anduvierais/anduvieseis,anduvieran/anduviesen";
			splittedStrings = splitCommaList(subjunctive);

			for (int i = 0; i < 6; i++)
			{
				changes.put(tenseKeys[9][i], splittedStrings[i]);
			}

			// The participle is fixed here, so a part= entry has no effect for andar.
			return buildTenses(arEndings, infinitive, "and", "andado", changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// These verbs have complete tables without a stem placeholder and get null changes, so
		// tense overrides from the modifier are ignored for them. The reflexive flag and
		// impersonal setting still apply.
		if (infinitive.equals("estar"))
			return buildTenses(estarForms, infinitive, "", "estado", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("haber"))
			return buildTenses(haberForms, infinitive, "", "habido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("ir"))
			return buildTenses(irForms, infinitive, "", "ido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("poder"))
			return buildTenses(poderForms, infinitive, "", "podido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("querer"))
			return buildTenses(quererForms, infinitive, "", "querido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("saber"))
			return buildTenses(saberForms, infinitive, "", "sabido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("ser"))
			return buildTenses(serForms, infinitive, "", "sido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		if (infinitive.equals("yacer"))
			return buildTenses(yacerForms, infinitive, "", "yacido", null, reflexive, impersonal, pronouns, plain, onlyIrregular);

		// Checked only after the whole-word irregular verbs, so those still conjugate even when
		// "imppron" is present.
		if (modifier.contains("imppron"))
			return null;

		// Starts at index 1 so the ending class is never taken as a stem.
		final List<String> stems = new ArrayList();
		String past_participle = null;
		String verb_connector = null;
		final int modifiersLength = modifiers.length;
		int i = 1;

		// Stops at the first "notas=" element, so nothing after a note can become a stem,
		// participle or connector. Values read here are not trimmed or stripped of markup, unlike
		// the entries in changes.
		while (i < modifiersLength && !modifiers[i].startsWith("notas="))
		{
			if (!modifiers[i].contains("="))
				stems.add(modifiers[i]);

			if (modifiers[i].startsWith("part="))
				past_participle = modifiers[i].substring(5);

			if (modifiers[i].startsWith("part2="))
				past_participle = modifiers[i].substring(6);

			if (modifiers[i].startsWith("nexo="))
				verb_connector = modifiers[i].substring(5);

			i++;
		}

		// The ending class is matched exactly in the tests below, so surrounding spaces are
		// trimmed but case matters.
		final String endings = modifiers[0].trim();
		String infinitive_stem;
		String accent_stem;

		// Without a stem the templates are filled with "", so the bare endings are conjugated.
		if (!stems.isEmpty())
			accent_stem = stems.get(0);
		else
			accent_stem = "";

		// Irregular verbs:
		if (modifier.startsWith("hacer"))
		{
			// The first stem is a prefix that includes the "h": "hacer|desh" fills "%1$sacer" to
			// give "deshacer" and builds the participle "deshecho". part= or part2= replaces that
			// default.
			if (past_participle == null)
				past_participle = accent_stem+"echo";

			return buildTenses(hacerForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("decir"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"dicho";

			// This check sees the whole modifier. Any stem element makes im.2s the stem plus
			// "dice": "decir|ben" gives "bendice", while the table itself gives "bendecir" and
			// "bendicho".
			if (modifier.contains("|"))
			{
				imperative = irEndings[10];
				splittedStrings = splitCommaList(imperative);
				changes.put(tenseKeys[10][0], accent_stem+"dice");
			}

			return buildTenses(decirForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// These tables put the stem before the full verb: "poner|com" gives "componer" and
		// "compuesto", "tener|ob" gives "obtener", "venir|con" gives "convenir". Each branch only
		// supplies a participle default and passes changes through unchanged.
		if (modifier.startsWith("poner"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"puesto";

			return buildTenses(ponerForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("salir"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"salido";

			return buildTenses(salirForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("seguir"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"seguido";

			return buildTenses(seguirForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("tener"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"tenido";

			return buildTenses(tenerForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("traer"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"traído";

			return buildTenses(traerForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("valer"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"valido";

			return buildTenses(valerForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		if (modifier.startsWith("venir"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"venido";

			return buildTenses(venirForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// The ver table expects the stem to include the "v": "ver|prev" gives "prever" and
		// "previsto".
		if (modifier.startsWith("ver"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"isto";

			return buildTenses(verForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		final String[] forms;

		// Regular -ar verbs. A connector (nexo) is inserted after every stem placeholder, and the
		// spelling before e or é is adjusted where the connector needs it.
		if (endings.equals("ar"))
		{
			forms = new String[arEndings.length];

			if (verb_connector != null)
			{
				// Modify for verb connector (nexo):
				for (i = 0; i < arEndings.length; i++)
				{
					// Replacing "$s" also hits "%2$s", so both stems gain the connector. "%1$sé"
					// becomes "%1$scé".
					forms[i] = arEndings[i].replace("$s", "$s"+verb_connector);

					// With "c" and stem "bus": "%1$scé" becomes "%1$squé", giving "busqué", and
					// "%1$sce" gives "busque". With "z" and "cru": "%1$sze" becomes "cruce". Forms
					// where a or o follows keep the connector letter, as in "buscar" and "cruzo".
					if (verb_connector.equals("c"))
						forms[i] = forms[i].replace("$s"+verb_connector+"e", "$sque").replace("$s"+verb_connector+"é", "$squé");
					else if (verb_connector.equals("z"))
						forms[i] = forms[i].replace("$s"+verb_connector+"e", "$sce").replace("$s"+verb_connector+"é", "$scé");
				}

				if (past_participle == null)
					past_participle = accent_stem+verb_connector+"ado";
			}
			else
			{
				// Copied so the branch always has its own forms array, though it is not modified
				// afterwards in this path.
				System.arraycopy(arEndings, 0, forms, 0, forms.length);

				if (past_participle == null)
					past_participle = accent_stem+"ado";
			}

			return buildTenses(forms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Reflexive -ar class: reflexive is forced to true and a reflexive pronoun set is picked
		// here, whatever the "pronominal" test gave. Tense overrides from the modifier are dropped
		// because changes is passed as null.
		if (endings.equals("arse"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"ado";

			final String[] tempPronouns;

			if (impersonal == null)
				tempPronouns = reflexivePronouns;
			else if (impersonal.equals("singular"))
				tempPronouns = reflexivePronounsImpersonalSingular;
			else
				tempPronouns = reflexivePronounsImpersonalPlural;

			return buildTenses(arEndings, infinitive, accent_stem, past_participle, null, true, impersonal, tempPronouns, plain, onlyIrregular);
		}

		// Regular -er verbs use the shared table directly; changes from the modifier pass through.
		if (endings.equals("er"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"ido";

			return buildTenses(erEndings, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Regular -ir verbs, with the same connector insertion as the -ar branch but different
		// spelling rules.
		if (endings.equals("ir"))
		{
			forms = new String[irEndings.length];

			if (verb_connector != null)
			{
				// Modify for verb connector (nexo):
				for (i = 0; i < irEndings.length; i++)
				{
					forms[i] = irEndings[i].replace("$s", "$s"+verb_connector);

					// Connectors other than the three listed are inserted unchanged. Examples:
					// "delin" with "qu" gives "delinco" and "delinca"; "distin" with "gu" gives
					// "distingo"; "diri" with "g" gives "dirijo" and "dirija". The infinitive
					// keeps the connector, as in "dirigir".
					switch (verb_connector)
					{
						case "qu" -> forms[i] = forms[i].replace("$s"+verb_connector+"a", "$sca").replace("$s"+verb_connector+"á", "$scá").replace("$s"+verb_connector+"o", "$sco");
						case "gu" -> forms[i] = forms[i].replace("$s"+verb_connector+"a", "$sga").replace("$s"+verb_connector+"á", "$sgá").replace("$s"+verb_connector+"o", "$sgo");
						case "g" -> forms[i] = forms[i].replace("$s"+verb_connector+"a", "$sja").replace("$s"+verb_connector+"á", "$sjá").replace("$s"+verb_connector+"o", "$sjo");
					}
				}

				if (past_participle == null)
					past_participle = accent_stem+verb_connector+"ido";
			}
			else
			{
				System.arraycopy(irEndings, 0, forms, 0, forms.length);

				if (past_participle == null)
					past_participle = accent_stem+"ido";
			}

			return buildTenses(forms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Stem-changing -ar verbs; the changed stems come from the modifier list:
		if (endings.equals("-ie-ue-.ar") || endings.equals("2.ar"))
		{
			// Stem-changing -ar verbs take the changed stem as the second stem element. With
			// "-ie-ue-.ar|pens|piens" the present gives "pienso", "piensas/pensás", "piensa" and
			// "piensan". The first and second person plural stay unchanged because they are not
			// written here.
			String first_root;

			// Throws IndexOutOfBoundsException when the modifier carries fewer than two stems.
			first_root = stems.get(1);

			forms = new String[arEndings.length];

			if (verb_connector != null)
			{
				// Modify for verb connector (nexo):
				for (i = 0; i < arEndings.length; i++)
				{
					forms[i] = arEndings[i].replace("$s", "$s"+verb_connector);

					if (verb_connector.equals("c"))
						forms[i] = forms[i].replace("$s"+verb_connector+"e", "$sque").replace("$s"+verb_connector+"é", "$squé");
					else if (verb_connector.equals("z"))
						forms[i] = forms[i].replace("$s"+verb_connector+"e", "$sce").replace("$s"+verb_connector+"é", "$scé");
				}

				if (past_participle == null)
					past_participle = accent_stem+verb_connector+"ado";
			}
			else
			{
				System.arraycopy(arEndings, 0, forms, 0, forms.length);

				if (past_participle == null)
					past_participle = accent_stem+"ado";
			}

			// Insert "first_root" for Presente indicativo:
			if (pronouns[0] != null)
				changes.put(tenseKeys[3][0], String.format(splitCommaList(forms[3])[0], first_root, accent_stem));

			// Each stored form formats the changed root into "%1$s" and the unchanged accent_stem
			// into "%2$s", so only the first alternative of a pair changes its stem.
			if (pronouns[1] != null)
				changes.put(tenseKeys[3][1], String.format(splitCommaList(forms[3])[1], first_root, accent_stem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[3][2], String.format(splitCommaList(forms[3])[2], first_root, accent_stem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[3][5], String.format(splitCommaList(forms[3])[5], first_root, accent_stem));

			// Insert "first_root" for Presente subjuntivo:
			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splitCommaList(forms[8])[0], first_root, accent_stem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splitCommaList(forms[8])[1], first_root, accent_stem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splitCommaList(forms[8])[2], first_root, accent_stem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splitCommaList(forms[8])[5], first_root, accent_stem));

			// Insert "first_root" for Imperativo:
			if (stems.size() > 2)
				first_root = stems.get(2);

			// An optional third stem replaces the changed root for the imperative only. Keys
			// im.2s, im.3s and im.3p receive "piensa/pensá", "piense" and "piensen" in the
			// pens/piens example.
			if (pronouns[0] != null)
				changes.put(tenseKeys[10][0], String.format(splitCommaList(forms[10])[0], first_root, accent_stem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splitCommaList(forms[10])[1], first_root, accent_stem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splitCommaList(forms[10])[4], first_root, accent_stem));

			return buildTenses(forms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Verbs in -car: before e the stem ends in "qu". "car|bus" gives "buscar" and "buscado",
		// with "busqué", "busque", "busques/busqués" and "busquen" stored for the changed persons.
		if (endings.equals("car"))
		{
			// Both format arguments get modifiedStem below, so the accented alternatives change
			// too.
			final String modifiedStem = accent_stem+"qu";
			infinitive_stem = accent_stem+"c";

			if (past_participle == null)
				past_participle = infinitive_stem+"ado";

			forms = arEndings;

			// Preterite:
			preterite = forms[5];
			// Only the first person singular of the preterite has an e-ending, so only i.pp.1s is
			// stored.
			splittedStrings = splitCommaList(preterite);

			if (pronouns[0] != null)
				changes.put(tenseKeys[5][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			subjunctive = forms[8];
			splittedStrings = splitCommaList(subjunctive);

			// All six present subjunctive endings begin with e, so every person kept by the
			// pronoun set is stored.
			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[3] != null)
				changes.put(tenseKeys[8][3], String.format(splittedStrings[3], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[8][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splittedStrings[5], modifiedStem, modifiedStem));

			imperative = forms[10];
			splittedStrings = splitCommaList(imperative);

			// Imperative index 0 (im.2s) ends in a and keeps the plain stem, so only im.3s, im.1p
			// and im.3p are written, under the pronoun checks shown.
			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[10][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			return buildTenses(forms, infinitive, infinitive_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Verbs in -zar: before e the z becomes c. "zar|cru" gives "cruzar", "cruzado", "crucé",
		// "cruce" and "crucemos".
		if (endings.equals("zar"))
		{
			final String modifiedStem = accent_stem+"c";
			infinitive_stem = accent_stem+"z";

			if (past_participle == null)
				past_participle = infinitive_stem+"ado";

			forms = arEndings;

			// Preterite:
			preterite = forms[5];
			splittedStrings = splitCommaList(preterite);

			if (pronouns[0] != null)
				changes.put(tenseKeys[5][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			subjunctive = forms[8];
			splittedStrings = splitCommaList(subjunctive);

			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[3] != null)
				changes.put(tenseKeys[8][3], String.format(splittedStrings[3], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[8][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splittedStrings[5], modifiedStem, modifiedStem));

			imperative = forms[10];
			splittedStrings = splitCommaList(imperative);

			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[10][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			return buildTenses(forms, infinitive, infinitive_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Verbs in -gar: before e the stem gains "gu". "gar|pa" gives "pagar", "pagado", "pagué"
		// and "pague".
		if (endings.equals("gar"))
		{
			final String modifiedStem = accent_stem+"gu";
			infinitive_stem = accent_stem+"g";

			if (past_participle == null)
				past_participle = infinitive_stem+"ado";

			forms = arEndings;

			// Preterite:
			preterite = forms[5];
			splittedStrings = splitCommaList(preterite);

			if (pronouns[0] != null)
				changes.put(tenseKeys[5][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			subjunctive = forms[8];
			splittedStrings = splitCommaList(subjunctive);

			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[3] != null)
				changes.put(tenseKeys[8][3], String.format(splittedStrings[3], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[8][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splittedStrings[5], modifiedStem, modifiedStem));

			imperative = forms[10];
			splittedStrings = splitCommaList(imperative);

			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[10][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			return buildTenses(forms, infinitive, infinitive_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// -cer verbs whose first person singular and present subjunctive change the stem.
		// "zc.cer|cono" gives "conozco" and "conozca"; "cer|ven" gives "venzo" and "venza". The
		// infinitive stays "conocer" or "vencer".
		if (endings.equals("cer") || endings.equals("zc.cer"))
		{
			String modifiedStem = accent_stem;

			if (endings.equals("zc.cer"))
				modifiedStem += "zc";
			else
				modifiedStem += "z";

			// infinitive_stem restores the c for every form not written into changes, as in
			// "conoces" and "conocido".
			infinitive_stem = accent_stem+"c";

			if (past_participle == null)
				past_participle = infinitive_stem+"ido";

			forms = erEndings;

			// Presente indicativo:
			final String present = forms[3];
			// Only the first person present ends in o, so only i.p.1s is stored for the
			// indicative.
			splittedStrings = splitCommaList(present);

			if (pronouns[0] != null)
				changes.put(tenseKeys[3][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			subjunctive = forms[8];
			splittedStrings = splitCommaList(subjunctive);

			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[3] != null)
				changes.put(tenseKeys[8][3], String.format(splittedStrings[3], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[8][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splittedStrings[5], modifiedStem, modifiedStem));

			imperative = forms[10];
			splittedStrings = splitCommaList(imperative);

			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[10][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			return buildTenses(forms, infinitive, infinitive_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// -cir verbs: before a and o the c becomes z. "cir|espar" gives "esparcir", "esparzo" and
		// "esparza".
		if (endings.equals("cir"))
		{
			final String modifiedStem = accent_stem+"z";
			infinitive_stem = accent_stem+"c";

			if (past_participle == null)
				past_participle = infinitive_stem+"ido";

			forms = irEndings;

			// Presente indicativo:
			final String present = forms[3];
			splittedStrings = splitCommaList(present);

			if (pronouns[0] != null)
				changes.put(tenseKeys[3][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			subjunctive = forms[8];
			splittedStrings = splitCommaList(subjunctive);

			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splittedStrings[0], modifiedStem, modifiedStem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[3] != null)
				changes.put(tenseKeys[8][3], String.format(splittedStrings[3], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[8][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splittedStrings[5], modifiedStem, modifiedStem));

			imperative = forms[10];
			splittedStrings = splitCommaList(imperative);

			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splittedStrings[1], modifiedStem, modifiedStem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[10][2], String.format(splittedStrings[2], modifiedStem, modifiedStem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splittedStrings[4], modifiedStem, modifiedStem));

			return buildTenses(forms, infinitive, infinitive_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// Stem-changing -er verbs, with the same layout as the -ar branch. With
		// "-ie-ue-.er|tor|tuer|nexo=c" the connector step turns "%1$sco" into "%1$szo", giving
		// "tuerzo", "tuerces/torcés" and "tuerza", while the infinitive remains "torcer".
		if (endings.equals("-ie-ue-.er"))
		{
			String first_root;

			// Requires at least two stem elements, or get throws.
			first_root = stems.get(1);

			infinitive_stem = accent_stem;

			if (verb_connector != null)
			{
				forms = new String[erEndings.length];

				// Modify for verb connector (nexo):
				for (i = 0; i < erEndings.length; i++)
				{
					forms[i] = erEndings[i].replace("$s", "$s"+verb_connector);

					// Only "c" triggers a spelling change here; other connectors are just inserted
					// after each stem placeholder.
					if (verb_connector.equals("c"))
						forms[i] = forms[i].replace("$s"+verb_connector+"a", "$sza").replace("$s"+verb_connector+"á", "$szá").replace("$s"+verb_connector+"o", "$szo");
				}

				if (past_participle == null)
					past_participle = accent_stem+verb_connector+"ido";
			}
			else
			{
				forms = erEndings;

				if (past_participle == null)
					past_participle = accent_stem+"ido";
			}

			// Insert "first_root" for Presente indicativo:
			if (pronouns[0] != null)
				changes.put(tenseKeys[3][0], String.format(splitCommaList(forms[3])[0], first_root, infinitive_stem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[3][1], String.format(splitCommaList(forms[3])[1], first_root, infinitive_stem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[3][2], String.format(splitCommaList(forms[3])[2], first_root, infinitive_stem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[3][5], String.format(splitCommaList(forms[3])[5], first_root, infinitive_stem));

			// Insert "first_root" for Presente subjuntivo:
			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splitCommaList(forms[8])[0], first_root, infinitive_stem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splitCommaList(forms[8])[1], first_root, infinitive_stem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splitCommaList(forms[8])[2], first_root, infinitive_stem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splitCommaList(forms[8])[5], first_root, infinitive_stem));

			// Insert "first_root" for Imperativo:
			if (stems.size() > 2)
				first_root = stems.get(2);

			if (pronouns[0] != null)
				changes.put(tenseKeys[10][0], String.format(splitCommaList(forms[10])[0], first_root, infinitive_stem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splitCommaList(forms[10])[1], first_root, infinitive_stem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splitCommaList(forms[10])[4], first_root, infinitive_stem));

			return buildTenses(forms, infinitive, infinitive_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// -ir verbs with two changed stems. With "-ie-i-ue-u-.ir|sent|sient|sint" the first root
		// serves the stressed present forms and the second the gerund, the third person preterite
		// and the imperfect subjunctive. Both roots require three stem elements.
		if (endings.equals("-ie-i-ue-u-.ir"))
		{
			String first_root;
			String second_root;

			first_root = stems.get(1);
			second_root = stems.get(2);

			if (verb_connector != null)
			{
				forms = new String[irEndings.length];

				// Modify for verb connector (nexo):
				for (i = 0; i < irEndings.length; i++)
				{
					forms[i] = irEndings[i].replace("$s", "$s"+verb_connector);

					if (verb_connector.equals("g"))
						forms[i] = forms[i].replace("$s"+verb_connector+"a", "$sja").replace("$s"+verb_connector+"á", "$sjá").replace("$s"+verb_connector+"o", "$sjo");
				}

				if (past_participle == null)
					past_participle = accent_stem+verb_connector+"ido";
			}
			else
			{
				forms = irEndings;

				if (past_participle == null)
					past_participle = accent_stem+"ido";
			}

			// Insert "second_root" for Gerundio:
			final String gerund = forms[1];
			splittedStrings = splitCommaList(gerund);
			// The gerund is always written, with no pronoun check: "%1$siendo" with "sint" gives
			// "sintiendo".
			changes.put(tenseKeys[1][0], String.format(splittedStrings[0], second_root, accent_stem));

			// Insert "first_root" for Presente indicativo:
			final String present = forms[3];
			// Present: "siento", "sientes/sentís", "siente", "sienten".
			splittedStrings = splitCommaList(present);

			if (pronouns[0] != null)
				changes.put(tenseKeys[3][0], String.format(splittedStrings[0], first_root, accent_stem));

			if (pronouns[1] != null)
				changes.put(tenseKeys[3][1], String.format(splittedStrings[1], first_root, accent_stem));

			if (pronouns[2] != null)
				changes.put(tenseKeys[3][2], String.format(splittedStrings[2], first_root, accent_stem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[3][5], String.format(splittedStrings[5], first_root, accent_stem));

			// Insert "second_root" for Preterite:
			preterite = forms[5];
			// Only the third persons change in the preterite: "sintió" and "sintieron".
			splittedStrings = splitCommaList(preterite);

			if (pronouns[2] != null)
				changes.put(tenseKeys[5][2], String.format(splittedStrings[2], second_root, accent_stem));

			if (pronouns[5] != null)
				changes.put(tenseKeys[5][5], String.format(splittedStrings[5], second_root, accent_stem));

			// Insert both roots for Presente subjuntivo:
			subjunctive = forms[8];
			splittedStrings = splitCommaList(subjunctive);

			// Here the second root fills "%2$s", so "%1$sas/%2$sás" gives "sientas/sintás" rather
			// than keeping the unchanged stem.
			if (pronouns[0] != null)
				changes.put(tenseKeys[8][0], String.format(splittedStrings[0], first_root, second_root));

			if (pronouns[1] != null)
				changes.put(tenseKeys[8][1], String.format(splittedStrings[1], first_root, second_root));

			if (pronouns[2] != null)
				changes.put(tenseKeys[8][2], String.format(splittedStrings[2], first_root, second_root));

			if (pronouns[5] != null)
				changes.put(tenseKeys[8][5], String.format(splittedStrings[5], first_root, second_root));

			// Insert "second_root" for nosotros and vosotros in Presente subjuntivo:
			if (pronouns[3] != null)
				changes.put(tenseKeys[8][3], String.format(splitCommaList(forms[8])[3], second_root, accent_stem));

			// The plural first and second persons use the second root: "sintamos" and "sintáis".
			if (pronouns[4] != null)
				changes.put(tenseKeys[8][4], String.format(splitCommaList(forms[8])[4], second_root, accent_stem));

			final String pastSubjunctive = forms[9];
			splittedStrings = splitCommaList(pastSubjunctive);

			// Insert "second_root" for Pretérito imperfecto subjuntivo:
			for (i = 0; i < 6; i++)
			{
				// All six persons take the second root: "sintiera/sintiese" and so on.
				if (pronouns[i] != null)
					changes.put(tenseKeys[9][i], String.format(splittedStrings[i], second_root, accent_stem));
			}

			imperative = forms[10];
			splittedStrings = splitCommaList(imperative);

			// Insert "first_root" for Imperativo:
			if (pronouns[0] != null)
				changes.put(tenseKeys[10][0], String.format(splittedStrings[0], first_root, accent_stem));

			// Imperative with the first root: "siente/sentí", "sienta" and "sientan".
			if (pronouns[1] != null)
				changes.put(tenseKeys[10][1], String.format(splittedStrings[1], first_root, accent_stem));

			if (pronouns[4] != null)
				changes.put(tenseKeys[10][4], String.format(splittedStrings[4], first_root, accent_stem));

			// Insert "second_root" for Imperativo:
			if (pronouns[2] != null)
				changes.put(tenseKeys[10][2], String.format(splittedStrings[2], second_root, accent_stem));

			// The unchanged accent_stem fills every form not stored in changes, such as "sentía"
			// or "sentiré".
			return buildTenses(forms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// -uir verbs use a table that inserts "y" before vowel endings: "uir|constru" gives
		// "construyo", "construyó" and "construido".
		if (endings.equals("uir"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"ido";

			return buildTenses(uirForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// -ñir verbs use a table without the i after ñ: "ñir|tañ" gives "tañendo", "tañó" and
		// "tañido".
		if (endings.equals("ñir"))
		{
			if (past_participle == null)
				past_participle = accent_stem+"ido";

			return buildTenses(nirForms, infinitive, accent_stem, past_participle, changes, reflexive, impersonal, pronouns, plain, onlyIrregular);
		}

		// In irregular-only mode an unrecognised class quietly produces no result.
		if (onlyIrregular)
			return null;

		// Otherwise an unrecognised ending class is an error that names the whole modifier.
		throw new IllegalArgumentException("invalid modifier: "+modifier);
	}

	/**
	 * Returns tense names in exactly the order buildTenses emits its entries, so callers can pair
	 * names and entries by position. The imperative is left out when the modifier contains
	 * "impersonal=", matching the impersonal check in buildTenses.
	 */
	@Override
	public String[] getTenses(final String modifier)
	{
		// The list is copied into a new ArrayList because the subList view of a fixed-size array
		// list cannot grow.
		final List list = new ArrayList<>(Arrays.asList(tenseNames).subList(0, 8));
		Collections.addAll(list, compoundTenseNames);
		list.addAll(Arrays.asList(tenseNames).subList(8, 10));
		Collections.addAll(list, compoundSubjunctiveNames);

		if (!modifier.contains("impersonal="))
			list.add(tenseNames[10]);

		// The list always holds at least 16 names, so the array is returned.
		return !list.isEmpty() ? (String[]) list.toArray(new String[0]) : null;
	}

	/**
	 * The stem is a prefix before the whole verb, as in "bendecir".
	 */
	private final static String[] decirForms = // the conjugation of decir does not follow the normal rules.
	{
		"%1$sdecir",
		"%1$sdiciendo",
		"",
		"%1$sdigo,%1$sdices/%1$sdecís,%1$sdice,%1$sdecimos,%1$sdecís,%1$sdicen",
		"%1$sdecía,%1$sdecías,%1$sdecía,%1$sdecíamos,%1$sdecíais,%1$sdecían",
		"%1$sdije,%1$sdijiste,%1$sdijo,%1$sdijimos,%1$sdijisteis,%1$sdijeron",
		"%1$sdiré,%1$sdirás,%1$sdirá,%1$sdiremos,%1$sdiréis,%1$sdirán",
		"%1$sdiría,%1$sdirías,%1$sdiría,%1$sdiríamos,%1$sdiríais,%1$sdirían",
		"%1$sdiga,%1$sdigas/%1$sdigás,%1$sdiga,%1$sdigamos,%1$sdigáis,%1$sdigan",
		"%1$sdijera/%1$sdijese,%1$sdijeras/%1$sdijeses,%1$sdijera/%1$sdijese,%1$sdijéramos/%1$sdijésemos,%1$sdijerais/%1$sdijeseis,%1$sdijeran/%1$sdijesen",
		"%1$sdi/%1$sdecí,%1$sdiga,%1$sdigamos,%1$sdecid,%1$sdigan"
	};

	/**
	 * Tables with no "%1$s" ignore the stem; conjugate passes "" for them.
	 */
	private final static String[] estarForms = // the conjugation of estar does not follow the normal rules.
	{
		"estar",
		"estando",
		"",
		"estoy,estás/estás,está,estamos,estáis,están",
		"estaba,estabas,estaba,estábamos,estabais,estaban",
		"estuve,estuviste,estuvo,estuvimos,estuvisteis,estuvieron",
		"estaré,estarás,estará,estaremos,estaréis,estarán",
		"estaría,estarías,estaría,estaríamos,estaríais,estarían",
		"esté,estés,esté,estemos,estéis,estén",
		"estuviera/estuviese,estuvieras/estuvieses,estuviera/estuviese,estuviéramos/estuviésemos,estuvierais/estuvieseis,estuvieran/estuviesen",
		"está,esté,estemos,estad,estén"
	};

	/**
	 * The third person present carries both forms in one string, "ha (o hay)", and is shown as
	 * written.
	 */
	private final static String[] haberForms = // the conjugation of haber does not follow the normal rules.
	{
		"haber",
		"habiendo",
		"",
		"he,has,ha (o hay),hemos,habéis,han",
		"había,habías,había,habíamos,habíais,habían",
		"hube,hubiste,hubo,hubimos,hubisteis,hubieron",
		"habré,habrás,habrá,habremos,habréis,habrán",
		"habría,habrías,habría,habríamos,habríais,habrían",
		"haya,hayas/hayás,haya,hayamos,hayáis,hayan",
		"hubiera/hubiese,hubieras/hubieses,hubiera/hubiese,hubiéramos/hubiésemos,hubierais/hubieseis,hubieran/hubiesen",
		"he,haya,hayamos,habed,hayan"
	};

	/**
	 * The stem supplies the leading "h" or a prefix ending in it, since each template starts at
	 * "acer" or "ice".
	 */
	private final static String[] hacerForms = // "hacer"s conjugation does not follow the normal "-er verb" rules.
	{
		"%1$sacer",
		"%1$saciendo",
		"",
		"%1$sago,%1$saces/%1$sacés,%1$sace,%1$sacemos,%1$sacéis,%1$sacen",
		"%1$sacía,%1$sacías,%1$sacía,%1$sacíamos,%1$sacíais,%1$sacían",
		"%1$sice,%1$siciste,%1$sizo,%1$sicimos,%1$sicisteis,%1$sicieron",
		"%1$saré,%1$sarás,%1$sará,%1$saremos,%1$saréis,%1$sarán",
		"%1$saría,%1$sarías,%1$saría,%1$saríamos,%1$saríais,%1$sarían",
		"%1$saga,%1$sagas/%1$sagás,%1$saga,%1$sagamos,%1$sagáis,%1$sagan",
		"%1$siciera/%1$siciese,%1$sicieras/%1$sicieses,%1$siciera/%1$siciese,%1$siciéramos/%1$siciésemos,%1$sicierais/%1$sicieseis,%1$sicieran/%1$siciesen",
		"%1$saz/%1$sacé,%1$saga,%1$sagamos,%1$saced,%1$sagan"
	};

	/**
	 * No stem placeholder; the second person imperative lists "ve" and "andá" as alternatives.
	 */
	private final static String[] irForms = // the conjugation of "ir" does not follow the normal "-ir verb" rules.
	{
		"ir",
		"yendo",
		"",
		"voy,vas,va,vamos,vais,van",
		"iba,ibas,iba,íbamos,ibais,iban",
		"fui,fuiste,fue,fuimos,fuisteis,fueron",
		"iré,irás,irá,iremos,iréis,irán",
		"iría,irías,iría,iríamos,iríais,irían",
		"vaya,vayas/vayás,vaya,vayamos,vayáis,vayan",
		"fuera/fuese,fueras/fueses,fuera/fuese,fuéramos/fuésemos,fuerais/fueseis,fueran/fuesen",
		"ve/andá,vaya,vayamos,id,vayan"
	};

	/**
	 * Full forms without a stem, like estar and haber.
	 */
	private final static String[] poderForms = // the conjugation of "poder" does not follow the normal "-er verb" rules.
	{
		"poder",
		"pudiendo",
		"",
		"puedo,puedes/podés,puede,podemos,podéis,pueden",
		"podía,podías,podía,podíamos,podíais,podían",
		"pude,pudiste,pudo,pudimos,pudisteis,pudieron",
		"podré,podrás,podrá,podremos,podréis,podrán",
		"podría,podrías,podría,podríamos,podríais,podrían",
		"pueda,puedas/podás,pueda,podamos,podáis,puedan",
		"pudiera/pudiese,pudieras/pudieses,pudiera/pudiese,pudiéramos/pudiésemos,pudierais/pudieseis,pudieran/pudiesen",
		"puede/podé,pueda,podamos,poded,puedan"
	};

	/**
	 * Prefix table: "com" gives "compongo" and "compuse".
	 */
	private final static String[] ponerForms = // "poner"s conjugation does not follow the normal "-er verb" rules.
	{
		"%1$sponer",
		"%1$sponiendo",
		"",
		"%1$spongo,%1$spones/%1$sponés,%1$spone,%1$sponemos,%1$sponéis,%1$sponen",
		"%1$sponía,%1$sponías,%1$sponía,%1$sponíamos,%1$sponíais,%1$sponían",
		"%1$spuse,%1$spusiste,%1$spuso,%1$spusimos,%1$spusisteis,%1$spusieron",
		"%1$spondré,%1$spondrás,%1$spondrá,%1$spondremos,%1$spondréis,%1$spondrán",
		"%1$spondría,%1$spondrías,%1$spondría,%1$spondríamos,%1$spondríais,%1$spondrían",
		"%1$sponga,%1$spongas/%1$spongás,%1$sponga,%1$spongamos,%1$spongáis,%1$spongan",
		"%1$spusiera/%1$spusiese,%1$spusieras/%1$spusieses,%1$spusiera/%1$spusiese,%1$spusiéramos/%1$spusiésemos,%1$spusierais/%1$spusieseis,%1$spusieran/%1$spusiesen",
		"%1$spon/%1$sponé,%1$sponga,%1$spongamos,%1$sponed,%1$spongan"
	};

	/**
	 * Full forms without a stem; the future stem is "querr".
	 */
	private final static String[] quererForms = // the conjugation of "querer" does not follow the normal "-er verb" rules.
	{
		"querer",
		"queriendo",
		"",
		"quiero,quieres/querés,quiere,queremos,queréis,quieren",
		"quería,querías,quería,queríamos,queríais,querían",
		"quise,quisiste,quiso,quisimos,quisisteis,quisieron",
		"querré,querrás,querrá,querremos,querréis,querrán",
		"querría,querrías,querría,querríamos,querríais,querrían",
		"quiera,quieras/querás,quiera,queramos,queráis,quieran",
		"quisiera/quisiese,quisieras/quisieses,quisiera/quisiese,quisiéramos/quisiésemos,quisierais/quisieseis,quisieran/quisiesen",
		"quiere/queré,quiera,queramos,quered,quieran"
	};

	/**
	 * Full forms without a stem.
	 */
	private final static String[] saberForms = // the conjugation of "saber" does not follow the normal "-er verb" rules.
	{
		"saber",
		"sabiendo",
		"",
		"sé,sabes/sabés,sabe,sabemos,sabéis,saben",
		"sabía,sabías,sabía,sabíamos,sabíais,sabían",
		"supe,supiste,supo,supimos,supisteis,supieron",
		"sabré,sabrás,sabrá,sabremos,sabréis,sabrán",
		"sabría,sabrías,sabría,sabríamos,sabríais,sabrían",
		"sepa,sepas/sepás,sepa,sepamos,sepáis,sepan",
		"supiera/supiese,supieras/supieses,supiera/supiese,supiéramos/supiésemos,supierais/supieseis,supieran/supiesen",
		"sabe/sabé,sepa,sepamos,sabed,sepan"
	};

	/**
	 * Prefix table: "sobre" gives "sobresalgo".
	 */
	private final static String[] salirForms = // the conjugation of "salir" does not follow the normal "-ir verb" rules.
	{
		"%1$ssalir",
		"%1$ssaliendo",
		"",
		"%1$ssalgo,%1$ssales/%1$ssalís,%1$ssale,%1$ssalimos,%1$ssalís,%1$ssalen",
		"%1$ssalía,%1$ssalías,%1$ssalía,%1$ssalíamos,%1$ssalíais,%1$ssalían",
		"%1$ssalí,%1$ssaliste,%1$ssalió,%1$ssalimos,%1$ssalisteis,%1$ssalieron",
		"%1$ssaldré,%1$ssaldrás,%1$ssaldrá,%1$ssaldremos,%1$ssaldréis,%1$ssaldrán",
		"%1$ssaldría,%1$ssaldrías,%1$ssaldría,%1$ssaldríamos,%1$ssaldríais,%1$ssaldrían",
		"%1$ssalga,%1$ssalgas/%1$ssalgás,%1$ssalga,%1$ssalgamos,%1$ssalgáis,%1$ssalgan",
		"%1$ssaliera/%1$ssaliese,%1$ssalieras/%1$ssalieses,%1$ssaliera/%1$ssaliese,%1$ssaliéramos/%1$ssaliésemos,%1$ssalierais/%1$ssalieseis,%1$ssalieran/%1$ssaliesen",
		"%1$ssal/%1$ssalí,%1$ssalga,%1$ssalgamos,%1$ssalid,%1$ssalgan"
	};

	/**
	 * Prefix table: "con" gives "consigo" and "consiguió".
	 */
	private final static String[] seguirForms = // the conjugation of "seguir" does not follow the normal "-ir verb" rules.
	{
		"%1$sseguir",
		"%1$ssiguiendo",
		"",
		"%1$ssigo,%1$ssigues/%1$sseguís,%1$ssigue,%1$sseguimos,%1$sseguís,%1$ssiguen",
		"%1$sseguía,%1$sseguías,%1$sseguía,%1$sseguíamos,%1$sseguíais,%1$sseguían",
		"%1$sseguí,%1$sseguiste,%1$ssiguió,%1$sseguimos,%1$sseguisteis,%1$ssiguieron",
		"%1$sseguiré,%1$sseguirás,%1$sseguirá,%1$sseguiremos,%1$sseguiréis,%1$sseguirán",
		"%1$sseguiría,%1$sseguirías,%1$sseguiría,%1$sseguiríamos,%1$sseguiríais,%1$sseguirían",
		"%1$ssiga,%1$ssigas/%1$ssigás,%1$ssiga,%1$ssigamos,%1$ssigáis,%1$ssigan",
		"%1$ssiguiera/%1$ssiguiese,%1$ssiguieras/%1$ssiguieses,%1$ssiguiera/%1$ssiguiese,%1$ssiguiéramos/%1$ssiguiésemos,%1$ssiguierais/%1$ssiguieseis,%1$ssiguieran/%1$ssiguiesen",
		"%1$ssigue/%1$sseguí,%1$ssiga,%1$ssigamos,%1$sseguid,%1$ssigan"
	};

	/**
	 * Full forms without a stem; the preterite and imperfect subjunctive share the forms of ir.
	 */
	private final static String[] serForms = // the conjugation of "ser" does not follow the normal "-er verb" rules.
	{
		"ser",
		"siendo",
		"",
		"soy,eres/sos,es,somos,sois,son",
		"era,eras,era,éramos,erais,eran",
		"fui,fuiste,fue,fuimos,fuisteis,fueron",
		"seré,serás,será,seremos,seréis,serán",
		"sería,serías,sería,seríamos,seríais,serían",
		"sea,seas/seás,sea,seamos,seáis,sean",
		"fuera/fuese,fueras/fueses,fuera/fuese,fuéramos/fuésemos,fuerais/fueseis,fueran/fuesen",
		"sé,sea,seamos,sed,sean"
	};

	/**
	 * Prefix table: "ob" gives "obtengo" and "obtuve".
	 */
	private final static String[] tenerForms = // the conjugation of "tener" does not follow the normal "-er verb" rules.
	{
		"%1$stener",
		"%1$steniendo",
		"",
		"%1$stengo,%1$stienes/%1$stenés,%1$stiene,%1$stenemos,%1$stenéis,%1$stienen",
		"%1$stenía,%1$stenías,%1$stenía,%1$steníamos,%1$steníais,%1$stenían",
		"%1$stuve,%1$stuviste,%1$stuvo,%1$stuvimos,%1$stuvisteis,%1$stuvieron",
		"%1$stendré,%1$stendrás,%1$stendrá,%1$stendremos,%1$stendréis,%1$stendrán",
		"%1$stendría,%1$stendrías,%1$stendría,%1$stendríamos,%1$stendríais,%1$stendrían",
		"%1$stenga,%1$stengas/%1$stengás,%1$stenga,%1$stengamos,%1$stengáis,%1$stengan",
		"%1$stuviera/%1$stuviese,%1$stuvieras/%1$stuvieses,%1$stuviera/%1$stuviese,%1$stuviéramos/%1$stuviésemos,%1$stuvierais/%1$stuvieseis,%1$stuvieran/%1$stuviesen",
		"%1$sten/%1$stené,%1$stenga,%1$stengamos,%1$stened,%1$stengan"
	};

	/**
	 * Prefix table: "con" gives "contraigo" and "contraje".
	 */
	private final static String[] traerForms = // the conjugation of "traer" does not follow the normal "-er verb" rules.
	{
		"%1$straer",
		"%1$strayendo",
		"",
		"%1$straigo,%1$straes/%1$straés,%1$strae,%1$straemos,%1$straéis,%1$straen",
		"%1$straía,%1$straías,%1$straía,%1$straíamos,%1$straíais,%1$straían",
		"%1$straje,%1$strajiste,%1$strajo,%1$strajimos,%1$strajisteis,%1$strajeron",
		"%1$straeré,%1$straerás,%1$straerá,%1$straeremos,%1$straeréis,%1$straerán",
		"%1$straería,%1$straerías,%1$straería,%1$straeríamos,%1$straeríais,%1$straerían",
		"%1$straiga,%1$straigas/%1$straigás,%1$straiga,%1$straigamos,%1$straigáis,%1$straigan",
		"%1$strajera/%1$strajese,%1$strajeras/%1$strajeses,%1$strajera/%1$strajese,%1$strajéramos/%1$strajésemos,%1$strajerais/%1$strajeseis,%1$strajeran/%1$strajesen",
		"%1$strae/%1$straé,%1$straiga,%1$straigamos,%1$straed,%1$straigan"
	};

	/**
	 * Prefix table: "equi" gives "equivalgo".
	 */
	private final static String[] valerForms = // the conjugation of "valer" does not follow the normal "-er verb" rules.
	{
		"%1$svaler",
		"%1$svaliendo",
		"",
		"%1$svalgo,%1$svales/%1$svalés,%1$svale,%1$svalemos,%1$svaléis,%1$svalen",
		"%1$svalía,%1$svalías,%1$svalía,%1$svalíamos,%1$svalíais,%1$svalían",
		"%1$svalí,%1$svaliste,%1$svalió,%1$svalimos,%1$svalisteis,%1$svalieron",
		"%1$svaldré,%1$svaldrás,%1$svaldrá,%1$svaldremos,%1$svaldréis,%1$svaldrán",
		"%1$svaldría,%1$svaldrías,%1$svaldría,%1$svaldríamos,%1$svaldríais,%1$svaldrían",
		"%1$svalga,%1$svalgas/%1$svalgás,%1$svalga,%1$svalgamos,%1$svalgáis,%1$svalgan",
		"%1$svaliera/%1$svaliese,%1$svalieras/%1$svalieses,%1$svaliera/%1$svaliese,%1$svaliéramos/%1$svaliésemos,%1$svalierais/%1$svalieseis,%1$svalieran/%1$svaliesen",
		"%1$svale/%1$svalé,%1$svalga,%1$svalgamos,%1$svaled,%1$svalgan"
	};

	/**
	 * Prefix table: "con" gives "convengo" and "convine".
	 */
	private final static String[] venirForms = // the conjugation of "venir" does not follow the normal "-ir verb" rules.
	{
		"%1$svenir",
		"%1$sviniendo",
		"",
		"%1$svengo,%1$svienes/%1$svenís,%1$sviene,%1$svenimos,%1$svenís,%1$svienen",
		"%1$svenía,%1$svenías,%1$svenía,%1$sveníamos,%1$sveníais,%1$svenían",
		"%1$svine,%1$sviniste,%1$svino,%1$svinimos,%1$svinisteis,%1$svinieron",
		"%1$svendré,%1$svendrás,%1$svendrá,%1$svendremos,%1$svendréis,%1$svendrán",
		"%1$svendría,%1$svendrías,%1$svendría,%1$svendríamos,%1$svendríais,%1$svendrían",
		"%1$svenga,%1$svengas/%1$svengás,%1$svenga,%1$svengamos,%1$svengáis,%1$svengan",
		"%1$sviniera/%1$sviniese,%1$svinieras/%1$svinieses,%1$sviniera/%1$sviniese,%1$sviniéramos/%1$sviniésemos,%1$svinierais/%1$svinieseis,%1$svinieran/%1$sviniesen",
		"%1$sven/%1$svení,%1$svenga,%1$svengamos,%1$svenid,%1$svengan"
	};

	/**
	 * The stem must include the "v", since the templates start at "er", "eo" and "i".
	 */
	private final static String[] verForms = // the conjugation of "ver" does not follow the normal "-er verb" rules.
	{
		"%1$ser",
		"%1$siendo",
		"",
		"%1$seo,%1$ses,%1$se,%1$semos,%1$seis,%1$sen",
		"%1$seía,%1$seías,%1$seía,%1$seíamos,%1$seíais,%1$seían",
		"%1$si,%1$siste,%1$sio,%1$simos,%1$sisteis,%1$sieron",
		"%1$seré,%1$serás,%1$será,%1$seremos,%1$seréis,%1$serán",
		"%1$sería,%1$serías,%1$sería,%1$seríamos,%1$seríais,%1$serían",
		"%1$sea,%1$seas/%1$seás,%1$sea,%1$seamos,%1$seáis,%1$sean",
		"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
		"%1$se,%1$sea,%1$seamos,%1$sed,%1$sean"
	};

	/**
	 * Several alternatives are joined with '/', and all of them are shown.
	 */
	private final static String[] yacerForms = // the conjugation of "yacer" does not follow the normal "-er verb" rules.
	{
		"yacer",
		"yaciendo",
		"",

		"yazco/yazgo/yago,yaces/yacés,yace,yacemos,yacéis,yacen",
		"yacía,yacías,yacía,yacíamos,yacíais,yacían",
		"yací,yaciste,yació,yacimos,yacisteis,yacieron",
		"yaceré,yacerás,yacerá,yaceremos,yaceréis,yacerán",
		"yacería,yacerías,yacería,yaceríamos,yaceríais,yacerían",
		"yazca/yazga/yaga,yazcas/yazgas/yagas/yazcás/yazgás/yagás,yazca/yazga/yaga,yazcamos/yazgamos/yagamos,yazcáis/yazgáis/yagáis,yazcan/yazgan/yagan",
		"yaciera/yaciese,yacieras/yacieses,yaciera/yaciese,yaciéramos/yaciésemos,yacierais/yacieseis,yacieran/yaciesen",
		"yace/yaz/yacé,yazca/yazga/yaga,yazcamos/yazgamos/yagamos,yaced,yazcan/yazgan/yagan"
	};

	/**
	 * Templates place "y" directly after the stem wherever a vowel other than i follows.
	 */
	private final static String[] uirForms = // forms for verbs ending in "-uir".
	{
		"%1$sir",
		"%1$syendo",
		"",

		"%1$syo,%1$syes/%2$sís,%1$sye,%1$simos,%1$sís,%1$syen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$syó,%1$simos,%1$sisteis,%1$syeron",
		"%1$siré,%1$sirás,%1$sirá,%1$siremos,%1$siréis,%1$sirán",
		"%1$siría,%1$sirías,%1$siría,%1$siríamos,%1$siríais,%1$sirían",
		"%1$sya,%1$syas/%2$syás,%1$sya,%1$syamos,%1$syáis,%1$syan",
		"%1$syera/%1$syese,%1$syeras/%1$syeses,%1$syera/%1$syese,%1$syéramos/%1$syésemos,%1$syerais/%1$syeseis,%1$syeran/%1$syesen",
		"%1$sye/%2$sí,%1$sya,%1$syamos,%1$sid,%1$syan"
	};

	/**
	 * The gerund and the third person preterite omit the i of the regular -ir table, as in
	 * "tañendo" and "tañó".
	 */
	private final static String[] nirForms = // forms for verbs ending in "-ñir".
	{
		"%1$sir",
		"%1$sendo",
		"",
		"%1$so,%1$ses/%2$sís,%1$se,%1$simos,%1$sís,%1$sen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$só,%1$simos,%1$sisteis,%1$seron",
		"%1$siré,%1$sirás,%1$sirá,%1$siremos,%1$siréis,%1$sirán",
		"%1$siría,%1$sirías,%1$siría,%1$siríamos,%1$siríais,%1$sirían",
		"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$sera/%1$sese,%1$seras/%1$seses,%1$sera/%1$sese,%1$séramos/%1$sésemos,%1$serais/%1$seseis,%1$seran/%1$sesen",
		"%1$se/%2$sí,%1$sa,%1$samos,%1$sid,%1$san"
	};
	/**
	 * "$pp" is replaced by the participle in formatLines. Each row has six forms, one per pronoun
	 * slot, and the rows follow compoundTenseNames.
	 */
	private final static String[] participleForms =
	{
		"he $pp,has $pp,ha $pp,hemos $pp,habéis $pp,han $pp",
		"había $pp,habías $pp,había $pp,habíamos $pp,habíais $pp,habían $pp",
		"habré $pp,habrás $pp,habrá $pp,habremos $pp,habréis $pp,habrán $pp",
		"habría $pp,habrías $pp,habría $pp,habríamos $pp,habríais $pp,habrían $pp"
	};
	/**
	 * Rows follow compoundSubjunctiveNames. A '/' marks alternatives: "hayas $pp/hayás $pp"
	 * becomes "hayas hablado / hayás hablado", or "hayas hablado|hayás hablado" in plain output.
	 */
	private final static String[] subjunctiveParticipleForms =
	{
		"haya $pp,hayas $pp/hayás $pp,haya $pp,hayamos $pp,hayáis $pp,hayan $pp",
		"hubiera $pp/hubiese $pp,hubieras $pp/hubieses $pp,hubiera $pp/hubiese $pp,hubiéramos $pp/hubiésemos $pp,hubierais $pp/hubieseis $pp,hubieran $pp/hubiesen $pp",
	};
}
