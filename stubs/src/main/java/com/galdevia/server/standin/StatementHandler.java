// Stand-in for the server (not the product's server): the contract of a statement handler.
package com.galdevia.server.standin;

import com.galdevia.server.common.maple.MapleStatement;

/**
 * Handles some statements of an EXECUTION. The Connector offers each statement to the handlers in
 * the order of its list (Connector constructor) until one returns true.
 *
 * A handler returns false for statements that are not its business (without changing anything),
 * and true for the ones it took: it then fills ctx.result() (datasets in the statement's order,
 * one resultset per statement is created by the Connector), or queues a streamed reply through
 * ctx.stream(), or calls ctx.fail(text) to refuse. Changes go through Store/StoredObject/Table so
 * a failed request is rolled back; the Connector holds the store's lock while handlers run.
 */
public interface StatementHandler
{
	boolean handle(MapleStatement statement, RequestContext ctx, Store store);
}
