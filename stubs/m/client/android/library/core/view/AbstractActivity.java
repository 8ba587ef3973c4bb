/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's base Activity, written from the calls our sources make.
 */
package m.client.android.library.core.view;

import android.app.Activity;
import android.os.Bundle;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;

public class AbstractActivity extends Activity {

    private final Parameters parameters = new Parameters();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLibHandler.getInstance().init(this);
    }

    public Parameters getParameters() {
        return parameters;
    }
}
