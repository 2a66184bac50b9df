/*
 * An Emitter subclass with one static java.util.logging logger, named after this class and shared
 * by every instance.
 */
package unnamed;

import java.util.logging.Logger;

import io.socket.emitter.Emitter;

/**
 * An event emitter that logs the errors it passes on to its listeners, as socket.io's connection
 * manager does with its engine's errors (the manager keeps its logger private).
 */
public class ErrorLogger extends Emitter {
    public static final Logger logger = Logger.getLogger(ErrorLogger.class.getName());
}
