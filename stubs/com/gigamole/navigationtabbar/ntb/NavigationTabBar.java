package com.gigamole.navigationtabbar.ntb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NavigationTabBar library, which no registry serves: it draws its models in
 * equal cells, marks the selected one, sets the pager's page on a tap and hands the pager's page
 * changes on to its listener.
 */
public class NavigationTabBar extends View implements ViewPager.OnPageChangeListener {
    private final ArrayList<Model> models = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int index;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
        this.index = index;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && viewPager != null && !models.isEmpty()) {
            int cell = (int) (event.getX() * models.size() / getWidth());
            viewPager.setCurrentItem(Math.max(0, Math.min(models.size() - 1, cell)));
        }
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // The stub moves the selection at once and only on page selection, and onPageScrolled just
        // forwards, so the marker never follows a swipe; the library animates its pointer and tab
        // changes with the scroll offset.
        index = position;
        invalidate();
        if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (models.isEmpty()) return;
        int cellWidth = getWidth() / models.size();
        int textSpace = (int) paint.getTextSize();
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            boolean selected = i == index;
            int left = i * cellWidth;
            int iconSpace = model.title == null ? getHeight() : getHeight() - textSpace;
            int size = Math.min(cellWidth, iconSpace) * 2 / 3;
            int top = (iconSpace - size) / 2;
            Drawable icon = selected && model.selectedIcon != null ? model.selectedIcon : model.icon;
            icon.setBounds(left + (cellWidth - size) / 2, top, left + (cellWidth + size) / 2, top + size);
            icon.draw(canvas);
            paint.setColor(model.color);
            if (model.title != null) {
                canvas.drawText(model.title, left + cellWidth / 2f, getHeight() - textSpace / 4f, paint);
            }
            if (selected && model.selectedIcon == null) {
                canvas.drawRect(left, getHeight() - textSpace / 6f, left + cellWidth, getHeight(), paint);
            }
            if (model.badgeShown) {
                canvas.drawCircle(left + (cellWidth + size) / 2f, top, textSpace / 4f, paint);
            }
        }
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final Drawable selectedIcon;
        private final String title;
        private boolean badgeShown;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            selectedIcon = builder.selectedIcon;
            title = builder.title;
        }

        public void showBadge() {
            // Here showBadge only sets a flag and does not redraw, so the dot shows on the next
            // draw; the library animates its badge in.
            badgeShown = true;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private Drawable selectedIcon;
            private String title;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                this.selectedIcon = selectedIcon;
                return this;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
