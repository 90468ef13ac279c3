package printer2;

import com.mellelor.pos.lib.LibApp;

/**
 * What the application component does for the application once, when AppBase first asks for the
 * component.
 */
public interface AppInitializer {
    void initialize(LibApp app);
}
