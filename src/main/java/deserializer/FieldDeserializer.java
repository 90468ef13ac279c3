package deserializer;

import app.reflect.PropertyInfo;

import java.lang.reflect.Type;
import java.util.Map;

import json.parser.QueryResult;

/**
 * Reads one property of a bean and writes it through its setter or field. Subclasses that write
 * elsewhere (a list slot, a map entry) pass no property.
 */
public abstract class FieldDeserializer {
    public final Class clazz;
    public final PropertyInfo fieldInfo;
    protected final int fastMatchToken;

    public FieldDeserializer(Class clazz, PropertyInfo fieldInfo, int fastMatchToken) {
        this.clazz = clazz;
        this.fieldInfo = fieldInfo;
        this.fastMatchToken = fastMatchToken;
    }

    public abstract void parseField(QueryResult queryResult, Object object, Type objectType, Map fieldValues);

    public void setValue(Object object, Object value) {
        try {
            fieldInfo.setValue(object, value);
        } catch (Exception e) {
            throw new com.alibaba.fastjson.JSONException("set property error, " + fieldInfo.name, e);
        }
    }
}
