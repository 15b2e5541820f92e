/*
 * Checks and requests the two runtime permissions that DeviceNetwork's phone-state and
 * external-storage reads depend on.
 */
package com.quatavio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	public static final int REQUEST_CODE = 110;
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
   		Manifest.permission.WRITE_EXTERNAL_STORAGE
   	};
   	/**
   	 * On API 23 and above, collects only the entries of PERMISSIONS not yet granted and requests
   	 * them in one call with REQUEST_CODE, which the activity's result callback must match; below
   	 * API 23, or when all are granted, nothing is requested.
   	 */
   	public static void requestPermissions(Activity activity) {
   		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
   			List<String> permissionList = new ArrayList<String>();
			for (int j = 0; j < PERMISSIONS.length; j++) {
				String permission = PERMISSIONS[j];
				boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
				if (!hasPermission) {
					permissionList.add(permission);
				}
			}
			if(permissionList.size()>0){
				String[] permissions = new String[permissionList.size()];
				for(int i=0; i<permissionList.size(); i++){
					permissions[i] = permissionList.get(i);
				}
				ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
			}
   		}
   	}
   	
   	/**
   	 * True only when the permission is currently granted to the context.
   	 */
   	public static boolean hasPermission(Context context, String permission){
   		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
   	}
}
