/*
 * Default version of the permission screen. It lists PermissionHelper.getDefaultPermissionItems
 * with a count header and finishes once the list is empty. Runtime permissions are requested
 * through ActivityCompat with request code 100. onRequestPermissionsResult removes an item when
 * the first requested permission is granted, and onResume rebuilds the whole list from the helper.
 * Settings-based items set pending flags that onPause turns into guide screens. The overlay guide
 * here is OppoLeadActivity or LeadActivity, depending on PermissionHelper.isOppoDevice.
 */
package com.example.telshow.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.util.AutoStartUtil;
import com.example.telshow.util.PermissionHelper;
import com.example.telshow.view.adapter.PermissionRvAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    ImageView backImageView;
    RecyclerView recyclerView;
    PermissionRvAdapter permissionAdapter;
    private List<PermissionItemInfo> permissionList;
    /**
     * Set when the user is sent to the overlay settings, or when the APPLICATION_DETAILS_SETTINGS
     * gate fails; onPause clears it and opens a guide.
     */
    private boolean overlayLeadPending = false;
    /**
     * Set before the notification listener settings open; onPause clears it and starts
     * LeadActivity.
     */
    private boolean notificationLeadPending;
    /**
     * Set by the auto-start tap; onPause clears it and posts the auto-start guide with a delay.
     */
    private boolean autoStartGuidePending;

    /**
     * The dialog cannot be cancelled. Only the positive button stores
     * "application_details_settings" and removes the APPLICATION_DETAILS_SETTINGS item. The
     * negative button keeps the item listed.
     */
    private void showSettingsDialog(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.while_dialog_title).setMessage(R.string.while_dialog_message).setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                PreferenceUtil.putBoolean(PermissionsActivity.this, "application_details_settings", true);
                removePermission("APPLICATION_DETAILS_SETTINGS");
            }
        }).setNegativeButton(R.string.while_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Drops every item matching the permission string, iterating over a copy so removal from
     * permissionList cannot throw ConcurrentModificationException. If nothing is left afterwards,
     * the screen finishes.
     */
    private void removePermission(String permission) {
        List<PermissionItemInfo> origin = new ArrayList<>(permissionList);
        for (PermissionItemInfo info : origin) {
            if (TextUtils.equals(info.getPermission(), permission)) {
                permissionList.remove(info);
            }
        }
        if (permissionAdapter != null) {
            permissionAdapter.notifyDataSetChanged();
        }
        if (permissionList.size() <= 0) {
            finish();
        }

    }

    /**
     * A new header is inflated on each call, showing only the count, for example "2" for two
     * items.
     */
    private View createHeaderView(int count) {
        View headerView = getLayoutInflater().inflate(R.layout.permissions_header,
                null, false);
        TextView titleTextView = headerView.findViewById(R.id.tv_title);
        titleTextView.setText("" + count);
        return headerView;
    }

    /**
     * With no items the adapter is never created. The onResume that follows onCreate then finds
     * the list empty and finishes.
     */
    private void loadPermissions() {

        permissionList = PermissionHelper.getDefaultPermissionItems(getApplicationContext());
        if (permissionList.size() > 0) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            permissionAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionList);

            permissionAdapter.addHeaderView(createHeaderView(permissionList.size()));

            permissionAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(permissionAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        backImageView = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.setting_rv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadPermissions();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches on the item's permission string. A failed requestOverlayPermission gate on the
     * APPLICATION_DETAILS_SETTINGS item only sets overlayLeadPending. The auto-start flow further
     * down then runs only once that gate passes.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (permissionList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")) {
            if (!PermissionHelper.requestOverlayPermission(this)) {
                overlayLeadPending = true;
                return;
            }
        }

        // The "package:" URI points the overlay settings at this app's own entry. The flag is set
        // before leaving, so onPause can open the guide over the settings screen.
        if (permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            overlayLeadPending = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (permissionList.get(position).getPermission().equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
            notificationLeadPending = true;
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        } else if (permissionList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};
            } else {
                permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
            }

            ActivityCompat.requestPermissions(this, permissions, 100);
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionList.get(position).getPermission())) {
            autoStartGuidePending = true;
            AutoStartUtil.openAutoStart(this);
            showSettingsDialog(this);
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionList.get(position).getPermission())) {
            // An already granted permission makes the tap a no-op. The item then leaves the list
            // only when the next onResume rebuilds it from the helper.
            if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String[] permissions =
                    new String[]{permissionList.get(position).getPermission()};
            ActivityCompat.requestPermissions(this, permissions, 100);
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionList.get(position).getPermission())) {
            // Same pattern as contacts: do nothing when granted, otherwise request only this
            // permission with code 100.
            if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String[] permissions =
                    new String[]{permissionList.get(position).getPermission()};
            ActivityCompat.requestPermissions(this, permissions, 100);
        } else {
            //default to request permissions
            if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions =
                        new String[]{permissionList.get(position).getPermission()};
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        }
    }

    /**
     * Runs as the screen just launched by a tap covers this one. Each flag is cleared first, so
     * one tap yields at most one launch of its guide.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // As on the Oppo screen, a pending overlay flag opens the guide on every API level. The
        // Oppo guide is chosen on Oppo devices.
        if (overlayLeadPending) {
            overlayLeadPending = false;
            Intent intent = new Intent(this, PermissionHelper.isOppoDevice(this) ? OppoLeadActivity.class : LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (notificationLeadPending) {
            notificationLeadPending = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (autoStartGuidePending) {
            autoStartGuidePending = false;
            // The auto-start guide waits 500 ms, so the settings screen opened by the tap comes up
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.showAutoStartGuide(PermissionsActivity.this);
                }
            }, 500);
        }
    }

    /**
     * Every request here uses code 100, so the code is not checked. A grant of the first
     * permission removes its item. An empty result, as from an interrupted request, removes
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            removePermission(permissions[0]);
        }

    }


    /**
     * The list is rebuilt from the helper on each resume, which also picks up permissions granted
     * in system settings. The header is replaced so its count matches. A null adapter means the
     * first load was empty, so the screen finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        List<PermissionItemInfo> permissionItemInfoList = PermissionHelper.getDefaultPermissionItems(getApplicationContext());
        if (permissionAdapter != null) {
            permissionList.clear();
            permissionList.addAll(permissionItemInfoList);
            permissionAdapter.setHeaderView(createHeaderView(permissionItemInfoList.size()));
            permissionAdapter.notifyDataSetChanged();
        }
        if (permissionList.size() <= 0) {
            finish();
        }
    }
}
