/*
 * Builds a single-selection bottom menu from pairs of CheckBox and MenuOverlayView looked up in
 * the host activity. The i-th pair is tied to the i-th fragment tag in keys. Each overlay stores
 * its MenuItem and tag as view tags, so one click handler can find both. A click on an overlay
 * checks its box, unchecks the previous one and reports the tag to the listener. setCheckItem
 * makes the same selection change from code without calling the listener, and setHasNewMsgNotice
 * shows or hides an overlay's new-message dot by index.
 */
package com.prilavia.date.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.prilavia.date.R;
import com.prilavia.date.fragments.PrilaviaDateMatchMakerFragment;
import com.prilavia.date.fragments.PrilaviaMsgCenterFragment;
import com.prilavia.date.fragments.PrilaviaPriorityFragment;
import com.prilavia.date.fragments.DiscoverFragment;
import com.prilavia.date.fragments.MeFragment;

import java.util.HashMap;
import java.util.Map;

public class MenuControl {

    /**
     * Holds one menu entry: the CheckBox that shows selection and the overlay that receives clicks
     * and shows the notice dot.
     */
    class MenuItem {
        CheckBox checkbox;
        MenuOverlayView menuOverlayView;
    }

    private MenuCheckListener menuCheckListener;
    /**
     * The selected entry, or null until the first click or setCheckItem call.
     */
    private MenuItem currentMenuItem;
    /**
     * The order of this array decides which resource row maps to which fragment tag, and which
     * index setHasNewMsgNotice uses.
     */
    private String[] keys = { PrilaviaDateMatchMakerFragment.TAG, PrilaviaMsgCenterFragment.TAG, PrilaviaPriorityFragment.logTag, DiscoverFragment.TAG,
        MeFragment.TAG };

    private Map<String, MenuItem> menuItems = new HashMap<String, MenuControl.MenuItem>();

    /**
     * Each row of menuResourceIDs is {checkboxId, overlayId}. More than five rows overflow keys,
     * and fewer rows leave later keys out of menuItems.
     */
    public MenuControl(Activity host, int[][] menuResourceIDs) {
        for (int i = 0; i < menuResourceIDs.length; i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.checkbox = (CheckBox) host.findViewById(menuResourceIDs[i][0]);
            menuItem.menuOverlayView = (MenuOverlayView) host.findViewById(menuResourceIDs[i][1]);

            // The tag keys are resource ids, which View.setTag(int, Object) requires so the keys
            // are unique.
            menuItem.menuOverlayView.setTag(R.integer.tag_key_1, menuItem);
            menuItem.menuOverlayView.setTag(R.integer.tag_key_2, keys[i]);
            menuItem.menuOverlayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // First selection: nothing needs unchecking.
                    if (currentMenuItem == null) {
                        currentMenuItem = (MenuItem) v.getTag(R.integer.tag_key_1);
                        currentMenuItem.checkbox.setChecked(true);
                        if (menuCheckListener != null) {
                            menuCheckListener.check((String) v.getTag(R.integer.tag_key_2));
                        }
                    } else {
                        // Clicking the already selected overlay does nothing, so the listener is
                        // not called again for the same tag.
                        if (!v.equals(currentMenuItem.menuOverlayView)) {
                            currentMenuItem.checkbox.setChecked(false);
                            currentMenuItem = (MenuItem) v.getTag(R.integer.tag_key_1);
                            currentMenuItem.checkbox.setChecked(true);
                            if (menuCheckListener != null) {
                                menuCheckListener.check((String) v.getTag(R.integer.tag_key_2));
                            }
                        }
                    }
                }
            });
            menuItems.put(keys[i], menuItem);
        }
    }

    public void setCheckItem(String key) {

        if (menuItems.containsKey(key)) {
            MenuItem menuItem = menuItems.get(key);
            if (menuItem != null && menuItem.checkbox != null) {
                // An already checked item is left alone, and this path never calls
                // menuCheckListener.
                if (!menuItem.checkbox.isChecked()) {
                    if (currentMenuItem != null) {
                        if (currentMenuItem.checkbox.isChecked()) {
                            currentMenuItem.checkbox.setChecked(false);
                        }
                    }
                    currentMenuItem = menuItem;
                    menuItem.checkbox.setChecked(true);
                }

            }
        }
    }

    /**
     * 根据消息情况判断是否显示消息提示小点
     * 
     * @param menuIndex
     *            菜单项，从0开始
     * @param isShow
     *            是否显示
     */
    public void setHasNewMsgNotice(int menuIndex, boolean isShow) {

        // menuIndex indexes keys from 0 to 4; any other value throws
        // ArrayIndexOutOfBoundsException.
        if (menuItems != null && menuItems.get(keys[menuIndex]) != null) {
            // An index whose key was never put into menuItems is skipped silently by the null
            // check above.
            if (isShow) {
                menuItems.get(keys[menuIndex]).menuOverlayView.showNewMsgNotice();
            } else {
                menuItems.get(keys[menuIndex]).menuOverlayView.clearNewMsgNotice();
            }
        }
    }

    /**
     * Null is allowed; clicks then only update the checkboxes.
     */
    public void setMenuCheckListener(MenuCheckListener _menuCheckListener) {
        this.menuCheckListener = _menuCheckListener;
    }

    /**
     * check receives the fragment tag from keys for the overlay that became selected.
     */
    public interface MenuCheckListener {
        void check(String tag);
    }
}
