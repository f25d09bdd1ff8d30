/*
 * Holds one tense of a conjugation table as a fixed title and a block of forms, one form per line.
 */
package app.dictionary;

/**
 * One row of a conjugation table: the tense name and its forms, one per line ('\n').
 */
public final class TenseEntry {
    public final String title;
    public final String body;

    public TenseEntry(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
