package deserializer;

import java.lang.reflect.Type;

import json.parser.QueryResult;

/**
 * Reads one value of a type from the parser's current token; fieldName is the property being read,
 * or null at the top.
 */
public interface ObjectDeserializer {
    Object deserialize(QueryResult queryResult, Type type, Object fieldName);
}
