/*
 * Runtime-retained annotation whose elements carry per-type serialization options: property names
 * to ignore or order, serializer and parser feature lists, a type key and name, related classes,
 * and a mapping target class.
 */
package annotations.serial;

import com.alibaba.fastjson.parser.Feature;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeConfig {
    String[] ignores() default {};

    SerializerFeature[] serialzeFeatures() default {};

    Feature[] parseFeatures() default {};

    String[] orders() default {};

    String typeKey() default "";

    String typeName() default "";

    Class[] seeAlso() default {};

    Class mappingTo() default Void.class;
}
