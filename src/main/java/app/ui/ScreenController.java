package app.ui;

/**
 * Controller of the sale screen's layout. MainFragment keeps a field of this type and uses none
 * of its members.
 */
public class ScreenController {
}
