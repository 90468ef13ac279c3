package json;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.internal.JsonExceptionsKt;

/**
 * Exceptions of the JSON writer, made by the served kotlinx-serialization-json ones.
 */
public final class JsonExceptions {
    private JsonExceptions() {
    }

    public static RuntimeException invalidMapKeyKindException(SerialDescriptor keyDescriptor) {
        return JsonExceptionsKt.InvalidKeyKindException(keyDescriptor);
    }
}
