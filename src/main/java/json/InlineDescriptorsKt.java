package json;

import kotlin.jvm.internal.Intrinsics;

public abstract class InlineDescriptorsKt {
    // Contextual descriptors are looked up in the module, inline ones are unwrapped to their element
    public static final n7.f_2 resolveInlineDescriptor(n7.f_2 $this$resolveInlineDescriptor,
                                                       s7.b_2 module) {
        Intrinsics.checkNotNullParameter($this$resolveInlineDescriptor, "<this>");
        Intrinsics.checkNotNullParameter(module, "module");
        if (Intrinsics.areEqual($this$resolveInlineDescriptor.e(), n7.j_2.a_2.a)) {
            n7.f_2 contextual = n7.b_2.b(module, $this$resolveInlineDescriptor);
            if (contextual != null) {
                // The result is resolved again, so nested wrappers unwrap fully. If no contextual
                // descriptor is found, the original is returned.
                n7.f_2 resolved = InlineDescriptorsKt.resolveInlineDescriptor(contextual, module);
                if (resolved != null) {
                    return resolved;
                }
            }

            return $this$resolveInlineDescriptor;
        } else {
            if ($this$resolveInlineDescriptor.i()) {
                return InlineDescriptorsKt.resolveInlineDescriptor($this$resolveInlineDescriptor.k(0),
                        module);
            }

            return $this$resolveInlineDescriptor;
        }
    }

    /**
     * The first matching kind decides the mode, and any kind that matches none of the checks is
     * written as an object.
     */
    public static final WriteMode selectMode(q7.a_2 $this$selectMode, n7.f_2 desc) {
        Intrinsics.checkNotNullParameter($this$selectMode, "<this>");
        Intrinsics.checkNotNullParameter(desc, "desc");
        n7.j_2 kind = desc.e();
        WriteMode mode;
        n7.f_2 elemDesc;
        if (kind instanceof n7.d_2) {
            mode = WriteMode.POLY_OBJ;
        } else if (Intrinsics.areEqual(kind, n7.k_2.b_2.a)) {
            mode = WriteMode.LIST;
        } else if (Intrinsics.areEqual(kind, n7.k_2.c_2.a)) {
            // Map keys are judged by their resolved descriptor, so wrapped key types are unwrapped
            // first.
            elemDesc = resolveInlineDescriptor(desc.k(0), $this$selectMode.a());
            n7.j_2 elemKind = elemDesc.e();
            // A key kind that passes neither check is rejected, unless a setting read from the
            // receiver allows it. In that case the map is written as a list.
            if (!(elemKind instanceof n7.e_2) && !Intrinsics.areEqual(elemKind, n7.j_2.b_2.a)) {
                if (!$this$selectMode.d().b()) {
                    throw JsonExceptions.invalidMapKeyKindException(elemDesc);
                }

                mode = WriteMode.LIST;
            } else {
                mode = WriteMode.MAP;
            }
        } else {
            mode = WriteMode.OBJ;
        }

        return mode;
    }

}
