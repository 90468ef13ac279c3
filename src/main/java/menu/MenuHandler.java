package menu;

/**
 * Implemented by the activity that hosts the navigation drawer (FrgMenuDrawer): the drawer hands
 * it the id of each menu row the user selects.
 */
public interface MenuHandler {
    void selectMenuItem(int menuId);
}
