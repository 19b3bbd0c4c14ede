// Stand-in for the messaging library's topic job (shrunk to j4.p_2): subscribes (flag 1) or
// unsubscribes (flag 0) the topic in the topics kept in the preferences it is given. A topic name
// is letters, digits and "-_.~%".
package j4;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import o3.i_2;
import o3.l_2;
import o3.n_2;

public final class p_2 implements n_2.Continuation {
    private final String topic;
    private final int flag;

    public p_2(String topic, int flag) {
        this.topic = topic;
        this.flag = flag;
    }

    @Override
    public i_2<?> then(Object topics) {
        if (!topic.matches("[\\w.~%-]{1,900}")) throw new IllegalArgumentException("Invalid topic name: " + topic);
        SharedPreferences preferences = (SharedPreferences) topics;
        Set<String> kept = new HashSet<>(preferences.getStringSet("topics", Collections.emptySet()));
        if (flag == 1) kept.add(topic);
        else kept.remove(topic);
        preferences.edit().putStringSet("topics", kept).apply();
        return l_2.e(null);
    }
}
