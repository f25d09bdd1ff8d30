/*
 * Conjugates regular Italian verbs into a list of TenseEntry objects: infinitive, gerund and
 * participle, then the simple tenses, with each mood's compound tenses placed after its last
 * simple tense, then the imperative. conjugate picks the class's row of endings and takes the stem
 * from the modifier or the infinitive. It passes every ending through join, which applies the -are
 * and -ere spelling rules, and table lays out the six persons. Compound tenses pair a row of
 * avereForms or essereForms with the participle. getTenses inserts compoundNames at the same
 * points as conjugate, so the two lists stay in step.
 */
package conjugation;

import app.dictionary.TenseEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds Italian conjugation tables for regular verbs from an infinitive and a '|'-separated
 * modifier. The first piece is the class: "are" (parlare), "ere" (credere), "ire" (dormire) or
 * "isc" (-ire verbs with -isc-, finire). Later pieces: a stem without '=' (otherwise the
 * infinitive minus its ending), "aux=essere" for verbs conjugated with essere, "part=" for another
 * past participle, and "pronominal" anywhere (also implied by an infinitive in -rsi). Every ending
 * table lists the six persons 1s, 2s, 3s, 1p, 2p, 3p, separated by commas; '/' separates
 * alternative forms.
 */
public final class ItalianConjugator extends Conjugator
{
	/**
	 * Indexed 0 to 5 like every comma list; table writes one before each non-plain form.
	 */
	private final static String[] pronouns = {"io", "tu", "lui", "noi", "voi", "loro"};

	/**
	 * Same index as pronouns, placed between the subject pronoun and the form: "io mi lavo".
	 */
	private final static String[] reflexivePronouns = {"mi", "ti", "si", "ci", "vi", "si"};

	/**
	 * The imperative has five persons, 2s, 3s, 1p, 2p and 3p. The 3s and 3p (courtesy) forms take
	 * "si" before the verb, the others take the pronoun attached after it.
	 */
	private final static String[] imperativePronouns = {"ti", "si", "ci", "vi", "si"};

	/**
	 * Indexes every ending table and auxiliary table. Indexes 3 to 9 are the simple tenses.
	 */
	private final static String[] tenseNames =
	{
		"Infinito", "Gerundio", "Participio passato",
		"Presente", "Imperfetto", "Passato remoto", "Futuro semplice", "Condizionale presente",
		"Congiuntivo presente", "Congiuntivo imperfetto", "Imperativo"
	};

	/**
	 * One compound tense for each simple tense 3 to 9: the auxiliary in that tense and the past
	 * participle.
	 */
	private final static String[] compoundNames =
	{
		"Passato prossimo", "Trapassato prossimo", "Trapassato remoto", "Futuro anteriore", "Condizionale passato",
		"Congiuntivo passato", "Congiuntivo trapassato"
	};

	/**
	 * The index picks the row of endings and join's rules: 0 (-are) and 1 (-ere) have spelling
	 * rules, while 2 and 3 have none.
	 */
	private final static String[] classes = {"are", "ere", "ire", "isc"};

	/**
	 * Per class, indexed like tenseNames: infinitive, gerund and past participle endings, the
	 * seven simple tenses, then the imperative (2s, 3s, 1p, 2p, 3p).
	 */
	private final static String[][] endings =
	{
		{
			"are", "ando", "ato",
			"o,i,a,iamo,ate,ano",
			"avo,avi,ava,avamo,avate,avano",
			"ai,asti,ò,ammo,aste,arono",
			"erò,erai,erà,eremo,erete,eranno",
			"erei,eresti,erebbe,eremmo,ereste,erebbero",
			"i,i,i,iamo,iate,ino",
			"assi,assi,asse,assimo,aste,assero",
			"a,i,iamo,ate,ino"
		},
		{
			"ere", "endo", "uto",
			"o,i,e,iamo,ete,ono",
			"evo,evi,eva,evamo,evate,evano",
			"ei/etti,esti,é/ette,emmo,este,erono/ettero",
			"erò,erai,erà,eremo,erete,eranno",
			"erei,eresti,erebbe,eremmo,ereste,erebbero",
			"a,a,a,iamo,iate,ano",
			"essi,essi,esse,essimo,este,essero",
			"i,a,iamo,ete,ano"
		},
		{
			"ire", "endo", "ito",
			"o,i,e,iamo,ite,ono",
			"ivo,ivi,iva,ivamo,ivate,ivano",
			"ii,isti,ì,immo,iste,irono",
			"irò,irai,irà,iremo,irete,iranno",
			"irei,iresti,irebbe,iremmo,ireste,irebbero",
			"a,a,a,iamo,iate,ano",
			"issi,issi,isse,issimo,iste,issero",
			"i,a,iamo,ite,ano"
		},
		{
			"ire", "endo", "ito",
			"isco,isci,isce,iamo,ite,iscono",
			"ivo,ivi,iva,ivamo,ivate,ivano",
			"ii,isti,ì,immo,iste,irono",
			"irò,irai,irà,iremo,irete,iranno",
			"irei,iresti,irebbe,iremmo,ireste,irebbero",
			"isca,isca,isca,iamo,iate,iscano",
			"issi,issi,isse,issimo,iste,issero",
			"isci,isca,iamo,ite,iscano"
		}
	};

	/**
	 * Full forms of avere and essere, indexed like tenseNames up to 9.
	 */
	private final static String[] avereForms =
	{
		"avere", "avendo", "avuto",
		"ho,hai,ha,abbiamo,avete,hanno",
		"avevo,avevi,aveva,avevamo,avevate,avevano",
		"ebbi,avesti,ebbe,avemmo,aveste,ebbero",
		"avrò,avrai,avrà,avremo,avrete,avranno",
		"avrei,avresti,avrebbe,avremmo,avreste,avrebbero",
		"abbia,abbia,abbia,abbiamo,abbiate,abbiano",
		"avessi,avessi,avesse,avessimo,aveste,avessero"
	};

	/**
	 * Same layout as avereForms; used with aux=essere and for every reflexive verb.
	 */
	private final static String[] essereForms =
	{
		"essere", "essendo", "stato",
		"sono,sei,è,siamo,siete,sono",
		"ero,eri,era,eravamo,eravate,erano",
		"fui,fosti,fu,fummo,foste,furono",
		"sarò,sarai,sarà,saremo,sarete,saranno",
		"sarei,saresti,sarebbe,saremmo,sareste,sarebbero",
		"sia,sia,sia,siamo,siate,siano",
		"fossi,fossi,fosse,fossimo,foste,fossero"
	};

	/**
	 * Set on the first getInstance call and shared afterwards.
	 */
	private static ItalianConjugator instance = null;

	private ItalianConjugator()
	{
	}

	/**
	 * synchronized makes the null check and the creation one step, so concurrent first calls share
	 * one instance.
	 */
	public static synchronized ItalianConjugator getInstance()
	{
		if (instance == null)
			instance = new ItalianConjugator();

		return instance;
	}

	/**
	 * Stem plus each '/'-alternative of the ending. For -are verbs a final c or g takes an h before
	 * e or i (cerchi), an i of the stem merges with an ending's i (studi, mangiamo) and the i of
	 * -ci/-gi goes before e (mangerò). For -ere verbs a stem in t has no -etti forms (batté).
	 */
	private static String join(final int verbClass, final String stem, final String ending)
	{
		final StringBuilder sb = new StringBuilder(32);

		// Each alternative is joined on its own and the results are rejoined with '/', so ei/etti
		// gives credei/credetti.
		for (String alternative : ending.split("/"))
		{
			String base = stem;

			// The -are rules are exclusive, tried in order, and only run on a non-empty
			// alternative. For -ere, a stem in t drops the ett alternatives, so batt with é/ette
			// gives batté and with ei/etti gives battei.
			if (verbClass == 0 && !alternative.isEmpty())
			{
				final char first = alternative.charAt(0);

				// cerc+i = cerchi and pag+erò = pagherò, but cerc+a stays cerca. Next, studi+i =
				// studi and mangi+iamo = mangiamo, where the ending can become empty. Last,
				// mangi+erò = mangerò.
				if ((stem.endsWith("c") || stem.endsWith("g")) && (first == 'e' || first == 'i'))
					base = stem+'h';
				else if (stem.endsWith("i") && first == 'i')
					alternative = alternative.substring(1);
				else if ((stem.endsWith("ci") || stem.endsWith("gi")) && first == 'e')
					base = stem.substring(0, stem.length()-1);
			}
			else if (verbClass == 1 && stem.endsWith("t") && alternative.startsWith("ett") && ending.contains("/"))
				continue;

			// The separator is added only after a kept alternative, so a skipped one leaves no
			// stray '/'.
			if (sb.length() > 0)
				sb.append('/');

			sb.append(base).append(alternative);
		}

		return sb.toString();
	}

	/**
	 * One line per person: "che" for the subjunctive, the subject pronoun, the reflexive pronoun,
	 * then the form, alternatives separated by " / ". Plain output has the form alone, alternatives
	 * separated by '|'.
	 */
	private static String table(final String[] forms, final boolean reflexive, final boolean subjunctive, final boolean plain)
	{
		final StringBuilder sb = new StringBuilder(128);

		for (int i = 0; i < 6; i++)
		{
			// Plain lines hold only the form, with '/' turned into '|' and no che or pronouns.
			if (plain)
			{
				sb.append(forms[i].replace("/", "|")).append('\n');
				continue;
			}

			// Congiuntivo lines start with che: "che io parli", "che io mi lavi".
			if (subjunctive)
				sb.append("che ");

			sb.append(pronouns[i]).append(' ');

			if (reflexive)
				sb.append(reflexivePronouns[i]).append(' ');

			sb.append(forms[i].replace("/", " / ")).append('\n');
		}

		return sb.toString();
	}

	/**
	 * Returns null for an unknown class, a null infinitive, or an infinitive without the class's
	 * ending when the modifier gives no stem. Otherwise the entries are in getTenses order.
	 */
	@Override
	public List conjugate(final String infinitive, final String modifier, final boolean plain)
	{
		// The class index selects the ending row and drives join's rules.
		final int verbClass = indexOfClass(modifier, classes);

		if (verbClass == -1 || infinitive == null)
			return null;

		final String[] ending = endings[verbClass];
		String verb = infinitive.trim();
		// contains finds "pronominal" anywhere in the modifier.
		boolean reflexive = modifier.contains("pronominal");

		// lavarsi: lavar + si, with the infinitive's final e dropped.
		if (verb.endsWith("rsi"))
		{
			reflexive = true;
			// lavarsi becomes lavar+e = lavare and vestirsi becomes vestire, so the class-ending
			// check below still works.
			verb = verb.substring(0, verb.length()-2)+'e';
		}

		String stem = null;
		String part = null;
		// Reflexive verbs start out with essere; aux=essere sets it for other verbs, and nothing
		// turns it off.
		boolean essere = reflexive;
		final String[] pieces = modifier.split("\\|");

		// Piece 0 is the class. Of the later pieces, the first one without '=' that isn't
		// pronominal becomes the stem, and a later part= overrides an earlier one.
		for (int i = 1; i < pieces.length; i++)
		{
			final String piece = pieces[i].trim();

			if (piece.startsWith("part="))
				part = piece.substring(5);
			else if (piece.equals("aux=essere"))
				essere = true;
			else if (stem == null && !piece.isEmpty() && !piece.contains("=") && !piece.equals("pronominal"))
				stem = piece;
		}

		if (stem == null)
		{
			// Without a stem piece the infinitive must end in the class ending; isc shares ire, so
			// finire with isc gives the stem fin.
			if (!verb.endsWith(ending[0]))
				return null;

			stem = verb.substring(0, verb.length()-ending[0].length());
		}

		// The default participle also goes through join: cerc+ato = cercato, cred+uto = creduto.
		if (part == null)
			part = join(verbClass, stem, ending[2]);

		// With essere the participle agrees with the subject, shown here in the masculine.
		final String plural = essere && part.endsWith("o") ? part.substring(0, part.length()-1)+'i' : part;
		// plural differs from part only with essere and a participle in o: andato becomes andati
		// for noi, voi and loro.
		final String[] aux = essere ? essereForms : avereForms;
		final List list = new ArrayList();

		// Reflexive infinitives and gerunds take "si" at the end: lavarsi, essersi lavato, lavandosi.
		String simple = join(verbClass, stem, ending[0]);

		// lavare minus its final e plus si gives lavarsi, and essere gives essersi lavato the same
		// way.
		if (reflexive)
			list.add(new TenseEntry(tenseNames[0], simple.substring(0, simple.length()-1)+"si\n"+aux[0].substring(0, aux[0].length()-1)+"si "+part+'\n'));
		else
			list.add(new TenseEntry(tenseNames[0], simple+'\n'+aux[0]+' '+part+'\n'));

		// The gerund keeps its o: lavandosi, essendosi lavato.
		simple = join(verbClass, stem, ending[1]);

		if (reflexive)
			list.add(new TenseEntry(tenseNames[1], simple+"si\n"+aux[1]+"si "+part+'\n'));
		else
			list.add(new TenseEntry(tenseNames[1], simple+'\n'+aux[1]+' '+part+'\n'));

		list.add(new TenseEntry(tenseNames[2], part+'\n'));

		// One buffer is refilled for each tense; table has already turned it into a string before
		// the next fill.
		final String[] forms = new String[6];

		// t runs over the simple tenses 3 to 9; t >= 8 are the congiuntivo tenses, which table
		// prefixes with che.
		for (int t = 3; t < 10; t++)
		{
			final String[] personEndings = splitCommaList(ending[t]);

			for (int i = 0; i < 6; i++)
				forms[i] = join(verbClass, stem, personEndings[i]);

			list.add(new TenseEntry(tenseNames[t], table(forms, reflexive, t >= 8, plain)));

			// The compound tenses follow the last simple tense of each mood.
			if (t == 7 || t == 9)
			{
				// After t=7 come the indicative compounds from aux rows 3 to 7, and after t=9 the
				// congiuntivo ones from rows 8 and 9. compoundNames[c-3] maps c=3 to Passato
				// prossimo and c=9 to Congiuntivo trapassato.
				for (int c = (t == 7 ? 3 : 8); c <= t; c++)
				{
					final String[] auxForms = splitCommaList(aux[c]);

					// The first three persons take part and the plural ones take plural: "io sono
					// andato", "noi siamo andati".
					for (int i = 0; i < 6; i++)
						forms[i] = auxForms[i]+' '+(i < 3 ? part : plural);

					list.add(new TenseEntry(compoundNames[c-3], table(forms, reflexive, c >= 8, plain)));
				}
			}
		}

		// Five endings, 2s to 3p, unlike the six-person tables.
		final String[] imperative = splitCommaList(ending[10]);
		final StringBuilder sb = new StringBuilder(64);

		for (int i = 0; i < 5; i++)
		{
			final String form = join(verbClass, stem, imperative[i]);

			// For reflexive, non-plain output: lav+i gives "si lavi" for 3s, while lavati,
			// laviamoci and lavatevi take the pronoun attached.
			if (!reflexive || plain)
				sb.append(form);
			else if (i == 1 || i == 4)
				sb.append(imperativePronouns[i]).append(' ').append(form);
			else
				sb.append(form).append(imperativePronouns[i]);

			sb.append('\n');
		}

		list.add(new TenseEntry(tenseNames[10], sb.toString()));

		return list;
	}

	/**
	 * Null for an unknown class, which makes the screen finish. The order matches conjugate.
	 */
	@Override
	public String[] getTenses(final String modifier)
	{
		if (indexOfClass(modifier, classes) == -1)
			return null;

		final List<String> list = new ArrayList<>();

		// Uses the same t == 7 and t == 9 insertion points as conjugate, giving 18 names: 11 from
		// tenseNames and 7 compounds.
		for (int t = 0; t < tenseNames.length; t++)
		{
			list.add(tenseNames[t]);

			if (t == 7 || t == 9)
				for (int c = (t == 7 ? 3 : 8); c <= t; c++)
					list.add(compoundNames[c-3]);
		}

		return list.toArray(new String[0]);
	}
}
