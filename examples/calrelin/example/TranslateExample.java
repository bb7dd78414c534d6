package calrelin.example;

import java.util.Arrays;
import java.util.List;

import calrelin.api.CalrelinSecureClient;

/**
 * Example: connects to a CalrelinSecureServer and prints the translation of
 * each segment given, one a line.
 * Arguments: HOST PORT COMPANY PASSWORD LANGPAIR SEGMENT...
 */
public class TranslateExample {

    public static void main(String[] args) throws Exception {
        // Arguments after the fifth are the segments; with fewer than five arguments subList
        // throws before any connection is opened.
        List<String> segments = Arrays.asList(args).subList(5, args.length);
        try (CalrelinSecureClient client = new CalrelinSecureClient(args[0], Integer.parseInt(args[1]), args[2], args[3])) {
            for (String translation : client.translate("example", args[4], segments)) {
                System.out.println(translation);
            }
        }
    }
}
