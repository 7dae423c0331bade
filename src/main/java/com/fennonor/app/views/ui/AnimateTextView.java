/*
 * Cycles a TextView through a list of strings, showing one entry every updateInterval milliseconds
 * by reposting itself on a Handler. run() shows the entry at current, advances the index and
 * reschedules only while the state is RUNNING. start, pause, resume and stop each cancel pending
 * posts before changing state, so a restart does not leave an older callback queued beside the new
 * one. setData replaces the list and restarts from the first entry.
 */
package com.fennonor.app.views.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AnimateTextView implements Runnable {
	private static final String TAG = AnimateTextView.class.getSimpleName();

	// 定义计时器状态
	public static enum TimerState {
		STOPPED, PAUSED, RUNNING
	}

	private Context context;

	// 定义标签变量
	private TextView widget;

	// 更新标签文本的时间间隔
	private long updateInterval;

	// 定义标签状态变量
	private TimerState state;

	// 定义Handler
	private Handler handler;

	private List<String> datas;

	/**
	 * Cached size of datas, refreshed only in setData; while it is 0, run() shows nothing and does
	 * not reschedule.
	 */
	private int count;
	/**
	 * Index of the next entry to show; with 3 entries the sequence is 0, 1, 2, 0.
	 */
	private int current;

	/**
	 * 构造函数
	 * 
	 * @param widget
	 * @param interval
	 * @param aContext
	 */
	public AnimateTextView(TextView widget, long interval, Context aContext) {
		this.context = aContext;
		this.widget = widget;
		updateInterval = interval;
		state = TimerState.STOPPED;
		// A no-argument Handler uses the Looper of the constructing thread, so posts run there and
		// that thread must have a Looper.
		handler = new Handler();
		datas = new ArrayList<String>();
		count = datas.size();
		current = 0;
	}

	@Override
	public void run() {
		// 如果datas为空，不进行下一步操作
		if (count != 0) {
			// 如果计算到末尾，重置current为0
			if (current >= count) {
				current = 0;
			}
			Log.e("", "current:" + current);
			// 取出数据data
			String currentString = datas.get(current);
			widget.setText(currentString);
			current++;
			// 如果状态为running，继续用定时器来控制计时器的反复运行
			if (state == TimerState.RUNNING) {
				handler.postDelayed(this, updateInterval);
			}
		}
	}

	/**
	 * 计时器的开始
	 */
	public void start() {
		// 重置current为0
		current = 0;
		handler.removeCallbacks(this);
		state = TimerState.RUNNING;
		handler.post(this);
	}

	/**
	 * 计时器重置
	 */
	public void reset() {
		// 标签停止
		stop();
		// 标签开始
		start();
	}

	/**
	 * 计时器暂停
	 */
	public void pause() {
		handler.removeCallbacks(this);
		// Unlike stop(), current is kept, so resume() continues with the next entry.
		state = TimerState.PAUSED;
	}

	/**
	 * 计时器继续运行
	 */
	public void resume() {
		handler.removeCallbacks(this);
		state = TimerState.RUNNING;
		handler.post(this);
	}

	/**
	 * 计时器停止
	 */
	public void stop() {
		handler.removeCallbacks(this);
		current = 0;
		state = TimerState.STOPPED;
	}

	/**
	 * 获取更新文本的时间间隔
	 * 
	 * @return
	 */
	public long getUpdateInterval() {
		return updateInterval;
	}

	/**
	 * 设置更新文本的时间间隔
	 * 
	 * @param updateInterval
	 */
	public void setUpdateInterval(long updateInterval) {
		this.updateInterval = updateInterval;
	}

	/**
	 * 获取当前计时器的状态
	 * 
	 * @return
	 */
	public TimerState getState() {
		return state;
	}

	/**
	 * @param aData
	 *            the data to set
	 */
	public void setData(List<String> aData) {
		datas.clear();
		datas.addAll(aData);
		count = datas.size();
		// stop() then start() shows entry 0 immediately with the new list.
		reset();
	}

}
