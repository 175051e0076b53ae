package com.veldevel.royalbingo.royalcashier;

import android.app.Application;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

/**
 * The application object. It opens the PAX device layer once, so PrinterManager can reach the
 * A930 built-in printer through getDal().
 */
public class PrinterApp extends Application {
    private static IDAL dal;

    @Override
    public void onCreate() {
        super.onCreate();
        dal = NeptuneLiteUser.getInstance().getDal(getApplicationContext());
    }

    public static IDAL getDal() {
        return dal;
    }
}
