/*
 * Plain settings for one swipe-menu button, read by the list view into a TextView: the text size
 * is applied in sp from titleSize, and width becomes the button's layout width in pixels while its
 * height fills the row. The constructor ignores its Context.
 */
package com.bridelix;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Describe: 侧滑菜单项: 标题、标题颜色与字号(sp)、背景、宽度(px)
 */
public class SwipeMenuItem {

    private int id;
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The menu's total width is the sum of its items' widths, and that sum bounds how far a row
     * can slide; a width of 0 gives a button that takes no space.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
