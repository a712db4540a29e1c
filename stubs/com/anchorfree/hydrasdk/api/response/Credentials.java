// Stand-in for the Hydra SDK's VPN credentials (the SDK is not served): the servers of a country
// with a user name, a password, the servers' CA certificate and the time they expire.
package com.anchorfree.hydrasdk.api.response;

import java.util.List;

public class Credentials {

    private String country;
    private String protocol;
    private String username;
    private String password;
    private String openVpnCert;
    private long createTime;
    private long expireTime;
    private List<CredentialsServer> servers;

    public Credentials(String country, String protocol, String username, String password, String openVpnCert,
                       long createTime, long expireTime, List<CredentialsServer> servers) {
        this.country = country;
        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.openVpnCert = openVpnCert;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.servers = servers;
    }

    public String getCountry() {
        return country;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getOpenVpnCert() {
        return openVpnCert;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<CredentialsServer> getServers() {
        return servers;
    }

    // A single server's address, port and name: these credentials always list their servers instead.
    public String getIp() {
        return null;
    }

    public String getPort() {
        return null;
    }

    public String getName() {
        return null;
    }
}
