package app.locale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

public class LocaleResolver {

    @SuppressLint( { "AppBundleLocaleChanges", "DiscouragedApi" } )
    final LocalizationChannel.LocalizationMessageHandler callback = new LocalizationChannel.LocalizationMessageHandler() {

        /**
         * Obtains a localized text.
         *
         * @param key the name of the string resource.
         *
         * @param toLanguageTag the locale tag to look the text up in, or null
         *                      to return the text in the active locale.
         *
         * @return the localized text, or null if there is no such string.
         */
        @Override
        public String getStringResource( String key, String toLanguageTag ) {

            Context context = LocaleResolver.this.context;
            Locale setLocale = null;
            Locale[] previousLocale = new Locale[ 1 ];

            if ( toLanguageTag != null ) {

                setLocale = toLocale( toLanguageTag );

                if ( Build.VERSION.SDK_INT < 17 ) {

                    // temporarily switch the shared configuration to the requested locale
                    Resources res = LocaleResolver.this.context.getResources();
                    Configuration conf = res.getConfiguration();

                    previousLocale[ 0 ] = conf.locale;
                    conf.locale = setLocale;

                    res.updateConfiguration( conf, null );
                }
                else {

                    // create a new Context with an updated configuration
                    Configuration newConfig = new Configuration( LocaleResolver.this.context.getResources().getConfiguration() );
                    newConfig.setLocale( setLocale );

                    context = LocaleResolver.this.context.createConfigurationContext( newConfig );

                }
            }

            String packageName = LocaleResolver.this.context.getPackageName();
            int id = context.getResources().getIdentifier( key, "string", packageName );

            String text = null;

            if ( id != 0 ) {
                text = context.getResources().getString( id );
            }

            if ( toLanguageTag != null && Build.VERSION.SDK_INT < 17 ) {
                // pre-JB-MR1: restore the previous locale
                Resources res = LocaleResolver.this.context.getResources();
                Configuration conf = res.getConfiguration();
                conf.locale = previousLocale[ 0 ];
                res.updateConfiguration( conf, null );
            }

            return text;
        }
    };

    private final Context context;
    private final LocalizationChannel resolver;

    public LocaleResolver( Context context, LocalizationChannel resolver ) {

        this.context = context;
        this.resolver = resolver;

        // register as the provider of localized strings
        resolver.setLocalizationMessageHandler( callback );
    }

    public Locale findBestLocale( List<Locale> locales ) {

        if ( locales == null || locales.isEmpty() ) {
            return null;
        }

        if ( Build.VERSION.SDK_INT >= 26 ) {

            List<Locale.LanguageRange> userLocales = new ArrayList<>();
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            int listSize = localeList.size();
            for ( int i = 0; i < listSize; i++ ) {
                Locale locale = localeList.get( i );
                String languageCode = locale.getLanguage();
                if ( !locale.getScript().isEmpty() ) languageCode = languageCode + "-" + locale.getScript();
                if ( !locale.getCountry().isEmpty() ) languageCode = languageCode + "-" + locale.getCountry();
                userLocales.add( new Locale.LanguageRange( languageCode ) );
                // language-only fallbacks
                userLocales.add( new Locale.LanguageRange( locale.getLanguage() ) );
                userLocales.add( new Locale.LanguageRange( locale.getLanguage() + "-*" ) );
            }

            Locale newLocale = Locale.lookup( userLocales, locales );
            if ( newLocale != null ) return newLocale;
        }
        else if ( Build.VERSION.SDK_INT >= 24 ) {

            LocaleList localeList = context.getResources().getConfiguration().getLocales();

            for ( int i = 0; i < localeList.size(); i++ ) {
                Locale nativeLocale = localeList.get( i );
                // exact match
                for ( Locale locale : locales ) {
                    if ( nativeLocale.equals( locale ) ) {
                        return locale;
                    }
                }
                // match the language against the candidate's full language tag
                for ( Locale locale : locales ) {
                    if ( nativeLocale.getLanguage().equals( locale.toLanguageTag() ) ) {
                        return locale;
                    }
                }
                // match with locale language only
                for ( Locale locale : locales ) {
                    if ( nativeLocale.getLanguage().equals( locale.getLanguage() ) ) {
                        return locale;
                    }
                }
            }
        }
        else {

            // API under 24 has only one locale
            Locale nativeLocale = context.getResources().getConfiguration().locale;

            if ( nativeLocale != null ) {
                // exact match
                for ( Locale locale : locales ) {
                    if ( nativeLocale.equals( locale ) ) {
                        return locale;
                    }
                }
                // match the language against the candidate's full name
                for ( Locale locale : locales ) {
                    if ( nativeLocale.getLanguage().equals( locale.toString() ) ) {
                        return locale;
                    }
                }
            }
        }

        // No match found, fall back to the first supported locale.
        return locales.get( 0 );
    }

    /**
     * Parses a string <tt>language[-script][-country]</tt> (with '-' or '_' as separator) to obtain a <tt>Locale</tt>.
     * A four-letter script part is passed as the variant; a country part is only used if it has two or three letters.
     *
     * @param locale the string to parse.
     *
     * @return a locale.
     */
    public static Locale toLocale( String locale ) {

        locale = locale.replace( '_', '-' );

        String[] parts = locale.split( "-", -1 );

        String language = parts[ 0 ];
        String variant = "";
        String country = "";
        int index = 1;

        if ( parts.length > 1 && parts[ 1 ].length() == 4 ) {
            variant = parts[ 1 ];
            index = 2;
        }

        if ( parts.length > index && parts[ index ].length() >= 2 && parts[ index ].length() <= 3 ) {
            country = parts[ index ];
        }

        return new Locale( language, country, variant );
    }


    public void onConfigurationChanged( Configuration newConfig ) {

        //
        // Rebuild the locale list and pass it on.
        //

        List<Locale> locales = new ArrayList<>();

        if ( Build.VERSION.SDK_INT >= 24 ) {

            LocaleList localeList = newConfig.getLocales();

            int size = localeList.size();

            for ( int i = 0; i < size; ++i ) {
                Locale nativeLocale = localeList.get( i );
                locales.add( nativeLocale );
            }
        }
        else {
            Locale locale = newConfig.locale;
            locales.add( locale );
        }

        this.resolver.sendLocales( locales );
    }
}
