/*
 * Holds a user record made of four optional text fields and an optional nested participant, and
 * converts it to and from any kotlinx.serialization format. Serializer.deserialize gathers the
 * values plus a presence bitmask and passes both to the mask-taking constructor, while
 * Serializer.serialize opens a structure and has writeSelf emit the fields. Element indices are
 * uid 0, displayName 1, phone 2, gender 3 and participant 4, mapping to mask bits 1, 2, 4, 8 and
 * 16. The descriptor, childSerializers, writeSelf and deserialize all rely on that order. The
 * nested participant is handled through UdsParticipantDto.Serializer.INSTANCE in each direction.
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

public final class UdsUserDto {
    public static final Companion Companion = new Companion(null);
    private final String uid;
    private final String displayName;
    private final String phone;
    private final String gender;
    /**
     * Read and written through UdsParticipantDto's own serializer; null when absent from the input
     * or explicitly null there.
     */
    private final UdsParticipantDto participant;

    // Each bit of bitMask marks a field present in the input; absent fields stay null.
    public UdsUserDto(int bitMask, String uid, String displayName, String phone, String gender,
                      UdsParticipantDto participant, SerializationConstructorMarker serializationConstructorMarker) {
        // Every field falls back to null, so a clear bit and an explicit null give the same
        // result; for example, mask 5 (1|4) keeps only uid and phone and leaves the other three
        // null.
        if ((bitMask & 1) == 0) {
            this.uid = null;
        } else {
            this.uid = uid;
        }
        if ((bitMask & 2) == 0) {
            this.displayName = null;
        } else {
            this.displayName = displayName;
        }
        if ((bitMask & 4) == 0) {
            this.phone = null;
        } else {
            this.phone = phone;
        }
        if ((bitMask & 8) == 0) {
            this.gender = null;
        } else {
            this.gender = gender;
        }
        if ((bitMask & 16) == 0) {
            this.participant = null;
        } else {
            this.participant = participant;
        }
    }

    // Writes a field only if it is set or the output asks for defaults.
    public static final void writeSelf(UdsUserDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // When the format does not ask for defaults, null fields are dropped from the output; when
        // shouldEncodeElementDefault returns true, nulls are written explicitly.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.uid != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.uid);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.displayName != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.displayName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.phone != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, self.phone);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.gender != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, self.gender);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.participant != null) {
            // The nested object is written through its own serializer, so its inner layout is
            // decided there rather than here.
            output.encodeNullableSerializableElement(serialDesc, 4, UdsParticipantDto.Serializer.INSTANCE, self.participant);
        }
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final UdsParticipantDto getParticipant() {
        return this.participant;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getUid() {
        return this.uid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UdsUserDto)) {
            return false;
        } else {
            // Compares the five fields in order and stops at the first mismatch;
            // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals, so
            // participant equality rests on UdsParticipantDto.equals.
            UdsUserDto that = (UdsUserDto) other;
            if (!Intrinsics.areEqual(this.uid, that.uid)) {
                return false;
            } else if (!Intrinsics.areEqual(this.displayName, that.displayName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.phone, that.phone)) {
                return false;
            } else if (!Intrinsics.areEqual(this.gender, that.gender)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.participant, that.participant);
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines fields as hash = hash*31 + next, with null counting as 0; for uid "a" and every
        // other field null the result is 97*31^4 = 89581537, and with all fields null it is 0.
        String current = this.uid;
        int participantHash = 0;
        int result = (current == null ? 0 : current.hashCode()) * 31;
        current = this.displayName;
        int fieldHash = current == null ? 0 : current.hashCode();

        result = (result + fieldHash) * 31;
        current = this.phone;
        fieldHash = current == null ? 0 : current.hashCode();

        result = (result + fieldHash) * 31;
        current = this.gender;
        fieldHash = current == null ? 0 : current.hashCode();

        result = (result + fieldHash) * 31;
        UdsParticipantDto currentParticipant = this.participant;
        // The participant hash is added last with no further multiply, closing the chain.
        if (currentParticipant != null) {
            participantHash = currentParticipant.hashCode();
        }

        return result + participantHash;
    }

    @Override
    public String toString() {
        return "UdsUserDto(uid=" + this.uid + ", displayName=" + this.displayName + ", phone=" + this.phone + ", gender=" + this.gender + ", participant=" + this.participant + ')';
    }

    /**
     * Single stateless instance, reached through Companion.serializer or directly through
     * INSTANCE, and also used by writeSelf's nested calls on other DTOs that embed this one.
     */
    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        private static final SerialDescriptor descriptor;

        static {
            // Five optional elements: any of them may be missing from the input, and indices
            // outside 0 to 4 count as unknown.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsUserDto", INSTANCE, 5);
            serialDescriptor.addElement("uid", true);
            serialDescriptor.addElement("displayName", true);
            serialDescriptor.addElement("phone", true);
            serialDescriptor.addElement("gender", true);
            serialDescriptor.addElement("participant", true);
            descriptor = serialDescriptor;
        }

        private Serializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer[] childSerializers() {
            // Entries follow element index order and are all wrapped as nullable, matching the
            // nullable encode and decode calls used for every field.
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{
                    BuiltinSerializersKt.getNullable(stringSerializer),
                    BuiltinSerializersKt.getNullable(stringSerializer),
                    BuiltinSerializersKt.getNullable(stringSerializer),
                    BuiltinSerializersKt.getNullable(stringSerializer),
                    BuiltinSerializersKt.getNullable(UdsParticipantDto.Serializer.INSTANCE)};
        }

        @Override
        public UdsUserDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            boolean sequential = input.decodeSequentially();
            // Start at null so that, in non-sequential input, any element never read stays null.
            UdsParticipantDto participant = null;
            String uid = null;
            String displayName = null;
            String gender = null;
            String phone = null;
            int bitMask;
            // In sequential mode all five elements arrive in index order, so they are read one
            // after another and the mask is set to 31, every bit present.
            if (sequential) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                // Results are held in temporaries and assigned afterwards; the decode calls
                // themselves must stay in index order 0 to 4.
                String decodedUid = (String) input.decodeNullableSerializableElement(serialDesc, 0, stringSerializer, null);
                String decodedDisplayName = (String) input.decodeNullableSerializableElement(serialDesc, 1, stringSerializer, null);
                String decodedPhone = (String) input.decodeNullableSerializableElement(serialDesc, 2, stringSerializer, null);

                gender = (String) input.decodeNullableSerializableElement(serialDesc, 3, stringSerializer, null);
                participant = (UdsParticipantDto) input.decodeNullableSerializableElement(serialDesc, 4, UdsParticipantDto.Serializer.INSTANCE, null);
                uid = decodedUid;
                phone = decodedPhone;
                displayName = decodedDisplayName;
                bitMask = 31;
            } else {
                bitMask = 0;
                // Reads fields in any order until the input reports the end of the structure.
                boolean reading = true;

                while (reading) {
                    // Each index picks one field to read and one bit to set; -1 ends the loop, any
                    // other unlisted index throws UnknownFieldException, and a repeated index
                    // overwrites the earlier value while its bit stays set.
                    int index = input.decodeElementIndex(serialDesc);
                    if (index != -1) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    if (index != 3) {
                                        if (index != 4) {
                                            throw new UnknownFieldException(index);
                                        }

                                        // The participant read so far is handed in as the previous
                                        // value for this element.
                                        participant = (UdsParticipantDto) input.decodeNullableSerializableElement(serialDesc, 4, UdsParticipantDto.Serializer.INSTANCE, participant);
                                        bitMask |= 16;
                                    } else {
                                        gender = (String) input.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, gender);
                                        bitMask |= 8;
                                    }
                                } else {
                                    phone = (String) input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, phone);
                                    bitMask |= 4;
                                }
                            } else {
                                displayName = (String) input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, displayName);
                                bitMask |= 2;
                            }
                        } else {
                            uid = (String) input.decodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, uid);
                            bitMask |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            // Closing the structure after all reads lets the format finish the object before the
            // DTO is built from the collected values and mask.
            input.endStructure(serialDesc);
            return new UdsUserDto(bitMask, uid, displayName, phone, gender, participant, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for callers holding an untyped value; anything other than UdsUserDto fails
            // the cast with ClassCastException.
            serialize(encoder, (UdsUserDto) value);
        }

        public void serialize(Encoder encoder, UdsUserDto value) {
            // Null arguments are rejected up front, before beginStructure opens any output.
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsUserDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }
    }

    /**
     * Exposes serializer(), which returns the shared Serializer.INSTANCE; the marker-taking
     * constructor only delegates to the private one and is used to create the static Companion
     * field.
     */
    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            return UdsUserDto.Serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
