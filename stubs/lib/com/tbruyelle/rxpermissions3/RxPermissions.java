package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

/**
 * Stand-in for RxPermissions (rxjava3; not served here): asks the system for runtime permissions
 * through the fragment's activity and emits one {@link Permission} per name, in order, then
 * completes (or one for all of them, combined). Permissions already held are reported granted
 * without asking.
 */
public class RxPermissions {
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.<Permission>create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (!isGranted(name)) missing.add(name);
            }
            if (missing.isEmpty()) {
                for (String name : permissions) emitter.onNext(new Permission(name, true, false));
                emitter.onComplete();
                return;
            }
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = fragment.requireActivity().getActivityResultRegistry().register(
                    "rxpermissions#" + nextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        for (String name : permissions) {
                            boolean granted = isGranted(name) || Boolean.TRUE.equals(result.get(name));
                            emitter.onNext(new Permission(name, granted,
                                    !granted && fragment.shouldShowRequestPermissionRationale(name)));
                        }
                        emitter.onComplete();
                    });
            // Completing or disposing unregisters the request.
            emitter.setCancellable(launcher[0]::unregister);
            launcher[0].launch(missing.toArray(new String[0]));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks as requestEach does and emits one Permission for them all: granted when each is, with a
     * rationale to show when any has one.
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(each -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true, rationale = false;
            for (Permission p : each) {
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        }).toObservable();
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(fragment.requireContext(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }
}
