/*
 * Adapts a caller-built Intent to the ResultContract shape: the input is launched unchanged, and
 * the returned code and data are wrapped in an ActivityResult.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.Intrinsics;

public final class PassThroughContract extends ResultContract {

    @Override
    public Intent createIntent(Context context, Object input) {
        // The cast throws ClassCastException for any input that is not an Intent.
        return passThroughIntent(context, (Intent) input);
    }

    public Intent passThroughIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
