/*
 * Abstract base that adds no members of its own to BaseToken and nests nine final subclasses,
 * TokenA through TokenI. Each subclass adds nothing but a static field holding one shared
 * instance, so code can tell tokens apart by type or by comparing against these instances.
 */
package unnamed;

public abstract class SealedToken extends BaseToken {

    public static final class TokenD extends SealedToken {
        public static final TokenD instance = new TokenD();
    }

    public static final class TokenE extends SealedToken {
        public static final TokenE instance = new TokenE();
    }

    public static final class TokenF extends SealedToken {
        public static final TokenF instance = new TokenF();
    }

    public static final class TokenG extends SealedToken {
        public static final TokenG instance = new TokenG();
    }

    public static final class TokenH extends SealedToken {
        public static final TokenH instance = new TokenH();
    }

    public static final class TokenI extends SealedToken {
        public static final TokenI instance = new TokenI();
    }

    public static final class TokenA extends SealedToken {
        public static final TokenA instance = new TokenA();
    }

    public static final class TokenB extends SealedToken {
        public static final TokenB instance = new TokenB();
    }

    public static final class TokenC extends SealedToken {
        public static final TokenC instance = new TokenC();
    }
}
