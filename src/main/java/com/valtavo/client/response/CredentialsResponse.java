/*
 * Flattens a credentials object into a response that holds a single server's address, port,
 * country and name, plus the login, protocol, certificate and timestamps shared by all servers.
 * fromCredentials builds it. When the source lists servers, it takes one entry at random for the
 * per-server fields. Otherwise it copies the top-level fields of the source. It always sets the
 * message to "OK". The remaining methods are plain accessors over the private fields.
 */
package com.valtavo.client.response;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;

import java.util.Random;

/**
 * Response with the credentials of a VPN server
 */
public class CredentialsResponse extends BaseResponse {

    private String protocol;
    /**
     * Kept as a String. The server-list path converts a numeric port with String.valueOf, while
     * the fallback path copies the source string unchanged.
     */
    private String port;
    private String username;
    private String password;
    private String openVpnCert;
    private String country;
    /**
     * Boxed, so they stay null unless a setter supplies a value.
     */
    private Long expireTime;
    private Long createTime;

    private String name;
    private String ip;

    @Override
    public String getMessage() {
        // message is a field declared in the base class. These overrides read and write it
        // directly.
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOpenVpnCert(String openVpnCert) {
        this.openVpnCert = openVpnCert;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getOpenVpnCert() {
        return openVpnCert;
    }

    @Override
    public String toString() {
        return "CredentialsResponse{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", protocol='" + protocol + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", openvpnCert='" + openVpnCert + '\'' +
                ", country='" + country + '\'' +
                ", expireTime=" + expireTime +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * Copies the timestamps first, then the per-server fields from one of two sources, then the
     * fields that apply whichever source was used. The source must not be null.
     */
    public static CredentialsResponse fromCredentials(Credentials credentials) {
        CredentialsResponse credentialsResponse = new CredentialsResponse();
        credentialsResponse.setCreateTime(credentials.getCreateTime());
        credentialsResponse.setExpireTime(credentials.getExpireTime());

        // pick a random server when the credentials list several
        if (credentials.getServers() != null && credentials.getServers().size() > 0) {
            // nextInt(size) returns 0 to size-1 with equal chance. For example, three servers give
            // index 0, 1 or 2, so repeated calls on the same credentials can yield different
            // servers.
            int index = new Random().nextInt(credentials.getServers().size());
            CredentialsServer credentialsServer = credentials.getServers().get(index);
            credentialsResponse.setIp(credentialsServer.getAddress());
            credentialsResponse.setCountry(credentialsServer.getCountry());
            credentialsResponse.setPort(String.valueOf(credentialsServer.getPort()));
            credentialsResponse.setName(credentialsServer.getName());
        } else {
            // A null or empty server list falls back to the address, port, country and name on the
            // credentials object itself.
            credentialsResponse.setIp(credentials.getIp());
            credentialsResponse.setPort(credentials.getPort());
            credentialsResponse.setCountry(credentials.getCountry());
            credentialsResponse.setName(credentials.getName());
        }
        // These values do not depend on which server was chosen, so both branches share them.
        credentialsResponse.setProtocol(credentials.getProtocol());
        credentialsResponse.setOpenVpnCert(credentials.getOpenVpnCert());
        credentialsResponse.setPassword(credentials.getPassword());
        credentialsResponse.setMessage("OK");
        credentialsResponse.setUsername(credentials.getUsername());
        return credentialsResponse;
    }

}
