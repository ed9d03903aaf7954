/*
 * Requests runtime permissions from inside a fragment and reports one granted or denied result to
 * a listener. The request starts when the fragment creates its view. On systems without runtime
 * permissions, or when every permission is already held, the listener hears true at once.
 * Otherwise the system dialog's answer arrives in onRequestPermissionsResult.
 */
package com.quadavan.unity;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class BkPermissionFragment extends Fragment {
	private String[] permissions;
	private PermissionResultListener listener;
	/**
	 * Stops a second request if the view is created again; it is set after either branch has run.
	 */
	private boolean requested = false;

	public static BkPermissionFragment newInstance(String[] permissions, PermissionResultListener listener) {
		BkPermissionFragment fragment = new BkPermissionFragment();
		fragment.permissions = permissions;
		fragment.listener = listener;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		requestPermissionsIfNeeded();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void requestPermissionsIfNeeded() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !requested) {
			ArrayList<String> permsArrayList = new ArrayList<>();

			for (String perm : permissions) {
				// Needs the fragment attached to an activity. Only permissions still missing are
				// requested; with two listed and one already held, the dialog covers one.
				if (getActivity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
					permsArrayList.add(perm);
				}
			}

			if (permsArrayList.size() > 0) {
				boolean denied = false;
				for (String perm : permsArrayList) {
					if (shouldShowRequestPermissionRationale(perm)) {
						denied = true;
						break;
					}
				}
				requestPermissions(permsArrayList.toArray(new String[permsArrayList.size()]), 1000);
			} else {
				notifyResult(true);
			}
		} else {
			notifyResult(true);
		}
		requested = true;
	}

	/**
	 * With no listener set, the result is dropped.
	 */
	private void notifyResult(boolean granted) {
		if (listener != null) {
			listener.onResult(granted);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes are passed on to the superclass without notifying the
		// listener.
		if (requestCode == 1000) {
			boolean granted = grantResults.length > 0;
			// All requested permissions must be granted; an empty result array, as when the
			// request is interrupted, counts as denied.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			notifyResult(granted);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public interface PermissionResultListener{
		void onResult(boolean granted);
	}
}
