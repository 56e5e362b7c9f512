/*
 * Declares a single callback, create, which is handed a SwipeMenu.
 */
package com.bridelix;

/**
 * Describe: 侧滑菜单接口
 */

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
