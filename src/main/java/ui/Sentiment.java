package ui;

import M6.a_2;
import M6.b_2;

public enum Sentiment {

    NEUTRAL, NEGATIVE, POSITIVE;

    /**
     * Built once, when the enum class initialises, from all constants in declaration order.
     */
    private static final a_2 lookup = b_2.a(values());
    
}
