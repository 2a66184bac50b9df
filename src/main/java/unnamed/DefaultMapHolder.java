package unnamed;

/**
 * Declares no members of its own; all behaviour comes from BaseMapHolder.
 */
public final class DefaultMapHolder extends BaseMapHolder {

}
