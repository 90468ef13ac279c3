/*
 * Caches one interned String per slot of a fixed table, indexed by a hash the caller supplies, so
 * repeated names return the same instance. Text can come from a String region or a char array. The
 * table has no chaining: a slot keeps its first entry, and a colliding name that differs gets a
 * fresh, uninterned copy that is not stored.
 */
package json.parser;

public class SymbolTable {
    private final int mask;
    private final Entry[] symbols;

    public SymbolTable(int tableSize){
        // hash & mask reaches every slot only when tableSize is a power of two; for example, 256
        // gives mask 255.
        mask = tableSize - 1;
        symbols = new Entry[tableSize];
        // special keys registered up front with their precomputed hashes
        addSymbol("$ref", 0, 4, 1185263);
        addSymbol("@type", 0, 5, 62680954);
    }

    private static String substring(String str,int offset,int length){
        char[] chars = new char[length];
        str.getChars(offset, length + offset, chars, 0);
        return new String(chars);
    }

    public String addSymbol(String buffer,int offset,int length,int hash){
        // A cached entry is returned only when hash, length and every character all match the
        // stored entry.
        int ix = hash & mask;
        Entry entry = symbols[ix];
        if(entry != null){
            if(hash == entry.hash && length == entry.chars.length){
                if(buffer.regionMatches(offset, entry.value, 0, length)){
                    return entry.value;
                }
            }
            // On a collision or mismatch the slot is left unchanged, so the first symbol stored
            // there is kept.
            return substring(buffer, offset, length);
        }
        // When the region is the whole buffer, the buffer itself is reused instead of being
        // copied.
        String value = length == buffer.length() ? buffer : substring(buffer, offset, length);
        value = value.intern();
        symbols[ix] = new Entry(value, hash);
        return value;
    }

    public String addSymbolChars(char[] chars,int offset,int length,int hash){
        int ix = hash & mask;
        Entry entry = symbols[ix];
        if(entry != null){
            if(hash == entry.hash && length == entry.chars.length){
                boolean match = true;
                for(int i = 0; i < length;++i){
                    if(chars[offset + i] != entry.chars[i]){
                        match = false;
                        break;
                    }
                }
                if(match){
                    return entry.value;
                }
            }
            return new String(chars, offset, length);
        }
        String value = new String(chars, offset, length).intern();
        entry = new Entry(value, hash);
        symbols[ix] = entry;
        return value;
    }

    static class Entry{
        final String value;
        final char[] chars;
        final int hash;
        Entry(String value,int hash){
            this.value = value;
            // The characters are kept so that addSymbolChars can compare against them without
            // building a String.
            this.chars = value.toCharArray();
            this.hash = hash;
        }
    }
}
