/**
 * Global boolean switches, all false at class load. Nothing in this class sets them afterward, so
 * any change comes from code elsewhere writing the public fields.
 */
public class Flags {
    public static boolean newGameFlag;
    public static boolean cheatFlag;
    public static boolean charFlag;
    public static boolean nullFlag;
    public static boolean aFlag;
    public static boolean voidFlag;
    public static boolean bFlag;
    public static boolean doFlag;
    public static boolean longFlag;
    public static boolean gotoFlag;
    public static boolean elseFlag;
    public static boolean caseFlag;
    public static boolean byteFlag;
    public static boolean tryFlag;
    public static boolean intFlag;
    public static boolean forFlag;
    public static boolean ifFlag;

    public Flags() {
    }

    static {
        Flags.newGameFlag = false;
        Flags.cheatFlag = false;
        Flags.charFlag = false;
        Flags.nullFlag = false;
        Flags.aFlag = false;
        Flags.voidFlag = false;
        Flags.bFlag = false;
        Flags.doFlag = false;
        Flags.longFlag = false;
        Flags.gotoFlag = false;
        Flags.elseFlag = false;
        Flags.caseFlag = false;
        Flags.byteFlag = false;
        Flags.tryFlag = false;
        Flags.intFlag = false;
        Flags.forFlag = false;
        Flags.ifFlag = false;
    }
}
