/*
 * Base for named model entities that are built through subclass builders. A builder collects id,
 * name, a deleted flag and a uuid, and the protected builder constructor copies them in. The copy
 * constructor lets each subclass's clone method duplicate these shared fields. Entities sort by
 * name.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public abstract class BaseEntity implements Serializable, Comparable, Cloneable {

    private String id;
    /**
     * Each builder draws a fresh random UUID, so two entities built separately differ here, while
     * a copy keeps its source's value.
     */
    private String uuid;
    private String name;
    private String firstLetter;
    private boolean deleted;

    protected BaseEntity(BaseEntityBuilder builder) {
        id = builder.id;
        uuid = builder.uuid;
        name = builder.name;
        firstLetter = builder.firstLetter;
        deleted = builder.deleted;
    }

    protected BaseEntity(BaseEntity baseEntity) {
        id = baseEntity.id;
        uuid = baseEntity.uuid;
        name = baseEntity.name;
        firstLetter = baseEntity.firstLetter;
        deleted = baseEntity.deleted;
    }

    /**
     * Plain String ordering, which is case-sensitive: "apple" sorts after "Zebra".
     */
    public int compareWith(BaseEntity baseEntity) {
        return name.compareTo(baseEntity.name);
    }

    @Override
    public int compareTo(Object obj) {
        // The cast means comparing with anything that is not a BaseEntity throws
        // ClassCastException.
        return compareWith((BaseEntity) obj);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public abstract static class BaseEntityBuilder {
        private String id = "";
        private String name = "";
        private String firstLetter = "";
        private boolean deleted = false;
        private String uuid = UUID.randomUUID().toString();

        public BaseEntityBuilder setDeleted(boolean deleted) {
            BaseEntityBuilder baseEntityBuilder = this;
            baseEntityBuilder.deleted = deleted;
            return baseEntityBuilder;
        }

        public BaseEntityBuilder setId(String id) {
            BaseEntityBuilder baseEntityBuilder = this;
            baseEntityBuilder.id = id;
            return baseEntityBuilder;
        }

        public BaseEntityBuilder setName(String name) {
            BaseEntityBuilder baseEntityBuilder = this;
            baseEntityBuilder.name = name;
            // Only the first character is kept, upper-cased: "tax" gives "T", and a null or empty
            // name gives "".
            baseEntityBuilder.firstLetter = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
            return baseEntityBuilder;
        }

        public abstract BaseEntity build();
    }
}
