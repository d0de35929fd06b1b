/*
 * The drawer list is built from preferences each time the view is created. The color phone switch
 * defaults to on and the LED flash switch to off. Clicking a switch row flips it, saves it under
 * its key and redraws that row. Clicking a plain row starts Settings or Terms and closes the
 * drawer. Rows are told apart only by their icon resource id.
 */
package com.example.telshow.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.flashphone.R;
import com.example.telshow.bean.MenuItem;
import com.example.telshow.bean.MenuSelectableItem;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.SettingActivity;
import com.example.telshow.view.activity.TermsActivity;
import com.example.telshow.view.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu of MainActivity. The two switch rows store their state under their preference key;
 * Settings and Terms open their pages and close the drawer.
 */
public class MenuFragment extends Fragment {
    /**
     * The call tests set this key and menu_led_flash to turn the call window and the torch off or
     * on.
     */
    private static final String KEY_COLOR_PHONE = "menu_color_phone_enable";
    private static final String KEY_LED_FLASH = "menu_led_flash";

    private MenuAdapter menuAdapter;

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof MenuSelectableItem) {
                MenuSelectableItem selectable = (MenuSelectableItem) item;
                selectable.setChoice(!selectable.isChoice());
                // Any selectable row other than the color phone row writes the LED flash key.
                String key = selectable.getImgId() == R.drawable.ic_menu_color_phone ? KEY_COLOR_PHONE : KEY_LED_FLASH;
                // Saved only after the toggle, so the stored value matches what the redrawn row
                // shows.
                PreferenceUtil.putBoolean(getContext(), key, selectable.isChoice());
                // Redraws only the clicked row, so its check box follows the new choice.
                adapter.notifyItemChanged(position);
            } else if (item instanceof MenuItem) {
                // Any plain row without the settings icon opens Terms.
                Class<?> target = ((MenuItem) item).getImgId() == R.drawable.ic_menu_setting
                        ? SettingActivity.class : TermsActivity.class;
                startActivity(new Intent(getContext(), target));
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
            }
        }
    };

    private List<MultiItemEntity> createMenuItems(Context context) {
        List<MultiItemEntity> items = new ArrayList<>();
        // Defaults apply until the user first touches a switch: color phone true, LED flash false.
        items.add(new MenuSelectableItem(R.drawable.ic_menu_color_phone, getString(R.string.menu_color_phone),
                PreferenceUtil.getBoolean(context, KEY_COLOR_PHONE, true)));
        items.add(new MenuSelectableItem(R.drawable.ic_menu_led_flash, getString(R.string.menu_led_flash),
                PreferenceUtil.getBoolean(context, KEY_LED_FLASH, false)));
        items.add(new MenuItem(R.drawable.ic_menu_setting, getString(R.string.menu_setting)));
        items.add(new MenuItem(R.drawable.ic_menu_terms, getString(R.string.menu_terms)));
        return items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.menu_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter reads current preference values, so a recreated view shows the stored
        // state.
        menuAdapter = new MenuAdapter(createMenuItems(getContext()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(menuAdapter);
        return view;
    }
}
