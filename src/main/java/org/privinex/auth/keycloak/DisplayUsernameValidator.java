package org.privinex.auth.keycloak;

import org.keycloak.models.UserModel;
import org.keycloak.userprofile.UserProfileAttributeValidationContext;
import org.keycloak.validate.AbstractStringValidator;
import org.keycloak.validate.ValidationContext;
import org.keycloak.validate.ValidationError;
import org.keycloak.validate.ValidatorConfig;

/**
 * Known by the id "display-username", and errors are reported under that same id.
 */
public class DisplayUsernameValidator extends AbstractStringValidator {

    @Override
    public String getId() {
        return "display-username";
    }

    @Override
    protected void doValidate(String value, String inputHint, ValidationContext context, ValidatorConfig config) {
        // Get the UserProfileAttributeValidationContext to access the user being validated
        UserProfileAttributeValidationContext ctx = UserProfileAttributeValidationContext.from(context);
        // the context can be set without a user, so we need to skip the check
        UserModel user = ctx.getAttributeContext().getUser();
        if (user == null) {
            return;
        }

        String username = user.getUsername();
        // Only the submitted value is lowercased, so "Alice" passes when the username is "alice".
        // The stored username is compared as is.
        if (!value.toLowerCase().equals(username)) {
            context.addError(
                    new ValidationError(getId(), inputHint, "Display Username must match Username"));
        }
    }
}
