// Stand-in for the Hydra SDK's backend client and its server, neither of which is served: a small
// working backend inside the app. It reads its VPN servers from servers.txt beside it (addresses on
// this machine) and their CA certificate from ca.pem, issues an access token at login, groups the
// servers into countries, hands out credentials for a country's servers (the CredentialsRepository
// first, else a fresh user name and password that expire) and answers the remaining traffic.
// It refuses a country it has no server in (FORBIDDEN) and a token it did not issue (NOT_AUTHORIZED).
package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BackendClient {

    /** The backend's refusal of a request, with its result code */
    public static class RequestException extends Exception {

        private final String result;

        public RequestException(String result) {
            super(result);
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    private static final long CREDENTIALS_LIFETIME = TimeUnit.HOURS.toMillis(24);

    private final CredentialsRepository repository;
    private final Map<String, User> users = new HashMap<>();
    private List<CredentialsServer> servers;
    private String certificate;

    public BackendClient(CredentialsRepository repository) {
        this.repository = repository;
    }

    public User login() throws IOException {
        load();
        User.Bundle bundle = new User.Bundle("free", 1, 1);
        User user = new User(UUID.randomUUID().toString(), new User.Subscriber(users.size() + 1,
                Locale.getDefault().toString(), System.currentTimeMillis(), 1, bundle));
        users.put(user.getAccessToken(), user);
        return user;
    }

    public List<Country> countries(String accessToken) throws IOException, RequestException {
        user(accessToken);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (CredentialsServer server : servers) {
            Integer count = counts.get(server.getCountry());
            counts.put(server.getCountry(), count == null ? 1 : count + 1);
        }
        List<Country> countries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            countries.add(new Country(entry.getKey(), entry.getValue()));
        }
        return countries;
    }

    /** Credentials for the servers of a country, or of every country when it is empty */
    public Credentials credentials(String accessToken, String country, ConnectionType type)
            throws IOException, RequestException {
        user(accessToken);
        Credentials stored = repository.credentials(country, type);
        if (stored != null && type.getProtocol().equals(stored.getProtocol())) {
            return stored;
        }
        List<CredentialsServer> countryServers = new ArrayList<>();
        for (CredentialsServer server : servers) {
            if (country == null || country.isEmpty() || country.equals(server.getCountry())) {
                countryServers.add(server);
            }
        }
        if (countryServers.isEmpty()) {
            throw new RequestException("FORBIDDEN");
        }
        repository.willLoadFor(country);
        long now = System.currentTimeMillis();
        Credentials credentials = new Credentials(country, type.getProtocol(),
                "user-" + UUID.randomUUID().toString().substring(0, 8), UUID.randomUUID().toString(),
                certificate, now, now + CREDENTIALS_LIFETIME, countryServers);
        repository.store(credentials, type);
        return credentials;
    }

    /** The free bundle has no traffic limit; its traffic counts from the login */
    public RemainingTraffic remainingTraffic(String accessToken) throws IOException, RequestException {
        User user = user(accessToken);
        return new RemainingTraffic(user.getSubscriber().getRegistrationTime(), 0, 0);
    }

    private User user(String accessToken) throws IOException, RequestException {
        load();
        User user = users.get(accessToken);
        if (user == null) {
            throw new RequestException("NOT_AUTHORIZED");
        }
        return user;
    }

    private void load() throws IOException {
        if (servers != null) {
            return;
        }
        List<CredentialsServer> list = new ArrayList<>();
        for (String line : read("servers.txt")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4 && !line.startsWith("#")) {
                list.add(new CredentialsServer(fields[0], fields[1], Integer.parseInt(fields[2]), fields[3]));
            }
        }
        certificate = String.join("\n", read("ca.pem")).trim();
        servers = list;
    }

    private List<String> read(String name) throws IOException {
        InputStream in = BackendClient.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no answer: " + name + " is missing");
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
