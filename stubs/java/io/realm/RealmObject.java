// Stand-in for Realm: base class of the models. Rows are plain instances of the model class.
package io.realm;

public abstract class RealmObject {
}
