package unnamed;

/**
 * Points the app's server addresses elsewhere: with the system property server.base set (for
 * example http://127.0.0.1:8080), a URL's scheme and host are replaced by it; unset, the URL stands.
 */
public class ServerAddress {

    public static String of(String url) {
        String base = System.getProperty("server.base");
        return base == null || base.isEmpty() ? url : url.replaceFirst("^[a-z]+://[^/]+", base);
    }
}
