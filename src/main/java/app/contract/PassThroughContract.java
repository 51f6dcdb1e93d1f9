package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.intrinsics.g_2;
import app.intrinsics.k_2;

/**
 * No getSynchronousResult override, so the base null always applies and the intent is always
 * launched.
 */
public final class PassThroughContract extends ResultContract {

    public static final Companion builder = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return passThroughIntent(context, (Intent) input);
    }

    public Intent passThroughIntent(Context context, Intent input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        // Returns the same Intent object it was given, unchanged.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // Any result code and a null intent are wrapped as-is; the caller must check them.
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion{
        public Companion(g_2 marker) {
            this();
        }

        private Companion() {

        }

    }
}
