/*
 * Keeps a sticky current server and a set of failed servers for one server list. fetch() goes on
 * returning the same server until nextServer() marks it failed, or until it drops out of the list.
 * Then a new weighted pick is made. A caller retries by calling nextServer(), checking canRetry()
 * and fetching again. All methods are synchronized, so download threads can share one instance.
 */
package com.alvovia.common.download;

import com.alvovia.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Chooses the server a request goes to: a pick weighted by ServerInfo.getWeight() among the
 * servers that have not failed; nextServer() marks the current one failed, canRetry() tells
 * whether an untried one is left, reset() forgets the failures.
 */
public class DownloadConfig<T extends ServerInfo> {
    private final ServerListSource<T> source;
    /**
     * Membership uses ServerInfo.equals and hashCode, so an equal server in a rebuilt list stays
     * marked as failed.
     */
    private final Set<T> failed = new HashSet<T>();
    private final Random random = new Random();
    private T current;

    public DownloadConfig(ServerListSource<T> source) {
        this.source = source;
    }

    /** The current server, picked anew once it failed or left the list; null with no servers. */
    public synchronized T fetch() {
        // The source is asked on every call, so a replaced list takes effect at the next fetch.
        List<T> servers = source.getServers();
        if (servers == null || servers.isEmpty()) {
            return null;
        }
        // Keeps the current server while it is still in the list. It picks again only after
        // nextServer() has cleared it, or once the list no longer contains it.
        if (current == null || !servers.contains(current)) {
            List<T> left = new ArrayList<T>(servers);
            left.removeAll(failed);
            // If every server has failed, the pick is made from the full list again. So fetch
            // never returns null while the list has entries.
            current = pick(left.isEmpty() ? servers : left);
        }
        return current;
    }

    private T pick(List<T> servers) {
        long total = 0;
        for (T server : servers) {
            // Negative weights count as 0, so such a server is never chosen while any other server
            // has a positive weight.
            total += Math.max(server.getWeight(), 0);
        }
        // When every weight is 0 or less, the first server is returned.
        if (total <= 0) {
            return servers.get(0);
        }
        // Worked example: weights 1 and 3 give a total of 4. A nextDouble of 0.6 gives a roll of
        // 2. Subtracting 1 leaves 1, and subtracting 3 leaves -2, so the second server is picked.
        long roll = (long) (random.nextDouble() * total);
        for (T server : servers) {
            roll -= Math.max(server.getWeight(), 0);
            if (roll < 0) {
                return server;
            }
        }
        // Reached only if the loop ends without the roll going below 0, for example through
        // rounding; the last server is used then.
        return servers.get(servers.size() - 1);
    }

    /**
     * Only marks the current server as failed; the new pick happens at the next fetch. With no
     * current server, this does nothing.
     */
    public synchronized void nextServer() {
        if (current != null) {
            failed.add(current);
            current = null;
        }
    }

    public synchronized boolean canRetry() {
        List<T> servers = source.getServers();
        if (servers == null) {
            return false;
        }
        // Any server in the list that is not in the failed set counts, including a current server
        // that was fetched but never marked. A null or empty list gives false.
        for (T server : servers) {
            if (!failed.contains(server)) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the failed servers; with repick the next fetch also picks the server anew. */
    public synchronized void reset(boolean repick) {
        failed.clear();
        if (repick) {
            current = null;
        }
    }
}
