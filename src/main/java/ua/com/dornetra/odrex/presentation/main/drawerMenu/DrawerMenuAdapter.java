/*
 * Feeds the drawer menu list from a list of MenuItemData, each holding a menu type, a text
 * resource, an icon resource and an optional badge count. getView fills one row per item and shows
 * the badge by its count; the menu types let callers find or remove an item without knowing its
 * position. The list is held by reference, so setNewItems and removeItemByEnum change what the
 * list shows and then notify it.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ua.com.dornetra.odrex.R;

public class DrawerMenuAdapter extends BaseAdapter {
    private LayoutInflater lInflater;
    private ArrayList<MenuItemData> menuItems;

    public DrawerMenuAdapter(Context context, ArrayList<MenuItemData> menu) {
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuItems = menu;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after removeItemByEnum takes an item out.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.row_menu_item, parent,
                    false);
        }

        MenuItemData item = menuItems.get(position);

        TextView text = view
                .findViewById(R.id.tv_title);
        ImageView icon = view
                .findViewById(R.id.img_icon);
        TextView countNotifications = view
                .findViewById(R.id.tv_count_notifications);

        text.setText(item.text);
        icon.setImageResource(item.iconId);
        // Colour and background are set on every call because a reused view may still carry the
        // look of the row it showed before.
        text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_black));
        view.setBackground(null);

        // Null, zero or negative counts hide the badge; 1 to 99 are shown as they are, e.g. 7
        // shows "7", and anything above 99, e.g. 150, shows "99+".
        if (item.badgeCounts != null) {
            if (item.badgeCounts > 99) {
                countNotifications.setVisibility(View.VISIBLE);
                countNotifications.setText("99+");
            } else {
                if (item.badgeCounts == 0 || item.badgeCounts < 0) {
                    countNotifications.setVisibility(View.GONE);
                } else {
                    countNotifications.setVisibility(View.VISIBLE);
                    countNotifications.setText(String.valueOf(item.badgeCounts));
                }
            }
        } else {
            countNotifications.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * getItem returns the stored MenuItemData, so this cast just restores its type.
     */
    public MenuItemData getMenuItem(int position) {
        return (MenuItemData) getItem(position);
    }

    /**
     * Данные для поля меню адаптера
     */
    public static class MenuItemData {
        private MenuTypeEnum menuTypeEnum;
        private int text;
        private int iconId;
        /**
         * Null means the item has no badge; getView treats it like zero.
         */
        private Integer badgeCounts;

        public MenuItemData(MenuTypeEnum menuTypeEnum, int iconId, int text, Integer badgeCounts) {
            this.menuTypeEnum = menuTypeEnum;
            this.text = text;
            this.iconId = iconId;
            this.badgeCounts = badgeCounts;
        }

        public int getText() {
            return text;
        }

        public MenuTypeEnum getMenuTypeEnum() {
            return menuTypeEnum;
        }

        public int getIconId() {
            return iconId;
        }

        public int getBadgeCounts() {
            return badgeCounts;
        }

        public void setBadgeCounts(Integer badgeCounts) {
            this.badgeCounts = badgeCounts;
        }
    }

    /**
     * Все существующие типы меню
     */
    public enum MenuTypeEnum {
        MENU_MAIN_PAGE,
        MENU_CHANGE_USER,
        MENU_MY_CABINET,
        MENU_MAKE_AN_APPOINTMENT,
        MENU_SIGN_UP_FOR_DIAGNOSIS,
        MENU_NOTIFICATIONS,
        MENU_MY_DOCTOR,
        MENU_CLINICS,
        MENU_CALL,
        MENU_EXIT,
    }

    /**
     * Удаляет данные об объекте из списка по его типу
     * @param type Тип, объект с которым необходимо удалить
     */
    public void removeItemByEnum(MenuTypeEnum type) {
        // The loop does not stop at a match, so if several items share the type, the last one is
        // removed; with no match the list stays untouched and no notification is sent.
        if (menuItems == null) return;
        int removeItem = -1;
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItemData item = menuItems.get(i);
            if (item.getMenuTypeEnum() == type) {
                removeItem = i;
            }
        }
        if (removeItem != -1) {
            menuItems.remove(removeItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Устанавливает новый список объектов
     * @param menuItems Список объектов
     */
    public void setNewItems(ArrayList<MenuItemData> menuItems) {
        // Holds the given list itself, so later changes to it by the caller also reach this
        // adapter.
        this.menuItems = menuItems;
        // Уведомляем о том, что список изменил свои данные
        notifyDataSetChanged();
    }

    /**
     * Возвращает объект с определенным типом в текущем адаптере
     * @param type Тип, по которому необходимо найти элемент в адаптере
     * @return Найденный объект в адаптере по заданому типу. В противном случае null!
     */
    public MenuItemData getItemByEnum(MenuTypeEnum type) {
        if (menuItems == null) return null;
        // Returns the first item of that type, or null when none matches.
        for (MenuItemData item : menuItems) {
            if (item.getMenuTypeEnum() == type) {
                return item;
            }
        }
        return null;
    }

}
