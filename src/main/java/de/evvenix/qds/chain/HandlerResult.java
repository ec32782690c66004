/*
 * Declares an empty interface with no methods.
 */
package de.evvenix.qds.chain;

public interface HandlerResult {
}
