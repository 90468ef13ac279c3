package json.parser;

import app.reflect.ReflectHelper;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parse of one JSON text: its lexer, positioned on the first token, the symbol table its keys
 * are kept in, the settings, and the state a deserializer leaves for the next (2: the "@type"
 * key has already been read).
 */
public class QueryResult {
    public final JsonLexer lexer;
    public final ParserConfig config;
    public final SymbolTable symbolTable = new SymbolTable(512);
    public int state;

    public QueryResult(String text, ParserConfig config) {
        this.lexer = new JsonLexer(text);
        this.config = config;
        lexer.nextToken();
    }

    /**
     * The value at the current token as plain Java values (objects as maps, arrays as lists,
     * numbers, strings, booleans, null); the lexer is left on the token after it.
     */
    public Object parseValue() {
        switch (lexer.token) {
            case 12: {
                Map<String, Object> object = new LinkedHashMap<>();
                for (;;) {
                    String key = lexer.scanSymbol(symbolTable);
                    if (key == null) {
                        if (lexer.token == 13) {
                            lexer.nextToken();
                            return object;
                        } else if (lexer.token == 16) {
                            continue;
                        }
                        throw new com.alibaba.fastjson.JSONException("syntax error, unclosed object");
                    }
                    lexer.expect(':');
                    object.put(key, parseValue());
                    if (lexer.token == 13) {
                        lexer.nextToken();
                        return object;
                    } else if (lexer.token != 16) {
                        throw new com.alibaba.fastjson.JSONException("syntax error, expect , or } but token " + lexer.token);
                    }
                }
            }
            case 14: {
                List<Object> array = new ArrayList<>();
                lexer.nextToken();
                if (lexer.token == 15) {
                    lexer.nextToken();
                    return array;
                }
                for (;;) {
                    array.add(parseValue());
                    if (lexer.token == 15) {
                        lexer.nextToken();
                        return array;
                    } else if (lexer.token != 16) {
                        throw new com.alibaba.fastjson.JSONException("syntax error, expect , or ] but token " + lexer.token);
                    }
                    lexer.nextToken();
                }
            }
            case 4: {
                String value = lexer.stringValue();
                lexer.nextToken();
                return value;
            }
            case 2:
            case 3: {
                Number value = lexer.numberValue();
                lexer.nextToken();
                return value;
            }
            case 6:
                lexer.nextToken();
                return Boolean.TRUE;
            case 7:
                lexer.nextToken();
                return Boolean.FALSE;
            case 8:
                lexer.nextToken();
                return null;
            default:
                throw new com.alibaba.fastjson.JSONException("syntax error, token " + lexer.token);
        }
    }

    /**
     * The value at the current token as the given type: an object of a bean class through its
     * deserializer, anything else read as plain values and converted.
     */
    public Object deserialize(Type type) {
        if (type instanceof Class && lexer.token == 12 && isBeanClass((Class) type)) {
            return config.getDeserializer((Class) type).deserialize(this, type, null);
        }
        return ReflectHelper.cast(parseValue(), type, config);
    }

    private static boolean isBeanClass(Class clazz) {
        return clazz != Object.class && clazz != StackTraceElement.class && !clazz.isArray()
                && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())
                && !Map.class.isAssignableFrom(clazz) && !Collection.class.isAssignableFrom(clazz);
    }
}
