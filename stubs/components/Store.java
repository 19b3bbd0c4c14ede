// Stand-in for the Firebase components library's lazy set; declared only: no job here reaches it.
package components;

import java.util.Set;

public abstract class Store {
    public Set values;
    public Set pending;
}
