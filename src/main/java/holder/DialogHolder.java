package holder;

/**
 * Something that holds an open dialog and can let it go; the sale screen releases it before the
 * client changes.
 */
public interface DialogHolder {
    void release();
}
