package unnamed;

/** Common base of the token variants; it has no members. */
public abstract class BaseToken {
}
