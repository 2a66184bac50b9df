/*
 * Static array of three flags, all false at start, shared by every user of FlagHolder2.flags.
 */
package unnamed;

public final class FlagHolder2 {
    public static boolean[] flags = new boolean[3];
}
