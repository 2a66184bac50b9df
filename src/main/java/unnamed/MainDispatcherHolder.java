package unnamed;

import java.util.Iterator;
import java.util.List;

public final class MainDispatcherHolder {
    public static final MainThreadDispatcher mainDispatcher;

    static {
        MainThreadDispatcher dispatcher = null;
        String property;
        int i = SystemProps.value;
        try {
            // A SecurityException while reading the property counts as the property being unset.
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
            property = null;
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        try {
            List factories = SequenceUtils.toList(IteratorUtils.asSequence(DispatcherFactoryLoader.loadFactories()));
            Object best = null;
            if (!factories.isEmpty()) {
                Iterator it = factories.iterator();
                best = it.next();
                // The factory with the highest priority wins. On a tie the one loaded first stays.
                if (it.hasNext()) {
                    int priority = ((DispatcherFactory) best).getPriority();
                    do {
                        Object next = it.next();
                        int nextPriority = ((DispatcherFactory) next).getPriority();
                        if (priority < nextPriority) {
                            best = next;
                            priority = nextPriority;
                        }
                    } while (it.hasNext());
                }
            }
            DispatcherFactory factory = (DispatcherFactory) best;
            if (factory != null) {
                try {
                    // The chosen factory receives the whole list. If creation throws,
                    // handleCreateError runs and dispatcher stays null, so the
                    // IllegalStateException below follows unless handleCreateError throws first.
                    dispatcher = factory.createDispatcher(factories);
                } catch (Throwable th) {
                    factory.handleCreateError();
                }
            }
            if (dispatcher == null) {
                throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            }
        } catch (Throwable th) {
            throw th;
        }
        mainDispatcher = dispatcher;
    }
}
