/*
 * Stand-in for Instagram's servers, in process. A test or a run puts in users, hashtag posts,
 * followers and post likers; the client stand-in (Instagram4Android and its requests) answers from
 * them, paging lists by next_max_id. A small HTTP endpoint on 127.0.0.1 answers the two web URLs
 * the app asks with Volley from the same data:
 *   https://i.instagram.com/api/v1/users/<pk>/info/  ->  {"user":{"username":...}}
 *   https://instagram.com/p/<code>/?__a=1            ->  {"graphql":{"shortcode_media":{"id":...}}}
 * and the JVM's https requests for instagram.com and i.instagram.com are routed to it (other hosts
 * keep the JVM's own handler), so the app's code runs unchanged.
 */
package dev.niekirk.com.instagram4android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InstagramStandIn {
    /** How many entries a page of a feed or of a follower list holds. */
    public static final int PAGE_SIZE = 3;

    /** Where the endpoint listens; a JVM-wide setting, read by the https routing at each request. */
    private static final String PORT_PROPERTY = "instagram.standin.port";

    private static final Map<String, InstagramUser> users = new HashMap<>();
    private static final Map<String, List<String>> tagPosters = new HashMap<>();
    private static final Map<Long, List<String>> followers = new HashMap<>();
    private static final Map<Long, List<String>> likers = new HashMap<>();
    private static final Map<String, Long> mediaIds = new HashMap<>();
    private static final Set<String> consentRequired = new HashSet<>();

    static {
        try {
            startEndpoint();
        } catch (IOException e) {
            throw new IllegalStateException("the Instagram stand-in's endpoint did not start", e);
        }
    }

    private InstagramStandIn() {
    }

    public static synchronized void addUser(InstagramUser user) {
        users.put(user.username, user);
    }

    /** A post under the hashtag (given without "#") by the user; the feed lists posts in this order. */
    public static synchronized void addPost(String hashtag, String username) {
        listFor(tagPosters, hashtag).add(username);
    }

    public static synchronized void addFollower(String username, String followerUsername) {
        listFor(followers, users.get(username).pk).add(followerUsername);
    }

    /** A post with its shortcode (as in /p/<code>/), its numeric media id and the users who liked it. */
    public static synchronized void addMedia(String code, long mediaId, String... likerUsernames) {
        mediaIds.put(code, mediaId);
        listFor(likers, mediaId).addAll(Arrays.asList(likerUsernames));
    }

    /** The account answers consent_required until its owner verifies their age. */
    public static synchronized void requireConsent(String username) {
        consentRequired.add(username);
    }

    /** Empties the stand-in: no users, posts, followers or likers. */
    public static synchronized void reset() {
        users.clear();
        tagPosters.clear();
        followers.clear();
        likers.clear();
        mediaIds.clear();
        consentRequired.clear();
    }

    public static synchronized InstagramUser user(String username) {
        return users.get(username);
    }

    public static synchronized boolean needsConsent(String username) {
        return consentRequired.contains(username);
    }

    public static synchronized List<String> tagPosters(String hashtag) {
        return copy(tagPosters.get(hashtag));
    }

    public static synchronized List<String> followers(long pk) {
        return copy(followers.get(pk));
    }

    /** The users who liked the post, or null when there is no such post. */
    public static synchronized List<String> likers(long mediaId) {
        return likers.containsKey(mediaId) ? copy(likers.get(mediaId)) : null;
    }

    private static List<String> copy(List<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private static <K> List<String> listFor(Map<K, List<String>> map, K key) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    private static synchronized InstagramUser userByPk(long pk) {
        for (InstagramUser user : users.values()) {
            if (user.pk == pk) {
                return user;
            }
        }
        return null;
    }

    private static void startEndpoint() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try {
                    body = answerWeb(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
                } catch (JSONException e) {
                    body = null;
                }
                int status = body == null ? 404 : 200;
                byte[] bytes = (body == null ? "{\"message\":\"Page not found\",\"status\":\"fail\"}" : body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        routeInstagramHosts();
    }

    private static final Pattern USER_INFO = Pattern.compile("/api/v1/users/(\\d+)/info/?");
    private static final Pattern POST = Pattern.compile("/p/([^/]+)/?");

    /** The JSON the web answers for a path and query, or null for a page it doesn't have. */
    private static String answerWeb(String path, String query) throws JSONException {
        Matcher userInfo = USER_INFO.matcher(path);
        if (userInfo.matches()) {
            InstagramUser user = userByPk(Long.parseLong(userInfo.group(1)));
            if (user == null) {
                return null;
            }
            return new JSONObject().put("user", new JSONObject().put("username", user.username)).toString();
        }
        Matcher post = POST.matcher(path);
        if (post.matches() && "__a=1".equals(query)) {
            Long mediaId;
            synchronized (InstagramStandIn.class) {
                mediaId = mediaIds.get(post.group(1));
            }
            if (mediaId == null) {
                return null;
            }
            JSONObject media = new JSONObject().put("id", String.valueOf(mediaId));
            return new JSONObject().put("graphql", new JSONObject().put("shortcode_media", media)).toString();
        }
        return null;
    }

    /**
     * Sends the JVM's https requests for instagram.com and i.instagram.com to the endpoint. The
     * factory can be set once per JVM; where it already is, it reads the port setting each time.
     */
    private static void routeInstagramHosts() throws IOException {
        final URL jvmHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!"https".equals(protocol)) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            if (url.getHost().equals("instagram.com") || url.getHost().equals("i.instagram.com")) {
                                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                            }
                            return new URL(jvmHttps, url.toString()).openConnection();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // an earlier stand-in in this JVM set the routing; it follows PORT_PROPERTY
        }
    }
}
