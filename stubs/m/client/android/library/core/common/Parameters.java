/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's key/value parameter holder.
 */
package m.client.android.library.core.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Parameters {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
