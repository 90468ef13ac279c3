/*
 * Lets a value be written into one slot of an existing container by way of the FieldDeserializer
 * setValue contract. Each constructor fills exactly one target: a list index, a map key or a
 * collection. setValue picks the branch from whichever of these is non-null and ignores its target
 * argument. For a fastjson JSONArray that has a related array, the list path also mirrors the
 * value into that array, cast to the list's component type.
 */
package json.parser;

import app.reflect.ReflectHelper;
import deserializer.FieldDeserializer;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

// Writes a resolved value back into a list slot, a map entry or a collection.
final class CollectionItemSetter extends FieldDeserializer {
    private final List container;
    private final Object key;
    private final int index;
    private final Map map;
    private final Collection collection;
    private final QueryResult context;

    /**
     * Only the list form keeps the QueryResult, because only the list path needs context.config to
     * cast values for the related array.
     */
    public CollectionItemSetter(QueryResult context, List container, int index) {
        super(null, null, 0);
        this.context = context;
        this.index = index;
        this.container = container;
        key = null;
        map = null;
        collection = null;
    }

    @Override
    public void parseField(QueryResult queryResult, Object o, Type type, Map map) {

    }

    @Override
    public void setValue(Object target, Object value) {
        // Map is checked first, then collection, then list. Because each constructor leaves the
        // other two targets null, only one branch ever runs.
        if(this.map != null){
            this.map.put(this.key, value);
        }else if(this.collection != null){
            // Appends, so the order of setValue calls decides where the value ends up.
            this.collection.add(value);
        }else{
            container.set(index, value);
            if(container instanceof com.alibaba.fastjson.JSONArray){
                com.alibaba.fastjson.JSONArray list = (com.alibaba.fastjson.JSONArray) container;
                Object array = list.getRelatedArray();
                // The mirror write is skipped when there is no related array or the array is too
                // short for index. For example, an array of length 3 with index 3 updates the list
                // only.
                if(array != null && Array.getLength(array) > index){
                    if(list.getComponentType() != null){
                        // Safe to dereference context here, since only the list constructor
                        // reaches this branch and it always sets context.
                        value = ReflectHelper.cast(value,list.getComponentType(),context.config);
                    }
                    Array.set(array, index, value);
                }
            }
        }
    }

    public CollectionItemSetter(Map map, Object key) {
        super(null, null, 0);
        this.context = null;
        this.index = -1;
        this.container = null;
        this.key = key;
        this.map = map;
        collection = null;
    }

    public CollectionItemSetter(Collection collection) {
        super(null, null, 0);
        this.context = null;
        this.index = -1;
        this.container = null;
        this.key = null;
        this.map = null;
        this.collection = collection;
    }
}
