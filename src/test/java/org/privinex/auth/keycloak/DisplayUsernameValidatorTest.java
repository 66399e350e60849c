/*
 * Checks the "display-username" validator, found through ServiceLoader, against a user profile
 * context that holds only the stored user. A display name is accepted when it matches that user's
 * username ignoring case, and any value is accepted when there is no stored user.
 */
package org.privinex.auth.keycloak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.keycloak.models.UserModel;
import org.keycloak.userprofile.AttributeContext;
import org.keycloak.userprofile.UserProfileAttributeValidationContext;
import org.keycloak.validate.ValidationContext;
import org.keycloak.validate.Validator;
import org.keycloak.validate.ValidatorConfig;
import org.keycloak.validate.ValidatorFactory;

class DisplayUsernameValidatorTest {

  private static ValidationContext validate(String value, UserModel user) {
    for (ValidatorFactory factory : ServiceLoader.load(ValidatorFactory.class)) {
      if (factory.getId().equals("display-username")) {
        // The factory is given a null session and every other AttributeContext part is null, so
        // the validator can rely only on the value and the user.
        Validator validator = factory.create(null);
        AttributeContext attribute = new AttributeContext(null, null, null, user, null, null);
        return validator.validate(value, "displayUsername",
            new UserProfileAttributeValidationContext(attribute), ValidatorConfig.EMPTY);
      }
    }
    throw new AssertionError("display-username is not registered");
  }

  @Test
  void valueMustMatchUsernameOfStoredUser() {
    UserModel alice = mock(UserModel.class);
    when(alice.getUsername()).thenReturn("alice");

    // "Alice" passes against stored username "alice", so the comparison ignores case.
    assertTrue(validate("Alice", alice).isValid());
    ValidationContext refused = validate("bob", alice);
    assertEquals(1, refused.getErrors().size());
    assertEquals("Display Username must match Username",
        refused.getErrors().iterator().next().getMessage());
    // A null user, as before the user has been stored, leaves nothing to compare against.
    assertTrue(validate("bob", null).isValid());
  }
}
