/*
 * Holds at most one outstanding placement request, and `begin` overwrites any earlier one.
 * `consume` returns and clears the request only when both the sync id and the request id match;
 * otherwise it returns null and keeps the request.
 */
package com.selrerix.feature.crafting.crafting_table.client;

public final class PendingRecipePlacement<T> {
    private Request<T> pending;

    public record Request<T>(int syncId, int requestId, T output, boolean craftAll) {
    }

    public void begin(int syncId, int requestId, T output, boolean craftAll) {
        this.pending = new Request<>(syncId, requestId, output, craftAll);
    }

    public Request<T> consume(int syncId, int requestId) {
        if (pending == null || pending.syncId() != syncId || pending.requestId() != requestId) {
            return null;
        }
        Request<T> request = pending;
        clear();
        return request;
    }

    public void clear() {
        pending = null;
    }
}
