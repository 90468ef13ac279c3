/*
 * Reads a string field leniently from JSON and writes it as a plain string. A JSON primitive such
 * as 42 or true yields its content, "42" or "true", while an object or array yields its JSON text.
 * Decoders other than JSON read an ordinary string.
 */
package uds.dto;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;

public final class FlexibleStringSerializer implements KSerializer {
   public static final FlexibleStringSerializer INSTANCE = new FlexibleStringSerializer();
   /**
    * Declared as a primitive STRING kind.
    */
   private static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("FlexibleString", PrimitiveKind.STRING.INSTANCE);
   public static final int sizeHint = 8;

   private FlexibleStringSerializer() {
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (String)value);
   }

   @Override
   public String deserialize(Decoder decoder) {
      // Only a JsonDecoder can hand over a raw element; any other decoder falls back to
      // decodeString.
      JsonDecoder jsonDecoder = decoder instanceof JsonDecoder ? (JsonDecoder)decoder : null;
      if (jsonDecoder == null) {
         return decoder.decodeString();
      } else {
         // a JSON primitive yields its content, any other element its JSON text
         JsonElement element = jsonDecoder.decodeJsonElement();
         JsonPrimitive primitive = element instanceof JsonPrimitive ? (JsonPrimitive)element : null;
         String content = null;
         if (primitive != null) {
            content = primitive.getContent();
            if (content != null) {
               return content;
            }
         }

         return element.toString();
      }
   }

   /**
    * Writes the value unchanged as a string, so a number read in as 42 is written back out as the
    * quoted string "42".
    */
   public void serialize(Encoder encoder, String value) {
      encoder.encodeString(value);
   }
}
