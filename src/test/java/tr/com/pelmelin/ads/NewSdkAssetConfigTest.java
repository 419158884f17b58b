/*
 * Parses the bundled embeddable and interstitial ad configuration assets with parser contexts and
 * managers assembled in the test, then drives them under Robolectric with the AdMob and Audience
 * Network ad classes. The embeddable tests build boards for screen addresses inside a FrameLayout
 * and read impressions and clicks from the listener, one of them with a config that requires a
 * minimum number of events. The interstitial test sends navigation events until the configured
 * frequency triggers a load, then shows that ad at the next event. A last test renders a native
 * banner through a layout that has no icon. Listeners append to one events list that each test
 * compares as text.
 */
package tr.com.pelmelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import chat.meet.date.me.R;
import tr.com.pelmelin.ads.admob.AdmobBannerLoader;
import tr.com.pelmelin.ads.admob.AdmobInterstitialLoader;
import tr.com.pelmelin.ads.admob.config.AdmobBannerAdDefinitionConfigParser;
import tr.com.pelmelin.ads.admob.config.AdmobInterstitialAdDefinitionConfigParser;
import tr.com.pelmelin.ads.config.ParserContext;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManager;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManagerListener;
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption;
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd;
import tr.com.pelmelin.ads.embeddable.config.EmbeddableAdManagerParser;
import tr.com.pelmelin.ads.embeddable.config.EmbeddableAdPublishingOptionConfigParser;
import tr.com.pelmelin.ads.facebook.FacebookInterstitialAdLoader;
import tr.com.pelmelin.ads.facebook.FacebookNativeBanner;
import tr.com.pelmelin.ads.facebook.FacebookNativeBannerPresenter;
import tr.com.pelmelin.ads.facebook.config.FacebookInterstitialAdDefinitionConfigParser;
import tr.com.pelmelin.ads.interstitial.InterstitialManager;
import tr.com.pelmelin.ads.interstitial.InterstitialManagerListener;
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption;
import tr.com.pelmelin.ads.interstitial.VLInterstitial;
import tr.com.pelmelin.ads.interstitial.config.InterstitialManagerConfigParser;
import tr.com.pelmelin.ads.interstitial.config.InterstitialPublishingOptionConfigParser;
import tr.com.pelmelin.ads.methodology.config.WeightedRandomPublishingMethodologyFactoryParser;

/** Both new-SDK asset configs, parsed with the parsers the application registers, serving stand-in ads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewSdkAssetConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks, as text; JUnit makes a new instance for each test, so each one starts
     * empty.
     */
    private final List<String> events = new ArrayList<>();

    private JSONObject asset(String name) throws Exception {
        // Assets are read from the configuration folder through the application context, and
        // try-with-resources closes the stream.
        try (InputStream in = context.getAssets().open("configuration/" + name)) {
            // The whole file is decoded as UTF-8 and parsed, so a malformed asset fails with a
            // JSONException.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted loads and callbacks finish before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EmbeddableAdManager embeddable(JSONObject config) throws Exception {
        // Registers the AdMob banner definition parser, chosen by its own evaluator, the weighted
        // random methodology parser and an option parser that accepts any JSON.
        ParserContext parserContext = new ParserContext.Builder()
                .withAdDefinitionConfigParser(AdmobBannerAdDefinitionConfigParser.JsonKeys.getEVALUATOR(), new AdmobBannerAdDefinitionConfigParser())
                .withPublishingMethodologyFactoryConfigParser(WeightedRandomPublishingMethodologyFactoryParser.JsonHelpers.getEVALUATOR(),
                        new WeightedRandomPublishingMethodologyFactoryParser<EmbeddableAdPublishingOption>())
                .withPublishingOptionConfigParser(json -> true, new EmbeddableAdPublishingOptionConfigParser())
                .build();
        // The loader takes only definitions with provider ADMOB and type BANNER, and the presenter
        // only options whose style is EMBED.
        return new EmbeddableAdManagerParser.Builder()
                .withAdLoader(ad -> ad.getProvider().equals("ADMOB") && ad.getType().equals("BANNER"), new AdmobBannerLoader(null))
                .withPresenter(option -> option.getStyle().equals("EMBED"), new GenericEmbeddableAdPresenter())
                .withListener(new EmbeddableAdManagerListener() {
                    @Override public void onAdLoaded(VLEmbeddableAd ad) { }
                    @Override public void onAdFailedToLoad() { }
                    @Override public void onAdImpression(String address, VLEmbeddableAd ad) { events.add("impression " + address + " " + ad.getProvider()); }
                    @Override public void onAdClicked(String address, VLEmbeddableAd ad) { events.add("click " + address + " " + ad.getProvider()); }
                })
                .build()
                .parse(config, parserContext);
    }

    @Test
    public void embeddableAssetShowsABannerOnItsScreens() throws Exception {
        EmbeddableAdManager manager = embeddable(asset("newSdkEmbeddableAdConfig.json"));
        FrameLayout holder = new FrameLayout(context);
        // The board for SCREEN_MESSAGES fills holder; loadAd starts the load, and idle lets it
        // finish.
        manager.createAdBoardFor("SCREEN_MESSAGES", holder, null).loadAd();
        idle();

        // The loaded banner becomes holder's first child, an AdView, and clicking the view inside
        // it counts as an ad click.
        assertTrue(holder.getChildAt(0) instanceof AdView);
        ((ViewGroup) holder.getChildAt(0)).getChildAt(0).performClick();
        // The listener must report the impression and then the click, both for SCREEN_MESSAGES.
        assertEquals("[impression SCREEN_MESSAGES ADMOB, click SCREEN_MESSAGES ADMOB]", events.toString());
        // SCREEN_PROFILE is not an address in the asset, so creating a board for it throws
        // AddressNotFoundException.
        assertThrows(EmbeddableAdManager.AddressNotFoundException.class,
                () -> manager.createAdBoardFor("SCREEN_PROFILE", holder, null));
    }

    @Test
    public void minEventConditionWaitsForThatManyScreens() throws Exception {
        JSONObject config = asset("newSdkEmbeddableAdConfig.json");
        // Nine failures are allowed and no impressions are required, but two events must pass
        // before an ad loads.
        JSONObject condition = new JSONObject().put("maxFail", 9).put("maxConsecutiveFail", 9).put("minImpression", 0).put("minEvent", 2);
        // Replacing loadingConditions applies that one condition to both ad unit ids named here.
        config.put("loadingConditions", new JSONObject()
                .put("ca-app-pub-0000000000000000/0000000001", condition)
                .put("ca-app-pub-0000000000000000/0000000002", condition));
        EmbeddableAdManager manager = embeddable(config);
        FrameLayout holder = new FrameLayout(context);

        // as the app does, a new board each time the screen shows
        manager.createAdBoardFor("SCREEN_VISITORS", holder, null).loadAd();
        idle();
        // The first board brings only one event, below minEvent 2, so nothing is added to holder.
        assertEquals(0, holder.getChildCount());
        manager.createAdBoardFor("SCREEN_VISITORS", holder, null).loadAd();
        idle();
        // The second board makes two events, so a banner loads and holder gains a child.
        assertEquals(1, holder.getChildCount());
    }

    @Test
    public void interstitialAssetLoadsAtItsFrequencyAndShowsAtTheNextEvent() throws Exception {
        // Registers both the AdMob and the Facebook interstitial definition parsers, each chosen
        // by its own evaluator.
        ParserContext parserContext = new ParserContext.Builder()
                .withAdDefinitionConfigParser(AdmobInterstitialAdDefinitionConfigParser.JsonKeys.getEVALUATOR(), new AdmobInterstitialAdDefinitionConfigParser())
                .withAdDefinitionConfigParser(FacebookInterstitialAdDefinitionConfigParser.Companion.getEVALUATOR(), new FacebookInterstitialAdDefinitionConfigParser())
                .withPublishingMethodologyFactoryConfigParser(WeightedRandomPublishingMethodologyFactoryParser.JsonHelpers.getEVALUATOR(),
                        new WeightedRandomPublishingMethodologyFactoryParser<InterstitialPublishingOption>())
                .withPublishingOptionConfigParser(json -> true, new InterstitialPublishingOptionConfigParser())
                .build();
        // Loaders are picked by provider: ADMOB definitions go to the AdMob loader and FACEBOOK
        // ones to the Audience Network loader.
        InterstitialManager manager = new InterstitialManagerConfigParser.Builder()
                .withAdLoader(ad -> ad.getProvider().equals("ADMOB"), new AdmobInterstitialLoader())
                .withAdLoader(ad -> ad.getProvider().equals("FACEBOOK"), new FacebookInterstitialAdLoader())
                .withListener(new InterstitialManagerListener() {
                    @Override public void onAdLoaded(VLInterstitial ad) { events.add("loaded"); }
                    @Override public void onAdFailedToLoad() { events.add("failed"); }
                    @Override public void onAdImpression(VLInterstitial ad) { events.add("impression"); }
                    @Override public void onAdClicked(VLInterstitial ad) { events.add("click"); }
                })
                .build()
                .parse(asset("newSdkInterstitialAdConfig.json"), parserContext);

        // Events 1 to 29 bring no listener call at all; the asset's frequency triggers at event
        // 30.
        for (int i = 1; i <= 29; i++) {
            manager.onEvent(context, null, null);
            idle();
        }
        assertEquals("[]", events.toString());
        manager.onEvent(context, null, null);
        idle();
        // The thirtieth event loads an ad but does not show it.
        assertEquals("[loaded]", events.toString());
        manager.onEvent(context, null, null);
        idle();
        // The thirty-first event shows the ad already loaded, giving an impression without another
        // load.
        assertEquals("[loaded, impression]", events.toString());
    }

    /** A native banner layout without an icon still shows its title. */
    @Test
    public void nativeBannerWithoutIconShows() {
        NativeBannerAd banner = new NativeBannerAd(context, "banner");
        // loadAd followed by idle lets the ad load before it is presented.
        banner.loadAd();
        idle();
        FrameLayout holder = new FrameLayout(context);
        // The presenter uses the view_native_banner layout and its title view; the banner must
        // show even though that layout has no icon.
        new FacebookNativeBannerPresenter.Builder().withLayout(R.layout.view_native_banner).withAdTitle(R.id.tv_title_fb, true).build()
                .show(holder, new FacebookNativeBanner(banner));
        // The title view must show the loaded ad's title, "Ad".
        assertEquals("Ad", ((TextView) holder.findViewById(R.id.tv_title_fb)).getText().toString());
    }
}
