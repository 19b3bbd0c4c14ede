// Stand-in for a library's result callback; declared only: no job here reaches it.
package results;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Exception e);
}
