/*
 * Lists the permissions that PermissionHelper.getVivoPermissionItems reports as still needed, and
 * lets the user grant each one by tapping its row. A tap opens a system settings screen or a
 * dialog, or makes a runtime permission request. Taps that open a screen set a pending flag, and
 * onPause turns that flag into a guide activity once this screen is covered. Granted results and
 * the auto-start dialog remove rows through onPermissionGranted, and onResume reloads the list
 * from the helper. The activity finishes itself whenever the list becomes empty.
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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.floatwindow.FloatWindowUtils;
import com.example.telshow.util.PermissionHelper;
import com.example.telshow.view.adapter.PermissionRvAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vivo权限支持界面
 */
public class VivoPermissionsSupportActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener{

    ImageView backButton;
    RecyclerView recyclerView;

    PermissionRvAdapter permissionAdapter;

    /**
     * This is the same list object handed to the adapter in loadPermissions, and it is changed in
     * place so the adapter sees each change.
     */
    private List<PermissionItemInfo> permissionList;
    private boolean pendingLead = false;  // 是否需要跳转到引导界面
    /**
     * Set only by the notification-listener row; onPause then opens LeadActivity whatever the
     * device.
     */
    private boolean pendingNotificationLead;
    /**
     * Set by the auto-start row before its dialog shows; onPause clears it and posts the
     * auto-start guide 500 ms later.
     */
    private boolean pendingAutoStartCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.setting_rv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If the helper reports nothing missing, no adapter is built and onResume finishes the
        // activity.
        loadPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // 自启动指导权限设置框
    private void showPermissionDialog(Context context) {
        // The dialog can't be cancelled, so the user must pick a button; only the positive one
        // marks auto-start as handled and drops its row, which finishes the activity if that was
        // the last row.
        new AlertDialog.Builder(context).setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        // 记录自启动设置已处理
                        PreferenceUtil.putBoolean(VivoPermissionsSupportActivity.this,"application_details_settings",true);
                        // 移除该权限
                        onPermissionGranted("APPLICATION_DETAILS_SETTINGS");
                    }
                }).setNegativeButton(R.string.while_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).create().show();
    }


    /**
     * Branches on the tapped row's permission string, and the first match wins; rows that open a
     * settings screen set a pending flag and leave the guide to onPause.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // 自启动项：条件不满足时跳转到引导界面
        if (permissionList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS") &&
                !PermissionHelper.requestOverlayPermission(this)) {
            // When the helper call returns false the tap stops here, so the auto-start branch
            // further down is reached only when it returned true.
            pendingLead = true;
            return;
        }
        // 申请悬浮窗权限
        if (permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            // 调用申请悬浮窗权限
            FloatWindowUtils.requestFloatWindow(this);
            // The flag makes the guide open at the next onPause.
            pendingLead = true;
        }
        // 申请修改系统权限
        else if(permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)){
            pendingLead = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI points the write-settings screen at this app's own entry.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // 申请读取通知栏权限
        else if(permissionList.get(position).getPermission().equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)){
            pendingNotificationLead = true;
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        }
        // 申请其他权限
        else {

            // Set by exactly one branch below; any branch that returns early never reaches
            // requestPermissions.
            String[] permissions;
            if (permissionList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
                // Already granted: nothing is requested, and the row stays until onResume reloads
                // the list.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // ANSWER_PHONE_CALLS exists only from API 26 (Android O), so older devices request
                // just the first two.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    permissions = new String[]{Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ANSWER_PHONE_CALLS};
                } else {
                    permissions = new String[]{Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE};
                }

            } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS",permissionList.get(position).getPermission())){
                // Set before the dialog shows, so the next onPause posts the auto-start guide.
                pendingAutoStartCheck = true;
                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(VivoPermissionsSupportActivity.this).setCancelable(false).setTitle("自启动权限申请")
                    .setMessage("为了保证来电秀正常使用，请先授予自启动权限！(部分手机可能需要去i管家---->软件管家那里开启！)")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's permission settings page, then queues the
                            // confirmation dialog so the user can report whether auto-start was
                            // enabled.
                            com.yanzhenjie.permission.AndPermission.permissionSetting(VivoPermissionsSupportActivity.this).execute();
                            showPermissionDialog(VivoPermissionsSupportActivity.this);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPermissionDialog(VivoPermissionsSupportActivity.this);
                    }
                }).setNeutralButton("去i管家开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageManager packageManager = getPackageManager();
                        // Launches the app with this package name; all three buttons end by
                        // showing the confirmation dialog.
                        String packageName="com.iqoo.secure";
                        Intent startIntent = packageManager.getLaunchIntentForPackage(packageName);

                        startActivity(startIntent);
                        showPermissionDialog(VivoPermissionsSupportActivity.this);
                    }
                }).show();
                // Returns so the auto-start row never reaches requestPermissions; it is removed
                // only through showPermissionDialog.
                return;

            } else if(TextUtils.equals(Manifest.permission.READ_CONTACTS,permissionList.get(position).getPermission())){
                // Same early return as CALL_PHONE: a permission already granted is not requested
                // again.
                if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) ==
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                permissions = new String[]{permissionList.get(position).getPermission()};
            }
            else if(TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionList.get(position).getPermission())){
                if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) ==
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                permissions = new String[]{permissionList.get(position).getPermission()};
            }
            else{
                // Any other string is treated as a single runtime permission name.
                if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) ==
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                permissions = new String[]{permissionList.get(position).getPermission()};
            }
            // onRequestPermissionsResult does not check request code 100, so it handles every
            // result the same way.
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Runs when this screen is covered, for example by the settings screens opened in onItemClick.
     * Each pending flag is cleared before it is acted on, so it leads to exactly one launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pendingLead) {
            pendingLead = false;
            // Oppo手机跳转到Oppo自启动引导界面
            Intent intent = new Intent(this,
                    PermissionHelper.isOppoDevice(this)?OppoLeadActivity.class:LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // 申请读取通知栏权限
        if(pendingNotificationLead){
            pendingNotificationLead = false;
            Intent intent = new Intent(this,LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // 延迟显示自启动引导
        if (pendingAutoStartCheck) {
            pendingAutoStartCheck = false;
            // The no-argument Handler posts to the main thread's looper, so the guide runs 500 ms
            // later even though this activity is paused.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.showAutoStartGuide(VivoPermissionsSupportActivity.this);
                }
            }, 500);
        }
    }

    /**
     * Only the first result is checked; for the call group, results {GRANTED, DENIED} still remove
     * the CALL_PHONE row, since permissions[0] is CALL_PHONE. An empty result array returns with
     * no change.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        } else if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
            onPermissionGranted(permissions[0]);
        }
    }

    /**
     * Reloads from the helper each time the screen comes back, so permissions granted in system
     * settings drop their rows.
     */
    @Override
    protected void onResume() {
        super.onResume();

        List<PermissionItemInfo> permissionItemInfoList = PermissionHelper.getVivoPermissionItems(getApplicationContext());
        if (permissionAdapter != null) {
            // The list is cleared and refilled in place because the adapter holds this same list
            // object; assigning a new list would leave the adapter showing old rows.
            permissionList.clear();
            permissionList.addAll(permissionItemInfoList);

            // The header is replaced so its number matches the reloaded count.
            permissionAdapter.setHeaderView(createHeaderView(permissionItemInfoList.size()));
            permissionAdapter.notifyDataSetChanged();
        }
        // Also covers the case where no adapter was built because the list was empty at creation.
        if (permissionList.size() <= 0) {
            finish();
        }
    }

    /**
     * Removes every row whose permission string equals the argument, duplicates included, then
     * refreshes and finishes if nothing is left.
     */
    private void onPermissionGranted(String permission) {
        // Loops over a copy so that removing from permissionList during the loop can't throw
        // ConcurrentModificationException.
        List<PermissionItemInfo> unhandledPermissionList = new ArrayList<>(permissionList);
        for (PermissionItemInfo permissionItemInfo : unhandledPermissionList) {
            if (TextUtils.equals(permissionItemInfo.getPermission(), permission)) {
                permissionList.remove(permissionItemInfo);
            }
        }
        if(permissionAdapter!=null)
            permissionAdapter.notifyDataSetChanged();
        if (permissionList.size() <= 0) {
            finish();
        }
    }

    /**
     * Builds the adapter only when something is missing; with an empty list permissionAdapter
     * stays null, and the null checks elsewhere skip adapter updates.
     */
    private void loadPermissions() {
        permissionList = PermissionHelper.getVivoPermissionItems(getApplicationContext());
        if (permissionList.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            permissionAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionList);
            permissionAdapter.addHeaderView(createHeaderView(permissionList.size()));
            permissionAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(permissionAdapter);
        }
    }

    /**
     * Inflated with no parent because the adapter attaches it as a header; the shown text is just
     * the count.
     */
    private View createHeaderView(int permissionNumber) {
        View headerView = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        TextView titleView = headerView.findViewById(R.id.tv_title);
        // Turned into a String so setText shows the number, for example 3 as "3"; passing the int
        // itself would pick the resource-ID overload.
        titleView.setText(permissionNumber+"");
        return headerView;
    }
}
