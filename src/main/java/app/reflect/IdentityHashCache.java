package app.reflect;

import java.lang.reflect.Type;

/**
 * IdentityHashCache — класс для кеширования объектов по их {@link Type Type},
 * используя сравнение по ссылке (identity) и хеш-таблицу фиксированного размера.
 *
 * <p>Этот класс использует массив "корзин" (buckets), где каждая корзина содержит односвязный список объектов {@link Node}, представляющих тип и соответствующий ему объект.
 *
 * <p>Ключи сравниваются по {@code ==}, а не по {@code equals()}.
 *
 * <p>⚠️ Этот класс <b>не поддерживает удаление</b> и <b>не потокобезопасен</b>.
 *
 */
public class IdentityHashCache {
    private final IdentityHashCache.Node[] buckets;
    private final int mask;

    /**
     * Создаёт новый кеш с заданным количеством корзин.
     *
     * <p><b>Важно:</b> {@code cacheSize} должно быть степенью двойки (например, 256, 512),
     * так как индекс корзины вычисляется как {@code hashCode & (size - 1)}.
     *
     * @param cacheSize количество фиксированных корзин для хранения Type->Value, должно быть степенью двойки
     *
     */
    public IdentityHashCache(int cacheSize) {
        // For example, cacheSize 256 gives mask 0xFF, so identity hash 0x1234 lands in bucket
        // 0x34.
        mask = cacheSize - 1;
        buckets = new Node[cacheSize];
    }

    /**
     * Ищет среди ключей-классов класс с указанным именем.
     */
    public Class findClassByName(String name) {
        // This is a linear scan of every bucket and chain. It returns the first Class key with
        // that name in bucket order, or null, and skips non-Class keys.
        for (int i = 0; i < buckets.length; i++) {
            Node bucket = buckets[i];
            if (bucket != null) {
                while (bucket != null) {
                    Type key = bucket.key;
                    if (key instanceof Class && ((Class) key).getName().equals(name)) {
                        return (Class) key;
                    }
                    bucket = bucket.next;
                }
            }
        }
        return null;
    }

    /**
     * Возвращает объект, связанный с переданным типом. Если такого нет — возвращает {@code null}.
     *
     * @param type ключ, по которому осуществляется поиск
     * @return сохранённый объект или {@code null}, если не найден
     */
    public final Object getByType(Type type) {
        // Lookup uses the identity hash and ==, as putByType does, so two equal but distinct Type
        // objects are separate keys.
        final int hash = System.identityHashCode(type);
        for (Node node = buckets[hash & mask]; node != null; node = node.next) {
            if (type == node.key) {
                return node.value;
            }
        }
        return null;
    }

    /**
     * Сохраняет или обновляет объект по типу. Если тип уже был добавлен, то новое значение заменит старое.
     *
     * @param type ключ
     * @param value объект, который будет сохранён или обновлён
     * @return {@code true}, если значение было заменено; {@code false}, если был добавлен новый узел
     */
    public boolean putByType(Type type, Object value) {
        final int hash = System.identityHashCode(type);
        final int bucket = hash & mask;
        for (Node node = buckets[bucket]; node != null; node = node.next) {
            if (type == node.key) {
                node.value = value;
                return true;
            }
        }
        // New nodes are prepended at the head of the chain. Chains only grow, since next is final
        // and nothing removes nodes.
        buckets[bucket] = new Node(type, value, hash, buckets[bucket]);
        return false;
    }

    /**
     * Внутренний класс, представляющий узел в односвязном списке.
     * Используется для хранения пары (Type → Object) и обеспечения цепочки для разрешения коллизий.
     */
    protected static final class Node {
        public final int hash;
        public final Node next;
        public final Type key;
        public Object value;

        /**
         * Создаёт новый узел.
         *
         * @param key тип
         * @param value значение
         * @param hash хеш
         * @param next ссылка на следующий узел
         */
        public Node(Type key, Object value, int hash, Node next) {
            this.key = key;
            this.value = value;
            this.next = next;
            this.hash = hash;
        }
    }
}
