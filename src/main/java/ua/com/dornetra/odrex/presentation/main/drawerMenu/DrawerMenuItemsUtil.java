/*
 * Builds the drawer menu list for a patient: main page, cabinet, appointment, diagnosis,
 * notifications, clinics, call and exit. A my-doctor item is placed after diagnosis only when the
 * patient has a non-empty personal doctor id, and a change-user item goes right after the main
 * page only when the user has more than one valid patient. Each call returns a new list that can
 * be changed, so the adapter can later remove items from it.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu;

import java.util.ArrayList;
import java.util.Arrays;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.remote.model.Patient;

import static ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter.MenuTypeEnum.*;

public class DrawerMenuItemsUtil {

    /**
     * Генерирует всё меню из enum, покрывает всё
     * @param patient Объект пациента из которого будут браться данные(если у пациента есть личный врач, в меню добавляется пункт записи к врачу)
     * @param validPatientsCount Количество валидных объектов Patient у данного пользователя(если > 1 включает в меню пункт смени пользователя)
     * @return список меню которые блокировать не нужно
     */
    public static ArrayList<DrawerMenuAdapter.MenuItemData> getFullMenuItems(Patient patient, int validPatientsCount) {
        // A null patient, or a doctor id that is null or empty, takes the else branch and leaves
        // out the my-doctor item.
        if (patient != null && patient.getPersonalDoctorId() != null && !patient.getPersonalDoctorId().isEmpty()) {
            // Arrays.asList gives a list of fixed size, so it is copied into an ArrayList, which
            // lets add(1, ...) below and later removals work.
            ArrayList<DrawerMenuAdapter.MenuItemData> menuItems = new ArrayList<>(Arrays.asList(
                    new DrawerMenuAdapter.MenuItemData(MENU_MAIN_PAGE,            R.drawable.ic_homemenu,                R.string.menu_main_page,            null),
                    new DrawerMenuAdapter.MenuItemData(MENU_MY_CABINET,           R.drawable.ic_kabinetmenu,             R.string.menu_my_cabinet,           null),
                    new DrawerMenuAdapter.MenuItemData(MENU_MAKE_AN_APPOINTMENT,  R.drawable.ic_priemmenu,               R.string.menu_make_an_appointment,  null),
                    new DrawerMenuAdapter.MenuItemData(MENU_SIGN_UP_FOR_DIAGNOSIS,R.drawable.ic_diagnost,                R.string.menu_sign_up_for_diagnosis,null),
                    new DrawerMenuAdapter.MenuItemData(MENU_MY_DOCTOR,            R.drawable.ic_doctor_vector,           R.string.menu_sign_up_for_doctor,   null),
                    new DrawerMenuAdapter.MenuItemData(MENU_NOTIFICATIONS,        R.drawable.ic_nav_menu_notifications,  R.string.menu_notifications,        null),
                    new DrawerMenuAdapter.MenuItemData(MENU_CLINICS,              R.drawable.nav_menu_map,               R.string.menu_clinics,              null),
                    new DrawerMenuAdapter.MenuItemData(MENU_CALL,                 R.drawable.ic_phonemenu,               R.string.menu_call,                 null),
                    new DrawerMenuAdapter.MenuItemData(MENU_EXIT,                 R.drawable.ic_exit,                    R.string.quit,                      null)
            ));
            // Index 1 puts change-user right after the main page and pushes every later item one
            // place down.
            if (validPatientsCount > 1) menuItems.add(1, new DrawerMenuAdapter.MenuItemData(MENU_CHANGE_USER, R.drawable.ic_user, R.string.menu_change_user, null));

            return menuItems;
        } else {
            // The same items in the same order as above, only without the my-doctor entry.
            ArrayList<DrawerMenuAdapter.MenuItemData> menuItems = new ArrayList<>(Arrays.asList(
                    new DrawerMenuAdapter.MenuItemData(MENU_MAIN_PAGE,            R.drawable.ic_homemenu,                R.string.menu_main_page,            null),
                    new DrawerMenuAdapter.MenuItemData(MENU_MY_CABINET,           R.drawable.ic_kabinetmenu,             R.string.menu_my_cabinet,           null),
                    new DrawerMenuAdapter.MenuItemData(MENU_MAKE_AN_APPOINTMENT,  R.drawable.ic_priemmenu,               R.string.menu_make_an_appointment,  null),
                    new DrawerMenuAdapter.MenuItemData(MENU_SIGN_UP_FOR_DIAGNOSIS,R.drawable.ic_diagnost,                R.string.menu_sign_up_for_diagnosis,null),
                    new DrawerMenuAdapter.MenuItemData(MENU_NOTIFICATIONS,        R.drawable.ic_nav_menu_notifications,  R.string.menu_notifications,        null),
                    new DrawerMenuAdapter.MenuItemData(MENU_CLINICS,              R.drawable.nav_menu_map,               R.string.menu_clinics,              null),
                    new DrawerMenuAdapter.MenuItemData(MENU_CALL,                 R.drawable.ic_phonemenu,               R.string.menu_call,                 null),
                    new DrawerMenuAdapter.MenuItemData(MENU_EXIT,                 R.drawable.ic_exit,                    R.string.quit,                      null)
            ));
            // Worked count: with a doctor and 2 valid patients the menu has 10 items; with no
            // doctor and 1 valid patient it has 8.
            if (validPatientsCount > 1) menuItems.add(1, new DrawerMenuAdapter.MenuItemData(MENU_CHANGE_USER, R.drawable.ic_user, R.string.menu_change_user, null));

            return menuItems;
        }
    }

}
