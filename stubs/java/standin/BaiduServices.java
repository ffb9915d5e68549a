/*
 * Stand-in for Baidu's street-view image service (api.map.baidu.com/panorama: a plain JPEG of the
 * asked size, its shade turned by the asked heading) and for the elevation service that
 * baidu/ADGymCenterBaiduMapActivity posts to (/map/e.php: one elevation per sampled path point, in
 * the JSON shape the screen builds itself when the request fails).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Locale;

import javax.imageio.ImageIO;

public class BaiduServices {
	/** The points of the last elevation request, "lat,lng" each. */
	public static volatile String[] lastElevationPath;
	/** The heading of the last street-view request. */
	public static volatile Float lastPanoramaHeading;

	static void register(HttpServer server) {
		server.createContext("/panorama", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = StandInServer.parseForm(ex.getRequestURI().getRawQuery());
				int w = Integer.parseInt(q.get("width"));
				int h = Integer.parseInt(q.get("height"));
				float heading = Float.parseFloat(q.get("heading"));
				lastPanoramaHeading = heading;
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = img.getGraphics();
				g.setColor(Color.getHSBColor((heading % 360) / 360f, 0.4f, 0.8f));
				g.fillRect(0, 0, w, h);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "jpg", out);
				byte[] bytes = out.toByteArray();
				ex.getResponseHeaders().add("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.createContext("/map/e.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				Map<String, String> form = StandInServer.parseForm(new String(in.readAllBytes(), "UTF-8"));
				// the screen joins the points with a "%7C" that the form encoding keeps as text
				String[] points = form.get("path").split("%7C|\\|");
				lastElevationPath = points;
				int samples = Integer.parseInt(form.get("samples"));
				StringBuilder json = new StringBuilder("{\n\"results\" : [\n");
				// origin and destination stand around the samples
				for (int i = 1; i <= samples && i < points.length - 1; i++) {
					String[] ll = points[i].split(",");
					double lat = Double.parseDouble(ll[0]);
					double lng = Double.parseDouble(ll[1]);
					json.append(i > 1 ? ",\n" : "").append(String.format(Locale.ENGLISH,
							"\t{\n\t\t\"elevation\" : %d,\n\t\t\"location\" : {\n\t\t\t\"lat\" : %s,\n\t\t\t\"lng\" : %s\n\t\t},\n\t\t\"resolution\" : 0\n\t}",
							elevation(lat, lng), ll[0], ll[1]));
				}
				json.append("\n],\n\t\"status\" : \"OK\"\n}");
				StandInServer.reply(ex, 200, "application/json", json.toString());
			}
		});
	}

	/** A smooth made-up terrain from 1 to 30, the range the screen uses. */
	public static int elevation(double lat, double lng) {
		return (int) Math.round(15.5 + 14.5 * Math.sin(lat * 300) * Math.cos(lng * 300));
	}
}
