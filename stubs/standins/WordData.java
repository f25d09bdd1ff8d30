// Stand-in data for the hosts the app talks to (the web service thesaurus.example and the
// wellefen.pack.lang.<lang> language packs): reads the small word file standins/words.txt,
// which standins.HostServer and standins.LanguagePackProvider both answer from.
package standins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WordData {
    /** One line of the file; index is its position among all entries (the pack's row id). */
    public static final class Entry {
        public final int index;
        public final String language, kind, word, text;

        Entry(int index, String[] f) {
            this.index = index;
            language = f[0];
            kind = f[1];
            word = f[2];
            text = f[3];
        }
    }

    private static List<Entry> entries;

    private static synchronized List<Entry> all() {
        if (entries == null) {
            List<Entry> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    WordData.class.getResourceAsStream("/standins/words.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null)
                    if (!line.isEmpty() && !line.startsWith("#"))
                        list.add(new Entry(list.size(), line.split("\\|", 4)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            entries = list;
        }
        return entries;
    }

    /** "es_ES", "es" and "es_MX" all give the es_ES entries. */
    public static List<Entry> forLanguage(String language) {
        String base = language.split("_")[0];
        List<Entry> list = new ArrayList<>();
        for (Entry e : all())
            if (e.language.split("_")[0].equals(base))
                list.add(e);
        return list;
    }

    /** The language codes of the file, in order, comma separated. */
    public static String languages() {
        Set<String> codes = new LinkedHashSet<>();
        for (Entry e : all())
            codes.add(e.language);
        return String.join(",", codes);
    }

    /** Lower case without accents: "Été" gives "ete". */
    public static String fold(String s) {
        return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** True when a and b differ by at most one letter changed, added or removed. */
    public static boolean oneEditApart(String a, String b) {
        if (a.length() > b.length()) {
            String t = a;
            a = b;
            b = t;
        }
        if (b.length() - a.length() > 1)
            return false;
        int i = 0;
        while (i < a.length() && a.charAt(i) == b.charAt(i))
            i++;
        if (i == b.length())
            return true;
        int skip = a.length() == b.length() ? 1 : 0;
        return a.substring(i + skip).equals(b.substring(i + 1));
    }
}
