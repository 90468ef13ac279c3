/*
 * Declares string-keyed put, update and delete operations, each taking a string value.
 */
package app.prefs;

public interface KeyValueStore {

   void put (String key, String value);
   void update (String key, String value);
   void delete (String key, String value);
   
}
