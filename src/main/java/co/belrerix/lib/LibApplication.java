/*
 * Process-wide configuration holder for the library. The host application stores its activity and
 * service classes, client credentials and names in static fields through instance setters, and
 * library code reads them back through static getters such as getHome and getEvent. Nothing here
 * assigns them, so each stays null until the host sets it. The class also initialises the shared
 * ImageLoader once per process.
 */
package co.belrerix.lib;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LibApplication extends Application{
    /**
     * Assigned in the constructor, which runs before onCreate, so getContext returns the
     * application as soon as the object exists.
     */
    private static LibApplication instance;

    /**
     * Static fields shared by all callers: BaseActivity reads home, event and homeEvent to build
     * menu intents, and a null event hides its events row.
     */
    private static Class<?> home;
    private static Class<?> event;
    private static Class<?> homeEvent;
    private static Class<?> splash;
    private static Class<?> updateService;
    private static Class<?> metricSerivce;
    private static Class<?> queueService;

    private static String metricSerivceName;
    private static String queueServiceName;

    private static String clientId;
    private static String clientSecret;
    private static String redirectUri;
    private static String appName;
    private static String username;
    private static String password;
    private static String idEvent;

    /**
     * Initialises the ImageLoader singleton with a default configuration built from the
     * application context. Android runs Application.onCreate before any activity's onCreate, so
     * activities can display images through it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // UNIVERSAL IMAGE LOADER SETUP
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    public LibApplication() {
        instance = this;
    }

    /**
     * Returns the application as a Context for code that has no Context of its own.
     */
    public static Context getContext() {
        return instance;
    }

    public static Class<?> getHome() {
        return home;
    }

    /**
     * Setters are instance methods that write static fields, so they are called on the application
     * object. The value they store is then visible to every static getter in the process.
     */
    public void setHome(Class<?> home) {
        LibApplication.home = home;
    }

    public static Class<?> getEvent() {
        return event;
    }

    public void setEvent(Class<?> event) {
        LibApplication.event = event;
    }

    public static Class<?> getHomeEvent() {
        return homeEvent;
    }

    public void setHomeEvent(Class<?> homeEvent) {
        LibApplication.homeEvent = homeEvent;
    }

    public static Class<?> getSplash() {
        return splash;
    }

    public void setSplash(Class<?> splash) {
        LibApplication.splash = splash;
    }

    public static String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        LibApplication.clientId = clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        LibApplication.clientSecret = clientSecret;
    }

    public static String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        LibApplication.redirectUri = redirectUri;
    }

    public static String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        LibApplication.appName = appName;
    }

    public static String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        LibApplication.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        LibApplication.password = password;
    }

    public static String getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(String idEvent) {
        LibApplication.idEvent = idEvent;
    }

    public static Class<?> getQueueService() {
        return queueService;
    }

    public void setQueueService(Class<?> queueService) {
        LibApplication.queueService = queueService;
    }

    public static Class<?> getUpdateService() {
        return updateService;
    }

    public void setUpdateService(Class<?> updateService) {
        LibApplication.updateService = updateService;
    }

    public static Class<?> getMetricSerivce() {
        return metricSerivce;
    }

    public void setMetricSerivce(Class<?> metricSerivce) {
        LibApplication.metricSerivce = metricSerivce;
    }

    public static String getQueueServiceName() {
        return queueServiceName;
    }

    public void setQueueServiceName(String queueServiceName) {
        LibApplication.queueServiceName = queueServiceName;
    }

    public static String getMetricSerivceName() {
        return metricSerivceName;
    }

    public void setMetricSerivceName(String metricSerivceName) {
        LibApplication.metricSerivceName = metricSerivceName;
    }
}
