/*
 * Application subclass that, at process start, records itself as the static instance. It then
 * initializes the image loader, the FinalDb database and push messaging, in that order.
 */
package com.fennonor.cardtoon.activity;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.db.DbUpgradeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

/**
 * Sets up once per process what the screens share: the image loader, the local database of
 * offline cards and bills, and the push client.
 */
public class CardToonApplication extends Application {

	private static final String DB_NAME = "cardtoon.db";
	private static final int DB_VERSION = 1;

	private static CardToonApplication instance;

	/**
	 * The first MainActivity, set by MainActivity itself.
	 */
	public MainActivity mainActivity;
	/**
	 * Read by the db helpers when they are made.
	 */
	public FinalDb shareDb;

	public static CardToonApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance works for anything the following setup calls. It is null
		// before onCreate.
		instance = this;
		// ImageLoader.getInstance() must be initialized before any screen displays an image
		// through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Raising DB_VERSION above the stored version makes FinalDb call onUpgrade, which resets
		// the sync update time.
		shareDb = FinalDb.create(this, DB_NAME, false, DB_VERSION, new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				DbUpgradeHelper.resetSyncUpdateTime(CardToonApplication.this);
			}
		});
		JPushInterface.init(this);
	}
}
