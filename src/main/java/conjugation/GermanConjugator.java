/*
 * Conjugates weak German verbs into a list of TenseEntry objects whose names and order come from
 * tenseNames. conjugate first reads the modifier for reflexivity, separable prefix, auxiliary and
 * participle, and derives the stem. It then builds the simple tenses through simpleForms and join.
 * It builds the compound tenses by handing table a row of the haben, sein or werden forms, with
 * the participle or infinitive as the tail. All tables are static and all work happens in locals,
 * so the singleton from getInstance carries no state between calls. getTenses accepts exactly the
 * classes conjugate accepts, so its names line up with any non-null conjugate result.
 */
package conjugation;

import app.dictionary.TenseEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds German conjugation tables for weak (regular) verbs from an infinitive and a '|'-separated
 * modifier. The first piece is the class, "weak" or "schwach". Later pieces: "sep=" with the
 * separable prefix (anmachen: "weak|sep=an"), "aux=sein" for verbs conjugated with sein, "part="
 * for another Partizip II, and "pronominal" anywhere (also implied by an infinitive starting with
 * "sich "). The stem is the infinitive minus the separable prefix and -en (or -n after -el/-er).
 * Every ending table lists the six persons 1s, 2s, 3s, 1p, 2p, 3p, separated by commas.
 */
public final class GermanConjugator extends Conjugator
{
	/**
	 * Indexed 0 to 5 in the order every comma list uses; table starts each non-plain line with
	 * one, so the 3s line reads "er".
	 */
	private final static String[] pronouns = {"ich", "du", "er", "wir", "ihr", "sie"};

	/**
	 * Same index as pronouns; table places it after each alternative of the finite form and before
	 * the tail: "ich mache mich an".
	 */
	private final static String[] reflexivePronouns = {"mich", "dich", "sich", "uns", "euch", "sich"};

	/**
	 * The order getTenses returns and conjugate builds.
	 */
	private final static String[] tenseNames =
	{
		"Infinitiv", "Partizip I", "Partizip II",
		"Präsens", "Präteritum", "Perfekt", "Plusquamperfekt", "Futur I", "Futur II",
		"Konjunktiv I", "Konjunktiv II", "Konjunktiv I Perfekt", "Konjunktiv II Plusquamperfekt",
		"Konjunktiv II Futur I", "Imperativ"
	};

	/**
	 * Only whether indexOfClass finds the modifier's class matters here; both classes use the same
	 * endings.
	 */
	private final static String[] classes = {"weak", "schwach"};

	/**
	 * Weak verb endings: Präsens, Präteritum (which is also the Konjunktiv II), Konjunktiv I.
	 */
	private final static String[] weakEndings =
	{
		"e,st,t,en,t,en",
		"te,test,te,ten,tet,ten",
		"e,est,e,en,et,en"
	};

	/**
	 * Forms of haben, sein and werden: Präsens, Präteritum, Konjunktiv I, Konjunktiv II.
	 */
	private final static String[] habenForms =
	{
		"habe,hast,hat,haben,habt,haben",
		"hatte,hattest,hatte,hatten,hattet,hatten",
		"habe,habest,habe,haben,habet,haben",
		"hätte,hättest,hätte,hätten,hättet,hätten"
	};

	/**
	 * Replaces habenForms, row for row, when the modifier has aux=sein.
	 */
	private final static String[] seinForms =
	{
		"bin,bist,ist,sind,seid,sind",
		"war,warst,war,waren,wart,waren",
		"sei,seist,sei,seien,seiet,seien",
		"wäre,wärst,wäre,wären,wärt,wären"
	};

	private final static String[] werdenForms =
	{
		"werde,wirst,wird,werden,werdet,werden",
		"wurde,wurdest,wurde,wurden,wurdet,wurden",
		"werde,werdest,werde,werden,werdet,werden",
		"würde,würdest,würde,würden,würdet,würden"
	};

	/**
	 * Unstressed prefixes that leave out the ge- of the Partizip II (bezahlt, verkauft).
	 */
	private final static String[] inseparablePrefixes = {"be", "emp", "ent", "er", "ge", "miss", "ver", "zer"};

	/**
	 * Set on the first getInstance call and shared afterwards.
	 */
	private static GermanConjugator instance = null;

	/**
	 * Private, so getInstance is the only source of an instance.
	 */
	private GermanConjugator()
	{
	}

	/**
	 * synchronized makes the null check and the creation one step, so concurrent first calls still
	 * share one instance.
	 */
	public static synchronized GermanConjugator getInstance()
	{
		if (instance == null)
			instance = new GermanConjugator();

		return instance;
	}

	/**
	 * Stem plus ending. After d, t or a consonant plus m or n an e goes before s and t (arbeitest,
	 * atmete); after s, ß, x or z the 2s Präsens "st" loses its s (tanzt). Stems in -el/-er (nType)
	 * drop an ending's e (handelst, wandern), and -el drops its own e before "e" (handle).
	 */
	private static String join(final String stem, final String ending, final boolean nType)
	{
		// In this branch the d/t and s/z rules below never apply, so handel+st gives handelst.
		if (nType)
		{
			// handel+e gives hand+le = handle; a stem in -er keeps its e, so wander+e gives
			// wandere.
			if (ending.equals("e") && stem.endsWith("el"))
				return stem.substring(0, stem.length()-2)+"le";

			// Longer endings that start with e lose it: wander+en = wandern, handel+et = handelt;
			// endings starting with s or t pass unchanged.
			if (ending.startsWith("e") && !ending.equals("e"))
				return stem+ending.substring(1);

			return stem+ending;
		}

		// arbeit+st = arbeitest, atm+te = atmete; endings starting with e, such as en, skip this.
		if (needsE(stem) && (ending.startsWith("s") || ending.startsWith("t")))
			return stem+'e'+ending;

		// tanz+st = tanzt and reis+st = reist, while the sch check keeps misch+st = mischst; only
		// the exact ending st is affected, so tanz+test stays tanztest.
		if (ending.equals("st") && !stem.endsWith("sch") && (stem.endsWith("s") || stem.endsWith("ß") || stem.endsWith("x") || stem.endsWith("z")))
			return stem+'t';

		return stem+ending;
	}

	private static boolean needsE(final String stem)
	{
		final int n = stem.length();

		// Any stem in d or t takes the e, whatever its length. The m/n rule below needs more than
		// two letters, which also keeps charAt(n-3) in range. rechn passes because its h follows a
		// c; wohn fails because its h follows an o.
		if (stem.endsWith("d") || stem.endsWith("t"))
			return true;

		// atmen, rechnen, öffnen, but not lernen, wohnen, kämmen.
		return n > 2 && (stem.endsWith("m") || stem.endsWith("n")) && ("aeiouäöülrmn".indexOf(stem.charAt(n-2)) == -1)
			&& (stem.charAt(n-2) != 'h' || stem.charAt(n-3) == 'c');
	}

	/**
	 * One line per person: the subject pronoun, the '/'-alternatives of the form each followed by
	 * the reflexive pronoun and tail (rest of the verb), alternatives separated by " / ". Plain output
	 * leaves out both pronouns and separates alternatives by '|'.
	 */
	private static String table(final String[] forms, final boolean reflexive, final String tail, final boolean plain)
	{
		final StringBuilder sb = new StringBuilder(160);

		// Always six persons, so forms needs at least six entries.
		for (int i = 0; i < 6; i++)
		{
			if (!plain)
				sb.append(pronouns[i]).append(' ');

			// Built once per person and appended to every alternative: with reflexive and tail "
			// an", "mache" becomes "mache mich an".
			final String after = (reflexive && !plain ? " "+reflexivePronouns[i] : "")+tail;
			// A form such as "mach/mache" gives two alternatives; a form without '/' gives one.
			final String[] alternatives = forms[i].split("/");

			for (int k = 0; k < alternatives.length; k++)
			{
				if (k > 0)
					sb.append(plain ? "|" : " / ");

				sb.append(alternatives[k]).append(after);
			}

			// Every line ends with a newline, the last one included.
			sb.append('\n');
		}

		return sb.toString();
	}

	/**
	 * Simple tense: the stem plus each person's ending.
	 */
	private static String[] simpleForms(final String stem, final String endingList, final boolean nType)
	{
		// The split endings are overwritten in place with the joined forms, six entries per list.
		final String[] forms = splitCommaList(endingList);

		for (int i = 0; i < 6; i++)
			forms[i] = join(stem, forms[i], nType);

		return forms;
	}

	/**
	 * Returns null for an unknown class, a null infinitive, or an infinitive that does not end in
	 * -n or does not start with the given separable prefix. Otherwise the entries are in getTenses
	 * order.
	 */
	@Override
	public List conjugate(final String infinitive, final String modifier, final boolean plain)
	{
		// An unknown class or a null infinitive gives null rather than an empty list.
		if (indexOfClass(modifier, classes) == -1 || infinitive == null)
			return null;

		String verb = infinitive.trim();
		// contains matches "pronominal" anywhere in the modifier, not only as a whole piece.
		boolean reflexive = modifier.contains("pronominal");

		// "sich waschen" sets reflexive and continues with "waschen", so the prefix check below
		// sees the verb without "sich ".
		if (verb.startsWith("sich "))
		{
			reflexive = true;
			verb = verb.substring(5).trim();
		}

		String prefix = "";
		String part = null;
		boolean sein = false;
		final String[] pieces = modifier.split("\\|");

		// Piece 0 is the class and is skipped; a later sep= or part= overrides an earlier one, and
		// other pieces such as pronominal are ignored here.
		for (int i = 1; i < pieces.length; i++)
		{
			final String piece = pieces[i].trim();

			if (piece.startsWith("part="))
				part = piece.substring(5);
			else if (piece.startsWith("sep="))
				prefix = piece.substring(4);
			else if (piece.equals("aux=sein"))
				sein = true;
		}

		// The verb must start with the prefix, end in n and keep at least three letters after the
		// prefix: "anmachen" with sep=an passes, "machen" with sep=an fails.
		if (!verb.startsWith(prefix) || !verb.endsWith("n") || verb.length() < prefix.length()+3)
			return null;

		final String core = verb.substring(prefix.length());
		// handeln, wandern: the infinitive ends in -n and the stem keeps -el/-er.
		final boolean nType = !core.endsWith("en");
		// machen drops en to give mach, handeln drops n to give handel; for anmachen with sep=an
		// the core is machen and the stem mach.
		final String stem = core.substring(0, core.length()-(nType ? 1 : 2));
		// Finite forms end with the detached prefix: "ich mache an".
		final String tail = prefix.isEmpty() ? "" : " "+prefix;

		if (part == null)
		{
			// Stems of -ieren verbs take no ge-: studier gives studiert.
			boolean ge = !(stem.endsWith("ier") && !nType);

			// An inseparable prefix cancels ge- only if at least three letters remain after it:
			// bezahl gives bezahlt, but ernt (er plus nt) keeps it and gives geerntet.
			for (String inseparable : inseparablePrefixes)
				if (stem.startsWith(inseparable) && stem.length()-inseparable.length() >= 3)
					ge = false;

			// anmachen gives an+ge+mach+t = angemacht and arbeiten gives ge+arbeit+et =
			// gearbeitet; an nType stem always takes a plain t: gehandelt.
			part = prefix+(ge ? "ge" : "")+stem+(needsE(stem) && !nType ? "et" : "t");
		}

		final String[] aux = sein ? seinForms : habenForms;
		final String auxInfinitive = sein ? "sein" : "haben";
		final String sich = reflexive ? "sich " : "";
		final List list = new ArrayList();

		// Two lines, the infinitive and the perfect infinitive, both with the prefix attached:
		// "anmachen" and "angemacht haben", each preceded by "sich " when reflexive.
		list.add(new TenseEntry(tenseNames[0], sich+verb+'\n'+sich+part+' '+auxInfinitive+'\n'));
		// The whole infinitive plus d: machend, anmachend, handelnd.
		list.add(new TenseEntry(tenseNames[1], sich+verb+"d\n"));
		list.add(new TenseEntry(tenseNames[2], part+'\n'));

		// present and past are kept for reuse: past also fills Konjunktiv II, and present feeds
		// the imperative.
		final String[] present = simpleForms(stem, weakEndings[0], nType);
		final String[] past = simpleForms(stem, weakEndings[1], nType);

		list.add(new TenseEntry(tenseNames[3], table(present, reflexive, tail, plain)));
		list.add(new TenseEntry(tenseNames[4], table(past, reflexive, tail, plain)));
		// Compound tenses take the participle as their tail; it already holds the prefix, so tail
		// is left out: "ich habe angemacht".
		list.add(new TenseEntry(tenseNames[5], table(splitCommaList(aux[0]), reflexive, " "+part, plain)));
		list.add(new TenseEntry(tenseNames[6], table(splitCommaList(aux[1]), reflexive, " "+part, plain)));
		// The tail is the full infinitive with its prefix, placed after any reflexive pronoun:
		// "ich werde mich anmachen".
		list.add(new TenseEntry(tenseNames[7], table(splitCommaList(werdenForms[0]), reflexive, " "+verb, plain)));
		list.add(new TenseEntry(tenseNames[8], table(splitCommaList(werdenForms[0]), reflexive, " "+part+' '+auxInfinitive, plain)));
		list.add(new TenseEntry(tenseNames[9], table(simpleForms(stem, weakEndings[2], nType), reflexive, tail, plain)));
		list.add(new TenseEntry(tenseNames[10], table(past, reflexive, tail, plain)));
		list.add(new TenseEntry(tenseNames[11], table(splitCommaList(aux[2]), reflexive, " "+part, plain)));
		list.add(new TenseEntry(tenseNames[12], table(splitCommaList(aux[3]), reflexive, " "+part, plain)));
		list.add(new TenseEntry(tenseNames[13], table(splitCommaList(werdenForms[3]), reflexive, " "+verb, plain)));

		// Imperativ: du (mach/mache; only with e after d, t or -el/-er), wir, ihr, Sie.
		final String du = nType || needsE(stem) ? present[0] : stem+'/'+stem+'e';
		// wir and Sie both use present[3], the -en form, and ihr uses present[4].
		final String[] imperative = {du, present[3], present[4], present[3]};
		// Only wir and Sie name a subject, placed after the verb: "machen wir", "machen Sie".
		final String[] subjects = {"", " wir", "", " Sie"};
		final String[] objects = {" dich", " uns", " euch", " sich"};
		final StringBuilder sb = new StringBuilder(96);

		for (int i = 0; i < 4; i++)
		{
			// Plain output drops the subject and reflexive pronouns but keeps the prefix: "mach
			// an|mache an"; non-plain reflexive output gives "mach dich an / mache dich an".
			final String after = (plain ? "" : subjects[i]+(reflexive ? objects[i] : ""))+tail;
			final String[] alternatives = imperative[i].split("/");

			for (int k = 0; k < alternatives.length; k++)
			{
				if (k > 0)
					sb.append(plain ? "|" : " / ");

				sb.append(alternatives[k]).append(after);
			}

			sb.append('\n');
		}

		list.add(new TenseEntry(tenseNames[14], sb.toString()));

		return list;
	}

	/**
	 * Null for an unknown class, which makes the screen finish.
	 */
	@Override
	public String[] getTenses(final String modifier)
	{
		// clone gives the caller its own copy, so changing it leaves tenseNames untouched.
		return indexOfClass(modifier, classes) != -1 ? tenseNames.clone() : null;
	}
}
