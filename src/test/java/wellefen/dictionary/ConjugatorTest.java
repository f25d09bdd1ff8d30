package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.dictionary.TenseEntry;
import conjugation.Conjugator;
import conjugation.FrenchConjugator;
import conjugation.GermanConjugator;
import conjugation.ItalianConjugator;
import conjugation.PortugueseConjugator;
import conjugation.SpanishConjugator;
import standins.HostServer;

/** The conjugator opened from a page's conj:// link, and the tables of each language's conjugator. */
@RunWith(RobolectricTestRunner.class)
public class ConjugatorTest {

    /** The body of the entry titled tense. */
    private static String table(Conjugator conj, String verb, String modifier, String tense) {
        // conjugate returns TenseEntry objects in tense order, and the third argument is false in
        // every call here. A missing tense throws AssertionError with its name, so a missing tense
        // fails loudly instead of returning null.
        for (Object o : conj.conjugate(verb, modifier, false))
            if (((TenseEntry) o).title.equals(tense))
                return ((TenseEntry) o).body;
        throw new AssertionError("no " + tense);
    }

    /**
     * A "\n" is prepended so the first line can match too, and each form must fill a whole line.
     * For example, body "hablo\nhablas / hablás\n" becomes "\nhablo\nhablas / hablás\n", which
     * contains "\nhablas / hablás\n", but a fragment like "habl" never matches.
     */
    private static void has(String body, String... forms) {
        for (String form : forms)
            assertTrue(body, ("\n" + body).contains("\n" + form + "\n"));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which the screen posts after setup and after
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conjLinkOpensTenseListAndTableSpeaksAndShares() throws Exception {
        HostServer server = HostServer.start();
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        try {
            conjLinks();
        } finally {
            server.stop();
        }
    }

    private void conjLinks() throws Exception {
        TestSupport.freshInstall();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dictionary", "es_ES").commit();
        TestSupport.installPack("es_ES");
        ActivityController<DictionaryView> main = TestSupport.launch();
        TestSupport.search(main, "hablar");
        // The modifier "ar|habl" appears in the link with its pipe percent-encoded as %7C.
        assertTrue(TestSupport.pageHtml(main.get()).contains("conj://es/hablar/ar%7Chabl"));
        WebView page = TestSupport.findWebView(main.get().findViewById(R.id.framelayout_scroller));
        // Each row holds a link, the tense expected at position 3 of the list, and a line expected
        // in that tense's table. Only the Spanish link is in the page; the others are handed
        // straight to the WebViewClient.
        String[][] links = {
            {"conj://es/hablar/ar%7Chabl", "Presente indicativo", "hablas / hablás"},
            {"conj://pt/falar/fal%7Car", "Presente indicativo", "falamos"},
            {"conj://fr/parler/er", "Présent", "nous parlons"},
            {"conj://it/parlare/are", "Presente", "noi parliamo"},
            {"conj://de/spielen/weak", "Präsens", "du spielst"}};
        for (String[] link : links) {
            // the tap on the link in the page
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link[0]));
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            ActivityController<MainConjugator> controller = Robolectric.buildActivity(MainConjugator.class, intent).setup();
            idle();
            MainConjugator screen = controller.get();
            ListView tenses = screen.findViewById(android.R.id.list);
            assertEquals(link[1], tenses.getItemAtPosition(3));
            tenses.performItemClick(tenses.getChildAt(3), 3, 3);
            idle();
            // Tapping a tense replaces the list with the table view, so the list id is no longer
            // found.
            assertNull(screen.findViewById(android.R.id.list));
            assertEquals(link[1], ((TextView) screen.findViewById(R.id.itemTitle)).getText().toString());
            has(((TextView) screen.findViewById(R.id.itemBody)).getText().toString(), link[2]);
            if (link[0].startsWith("conj://es")) {
                // The shadow engine must report es_ES as available, and onInit must be fired by
                // hand, before the speak button can speak.
                ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                screen.findViewById(R.id.speakButton).performClick();
                // The second spoken utterance reads the table line with its " / " turned into
                // spaces: "hablas / hablás" becomes "hablas   hablás".
                assertEquals("hablas   hablás", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().get(1));
                shadowOf(screen).clickMenuItem(R.id.share);
                // Sharing goes through a chooser, whose EXTRA_INTENT holds the send intent with
                // the verb as subject and the table as text.
                Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("hablar", share.getStringExtra(Intent.EXTRA_SUBJECT));
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Presente indicativo\nhablo\n"));
            }
            screen.getOnBackPressedDispatcher().onBackPressed();
            idle();
            // Back from a table returns to the tense list instead of finishing the screen.
            assertFalse(screen.isFinishing());
            assertEquals(link[1], ((ListView) screen.findViewById(android.R.id.list)).getItemAtPosition(3));
            // Each link gets its own screen, torn down before the next link is tried.
            controller.pause().stop().destroy();
        }
        main.pause().stop().destroy();
    }

    @Test
    public void tenseListMatchesTableRows() {
        // Each case pairs a conjugator with a verb and a modifier; the impersonal and defective
        // modifiers change which tenses exist.
        Object[][] cases = {
            {SpanishConjugator.getInstance(), "hablar", "ar|habl"},
            {SpanishConjugator.getInstance(), "llover", "-ie-ue-.er|llov|lluev|impersonal=singular"},
            {PortugueseConjugator.getInstance(), "falar", "fal|ar"},
            {PortugueseConjugator.getInstance(), "abolir", "abol|ir|tipo=defectivo.2"},
            {FrenchConjugator.getInstance(), "parler", "er"},
            {ItalianConjugator.getInstance(), "parlare", "are"},
            {GermanConjugator.getInstance(), "spielen", "weak"}};
        for (Object[] c : cases) {
            Conjugator conj = (Conjugator) c[0];
            String[] tenses = conj.getTenses((String) c[2]);
            List rows = conj.conjugate((String) c[1], (String) c[2], false);
            // The verb is the failure message. Counts and titles must match position by position,
            // so a tense list is usable as an index into the conjugated rows.
            assertEquals(c[1] + "", tenses.length, rows.size());
            for (int i = 0; i < tenses.length; i++)
                assertEquals(tenses[i], ((TenseEntry) rows.get(i)).title);
        }
    }

    @Test
    public void frenchGroups() {
        // Languages are looked up by two-letter code.
        Conjugator fr = Conjugator.forLanguage("fr");
        has(table(fr, "aimer", "er", "Présent"), "j'aime", "nous aimons");
        has(table(fr, "commencer", "er", "Présent"), "nous commençons");
        has(table(fr, "manger", "er", "Imparfait"), "je mangeais");
        has(table(fr, "parler", "er", "Subjonctif présent"), "qu'il parle", "que nous parlions");
        has(table(fr, "finir", "ir", "Présent"), "il finit", "nous finissons");
        has(table(fr, "finir", "ir", "Passé composé"), "j'ai fini");
        has(table(fr, "vendre", "re", "Présent"), "il vend", "ils vendent");
        has(table(fr, "rompre", "re", "Présent"), "il rompt");
        // The aux option switches the auxiliary of the compound tenses.
        has(table(fr, "arriver", "er|aux=être", "Passé composé"), "je suis arrivé", "nous sommes arrivés");
        // A "se " prefix makes the forms reflexive; the modifier stays the plain class.
        has(table(fr, "se laver", "er", "Présent"), "je me lave");
        has(table(fr, "se laver", "er", "Passé composé"), "tu t'es lavé");
        has(table(fr, "se laver", "er", "Impératif"), "lave-toi");
    }

    @Test
    public void italianClasses() {
        Conjugator it = Conjugator.forLanguage("it");
        has(table(it, "parlare", "are", "Passato remoto"), "lui parlò");
        has(table(it, "cercare", "are", "Presente"), "tu cerchi");
        has(table(it, "mangiare", "are", "Futuro semplice"), "io mangerò");
        has(table(it, "studiare", "are", "Presente"), "tu studi");
        has(table(it, "credere", "ere", "Passato remoto"), "io credei / credetti");
        has(table(it, "battere", "ere", "Passato remoto"), "lui batté");
        has(table(it, "dormire", "ire", "Presente"), "loro dormono");
        has(table(it, "finire", "isc", "Presente"), "io finisco", "noi finiamo");
        has(table(it, "arrivare", "are|aux=essere", "Passato prossimo"), "noi siamo arrivati");
        has(table(it, "lavarsi", "are", "Presente"), "io mi lavo");
        has(table(it, "lavarsi", "are", "Imperativo"), "lavati", "si lavi", "lavatevi");
    }

    @Test
    public void germanWeakVerbs() {
        Conjugator de = Conjugator.forLanguage("de");
        has(table(de, "spielen", "weak", "Perfekt"), "ich habe gespielt");
        has(table(de, "spielen", "weak", "Imperativ"), "spiel / spiele");
        // The sep option gives the separable prefix, which goes after the verb in the present and
        // into the participle.
        has(table(de, "anmachen", "weak|sep=an", "Präsens"), "ich mache an");
        has(table(de, "anmachen", "weak|sep=an", "Partizip II"), "angemacht");
        has(table(de, "arbeiten", "weak", "Präsens"), "du arbeitest", "er arbeitet");
        has(table(de, "tanzen", "weak", "Präsens"), "du tanzt");
        has(table(de, "handeln", "weak", "Präsens"), "ich handle", "wir handeln");
        has(table(de, "bezahlen", "weak", "Partizip II"), "bezahlt");
        has(table(de, "studieren", "weak", "Partizip II"), "studiert");
        has(table(de, "reisen", "weak|aux=sein", "Perfekt"), "ich bin gereist");
        has(table(de, "sich freuen", "weak", "Präsens"), "ich freue mich");
    }

    @Test
    public void spanishModifierBranches() {
        Conjugator es = Conjugator.forLanguage("es");
        // Each case is verb, modifier, tense, and one line expected in that table.
        String[][] cases = {
            {"buscar", "ar|bus|nexo=c", "Pretérito indefinido", "busqué"},
            {"cazar", "ar|ca|nexo=z", "Presente subjuntivo", "cace"},
            {"lavarse", "arse|lav", "Presente indicativo", "me lavo"},
            {"lavar", "ar|lav|pronominal", "Presente indicativo", "os laváis"},
            {"comer", "er|com", "Pretérito indefinido", "comió"},
            {"delinquir", "ir|delin|nexo=qu", "Presente indicativo", "delinco"},
            {"distinguir", "ir|distin|nexo=gu", "Presente subjuntivo", "distinga"},
            {"dirigir", "ir|diri|nexo=g", "Presente indicativo", "dirijo"},
            {"pensar", "-ie-ue-.ar|pens|piens", "Presente indicativo", "piensas / pensás"},
            {"buscar", "car|bus", "Presente subjuntivo", "busquemos"},
            {"cazar", "zar|ca", "Pretérito indefinido", "cacé"},
            {"pagar", "gar|pa", "Imperativo", "paguen"},
            {"conocer", "zc.cer|cono", "Presente indicativo", "conozco"},
            {"vencer", "cer|ven", "Presente subjuntivo", "venza"},
            {"esparcir", "cir|espar", "Presente indicativo", "esparzo"},
            {"torcer", "-ie-ue-.er|tor|tuer|nexo=c", "Presente indicativo", "tuerzo"},
            {"sentir", "-ie-i-ue-u-.ir|sent|sient|sint", "Gerundio", "sintiendo"},
            {"sentir", "-ie-i-ue-u-.ir|sent|sient|sint", "Pretérito indefinido", "sintió"},
            {"construir", "uir|constru", "Presente indicativo", "construyo"},
            {"gruñir", "ñir|gruñ", "Pretérito indefinido", "gruñó"},
            {"deshacer", "hacer|desh", "Participio", "deshecho"},
            {"bendecir", "decir|ben", "Imperativo", "bendice"},
            {"componer", "poner|com", "Presente indicativo", "compongo"},
            {"prevenir", "venir|pre", "Presente indicativo", "previene"},
            {"prever", "ver|prev", "Participio", "previsto"},
            {"andar", "ar|and", "Pretérito indefinido", "anduve"},
            {"ser", "x", "Presente indicativo", "eres / sos"}};
        for (String[] c : cases)
            has(table(es, c[0], c[1], c[2]), c[3]);
        // With impersonal=singular, the whole body is only the third-person singular line.
        assertEquals("llueve\n", table(es, "llover", "-ie-ue-.er|llov|lluev|impersonal=singular", "Presente indicativo"));
        // For Spanish, a known but unsupported class returns null, while an unknown class throws
        // IllegalArgumentException.
        assertNull(es.conjugate("abolir", "imppron|abol", false));
        assertThrows(IllegalArgumentException.class, () -> es.conjugate("hablar", "xx|habl", false));
    }

    @Test
    public void portugueseModifierBranches() {
        Conjugator pt = Conjugator.forLanguage("pt");
        // The "conj.pt:" prefix on the modifier is accepted and does not change the result.
        has(table(pt, "falar", "conj.pt:ar|fal", "Pretérito perfeito"), "falamos / falámos");
        has(table(pt, "pôr", "p|or|ô", "Presente indicativo"), "ponho", "põe");
        has(table(pt, "compor", "comp|or", "Infinitivo pessoal"), "compores");
        // Impersonal and defective tables keep a "-" line where a form is missing.
        has(table(pt, "chover", "chov|er|tipo=impessoal", "Presente indicativo"), "-", "chove");
        has(table(pt, "falir", "fal|ir|tipo=defectivo.1", "Presente indicativo"), "-", "fales");
        // The defectivo.1 type drops the present subjunctive from the tense list altogether.
        assertFalse(String.join(",", pt.getTenses("fal|ir|tipo=defectivo.1")).contains("Presente subjuntivo"));
        has(table(pt, "servir", "serv|ir", "Infinitivo pessoal"), "servirem");
        has(table(pt, "haver", "hav|er", "Presente indicativo"), "há / hai");
        has(table(pt, "descobrir", "des|cobrir", "Infinitivo pessoal"), "descobrirdes");
        // Each malformed modifier returns null: an unknown ending, a missing ending, braces around
        // the stem, and too many parts.
        assertNull(pt.conjugate("falar", "fal|xyz", false));
        assertNull(pt.conjugate("falar", "fal", false));
        assertNull(pt.conjugate("falar", "conj.pt:ar|{{fal}}", false));
        assertNull(pt.conjugate("falar", "conj.pt|a|b|c", false));
    }

    @Test
    public void unknownLanguageOrClass() {
        assertNull(Conjugator.forLanguage("ru"));
        for (Conjugator c : new Conjugator[] {Conjugator.forLanguage("fr"), Conjugator.forLanguage("it"), Conjugator.forLanguage("de")}) {
            // None of these three conjugators handles the "strong" class, in getTenses or in
            // conjugate.
            assertNull(c.getTenses("strong"));
            assertNull(c.conjugate("parler", "strong", false));
        }
        assertNull(Conjugator.forLanguage("fr").conjugate("parler", "ir", false));
        // The same sep=an modifier that conjugates anmachen gives null for spielen, as "ir" gives
        // null for parler.
        assertNull(Conjugator.forLanguage("de").conjugate("spielen", "weak|sep=an", false));
        // The conjugator screen itself finishes when it gets a language without a conjugator.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainConjugator.class)
                .putExtra("lang", "ru").putExtra("lemma", "говорить").putExtra("modifier", "x");
        MainConjugator screen = Robolectric.buildActivity(MainConjugator.class, intent).setup().get();
        idle();
        assertTrue(screen.isFinishing());
    }
}
