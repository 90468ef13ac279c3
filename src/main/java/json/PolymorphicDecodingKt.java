/*
 * Decodes a JSON element through a polymorphic deserializer. It builds a PolymorphicDecoder from
 * the Json instance, the element, the discriminator key and the deserializer's descriptor. It then
 * runs that decoder with the same deserializer.
 */
package json;

import kotlin.jvm.internal.Intrinsics;

public abstract class PolymorphicDecodingKt {
    public static final Object decodePolymorphic(kotlinx.serialization.json.Json $this$decodePolymorphic,
                                                 String discriminator,
                                                 kotlinx.serialization.json.JsonElement element,
                                                 kotlinx.serialization.DeserializationStrategy deserializer) {
        Intrinsics.checkNotNullParameter($this$decodePolymorphic, "<this>");
        Intrinsics.checkNotNullParameter(discriminator, "discriminator");
        Intrinsics.checkNotNullParameter(element, "element");
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");
        // A fresh decoder is built on every call, so no decoding state carries over between calls.
        PolymorphicDecoder decoder = new PolymorphicDecoder($this$decodePolymorphic, element, discriminator,
                deserializer.getDescriptor());
        return decoder.decode(deserializer);
    }

}
