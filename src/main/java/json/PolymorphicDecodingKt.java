package json;

import kotlin.jvm.internal.Intrinsics;

public abstract class PolymorphicDecodingKt {
    /**
     * Builds a PolymorphicDecoder over the element with the discriminator key, then decodes with
     * the same deserializer it took a value from.
     */
    public static final Object decodePolymorphic(q7.a_2 $this$decodePolymorphic,
                                                 String discriminator,
                                                 q7.q_2 element,
                                                 l7.a_2 deserializer) {
        Intrinsics.checkNotNullParameter($this$decodePolymorphic, "<this>");
        Intrinsics.checkNotNullParameter(discriminator, "discriminator");
        Intrinsics.checkNotNullParameter(element, "element");
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");
        PolymorphicDecoder decoder = new PolymorphicDecoder($this$decodePolymorphic, element, discriminator,
                deserializer.a());
        return decoder.decode(deserializer);
    }

}
