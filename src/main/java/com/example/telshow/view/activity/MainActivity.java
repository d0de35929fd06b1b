/*
 * Main screen: a two-column grid of call-show themes loaded through ThemeClient, a side drawer
 * that holds MenuFragment, a banner ad, and a hint that opens a permission guide when permissions
 * are missing. themeCallback is the single observer for every load. Pull-to-refresh resets the
 * page to 0 and reloads, and a network failure with an empty grid falls back to bundled JSON. On
 * resume it handles the home-key flag from BaseActivity, redraws the grid after a pause, and
 * either shows the hint or, when nothing is missing, hides it and hands the view to a TextAdView.
 */
package com.example.telshow.view.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.flashphone.R;
import com.google.gson.Gson;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdHelper;
import com.example.telshow.ads.AdLoader;
import com.example.telshow.ads.TextAdView;
import com.example.telshow.api.ThemeClient;
import com.example.telshow.bean.Response;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.event.PermissionApplyEvent;
import com.example.telshow.util.PermissionHelper;
import com.example.telshow.util.UmengConfigReader;
import com.example.telshow.view.adapter.ThemeAdapter;
import com.example.telshow.view.fragment.MenuFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    // 主题列表
    private RecyclerView themeRecyclerView;

    // 侧边栏
    private DrawerLayout drawerLayout;

    // 菜单按钮
    private View menuButton;

    // 横幅广告容器
    private FrameLayout bannerContainer;

    private ThemeAdapter themeAdapter;

    private TextView repairHintText;

    private RelativeLayout progressLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    // 是否正在加载主题数据
    private boolean loading;

    // 页码
    private int page = 0;

    // 每页主题个数
    private int pageSize = 20;

    /**
     * Created on the first resume that finds no missing permissions and reused after that;
     * released in onPause.
     */
    private TextAdView hintController;

    /**
     * Set in onPause so that the next onResume redraws the grid once.
     */
    private boolean paused;

    /**
     * Becomes true once the first permission check has finished; until then onResume does not show
     * the hint from its own count.
     */
    private boolean repairHintShown;

    /**
     * Returns true for an empty array, so a result with no entries counts as fully granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the content of the drawer's left container, so repeated calls leave a single menu
     * fragment rather than stacking them.
     */
    private void showMenuFragment() {
        Fragment menuFragment = new MenuFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_left_fl, menuFragment);
        ft.commit();
    }

    /**
     * Single observer shared by the first load and by every refresh. onNext forwards each response
     * to onThemesLoaded, and onSubscribe and onComplete do nothing.
     */
    Observer<Response<ThemeData>> themeCallback = new Observer<Response<ThemeData>>() {

        @Override
        public void onSubscribe(Disposable d) {
        }

        // Clears the loading flag and both progress indicators before reading the data. Page 0
        // replaces the grid and later pages append to it. A page shorter than pageSize, for
        // example 12 items when 20 are expected, calls loadMoreEnd. An empty list leaves the grid
        // and its load-more state unchanged.
        public void onThemesLoaded(Response<ThemeData> response) {
            loading = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (progressLayout != null && progressLayout.getVisibility() != View.GONE) {
                progressLayout.setVisibility(View.GONE);
            }
            List<ThemeData.Theme> themeList = response.getData().getThemeList();
            if (themeList.size() > 0) {
                if (page == 0) {
                    themeAdapter.replaceData(themeList);
                } else {
                    themeAdapter.addData(themeList);
                }
                if (themeList.size() < pageSize) {
                    themeAdapter.loadMoreEnd();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            loading = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            Toast.makeText(MainActivity.this, "加载失败~，请检查网络是否通畅", Toast.LENGTH_SHORT).show();
            if (themeAdapter.getData().size() <= 0) {
                // 网络加载失败时使用内置的主题数据
                Gson gson = new Gson();
                ThemeData themeData = gson.fromJson(UmengConfigReader.readAssetText(
                        MainActivity.this, "xuancai.json"), ThemeData.class);
                if (themeData != null && themeData.getThemeList() != null && themeData.getThemeList().size() > 0) {
                    if (progressLayout != null && progressLayout.getVisibility() != View.GONE) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    themeAdapter.replaceData(themeData.getThemeList());
                    themeAdapter.loadMoreEnd();
                }
            }
        }

        @Override
        public void onNext(Response<ThemeData> response) {
            onThemesLoaded(response);
        }

        @Override
        public void onComplete() {
        }
    };

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered here and unregistered in onDestroy, so onEvent receives PermissionApplyEvent
        // for as long as the activity exists.
        EventBus.getDefault().register(this);

        bannerContainer = findViewById(R.id.banner_container);

        drawerLayout = findViewById(R.id.main_drawerLayout);

        themeRecyclerView = findViewById(R.id.main_theme_recyclerView);
        themeRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

        menuButton = findViewById(R.id.main_menu_show_imageView);
        progressLayout = findViewById(R.id.rlt_progress);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        repairHintText = findViewById(R.id.main_repair_hint_textView);
        repairHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a ROM-specific permission guide when PermissionHelper detects one of two
                // vendor ROMs, and the generic PermissionsActivity otherwise.
                Intent intent;
                if (PermissionHelper.isOppoRom(MainActivity.this)) {
                    intent = new Intent(getApplicationContext(), OppoPermissionsSupportActivity.class);
                } else if (PermissionHelper.isVivoRom(MainActivity.this)) {
                    intent = new Intent(getApplicationContext(), VivoPermissionsSupportActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), PermissionsActivity.class);
                }
                startActivity(intent);
            }
        });

        themeAdapter = new ThemeAdapter();
        themeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped theme is passed to PreviewActivity as the serializable extra "theme".
                ThemeData.Theme theme = themeAdapter.getData().get(position);
                bundle.putSerializable("theme", theme);
                intent.putExtras(bundle);
                intent.setClass(getApplicationContext(), PreviewActivity.class);
                startActivity(intent);
            }
        });
        themeRecyclerView.setAdapter(themeAdapter);
        // The first load goes through the same observer as refreshes; page is still 0, so its
        // result replaces the grid.
        ThemeClient.getInstance().loadThemes(themeCallback);

        // When the check finishes, the repair hint is shown if any permission is still missing,
        // and repairHintShown is set so that later resumes count again.
        PermissionHelper.checkPermissions(this, new PermissionHelper.Callback() {
            @Override
            public void onResult() {
                int count = PermissionHelper.countMissingPermissions(getApplicationContext());
                if (count > 0) {
                    repairHintText.setVisibility(View.VISIBLE);
                }
                repairHintShown = true;
            }
        });

        showMenuFragment();
        // The banner is requested for the "banner_ad" slot into banner_container; the anonymous
        // callback overrides no methods.
        AdHelper.showBanner(this, bannerContainer, "banner_ad", new AdCallback() {
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionApplyEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (hintController != null) {
            hintController.release();
        }
    }

    /**
     * Ignored while a load is running. Otherwise it restarts from page 0, so the result replaces
     * the grid instead of being added to it.
     */
    @Override
    public void onRefresh() {
        if (loading) {
            return;
        }
        loading = true;
        page = 0;
        ThemeClient.getInstance().loadThemes(themeCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1024 with everything granted does nothing. For code 1111, a fully granted result is
        // posted as a PermissionApplyEvent, and a partly denied result is dropped. Code 1 was
        // already handled by super.
        if ((requestCode == 1024) && allGranted(grantResults)) {
        } else if (requestCode == 1111) {
            if (allGranted(grantResults)) {
                EventBus.getDefault().post(new PermissionApplyEvent(true, permissions));
            }
        }
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, which clears the flag; a return through the home or
        // recent-apps key opens SplashActivity.
        if (homeKeyPressed) {
            homeKeyPressed = false;
            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
        }
        super.onResume();
        if (paused) {
            paused = false;
            // Redraws every theme cell once after the screen returns from a pause.
            themeAdapter.notifyDataSetChanged();
        }
        // This block only shows the hint and sets its text; hiding it is left to the block below
        // when the count is zero.
        if (repairHintShown) {
            int count = PermissionHelper.countMissingPermissions(this);
            if (count > 0) {
                repairHintText.setVisibility(View.VISIBLE);
                repairHintText.setText(R.string.repair_hint_text);
            }
        }

        // Counted again even if the block above already counted. When no permission is missing,
        // the hint is hidden and the text view goes to a TextAdView created only once. Each such
        // resume then refreshes that view and advances the stored ad index.
        int denied = PermissionHelper.countMissingPermissions(this);
        if (denied <= 0) {
            repairHintText.setVisibility(View.GONE);
            if (hintController == null) {
                hintController = new TextAdView(getApplication(), repairHintText);
            }
            hintController.refresh();
            AdLoader.incrementAdIndex(getApplicationContext());
        }
    }
}
