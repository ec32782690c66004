/*
 * Shared contract for chain links: process a request and link the next handler.
 */
package de.evvenix.qds.chain;

public interface IChainHandler {

	public void processRequest();

	public void setSuccessor(IChainHandler successor);

}
