/*
 * Stand-in for Google's map web services (maps.googleapis.com, reached through the hosts file):
 * directions (a bicycle route from origin through the waypoints to destination, drawn as straight
 * legs with a point about every 100 m, with its real length on the sphere, in the service's JSON
 * with an encoded overview polyline) and street view (a plain JPEG of the asked size).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class MapServices {
	private static final double EARTH_RADIUS = 6371009.0;

	static void register(HttpServer server) {
		server.createContext("/maps/api/directions/json", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = StandInServer.parseForm(ex.getRequestURI().getRawQuery());
				StandInServer.reply(ex, 200, "application/json; charset=UTF-8", directions(q));
			}
		});
		server.createContext("/maps/api/streetview", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = StandInServer.parseForm(ex.getRequestURI().getRawQuery());
				String[] size = q.getOrDefault("size", "").split("x");
				int w, h;
				try {
					w = Integer.parseInt(size[0]);
					h = Integer.parseInt(size[1]);
				} catch (RuntimeException e) {
					StandInServer.reply(ex, 400, "text/plain", "size must be WIDTHxHEIGHT");
					return;
				}
				if (w < 1 || h < 1 || w > 640 || h > 640 || parse(q.get("location")) == null) {
					StandInServer.reply(ex, 400, "text/plain", "bad size or location");
					return;
				}
				// The image is one flat colour, not the street photo that Google's street view
				// returns.
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = image.createGraphics();
				g.setColor(new Color(0x8D, 0xB6, 0xCD));
				g.fillRect(0, 0, w, h);
				g.dispose();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", bytes);
				ex.getResponseHeaders().add("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, bytes.size());
				OutputStream os = ex.getResponseBody();
				bytes.writeTo(os);
				os.close();
			}
		});
	}

	/**
	 * Only "lat,lng" pairs are read here, whereas Google's services also take addresses and place
	 * names; any other text fails the request.
	 */
	private static double[] parse(String latLng) {
		if (latLng == null) {
			return null;
		}
		String[] parts = latLng.split(",");
		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double distance(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * Unlike Google's directions service, which follows roads and gives each leg its duration and
	 * steps, this joins the stops with straight legs that carry only distance and start and end
	 * points, and it ignores the travel mode and any other parameter.
	 */
	private static String directions(Map<String, String> q) {
		List<double[]> stops = new ArrayList<double[]>();
		stops.add(parse(q.get("origin")));
		String waypoints = q.get("waypoints");
		if (waypoints != null && waypoints.length() > 0) {
			for (String waypoint : waypoints.split("\\|")) {
				stops.add(parse(waypoint));
			}
		}
		stops.add(parse(q.get("destination")));
		if (stops.contains(null)) {
			return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
		}
		List<double[]> path = new ArrayList<double[]>();
		path.add(stops.get(0));
		StringBuilder legs = new StringBuilder();
		for (int i = 1; i < stops.size(); i++) {
			double[] a = stops.get(i - 1), b = stops.get(i);
			int pieces = Math.max(1, (int) Math.ceil(distance(a, b) / 100.0));
			double legMeters = 0;
			for (int k = 1; k <= pieces; k++) {
				double t = (double) k / pieces;
				double[] p = new double[] { round5(a[0] + t * (b[0] - a[0])), round5(a[1] + t * (b[1] - a[1])) };
				legMeters += distance(path.get(path.size() - 1), p);
				path.add(p);
			}
			legs.append(legs.length() > 0 ? "," : "").append(String.format(Locale.ENGLISH,
					"{\"distance\":{\"value\":%d,\"text\":\"%.1f km\"},\"start_location\":{\"lat\":%f,\"lng\":%f},\"end_location\":{\"lat\":%f,\"lng\":%f}}",
					Math.round(legMeters), legMeters / 1000, a[0], a[1], b[0], b[1]));
		}
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "],\"overview_polyline\":{\"points\":\"" + encode(path).replace("\\", "\\\\") + "\"}}]}";
	}

	private static double round5(double v) {
		return Math.round(v * 1e5) / 1e5;
	}

	// the encoded polyline form: per point, latitude and longitude deltas in 1e-5 degrees
	static String encode(List<double[]> path) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : path) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(lat - lastLat, out);
			encodeValue(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long v, StringBuilder out) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}
