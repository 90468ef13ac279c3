/*
 * Immutable company loyalty settings, together with the kotlinx.serialization serializer that
 * reads and writes them. Decoding goes through CompanySettingsSerializer.deserialize, which reads
 * elements by index and records each index it meets as a bit in a mask. It then passes the mask
 * and the values to the masked constructor, which keeps a value only when its bit is set. Encoding
 * goes through serialize, which opens a structure and lets writeSelf emit each element that
 * differs from its default. Element indices 0 to 6 must agree across the descriptor,
 * childSerializers, deserialize, writeSelf and the constructor's bit tests.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

public final class CompanySettingsDto {
   /**
    * Static entry point whose serializer() returns the shared CompanySettingsSerializer instance.
    */
   public static final CompanySettingsCompanion Companion = new CompanySettingsCompanion(null);
   private final String baseDiscountPolicy;
   private final boolean purchaseByPhone;
   private final boolean usePointsByPhone;
   /**
    * Boxed so that an absent or explicit null receipt limit stays null instead of becoming 0.0.
    */
   private final Double receiptLimit;
   private final Double firstPurchasePoints;
   private final UdsLoyaltyProgramSettingsDto loyaltyProgramSettings;
   private final UdsMarketingSettingsDto marketingSettings;

   public final String getBaseDiscountPolicy() {
      return this.baseDiscountPolicy;
   }

   public final boolean isPurchaseByPhone() {
      return this.purchaseByPhone;
   }

   public final boolean isUsePointsByPhone() {
      return this.usePointsByPhone;
   }

   public final Double getReceiptLimit() {
      return this.receiptLimit;
   }

   public final Double getFirstPurchasePoints() {
      return this.firstPurchasePoints;
   }

   public final UdsLoyaltyProgramSettingsDto getLoyaltyProgramSettings() {
      return this.loyaltyProgramSettings;
   }

   public final UdsMarketingSettingsDto getMarketingSettings() {
      return this.marketingSettings;
   }

   // each bit of seen0 marks a property that was present in the input
   public CompanySettingsDto(int seen0, String baseDiscountPolicy, boolean purchaseByPhone, boolean usePointsByPhone, Double receiptLimit, Double firstPurchasePoints, UdsLoyaltyProgramSettingsDto loyaltyProgramSettings, UdsMarketingSettingsDto marketingSettings, SerializationConstructorMarker serializationConstructorMarker) {
      // Bit 1 stands for element 0; an absent element becomes null for object fields and false for
      // booleans, the same defaults writeSelf compares against when deciding what to omit.
      if ((seen0 & 1) == 0) {
         this.baseDiscountPolicy = null;
      } else {
         this.baseDiscountPolicy = baseDiscountPolicy;
      }

      // Bit 2 is element 1; a missing purchaseByPhone reads as false.
      if ((seen0 & 2) == 0) {
         this.purchaseByPhone = false;
      } else {
         this.purchaseByPhone = purchaseByPhone;
      }

      if ((seen0 & 4) == 0) {
         this.usePointsByPhone = false;
      } else {
         this.usePointsByPhone = usePointsByPhone;
      }

      // Bit 8 is element 3, receiptLimit.
      if ((seen0 & 8) == 0) {
         this.receiptLimit = null;
      } else {
         this.receiptLimit = receiptLimit;
      }

      if ((seen0 & 16) == 0) {
         this.firstPurchasePoints = null;
      } else {
         this.firstPurchasePoints = firstPurchasePoints;
      }

      if ((seen0 & 32) == 0) {
         this.loyaltyProgramSettings = null;
      } else {
         this.loyaltyProgramSettings = loyaltyProgramSettings;
      }

      // Bit 64 is element 6; with all seven elements present the mask is 1+2+4+8+16+32+64 = 127.
      if ((seen0 & 64) == 0) {
         this.marketingSettings = null;
      } else {
         this.marketingSettings = marketingSettings;
      }

   }

   /**
    * Writes the seven elements in index order, emitting one only when it differs from its default
    * (non-null, or true for a boolean) or when shouldEncodeElementDefault asks for defaults. For
    * example, purchaseByPhone=false is normally omitted and decodes back to false through the
    * constructor mask, so a round trip keeps the value.
    */
   public static final void writeSelf(CompanySettingsDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
      if (output.shouldEncodeElementDefault(serialDesc, 0) || self.baseDiscountPolicy != null) {
         output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.baseDiscountPolicy);
      }

      // Booleans default to false, so only true is written unless the encoder requests defaults.
      if (output.shouldEncodeElementDefault(serialDesc, 1) || self.purchaseByPhone) {
         output.encodeBooleanElement(serialDesc, 1, self.purchaseByPhone);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 2) || self.usePointsByPhone) {
         output.encodeBooleanElement(serialDesc, 2, self.usePointsByPhone);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 3) || self.receiptLimit != null) {
         output.encodeNullableSerializableElement(serialDesc, 3, DoubleSerializer.INSTANCE, self.receiptLimit);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 4) || self.firstPurchasePoints != null) {
         output.encodeNullableSerializableElement(serialDesc, 4, DoubleSerializer.INSTANCE, self.firstPurchasePoints);
      }

      // Nested settings are written through their own generated serializers, which must use the
      // same element layout their deserializers expect.
      if (output.shouldEncodeElementDefault(serialDesc, 5) || self.loyaltyProgramSettings != null) {
         output.encodeNullableSerializableElement(serialDesc, 5, UdsLoyaltyProgramSettingsDto.UdsLoyaltyProgramSettingsDtoSerializer.INSTANCE, self.loyaltyProgramSettings);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 6) || self.marketingSettings != null) {
         output.encodeNullableSerializableElement(serialDesc, 6, UdsMarketingSettingsDto.UdsMarketingSettingsDtoSerializer.INSTANCE, self.marketingSettings);
      }

   }

   /**
    * Compares all seven properties; Intrinsics.areEqual treats two nulls as equal, so instances
    * decoded from inputs that lack the same fields compare equal.
    */
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof CompanySettingsDto)) {
         return false;
      }
      CompanySettingsDto that = (CompanySettingsDto)other;
      if (!Intrinsics.areEqual(this.baseDiscountPolicy, that.baseDiscountPolicy)) {
         return false;
      }
      if (this.purchaseByPhone != that.purchaseByPhone) {
         return false;
      }
      if (this.usePointsByPhone != that.usePointsByPhone) {
         return false;
      }
      if (!Intrinsics.areEqual(this.receiptLimit, that.receiptLimit)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.firstPurchasePoints, that.firstPurchasePoints)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.loyaltyProgramSettings, that.loyaltyProgramSettings)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.marketingSettings, that.marketingSettings)) {
         return false;
      }
      return true;
   }

   /**
    * Folds the properties in declaration order with multiplier 31, with nulls contributing 0; it
    * covers the same fields as equals, so equal instances get equal hashes.
    */
   @Override
   public int hashCode() {
      int result = (((this.baseDiscountPolicy == null ? 0 : this.baseDiscountPolicy.hashCode()) * 31 + Boolean.hashCode(this.purchaseByPhone)) * 31 + Boolean.hashCode(this.usePointsByPhone)) * 31;
      result = (result + (this.receiptLimit == null ? 0 : this.receiptLimit.hashCode())) * 31;
      result = (result + (this.firstPurchasePoints == null ? 0 : this.firstPurchasePoints.hashCode())) * 31;
      result = (result + (this.loyaltyProgramSettings == null ? 0 : this.loyaltyProgramSettings.hashCode())) * 31;
      return result + (this.marketingSettings != null ? this.marketingSettings.hashCode() : 0);
   }

   /**
    * The printed prefix is UdsCompanySettingsDto, which differs from the Java class name.
    */
   @Override
   public String toString() {
      return "UdsCompanySettingsDto(baseDiscountPolicy=" + this.baseDiscountPolicy + ", purchaseByPhone=" + this.purchaseByPhone + ", usePointsByPhone=" + this.usePointsByPhone
              + ", receiptLimit=" + this.receiptLimit + ", firstPurchasePoints=" + this.firstPurchasePoints + ", loyaltyProgramSettings=" + this.loyaltyProgramSettings
              + ", marketingSettings=" + this.marketingSettings + ")";
   }

   /**
    * Singleton generated serializer for CompanySettingsDto; the static block below sets INSTANCE
    * and descriptor.
    */
   public static final class CompanySettingsSerializer implements GeneratedSerializer {
      public static final CompanySettingsSerializer INSTANCE;
      private static final SerialDescriptor descriptor;
      public static final int sizeHint = 8;

      private CompanySettingsSerializer() {
      }

      /**
       * Returns one serializer per element in index order; only the two boolean elements are
       * non-nullable, matching the decodeBooleanElement calls in deserialize.
       */
      @Override
      public KSerializer[] childSerializers() {
         KSerializer baseDiscountPolicySerializer = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
         DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
         BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
         return new KSerializer[]{baseDiscountPolicySerializer, booleanSerializer, booleanSerializer, BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(UdsLoyaltyProgramSettingsDto.UdsLoyaltyProgramSettingsDtoSerializer.INSTANCE), BuiltinSerializersKt.getNullable(UdsMarketingSettingsDto.UdsMarketingSettingsDtoSerializer.INSTANCE)};
      }

      @Override
      public CompanySettingsDto deserialize(Decoder decoder) {
         SerialDescriptor serialDesc = descriptor;
         CompositeDecoder input = decoder.beginStructure(serialDesc);
         String baseDiscountPolicy = null;
         UdsMarketingSettingsDto marketingSettings = null;
         UdsLoyaltyProgramSettingsDto loyaltyProgramSettings = null;
         Double receiptLimit = null;
         Double firstPurchasePoints = null;
         boolean purchaseByPhone = false;
         boolean usePointsByPhone = false;
         int seen;
         if (input.decodeSequentially()) {
            baseDiscountPolicy = (String)input.decodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, null);
            purchaseByPhone = input.decodeBooleanElement(serialDesc, 1);
            usePointsByPhone = input.decodeBooleanElement(serialDesc, 2);
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            receiptLimit = (Double)input.decodeNullableSerializableElement(serialDesc, 3, doubleSerializer, null);
            firstPurchasePoints = (Double)input.decodeNullableSerializableElement(serialDesc, 4, doubleSerializer, null);
            loyaltyProgramSettings = (UdsLoyaltyProgramSettingsDto)input.decodeNullableSerializableElement(serialDesc, 5, UdsLoyaltyProgramSettingsDto.UdsLoyaltyProgramSettingsDtoSerializer.INSTANCE, null);
            marketingSettings = (UdsMarketingSettingsDto)input.decodeNullableSerializableElement(serialDesc, 6, UdsMarketingSettingsDto.UdsMarketingSettingsDtoSerializer.INSTANCE, null);
            // 127 sets all seven bits, so the constructor keeps every value read on the sequential
            // path.
            seen = 127;
         } else {
            seen = 0;
            boolean reading = true;

            while (reading) {
               // decodeElementIndex returns -1 once the structure has no more elements, which ends
               // the loop.
               int index = input.decodeElementIndex(serialDesc);
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     // A repeated index overwrites the earlier value and sets the same bit again.
                     baseDiscountPolicy = (String)input.decodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, baseDiscountPolicy);
                     seen |= 1;
                     break;
                  case 1:
                     purchaseByPhone = input.decodeBooleanElement(serialDesc, 1);
                     seen |= 2;
                     break;
                  case 2:
                     usePointsByPhone = input.decodeBooleanElement(serialDesc, 2);
                     seen |= 4;
                     break;
                  case 3:
                     receiptLimit = (Double)input.decodeNullableSerializableElement(serialDesc, 3, DoubleSerializer.INSTANCE, receiptLimit);
                     seen |= 8;
                     break;
                  case 4:
                     firstPurchasePoints = (Double)input.decodeNullableSerializableElement(serialDesc, 4, DoubleSerializer.INSTANCE, firstPurchasePoints);
                     seen |= 16;
                     break;
                  case 5:
                     loyaltyProgramSettings = (UdsLoyaltyProgramSettingsDto)input.decodeNullableSerializableElement(serialDesc, 5, UdsLoyaltyProgramSettingsDto.UdsLoyaltyProgramSettingsDtoSerializer.INSTANCE, loyaltyProgramSettings);
                     seen |= 32;
                     break;
                  case 6:
                     marketingSettings = (UdsMarketingSettingsDto)input.decodeNullableSerializableElement(serialDesc, 6, UdsMarketingSettingsDto.UdsMarketingSettingsDtoSerializer.INSTANCE, marketingSettings);
                     seen |= 64;
                     break;
                  // Any index outside 0..6 raises UnknownFieldException carrying that index.
                  default:
                     throw new UnknownFieldException(index);
               }
            }
         }

         // endStructure runs after every element has been read, so the decoder finishes the object
         // before the DTO is built.
         input.endStructure(serialDesc);
         // The null marker only fills the constructor signature; the constructor never reads it.
         return new CompanySettingsDto(seen, baseDiscountPolicy, purchaseByPhone, usePointsByPhone, receiptLimit, firstPurchasePoints, loyaltyProgramSettings, marketingSettings, null);
      }

      @Override
      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (CompanySettingsDto)value);
      }

      /**
       * beginStructure, writeSelf and endStructure must run in this order, because writeSelf
       * writes into the open composite encoder.
       */
      public void serialize(Encoder encoder, CompanySettingsDto value) {
         SerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         CompanySettingsDto.writeSelf(value, output, serialDesc);
         output.endStructure(serialDesc);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      static {
         // INSTANCE is created first because the descriptor constructor takes it as its owning
         // serializer.
         INSTANCE = new CompanySettingsSerializer();
         // The element count of 7 must match the seven addElement calls and the indices used in
         // the methods above.
         PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsCompanySettingsDto", INSTANCE, 7);
         // true marks each element optional, so input may omit it; an omitted element takes the
         // default chosen in the masked constructor.
         serialDescriptor.addElement("baseDiscountPolicy", true);
         serialDescriptor.addElement("purchaseByPhone", true);
         serialDescriptor.addElement("usePointsByPhone", true);
         serialDescriptor.addElement("receiptLimit", true);
         serialDescriptor.addElement("firstPurchasePoints", true);
         serialDescriptor.addElement("loyaltyProgramSettings", true);
         serialDescriptor.addElement("marketingSettings", true);
         descriptor = serialDescriptor;
      }
   }

   /**
    * Companion type whose serializer() gives access to the shared serializer; its public
    * constructor takes an unused marker and delegates to the private one.
    */
   public static final class CompanySettingsCompanion {
      private CompanySettingsCompanion() {
      }

      public final KSerializer serializer() {
         return CompanySettingsSerializer.INSTANCE;
      }

      public CompanySettingsCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
