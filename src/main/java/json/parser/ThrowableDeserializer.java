/*
 * Builds a Throwable from a JSON object. It reads keys one by one from the lexer: "@type" chooses
 * the class, which must be a Throwable; "message" and "cause" are read directly, the cause through
 * a recursive call; "stackTrace" is read as StackTraceElement[]; any other key is parsed
 * generically into a map. The instance is then made with the first public constructor found in the
 * order (String, Throwable), (String), no-arg, and falls back to Exception. Finally the stack
 * trace is applied, and the extra values are set through a BeanDeserializer's field deserializers.
 */
package json.parser;

import app.reflect.ReflectHelper;
import deserializer.FieldDeserializer;
import deserializer.ObjectDeserializer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ThrowableDeserializer extends BeanDeserializer{
    public ThrowableDeserializer(ParserConfig config, Class clazz) {
        super(config, clazz, clazz);
    }

    @Override
    public Object deserialize(QueryResult queryResult, Type type, Object object) {
        JsonLexer lexer = queryResult.lexer;
        // token 8: null literal
        if(lexer.token == 8){
            lexer.nextToken();
            return null;
        }
        // A state of 2 is reset to 0 and skips the opening-token check; in any other state the
        // current token must be 12.
        if(queryResult.state == 2){
            queryResult.state = 0;
        }else if(lexer.token != 12){
            throw new com.alibaba.fastjson.JSONException("syntax error");
        }
        Class clazz = null;
        // The requested type is used as a starting class only when it is a Throwable subclass;
        // otherwise clazz stays null unless "@type" sets it.
        if(type != null && type instanceof Class){
            Class cser = (Class) type;
            if(Throwable.class.isAssignableFrom(cser)){
                clazz = cser;
            }
        }
        String message = null;
        Map otherValues = null;
        Throwable cause = null;
        StackTraceElement[] stackTrace = null;
        for(;;){
            // A null key means no name was read at this point; the closing or separator token is
            // handled, and any other token falls through to expect(':').
            String key = lexer.scanSymbol(queryResult.symbolTable);
            if(key == null){
                // token 13 closes the object, token 16 is a separator
                if(lexer.token == 13){
                    lexer.nextToken(16);
                    break;
                }else if(lexer.token == 16){
                    continue;
                }
            }
            lexer.expect(':');
            if("@type".equals(key)){
                // The "@type" value must be token 4. If loadClass returns null, clazz becomes
                // null, which overrides the requested type and leads to a plain Exception.
                if(lexer.token != 4) throw new com.alibaba.fastjson.JSONException("syntax error");
                String typeName = lexer.stringValue();
                clazz = ReflectHelper.loadClass(typeName, queryResult.config.classLoader);
                if(clazz != null && !Throwable.class.isAssignableFrom(clazz)){
                    throw new com.alibaba.fastjson.JSONException("type not match. " + typeName + " -> " + Throwable.class.getName());
                }
                lexer.nextToken(16);
            }else if("message".equals(key)){
                // An explicit null message is accepted; any other token that is not a string is a
                // syntax error.
                if(lexer.token == 8){
                    message = null;
                }else if(lexer.token == 4){
                    message = lexer.stringValue();
                }else throw new com.alibaba.fastjson.JSONException("syntax error");
                lexer.nextToken();
            }else if("cause".equals(key)){
                // The nested call passes a null type, so the cause's class comes only from its own
                // "@type" and otherwise defaults to Exception.
                cause = (Throwable) deserialize(queryResult, null, "cause");
            }else if("stackTrace".equals(key)){
                stackTrace = (StackTraceElement[]) queryResult.deserialize(StackTraceElement[].class);
            }else{
                if(otherValues == null) otherValues = new HashMap();
                // Parsed without a target type. A repeated key overwrites the earlier value.
                Object otherValue = queryResult.parseValue();
                otherValues.put(key, otherValue);
            }
            // The object ends after any value that is followed by the closing token; otherwise the
            // loop scans the next key.
            if(lexer.token == 13){
                lexer.nextToken(16);
                break;
            }
        }
        Throwable ex = null;
        if(clazz == null){
            ex = new Exception(message,cause);
        }else{
            try{
                Constructor defaultConstructor = null;
                Constructor messageConstructor = null;
                Constructor causeConstructor = null;
                // Only public constructors are considered, and each shape matches at most one of
                // them.
                for(Constructor constructor : clazz.getConstructors()){
                    if(constructor.getParameterTypes().length == 0){
                        defaultConstructor = constructor;
                    }else if(constructor.getParameterTypes().length == 1
                            && constructor.getParameterTypes()[0] == String.class){
                        messageConstructor = constructor;
                    }else if(constructor.getParameterTypes().length == 2
                            && constructor.getParameterTypes()[0] == String.class
                            && constructor.getParameterTypes()[1] == Throwable.class){
                        causeConstructor = constructor;
                    }
                }
                // The richest constructor wins. For example, a class with only (String) keeps the
                // message but drops the parsed cause.
                if(causeConstructor != null){
                    ex = (Throwable) causeConstructor.newInstance(message, cause);
                }else if(messageConstructor != null){
                    ex = (Throwable) messageConstructor.newInstance(message);
                }else if(defaultConstructor != null){
                    ex = (Throwable) defaultConstructor.newInstance();
                }

                // A class with none of the three public shapes still yields an Exception that
                // carries the message and cause.
                if(ex == null){
                    ex = new Exception(message, cause);
                }
            }catch(Exception e){
                // Any reflective failure, including an exception thrown by the constructor itself,
                // is wrapped.
                throw new com.alibaba.fastjson.JSONException("create instance error",e);
            }
        }
        if(stackTrace != null){
            // The stack trace is replaced only when the JSON supplied one; otherwise it keeps the
            // trace from construction.
            ex.setStackTrace(stackTrace);
        }
        if(otherValues != null){
            BeanDeserializer beanDeserializer  = null;
            if(clazz != null){
                // This deserializer is reused when the class is its own beanClass; otherwise a
                // deserializer is looked up in the config.
                if(clazz == beanClass){
                    beanDeserializer = this;
                }else{
                    ObjectDeserializer deserializer = queryResult.config.getDeserializer(clazz);
                    if(deserializer instanceof BeanDeserializer){
                        beanDeserializer = (BeanDeserializer) deserializer;
                    }
                }
            }
            // If no BeanDeserializer is found, all extra values are dropped. If one is found, keys
            // with no matching field deserializer are skipped.
            if(beanDeserializer != null){
                for(Map.Entry entry : (Set<Map.Entry>) otherValues.entrySet()){
                    String key = (String) entry.getKey();
                    Object fieldValue = entry.getValue();
                    FieldDeserializer fieldDeser = beanDeserializer.getFieldDeserializer(key);
                    if(fieldDeser != null){
                        fieldDeser.setValue(ex, fieldValue);
                    }
                }
            }
        }
        return ex;
    }
}
