// Stand-in for Realm: no proxy classes are generated here, so the models never implement this.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
