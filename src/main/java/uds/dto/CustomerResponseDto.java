/*
 * Response wrapper holding an error code, a message, a user and a purchase preview, along with its
 * kotlinx.serialization serializer. CustomerResponseSerializer.deserialize reads the four
 * elements, tracks which ones appeared as bits in a mask, and hands the mask to the masked
 * constructor. That constructor nulls any element whose bit is clear. serialize opens a structure
 * and calls writeSelf, which writes only non-null elements unless the encoder asks for defaults.
 * Indices 0 to 3 must stay consistent across the descriptor, childSerializers, deserialize,
 * writeSelf and the constructor.
 */
package uds.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

public final class CustomerResponseDto {
   /**
    * Static entry point whose serializer() returns CustomerResponseSerializer.INSTANCE.
    */
   public static final CustomerResponseCompanion Companion = new CustomerResponseCompanion(null);
   private final String errorCode;
   private final String message;
   /**
    * Nested user data, decoded through UdsUserDto.Serializer; null when the element is absent or
    * explicitly null.
    */
   private final UdsUserDto user;
   private final UdsPurchasePreviewDto purchase;

   public final UdsPurchasePreviewDto getPurchase() {
      return this.purchase;
   }

   public final UdsUserDto getUser() {
      return this.user;
   }

   // each bit of seen0 marks a property that was present in the input
   public CustomerResponseDto(int seen0, String errorCode, String message, UdsUserDto user, UdsPurchasePreviewDto purchase, SerializationConstructorMarker serializationConstructorMarker) {
      // Bit 1 is element 0, errorCode; every element here defaults to null when its bit is clear.
      if ((seen0 & 1) == 0) {
         this.errorCode = null;
      } else {
         this.errorCode = errorCode;
      }

      if ((seen0 & 2) == 0) {
         this.message = null;
      } else {
         this.message = message;
      }

      if ((seen0 & 4) == 0) {
         this.user = null;
      } else {
         this.user = user;
      }

      // Bit 8 is element 3, purchase; all four bits together give the mask 15.
      if ((seen0 & 8) == 0) {
         this.purchase = null;
      } else {
         this.purchase = purchase;
      }

   }

   /**
    * Emits the four elements in index order, skipping any null element unless
    * shouldEncodeElementDefault requests defaults; a response with only user set therefore writes
    * a single element.
    */
   public static final void writeSelf(CustomerResponseDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
      if (output.shouldEncodeElementDefault(serialDesc, 0) || self.errorCode != null) {
         output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.errorCode);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 1) || self.message != null) {
         output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.message);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 2) || self.user != null) {
         // The user and purchase elements use their own generated serializers, which must match
         // the ones listed in childSerializers.
         output.encodeNullableSerializableElement(serialDesc, 2, UdsUserDto.Serializer.INSTANCE, self.user);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 3) || self.purchase != null) {
         output.encodeNullableSerializableElement(serialDesc, 3, UdsPurchasePreviewDto.Serializer.INSTANCE, self.purchase);
      }

   }

   /**
    * Compares all four properties; null-safe through Intrinsics.areEqual.
    */
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof CustomerResponseDto)) {
         return false;
      }
      CustomerResponseDto that = (CustomerResponseDto)other;
      if (!Intrinsics.areEqual(this.errorCode, that.errorCode)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.message, that.message)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.user, that.user)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.purchase, that.purchase)) {
         return false;
      }
      return true;
   }

   /**
    * Combines the four fields in order with multiplier 31, with null contributing 0; it uses the
    * same fields as equals.
    */
   @Override
   public int hashCode() {
      int result = (this.errorCode == null ? 0 : this.errorCode.hashCode()) * 31;
      result = (result + (this.message == null ? 0 : this.message.hashCode())) * 31;
      result = (result + (this.user == null ? 0 : this.user.hashCode())) * 31;
      return result + (this.purchase != null ? this.purchase.hashCode() : 0);
   }

   /**
    * The printed prefix is UdsCustomerResponseDto, which differs from the Java class name.
    */
   @Override
   public String toString() {
      return "UdsCustomerResponseDto(errorCode=" + this.errorCode + ", message=" + this.message + ", user=" + this.user + ", purchase=" + this.purchase + ")";
   }

   /**
    * Singleton generated serializer; the static block below initializes INSTANCE and the
    * four-element descriptor.
    */
   public static final class CustomerResponseSerializer implements GeneratedSerializer {
      public static final CustomerResponseSerializer INSTANCE;
      private static final SerialDescriptor descriptor;
      public static final int sizeHint = 8;

      private CustomerResponseSerializer() {
      }

      /**
       * All four child serializers are nullable, in the same index order as the descriptor.
       */
      @Override
      public KSerializer[] childSerializers() {
         StringSerializer stringSerializer = StringSerializer.INSTANCE;
         return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(UdsUserDto.Serializer.INSTANCE), BuiltinSerializersKt.getNullable(UdsPurchasePreviewDto.Serializer.INSTANCE)};
      }

      /**
       * Either decodes all four elements sequentially and marks them seen, or loops over the
       * indices reported by the decoder until it gets -1.
       */
      @Override
      public CustomerResponseDto deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         CompositeDecoder input = decoder.beginStructure(serialDesc);
         String errorCode = null;
         String message = null;
         UdsUserDto user = null;
         UdsPurchasePreviewDto purchase = null;
         int seen;
         if (input.decodeSequentially()) {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            errorCode = (String)input.decodeNullableSerializableElement(serialDesc, 0, stringSerializer, null);
            message = (String)input.decodeNullableSerializableElement(serialDesc, 1, stringSerializer, null);
            user = (UdsUserDto)input.decodeNullableSerializableElement(serialDesc, 2, UdsUserDto.Serializer.INSTANCE, null);
            purchase = (UdsPurchasePreviewDto)input.decodeNullableSerializableElement(serialDesc, 3, UdsPurchasePreviewDto.Serializer.INSTANCE, null);
            // 15 sets bits 1, 2, 4 and 8, so the constructor keeps all four values.
            seen = 15;
         } else {
            seen = 0;
            boolean reading = true;

            while (reading) {
               int index = input.decodeElementIndex(serialDesc);
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     // If an index repeats, the later value replaces the earlier one.
                     errorCode = (String)input.decodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, errorCode);
                     seen |= 1;
                     break;
                  case 1:
                     message = (String)input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, message);
                     seen |= 2;
                     break;
                  case 2:
                     user = (UdsUserDto)input.decodeNullableSerializableElement(serialDesc, 2, UdsUserDto.Serializer.INSTANCE, user);
                     seen |= 4;
                     break;
                  case 3:
                     purchase = (UdsPurchasePreviewDto)input.decodeNullableSerializableElement(serialDesc, 3, UdsPurchasePreviewDto.Serializer.INSTANCE, purchase);
                     seen |= 8;
                     break;
                  // Any index outside 0..3 raises UnknownFieldException carrying that index.
                  default:
                     throw new UnknownFieldException(index);
               }
            }
         }

         // The structure is closed before construction; the trailing null fills the unused marker
         // parameter.
         input.endStructure(serialDesc);
         return new CustomerResponseDto(seen, errorCode, message, user, purchase, null);
      }

      @Override
      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (CustomerResponseDto)value);
      }

      /**
       * beginStructure, writeSelf and endStructure must run in this order around the same
       * descriptor.
       */
      public void serialize(Encoder encoder, CustomerResponseDto value) {
         SerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         CustomerResponseDto.writeSelf(value, output, serialDesc);
         output.endStructure(serialDesc);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      static {
         INSTANCE = new CustomerResponseSerializer();
         // Declares four elements; the count must equal the number of addElement calls.
         PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsCustomerResponseDto", INSTANCE, 4);
         // true makes each element optional, so input missing any field still decodes, with null
         // in its place.
         serialDescriptor.addElement("errorCode", true);
         serialDescriptor.addElement("message", true);
         serialDescriptor.addElement("user", true);
         serialDescriptor.addElement("purchase", true);
         descriptor = serialDescriptor;
      }
   }

   /**
    * Companion exposing serializer(); the marker constructor only delegates to the private one.
    */
   public static final class CustomerResponseCompanion {
      private CustomerResponseCompanion() {
      }

      public final KSerializer serializer() {
         return CustomerResponseSerializer.INSTANCE;
      }

      public CustomerResponseCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
