/*
 * Reports whether the camera permission is currently granted to a context, and holds the request
 * code to use when asking for it.
 */
package com.dorbetia.publib.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CameraUtils{
	public static final int REQUEST_CODE_CAMERA = 103;

	public static boolean isGranted(Context context){
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}
}
