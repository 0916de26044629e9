package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe-menu list library, which no registry serves: only the members this app calls.
 * Fills the menu of a row when that row is swiped.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
