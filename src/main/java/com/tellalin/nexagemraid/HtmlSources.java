package com.tellalin.nexagemraid;

/**
 * Pages the SDK loads into its web views.
 */
public class HtmlSources {
    /**
     * Plays a VAST ad with Google's IMA HTML5 SDK. The app calls prepareIMA(debug),
     * initIMAWithTag(tagOrVast, muted) and playAd(); the page answers by navigating to
     * pokktbridge://wrapperPrepared and pokktbridge://adEvent?params=(loaded|start|skip|
     * allAdsCompleted|adError|...).
     */
    public static final String IMA_HTML_SOURCE = "<!DOCTYPE html><html><head>"
            + "<meta name='viewport' content='width=device-width,initial-scale=1'>"
            + "<style>html,body{margin:0;height:100%;background:#000}#ad{position:absolute;width:100%;height:100%}</style>"
            + "<script src='https://imasdk.googleapis.com/js/sdkloader/ima3.js'></script></head>"
            + "<body><div id='ad'></div><script>"
            + "var debug=false,container,loader,manager;"
            + "function send(e,p){location.href='pokktbridge://'+e+(p?'?params='+encodeURIComponent(p):'');}"
            + "function log(m){if(debug)console.log('IMA '+m);}"
            + "function fail(e){log(e&&e.getError?e.getError():e);if(manager)manager.destroy();send('adEvent','adError');}"
            + "function prepareIMA(d){debug=d;send('wrapperPrepared');}"
            + "function initIMAWithTag(tag,muted){"
            + "if(!window.google||!google.ima){fail('IMA SDK not loaded');return;}"
            + "container=new google.ima.AdDisplayContainer(document.getElementById('ad'));"
            + "loader=new google.ima.AdsLoader(container);"
            + "loader.addEventListener(google.ima.AdsManagerLoadedEvent.Type.ADS_MANAGER_LOADED,loaded);"
            + "loader.addEventListener(google.ima.AdErrorEvent.Type.AD_ERROR,fail);"
            + "var r=new google.ima.AdsRequest();"
            + "if(/^https?:/.test(tag))r.adTagUrl=tag;else r.adsResponse=tag;"
            + "r.linearAdSlotWidth=r.nonLinearAdSlotWidth=window.innerWidth;"
            + "r.linearAdSlotHeight=r.nonLinearAdSlotHeight=window.innerHeight;"
            + "r.setAdWillPlayMuted(muted);loader.requestAds(r);}"
            + "function loaded(e){manager=e.getAdsManager({currentTime:0});"
            + "manager.addEventListener(google.ima.AdErrorEvent.Type.AD_ERROR,fail);"
            + "var T=google.ima.AdEvent.Type,n={STARTED:'start',FIRST_QUARTILE:'firstquartile',MIDPOINT:'midpoint',"
            + "THIRD_QUARTILE:'thirdquartile',COMPLETE:'complete',SKIPPED:'skip',CLICK:'click',PAUSED:'pause',"
            + "RESUMED:'resume',ALL_ADS_COMPLETED:'allAdsCompleted'};"
            + "Object.keys(n).forEach(function(k){manager.addEventListener(T[k],function(){log(n[k]);send('adEvent',n[k]);});});"
            + "try{manager.init(window.innerWidth,window.innerHeight,google.ima.ViewMode.FULLSCREEN);send('adEvent','loaded');}catch(x){fail(x);}}"
            + "function playAd(){try{container.initialize();manager.start();}catch(x){fail(x);}}"
            + "</script></body></html>";
}
