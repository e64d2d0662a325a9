// Stand-in for the geocoding web service that the app calls at
// http://maps.google.com/maps/api/geocode/json. It answers on 127.0.0.1 from places.txt beside
// this file (address, latitude and longitude, tab-separated, a line):
//   address=TEXT  every place whose address holds each word of TEXT, case and punctuation ignored;
//   latlng=LAT,LNG  the places within 100 km of the point, nearest first.
// By hand, from the project's root: java stubs/geocoder/stub/GeocodeServer.java [port, 80 if none]
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public final class GeocodeServer {
    private static final double EARTH_RADIUS_KM = 6371;

    private static final class Place {
        final String address;
        final double lat;
        final double lng;

        Place(String line) {
            String[] fields = line.split("\t");
            address = fields[0];
            lat = Double.parseDouble(fields[1]);
            lng = Double.parseDouble(fields[2]);
        }

        double kmTo(double lat2, double lng2) {
            double dLat = Math.toRadians(lat2 - lat);
            double dLng = Math.toRadians(lng2 - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
        }
    }

    private GeocodeServer() {
    }

    public static HttpServer start(int port) throws IOException {
        List<Place> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/geocoder/stub/places.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                places.add(new Place(line));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<Place> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        List<Place> found = new ArrayList<>();
        if (query.containsKey("address")) {
            List<String> text = words(query.get("address"));
            for (Place place : places) {
                if (words(place.address).containsAll(text)) {
                    found.add(place);
                }
            }
        } else if (query.containsKey("latlng")) {
            String[] point = query.get("latlng").split(",");
            double lat = Double.parseDouble(point[0]);
            double lng = Double.parseDouble(point[1]);
            for (Place place : places) {
                // Reverse lookups give stored places near the point, not the address of the point
                // itself as the Google service returns.
                if (place.kmTo(lat, lng) <= 100) {
                    found.add(place);
                }
            }
            found.sort(Comparator.comparingDouble(place -> place.kmTo(lat, lng)));
        } else {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        // The body holds only a results array. The Google Geocoding API also sends a status field
        // such as OK or ZERO_RESULTS, and address_components, place_id and types for each result.
        StringJoiner json = new StringJoiner(",", "{\"results\":[", "]}");
        for (Place place : found) {
            json.add("{\"formatted_address\":\"" + place.address.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"geometry\":{\"location\":{\"lat\":" + place.lat + ",\"lng\":" + place.lng + "}}}");
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The lower-case runs of letters and digits: how addresses are compared. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Geocoding stand-in on http://127.0.0.1:" + port + "/maps/api/geocode/json");
    }
}
