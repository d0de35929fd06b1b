/*
 * Shows the permission items that still need the user's attention in a RecyclerView, with a header
 * giving how many remain, and finishes once none are left. The list comes from
 * PermissionHelper.getOppoPermissionItems in onCreate and is refilled from it on every onResume,
 * so the screen shows whatever the helper returns at that moment. Tapping an item either sends the
 * user to a system settings screen and sets one of three pending flags, or runs a check in place,
 * stores a preference flag and removes the item. onPause consumes the flags to launch a guide
 * screen, so the guide is started as this screen is covered by the settings screen.
 */
package com.example.telshow.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.floatwindow.OverlayPermissionHelper;
import com.example.telshow.util.AutoStartUtil;
import com.example.telshow.util.ContactUtil;
import com.example.telshow.util.PermissionHelper;
import com.example.telshow.view.adapter.PermissionRvAdapter;

import java.util.ArrayList;
import java.util.List;

public class OppoPermissionsSupportActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    ImageView backImageView;
    RecyclerView recyclerView;
    PermissionRvAdapter permissionAdapter;
    private List<PermissionItemInfo> permissionList;

    /**
     * Set when an overlay-related tap leaves the guide for later; onPause reads it, clears it and
     * starts LeadActivity.
     */
    private boolean overlayLeadPending = false;
    /**
     * Set just before the notification listener settings are opened, so the onPause that follows
     * starts LeadActivity over them.
     */
    private boolean notificationLeadPending;
    /**
     * Set by the auto-start tap; onPause clears it and shows the auto-start guide after a short
     * delay.
     */
    private boolean autoStartGuidePending;

    /**
     * The dialog cannot be cancelled, so the user must press a button. Only the positive button
     * stores the "application_details_settings" preference and drops the
     * APPLICATION_DETAILS_SETTINGS item. The negative button only dismisses, which leaves the item
     * listed.
     */
    private void showSettingsDialog(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.while_dialog_title).setMessage(R.string.while_dialog_message).setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                PreferenceUtil.putBoolean(OppoPermissionsSupportActivity.this, "application_details_settings", true);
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
     * Removes every item whose permission string equals the argument, then redraws and finishes
     * the screen if nothing is left. The loop runs over a copy because removing from
     * permissionList while iterating that same list would throw ConcurrentModificationException.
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
     * Inflates a new header on each call, with no parent, holding only the count as text; for
     * example, 3 pending items show "3".
     */
    private View createHeaderView(int count) {
        View headerView = getLayoutInflater().inflate(R.layout.permissions_header,
                null, false);
        TextView titleTextView = headerView.findViewById(R.id.tv_title);
        titleTextView.setText("" + count);
        return headerView;
    }

    /**
     * The adapter is built only when at least one item exists. With an empty list
     * permissionAdapter stays null, and the onResume that follows onCreate sees the empty list and
     * finishes.
     */
    private void loadPermissions() {

        permissionList = PermissionHelper.getOppoPermissionItems(getApplicationContext());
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
     * Dispatches on the permission string of the tapped item. For the APPLICATION_DETAILS_SETTINGS
     * item, PermissionHelper.requestOverlayPermission is checked first. When it returns false, the
     * tap only sets overlayLeadPending and stops, so the next onPause opens the guide instead of
     * the auto-start flow.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (permissionList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")) {
            if (!PermissionHelper.requestOverlayPermission(this)) {
                overlayLeadPending = true;
                return;
            }
        }

        // The overlay request is made first; the API level then decides when the guide appears.
        // Below KITKAT_WATCH (API 20), or from M (API 23) on, it waits for onPause. On API 20 to
        // 22 it starts at once and the flag is cleared, so onPause does not open it a second time.
        if (permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            OverlayPermissionHelper.requestOverlayPermission(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayLeadPending = true;
            } else {
                overlayLeadPending = false;
                Intent intent = new Intent(this, LeadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (permissionList.get(position).getPermission().equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
            notificationLeadPending = true;
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        } else if (permissionList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            // No runtime request is made here. Reading the device ID serves as the check. A
            // missing TelephonyManager, a thrown exception or an empty ID leaves the item in
            // place. Otherwise "oppo_permission_call_phone" is stored and the item removed.
            String imei = null;
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(imei)) {
                return;
            }
            PreferenceUtil.putBoolean(this, "oppo_permission_call_phone", true);
            removePermission(Manifest.permission.CALL_PHONE);
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionList.get(position).getPermission())) {
            AutoStartUtil.openAutoStart(this);
            autoStartGuidePending = true;
            showSettingsDialog(this);
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionList.get(position).getPermission())) {
            // A null result from ContactUtil.groupContacts leaves the item listed. Any other
            // result stores "oppo_permission_contacts" and removes the item.
            if (ContactUtil.groupContacts(this) == null) {
                return;
            }
            PreferenceUtil.putBoolean(this, "oppo_permission_contacts", true);
            removePermission(Manifest.permission.READ_CONTACTS);
        }
        else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionList.get(position).getPermission())) {
            // In this branch storage is marked as handled on tap, with no check. Any exception
            // from storing or removing ends the tap quietly.
            try {
                PreferenceUtil.putBoolean(this, "oppo_permission_storage", true);
                removePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Runs as the settings screen just launched covers this one. Each flag is cleared before it is
     * acted on, so one tap leads to at most one launch of its guide.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (overlayLeadPending) {
            // A pending overlay flag opens the guide and is cleared here on every API level.
            overlayLeadPending = false;
            Intent intent = new Intent(this, LeadActivity.class);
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
            // The guide is posted 500 ms later, so the settings screen started by the tap has time
            // to come up first. The Handler uses the looper of the thread running onPause.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.showAutoStartGuide(OppoPermissionsSupportActivity.this);
                }
            }, 500);
        }
    }

    /**
     * Only the first permission and its result are looked at. A grant removes that item. An empty
     * result, such as from an interrupted request, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            removePermission(permissions[0]);
        }

    }


    /**
     * Refills the list from PermissionHelper on every resume, including the first one after
     * onCreate and each return from a settings screen. A new header with the fresh count is
     * swapped in. When the adapter is null the first load was empty, so the size check below
     * finishes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        List<PermissionItemInfo> permissionItemInfoList = PermissionHelper.getOppoPermissionItems(getApplicationContext());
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
