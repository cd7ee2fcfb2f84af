/*
 * Supplies the tab views for a MagicIndicator CommonNavigator, building one tab per TabInfoEntity
 * in the given list. Each tab is filled from module_host_tab_item_layout with the entity's
 * unselected icon and its name. A tap moves the shared ViewPager to that tab's index. The
 * navigator's select and deselect callbacks then swap the icon and text color for that tab. The
 * list is kept by reference, so getCount follows its current size.
 */
package com.lanrania.module_host.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanrania.module_host.R;
import com.lanrania.module_host.entity.TabInfoEntity;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MainTabAdapter extends CommonNavigatorAdapter {
    private FragmentActivity activity;
    private IPagerIndicator iPagerIndicator;
    private List<TabInfoEntity> tabTitleList;
    private ViewPager viewPager;
    /**
     * Text colors for unselected and selected tabs, parsed once per adapter rather than on every
     * selection change.
     */
    private int unselectColor = Color.parseColor("#ADD0BD");
    private int selectColor = Color.parseColor("#66E6A4");

    public MainTabAdapter(FragmentActivity fragmentActivity, ViewPager viewPager, List<TabInfoEntity> list) {
        this.activity = fragmentActivity;
        this.tabTitleList = list;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // The list must be non-null from construction, or the navigator's first count query
        // throws.
        return this.tabTitleList.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        final CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        commonPagerTitleView.setContentView(R.layout.module_host_tab_item_layout);
        // Both lookups depend on these ids existing in the tab layout; a missing id yields null
        // and fails on the calls below.
        final ImageView imageView = commonPagerTitleView.findViewById(R.id.ivTabIcon);
        final TextView textView = commonPagerTitleView.findViewById(R.id.tvTabName);
        final TabInfoEntity tabInfoEntity = this.tabTitleList.get(index);
        // Every tab starts in the unselected look; onSelected switches it once the navigator
        // reports the current page.
        imageView.setImageResource(tabInfoEntity.getUnSelIcon());
        textView.setText(tabInfoEntity.getName());
        commonPagerTitleView.setContentDescription(tabInfoEntity.getName());
        // The whole tab is read as one item by its name rather than icon and label separately.
        commonPagerTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time and null-checked, so a tap with no pager is
                // ignored instead of crashing.
                ViewPager viewPager = MainTabAdapter.this.viewPager;
                if (viewPager != null) {
                    // Passing false jumps straight to the page with no scroll animation.
                    viewPager.setCurrentItem(index, false);
                }
            }
        });
        // The listener captures this tab's own views and entity, so each callback updates only its
        // own tab; the position arguments are not needed.
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onDeselected(int position, int count) {
                imageView.setImageResource(tabInfoEntity.getUnSelIcon());
                textView.setTextColor(MainTabAdapter.this.unselectColor);
                commonPagerTitleView.setSelected(false);
            }

            @Override
            public void onEnter(int position, int count, float enterPercent, boolean leftToRight) {
            }

            @Override
            public void onLeave(int position, int count, float leavePercent, boolean leftToRight) {
            }

            @Override
            public void onSelected(int position, int count) {
                imageView.setImageResource(tabInfoEntity.getSelIcon());
                textView.setTextColor(MainTabAdapter.this.selectColor);
                commonPagerTitleView.setSelected(true);
            }
        });
        return commonPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return this.iPagerIndicator;
    }
}
