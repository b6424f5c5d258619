/*
 * Application object created before any screen. onCreate records it as the static instance, builds
 * a main-thread Handler, a Volley request queue and an image loader on that queue, starts location
 * updates delivered back to this object, and sends the product list request. Screens and utilities
 * reach this state through getInstance and the getters, so getInstance returns null until onCreate
 * has run. The location stays null until the first callback, and the products stay null until
 * setProducts is called.
 */
package com.valtavex;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valtavex.module.Driver;
import com.valtavex.module.Product;
import com.valtavex.network.api.ProductApis;

import java.util.ArrayList;

/**
 * The app's start: keeps the newest location fix, the products, the request queue and the list of
 * nearby drivers shared by the screens.
 */
public class MyApplication extends Application implements AMapLocationListener {

    /**
     * Set in onCreate; ToastUtils and IdDevice go through it for their context, so they only work
     * once onCreate has run.
     */
    private static MyApplication sInstance;
    private static Handler sHandler;
    private static ImageLoader sImageLoader;

    public ArrayList<Driver> mDrivers = new ArrayList<Driver>();

    private AMapLocation mLocation;
    private ArrayList<Product> mProducts;
    private RequestQueue mRequestQueue;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Bound to the main looper, so code posted here runs on the UI thread whichever thread
        // posts it.
        sHandler = new Handler(Looper.getMainLooper());
        mRequestQueue = Volley.newRequestQueue(this);
        sImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so this holds up to 20 bitmaps keyed by url and
            // evicts the least recently used one.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });

        AMapLocationClient locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        locationClient.startLocation();

        ProductApis.getProductList();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Each callback replaces the earlier location, so readers see only the newest one, or null
        // before the first.
        mLocation = location;
    }

    public AMapLocation getLocation() {
        return mLocation;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    public void setProducts(ArrayList<Product> products) {
        mProducts = products;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public static Handler getHandler() {
        return sHandler;
    }
}
