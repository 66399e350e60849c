/*
 * Creates users in Keycloak's local storage with an id derived from a configured prefix and the
 * lowercased username, instead of a random one. addUser builds the acri string, turns it into a
 * UUID through genUUID with a namespace fixed in the constructor, and stores the acri as a user
 * attribute. removeUser hands the user back to local storage.
 */
package org.privinex.auth.keycloak;

import java.util.UUID;

import org.keycloak.component.ComponentModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.UserProvider;
import org.keycloak.storage.UserStoragePrivateUtil;
import org.keycloak.storage.UserStorageProvider;
import org.keycloak.storage.user.UserRegistrationProvider;

public class AcriUserStoreLayer implements UserStorageProvider, UserRegistrationProvider {

  private final KeycloakSession session;
  private final ComponentModel config;
  /**
   * Every instance parses the same constant, so ids do not vary between sessions.
   */
  private final UUID namespace;

  public AcriUserStoreLayer(KeycloakSession session, ComponentModel config) {
    this.session = session;
    this.config = config;
    namespace = UUID.fromString("388ebd96-26ae-11f0-9396-80fa5b71cc64");
  }

  /**
   * Passes the fixed namespace and the name to UUIDv5; addUser gives it the full acri string, not
   * the bare username.
   */
  public UUID
  genUUID(String name) {
    return UUIDv5.nameUUIDFromNamespaceAndString(namespace, name);
  }

  @Override
  public void close() {}

  @Override
  public UserModel addUser(RealmModel realm, String username) {
    String acriPrefix = config.getConfig().getFirst("acriPrefix");

    UserProvider provider = UserStoragePrivateUtil.userLocalStorage(session);
    // Example: prefix "acri:a:privinex:auth:users" and username "Alice" give
    // "acri:a:privinex:auth:users:alice", so case variants of a name share one acri.
    String acri = acriPrefix + ":" + username.toLowerCase();
    UUID id = genUUID(acri);
    // The username keeps its original case, and only the acri is lowercased; the two true flags
    // ask local storage to apply default roles and required actions.
    UserModel user = provider.addUser(realm, id.toString(), username, true, true);
    user.setSingleAttribute("acri", acri);
    return user;
  }

  @Override
  public boolean removeUser(RealmModel realm, UserModel user) {
    UserProvider provider = UserStoragePrivateUtil.userLocalStorage(session);
    // Users created by addUser live in local storage, so deletion goes there too and its result is
    // returned.
    return provider.removeUser(realm, user);
  }

}
