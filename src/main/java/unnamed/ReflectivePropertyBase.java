package unnamed;

/**
 * Zero-argument property reference. Getter, setter and delegate all come from getReflected() cast
 * to MutableProperty0.
 */
public abstract class ReflectivePropertyBase extends MutablePropertyRefBase implements MutableProperty0 {
    public ReflectivePropertyBase() {
    }

    public ReflectivePropertyBase(Object receiver) {
        super(receiver);
    }

    public ReflectivePropertyBase(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ReflectedCallable computeReflected() {
        // Returns itself. The getClass() call throws NullPointerException if
        // LambdaRenderer.factory is null.
        LambdaRenderer.factory.getClass();
        return this;
    }

    public ReflectedProperty.Getter getPropertyGetter() {
        return getGetter();
    }

    @Override
    public Object getDelegate() {
        return ((MutableProperty0)getReflected()).getDelegate();
    }

    @Override
    public ReflectedProperty0.Getter getGetter() {
        return ((MutableProperty0)getReflected()).getGetter();
    }

    public MutablePropertySetter getPropertySetter() {
        return getSetter();
    }

    @Override
    public MutableProperty0.Setter getSetter() {
        return ((MutableProperty0)getReflected()).getSetter();
    }

    @Override
    public Object invoke() {
        return get();
    }
}
