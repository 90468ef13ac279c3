package json;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.internal.TreeJsonDecoderKt;

/**
 * Decodes a JSON object whose discriminator key names its type, leaving that key out of the
 * fields: the served kotlinx-serialization-json tree decoder does the work, taking the descriptor
 * from the deserializer itself.
 */
public final class PolymorphicDecoder {
    private final Json json;
    private final JsonElement element;
    private final String discriminator;

    public PolymorphicDecoder(Json json, JsonElement element, String discriminator, SerialDescriptor descriptor) {
        this.json = json;
        this.element = element;
        this.discriminator = discriminator;
    }

    public Object decode(DeserializationStrategy deserializer) {
        return TreeJsonDecoderKt.readPolymorphicJson(json, discriminator, JsonElementKt.getJsonObject(element),
                deserializer);
    }
}
