/*
 * Base for launch-and-parse contracts: createIntent builds the intent for an input, parseResult
 * turns the returned code and data into a value, and getSynchronousResult may answer without a
 * launch.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultContract{
    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(int resultCode, Intent intent);

    // Returns null when the result has to be obtained by launching the intent.
    public ContractResult getSynchronousResult(Context context, Object input){
        Intrinsics.checkNotNullParameter(context,"context");
        return null;
        }
    /**
     * Holds an answer that is available without launching the intent.
     */
    public static final class ContractResult{
private final Object value;

        public ContractResult(Object value) {
        this.value = value;
        }
        public final Object getValue(){
        return value;
        }

        }
        }
