/*
 * Requests a set of runtime permissions through the REQUEST_PERMISSIONS intent action and returns
 * a map from permission name to granted flag. getSynchronousResult first checks each permission
 * with ContextCompat and answers at once only when all are already held. Otherwise the intent from
 * createIntent is launched, and parseResult pairs the returned names with their grant codes. The
 * action and extra keys written by the builder must match those read back in parseResult.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.Pair;
import kotlin.TuplesKt;

import app.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ResultContract {

    public static final IntentBuilder builder = new IntentBuilder();

    @Override
    public Intent createIntent(Context context, Object input) {
        return buildIntent(context, (String[]) input);
    }

    @Override
    public ContractResult getSynchronousResult(Context context, Object input) {
        return checkPermissions(context, (String[]) input);
    }

    public Intent buildIntent(Context context, String[] input){
        Intrinsics.checkNotNullParameter(context,"context");
        Intrinsics.checkNotNullParameter(input,"input");
        return builder.buildPermissionIntent(input);
    }


    public ContractResult checkPermissions(Context context, String[] input){
        Intrinsics.checkNotNullParameter(context,"context");
        Intrinsics.checkNotNullParameter(input,"input");
        // An empty request succeeds at once with an empty map, so no intent is launched.
        if (input.length == 0){
            return new ContractResult(MapsKt.emptyMap());
        }
        boolean allGranted = true;
        for (String permission : input){
            if (androidx.core.content.ContextCompat.checkSelfPermission(context,permission)!=PackageManager.PERMISSION_GRANTED){
                allGranted = false;
                // One missing permission is enough to require the request, so the scan stops
                // there.
                break;
            }
        }
        if(allGranted){
            // The map is sized for the input count but never below 16 slots.
            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length),16);
            Map map = new LinkedHashMap(capacity);
            for (String permission : input){
                Pair pair = TuplesKt.to(permission,Boolean.TRUE);
                map.put(pair.getFirst(),pair.getSecond());
            }
            return new ContractResult(map);
        }
        // Per the base contract, null tells the caller to launch the intent instead.
        return null;
        }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // A cancelled or failed result, or one without data, yields an empty map rather than a map
        // of denials.
        if(resultCode != Activity.RESULT_OK){
       return MapsKt.emptyMap();
        }
        if(intent == null){
           return MapsKt.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
       int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
       if (grantResults!=null && permissions!=null){
           Collection result = new ArrayList(grantResults.length);
           for (int grantResult : grantResults){
               boolean permissionGranted = true;
               // Any value other than PERMISSION_GRANTED counts as denied.
               if (grantResult!=PackageManager.PERMISSION_GRANTED)
                   permissionGranted = false;
               result.add(permissionGranted);
           }
           // zip stops at the shorter list, so unmatched names or codes are dropped, and for a
           // repeated name toMap keeps the later flag. Example: names [A, B] with codes [0, -1]
           // give {A=true, B=false}.
           return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(permissions),result));

       }else{
           return MapsKt.emptyMap();
       }
     }

    public static final class IntentBuilder{

        private IntentBuilder(){

       }


   public final Intent buildPermissionIntent(String[] input){
       Intrinsics.checkNotNullParameter(input,"input");
       Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS",input);
       return intent;
  }

    }
}
