package unnamed;

/**
 * A breach of fragment strict mode, thrown where the policy ends the app (the build's fragment 1.3.6
 * has no androidx.fragment.app.strictmode).
 */
public class Violation extends RuntimeException {
}
