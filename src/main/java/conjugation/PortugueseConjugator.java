/*
 * Builds Portuguese conjugation tables as lists of TenseEntry objects, one per named tense, from a
 * compact template string. conjugateVerb is the entry point. Four verbs are answered from built-in
 * word lists. A 'conj.pt' template with more than 73 cells is read cell by cell through
 * buildFromTable. Any other template supplies a stem and an ending code that picks one
 * verbPatterns row, whose 13 fields (indexed like tenseNames and tenseCodes) go to
 * buildConjugation together with the variants and pronoun choice gathered from 'tipo=' cells.
 * getInstance hands out one shared object, whose conjugate and getTenses overrides route into this
 * static logic.
 */
package conjugation;

import app.dictionary.TenseEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Keeps no per-object state: every field is static, so the single object only carries the two
 * overridden methods onto the static code.
 */
public final class PortugueseConjugator extends Conjugator {
  /**
   * Six blank pronouns, one per person slot of a six-cell table, handed to formatTable whenever no
   * 'tipo=impessoal' cell is present.
   */
  private static final String[] emptyPronouns = { "", "", "", "", "", ""};
  private static final String[] pluralImpersonalPronouns = { null, null, "", null, null, ""};
  private static final String[] singularImpersonalPronouns = { null, null, "", null, null, null };
  /**
   * Display names indexed like tenseCodes and like the 13 fields left after a verbPatterns row's
   * key is removed. Indices 0 to 2 are the single forms, 3 to 10 the six-person tenses, 11 the
   * imperative and 12 the personal infinitive. buildConjugation and buildFromTable emit entries in
   * this order. getTenses hides index 9 for defective tables, so reordering this array changes
   * which name is hidden.
   */
  private static final String[] tenseNames = {"Infinitivo impessoal", "Gerúndio", "Participio",
                                              "Presente indicativo", "Pretérito imperfeito", "Pretérito perfeito",
                                              "Pretérito mais-que-perfeito", "Futuro", "Condicional",
                                              "Presente subjuntivo", "Pretérito imperfeito subjuntivo", "Imperativo",
                                              "Infinitivo pessoal"};
  /**
   * Cell codes per tense, one per cell of the matching table. Rows 3 to 10 and row 12 hold six
   * codes; the imperative row 11 holds five because its tables have five cells. Rows 0 to 2 are
   * never passed on, since buildConjugation builds those entries directly. The same codes are the
   * keys that the 'tipo=defectivo' cases put into variants, so renaming a code here must be
   * matched there or the blanking stops applying.
   */
  private static final String[][] tenseCodes = {
    {"inf", "infp"}, {"ger", "gerp"}, {"par"}, {"i.p.1s", "i.p.2s", "i.p.3s", "i.p.1p", "i.p.2p", "i.p.3p"},
    {"i.pi.1s", "i.pi.2s", "i.pi.3s", "i.pi.1p", "i.pi.2p", "i.pi.3p"},
    {"i.pp.1s", "i.pp.2s", "i.pp.3s", "i.pp.1p", "i.pp.2p", "i.pp.3p"},
    {"i.pmqp.1s", "i.pmqp.2s", "i.pmqp.3s", "i.pmqp.1p", "i.pmqp.2p", "i.pmqp.3p"},
    {"i.f.1s", "i.f.2s", "i.f.3s", "i.f.1p", "i.f.2p", "i.f.3p"},
    {"i.c.1s", "i.c.2s", "i.c.3s", "i.c.1p", "i.c.2p", "i.c.3p"},
    {"s.p.1s", "s.p.2s", "s.p.3s", "s.p.1p", "s.p.2p", "s.p.3p"},
    {"s.pi.1s", "s.pi.2s", "s.pi.3s", "s.pi.1p", "s.pi.2p", "s.pi.3p"},
    {"im.2s", "im.3s", "im.1p", "im.2p", "im.3p"},
    {"infp.1s", "infp.2s", "infp.3s", "infp.1p", "infp.2p", "infp.3p"},
  };
  // Each entry: matching ending|infinitive|gerund|participle|one table per remaining tense
  private static final String[] verbPatterns = {
    "ar|ar|ando|ado|" +
    "%1$so,%1$sas,%1$sa,%1$samos,%1$sais,%1$sam|" +
    "%1$sava,%1$savas,%1$sava,%1$sávamos,%1$sáveis,%1$savam|" +
    "%1$sei,%1$saste,%1$sou,%1$samos/%1$sámos,%1$sastes,%1$saram|" +
    "%1$sara,%1$saras,%1$sara,%1$sáramos,%1$sáreis,%1$saram|" +
    "%1$sarei,%1$sarás,%1$sará,%1$saremos,%1$sareis,%1$sarão|" +
    "%1$saria,%1$sarias,%1$saria,%1$saríamos,%1$saríeis,%1$sariam|" +
    "%1$se,%1$ses,%1$se,%1$semos,%1$seis,%1$sem|" +
    "%1$sasse,%1$sasses,%1$sasse,%1$sássemos,%1$sásseis,%1$sassem|" +
    "%1$sa,%1$se,%1$semos,%1$sai,%1$sem|" +
    "%1$sar,%1$sares,%1$sar,%1$sarmos,%1$sardes,%1$sarem",

    "er|er|endo|ido|" +
    "%1$so,%1$ses,%1$se,%1$semos,%1$seis,%1$sem|" +
    "%1$sia,%1$sias,%1$sia,%1$síamos,%1$síeis,%1$siam|" +
    "%1$si,%1$seste,%1$seu,%1$semos,%1$sestes,%1$seram|" +
    "%1$sera,%1$seras,%1$sera,%1$sêramos,%1$sêreis,%1$seram|" +
    "%1$serei,%1$serás,%1$será,%1$seremos,%1$sereis,%1$serão|" +
    "%1$seria,%1$serias,%1$seria,%1$seríamos,%1$seríeis,%1$seriam|" +
    "%1$sa,%1$sas,%1$sa,%1$samos,%1$sais,%1$sam|" +
    "%1$sesse,%1$sesses,%1$sesse,%1$sêssemos,%1$sêsseis,%1$sessem|" +
    "%1$se,%1$sa,%1$samos,%1$sei,%1$sam|" +
    "%1$ser,%1$seres,%1$ser,%1$sermos,%1$serdes,%1$serem",

    "ir|ir|indo|ido|" +
    "%1$so,%1$ses,%1$se,%1$simos,%1$sis,%1$sem|" +
    "%1$sia,%1$sias,%1$sia,%1$síamos,%1$síeis,%1$siam|" +
    "%1$si,%1$siste,%1$siu,%1$simos,%1$sistes,%1$siram|" +
    "%1$sira,%1$siras,%1$sira,%1$síramos,%1$síreis,%1$siram|" +
    "%1$sirei,%1$sirás,%1$sirá,%1$siremos,%1$sireis,%1$sirão|" +
    "%1$siria,%1$sirias,%1$siria,%1$siríamos,%1$siríeis,%1$siriam|" +
    "%1$sa,%1$sas,%1$sa,%1$samos,%1$sais,%1$sam|" +
    "%1$sisse,%1$sisses,%1$sisse,%1$síssemos,%1$sísseis,%1$sissem|" +
    "%1$se,%1$sa,%1$samos,%1$si,%1$sam|" +
    "%1$sir,%1$sires,%1$sir,%1$sirmos,%1$sirdes,%1$sirem",

    "or|or|ondo|osto|" +
    "%1$sonho,%1$sões,%1$sõe,%1$somos,%1$sondes,%1$sõem|" +
    "%1$sunha,%1$sunhas,%1$sunha,%1$súnhamos,%1$súnheis,%1$sunham|" +
    "%1$sus,%1$suseste,%1$sôs,%1$susemos,%1$susestes,%1$suseram|" +
    "%1$susera,%1$suseras,%1$susera,%1$suséramos,%1$suséreis,%1$suseram|" +
    "%1$sorei,%1$sorás,%1$sorá,%1$soremos,%1$soreis,%1$sorão|" +
    "%1$soria,%1$sorias,%1$soria,%1$soríamos,%1$soríeis,%1$soriam|" +
    "%1$sonha,%1$sonhas,%1$sonha,%1$sonhamos,%1$sonhais,%1$sonham|" +
    "%1$susesse,%1$susesses,%1$susesse,%1$suséssemos,%1$susésseis,%1$susessem|" +
    "%1$sõe,%1$sonha,%1$sonhamos,%1$sonde,%1$sonham|" +
    "%1$sor,%1$sores,%1$sor,%1$sormos,%1$sordes,%1$sorem",

    "ôr|ôr|ondo|osto|" +
    "%1$sonho,%1$sões,%1$sõe,%1$somos,%1$sondes,%1$sõem|" +
    "%1$sunha,%1$sunhas,%1$sunha,%1$súnhamos,%1$súnheis,%1$sunham|" +
    "%1$sus,%1$suseste,%1$sôs,%1$susemos,%1$susestes,%1$suseram|" +
    "%1$susera,%1$suseras,%1$susera,%1$suséramos,%1$suséreis,%1$suseram|" +
    "%1$sorei,%1$sorás,%1$sorá,%1$soremos,%1$soreis,%1$sorão|" +
    "%1$soria,%1$sorias,%1$soria,%1$soríamos,%1$soríeis,%1$soriam|" +
    "%1$sonha,%1$sonhas,%1$sonha,%1$sonhamos,%1$sonhais,%1$sonham|" +
    "%1$susesse,%1$susesses,%1$susesse,%1$suséssemos,%1$susésseis,%1$susessem|" +
    "%1$sõe,%1$sonha,%1$sonhamos,%1$sonde,%1$sonham|" +
    "%1$sôr,%1$sores,%1$sôr,%1$sormos,%1$sordes,%1$sorem",

    "air|air|aindo|aído|" +
    "%1$saio,%1$sais,%1$sai,%1$saímos,%1$saís,%1$saem|" +
    "%1$saía,%1$saías,%1$saía,%1$saíamos,%1$saíeis,%1$saíam|" +
    "%1$saí,%1$saíste,%1$saiu,%1$saímos,%1$saístes,%1$saíram|" +
    "%1$saíra,%1$saíras,%1$saíra,%1$saíramos,%1$saíreis,%1$saíram|" +
    "%1$sairei,%1$sairás,%1$sairá,%1$sairemos,%1$saireis,%1$sairão|" +
    "%1$sairia,%1$sairias,%1$sairia,%1$sairíamos,%1$sairíeis,%1$sairiam|" +
    "%1$saia,%1$saias,%1$saia,%1$saiamos,%1$saiais,%1$saiam|" +
    "%1$saísse,%1$saísses,%1$saísse,%1$saíssemos,%1$saísseis,%1$saíssem|" +
    "%1$sai,%1$saia,%1$saiamos,%1$saí,%1$saiam|" +
    "%1$sair,%1$saíres,%1$sair,%1$sairmos,%1$sairdes,%1$saírem",

    "azer|azer|azendo|azido|" +
    "%1$sazo,%1$sazes,%1$saz,%1$sazemos,%1$sazeis,%1$sazem|" +
    "%1$sazia,%1$sazias,%1$sazia,%1$sazíamos,%1$sazíeis,%1$saziam|" +
    "%1$souve,%1$souveste,%1$souve,%1$souvemos,%1$souvestes,%1$souveram|" +
    "%1$souvera,%1$souveras,%1$souvera,%1$souvéramos,%1$souvéreis,%1$souveram|" +
    "%1$sazerei,%1$sazerás,%1$sazerá,%1$sazeremos,%1$sazereis,%1$sazerão|" +
    "%1$sazeria,%1$sazerias,%1$sazeria,%1$sazeríamos,%1$sazeríeis,%1$sazeriam|" +
    "%1$saza,%1$sazas,%1$saza,%1$sazamos,%1$sazais,%1$sazam|" +
    "%1$souvesse,%1$souvesses,%1$souvesse,%1$souvéssemos,%1$souvésseis,%1$souvessem|" +
    "%1$saze,%1$saza,%1$sazamos,%1$sazei,%1$sazam|" +
    "%1$sazer,%1$sazeres,%1$sazer,%1$sazermos,%1$sazerdes,%1$sazerem",

    "car|car|cando|cado|" +
    "%1$sco,%1$scas,%1$sca,%1$scamos,%1$scais,%1$scam|" +
    "%1$scava,%1$scavas,%1$scava,%1$scávamos,%1$scáveis,%1$scavam|" +
    "%1$squei,%1$scaste,%1$scou,%1$scamos/%1$scámos,%1$scastes,%1$scaram|" +
    "%1$scara,%1$scaras,%1$scara,%1$scáramos,%1$scáreis,%1$scaram|" +
    "%1$scarei,%1$scarás,%1$scará,%1$scaremos,%1$scareis,%1$scarão|" +
    "%1$scaria,%1$scarias,%1$scaria,%1$scaríamos,%1$scaríeis,%1$scariam|" +
    "%1$sque,%1$sques,%1$sque,%1$squemos,%1$squeis,%1$squem|" +
    "%1$scasse,%1$scasses,%1$scasse,%1$scássemos,%1$scásseis,%1$scassem|" +
    "%1$sca,%1$sque,%1$squemos,%1$scai,%1$squem|" +
    "%1$scar,%1$scares,%1$scar,%1$scarmos,%1$scardes,%1$scarem",

    "cer|cer|cendo|cido|" +
    "%1$sço,%1$sces,%1$sce,%1$scemos,%1$sceis,%1$scem|" +
    "%1$scia,%1$scias,%1$scia,%1$scíamos,%1$scíeis,%1$sciam|" +
    "%1$sci,%1$sceste,%1$sceu,%1$scemos,%1$scestes,%1$sceram|" +
    "%1$scera,%1$sceras,%1$scera,%1$scêramos,%1$scêreis,%1$sceram|" +
    "%1$scerei,%1$scerás,%1$scerá,%1$sceremos,%1$scereis,%1$scerão|" +
    "%1$sceria,%1$scerias,%1$sceria,%1$sceríamos,%1$sceríeis,%1$sceriam|" +
    "%1$sça,%1$sças,%1$sça,%1$sçamos,%1$sçais,%1$sçam|" +
    "%1$scesse,%1$scesses,%1$scesse,%1$scêssemos,%1$scêsseis,%1$scessem|" +
    "%1$sce,%1$sça,%1$sçamos,%1$scei,%1$sçam|" +
    "%1$scer,%1$sceres,%1$scer,%1$scermos,%1$scerdes,%1$scerem",

    "cobrir|cobrir|cobrindo|coberto|" +
    "%1$scubro,%1$scobres,%1$scobre,%1$scobrimos,%1$scobris,%1$scobrem|" +
    "%1$scobria,%1$scobrias,%1$scobria,%1$scobríamos,%1$scobríeis,%1$scobriam|" +
    "%1$scobri,%1$scobriste,%1$scobriu,%1$scobrimos,%1$scobristes,%1$scobriram|" +
    "%1$scobrira,%1$scobriras,%1$scobrira,%1$scobríramos,%1$scobríreis,%1$scobriram|" +
    "%1$scobrirei,%1$scobrirás,%1$scobrirá,%1$scobriremos,%1$scobrireis,%1$scobrirão|" +
    "%1$scobriria,%1$scobririas,%1$scobriria,%1$scobriríamos,%1$scobriríeis,%1$scobririam|" +
    "%1$scubra,%1$scubras,%1$scubra,%1$scubramos,%1$scubrais,%1$scubram|" +
    "%1$scobrisse,%1$scobrisses,%1$scobrisse,%1$scobríssemos,%1$scobrísseis,%1$scobrissem|" +
    "%1$scobre,%1$scubra,%1$scubramos,%1$scobri,%1$scubram|" +
    "%1$scobrir,%1$scobrires,%1$scobrir,%1$scobrirmos,%1$scobrirdes,%1$scobrirem",

    "crer|crer|crendo|crido|" +
    "%1$screio,%1$scrês,%1$scrê,%1$scremos,%1$scredes,%1$screem|" +
    "%1$scria,%1$scrias,%1$scria,%1$scríamos,%1$scríeis,%1$scriam|" +
    "%1$scri,%1$screste,%1$screu,%1$scremos,%1$screstes,%1$screram|" +
    "%1$screra,%1$screras,%1$screra,%1$scrêramos,%1$scrêreis,%1$screram|" +
    "%1$screrei,%1$screrás,%1$screrá,%1$screremos,%1$screreis,%1$screrão|" +
    "%1$screria,%1$screrias,%1$screria,%1$screríamos,%1$screríeis,%1$screriam|" +
    "%1$screia,%1$screias,%1$screia,%1$screiamos,%1$screiais,%1$screiam|" +
    "%1$scresse,%1$scresses,%1$scresse,%1$scrêssemos,%1$scrêsseis,%1$scressem|" +
    "%1$scrê,%1$screia,%1$screiamos,%1$screde,%1$screiam|" +
    "%1$screr,%1$screres,%1$screr,%1$scrermos,%1$screrdes,%1$screrem",

    "crever|crever|crevendo|crito|" +
    "%1$screvo,%1$screves,%1$screve,%1$screvemos,%1$screveis,%1$screvem|" +
    "%1$screvia,%1$screvias,%1$screvia,%1$screvíamos,%1$screvíeis,%1$screviam|" +
    "%1$screvi,%1$screveste,%1$screveu,%1$screvemos,%1$screvestes,%1$screveram|" +
    "%1$screvera,%1$screveras,%1$screvera,%1$screvêramos,%1$screvêreis,%1$screveram|" +
    "%1$screverei,%1$screverás,%1$screverá,%1$screveremos,%1$screvereis,%1$screverão|" +
    "%1$screveria,%1$screverias,%1$screveria,%1$screveríamos,%1$screveríeis,%1$screveriam|" +
    "%1$screva,%1$screvas,%1$screva,%1$screvamos,%1$screvais,%1$screvam|" +
    "%1$screvesse,%1$screvesses,%1$screvesse,%1$screvêssemos,%1$screvêsseis,%1$screvessem|" +
    "%1$screve,%1$screva,%1$screvamos,%1$screvi,%1$screvam|" +
    "%1$screver,%1$screveres,%1$screver,%1$screvermos,%1$screverdes,%1$screverem",

    "dar|dar|dando|dado|" +
    "%1$sdou,%1$sdás,%1$sdá,%1$sdamos,%1$sdais,%1$sdão|" +
    "%1$sdava,%1$sdavas,%1$sdava,%1$sdávamos,%1$sdáveis,%1$sdavam|" +
    "%1$sdei,%1$sdeste,%1$sdeu,%1$sdemos,%1$sdestes,%1$sderam|" +
    "%1$sdera,%1$sderas,%1$sdera,%1$sdéramos,%1$sdéreis,%1$sderam|" +
    "%1$sdarei,%1$sdarás,%1$sdará,%1$sdaremos,%1$sdareis,%1$sdarão|" +
    "%1$sdaria,%1$sdarias,%1$sdaria,%1$sdaríamos,%1$sdaríeis,%1$sdariam|" +
    "%1$sdê,%1$sdês,%1$sdê,%1$sdemos,%1$sdeis,%1$sdeem|" +
    "%1$sdesse,%1$sdesses,%1$sdesse,%1$sdéssemos,%1$sdésseis,%1$sdessem|" +
    "%1$sdá,%1$sdê,%1$sdemos,%1$sdai,%1$sdeem|" +
    "%1$sdar,%1$sdares,%1$sdar,%1$sdarmos,%1$sdardes,%1$sdarem",

    "dizer|dizer|dizendo|dito|" +
    "%1$sdigo,%1$sdizes,%1$sdiz,%1$sdizemos,%1$sdizeis,%1$sdizem|" +
    "%1$sdizia,%1$sdizias,%1$sdizia,%1$sdizíamos,%1$sdizíeis,%1$sdiziam|" +
    "%1$sdisse,%1$sdisseste,%1$sdisse,%1$sdissemos,%1$sdissestes,%1$sdisseram|" +
    "%1$sdissera,%1$sdisseras,%1$sdissera,%1$sdisséramos,%1$sdisséreis,%1$sdisseram|" +
    "%1$sdirei,%1$sdirás,%1$sdirá,%1$sdiremos,%1$sdireis,%1$sdirão|" +
    "%1$sdiria,%1$sdirias,%1$sdiria,%1$sdiríamos,%1$sdiríeis,%1$sdiriam|" +
    "%1$sdiga,%1$sdigas,%1$sdiga,%1$sdigamos,%1$sdigais,%1$sdigam|" +
    "%1$sdissesse,%1$sdissesses,%1$sdissesse,%1$sdisséssemos,%1$sdissésseis,%1$sdissessem|" +
    "%1$sdize,%1$sdiga,%1$sdigamos,%1$sdizei,%1$sdigam|" +
    "%1$sdizer,%1$sdizeres,%1$sdizer,%1$sdizermos,%1$sdizerdes,%1$sdizerem",

    "ear|ear|eando|eado|" +
    "%1$seio,%1$seias,%1$seia,%1$seamos,%1$seais,%1$seiam|" +
    "%1$seava,%1$seavas,%1$seava,%1$seávamos,%1$seáveis,%1$seavam|" +
    "%1$seei,%1$seaste,%1$seou,%1$seamos/%1$seámos,%1$seastes,%1$searam|" +
    "%1$seara,%1$searas,%1$seara,%1$seáramos,%1$seáreis,%1$searam|" +
    "%1$searei,%1$searás,%1$sear\u00E1,%1$searemos,%1$seareis,%1$searão|" +
    "%1$searia,%1$searias,%1$searia,%1$searíamos,%1$searíeis,%1$seariam|" +
    "%1$seie,%1$seies,%1$seie,%1$seemos,%1$seeis,%1$seiem|" +
    "%1$seasse,%1$seasses,%1$seasse,%1$seássemos,%1$seásseis,%1$seassem|" +
    "%1$seia,%1$seie,%1$seemos,%1$seai,%1$seiem|" +
    "%1$sear,%1$seares,%1$sear,%1$searmos,%1$seardes,%1$searem",

    "edir|edir|edindo|edido|" +
    "%1$seço,%1$sedes,%1$sede,%1$sedimos,%1$sedis,%1$sedem|" +
    "%1$sedia,%1$sedias,%1$sedia,%1$sedíamos,%1$sedíeis,%1$sediam|" +
    "%1$sedi,%1$sediste,%1$sediu,%1$sedimos,%1$sedistes,%1$sediram|" +
    "%1$sedira,%1$sediras,%1$sedira,%1$sedíramos,%1$sedíreis,%1$sediram|" +
    "%1$sedirei,%1$sedirás,%1$sedirá,%1$sediremos,%1$sedireis,%1$sedirão|" +
    "%1$sediria,%1$sedirias,%1$sediria,%1$sediríamos,%1$sediríeis,%1$sediriam|" +
    "%1$seça,%1$seças,%1$seça,%1$seçamos,%1$seçais,%1$seçam|" +
    "%1$sedisse,%1$sedisses,%1$sedisse,%1$sedíssemos,%1$sedísseis,%1$sedissem|" +
    "%1$sede,%1$seça,%1$seçamos,%1$sedi,%1$seçam|" +
    "%1$sedir,%1$sedires,%1$sedir,%1$sedirmos,%1$sedirdes,%1$sedirem",

    "entir|entir|entindo|entido|" +
    "%1$sinto,%1$sentes,%1$sente,%1$sentimos,%1$sentis,%1$sentem|" +
    "%1$sentia,%1$sentias,%1$sentia,%1$sentíamos,%1$sentíeis,%1$sentiam|" +
    "%1$senti,%1$sentiste,%1$sentiu,%1$sentimos,%1$sentistes,%1$sentiram|" +
    "%1$sentira,%1$sentiras,%1$sentira,%1$sentíramos,%1$sentíreis,%1$sentiram|" +
    "%1$sentirei,%1$sentirás,%1$sentirá,%1$sentiremos,%1$sentireis,%1$sentirão|" +
    "%1$sentiria,%1$sentirias,%1$sentiria,%1$sentiríamos,%1$sentiríeis,%1$sentiriam|" +
    "%1$sinta,%1$sintas,%1$sinta,%1$sintamos,%1$sintais,%1$sintam|" +
    "%1$sentisse,%1$sentisses,%1$sentisse,%1$sentíssemos,%1$sentísseis,%1$sentissem|" +
    "%1$sente,%1$sinta,%1$sintamos,%1$senti,%1$sintam|" +
    "%1$sentir,%1$sentires,%1$sentir,%1$sentirmos,%1$sentirdes,%1$sentirem",

    "erir|erir|erindo|erido|" +
    "%1$siro,%1$seres,%1$sere,%1$serimos,%1$seris,%1$serem|" +
    "%1$seria,%1$serias,%1$seria,%1$seríamos,%1$seríeis,%1$seriam|" +
    "%1$seri,%1$seriste,%1$seriu,%1$serimos,%1$seristes,%1$seriram|" +
    "%1$serira,%1$seriras,%1$serira,%1$seríramos,%1$seríreis,%1$seriram|" +
    "%1$serirei,%1$serirás,%1$serirá,%1$seriremos,%1$serireis,%1$serirão|" +
    "%1$seriria,%1$seririas,%1$seriria,%1$seriríamos,%1$seriríeis,%1$seririam|" +
    "%1$sira,%1$siras,%1$sira,%1$siramos,%1$sirais,%1$siram|" +
    "%1$serisse,%1$serisses,%1$serisse,%1$seríssemos,%1$serísseis,%1$serissem|" +
    "%1$sere,%1$sira,%1$siramos,%1$seri,%1$siram|" +
    "%1$serir,%1$serires,%1$serir,%1$serirmos,%1$serirdes,%1$serirem",

    "estir|estir|estindo|estido|" +
    "%1$sisto,%1$sestes,%1$seste,%1$sestimos,%1$sestis,%1$sestem|" +
    "%1$sestia,%1$sestias,%1$sestia,%1$sestíamos,%1$sestíeis,%1$sestiam|" +
    "%1$sesti,%1$sestiste,%1$sestiu,%1$sestimos,%1$sestistes,%1$sestiram|" +
    "%1$sestira,%1$sestiras,%1$sestira,%1$sestíramos,%1$sestíreis,%1$sestiram|" +
    "%1$sestirei,%1$sestirás,%1$sestirá,%1$sestiremos,%1$sestireis,%1$sestirão|" +
    "%1$sestiria,%1$sestirias,%1$sestiria,%1$sestiríamos,%1$sestiríeis,%1$sestiriam|" +
    "%1$sista,%1$sistas,%1$sista,%1$sistamos,%1$sistais,%1$sistam|" +
    "%1$sestisse,%1$sestisses,%1$sestisse,%1$sestíssemos,%1$sestísseis,%1$sestissem|" +
    "%1$seste,%1$sista,%1$sistamos,%1$sesti,%1$sistam|" +
    "%1$sestir,%1$sestires,%1$sestir,%1$sestirmos,%1$sestirdes,%1$sestirem",

    "fazer|fazer|fazendo|feito|" +
    "%1$sfaço,%1$sfazes,%1$sfaz,%1$sfazemos,%1$sfazeis,%1$sfazem|" +
    "%1$sfazia,%1$sfazias,%1$sfazia,%1$sfazíamos,%1$sfazíeis,%1$sfaziam|" +
    "%1$sfiz,%1$sfizeste,%1$sfez,%1$sfizemos,%1$sfizestes,%1$sfizeram|" +
    "%1$sfizera,%1$sfizeras,%1$sfizera,%1$sfizéramos,%1$sfizéreis,%1$sfizeram|" +
    "%1$sfarei,%1$sfarás,%1$sfará,%1$sfaremos,%1$sfareis,%1$sfarão|" +
    "%1$sfaria,%1$sfarias,%1$sfaria,%1$sfaríamos,%1$sfaríeis,%1$sfariam|" +
    "%1$sfaça,%1$sfaças,%1$sfaça,%1$sfaçamos,%1$sfaçais,%1$sfaçam|" +
    "%1$sfizesse,%1$sfizesses,%1$sfizesse,%1$sfizéssemos,%1$sfizésseis,%1$sfizessem|" +
    "%1$sfaze,%1$sfaça,%1$sfaçamos,%1$sfazei,%1$sfaçam|" +
    "%1$sfazer,%1$sfazeres,%1$sfazer,%1$sfazermos,%1$sfazerdes,%1$sfazerem",

    "flectir|flectir|flectindo|flectido|" +
    "%1$sflicto,%1$sflectes,%1$sflecte,%1$sflectimos,%1$sflectis,%1$sflectem|" +
    "%1$sflectia,%1$sflectias,%1$sflectia,%1$sflectíamos,%1$sflectíeis,%1$sflectiam|" +
    "%1$sflecti,%1$sflectiste,%1$sflectiu,%1$sflectimos,%1$sflectistes,%1$sflectiram|" +
    "%1$sflectira,%1$sflectiras,%1$sflectira,%1$sflectíramos,%1$sflectíreis,%1$sflectiram|" +
    "%1$sflectirei,%1$sflectirás,%1$sflectirá,%1$sflectiremos,%1$sflectireis,%1$sflectirão|" +
    "%1$sflectiria,%1$sflectirias,%1$sflectiria,%1$sflectiríamos,%1$sflectiríeis,%1$sflectiriam|" +
    "%1$sflicta,%1$sflictas,%1$sflicta,%1$sflictamos,%1$sflictais,%1$sflictam|" +
    "%1$sflectisse,%1$sflectisses,%1$sflectisse,%1$sflectíssemos,%1$sflectísseis,%1$sflectissem|" +
    "%1$sflecte,%1$sflicta,%1$sflictamos,%1$sflecti,%1$sflictam|" +
    "%1$sflectir,%1$sflectires,%1$sflectir,%1$sflectirmos,%1$sflectirdes,%1$sflectirem",

    "fletir|fletir|fletindo|fletido|" +
    "%1$sflito,%1$sfletes,%1$sflete,%1$sfletimos,%1$sfletis,%1$sfletem|" +
    "%1$sfletia,%1$sfletias,%1$sfletia,%1$sfletíamos,%1$sfletíeis,%1$sfletiam|" +
    "%1$sfleti,%1$sfletiste,%1$sfletiu,%1$sfletimos,%1$sfletistes,%1$sfletiram|" +
    "%1$sfletira,%1$sfletiras,%1$sfletira,%1$sfletíramos,%1$sfletíreis,%1$sfletiram|" +
    "%1$sfletirei,%1$sfletirás,%1$sfletirá,%1$sfletiremos,%1$sfletireis,%1$sfletirão|" +
    "%1$sfletiria,%1$sfletirias,%1$sfletiria,%1$sfletiríamos,%1$sfletiríeis,%1$sfletiriam|" +
    "%1$sflita,%1$sflitas,%1$sflita,%1$sflitamos,%1$sflitais,%1$sflitam|" +
    "%1$sfletisse,%1$sfletisses,%1$sfletisse,%1$sfletíssemos,%1$sfletísseis,%1$sfletissem|" +
    "%1$sflete,%1$sflita,%1$sflitamos,%1$sfleti,%1$sflitam|" +
    "%1$sfletir,%1$sfletires,%1$sfletir,%1$sfletirmos,%1$sfletirdes,%1$sfletirem",

    "gar|gar|gando|gado|" +
    "%1$sgo,%1$sgas,%1$sga,%1$sgamos,%1$sgais,%1$sgam|" +
    "%1$sgava,%1$sgavas,%1$sgava,%1$sgávamos,%1$sgáveis,%1$sgavam|" +
    "%1$sguei,%1$sgaste,%1$sgou,%1$sgamos/%1$sgámos,%1$sgastes,%1$sgaram|" +
    "%1$sgara,%1$sgaras,%1$sgara,%1$sgáramos,%1$sgáreis,%1$sgaram|" +
    "%1$sgarei,%1$sgarás,%1$sgará,%1$sgaremos,%1$sgareis,%1$sgarão|" +
    "%1$sgaria,%1$sgarias,%1$sgaria,%1$sgaríamos,%1$sgaríeis,%1$sgariam|" +
    "%1$sgue,%1$sgues,%1$sgue,%1$sguemos,%1$sgueis,%1$sguem|" +
    "%1$sgasse,%1$sgasses,%1$sgasse,%1$sgássemos,%1$sgásseis,%1$sgassem|" +
    "%1$sga,%1$sgue,%1$sguemos,%1$sgai,%1$sguem|" +
    "%1$sgar,%1$sgares,%1$sgar,%1$sgarmos,%1$sgardes,%1$sgarem",

    "ger|ger|gendo|gido|" +
    "%1$sjo,%1$sges,%1$sge,%1$sgemos,%1$sgeis,%1$sgem|" +
    "%1$sgia,%1$sgias,%1$sgia,%1$sgíamos,%1$sgíeis,%1$sgiam|" +
    "%1$sgi,%1$sgeste,%1$sgeu,%1$sgemos,%1$sgestes,%1$sgeram|" +
    "%1$sgera,%1$sgeras,%1$sgera,%1$sgêramos,%1$sgêreis,%1$sgeram|" +
    "%1$sgerei,%1$sgerás,%1$sgerá,%1$sgeremos,%1$sgereis,%1$sgerão|" +
    "%1$sgeria,%1$sgerias,%1$sgeria,%1$sgeríamos,%1$sgeríeis,%1$sgeriam|" +
    "%1$sja,%1$sjas,%1$sja,%1$sjamos,%1$sjais,%1$sjam|" +
    "%1$sgesse,%1$sgesses,%1$sgesse,%1$sgêssemos,%1$sgêsseis,%1$sgessem|" +
    "%1$sge,%1$sja,%1$sjamos,%1$sgei,%1$sjam|" +
    "%1$sger,%1$sgeres,%1$sger,%1$sgermos,%1$sgerdes,%1$sgerem",

    "gerir|gerir|gerindo|gerido|" +
    "%1$sgiro,%1$sgeres,%1$sgere,%1$sgerimos,%1$sgeris,%1$sgerem|" +
    "%1$sgeria,%1$sgerias,%1$sgeria,%1$sgeríamos,%1$sgeríeis,%1$sgeriam|" +
    "%1$sgeri,%1$sgeriste,%1$sgeriu,%1$sgerimos,%1$sgeristes,%1$sgeriram|" +
    "%1$sgerira,%1$sgeriras,%1$sgerira,%1$sgeríramos,%1$sgeríreis,%1$sgeriram|" +
    "%1$sgerirei,%1$sgerirás,%1$sgerirá,%1$sgeriremos,%1$sgerireis,%1$sgerirão|" +
    "%1$sgeriria,%1$sgeririas,%1$sgeriria,%1$sgeriríamos,%1$sgeriríeis,%1$sgeririam|" +
    "%1$sgira,%1$sgiras,%1$sgira,%1$sgiramos,%1$sgirais,%1$sgiram|" +
    "%1$sgerisse,%1$sgerisses,%1$sgerisse,%1$sgeríssemos,%1$sgerísseis,%1$sgerissem|" +
    "%1$sgere,%1$sgira,%1$sgiramos,%1$sgeri,%1$sgiram|" +
    "%1$sgerir,%1$sgerires,%1$sgerir,%1$sgerirmos,%1$sgerirdes,%1$sgerirem",

    "gir|gir|gindo|gido|" +
    "%1$sjo,%1$sges,%1$sge,%1$sgimos,%1$sgis,%1$sgem|" +
    "%1$sgia,%1$sgias,%1$sgia,%1$sgíamos,%1$sgíeis,%1$sgiam|" +
    "%1$sgi,%1$sgiste,%1$sgiu,%1$sgimos,%1$sgistes,%1$sgiram|" +
    "%1$sgira,%1$sgiras,%1$sgira,%1$sgíramos,%1$sgíreis,%1$sgiram|" +
    "%1$sgirei,%1$sgirás,%1$sgirá,%1$sgiremos,%1$sgireis,%1$sgirão|" +
    "%1$sgiria,%1$sgirias,%1$sgiria,%1$sgiríamos,%1$sgiríeis,%1$sgiriam|" +
    "%1$sja,%1$sjas,%1$sja,%1$sjamos,%1$sjais,%1$sjam|" +
    "%1$sgisse,%1$sgisses,%1$sgisse,%1$sgíssemos,%1$sgísseis,%1$sgissem|" +
    "%1$sge,%1$sja,%1$sjamos,%1$sgi,%1$sjam|" +
    "%1$sgir,%1$sgires,%1$sgir,%1$sgirmos,%1$sgirdes,%1$sgirem",

    "gredir|gredir|gredindo|gredido|" +
    "%1$sgrido,%1$sgrides,%1$sgride,%1$sgredimos,%1$sgredis,%1$sgridem|" +
    "%1$sgredia,%1$sgredias,%1$sgredia,%1$sgredíamos,%1$sgredíeis,%1$sgrediam|" +
    "%1$sgredi,%1$sgrediste,%1$sgrediu,%1$sgredimos,%1$sgredistes,%1$sgrediram|" +
    "%1$sgredira,%1$sgrediras,%1$sgredira,%1$sgredíramos,%1$sgredíreis,%1$sgrediram|" +
    "%1$sgredirei,%1$sgredirás,%1$sgredirá,%1$sgrediremos,%1$sgredireis,%1$sgredirão|" +
    "%1$sgrediria,%1$sgredirias,%1$sgrediria,%1$sgrediríamos,%1$sgrediríeis,%1$sgrediriam|" +
    "%1$sgrida,%1$sgridas,%1$sgrida,%1$sgridamos,%1$sgridais,%1$sgridam|" +
    "%1$sgredisse,%1$sgredisses,%1$sgredisse,%1$sgredíssemos,%1$sgredísseis,%1$sgredissem|" +
    "%1$sgride,%1$sgrida,%1$sgridamos,%1$sgredi,%1$sgridam|" +
    "%1$sgredir,%1$sgredires,%1$sgredir,%1$sgredirmos,%1$sgredirdes,%1$sgredirem",

    "guir|guir|guindo|guido|" +
    "%1$sgo,%1$sgues,%1$sgue,%1$sguimos,%1$sguis,%1$sguem|" +
    "%1$sguia,%1$sguias,%1$sguia,%1$sguíamos,%1$sguíeis,%1$sguiam|" +
    "%1$sgui,%1$sguiste,%1$sguiu,%1$sguimos,%1$sguistes,%1$sguiram|" +
    "%1$sguira,%1$sguiras,%1$sguira,%1$sguíramos,%1$sguíreis,%1$sguiram|" +
    "%1$sguirei,%1$sguirás,%1$sguirá,%1$sguiremos,%1$sguireis,%1$sguirão|" +
    "%1$sguiria,%1$sguirias,%1$sguiria,%1$sguiríamos,%1$sguiríeis,%1$sguiriam|" +
    "%1$sga,%1$sgas,%1$sga,%1$sgamos,%1$sgais,%1$sgam|" +
    "%1$sguisse,%1$sguisses,%1$sguisse,%1$sguíssemos,%1$sguísseis,%1$sguissem|" +
    "%1$sgue,%1$sga,%1$sgamos,%1$sgui,%1$sgam|" +
    "%1$sguir,%1$sguires,%1$sguir,%1$sguirmos,%1$sguirdes,%1$sguirem",

    "iar|iar|iando|iado|" +
    "%1$seio,%1$seias,%1$seia,%1$siamos,%1$siais,%1$seiam|" +
    "%1$siava,%1$siavas,%1$siava,%1$siávamos,%1$siáveis,%1$siavam|" +
    "%1$siei,%1$siaste,%1$siou,%1$siamos/%1$siámos,%1$siastes,%1$siaram|" +
    "%1$siara,%1$siaras,%1$siara,%1$siáramos,%1$siáreis,%1$siaram|" +
    "%1$siarei,%1$siarás,%1$siará,%1$siaremos,%1$siareis,%1$siarão|" +
    "%1$siaria,%1$siarias,%1$siaria,%1$siaríamos,%1$siaríeis,%1$siariam|" +
    "%1$seie,%1$seies,%1$seie,%1$siemos,%1$sieis,%1$seiem|" +
    "%1$siasse,%1$siasses,%1$siasse,%1$siássemos,%1$siásseis,%1$siassem|" +
    "%1$seia,%1$seie,%1$siemos,%1$siai,%1$seiem|" +
    "%1$siar,%1$siares,%1$siar,%1$siarmos,%1$siardes,%1$siarem",

    "ibir|ibir|ibindo|ibido|" +
    "%1$síbo,%1$síbes,%1$síbe,%1$sibimos,%1$sibis,%1$síbem|" +
    "%1$sibia,%1$sibias,%1$sibia,%1$sibíamos,%1$sibíeis,%1$sibiam|" +
    "%1$sibi,%1$sibiste,%1$sibiu,%1$sibimos,%1$sibistes,%1$sibiram|" +
    "%1$sibira,%1$sibiras,%1$sibira,%1$sibíramos,%1$sibíreis,%1$sibiram|" +
    "%1$sibirei,%1$sibirás,%1$sibirá,%1$sibiremos,%1$sibireis,%1$sibirão|" +
    "%1$sibiria,%1$sibirias,%1$sibiria,%1$sibiríamos,%1$sibiríeis,%1$sibiriam|" +
    "%1$síba,%1$síbas,%1$síba,%1$sibamos,%1$sibais,%1$síbam|" +
    "%1$sibisse,%1$sibisses,%1$sibisse,%1$sibíssemos,%1$sibísseis,%1$sibissem|" +
    "%1$síbe,%1$síba,%1$sibamos,%1$sibi,%1$síbam|" +
    "%1$sibir,%1$sibires,%1$sibir,%1$sibirmos,%1$sibirdes,%1$sibirem",

    "ler|ler|lendo|lido|" +
    "%1$sleio,%1$sl\u00EAs,%1$sl\u00EA,%1$slemos,%1$sledes,%1$sleem|" +
    "%1$slia,%1$slias,%1$slia,%1$slíamos,%1$slíeis,%1$sliam|" +
    "%1$sli,%1$sleste,%1$sleu,%1$slemos,%1$slestes,%1$sleram|" +
    "%1$slera,%1$sleras,%1$slera,%1$slêramos,%1$slêreis,%1$sleram|" +
    "%1$slerei,%1$slerás,%1$sler\u00E1,%1$sleremos,%1$slereis,%1$sler\u00E3o|" +
    "%1$sleria,%1$slerias,%1$sleria,%1$sleríamos,%1$sleríeis,%1$sleriam|" +
    "%1$sleia,%1$sleias,%1$sleia,%1$sleiamos,%1$sleiais,%1$sleiam|" +
    "%1$slesse,%1$slesses,%1$slesse,%1$slêssemos,%1$slêsseis,%1$slessem|" +
    "%1$sl\u00EA,%1$sleia,%1$sleiamos,%1$slede,%1$sleiam|" +
    "%1$sler,%1$sleres,%1$sler,%1$slermos,%1$slerdes,%1$slerem",

    "oar|oar|oando|oado|" +
    "%1$soo,%1$soas,%1$soa,%1$soamos,%1$soais,%1$soam|" +
    "%1$soava,%1$soavas,%1$soava,%1$soávamos,%1$soáveis,%1$soavam|" +
    "%1$soei,%1$soaste,%1$soou,%1$soamos/%1$soámos,%1$soastes,%1$soaram|" +
    "%1$soara,%1$soaras,%1$soara,%1$soáramos,%1$soáreis,%1$soaram|" +
    "%1$soarei,%1$soarás,%1$soará,%1$soaremos,%1$soareis,%1$soarão|" +
    "%1$soaria,%1$soarias,%1$soaria,%1$soaríamos,%1$soaríeis,%1$soariam|" +
    "%1$soe,%1$soes,%1$soe,%1$soemos,%1$soeis,%1$soem|" +
    "%1$soasse,%1$soasses,%1$soasse,%1$soássemos,%1$soásseis,%1$soassem|" +
    "%1$soa,%1$soe,%1$soemos,%1$soai,%1$soem|" +
    "%1$soar,%1$soares,%1$soar,%1$soarmos,%1$soardes,%1$soarem",

    "oer|oer|oendo|oído|" +
    "%1$soo,%1$sóis,%1$sói,%1$soemos,%1$soeis,%1$soem|" +
    "%1$soía,%1$soías,%1$soía,%1$soíamos,%1$soíeis,%1$soíam|" +
    "%1$soí,%1$soeste,%1$soeu,%1$soemos,%1$soestes,%1$soeram|" +
    "%1$soera,%1$soeras,%1$soera,%1$soêramos,%1$soêreis,%1$soeram|" +
    "%1$soerei,%1$soerás,%1$soerá,%1$soeremos,%1$soereis,%1$soerão|" +
    "%1$soeria,%1$soerias,%1$soeria,%1$soeríamos,%1$soeríeis,%1$soeriam|" +
    "%1$soa,%1$soas,%1$soa,%1$soamos,%1$soais,%1$soam|" +
    "%1$soesse,%1$soesses,%1$soesse,%1$soêssemos,%1$soêsseis,%1$soessem|" +
    "%1$sói,%1$soa,%1$soamos,%1$soei,%1$soam|" +
    "%1$soer,%1$soeres,%1$soer,%1$soermos,%1$soerdes,%1$soerem",

    "ouvir|ouvir|ouvindo|ouvido|" +
    "%1$souço,%1$souves,%1$souve,%1$souvimos,%1$souvis,%1$souvem|" +
    "%1$souvia,%1$souvias,%1$souvia,%1$souvíamos,%1$souvíeis,%1$souviam|" +
    "%1$souvi,%1$souviste,%1$souviu,%1$souvimos,%1$souvistes,%1$souviram|" +
    "%1$souvira,%1$souviras,%1$souvira,%1$souvíramos,%1$souvíreis,%1$souviram|" +
    "%1$souvirei,%1$souvirás,%1$souvirá,%1$souviremos,%1$souvireis,%1$souvirão|" +
    "%1$souviria,%1$souvirias,%1$souviria,%1$souviríamos,%1$souviríeis,%1$souviriam|" +
    "%1$souça,%1$souças,%1$souça,%1$souçamos,%1$souçais,%1$souçam|" +
    "%1$souvisse,%1$souvisses,%1$souvisse,%1$souvíssemos,%1$souvísseis,%1$souvissem|" +
    "%1$souve,%1$souça,%1$souçamos,%1$souvi,%1$souçam|" +
    "%1$souvir,%1$souvires,%1$souvir,%1$souvirmos,%1$souvirdes,%1$souvirem",

    "seguir|seguir|seguindo|seguido|" +
    "%1$ssigo,%1$ssegues,%1$ssegue,%1$sseguimos,%1$sseguis,%1$sseguem|" +
    "%1$sseguia,%1$sseguias,%1$sseguia,%1$sseguíamos,%1$sseguíeis,%1$sseguiam|" +
    "%1$ssegui,%1$sseguiste,%1$sseguiu,%1$sseguimos,%1$sseguistes,%1$sseguiram|" +
    "%1$sseguira,%1$sseguiras,%1$sseguira,%1$sseguíramos,%1$sseguíreis,%1$sseguiram|" +
    "%1$sseguirei,%1$sseguirás,%1$sseguirá,%1$sseguiremos,%1$sseguireis,%1$sseguirão|" +
    "%1$sseguiria,%1$sseguirias,%1$sseguiria,%1$sseguiríamos,%1$sseguiríeis,%1$sseguiriam|" +
    "%1$ssiga,%1$ssigas,%1$ssiga,%1$ssigamos,%1$ssigais,%1$ssigam|" +
    "%1$sseguisse,%1$sseguisses,%1$sseguisse,%1$sseguíssemos,%1$sseguísseis,%1$sseguissem|" +
    "%1$ssegue,%1$ssiga,%1$ssigamos,%1$ssegui,%1$ssigam|" +
    "%1$sseguir,%1$sseguires,%1$sseguir,%1$sseguirmos,%1$sseguirdes,%1$sseguirem",

    "ser|ser|sendo|sido|" +
    "%1$ssou,%1$sés,%1$sé,%1$ssomos,%1$ssois,%1$ssão|" +
    "%1$sera,%1$seras,%1$sera,%1$séramos,%1$séreis,%1$seram|" +
    "%1$sfui,%1$sfoste,%1$sfoi,%1$sfomos,%1$sfostes,%1$sforam|" +
    "%1$sfora,%1$sforas,%1$sfora,%1$sfôramos,%1$sfôreis,%1$sforam|" +
    "%1$sserei,%1$sserás,%1$sserá,%1$sseremos,%1$ssereis,%1$sserão|" +
    "%1$sseria,%1$sserias,%1$sseria,%1$sseríamos,%1$sseríeis,%1$sseriam|" +
    "%1$sseja,%1$ssejas,%1$sseja,%1$ssejamos,%1$ssejais,%1$ssejam|" +
    "%1$sfosse,%1$sfosses,%1$sfosse,%1$sfôssemos,%1$sfôsseis,%1$sfossem|" +
    "%1$ssê,%1$sseja,%1$ssejamos,%1$ssede,%1$ssejam|" +
    "%1$sser,%1$sseres,%1$sser,%1$ssermos,%1$sserdes,%1$sserem",

    "ter|ter|tendo|tido|" +
    "%1$stenho,%1$sténs,%1$stém,%1$stemos,%1$stendes,%1$stêm|" +
    "%1$stinha,%1$stinhas,%1$stinha,%1$stínhamos,%1$stínheis,%1$stinham|" +
    "%1$stive,%1$stiveste,%1$steve,%1$stivemos,%1$stivestes,%1$stiveram|" +
    "%1$stivera,%1$stiveras,%1$stivera,%1$stivéramos,%1$stivéreis,%1$stiveram|" +
    "%1$sterei,%1$sterás,%1$sterá,%1$steremos,%1$stereis,%1$sterão|" +
    "%1$steria,%1$sterias,%1$steria,%1$steríamos,%1$steríeis,%1$steriam|" +
    "%1$stenha,%1$stenhas,%1$stenha,%1$stenhamos,%1$stenhais,%1$stenham|" +
    "%1$stivesse,%1$stivesses,%1$stivesse,%1$stivéssemos,%1$stivésseis,%1$stivessem|" +
    "%1$stém,%1$stenha,%1$stenhamos,%1$stende,%1$stenham|" +
    "%1$ster,%1$steres,%1$ster,%1$stermos,%1$sterdes,%1$sterem",

    "truir|truir|truindo|truído|" +
    "%1$struo,%1$stróis,%1$strói,%1$struímos,%1$struís,%1$stroem|" +
    "%1$struía,%1$struías,%1$struía,%1$struíamos,%1$struíeis,%1$struíam|" +
    "%1$struí,%1$struíste,%1$struiu,%1$struímos,%1$struístes,%1$struíram|" +
    "%1$struíra,%1$struíras,%1$struíra,%1$struíramos,%1$struíreis,%1$struíram|" +
    "%1$struirei,%1$struirás,%1$struirá,%1$struiremos,%1$struireis,%1$struirão|" +
    "%1$struiria,%1$struirias,%1$struiria,%1$struiríamos,%1$struiríeis,%1$struiriam|" +
    "%1$strua,%1$struas,%1$strua,%1$struamos,%1$struais,%1$struam|" +
    "%1$struísse,%1$struísses,%1$struísse,%1$struíssemos,%1$struísseis,%1$struíssem|" +
    "%1$strói,%1$strua,%1$struamos,%1$struí,%1$struam|" +
    "%1$struir,%1$struíres,%1$struir,%1$struirmos,%1$struirdes,%1$struírem",

    "uar|uar|uando|uado|" +
    "%1$suo,%1$suas,%1$sua,%1$suamos,%1$suais,%1$suam|" +
    "%1$suava,%1$suavas,%1$suava,%1$suávamos,%1$suáveis,%1$suavam|" +
    "%1$suei,%1$suaste,%1$suou,%1$suamos/%1$suámos,%1$suastes,%1$suaram|" +
    "%1$suara,%1$suaras,%1$suara,%1$suáramos,%1$suáreis,%1$suaram|" +
    "%1$suarei,%1$suarás,%1$suará,%1$suaremos,%1$suareis,%1$suarão|" +
    "%1$suaria,%1$suarias,%1$suaria,%1$suaríamos,%1$suaríeis,%1$suariam|" +
    "%1$sue,%1$sues,%1$sue,%1$suemos,%1$sueis,%1$suem|" +
    "%1$suasse,%1$suasses,%1$suasse,%1$suássemos,%1$suásseis,%1$suassem|" +
    "%1$sua,%1$sue,%1$suemos,%1$suai,%1$suem|" +
    "%1$suar,%1$suares,%1$suar,%1$suarmos,%1$suardes,%1$suarem",

    "uir|uir|uindo|uído|" +
    "%1$suo,%1$suis,%1$sui,%1$suímos,%1$suís,%1$suem|" +
    "%1$suía,%1$suías,%1$suía,%1$suíamos,%1$suíeis,%1$suíam|" +
    "%1$suí,%1$suíste,%1$suiu,%1$suímos,%1$suístes,%1$suíram|" +
    "%1$suíra,%1$suíras,%1$suíra,%1$suíramos,%1$suíreis,%1$suíram|" +
    "%1$suirei,%1$suirás,%1$suirá,%1$suiremos,%1$suireis,%1$suirão|" +
    "%1$suiria,%1$suirias,%1$suiria,%1$suiríamos,%1$suiríeis,%1$suiriam|" +
    "%1$sua,%1$suas,%1$sua,%1$suamos,%1$suais,%1$suam|" +
    "%1$suísse,%1$suísses,%1$suísse,%1$suíssemos,%1$suísseis,%1$suíssem|" +
    "%1$sui,%1$sua,%1$suamos,%1$suí,%1$suam|" +
    "%1$suir,%1$suíres,%1$suir,%1$suirmos,%1$suirdes,%1$suírem",

    "uzir|uzir|uzindo|uzido|" +
    "%1$suzo,%1$suzes,%1$suz,%1$suzimos,%1$suzis,%1$suzem|" +
    "%1$suzia,%1$suzias,%1$suzia,%1$suzíamos,%1$suzíeis,%1$suziam|" +
    "%1$suzi,%1$suziste,%1$suziu,%1$suzimos,%1$suzistes,%1$suziram|" +
    "%1$suzira,%1$suziras,%1$suzira,%1$suzíramos,%1$suzíreis,%1$suziram|" +
    "%1$suzirei,%1$suzirás,%1$suzirá,%1$suziremos,%1$suzireis,%1$suzirão|" +
    "%1$suziria,%1$suzirias,%1$suziria,%1$suziríamos,%1$suziríeis,%1$suziriam|" +
    "%1$suza,%1$suzas,%1$suza,%1$suzamos,%1$suzais,%1$suzam|" +
    "%1$suzisse,%1$suzisses,%1$suzisse,%1$suzíssemos,%1$suzísseis,%1$suzissem|" +
    "%1$suz,%1$suza,%1$suzamos,%1$suzi,%1$suzam|" +
    "%1$suzir,%1$suzires,%1$suzir,%1$suzirmos,%1$suzirdes,%1$suzirem",

    "ver|ver|vendo|visto|" +
    "%1$svejo,%1$sv\u00EAs,%1$sv\u00EA,%1$svemos,%1$svedes,%1$sveem|" +
    "%1$svia,%1$svias,%1$svia,%1$svíamos,%1$svíeis,%1$sviam|" +
    "%1$svi,%1$sviste,%1$sviu,%1$svimos,%1$svistes,%1$sviram|" +
    "%1$svira,%1$sviras,%1$svira,%1$svíramos,%1$svíreis,%1$sviram|" +
    "%1$sverei,%1$sverás,%1$sver\u00E1,%1$sveremos,%1$svereis,%1$sver\u00E3o|" +
    "%1$sveria,%1$sverias,%1$sveria,%1$sveríamos,%1$sveríeis,%1$sveriam|" +
    "%1$sveja,%1$svejas,%1$sveja,%1$svejamos,%1$svejais,%1$svejam|" +
    "%1$svisse,%1$svisses,%1$svisse,%1$svíssemos,%1$svísseis,%1$svissem|" +
    "%1$sv\u00EA,%1$sveja,%1$svejamos,%1$svede,%1$svejam|" +
    "%1$sver,%1$sveres,%1$sver,%1$svermos,%1$sverdes,%1$sverem",

    "vir|vir|vindo|vindo|" +
    "%1$svenho,%1$sv\u00E9ns,%1$sv\u00E9m,%1$svimos,%1$svindes,%1$sv\u00EAm|" +
    "%1$svinha,%1$svinhas,%1$svinha,%1$svínhamos,%1$svínheis,%1$svinham|" +
    "%1$svim,%1$svieste,%1$sveio,%1$svimos,%1$sviestes,%1$svieram|" +
    "%1$sviera,%1$svieras,%1$sviera,%1$sviéramos,%1$sviéreis,%1$svieram|" +
    "%1$svirei,%1$svirás,%1$svirá,%1$sviremos,%1$svireis,%1$svirão|" +
    "%1$sviria,%1$svirias,%1$sviria,%1$sviríamos,%1$sviríeis,%1$sviriam|" +
    "%1$svenha,%1$svenhas,%1$svenha,%1$svenhamos,%1$svenhais,%1$svenham|" +
    "%1$sviesse,%1$sviesses,%1$sviesse,%1$sviéssemos,%1$sviésseis,%1$sviessem|" +
    "%1$sv\u00E9m,%1$svenha,%1$svenhamos,%1$svinde,%1$svenham|" +
    "%1$svir,%1$svires,%1$svir,%1$svirmos,%1$svirdes,%1$svirem",

    "çar|çar|çando|çado|" +
    "%1$sço,%1$sças,%1$sça,%1$sçamos,%1$sçais,%1$sçam|" +
    "%1$sçava,%1$sçavas,%1$sçava,%1$sçávamos,%1$sçáveis,%1$sçavam|" +
    "%1$scei,%1$sçaste,%1$sçou,%1$sçamos/%1$sçámos,%1$sçastes,%1$sçaram|" +
    "%1$sçara,%1$sçaras,%1$sçara,%1$sçáramos,%1$sçáreis,%1$sçaram|" +
    "%1$sçarei,%1$sçarás,%1$sçará,%1$sçaremos,%1$sçareis,%1$sçarão|" +
    "%1$sçaria,%1$sçarias,%1$sçaria,%1$sçaríamos,%1$sçaríeis,%1$sçariam|" +
    "%1$sce,%1$sces,%1$sce,%1$scemos,%1$sceis,%1$scem|" +
    "%1$sçasse,%1$sçasses,%1$sçasse,%1$sçássemos,%1$sçásseis,%1$sçassem|" +
    "%1$sça,%1$sce,%1$scemos,%1$sçai,%1$scem|" +
    "%1$sçar,%1$sçares,%1$sçar,%1$sçarmos,%1$sçardes,%1$sçarem",

    "ubir|ubir|ubindo|ubido|" +
    "%1$subo,%1$sobes,%1$sobe,%1$subimos,%1$subis,%1$sobem|" +
    "%1$subia,%1$subias,%1$subia,%1$subíamos,%1$subíeis,%1$subiam|" +
    "%1$subi,%1$subiste,%1$subiu,%1$subimos,%1$subistes,%1$subiram|" +
    "%1$subira,%1$subiras,%1$subira,%1$subíramos,%1$subíreis,%1$subiram|" +
    "%1$subirei,%1$subirás,%1$subirá,%1$subiremos,%1$subireis,%1$subirão|" +
    "%1$subiria,%1$subirias,%1$subiria,%1$subiríamos,%1$subiríeis,%1$subiriam|" +
    "%1$suba,%1$subas,%1$suba,%1$subamos,%1$subais,%1$subam|" +
    "%1$subisse,%1$subisses,%1$subisse,%1$subíssemos,%1$subísseis,%1$subissem|" +
    "%1$sobe,%1$suba,%1$subamos,%1$subi,%1$subam|" +
    "%1$subir,%1$subires,%1$subir,%1$subirmos,%1$subirdes,%1$subirem",
  };
  /**
   * One list object returned for every notConjugated call by both buildConjugation and
   * buildFromTable, so every such caller receives the same instance and nothing should be added to
   * it.
   */
  private static final List emptyList = new ArrayList();

  /**
   * Created lazily by getInstance and null until the first call.
   */
  private static PortugueseConjugator instance = null;

  /**
   * Private so that getInstance is the only way to obtain an object from outside the class.
   */
  private PortugueseConjugator() {
  }

  /**
   * Turns a form array of at least 13 fields into TenseEntry items in tenseNames order. The first
   * three fields are appended to stem, each as one line. Every later field is a table that
   * formatTable expands with that tense's codes, the chosen pronoun set and variants. Callers pass
   * either a verbPatterns row with a real stem and a variants map, or a full word list with an
   * empty stem and null variants. An array shorter than 13 fields throws
   * ArrayIndexOutOfBoundsException once it is indexed past its end.
   */
  protected static List buildConjugation(final String[] form, final String verb, final String stem, final TreeMap variants,
                                         final boolean impersonal, final boolean plain, final boolean notConjugated) {
    // Checked before any indexing, so with notConjugated set the shared empty list comes back even
    // for a short form array.
    if (notConjugated)
      return emptyList;

    // Entries are appended in index order, so callers see the tenses in tenseNames order, minus
    // any of tenses 3 to 10 that formatTable returns null for.
    final List result = new ArrayList();
    // tipo=impessoal selects singularImpersonalPronouns, whose only non-null slot is index 2, the
    // third person singular of a six-person table.
    final String[] pronouns = (impersonal ? singularImpersonalPronouns : emptyPronouns);

    // For the 'ar' row with stem 'fal' this gives 'falar' followed by a newline; for a built-in
    // list the stem is empty and the field is already the whole word, for example 'servir'.
    result.add(new TenseEntry(tenseNames[0], stem + form[0] + '\n'));
    // The gerund and participle follow the same rule: 'fal' plus 'ando' gives 'falando', 'fal'
    // plus 'ado' gives 'falado'.
    result.add(new TenseEntry(tenseNames[1], stem + form[1] + '\n'));
    result.add(new TenseEntry(tenseNames[2], stem + form[2] + '\n'));
    // Indices 3 to 10 are the eight six-cell tenses. Each is paired with its own tenseCodes row,
    // so a variants key such as s.p.1s reaches the cell of tense 9 and no other.
    for (int i=3; i<11; ++i) {
      final String table = formatTable(form[i], verb, stem, stem, variants, tenseCodes[i], pronouns, null, true, 0, plain, true, true);
      // A null table leaves that tense out entirely, so the list can hold fewer than 13 entries
      // and positions in it need not match tenseNames indices.
      if (table != null)
        result.add(new TenseEntry(tenseNames[i], table));
    }
    // Unlike every other table, the imperative passes 1 in the argument where the others pass 0.
    // Its field has five cells, lining up with the five codes of tenseCodes[11].
    result.add(new TenseEntry(tenseNames[11], formatTable(form[11], verb, stem, stem, variants, tenseCodes[11], pronouns, null, true, 1, plain, true, true)));
    // The personal infinitive is appended last, with the usual 0 and its six codes, so it always
    // follows the imperative in the list.
    result.add(new TenseEntry(tenseNames[12], formatTable(form[12], verb, stem, stem, variants, tenseCodes[12], pronouns, null, true, 0, plain, true, true)));
    return result;
  }

  /**
   * Reads a fully written-out 'conj.pt' template. table holds its split cells, with table[0] the
   * header. Positional cells are first packed towards the front of the caller's own array, then
   * read at fixed offsets: 1 to 3 for the single forms, 4 to 51 for the eight six-person tenses,
   * 58 to 62 for the imperative and 68 to 73 for the personal infinitive. Index 73 is the highest
   * one read, so conjugateVerb calls this only with more than 73 cells. Cells are copied as plain
   * text, with no stem, pronoun or variant handling.
   */
  protected static List buildFromTable(String[] table, final boolean notConjugated) {
    // Returns before the array is packed, so with notConjugated set the caller's array is left
    // unchanged.
    if (notConjugated)
      return emptyList;

    int i, i0;
    // p is the next slot to fill; starting at 1 keeps the header in table[0].
    int p = 1;
    // Move the positional (non key=value) cells to the front, in order
    for (i=1; i<table.length; ++i) {
      // Cells containing '=' are named parameters and are skipped, so later positional cells move
      // down over them. For example, cells hdr, a, k=v, b put a in slot 1 and b in slot 2.
      if (!table[i].contains("=")) {
        // Trimming here strips the spaces around the '|' separators, so no output line carries
        // them.
        table[p] = table[i].trim();
        ++p;
      }
    }

    final List result = new ArrayList();
    // After packing, slots 1, 2 and 3 hold the infinitive, gerund and participle, each written as
    // a single line.
    result.add(new TenseEntry(tenseNames[0], table[1] + '\n'));
    result.add(new TenseEntry(tenseNames[1], table[2] + '\n'));
    result.add(new TenseEntry(tenseNames[2], table[3] + '\n'));
    // i0 steps through the six-cell blocks 4, 10, 16, ... 46 and stands at 52 once tenses 3 to 10
    // have been read.
    i0 = 4;
    for (int tense = 3; tense<11; ++tense, i0 += 6) {
      // The buffer is reused for every table, so it is cleared before each one; otherwise a tense
      // would begin with the previous tense's lines.
      buffer.setLength(0);
      for (i=i0; i<i0+6; ++i)
        buffer.append(table[i]).append('\n');
      // Each tense becomes one entry whose text is its six cells, one per line, in the order of
      // the tenseCodes row for that tense.
      result.add(new TenseEntry(tenseNames[tense], buffer.toString()));
    }
    // With i0 at 52, the imperative is read from 58 through 62, five cells, and slots 52 to 57 are
    // not read.
    i = i0 + 6;
    buffer.setLength(0);
    for (; i<i0+11; ++i)
      buffer.append(table[i]).append('\n');
    result.add(new TenseEntry(tenseNames[11], buffer.toString()));
    // The personal infinitive is read from 68 through 73, six cells, and the five slots 63 to 67
    // between the two blocks are not read.
    i = i0 + 16;
    buffer.setLength(0);
    for (; i<i0+22; ++i)
      buffer.append(table[i]).append('\n');
    result.add(new TenseEntry(tenseNames[12], buffer.toString()));
    return result;
  }

  /**
   * Public entry point. Returns null when table is null, when a 'conj.pt' template contains '{{'
   * or has from 3 to 73 cells, or when no verbPatterns row matches the ending code. Once a
   * conjugation path is reached, notConjugated yields the shared empty list. infinitive must be
   * non-null, since equals is called on it. It is compared only with the four built-in verbs and
   * is otherwise passed through as the verb argument.
   */
  public static List conjugateVerb(final String infinitive, final String table, final boolean plain, final boolean notConjugated) {
    if (table == null)
      return null;
    // servir, requerer, querer and haver are matched before the template is parsed, so for them
    // the template only has to be non-null. Each string splits into exactly the 13 fields
    // buildConjugation expects. The fields are full words, so the stem is empty, variants are null
    // and impersonal pronouns are never applied. Some cells offer two forms joined by '/', as in
    // 'há/hai'.
    if (infinitive.equals("servir"))
      return buildConjugation("servir|servindo|servido|sirvo,serves,serve,servimos,servis,servem|servia,servias,servia,servíamos,servíeis,serviam|servi,serviste,serviu,servimos,servistes,serviram|servira,serviras,servira,servíramos,servíreis,serviram|servirei,servirás,servirá,serviremos,servireis,servirão|serviria,servirias,serviria,serviríamos,serviríeis,serviriam|sirva,sirvas,sirva,sirvamos,sirvais,sirvam|servisse,servisses,servisse,servíssemos,servísseis,servissem|serve,sirva,sirvamos,servi,sirvam|servir,servires,servir,servirmos,servirdes,servirem".split("\\|"), infinitive, "", null, false, plain, notConjugated);
    else if (infinitive.equals("requerer"))
      return buildConjugation("requerer|requerendo|requerido|requeiro,requeres,requer,requeremos,requereis,requerem|requeria,requerias,requeria,requeríamos,requeríeis,requeriam|requeri,requereste,requereu,requeremos,requerestes,requereram|requerera,requereras,requerera,requerêramos,requerêreis,requereram|requererei,requererás,requererá,requereremos,requerereis,requererão|requereria,requererias,requereria,requereríamos,requereríeis,requereriam|requeira,requeiras,requeira,requeiramos,requeirais,requeiram|requeresse,requeresses,requeresse,requerêssemos,requerêsseis,requeressem|requer,requeira,requeiramos,requerei,requeiram|requerer,requereres,requerer,requerermos,requererdes,requererem".split("\\|"), infinitive, "", null, false, plain, notConjugated);
    else if (infinitive.equals("querer"))
      return buildConjugation("querer|querendo|querido|quero,queres,quer,queremos,quereis,querem|queria,querias,queria,queríamos,queríeis,queriam|quis,quiseste,quis,quisemos,quisestes,quiseram|quisera,quiseras,quisera,quiséramos,quiséreis,quiseram|quererei,quererás,quererá,quereremos,querereis,quererão|quereria,quererias,quereria,quereríamos,quereríeis,quereriam|queira,queiras,queira,queiramos,queirais,queiram|quisesse,quisesses,quisesse,quiséssemos,quisésseis,quisessem|quer,queira,queiramos,querei,queiram|querer,quereres,querer,querermos,quererdes,quererem".split("\\|"), infinitive, "", null, false, plain, notConjugated);
    else if (infinitive.equals("haver"))
      return buildConjugation("haver|havendo|havido|hei,hás,há/hai,havemos/hemos,haveis/heis,hão|havia,havias,havia,havíamos,havíeis,haviam|houve,houveste,houve,houvemos,houvestes,houveram|houvera,houveras,houvera,houvéramos,houvéreis,houveram|haverei,haverás,haverá,haveremos,havereis,haverão|haveria,haverias,haveria,haveríamos,haveríeis,haveriam|haja,hajas,haja,hajamos,hajais,hajam|houvesse,houvesses,houvesse,houvéssemos,houvésseis,houvessem|há,haja,hajamos,havei,hajam|haver,haveres,haver,havermos,haverdes,haverem".split("\\|"), infinitive, "", null, false, plain, notConjugated);

    // Cells are separated by '|'. String.split discards trailing empty strings, so a template
    // ending in '|' gains no extra cell.
    final String[] form = table.split("\\|");
    String stem;
    String verbCode;
    // Two template styles are accepted: one whose first cell starts with 'conj.pt' and carries the
    // ending code, and a bare one whose first cell is the stem and whose second cell is the
    // ending.
    if (table.startsWith("conj.pt")) {
      // Any 'conj.pt' template containing '{{' is rejected outright with null, before its cells
      // are counted.
      if (table.contains("{{"))
        return null;
      else if (form.length >= 3) {
        if (form.length > 73)
          return buildFromTable(form, notConjugated);
        return null;
      }
      // With one or two cells, the second cell, when present, is the stem; a lone header gives an
      // empty stem.
      stem = (form.length < 2 ? "" : form[1]);
      // The ending code starts after 'conj.pt' and one further character, so the header must be at
      // least eight characters long or substring throws StringIndexOutOfBoundsException. A header
      // of 'conj.pt', one separator and 'ar' yields 'ar|'. A header of exactly eight characters
      // yields '|', which matches no row and leads to null.
      verbCode = form[0].substring(8) + '|';
    }
    else {
      // A bare template needs at least a stem cell and an ending cell.
      if (form.length < 2)
        return null;
      stem = form[0];
      verbCode = form[1] + '|';
      // Exactly three cells with 'or' as the ending take the code from the third cell plus 'r'.
      // Cells 'p', 'or', 'ô' give 'ôr|', which selects the 'ôr' row instead of the 'or' row.
      if (form.length == 3 && form[1].equals("or"))
        verbCode = form[2] + "r|";
    }

    // Rows are tried in array order, and the first whose text starts with verbCode is used. The
    // '|' appended to verbCode forces the whole key to match: 'ger|' picks the 'ger' row and not
    // 'gerir', and a code of 'cre' cannot fall into the 'crer' row.
    for (int i=0; i<verbPatterns.length; ++i) {
      if (verbPatterns[i].startsWith(verbCode)) {
        // Built fresh on each matching call and filled only from 'tipo=' cells. Keys are
        // tenseCodes entries and values are the text formatTable receives for those cells.
        final TreeMap variants = new TreeMap();
        boolean impersonal = false;
        // Every cell is scanned, including the stem and code cells, but only cells containing '='
        // are used. Several 'tipo' cells combine, for example 'tipo=impessoal' together with
        // 'tipo=defectivo.1'.
        for (final String entry : form) {
          final int eq = entry.indexOf('=');
          if (eq != -1) {
            // Key and value are both trimmed, so a cell written as 'tipo = impessoal' still
            // matches.
            final String key = entry.substring(0, eq).trim();
            final String value = entry.substring(eq + 1).trim();
            if (key.equals("tipo")) {
              // Only the three values below have an effect; any other 'tipo' value leaves both
              // impersonal and variants unchanged.
              switch (value) {
                case "impessoal":
                  // Only switches the pronoun array that buildConjugation passes to formatTable;
                  // variants are not touched.
                  impersonal = true;
                  break;

                // Maps ten codes to empty strings: all six s.p codes of tense 9, plus i.p.1s,
                // im.3s, im.1p and im.3p. Tense 9 is the one getTenses leaves out for 'defectivo'
                // codes.
                case "defectivo.1":
                  variants.put("s.p.1s", "");
                  variants.put("s.p.2s", "");
                  variants.put("s.p.3s", "");
                  variants.put("s.p.1p", "");
                  variants.put("s.p.2p", "");
                  variants.put("s.p.3p", "");
                  variants.put("i.p.1s", "");
                  variants.put("im.3s", "");
                  variants.put("im.1p", "");
                  variants.put("im.3p", "");
                  break;

                // Fourteen codes: everything defectivo.1 blanks, plus i.p.2s, i.p.3s, i.p.3p and
                // im.2s. Repeated puts of the same key are harmless, since a TreeMap keeps one
                // entry per key.
                case "defectivo.2":
                  variants.put("s.p.1s", "");
                  variants.put("s.p.2s", "");
                  variants.put("s.p.3s", "");
                  variants.put("s.p.1p", "");
                  variants.put("s.p.2p", "");
                  variants.put("s.p.3p", "");
                  variants.put("i.p.1s", "");
                  variants.put("i.p.2s", "");
                  variants.put("i.p.3s", "");
                  variants.put("i.p.3p", "");
                  variants.put("im.2s", "");
                  variants.put("im.3s", "");
                  variants.put("im.1p", "");
                  variants.put("im.3p", "");
                  break;
              }
            }
          }
        }
        // start marks the end of the key field. The remaining 13 fields line up with tenseNames.
        // Their first three are plain endings that buildConjugation joins to the stem. Every form
        // in the table fields carries a '%1$s' slot, a java.util.Formatter positional argument,
        // and some cells list two forms joined by '/', as in '%1$samos/%1$sámos'.
        final int start = verbPatterns[i].indexOf('|');
        // buildConjugation prefixes the stem to the infinitive, gerund and participle: stem "fal"
        // with "ar" gives "falar".
        return buildConjugation(verbPatterns[i].substring(start+1).split("\\|"), infinitive, stem, variants, impersonal, plain, notConjugated);
      }
    }
    // Reached when no row key equals the ending code, for example when the ending cell holds a
    // code that has no row.
    return null;
  }

  /**
   * synchronized makes the null check and the creation one step, so simultaneous first calls still
   * end up sharing a single object.
   */
  public synchronized static PortugueseConjugator getInstance() {
    if (instance == null)
      instance = new PortugueseConjugator();
    return instance;
  }

  @Override
  public List conjugate(final String verb, final String table, final boolean plain) {
    // Passes false for notConjugated, so this path never receives the shared empty list; it still
    // returns null for templates that cannot be handled.
    return conjugateVerb(verb, table, plain, false);
  }

  /**
   * Lists tense names in tenseNames order. It leaves out index 9, 'Presente subjuntivo', when
   * tableCode contains 'defectivo', which covers both defectivo.1 and defectivo.2, since both
   * blank all six s.p cells of that tense. tableCode is read only at index 9, where a null value
   * throws NullPointerException.
   */
  @Override
  public String[] getTenses(final String tableCode) {
    final List tenses = new ArrayList();
    for (int i=0; i<tenseNames.length; ++i) {
      // The empty statement is the skip: for index 9 of a defective table nothing is added, and
      // every other index falls through to the add.
      if (i == 9 && tableCode.contains("defectivo"))
        ;
      else
        tenses.add(tenseNames[i]);
    }

    // With 13 names and at most one left out, the list holds 12 or 13 names at this point, and
    // toArray keeps their order.
    if (!tenses.isEmpty())
      return (String[])tenses.toArray(new String[0]);
    return null;
  }
}
