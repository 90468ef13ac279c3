/*
 * Resolves serialization descriptors and picks how a structure is written in JSON.
 * resolveInlineDescriptor swaps a contextual descriptor for the one registered in the module and
 * unwraps an inline descriptor to its single element. It repeats this until neither case applies.
 * selectMode uses that resolution on map keys to decide whether a map can be written as a JSON
 * object or must be written as a list. Both methods take their receiver as an explicit first
 * parameter.
 */
package json;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.ContextAwareKt;
import kotlinx.serialization.descriptors.PolymorphicKind;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.internal.WriteMode;
import kotlinx.serialization.modules.SerializersModule;

public abstract class InlineDescriptorsKt {
    // Contextual descriptors are looked up in the module, inline ones are unwrapped to their element
    public static final SerialDescriptor resolveInlineDescriptor(SerialDescriptor $this$resolveInlineDescriptor,
                                                       SerializersModule module) {
        Intrinsics.checkNotNullParameter($this$resolveInlineDescriptor, "<this>");
        Intrinsics.checkNotNullParameter(module, "module");
        if (Intrinsics.areEqual($this$resolveInlineDescriptor.getKind(), SerialKind.CONTEXTUAL.INSTANCE)) {
            SerialDescriptor contextual = ContextAwareKt.getContextualDescriptor(module, $this$resolveInlineDescriptor);
            if (contextual != null) {
                // Recursing here handles a contextual descriptor whose registered descriptor is
                // itself inline or contextual.
                SerialDescriptor resolved = InlineDescriptorsKt.resolveInlineDescriptor(contextual, module);
                if (resolved != null) {
                    return resolved;
                }
            }

            // When the module has no descriptor registered for it, the contextual descriptor is
            // returned unchanged.
            return $this$resolveInlineDescriptor;
        } else {
            if ($this$resolveInlineDescriptor.isInline()) {
                // An inline descriptor wraps one element at index 0, so nested inline types are
                // unwrapped one layer per call.
                return InlineDescriptorsKt.resolveInlineDescriptor($this$resolveInlineDescriptor.getElementDescriptor(0),
                        module);
            }

            return $this$resolveInlineDescriptor;
        }
    }

    public static final WriteMode selectMode(Json $this$selectMode, SerialDescriptor desc) {
        Intrinsics.checkNotNullParameter($this$selectMode, "<this>");
        Intrinsics.checkNotNullParameter(desc, "desc");
        SerialKind kind = desc.getKind();
        WriteMode mode;
        SerialDescriptor elemDesc;
        // Polymorphic kinds are checked first, so any PolymorphicKind subtype maps to POLY_OBJ
        // before the structure kinds are tested.
        if (kind instanceof PolymorphicKind) {
            mode = WriteMode.POLY_OBJ;
        } else if (Intrinsics.areEqual(kind, StructureKind.LIST.INSTANCE)) {
            mode = WriteMode.LIST;
        } else if (Intrinsics.areEqual(kind, StructureKind.MAP.INSTANCE)) {
            // Element 0 of a map descriptor is its key type. It is resolved first so that an
            // inline or contextual key wrapping a primitive still counts as primitive.
            elemDesc = resolveInlineDescriptor(desc.getElementDescriptor(0), $this$selectMode.getSerializersModule());
            SerialKind elemKind = elemDesc.getKind();
            // For example, a key that resolves to a primitive or enum kind gives MAP. A key that
            // resolves to a class gives LIST when structured map keys are allowed, and throws when
            // they are not.
            if (!(elemKind instanceof PrimitiveKind) && !Intrinsics.areEqual(elemKind, SerialKind.ENUM.INSTANCE)) {
                if (!$this$selectMode.getConfiguration().getAllowStructuredMapKeys()) {
                    throw JsonExceptions.invalidMapKeyKindException(elemDesc);
                }

                mode = WriteMode.LIST;
            } else {
                mode = WriteMode.MAP;
            }
        } else {
            // Every remaining kind, including classes and enums, is written as OBJ.
            mode = WriteMode.OBJ;
        }

        return mode;
    }

}
