/*
 * Copies view and menu item ids from R into static fields that are set when the class loads, so
 * code can name a view through this class instead of through R. Because the fields are not final,
 * their values are not compile-time constants. A switch on a clicked id therefore cannot use them
 * as case labels and has to compare them one by one.
 */
package resources;

import wellefen.dictionary.R;

/** View and menu item ids; values come from the generated R. */
public final class IdRes {
    public static int RootLayout = R.id.RootLayout;
    public static int action_copy = R.id.action_copy;
    public static int action_edit_note = R.id.action_edit_note;
    public static int action_lookup = R.id.action_lookup;
    public static int action_random = R.id.action_random;
    public static int action_share = R.id.action_share;
    public static int action_star_filled = R.id.action_star_filled;
    public static int action_tts = R.id.action_tts;
    public static int action_web_search = R.id.action_web_search;
    public static int appbar_layout = R.id.appbar_layout;
    public static int bookmarks = R.id.bookmarks;
    public static int bottombar = R.id.bottombar;
    public static int camera = R.id.camera;
    public static int conjugation_fragment = R.id.conjugation_fragment;
    public static int conjugation_list = R.id.conjugation_list;
    public static int db_version = R.id.db_version;
    public static int delete = R.id.delete;
    public static int fragment_container = R.id.fragment_container;
    public static int framelayout_scroller = R.id.framelayout_scroller;
    public static int group_process_text = R.id.group_process_text;
    public static int help = R.id.help;
    public static int imageButtonOcr = R.id.imageButtonOcr;
    public static int imageButtonSpeak = R.id.imageButtonSpeak;
    public static int imageButtonStopSpeaking = R.id.imageButtonStopSpeaking;
    public static int info_button = R.id.info_button;
    public static int mainfab = R.id.mainfab;
    public static int market_button = R.id.market_button;
    public static int message_text = R.id.message_text;
    public static int my_toolbar = R.id.my_toolbar;
    public static int note_text = R.id.note_text;
    public static int note_toolbar = R.id.note_toolbar;
    public static int notes = R.id.notes;
    public static int save_button = R.id.save_button;
    public static int search1 = R.id.search1;
    public static int settings_container = R.id.settings_container;
    public static int share = R.id.share;
    /**
     * This is a view id; the array with the same name is in ArrayRes and holds a different kind of
     * resource.
     */
    public static int spinnerLanguages = R.id.spinnerLanguages;
    public static int stubFab = R.id.stubFab;
    public static int stubHomeview = R.id.stubHomeview;
    public static int stubProgressBar = R.id.stubProgressBar;
    public static int toolbar = R.id.toolbar;
    /**
     * Reads R.id.word, the same id that ViewIds.word holds, so either field gives one value.
     */
    public static int word = R.id.word;
    public static int word_bar = R.id.word_bar;
    public static int word_du_jour = R.id.word_du_jour;
    public static int word_text = R.id.word_text;
}
