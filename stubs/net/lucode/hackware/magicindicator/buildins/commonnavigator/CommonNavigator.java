/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
 * small, called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * Lays out one title view per tab from its adapter in a horizontal row, with the adapter's
 * indicator in a layer under the row. In adjust mode the titles share the width equally and
 * nothing scrolls; otherwise each title takes its own width inside a HorizontalScrollView that
 * follows the pager. Page events are passed on to the titles and the indicator.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private final List<PositionData> positions = new ArrayList<>();

    private int selectedIndex;
    private int scrollPosition;
    private float scrollOffset;
    private boolean built;

    public CommonNavigator(Context context) {
        super(context);
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    /** True: titles split the width equally, no scrolling. Rebuilds the tabs if already built. */
    public void setAdjustMode(boolean adjustMode) {
        if (this.adjustMode == adjustMode) {
            return;
        }
        this.adjustMode = adjustMode;
        if (built) {
            // Changing the mode here rebuilds the tabs at once. The library's setAdjustMode only
            // stores the flag, and the flag is read the next time the navigator builds its views.
            build();
        }
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /** Sets the adapter and builds the title views and the indicator from it. */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        // This stub builds right away, even before the navigator is attached. The library's
        // setAdapter returns early for the same adapter and registers a data-set observer, and it
        // builds the views only on attach or on a data-set change.
        build();
    }

    private void build() {
        removeAllViews();
        titles.clear();
        positions.clear();
        indicator = null;
        scrollView = null;
        built = true;
        if (adapter == null) {
            return;
        }
        Context context = getContext();

        FrameLayout content = new FrameLayout(context);
        indicatorContainer = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(indicatorContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (adjustMode) {
            addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            titles.add(title);
            if (title instanceof View) {
                LinearLayout.LayoutParams params;
                if (adjustMode) {
                    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                } else {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                titleContainer.addView((View) title, params);
            }
        }

        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onDeselected(i, count);
            }
        }
        scrollPosition = selectedIndex;
        scrollOffset = 0f;
        applyScroll(scrollPosition, scrollOffset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        collectPositions();
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(scrollPosition, scrollOffset, 0);
        }
        followScroll(scrollPosition, scrollOffset);
    }

    private void collectPositions() {
        positions.clear();
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = child.getLeft();
            data.top = child.getTop();
            data.right = child.getRight();
            data.bottom = child.getBottom();
            if (child instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) child;
                // Here the content bounds come back in the title's own coordinates and are shifted
                // by its left and top. The library's title views return their content left and
                // right already relative to the parent, and its navigator uses them as they are.
                data.contentLeft = data.left + measurable.getContentLeft();
                data.contentTop = data.top + measurable.getContentTop();
                data.contentRight = data.left + measurable.getContentRight();
                data.contentBottom = data.top + measurable.getContentBottom();
            } else {
                data.contentLeft = data.left;
                data.contentTop = data.top;
                data.contentRight = data.right;
                data.contentBottom = data.bottom;
            }
            positions.add(data);
        }
    }

    /** Tells each title how much of the highlight covers it for this scroll state. */
    private void applyScroll(int position, float offset) {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = titles.get(i);
            if (i == position) {
                title.onLeave(i, count, offset);
            } else if (i == position + 1) {
                title.onEnter(i, count, offset);
            } else {
                title.onLeave(i, count, 1f);
            }
        }
    }

    /** Keeps the highlighted title centred when the row scrolls. */
    private void followScroll(int position, float offset) {
        if (scrollView == null || positions.isEmpty()) {
            return;
        }
        int last = positions.size() - 1;
        PositionData current = positions.get(Math.min(Math.max(position, 0), last));
        PositionData next = positions.get(Math.min(Math.max(position + 1, 0), last));
        float center = current.horizontalCenter()
                + (next.horizontalCenter() - current.horizontalCenter()) * offset;
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) {
            return;
        }
        scrollPosition = position;
        scrollOffset = positionOffset;
        applyScroll(position, positionOffset);
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        followScroll(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter == null) {
            return;
        }
        int count = titles.size();
        if (position != selectedIndex) {
            if (selectedIndex >= 0 && selectedIndex < count) {
                titles.get(selectedIndex).onDeselected(selectedIndex, count);
            }
            selectedIndex = position;
            if (position >= 0 && position < count) {
                titles.get(position).onSelected(position, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        if (!built) {
            build();
        }
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
