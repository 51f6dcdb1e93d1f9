package app.contract;

import android.content.Context;
import android.content.Intent;

import f8.g_2;
import f8.i_2;

import app.collections.b0_2;
import app.collections.f_2;
import app.collections.l_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.intrinsics.k_2;

import q8.d_2;

public final class RequestMultiplePermissions extends ResultContract {

    public static final IntentBuilder builder = new IntentBuilder (null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // Throws ClassCastException unless input is a String[].
        return buildIntent(context, (String[]) input);
    }

    @Override
    public ContractResult getSynchronousResult(Context context, Object input) {
        return checkPermissions(context, (String[]) input);
    }

    public Intent buildIntent(Context context, String[] input){
        k_2.e(context,"context");
        k_2.e(input,"input");
        return builder.buildPermissionIntent(input);
    }


    /**
     * Answers without launching only when every permission already passes; otherwise returns null
     * so the request intent is launched.
     */
    public ContractResult checkPermissions(Context context, String[] input){
        k_2.e(context,"context");
        k_2.e(input,"input");
        // Empty input never launches anything.
        if (input.length == 0){
            return new ContractResult(b0_2.d());
        }
        boolean allGranted = true;
        for (String permission : input){
            if (androidx.core.content.a_2.a(context,permission)!=0){
                allGranted = false;
                // One failing permission decides the outcome, so the rest are not checked.
                break;
            }
        }
        if(allGranted){
            int capacity = d_2.a(b0_2.a(input.length),16);
            // LinkedHashMap keeps input order; a permission listed twice ends up as a single key.
            Map map = new LinkedHashMap(capacity);
            for (String permission : input){
                g_2 pair = i_2.a(permission,Boolean.TRUE);
                map.put(pair.c(),pair.d());
            }
            return new ContractResult(map);
        }
        return null;
        }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK
        if(resultCode != -1){
       return b0_2.d();
        }
        if(intent == null){
           return b0_2.d();
        }
        // This key matches the one buildPermissionIntent writes.
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
       int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
       // Either extra missing gives the same result as a non-OK result code.
       if (grantResults!=null && permissions!=null){
           Collection result = new ArrayList(grantResults.length);
           for (int grantResult : grantResults){
               boolean permissionGranted = true;
               // 0 is PackageManager.PERMISSION_GRANTED; any other value counts as denied.
               if (grantResult!=0)
                   permissionGranted = false;
               result.add(permissionGranted);
           }
           return b0_2.g(l_2.v(f_2.h(permissions),result));

       }else{
           return b0_2.d();
       }
     }

    public static final class IntentBuilder{

        public IntentBuilder(n8.g_2 marker) {
            this();
        }

        private IntentBuilder(){

       }


   public final Intent buildPermissionIntent(String[] input){
       k_2.e(input,"input");
       Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS",input);
       k_2.d(intent,"Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
       return intent;
  }

    }
}
