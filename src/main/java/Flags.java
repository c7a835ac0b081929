/**
 * Holds key and soft-key states as seventeen static booleans, so any code reads and writes the
 * same flags without an instance. The static block sets each one to false when the class is first
 * loaded. That matches Java's default for boolean fields, so a freshly loaded class starts with no
 * key marked. The constructor does nothing, and no method here changes a flag.
 */
public class Flags {
    public static boolean leftSoftFlag;
    public static boolean rightSoftFlag;
    public static boolean softKeyFlag;
    public static boolean leftFlag;
    public static boolean rightFlag;
    public static boolean upFlag;
    public static boolean downFlag;
    public static boolean key1Flag;
    public static boolean key2Flag;
    public static boolean key3Flag;
    public static boolean key4Flag;
    public static boolean key5Flag;
    public static boolean key6Flag;
    public static boolean key7Flag;
    public static boolean key8Flag;
    public static boolean key9Flag;
    public static boolean fireFlag;

    public Flags() {
    }

    static {
        Flags.leftSoftFlag = false;
        Flags.rightSoftFlag = false;
        Flags.softKeyFlag = false;
        Flags.leftFlag = false;
        Flags.rightFlag = false;
        Flags.upFlag = false;
        Flags.downFlag = false;
        Flags.key1Flag = false;
        Flags.key2Flag = false;
        Flags.key3Flag = false;
        Flags.key4Flag = false;
        Flags.key5Flag = false;
        Flags.key6Flag = false;
        Flags.key7Flag = false;
        Flags.key8Flag = false;
        Flags.key9Flag = false;
        Flags.fireFlag = false;
    }
}
