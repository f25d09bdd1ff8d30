/*
 * Holds 45 int values in public static fields, 19 in an upper group and 26 in a lower group, named
 * by letter. The fields are not final, so any code can reassign them, and because they are not
 * compile-time constants, readers load the current field value instead of having it inlined at
 * compile time.
 */
package ids;

public abstract class ViewIds {
    /**
     * Upper A through G run consecutively, starting one past lower Z; H through P form a second
     * consecutive run, Q skips one value after P, and R and S follow Q consecutively.
     */
    public static int viewIdUpperA = 2131296299;
    public static int viewIdUpperB = 2131296300;
    public static int viewIdUpperC = 2131296301;
    public static int viewIdUpperD = 2131296302;
    public static int viewIdUpperE = 2131296303;
    public static int viewIdUpperF = 2131296304;
    public static int viewIdUpperG = 2131296305;
    public static int viewIdUpperH = 2131296761;
    public static int viewIdUpperI = 2131296762;
    public static int viewIdUpperJ = 2131296763;
    public static int viewIdUpperK = 2131296764;
    public static int viewIdUpperL = 2131296765;
    public static int viewIdUpperM = 2131296766;
    public static int viewIdUpperN = 2131296767;
    public static int viewIdUpperO = 2131296768;
    public static int viewIdUpperP = 2131296769;
    public static int viewIdUpperQ = 2131296771;
    public static int viewIdUpperR = 2131296772;
    public static int viewIdUpperS = 2131296773;

    /**
     * Lower A through Z form one consecutive run, so each equals lower A plus the letter's
     * zero-based position, e.g. lower D is 2131296273 + 3 = 2131296276.
     */
    public static int viewIdLowerA = 2131296273;
    public static int viewIdLowerB = 2131296274;
    public static int viewIdLowerC = 2131296275;
    public static int viewIdLowerD = 2131296276;
    public static int viewIdLowerE = 2131296277;
    public static int viewIdLowerF = 2131296278;
    public static int viewIdLowerG = 2131296279;
    public static int viewIdLowerH = 2131296280;
    public static int viewIdLowerI = 2131296281;
    public static int viewIdLowerJ = 2131296282;
    public static int viewIdLowerK = 2131296283;
    public static int viewIdLowerL = 2131296284;
    public static int viewIdLowerM = 2131296285;
    public static int viewIdLowerN = 2131296286;
    public static int viewIdLowerO = 2131296287;
    public static int viewIdLowerP = 2131296288;
    public static int viewIdLowerQ = 2131296289;
    public static int viewIdLowerR = 2131296290;
    public static int viewIdLowerS = 2131296291;
    public static int viewIdLowerT = 2131296292;
    public static int viewIdLowerU = 2131296293;
    public static int viewIdLowerV = 2131296294;
    public static int viewIdLowerW = 2131296295;
    public static int viewIdLowerX = 2131296296;
    public static int viewIdLowerY = 2131296297;
    public static int viewIdLowerZ = 2131296298;
}
