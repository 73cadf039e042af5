/*
 * Stand-in for the ad service that the sponsor screen (unnamed.SponsorAd) asks; the real service
 * is not rebuilt. A small HTTP server on 127.0.0.1 that the game reaches as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so no host name in the game changes.
 *
 *   java stubs/AdServer.java text|image PORT
 *
 * It answers the ad request with a text ad, or with an image ad whose picture it serves too. The
 * ad tells what the request carried: the screen's width and height and the uid.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer
{
	public static void main(String[] args) throws IOException
	{
		final boolean image = args[0].equals("image");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> answer(exchange, image));
		server.start();
		System.out.println("AdServer listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, boolean image) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		String w = query.get("w"), h = query.get("h"), uid = query.get("uid");
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String link = "[http://sponsor.invalid/visit?uid=" + uid + "]";
		byte[] body;
		String type = "text/xml";
		if (exchange.getRequestURI().getPath().endsWith("/adimage.png"))
		{
			// A picture as wide as the screen less a margin, as the request's w asks.
			BufferedImage picture = new BufferedImage(Integer.parseInt(w) - 20, 40, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < picture.getHeight(); y++)
				for (int x = 0; x < picture.getWidth(); x++)
					picture.setRGB(x, y, 0x3060C0);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(picture, "png", out);
			body = out.toByteArray();
			type = "image/png";
		}
		else if (image)
			body = ("<image_ad><image_ad_src>[" + host + "/adimage.png?w=" + w + "]</image_ad_src>"
					+ "<image_ad_link>" + link + "</image_ad_link></image_ad>").getBytes("UTF-8");
		else
			body = ("<text_ad><text_ad_text>Ad for " + w + "x" + h + " uid " + uid + "</text_ad_text>"
					+ "<text_ad_link>" + link + "</text_ad_link></text_ad>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		System.out.println("AdServer: " + exchange.getRequestURI());
	}
}
