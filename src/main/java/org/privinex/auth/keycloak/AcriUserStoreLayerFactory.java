/*
 * Registers the layer under the id "acri-userstore-layer" and declares its settings. Keycloak
 * calls create with the component model, and that model's config supplies the acriPrefix read by
 * addUser.
 */
package org.privinex.auth.keycloak;

import java.util.List;

import org.keycloak.component.ComponentModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.provider.ProviderConfigProperty;
import org.keycloak.provider.ProviderConfigurationBuilder;
import org.keycloak.storage.UserStorageProviderFactory;

public class AcriUserStoreLayerFactory implements UserStorageProviderFactory<AcriUserStoreLayer>{
/**
 * Built once when the class loads, and every call to getConfigProperties returns this same list.
 */
static List<ProviderConfigProperty> properties = getConfigProps();

@Override
public AcriUserStoreLayer create(KeycloakSession session, ComponentModel model) {
  return new AcriUserStoreLayer(session, model);
}

@Override
public String getId() {
  return "acri-userstore-layer";
}

@Override
public List<ProviderConfigProperty> getConfigProperties() {
  return properties;
}


/**
 * Declares one required string setting, acriPrefix, which addUser joins to usernames with a colon.
 */
private static List<ProviderConfigProperty> getConfigProps () {
    return ProviderConfigurationBuilder.create()
    .property()
        .name("acriPrefix")
        .type(ProviderConfigProperty.STRING_TYPE)
        .required(true)
        .defaultValue("acri:a:privinex:auth:users")
        .label("ACRI Prefix")
        .add()
    .build();
 }
}
