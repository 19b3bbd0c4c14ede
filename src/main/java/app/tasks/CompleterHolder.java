/*
 * Holds a public, mutable task completer that callers can share through one instance.
 */
package app.tasks;

import futures.TaskCompleter;

import base.RotationProvider;

public final class CompleterHolder implements RotationProvider {
    public TaskCompleter.Completer<Void> completer;
}
