package app.dialog3;

import M6.a_2;

/**
 * Ordinals are stored in pref_scanning_type, so adding constants before others or reordering them
 * changes saved choices.
 */
public enum ScanningType {
    Google,
    Huawei;

    private static final a_2 lookup = M6.b_2.a(values());
}
