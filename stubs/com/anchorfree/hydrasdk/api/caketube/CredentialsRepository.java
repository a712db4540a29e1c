// Stand-in for the Hydra SDK's credentials store contract (the SDK is not served).
package com.anchorfree.hydrasdk.api.caketube;

import com.anchorfree.hydrasdk.api.response.Credentials;

public interface CredentialsRepository {

    void willLoadFor(String country);

    void store(Credentials credentials, ConnectionType connectionType);

    Credentials credentials(String country, ConnectionType connectionType);

    Credentials credentials();

    void reset();
}
