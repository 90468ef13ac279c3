package app.main;

/**
 * Adapter of the sale screen's search suggestions. MainFragment keeps a field of this type and
 * uses none of its members.
 */
class SearchAdapter {
}
