/* Stand-in for androidx.collection.ArrayMap (androidx is not on this support-library build's
   classpath): firebase-messaging's RemoteMessage.getData() collects a push's data fields in one.
   A plain hash map gives the same Map behaviour. */
package androidx.collection;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {
}
