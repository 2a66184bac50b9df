/*
 * Chooses the coroutine main dispatcher once, in the static initializer. It loads every
 * MainDispatcherFactory service with ServiceLoader, takes the factory with the highest load
 * priority, and has it create the dispatcher from the full factory list. Every failure path throws
 * out of the initializer, so the class fails to initialize and mainDispatcher cannot be read.
 */
package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlin.sequences.SequencesKt;
import java.util.ServiceLoader;
import java.util.Iterator;
import java.util.List;

public final class MainDispatcherHolder {
    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        MainCoroutineDispatcher dispatcher = null;
        String property;
        int i = SystemPropsKt.getAVAILABLE_PROCESSORS();
        try {
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
            property = null;
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        try {
            List factories = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
            Object best = null;
            if (!factories.isEmpty()) {
                Iterator it = factories.iterator();
                best = it.next();
                if (it.hasNext()) {
                    int priority = ((MainDispatcherFactory) best).getLoadPriority();
                    do {
                        Object next = it.next();
                        int nextPriority = ((MainDispatcherFactory) next).getLoadPriority();
                        // The strict comparison keeps the earliest loaded factory among equal
                        // priorities.
                        if (priority < nextPriority) {
                            best = next;
                            priority = nextPriority;
                        }
                    } while (it.hasNext());
                }
            }
            MainDispatcherFactory factory = (MainDispatcherFactory) best;
            if (factory != null) {
                try {
                    // If the factory throws, hintOnError is called and dispatcher stays null,
                    // which leads to the IllegalStateException below.
                    dispatcher = factory.createDispatcher(factories);
                } catch (Throwable th) {
                    factory.hintOnError();
                }
            }
            // Reached when no factory was found or dispatcher creation failed.
            if (dispatcher == null) {
                throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            }
        } catch (Throwable th) {
            throw th;
        }
        mainDispatcher = dispatcher;
    }
}
