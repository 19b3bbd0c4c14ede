// Stand-in for the Firebase components library's deferred provider; declared only: no job here reaches it.
package components;

import functions.Pending;

import inject.Lazy;

public abstract class Provider {
    public static Lazy EMPTY;
    public Lazy delegate;
    public Pending handler;
}
