/*
 * Checks the "acri-userstore-layer" user storage provider by finding its factory through
 * ServiceLoader and building it over mocked Keycloak objects. The mocked datastore hands the
 * mocked local UserProvider to the layer, so each test can tell which calls the layer passes
 * through. JUnit builds a fresh instance for each test, so stubs on these mock fields do not carry
 * from one test to the next.
 */
package org.privinex.auth.keycloak;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.keycloak.component.ComponentModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.UserProvider;
import org.keycloak.storage.DatastoreProvider;
import org.keycloak.storage.UserStorageProviderFactory;
import org.keycloak.storage.datastore.DefaultDatastoreProvider;
import org.keycloak.storage.user.UserRegistrationProvider;

class AcriUserStoreLayerTest {

  /**
   * Both spellings of the name are stubbed under this one id, so addUser matches a stub only if
   * the layer derives the same id for "Alice" and "ALICE".
   */
  private static final String ID = "18acea53-2e00-5adc-9758-e380015d4fea";
  private static final String ACRI = "acri:a:privinex:auth:users:alice";

  private final KeycloakSession session = mock(KeycloakSession.class);
  private final UserProvider local = mock(UserProvider.class);
  private final RealmModel realm = mock(RealmModel.class);

  /**
   * The stubs must be in place before factory.create runs. The lookup fails with AssertionError
   * when no factory with that id is listed in the service registration the ServiceLoader reads.
   */
  private UserRegistrationProvider layer() {
    DefaultDatastoreProvider datastore = mock(DefaultDatastoreProvider.class);
    when(session.getProvider(DatastoreProvider.class)).thenReturn(datastore);
    when(datastore.userLocalStorage()).thenReturn(local);
    ComponentModel model = new ComponentModel();
    // The expected "acri" attribute is this prefix plus ":alice", as ACRI shows.
    model.getConfig().putSingle("acriPrefix", "acri:a:privinex:auth:users");
    for (UserStorageProviderFactory<?> factory : ServiceLoader.load(UserStorageProviderFactory.class)) {
      if (factory.getId().equals("acri-userstore-layer")) {
        return (UserRegistrationProvider) factory.create(session, model);
      }
    }
    throw new AssertionError("acri-userstore-layer is not registered");
  }

  @Test
  void addUserStoresUnderIdDerivedFromLowercasedName() {
    UserModel alice = mock(UserModel.class);
    when(local.addUser(realm, ID, "Alice", true, true)).thenReturn(alice);
    when(local.addUser(realm, ID, "ALICE", true, true)).thenReturn(alice);
    UserRegistrationProvider layer = layer();

    assertSame(alice, layer.addUser(realm, "Alice"));
    assertSame(alice, layer.addUser(realm, "ALICE"));
    // Two calls, one for each spelling, must both write the same lowercase-based value.
    verify(alice, times(2)).setSingleAttribute("acri", ACRI);
  }

  @Test
  void removeUserGoesThroughLocalStorage() {
    UserModel user = mock(UserModel.class);
    when(local.removeUser(realm, user)).thenReturn(true);

    // Passes only if the layer returns the result of local storage's removeUser, which is stubbed
    // to true.
    assertTrue(layer().removeUser(realm, user));
  }
}
