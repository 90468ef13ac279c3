/*
 * Stateless singleton that forwards each call to the matching ViewStructure method.
 */
package autofill;

import android.view.ViewStructure;

public final class ViewStructureBridge {
    public static final ViewStructureBridge instance = new ViewStructureBridge();

    private ViewStructureBridge() {
    }

    public final int addChildren(ViewStructure viewStructure, int count) {
        // Returns the index at which the newly added children start, to pass to addChild.
        return viewStructure.addChildCount(count);
    }

    public final ViewStructure addChild(ViewStructure viewStructure, int index) {
        return viewStructure.newChild(index);
    }

    public final void setDimensions(ViewStructure viewStructure, int scrollX, int scrollY, int scrollWidth, int scrollHeight, int width, int height) {
        // Arguments go positionally to setDimens, whose parameters are left, top, scrollX,
        // scrollY, width and height.
        viewStructure.setDimens(scrollX, scrollY, scrollWidth, scrollHeight, width, height);
    }

    public final void setStructureId(ViewStructure viewStructure, int id, String name, String idPackage, String idEntry) {
        // Passed positionally as setId's id, package name, type name and entry name.
        viewStructure.setId(id, name, idPackage, idEntry);
    }
}
