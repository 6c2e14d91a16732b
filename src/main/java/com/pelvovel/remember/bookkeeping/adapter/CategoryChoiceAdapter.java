package com.pelvovel.remember.bookkeeping.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvovel.remember.bookkeeping.R;
import com.pelvovel.remember.bookkeeping.bean.CategoryListVO;
import com.pelvovel.remember.bookkeeping.databinding.ItemCategoryChoiceBinding;
import com.pelvovel.remember.bookkeeping.databinding.ItemCategoryChoiceChildBinding;
import com.pelvovel.remember.bookkeeping.repository.model.Category;
import com.pelvovel.remember.bookkeeping.widget.CircleCategoryCountView;
import com.pelvovel.remember.bookkeeping.widget.IconCircleView;
import com.torvinor.ui.ktx.ImageViewKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * The category grid: each row holds up to five categories (a {@link CategoryListVO}). Tapping a
 * category selects it and reports (category, row, slot); a category with children also opens
 * (or, tapped again, closes) the list of its children under its row, where a tap reports
 * (child, row, slot of the parent, index of the child).
 */
public class CategoryChoiceAdapter extends BaseQuickAdapter<CategoryListVO, BaseViewHolder> {

    /** Row of the selected category. */
    private int selectPos = 0;
    /** Slot of the selected parent within its row. */
    private int selectInnerPos = 0;
    private String selectParentCategoryId = "";
    private String selectChildCategoryId = "";
    /** Whether the selected parent's children are shown. */
    private boolean needChildOpen = false;
    private boolean darkMode = false;
    /** Kept for the pickers that set it; the rows look the same either way. */
    private boolean newUi = true;
    @Nullable
    private Function3<Category, Integer, Integer, Unit> onItemWithViewClick;
    @Nullable
    private Function4<Category, Integer, Integer, Integer, Unit> onChildClick;

    public CategoryChoiceAdapter() {
        super(R.layout.item_category_choice);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CategoryListVO item) {
        ItemCategoryChoiceBinding binding = ItemCategoryChoiceBinding.bind(holder.itemView);
        int row = getItemPosition(item);
        LinearLayout[] items = {binding.llItem1, binding.llItem2, binding.llItem3, binding.llItem4, binding.llItem5};
        IconCircleView[] icons = {binding.ivIcon1, binding.ivIcon2, binding.ivIcon3, binding.ivIcon4, binding.ivIcon5};
        TextView[] names = {binding.tvName1, binding.tvName2, binding.tvName3, binding.tvName4, binding.tvName5};
        CircleCategoryCountView[] counts = {binding.circleCountView1, binding.circleCountView2,
                binding.circleCountView3, binding.circleCountView4, binding.circleCountView5};
        List<Category> list = item.getItemList();
        int size = list == null ? 0 : list.size();
        Category openParent = null;
        for (int slot = 0; slot < items.length; slot++) {
            if (slot >= size) {
                items[slot].setVisibility(View.INVISIBLE);
                items[slot].setOnClickListener(null);
                continue;
            }
            Category category = list.get(slot);
            boolean selected = category.getId().equals(selectParentCategoryId);
            items[slot].setVisibility(View.VISIBLE);
            items[slot].setSelected(selected);
            names[slot].setText(category.getName());
            names[slot].setTextColor(textColor(selected));
            icons[slot].setCircleColor(category.getIconColor());
            if (!category.getIcon().isEmpty()) {
                ImageViewKt.load(icons[slot], category.getIcon());
            }
            counts[slot].setCount(category.getChild().size());
            if (selected && needChildOpen && row == selectPos && slot == selectInnerPos && !category.getChild().isEmpty()) {
                openParent = category;
            }
            final int slotIndex = slot;
            items[slot].setOnClickListener(v -> onParentClick(category, row, slotIndex));
        }
        if (openParent == null) {
            binding.rvChildList.setVisibility(View.GONE);
        } else {
            ChildAdapter childAdapter = new ChildAdapter(row);
            binding.rvChildList.setVisibility(View.VISIBLE);
            binding.rvChildList.setLayoutManager(new GridLayoutManager(getContext(), 5));
            binding.rvChildList.setAdapter(childAdapter);
            childAdapter.setList(openParent.getChild());
        }
    }

    private void onParentClick(Category category, int row, int slot) {
        boolean isOpen = needChildOpen && selectPos == row && selectInnerPos == slot;
        needChildOpen = !category.getChild().isEmpty() && !isOpen;
        selectParentCategoryId = category.getId();
        selectChildCategoryId = "";
        selectPos = row;
        selectInnerPos = slot;
        notifyDataSetChanged();
        if (onItemWithViewClick != null) onItemWithViewClick.invoke(category, row, slot);
    }

    private int textColor(boolean selected) {
        int color;
        if (selected) {
            color = darkMode ? R.color.dark_primary_text : R.color.light_primary;
        } else {
            color = darkMode ? R.color.colorWhiteTextFa : R.color.light_primary_text;
        }
        return ContextCompat.getColor(getContext(), color);
    }

    private class ChildAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {
        private final int row;

        ChildAdapter(int row) {
            super(R.layout.item_category_choice_child);
            this.row = row;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Category child) {
            ItemCategoryChoiceChildBinding binding = ItemCategoryChoiceChildBinding.bind(holder.itemView);
            boolean selected = child.getId().equals(selectChildCategoryId);
            binding.llItem.setSelected(selected);
            binding.tvName.setText(child.getName());
            binding.tvName.setTextColor(textColor(selected));
            binding.ivIcon.setCircleColor(child.getIconColor());
            if (!child.getIcon().isEmpty()) {
                ImageViewKt.load(binding.ivIcon, child.getIcon());
            }
            int index = getItemPosition(child);
            binding.llItem.setOnClickListener(v -> {
                selectChildCategoryId = child.getId();
                CategoryChoiceAdapter.this.notifyDataSetChanged();
                if (onChildClick != null) onChildClick.invoke(child, row, selectInnerPos, index);
            });
        }
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    public int getSelectInnerPos() {
        return selectInnerPos;
    }

    public void setSelectInnerPos(int selectInnerPos) {
        this.selectInnerPos = selectInnerPos;
    }

    public String getSelectParentCategoryId() {
        return selectParentCategoryId;
    }

    public void setSelectParentCategoryId(String selectParentCategoryId) {
        this.selectParentCategoryId = selectParentCategoryId;
    }

    public String getSelectChildCategoryId() {
        return selectChildCategoryId;
    }

    public void setSelectChildCategoryId(String selectChildCategoryId) {
        this.selectChildCategoryId = selectChildCategoryId;
    }

    public boolean getNeedChildOpen() {
        return needChildOpen;
    }

    public void setNeedChildOpen(boolean needChildOpen) {
        this.needChildOpen = needChildOpen;
    }

    public boolean getDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public boolean getNewUi() {
        return newUi;
    }

    public void setNewUi(boolean newUi) {
        this.newUi = newUi;
    }

    @Nullable
    public Function3<Category, Integer, Integer, Unit> getOnItemWithViewClick() {
        return onItemWithViewClick;
    }

    public void setOnItemWithViewClick(@Nullable Function3<Category, Integer, Integer, Unit> onItemWithViewClick) {
        this.onItemWithViewClick = onItemWithViewClick;
    }

    @Nullable
    public Function4<Category, Integer, Integer, Integer, Unit> getOnChildClick() {
        return onChildClick;
    }

    public void setOnChildClick(@Nullable Function4<Category, Integer, Integer, Integer, Unit> onChildClick) {
        this.onChildClick = onChildClick;
    }
}
