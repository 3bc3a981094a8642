package io.toro.coder.xtend.common.annotations;

/**
 * Marks a class that holds its own slf4j logger field, named logger.
 */
public @interface Logger {
}
