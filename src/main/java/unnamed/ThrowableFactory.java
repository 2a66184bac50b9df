/*
 * Makes a new exception of the same class as a given one. A CopyableThrowable copies itself; any
 * other class goes through a per-class cache that is read under the read lock and written under
 * the write lock. On a cache miss, a class whose instance field count differs from Throwable's is
 * rejected; otherwise the accepted public constructor with the most parameters becomes the
 * factory. Rejections are cached as functions returning null, so later calls for that class skip
 * the reflection, and a null result means no copy was made.
 */
package unnamed;

import kotlinx.coroutines.CopyableThrowable;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function1;
import kotlin.comparisons.ComparisonsKt;
import kotlin.collections.ArraysKt;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ThrowableFactory {
    /**
     * Counts the instance fields of Throwable and its superclasses. If counting fails, the value
     * is -1, which no count taken with default 0 can equal, so every class that is not a
     * CopyableThrowable would then be rejected.
     */
    public static final int throwableFieldCount = countInstanceFields(Throwable.class, -1);
    public static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    // Per exception class: a constructor-based factory, or a function returning null when none fits.
    public static final WeakHashMap<Class<? extends Throwable>, Function1<Throwable, Throwable>> constructorCache = new WeakHashMap<>();

    /**
     * Sums the non-static declared fields of type and of each superclass up to Object; any
     * Throwable during reflection yields defaultValue. For example, an exception class that adds
     * one instance field counts one more than Throwable and is rejected.
     */
    public static final int countInstanceFields(Class<?> type, int defaultValue) {
        Object outcome;
        Reflection.getOrCreateKotlinClass(type);
        int instanceFields = 0;
        try {
            Class<?> klass = type;
            do {
                Field[] declaredFields = klass.getDeclaredFields();
                Intrinsics.checkNotNullExpressionValue(declaredFields, "declaredFields");
                for (Field field : declaredFields) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        instanceFields++;
                    }
                }
                klass = klass.getSuperclass();
            } while (klass != null);
            outcome = Integer.valueOf(instanceFields);
        } catch (Throwable t) {
            outcome = ResultKt.createFailure(t);
        }
        return ((Number) (outcome instanceof Result.Failure ? Integer.valueOf(defaultValue) : outcome)).intValue();
    }

    public static final <E extends Throwable> E createThrowable(E e, Throwable throwable) {
        Throwable result = null;
        Object none = null;
        Intrinsics.checkNotNullParameter(e, "exception");
        Intrinsics.checkNotNullParameter(throwable, "cause");
        // The copy comes from createCopy itself; if createCopy throws, null is returned, and the
        // cache is neither read nor written.
        if (e instanceof CopyableThrowable) {
            Object failure;
            try {
                failure = ((CopyableThrowable) e).createCopy();
            } catch (Throwable th) {
                failure = ResultKt.createFailure(th);
            }
            return (E) (!(failure instanceof Result.Failure) ? failure : none);
        }
        ReentrantReadWriteLock reentrantReadWriteLock = cacheLock;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        // Lookups take only the read lock, so threads reading the cache at the same time do not
        // block each other.
        readLock.lock();
        Function1<Throwable, Throwable> cached;
        try {
            cached = constructorCache.get(e.getClass());
        } finally {
            readLock.unlock();
        }
        // A hit may be one of the null-returning functions, so cached rejections also return null
        // here.
        if (cached != null) {
            return (E) cached.invoke(e);
        }
        int i = throwableFieldCount;
        Class cls2 = e.getClass();
        if (i != countInstanceFields(cls2, 0)) {
            // A read lock cannot be upgraded, and asking for the write lock while this thread
            // holds read locks would wait forever. So the thread's read holds are released first
            // and taken again in the finally before the write lock is dropped.
            ReentrantReadWriteLock.ReadLock heldReadLock = reentrantReadWriteLock.readLock();
            int readHoldCount = 0;
            if (reentrantReadWriteLock.getWriteHoldCount() == 0) {
                readHoldCount = reentrantReadWriteLock.getReadHoldCount();
            }
            for (int i2 = 0; i2 < readHoldCount; i2++) {
                heldReadLock.unlock();
            }
            ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
            writeLock.lock();
            try {
                constructorCache.put(e.getClass(), IgnoreExceptionFunction.INSTANCE);
                Unit contextElement = Unit.INSTANCE;
            } finally {
                for (int i2 = 0; i2 < readHoldCount; i2++) {
                    heldReadLock.lock();
                }
                writeLock.unlock();
            }
            return null;
        }
        // Only public constructors are returned, so a class with no public constructor gets no
        // factory.
        Constructor[] constructors = e.getClass().getConstructors();
        Intrinsics.checkNotNullExpressionValue(constructors, "exception.javaClass.constructors");
        Function1<Throwable, Throwable> factory = null;
        // Constructors with the most parameters are tried first.
        for (Iterator iterator = ArraysKt.sortedWith(constructors, new Comparator() {
            @Override
            public final int compare(Object t1, Object t2) {
                // The arguments are reversed, t2 before t1, to sort by parameter count in
                // descending order.
                return ComparisonsKt.compareValues(((Constructor) t2).getParameterTypes().length, ((Constructor) t1).getParameterTypes().length);
            }
        }).iterator(); iterator.hasNext(); ) {
            Constructor constructor = (Constructor) iterator.next();
            Intrinsics.checkNotNullExpressionValue(constructor, "constructor");
            Class[] parameterTypes = constructor.getParameterTypes();
            // The accepted shapes are (), (Throwable), (String) and (String, Throwable). For
            // example, public constructors (int) and (String) give a MessageExceptionFactory built
            // from the (String) one.
            switch (parameterTypes.length) {
                case 0:
                    factory = new NoArgExceptionFactory(constructor);
                    break;
                case 1:
                    Class cls3 = parameterTypes[0];
                    if (!Intrinsics.areEqual(cls3, Throwable.class)) {
                        if (!Intrinsics.areEqual(cls3, String.class)) {
                            factory = null;
                            break;
                        } else {
                            factory = new MessageExceptionFactory(constructor);
                            break;
                        }
                    } else {
                        factory = new CauseExceptionFactory(constructor);
                        break;
                    }
                case 2:
                    // Order matters: (Throwable, String) is rejected.
                    if (!Intrinsics.areEqual(parameterTypes[0], String.class) || !Intrinsics.areEqual(parameterTypes[1], Throwable.class)) {
                        factory = null;
                        break;
                    } else {
                        factory = new MessageCauseExceptionFactory(constructor);
                        break;
                    }
                default:
                    factory = null;
                    break;
            }
            if (factory != null) {
                break;
            }
        }
        // These are the same release, write and re-acquire steps as above. If two threads miss at
        // once, both compute, and the later put replaces the earlier one.
        reentrantReadWriteLock = cacheLock;
        ReentrantReadWriteLock.ReadLock heldReadLock = reentrantReadWriteLock.readLock();
        int readHoldCount = 0;
        if (reentrantReadWriteLock.getWriteHoldCount() == 0) {
            readHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i2 = 0; i2 < readHoldCount; i2++) {
            heldReadLock.unlock();
        }
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        try {
            // A missing factory is stored as IgnoreCauseFunction, so the constructor search is not
            // repeated for this class.
            constructorCache.put(e.getClass(), factory == null ? IgnoreCauseFunction.INSTANCE : factory);
            Unit contextElement2 = Unit.INSTANCE;
        } finally {
            for (int i2 = 0; i2 < readHoldCount; i2++) {
                heldReadLock.lock();
            }
            writeLock.unlock();
        }
        if (factory != null) {
            // result stays null when no constructor matched.
            result = factory.invoke(e);
            none = result;
        }
        return (E) result;
    }
}
