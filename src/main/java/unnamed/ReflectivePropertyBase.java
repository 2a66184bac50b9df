/*
 * Base for bound zero-argument mutable property references; subclasses supply get and set. Its
 * constructors pass the optional receiver, owner class, name, signature and flags straight to
 * MutablePropertyReference.
 */
package unnamed;

import kotlin.reflect.KProperty0;
import kotlin.reflect.KProperty;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty;
import kotlin.reflect.KCallable;
import kotlin.jvm.internal.MutablePropertyReference;

/**
 * Zero-argument property reference. Getter, setter and delegate all come from getReflected() cast
 * to KMutableProperty0.
 */
public abstract class ReflectivePropertyBase extends MutablePropertyReference implements KMutableProperty0 {
    public ReflectivePropertyBase() {
    }

    public ReflectivePropertyBase(Object receiver) {
        super(receiver);
    }

    public ReflectivePropertyBase(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    /**
     * Supplies the reference itself as the reflected callable that the getter, setter and delegate
     * methods below cast and query.
     */
    @Override
    public KCallable computeReflected() {
        // Returns itself.
        return this;
    }

    /**
     * Alias that returns the same object as getGetter.
     */
    public KProperty.Getter getPropertyGetter() {
        return getGetter();
    }

    @Override
    public Object getDelegate() {
        return ((KMutableProperty0)getReflected()).getDelegate();
    }

    @Override
    public KProperty0.Getter getGetter() {
        return ((KMutableProperty0)getReflected()).getGetter();
    }

    /**
     * Alias that returns the same object as getSetter.
     */
    public KMutableProperty.Setter getPropertySetter() {
        return getSetter();
    }

    @Override
    public KMutableProperty0.Setter getSetter() {
        return ((KMutableProperty0)getReflected()).getSetter();
    }

    @Override
    public Object invoke() {
        // Calling the reference as a function reads the property through the subclass's get.
        return get();
    }
}
