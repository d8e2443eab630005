// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.systemchannels.LocalizationChannel): no Flutter engine is built here.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The "flutter/localization" channel. Messages are StandardMessageCodec maps
 * {"method": name, "args": arguments}. The platform sends "setLocale" with a flat list of
 * language, country, script and variant per locale; the Dart side asks
 * "Localization.getStringResource" with {"key", "locale"} and gets the string (or null) back.
 */
public class LocalizationChannel {
    public static final String CHANNEL = "flutter/localization";

    private final BasicMessageChannel<Object> channel;
    private LocalizationMessageHandler localizationMessageHandler;

    public LocalizationChannel(BinaryMessenger messenger) {
        // The embedding's localization channel is a MethodChannel with the JSON method codec. This
        // stub builds a BasicMessageChannel carrying StandardMessageCodec maps of method and args
        // instead, so its bytes differ from the embedding's even where the calls match.
        channel = new BasicMessageChannel<>(messenger, CHANNEL, StandardMessageCodec.INSTANCE);
        channel.setMessageHandler((message, reply) -> {
            LocalizationMessageHandler handler = localizationMessageHandler;
            Map<?, ?> call = message instanceof Map ? (Map<?, ?>) message : null;
            if (handler == null || call == null || !"Localization.getStringResource".equals(call.get("method"))
                    || !(call.get("args") instanceof Map)) {
                reply.reply(null);
                return;
            }
            Map<?, ?> args = (Map<?, ?>) call.get("args");
            reply.reply(handler.getStringResource((String) args.get("key"), (String) args.get("locale")));
        });
    }

    /** A null handler leaves string requests unanswered (null). */
    public void setLocalizationMessageHandler(LocalizationMessageHandler localizationMessageHandler) {
        this.localizationMessageHandler = localizationMessageHandler;
    }

    public void sendLocales(List<Locale> locales) {
        List<String> data = new ArrayList<>();
        for (Locale locale : locales) {
            data.add(locale.getLanguage());
            data.add(locale.getCountry());
            data.add(locale.getScript());
            data.add(locale.getVariant());
        }
        Map<String, Object> call = new HashMap<>();
        call.put("method", "setLocale");
        call.put("args", data);
        channel.send(call);
    }

    public interface LocalizationMessageHandler {
        /** The string resource named key in the locale tagged locale (null: the current locale). */
        String getStringResource(String key, String locale);
    }
}
