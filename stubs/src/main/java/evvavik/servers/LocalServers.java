// Launcher of the local replacement servers: starts them all on 127.0.0.1 and gives the system properties that point the app at them.
package evvavik.servers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * start() runs one set of servers per class loader and points the app's URL properties at them;
 * main() also stores a sample ad, voice pack and card and prints the -D settings for a run.
 */
public class LocalServers {
    public final HealthCloudServer cloud = new HealthCloudServer();
    public final HealthCloudServer hospital = new HealthCloudServer();
    public final PushServer push = new PushServer();
    public final RegistrationServer registration = new RegistrationServer();
    public final AdServer ads = new AdServer();
    public final VoicePackServer voice = new VoicePackServer();
    public final UserXmlServer userXml = new UserXmlServer();

    private static LocalServers running;

    public static synchronized LocalServers start() throws IOException {
        if (running == null) {
            LocalServers servers = new LocalServers();
            for (LocalServer server : new LocalServer[]{servers.cloud, servers.hospital, servers.push,
                    servers.registration, servers.ads, servers.voice, servers.userXml})
                server.start();
            running = servers;
        }
        // the properties are the JVM's: another class loader's servers (a second Robolectric
        // sandbox) may have taken them since
        for (Map.Entry<String, String> setting : running.settings().entrySet())
            System.setProperty(setting.getKey(), setting.getValue());
        return running;
    }

    /** The app's URL properties and their values for these servers. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("evvavik.cloud.url", cloud.url());
        settings.put("evvavik.hospital.url", hospital.url());
        settings.put("evvavik.push.url", push.url() + "/");
        settings.put("evvavik.reg.url", registration.url());
        settings.put("evvavik.langpack.url", voice.indexUrl());
        settings.put("evvavik.ads.url", ads.url() + "/adv-api/channel/Head/ad");
        return settings;
    }

    public static void main(String[] args) throws IOException {
        LocalServers servers = start();
        servers.ads.add("Head", "Local sample ad", "http://127.0.0.1/", png(new Color(0x2E7D32)));
        Map<String, byte[]> clips = new LinkedHashMap<>();
        String[] words = {"your_body_temperature_is", "your_body_temperature_was", "point", "and",
                "degree_c", "degree_f", "systolic", "diastolic", "pulse", "per_minute", "Measure_fail", "999"};
        for (int i = 0; i <= 100; i++)
            clips.put(String.format("%03d.mp3", i), VoicePackServer.toneWav(200, 400 + 4 * i));
        for (String word : words)
            clips.put(word + ".mp3", VoicePackServer.toneWav(300, 880));
        servers.voice.addPack("tone", "Tones (placeholder clips)", "EN", 0, png(new Color(0x1565C0)), clips);
        servers.hospital.addCard("123000400567", "1980-01-02", "TW", "Mei", "Lin", 2, 160f);
        servers.registration.setPrivacyText("Privacy: this local server keeps what it is sent in memory only.");
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> setting : servers.settings().entrySet())
            line.append("-D").append(setting.getKey()).append('=').append(setting.getValue()).append(' ');
        System.out.println(line.toString().trim());
        System.out.println("user XML server (a URL for the app's server settings): " + servers.userXml.url() + "/results");
        System.out.println("privacy text: " + servers.registration.url() + "/privacy.txt");
        System.out.println("push messages for a phone: " + servers.push.url() + "/messages/{push token}");
        System.out.println("push pairing on a JDK host: JVM option --add-opens java.base/java.net=ALL-UNNAMED and JdkHttpPatch.allowPatch()");
    }

    /** A 64 x 32 PNG of one colour. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
